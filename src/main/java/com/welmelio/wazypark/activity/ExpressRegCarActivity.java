/*
 * Android activity that collects a licence plate and, when the intent extra "parkingInfo" is true,
 * also a brand, model and colour, then sends them to a REST service. Choices come from ListDialog
 * instances, which call back into getAdapter and getItemClickListener keyed by request code.
 * Picking a country opens the plate-format dialog, and picking a format builds one input box per
 * Box of that format. Filling each box moves focus to the next, and filling the last one opens the
 * brand dialog. That leads on to model and colour. On each resume, LoadTask refills the country,
 * colour and brand lists that the adapters read.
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
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterFilterList;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyAddUpdateVehicle;
import com.welmelio.wazypark.connection.response.RespAddVehicle;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.Box;
import com.welmelio.wazypark.model.Brand;
import com.welmelio.wazypark.model.Colour;
import com.welmelio.wazypark.model.Country;
import com.welmelio.wazypark.model.Format;
import com.welmelio.wazypark.model.Model;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

/**
 * Both dialog factory interfaces are served here: dialogs pass themselves in and get back an
 * adapter or listener chosen by their request code.
 */
public class ExpressRegCarActivity extends AbstractActivity implements ListDialog.ListDialogFactory, AlertDialog.OnClickListenerDialogFactory {
    private LinearLayout mLinearPlate;
    /**
     * Boxes of the currently chosen plate format, in display order; checkPlate reads the expected
     * length of each box from here.
     */
    private ArrayList<Box> mFormats = new ArrayList<>();
    private QTextView mCountry, mPlateType, mPlate, mBrand, mModel, mColor;
    private ArrayList<ObjetoFilter> mCountries, mColors, mMotorBrands;
    private ListDialog mDialogCountry, mDialogPlate, mDialogBrand, mDialogModel, mDialogColor;
    private ScrollView mScroll;
    private Country mPais;
    /**
     * A value of 0 means nothing chosen for format, colour, brand and model, and -1 means no state
     * chosen. mIds holds the number of editable plate boxes, so the box whose view id equals mIds
     * is the last one.
     */
    private int mIdFormat = 0, mIdColor = 0, mIdBrand = 0, mIdModel = 0, mIdState = -1, mIds = 0;
    /**
     * Filled by checkPlate just before sending; it is the concatenated text of the plate boxes or
     * the text of mPlate.
     */
    private String mPlateText = "";
    /**
     * Guards the jump to the brand dialog so it happens only the first time the last box is filled
     * in this activity instance, since nothing shown resets it to true.
     */
    private boolean firstTextChanged = true;
    private ArrayList<Brand> mBrands;

    /**
     * Request codes tie each ListDialog to its adapter and item listener in the factory methods
     * below.
     */
    private static final int RQ_PAIS = 1;
    private static final int RQ_PLATE = 2;
    private static final int RQ_COLOR = 3;
    private static final int RQ_BRAND = 4;
    private static final int RQ_MODEL = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_express_reg_car);
        super.onCreate(savedInstanceState);
        initViews();
        Common.analytics(this, Events.EVENT_MULTAS_EXPRESS, new ArrayMap<>());
    }

    private void initViews() {
        mCountries = new ArrayList<>();
        mCountry = (QTextView) this.findViewById(R.id.gu_country);
        mPlateType = (QTextView) this.findViewById(R.id.gu_plate_type);
        mPlate = (QTextView) this.findViewById(R.id.gu_plate);
        mBrand = (QTextView) this.findViewById(R.id.nv_brand);
        mModel = (QTextView) this.findViewById(R.id.nv_model);
        mColor = (QTextView) this.findViewById(R.id.nv_color);
        mScroll = (ScrollView) findViewById(R.id.scroll);
        mLinearPlate = (LinearLayout) this.findViewById(R.id.lin_plate);
        LinearLayout lin_brand = (LinearLayout) this.findViewById(R.id.lin_brand);
        LinearLayout lin_model = (LinearLayout) this.findViewById(R.id.lin_model);
        LinearLayout lin_color = (LinearLayout) this.findViewById(R.id.lin_color);
        // The brand, model and colour rows and their dialogs exist only in "parkingInfo" mode.
        // Otherwise those three dialog fields stay null, which is why onClick checks mDialogBrand
        // for null.
        if (getIntent().getBooleanExtra("parkingInfo", false)) {
            lin_brand.setVisibility(View.VISIBLE);
            lin_model.setVisibility(View.VISIBLE);
            lin_color.setVisibility(View.VISIBLE);
            mDialogColor = ListDialog.get(getString(R.string.nv_color), getString(R.string.nv_color_sub), RQ_COLOR, 1);
            mDialogBrand = ListDialog.get(getString(R.string.nv_brand), getString(R.string.nv_brand_sub), RQ_BRAND, 1, 1);
            mDialogModel = ListDialog.get(getString(R.string.nv_model), "", RQ_MODEL, 1, 1);
        } else {
            lin_brand.setVisibility(View.GONE);
            lin_model.setVisibility(View.GONE);
            lin_color.setVisibility(View.GONE);
        }
        mDialogCountry = ListDialog.get(getString(R.string.nv_country), getString(R.string.nv_country_sub), RQ_PAIS, 1, 1);
        mDialogPlate = ListDialog.get(getString(R.string.nv_plate), getString(R.string.nv_plate_type_sub), RQ_PLATE, 1);
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        // List dialogs get no extra click handler; selections are handled by the item listeners.
        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_PAIS:
                retVal = new AdapterFilterList(this, mCountries);
                break;
            case RQ_PLATE:
                // With no country chosen yet, no adapter is built for the plate dialog; onClick
                // also refuses to open it in that case.
                if (mPais != null) {
                    // Countries with states filter formats by the chosen state in mIdState, while
                    // others use a fixed filter with 0.
                    if (mPais.isStates()) {
                        retVal = new AdapterListDialog(this, Common.filter(this, mPais.getIdCountry(), 3, mIdState), 3);
                    } else {
                        retVal = new AdapterListDialog(this, Common.filter(this, mPais.getIdCountry(), 1, 0), 3);
                    }
                }
                break;
            case RQ_COLOR:
                retVal = new AdapterListDialog(this, mColors, 1);
                break;
            case RQ_BRAND:
                retVal = new AdapterFilterList(this, mMotorBrands);
                break;
            case RQ_MODEL:
                // Only the models belonging to the brand chosen in mIdBrand are listed, taken from
                // the full brand list loaded by LoadTask.
                retVal = new AdapterFilterList(this, Common.filterModel(mIdBrand,1,mBrands));
                break;
        }
        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_PAIS:
                retVal = this.mPaisItemListener;
                break;
            case RQ_PLATE:
                retVal = this.mPlateItemListener;
                break;
            case RQ_COLOR:
                retVal = this.mColorItemListener;
                break;
            case RQ_BRAND:
                retVal = this.mBrandItemListener;
                break;
            case RQ_MODEL:
                retVal = this.mModelItemListener;
                break;
        }
        return retVal;
    }

    /**
     * A new country invalidates the previous format, so the placeholder text is restored and any
     * plate boxes are removed. The plate-type view is then clicked so the user goes straight on to
     * choosing a format.
     */
    private AdapterView.OnItemClickListener mPaisItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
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
     * Rebuilds the plate input row for the chosen format. Letter boxes ("L") and digit boxes ("N")
     * are editable and get ids 1, 2, 3 in order. Separator boxes ("C") get no id and are fixed
     * text. For example, boxes N(4), C("-"), L(3) give a digit box with id 1, a separator, and a
     * letter box with id 2, with mIds equal to 2.
     */
    private AdapterView.OnItemClickListener mPlateItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            ListView list = (ListView) parent;
            Format format = (Format) list.getItemAtPosition(position);
            mPlateType.setText(format.getExample());
            mIdFormat = format.getIdFormat();
            mFormats = format.getBoxes();
            int id = 0;
            LinearLayout.LayoutParams paramsBox = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsBox.setMargins(1, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margin in pixels taken from the dimension resource.
            int dp = getResources().getDimensionPixelSize(R.dimen.test);
            params.setMargins(dp, 0, dp, 0);
            // Old boxes must be removed before new ones are added, or the two formats would be
            // mixed in one row.
            resetBoxes();
            // mIds has to be known before the boxes are created, because each box compares its id
            // with mIds to decide whether it is the last one.
            prepareIds(format.getBoxes());
            // Editable boxes get consecutive ids starting at 1 so focus can move to the next one
            for (Box box : format.getBoxes()) {
                switch (box.getType()) {
                    case "L":
                        addLetterBox(mLinearPlate, box.getLength(), paramsBox, ++id);
                        break;
                    case "N":
                        addDigitBox(mLinearPlate, box.getLength(), paramsBox, ++id);
                        break;
                    case "C":
                        addOtherBox(mLinearPlate, box.getCharacter(), params);
                        break;
                }
            }
            // Focuses the first child and forces the soft keyboard open so typing can start at
            // once; the scroll keeps the plate row in view.
            if (mLinearPlate != null && mLinearPlate.getChildCount() > 0 && mLinearPlate.getChildAt(0) != null) {
                mLinearPlate.getChildAt(0).requestFocus();
                mScroll.fullScroll(ScrollView.FOCUS_DOWN);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
    };

    /**
     * Keeps the name for display and the numeric id for the request, then opens the colour dialog.
     * Integer.parseInt throws NumberFormatException if the model id is not a plain integer.
     */
    private AdapterView.OnItemClickListener mModelItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            ListView list = (ListView) parent;
            Model m = (Model) list.getItemAtPosition(position);
            mModel.setText(m.getModel());
            mIdModel = Integer.parseInt(m.getIdModel());
            mColor.performClick();
        }
    };

    private AdapterView.OnItemClickListener mColorItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            ListView list = (ListView) parent;
            Colour color = (Colour) list.getItemAtPosition(position);
            mColor.setText(color.getColour());
            mIdColor = color.getIdColour();
        }
    };

    /**
     * Choosing a brand clears any earlier model and colour ids, because they belonged to the
     * previous brand. A brand with no models shows "-" and makes the model view unclickable. The
     * model dialog opens by itself only when the stored "country" preference, which defaults to
     * "ES", equals "ES".
     */
    private AdapterView.OnItemClickListener mBrandItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            ListView list = (ListView) parent;
            Brand brand = (Brand) list.getItemAtPosition(position);
            mIdBrand = brand.getIdBrand();
            mBrand.setText(brand.getBrand());
            String empty = LanguageLoader.getInstance().get(ExpressRegCarActivity.this,R.string.write_here);
            if(brand.getModel()==null || brand.getModel().isEmpty()){
                mModel.setText("-");
                mModel.setClickable(false);
            }else{
                mModel.setText(empty);
                mModel.setClickable(true);
            }
            mIdModel = 0;
            mIdColor = 0;
            if(Common.getValPrefs(ExpressRegCarActivity.this, "country", "ES", 3).equals("ES")) mModel.performClick();
        }
    };


    /**
     * Creates a numeric plate box that accepts at most length characters. If it is not the last
     * box, filling it moves focus to the view with the next id. If it is the last box, filling it
     * hides the keyboard and opens the brand dialog once.
     */
    private void addDigitBox(LinearLayout lin, final int length, LinearLayout.LayoutParams params, final int id) {
        final EditText edit = new EditText(getApplicationContext());
        edit.setLayoutParams(params);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
        // Width in ems is derived from length: 5 gives 4 ems, 1 gives 2 ems, and 2 or 3 keep the
        // same number.
        if (length > 3) edit.setEms(length - 1);
        else if (length == 1) edit.setEms(length + 1);
        else edit.setEms(length);
        edit.setGravity(Gravity.CENTER);
        InputFilter[] filters = {new InputFilter.LengthFilter(length)};
        edit.setFilters(filters);
        edit.setTextColor(ContextCompat.getColor(this, R.color.morado_medio));
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setId(id);
        if (id < mIds) {
            edit.setNextFocusDownId(id + 1);
            TextWatcher tw = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The check is on exact length, so the jump happens once the box is full. The
                    // LengthFilter stops it from growing past that.
                    if (editable.length() == length) findViewById(id + 1).requestFocus();
                }
            };
            edit.addTextChangedListener(tw);
        } else {
            TextWatcher tw = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // In non-"parkingInfo" mode mDialogBrand is null, so the brand click that
                    // follows has no dialog to open.
                    if (editable.length() == length && firstTextChanged){
                        firstTextChanged = false;
                        Functions.hideKeyBoard(mContext, edit);
                        mBrand.performClick();
                    }
                }
            };
            edit.addTextChangedListener(tw);
        }
        lin.addView(edit);
    }

    /**
     * Works like addDigitBox but for letters: it adds a letter-only filter and forces upper case,
     * both by input type and by rewriting the text in the watcher.
     */
    private void addLetterBox(LinearLayout lin, final int length, LinearLayout.LayoutParams params, final int id) {
        final EditText edit = new EditText(getApplicationContext());
        edit.setLayoutParams(params);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setAllCaps(true);
        edit.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
        if (length > 3) edit.setEms(length - 1);
        else if (length == 1) edit.setEms(length + 1);
        else edit.setEms(length);
        edit.setGravity(Gravity.CENTER);
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(length);
        edit.setTextColor(ContextCompat.getColor(this, R.color.morado_medio));
        // Rejects any input that contains a non-letter character
        InputFilter alphaNumericFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int k = start; k < end; k++) {
                    if (!Character.isLetter(source.charAt(k))) {
                        return "";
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
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Calling setText inside afterTextChanged fires this watcher again, but on
                    // that second pass the text is already upper case, so the branch is skipped
                    // and the recursion stops. The cursor is moved to the end because setText
                    // would otherwise reset it.
                    EditText ed = (EditText) findViewById(id);
                    String s = editable.toString();
                    if (!s.equals(s.toUpperCase())) {
                        s = s.toUpperCase();
                        ed.setText(s);
                        ed.setSelection(ed.getText().length());
                    }
                    if (editable.length() == length) findViewById(id + 1).requestFocus();
                }
            };
            edit.addTextChangedListener(tw);
        } else {
            TextWatcher tw = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    EditText ed = (EditText) findViewById(id);
                    String s = editable.toString();
                    if (!s.equals(s.toUpperCase())) {
                        s = s.toUpperCase();
                        ed.setText(s);
                        ed.setSelection(ed.getText().length());
                    }
                    // Same last-box handling as in addDigitBox, but run after the upper-case
                    // rewrite.
                    if (editable.length() == length && firstTextChanged){
                        firstTextChanged = false;
                        Functions.hideKeyBoard(mContext, edit);
                        mBrand.performClick();
                    }
                }
            };
            edit.addTextChangedListener(tw);
        }
        lin.addView(edit);
    }

    /**
     * Separator characters are shown in a disabled, transparent EditText. Being an EditText, it is
     * removed by resetBoxes and is counted and read by checkPlate like the editable boxes.
     */
    private void addOtherBox(LinearLayout lin, String chars, LinearLayout.LayoutParams params) {
        final EditText tv = new EditText(getApplicationContext());
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
        tv.setText(chars);
        tv.setEnabled(false);
        tv.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        lin.addView(tv);
    }

    /**
     * Removes every EditText child of the plate row, editable boxes and separators alike, and
     * leaves any other children in place. Removal goes from the highest index downward so earlier
     * indices remain valid. For example, with EditTexts at 0, 1 and 2, it removes 2, then 1, then
     * 0. It also clears and hides the single-line plate view.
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
     * Counts only "L" and "N" boxes, because only those get ids. Separators are skipped, and any
     * other type adds nothing.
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

    /**
     * Each dialog is shown only if it is not already added, so repeated taps do not stack copies
     * of it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gu_country:
                if (!mDialogCountry.isAdded()) {
                    mDialogCountry.show(this.getSupportFragmentManager(), "");
                    mDialogCountry.setCancelable(true);
                }
                break;
            case R.id.gu_plate_type:
                // The plate dialog needs a country, and for countries with states it also needs a
                // state (mIdState not -1). Otherwise a simple alert explains what must be chosen
                // first.
                if (mPais != null) {
                    if (mPais.isStates()) {
                        if (mIdState != -1) {
                            if (!mDialogPlate.isAdded()) {
                                mDialogPlate.show(this.getSupportFragmentManager(), "");
                                mDialogPlate.setCancelable(true);
                            }
                        } else Common.showAlertSimple(this, R.string.nv_select_state, getSupportFragmentManager(), 0);
                    } else {
                        if (!mDialogPlate.isAdded()) {
                            mDialogPlate.show(this.getSupportFragmentManager(), "");
                            mDialogPlate.setCancelable(true);
                        }
                    }
                } else Common.showAlertSimple(this, R.string.nv_select_country, getSupportFragmentManager(), 0);
                break;
            case R.id.gu_plate:
                Common.showAlertSimple(this, R.string.gu_change_plate, getSupportFragmentManager(), 0);
                break;
            case R.id.nv_brand:
                if (mDialogBrand != null && !mDialogBrand.isAdded()) {
                    mDialogBrand.show(this.getSupportFragmentManager(), "");
                    mDialogBrand.setCancelable(true);
                }
                break;
            case R.id.nv_model:
                // Models are listed only for a chosen brand, so the dialog stays closed while
                // mIdBrand is 0.
                if (mIdBrand != 0) {
                    if (!mDialogModel.isAdded()) {
                        mDialogModel.show(this.getSupportFragmentManager(), "");
                        mDialogModel.setCancelable(true);
                    }
                } else Common.showAlertSimple(this, R.string.nv_select_brand, getSupportFragmentManager(), 0);
                break;
            case R.id.nv_color:
                if (!mDialogColor.isAdded()) {
                    mDialogColor.show(this.getSupportFragmentManager(), "");
                    mDialogColor.setCancelable(true);
                }
                break;
            case R.id.save:
                Common.analytics(this, Events.EVENT_GUANTERA_COCHES_GUARDAR, new ArrayMap<>());
                // Submits only when checkPlate could build mPlateText, and shows the fill-fields
                // alert otherwise.
                if (checkPlate()) {
                    addInfo();
                } else Common.showAlertSimple(this, R.string.fill_fields, getSupportFragmentManager(), 0);
                break;
            case R.id.bt_info:
                FlowController.startActivity(this,20,false,null,false);
                break;
        }
    }

    /**
     * Sends the plate to one of two services, depending on the mode. "parkingInfo" mode sends
     * format, plate, brand, model and colour to GloveBoxService/RegisterVehicle. The other mode
     * sends format id and plate as a string list to ServicesService/ActivePenalties. Both handle
     * the reply in the ConnListener callback, and a null reply or an unlisted status shows
     * nothing.
     */
    private void addInfo() {
        RestConn r = new RestConn();
        if (getIntent().getBooleanExtra("parkingInfo", false)) {
            BodyAddUpdateVehicle b = new BodyAddUpdateVehicle();
            b.setIdFormat(mIdFormat);
            b.setPlate(mPlateText);
            b.setIdBrand(mIdBrand);
            b.setIdModel(mIdModel);
            b.setIdColour(mIdColor);
            r.makeConnAsync(this, "GloveBoxService/RegisterVehicle", true, b,RespAddVehicle.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object response) {
                    RespAddVehicle resp = (RespAddVehicle) response;
                    if(resp!=null){
                        switch (resp.getStatus()){
                            case -2:
                                Common.showAlertSimple(ExpressRegCarActivity.this, R.string.nv_name_repeated, getSupportFragmentManager(), 0);
                                break;
                            case -1:
                                Common.showAlertSimple(ExpressRegCarActivity.this, R.string.nv_plate_repeated, getSupportFragmentManager(), 0);
                                break;
                            case 0:
                                Common.showAlertSimple(ExpressRegCarActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                                break;
                            case 1:
                                Common.analytics(ExpressRegCarActivity.this, Events.EVENT_REGISTRO_USER_VEHICLE_OK, new ArrayMap<>());
                                // Only a vehicle returned with myDefault equal to 1 is stored
                                // under "myDefaultVehicle", and the widget is refreshed so it
                                // shows that vehicle.
                                if(resp.getVehicle()!=null && resp.getVehicle().getMyDefault()==1){
                                    Common.getStorage(ExpressRegCarActivity.this).putSerializable("myDefaultVehicle", resp.getVehicle());
                                    Common.updateWidget(ExpressRegCarActivity.this);
                                }
                                // Request code 1 makes getClickListener(AlertDialog) attach a
                                // button handler that sets RESULT_OK and finishes.
                                Common.showAlertSimple(ExpressRegCarActivity.this, R.string.nv_plate_registered, getSupportFragmentManager(), 1);
                                break;
                        }
                    }
                }
            });
        } else {
            ArrayList<String> params = new ArrayList<>();
            params.add(String.valueOf(mIdFormat));
            params.add(mPlateText);
            r.makeConnAsync(this, "ServicesService/ActivePenalties", true, params,RespStatus.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object response) {
                    RespStatus resp = (RespStatus) response;
                    if(resp!=null){
                        switch (resp.getStatus()){
                            case 0:
                                Common.showAlertSimple(ExpressRegCarActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                                break;
                            case -1:
                                Common.showAlertSimple(ExpressRegCarActivity.this, R.string.nv_plate_repeated, getSupportFragmentManager(), 0);
                                break;
                            // The penalties path closes the screen right away with RESULT_OK, with
                            // no confirmation alert.
                            case 1:
                                Common.analytics(ExpressRegCarActivity.this, Events.EVENT_REGISTRO_USER_VEHICLE_OK, new ArrayMap<>());
                                setResult(RESULT_OK);
                                finish();
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds mPlateText and reports whether it is complete. If a format is shown and boxes exist,
     * it concatenates every EditText child in order, separators included. It fails as soon as a
     * child's text length differs from its box's length. Because resetBoxes leaves only the
     * current format's EditTexts, the n-th EditText child matches the n-th Box in mFormats. For
     * example, boxes N(4), C("-"), L(3) holding "1234", "-" and "ABC" give "1234-ABC". Otherwise
     * it falls back to the text of mPlate, if that is not empty and not the placeholder.
     */
    private boolean checkPlate() {
        boolean result = false;
        if ((!TextUtils.isEmpty(mPlateType.getText()) && !LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlateType.getText())) && mLinearPlate.getChildCount() > 0) {
            mPlateText = "";
            int positionB = 0;
            for (int i = 0; i < mLinearPlate.getChildCount(); i++) {
                if (mLinearPlate.getChildAt(i) instanceof EditText) {
                    EditText edit = (EditText) mLinearPlate.getChildAt(i);
                    if (edit.getText().length() != mFormats.get(positionB).getLength()) {
                        // On failure mPlateText is set to null, but the false return stops addInfo
                        // from reading it.
                        mPlateText = null;
                        Common.analytics(this, Events.EVENT_REGISTRO_USER_VEHICLE_PLATE_ERR, new ArrayMap<>());
                        return false;
                    }
                    mPlateText += edit.getText().toString();
                    positionB++;
                }
            }
            result = true;
        } else if (!TextUtils.isEmpty(mPlate.getText().toString()) && !LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlate.getText().toString())) {
            mPlateText = mPlate.getText().toString();
            result = true;
        }
        return result;
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog alertDialog) {
        View.OnClickListener retVal = null;
        switch (alertDialog.getRequestCode()) {
            // Request code 1 is the success alert from addInfo. Its button returns RESULT_OK in
            // "parkingInfo" mode and finishes without setting a result otherwise.
            case 1:
                if (getIntent().getBooleanExtra("parkingInfo", false)) {
                    retVal = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    };
                } else {
                    retVal = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    };
                }
                break;
            // This request code is passed to the parent class's handling.
            case 1234512345:
                retVal = super.getClickListener(alertDialog);
                break;
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lists are reloaded on every resume. Until LoadTask finishes, the country dialog sees
        // the empty list created in initViews, and the colour and brand lists are still null.
        LoadTask load = new LoadTask();
        load.execute();
        LanguageLoader loader = LanguageLoader.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(loader.get(getString(R.string.penalty_serv_title)));
    }

    /**
     * Reads countries, and in "parkingInfo" mode also colours and brands, off the main thread. It
     * then swaps them into the activity fields on the main thread in onPostExecute, so adapters
     * built after that moment see the new data.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean> {
        private ArrayList<ObjetoFilter> countries, colors, motorBrands;
        private ArrayList<Brand> brands;

        @Override
        protected Boolean doInBackground(Void... voids) {
            UtilsLoader u = new UtilsLoader(mContext);
            countries = new ArrayList<>();
            countries.addAll(u.getCountries());
            if(getIntent().getBooleanExtra("parkingInfo", false)) {
                colors = new ArrayList<>();
                colors.addAll(u.getColours());
                motorBrands = new ArrayList<>();
                // brands keeps the Brand objects that filterModel needs for models, while
                // motorBrands holds them as ObjetoFilter for the brand dialog.
                brands = u.getMotorBrands();
                motorBrands.addAll(u.getMotorBrands());
            }
            // onPostExecute does not read this result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // In non-"parkingInfo" mode the colour and brand locals were never assigned, so these
            // fields are set to null.
            ExpressRegCarActivity.this.mCountries = countries;
            ExpressRegCarActivity.this.mColors = colors;
            ExpressRegCarActivity.this.mMotorBrands = motorBrands;
            ExpressRegCarActivity.this.mBrands = brands;
        }
    }
}
