/*
 * Edits the user's garage-parking details and sends them to the server. onStart binds the views
 * and builds five ListDialogs. onResume fetches the stored user data, vehicles and cards from
 * ServicesService/UserDataGS and fills the form, while LoadTask reads colours and motor brands in
 * the background for the pickers. Each ListDialog asks this activity, as its ListDialogFactory,
 * for its adapter, item listener and click listener by request code, and the item listeners store
 * the chosen ids in the mId fields. Saving checks those ids and the text fields in checkFields,
 * posts them to ServicesService/UpdateUserDataGS and closes the screen when the response allows
 * payment.
 */
package com.welmelio.wazypark.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.view.QEditText;
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterFilterList;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.ConnRedSys;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyUpdateUserGarage;
import com.welmelio.wazypark.connection.response.RespCheckPayGarage;
import com.welmelio.wazypark.connection.response.RespDatosUsuarioGarage;
import com.welmelio.wazypark.connection.response.RespPayment;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.Brand;
import com.welmelio.wazypark.model.Colour;
import com.welmelio.wazypark.model.CreditCard;
import com.welmelio.wazypark.model.Model;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * getAdapter builds a new adapter from the current fields of this activity on every call, so the
 * dialogs show whatever data the activity holds at that moment.
 */
public class ParkingDataActivity extends AbstractActivity implements View.OnClickListener, ListDialog.ListDialogFactory {

    /**
     * Request codes passed to ListDialog.get; each picker's code selects its branch in getAdapter,
     * getItemClickListener and getClickListener, so the five values must stay distinct.
     */
    private static final int RQ_CAR = 1;
    private static final int RQ_CARDS = 2;
    private static final int RQ_COLOR = 3;
    private static final int RQ_BRAND = 4;
    private static final int RQ_MODEL = 5;
    QEditText mCif;
    QEditText mMail;
    QEditText mName;
    @SuppressWarnings("unused")
    QEditText
            mPhone;
    @SuppressWarnings("unused")
    TextView mCard;
    @SuppressWarnings("unused")
    TextView mCar;
    @SuppressWarnings("unused")
    TextView mColor;
    @SuppressWarnings("unused")
    TextView mModel;
    @SuppressWarnings("unused")
    TextView mBrandT;
    @SuppressWarnings("unused")
    TextInputLayout mMailWrapper;
    @SuppressWarnings("unused")
    TextInputLayout mCifWrapper;
    @SuppressWarnings("unused")
    TextInputLayout mNameWrapper;
    @SuppressWarnings("unused")
    TextInputLayout mPhoneWrapper;
    /**
     * Ids of the chosen vehicle, colour, brand and model; 0 means nothing chosen and makes
     * checkFields fail, except for the model when its row is not clickable.
     */
    private int mIdCar = 0, mIdColor = 0, mIdBrand = 0, mIdModel = 0;
    /**
     * Id of the chosen card; the empty string means none and makes checkFields fail.
     */
    private String mIdCards = "";
    /**
     * Last response from UserDataGS; getAdapter reads its vehicles and cards from it, and it stays
     * null until the first request completes.
     */
    private RespDatosUsuarioGarage mResp;
    /**
     * Empty until LoadTask finishes; the colour and brand pickers list whatever is held here when
     * they ask for an adapter.
     */
    private ArrayList<ObjetoFilter> mColors;
    /**
     * Kept with its Brand type so Common.filterModel can pick the models of the chosen brand.
     */
    private ArrayList<Brand> mBrands;
    private ArrayList<ObjetoFilter> mMotorBrands;
    private ListDialog mDialogCars, mDialogColor, mDialogCards, mDialogBrand, mDialogModel;
    /**
     * Non-null only between a RegisterCreditCard response and the end of addCard; the null check
     * in goToAddCreditCard keeps a second response from stacking another dialog.
     */
    private AlertDialog mLoadingDialog;
    /**
     * Written on the background thread in addCard and read back in its onPostExecute for the HTML
     * to show.
     */
    private ConnRedSys mConRedSys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before the superclass onCreate, so the content view already exists
        // when that runs.
        setContentView(R.layout.activity_parking_data);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Views are bound and dialogs rebuilt on every start, which also resets mColors and
        // mMotorBrands to empty lists until the LoadTask started in onResume replaces them.
        initViews();
    }

    private void initViews() {

        mCar = (TextView) findViewById(R.id.garage_car);
        mCard = (TextView) findViewById(R.id.garage_card);
        mCif = (QEditText) findViewById(R.id.nif);
        mMail = (QEditText) findViewById(R.id.mail);
        mPhone = (QEditText) findViewById(R.id.phone);
        mName = (QEditText) findViewById(R.id.name);
        mCifWrapper = (TextInputLayout) findViewById(R.id.nifWrapper);
        mMailWrapper = (TextInputLayout) findViewById(R.id.mailWrapper);
        mNameWrapper = (TextInputLayout) findViewById(R.id.nameWrapper);
        mPhoneWrapper = (TextInputLayout) findViewById(R.id.phoneWrapper);

        mCifWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.pay_cif)));
        mMailWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.pay_mail)));

        mCard.setOnClickListener(this);
        mCar.setOnClickListener(this);

        mBrandT = (QTextView) findViewById(R.id.garage_brand);
        mModel = (QTextView) findViewById(R.id.garage_model);
        mColor = (QTextView) findViewById(R.id.garage_color);

        mBrandT.setOnClickListener(this);
        mModel.setOnClickListener(this);
        mColor.setOnClickListener(this);

        mColors = new ArrayList<ObjetoFilter>();
        mMotorBrands = new ArrayList<ObjetoFilter>();

        // The car and card pickers get an extra label for adding a new item; these two are also
        // the only request codes getClickListener acts on.
        mDialogCars = ListDialog.get(getString(R.string.garage_car), getString(R.string.vs_subtitle2),
                RQ_CAR, 1, LanguageLoader.getInstance().get(getString(R.string.p_add_vehicle)));
        mDialogCards = ListDialog.get(getString(R.string.garage_card), getString(R.string.select_card),
                RQ_CARDS, 1, LanguageLoader.getInstance().get(getString(R.string.pay_add_card)));
        mDialogColor = ListDialog.get(getString(R.string.nv_color), getString(R.string.nv_color_sub),
                RQ_COLOR, 1);
        mDialogBrand = ListDialog.get(getString(R.string.nv_brand), getString(R.string.nv_brand_sub),
                RQ_BRAND, 1, 1);
        // The model dialog has no subtitle; its list depends on mIdBrand at the moment it asks for
        // an adapter.
        mDialogModel = ListDialog.get(getString(R.string.nv_model), "",
                RQ_MODEL, 1, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.parking_data_title)));

        // The user data is fetched on every resume, so non-empty stored values overwrite what the
        // user typed whenever the activity comes back.
        RestConn r = new RestConn();
        r.makeConnAsync(this, "ServicesService/UserDataGS", true, null, RespDatosUsuarioGarage.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        mResp = (RespDatosUsuarioGarage) response;
                        // A null response still replaces mResp, so the car and card pickers then
                        // list nothing, but the form keeps its contents.
                        if (mResp != null) {

                            fillData(mResp);
                        }
                    }
                });
        // Colours and brands load alongside the user request; a picker opened before LoadTask
        // finishes shows an empty list.
        LoadTask load = new LoadTask();
        load.execute();
    }

    /**
     * Copies only non-empty user fields, so a blank server value never erases what is on screen.
     */
    private void fillData(RespDatosUsuarioGarage resp) {
        User u = resp.getUser();
        if (u != null) {
            if (!TextUtils.isEmpty(u.getNif())) {
                mCif.setText(u.getNif());
            }
            if (!TextUtils.isEmpty(u.getPhone())) {
                mPhone.setText(u.getPhone());
            }
            if (!TextUtils.isEmpty(u.getName())) {
                mName.setText(u.getName());
            }
            if (!TextUtils.isEmpty(u.getEmail())) {
                mMail.setText(u.getEmail());
            }
        }
        if (resp.getVehicles() != null) {
            // Every vehicle with getMyDefaultGS equal to 1 is applied in turn, so when several are
            // flagged the last one in the list wins; with none flagged the vehicle fields stay as
            // they were.
            for (Vehicle v : resp.getVehicles()) {
                if (v.getMyDefaultGS() == 1) {
                    fillVehicleData(v);
                }
            }
        }
        if (resp.getCreditCards() != null) {
            // Same rule for cards: the last card flagged 1 sets mIdCards and the label.
            for (CreditCard c : resp.getCreditCards()) {
                if (c.getMyDefaultGS() == 1) {
                    mIdCards = c.getId();
                    mCard.setText(c.getNumber());
                }
            }
        }
    }

    /**
     * Loads the ids and labels of one vehicle into the form. Brand, model and colour are only
     * touched when present, so a caller that needs a clean slate calls resetAllFieds first, as
     * mVehiclesItemListener does.
     */
    private void fillVehicleData(Vehicle vehicle) {
        mIdCar = vehicle.getIdVehicle();
        if (vehicle.getPlate() != null) {
            mCar.setText(vehicle.getPlate().getNumberPlate());
        }
        if (vehicle.getBrand() != null) {
            mIdBrand = vehicle.getBrand().getIdBrand();
            mBrandT.setText(vehicle.getBrand().getBrand());
            // The placeholder is set first and replaced by the first model when the brand carries
            // any, so a brand without models ends on the placeholder.
            mModel.setText(LanguageLoader.getInstance().get(getString(R.string.write_here)));
            if (vehicle.getBrand().getModel() != null && !vehicle.getBrand().getModel().isEmpty()) {
                mModel.setText(((Model) vehicle.getBrand().getModel().get(0)).getModel());
                // getIdModel returns a string; if it does not parse, the error is logged and
                // mIdModel keeps its previous value, for example 0 after resetAllFieds.
                try {
                    mIdModel = Integer.parseInt(((Model) vehicle.getBrand().getModel().get(0)).getIdModel());
                } catch (Exception e) {
                    Common.logError(e.toString());
                }
            }
        }
        if (vehicle.getColour() != null) {
            mIdColor = vehicle.getColour().getIdColour();
            mColor.setText(vehicle.getColour().getColour());
        }
        mCar.requestFocus();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.new_terms:
                Bundle extras = new Bundle();
                extras.putString("url", LanguageLoader.getInstance().get(mContext, R.string.test_terms_url));
                extras.putString("titleWeb", LanguageLoader.getInstance().get(getString(R.string.s_terms)));
                // The terms page opens in the web screen, with its URL and title passed as extras.
                FlowController.startActivity(this, 2, false, extras, false);
                break;
            // Ids go out as strings, so a model left unset because its row is not clickable is
            // sent as "0".
            case R.id.b_save:
                if (checkFields()) {
                    BodyUpdateUserGarage b = new BodyUpdateUserGarage();
                    b.setMyDefault("1");
                    b.setEmail(mMail.getText().toString());
                    b.setIdBrand(String.valueOf(mIdBrand));
                    b.setIdColour(String.valueOf(mIdColor));
                    b.setIdModel(String.valueOf(mIdModel));
                    b.setIdVehicle(String.valueOf(mIdCar));
                    b.setName(mName.getText().toString());
                    b.setPhone(mPhone.getText().toString());
                    b.setNif(mCif.getText().toString());
                    // mIdCards goes out as it is; checkFields has already rejected the empty
                    // string.
                    b.setIdCard(mIdCards);
                    RestConn r = new RestConn();
                    r.makeConnAsync(this, "ServicesService/UpdateUserDataGS", true, b, RespCheckPayGarage.class,
                            new RestConn.ConnListener() {
                                @Override
                                public void onConnectionComplete(Object response) {
                                    RespCheckPayGarage resp = (RespCheckPayGarage) response;
                                    if (resp != null) {
                                        // Status 0 shows the connection error and status 1 goes on
                                        // to check whether payment is allowed; any other status
                                        // does nothing.
                                        switch (resp.getStatus()) {
                                            case 0:
                                                Common.showAlertSimple(ParkingDataActivity.this, R.string.conn_ko_tittle,
                                                        getSupportFragmentManager(), 0);
                                                break;
                                            case 1:
                                                //Informamos si puede pagar o no
                                                switch (resp.getAllowPayment()) {
                                                    case 1:
                                                        finish();
                                                        break;
                                                    case -3:
                                                    case -2:
                                                    case -1:
                                                    case 0:
                                                        Common.showAlertSimple(ParkingDataActivity.this, R.string.conn_ko_tittle,
                                                                getSupportFragmentManager(), 0);
                                                        break;
                                                }
                                                break;
                                        }
                                    }
                                }
                            });
                } else {
                    // Any failing check in checkFields gives this single alert, without saying
                    // which field is wrong.
                    Common.showAlertSimple(this, R.string.fill_fields_correctly, getSupportFragmentManager(), 0);
                }

                break;

            case R.id.garage_car:
                // Showing the car and card dialogs is wrapped, so an exception while showing is
                // only logged.
                try {
                    mDialogCars.show(getSupportFragmentManager(), "");
                } catch (Exception e) {
                    Common.logError(e.toString());
                }
                break;
            case R.id.garage_card:
                try {
                    mDialogCards.show(getSupportFragmentManager(), "");
                } catch (Exception e) {
                    Common.logError(e.toString());
                }
                break;
            case R.id.garage_brand:
                // isAdded stops a second tap from showing the same fragment while it is already
                // open.
                if (!mDialogBrand.isAdded()) {
                    mDialogBrand.show(getSupportFragmentManager(), "");
                    mDialogBrand.setCancelable(true);
                }
                break;
            case R.id.garage_model:
                // Models depend on the brand, so the model picker is refused until a brand id is
                // set.
                if (mIdBrand != 0) {
                    if (!mDialogModel.isAdded()) {
                        mDialogModel.show(getSupportFragmentManager(), "");
                        mDialogModel.setCancelable(true);
                    }
                } else {
                    Common.showAlertSimple(this, R.string.nv_select_brand, getSupportFragmentManager(), 0);
                }
                break;
            case R.id.garage_color:
                if (!mDialogColor.isAdded()) {
                    mDialogColor.show(getSupportFragmentManager(), "");
                    mDialogColor.setCancelable(true);
                }
                break;

        }
    }

    private boolean checkFields() {

        // The nif must be exactly eight digits followed by one letter after upper-casing:
        // "12345678z" becomes "12345678Z" and passes, while "1234567Z" or "12345678ZZ" fail
        // because matches() needs the whole string.
        String patron = "([0-9]{8})([A-Z])";
        Pattern p = Pattern.compile(patron);
        Matcher matcher = p.matcher(mCif.getText().toString().toUpperCase());
        // An id of 0 and an empty card id mean nothing was chosen. Every selector plus name, phone
        // and mail must be set before the save request is sent; the model only while it can be
        // chosen, since a brand without models leaves its row unclickable.
        return matcher.matches()
                && !TextUtils.isEmpty(mCif.getText().toString())
                && mIdCar != 0
                && !TextUtils.isEmpty(mIdCards)
                && (mIdModel != 0 || !mModel.isClickable())
                && mIdBrand != 0
                && mIdColor != 0
                && !TextUtils.isEmpty(mName.getText().toString())
                && !TextUtils.isEmpty(mPhone.getText().toString())
                && !TextUtils.isEmpty(mMail.getText().toString());
    }

    /**
     * Starts the add flow for the car and card pickers itself and returns null for every request
     * code.
     */
    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        switch (dialog.getRequestCode()) {
            case RQ_CAR:
                Intent intent = new Intent(this, ExpressRegCarActivity.class);
                intent.putExtra("parkingInfo", true);
                // Request code 4 is the one onActivityResult watches to reload the data after a
                // vehicle is registered.
                startActivityForResult(intent, 4);
                this.overridePendingTransition(R.anim.slide2, R.anim.slide);
                break;
            case RQ_CARDS:
                goToAddCreditCard();
        }
        return null;
    }

    /**
     * Asks PaymentService/RegisterCreditCard for the card registration data, then hands a non-null
     * response to addCard, which runs ConnRedSys and opens the returned HTML in a web screen.
     */
    private void goToAddCreditCard() {
        Common.analytics(this, Events.EVENT_TARJETAS_NUEVA_TARJETA, new ArrayMap<String, Object>());
        RestConn r = new RestConn();
        r.makeConnAsync(this, "PaymentService/RegisterCreditCard", true, null, RespPayment.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespPayment r = (RespPayment) response;
                        if (r != null) {

                            // The loading dialog is not cancelable, so it stays up until addCard's
                            // onPostExecute dismisses it.
                            if (mLoadingDialog == null) {
                                mLoadingDialog = LoadingDialog.get(ParkingDataActivity.this, R.string.dialog_connection_loading,
                                        R.raw.ripple);
                                mLoadingDialog.setCancelable(false);
                                mLoadingDialog.show();
                            }
                            addCard(r);
                        }
                    }
                });
    }

    /**
     * Vehicles and cards are copied from the latest mResp on every call; a null mResp or null list
     * gives an empty adapter.
     */
    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        switch (dialog.getRequestCode()) {
            case RQ_CAR:
                ArrayList<ObjetoFilter> items = new ArrayList<ObjetoFilter>();
                if (mResp != null && mResp.getVehicles() != null) {
                    items.addAll(mResp.getVehicles());
                }
                AdapterListDialog adapter = new AdapterListDialog(this, items, 1);
                return adapter;
            case RQ_CARDS:
                ArrayList<ObjetoFilter> itemsC = new ArrayList<ObjetoFilter>();
                if (mResp != null && mResp.getCreditCards() != null) {
                    itemsC.addAll(mResp.getCreditCards());
                }
                AdapterListDialog adapterC = new AdapterListDialog(this, itemsC, 1);
                return adapterC;
            case RQ_COLOR:
                AdapterListDialog adapterColors = new AdapterListDialog(this, mColors, 1);
                return adapterColors;
            case RQ_BRAND:
                AdapterFilterList adapterBrands = new AdapterFilterList(this, mMotorBrands);
                return adapterBrands;
            case RQ_MODEL:
                // Common.filterModel gets the current brand id and mBrands, so the model list
                // follows the brand chosen last.
                AdapterFilterList adapterModels = new AdapterFilterList(this, Common.filterModel(mIdBrand, 1, mBrands));
                return adapterModels;
        }
        return null;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {

        switch (dialog.getRequestCode()) {
            case RQ_CAR:
                return mVehiclesItemListener;

            case RQ_CARDS:
                return mCardsItemListener;

            case RQ_COLOR:
                return mColorItemListener;

            case RQ_BRAND:
                return mBrandItemListener;

            case RQ_MODEL:
                return mModelItemListener;
        }
        return null;
    }

    /**
     * Choosing a model stores its id and opens the colour picker next, continuing the brand,
     * model, colour sequence.
     */
    private AdapterView.OnItemClickListener mModelItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListView list = (ListView) parent;
            Model m = (Model) list.getItemAtPosition(position);
            mModel.setText(m.getModel());
            mIdModel = Integer.parseInt(m.getIdModel());
            mColor.performClick();
        }
    };
    private AdapterView.OnItemClickListener mColorItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListView list = (ListView) parent;
            Colour color = (Colour) list.getItemAtPosition(position);
            mColor.setText(color.getColour());
            mIdColor = color.getIdColour();
        }
    };
    /**
     * Choosing a brand stores its id, updates the model row and may open the model picker straight
     * away.
     */
    private AdapterView.OnItemClickListener mBrandItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListView list = (ListView) parent;
            Brand mBrand = (Brand) list.getItemAtPosition(position);
            mIdBrand = mBrand.getIdBrand();
            mBrandT.setText(mBrand.getBrand());
            //Resetea opcion de modelo
            String empty = LanguageLoader.getInstance().get(ParkingDataActivity.this, R.string.write_here);
            // A brand with models makes the model row clickable again; one without shows "-" and
            // turns the row off, which lets checkFields accept mIdModel 0.
            if (mBrand.getModel() != null && !mBrand.getModel().isEmpty()) {
                mModel.setText(empty);
                mModel.setClickable(true);
            } else {
                mModel.setText("-");
                mModel.setClickable(false);
            }
            // The old model and colour ids belong to the previous brand, so both are cleared and
            // must be chosen again.
            mIdModel = 0;
            mIdColor = 0;
            // When Common.getValPrefs gives "ES" for "country", with "ES" as its default, the
            // model picker opens right after a brand is chosen.
            if (Common.getValPrefs(mContext, "country", "ES", 3).equals("ES")) {
                mModel.performClick();
            }
        }
    };
    private AdapterView.OnItemClickListener mVehiclesItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView list = (ListView) parent;
            Vehicle mVehicle = (Vehicle) list.getItemAtPosition(position);
            if (mVehicle.getPlate() != null) {
                mCar.setText(mVehicle.getPlate().getNumberPlate());
            }
            // resetAllFieds runs before fillVehicleData, so brand, model and colour from the
            // previous vehicle do not remain when the new one lacks them.
            resetAllFieds();
            fillVehicleData(mVehicle);
        }
    };
    private AdapterView.OnItemClickListener mCardsItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListView list = (ListView) parent;
            CreditCard card = (CreditCard) list.getItemAtPosition(position);
            mCard.setText(card.getNumber());
            mIdCards = card.getId();
        }
    };

    /**
     * Puts the placeholder on brand, model and colour and zeroes their ids; mIdCar is not touched
     * and is overwritten by fillVehicleData.
     */
    private void resetAllFieds() {
        String empty = LanguageLoader.getInstance().get(this, R.string.write_here);
        mBrandT.setText(empty);
        mModel.setText(empty);
        mColor.setText(empty);
        mIdModel = 0;
        mIdBrand = 0;
        mIdColor = 0;
    }

    /**
     * Runs the ConnRedSys exchange for the card registration off the main thread, then opens the
     * HTML it returns in the web screen.
     */
    private void addCard(final RespPayment r) {
        new AsyncTask<String, String, String>() {


            @Override
            protected String doInBackground(String... params) {
                try {
                    // The ConnRedSys call runs on the background thread. An exception is logged
                    // and reported to onPostExecute as a null result.
                    mConRedSys = new ConnRedSys(r);
                    mConRedSys.makeConn();
                    return "ok";
                } catch (Exception e) {
                    Common.logError(e.toString());
                }
                return null;
            }


            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The loading dialog is closed on both success and failure, before any alert or
                // screen is shown.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
                if (result == null) {
                    Common.showAlertSimple(ParkingDataActivity.this, R.string.conn_ko_tittle,
                            getSupportFragmentManager(), 0);
                    return;
                }
                // On success the HTML from ConnRedSys goes to the same web screen type used for
                // the terms, under the key "html" instead of "url".
                String resp = mConRedSys.getResponse();
                Bundle extras = new Bundle();
                extras.putString("html", resp);
                extras.putString("titleWeb", LanguageLoader.getInstance().get(mContext, R.string.pay_add_card));
                FlowController.startActivity(ParkingDataActivity.this, 2, false, extras, false);
            }
        }.execute();
    }

    /**
     * Only request code 1234512345 gets the superclass listener; every other alert dialog gets
     * null.
     */
    @TargetApi(23)
    @Override
    public View.OnClickListener getClickListener(com.welmelio.wazypark.fragment.dialog.AlertDialog dialog) {
        View.OnClickListener retVal = null;

        switch (dialog.getRequestCode()) {
            case 1234512345:
                retVal = super.getClickListener(dialog);
                break;
        }
        return retVal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 comes from the vehicle registration started by the car picker; on RESULT_OK
        // onResume is called directly, which refetches the user data so mResp holds the new
        // vehicle.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                onResume();
            }
        }
    }

    /**
     * Loads colours and motor brands into its own lists in the background and hands them to the
     * activity only in onPostExecute.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean> {

        private ArrayList<ObjetoFilter> mLoadedColors;
        private ArrayList<Brand> mLoadedBrands;
        private ArrayList<ObjetoFilter> mLoadedMotorBrands;

        @Override
        protected Boolean doInBackground(Void... params) {

            // UtilsLoader runs on the background thread, and only this task's own lists are filled
            // here, not the activity fields.
            UtilsLoader u = new UtilsLoader(mContext);
            mLoadedColors = new ArrayList<ObjetoFilter>();
            mLoadedColors.addAll(u.getColours());
            mLoadedMotorBrands = new ArrayList<ObjetoFilter>();
            // getMotorBrands is called twice: one result keeps its Brand type for model filtering,
            // the other is copied into an ObjetoFilter list for the brand adapter.
            mLoadedBrands = u.getMotorBrands();
            mLoadedMotorBrands.addAll(u.getMotorBrands());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The loaded lists replace the activity fields on the main thread, so pickers that ask
            // for an adapter after this see the full data.
            mColors = mLoadedColors;
            mBrands = mLoadedBrands;
            mMotorBrands = mLoadedMotorBrands;
        }
    }
}
