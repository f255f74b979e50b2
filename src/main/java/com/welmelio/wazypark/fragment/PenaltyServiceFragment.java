/*
 * Shows the penalties of one vehicle chosen from a service's vehicle list. Two panels are toggled:
 * when the selected vehicle's active flag is 1 the unblocked panel is shown and penalties are
 * fetched from "ServicesService/GetPenalties"; otherwise the blocked panel is shown. The user can
 * pick another vehicle through a ListDialog, for which this fragment acts as the factory. They can
 * also open ExpressRegCarActivity to add one; on its return, the services are reloaded from
 * "ServicesService/GetServices" and the selection is refreshed. mService, mVehicle and mResp are
 * shared by these paths, and mVehicle is the selection that onResume, fillData and the row clicks
 * read.
 */
package com.welmelio.wazypark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.ExpressRegCarActivity;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.adapter.AdapterPenalties;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespPenalties;
import com.welmelio.wazypark.connection.response.RespServices;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.ServicePremium;
import com.welmelio.wazypark.model.VehicleService;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

/**
 * Acts as the ListDialog factory for the vehicle picker: the dialog gets its adapter, item click
 * listener and extra-button handling from the three overrides below.
 */
public class PenaltyServiceFragment extends Fragment implements
        View.OnClickListener, ListDialog.ListDialogFactory {

    View mRootView;

    ImageView mLogo;

    Button mBtCars;
    Button mBtFill;

    TextView mCovers;
    TextView mSub;
    TextView mSub2;

    ScrollView mScroll;

    RecyclerView mList;

    TextView mEmpty;

    AdapterPenalties mAdapter;

    /**
     * Service whose vehicle list drives the screen; onActivityResult replaces it with a freshly
     * loaded one.
     */
    ServicePremium mService;

    /**
     * Latest penalties response; the row click handler indexes into it by position, so it has to
     * match the adapter's list.
     */
    private RespPenalties mResp;

    LinearLayout mLinUnblocked;
    RelativeLayout mRelBlocked;

    private ListDialog mDialogVehicles;

    private static final String ARG_SERVICE = "serviceItem";

    /**
     * Currently selected vehicle; stays null when the service has no vehicles, and then onResume
     * fetches nothing.
     */
    private VehicleService mVehicle;

    public static PenaltyServiceFragment newInstance(ServicePremium service) {
        PenaltyServiceFragment fragment = new PenaltyServiceFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_service_penalty, container, false);
        // initViews must run first, because viewCompleted uses the two panels that it looks up.
        initViews();

        boolean view = false;

        // Si tengo vehiculo
        if (mService.getVehicles() != null && !mService.getVehicles().isEmpty()) {

            // Only the first vehicle decides the panel: active 1 shows the unblocked panel, while
            // 0 or any other value shows the blocked one. An empty or null vehicle list also
            // leaves view false, so the blocked panel is shown.
            switch (mService.getVehicles().get(0).getActive()) {
                case 1:
                    view = true;
                    break;
                default:
                    view = false;
            }
        }
        viewCompleted(view);
        return mRootView;
    }

    /**
     * Shows exactly one of the two panels.
     */
    private void viewCompleted(boolean b) {
        if (b) {
            mLinUnblocked.setVisibility(View.VISIBLE);
            mRelBlocked.setVisibility(View.GONE);
        } else {
            mLinUnblocked.setVisibility(View.GONE);
            mRelBlocked.setVisibility(View.VISIBLE);
            // Logged each time the blocked panel is shown, including when an inactive vehicle is
            // picked again.
            Common.analytics(getActivity(), Events.EVENT_MULTAS_KO_GUANTERA, new ArrayMap<>());
        }
    }

    private void initViews() {
        mLinUnblocked = (LinearLayout) mRootView.findViewById(R.id.lin_unblocked);
        mRelBlocked = (RelativeLayout) mRootView.findViewById(R.id.blocked);

        mList = (RecyclerView) mRootView.findViewById(R.id.list);

        mCovers = (TextView) mRootView.findViewById(R.id.service_covers);
        mCovers.setText(LanguageLoader.getInstance().get(getString(R.string.penalty_covers)));

        mLogo = (ImageView) mRootView.findViewById(R.id.service_logo);

        mLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.logo_autoplus));

        mBtFill = (Button) mRootView.findViewById(R.id.bt_guantera);
        mBtFill.setOnClickListener(this);

        mSub = (TextView) mRootView.findViewById(R.id.service_subtitle);
        mSub.setText(LanguageLoader.getInstance()
                .get(getActivity().getString(R.string.penalty_subtitle)));
        mSub2 = (TextView) mRootView.findViewById(R.id.service_subtitle2);
        mSub2.setText(LanguageLoader.getInstance()
                .get(getActivity().getString(R.string.penalty_subtitle_penalty)));


        mScroll = (ScrollView) mRootView.findViewById(R.id.scroll);

        mBtCars = (Button) mRootView.findViewById(R.id.bt_cars);

        //Si es que hay vehiculos
        if (mService.getVehicles() != null
                && !mService.getVehicles().isEmpty()) {
            // Preselects the first vehicle. No penalties are fetched here; the first fetch happens
            // in onResume, which runs after the view is created.
            mVehicle = mService.getVehicles().get(0);
            mBtCars.setText(mVehicle.getName());
        } else {
            mBtCars.setText(LanguageLoader.getInstance().get(getString(R.string.no_car)));
        }

        mBtCars.setOnClickListener(this);

        // setTargetFragment lets the dialog reach this fragment through getTargetFragment to ask
        // for its adapter and listeners.
        mDialogVehicles = ListDialog.get(getString(R.string.vs_title),
                getString(R.string.vs_subtitle2), 1, 1, LanguageLoader
                        .getInstance().get(getString(R.string.p_add_vehicle)));
        mDialogVehicles.setTargetFragment(this, 1);

        mEmpty = (TextView) mRootView.findViewById(R.id.empty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_guantera:
                goToAddVehicle();
                break;
            case R.id.bt_cars:
                // Shown with an empty tag.
                mDialogVehicles.show(getFragmentManager(), "");
                break;
        }
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        switch (dialog.getRequestCode()) {
            case 1:
                goToAddVehicle();
                break;
        }
        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        // Vehicles are added to a list of ObjetoFilter, so a VehicleService must be an
        // ObjetoFilter; a null vehicle list yields an empty adapter.
        ArrayList<ObjetoFilter> items = new ArrayList<ObjetoFilter>();
        if (mService.getVehicles() != null) items.addAll(mService.getVehicles());
        BaseAdapter retVal = new AdapterListDialog(getActivity(), items, 1);
        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ListView list = (ListView) parent;
                // The tapped item is cast back to VehicleService, relying on the adapter holding
                // the vehicles supplied by getAdapter.
                mVehicle = (VehicleService) list.getItemAtPosition(position);
                mBtCars.setText(mVehicle.getName());

                boolean vi;

                // An active vehicle triggers a new penalties fetch before the unblocked panel is
                // shown. An inactive one only shows the blocked panel, leaving the previous list
                // in the hidden panel.
                switch (mVehicle.getActive()) {
                    case 1:
                        vi = true;
                        fillData();
                        break;
                    default:
                        vi = false;
                }
                viewCompleted(vi);
            }
        };
        return retVal;
    }

    /**
     * Request code 1 here is the one onActivityResult matches.
     */
    private void goToAddVehicle() {
        Intent intent = new Intent(getActivity(), ExpressRegCarActivity.class);
        startActivityForResult(intent, 1);
        // Applied right after starting the activity, so its custom enter and exit animations
        // replace the defaults.
        getActivity().overridePendingTransition(R.anim.slide2, R.anim.slide);
    }

    /**
     * Fetches again on every resume while an active vehicle is selected, so the list refreshes on
     * first display and whenever the user comes back to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mVehicle != null) {
            switch (mVehicle.getActive()) {
                case 1:
                    fillData();
                    break;
            }
        }
    }

    /**
     * Requires mVehicle to be set; it sends the vehicle id as a string.
     */
    private void fillData() {
        getPenaltiesConn(String.valueOf(mVehicle.getIdVehicle()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so returning from the add-vehicle screen in any way
        // reloads the services.
        switch (requestCode) {
            case 1:

                RestConn r = new RestConn();
                r.makeConnAsync(getActivity(), "ServicesService/GetServices", true, null, RespServices.class,
                    new RestConn.ConnListener() {

                    @Override
                    public void onConnectionComplete(Object response) {
                        RespServices resp = (RespServices)response;
                        if (resp != null) {
                            for (ServicePremium s : resp.getServices()) {
                                // Only the service with id "4" replaces mService; if none matches,
                                // mService and the screen stay as they were.
                                if (s.getId().equals("4")) {
                                    mService = s;
                                    //Si es que hay vehiculos
                                    if (mService.getVehicles() != null
                                            && !mService.getVehicles().isEmpty()) {
                                        // With an existing selection, the vehicle with the same id
                                        // is looked up in the new list. That keeps the user's
                                        // choice and picks up any change to its active flag. If no
                                        // id matches, nothing on screen changes.
                                        if (mVehicle != null) {
                                            for (VehicleService ve : mService.getVehicles()) {
                                                if (ve.getIdVehicle() == mVehicle.getIdVehicle()) {
                                                    mVehicle = ve;

                                                    boolean view;

                                                    switch (mVehicle.getActive()) {
                                                        case 1:
                                                            view = true;
                                                            break;
                                                        default:
                                                            view = false;
                                                    }
                                                    viewCompleted(view);

                                                    mBtCars.setText(mVehicle.getName());
                                                    // Si estaba seleccionado, llamar de una vez a traer las multas.
                                                    getPenaltiesConn(String.valueOf(mVehicle.getIdVehicle()));
                                                }
                                            }
                                        } else {
                                            // With no prior selection the first vehicle is taken.
                                            // For example, a user who had no vehicles adds one and
                                            // returns: that single vehicle is selected, named on
                                            // the button, and its penalties are requested.
                                            mVehicle = mService.getVehicles().get(0);

                                            boolean view;

                                            switch (mVehicle.getActive()) {
                                                case 1:
                                                    view = true;
                                                    break;
                                                default:
                                                    view = false;
                                            }
                                            viewCompleted(view);

                                            mBtCars.setText(mVehicle.getName());

                                            // Si estaba seleccionado, llamar de una vez a traer las multas.
                                            getPenaltiesConn(String.valueOf(mVehicle.getIdVehicle()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Sends the request asynchronously; only the callback touches the views, and a null response
     * leaves the screen as it was.
     */
    private void getPenaltiesConn(String idVehicle) {
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "ServicesService/GetPenalties",
                true, idVehicle, RespPenalties.class, new RestConn.ConnListener() {

            @Override
            public void onConnectionComplete(Object response) {
                mResp = (RespPenalties) response;
                if (mResp != null) {
                    // An empty list shows the empty text and the first subtitle; a non-empty one
                    // shows the list and the second subtitle instead.
                    if (mResp.getPenalties().isEmpty()) {
                        Common.analytics(getActivity(),
                                Events.EVENT_MULTAS_OK_GUANTERA_NO_HAY_MULTAS, new ArrayMap<>());

                        mEmpty.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                        mSub.setVisibility(View.VISIBLE);
                        mSub2.setVisibility(View.GONE);
                    } else {
                        Common.analytics(getActivity(),
                                Events.EVENT_MULTAS_OK_GUANTERA_HAY_MULTAS, new ArrayMap<>());

                        mSub.setVisibility(View.GONE);
                        mSub2.setVisibility(View.VISIBLE);
                        // A new adapter is built for each non-empty response; the click handler
                        // reads mResp at click time, so positions follow the latest response.
                        mAdapter = new AdapterPenalties(getActivity(),
                                mResp.getPenalties());
                        mAdapter.setOnItemClickListener(new AdapterPenalties.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // An appeal value of "1" shows an alert instead of opening the
                                // detail screen.
                                if (mResp.getPenalties()
                                        .get(position).getAppeal().equals("1")) {
                                    Common.showAlertSimple(getActivity(),
                                            R.string.penalty_appealed,
                                            getChildFragmentManager(), 1);
                                } else {
                                    Bundle extras = new Bundle();
                                    extras.putSerializable("penalty", mResp.getPenalties().get(position));
                                    // Passes on the "creditCards" extra taken from the hosting
                                    // activity's launch intent.
                                    extras.putSerializable("creditCards", getActivity().getIntent().getExtras().getSerializable("creditCards"));
                                    extras.putString("idVehicle", String.valueOf(mVehicle.getIdVehicle()));
                                    FlowController.startActivity(getActivity(),
                                            25, false,
                                            extras, false);
                                }
                            }
                        });
                        mList.setAdapter(mAdapter);
                        // Each response installs a new adapter and a new vertical layout manager.
                        mList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        mEmpty.setVisibility(View.GONE);
                        mList.setVisibility(View.VISIBLE);
                        mList.scrollTo(0, 0);
                    }
                    // Runs for both empty and non-empty results, so every response scrolls the
                    // page back to its top.
                    mScroll.scrollTo(0, 0);
                }
            }
        });
    }
}
