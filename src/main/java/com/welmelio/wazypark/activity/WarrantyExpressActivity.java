/*
 * Shows a form that prefills a vehicle and its owner from a WarrantyInfoBasic intent extra, lets
 * the user change each vehicle attribute through list dialogs, and sends the result to the
 * ActiveWarranty service. A click on a form field reaches onClick, which shows a ListDialog. That
 * dialog asks this activity for its adapter and item listener by request code. Each item listener
 * stores the chosen id, clears the choices that depend on it, and often performClicks the next
 * field so the user is led through the form. Static option lists come from a background LoadTask;
 * power and version lists come from GetPowers and GetVersions calls built from earlier choices.
 * The plate is typed into boxes generated from the chosen format, and save checks plate, vehicle
 * and owner fields before submitting.
 */
package com.welmelio.wazypark.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.welmelio.wazypark.connection.bodyrequest.BodyActiveWarranty;
import com.welmelio.wazypark.connection.bodyrequest.BodyGetPower;
import com.welmelio.wazypark.connection.bodyrequest.BodyGetVersion;
import com.welmelio.wazypark.connection.response.RespGetPowers;
import com.welmelio.wazypark.connection.response.RespGetVersions;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.Box;
import com.welmelio.wazypark.model.Brand;
import com.welmelio.wazypark.model.Colour;
import com.welmelio.wazypark.model.Country;
import com.welmelio.wazypark.model.Door;
import com.welmelio.wazypark.model.Format;
import com.welmelio.wazypark.model.Fuel;
import com.welmelio.wazypark.model.KilometerActual;
import com.welmelio.wazypark.model.Model;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.Power;
import com.welmelio.wazypark.model.VehicleType;
import com.welmelio.wazypark.model.Version;
import com.welmelio.wazypark.model.WarrantyInfoBasic;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

/**
 * Acts as the factory for every ListDialog and AlertDialog it shows, so those dialogs call back
 * here for adapters and listeners, keyed by request code.
 */
public class WarrantyExpressActivity extends AbstractActivity implements
        ListDialog.ListDialogFactory, AlertDialog.OnClickListenerDialogFactory {
    /**
     * Display fields for the chosen values. They are also clicked in code to chain one dialog to
     * the next. addInfo sends the texts of mPowerT and mVersionT as they stand.
     */
    private QTextView mType, mCountry, mPlateType, mPlate, mBrandT, mModel, mGas, mPowerT;
    private QTextView mVersionT, mColor, mDoor, mKm;
    private EditText mName, mLastName, mNif, mZip;

    /**
     * Option lists backing the dialogs. All except mPowers and mVersions are filled by LoadTask.
     * Those two are replaced on each non-empty GetPowers or GetVersions response.
     */
    private ArrayList<ObjetoFilter> mVehicleTypes, mCountries, mColors,
            mMotorBrands, mGasTypes, mDoors, mPowers, mKms, mVersions;
    /**
     * Full brand list, kept apart so Common.filterModel can pick models by brand id and vehicle
     * type.
     */
    private ArrayList<Brand> mBrands;

    /**
     * Request codes carried by each ListDialog. getAdapter and getItemClickListener switch on
     * them, so each value must stay distinct from the others.
     */
    private static final int RQ_TYPE = 6;
    private static final int RQ_PAIS = 1;
    private static final int RQ_COLOR = 3;
    private static final int RQ_BRAND = 4;
    private static final int RQ_MODEL = 7;
    private static final int RQ_GAS = 9;
    private static final int RQ_PLATE = 2;
    private static final int RQ_DOOR = 13;
    private static final int RQ_VERSION = 11;
    private static final int RQ_POWER = 12;
    private static final int RQ_KM = 14;

    /**
     * Built once in initViews and reused for the whole activity. onClick checks isAdded before
     * each show.
     */
    private ListDialog mDialogType, mDialogBrand, mDialogModel, mDialogColor, mDialogCountry,
            mDialogGas, mDialogPlate, mDialogDoor, mDialogPower, mDialogVersion, mDialogKm;

    /**
     * Chosen ids, where 0 means nothing chosen. The check methods test these values before a
     * request is allowed.
     */
    private int mIdFormat = 0, mIdColor = 0, mIdBrand = 0, mIdType = 0,
            mIdModel = 0, mIdGas = 0, mIdDoor = 0, mIdKm = 0;
    private int mIdVehicle;
    private ArrayList<Box> mFormats = new ArrayList<>();
    /**
     * mPlateText is rebuilt by checkPlate just before addInfo sends it. In mIdPower and
     * mIdVersion, null or "" both mean unset, because they are tested with TextUtils.isEmpty.
     */
    private String mPlateText = "", mIdPower, mIdVersion;

    private ScrollView mScroll;
    private LinearLayout mLinearPlate;
    private String mModelType;

    private Brand mBrand;
    private Country mPais;
    private Power mPower;
    private Version mVersion;
    private Door mDoorO;

    /**
     * mIdState at -1 means no state chosen, which blocks the plate type dialog for countries that
     * have states. mIds holds the number of typed plate boxes counted by prepareIds; the box whose
     * id equals mIds is the last one.
     */
    private int mIdState = -1, mIds = 0;
    /**
     * Lets the last plate box open the km dialog only once. Only a new vehicle type selection sets
     * it back to true.
     */
    private boolean firstTextChanged = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_warranty_express);
        super.onCreate(savedInstanceState);

        // The option lists stay empty until onPostExecute assigns them. getAdapter reads them only
        // when a dialog opens.
        LoadTask load = new LoadTask();
        load.execute();

        // Must run before loadData, because loadData writes into the views looked up here.
        initViews();

        Common.analytics(this, Events.EVENT_WARRANTY_EXPRESS, new ArrayMap<String, String>());

        // Assumes the intent extras hold a WarrantyInfoBasic under "infoWarranty"; loadData
        // dereferences it at once.
        loadData((WarrantyInfoBasic) getIntent().getExtras().get("infoWarranty"));

    }

    /**
     * Copies each non-null part of the info into the ids and views and leaves the defaults where a
     * part is absent. This lets an existing vehicle be submitted with few or no changes.
     */
    private void loadData(WarrantyInfoBasic info)    {
        mIdVehicle = info.getIdVehicle();
        if(info.getVehicleType() != null)   {
            mIdType = info.getVehicleType().getIdType();
            mType.setText(info.getVehicleType().getType());
        }

        if(info.getPlate() != null) {
            UtilsLoader u = new UtilsLoader(this);
            // Scans every country, and when several share the id the last match wins. If none
            // matches, mPais stays null, and onClick then refuses to open the plate type dialog.
            for(Country c : u.getCountries()) {
                if(c.getIdCountry()==info.getIdCountry())  {
                    mPais = c;
                    mCountry.setText(c.getCountryName());
                }
            }
            // A prefilled plate builds no boxes. checkPlate therefore falls to its second branch
            // and sends mPlate's text.
            mIdFormat = info.getPlate().getFormat().getIdFormat();
            mPlateType.setText(info.getPlate().getFormat().getExample());
            mPlate.setText(info.getPlate().getNumberPlate());
        } else  {
            // With no plate, the read-only plate view is hidden. The user must then pick a country
            // and a format so the plate boxes get built.
            mPlate.setVisibility(View.GONE);
        }

        if (info.getBrand() != null) {
            mBrand=info.getBrand();
            mIdBrand = info.getBrand().getIdBrand();
            mBrandT.setText(info.getBrand().getBrand());
            // The placeholder is set first and replaced only when the brand carries at least one
            // model. Only the first model in the list is used.
            mModel.setText(LanguageLoader.getInstance().get(getString(R.string.write_here)));
            if(info.getBrand().getModel() != null && !info.getBrand().getModel().isEmpty())  {
                mModel.setText(info.getBrand().getModel().get(0).getModel());

                //Saving extra data
                try {
                    // If this parse fails, mIdModel stays 0 and mModelType is not set.
                    // checkPowerFields then fails until a model is picked from the dialog.
                    mIdModel = Integer.parseInt(info.getBrand().getModel().get(0).getIdModel());
                    mModelType = info.getBrand().getModel().get(0).getType();
                } catch (Exception e)   {
                    Common.logError(e.toString());
                }
            }
        }

        if (info.getColour() != null)   {
            mIdColor = info.getColour().getIdColour();
            mColor.setText(info.getColour().getColour());
        }

        if(info.getVersion() != null) {
            mVersion = info.getVersion();
            mVersionT.setText(info.getVersion().getVersion());
            mIdVersion = info.getVersion().getCode();
        }

        if(info.getKmsActual() != null)  {
            mKm.setText(info.getKmsActual().getKm());
            // Unlike the model id, the km, fuel and door ids are parsed without a try. A
            // non-numeric id throws NumberFormatException out of onCreate.
            mIdKm = Integer.parseInt(info.getKmsActual().getId());
        }

        if(info.getFuel() != null)  {
            mGas.setText(info.getFuel().getName());
            mIdGas = Integer.parseInt(info.getFuel().getIdFuel());
        }

        if (info.getPower() != null)    {
            mPower = info.getPower();
            mPowerT.setText(info.getPower().getPower());
            mIdPower = info.getPower().getId();
        }

        if(info.getDoors() != null) {
            mDoor.setText(info.getDoors().getNumber());
            mIdDoor = Integer.parseInt(info.getDoors().getIdDoors());
            mDoorO = info.getDoors();
        }

        if (!TextUtils.isEmpty(info.getName())) {
            mName.setText(info.getName());
        }

        if (!TextUtils.isEmpty(info.getSurname())) {
            mLastName.setText(info.getSurname());
        }

        if (!TextUtils.isEmpty(info.getNif())) {
            mNif.setText(info.getNif());
        }

        if (!TextUtils.isEmpty(info.getZip())) {
            mZip.setText(info.getZip());
        }

    }

    /**
     * Looks up the form views and builds one ListDialog per request code. The dialogs are only
     * shown later, from onClick.
     */
    private void initViews() {

        mType = (QTextView) findViewById(R.id.gu_veh_type);
        mCountry = (QTextView) findViewById(R.id.gu_country);
        mPlateType = (QTextView) findViewById(R.id.gu_plate_type);
        mPlate = (QTextView) findViewById(R.id.gu_plate);
        mKm = (QTextView) findViewById(R.id.gu_km);
        mBrandT = (QTextView) findViewById(R.id.gu_brand);
        mModel = (QTextView) findViewById(R.id.gu_model);
        mVersionT = (QTextView) findViewById(R.id.gu_version);
        mColor = (QTextView) findViewById(R.id.gu_color);
        mGas = (QTextView) findViewById(R.id.gu_gas_type);
        mDoor = (QTextView) findViewById(R.id.gu_doors);
        mPowerT = (QTextView) findViewById(R.id.gu_power);

        mName = (QEditText) findViewById(R.id.gu_name);
        mLastName = (QEditText) findViewById(R.id.gu_last_name);
        mNif = (QEditText) findViewById(R.id.gu_nif);
        mZip = (QEditText) findViewById(R.id.gu_postal);

        mScroll = (ScrollView) findViewById(R.id.scroll);
        mLinearPlate = (LinearLayout) findViewById(R.id.lin_plate);

        mDialogType = ListDialog.get(getString(R.string.nv_type),
                getString(R.string.nv_type_sub), RQ_TYPE, 1);
        mDialogCountry = ListDialog.get(getString(R.string.nv_country),
                getString(R.string.nv_country_sub), RQ_PAIS, 1, 1);
        mDialogColor = ListDialog.get(getString(R.string.nv_color),
                getString(R.string.nv_color_sub), RQ_COLOR, 1);
        mDialogBrand = ListDialog.get(getString(R.string.nv_brand),
                getString(R.string.nv_brand_sub), RQ_BRAND, 1, 1);
        mDialogGas = ListDialog.get(getString(R.string.gu_gas),
                getString(R.string.gu_gas_sub), RQ_GAS, 1);
        mDialogModel = ListDialog.get(getString(R.string.nv_model),
                "", RQ_MODEL, 1, 1);
        mColor.requestFocus();
        mDialogPlate = ListDialog.get(getString(R.string.nv_plate),
                getString(R.string.nv_plate_type_sub), RQ_PLATE, 1);
        mDialogDoor = ListDialog.get(getString(R.string.gu_doors),
                "", RQ_DOOR, 1);
        mDialogPower = ListDialog.get(getString(R.string.gu_power),
                "", RQ_POWER, 1);
        mDialogVersion = ListDialog.get(getString(R.string.gu_veh_version),
                "", RQ_VERSION, 1);
        mDialogKm = ListDialog.get(getString(R.string.gu_km),
                "", RQ_KM, 1);
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_TYPE:
                retVal = new AdapterListDialog(this, mVehicleTypes, 1);
                break;
            case RQ_PAIS:
                retVal = new AdapterFilterList(this, mCountries);
                break;
            case RQ_COLOR:
                retVal = new AdapterListDialog(this, mColors, 1);
                break;
            case RQ_BRAND:
                retVal = new AdapterFilterList(this, mMotorBrands);
                break;
            case RQ_MODEL:
                // Needs mBrand set. onClick opens the model dialog only when mBrand is non-null.
                retVal = new AdapterFilterList(this, Common.filterModel(mBrand.getIdBrand(), mIdType, mBrands));
                break;
            case RQ_GAS:
                retVal = new AdapterListDialog(this, mGasTypes, 1);
                break;
            case RQ_PLATE:
                if(null != mPais) {
                    // Countries with states filter formats by the chosen mIdState. Other countries
                    // call the same filter with 1 and state 0.
                    if(mPais.isStates())    {
                        retVal = new AdapterListDialog(this, Common.filter(this,
                                mPais.getIdCountry(), 3, mIdState), 3);
                    } else {
                        retVal = new AdapterListDialog(this, Common.filter(this,
                                mPais.getIdCountry(), 1, 0), 3);
                    }
                }
                break;
            case RQ_DOOR:
                retVal = new AdapterListDialog(this, mDoors, 1);
                break;

            case RQ_POWER:
                retVal = new AdapterListDialog(this, mPowers, 1);
                break;

            case RQ_VERSION:
                retVal = new AdapterListDialog(this, mVersions, 1);
                break;

            case RQ_KM:
                retVal = new AdapterListDialog(this, mKms, 1);
                break;
        }
        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_TYPE:
                retVal = mTypeItemListener;
                break;
            case RQ_PAIS:
                retVal = mPaisItemListener;
                break;
            case RQ_COLOR:
                retVal = mColorItemListener;
                break;
            case RQ_BRAND:
                retVal = mBrandItemListener;
                break;
            case RQ_MODEL:
                retVal = mModelItemListener;
                break;
            case RQ_GAS:
                retVal = mGasItemListener;
                break;
            case RQ_PLATE:
                retVal = mPlateItemListener;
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
            case RQ_KM:
                retVal = mKmItemListener;
                break;
        }
        return retVal;
    }

    /**
     * Picking a country puts the plate type label back, removes the old plate boxes and hidden
     * plate, then opens the plate type dialog.
     */
    private AdapterView.OnItemClickListener mPaisItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            final ListView list = (ListView)parent;
            final Country pais = (Country) list.getItemAtPosition(position);
            mCountry.setText(pais.getCountryName());
            mPlateType.setText(LanguageLoader.getInstance().get(getString(R.string.nv_plate_type)));
            mPais = pais;
            resetBoxes();
            // This goes through onClick for gu_plate_type, which now finds mPais set.
            mPlateType.performClick();
        }
    };

    private AdapterView.OnItemClickListener mModelItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            final ListView list = (ListView)parent;
            final Model m = (Model) list.getItemAtPosition(position);
            mModel.setText(m.getModel());
            // The model id must parse as an int; otherwise NumberFormatException escapes the
            // listener.
            mIdModel = Integer.parseInt(m.getIdModel());
            mModelType = m.getType();

            final String empty = LanguageLoader.getInstance().get(WarrantyExpressActivity.this,
                    R.string.write_here);

            // Door, power and version depend on the model, so a new model clears them.
            mIdDoor = 0;
            mIdPower = mIdVersion = "";

            // For vehicle type 2 the door is fixed to the entry whose number is "0", with the last
            // such entry winning, and the door field is disabled. Other types clear the door,
            // enable it and open its dialog, which carries the chain on to power or colour.
            if(mIdType == 2)    {
                UtilsLoader u = new UtilsLoader(mContext);
                for(Door d : u.getDoors())  {
                    if(d.getNumber().equals("0"))  {
                        mDoor.setText(d.getNumber());
                        mIdDoor = Integer.parseInt(d.getIdDoors());
                        mDoorO = d;
                    }
                }

                mDoor.setEnabled(false);
            } else {
                mIdDoor = 0;
                mDoorO = null;
                mDoor.setText(empty);
                mDoor.setEnabled(true);
                mDoor.performClick();
            }

            mPowerT.setText(empty);
            mVersionT.setText(empty);

        }
    };

    /**
     * A new vehicle type invalidates every later choice: brand, model, fuel, door, power and
     * version are cleared, and firstTextChanged is re-armed. The listener ends by opening the fuel
     * dialog, whose listener opens the brand dialog next.
     */
    private AdapterView.OnItemClickListener mTypeItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            final ListView list = (ListView)parent;
            final VehicleType v = (VehicleType) list.getItemAtPosition(position);
            mType.setText(v.getType());
            mIdType = v.getIdType();

            final String empty = LanguageLoader.getInstance().get(WarrantyExpressActivity.this,
                    R.string.write_here);

            mBrand = null;
            mPower = null;
            mVersion = null;
            firstTextChanged = true;

            mIdBrand = 0;
            mIdModel = 0;
            mIdGas = 0;
            mIdDoor = 0;
            mIdPower = "";
            mIdVersion = "";
            mModelType = "";

            mBrandT.setText(empty);
            mModel.setText(empty);
            mGas.setText(empty);

            // Same door rule as in the model listener, except the door dialog is not opened here.
            // Brand and model still have to be picked first.
            if(mIdType == 2)    {
                UtilsLoader u = new UtilsLoader(mContext);
                for(Door d : u.getDoors())  {
                    if(d.getNumber().equals("0"))  {
                        mDoor.setText(d.getNumber());
                        mIdDoor = Integer.parseInt(d.getIdDoors());
                        mDoorO = d;
                    }
                }

                mDoor.setEnabled(false);
            } else {
                mIdDoor = 0;
                mDoorO = null;
                mDoor.setText(empty);
                mDoor.setEnabled(true);
            }

            mPowerT.setText(empty);
            mVersionT.setText(empty);
            mGas.performClick();
        }
    };

    private AdapterView.OnItemClickListener mPlateItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            final ListView list = (ListView)parent;
            final Format format = (Format) list.getItemAtPosition(position);
            mPlateType.setText(format.getExample());
            mIdFormat = format.getIdFormat();
            // Holds every box of the format, separators included. checkPlate pairs the plate's
            // EditText children with these boxes by position.
            mFormats = format.getBoxes();

            LinearLayout.LayoutParams paramsBox = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Letter and digit boxes get a 1 px left margin. Separators use the params below, with
            // the dimension's pixels on both sides.
            paramsBox.setMargins(1, 0, 0, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Margin in pixels taken from the dimension resource.
            int dp = getResources().getDimensionPixelSize(R.dimen.test);
            params.setMargins(dp,0,dp,0);

            int id =0;
            // resetBoxes removes the old boxes, then prepareIds sets mIds for the new format. Both
            // must happen before any box is built, because each box compares its id with mIds.
            resetBoxes();
            prepareIds(format.getBoxes());

            // Letter and digit boxes get ids 1 to mIds in order. Separator boxes get no id and no
            // watcher, and any other type adds no view. For example, L(4), C("-"), N(3) gives ids
            // 1 and 2 with mIds = 2.
            for(Box box : format.getBoxes())    {
                switch(box.getType())   {
                    case "L":
                        id++;
                        addLetterBox(mLinearPlate, box.getLength(), paramsBox, id);
                        break;
                    case "N":
                        id++;
                        addDigitBox(mLinearPlate, box.getLength(), paramsBox, id);
                        break;
                    case "C":
                        addOtherBox(mLinearPlate, box.getCharacter(), params);
                        break;
                }
            }

            // Focuses the first child, scrolls to the bottom of the form and forces the soft
            // keyboard up so typing can start at once.
            if(mLinearPlate != null && mLinearPlate.getChildCount()>0
                    && mLinearPlate.getChildAt(0)!=null) {
                (mLinearPlate.getChildAt(0)).requestFocus();
                mScroll.fullScroll(ScrollView.FOCUS_DOWN);
                final InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if(imm !=  null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }

        }
    };

    /**
     * The colour choice moves the chain on to the country dialog.
     */
    private AdapterView.OnItemClickListener mColorItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            final ListView list = (ListView)parent;
            final Colour color = (Colour) list.getItemAtPosition(position);
            mColor.setText(color.getColour());
            mIdColor = color.getIdColour();
            mCountry.performClick();
        }
    };

    private AdapterView.OnItemClickListener mBrandItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            final ListView list = (ListView)parent;
            mBrand = (Brand) list.getItemAtPosition(position);
            mIdBrand = mBrand.getIdBrand();
            mBrandT.setText(mBrand.getBrand());

            final String empty = LanguageLoader.getInstance().get(WarrantyExpressActivity.this,
                    R.string.write_here);
            // The model field is clickable only when the brand has models. Otherwise it shows "-"
            // and cannot be clicked.
            if(null !=mBrand.getModel() && !mBrand.getModel().isEmpty()) {
                mModel.setText(empty);
                mModel.setClickable(true);
            } else {
                mModel.setText("-");
                mModel.setClickable(false);
            }

            mPower = null;
            mVersion = null;
            mIdModel = mIdDoor = 0;
            mIdPower = mModelType = mIdVersion = "";

            // Same door rule as for a type or model change, since a new brand clears the model.
            if(mIdType == 2) {
                UtilsLoader u = new UtilsLoader(mContext);
                for(Door d : u.getDoors())  {
                    if(d.getNumber().equals("0"))  {
                        mDoor.setText(d.getNumber());
                        mIdDoor = Integer.parseInt(d.getIdDoors());
                        mDoorO = d;
                    }
                }

                mDoor.setEnabled(false);
            } else {
                mIdDoor = 0;
                mDoorO = null;
                mDoor.setText(empty);
                mDoor.setEnabled(true);
            }

            mPowerT.setText(empty);
            mVersionT.setText(empty);

            // The model dialog opens by itself only when the stored "country" preference, which
            // defaults to "ES", equals "ES".
            if(Common.getValPrefs(mContext, "country", "ES", 3).equals("ES"))  {
                mModel.performClick();
            }
        }
    };

    private AdapterView.OnItemClickListener mGasItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            final ListView list = (ListView)parent;
            final Fuel fuel = (Fuel) list.getItemAtPosition(position);
            mGas.setText(fuel.getName());
            // The fuel id must parse as an int. The chain then goes on to the brand dialog.
            mIdGas = Integer.parseInt(fuel.getIdFuel());
            mBrandT.performClick();
        }
    };

    private AdapterView.OnItemClickListener mDoorItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            final ListView list = (ListView)parent;
            final Door m = (Door) list.getItemAtPosition(position);
            mDoor.setText(m.getNumber());
            mIdDoor = Integer.parseInt(m.getIdDoors());
            mDoorO = m;

            final String empty = LanguageLoader.getInstance().get(WarrantyExpressActivity.this,
                    R.string.write_here);

            // Power and version depend on the door count, so they are cleared here.
            mPower = null;
            mVersion = null;
            mIdPower = mIdVersion = "";
            mPowerT.setText(empty);
            mVersionT.setText(empty);

            // With the "ES" preference the chain goes on to power, which runs GetPowers through
            // onClick. Otherwise it skips to colour.
            if(Common.getValPrefs(mContext, "country", "ES", 3).equals("ES"))  {
                mPowerT.performClick();
            } else {
                mColor.performClick();
            }
        }
    };

    private AdapterView.OnItemClickListener mPowerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            final ListView list = (ListView)parent;
            mPower = (Power) list.getItemAtPosition(position);
            mPowerT.setText(mPower.getPower());
            mIdPower = mPower.getId();

            final String empty = LanguageLoader.getInstance().get(WarrantyExpressActivity.this,
                    R.string.write_here);

            // A new power clears the version, then opens the version field. Through onClick this
            // runs GetVersions with the new power id.
            mVersion = null;
            mIdVersion = "";
            mVersionT.setText(empty);
            mVersionT.performClick();
        }
    };

    private AdapterView.OnItemClickListener mVersionItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            final ListView list = (ListView)parent;
            mVersion = (Version) list.getItemAtPosition(position);
            mVersionT.setText(mVersion.getVersion());
            mIdVersion = mVersion.getCode();

            // After a version is chosen, the chain moves on to colour.
            mColor.performClick();
        }
    };

    private AdapterView.OnItemClickListener mKmItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            final ListView list = (ListView)parent;
            final KilometerActual m = (KilometerActual) list.getItemAtPosition(position);
            mKm.setText(m.getKm());
            mIdKm = Integer.parseInt(m.getId());
            // The km choice ends the dialog chain. Focus moves to the name field and the keyboard
            // is forced up for the owner fields.
            mName.requestFocus();

            final InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if(imm !=  null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    };

    /**
     * Builds a numeric plate box holding exactly length digits. Its id ties it into the focus
     * chain that runs through the boxes.
     */
    private void addDigitBox(LinearLayout lin, final int length, LinearLayout.LayoutParams params,
                             final int id)   {
        final EditText edit = new EditText(getApplicationContext());
        edit.setLayoutParams(params);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setBackgroundColor(ContextCompat.getColor(WarrantyExpressActivity.this, R.color.gray));
        // Width in ems: a length above 3 gives length - 1, a length of 1 gives 2, and any other
        // length gives length itself. So 4 gives 3 ems, 2 gives 2, and 1 gives 2.
        if(length>3) {
            edit.setEms(length - 1);
        } else if (length == 1) {
            edit.setEms(length+1);
        }else {
            edit.setEms(length);
        }
        edit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        edit.setFilters(filters);
        edit.setTextColor(ContextCompat.getColor(WarrantyExpressActivity.this,
                R.color.morado_medio));
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setId(id);

        // Needs mIds already set by prepareIds. A box before the last one moves focus to id + 1
        // once it is full. The last box, the first time it fills, hides the keyboard and opens the
        // km dialog.
        if (id < mIds) {
            edit.setNextFocusDownId(id + 1);
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (s.length() == length) {
                        // findViewById looks for id + 1, which is the next letter or digit box
                        // created by the plate listener.
                        findViewById(id + 1).requestFocus();
                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };
            edit.addTextChangedListener(tw);
        } else {
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if(s.length() == length && firstTextChanged) {
                        firstTextChanged = false;
                        Functions.hideKeyBoard(mContext, edit);
                        mKm.performClick();
                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };
            edit.addTextChangedListener(tw);
        }
        lin.addView(edit);


    }


    /**
     * Builds a letter plate box with the same width and focus rules as addDigitBox. It also forces
     * upper case and accepts letters only.
     */
    private void addLetterBox(LinearLayout lin, final int length, LinearLayout.LayoutParams params,
                             final int id)   {
        final EditText edit = new EditText(getApplicationContext());
        edit.setLayoutParams(params);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setAllCaps(true);
        edit.setBackgroundColor(ContextCompat.getColor(WarrantyExpressActivity.this, R.color.gray));
        if(length>3) {
            edit.setEms(length - 1);
        } else if (length == 1) {
            edit.setEms(length+1);
        }else {
            edit.setEms(length);
        }
        edit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The length filter runs first, then the letters-only filter.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(length);

        edit.setTextColor(ContextCompat.getColor(WarrantyExpressActivity.this,
                R.color.morado_medio));

        // Rejects any input that contains a non-letter character
        InputFilter alphaNumericFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // The whole inserted chunk is checked. Returning "" drops all of it, so pasting
                // "AB1" adds nothing. Returning null keeps the source as typed.
                for (int k = start; k < end; k++) {
                    if (!Character.isLetter(source.charAt(k))) {
                        return "";
                    }
                }
                return null;
            }
        };
        filters[1] = alphaNumericFilter;
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edit.setFilters(filters);
        edit.setId(id);

        if (id < mIds) {
            edit.setNextFocusDownId(id + 1);
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    EditText ed = (EditText) findViewById(id);
                    String str = s.toString();
                    // setText with the upper-case text calls this watcher again. On that second
                    // pass the text is already upper case, so it does not loop. setSelection puts
                    // the cursor back at the end.
                    if (!str.equals(str.toUpperCase())) {
                        str = str.toUpperCase();
                        ed.setText(str);
                        ed.setSelection(ed.getText().length());
                    }

                    // Upper-casing does not change the length, so the full-box check still holds
                    // after setText.
                    if (s.length() == length) {
                        findViewById(id + 1).requestFocus();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };
            edit.addTextChangedListener(tw);
        } else {
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    EditText ed = (EditText) findViewById(id);
                    String str = s.toString();
                    if (!str.equals(str.toUpperCase())) {
                        str = str.toUpperCase();
                        ed.setText(str);
                        ed.setSelection(ed.getText().length());
                    }

                    if(s.length() == length && firstTextChanged) {
                        firstTextChanged = false;
                        Functions.hideKeyBoard(mContext, edit);
                        mKm.performClick();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };
            edit.addTextChangedListener(tw);
        }

        lin.addView(edit);
    }

    /**
     * Shows a format's fixed separator as a disabled, transparent EditText. Because it is an
     * EditText, resetBoxes removes it and checkPlate reads it along with the typed boxes.
     */
    private void addOtherBox(LinearLayout lin, String chars, LinearLayout.LayoutParams params)  {
        EditText tv = new EditText(getApplicationContext());
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setTextColor(ContextCompat.getColor(WarrantyExpressActivity.this, R.color.dark_gray));
        tv.setText(chars);
        tv.setEnabled(false);
        tv.setBackgroundColor(ContextCompat.getColor(WarrantyExpressActivity.this,
                android.R.color.transparent));
        lin.addView(tv);
    }

    /**
     * Loads the static option lists off the UI thread through UtilsLoader.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Filled in doInBackground and handed to the activity fields only in onPostExecute, on the
         * UI thread. A dialog therefore never sees a list while it is still being filled.
         */
        private final ArrayList<ObjetoFilter> vehicleTypes = new ArrayList<>(),
                countries = new ArrayList<>(), colors = new ArrayList<>(),
                gasTypes = new ArrayList<>(), motorBrands = new ArrayList<>(),
                doors = new ArrayList<>(), kms = new ArrayList<>();
        private ArrayList<Brand> brands = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            mVehicleTypes = new ArrayList<>();
            mCountries = new ArrayList<>();
            mColors = new ArrayList<>();
            mGasTypes = new ArrayList<>();
            mMotorBrands = new ArrayList<>();
            mBrands = new ArrayList<>();
            mDoors = new ArrayList<>();
            mKms = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final UtilsLoader u = new UtilsLoader(mContext);
            vehicleTypes.addAll(u.getVehicleTypes());
            countries.addAll(u.getCountries());
            colors.addAll(u.getColours());
            gasTypes.addAll(u.getFuelTypes());
            // brands keeps the list the loader returns. motorBrands is filled from a second
            // getMotorBrands call, into a list typed as ObjetoFilter for the filter adapter.
            brands = u.getMotorBrands();
            motorBrands.addAll(u.getMotorBrands());
            doors.addAll(u.getDoors());
            kms.addAll(u.getKmActual());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mVehicleTypes = vehicleTypes;
            mCountries = countries;
            mColors = colors;
            mGasTypes = gasTypes;
            mMotorBrands = motorBrands;
            mBrands = brands;
            mDoors = doors;
            mKms = kms;
        }
    }

    /**
     * Removes every EditText child of the plate row, separators included, and clears and hides the
     * prefilled plate. After that, checkPlate can no longer fall back to the old plate.
     */
    private void resetBoxes()  {
        ArrayList<String> positions = new ArrayList<>();

        // Indexes are collected first and removed from the highest down, so each removal leaves
        // the lower indexes valid. For example, EditTexts at 0, 1 and 2 are removed as 2, 1, 0.
        for(int i = 0 ; i < mLinearPlate.getChildCount() ; i++) {
            if(mLinearPlate.getChildAt(i) instanceof EditText)
                positions.add(String.valueOf(i));
        }
        if(positions.size()>0) {
            for (int i = positions.size(); i > 0; i--) {
                final int j = Integer.parseInt(positions.get(i - 1));
                mLinearPlate.removeViewAt(j);
            }
        }

        mPlate.setText("");
        mPlate.setVisibility(View.GONE);
    }

    /**
     * Counts the letter and digit boxes, which are the ones that get ids. Separators and unknown
     * types are not counted.
     */
    private void prepareIds(ArrayList<Box> boxes)  {
        mIds = 0;
        for(Box box : boxes)    {
            if(box.getType().equals("L"))   {
                mIds++;
            } else if (box.getType().equals("N"))   {
                mIds++;
            }
        }
    }

    /**
     * Handles clicks by view id. Each dialog field shows its dialog only when it is not already
     * added, so a repeat click does not show the same fragment twice.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gu_country:
                if(!mDialogCountry.isAdded())   {
                    mDialogCountry.show(getSupportFragmentManager(), "");
                    mDialogCountry.setCancelable(true);
                }
                break;

            // Needs a country first. For a country with states it also needs mIdState to differ
            // from -1; otherwise an alert is shown instead.
            case R.id.gu_plate_type:
                if(null != mPais) {
                    if(mPais.isStates())    {
                        if(mIdState != -1)    {
                            if(!mDialogPlate.isAdded())   {
                                mDialogPlate.show(getSupportFragmentManager(), "");
                                mDialogPlate.setCancelable(true);
                            }
                        } else {
                            Common.showAlertSimple(this, R.string.nv_select_state,
                                    getSupportFragmentManager(), 0);
                        }
                    } else {
                        if(!mDialogPlate.isAdded())   {
                            mDialogPlate.show(getSupportFragmentManager(), "");
                            mDialogPlate.setCancelable(true);
                        }
                    }
                } else  {
                    Common.showAlertSimple(this, R.string.nv_select_country,
                            getSupportFragmentManager(), 0);
                }
                break;

            // The prefilled plate view cannot be edited. Tapping it only shows an alert; a new
            // plate comes from choosing a country and format.
            case R.id.gu_plate:
                Common.showAlertSimple(this, R.string.gu_change_plate,
                        getSupportFragmentManager(), 0);
                break;

            case R.id.new_terms:
                // Opens FlowController screen 2 with the terms url and a title in the extras.
                final Bundle extras2 = new Bundle();
                extras2.putString("url", LanguageLoader.getInstance().get(mContext,
                        R.string.splash_url_terms));
                extras2.putString("titleWeb",
                        LanguageLoader.getInstance().get(
                                getString(R.string.s_terms)));

                FlowController.startActivity(this, 2, false, extras2, false);
                break;
            case R.id.save:
                Common.analytics(this, Events.EVENT_GUANTERA_COCHES_GUARDAR, new ArrayMap<String, String>());
                // checkPlate runs first because it builds mPlateText for addInfo. The && chain
                // stops at the first failing check.
                if(checkPlate() && checkVersionFields() && checkRestFields())   {
                    addInfo();
                } else {
                    Common.showAlertSimple(this, R.string.fill_fields,
                            getSupportFragmentManager(), 0);
                }
                break;
            case R.id.gu_veh_type:
                if(!mDialogType.isAdded())   {
                    mDialogType.show(getSupportFragmentManager(), "");
                    mDialogType.setCancelable(true);
                }
                break;
            case R.id.gu_gas_type:
                if(!mDialogGas.isAdded())   {
                    mDialogGas.show(getSupportFragmentManager(), "");
                    mDialogGas.setCancelable(true);
                }
                break;
            case R.id.gu_brand:
                if(!mDialogBrand.isAdded())   {
                    mDialogBrand.show(getSupportFragmentManager(), "");
                    mDialogBrand.setCancelable(true);
                }
                break;
            case R.id.gu_model:
                if(null != mBrand) {
                    if(!mDialogModel.isAdded()){
                        mDialogModel.show(getSupportFragmentManager(), "");
                        mDialogModel.setCancelable(true);
                    }
                } else  {
                    Common.showAlertSimple(this, R.string.nv_select_brand,
                            getSupportFragmentManager(), 0);
                }
                break;
            case R.id.gu_doors:
                if(!mDialogDoor.isAdded()) {
                    mDialogDoor.show(getSupportFragmentManager(), "");
                    mDialogDoor.setCancelable(true);
                }
                break;
            case R.id.gu_power:
                // Needs type, fuel, brand and model. The request sends the brand name and the
                // model text rather than their ids.
                if(checkPowerFields())    {
                    BodyGetPower b = new BodyGetPower(
                            mIdGas, mBrand.getBrand(), mModel.getText().toString(),
                            String.valueOf(mModelType), mIdType);

                    RestConn r = new RestConn();
                    r.makeConnAsync(this, "GloveBoxService/GetPowers", true, b, RespGetPowers.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespGetPowers resp = (RespGetPowers) response;
                            // A null response or an empty list both give the same no-results
                            // alert. The power dialog opens only when powers came back.
                            if (resp != null) {
                                if (resp.getPowers() != null && !resp.getPowers().isEmpty()) {
                                    mPowers = new ArrayList<>();
                                    mPowers.addAll(resp.getPowers());
                                    if(!mDialogPower.isAdded())   {
                                        mDialogPower.show(getSupportFragmentManager(), "");
                                        mDialogPower.setCancelable(true);
                                    }
                                } else    {
                                    Common.showAlertSimple(WarrantyExpressActivity.this, R.string.gu_no_results,
                                            WarrantyExpressActivity.this.getSupportFragmentManager(), 0);
                                }
                            } else    {
                                Common.showAlertSimple(WarrantyExpressActivity.this, R.string.gu_no_results,
                                        WarrantyExpressActivity.this.getSupportFragmentManager(), 0);
                            }

                        }
                    });
                } else  {
                    Common.showAlertSimple(this, R.string.nv_select_power,
                            getSupportFragmentManager(), 0);
                }
                break;

            case R.id.gu_version:
                // Needs the power fields plus a power id, and a door unless the type is 2.
                if(checkVersionFields())    {
                    final BodyGetVersion b = new BodyGetVersion(
                            mIdGas, mBrand.getBrand(), mModel.getText().toString(),
                            String.valueOf(mModelType), mIdPower, 0, mIdType);

                    // The door number is sent only when a door is chosen and its id is not "6".
                    // Otherwise the 0 given to the constructor stays.
                    if(mDoorO != null && !mDoorO.getIdDoors().equals("6"))    {
                        b.setDoors(Integer.parseInt(mDoorO.getNumber()));
                    }

                    RestConn r = new RestConn();
                    r.makeConnAsync(this, "GloveBoxService/GetVersions", true, b, RespGetVersions.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            final RespGetVersions resp = (RespGetVersions) response;
                            // The version list is replaced, and the dialog opened, only for a
                            // non-empty response. Otherwise the same no-results alert is shown.
                            if (resp != null) {
                                if (resp.getVersions() != null && !resp.getVersions().isEmpty()) {
                                    mVersions = new ArrayList<>();
                                    mVersions.addAll(resp.getVersions());
                                    if(!mDialogVersion.isAdded())   {
                                        mDialogVersion.show(getSupportFragmentManager(), "");
                                        mDialogVersion.setCancelable(true);
                                    }
                                } else    {
                                    Common.showAlertSimple(WarrantyExpressActivity.this, R.string.gu_no_results,
                                            WarrantyExpressActivity.this.getSupportFragmentManager(), 0);
                                }
                            } else    {
                                Common.showAlertSimple(WarrantyExpressActivity.this, R.string.gu_no_results,
                                        WarrantyExpressActivity.this.getSupportFragmentManager(), 0);
                            }

                        }
                    });
                } else  {
                    Common.showAlertSimple(this, R.string.nv_select_version,
                            getSupportFragmentManager(), 0);
                }
                break;

            case R.id.gu_color:
                if(!mDialogColor.isAdded())   {
                    mDialogColor.show(getSupportFragmentManager(), "");
                    mDialogColor.setCancelable(true);
                }
                break;

            case R.id.gu_km:
                if(!mDialogKm.isAdded())   {
                    mDialogKm.show(getSupportFragmentManager(), "");
                    mDialogKm.setCancelable(true);
                }
                break;

            case R.id.bt_info:
                FlowController.startActivity(this, 20, false, null, false);
                break;

        }
    }

    /**
     * Type 2 skips the door check. For example, type 2 with mIdDoor = 0 passes once the other
     * fields are set.
     */
    private boolean checkVersionFields()    {
        return  mIdType != 0 && mIdGas != 0 && mBrand != null && mIdModel != 0 &&
                !TextUtils.isEmpty(mIdPower) &&
                (mIdType == 2 ||
                (mIdDoor != 0));
    }

    /**
     * The minimum needed before GetPowers can be called. These are also the base that
     * checkVersionFields adds to.
     */
    private boolean checkPowerFields() {
        return mIdType != 0 && mIdGas != 0 && mBrand != null && mIdModel != 0;
    }

    /**
     * Checks the km choice, the four owner text fields and the version code. Plate and vehicle are
     * checked by the other checks.
     */
    private boolean checkRestFields() {
        return mIdKm != 0 &&
                !TextUtils.isEmpty(mName.getText()) &&
                !TextUtils.isEmpty(mLastName.getText()) &&
                !TextUtils.isEmpty(mNif.getText()) &&
                !TextUtils.isEmpty(mZip.getText()) &&
                !TextUtils.isEmpty(mIdVersion);
    }

    /**
     * Packs every chosen id and the owner fields into one BodyActiveWarranty and posts it. Success
     * returns RESULT_OK to the caller.
     */
    private void addInfo()  {
        final BodyActiveWarranty body = new BodyActiveWarranty(
                mName.getText().toString(),
                mLastName.getText().toString(),
                mZip.getText().toString(),
                mNif.getText().toString(),
                mIdVehicle,
                mIdFormat,
                mPlateText,
                mIdBrand,
                mIdModel,
                mIdDoor,
                mIdPower,
                mPowerT.getText().toString(),
                mIdColor,
                mIdType,
                mIdVersion,
                mVersionT.getText().toString(),
                mIdGas,
                mIdKm);

        final RestConn r = new RestConn();
        r.makeConnAsync(this, "ServicesService/ActiveWarranty",
                true, body, RespStatus.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                final RespStatus r = (RespStatus)response;
                if(r != null)   {
                    // Status 1 closes the screen with RESULT_OK. Status 0 shows the connection
                    // error alert, and -1 shows the repeated plate alert. Any other status, or a
                    // null response, leaves the screen as it is with no message.
                    switch (r.getStatus())  {
                        case 1:
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case 0:
                            Common.showAlertSimple(WarrantyExpressActivity.this,
                                    R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                            break;
                        case -1:
                            Common.showAlertSimple(WarrantyExpressActivity.this,
                                    R.string.nv_plate_repeated, getSupportFragmentManager(), 0);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Takes the plate from one of two sources. If a format is chosen and boxes exist, the boxes
     * are used. Otherwise it falls back to the prefilled plate text. Returns false when neither
     * gives a plate.
     */
    private boolean checkPlate()    {
        boolean retval = false;
        if ((!TextUtils.isEmpty(mPlateType.getText()) &&
                    !LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlateType.getText()))
                    && mLinearPlate.getChildCount()>0) {
            mPlateText = "";
            int positionB = 0;
            for (int i = 0; i < mLinearPlate.getChildCount(); i++) {
                if (mLinearPlate.getChildAt(i) instanceof EditText) {
                    final EditText edit = (EditText) mLinearPlate.getChildAt(i);
                    // Each EditText child is matched to the box at the same position in mFormats
                    // and must hold exactly that box's length. For example, L(3), N(4) filled
                    // "ABC" and "1234" gives "ABC1234". "AB" in the first box sets mPlateText to
                    // null, logs the plate error event and fails.
                    if(edit.getText().length() != mFormats.get(positionB).getLength()) {
                        mPlateText = null;
                        Common.analytics(this, Events.EVENT_REGISTRO_USER_VEHICLE_PLATE_ERR, new ArrayMap<String, String>());
                        return false;
                    }
                    mPlateText += edit.getText().toString();
                    positionB++;
                }
            }

            retval = true;
        } else if(!TextUtils.isEmpty(mPlate.getText().toString()) &&
                !LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlate.getText().toString())) {
            mPlateText = mPlate.getText().toString();
            retval = true;
        }

        return retval;
    }

    /**
     * Request code 1 gets a listener that closes this screen. 1234512345 is left to the parent
     * class. Any other code gets null, and the alerts shown in this class use 0.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()){
            case 1:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };
                break;

            case 1234512345:
                retVal = super.getClickListener(dialog);
                break;
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar title is set again on every resume, from the language loader.
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(
                LanguageLoader.getInstance().get(getString(R.string.warranty_express_title)));
    }
}
