/*
 * Shows a warranty service screen for the vehicles of a ServicePremium passed in the arguments and
 * drives its purchase flow. The selected vehicle's active state picks one of three panels. The
 * fragment is the factory for its ListDialog and AlertDialog instances: they call back with their
 * request code to get adapters, click listeners and item listeners. Those listeners set the shared
 * fields mVehicle, mIdCard and mWarranty and end in pay(), which opens a payment screen. RestConn
 * calls load contract and form data, and onActivityResult re-fetches the service list after a
 * child activity closes, optionally continuing on to payment.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.RegCarActivity;
import com.welmelio.wazypark.activity.WarrantyExpressActivity;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespInfoWarranty;
import com.welmelio.wazypark.connection.response.RespInfoWarrantyForm;
import com.welmelio.wazypark.connection.response.RespServices;
import com.welmelio.wazypark.connection.response.RespWarranty;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.HtmlDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.CreditCard;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.ServicePremium;
import com.welmelio.wazypark.model.VehicleService;
import com.welmelio.wazypark.model.WarrantyContract;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class WarrantyServiceFragment extends Fragment implements View.OnClickListener,
        ListDialog.ListDialogFactory, AlertDialog.OnClickListenerDialogFactory {

    /**
     * Request codes serve both as dialog request codes (read back in the factory callbacks) and as
     * activity request codes (read in onActivityResult), so each value must stay distinct.
     */
    private static final int RQ_CARS = 1;
    private static final int RQ_CARDS = 2;
    private static final int RQ_PAY = 3;
    /**
     * onCreate reads the same literal "serviceItem", so both must change together.
     */
    private static final String ARG_SERVICE = "serviceItem";

    View mRootView;
    ImageView mLogo;
    Button mBtFill, mBtCall, mBtComun, mBtSubs, mBtCars;
    TextView mTerms, mPolicyNumber, mCovers, mSub, mCall;
    private ListDialog mDialogVehicles, mDialogCards;
    private AlertDialog mDialog;
    ServicePremium mService;

    RelativeLayout mRelUnblocked;
    RelativeLayout mRelBlocked;
    RelativeLayout mRelSubs;
    private VehicleService mVehicle;
    private String mIdCard;
    private WarrantyContract mWarranty;
    ArrayList<CreditCard> mCards;

    /**
     * Shared listener for the card list dialog: it records the tapped card's id and starts payment
     * at once, with no confirmation step.
     */
    private AdapterView.OnItemClickListener mCardItemListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView list = (ListView) parent;
                    CreditCard card = (CreditCard) list.getItemAtPosition(position);
                    mIdCard = card.getId();
                    pay();
                }
            };

    /**
     * Use this instead of the empty constructor, because onCreateView needs mService; without
     * arguments mService stays null and onCreateView throws.
     */
    public static WarrantyServiceFragment newInstance(ServicePremium service) {
        WarrantyServiceFragment fragment = new WarrantyServiceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SERVICE, service);
        fragment.setArguments(args);
        return fragment;
    }

    public WarrantyServiceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mService = (ServicePremium) getArguments().getSerializable("serviceItem");
            // Read from a "creditCards" argument that newInstance does not add; without that entry
            // mCards is null and the payment paths call pay() with no card id.
            mCards = (ArrayList<CreditCard>) getArguments().getSerializable("creditCards");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_service_warranty, container, false);
        // initViews already picks the first vehicle, but this repeats the choice so prepareViews
        // can run only after every view field has been found.
        initViews();
        if (mService.getVehicles() != null && !mService.getVehicles().isEmpty()) {
            mVehicle = mService.getVehicles().get(0);
            mBtCars.setText(mVehicle.getName());
            prepareViews(mVehicle);
            // An active state of 2 shows the subscribed panel, whose policy number and phone come
            // from the asynchronous contract request.
            if (mVehicle.getActive() == 2) {
                getInfo();
            }
        } else {
            mBtCars.setText(LanguageLoader.getInstance().get(getString(R.string.no_car)));
        }
        return mRootView;
    }

    private void initViews() {
        // Panels toggled by prepareViews: exactly one of the three is made visible for each active
        // state.
        mRelUnblocked = (RelativeLayout) mRootView.findViewById(R.id.rel_unblocked);
        mRelBlocked = (RelativeLayout) mRootView.findViewById(R.id.blocked);
        mRelSubs = (RelativeLayout) mRootView.findViewById(R.id.rel_subscribed);

        mBtFill = (Button) mRootView.findViewById(R.id.bt_guantera);
        mBtFill.setOnClickListener(this);
        mBtComun = (Button) mRootView.findViewById(R.id.bt_comun_w);
        mBtComun.setVisibility(View.VISIBLE);
        mBtComun.setOnClickListener(this);
        mBtSubs = (Button) mRootView.findViewById(R.id.bt_subs);
        mBtSubs.setOnClickListener(this);
        mBtCall = (Button) mRootView.findViewById(R.id.bt_call);
        mBtCall.setOnClickListener(this);
        mTerms = (TextView) mRootView.findViewById(R.id.terms);
        mTerms.setText(LanguageLoader.getInstance().get(getActivity(), R.string.service_terms));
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

        // The vehicle list dialog's adapter and listeners come back to this fragment through
        // setTargetFragment and the RQ_CARS request code.
        mDialogVehicles = ListDialog.get(getString(R.string.vs_title),
                getString(R.string.vs_subtitle2), RQ_CARS, 1,
                LanguageLoader.getInstance().get(getString(R.string.p_add_vehicle)));
        mDialogVehicles.setTargetFragment(this, RQ_CARS);

        mCovers = (TextView) mRootView.findViewById(R.id.service_covers);
        mCovers.setText(LanguageLoader.getInstance().get(getString(R.string.warranty_covers)));
        mSub = (TextView) mRootView.findViewById(R.id.service_subtitle);
        mSub.setText(LanguageLoader.getInstance().get(getString(R.string.warranty_subtitle)));
        mLogo = (ImageView) mRootView.findViewById(R.id.service_logo);
        mLogo.setImageResource(R.drawable.logo_garantiplus);

        // The payment confirmation text embeds the plate, so it is built only when a vehicle
        // exists and rebuilt whenever the user picks another vehicle.
        if (mVehicle != null) {
            mDialog = AlertDialog.get(String.format(
                    LanguageLoader.getInstance().get(getString(R.string.sure_pay_warranty)),
                    mVehicle.getPlate()), RQ_PAY, 1);
            mDialog.setTargetFragment(this, RQ_PAY);
        }
        // The cards dialog has an empty subtitle; it is shown only when mCards holds two or more
        // cards.
        mDialogCards = ListDialog.get(getString(R.string.pay_cards), "", RQ_CARDS, 1);
        mDialogCards.setTargetFragment(this, RQ_CARDS);

        // Looked up last, yet prepareViews runs only after initViews, so mCall is set before the
        // subscribed panel fills it.
        mCall = (TextView) mRootView.findViewById(R.id.phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_guantera:
                // A warranty form value of 0 uses the contract flow through InfoWarranty; any
                // other value opens the express form screen instead.
                if (mService.getWarrantyForm() == 0){
                    // With no vehicle selected the request goes out with an empty id string.
                    String idVehicle = "";
                    if (mVehicle != null) {
                        idVehicle = String.valueOf(mVehicle.getIdVehicle());
                    }
                    RestConn r = new RestConn();
                    r.makeConnAsync(getActivity(), "ServicesService/InfoWarranty", true, idVehicle,
                            RespInfoWarranty.class, new RestConn.ConnListener() {
                                @Override
                                public void onConnectionComplete(Object response) {
                                    RespInfoWarranty r = (RespInfoWarranty) response;
                                    if (r != null) {
                                        // Status 0 shows a connection error alert and status 1
                                        // opens the express warranty screen; any other status, or
                                        // a null response, does nothing.
                                        switch (r.getStatus()) {
                                            case 0:
                                                AlertDialog.get(
                                                        getString(
                                                                R.string.conn_ko_tittle),
                                                        0, 0).show(
                                                        getChildFragmentManager(), "");
                                                break;
                                            case 1:
                                                Intent intent = new Intent(getActivity(),
                                                        WarrantyExpressActivity.class);
                                                Bundle extras = new Bundle();
                                                extras.putParcelable("infoWarranty",
                                                        r.getInfo());
                                                intent.putExtras(extras);
                                                // Started with RQ_CARS, so on return
                                                // onActivityResult calls reloadInfo(true) and the
                                                // flow continues to payment.
                                                startActivityForResult(intent, RQ_CARS);
                                                getActivity().overridePendingTransition(R.anim.slide2, R.anim.slide);
                                                break;
                                        }
                                    }
                                }
                            });
                }else{
                    expressForm();
                }
                break;
            case R.id.terms:
                Bundle extras = new Bundle();
                extras.putString("url",
                        LanguageLoader.getInstance().get(getActivity(),
                                R.string.warranty_url_terms));
                extras.putString("titleWeb",
                        LanguageLoader.getInstance().get(
                                getString(R.string.s_terms)));
                // The terms URL and page title travel as extras to the screen FlowController
                // opens.
                FlowController.startActivity(getActivity(), 2,
                        false, extras, false);
                break;
            case R.id.bt_cars:
                // Shown with the parent fragment manager; callbacks still reach this fragment
                // through the target set in initViews.
                mDialogVehicles.show(getFragmentManager(), "");
                break;
            case R.id.bt_subs:
                Common.analytics(getActivity(), Events.EVENT_GARANTIA_CONTRATAR, new ArrayMap<String, String>());
                // Same split on the warranty form as the bt_guantera button, except that the
                // contract flow goes straight to prepareForPay without a server call.
                if (mService.getWarrantyForm() == 0){
                    prepareForPay();
                }else{
                    expressForm();
                }
                break;
            case R.id.bt_comun_w:
                HtmlDialog.get(
                        LanguageLoader.getInstance().get(getString(R.string.common_fail)),
                        LanguageLoader.getInstance().get(getString(R.string.warranty_dialog_text))
                        ).show(getChildFragmentManager(), "");
                break;
        }
    }

    private void expressForm() {
        RestConn r = new RestConn();
        // The form request sends no parameters, and its response status is not checked: any
        // non-null response opens FlowController screen 6 with the info parcel.
        r.makeConnAsync(getActivity(), "ServicesService/InfoWarrantyForm", true, null,
                RespInfoWarrantyForm.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespInfoWarrantyForm resp = (RespInfoWarrantyForm) response;
                        if (resp != null) {
                            Bundle extras = new Bundle();
                            extras.putParcelable("infoWarranty", resp.getInfo());
                            FlowController.startActivity(getActivity(),
                                    6, false, extras, false);
                        }
                    }
                });
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        // For RQ_CARS this starts RegCarActivity as soon as the dialog asks for a listener. Null
        // is returned for every request code, so the dialog gets no click listener from here.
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
        // RQ_CARS lists the service's vehicles, or nothing when it has none. RQ_CARDS lists
        // mCards, which the show paths only reach with two or more cards.
        switch (dialog.getRequestCode()) {
            case RQ_CARS:
                ArrayList<ObjetoFilter> items = new ArrayList<ObjetoFilter>();
                if (mService.getVehicles() != null) {
                    items.addAll(mService.getVehicles());
                }
                retVal = new AdapterListDialog(getActivity(), items, 1);
                break;
            case RQ_CARDS:
                ArrayList<ObjetoFilter> it = new ArrayList<ObjetoFilter>();
                it.addAll(mCards);
                retVal = new AdapterListDialog(getActivity(), it, 1);
                break;
        }
        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_CARS:
                // Picking a vehicle updates the button, the panels and the confirmation dialog
                // text. When the vehicle is subscribed (active 2), it also fetches its contract,
                // which re-renders the panel when it arrives.
                retVal = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        ListView list = (ListView) parent;
                        mVehicle = (VehicleService) list.getItemAtPosition(position);
                        mBtCars.setText(mVehicle.getName());
                        prepareViews(mVehicle);
                        mDialog = AlertDialog.get(String.format(
                                LanguageLoader.getInstance().get(getString(R.string.sure_pay_warranty)),
                                mVehicle.getPlate()), RQ_PAY, 1);
                        mDialog.setTargetFragment(WarrantyServiceFragment.this, RQ_PAY);
                        if (mVehicle.getActive() == 2) {
                            getInfo();
                        }
                    }
                };
                break;
            case RQ_CARDS:
                retVal = mCardItemListener;
                break;
        }
        return retVal;
    }

    /**
     * Active 1 shows the unblocked panel, 2 the subscribed panel, and any other value, such as 0,
     * the blocked panel. Cases 1 and default also log an analytics event each time they render.
     */
    private void prepareViews(VehicleService v) {
        switch (v.getActive()) {
            case 1:
                mRelUnblocked.setVisibility(View.VISIBLE);
                mRelBlocked.setVisibility(View.GONE);
                mRelSubs.setVisibility(View.GONE);
                Common.analytics(getActivity(), Events.EVENT_GARANTIA_OK_GUANTERA, new ArrayMap<String, String>());
                break;
            case 2:
                mRelUnblocked.setVisibility(View.GONE);
                mRelBlocked.setVisibility(View.GONE);
                mRelSubs.setVisibility(View.VISIBLE);
                // The subscribed panel is drawn twice: first with no contract text, then again
                // from getInfo once mWarranty has loaded.
                if (mWarranty != null) {
                    mPolicyNumber.setText(mWarranty.getContract());
                    mCall.setText(String.format(LanguageLoader.getInstance().get(
                            getString(R.string.call_to)), mWarranty.getPhone()));
                }
                break;
            default:
                mRelSubs.setVisibility(View.GONE);
                mRelUnblocked.setVisibility(View.GONE);
                mRelBlocked.setVisibility(View.VISIBLE);
                Common.analytics(getActivity(), Events.EVENT_GARANTIA_KO_GUANTERA, new ArrayMap<String, String>());
                break;
        }
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_PAY:
                // Only the positive button is handled. The card logic matches prepareForPay, but
                // without the check that the vehicle is unblocked.
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                if (mCards != null && !mCards.isEmpty()) {
                                    // One card pays with that card directly; two or more open the
                                    // list, where mCardItemListener finishes the payment.
                                    if (mCards.size() == 1) {
                                        mIdCard = mCards.get(0).getId();
                                        pay();
                                    } else {
                                        // Showing a dialog fragment that is already added throws,
                                        // so a second tap while the list is open is ignored.
                                        if (!mDialogCards.isVisible() && !mDialogCards.isAdded()) {
                                            mDialogCards.show(getFragmentManager(), "");
                                            mDialogCards.setCancelable(true);
                                        }
                                    }
                                } else {
                                    pay();
                                }
                                break;
                        }
                    }
                };
                break;
        }
        return retVal;
    }

    private void pay() {
        // Needs mVehicle to be set. mIdCard stays null when no cards were available.
        String text = String.format(LanguageLoader.getInstance().get(
                getString(R.string.text_pay_warranty_android)),
                mVehicle.getPlate());
        Bundle extra = new Bundle();
        extra.putString("text", text);
        extra.putString("idVehicle", String.valueOf(mVehicle.getIdVehicle()));
        extra.putString("idCard", mIdCard);
        // The price goes out as a fixed string, and extraCase plus FlowController screen 34 pick
        // the payment screen's mode.
        extra.putString("price", "6900");
        extra.putString("product", LanguageLoader.getInstance().get(getString(R.string.gu_warranty)));
        extra.putInt("extraCase", 4);
        FlowController.startActivity(getActivity(), 34, false, extra, false);
    }

    private void getInfo() {
        RestConn r = new RestConn();
        // The contract is requested for the vehicle selected at call time. The callback re-renders
        // whatever mVehicle is current when the response arrives.
        r.makeConnAsync(getActivity(), "ServicesService/WarrantyGetContract", true,
                String.valueOf(mVehicle.getIdVehicle()), RespWarranty.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespWarranty resp = (RespWarranty) response;
                        if (resp != null) {
                            // Only status 1 stores the contract. Other statuses and null responses
                            // leave mWarranty and the panels unchanged.
                            switch (resp.getStatus()) {
                                case 1:
                                    mWarranty = resp.getWarranty();
                                    prepareViews(mVehicle);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so a cancelled child activity also triggers a reload.
        // RQ_CARS (the express warranty screen) reloads and then pays, while RQ_CARDS
        // (RegCarActivity) only reloads.
        if (requestCode == RQ_CARS) {
            reloadInfo(true);
        } else if (requestCode == RQ_CARDS) {
            reloadInfo(false);
        }
    }

    private void reloadInfo(final boolean pay) {
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "ServicesService/GetServices", true, null,
                RespServices.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespServices resp = (RespServices) response;
                        if (resp != null) {
                            // Only the warranty service (id "5") is relevant here
                            for (ServicePremium s : resp.getServices()) {
                                // The break below stops after the first match. If no service has
                                // this id, mService keeps its old value.
                                if (s.getId().equals("5")) {
                                    mService = s;
                                    if (mService.getVehicles() != null &&
                                            !mService.getVehicles().isEmpty()) {
                                        // Keeps the user's selection by replacing mVehicle with
                                        // the fresh copy that has the same vehicle id, so a new
                                        // active state is rendered. If the list no longer holds
                                        // that vehicle, nothing is redrawn.
                                        if (mVehicle != null) {
                                            for (VehicleService ve : mService.getVehicles()) {
                                                if (ve.getIdVehicle() == mVehicle.getIdVehicle()) {
                                                    mVehicle = ve;
                                                    mBtCars.setText(mVehicle.getName());
                                                    prepareViews(mVehicle);
                                                    if (pay) {
                                                        prepareForPay();
                                                    }
                                                }
                                            }
                                        } else {
                                            // With no prior selection, for example when the user
                                            // had no cars before registering one, the first
                                            // vehicle becomes the selection.
                                            mVehicle = mService.getVehicles().get(0);
                                            mBtCars.setText(mVehicle.getName());
                                            prepareViews(mVehicle);
                                            if (pay) {
                                                prepareForPay();
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    private void prepareForPay() {
        // Payment proceeds only for an unblocked vehicle (active 1); subscribed or blocked
        // vehicles make this a no-op. For example, with active 1 and three cards the card list
        // opens, and with no cards pay() runs with no card id.
        if (mVehicle.getActive() == 1) {
            if (mCards != null && !mCards.isEmpty()) {
                if (mCards.size() == 1) {
                    mIdCard = mCards.get(0).getId();
                    pay();
                } else {
                    if (!mDialogCards.isVisible() && !mDialogCards.isAdded()) {
                        mDialogCards.show(getFragmentManager(), "");
                        mDialogCards.setCancelable(true);
                    }
                }
            } else {
                pay();
            }
        }
    }

    private void express() {
        Intent intent = new Intent(getActivity(), RegCarActivity.class);
        // Started with RQ_CARDS, so after the car is registered the services are reloaded without
        // starting payment.
        startActivityForResult(intent, RQ_CARDS);
        getActivity().overridePendingTransition(R.anim.slide2, R.anim.slide);
    }
}
