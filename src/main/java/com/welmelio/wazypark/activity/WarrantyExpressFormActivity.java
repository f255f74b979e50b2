/*
 * Shows a form for sending a warranty request, with name, email, phone and postal code prefilled
 * from the "infoWarranty" extra and brand and model picked from two ListDialogs. The activity is
 * the factory for both dialogs: getAdapter and getItemClickListener switch on the dialog's request
 * code, and the brand lists they use are loaded off the main thread by LoadTask on each resume.
 * Picking a brand sets mBrand and clears mIdModel, and the model dialog opens only once a brand is
 * set. Save checks every field, posts the form with RestConn and turns the returned status into an
 * alert, where request code 1 closes the activity.
 */
package com.welmelio.wazypark.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.view.QEditText;
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterFilterList;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegisterWarrantyForm;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.Brand;
import com.welmelio.wazypark.model.Model;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.WarrantyInfoForm;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

public class WarrantyExpressFormActivity extends AbstractActivity implements
        ListDialog.ListDialogFactory, AlertDialog.OnClickListenerDialogFactory{

    /**
     * Request codes handed to ListDialog.get and switched on in getAdapter and
     * getItemClickListener to tell the brand dialog from the model dialog.
     */
    private final static int RQ_BRAND = 1;
    private final static int RQ_MODEL = 2;
    /**
     * Id of the chosen model, where 0 means none chosen and is rejected by checkFields.
     */
    private int mIdModel;
    private QTextView mBrandT;
    private QTextView mModel;
    private EditText mName;
    private EditText mPhone;
    private EditText mMail;
    private EditText mZip;

    /**
     * Brand picked in the brand dialog; null until then, and both the model dialog and checkFields
     * require it.
     */
    private Brand mBrand;
    /**
     * mBrands feeds the brand dialog, while mBrandsN is the Brand list that Common.filterModel
     * narrows for the model dialog; LoadTask.onPostExecute replaces both.
     */
    private ArrayList<ObjetoFilter> mBrands;
    private ArrayList<Brand> mBrandsN;

    private ListDialog mDialogBrand;
    private ListDialog mDialogModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_warranty_express_form);
        super.onCreate(savedInstanceState);
        initViews();
        Common.analytics(this, Events.EVENT_WARRANTY_EXPRESS_FORM, new ArrayMap<String, String>());
        // The launching intent must carry extras, since getExtras() is used without a null check
        // and a missing bundle throws here.
        WarrantyInfoForm info = (WarrantyInfoForm) getIntent().getExtras().get("infoWarranty");
        loadData(info);
    }

    /**
     * A field is filled only when its value is non-empty, and TextUtils.isEmpty treats null as
     * empty, so missing values leave the field as the layout set it.
     */
    private void loadData(WarrantyInfoForm info){
        if(!TextUtils.isEmpty(info.getName())){
            mName.setText(info.getName());
        }

        if(!TextUtils.isEmpty(info.getEmail())){
            mMail.setText(info.getEmail());
        }

        if(!TextUtils.isEmpty(info.getPhone())){
            mPhone.setText(info.getPhone());
        }

        if(!TextUtils.isEmpty(info.getZip())){
            mZip.setText(info.getZip());
        }
    }

    private void initViews(){
        mBrands = new ArrayList<>();
        mBrandT = (QTextView)findViewById(R.id.gu_brand);
        mModel = (QTextView)findViewById(R.id.gu_model);
        mName = (QEditText)findViewById(R.id.gu_name);
        mPhone = (QEditText)findViewById(R.id.gu_phone);
        mMail = (QEditText)findViewById(R.id.gu_mail);
        mZip = (QEditText)findViewById(R.id.gu_postal);

        // Both dialogs are built once and reused, and onClick checks isAdded before showing one so
        // a repeated tap does not add the same fragment twice.
        mDialogBrand = ListDialog.get(getString(R.string.nv_brand), getString(R.string.nv_brand_sub), RQ_BRAND, 1, 1);
        mDialogModel = ListDialog.get(getString(R.string.nv_model), "", RQ_MODEL, 1, 1);
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        // An unknown request code yields a null adapter.
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()){
            case RQ_BRAND:
                retVal = new AdapterFilterList(this, mBrands);
                break;
            case RQ_MODEL:
                // The model list is rebuilt from mBrandsN for the current mBrand on each request;
                // mBrand is non-null here because onClick opens this dialog only after a brand is
                // picked.
                retVal = new AdapterFilterList(this, Common.filterModel(mBrand.getIdBrand(), 1, mBrandsN));
                break;
        }

        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()){
            case RQ_BRAND:
                retVal = mBrandItemListener;
                break;
            case RQ_MODEL:
                retVal = mModelItemListener;
                break;
        }

        return retVal;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_terms:
                Bundle bundle = new Bundle();
                // The "url" and "titleWeb" keys match the extras WebviewActivity reads.
                bundle.putString("url", LanguageLoader.getInstance().get(mContext, R.string.splash_url_terms));
                bundle.putString("titleWeb", LanguageLoader.getInstance().get(getString(R.string.s_terms)));
                FlowController.startActivity(this, 2, false, bundle, false);
                break;
            case R.id.save:
                Common.analytics(this, Events.EVENT_GUANTERA_COCHES_GUARDAR, new ArrayMap<String, String>());
                if(checkFields()){
                    addInfo();
                }else{
                    Common.showAlertSimple(this, R.string.fill_fields, getSupportFragmentManager(), 0);
                }
                break;

            case R.id.gu_brand:
                if(!mDialogBrand.isAdded()) {
                    mDialogBrand.show(getSupportFragmentManager(), "");
                    mDialogBrand.setCancelable(true);
                }
                break;
            case R.id.gu_model:
                if(mBrand != null){
                    if(!mDialogModel.isAdded()) {
                        mDialogModel.show(getSupportFragmentManager(), "");
                        // Runs the pending show transaction at once instead of on a later pass of
                        // the main loop.
                        getSupportFragmentManager().executePendingTransactions();
                        mDialogModel.setCancelable(true);
                    }
                }else{
                    Common.showAlertSimple(this, R.string.nv_select_brand, getSupportFragmentManager(), 0);
                }
                break;
            case R.id.bt_info:
                FlowController.startActivity(this, 20, false, null, false);
                break;
        }
    }

    /**
     * All six conditions must hold; email, phone and postal code are checked only for being
     * non-empty, not for format.
     */
    private boolean checkFields(){
        return !TextUtils.isEmpty(mName.getText()) && mBrand != null &&
                mIdModel != 0 && !TextUtils.isEmpty(mMail.getText()) &&
                !TextUtils.isEmpty(mPhone.getText()) && !TextUtils.isEmpty(mZip.getText());

    }

    private AdapterView.OnItemClickListener mModelItemListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView list = (ListView) parent;
            Model m = (Model) list.getItemAtPosition(position);

            mModel.setText(m.getModel());
            // parseInt throws NumberFormatException on a non-numeric id, and an id of "0" would
            // leave the model counted as not chosen.
            mIdModel = Integer.parseInt(m.getIdModel());
        }
    };

    private AdapterView.OnItemClickListener mBrandItemListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ListView list = (ListView)adapterView;
            mBrand = (Brand) list.getItemAtPosition(position);
            mBrandT.setText(mBrand.getBrand());
            String writeHere = LanguageLoader.getInstance().get(WarrantyExpressFormActivity.this, R.string.write_here);
            // A brand without models shows "-" and the model view stops taking clicks, so mIdModel
            // stays 0 and checkFields fails until another brand is picked.
            if(mBrand.getModel() == null || mBrand.getModel().isEmpty()) {
                mModel.setText("-");
                mModel.setClickable(false);
            }else{
                mModel.setText(writeHere);
                mModel.setClickable(true);
            }
            // Clearing the id keeps a model chosen under the earlier brand from being saved with
            // the new one.
            mIdModel = 0;

            // With the "country" preference at "ES", which is also its default, the model dialog
            // opens straight away through the gu_model branch of onClick.
            if(Common.getValPrefs(mContext, "country", "ES", 3).equals("ES")){
                mModel.performClick();
            }
        }
    };

    /**
     * Brand and model are sent as the texts shown in their views.
     */
    private void addInfo(){
        BodyRegisterWarrantyForm body = new BodyRegisterWarrantyForm();
        body.setName(mName.getText().toString());
        body.setEmail(mMail.getText().toString());
        body.setPhone(mPhone.getText().toString());
        body.setZip(mZip.getText().toString());
        body.setModel(mModel.getText().toString());
        body.setBrand(mBrandT.getText().toString());

        RestConn r = new RestConn();
        r.makeConnAsync(this, "ServicesService/WarrantySendForm", true, body, RespStatus.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespStatus r = (RespStatus) response;
                // A null response, or a status other than 1, 0 or -1, shows no alert.
                if (r != null){
                    switch (r.getStatus()) {
                        case 1:
                            Common.showAlertSimple(WarrantyExpressFormActivity.this, R.string.warranty_express_form_ok,
                                    getSupportFragmentManager(), 1);
                            break;
                        case 0:
                            Common.showAlertSimple(WarrantyExpressFormActivity.this, R.string.conn_ko_tittle,
                                    getSupportFragmentManager(), 0);
                            break;
                        case -1:
                            Common.showAlertSimple(WarrantyExpressFormActivity.this, R.string.nv_plate_repeated,
                                    getSupportFragmentManager(), 0);
                            break;
                    }
                }
            }
        });
    }


    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        // Codes other than the two below return null.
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
        // The brand list is reloaded on every resume. mBrands is swapped for a new list once the
        // background load has finished.
        LoadTask load = new LoadTask();
        load.execute();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.warranty_express_title)));
    }

    /**
     * Loads the brand lists on a worker thread and swaps them in on the main thread, so the
     * dialogs only ever see a fully built list.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean> {

        private ArrayList<ObjetoFilter> mLoadedBrands;
        private ArrayList<Brand> mLoadedBrandsN;

        @Override
        protected Boolean doInBackground(Void... params) {
            UtilsLoader u = new UtilsLoader(mContext);
            mLoadedBrands = new ArrayList<>();
            mLoadedBrandsN = u.getMotorBrands();
            // mLoadedBrands is a new ArrayList filled from a second getMotorBrands call, so it is
            // a separate list object from mLoadedBrandsN.
            mLoadedBrands.addAll(u.getMotorBrands());

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, where the dialog factory methods also read
            // these fields.
            mBrandsN = mLoadedBrandsN;
            mBrands = mLoadedBrands;
        }
    }
}
