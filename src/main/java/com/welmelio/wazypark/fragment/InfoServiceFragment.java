/*
 * Shows one premium service as an image, a title, a subtitle and a button, and opens the service's
 * web page in a Custom Tab when the button is tapped. The service object arrives through
 * newInstance arguments, while the image and texts come from setParams, which has to run before
 * the view is created because initViews reads them. initViews also binds to the Custom Tabs
 * service and builds the CustomTabsIntent that onClick uses, and onDestroy unbinds it. For each
 * service id, onClick decides whether to log an analytics event, require a stored user, or fetch
 * the link from the server first.
 */
package com.welmelio.wazypark.fragment;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespComparatorLoan;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.ServicePremium;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

/**
 * A simple {@link Fragment} subclass.
 */
public class InfoServiceFragment extends Fragment implements View.OnClickListener {

    /**
     * Key written by newInstance; onCreate reads the same key through a literal string, so both
     * have to stay equal.
     */
    private static final String ARG_SERVICE = "serviceItem";

    /**
     * All data that we need
     */
    Button mBtNext;
    ImageView mImage;
    TextView mTitle, mSubtitle;
    View mRootView;
    /**
     * Set only by setParams and not kept in the arguments bundle, so a fragment recreated by the
     * system has them at their defaults.
     */
    String mTitleTxt, mSubTxt, mBtTxt;
    int mImgRes;
    ServicePremium mService;

    CustomTabsClient mClient;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsIntent customTabsIntent;
    CustomTabsSession mCustomTabsSession;

    /**
     * Package whose Custom Tabs service initViews binds to.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    public InfoServiceFragment() {
    }

    /**
     * Must be called before onCreateView, because initViews copies these values into the views
     * only once; later calls don't change what is shown.
     */
    public void setParams(int imgRes, String title, String subtitle, String btText) {
        this.mImgRes = imgRes;
        this.mTitleTxt = title;
        this.mSubTxt = subtitle;
        this.mBtTxt = btText;
    }

    public static InfoServiceFragment newInstance(ServicePremium service) {
        InfoServiceFragment fragment = new InfoServiceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SERVICE, service);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mService = (ServicePremium) getArguments().getSerializable("serviceItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_info_service, container, false);
        initViews();
        return mRootView;
    }

    private void initViews() {
        // Any exception is logged and skips every later step. A failed drawable lookup, for
        // example with mImgRes left at 0, therefore also leaves the Custom Tabs service unbound
        // and customTabsIntent unbuilt.
        try {
            mImage = (ImageView) mRootView.findViewById(R.id.img_info);
            mTitle = (TextView) mRootView.findViewById(R.id.title_info);
            mSubtitle = (TextView) mRootView.findViewById(R.id.subtitle_info);


            mBtNext = (Button) mRootView.findViewById(R.id.b_next);
            mBtNext.setOnClickListener(this);

            mImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), mImgRes));
            mTitle.setText(mTitleTxt);
            mSubtitle.setText(mSubTxt);
            mBtNext.setText(mBtTxt);

            mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                // Runs later on the main thread once binding succeeds. warmup asks the browser to
                // prepare itself, and the new session is stored in mCustomTabsSession.
                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                    mClient = customTabsClient;
                    mClient.warmup(0L);
                    mCustomTabsSession = mClient.newSession(null);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mClient = null;
                }
            };
            // Binding is asynchronous; if the package is not installed the call returns false and
            // the connection callbacks never run.
            CustomTabsClient.bindCustomTabsService(getActivity(), CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
            // The builder takes mCustomTabsSession as it stands at this moment. A session set
            // later by the connection callback is not picked up by the intent built here.
            customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                    .setToolbarColor(ContextCompat.getColor(getActivity(), R.color.morado_oscuro))
                    .setShowTitle(true)
                    .setStartAnimations(getActivity(), R.anim.slide2, R.anim.slide)
                    .setExitAnimations(getActivity(), R.anim.slide_out, R.anim.slide2_out)
                    .build();

        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty is true for null as well as empty. With no service URL the tap does
        // nothing for any id, including 25, which takes its link from the server instead.
        if (!TextUtils.isEmpty(mService.getUrlService()))
            switch (v.getId()) {
                case R.id.b_next:
                    // Ids not listed below match no case and the tap does nothing.
                    switch (mService.getId()) {
                        case "11": //PriceCar
                            Common.analytics(getActivity(), Events.EVENT_DETALLE_PRICECAR_P1, new ArrayMap<String, String>());
                            customTabsIntent.launchUrl(getActivity(), Uri.parse(mService.getUrlService()));
                            break;
                        case "18": //Italia
                            Common.analytics(getActivity(), Events.EVENT_DETALLE_PRICECAR_P1_IT, new ArrayMap<String, String>());
                            customTabsIntent.launchUrl(getActivity(), Uri.parse(mService.getUrlService()));
                            break;
                        case "20":
                            // checkLogin itself opens FlowController screen 4 and returns false
                            // when no user is stored, so the URL is opened only for a stored user.
                            if (checkLogin()) {
                                customTabsIntent.launchUrl(getActivity(), Uri.parse(mService.getUrlService()));
                            }
                            break;
                        case "19": //Seguro
                            if (checkLogin()) {
                                // Active values other than 1, 2 and 3 log no event but still open
                                // the URL.
                                switch (mService.getActive()) {
                                    case "1":
                                        Common.analytics(getActivity(), Events.EVENT_DETALLE_SEGUROS_IT_P1, new ArrayMap<String, String>());
                                        break;
                                    case "2":
                                        Common.analytics(getActivity(), Events.EVENT_DETALLE_SEGUROS_IT_P2, new ArrayMap<String, String>());
                                        break;
                                    case "3":
                                        Common.analytics(getActivity(), Events.EVENT_DETALLE_SEGUROS_IT_P3, new ArrayMap<String, String>());
                                        break;
                                }
                                customTabsIntent.launchUrl(getActivity(), Uri.parse(mService.getUrlService()));
                            }
                            break;
                        case "21":
                        case "22":
                        case "23":
                        case "24":
                            customTabsIntent.launchUrl(getActivity(), Uri.parse(mService.getUrlService()));
                            break;
                        case "28":
                        case "29":
                        case "30":
                            customTabsIntent.launchUrl(getActivity(), Uri.parse(mService.getUrlService()));
                            break;
                        case "25": //Comparador prestamo
                            // Request the comparator loan link and open it in a custom tab
                            RestConn r = new RestConn();
                            r.makeConnAsync(getActivity(),
                                    "ServicesService/GetLinkComparator", true, null,
                                    RespComparatorLoan.class, new RestConn.ConnListener() {

                                        @Override
                                        public void onConnectionComplete(Object response) {
                                            // The returned link is opened only when a response
                                            // object arrives; a null response leaves the screen
                                            // unchanged.
                                            RespComparatorLoan resp = (RespComparatorLoan) response;
                                            if (resp != null) {
                                                customTabsIntent.launchUrl(getActivity(), Uri.parse(resp.getLink()));
                                            }
                                        }
                                    });
                            break;
                        case "34":
                        case "35":
                        case "36":
                        case "37":
                        case "38":
                            customTabsIntent.launchUrl(getActivity(), Uri.parse(mService.getUrlService()));
                            break;


                    }


                    break;
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped because unbindService throws when the connection was never bound, as after a
            // failed bindCustomTabsService call or an early stop in initViews.
            getActivity().unbindService(mCustomTabsServiceConnection);
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
    }

    /**
     * Returns true when any user object is stored under storage_user. Otherwise it starts
     * FlowController screen 4 and returns false.
     */
    private boolean checkLogin() {
        boolean loggedIn = false;
        User mUser = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
        if (mUser != null) {
            loggedIn = true;
        } else {
            FlowController.startActivity(getActivity(), 4, false, null, false);
        }

        return loggedIn;
    }

}
