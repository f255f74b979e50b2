/*
 * Shows the user's saved vehicles in a form whose fields open list dialogs, and registers, updates
 * or deletes a vehicle through the GloveBoxService REST calls. On every resume LoadTask fills the
 * catalogue lists in the background. It then posts prepareConn to the UI thread, which either
 * fetches the user's vehicles and loads the first one into the form with loadData, or switches to
 * registration mode. Each list dialog asks this fragment for its adapter and item listener by
 * request code. Most item listeners clear the fields that depend on the choice and then
 * performClick the next field, so with the "ES" country preference a type pick can lead through
 * fuel, brand, model, doors, power, version, colour, country, plate format, plate boxes and km.
 * The plate format builds one EditText per box, and checkFields joins their text into mPlateText
 * for the save request, whose success also updates the user and default vehicle kept in Common's
 * storage.
 */
package com.welmelio.wazypark.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.util.Functions;
import com.framework.library.view.QEditText;
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterFilterList;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyAddUpdateVehicle;
import com.welmelio.wazypark.connection.bodyrequest.BodyGetPower;
import com.welmelio.wazypark.connection.bodyrequest.BodyGetVersion;
import com.welmelio.wazypark.connection.response.RespAddVehicle;
import com.welmelio.wazypark.connection.response.RespGetPowers;
import com.welmelio.wazypark.connection.response.RespGetVersions;
import com.welmelio.wazypark.connection.response.RespGuDeleteVehicle;
import com.welmelio.wazypark.connection.response.RespGuMyVehicle;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.Box;
import com.welmelio.wazypark.model.Brand;
import com.welmelio.wazypark.model.Colour;
import com.welmelio.wazypark.model.Country;
import com.welmelio.wazypark.model.Door;
import com.welmelio.wazypark.model.Format;
import com.welmelio.wazypark.model.Fuel;
import com.welmelio.wazypark.model.GloveBoxVehicle;
import com.welmelio.wazypark.model.KilometerActual;
import com.welmelio.wazypark.model.Model;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.Power;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.model.VehicleType;
import com.welmelio.wazypark.model.Version;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

/**
 * Serves as the factory that ListDialog and AlertDialog call back into, and as the one click
 * listener for every tappable field and button wired in initViews.
 */
public class ProfileCarsFragment extends Fragment implements ListDialog.ListDialogFactory,
        AlertDialog.OnClickListenerDialogFactory, View.OnClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_REG_MODE = "regMode";
    private static final String ARG_FOREIGN = "foreign";
    /**
     * Request codes that tell the dialogs apart; getAdapter, getItemClickListener and both
     * getClickListener methods switch on them, so each dialog built in initViews must carry the
     * code those switches expect.
     */
    private static final int RQ_PLATE = 2;
    private static final int RQ_VEHICLES = 8;
    private static final int RQ_COLOR = 3;
    private static final int RQ_PAIS = 1;
    private static final int RQ_BRAND = 4;
    private static final int RQ_TYPE = 6;
    private static final int RQ_MODEL = 7;
    private static final int RQ_GAS = 9;
    private static final int RQ_KM = 10;
    private static final int RQ_DOOR = 13;
    private static final int RQ_POWER = 12;
    private static final int RQ_VERSION = 11;
    private static final int RQ_DELETE = 14;
    private QTextView mType;
    private QTextView mPlateType;
    private QTextView mPlate;
    private EditText mName;
    private QTextView mCountry;
    private QTextView mBrandT;
    private QTextView mModel;
    private EditText mEditModel;
    private QTextView mVersionT;
    private QTextView mKm;
    private ArrayList<ObjetoFilter> mKms;
    private Version mVersion;
    private QTextView mColor;
    private ArrayList<Brand> mBrands;
    private ArrayList<ObjetoFilter> mColors;
    private QTextView mGas;
    private QTextView mDoor;
    private Button mCarsBt;
    private Button mSaveBt;
    private QTextView mTerms;
    private Button mDeleteBt;
    private QTextView mPowerT;
    /**
     * Vehicle currently loaded in the form; the update and delete requests use its id.
     */
    private GloveBoxVehicle mVehicle;
    private Brand mBrand;
    private Power mPower;
    private Context mContext;
    private ListDialog mDialogVehicles;
    private ListDialog mDialogType;
    private ListDialog mDialogGas;
    private ListDialog mDialogBrand;
    private ListDialog mDialogColor;
    private ListDialog mDialogPlate;
    private ListDialog mDialogModel;
    private Country mPais;
    /**
     * Catalogue lists are replaced by LoadTask on every resume; until then several of them share
     * one empty list (see initViews).
     */
    private ArrayList<ObjetoFilter> mCountries;
    /**
     * Ids of the current choices; 0 means nothing chosen, which checkPowerFields and
     * checkVersionFields test for.
     */
    private int mIdFormat = 0;
    private int mIdColor = 0;
    private int mIdBrand = 0;
    private int mIdType = 0;
    private int mIdModel = 0;
    private int mIdGas = 0;
    private int mIdKm = 0;
    private int mIdDoor = 0;
    private ArrayList<ObjetoFilter> mGasTypes;
    /**
     * Boxes of the chosen plate format, in the same order as the EditTexts in mLinearPlate;
     * checkFields indexes it by box position.
     */
    private ArrayList<Box> mFormats = new ArrayList<>();
    private ArrayList<ObjetoFilter> mVehicleTypes;
    private ArrayList<ObjetoFilter> mMotorBrands;
    private ListDialog mDialogKm;
    private ListDialog mDialogDoor;
    private ArrayList<ObjetoFilter> mDoors;
    /**
     * Joined plate text, set by checkFields just before addOrModifyVehicle reads it, and null
     * after a failed box check.
     */
    private String mPlateText = "";
    /**
     * Chosen door object; its id goes into the save body and its number into the version request.
     */
    private Door mDoorO;
    private ListDialog mDialogPower;
    private ListDialog mDialogCountry;
    private ArrayList<ObjetoFilter> mPowers;
    /**
     * Power id kept as a string; the empty string means no power chosen.
     */
    private String mIdPower;
    private LinearLayout mLinearPlate;
    private LinearLayout mLinearEmpty;
    /**
     * -1 means no state chosen; a country with states can't open the plate format dialog while it
     * stays -1.
     */
    private int mIdState = -1;
    private LinearLayout mLinearVehicle;
    private ListDialog mDialogVersion;
    private ArrayList<ObjetoFilter> mVersions;
    private LinearLayout mLinPower;
    private LinearLayout mLinVersion;
    /**
     * Loading dialog shown in onResume and dismissed by the runnable LoadTask posts; null means
     * none is showing.
     */
    private android.app.AlertDialog mLoadingDialog;
    /**
     * Count of editable plate boxes ("L" and "N") in the current format, set by prepareIds; those
     * boxes get view ids 1 up to this value.
     */
    private int mIds = 0;
    /**
     * Last GetVehicles response; the vehicles dialog lists its vehicles and deleteVehicle replaces
     * them.
     */
    private RespGuMyVehicle mResp;
    private AlertDialog mDeleteDialog;
    /**
     * Type of the chosen model, sent as text in the power and version requests.
     */
    private String mModelType;
    /**
     * True while the form creates a new vehicle; addOrModifyVehicle then registers instead of
     * updating.
     */
    private boolean mRegMode = false;
    /**
     * Lets the last plate box open the km dialog only once; only a vehicle type pick sets it back
     * to true.
     */
    private boolean mFirstTextChanged = true;
    /**
     * When set, onViewCreated hides the power and version rows.
     */
    private boolean mForeign = false;
    private View mRootView;
    private ScrollView mScroll;

    /**
     * Puts both flags in the fragment's arguments so they survive recreation of the fragment.
     */
    public static ProfileCarsFragment newInstance(boolean regMode, boolean foreign) {
        ProfileCarsFragment fragment = new ProfileCarsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_REG_MODE, regMode);
        args.putBoolean(ARG_FOREIGN, foreign);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRegMode = getArguments().getBoolean(ARG_REG_MODE);
            mForeign = getArguments().getBoolean(ARG_FOREIGN);
        }

        // Logs the screen event with no extra parameters each time the fragment is created.
        Common.analytics(getActivity(), Events.EVENT_GUANTERA_COCHES, new ArrayMap<String, String>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_cars, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getActivity();
        mRootView = view;
        // initViews must run before the visibility changes below, since it is what looks up
        // mLinPower and mLinVersion.
        initViews(view);

        if (mForeign) {
            mLinPower.setVisibility(View.GONE);
            mLinVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Copies a saved vehicle into the form. Each part present on the vehicle sets its label and
     * id, and parts that are null keep whatever the fields held before, so callers reset first
     * when they need a clean form. Country matching needs mCountries already loaded by LoadTask.
     */
    private void loadData(GloveBoxVehicle pVehicle) {
        if (pVehicle.getVehicleType() != null) {
            mIdType = pVehicle.getVehicleType().getIdType();
            mType.setText(pVehicle.getVehicleType().getType());
        }
        if (pVehicle.getPlate() != null) {
            // Linear search of the country catalogue for the vehicle's country id; the loop runs
            // to the end, so a later entry with the same id would win.
            for (int i = 0; i < mCountries.size(); i++) {
                Country c = (Country) mCountries.get(i);
                if (c.getIdCountry() == pVehicle.getIdCountry()) {
                    mPais = c;
                    mCountry.setText(c.getCountryName());
                }
            }
            // The saved plate is shown as plain text in mPlate and no boxes are built, so
            // checkFields falls back to that text on save.
            mIdFormat = pVehicle.getPlate().getFormat().getIdFormat();
            mPlateType.setText(pVehicle.getPlate().getFormat().getExample());
            mPlate.setText(pVehicle.getPlate().getNumberPlate());
        } else {
            // Without a plate the text row is hidden.
            mPlate.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(pVehicle.getName())) {
            mName.setText(pVehicle.getName());
        }

        if (pVehicle.getBrand() != null) {
            mBrand = pVehicle.getBrand();
            mIdBrand = pVehicle.getBrand().getIdBrand();
            mBrandT.setText(pVehicle.getBrand().getBrand());

            // The model label starts as the prompt and is replaced only when the brand carries a
            // model list, of which only the first entry is used.
            mModel.setText(LanguageLoader.getInstance().get(getString(R.string.write_here)));
            if (pVehicle.getBrand().getModel() != null && !pVehicle.getBrand().getModel().isEmpty()) {
                mModel.setText(pVehicle.getBrand().getModel().get(0).getModel());
                try {
                    // A non-numeric model id is logged and leaves mIdModel and mModelType as they
                    // were.
                    mIdModel = Integer.parseInt(pVehicle.getBrand().getModel().get(0).getIdModel());
                    mModelType = pVehicle.getBrand().getModel().get(0).getType();
                } catch (Exception e) {
                    Common.logError(e.toString());
                }
            }
        }
        if (pVehicle.getColour() != null) {
            mIdColor = pVehicle.getColour().getIdColour();
            mColor.setText(pVehicle.getColour().getColour());
        }
        if (pVehicle.getVersion() != null) {
            mVersion = pVehicle.getVersion();
            mVersionT.setText(pVehicle.getVersion().getVersion());
        }

        if (pVehicle.getKm() != null) {
            mKm.setText(pVehicle.getKm().getKm());
            // Km, fuel and door ids arrive as strings and are parsed to ints here.
            mIdKm = Integer.parseInt(pVehicle.getKm().getId());
        }

        if (pVehicle.getFuel() != null) {
            mGas.setText(pVehicle.getFuel().getName());
            mIdGas = Integer.parseInt(pVehicle.getFuel().getIdFuel());
        }

        if (pVehicle.getPower() != null) {
            mPower = pVehicle.getPower();
            mPowerT.setText(pVehicle.getPower().getPower());
            mIdPower = pVehicle.getPower().getId();
        }

        if (pVehicle.getDoors() != null) {
            mDoor.setText(pVehicle.getDoors().getNumber());
            mIdDoor = Integer.parseInt(pVehicle.getDoors().getIdDoors());
            mDoorO = pVehicle.getDoors();
        }
    }



    /**
     * Looks up every view, registers this fragment as their click listener, and creates the list
     * dialogs with their request codes and this fragment as target. Outside the "ES" preference it
     * hides the info button and the icon rows.
     */
    private void initViews(final View v) {
        // Until LoadTask assigns new lists, mCountries, mColors, mMotorBrands, mVehicleTypes and
        // mGasTypes all refer to this single empty list, so a dialog opened this early shows no
        // entries.
        mCountries = new ArrayList<>();
        mColors = mCountries;
        mMotorBrands = mCountries;
        mVehicleTypes = mCountries;
        mGasTypes = mCountries;

        mType = v.findViewById(R.id.gu_veh_type);
        mType.setOnClickListener(this);

        mCountry = v.findViewById(R.id.gu_country);
        mCountry.setOnClickListener(this);

        mPlateType = v.findViewById(R.id.gu_plate_type);
        mPlateType.setOnClickListener(this);

        mPlate = v.findViewById(R.id.gu_plate);
        mPlate.setOnClickListener(this);

        mName = v.findViewById(R.id.gu_veh_alias);

        mBrandT = v.findViewById(R.id.gu_brand);
        mBrandT.setOnClickListener(this);

        mModel = v.findViewById(R.id.gu_model);
        mModel.setOnClickListener(this);

        // The model text field is read in addOrModifyVehicle, and only while it is visible.
        mEditModel = (QEditText) v.findViewById(R.id.gu_veh_model);

        Button bt_info = v.findViewById(R.id.bt_info);
        bt_info.setOnClickListener(this);

        Button addBt = v.findViewById(R.id.add_vehicle);
        addBt.setOnClickListener(this);

        LinearLayout icons1 = v.findViewById(R.id.icons1);
        LinearLayout icons2 = v.findViewById(R.id.icons2);
        LinearLayout icons3 = v.findViewById(R.id.icons3);
        LinearLayout icons4 = v.findViewById(R.id.icons4);
        LinearLayout icons5 = v.findViewById(R.id.icons5);
        LinearLayout icons6 = v.findViewById(R.id.icons6);
        LinearLayout icons7 = v.findViewById(R.id.icons7);
        LinearLayout icons8 = v.findViewById(R.id.icons8);
        LinearLayout icons9 = v.findViewById(R.id.icons9);
        LinearLayout icons10 = v.findViewById(R.id.icons10);
        LinearLayout icons11 = v.findViewById(R.id.icons11);
        LinearLayout icons12 = v.findViewById(R.id.icons12);

        // Reads the stored country preference with "ES" as its default, so an unset preference
        // keeps the info button and icon rows visible.
        if (!Common.getValPrefs(getActivity(), "country", "ES", 3).equals("ES")) {
            bt_info.setVisibility(View.GONE);
            icons1.setVisibility(View.GONE);
            icons2.setVisibility(View.GONE);
            icons3.setVisibility(View.GONE);
            icons4.setVisibility(View.GONE);
            icons5.setVisibility(View.GONE);
            icons6.setVisibility(View.GONE);
            icons7.setVisibility(View.GONE);
            icons8.setVisibility(View.GONE);
            icons9.setVisibility(View.GONE);
            icons10.setVisibility(View.GONE);
            icons11.setVisibility(View.GONE);
            icons12.setVisibility(View.GONE);
        }

        mVersionT = v.findViewById(R.id.gu_version);
        mVersionT.setOnClickListener(this);

        mKm = v.findViewById(R.id.gu_km);
        mKm.setOnClickListener(this);

        mColor = v.findViewById(R.id.gu_color);
        mColor.setOnClickListener(this);

        mGas = v.findViewById(R.id.gu_gas_type);
        mGas.setOnClickListener(this);

        mDoor = v.findViewById(R.id.gu_doors);
        mDoor.setOnClickListener(this);

        mPowerT = v.findViewById(R.id.gu_power);
        mPowerT.setOnClickListener(this);

        mCarsBt = v.findViewById(R.id.bt_cars);
        mCarsBt.setOnClickListener(this);

        mDeleteBt = v.findViewById(R.id.bt_delete);
        mDeleteBt.setOnClickListener(this);

        mSaveBt = v.findViewById(R.id.save);
        mSaveBt.setOnClickListener(this);

        mTerms = v.findViewById(R.id.new_terms);
        mTerms.setOnClickListener(this);

        mScroll = v.findViewById(R.id.scroll);
        mLinearPlate = v.findViewById(R.id.lin_plate);
        mLinearVehicle = v.findViewById(R.id.lin_cars);
        mLinearEmpty = v.findViewById(R.id.no_cars);
        mLinPower = v.findViewById(R.id.lin_power);
        mLinVersion = v.findViewById(R.id.lin_version);

        // Each dialog gets its request code twice: once in the factory call, so the getAdapter and
        // getItemClickListener switches can see it, and once as the target request code.
        mDialogType = ListDialog.get(getString(R.string.nv_type), getString(R.string.nv_type_sub), RQ_TYPE, 1);
        mDialogType.setTargetFragment(this, RQ_TYPE);

        mDialogCountry = ListDialog.get(getString(R.string.nv_country), getString(R.string.nv_country_sub), RQ_PAIS, 1, 1);
        mDialogCountry.setTargetFragment(this, RQ_PAIS);

        mDialogCountry = ListDialog.get(getString(R.string.nv_country), getString(R.string.nv_country_sub), RQ_PAIS, 1, 1);
        mDialogCountry.setTargetFragment(this, RQ_PAIS);

        mDialogColor = ListDialog.get(getString(R.string.nv_color), getString(R.string.nv_color_sub), RQ_COLOR, 1);
        mDialogColor.setTargetFragment(this, RQ_COLOR);

        mDialogBrand = ListDialog.get(getString(R.string.nv_brand), getString(R.string.nv_brand_sub), RQ_BRAND, 1, 1);
        mDialogBrand.setTargetFragment(this, RQ_BRAND);

        mDialogGas = ListDialog.get(getString(R.string.gu_gas), getString(R.string.gu_gas_sub), RQ_GAS, 1);
        mDialogGas.setTargetFragment(this, RQ_GAS);

        mDialogModel = ListDialog.get(getString(R.string.nv_model), "", RQ_MODEL, 1, 1);
        mDialogModel.setTargetFragment(this, RQ_MODEL);

        mColor.requestFocus();

        // The vehicles dialog gets an extra add-vehicle label; getClickListener reacts to this
        // dialog's code by switching to registration mode.
        mDialogVehicles = ListDialog.get(getString(R.string.vs_title), getString(R.string.vs_subtitle2), RQ_VEHICLES, 1, LanguageLoader.getInstance().get(getString(R.string.p_add_vehicle)));
        mDialogVehicles.setTargetFragment(this, RQ_VEHICLES);

        mDialogPlate = ListDialog.get(getString(R.string.nv_plate), getString(R.string.nv_plate_type_sub), RQ_PLATE, 1);
        mDialogPlate.setTargetFragment(this, RQ_PLATE);

        mDialogDoor = ListDialog.get(getString(R.string.gu_doors), "", RQ_DOOR, 1);
        mDialogDoor.setTargetFragment(this, RQ_DOOR);

        mDialogPower = ListDialog.get(getString(R.string.gu_power), "", RQ_POWER, 1);
        mDialogPower.setTargetFragment(this, RQ_POWER);

        mDialogVersion = ListDialog.get(getString(R.string.gu_veh_version), "", RQ_VERSION, 1);
        mDialogVersion.setTargetFragment(this, RQ_VERSION);

        mDialogKm = ListDialog.get(getString(R.string.gu_km), "", RQ_KM, 1);
        mDialogKm.setTargetFragment(this, RQ_KM);

        // The delete dialog's positive button reaches deleteVehicle through
        // getClickListener(AlertDialog), which switches on the dialog's RQ_DELETE code.
        mDeleteDialog = AlertDialog.get(LanguageLoader.getInstance().get(getString(R.string.p_delete_vehicle)), RQ_DELETE, 1);
        mDeleteDialog.setTargetFragment(this, RQ_KM);

        mTerms.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to creating a vehicle. It clears the country so a plate format must be picked
     * again, removes the plate boxes, hides the vehicles and delete buttons and blanks every
     * field.
     */
    private void prepareForRegVehicle() {
        mRegMode = true;
        mPais = null;
        resetBoxes();
        mCarsBt.setVisibility(View.GONE);
        mDeleteBt.setVisibility(View.GONE);
        resetAllFieds();
    }

    /**
     * Sets every label to the localized prompt, empties the alias and clears the chosen objects
     * and ids. mIdType, mIdFormat, mPais and mVehicle are left untouched, so a type id survives a
     * reset while its label shows the prompt.
     */
    private void resetAllFieds() {
        String converted = LanguageLoader.getInstance().get(getActivity(), R.string.write_here);
        mType.setText(converted);
        mCountry.setText(converted);
        mPlateType.setText(converted);
        mPlate.setText(converted);
        mPlate.setVisibility(View.VISIBLE);
        mName.setText("");
        mBrandT.setText(converted);
        mModel.setText(converted);
        mVersionT.setText(converted);
        mKm.setText(converted);
        mColor.setText(converted);
        mGas.setText(converted);
        mDoor.setText(converted);
        mPowerT.setText(converted);
        mBrand = null;
        mVersion = null;
        mPower = null;
        mDoorO = null;
        mIdModel = 0;
        mIdBrand = 0;
        mIdGas = 0;
        mIdDoor = 0;
        mIdColor = 0;
        mIdKm = 0;
        mModelType = "";
        mIdPower = "";
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        switch (dialog.getRequestCode()) {
            case RQ_VEHICLES:
                prepareForRegVehicle();
                break;
        }

        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        ArrayList<ObjetoFilter> items;
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_BRAND:
                retVal = new AdapterFilterList(getActivity(), mMotorBrands);
                break;
            case RQ_PLATE:
                // Plate formats come from Common.filter keyed by the country's id; a country with
                // states also passes mIdState.
                if (mPais != null) {
                    if (mPais.isStates()) {
                        retVal = new AdapterListDialog(getActivity(), Common.filter(getActivity(), mPais.getIdCountry(), 3, mIdState), 3);
                    } else {
                        retVal = new AdapterListDialog(getActivity(), Common.filter(getActivity(), mPais.getIdCountry(), 1, 0), 3);
                    }
                }
                break;
            case RQ_COLOR:
                retVal = new AdapterListDialog(getActivity(), mColors, 1);
                break;
            case RQ_PAIS:
                retVal = new AdapterFilterList(getActivity(), mCountries);
                break;
            case RQ_TYPE:
                retVal = new AdapterListDialog(getActivity(), mVehicleTypes, 1);
                break;
            case RQ_GAS:
                retVal = new AdapterListDialog(getActivity(), mGasTypes, 1);
                break;
            case RQ_MODEL:
                // Models are filtered from mBrands by brand id and vehicle type; onClick opens
                // this dialog only when mBrand is set.
                retVal = new AdapterFilterList(getActivity(), Common.filterModel(mBrand.getIdBrand(), mIdType, mBrands));
                break;
            case RQ_VEHICLES:
                // The vehicles are copied into a list of ObjetoFilter so the shared list adapter
                // can show them.
                items = new ArrayList<>();
                items.addAll(mResp.getVehicles());
                retVal = new AdapterListDialog(getActivity(), items, 1);
                break;
            case RQ_KM:
                retVal = new AdapterListDialog(getActivity(), mKms, 1);
                break;
            case RQ_DOOR:
                retVal = new AdapterListDialog(getActivity(), mDoors, 1);
                break;
            case RQ_POWER:
                retVal = new AdapterListDialog(getActivity(), mPowers, 1);
                break;
            case RQ_VERSION:
                retVal = new AdapterListDialog(getActivity(), mVersions, 1);
                break;
        }
        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_PLATE:
                retVal = mPlateItemListener;
                break;
            case RQ_COLOR:
                retVal = mColorItemListener;
                break;
            case RQ_PAIS:
                retVal = mPaisItemListener;
                break;
            case RQ_BRAND:
                retVal = mBrandItemListener;
                break;
            case RQ_TYPE:
                retVal = mTypeItemListener;
                break;
            case RQ_MODEL:
                retVal = mModelItemListener;
                break;
            case RQ_VEHICLES:
                retVal = mVehiclesItemListener;
                break;
            case RQ_GAS:
                retVal = mGasItemListener;
                break;
            case RQ_KM:
                retVal = mKmItemListener;
                break;
            case RQ_DOOR:
                retVal = mDoorItemListener;
                break;
            case RQ_POWER:
                retVal = mPowerItemListener;
                break;
            case RQ_VERSION:
                retVal = mVersionItemListener;
                break;
        }
        return retVal;
    }

    /**
     * A country pick resets the plate type label and boxes, since formats depend on the country.
     * It then opens the plate format dialog through onClick, which now finds mPais set.
     */
    private AdapterView.OnItemClickListener mPaisItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            Country pais = (Country) list.getItemAtPosition(position);
            mCountry.setText(pais.getCountryName());
            mPlateType.setText(LanguageLoader.getInstance().get(getString(R.string.nv_plate_type)));

            mPais = pais;
            resetBoxes();
            mPlateType.performClick();
        }
    };

    /**
     * Storing the model clears door, power and version, which depend on it. For vehicle type 2 the
     * door entry numbered "0" is preselected and the field is disabled with no dialog, and if no
     * entry has that number mIdDoor stays 0. Other types blank the door and open its dialog.
     */
    private AdapterView.OnItemClickListener mModelItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            Model m = (Model) list.getItemAtPosition(position);
            mModel.setText(m.getModel());
            // Model ids arrive as strings and are parsed to int.
            mIdModel = Integer.parseInt(m.getIdModel());
            mModelType = m.getType();
            String writeHere = LanguageLoader.getInstance().get(getActivity(), R.string.write_here);

            mIdDoor = 0;
            mIdPower = "";
            mPower = null;
            mVersion = null;
            if (mIdType == 2) {
                for (int i = 0; i < mDoors.size(); i++) {
                    Door d = (Door) mDoors.get(i);
                    if (d.getNumber().equals("0")) {
                        mDoor.setText(d.getNumber());
                        mIdDoor = Integer.parseInt(d.getIdDoors());
                        mDoorO = d;
                    }
                }
                mDoor.setEnabled(false);
            } else {
                mIdDoor = 0;
                mDoorO = null;
                mDoor.setText(writeHere);
                mDoor.setEnabled(true);
                mDoor.performClick();
            }
            mPowerT.setText(writeHere);
            mVersionT.setText(writeHere);
        }
    };

    /**
     * A type pick clears everything below it: brand, model, fuel, doors, power and version. It
     * sets mFirstTextChanged back to true so the plate can again open km by itself, then opens the
     * fuel dialog to start the chain.
     */
    private AdapterView.OnItemClickListener mTypeItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            VehicleType v = (VehicleType) list.getItemAtPosition(position);
            mType.setText(v.getType());
            mIdType = v.getIdType();
            String writeHere = LanguageLoader.getInstance().get(getActivity(), R.string.write_here);

            mBrand = null;
            mPower = null;
            mVersion = null;
            mFirstTextChanged = true;
            mIdBrand = 0;
            mIdModel = 0;
            mIdGas = 0;
            mIdDoor = 0;
            mIdPower = "";
            mModelType = "";
            mBrandT.setText(writeHere);
            mModel.setText(writeHere);
            mGas.setText(writeHere);

            // Same door preselection as the model listener: type 2 takes the entry numbered "0"
            // and locks the field.
            if (mIdType == 2) {
                for (int i = 0; i < mDoors.size(); i++) {
                    Door d = (Door) mDoors.get(i);
                    if (d.getNumber().equals("0")) {
                        mDoor.setText(d.getNumber());
                        mIdDoor = Integer.parseInt(d.getIdDoors());
                        mDoorO = d;
                    }
                }
                mDoor.setEnabled(false);
            } else {
                mIdDoor = 0;
                mDoorO = null;
                mDoor.setText(writeHere);
                mDoor.setEnabled(true);
            }
            mPowerT.setText(writeHere);
            mVersionT.setText(writeHere);
            mGas.performClick();
        }
    };

    /**
     * Replaces the plate boxes with ones built from the chosen format: "N" boxes take digits, "L"
     * boxes take letters and "C" boxes show a fixed separator. Editable boxes get ids 1, 2, 3 in
     * order, so each can pass focus to id + 1, and the last one (id equal to mIds) opens the km
     * dialog instead.
     */
    private AdapterView.OnItemClickListener mPlateItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            Format format = (Format) list.getItemAtPosition(position);
            mPlateType.setText(format.getExample());
            mIdFormat = format.getIdFormat();
            mFormats = format.getBoxes();

            LinearLayout.LayoutParams paramsBox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Editable boxes sit 1 pixel apart; separators use the wider margin below.
            paramsBox.setMargins(1, 0, 0, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margin in pixels taken from the dimension resource.
            int dp = getResources().getDimensionPixelSize(R.dimen.test);
            params.setMargins(dp, 0, dp, 0);

            // Old boxes are removed first, and prepareIds must run before the loop because each
            // add method compares its id against mIds.
            resetBoxes();
            int id_button = 0;
            prepareIds(format.getBoxes());
            // For boxes N(4), C("-"), L(3), prepareIds sets mIds to 2; the digit box gets id 1 and
            // hands focus to id 2, and the letter box with id 2 is the last one.
            for (Box box : format.getBoxes()) {
                switch (box.getType()) {
                    case "N":
                        id_button++;
                        addDigitBox(mLinearPlate, box.getLength(), paramsBox, id_button);
                        break;
                    case "L":
                        id_button++;
                        addLetterBox(mLinearPlate, box.getLength(), paramsBox, id_button);
                        break;
                    case "C":
                        addOtherBox(mLinearPlate, box.getCharacter(), params);
                        break;
                }
            }
            // Focuses the first child, scrolls the form to its bottom and forces the soft keyboard
            // open so typing can start at once.
            if (mLinearPlate != null && mLinearPlate.getChildCount() > 0 && mLinearPlate.getChildAt(0) != null) {
                mLinearPlate.getChildAt(0).requestFocus();
                mScroll.fullScroll(ScrollView.FOCUS_DOWN);
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
    };

    /**
     * After a colour the chain moves on to the country dialog.
     */
    private AdapterView.OnItemClickListener mColorItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            Colour color = (Colour) list.getItemAtPosition(position);
            mColor.setText(color.getColour());
            mIdColor = color.getIdColour();

            mCountry.performClick();
        }
    };

    /**
     * Storing the brand clears model, power, version and door choices. A brand with no models
     * shows "-" and makes the model field unclickable. The model dialog opens by itself only under
     * the "ES" preference.
     */
    private AdapterView.OnItemClickListener mBrandItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            mBrand = (Brand) list.getItemAtPosition(position);
            mIdBrand = mBrand.getIdBrand();
            mBrandT.setText(mBrand.getBrand());
            String writeHere = LanguageLoader.getInstance().get(getActivity(), R.string.write_here);

            if (mBrand.getModel() == null || mBrand.getModel().isEmpty()) {
                mModel.setText("-");
                mModel.setClickable(false);
            } else {
                mModel.setText(writeHere);
                mModel.setClickable(true);
            }
            mPower = null;
            mVersion = null;
            mIdModel = 0;
            mIdDoor = 0;
            mIdPower = "";
            mModelType = "";

            if (mIdType == 2) {
                for (int i = 0; i < mDoors.size(); i++) {
                    Door d = (Door) mDoors.get(i);
                    if (d.getNumber().equals("0")) {
                        mDoor.setText(d.getNumber());
                        mIdDoor = Integer.parseInt(d.getIdDoors());
                        mDoorO = d;
                    }
                }
                mDoor.setEnabled(false);
            } else {
                mIdDoor = 0;
                mDoorO = null;
                mDoor.setText(writeHere);
                mDoor.setEnabled(true);
            }
            mPowerT.setText(writeHere);
            mVersionT.setText(writeHere);
            if (Common.getValPrefs(getActivity(), "country", "ES", 3).equals("ES")) {
                mModel.performClick();
            }
        }
    };

    /**
     * Loads the picked saved vehicle into the form and shows its name on the vehicles button.
     */
    private AdapterView.OnItemClickListener mVehiclesItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            mVehicle = (GloveBoxVehicle) list.getItemAtPosition(position);

            mCarsBt.setText(mVehicle.getName());

            // Clearing boxes and fields first keeps the previous vehicle's values from surviving
            // where the new one has nulls.
            resetBoxes();
            resetAllFieds();

            loadData(mVehicle);
        }
    };

    /**
     * Next in the chain is the brand dialog.
     */
    private AdapterView.OnItemClickListener mGasItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            Fuel fuel = (Fuel) list.getItemAtPosition(position);
            mGas.setText(fuel.getName());
            mIdGas = Integer.parseInt(fuel.getIdFuel());

            mBrandT.performClick();
        }
    };

    /**
     * A door pick clears power and version. It then opens the power dialog under the "ES"
     * preference, or otherwise skips straight to colour.
     */
    private AdapterView.OnItemClickListener mDoorItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            Door m = (Door) list.getItemAtPosition(position);
            mDoor.setText(m.getNumber());
            mIdDoor = Integer.parseInt(m.getIdDoors());
            mDoorO = m;
            String writeHere = LanguageLoader.getInstance().get(getActivity(), R.string.write_here);
            mPower = null;
            mVersion = null;
            mIdPower = "";
            mPowerT.setText(writeHere);
            mVersionT.setText(writeHere);
            if (Common.getValPrefs(getActivity(), "country", "ES", 3).equals("ES")) {
                mPowerT.performClick();
            } else {
                mColor.performClick();
            }
        }
    };

    /**
     * Clears the version, which depends on power, and opens the version field, whose click calls
     * the service.
     */
    private AdapterView.OnItemClickListener mPowerItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            mPower = (Power) list.getItemAtPosition(position);
            mPowerT.setText(mPower.getPower());
            mIdPower = mPower.getId();
            String writeHere = LanguageLoader.getInstance().get(getActivity(), R.string.write_here);
            mVersion = null;
            mVersionT.setText(writeHere);

            mVersionT.performClick();
        }
    };

    /**
     * After a version the chain continues to colour.
     */
    private AdapterView.OnItemClickListener mVersionItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            mVersion = (Version) list.getItemAtPosition(position);
            mVersionT.setText(mVersion.getVersion());

            mColor.performClick();
        }
    };


    /**
     * Ends the chain by focusing the alias field and forcing the keyboard open.
     */
    private AdapterView.OnItemClickListener mKmItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            KilometerActual m = (KilometerActual) list.getItemAtPosition(position);
            mKm.setText(m.getKm());
            mIdKm = Integer.parseInt(m.getId());

            mName.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    };

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_DELETE:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                deleteVehicle();
                                break;
                        }
                    }
                };
                break;
        }
        return retVal;
    }

    /**
     * Adds one numeric box limited to length characters. Its width in ems is length - 1 for
     * lengths above 3, 2 for length 1 and length otherwise, so 5 gives 4 ems, 1 gives 2 and 2
     * gives 2. A full box whose id is below mIds moves focus to id + 1. The last box, once full
     * and while mFirstTextChanged is still set, hides the keyboard and opens the km dialog.
     */
    private void addDigitBox(LinearLayout lin, final int length, LinearLayout.LayoutParams params, final int id) {
        final EditText edit = new EditText(getActivity());
        edit.setLayoutParams(params);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
        if (length > 3) {
            edit.setEms(length - 1);
        } else if (length == 1) {

            edit.setEms(length + 1);
        } else {
            edit.setEms(length);
        }
        edit.setGravity(Gravity.CENTER);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        edit.setFilters(filters);
        edit.setTextColor(ContextCompat.getColor(getActivity(), R.color.morado_medio));
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setId(id);

        // An id below mIds is not the last editable box, so view id + 1 exists among the boxes
        // built in the same pass.
        if (id < mIds) {
            edit.setNextFocusDownId(id + 1);
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (s.length() == length) {
                        mRootView.findViewById(id + 1).requestFocus();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            };
            edit.addTextChangedListener(tw);
        } else {
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // The flag makes the km dialog open once per type selection, not on every
                    // later edit that refills the box.
                    if (s.length() == length && mFirstTextChanged) {
                        mFirstTextChanged = false;
                        Functions.hideKeyBoard(mContext, edit);
                        mKm.performClick();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            };
            edit.addTextChangedListener(tw);
        }
        lin.addView(edit);
    }

    /**
     * Works like addDigitBox for letters, with the same widths. A second input filter admits only
     * letters, and each watcher also forces the text to upper case.
     */
    private void addLetterBox(LinearLayout lin, final int length, LinearLayout.LayoutParams params, final int id) {
        final EditText edit = new EditText(getActivity());
        edit.setLayoutParams(params);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setAllCaps(true);
        edit.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
        if (length > 3) {
            edit.setEms(length - 1);
        } else if (length == 1) {
            edit.setEms(length + 1);
        } else {
            edit.setEms(length);
        }
        edit.setGravity(Gravity.CENTER);
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(length);
        edit.setTextColor(ContextCompat.getColor(getActivity(), R.color.morado_medio));
        InputFilter alphaNumericFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                // Rejects the whole inserted chunk if any character in it is not a letter.
                // Returning "" drops the chunk and returning null keeps it as typed, so pasting
                // "AB1" inserts nothing while "AB" goes in.
                for (int k = start; k < end; k++) {
                    if (!Character.isLetter(source.charAt(k))) {
                        return "";
                    }
                }
                return null;
            }
        };
        filters[1] = alphaNumericFilter;

        edit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        edit.setFilters(filters);
        edit.setId(id);
        if (id < mIds) {
            edit.setNextFocusDownId(id + 1);
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    EditText ed = mRootView.findViewById(id);
                    String str = s.toString();
                    // Writing the upper case text back fires this watcher again; on that pass the
                    // text already equals its upper case form, so it doesn't repeat. The cursor is
                    // moved to the end because setText resets it.
                    if (!str.equals(str.toUpperCase())) {
                        str = str.toUpperCase();
                        ed.setText(str);
                        ed.setSelection(ed.getText().length());
                    }
                    if (s.length() == length) {
                        mRootView.findViewById(id + 1).requestFocus();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            };
            edit.addTextChangedListener(tw);
        } else {
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    EditText ed = mRootView.findViewById(id);
                    String str = s.toString();
                    if (!str.equals(str.toUpperCase())) {
                        str = str.toUpperCase();
                        ed.setText(str);
                        ed.setSelection(ed.getText().length());
                    }
                    if (s.length() == length && mFirstTextChanged) {
                        mFirstTextChanged = false;
                        Functions.hideKeyBoard(mContext, edit);
                        mKm.performClick();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            };
            edit.addTextChangedListener(tw);
        }
        lin.addView(edit);
    }

    /**
     * Separator boxes are disabled EditTexts with no id, so the focus hops skip them, but
     * resetBoxes and checkFields still count them as EditText children.
     */
    private void addOtherBox(LinearLayout lin, String chars, LinearLayout.LayoutParams params) {
        EditText tv = new EditText(getActivity());
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_gray));
        tv.setText(chars);
        tv.setEnabled(false);
        tv.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        lin.addView(tv);
    }

    /**
     * Removes every EditText child of the plate row and hides the text plate. Indices are
     * collected first and removed from the highest down, so each removal leaves the remaining
     * indices valid: children 0, 1, 2 are removed as 2, 1, 0.
     */
    private void resetBoxes() {
        ArrayList<String> positions = new ArrayList<>();
        for (int i = 0; i < mLinearPlate.getChildCount(); i++) {
            if (mLinearPlate.getChildAt(i) instanceof EditText) {
                positions.add(String.valueOf(i));
            }
        }
        if (positions.size() > 0) {
            for (int i = positions.size(); i > 0; i--) {
                int j = Integer.parseInt(positions.get(i - 1));
                mLinearPlate.removeViewAt(j);
            }
        }
        mPlate.setText("");
        mPlate.setVisibility(View.GONE);
    }

    /**
     * Counts the "L" and "N" boxes; "C" separators take no id.
     */
    private void prepareIds(ArrayList<Box> boxes) {
        mIds = 0;
        for (Box box : boxes) {
            if (box.getType().equals("L")) {
                mIds++;
            } else if (box.getType().equals("N")) {
                mIds++;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gu_brand:
                if (!mDialogBrand.isAdded()) {
                    mDialogBrand.show(getFragmentManager(), "");
                    mDialogBrand.setCancelable(true);
                }
                break;

            case R.id.gu_color:
                if (!mDialogColor.isAdded()) {
                    mDialogColor.show(getFragmentManager(), "");
                    mDialogColor.setCancelable(true);
                }
                break;
            case R.id.gu_country:
                if (!mDialogCountry.isAdded()) {
                    mDialogCountry.show(getFragmentManager(), "");
                    mDialogCountry.setCancelable(true);
                }
                break;
            case R.id.gu_gas_type:
                if (!mDialogGas.isAdded()) {
                    mDialogGas.show(getFragmentManager(), "");
                    mDialogGas.setCancelable(true);
                }
                break;
            case R.id.gu_veh_type:
                if (!mDialogType.isAdded()) {
                    mDialogType.show(getFragmentManager(), "");
                    mDialogType.setCancelable(true);
                }
                break;
            case R.id.gu_km:
                if (!mDialogKm.isAdded()) {
                    mDialogKm.show(getFragmentManager(), "");
                    mDialogKm.setCancelable(true);
                }
                break;
            case R.id.gu_plate_type:
                // The plate format needs a country and, for a country with states, also a chosen
                // state.
                if (mPais != null) {
                    if (mPais.isStates()) {
                        if (mIdState != -1) {
                            if (!mDialogPlate.isAdded()) {
                                mDialogPlate.show(getFragmentManager(), "");
                                mDialogPlate.setCancelable(true);
                            }
                        } else {
                            Common.showAlertSimple(getActivity(), R.string.nv_select_state, getChildFragmentManager(), 0);
                        }
                    } else {
                        if (!mDialogPlate.isAdded()) {
                            mDialogPlate.show(getFragmentManager(), "");
                            mDialogPlate.setCancelable(true);
                        }
                    }
                } else {
                    Common.showAlertSimple(getActivity(), R.string.nv_select_country, getChildFragmentManager(), 0);
                }
                break;
            case R.id.gu_plate:
                // A stored plate is read-only text; tapping it shows the gu_change_plate alert and
                // changes nothing.
                Common.showAlertSimple(getActivity(), R.string.gu_change_plate, getChildFragmentManager(), 0);
                break;
            case R.id.gu_model:
                if (mBrand != null) {
                    if (!mDialogModel.isAdded()) {
                        mDialogModel.show(getFragmentManager(), "");
                        mDialogModel.setCancelable(true);
                    }
                } else {
                    Common.showAlertSimple(getActivity(), R.string.nv_select_brand, getChildFragmentManager(), 0);
                }
                break;
            case R.id.gu_doors:
                if (!mDialogDoor.isAdded()) {
                    mDialogDoor.show(getFragmentManager(), "");
                    mDialogDoor.setCancelable(true);
                }
                break;
            case R.id.gu_power:
                if (checkPowerFields()) {
                    // Powers are fetched for the current fuel, brand name, model label, model type
                    // and vehicle type. The dialog opens only when the returned list is non-empty;
                    // otherwise a no-results alert shows.
                    BodyGetPower b = new BodyGetPower(mIdGas, mBrand.getBrand(), mModel.getText().toString(), String.valueOf(mModelType), mIdType);
                    RestConn r = new RestConn();
                    r.makeConnAsync(getActivity(), "GloveBoxService/GetPowers", true, b, RespGetPowers.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespGetPowers resp = (RespGetPowers) response;
                            if (resp != null) {
                                if (resp.getPowers() != null && !resp.getPowers().isEmpty()) {
                                    mPowers = new ArrayList<>();
                                    mPowers.addAll(resp.getPowers());
                                    if (!mDialogPower.isAdded()) {
                                        mDialogPower.show(getFragmentManager(), "");
                                        mDialogPower.setCancelable(true);
                                    }
                                } else {
                                    Common.showAlertSimple(getActivity(), R.string.gu_no_results, getChildFragmentManager(), 0);
                                }
                            } else {
                                Common.showAlertSimple(getActivity(), R.string.gu_no_results, getChildFragmentManager(), 0);
                            }
                        }
                    });
                } else {
                    Common.showAlertSimple(getActivity(), R.string.nv_select_power, getChildFragmentManager(), 0);
                }
                break;
            case R.id.gu_version:
                if (checkVersionFields()) {
                    BodyGetVersion b = new BodyGetVersion(mIdGas, mBrand.getBrand(), mModel.getText().toString(), String.valueOf(mModelType), mIdPower, 0, mIdType);
                    // The door count is sent only when a door is chosen and its id is not "6". Its
                    // number text is parsed, so "5" becomes 5; otherwise the body keeps the value
                    // its constructor got.
                    if (mDoorO != null && !mDoorO.getIdDoors().equals("6")) {
                        b.setDoors(Integer.parseInt(mDoorO.getNumber()));
                    }
                    RestConn r = new RestConn();
                    r.makeConnAsync(getActivity(), "GloveBoxService/GetVersions", true, b, RespGetVersions.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespGetVersions resp = (RespGetVersions) response;
                            if (resp != null) {
                                if (resp.getVersions() != null && !resp.getVersions().isEmpty()) {
                                    mVersions = new ArrayList<>();
                                    mVersions.addAll(resp.getVersions());
                                    if (!mDialogVersion.isAdded()) {
                                        mDialogVersion.show(getFragmentManager(), "");
                                        mDialogVersion.setCancelable(true);
                                    }
                                } else {
                                    Common.showAlertSimple(getActivity(), R.string.gu_no_results, getChildFragmentManager(), 0);
                                }
                            } else {
                                Common.showAlertSimple(getActivity(), R.string.gu_no_results, getChildFragmentManager(), 0);
                            }
                        }
                    });
                } else {
                    Common.showAlertSimple(getActivity(), R.string.nv_select_version, getChildFragmentManager(), 0);
                }
                break;
            case R.id.save:
                Common.analytics(getActivity(), Events.EVENT_GUANTERA_COCHES_GUARDAR, new ArrayMap<String, String>());
                // checkFields fills mPlateText, which addOrModifyVehicle reads, so this order
                // matters.
                if (checkFields()) {
                    addOrModifyVehicle();
                } else {
                    Common.showAlertSimple(getActivity(), R.string.fill_plate, getChildFragmentManager(), 0);
                }
                break;
            case R.id.new_terms:
                Bundle extras = new Bundle();
                // Opens FlowController's activity 2 with the terms link and its title as extras.
                extras.putString("url", LanguageLoader.getInstance().get(mContext, R.string.splash_url_terms));
                extras.putString("titleWeb", LanguageLoader.getInstance().get(getString(R.string.s_terms)));
                FlowController.startActivity(getActivity(), 2, false, extras, false);
                break;
            case R.id.bt_cars:
                // The vehicles dialog is shown only when it is neither visible nor added.
                if (!mDialogVehicles.isVisible() && !mDialogVehicles.isAdded()) {
                    mDialogVehicles.show(getFragmentManager(), "");
                    mDialogVehicles.setCancelable(true);
                }
                break;
            case R.id.bt_delete:
                if (!mDeleteDialog.isAdded()) {
                    mDeleteDialog.show(getFragmentManager(), "");
                    // The delete confirmation can't be dismissed by back or an outside touch.
                    mDeleteDialog.setCancelable(false);
                }
                break;
            case R.id.bt_info:
                FlowController.startActivity(getActivity(), 20, false, null, false);
                break;
            case R.id.add_vehicle:
                // Shows the form and switches to registration mode.
                showEmptyViews(false);
                prepareForRegVehicle();
                break;
        }
    }

    /**
     * A version needs everything a power needs, plus a power id and, unless the type id is 2, a
     * chosen door.
     */
    private boolean checkVersionFields() {
        return mIdType != 0 && mIdGas != 0 && mBrand != null && mIdModel != 0 && !TextUtils.isEmpty(mIdPower) && (mIdType == 2 || mIdDoor != 0);
    }

    /**
     * Requires type, fuel, brand and model; mBrand must be non-null because onClick reads its name
     * right after this check.
     */
    private boolean checkPowerFields() {
        return mIdType != 0 && mIdGas != 0 && mBrand != null && mIdModel != 0;
    }

    /**
     * Builds the same request body for both paths from the form's ids and objects. Registration
     * mode posts it to RegisterVehicle and adds the returned vehicle to the stored user. Otherwise
     * it also sets the vehicle id, posts to UpdateVehicle and replaces the stored vehicle with
     * that id. Status 1 means success, 0 a connection error, -1 a repeated plate and -2 a repeated
     * name; a null response or any other status shows nothing.
     */
    private void addOrModifyVehicle() {
        if (mRegMode) {
            BodyAddUpdateVehicle b = new BodyAddUpdateVehicle();
            // An empty alias falls back to the plate text.
            if (TextUtils.isEmpty(mName.getText().toString())) {
                b.setName(mPlateText);
            } else {
                b.setName(mName.getText().toString());
            }
            b.setIdBrand(mIdBrand);
            b.setIdFormat(mIdFormat);
            b.setPlate(mPlateText);
            b.setIdColour(mIdColor);
            b.setIdVehicleType(mIdType);
            if (mPower != null) {
                // The power text is parsed as an integer, so "110" is sent as 110 together with
                // its code.
                b.setPower(Integer.parseInt(mPower.getPower()));
                b.setCodPower(mPower.getId());
            }
            if (mVersion != null) {
                b.setVersion(mVersion.getVersion());
                b.setCodVersion(mVersion.getCode());
            }
            b.setIdFuel(mIdGas);
            b.setIdKilAct(mIdKm);
            // With the free-text model field visible its text is sent; otherwise the chosen model
            // id is sent as text, "0" when none was picked.
            if (mEditModel.getVisibility() == View.VISIBLE) {
                b.setModel(mEditModel.getText().toString());
            } else {
                b.setModel(String.valueOf(mIdModel));
            }
            if (mDoorO != null) {
                b.setIdDoor(Integer.parseInt(mDoorO.getIdDoors()));
            }

            RestConn r = new RestConn();

            r.makeConnAsync(getActivity(), "GloveBoxService/RegisterVehicle", true, b, RespAddVehicle.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object response) {
                    RespAddVehicle resp = (RespAddVehicle) response;
                    if (resp != null) {
                        switch (resp.getStatus()) {
                            case 0:
                                Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                break;
                            case 1:
                                Common.analytics(getActivity(), Events.EVENT_REGISTRO_USER_VEHICLE_OK, new ArrayMap<String, String>());
                                // Only a vehicle flagged as default (getMyDefault equal to 1)
                                // replaces the stored default and refreshes the widget.
                                if (resp.getVehicle() != null && resp.getVehicle().getMyDefault() == 1) {
                                    Common.getStorage(getActivity()).putSerializable("myDefaultVehicle", resp.getVehicle());
                                    Common.updateWidget(getActivity());
                                }
                                // The stored user is read, extended and written back so the stored
                                // vehicle list includes the new vehicle.
                                User user = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                                user.getVehicles().add(resp.getVehicle());
                                Common.getStorage(getActivity()).putSerializable("storage_user", user);
                                Common.showAlertSimple(getActivity(), R.string.nv_plate_registered, getChildFragmentManager(), 1);
                                break;
                            case -1:
                                Common.showAlertSimple(getActivity(), R.string.nv_plate_repeated, getChildFragmentManager(), 0);
                                break;
                            case -2:
                                Common.showAlertSimple(getActivity(), R.string.nv_name_repeated, getChildFragmentManager(), 0);
                                break;
                        }
                    }
                }
            });
        } else {
            // Updating needs a loaded vehicle; without one a server error alert shows.
            if (mVehicle != null) {
                BodyAddUpdateVehicle b = new BodyAddUpdateVehicle();
                if (TextUtils.isEmpty(mName.getText().toString())) {
                    b.setName(mPlateText);
                } else {
                    b.setName(mName.getText().toString());
                }
                b.setIdBrand(mIdBrand);
                b.setIdFormat(mIdFormat);
                b.setPlate(mPlateText);
                b.setIdColour(mIdColor);
                b.setIdVehicleType(mIdType);
                if (mPower != null) {
                    b.setPower(Integer.parseInt(mPower.getPower()));
                    b.setCodPower(mPower.getId());
                }
                if (mVersion != null) {
                    b.setVersion(mVersion.getVersion());
                    b.setCodVersion(mVersion.getCode());
                }
                b.setIdFuel(mIdGas);
                b.setIdKilAct(mIdKm);
                b.setIdVehicle(Integer.parseInt(mVehicle.getIdVehicle()));
                if (mEditModel.getVisibility() == View.VISIBLE) {
                    b.setModel(mEditModel.getText().toString());
                } else {
                    b.setModel(String.valueOf(mIdModel));
                }
                if (mDoorO != null) {
                    b.setIdDoor(Integer.parseInt(mDoorO.getIdDoors()));
                }
                RestConn r = new RestConn();

                r.makeConnAsync(getActivity(), "GloveBoxService/UpdateVehicle", true, b, RespAddVehicle.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespAddVehicle resp = (RespAddVehicle) response;
                        if (resp != null) {
                            switch (resp.getStatus()) {
                                case 0:
                                    Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                    break;
                                case 1:
                                    Common.analytics(getActivity(), Events.EVENT_REGISTRO_USER_VEHICLE_OK, new ArrayMap<String, String>());
                                    if (resp.getVehicle() != null && resp.getVehicle().getMyDefault() == 1) {
                                        Common.getStorage(getActivity()).putSerializable("myDefaultVehicle", resp.getVehicle());
                                        Common.updateWidget(getActivity());
                                    }
                                    User user = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                                    // Replaces every stored vehicle whose id matches the response;
                                    // nothing is added when none matches.
                                    for (int i = 0; i < user.getVehicles().size(); i++) {
                                        if (((Vehicle) user.getVehicles().get(i)).getIdVehicle() == resp.getVehicle().getIdVehicle()) {
                                            user.getVehicles().set(i, resp.getVehicle());
                                        }
                                    }
                                    Common.getStorage(getActivity()).putSerializable("storage_user", user);
                                    Common.showAlertSimple(getActivity(), R.string.nv_plate_registered, getChildFragmentManager(), 1);
                                    break;
                                case -1:
                                    Common.showAlertSimple(getActivity(), R.string.nv_plate_repeated, getChildFragmentManager(), 0);
                                    break;
                                case -2:
                                    Common.showAlertSimple(getActivity(), R.string.nv_name_repeated, getChildFragmentManager(), 0);
                                    break;
                            }
                        }
                    }
                });
            } else {
                Common.showAlertSimple(getActivity(), R.string.network_error_server, getChildFragmentManager(), 1);
            }
        }
    }

    /**
     * Deletes the current vehicle by its id parsed to int. On status 1 the form scrolls to the top
     * and the first of the vehicles the service returns is loaded. With none left, the stored
     * default is cleared and the empty views show. Status 0 shows a connection error.
     */
    private void deleteVehicle() {
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "GloveBoxService/DeleteVehicle", true, Integer.parseInt(mVehicle.getIdVehicle()), RespGuDeleteVehicle.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespGuDeleteVehicle resp = (RespGuDeleteVehicle) response;
                if (resp != null) {
                    if (resp.getStatus() == 0) {
                        Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                    } else if (resp.getStatus() == 1) {
                        mScroll.scrollTo(0, 0);
                        if (resp.getVehicles() != null && !resp.getVehicles().isEmpty()) {
                            showEmptyViews(false);
                            mResp.setVehicles(resp.getVehicles());
                            mVehicle = (GloveBoxVehicle) mResp.getVehicles().get(0);
                            mCarsBt.setText(mVehicle.getName());
                            // loadData runs without a reset here, so fields the new vehicle lacks
                            // keep the deleted vehicle's values.
                            loadData(mVehicle);
                        } else {
                            Common.getStorage(getActivity()).putSerializable("myDefaultVehicle", null);
                            showEmptyViews(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Switches between the form and the no-vehicles view, including the save, delete and terms
     * controls. The empty case also writes an empty vehicle list into the stored user, when one is
     * stored.
     */
    private void showEmptyViews(boolean isEmpty) {
        if (isEmpty) {
            mLinearVehicle.setVisibility(View.GONE);
            mLinearEmpty.setVisibility(View.VISIBLE);
            mSaveBt.setVisibility(View.GONE);
            mDeleteBt.setVisibility(View.GONE);
            mTerms.setVisibility(View.GONE);
            User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
            if (u != null) {
                u.setVehicles(new ArrayList<>());
                Common.getStorage(getActivity()).putSerializable("storage_user", u);
            }
        } else {
            mLinearVehicle.setVisibility(View.VISIBLE);
            mLinearEmpty.setVisibility(View.GONE);
            mSaveBt.setVisibility(View.VISIBLE);
            mDeleteBt.setVisibility(View.VISIBLE);
            mTerms.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whether a plate can be sent, and sets mPlateText. When no format is chosen, the
     * format label shows the prompt, or there are no boxes, the plain text plate is used if it is
     * neither empty nor the prompt. Otherwise each EditText child must hold exactly its box's
     * length and the texts are joined: boxes N(4) and L(3) holding "1234" and "BCD" give
     * "1234BCD".
     */
    private boolean checkFields() {
        if (TextUtils.isEmpty(mPlateType.getText()) || LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlateType.getText()) || mLinearPlate.getChildCount() <= 0) {
            if (TextUtils.isEmpty(mPlate.getText().toString()) || LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlate.getText().toString())) {
                Common.analytics(getActivity(), Events.EVENT_REGISTRO_USER_VEHICLE_PLATE_ERR, new ArrayMap<String, String>());
                return false;
            } else {
                mPlateText = mPlate.getText().toString();
                return true;
            }
        } else {
            int positionB = 0;
            mPlateText = "";
            for (int i = 0; i < mLinearPlate.getChildCount(); i++) {
                if (mLinearPlate.getChildAt(i) instanceof EditText) {
                    EditText edit = (EditText) mLinearPlate.getChildAt(i);
                    // positionB counts EditText children only, and each N, L or C box adds exactly
                    // one, so it lines up with mFormats.
                    if (edit.getText().length() != mFormats.get(positionB).getLength()) {
                        mPlateText = null;
                        Common.analytics(getActivity(), Events.EVENT_REGISTRO_USER_VEHICLE_PLATE_ERR, new ArrayMap<String, String>());
                        return false;
                    } else {
                        mPlateText += edit.getText().toString();
                    }
                    positionB++;
                }
            }
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LoadTask i = new LoadTask();
        i.execute();

        try {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog.get(getActivity(), R.string.dialog_connection_loading, R.raw.ripple);
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            Common.logError(e.toString());
        }
    }

    /**
     * Outside registration mode it fetches the user's vehicles and loads the first one, or shows
     * the empty view when the response or its list is null or empty. In registration mode it shows
     * the empty view, which also clears the stored user's vehicle list, and prepares a blank form
     * that the add-vehicle button then reveals.
     */
    private void prepareConn() {
        if (!mRegMode) {
            RestConn r = new RestConn();
            r.makeConnAsync(getActivity(), "GloveBoxService/GetVehicles", true, null, RespGuMyVehicle.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object response) {
                    mResp = (RespGuMyVehicle) response;
                    if (mResp != null) {
                        if (mResp.getVehicles() != null && !mResp.getVehicles().isEmpty()) {
                            showEmptyViews(false);
                            mVehicle = (GloveBoxVehicle) mResp.getVehicles().get(0);
                            mCarsBt.setText(mVehicle.getName());
                            loadData(mVehicle);
                        } else {
                            showEmptyViews(true);
                        }
                    } else {
                        showEmptyViews(true);
                    }
                }
            });
        } else {
            showEmptyViews(true);
            prepareForRegVehicle();
        }
    }

    /**
     * Reads every catalogue through UtilsLoader off the UI thread, giving each catalogue field a
     * new list, then posts prepareConn to the UI thread.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // UtilsLoader is built from mContext, which onViewCreated sets before onResume runs
            // this task.
            UtilsLoader u = new UtilsLoader(mContext);
            mVehicleTypes = new ArrayList<>();
            mVehicleTypes.addAll(u.getVehicleTypes());

            mCountries = new ArrayList<>();
            mCountries.addAll(u.getCountries());

            mColors = new ArrayList<>();
            mColors.addAll(u.getColours());

            mGasTypes = new ArrayList<>();
            mGasTypes.addAll(u.getFuelTypes());

            mMotorBrands = new ArrayList<>();
            // mBrands keeps the loader's own list for model filtering, while mMotorBrands holds
            // the entries of a second call in a separate list for the brand dialog.
            mBrands = u.getMotorBrands();
            mMotorBrands.addAll(u.getMotorBrands());

            mDoors = new ArrayList<>();
            mDoors.addAll(u.getDoors());

            mKms = new ArrayList<>();
            mKms.addAll(u.getKmActual());

            // prepareConn runs on the UI thread after the catalogues are loaded, so loadData can
            // match against mCountries. The post cannot run until onResume returns, so
            // mLoadingDialog is already set when the first post runs; a later post may find it
            // cleared.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareConn();
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }
                }
            });
            return true;
        }
    }
}
