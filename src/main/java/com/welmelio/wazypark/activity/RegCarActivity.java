/*
 * Runs a screen where the user registers a vehicle by picking a type, brand, model, country and
 * plate format from list dialogs, then typing the plate into input boxes built for that format.
 * Each ListDialog calls back into getAdapter and getItemClickListener with its request code. The
 * item listeners store the choice in fields and chain to the next picker by calling performClick.
 * LoadTask loads the lists off the main thread on each resume and swaps them into fields when it
 * finishes. On save, checkPlate joins the boxes' text, checkFields checks the picks, and addInfo
 * sends them to the server and reports the status in an alert.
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
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.Box;
import com.welmelio.wazypark.model.Brand;
import com.welmelio.wazypark.model.Country;
import com.welmelio.wazypark.model.Format;
import com.welmelio.wazypark.model.Model;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.VehicleType;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

/**
 * Serves as the factory for its ListDialogs and AlertDialogs: each dialog asks this activity for
 * its adapter and listeners, keyed by the dialog's request code.
 */
public class RegCarActivity extends AbstractActivity implements ListDialog.ListDialogFactory, AlertDialog.OnClickListenerDialogFactory {

    /**
     * Request codes given to the ListDialogs; getAdapter and getItemClickListener switch on them,
     * so each must stay distinct.
     */
    private static final int RQ_PAIS = 1;
    private static final int RQ_PLATE = 2;
    private static final int RQ_BRAND = 4;
    private static final int RQ_TYPE = 6;
    private static final int RQ_MODEL = 7;
    private QTextView mType, mCountry, mPlateType, mPlate, mBrandT, mModel;
    private LinearLayout mLinearPlate;
    /**
     * Created once in initViews and reused; onClick checks isAdded before showing each one.
     */
    private ListDialog mDialogBrand, mDialogModel, mDialogType, mDialogCountry, mDialogPlate;
    /**
     * Empty until LoadTask's onPostExecute replaces them.
     */
    private ArrayList<ObjetoFilter> mVehicleTypes, mCountries, mMotorBrands;
    private ArrayList<Brand> mBrands;
    private ScrollView mScroll;
    /**
     * Id of the chosen plate format, sent with the vehicle; 0 until a format is picked.
     */
    private int mIdFormat = 0;
    private Brand mBrand;
    /**
     * mIdBrand mirrors mBrand's id; the type and model ids below use 0 for no choice, which
     * checkFields relies on.
     */
    private int mIdBrand = 0;
    private int mIdType = 0;
    private int mIdModel = 0;
    private Country mPais;
    /**
     * -1 means no state is picked; for countries with states, onClick keeps the plate-format
     * dialog closed while it stays -1.
     */
    private int mIdState = -1;
    /**
     * Count of typed boxes (letter and number) in the current format, set by prepareIds; the box
     * whose id equals mIds is the last one and hides the keyboard instead of moving focus.
     */
    private int mIds = 0;
    /**
     * Boxes of the chosen format in layout order; checkPlate indexes it in step with the EditText
     * children of mLinearPlate.
     */
    private ArrayList<Box> mFormats = new ArrayList<>();
    /**
     * Plate assembled by checkPlate and sent by addInfo; set to null when a box has the wrong
     * length.
     */
    private String mPlateText = "";

    /**
     * Lets the last box hide the keyboard only once; set back to true only when a vehicle type is
     * picked.
     */
    private boolean firstTextChanged = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initViews runs after it because it looks up
        // views in that layout.
        setContentView(R.layout.activity_reg_car);
        super.onCreate(savedInstanceState);
        initViews();

        Common.analytics(this, Events.EVENT_REG_CAR_EXPRESS, new ArrayMap<String, String>());
    }

    /**
     * Starts the three filter lists empty so they are non-null before LoadTask replaces them, and
     * creates each dialog once with its request code.
     */
    private void initViews() {
        mCountries = new ArrayList<>();
        mMotorBrands = new ArrayList<>();
        mVehicleTypes = new ArrayList<>();

        mType = (QTextView) findViewById(R.id.gu_veh_type);
        mCountry = (QTextView) findViewById(R.id.gu_country);
        mPlateType = (QTextView) findViewById(R.id.gu_plate_type);
        mPlate = (QTextView) findViewById(R.id.gu_plate);
        mBrandT = (QTextView) findViewById(R.id.gu_brand);
        mModel = (QTextView) findViewById(R.id.gu_model);
        mScroll = (ScrollView) findViewById(R.id.scroll);
        mLinearPlate = (LinearLayout) findViewById(R.id.lin_plate);

        mDialogType = ListDialog.get(getString(R.string.nv_type), getString(R.string.nv_type_sub), RQ_TYPE, 1);
        mDialogCountry = ListDialog.get(getString(R.string.nv_country), getString(R.string.nv_country_sub), RQ_PAIS, 1, 1);
        mDialogBrand = ListDialog.get(getString(R.string.nv_brand), getString(R.string.nv_brand_sub), RQ_BRAND, 1, 1);
        mDialogModel = ListDialog.get(getString(R.string.nv_model), "", RQ_MODEL, 1, 1);
        mDialogPlate = ListDialog.get(getString(R.string.nv_plate), getString(R.string.nv_plate_type_sub), RQ_PLATE, 1);
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        // No list dialog gets an extra click listener; selection is handled through
        // getItemClickListener.
        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        // Builds a fresh adapter each time a dialog asks, so it reflects the latest loaded lists
        // and current choices; unknown codes get null.
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_PAIS:
                retVal = new AdapterFilterList(this, mCountries);
                break;
            case RQ_PLATE:
                // Without a country there is no adapter; onClick shows an alert instead of opening
                // this dialog in that case.
                if (mPais != null) {
                    // Formats are filtered by country, and also by mIdState when the country has
                    // states.
                    if (mPais.isStates())
                        retVal = new AdapterListDialog(this, Common.filter(this, mPais.getIdCountry(), 3, mIdState), 3);
                    else
                        retVal = new AdapterListDialog(this, Common.filter(this, mPais.getIdCountry(), 1, 0), 3);
                }
                break;
            case RQ_BRAND:
                retVal = new AdapterFilterList(this, mMotorBrands);
                break;
            case RQ_TYPE:
                retVal = new AdapterListDialog(this, mVehicleTypes, 1);
                break;
            case RQ_MODEL:
                // Models are filtered by the chosen brand and vehicle type; onClick opens this
                // dialog only while mBrand is non-null.
                retVal = new AdapterFilterList(this, Common.filterModel(mBrand.getIdBrand(), mIdType, mBrands));
                break;
        }
        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        // Maps each dialog's request code to its item listener; the listener fields are set when
        // the activity is constructed, so they are ready before any dialog shows.
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_PAIS:
                retVal = mPaisItemListener;
                break;
            case RQ_PLATE:
                retVal = mPlateItemListener;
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
        }
        return retVal;
    }

    /**
     * Adds one numeric box of at most length digits to lin with the given id. Boxes are numbered 1
     * to mIds, so a box below mIds moves focus to id + 1 once full, and the last box hides the
     * keyboard the first time it is filled.
     */
    private void addDigitBox(final LinearLayout lin, final int length, LinearLayout.LayoutParams params, final int id) {
        final EditText edit = new EditText(getApplicationContext());
        edit.setLayoutParams(params);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));

        // Width in ems follows the digit count but is narrowed for long boxes and widened for
        // single ones: length 5 gives 4 ems, length 1 gives 2, and lengths 2 and 3 keep their own
        // count.
        if (length > 3)
            edit.setEms(length - 1);
        else if (length == 1)
            edit.setEms(length + 1);
        else
            edit.setEms(length);

        edit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The length filter caps input, so afterTextChanged sees a length equal to length exactly
        // when the box is full.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(length)};
        edit.setFilters(filters);
        edit.setTextColor(ContextCompat.getColor(this, R.color.morado_medio));
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setId(id);

        // mIds must be set by prepareIds before boxes are added. With mIds 2, box 1 chains focus
        // to box 2, and box 2 takes the else branch as the last box.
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
                    if (editable.length() == length) {
                        // Looks the next box up by id among the activity's views, so typed-box ids
                        // must be unique and consecutive.
                        findViewById(id + 1).requestFocus();
                    }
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
                    // Hides the keyboard once; later edits of the last box leave it alone until
                    // firstTextChanged is reset.
                    if (editable.length() == length && firstTextChanged) {
                        firstTextChanged = false;
                        Functions.hideKeyBoard(mContext, edit);
                    }
                }
            };
            edit.addTextChangedListener(tw);
        }

        lin.addView(edit);
    }

    /**
     * Works like addDigitBox but accepts letters only and keeps them in capitals.
     */
    private void addLetterBox(final LinearLayout lin, final int length, LinearLayout.LayoutParams params, final int id) {
        final EditText edit = new EditText(getApplicationContext());
        edit.setLayoutParams(params);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setAllCaps(true);
        edit.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));

        if (length > 3)
            edit.setEms(length - 1);
        else if (length == 1)
            edit.setEms(length + 1);
        else
            edit.setEms(length);

        edit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(length);
        edit.setTextColor(ContextCompat.getColor(this, R.color.morado_medio));
        // Rejects a whole insertion if any character in it is not a letter: returning "" drops the
        // input and returning null keeps it unchanged, so pasting "AB1" adds nothing.
        InputFilter alphaNumericFilter = new InputFilter() {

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
        // Asks the keyboard for capitals and no suggestions; the watcher below still converts any
        // lower case that arrives.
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
                    // setText fires this watcher again, but the second pass finds the text already
                    // upper case and skips setText, so there is no loop; the selection is then
                    // moved to the end so typing continues after the last letter.
                    EditText ed = (EditText) findViewById(id);
                    String s = editable.toString();
                    if (!s.equals(s.toUpperCase())) {
                        s = s.toUpperCase();
                        ed.setText(s);
                        ed.setSelection(ed.getText().length());
                    }
                    if (editable.length() == length) {
                        findViewById(id + 1).requestFocus();
                    }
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

                    if (editable.length() == length && firstTextChanged) {
                        firstTextChanged = false;
                        Functions.hideKeyBoard(mContext, edit);
                    }
                }
            };
            edit.addTextChangedListener(tw);
        }
        lin.addView(edit);

    }

    /**
     * Adds a disabled, transparent EditText showing a fixed separator from the format; it is still
     * an EditText child, so resetBoxes removes it and checkPlate reads its text.
     */
    private void addOtherBox(LinearLayout lin, String chars, LinearLayout.LayoutParams params) {
        EditText tv = new EditText(getApplicationContext());
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
        tv.setText(chars);
        tv.setEnabled(false);
        tv.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        lin.addView(tv);
    }

    /**
     * Removes every EditText plate box from mLinearPlate, leaving any other children, and clears
     * and hides the plate text view.
     */
    private void resetBoxes() {
        ArrayList<String> positions = new ArrayList<>();
        for (int i = 0; i < mLinearPlate.getChildCount(); i++) {
            if (mLinearPlate.getChildAt(i) instanceof EditText) {
                positions.add(String.valueOf(i));
            }
        }
        if (positions.size() > 0) {
            // Removes from the highest index down so the stored indices stay valid: with boxes at
            // 0, 1 and 2, removing 0 first would shift the box at 2 to index 1.
            for (int i = positions.size(); i > 0; i--) {
                int j = Integer.parseInt(positions.get(i - 1));
                mLinearPlate.removeViewAt(j);
            }
        }
        mPlate.setText("");
        mPlate.setVisibility(View.GONE);
    }

    /**
     * Counts letter and number boxes; separators get no id. For boxes L3, C, N4, mIds is 2, which
     * matches the ids 1 and 2 handed out in mPlateItemListener.
     */
    private void prepareIds(ArrayList<Box> boxes) {
        mIds = 0;
        for (Box box : boxes) {
            if (box.getType().equals("L"))
                mIds++;
            else if (box.getType().equals("N"))
                mIds++;
        }
    }

    /**
     * Handles clicks on the form's views by id. The pickers open their dialogs only if they are
     * not already added, and the plate-type and model pickers first check that the choices they
     * depend on exist.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gu_veh_type: {
                // The isAdded guard stops the same dialog fragment from being shown twice, whether
                // through repeated taps or through a chained performClick.
                if (!mDialogType.isAdded()) {
                    mDialogType.show(getSupportFragmentManager(), "");
                    mDialogType.setCancelable(true);
                }
                break;
            }
            case R.id.gu_country: {
                if (!mDialogCountry.isAdded()) {
                    mDialogCountry.show(getSupportFragmentManager(), "");
                    mDialogCountry.setCancelable(true);
                }
                break;
            }
            case R.id.gu_plate_type: {
                if (mPais != null) {
                    // For a country with states, a state must be set (mIdState not -1) before
                    // formats can be listed.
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
                } else {
                    Common.showAlertSimple(this, R.string.nv_select_country, getSupportFragmentManager(), 0);
                }
                break;
            }
            case R.id.gu_plate: {
                // The plate view is not edited here; tapping it only shows a message.
                Common.showAlertSimple(this, R.string.gu_change_plate, getSupportFragmentManager(), 0);
                break;
            }
            case R.id.gu_brand: {
                if (!mDialogBrand.isAdded()) {
                    mDialogBrand.show(getSupportFragmentManager(), "");
                    mDialogBrand.setCancelable(true);
                }
                break;
            }
            case R.id.gu_model: {
                if (mBrand != null) {
                    // The model dialog is guarded by isAdded, like the other dialogs.
                    if (!mDialogModel.isAdded()) {
                        mDialogModel.show(getSupportFragmentManager(), "");
                        mDialogModel.setCancelable(true);
                    }
                } else {
                    Common.showAlertSimple(this, R.string.nv_select_brand, getSupportFragmentManager(), 0);
                }
                break;
            }
            case R.id.save: {
                Common.analytics(this, Events.EVENT_GUANTERA_COCHES_GUARDAR, new ArrayMap<String, String>());
                // Both failures show the same alert; checkPlate runs first because it also fills
                // mPlateText for addInfo.
                if (checkPlate()) {
                    if (checkFields())
                        addInfo();
                    else
                        Common.showAlertSimple(this, R.string.fill_fields, getSupportFragmentManager(), 0);
                } else
                    Common.showAlertSimple(this, R.string.fill_fields, getSupportFragmentManager(), 0);
                break;
            }
            case R.id.new_terms: {
                Bundle extras = new Bundle();
                // Passes the terms url and page title as extras to FlowController.startActivity.
                extras.putString("url", LanguageLoader.getInstance().get(mContext, R.string.splash_url_terms));
                extras.putString("titleWeb", LanguageLoader.getInstance().get(getString(R.string.s_terms)));

                FlowController.startActivity(this, 2, false, extras, false);
                break;
            }
            case R.id.bt_info: {
                FlowController.startActivity(this, 20, false, null, false);
                break;
            }
        }
    }

    /**
     * Checks only type, brand and model; the plate is checked separately by checkPlate.
     */
    private boolean checkFields() {

        // 0 means nothing chosen, for both type and model. A brand without models needs no model.
        boolean ret = mIdType != 0 && mBrand != null && (mIdModel != 0 || mBrand.getModel() == null || mBrand.getModel().isEmpty());

        return ret;
    }

    /**
     * Sends the chosen format, assembled plate, brand id, model id and model text, and type to the
     * RegisterVehicle service, then shows an alert for each known status.
     */
    private void addInfo() {
        BodyAddUpdateVehicle b = new BodyAddUpdateVehicle(mIdFormat, mPlateText, mIdBrand, mIdModel, mModel.getText().toString(), mIdType);

        RestConn r = new RestConn();

        r.makeConnAsync(this, "GloveBoxService/RegisterVehicle", true, b, RespAddVehicle.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespAddVehicle resp = (RespAddVehicle) response;

                // A null response shows nothing, and so does any status not listed below.
                if (resp != null) {
                    switch (resp.getStatus()) {
                        // If the server marks the new vehicle as default, it is stored under
                        // myDefaultVehicle and the widget is refreshed. The alert uses request
                        // code 1, whose button finishes the activity (see getClickListener).
                        case 1: {
                            Common.analytics(RegCarActivity.this, Events.EVENT_REGISTRO_USER_VEHICLE_OK, new ArrayMap<String, String>());
                            if (resp.getVehicle() != null && resp.getVehicle().getMyDefault() == 1) {
                                Common.getStorage(RegCarActivity.this).putSerializable("myDefaultVehicle", resp.getVehicle());
                                Common.updateWidget(RegCarActivity.this);
                            }
                            Common.showAlertSimple(RegCarActivity.this, R.string.nv_plate_registered, getSupportFragmentManager(), 1);
                            break;
                        }
                        // Statuses 0, -1 and -2 map to connection, repeated plate and repeated
                        // name messages, all with request code 0.
                        case 0: {
                            Common.showAlertSimple(RegCarActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                            break;
                        }
                        case -1: {
                            Common.showAlertSimple(RegCarActivity.this, R.string.nv_plate_repeated, getSupportFragmentManager(), 0);
                            break;
                        }
                        case -2: {
                            Common.showAlertSimple(RegCarActivity.this, R.string.nv_name_repeated, getSupportFragmentManager(), 0);
                            break;
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds mPlateText and reports whether a plate was entered. If a format was picked and boxes
     * exist, every EditText child must be full; otherwise it falls back to the plate text view.
     */
    private boolean checkPlate() {
        boolean ret = false;
        int positionB = 0;
        // The box branch needs a format text other than the write_here placeholder and at least
        // one child in mLinearPlate.
        if (!TextUtils.isEmpty(mPlateType.getText()) && !LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlateType.getText()) && mLinearPlate.getChildCount() > 0) {
            mPlateText = "";
            for (int i = 0; i < mLinearPlate.getChildCount(); i++) {
                if (mLinearPlate.getChildAt(i) instanceof EditText) {
                    EditText edit = (EditText) mLinearPlate.getChildAt(i);
                    // Each L, N or C box adds one EditText, so positionB walks mFormats in step
                    // with the children, and separator text is checked and appended too. With
                    // boxes L3, C "-", N4 and input ABC and 1234, the plate becomes ABC-1234 when
                    // each box matches its length.
                    if (edit.getText().length() == mFormats.get(positionB).getLength()) {
                        mPlateText += edit.getText().toString();
                        positionB++;
                    } else {
                        // A short box voids the plate and stops at once, after logging an
                        // analytics event.
                        mPlateText = null;
                        Common.analytics(this, Events.EVENT_REGISTRO_USER_VEHICLE_PLATE_ERR, new ArrayMap<String, String>());
                        return false;
                    }
                }
            }
            // True only if at least one box was read.
            ret = positionB > 0;
        } else if (!TextUtils.isEmpty(mPlate.getText().toString()) && !LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlate.getText().toString())) {
            // Used when no format boxes apply: any non-placeholder text in the plate view counts
            // as the plate.
            mPlateText = mPlate.getText().toString();
            ret = true;
        }
        return ret;
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        // Request code 1, used by the success alert, closes the screen when its button is pressed;
        // 1234512345 defers to AbstractActivity, and every other code returns null.
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case 1: {
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };
                break;
            }
            case 1234512345: {
                retVal = super.getClickListener(dialog);
                break;
            }
        }
        return retVal;
    }

    /**
     * Stores the country and shows the plate-type prompt. It clears any boxes built for the
     * previous country, then opens the format picker next.
     */
    private AdapterView.OnItemClickListener mPaisItemListener = new AdapterView.OnItemClickListener() {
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
     * Stores the model name and its string id parsed to int, then moves on to the country picker.
     */
    private AdapterView.OnItemClickListener mModelItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            ListView list = (ListView) parent;
            Model m = (Model) list.getItemAtPosition(position);
            mModel.setText(m.getModel());
            mIdModel = Integer.parseInt(m.getIdModel());

            mCountry.performClick();
        }
    };

    /**
     * A new type invalidates brand and model, since models are filtered by type. Both fields are
     * reset to the placeholder and their ids to 0, firstTextChanged is re-armed, and the brand
     * picker opens next.
     */
    private AdapterView.OnItemClickListener mTypeItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            ListView list = (ListView) parent;
            VehicleType v = (VehicleType) list.getItemAtPosition(position);
            mType.setText(v.getType());
            mIdType = v.getIdType();

            String empty = LanguageLoader.getInstance().get(RegCarActivity.this, R.string.write_here);
            mBrand = null;
            firstTextChanged = true;
            mIdBrand = 0;
            mIdModel = 0;
            mBrandT.setText(empty);
            mModel.setText(empty);

            mBrandT.performClick();
        }
    };
    /**
     * Rebuilds the plate boxes for the chosen format: it clears the old boxes, numbers the typed
     * boxes with prepareIds, then adds one box per format entry in order.
     */
    private AdapterView.OnItemClickListener mPlateItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            ListView list = (ListView) parent;
            Format f = (Format) list.getItemAtPosition(position);
            mPlateType.setText(f.getExample());
            mIdFormat = f.getIdFormat();
            mFormats = f.getBoxes();

            // Typed boxes get a 1 px left margin; separators get the R.dimen.test size on both
            // sides.
            LinearLayout.LayoutParams paramsBox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsBox.setMargins(1, 0, 0, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Takes the dimension converted to pixels. The result is passed to setMargins, which
            // takes pixels.
            int dp = getResources().getDimensionPixelSize(R.dimen.test);
            params.setMargins(dp, 0, dp, 0);

            // resetBoxes and prepareIds must run before the loop: the first removes boxes with old
            // ids, and the second sets the mIds that addDigitBox and addLetterBox test.
            resetBoxes();
            prepareIds(f.getBoxes());
            int id = 0;
            for (Box box : f.getBoxes()) {
                switch (box.getType()) {
                    // Ids count only L and N boxes, so for L3, C, N4 the letter box gets id 1 and
                    // the number box id 2.
                    case "L": {
                        id++;
                        addLetterBox(mLinearPlate, box.getLength(), paramsBox, id);
                        break;
                    }
                    case "N": {
                        id++;
                        addDigitBox(mLinearPlate, box.getLength(), paramsBox, id);
                        break;
                    }
                    case "C": {
                        addOtherBox(mLinearPlate, box.getCharacter(), params);
                        break;
                    }
                }
            }

            // Focuses the first box, scrolls to the bottom so the boxes are visible, and forces
            // the soft keyboard open.
            if (mLinearPlate != null && mLinearPlate.getChildCount() > 0 && mLinearPlate.getChildAt(0) != null) {
                mLinearPlate.getChildAt(0).requestFocus();

                mScroll.fullScroll(ScrollView.FOCUS_DOWN);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    };

    /**
     * Stores the brand. If it has models, the model field shows the placeholder and is clickable;
     * otherwise it shows "-" and cannot be clicked, which checkFields accepts. Either way, the
     * previous model id is cleared.
     */
    private AdapterView.OnItemClickListener mBrandItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            ListView list = (ListView) parent;
            mBrand = (Brand) list.getItemAtPosition(position);
            mIdBrand = mBrand.getIdBrand();
            mBrandT.setText(mBrand.getBrand());


            String empty = LanguageLoader.getInstance().get(RegCarActivity.this, R.string.write_here);
            if (mBrand.getModel() != null && !mBrand.getModel().isEmpty()) {
                mModel.setText(empty);
                mModel.setClickable(true);
            } else {
                mModel.setText("-");
                mModel.setClickable(false);
            }
            mIdModel = 0;

            // Chains to the model picker only when Common.getValPrefs returns ES for the country
            // key; otherwise the user opens it by tapping.
            if (Common.getValPrefs(mContext, "country", "ES", 3).equals("ES"))
                mModel.performClick();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        LoadTask load = new LoadTask();
        load.execute();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.reg_car_title_new)));
    }

    /**
     * Clase que genera un hilo asincrono para cargar todos los datos necesarios para
     * rellenar el formulario de registrar coches
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Filled on the worker thread and copied to the activity only in onPostExecute, which runs
         * on the main thread, so the activity's fields are set only there.
         */
        private ArrayList<ObjetoFilter> vehicleTypes, countries, motorBrands;
        private ArrayList<Brand> brands;

        @Override
        protected Boolean doInBackground(Void... params) {
            UtilsLoader u = new UtilsLoader(mContext);
            vehicleTypes = new ArrayList<>();
            vehicleTypes.addAll(u.getVehicleTypes());

            countries = new ArrayList<>();
            countries.addAll(u.getCountries());

            motorBrands = new ArrayList<>();
            // brands keeps the list returned here, while motorBrands copies a second
            // getMotorBrands call; the model filter reads brands and the brand picker reads
            // motorBrands.
            brands = u.getMotorBrands();
            motorBrands.addAll(u.getMotorBrands());

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dialogs opened before the load finishes show the empty lists from initViews;
            // adapters built afterwards use these lists.
            mVehicleTypes = vehicleTypes;
            mCountries = countries;
            mMotorBrands = motorBrands;
            mBrands = brands;
        }
    }
}
