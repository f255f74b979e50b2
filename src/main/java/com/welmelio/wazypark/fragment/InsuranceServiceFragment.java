/*
 * Shows insurance prices for one of the user's vehicles and sends them on to a policy flow or an
 * insurance comparator. onCreateView selects the first vehicle of the ServicePremium and, when its
 * country id is 1, asks GetPolicies for its prices; prepareViews then shows either the prices or
 * the fill prompts. The vehicle picker is a ListDialog that gets its adapter and listeners from
 * this fragment's ListDialogFactory methods, and picking a vehicle repeats the fetch. mVehicle and
 * mPolicies are shared by every handler, and returning from the comparator reloads the services
 * and fetches the policies again.
 */
package com.welmelio.wazypark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.InsuranceComparatorActivity;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespCheckPolicies;
import com.welmelio.wazypark.connection.response.RespServices;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.PolicyList;
import com.welmelio.wazypark.model.ServicePremium;
import com.welmelio.wazypark.model.VehicleService;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class InsuranceServiceFragment extends Fragment implements View.OnClickListener, ListDialog.ListDialogFactory {

    /**
     * Key used by newInstance; onCreate reads it only when no "serviceItem" argument is present.
     */
    private static final String ARG_SERVICE = "service";

    View mRootView;
    Button mBtCars;
    Button mBtFill;
    LinearLayout mEmpty;
    RelativeLayout mRelThird;
    RelativeLayout mRelFull;

    /**
     * Holds the vehicle list used for the first selection and by the picker's adapter;
     * onActivityResult swaps in a freshly loaded service.
     */
    ServicePremium mService;
    /**
     * Currently selected vehicle, or null when the service has no vehicles; every request sends
     * its id, and a null value makes taps on the price rows open the comparator.
     */
    private VehicleService mVehicle;
    private ListDialog mDialogVehicles;

    /**
     * Last GetPolicies response, stored as returned. A null value makes prepareViews use its
     * no-data branch, and choosing a vehicle whose country id is not 1 resets it to null.
     */
    PolicyList mPolicies;

    private LinearLayout mLinThird;
    private LinearLayout mLinFull;
    private TextView mThirdPrice;
    private TextView mFullPrice;
    private TextView mThirdFill;
    private TextView mFullFill;

    /**
     * Stores the service as a Serializable argument so it is restored with the fragment's
     * arguments.
     */
    public static InsuranceServiceFragment newInstance(ServicePremium service) {
        InsuranceServiceFragment fragment = new InsuranceServiceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SERVICE, service);
        fragment.setArguments(args);
        return fragment;
    }

    public InsuranceServiceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // "serviceItem" takes precedence, so a caller that sets both keys gets that service
            // rather than the one passed to newInstance.
            mService = (ServicePremium) getArguments().getSerializable("serviceItem");
            if (mService == null) {
                mService = (ServicePremium) getArguments().getSerializable(ARG_SERVICE);
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_service_insurance, container, false);

        initViews();

        // With at least one vehicle the first one becomes the selection, so list order decides the
        // default.
        if (mService.getVehicles() != null && !mService.getVehicles().isEmpty()) {


            mVehicle = mService.getVehicles().get(0);
            mBtCars.setText(mVehicle.getName());
            // Prices are only requested for country id 1; other vehicles get an alert and the
            // price views keep their layout defaults.
            if(mVehicle.getIdCountry() == 1) {
                getPolicyConn(String.valueOf(mVehicle.getIdVehicle()));
            }else{
                Common.showAlertSimple(getActivity(), R.string.plate_not_supported, getChildFragmentManager(), 0);
            }

        } else {
            // No vehicle: a placeholder with active 0 pushes prepareViews into its fill-prompt
            // branch, while mVehicle stays null.
            mBtCars.setText(LanguageLoader.getInstance().get(getString(R.string.no_car)));
            VehicleService v = new VehicleService();
            v.setActive(0);
            prepareViews(v);
        }



        return mRootView;
    }

    private void initViews() {
        mBtCars = (Button) mRootView.findViewById(R.id.bt_cars);
        mBtFill = (Button) mRootView.findViewById(R.id.bt_guantera);
        mBtFill.setOnClickListener(this);

        // Sets the button label early; onCreateView sets it again from the selected vehicle.
        if (mService.getVehicles() != null && !mService.getVehicles().isEmpty()) {
            mBtCars.setText(mService.getVehicles().get(0).getName());
        }

        mBtCars.setOnClickListener(this);
        mDialogVehicles = ListDialog.get(getString(R.string.vs_title), getString(R.string.vs_subtitle2), 1, 1, LanguageLoader.getInstance().get(getString(R.string.p_add_vehicle)));
        // Targeting this fragment lets the dialog ask getAdapter and the listener methods below
        // for its contents.
        mDialogVehicles.setTargetFragment(this,1);

        mLinThird = (LinearLayout) mRootView.findViewById(R.id.lin_completed_third);
        mLinFull = (LinearLayout) mRootView.findViewById(R.id.lin_completed_full);

        mThirdPrice = (TextView) mRootView.findViewById(R.id.price_third);
        mFullPrice = (TextView) mRootView.findViewById(R.id.price_full);

        mThirdFill = (TextView) mRootView.findViewById(R.id.fill_third);
        mFullFill = (TextView) mRootView.findViewById(R.id.fill_full);

        mRelThird = (RelativeLayout) mRootView.findViewById(R.id.third);
        mRelThird.setOnClickListener(this);

        mRelFull = (RelativeLayout) mRootView.findViewById(R.id.full);
        mRelFull.setOnClickListener(this);

        mEmpty = (LinearLayout) mRootView.findViewById(R.id.empty);
    }

    @Override
    public void onClick(View v) {
        // The extras are built on every click but only the third and full branches pass them on;
        // idVehicle is left out when no vehicle is selected.
        Bundle extras = new Bundle();
        extras.putSerializable("polivyList", mPolicies);

        if (mVehicle != null)
            extras.putString("idVehicle", String.valueOf(mVehicle.getIdVehicle()));

        switch (v.getId()) {


            case R.id.bt_guantera:
                goToComparator();
                break;
            case R.id.bt_cars:

                mDialogVehicles.show(getFragmentManager(),"");

                break;
            // Both price rows follow the same rules. A vehicle with country id 1 and active 1
            // opens flow 26 with its own policyOption. Any other active value, or no vehicle at
            // all, goes to the comparator, and other countries get an alert. The analytics event
            // is logged before these checks, whichever way the branch goes.
            case R.id.third:
                Common.analytics(getActivity(),Events.EVENT_SEGUROS_LISTADO_POLIZAS,new ArrayMap<String, Object>());
                if(mVehicle != null){
                    if(mVehicle.getIdCountry() == 1) {
                        if (mVehicle != null && mVehicle.getActive() == 1) {
                            extras.putString("policyOption", "3");
                            FlowController.startActivity(getActivity(), 26, false, extras, false);
                        }else{
                            goToComparator();
                        }
                    }else{
                            Common.showAlertSimple(getActivity(), R.string.plate_not_supported, getChildFragmentManager(), 0);
                    }
                }else{
                    goToComparator();
                }
                break;
            case R.id.full:
                Common.analytics(getActivity(),Events.EVENT_SEGUROS_LISTADO_POLIZAS,new ArrayMap<String, Object>());
                if(mVehicle != null){
                    if(mVehicle.getIdCountry() == 1) {
                        if (mVehicle != null && mVehicle.getActive() == 1) {
                            // Same route as the third-party row; only the policyOption value
                            // differs.
                            extras.putString("policyOption", "F");
                            FlowController.startActivity(getActivity(), 26, false, extras, false);
                        } else {
                            goToComparator();
                        }
                    }else{
                        Common.showAlertSimple(getActivity(), R.string.plate_not_supported, getChildFragmentManager(), 0);
                    }
                }else{
                    goToComparator();
                }
                break;
        }
    }

    /**
     * For request code 1 the returned listener opens the add-vehicle screen when the dialog's
     * button is clicked. Other request codes get null.
     */
    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        switch (dialog.getRequestCode()) {
            case 1:
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.goToAddVehicle(getActivity());
                    }
                };


        }
        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        // Rebuilt from the current mService each time the dialog asks for it, so a reloaded
        // service is shown. A null vehicle list yields an empty adapter.
        BaseAdapter retVal = null;
        ArrayList<ObjetoFilter> items = new ArrayList<>();

        if (mService.getVehicles() != null)
            items.addAll(mService.getVehicles());
        retVal = new AdapterListDialog(getActivity(), items, 1);

        return retVal;
    }

    @Override
    public android.widget.AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {

        return new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                ListView list = (ListView) parent;
                // The adapter items are the service's VehicleService objects, so the cast recovers
                // the tapped vehicle itself.
                mVehicle = (VehicleService) list.getItemAtPosition(position);

                mBtCars.setText(mVehicle.getName());
                // For country id 1 the prices are fetched and the views refresh when the response
                // arrives. Otherwise mPolicies is cleared first, so prepareViews shows the fill
                // prompts instead of the previous vehicle's prices.
                if(mVehicle.getIdCountry() == 1) {
                    getPolicyConn(String.valueOf(mVehicle.getIdVehicle()));
                }else{
                    mPolicies = null;
                    prepareViews(mVehicle);
                    Common.showAlertSimple(getActivity(), R.string.plate_not_supported, getChildFragmentManager(), 0);
                }


            }
        };
    }

    /**
     * Only active == 1 with loaded policies counts as having policy data. That branch shows prices and hides the fill
     * prompts. Every other value clears the prices and shows the fill prompts and bt_guantera.
     * Each call logs an OK or KO analytics event.
     */
    private void prepareViews(VehicleService v) {
        // A null mPolicies forces the default branch even for an active vehicle, which also keeps
        // the getThirdPrice and getAllRiskPrice calls from running without data. For example,
        // active 1 with mPolicies null shows the fill prompts.
        switch (mPolicies != null ? v.getActive() : 0) {
            case 1:
                mLinFull.setVisibility(View.VISIBLE);
                mLinThird.setVisibility(View.VISIBLE);
                mThirdFill.setVisibility(View.GONE);
                mFullFill.setVisibility(View.GONE);
                mBtFill.setVisibility(View.GONE);
                mEmpty.setVisibility(View.GONE);
                mRelFull.setVisibility(View.VISIBLE);
                mRelThird.setVisibility(View.VISIBLE);
                mThirdPrice.setText(mPolicies.getThirdPrice());
                mFullPrice.setText(mPolicies.getAllRiskPrice());
                Common.analytics(getActivity(), Events.EVENT_SEGUROS_OK_GUANTERA,new ArrayMap<String, Object>());
                break;
            default:
                mLinFull.setVisibility(View.GONE);
                mLinThird.setVisibility(View.GONE);
                mThirdFill.setVisibility(View.VISIBLE);
                mFullFill.setVisibility(View.VISIBLE);
                mBtFill.setVisibility(View.VISIBLE);
                mRelFull.setVisibility(View.VISIBLE);
                mRelThird.setVisibility(View.VISIBLE);
                // Cleared so prices from a previously selected vehicle do not stay on screen.
                mThirdPrice.setText("");
                mFullPrice.setText("");
                mEmpty.setVisibility(View.GONE);
                Common.analytics(getActivity(), Events.EVENT_SEGUROS_KO_GUANTERA,new ArrayMap<String, Object>());
                break;
        }
    }

    private void goToComparator() {
        // With no selected vehicle the request is sent with an empty id.
        String idVehicle = "";
        if (mVehicle != null)
            idVehicle = String.valueOf(mVehicle.getIdVehicle());

        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "ServicesService/InfoCompareInsurance", true,
                idVehicle, RespCheckPolicies.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespCheckPolicies r = (RespCheckPolicies) response;
                        if (r != null) {
                            // Status 1 opens the comparator with the returned info; status 0 shows
                            // a connection alert. A null response or any other status does
                            // nothing.
                            switch (r.getStatus()) {
                                case 1:
                                    Intent intent = new Intent(getActivity(), InsuranceComparatorActivity.class);
                                    Bundle extras = new Bundle();
                                    extras.putBoolean("insList", true);
                                    extras.putParcelable("infoIns", r.getInfo());
                                    intent.putExtras(extras);
                                    // Request code 1 is what onActivityResult waits for to reload
                                    // the service.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for request code 1 whatever the result code is. It reloads all services and keeps
        // the one whose id is "2". If a vehicle was selected, the fresh copy with the same id
        // replaces it and its policies are fetched again. If none was selected, the first vehicle
        // is taken. A selected vehicle that is no longer listed stays selected and is not fetched
        // again.
        if (requestCode == 1) {

            RestConn r = new RestConn();
            r.makeConnAsync(getActivity(), "ServicesService/GetServices", true,
                    null, RespServices.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespServices resp = (RespServices) response;
                            if (resp != null) {
                                for (ServicePremium s : resp.getServices()) {
                                    if (s.getId().equals("2")) {
                                        mService = s;

                                        if (mService.getVehicles() != null && !mService.getVehicles().isEmpty()) {
                                            if (mVehicle != null) {
                                                for (VehicleService ve : mService.getVehicles()) {
                                                    // Vehicle ids are compared with == and the loop
                                                    // keeps going after a match, so each vehicle with
                                                    // the same id triggers its own fetch.
                                                    if (ve.getIdVehicle() == mVehicle.getIdVehicle()) {
                                                        mVehicle = ve;

                                                        mBtCars.setText(mVehicle.getName());
                                                        getPolicyConn(String.valueOf(mVehicle.getIdVehicle()));
                                                    }
                                                }
                                            } else {
                                                mVehicle = mService.getVehicles().get(0);
                                                mBtCars.setText(mVehicle.getName());
                                                getPolicyConn(String.valueOf(mVehicle.getIdVehicle()));

                                            }

                                        }

                                    }
                                }

                            }
                        }
                    });
        }


    }

    /**
     * The callback reads mVehicle when the response arrives, not when the request was sent, so the
     * views are redrawn for whichever vehicle is selected at that moment.
     */
    private void getPolicyConn(String idVehicle) {
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "ServicesService/GetPolicies", true,
                idVehicle, PolicyList.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        mPolicies = (PolicyList) response;
                        prepareViews(mVehicle);
                    }
                });
    }

}
