/*
 * Collects vehicle and driver details for an insurance comparison and posts them to the
 * "ServicesService/CompareInsurance" service. The fields start from an InsuranceInfoBasic passed
 * as the "infoIns" extra. Tapping a row opens a ListDialog, which gets its adapter and item
 * listener from getAdapter and getItemClickListener by request code. Each item listener stores the
 * chosen id, clears the values that depend on it and clicks the next row, so picks run type, fuel,
 * brand, model, doors, power, version, colour, country, plate type, partly depending on vehicle
 * type and the stored country preference. A plate format builds a row of input boxes whose last
 * box opens the carnet year dialog. LoadTask refills the lists on every onResume, GloveBoxService
 * fills power and version on demand, and save runs three checks before sending.
 */
package com.welmelio.wazypark.activity;

import android.content.Context;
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
import com.welmelio.wazypark.connection.bodyrequest.BodyComparatorPolicies;
import com.welmelio.wazypark.connection.bodyrequest.BodyGetPower;
import com.welmelio.wazypark.connection.bodyrequest.BodyGetVersion;
import com.welmelio.wazypark.connection.response.RespGetPowers;
import com.welmelio.wazypark.connection.response.RespGetVersions;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingPoliciesDialog;
import com.welmelio.wazypark.model.Box;
import com.welmelio.wazypark.model.Brand;
import com.welmelio.wazypark.model.Colour;
import com.welmelio.wazypark.model.Country;
import com.welmelio.wazypark.model.Door;
import com.welmelio.wazypark.model.Format;
import com.welmelio.wazypark.model.Fuel;
import com.welmelio.wazypark.model.InsuranceInfoBasic;
import com.welmelio.wazypark.model.Model;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.Power;
import com.welmelio.wazypark.model.VehicleType;
import com.welmelio.wazypark.model.Version;
import com.welmelio.wazypark.model.YearCarnetType;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

/**
 * Acts as the factory for its ListDialogs and AlertDialogs: the dialogs call back into getAdapter,
 * getItemClickListener and getClickListener, passing themselves so the request code can pick what
 * to return.
 */
public class InsuranceComparatorActivity extends AbstractActivity implements ListDialog.ListDialogFactory, AlertDialog.OnClickListenerDialogFactory {

    /**
     * Request codes identify each ListDialog in the getAdapter and getItemClickListener switches,
     * so every code must stay distinct, RQ_PLATE included.
     */
    private static final int RQ_BRAND = 4;
    private static final int RQ_MODEL = 7;
    private static final int RQ_COLOR = 3;
    private static final int RQ_GAS = 9;
    private static final int RQ_TYPE = 6;
    private static final int RQ_PAIS = 1;
    private static final int RQ_YEAR = 10;
    private static final int RQ_VERSION = 11;
    private static final int RQ_POWER = 12;
    private static final int RQ_DOOR = 13;

    private static final int RQ_PLATE = 2;

    /**
     * Lists read by getAdapter each time a dialog builds its adapter; LoadTask.onPostExecute
     * assigns most of them, while mPowers and mVersions come from the GloveBoxService responses.
     */
    private ArrayList<ObjetoFilter> mGasTypes;
    private ArrayList<ObjetoFilter> mVehicleTypes;
    private ArrayList<ObjetoFilter> mMotorBrands;
    private ArrayList<ObjetoFilter> mColors;
    private ArrayList<ObjetoFilter> mCountries;
    private ArrayList<ObjetoFilter> mDoors;
    private ArrayList<ObjetoFilter> mPowers;
    private ArrayList<ObjetoFilter> mVersions;
    private ArrayList<ObjetoFilter> mYears;
    /**
     * Full Brand objects, kept beside the ObjetoFilter list so that Common.filterModel can pick
     * the models for the current brand and vehicle type.
     */
    private ArrayList<Brand> mBrands;


    /**
     * Format id of the chosen plate layout, set by the plate dialog or by loadData and sent as a
     * string by addInfo.
     */
    private int mIdFormat = 0;

    /**
     * Selected country; the plate-type click and the RQ_PLATE adapter both need it non-null,
     * otherwise an alert is shown or no adapter is built.
     */
    private Country mPais;
    /**
     * Numeric ids use 0 for "not chosen", and checkPowerFields, checkVersionFields and
     * checkRestFields test for that value.
     */
    private int mIdColor = 0;
    private int mIdBrand = 0;
    private int mIdType = 0;
    private int mIdModel = 0;
    private int mIdGas = 0;
    private int mIdYear = 0;
    /**
     * Power and version ids are strings; they stay null until set, and TextUtils.isEmpty treats
     * null and "" alike, so both count as missing.
     */
    private String mIdPower;
    private String mIdVersion;
    private int mIdDoor = 0;

    /**
     * Boxes of the chosen plate format in layout order; checkPlate walks them in step with the
     * EditText children of mLinearPlate.
     */
    private ArrayList<Box> mFormats = new ArrayList<Box>();

    private Brand mBrand;
    /**
     * Plate text built by checkPlate just before addInfo sends it; checkPlate sets it to null when
     * a box has the wrong length.
     */
    private String mPlateText = "";

    private QTextView mType;
    private QTextView mGas;
    private QTextView mDoor;
    private QTextView mBrandT;
    private QTextView mModel;
    private QTextView mCountry;
    private QTextView mPlate;
    private QTextView mPowerT;
    private QTextView mColor;
    private QTextView mPlateType;
    private QTextView mVersionT;
    private QTextView mYearsT;

    private EditText mZip;
    private EditText mEditBirth;

    /**
     * State id used when the country has states; it starts at -1 and nothing in this class changes
     * it, so for such countries the plate dialog is refused with the nv_select_state alert.
     */
    private int mIdState = -1;

    private ListDialog mDialogBrand;
    private ListDialog mDialogType;
    private ListDialog mDialogCountry;
    private ListDialog mDialogColor;
    private ListDialog mDialogGas;
    private ListDialog mDialogPlate;
    private ListDialog mDialogModel;
    private ListDialog mDialogDoor;
    private ListDialog mDialogPower;
    private ListDialog mDialogVersion;
    private ListDialog mDialogYear;
    private ScrollView mScroll;
    /**
     * Count of editable plate boxes (types "L" and "N"), set by prepareIds before the boxes are
     * built; a box whose id is below this value passes focus on, and the box equal to it is the
     * last one.
     */
    private int mIds = 0;
    /**
     * Lets the last plate box open the year dialog once: the first time it is filled the flag
     * clears, so later edits do not reopen the dialog; a new vehicle type sets it back to true.
     */
    private boolean firstTextChanged = true;
    /**
     * Type string of the chosen model, sent with the power and version requests.
     */
    private String mModelType;
    private Power mPower;
    private Version mVersion;
    private Door mDoorO;
    /**
     * Created and shown by addInfo; every branch of the compare callback dismisses it.
     */
    LoadingPoliciesDialog mLoading;
    /**
     * Vehicle id taken from the loaded info and sent back unchanged in the compare request.
     */
    private int mIdVehicle;
    private LinearLayout mLinPower;
    private LinearLayout mLinVersion;
    private LinearLayout mLinearPlate;

    /**
     * Country pick: stores the country, resets the plate type text to its prompt and removes any
     * existing plate boxes. mPais is assigned before the click so the plate-type check already
     * sees the new country.
     */
    private AdapterView.OnItemClickListener mPaisItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView aux = (ListView) adapterView;
            Country pais = (Country) aux.getItemAtPosition(position);
            mCountry.setText(pais.getCountryName());
            mPlateType.setText(LanguageLoader.getInstance().get(getString(R.string.nv_plate_type)));
            mPais = pais;
            resetBoxes();
            mPlateType.performClick();

        }
    };

    /**
     * Model pick: stores id and type, then clears doors, power and version because they depend on
     * the model.
     */
    private AdapterView.OnItemClickListener mModelItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView aux = (ListView) adapterView;
            Model m = (Model) aux.getItemAtPosition(position);
            mModel.setText(m.getModel());
            // Integer.parseInt throws NumberFormatException if the model id is not a plain number.
            mIdModel = Integer.parseInt(m.getIdModel());
            mModelType = m.getType();
            String auxString = LanguageLoader.getInstance().get(InsuranceComparatorActivity.this, R.string.write_here);

            mIdDoor = 0;
            mIdPower = mIdVersion = "";
            // Vehicle type 2 takes the door entry numbered "0" from the loaded doors (the last
            // match wins if there are several) and locks the door row; other types unlock it and
            // open the door dialog at once.
            if (mIdType == 2) {
                UtilsLoader u = new UtilsLoader(mContext);
                ArrayList<Door> doors = u.getDoors();
                for (Door d : doors) {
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
                mDoor.setText(auxString);
                mDoor.setEnabled(true);

                mDoor.performClick();
            }

            // Power and version rows go back to the prompt, so a value from the previous model is
            // never shown.
            mPowerT.setText(auxString);
            mVersionT.setText(auxString);


        }
    };

    /**
     * Vehicle type pick: everything chosen after the type (brand, model, fuel, doors, power,
     * version) is cleared, because each later list is filtered by it.
     */
    private AdapterView.OnItemClickListener mTypeItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView aux = (ListView) adapterView;
            VehicleType v = (VehicleType) aux.getItemAtPosition(position);
            mType.setText(v.getType());
            mIdType = v.getIdType();
            String auxString = LanguageLoader.getInstance().get(InsuranceComparatorActivity.this, R.string.write_here);


            mBrand = null;
            mPower = null;
            mVersion = null;
            // Re-arms the last plate box so that completing it can open the year dialog again.
            firstTextChanged = true;
            mIdBrand = 0;
            mIdModel = 0;
            mIdGas = 0;
            mIdDoor = 0;
            mIdPower = "";
            mIdVersion = "";
            mModelType = "";


            mBrandT.setText(auxString);
            mModel.setText(auxString);
            mGas.setText(auxString);

            // Same door rule as in the model listener: type 2 gets the door numbered "0" and a
            // disabled row; other types get an empty, enabled row.
            if (mIdType == 2) {
                UtilsLoader u = new UtilsLoader(mContext);
                ArrayList<Door> doors = u.getDoors();
                for (Door d : doors) {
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
                mDoor.setText(auxString);
                mDoor.setEnabled(true);
            }

            mPowerT.setText(auxString);
            mVersionT.setText(auxString);

            // Continues the chain with the fuel dialog.
            mGas.performClick();

        }
    };

    /**
     * Plate format pick: rebuilds mLinearPlate from the format's boxes. "L" becomes a letter box,
     * "N" a digit box and "C" a fixed character; unknown types add nothing.
     */
    private AdapterView.OnItemClickListener mPlateItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView aux = (ListView) adapterView;
            Format format = (Format) aux.getItemAtPosition(position);
            mPlateType.setText(format.getExample());
            mIdFormat = format.getIdFormat();
            mFormats = format.getBoxes();
            // Input boxes sit 1 pixel apart; fixed characters use the wider margin from the
            // dimension resource.
            LinearLayout.LayoutParams paramsBox = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsBox.setMargins(1, 0, 0, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margin in pixels taken from the dimension resource.
            int dp = getResources().getDimensionPixelSize(R.dimen.test);
            params.setMargins(dp, 0, dp, 0);
            // Old boxes must go first and mIds must be counted before building, because each box
            // decides from mIds whether it is the last one.
            resetBoxes();
            prepareIds(format.getBoxes());

            // Only letter and digit boxes get ids, counted from 1. Example: boxes L(3), C("-"),
            // N(4) give mIds 2, a letter box with id 1, a separator without id and a digit box
            // with id 2; three letters move focus to box 2, and four digits there open the year
            // dialog.
            int id = 0;
            for (Box box : format.getBoxes()) {
                switch (box.getType()) {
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
                    default:
                        break;
                }
            }

            // Focuses the first child, scrolls the form to the bottom so the boxes are visible and
            // forces the soft keyboard open.
            if (mLinearPlate != null && mLinearPlate.getChildCount() > 0 && mLinearPlate.getChildAt(0) != null) {
                mLinearPlate.getChildAt(0).requestFocus();
                mScroll.fullScroll(View.FOCUS_DOWN);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null)
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    };

    /**
     * Colour pick continues the chain with the country dialog.
     */
    private AdapterView.OnItemClickListener mColorItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView aux = (ListView) adapterView;
            Colour color = (Colour) aux.getItemAtPosition(position);
            mColor.setText(color.getColour());
            mIdColor = color.getIdColour();
            mCountry.performClick();
        }
    };

    /**
     * Brand pick: stores the brand, then clears model, doors, power and version, which all depend
     * on it.
     */
    private AdapterView.OnItemClickListener mBrandItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView aux = (ListView) adapterView;
            mBrand = (Brand) aux.getItemAtPosition(position);
            mIdBrand = mBrand.getIdBrand();
            mBrandT.setText(mBrand.getBrand());

            String auxString = LanguageLoader.getInstance().get(InsuranceComparatorActivity.this, R.string.write_here);

            // The model row is clickable only when the brand has models; otherwise it shows "-"
            // and the model dialog cannot be opened from it.
            if (mBrand.getModel() != null && !mBrand.getModel().isEmpty()) {
                mModel.setText(auxString);
                mModel.setClickable(true);
            } else {
                mModel.setText("-");
                mModel.setClickable(false);
            }

            mPower = null;
            mVersion = null;

            mIdModel = 0;
            mIdDoor = 0;
            mIdPower = "";
            mModelType = "";
            mIdVersion = "";

            // Door handling matches the type and model listeners, so a type 2 vehicle keeps its
            // door entry numbered "0" after a brand change.
            if (mIdType == 2) {
                UtilsLoader u = new UtilsLoader(mContext);
                ArrayList<Door> doors = u.getDoors();
                for (Door d : doors) {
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
                mDoor.setText(auxString);
                mDoor.setEnabled(true);
            }



            mPowerT.setText(auxString);
            mVersionT.setText(auxString);


            // The model dialog opens by itself only when Common.getValPrefs returns "ES" for the
            // "country" key.
            if (Common.getValPrefs(mContext, "country", "ES", 3).equals("ES")) mModel.performClick();
        }
    };

    /**
     * Fuel pick: parses the fuel id as an int, then opens the brand dialog.
     */
    private AdapterView.OnItemClickListener mGasItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView aux = (ListView) adapterView;
            Fuel g = (Fuel) aux.getItemAtPosition(position);
            mGas.setText(g.getName());
            mIdGas = Integer.parseInt(g.getIdFuel());
            mBrandT.performClick();
        }
    };

    /**
     * Door pick: stores the Door object as well as its id, because the version request reads the
     * door number from mDoorO.
     */
    private AdapterView.OnItemClickListener mDoorItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView aux = (ListView) adapterView;
            Door m = (Door) aux.getItemAtPosition(position);
            mDoor.setText(m.getNumber());
            mIdDoor = Integer.parseInt(m.getIdDoors());
            mDoorO = m;
            String aux2 = LanguageLoader.getInstance().get(InsuranceComparatorActivity.this, R.string.write_here);

            // Power and version are cleared since the server lists depend on the doors.
            mPower = null;
            mVersion = null;
            mIdPower = mIdVersion = "";

            mPowerT.setText(aux2);
            mVersionT.setText(aux2);

            // With the "ES" country preference the power dialog comes next; otherwise power and
            // version are skipped and the colour dialog opens.
            if (Common.getValPrefs(mContext, "country", "ES", 3).equals("ES")) mPowerT.performClick();
            else {
                mColor.performClick();
            }

        }
    };

    /**
     * Power pick: clears the version, which depends on the power id, then opens the version
     * dialog.
     */
    private AdapterView.OnItemClickListener mPowerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView aux = (ListView) adapterView;
            mPower = (Power) aux.getItemAtPosition(position);
            mPowerT.setText(mPower.getPower());
            mIdPower = mPower.getId();

            String aux2 = LanguageLoader.getInstance().get(InsuranceComparatorActivity.this, R.string.write_here);

            mVersion = null;
            mIdVersion = "";
            mVersionT.setText(aux2);

            mVersionT.performClick();

        }
    };

    /**
     * Version pick: keeps the version code as the id sent on save, then moves on to colour.
     */
    private AdapterView.OnItemClickListener mVersionItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView aux = (ListView) adapterView;
            mVersion = (Version) aux.getItemAtPosition(position);
            mVersionT.setText(mVersion.getVersion());
            mIdVersion = mVersion.getCode();

            mColor.performClick();

        }
    };

    /**
     * Carnet year pick: stores the year id, then focuses the typed year field and forces the
     * keyboard open.
     */
    private AdapterView.OnItemClickListener mYearItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView aux = (ListView) adapterView;
            YearCarnetType m = (YearCarnetType) aux.getItemAtPosition(position);
            mYearsT.setText(m.getDescription());
            mIdYear = m.getIdYear();

            mEditBirth.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    };

    /**
     * initViews must run before loadData, since loadData writes into the views it looks up;
     * getExtras() is used without a null check, so the extras must be present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_insurance_comparator);
        super.onCreate(savedInstanceState);

        initViews();

        ArrayMap<String, String> params = new ArrayMap<>();
        Common.analytics(this, Events.EVENT_INS_COMPARATOR, params);

        InsuranceInfoBasic info = (InsuranceInfoBasic) getIntent().getExtras().get("infoIns");
        loadData(info);

        // The "foreign" extra hides the power and version rows, and the hidden rows also lift
        // their requirements in checkVersionFields and checkRestFields.
        if (getIntent().getExtras().getBoolean("foreign", false)) {
            mLinPower.setVisibility(View.GONE);
            mLinVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Copies a stored insurance record into fields and views; each part is applied only when
     * present, so missing parts keep their defaults of 0, null or the layout text.
     */
    private void loadData(InsuranceInfoBasic info) {
        mIdVehicle = info.getIdVehicle();

        // VEHICLE
        if (info.getVehicleType() != null) {
            mIdType = info.getVehicleType().getIdType();
            mType.setText(info.getVehicleType().getType());
        }

        // PLATE
        if (info.getPlate() != null) {
            // Country
            UtilsLoader u = new UtilsLoader(this);
            // Finds the country by id among all countries; if none matches, mPais stays null and
            // the plate-type click asks for a country.
            ArrayList<Country> countries = u.getCountries();
            for (Country c : countries) {
                if (c.getIdCountry() == info.getIdCountry()){
                    mPais = c;
                    mCountry.setText(c.getCountryName());
                }
            }

            // Plate
            mIdFormat = info.getPlate().getFormat().getIdFormat();
            mPlateType.setText(info.getPlate().getFormat().getExample());
            // A loaded plate is shown as text in mPlate; checkPlate falls back to this text when
            // no plate boxes were built.
            mPlate.setText(info.getPlate().getNumberPlate());
        }
        else {
            // Without a plate the text row is hidden, so a plate format has to be chosen before
            // save can pass checkPlate.
            mPlate.setVisibility(View.GONE);
        }

        // BASIC DATA
        if (!TextUtils.isEmpty(info.getYear())) mEditBirth.setText(info.getYear());

        if (info.getBrand() != null) {
            mBrand = info.getBrand();
            mIdBrand = info.getBrand().getIdBrand();
            mBrandT.setText(info.getBrand().getBrand());
            mModel.setText(LanguageLoader.getInstance().get(getString(R.string.write_here)));
            // Only the first model of the brand is used; if its id is not numeric the exception is
            // logged and mIdModel stays 0, which makes the version and power checks fail.
            if (info.getBrand().getModel() != null && !info.getBrand().getModel().isEmpty()) {
                mModel.setText(((Model) info.getBrand().getModel().get(0)).getModel());
                try {
                    mIdModel = Integer.parseInt(((Model) info.getBrand().getModel().get(0)).getIdModel());
                    mModelType = ((Model) info.getBrand().getModel().get(0)).getType();
                } catch (Exception e) {
                    Common.logError(e.toString());
                }
            }
        }

        if (info.getColour() != null) {
            mIdColor = info.getColour().getIdColour();
            mColor.setText(info.getColour().getColour());
        }

        // VERSION DATA
        if (info.getVersion() != null) {
            mVersion = info.getVersion();
            mVersionT.setText(info.getVersion().getVersion());
            mIdVersion = info.getVersion().getCode();
        }

        if (info.getYearCarnetType() != null) {
            mYearsT.setText(info.getYearCarnetType().getDescription());
            mIdYear = info.getYearCarnetType().getIdYear();
        }

        if (info.getFuel() != null) {
            mGas.setText(info.getFuel().getName());
            // Unlike the model id, the fuel id is parsed without a try block.
            mIdGas = Integer.parseInt(info.getFuel().getIdFuel());
        }

        if (info.getPower() != null) {
            mPower = info.getPower();
            mPowerT.setText(info.getPower().getPower());
            mIdPower = info.getPower().getId();
        }

        if (info.getDoors() != null) {
            mDoor.setText(info.getDoors().getNumber());
            // The Door object is kept too, so a loaded door number is sent with the version
            // request.
            mIdDoor = Integer.parseInt(info.getDoors().getIdDoors());
            mDoorO = info.getDoors();
        }

        // EXTRA
        if (!TextUtils.isEmpty(info.getZip())) mZip.setText(info.getZip());
    }

    private void initViews() {
        // Chained assignment: these five fields point to one shared empty list until LoadTask
        // replaces each one; mDoors, mYears and mBrands stay null until then.
        mGasTypes = mVehicleTypes = mMotorBrands = mColors = mCountries = new ArrayList<>();

        mType = (QTextView) findViewById(R.id.gu_veh_type);
        mCountry = (QTextView) findViewById(R.id.gu_country);
        mPlateType = (QTextView) findViewById(R.id.gu_plate_type);
        mPlate = (QTextView) findViewById(R.id.gu_plate);

        mEditBirth = (EditText) findViewById(R.id.gu_birth);
        mBrandT = (QTextView) findViewById(R.id.gu_brand);
        mModel = (QTextView) findViewById(R.id.gu_model);
        mZip = (QEditText) findViewById(R.id.gu_postal);

        mVersionT = (QTextView) findViewById(R.id.gu_version);
        mYearsT = (QTextView) findViewById(R.id.gu_year);
        mColor = (QTextView) findViewById(R.id.gu_color);
        mGas = (QTextView) findViewById(R.id.gu_gas_type);
        mDoor = (QTextView) findViewById(R.id.gu_doors);
        mPowerT = (QTextView) findViewById(R.id.gu_power);
        QTextView terms = (QTextView) findViewById(R.id.new_terms);

        mScroll = (ScrollView) findViewById(R.id.scroll);
        mLinearPlate = (LinearLayout) findViewById(R.id.lin_plate);
        mLinPower = (LinearLayout) findViewById(R.id.lin_power);
        mLinVersion = (LinearLayout) findViewById(R.id.lin_version);

        // Each dialog carries its request code, which is how the getAdapter and
        // getItemClickListener callbacks tell them apart.
        mDialogType = ListDialog.get(getString(R.string.nv_type), getString(R.string.nv_type_sub), RQ_TYPE, 1);
        mDialogCountry = ListDialog.get(getString(R.string.nv_country), getString(R.string.nv_country_sub), RQ_PAIS, 1, 1);
        mDialogColor = ListDialog.get(getString(R.string.nv_color), getString(R.string.nv_color_sub), RQ_COLOR, 1);
        mDialogBrand = ListDialog.get(getString(R.string.nv_brand), getString(R.string.nv_brand_sub), RQ_BRAND, 1, 1);
        mDialogGas = ListDialog.get(getString(R.string.gu_gas), getString(R.string.gu_gas_sub), RQ_GAS, 1);
        mDialogModel = ListDialog.get(getString(R.string.nv_model), "", RQ_MODEL, 1, 1);
        mColor.requestFocus();
        mDialogPlate = ListDialog.get(getString(R.string.nv_plate), getString(R.string.nv_plate_type_sub), RQ_PLATE, 1);
        mDialogDoor = ListDialog.get(getString(R.string.gu_doors), "", RQ_DOOR, 1);
        mDialogPower = ListDialog.get(getString(R.string.gu_power), "", RQ_POWER, 1);
        mDialogVersion = ListDialog.get(getString(R.string.gu_veh_version), "", RQ_VERSION, 1);
        mDialogYear = ListDialog.get(getString(R.string.gu_carnet_year), "", RQ_YEAR, 1);


        // The terms link is shown only when the "conditions" extra is 0 or missing.
        if (getIntent().getExtras().getInt("conditions", 0) == 0) terms.setVisibility(View.VISIBLE);
    }

    /**
     * ListDialogs get no extra click listener from this class.
     */
    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        return null;

    }

    /**
     * BaseAdapter de ListDialog que define el Base adapter asociado a cada dialog
     * @param dialog el ListDialog para el cual retornaremos el BaseAdapter
     * @return BaseAdapter
     */
    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        // Builds a fresh adapter each time a dialog asks, so it always reflects the lists present
        // at that moment; an unknown code, or RQ_PLATE with no country, yields null.
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()) {

            case RQ_TYPE:
                retVal = new AdapterListDialog(this, mVehicleTypes, 1);
                break;

            case RQ_BRAND:
                retVal = new AdapterFilterList(this, mMotorBrands);
                break;
            case RQ_PAIS:
                retVal = new AdapterFilterList(this, mCountries);
                break;
            case RQ_COLOR:
                retVal = new AdapterListDialog(this, mColors, 1);
                break;
            case RQ_PLATE:
                if (mPais != null) {
                    // Plate formats are filtered by country, and for countries with states also by
                    // mIdState, through Common.filter.
                    if (mPais.isStates()) {
                        retVal = new AdapterListDialog(this, Common.filter(this, mPais.getIdCountry(), 3, mIdState), 3);
                    } else {
                        retVal = new AdapterListDialog(this, Common.filter(this, mPais.getIdCountry(), 1, 0), 3);
                    }
                }
                break;
            case RQ_GAS:
                retVal = new AdapterListDialog(this, mGasTypes, 1);
                break;
            case RQ_MODEL:
                // Needs mBrand non-null; the gu_model click shows the dialog only after a brand is
                // set.
                retVal = new AdapterFilterList(this, Common.filterModel(mBrand.getIdBrand(), mIdType, mBrands));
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
            case RQ_YEAR:
                retVal = new AdapterListDialog(this, mYears, 1);
                break;

        }
        return retVal;
    }

    /**
     * Implementación necesaria por el ListDialog
     * @param dialog el ListDialog dueño de este listener
     * @return OnItemClickListener
     */
    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        // Maps each request code to its item listener; codes not listed get null.
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_BRAND:
                retVal = mBrandItemListener;
                break;
            case RQ_COLOR:
                retVal = mColorItemListener;
                break;
            case RQ_PAIS:
                retVal = mPaisItemListener;
                break;
            case RQ_PLATE:
                retVal = mPlateItemListener;
                break;
            case RQ_TYPE:
                retVal = mTypeItemListener;
                break;
            case RQ_GAS:
                retVal = mGasItemListener;
                break;
            case RQ_MODEL:
                retVal = mModelItemListener;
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
            case RQ_YEAR:
                retVal = mYearItemListener;
                break;

        }
        return retVal;
    }

    /**
     * Adds one numeric plate box. Width in ems: length above 3 gives length minus 1, length 1
     * gives 2, others give length; for example 4 gives 3 ems and 2 gives 2 ems. The LengthFilter
     * stops input at the box length.
     */
    private void addDigitBox(LinearLayout lin, final int length, LinearLayout.LayoutParams params, final int id) {
        final EditText edit = new EditText(getApplicationContext());

        edit.setLayoutParams(params);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
        if (length > 3) {
            edit.setEms(length - 1);
        } else {
            if (length == 1) {
                edit.setEms(length + 1);
            } else {
                edit.setEms(length);
            }
        }
        edit.setGravity(Gravity.CENTER);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        edit.setFilters(filters);
        edit.setTextColor(ContextCompat.getColor(this, R.color.morado_medio));
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The view id is the box's position among input boxes, which lets the watchers reach the
        // next box through findViewById(id + 1).
        edit.setId(id);

        // A box that is not last moves focus to the next box as soon as it holds length
        // characters.
        if (id < mIds) {
            edit.setNextFocusDownId(id + 1);
            TextWatcher tw = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }
                @Override
                public void afterTextChanged(Editable arg0) {
                    if (arg0.length() == length)
                        findViewById(id + 1).requestFocus();


                }
            };
            edit.addTextChangedListener(tw);
        }
        else {
            TextWatcher tw = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }
                @Override
                public void afterTextChanged(Editable arg0) {
                    // The last box hides the keyboard and opens the year dialog once per type
                    // choice, guarded by firstTextChanged.
                    if (arg0.length() == length && firstTextChanged) {
                        firstTextChanged = false;
                        Functions.hideKeyBoard(mContext, edit);
                        mYearsT.performClick();
                    }
                }
            };
            edit.addTextChangedListener(tw);
        }

        lin.addView(edit);
    }

    /**
     * Adds one letter plate box with the same sizing as the digit box, but limited to letters and
     * shown in capitals.
     */
    private void addLetterBox(LinearLayout lin, final int length, LinearLayout.LayoutParams params, final int id) {
        final EditText edit = new EditText(getApplicationContext());

        edit.setLayoutParams(params);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setAllCaps(true);

        edit.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
        if (length > 3) {
            edit.setEms(length - 1);
        } else {
            if (length == 1) {
                edit.setEms(length + 1);
            } else {
                edit.setEms(length);
            }
        }
        edit.setGravity(Gravity.CENTER);
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(length);
        edit.setTextColor(ContextCompat.getColor(this, R.color.morado_medio));
        // Solo admite letras
        InputFilter alphaNumericFilter = new InputFilter() {
            @Override
            public CharSequence filter( CharSequence source, int start, int end,
                                        Spanned dest, int dstart, int dend) {
                String s = "";
                for (int k = start; k < end; k++) {
                    if (!Character.isLetter(source.charAt(k))) {
                        return s;
                    }
                }
                return null;
            }
        };
        filters[1] = alphaNumericFilter;
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edit.setFilters(filters);
        edit.setId(id);

        if (id < mIds) {
            edit.setNextFocusDownId(id + 1);
            TextWatcher tw = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }
                @Override
                public void afterTextChanged(Editable arg0) {
                    // findViewById(id) resolves to this same box; rewriting it in upper case calls
                    // the watcher again, but that second pass finds no lower case, so it stops.
                    // The cursor is then moved to the end.
                    EditText ed = ((EditText) InsuranceComparatorActivity.this.findViewById(id));
                    String s = arg0.toString();
                    if (!s.equals(s.toUpperCase())) {
                        s = s.toUpperCase();
                        ed.setText(s);
                        ed.setSelection(ed.getText().length());
                    }
                    // After upper-casing, a full box passes focus on exactly as digit boxes do.
                    if (arg0.length() == length)
                        findViewById(id + 1).requestFocus();
                }
            };
            edit.addTextChangedListener(tw);
        }
        else {
            TextWatcher tw = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }
                @Override
                public void afterTextChanged(Editable arg0) {
                    EditText ed = ((EditText) InsuranceComparatorActivity.this.findViewById(id));
                    String s = arg0.toString();
                    if (!s.equals(s.toUpperCase())) {
                        s = s.toUpperCase();
                        ed.setText(s);
                        ed.setSelection(ed.getText().length());
                    }
                    // Same last-box rule as digit boxes: the year dialog opens only the first time
                    // the box fills.
                    if (arg0.length() == length && firstTextChanged) {
                        firstTextChanged = false;
                        Functions.hideKeyBoard(mContext, edit);
                        mYearsT.performClick();
                    }
                }
            };
            edit.addTextChangedListener(tw);
        }

        lin.addView(edit);
    }
    /**
     * Adds a fixed separator as a disabled, transparent EditText without an id, so it sits outside
     * the focus chain. Being an EditText, it is still removed by resetBoxes and still walked by
     * checkPlate.
     */
    private void addOtherBox(LinearLayout lin, String chars, LinearLayout.LayoutParams params) {
        EditText tv = new EditText(getApplicationContext());
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
        tv.setText(chars);
        tv.setEnabled(false);
        tv.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        lin.addView(tv);
    }
    /**
     * Removes every EditText child from mLinearPlate, then clears and hides the plate text row, so
     * boxes replace any loaded plate.
     */
    private void resetBoxes() {
        ArrayList<String> positions = new ArrayList<String>();

        // leemos todos los IDs de editext a eliminar
        int i;
        for (i = 0; i < mLinearPlate.getChildCount(); i++) {
            if (mLinearPlate.getChildAt(i) instanceof EditText) {
                positions.add(String.valueOf(i));
            }
        }
        // eliminamos los editext en orden inverso, para no borrar ids a medida que se eliminan instancias.

        if (positions.size() > 0) {
            // Removes from the highest index down so earlier indexes stay valid; for children at
            // 0, 1 and 2 it removes 2, then 1, then 0.
            for (i = positions.size(); i > 0; i--) {
                int j = Integer.parseInt(positions.get(i - 1));
                mLinearPlate.removeViewAt(j);
            }
        }
        mPlate.setText("");
        mPlate.setVisibility(View.GONE);
    }

    /**
     * Counts letter and digit boxes into mIds; "C" and unknown types are not counted. Example: L,
     * C, N gives 2.
     */
    private void prepareIds(ArrayList<Box> boxes) {
        mIds = 0;
        for (Box box: boxes) {
            if (box.getType().equals("L")) {
                mIds++;
            } else if (box.getType().equals("N")) {
                mIds++;
            }
        }
    }

    /**
     * Handles clicks on form rows and buttons. Each dialog is shown only if not already added,
     * which prevents a second copy when clicks chain quickly.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.gu_country:
                if (!mDialogCountry.isAdded()) {
                    mDialogCountry.show(getSupportFragmentManager(), "");
                    mDialogCountry.setCancelable(true);
                }
                break;
            case R.id.gu_plate_type:

                // The plate dialog needs a country; for a country with states it also needs
                // mIdState other than -1.
                if (mPais != null) {
                    if (mPais.isStates()) {
                        if (mIdState != -1) {
                            if (!mDialogPlate.isAdded()) {
                                mDialogPlate.show(getSupportFragmentManager(), "");
                                mDialogPlate.setCancelable(true);
                            }
                        } else
                            Common.showAlertSimple(this, R.string.nv_select_state, getSupportFragmentManager(), 0);
                    } else {
                        if (!mDialogPlate.isAdded()) {
                            mDialogPlate.show(getSupportFragmentManager(), "");
                            mDialogPlate.setCancelable(true);
                        }
                    }
                } else
                    Common.showAlertSimple(this, R.string.nv_select_country, getSupportFragmentManager(), 0);


                break;
            case R.id.gu_plate:

                Common.showAlertSimple(this, R.string.gu_change_plate, getSupportFragmentManager(), 0);

                break;
            case R.id.new_terms: {
                Bundle b = new Bundle();
                b.putString("url", LanguageLoader.getInstance().get(mContext, R.string.splash_url_terms));
                b.putString("titleWeb", LanguageLoader.getInstance().get(getString(R.string.s_terms)));
                FlowController.startActivity(this, 2, false, b, false);
                break;
            }


            case R.id.save:
                Common.analytics(this, Events.EVENT_GUANTERA_COCHES_GUARDAR, new ArrayMap<String, String>());

                // The checks short-circuit left to right; checkPlate runs first and also builds
                // mPlateText, which addInfo then sends.
                if (checkPlate() && checkVersionFields() && checkRestFields()) {
                    addInfo();
                } else
                    Common.showAlertSimple(this, R.string.fill_fields, getSupportFragmentManager(), 0);
                break;

            case R.id.gu_veh_type:
                if (!mDialogType.isAdded()) {
                    mDialogType.show(getSupportFragmentManager(), "");
                    mDialogType.setCancelable(true);
                }
                break;

            case R.id.gu_gas_type:
                if (!mDialogGas.isAdded()) {
                    mDialogGas.show(getSupportFragmentManager(), "");
                    mDialogGas.setCancelable(true);
                }
                break;

            case R.id.gu_brand:
                if (!mDialogBrand.isAdded()) {
                    mDialogBrand.show(getSupportFragmentManager(), "");
                    mDialogBrand.setCancelable(true);
                }
                break;

            case R.id.gu_model:
                if (mBrand != null) {
                    if (!mDialogModel.isAdded()) {
                        mDialogModel.show(getSupportFragmentManager(), "");
                        mDialogModel.setCancelable(true);
                    }
                } else
                    Common.showAlertSimple(this, R.string.nv_select_brand, getSupportFragmentManager(), 0);


                break;
            case R.id.gu_doors:
                if (!mDialogDoor.isAdded()) {
                    mDialogDoor.show(getSupportFragmentManager(), "");
                    mDialogDoor.setCancelable(true);
                }
                break;
            case R.id.gu_power:
                // Power list request: needs type, fuel, brand and model. A non-empty reply
                // replaces mPowers and opens the dialog; a null or empty reply shows
                // gu_no_results.
                if (checkPowerFields()) {
                    BodyGetPower b = new BodyGetPower(mIdGas, mBrand.getBrand(), mModel.getText().toString(), String.valueOf(mModelType), mIdType);
                    final RestConn r = new RestConn();
                    r.makeConnAsync(this, "GloveBoxService/GetPowers", true, b, RespGetPowers.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespGetPowers r = (RespGetPowers) response;
                            if (r != null) {
                                // mPowers is replaced only on a non-empty reply, so after an empty
                                // one the dialog would still show the previous list.
                                if (r.getPowers() != null && !r.getPowers().isEmpty()) {
                                    mPowers = new ArrayList<>();
                                    mPowers.addAll(r.getPowers());
                                    if (!mDialogPower.isAdded()) {
                                        mDialogPower.show(getSupportFragmentManager(), "");
                                        mDialogPower.setCancelable(true);
                                    }

                                } else
                                    Common.showAlertSimple(InsuranceComparatorActivity.this, R.string.gu_no_results, getSupportFragmentManager(), 0);
                            } else
                                Common.showAlertSimple(InsuranceComparatorActivity.this, R.string.gu_no_results, getSupportFragmentManager(), 0);
                        }

                    });
                } else Common.showAlertSimple(this, R.string.nv_select_power, getSupportFragmentManager(), 0);
                break;

            // Version list request: needs everything checkVersionFields checks and sends the
            // chosen power id; its reply is handled like the power reply.
            case R.id.gu_version:
                if (checkVersionFields()) {
                    // mDoorO comes from the door numbered "0" for type 2, otherwise from the door
                    // dialog. Without it, no door number is sent.
                    BodyGetVersion b = new BodyGetVersion(mIdGas, mBrand.getBrand(), mModel.getText().toString(), String.valueOf(mModelType), mIdPower, 0, mIdType);
                    if (mDoorO != null && !mDoorO.getIdDoors().equals("6"))
                        b.setDoors(Integer.parseInt(mDoorO.getNumber()));
                    final RestConn r = new RestConn();
                    r.makeConnAsync(this, "GloveBoxService/GetVersions", true, b, RespGetVersions.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespGetVersions r = (RespGetVersions) response;
                            if (r != null) {
                                if (r.getVersions() != null && !r.getVersions().isEmpty()) {
                                    mVersions = new ArrayList<>();
                                    mVersions.addAll(r.getVersions());
                                    if (!mDialogVersion.isAdded()) {
                                        mDialogVersion.show(getSupportFragmentManager(), "");
                                        mDialogVersion.setCancelable(true);
                                    }

                                } else
                                    Common.showAlertSimple(InsuranceComparatorActivity.this, R.string.gu_no_results, getSupportFragmentManager(), 0);
                            } else
                                Common.showAlertSimple(InsuranceComparatorActivity.this, R.string.gu_no_results, getSupportFragmentManager(), 0);
                        }

                    });
                } else Common.showAlertSimple(this, R.string.nv_select_version, getSupportFragmentManager(), 0);
                break;
            case R.id.gu_color:
                if (!mDialogColor.isAdded()) {
                    mDialogColor.show(getSupportFragmentManager(), "");
                    mDialogColor.setCancelable(true);
                }
                break;
            case R.id.gu_year:
                if (!mDialogYear.isAdded()) {
                    mDialogYear.show(getSupportFragmentManager(), "");
                    mDialogYear.setCancelable(true);
                }
                break;
            case R.id.bt_info:
                FlowController.startActivity(this, 20, false, null, false);
                break;


        }
    }

    /**
     * Serves both as the gate for the version request and as part of the save check, so any change
     * here affects both.
     */
    private boolean checkVersionFields() {
        // Vehicle type 2 needs no door selection. The other types need mIdDoor other than 0.
        // Power is needed only while its row shows ("foreign" hides it).
        return mIdType != 0 && mIdGas != 0 && mBrand != null && mIdModel != 0 && (!TextUtils.isEmpty(mIdPower) || mLinPower.getVisibility() == View.GONE) && (mIdType == 2 || mIdDoor != 0);
    }

    /**
     * Same as checkVersionFields without power and doors; mBrand must be non-null because the
     * power request reads its brand name.
     */
    private boolean checkPowerFields() {
        return mIdType != 0 && mIdGas != 0 && mBrand != null && mIdModel != 0;
    }

    /**
     * mEditBirth holds the year entered by the user. mIdVersion must be set unless "foreign"
     * hides the version row.
     */
    private boolean checkRestFields() {
        // mIdYear comes from the year dialog or the loaded info; the typed year and the zip code
        // must also be non-empty.
        return mIdYear != 0 && !TextUtils.isEmpty(mEditBirth.getText()) && !TextUtils.isEmpty(mZip.getText()) && (!TextUtils.isEmpty(mIdVersion) || mLinVersion.getVisibility() == View.GONE);
    }

    /**
     * Sends every current field in the argument order of BodyComparatorPolicies; power and version
     * go as both id and displayed text, and numeric ids go as strings, so an unset one is sent as
     * "0".
     */
    private void addInfo() {

        BodyComparatorPolicies body = new BodyComparatorPolicies(String.valueOf(mIdVehicle),  mZip.getText().toString(), mEditBirth.getText().toString(), String.valueOf(mIdYear),
            String.valueOf(mIdFormat), mPlateText, String.valueOf(mIdBrand), String.valueOf(mIdModel), String.valueOf(mIdDoor), mIdPower, mPowerT.getText().toString(),
            String.valueOf(mIdColor), String.valueOf(mIdType), mIdVersion, mVersionT.getText().toString(), String.valueOf(mIdGas));

        RestConn r = new RestConn();

        r.makeConnAsync(this, "ServicesService/CompareInsurance", false, body, RespStatus.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespStatus r = (RespStatus) response;
                if (r != null){
                    // Status -1 and 0 show an alert. Status 1 closes the screen with RESULT_OK
                    // only when the "insList" extra is true. Any other status only closes the
                    // loading dialog.
                    switch (r.getStatus()) {
                        case -1:
                            mLoading.dismiss();
                            Common.showAlertSimple(InsuranceComparatorActivity.this, R.string.nv_plate_repeated, getSupportFragmentManager(), 0);
                            break;
                        case 0:
                            mLoading.dismiss();
                            Common.showAlertSimple(InsuranceComparatorActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                            break;
                        case 1:
                            mLoading.dismiss();
                            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("insList", false)) {
                                setResult(RESULT_OK);
                                finish();
                            }
                            break;
                        default:
                            mLoading.dismiss();
                            break;
                    }
                } else {
                    // A null response only closes the loading dialog, with no alert.
                    mLoading.dismiss();
                }
            }
        });

        // The loading dialog is created and shown right after the request is started and cannot be
        // cancelled by the user.
        mLoading = new LoadingPoliciesDialog();
        mLoading.setCancelable(false);
        mLoading.show(getSupportFragmentManager(), "");


    }

    /**
     * Builds mPlateText and reports whether the plate is complete. With boxes present, each
     * EditText's text must match the length of its Box at the same position, and texts are joined
     * in order; for example boxes L(3) and N(4) holding "ABC" and "1234" give "ABC1234". A short
     * box gives null, false and an analytics event.
     */
    private boolean checkPlate() {
        boolean isOK = true;
        if (!TextUtils.isEmpty(mPlateType.getText()) && !LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlateType.getText()) && mLinearPlate.getChildCount() > 0) {
            mPlateText = "";
            int boxIndex = 0;
            for (int i = 0; i < mLinearPlate.getChildCount(); i++) {
                if (mLinearPlate.getChildAt(i) instanceof EditText) {
                    EditText edit = (EditText) mLinearPlate.getChildAt(i);
                    // boxIndex counts separator boxes too, since they are EditTexts, which keeps
                    // it in step with mFormats as long as every Box produced a child.
                    if (edit.getText().length() == mFormats.get(boxIndex).getLength()) {
                        mPlateText += edit.getText().toString();
                    }
                    else {
                        mPlateText = null;
                        isOK = false;
                        Common.analytics(this, Events.EVENT_REGISTRO_USER_VEHICLE_PLATE_ERR, new ArrayMap<String, String>());
                        break;
                    }
                    boxIndex++;
                }
            }
        }
        else if (!TextUtils.isEmpty(mPlate.getText().toString()) && !LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlate.getText().toString())) {
            // Without boxes, the plate loaded into mPlate is used as long as it is not the prompt
            // text.
            mPlateText = mPlate.getText().toString();
        }

        else isOK = false;
        return isOK;
    }

    /**
     * AlertDialog request code 1 closes the screen, 1234512345 uses the parent's listener, and any
     * other code gets null.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {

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

        // Runs LoadTask on every resume, so the lists are replaced each time the screen returns.
        LoadTask load = new LoadTask();
        load.execute();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.ins_comp_title)));
    }


    /**
     * Fills the selection lists on a background thread and assigns them on the main thread when
     * done; dialogs read the fields whenever they build their adapters.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Filled in doInBackground and handed over to the activity fields only in onPostExecute.
         */
        private ArrayList<ObjetoFilter> vehicleTypes;
        private ArrayList<ObjetoFilter> countries;
        private ArrayList<ObjetoFilter> colors;
        private ArrayList<ObjetoFilter> gasTypes;
        private ArrayList<ObjetoFilter> motorBrands;
        private ArrayList<ObjetoFilter> doors;
        private ArrayList<ObjetoFilter> years;
        private ArrayList<Brand> brands;

        /**
         * Reads every list through UtilsLoader off the main thread; the result is always true and
         * is not used.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {

            UtilsLoader u = new UtilsLoader(mContext);

            vehicleTypes = new ArrayList<>();
            vehicleTypes.addAll(u.getVehicleTypes());

            countries = new ArrayList<>();
            countries.addAll(u.getCountries());

            colors = new ArrayList<>();
            colors.addAll(u.getColours());

            gasTypes = new ArrayList<>();
            gasTypes.addAll(u.getFuelTypes());

            motorBrands = new ArrayList<>();

            // brands keeps the returned Brand list for model filtering, while motorBrands receives
            // a second call's results in an ObjetoFilter list for the brand dialog.
            brands = u.getMotorBrands();

            motorBrands.addAll(u.getMotorBrands());

            doors = new ArrayList<>();
            doors.addAll(u.getDoors());

            years = new ArrayList<>();
            years.addAll(u.getYearsCarnet());

            return true;
        }

        /**
         * Runs on the main thread, so swapping the fields here cannot race with adapters that are
         * built on the main thread.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            mVehicleTypes = vehicleTypes;
            mCountries = countries;
            mColors = colors;
            mGasTypes = gasTypes;
            mMotorBrands = motorBrands;
            mBrands = brands;
            mDoors = doors;
            mYears = years;
        }
    }
}
