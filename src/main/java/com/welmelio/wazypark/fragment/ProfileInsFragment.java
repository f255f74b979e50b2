/*
 * Shows and edits the insurance details stored for the user's vehicles. On each resume, a
 * background task rebuilds six option lists: companies, expiry dates, prices, types, uses and
 * yearly kilometres. It then asks the server, on the UI thread, for the vehicles with their
 * insurance and loads the first vehicle into the form. Each field opens a list dialog that targets
 * this fragment, which supplies that dialog's adapter and item listener by request code. Each pick
 * stores an id and opens the next field's dialog. Saving sends the vehicle id with the picked ids
 * and optional franchise, and deleting reloads the form from the returned vehicle list.
 */
package com.welmelio.wazypark.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.ProfileActivity;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyAddInsurance;
import com.welmelio.wazypark.connection.response.RespGuDeleteVehicleIns;
import com.welmelio.wazypark.connection.response.RespGuMyInsurance;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog.ListDialogFactory;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.GloveBoxInsurance;
import com.welmelio.wazypark.model.GloveBoxVehicleInsurance;
import com.welmelio.wazypark.model.InsuranceCompany;
import com.welmelio.wazypark.model.InsuranceDate;
import com.welmelio.wazypark.model.InsurancePrice;
import com.welmelio.wazypark.model.InsuranceType;
import com.welmelio.wazypark.model.InsuranceTypeUse;
import com.welmelio.wazypark.model.KilometerAnual;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

public class ProfileInsFragment extends Fragment implements ListDialogFactory, AlertDialog.OnClickListenerDialogFactory, OnClickListener {

    /**
     * Request codes used both when building each dialog and as its target request code. The
     * factory callbacks below switch on them, so each value must stay distinct.
     */
    private static final int RQ_INS = 1;
    private static final int RQ_CADUC = 2;
    private static final int RQ_PRICE = 3;
    private static final int RQ_TYPE = 4;
    private static final int RQ_TYPE_USE = 5;
    private static final int RQ_VEHICLES = 6;
    private static final int RQ_KM = 7;
    private static final int RQ_DELETE = 8;

    private LinearLayout mLinearEmpty, mLinearVehicle;
    private Button mCarsBt, mDeleteBt, mSaveBt;
    private ListDialog mDialogIns, mDialogCaducity, mDialogPrice, mDialogType, mDialogTypeUse, mDialogKm;
    private ListDialog mDialogVehicles;
    private EditText mFranchise;
    private TextView mIns, mCaducity, mPrice, mType, mTypeUse, mKm, mTerms;
    private ScrollView mScroll;
    private AlertDialog mDeleteDialog;

    /**
     * Option lists behind the pickers, rebuilt by LoadTask on every resume and handed to the
     * dialog adapters. They stay null until the first load runs.
     */
    private ArrayList<ObjetoFilter> mInsurances, mCaducities, mPrices,
            mTypes, mTypeUses, mKms;

    /**
     * Ids of the current picks, sent on save. A value of 0 marks a field with no value, as
     * loadData sets it when the stored insurance lacks that part.
     */
    private int mIdIns, mIdCad, mIdPrice, mIdType, mIdTypeUse, mIdKm;

    /**
     * Last vehicle list received from the server. Its vehicles are also the items of the vehicle
     * picker, and its list is replaced by the one returned after a delete.
     */
    private RespGuMyInsurance mResp;
    /**
     * Vehicle whose insurance fills the form. Its id is what save and delete send.
     */
    private GloveBoxVehicleInsurance mVehicle;

    /**
     * Loading dialog shown in onResume and dismissed by LoadTask once the option lists are ready.
     */
    private android.app.AlertDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The event is logged with an empty property map, so it carries no extra properties.
        ArrayMap<String, String> props = new ArrayMap<>();
        Common.analytics(getActivity(), Events.EVENT_GUANTERA_SEGUROS, props);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_ins, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View v) {
        // Every picker field and button gets this fragment as its click listener, so onClick opens
        // the matching dialog. The item listeners reuse that path through performClick.
        mFranchise = (EditText) v.findViewById(R.id.gu_ins_franq);
        (mKm = (TextView) v.findViewById(R.id.gu_ins_km)).setOnClickListener(this);
        (mIns = (TextView) v.findViewById(R.id.gu_ins)).setOnClickListener(this);
        (mCaducity = (TextView) v.findViewById(R.id.gu_ins_cad)).setOnClickListener(this);
        (mPrice = (TextView) v.findViewById(R.id.gu_ins_price)).setOnClickListener(this);
        (mType = (TextView) v.findViewById(R.id.gu_ins_type)).setOnClickListener(this);
        (mTypeUse = (TextView) v.findViewById(R.id.gu_ins_use)).setOnClickListener(this);
        (mCarsBt = (Button) v.findViewById(R.id.bt_cars)).setOnClickListener(this);
        (mDeleteBt = (Button) v.findViewById(R.id.bt_delete)).setOnClickListener(this);
        (mSaveBt = (Button) v.findViewById(R.id.save)).setOnClickListener(this);
        (mTerms = (TextView) v.findViewById(R.id.new_terms)).setOnClickListener(this);

        mScroll = (ScrollView) v.findViewById(R.id.scroll);
        mLinearVehicle = (LinearLayout) v.findViewById(R.id.lin_cars);
        mLinearEmpty = (LinearLayout) v.findViewById(R.id.no_cars);

        // Each dialog is built with its request code and targets this fragment under the same
        // code. The factory methods below use that code to tell the dialogs apart.
        mDialogIns = ListDialog.get(getString(R.string.gu_ins), getString(R.string.gu_ins_sub), RQ_INS,
                1);
        mDialogIns.setTargetFragment(this, RQ_INS);

        mDialogCaducity = ListDialog.get(getString(R.string.gu_ins_cad), getString(R.string.gu_ins_cad_sub), RQ_CADUC,
                1);
        mDialogCaducity.setTargetFragment(this, RQ_CADUC);

        mDialogPrice = ListDialog.get(getString(R.string.gu_ins_price), getString(R.string.gu_ins_price_sub),
                RQ_PRICE, 1);
        mDialogPrice.setTargetFragment(this, RQ_PRICE);

        mDialogType = ListDialog.get(getString(R.string.gu_ins_type), getString(R.string.gu_ins_type_sub), RQ_TYPE,
                1);
        mDialogType.setTargetFragment(this, RQ_TYPE);

        mDialogTypeUse = ListDialog.get(getString(R.string.gu_ins_use), getString(R.string.gu_ins_use_sub),
                RQ_TYPE_USE, 1);
        mDialogTypeUse.setTargetFragment(this, RQ_TYPE_USE);

        // The vehicle dialog alone gets an extra localized add-vehicle label.
        mDialogVehicles = ListDialog.get(getString(R.string.vs_title), getString(R.string.vs_subtitle2),
                RQ_VEHICLES, 1, LanguageLoader.getInstance().get(getString(R.string.p_add_vehicle)));
        mDialogVehicles.setTargetFragment(this, RQ_VEHICLES);

        // The kilometre dialog has an empty subtitle.
        mDialogKm = ListDialog.get(getString(R.string.gu_ins_km), "", RQ_KM,
                1);
        mDialogKm.setTargetFragment(this, RQ_KM);

        mDeleteDialog = AlertDialog.get(LanguageLoader.getInstance()
                .get(getString(R.string.delete_insurance)), RQ_DELETE, 1);
        mDeleteDialog.setTargetFragment(this, RQ_DELETE);

        // The terms link starts visible, and showEmptyViews hides it again when there are no
        // vehicles.
        mTerms.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The task starts before the loading dialog is shown. This is safe because its dismiss is
        // posted to the main thread, which is busy running onResume, so the dismiss can only run
        // after show.
        LoadTask load = new LoadTask();
        load.execute();

        // If building or showing the loading dialog throws, the error is only logged and the load
        // carries on.
        try {
            mLoadingDialog = LoadingDialog.get(getActivity(), R.string.dialog_connection_loading, R.raw.ripple);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
        }catch (Exception e) {
            Common.logError(e.toString());
        }
    }

    private void prepareConn() {
        RestConn conn = new RestConn();
        // The request sends no body, and its response is parsed as RespGuMyInsurance before the
        // listener runs.
        conn.makeConnAsync(getActivity(), "GloveBoxService/GetVehiclesInsurance", true, null,
                RespGuMyInsurance.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        mResp = (RespGuMyInsurance) response;
                        if (mResp != null) {
                            // A null response and an empty vehicle list both show the empty
                            // layout. Otherwise the first vehicle is selected: with three
                            // vehicles, the first one's name goes on the button and its insurance
                            // fills the form.
                            if (mResp.getVehiclesIns() != null && !mResp.getVehiclesIns().isEmpty()) {

                                showEmptyViews(false);

                                mVehicle = (GloveBoxVehicleInsurance) mResp.getVehiclesIns().get(0);
                                mCarsBt.setText(mVehicle.getName());

                                loadData(mVehicle);

                            } else {
                                showEmptyViews(true);
                            }
                        }else showEmptyViews(true);
                    }
                });
    }

    @Override
    public OnClickListener getClickListener(ListDialog dialog) {
        // Merely asking for the vehicle dialog's click listener sends the user to add a vehicle.
        // The method returns null for every dialog.
        switch (dialog.getRequestCode()) {
            case RQ_VEHICLES:
                goToAddVehicle();
                break;
        }
        return null;
    }

    /**
     * The host must be a ProfileActivity, because both calls cast to it. Registration mode is set
     * before the car screen is shown.
     */
    private void goToAddVehicle() {
        ((ProfileActivity) getActivity()).setRegMode(true);
        ((ProfileActivity) getActivity()).showCars();
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        // Each picker code maps to its option list, and an unknown code yields null.
        BaseAdapter retVal = null;

        switch (dialog.getRequestCode()) {
            case RQ_INS:
                retVal = new AdapterListDialog(getActivity(),
                        mInsurances, 1);
                break;
            case RQ_CADUC:
                retVal = new AdapterListDialog(getActivity(),
                        mCaducities, 1);
                break;
            case RQ_PRICE:
                retVal = new AdapterListDialog(getActivity(),
                        mPrices, 1);
                break;
            case RQ_TYPE:
                retVal = new AdapterListDialog(getActivity(),
                        mTypes, 1);
                break;
            case RQ_TYPE_USE:
                retVal = new AdapterListDialog(getActivity(),
                        mTypeUses, 1);
                break;
            case RQ_VEHICLES:
                // The vehicles are copied into an ObjetoFilter list to match the adapter's element
                // type. This relies on mResp from the last vehicle request.
                ArrayList<ObjetoFilter> items = new ArrayList<>();
                items.addAll(mResp.getVehiclesIns());
                retVal = new AdapterListDialog(getActivity(),
                        items, 1);
                break;
            case RQ_KM:
                retVal = new AdapterListDialog(getActivity(),
                        mKms, 1);
                break;
        }

        return retVal;
    }

    @Override
    public OnItemClickListener getItemClickListener(ListDialog dialog) {
        OnItemClickListener retVal = null;

        switch (dialog.getRequestCode()) {
            case RQ_INS:
                retVal = mInsItemListener;
                break;
            case RQ_CADUC:
                retVal = mCaducItemListener;
                break;
            case RQ_PRICE:
                retVal = mPriceItemListener;
                break;
            case RQ_TYPE:
                retVal = mTypeItemListener;
                break;
            case RQ_TYPE_USE:
                retVal = mTypeUsesItemListener;
                break;
            case RQ_VEHICLES:
                retVal = mVehiclesItemListener;
                break;
            case RQ_KM:
                retVal = mKmItemListener;
                break;
        }
        return retVal;
    }

    /**
     * Picks form a chain: company, expiry, price, type, use, kilometres, then the franchise field.
     * Each listener stores its id and opens the next picker by clicking its field.
     */
    private OnItemClickListener mInsItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            ListView list = (ListView) parent;
            InsuranceCompany v = (InsuranceCompany) list
                    .getItemAtPosition(position);
            mIns.setText(v.getName());
            // Ids arrive as strings and are parsed with Integer.parseInt, which throws on
            // non-numeric text.
            mIdIns = Integer.parseInt(v.getIdInsurance());

            // Clicking the expiry field runs onClick, which shows its dialog only if it is not
            // already added.
            mCaducity.performClick();

        }
    };

    private OnItemClickListener mCaducItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            ListView list = (ListView) parent;
            InsuranceDate v = (InsuranceDate) list
                    .getItemAtPosition(position);
            mCaducity.setText(v.getName());
            mIdCad = Integer.parseInt(v.getIdDate());

            mPrice.performClick();
        }
    };

    private OnItemClickListener mPriceItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            ListView list = (ListView) parent;
            InsurancePrice v = (InsurancePrice) list
                    .getItemAtPosition(position);
            mPrice.setText(v.getName());
            mIdPrice = Integer.parseInt(v.getIdPrice());

            mType.performClick();
        }
    };

    private OnItemClickListener mTypeItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            ListView list = (ListView) parent;
            InsuranceType v = (InsuranceType) list
                    .getItemAtPosition(position);
            mType.setText(v.getName());
            mIdType = Integer.parseInt(v.getIdType());

            // Scrolls to the bottom so the remaining fields are in view before the use picker
            // opens.
            mScroll.fullScroll(View.FOCUS_DOWN);
            mTypeUse.performClick();
        }
    };

    private OnItemClickListener mTypeUsesItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            ListView list = (ListView) parent;
            InsuranceTypeUse v = (InsuranceTypeUse) list
                    .getItemAtPosition(position);
            mTypeUse.setText(v.getName());
            mIdTypeUse = Integer.parseInt(v.getIdTypeUse());

            mKm.performClick();

        }
    };

    private OnItemClickListener mKmItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            ListView list = (ListView) parent;
            KilometerAnual v = (KilometerAnual) list
                    .getItemAtPosition(position);
            // The picked kilometre text is set directly, whereas loadData wraps the stored value
            // in String.valueOf.
            mKm.setText(v.getKm());
            mIdKm = Integer.parseInt(v.getId());

            // The last pick moves focus to the franchise field and forces the soft keyboard open.
            // The input manager is checked for null before use.
            mFranchise.requestFocus();

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    };

    private OnItemClickListener mVehiclesItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            ListView list = (ListView) parent;
            // Picking another vehicle reloads the whole form from that vehicle's stored insurance.
            // Any picks not yet saved for the previous vehicle are overwritten.
            mVehicle = (GloveBoxVehicleInsurance) list
                    .getItemAtPosition(position);
            mCarsBt.setText(mVehicle.getName());

            loadData(mVehicle);
        }
    };

    /**
     * Switches between the vehicle form with its save, delete and terms controls and the
     * no-vehicles layout.
     */
    private void showEmptyViews(boolean isEmpty) {
        if (isEmpty) {
            mLinearVehicle.setVisibility(View.GONE);
            mLinearEmpty.setVisibility(View.VISIBLE);
            mSaveBt.setVisibility(View.GONE);
            mDeleteBt.setVisibility(View.GONE);
            mTerms.setVisibility(View.GONE);
        } else {
            mLinearVehicle.setVisibility(View.VISIBLE);
            mLinearEmpty.setVisibility(View.GONE);
            mSaveBt.setVisibility(View.VISIBLE);
            mDeleteBt.setVisibility(View.VISIBLE);
            mTerms.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_terms:
                Bundle extras = new Bundle();
                // The started screen receives the localized terms URL and title as extras.
                extras.putString("url",
                        LanguageLoader.getInstance().get(getActivity(), R.string.splash_url_terms));
                extras.putString("titleWeb",
                        LanguageLoader.getInstance().get(getString(R.string.s_terms)));

                FlowController.startActivity(getActivity(), 2,
                        false, extras, false);
                break;
            case R.id.save:
                // The save event is logged before the request is sent.
                ArrayMap<String, String> props = new ArrayMap<>();
                Common.analytics(getActivity(), Events.EVENT_GUANTERA_SEGUROS_GUARDAR, props);

                addOrModifyVehicleIns();
                break;
            case R.id.bt_info:
                FlowController.startActivity(getActivity(), 20, false, null, false);
                break;
            case R.id.bt_cars:
                // The vehicle dialog is checked for being both visible and added, so the same
                // dialog fragment is never shown twice. The other pickers check isAdded only.
                if (!mDialogVehicles.isVisible() && !mDialogVehicles.isAdded()) {
                    mDialogVehicles.show(getFragmentManager(), "");
                    mDialogVehicles.setCancelable(true);
                }
                break;
            case R.id.add_vehicle:
                goToAddVehicle();
                break;
            case R.id.bt_delete:
                if (!mDeleteDialog.isAdded()) {
                    mDeleteDialog.show(getFragmentManager(), "");
                    // The delete confirmation cannot be cancelled, so the user has to press one of
                    // its buttons.
                    mDeleteDialog.setCancelable(false);
                }
                break;
            case R.id.gu_ins:
                if (!mDialogIns.isAdded()) {
                    mDialogIns.show(getFragmentManager(), "");
                    mDialogIns.setCancelable(true);
                }
                break;
            case R.id.gu_ins_cad:
                if (!mDialogCaducity.isAdded()) {
                    mDialogCaducity.show(getFragmentManager(), "");
                    mDialogCaducity.setCancelable(true);
                }
                break;
            case R.id.gu_ins_price:
                if (!mDialogPrice.isAdded()) {
                    mDialogPrice.show(getFragmentManager(), "");
                    mDialogPrice.setCancelable(true);
                }
                break;
            case R.id.gu_ins_type:
                if (!mDialogType.isAdded()) {
                    mDialogType.show(getFragmentManager(), "");
                    mDialogType.setCancelable(true);
                }
                break;
            case R.id.gu_ins_use:
                if (!mDialogTypeUse.isAdded()) {
                    mDialogTypeUse.show(getFragmentManager(), "");
                    mDialogTypeUse.setCancelable(true);
                }
                break;
            case R.id.gu_ins_km:
                if (!mDialogKm.isAdded()) {
                    mDialogKm.show(getFragmentManager(), "");
                    mDialogKm.setCancelable(true);
                }
                break;
        }
    }

    private void addOrModifyVehicleIns() {
        // The body takes the current picks as they stand, so fields without a value send 0. For
        // example, vehicle id "12" with only company 3 picked sends 12, 3, 0, 0, 0, 0, 0.
        BodyAddInsurance body = new BodyAddInsurance(Integer.parseInt(mVehicle.getIdVehicle()),
                mIdIns, mIdCad, mIdPrice, mIdType, mIdTypeUse, mIdKm);

        // The franchise is set only when the field has text, which is parsed with
        // Integer.parseInt. Otherwise the body keeps its own default.
        if (!mFranchise.getText().toString().isEmpty())
            body.setFranchise(Integer.parseInt(mFranchise.getText().toString()));

        RestConn conn = new RestConn();
        conn.makeConnAsync(getActivity(), "GloveBoxService/RegisterUpdateInsurance", true, body, RespStatus.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespStatus resp = (RespStatus) response;
                        if (resp != null) {
                            // Status 0 shows the connection error alert and status 1 the success
                            // alert. Any other status, or a null response, shows nothing.
                            switch (resp.getStatus()) {
                                case 0:
                                    Common.showAlertSimple(getActivity(),
                                            R.string.conn_ko_tittle,
                                            getChildFragmentManager(), 0);
                                    break;
                                case 1:
                                    Common.showAlertSimple(getActivity(),
                                            R.string.gu_ins_added_ok, getChildFragmentManager(),
                                            1);
                                    break;
                            }
                        }
                    }
                });
    }

    private void deleteVehicleIns() {
        RestConn conn = new RestConn();
        // The request body is only the vehicle id, boxed as an Integer.
        conn.makeConnAsync(getActivity(), "GloveBoxService/DeleteInsurance", true,
                Integer.parseInt(mVehicle.getIdVehicle()), RespGuDeleteVehicleIns.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespGuDeleteVehicleIns resp = (RespGuDeleteVehicleIns) response;
                        if (resp != null) {
                            if (resp.getStatus() == 0) {
                                Common.showAlertSimple(getActivity(),
                                        R.string.conn_ko_tittle,
                                        getChildFragmentManager(), 0);
                            } else if (resp.getStatus() == 1) {
                                // After a successful delete the form scrolls back to the top.
                                mScroll.scrollTo(0, 0);

                                if (resp.getVehicles() != null && !resp.getVehicles().isEmpty()) {
                                    showEmptyViews(false);

                                    // The stored list is replaced by the one returned, so the
                                    // vehicle picker shows the updated vehicles. The first of them
                                    // becomes the selected vehicle.
                                    mResp.setVehiclesIns(resp.getVehicles());
                                    mVehicle = (GloveBoxVehicleInsurance) mResp.getVehiclesIns().get(0);
                                    mCarsBt.setText(mVehicle.getName());

                                    loadData(mVehicle);
                                } else showEmptyViews(true);
                            }
                        }
                    }
                });
    }

    @Override
    public OnClickListener getClickListener(AlertDialog dialog) {

        OnClickListener retVal = null;

        // Only the delete confirmation gets a listener, and other codes return null.
        switch (dialog.getRequestCode()) {
            case RQ_DELETE:
                retVal = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // Only the positive button starts the deletion, and clicks on any
                            // other view do nothing here.
                            case R.id.possitive:
                                deleteVehicleIns();
                                break;
                        }
                    }
                };
                break;
        }

        return retVal;
    }

    /**
     * Fills the form from the vehicle's stored insurance. When an insurance exists but one of its
     * parts is null, that field shows the "write here" placeholder and its id is reset to 0.
     */
    private void loadData(GloveBoxVehicleInsurance vehicle) {
        // Each part of the insurance is checked for null on its own, so a partial insurance fills
        // the parts it has.
        GloveBoxInsurance ins = vehicle.getInsurance();

        if (ins != null) {
            String empty = LanguageLoader.getInstance().get(getActivity(), R.string.write_here);
            if (ins.getInsComp() != null) {
                mIns.setText(ins.getInsComp().getName());
                mIdIns = Integer.parseInt(ins.getInsComp().getIdInsurance());
            } else {
                mIns.setText(empty);
                mIdIns = 0;
            }
            if (ins.getInsDatey() != null) {
                mCaducity.setText(ins.getInsDatey().getName());
                mIdCad = Integer.parseInt(ins.getInsDatey().getIdDate());
            } else {
                mCaducity.setText(empty);
                mIdCad = 0;
            }
            if (ins.getInsPrice() != null) {
                mPrice.setText(ins.getInsPrice().getName());
                mIdPrice = Integer.parseInt(ins.getInsPrice().getIdPrice());
            } else {
                mPrice.setText(empty);
                mIdPrice = 0;
            }
            if (ins.getInsType() != null) {
                mType.setText(ins.getInsType().getName());
                mIdType = Integer.parseInt(ins.getInsType().getIdType());
            } else {
                mType.setText(empty);
                mIdType = 0;
            }

            // The franchise field shows the stored value as text, whatever number it holds.
            mFranchise.setText(String.valueOf(ins.getFranchise()));

            if (ins.getInsTypeUse() != null) {
                mTypeUse.setText(ins.getInsTypeUse().getName());
                mIdTypeUse = Integer.parseInt(ins.getInsTypeUse().getIdTypeUse());
            } else {
                mTypeUse.setText(empty);
                mIdTypeUse = 0;
            }
            if (ins.getKm() != null) {
                mKm.setText(String.valueOf(ins.getKm().getKm()));
                mIdKm = Integer.parseInt(ins.getKm().getId());
            } else {
                mKm.setText(empty);
                mIdKm = 0;
            }

            // The delete button is visible only while the vehicle has an insurance.
            mDeleteBt.setVisibility(View.VISIBLE);

        } else {
            // No insurance: every picker shows the "write here" placeholder and its id is reset to
            // 0. The franchise field is cleared.
            String empty = LanguageLoader.getInstance().get(getActivity(), R.string.write_here);
            mDeleteBt.setVisibility(View.GONE);
            mFranchise.setText("");
            mIns.setText(empty);
            mIdIns = 0;
            mCaducity.setText(empty);
            mIdCad = 0;
            mPrice.setText(empty);
            mIdPrice = 0;
            mType.setText(empty);
            mIdType = 0;
            mTypeUse.setText(empty);
            mIdTypeUse = 0;
            mKm.setText(empty);
            mIdKm = 0;
        }
    }

    /**
     * Loads the option lists off the main thread, then starts the vehicle request and closes the
     * loading dialog on the UI thread.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * The activity is captured when the task is constructed in onResume on the main thread,
         * and is then used from the background thread.
         */
        private final FragmentActivity mActivity = getActivity();

        @Override
        protected Boolean doInBackground(Void... params) {
            UtilsLoader utils = new UtilsLoader(mActivity);

            // Fresh lists are created on every run, so repeated resumes do not pile up duplicate
            // entries.
            mInsurances = new ArrayList<>();
            mInsurances.addAll(utils.getInsCompany());
            mCaducities = new ArrayList<>();
            mCaducities.addAll(utils.getDateExp());
            mPrices = new ArrayList<>();
            mPrices.addAll(utils.getInsPrice());
            mTypes = new ArrayList<>();
            mTypes.addAll(utils.getInsType());
            mTypeUses = new ArrayList<>();
            mTypeUses.addAll(utils.getInsTypeUse());
            mKms = new ArrayList<>();
            mKms.addAll(utils.getKmAnual());

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The vehicle request starts only while the fragment is still attached, but
                    // the loading dialog is dismissed either way.
                    if (isAdded()) prepareConn();
                    mLoadingDialog.dismiss();
                }
            });

            // The result is always true, and nothing in this class reads it.
            return true;
        }
    }
}
