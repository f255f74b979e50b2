/*
 * Shows one legal-assistance premium service for the user's vehicles and lets the user pick a
 * vehicle, open an express help screen, subscribe, or call the assistance phone. The selected
 * vehicle's active state picks one of three panels: unlocked, subscribed or blocked. Each server
 * call goes through RestConn.makeConnAsync, and its callback updates the shared fields mService,
 * mVehicle and mLegal before redrawing through prepareViews. The vehicle list, the call-me input
 * and the hired alert are dialogs that target this fragment and are told apart by request code.
 * The calls that follow a user action are subscribe, then the hired alert, then getInfo, then
 * prepareViews; the express screen's return triggers a refetch of all services.
 */
package com.welmelio.wazypark.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.LegalExpressActivity;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespCheckLegal;
import com.welmelio.wazypark.connection.response.RespLegal;
import com.welmelio.wazypark.connection.response.RespServices;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.CallMeDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.LegalAssist;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.ServicePremium;
import com.welmelio.wazypark.model.VehicleService;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the factory for three dialog types, so the listener and adapter methods below are picked
 * per dialog by its request code rather than by the view clicked.
 */
public class LegalServiceFragment extends Fragment implements View.OnClickListener, ListDialog.ListDialogFactory,
        AlertDialog.OnClickListenerDialogFactory, CallMeDialog.OnClickListenerDialogFactory {

    /**
     * Key for the ServicePremium in the arguments bundle; onCreate also accepts "serviceItem" when
     * this key holds nothing.
     */
    private static final String ARG_SERVICE = "service";
    /**
     * Request code shared by the vehicle list dialog, its target fragment link and the switches in
     * the ListDialog factory methods.
     */
    private static final int RQ_CARS = 1;
    /**
     * Request code of the alert shown after a successful contract; its click handler loads the
     * policy.
     */
    private static final int RQ_HIRED = 2;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int CALL_PERMISSION = 101;
    View mRootView;
    ServicePremium mService;
    RelativeLayout mRelUnblocked;
    RelativeLayout mRelBlocked;
    RelativeLayout mRelSubs;
    Button mBtFill;
    Button mBtSubs;
    Button mBtCall;
    TextView mTerms;
    ImageView mLogo;
    Button mBtCars;
    TextView mCovers;
    /**
     * Created once on the first subscribe click in phone modes 1 and 2, then reused; subscribe
     * reads the typed phone from it, or sends an empty string while it is still null.
     */
    CallMeDialog mInputDialog;
    TextView mCall;
    TextView mSub;
    CheckBox mCbTerms;
    TextView mPolicyNumber;
    private ListDialog mDialogVehicles;
    /**
     * Vehicle currently selected; set from the first vehicle, from a list pick, or from the
     * refetched services, and read by express, subscribe and getInfo's redraw.
     */
    private VehicleService mVehicle;
    private AlertDialog mDialog;
    /**
     * Policy data cached after LegalAssistanceGetPolicy succeeds; null until then, which makes
     * prepareViews fetch it and makes the call button do nothing.
     */
    private LegalAssist mLegal;

    /**
     * Wraps the service as a Serializable argument so the fragment can be rebuilt from its
     * arguments.
     */
    public static LegalServiceFragment newInstance(ServicePremium service) {
        LegalServiceFragment fragment = new LegalServiceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SERVICE, service);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mService = (ServicePremium) getArguments().getSerializable(ARG_SERVICE);
            if (mService == null) {
                mService = (ServicePremium) getArguments().getSerializable("serviceItem");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mService must already be set by onCreate, because its vehicle list is read directly
        // here.
        mRootView = inflater.inflate(R.layout.fragment_service_legal, container, false);
        initViews();
        if (mService.getVehicles() != null && !mService.getVehicles().isEmpty()) {
            mVehicle = mService.getVehicles().get(0);
            mBtCars.setText(mVehicle.getName());
            // The first vehicle decides which panel is shown at start; with no vehicles no panel
            // is chosen here, and the button shows the no-car text.
            prepareViews(mVehicle);
        } else {
            mBtCars.setText(LanguageLoader.getInstance().get(getString(R.string.no_car)));
        }
        return mRootView;
    }

    private void initViews() {
        mRelUnblocked = (RelativeLayout) mRootView.findViewById(R.id.rel_unblocked);
        mRelBlocked = (RelativeLayout) mRootView.findViewById(R.id.blocked);
        mRelSubs = (RelativeLayout) mRootView.findViewById(R.id.rel_subscribed);

        mBtFill = (Button) mRootView.findViewById(R.id.bt_guantera);
        mBtFill.setOnClickListener(this);

        mBtSubs = (Button) mRootView.findViewById(R.id.bt_subs);
        mBtSubs.setOnClickListener(this);

        mBtCall = (Button) mRootView.findViewById(R.id.bt_call);
        mBtCall.setOnClickListener(this);

        mTerms = (TextView) mRootView.findViewById(R.id.terms);
        mTerms.setOnClickListener(this);

        mPolicyNumber = (TextView) mRootView.findViewById(R.id.policy_number);

        mBtCars = (Button) mRootView.findViewById(R.id.bt_cars);
        if (mService.getVehicles() != null && !mService.getVehicles().isEmpty()) {
            mVehicle = mService.getVehicles().get(0);
            mBtCars.setText(mVehicle.getName());
        } else {
            mBtCars.setText(LanguageLoader.getInstance().get(getString(R.string.no_car)));
        }
        mBtCars.setOnClickListener(this);
        // The dialog is given RQ_CARS both as its own request code and as the target request code,
        // so getAdapter and getItemClickListener can recognise it.
        mDialogVehicles = ListDialog.get(getString(R.string.vs_title),
                getString(R.string.vs_subtitle2),
                1,
                RQ_CARS,
                LanguageLoader.getInstance().get(getString(R.string.p_add_vehicle)));
        mDialogVehicles.setTargetFragment(this, RQ_CARS);

        mCovers = (TextView) mRootView.findViewById(R.id.service_covers);
        mCovers.setText(LanguageLoader.getInstance().get(getString(R.string.legal_covers)));

        mSub = (TextView) mRootView.findViewById(R.id.service_subtitle);
        mSub.setText(LanguageLoader.getInstance().get(getString(R.string.legal_subtitle)));

        mLogo = (ImageView) mRootView.findViewById(R.id.service_logo);
        mLogo.setImageResource(R.drawable.logo_legalitas);

        mCbTerms = (CheckBox) mRootView.findViewById(R.id.cb_terms);

        mCall = (TextView) mRootView.findViewById(R.id.phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_call: {
                // Calling needs CALL_PHONE at runtime; when it is missing, the call continues in
                // onRequestPermissionsResult once the user grants it.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION);
                } else {
                    workWithGrantedPermission();
                }
                break;
            }
            case R.id.bt_guantera: {
                express();
                break;
            }
            // Opens a web screen through FlowController, passing the terms address and title as
            // the "url" and "titleWeb" extras.
            case R.id.terms: {
                Bundle extras = new Bundle();
                extras.putString("url",
                        LanguageLoader.getInstance().get(getActivity(), R.string.legalitas_url_terms));
                extras.putString("titleWeb",
                        LanguageLoader.getInstance().get(getString(R.string.s_terms)));

                FlowController.startActivity(getActivity(), 2, false,
                        extras, false);
                break;
            }
            case R.id.bt_cars: {
                mDialogVehicles.show(getFragmentManager(), "");
                break;
            }
            case R.id.bt_subs: {
                // Subscribing requires the terms checkbox; without it only an alert is shown and
                // nothing is sent.
                if (mCbTerms.isChecked()) {
                    Common.analytics(getActivity(), Events.EVENT_LEGAL_CONTRATAR, new ArrayMap<>());
                    // Phone mode 0 contracts straight away with an empty phone, while modes 1 and
                    // 2 first ask through the call-me dialog with different texts; any other value
                    // does nothing.
                    if (mService.getPhone() == 0) {
                        subscribe();
                    } else if (mService.getPhone() == 1) {
                        // The dialog is built only once, and isAdded stops a second show while it
                        // is already on screen; setCancelable(false) leaves its buttons as the
                        // only way out.
                        if (mInputDialog == null) {
                            mInputDialog = CallMeDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.app_name),
                                    LanguageLoader.getInstance().get(getActivity(), R.string.text_legal_phone1), 1);
                            mInputDialog.setTargetFragment(LegalServiceFragment.this, 0);
                            mInputDialog.setCancelable(false);
                            mInputDialog.show(getFragmentManager(), "");
                        } else if (!mInputDialog.isAdded()) {
                            mInputDialog.show(getFragmentManager(), "");
                        }
                    } else if (mService.getPhone() == 2) {
                        if (mInputDialog == null) {
                            mInputDialog = CallMeDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.app_name),
                                    LanguageLoader.getInstance().get(getActivity(), R.string.text_legal_phone2), 1);
                            mInputDialog.setTargetFragment(LegalServiceFragment.this, 0);
                            mInputDialog.setCancelable(false);
                            mInputDialog.show(getFragmentManager(), "");
                        } else if (!mInputDialog.isAdded()) {
                            mInputDialog.show(getFragmentManager(), "");
                        }
                    }
                } else {
                    Common.showAlertSimple(getActivity(), R.string.terms_accept, getChildFragmentManager(), 0);
                }
                break;
            }
        }
    }

    private void express() {
        // With no vehicle selected the server receives an empty id string.
        String idVehicle = "";
        if (mVehicle != null) {
            idVehicle = String.valueOf(mVehicle.getIdVehicle());
        }
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "ServicesService/InfoLegalAssistance", true,
                idVehicle,
                RespCheckLegal.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespCheckLegal r = (RespCheckLegal) response;
                        if (r != null) {
                            // Status 1 opens the express screen with the returned info, and status
                            // 0 shows a connection error; a null response or any other status does
                            // nothing.
                            switch (r.getStatus()) {
                                case 1:
                                    Intent intent = new Intent(getActivity(), LegalExpressActivity.class);
                                    Bundle extras = new Bundle();
                                    extras.putBoolean("legalInfoScreen", true);
                                    extras.putInt("phoneStatus", mService.getPhone());
                                    extras.putParcelable("legalInfo", r.getInfo());
                                    intent.putExtras(extras);
                                    // Request code 1 is the one onActivityResult reacts to, so
                                    // returning from this screen refreshes the services.
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.slide2, R.anim.slide);
                                    break;
                                case 0:
                                    Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                    break;
                            }
                        }
                    }
                });

    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        // For the vehicle list this starts the express request as soon as the dialog asks for its
        // click listener, and returns no listener.
        switch (dialog.getRequestCode()) {
            case RQ_CARS:
                express();
                break;
        }
        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_CARS:
                // Vehicles are copied into an ObjetoFilter list for the shared dialog adapter; a
                // null vehicle list gives an empty adapter.
                ArrayList<ObjetoFilter> items = new ArrayList<>();
                if (mService.getVehicles() != null) {
                    items.addAll(mService.getVehicles());
                }
                retVal = new AdapterListDialog(getActivity(), items, 1);
                break;
        }
        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_CARS:
                retVal = new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        ListView list = (ListView) parent;
                        // Picking a vehicle replaces the selection, relabels the button and
                        // redraws the panels for that vehicle's state.
                        mVehicle = (VehicleService) list.getItemAtPosition(position);
                        mBtCars.setText(mVehicle.getName());
                        prepareViews(mVehicle);
                    }
                };
                break;
        }
        return retVal;
    }

    private void prepareViews(VehicleService v) {
        // Active 1 shows the unlocked panel, 2 the subscribed panel, and 0 or any other value the
        // blocked panel; the unlocked and blocked cases also log an analytics event.
        switch (v.getActive()) {
            case 1:
                mRelUnblocked.setVisibility(View.VISIBLE);
                mRelBlocked.setVisibility(View.GONE);
                mRelSubs.setVisibility(View.GONE);
                Common.analytics(getActivity(), Events.EVENT_LEGAL_OK_GUANTERA, new ArrayMap<>());
                break;
            case 2:
                mRelUnblocked.setVisibility(View.GONE);
                mRelBlocked.setVisibility(View.GONE);
                mRelSubs.setVisibility(View.VISIBLE);

                // With no policy cached this only starts getInfo; its callback stores mLegal and
                // calls prepareViews again, which then lands in the else branch and fills the
                // policy and phone texts.
                if (mLegal == null) {
                    getInfo();
                } else {
                    mPolicyNumber.setText(mLegal.getPolicy());
                    mCall.setText(String.format(LanguageLoader.getInstance().get(getString(R.string.call_to)), mLegal.getPhone()));
                }
                break;
            case 0:
            default:
                Common.analytics(getActivity(), Events.EVENT_LEGAL_KO_GUANTERA, new ArrayMap<>());
                mRelSubs.setVisibility(View.GONE);
                mRelUnblocked.setVisibility(View.GONE);
                mRelBlocked.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void subscribe() {
        ArrayList<String> params = new ArrayList<>();
        // Parameters are sent in order vehicle id, then phone; a vehicle must be selected at this
        // point because its id is read without a check.
        params.add(String.valueOf(mVehicle.getIdVehicle()));
        params.add(mInputDialog != null ? mInputDialog.getPhone() : "");
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "ServicesService/LegalAssistanceContract", true,
                params,
                RespStatus.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespStatus r = (RespStatus) response;
                        if (r != null) {
                            // Status 1 shows the hired alert aimed at RQ_HIRED and updates the
                            // vehicles in memory; -1 or any other status logs a failure and shows
                            // an error; a null response does nothing.
                            switch (r.getStatus()) {
                                case 1:
                                    Common.analytics(getActivity(), Events.EVENT_LEGAL_CONTRATAR_OK, new ArrayMap<>());
                                    mDialog = AlertDialog.get(getString(R.string.service_hired),
                                            RQ_HIRED,
                                            0);
                                    mDialog.setTargetFragment(LegalServiceFragment.this, RQ_HIRED);
                                    mDialog.show(getFragmentManager(), "");
                                    // mark every unlocked vehicle as subscribed
                                    for (VehicleService v : mService.getVehicles()) {
                                        if (v.getActive() == 1) {
                                            v.setActive(2);
                                        }
                                        mVehicle.setActive(2);
                                    }
                                    break;
                                case -1:
                                default:
                                    Common.analytics(getActivity(), Events.EVENT_LEGAL_CONTRATAR_KO, new ArrayMap<>());
                                    Common.showAlertSimple(getActivity(), R.string.legal_error, getChildFragmentManager(), 0);
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener o = null;
        switch (dialog.getRequestCode()) {
            // Pressing the hired alert loads the policy, and getInfo's callback redraws the
            // selected vehicle, which is now in the subscribed state.
            case RQ_HIRED:
                o = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getInfo();
                    }
                };
                break;
        }
        return o;
    }

    private void getInfo() {
        RestConn r = new RestConn();
        // No parameters are sent; only status 1 updates mLegal and redraws, and every other
        // outcome leaves the screen as it was.
        r.makeConnAsync(getActivity(), "ServicesService/LegalAssistanceGetPolicy", true,
                null,
                RespLegal.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespLegal resp = (RespLegal) response;
                        if (resp != null) {
                            switch (resp.getStatus()) {
                                case 1:
                                    mLegal = resp.getLegal();
                                    prepareViews(mVehicle);
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    public View.OnClickListener getClickListener(CallMeDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Only the positive button is handled; phone mode 1 validates the typed number
                    // before contracting, and mode 2 contracts without looking at it.
                    case R.id.possitive: {
                        if (mService.getPhone() == 1) {
                            if (!TextUtils.isEmpty(mInputDialog.getPhone())) {
                                // Accepts an optional 0034 or +34 prefix directly followed by nine
                                // digits grouped 3-2-1-1-2, each gap allowing an optional hyphen
                                // and then an optional space; for example "612345678",
                                // "612-34-5-6-78" and "+34612 34 5 6 78" match, while "+34
                                // 612345678" fails because no gap is allowed after the prefix, and
                                // an eight-digit number fails too.
                                Pattern pattern = Pattern.compile("^(0034|\\+34)?(\\d\\d\\d)-? ?(\\d\\d)-? ?(\\d)-? ?(\\d)-? ?(\\d\\d)$");
                                Matcher matcher = pattern.matcher(mInputDialog.getPhone());
                                if (matcher.matches()) {
                                    subscribe();
                                } else {
                                    Common.toast(getActivity(), getString(R.string.phone_format), Toast.LENGTH_LONG);
                                }
                            } else {
                                Common.toast(getActivity(), getString(R.string.fill_fields), Toast.LENGTH_LONG);
                            }

                        } else if (mService.getPhone() == 2) {
                            subscribe();
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from the express screen, triggers the refetch; the result code and
        // data are ignored.
        if (requestCode == 1) {
            RestConn r = new RestConn();
            r.makeConnAsync(getActivity(), "ServicesService/GetServices", true,
                    null,
                    RespServices.class,
                    new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespServices resp = (RespServices) response;
                            if (resp != null) {
                                for (ServicePremium s : resp.getServices()) {
                                    // Only the service with id "1" replaces mService; the other
                                    // services in the response are skipped.
                                    if (s.getId().equals("1")) {
                                        mService = s;
                                        if (mService.getVehicles() != null && !mService.getVehicles().isEmpty()) {
                                            // A previous selection is kept by matching vehicle
                                            // ids, so the same vehicle is redrawn with its
                                            // refreshed state; if that id is no longer in the
                                            // list, the labels and panels stay as they were while
                                            // mService is already replaced.
                                            if (mVehicle != null) {
                                                for (VehicleService ve : mService.getVehicles()) {
                                                    if (ve.getIdVehicle() == mVehicle.getIdVehicle()) {
                                                        mVehicle = ve;
                                                        mBtCars.setText(mVehicle.getName());
                                                        prepareViews(mVehicle);
                                                    }
                                                }
                                            } else {
                                                mVehicle = mService.getVehicles().get(0);
                                                mBtCars.setText(mVehicle.getName());
                                                prepareViews(mVehicle);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private void workWithGrantedPermission() {
        // Without a loaded policy there is no number to call, so the request is silently dropped.
        if (mLegal == null) {
            return;
        }
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Uses ACTION_CALL, which dials at once rather than opening the dialer, and this is why
        // CALL_PHONE is checked before reaching here.
        callIntent.setData(Uri.parse("tel:" + mLegal.getPhone()));
        startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALL_PERMISSION:
                // Only the first result is checked because only one permission is requested; a
                // denial or an empty result array leaves the call undone.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    workWithGrantedPermission();
                }
        }
    }
}
