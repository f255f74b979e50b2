/*
 * Runs a form that collects a vehicle plate, gender, name, surname, postal code, tax id and
 * optionally a phone number, then posts them to the ActiveLegalAssistance service. Country, plate
 * format and gender come from list dialogs whose adapters and item listeners are chosen by request
 * code through the ListDialog factory methods. Picking a plate format builds one input box per
 * format part, numbered so that filling a box moves focus to the next one. Choosing a country
 * chains to the plate-type dialog, and filling the last plate box chains to the gender dialog.
 * Gender and country lists are loaded off the UI thread on every resume.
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
import android.widget.CheckBox;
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
import com.welmelio.wazypark.connection.bodyrequest.BodyActiveLegal;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.Box;
import com.welmelio.wazypark.model.Country;
import com.welmelio.wazypark.model.Format;
import com.welmelio.wazypark.model.Gender;
import com.welmelio.wazypark.model.LegalInfoBasic;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

public class LegalExpressActivity extends AbstractActivity implements ListDialog.ListDialogFactory, AlertDialog.OnClickListenerDialogFactory{

    private QTextView mGenderT, mCountry, mPlateType, mPlate;
    private EditText mName, mSurname, mZip, mNif, mPhone;
    private ListDialog mDialogPlate, mDialogGender, mDialogCountry;
    private LinearLayout mLinearPlate;
    /**
     * Request codes that let the shared factory callbacks tell the country, plate-type and gender
     * dialogs apart.
     */
    private static final int RQ_PLATE=2, RQ_PAIS=1, RQ_GENDER =3;
    private ArrayList<ObjetoFilter> mCountries;
    /**
     * Boxes of the chosen plate format, in display order; checkPlate walks this list in step with
     * the plate EditTexts.
     */
    private ArrayList<Box> mFormats = new ArrayList<>();
    private CheckBox mCbTerms;
    /**
     * Selected country; null until one is preloaded or picked, and the plate-type dialog refuses
     * to open while it is null.
     */
    private Country mPais;
    /**
     * Vehicle id taken from the incoming LegalInfoBasic and sent unchanged in the request body.
     */
    private int mIdVehicle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_legal_express);
        super.onCreate(savedInstanceState);
        initViews();
        ArrayMap<String, Object> eventData = new ArrayMap<>();
        Common.analytics(this, Events.EVENT_LEGAL_EXPRESS, eventData);
        // The "legalInfo" extra must be present, since loadData dereferences it without a null
        // check.
        loadData((LegalInfoBasic) getIntent().getExtras().get("legalInfo"));
    }

    /**
     * Prefills the form from an existing record; each field is set only when the record has a
     * value, so empty fields keep their layout defaults.
     */
    private void loadData(LegalInfoBasic info) {
        mIdVehicle=info.getIdVehicle();

        if(info.getPlate()!=null){
            UtilsLoader u = new UtilsLoader(this);

            //pais
            for(Country c: u.getCountries()){
                if(c.getIdCountry()==info.getIdCountry()) {
                    mPais = c;
                    mCountry.setText(c.getCountryName());
                }
            }

            // Only the format id and example text are restored here, not mFormats, so no plate
            // boxes exist and checkPlate falls back to the text in mPlate.
            mIdFormat=info.getPlate().getFormat().getIdFormat();
            mPlateType.setText(info.getPlate().getFormat().getExample());
            mPlate.setText(info.getPlate().getNumberPlate());
        }
        if(!TextUtils.isEmpty(info.getName())){
            mName.setText(info.getName());
        }
        if(!TextUtils.isEmpty(info.getSurname())){
            mSurname.setText(info.getSurname());
        }
        if(info.getGender()!=null){
            mIdGender= info.getGender().getIdGender();
            mGenderT.setText(info.getGender().getGender());
        }
        if(!TextUtils.isEmpty(info.getZip())){
            mZip.setText(info.getZip());
        }
        if(!TextUtils.isEmpty(info.getNif())){
            mNif.setText(info.getNif());
        }
    }

    /**
     * Binds the form views and creates the three dialogs once; their contents are supplied later,
     * when each dialog asks for its adapter.
     */
    private void initViews() {
        mCountries=new ArrayList<>();
        mGenderT = (QTextView)findViewById(R.id.gu_gender);
        mCountry = (QTextView)findViewById(R.id.gu_country);
        mPlateType = (QTextView)findViewById(R.id.gu_plate_type);
        mPlate = (QTextView)findViewById(R.id.gu_plate);

        mName=(EditText)findViewById(R.id.gu_name);
        mSurname=(EditText)findViewById(R.id.gu_surname);
        mZip=(QEditText)findViewById(R.id.gu_postal);
        mNif=(QEditText)findViewById(R.id.gu_nif);
        mPhone = (QEditText) findViewById(R.id.gu_phone);

        mCbTerms = (CheckBox) findViewById(R.id.cb_terms);

        mScroll = (ScrollView)findViewById(R.id.scroll);
        mLinearPlate = (LinearLayout)findViewById(R.id.lin_plate);

        mDialogGender = ListDialog.get(getString(R.string.r2_gender), getString(R.string.r2_gender_sub), RQ_GENDER, 1);
        mDialogCountry = ListDialog.get(getString(R.string.nv_country), getString(R.string.nv_country_sub), RQ_PAIS, 1, 1);
        mDialogPlate = ListDialog.get(getString(R.string.nv_plate), getString(R.string.nv_plate_type_sub), RQ_PLATE, 1);

        LinearLayout lin = (LinearLayout)findViewById(R.id.lin_phone);

        // phoneStatus 0 hides the phone row, while 1 and 2 show it; any other value leaves the row
        // as the layout defines it.
        if(getIntent().getExtras()!=null){
            switch (getIntent().getExtras().getInt("phoneStatus", 0)) {
                case 0:
                    lin.setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                    lin.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        return null;
    }

    /**
     * @return adapter for list dialogs in the screen
     */
    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter retVal=null;
        // Adapters are built each time a dialog asks, so they reflect whatever mCountries,
        // mGenders and mPais hold at that moment.
        switch (dialog.getRequestCode()){
            case RQ_PAIS:
                retVal= new AdapterFilterList(this, mCountries);
                break;
            case RQ_PLATE:
                // With no country chosen this returns null; onClick already blocks opening the
                // plate dialog in that case.
                if(mPais!=null) {
                    if (mPais.isStates()) {
                        // Countries with states filter formats by mIdState; other countries use
                        // the same filter with different fixed arguments and state 0.
                        retVal = new AdapterListDialog(this, Common.filter(this, mPais.getIdCountry(), 3, mIdState), 3);

                    } else {
                        retVal = new AdapterListDialog(this, Common.filter(this, mPais.getIdCountry(), 1, 0), 3);
                    }
                }
                break;
            case RQ_GENDER:
                retVal=new AdapterListDialog(this, mGenders, 1);
                break;

        }
        return retVal;
    }

    /**
     * @return on item click listener for the list dialogs in the screen
     */
    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal=null;
        switch (dialog.getRequestCode()){
            case RQ_PAIS:
                retVal = mPaisItemListener;
                break;
            case RQ_PLATE:
                retVal = mPlateItemListener;
                break;
            case RQ_GENDER:
                retVal = mGenderItemListener;
                break;
        }
        return retVal;
    }

    /**
     * After a country is chosen, the plate label is reset and any old plate boxes are removed,
     * because formats belong to one country.
     */
    private AdapterView.OnItemClickListener mPaisItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            ListView list = (ListView) parent;
            Country pais = (Country) list.getItemAtPosition(position);
            mCountry.setText(pais.getCountryName());
            mPlateType.setText(LanguageLoader.getInstance().get(getString(R.string.nv_plate_type)));
            mPais=pais;
            resetBoxes();
            // Simulates a tap on the plate-type field, so choosing a country leads straight into
            // choosing its plate format.
            mPlateType.performClick();
        }
    };

    /**
     * Turns the chosen format into input boxes: "N" gives a digit box, "L" a letter box and "C" a
     * fixed separator, each added to mLinearPlate in the format's order.
     */
    private AdapterView.OnItemClickListener mPlateItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

            ListView list = (ListView) parent;
            Format format = (Format) list.getItemAtPosition(position);
            mPlateType.setText(format.getExample());
            mIdFormat=format.getIdFormat();
            mFormats=format.getBoxes();

            LinearLayout.LayoutParams paramsBox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Editable boxes get a 1 px left gap, while separators get the dimension-resource
            // margin on both sides.
            paramsBox.setMargins(1,0,0,0);
            LinearLayout.LayoutParams params;

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margin in pixels taken from the dimension resource.
            int px = getResources().getDimensionPixelSize(R.dimen.test);
            params.setMargins(px,0,px,0);

            // Old boxes must be removed before new ones are added, or two formats' boxes would sit
            // side by side.
            resetBoxes();
            // prepareIds must run before the loop, because each box compares its id with mIds to
            // decide whether it is the last editable one.
            prepareIds(format.getBoxes());
            // Ids run 1..mIds over editable boxes only, so separators are skipped. Example: boxes
            // N(4), C("-"), L(3) give the digit box id 1 and the letter box id 2, with mIds = 2.
            int id = 0;
            for(Box box : format.getBoxes()){
                switch (box.getType()){
                    case "N":
                        ++id;
                        addDigitBox(mLinearPlate, box.getLength(), paramsBox, id);
                        break;
                    case "L":
                        ++id;
                        addLetterBox(mLinearPlate, box.getLength(), paramsBox, id);
                        break;
                    case "C":
                        addOtherBox(mLinearPlate, box.getCharacter(), params);
                        break;
                }
            }
            // Focuses the first box, scrolls to the bottom and forces the soft keyboard up so
            // typing can start right away.
            if(mLinearPlate != null && mLinearPlate.getChildCount() > 0 )
                if(mLinearPlate.getChildAt(0) != null){
                    mLinearPlate.getChildAt(0).requestFocus();
                    mScroll.fullScroll(View.FOCUS_DOWN);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
        }
    };

    /**
     * Plate string assembled by checkPlate and sent by addInfo; set to null when a box is
     * incomplete.
     */
    private String mPlateText = "";

    /**
     * State filter for countries with states; while it stays -1, the plate dialog for such a
     * country shows an alert instead of opening.
     */
    private int mIdState=-1;
    /**
     * Count of editable ("N" and "L") boxes in the current format, which is also the id of the
     * last one.
     */
    private int mIds = 0;
    private ScrollView mScroll;

    /**
     * Builds a numeric box that takes exactly length digits through a LengthFilter. Width in ems:
     * length 1 gives 2, lengths 2 and 3 give the length itself, and longer lengths give length - 1
     * (for example 7 gives 6).
     */
    private void addDigitBox(LinearLayout lin, int length, LinearLayout.LayoutParams paramsBox, int id) {
        final EditText edit = new EditText(getApplicationContext());
        edit.setLayoutParams(paramsBox);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
        if(length>3) {
            edit.setEms(length - 1);
        }else if(length == 1){
            edit.setEms(length + 1);
        }else{
            edit.setEms(length);
        }
        edit.setGravity(Gravity.CENTER);

        InputFilter[] filters = {new InputFilter.LengthFilter(length)};
        edit.setFilters(filters);
        edit.setTextColor(ContextCompat.getColor(this, R.color.morado_medio));
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setId(id);

        // Boxes before the last move focus to id + 1 as soon as they hold length characters. That
        // id is the next editable box because separators carry no id.
        if(id < mIds) {
            edit.setNextFocusDownId(id + 1);
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (s.length() == length) {
                        findViewById(id + 1).requestFocus();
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
        }else {

            // The last box hides the keyboard and opens the gender dialog the first time it is
            // filled; firstTextChanged is shared by all last boxes, so this happens once per
            // activity instance.
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (s.length() == length && firstTextChanged) {
                        firstTextChanged=false;
                        Functions.hideKeyBoard(mContext, edit);
                        mGenderT.performClick();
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
     * Same layout and focus chaining as addDigitBox, but for letters shown in upper case.
     */
    private void addLetterBox(LinearLayout lin, int length, LinearLayout.LayoutParams paramsBox, int id) {
        final EditText edit = new EditText(getApplicationContext());
        edit.setLayoutParams(paramsBox);
        edit.setPadding(0, 13, 0, 13);
        edit.setMaxLines(1);
        edit.setAllCaps(true);
        edit.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
        if(length>3) {
            edit.setEms(length - 1);
        }else if(length == 1){
            edit.setEms(length + 1);
        }else{
            edit.setEms(length);
        }
        edit.setGravity(Gravity.CENTER);

        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(length);
        edit.setTextColor(ContextCompat.getColor(this, R.color.morado_medio));

        // Accepts an insertion only when every inserted character is a letter. Returning null
        // keeps the input, while "" drops the whole chunk, so pasting "AB1" inserts nothing.
        InputFilter alphaNumericFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String s = null;

                for (int k = start; k < end; k++) {
                    if (!Character.isLetter(source.charAt(k))) {
                        s = "";
                        break;
                    }
                }
                return s;
            }

        };
        filters[1] = alphaNumericFilter;
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edit.setFilters(filters);
        edit.setId(id);

        if(id < mIds) {
            edit.setNextFocusDownId(id+1);
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // The box is found again by id so its text can be replaced with the upper-case
                    // form. The setText call runs this watcher again, but the text is then already
                    // upper case, so it does not loop.
                    EditText ed = (EditText)findViewById(id);
                    String s2 = s.toString();
                    if(!s2.equals(s2.toUpperCase())){
                        s2 = s2.toUpperCase();
                        ed.setText(s2);
                        ed.setSelection(ed.getText().length());
                    }
                    // The length is checked on the Editable passed in, after any upper-casing, to
                    // decide whether to advance focus.
                    if (s.length() == length) {
                        findViewById(id + 1).requestFocus();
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
        }else {
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    EditText ed = (EditText)findViewById(id);
                    String s2 = s.toString();
                    if(!s2.equals(s2.toUpperCase())){
                        s2 = s2.toUpperCase();
                        ed.setText(s2);
                        ed.setSelection(ed.getText().length());
                    }
                    if (s.length() == length && firstTextChanged) {
                        firstTextChanged=false;
                        Functions.hideKeyBoard(mContext, edit);
                        mGenderT.performClick();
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
     * Adds a disabled, transparent EditText that shows a fixed separator. Because it is an
     * EditText, resetBoxes removes it and checkPlate counts it like the other boxes.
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
     * Removes every EditText child of mLinearPlate and hides the preloaded plate text. Indexes are
     * removed from highest to lowest so earlier indexes stay valid: children at 0, 1, 2 are
     * removed as 2, 1, 0.
     */
    private void resetBoxes(){
        ArrayList<String> positions = new ArrayList<>();

        for (int i =0; i <mLinearPlate.getChildCount(); i++) {
            if(mLinearPlate.getChildAt(i) instanceof EditText){
                positions.add(String.valueOf(i));
            }
        }
        if(positions.size() > 0){
            for (int k= positions.size(); k > 0; k--){
                int j = Integer.parseInt(positions.get(k-1));

                mLinearPlate.removeViewAt(j);
            }
        }

        mPlate.setText("");
        mPlate.setVisibility(View.GONE);
    }
    /**
     * Sets mIds to the number of "L" and "N" boxes. For example N, C, L gives 2.
     */
    private void prepareIds(ArrayList<Box> boxes) {
        mIds = 0;
        for(Box box : boxes){
            if(box.getType().equals("L")){
                mIds++;
            }else if(box.getType().equals("N")){
                mIds++;
            }
        }
    }

    /**
     * Click handler for the form controls. The plate-type and country taps are also triggered from
     * code by the dialog listeners.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gu_plate_type:
                if(mPais!=null){
                    if(mPais.isStates()){

                        // For a country with states, the state must be known before formats can be
                        // filtered, so an alert is shown instead.
                        if(mIdState!=-1){
                            // isAdded guards against showing the same dialog fragment twice when
                            // taps come quickly.
                            if(!mDialogPlate.isAdded()) {
                                mDialogPlate.show(getSupportFragmentManager(), "");
                                mDialogPlate.setCancelable(true);
                            }
                        }else{
                            Common.showAlertSimple(this, R.string.nv_select_state, getSupportFragmentManager(), 0);
                        }
                    }else {
                        if (!mDialogPlate.isAdded()) {
                            mDialogPlate.show(getSupportFragmentManager(), "");
                            mDialogPlate.setCancelable(true);
                        }
                    }
                }else{
                    Common.showAlertSimple(this, R.string.nv_select_country, getSupportFragmentManager(), 0);
                }
                break;
            case R.id.gu_gender:
                if(!mDialogGender.isAdded()) {
                    mDialogGender.show(getSupportFragmentManager(), "");
                    mDialogGender.setCancelable(true);
                }
                break;
            case R.id.gu_plate:
                Common.showAlertSimple(this, R.string.gu_change_plate, getSupportFragmentManager(), 0);
                break;
            case R.id.gu_country:
                if(!mDialogCountry.isAdded()) {
                    mDialogCountry.show(getSupportFragmentManager(), "");
                    mDialogCountry.setCancelable(true);
                }
                break;
            case R.id.save:
                ArrayMap<String, Object> eventData = new ArrayMap<>();
                Common.analytics(this, Events.EVENT_GUANTERA_COCHES_GUARDAR, eventData);
                // Save order: terms box first, then plate and other fields, then the phone rule
                // chosen by phoneStatus. Each failure shows an alert, and the request is sent only
                // when all checks pass.
                if(mCbTerms.isChecked()) {
                    // checkPlate runs first and its side effect fills mPlateText, which addInfo
                    // then sends.
                    if (checkPlate() && checkRestFields()) {
                        if(getIntent().getExtras()!=null){
                            // Status 0 and 2 do not require a phone, status 1 requires a non-empty
                            // phone, and any other value does nothing. When the intent has no
                            // extras, the info is sent directly.
                            switch (getIntent().getExtras().getInt("phoneStatus", 0)) {
                                case 0:
                                case 2:
                                    addInfo();
                                    break;
                                case 1:
                                    if(!TextUtils.isEmpty(mPhone.getText().toString())) {
                                        addInfo();
                                    }else{
                                        Common.showAlertSimple(this, R.string.fill_fields, getSupportFragmentManager(), 0);
                                    }
                                    break;
                            }
                        }else{
                            addInfo();
                        }
                    } else {
                        Common.showAlertSimple(this, R.string.fill_fields, getSupportFragmentManager(), 0);
                    }
                }else{
                    Common.showAlertSimple(this, R.string.terms_accept, getSupportFragmentManager(), 0);
                }
                break;
            case R.id.terms:
                Bundle extras = new Bundle();
                extras.putString("url", LanguageLoader.getInstance().get(this, R.string.legalitas_url_terms));
                extras.putString("titleWeb", LanguageLoader.getInstance().get(getString(R.string.s_terms)));
                FlowController.startActivity(this, 2, false, extras, false);
                break;
            case R.id.bt_info:
                FlowController.startActivity(this, 20, false, null, false);
                break;
        }
    }

    /**
     * A gender id of 0 means no gender has been chosen yet, because mIdGender is only set from a
     * selected or preloaded Gender.
     */
    private boolean checkRestFields() {
        return                  mIdGender!=0
                &&      !TextUtils.isEmpty(mName.getText())
                &&      !TextUtils.isEmpty(mSurname.getText())
                &&      !TextUtils.isEmpty(mZip.getText())
                &&      !TextUtils.isEmpty(mNif.getText());
    }

    /**
     * Id of the chosen or preloaded plate format, sent as a string in the request body.
     */
    private int mIdFormat;
    /**
     * Sends the form asynchronously and handles the reply by status: 1 returns RESULT_OK and
     * closes the screen, 0, -1 and -2 show their matching alerts, and a null reply or any other
     * status does nothing.
     */
    private void addInfo() {
        BodyActiveLegal body = new BodyActiveLegal(mIdVehicle, mName.getText().toString(), mSurname.getText().toString(), String.valueOf(mIdGender), mNif.getText().toString(), mZip.getText().toString(), String.valueOf(mIdFormat), mPlateText, mPhone.getText().toString());
        RestConn r = new RestConn();
        r.makeConnAsync(this, "ServicesService/ActiveLegalAssistance", true, body, RespStatus.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespStatus r = (RespStatus) response;
                if(r!=null) {
                    switch (r.getStatus()) {
                        case 0:
                            Common.showAlertSimple(LegalExpressActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                            break;
                        case 1:
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case -1:
                            Common.showAlertSimple(LegalExpressActivity.this, R.string.nv_plate_repeated, getSupportFragmentManager(), 0);
                            break;
                        case -2:
                            Common.showAlertSimple(LegalExpressActivity.this, R.string.error_subscribe, getSupportFragmentManager(), 0);
                            break;

                    }
                }
            }
        });
    }

    /**
     * Selected gender id; 0 until chosen, which checkRestFields treats as missing.
     */
    private int mIdGender;
    /**
     * Stores the chosen gender and moves focus to the name field, continuing the guided order of
     * the form.
     */
    private AdapterView.OnItemClickListener mGenderItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            ListView list = (ListView) parent;
            Gender gender = (Gender) list.getItemAtPosition(position);
            mGenderT.setText(gender.getGender());
            mIdGender= gender.getIdGender();
            mName.requestFocus();
        }
    };

    /**
     * Filled by LoadTask; until it finishes, the gender dialog gets an adapter over an empty list.
     */
    private ArrayList<ObjetoFilter> mGenders = new ArrayList<>();

    /**
     * Builds mPlateText and reports whether the plate is complete. With boxes present, each
     * EditText's text is appended only when its length equals the matching box's length, so N(4)
     * "1234" and L(3) "ABC" give "1234ABC". Any box of the wrong length sets null and returns
     * false.
     */
    private boolean checkPlate() {
        boolean retVal=false;
        if(!TextUtils.isEmpty(mPlateType.getText())&& !LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlateType.getText())
                && mLinearPlate.getChildCount()>0){
            mPlateText= "";
            int positionB = 0;
            for (int i =0; i <mLinearPlate.getChildCount(); i++) {
                if(mLinearPlate.getChildAt(i) instanceof EditText){
                    EditText edit = (EditText)mLinearPlate.getChildAt(i);
                    // positionB advances only for EditText children, and every box added one
                    // EditText, so it indexes mFormats in the same order the boxes were built.
                    if(edit.getText().length()==mFormats.get(positionB).getLength()) {
                        mPlateText=mPlateText+edit.getText().toString();
                    }else{
                        mPlateText=null;
                        Common.analytics(this, Events.EVENT_REGISTRO_USER_VEHICLE_PLATE_ERR, new ArrayMap<String, Object>());
                        return false;
                    }
                    positionB++;
                }
            }
            retVal=true;
        }else{
            // Without boxes, the preloaded plate text is accepted unless it is empty or still
            // shows the placeholder.
            if(!TextUtils.isEmpty(mPlate.getText().toString()) && !LanguageLoader.getInstance().get(getString(R.string.write_here)).equals(mPlate.getText().toString())){
                mPlateText=mPlate.getText().toString();
                retVal=true;
            }
        }
        return retVal;
    }

    /**
     * @return different OnClickListeners depending on the dialog request code
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        // Alerts shown in this screen use request code 0, which falls through to a null listener.
        // Code 1 closes the activity, and the other listed code defers to the base class.
        View.OnClickListener retVal=null;
        switch (dialog.getRequestCode()){
            case 1234512345:
                retVal = super.getClickListener(dialog);
                break;
            case 1:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                };
                break;
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task runs on every resume, so the lists are reloaded each time the screen comes
        // back.
        LoadTask load = new LoadTask();
        load.execute();
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.legal_express_title)));
    }

    /**
     * Loads genders and countries in the background and publishes them on the UI thread, so the
     * dialogs' adapters are built from the new lists.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean> {
        private final ArrayList<ObjetoFilter> genders = new ArrayList<>();
        private final ArrayList<ObjetoFilter> countries = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... params) {
            // This runs on a background thread and only fills the task's own lists. No views are
            // touched here.
            UtilsLoader u = new UtilsLoader(mContext);
            genders.addAll(u.getGenders());
            countries.addAll(u.getCountries());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // New list objects replace the fields, not their contents, so an adapter that already
            // exists keeps showing the list it was built with.
            mGenders = genders;
            mCountries = countries;
        }
    }

    /**
     * Shared flag that keeps the auto-open of the gender dialog to the first time a last plate box
     * is filled.
     */
    private boolean firstTextChanged=true;
}
