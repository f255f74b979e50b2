/*
 * Shows and edits the user's billing data. On every resume it fetches the stored record from
 * "PaymentService/GetBilling" and copies it into the form, and the save button posts the form to
 * "PaymentService/RegisterUpdateBilling". Province and location are picked in two list dialogs,
 * and this activity supplies their adapters and item listeners through
 * ListDialog.ListDialogFactory, keyed by request code. The picked province object and the ids
 * mIdProv and mIdLoc are shared by the dialogs, fillData and the save step. A location can only be
 * picked after a province was chosen in the province dialog, because the location list is read
 * from mProvItem.
 */
package com.welmelio.wazypark.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterFilterList;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyFiscalData;
import com.welmelio.wazypark.connection.response.RespFiscalData;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.Billing;
import com.welmelio.wazypark.model.Location;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.Province;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

public class FiscalDataActivity extends AbstractActivity implements View.OnClickListener, ListDialog.ListDialogFactory {

	/**
	 * Request codes given to ListDialog.get and read back through getRequestCode, so getAdapter
	 * and getItemClickListener can tell the two dialogs apart.
	 */
	private static final int RQ_PROV = 1;
	private static final int RQ_LOC = 2;
	/**
	 * Ids of the chosen province and location; 0 means nothing chosen, and the save step then
	 * counts that field as empty.
	 */
	private int mIdProv = 0;
	private int mIdLoc = 0;
	
	TextView mTitle;
	
	EditText mCif;
	EditText mMail;
	EditText mReason;
	EditText mAddress;
	TextView mLoc;
	TextView mLocHint;
	TextView mProv;
	TextView mProvHint;
	EditText mZip;
	
	TextInputLayout mCifWrapper;
	TextInputLayout mMailWrapper;
	TextInputLayout mReasonWrapper;
	TextInputLayout mAddressWrapper;
	TextInputLayout mZipWrapper;

	/**
	 * Set only by the province dialog's item listener, not by fillData, so a province loaded from
	 * the server still leaves this null until the user picks one.
	 */
	private Province mProvItem;
	private ListDialog mDialogProv;
	private ListDialog mDialogLoc;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fiscal_data);
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	private void initViews(){
		mCif = (EditText) findViewById(R.id.cif);
		mMail = (EditText) findViewById(R.id.mail);
		mReason = (EditText) findViewById(R.id.reason);
		mAddress = (EditText) findViewById(R.id.address);
		mLoc = (TextView) findViewById(R.id.loc);
		mLocHint = (TextView) findViewById(R.id.loc_hint);
		mProv = (TextView) findViewById(R.id.prov);
		mProvHint = (TextView) findViewById(R.id.prov_hint);
		mZip = (EditText) findViewById(R.id.zip);
		mCifWrapper = (TextInputLayout) findViewById(R.id.cifWrapper);
		mMailWrapper = (TextInputLayout) findViewById(R.id.mailWrapper);
		mReasonWrapper = (TextInputLayout) findViewById(R.id.reasonWrapper);
		mAddressWrapper = (TextInputLayout) findViewById(R.id.addressWrapper);
		mZipWrapper = (TextInputLayout) findViewById(R.id.zipWrapper);
		mCifWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.pay_cif)));
		mMailWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.pay_mail)));
		mReasonWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.pay_reason)));
		mAddressWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.pay_address)));
		mZipWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.pay_zip)));
		mProv.setOnClickListener(this);
		mLoc.setOnClickListener(this);
		// Both dialogs are created once here and reused for every tap; their request codes decide
		// which adapter and listener the factory methods below return.
		mDialogProv = ListDialog.get(getString(R.string.pay_prov), "", RQ_PROV, 1, 1);
		mDialogLoc = ListDialog.get(getString(R.string.pay_loc), "", RQ_LOC, 1, 1);
	}
	
	/**
	 * Null text fields are skipped, so whatever the field already holds stays. Only the first
	 * province of the country and that province's first location are used. Their ids go through
	 * Integer.parseInt, so a non-numeric id throws NumberFormatException. Each hint label is shown
	 * once its value is filled in.
	 */
	private void fillData(Billing b){
		if(b.getCif() !=null) mCif.setText(b.getCif());
		if(b.getEmail() !=null) mMail.setText(b.getEmail());
		if(b.getBusinessName() !=null) mReason.setText(b.getBusinessName());
		if(b.getAddres() !=null) mAddress.setText(b.getAddres());
		if(b.getPostCode() !=null) mZip.setText(b.getPostCode());
		if(b.getCountry() !=null && b.getCountry().getProvinces() !=null && !b.getCountry().getProvinces().isEmpty()){
			mProv.setText(b.getCountry().getProvinces().get(0).getName());
			mIdProv = Integer.parseInt(b.getCountry().getProvinces().get(0).getIdProvince());
			mProvHint.setVisibility(View.VISIBLE);
			if(b.getCountry().getProvinces().get(0).getLocations() !=null 
					&& !b.getCountry().getProvinces().get(0).getLocations().isEmpty()){
				mLoc.setText(b.getCountry().getProvinces().get(0).getLocations().get(0).getName());
				mIdLoc = Integer.parseInt(b.getCountry().getProvinces().get(0).getLocations().get(0).getIdLocation());
				mLocHint.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.prov:
				// The isAdded check keeps the same dialog fragment from being shown again while it
				// is still attached, for example after a quick double tap.
				if(!mDialogProv.isAdded()){
					mDialogProv.show(getSupportFragmentManager(), "");
					mDialogProv.setCancelable(true);
				}
				break;
			case R.id.loc:
				// The location adapter is built from mProvItem, so without a province chosen in
				// the dialog the user gets an alert instead.
				if(mProvItem != null){
					if(!mDialogLoc.isAdded()){
						mDialogLoc.show(getSupportFragmentManager(), "");
						mDialogLoc.setCancelable(true);
					}
				} else {
					Common.showAlertSimple(this, R.string.select_prov, getSupportFragmentManager(), 0);
				}
				break;
			case R.id.b_save:
				resgisterOrUpdateData();
				break;
			default:
				// NO BUTTON
				break;
		}
	}
	
	/**
	 * Every value is copied into the body, including empty strings and "0" ids, while fields
	 * counts the filled ones out of seven: five text fields plus the two ids. For example, with
	 * only CIF and mail filled, fields is 2, so the fill_fiscal_data alert is shown and no request
	 * is made.
	 */
	private void resgisterOrUpdateData(){
		int fields = 0;
		BodyFiscalData b = new BodyFiscalData();
		if(!TextUtils.isEmpty(mCif.getText().toString())) fields ++;
		b.setCif(mCif.getText().toString());
		if(!TextUtils.isEmpty(mMail.getText().toString())) fields ++;
		b.setEmail(mMail.getText().toString());
		if(!TextUtils.isEmpty(mReason.getText().toString())) fields ++;
		b.setBusinessName(mReason.getText().toString());
		if(!TextUtils.isEmpty(mAddress.getText().toString())) fields ++;
		b.setAddress(mAddress.getText().toString());
		if(!TextUtils.isEmpty(mZip.getText().toString())) fields ++;
		b.setPostCode(mZip.getText().toString());
		if(mIdProv != 0) fields ++;
		b.setIdProvince(String.valueOf(mIdProv));
		if(mIdLoc != 0) fields ++;
		b.setIdLocation(String.valueOf(mIdLoc));
		
		// SEND WHEN ALL FIELDS ARE FILLED OR ALL ARE EMPTY
		switch (fields) {
			case 0:
			case 7:
				RestConn r = new RestConn();
				r.makeConnAsync(this, "PaymentService/RegisterUpdateBilling", true, b, 
						RespFiscalData.class, new RestConn.ConnListener() {
					@Override
					public void onConnectionComplete(Object response) {
						// PROCESSING DATA
						RespFiscalData resp = (RespFiscalData) response;
						// Status 0 logs the error event and shows the connection alert, and status
						// 1 logs success and shows the confirmation. A null response or any other
						// status shows nothing.
						if(resp != null){
							switch (resp.getStatus()) {
								case 0:
									// KO
									Common.analytics(FiscalDataActivity.this, Events.EVENT_TARJETAS_DATOS_FACTURACION_ERROR, new ArrayMap<String, String>());
									Common.showAlertSimple(FiscalDataActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
									break;
								case 1:
									// OK
									Common.analytics(FiscalDataActivity.this, Events.EVENT_TARJETAS_DATOS_FACTURACION_OK, new ArrayMap<String, String>());
									Common.showAlertSimple(FiscalDataActivity.this, R.string.fiscal_data_ok, getSupportFragmentManager(), 0);
									break;
								default:
									break;
							}
						}
					}
				});
				break;
			default:
				Common.showAlertSimple(this, R.string.fill_fiscal_data, getSupportFragmentManager(), 0);
				break;
		}
	}

	
	@Override
	public View.OnClickListener getClickListener(ListDialog dialog) {
		return null;
	}

	@Override
	public BaseAdapter getAdapter(ListDialog dialog) {
		// The adapter is rebuilt on each call. An unknown request code leaves it null.
		BaseAdapter retVal = null;
		UtilsLoader u = new UtilsLoader(this);
		ArrayList<ObjetoFilter> locs;
		switch (dialog.getRequestCode()) {
			case RQ_PROV:
				ArrayList<ObjetoFilter> provs = new ArrayList<>();
				// Provinces come from UtilsLoader with argument 1, called once for the null check
				// and again to copy the list.
				if (u.getProvinces(1) != null) provs.addAll(u.getProvinces(1));
				retVal = new AdapterFilterList(this, provs);
				break;
			case RQ_LOC:
				locs = new ArrayList<>();
				// This needs mProvItem to be non-null, which onClick ensures before it shows the
				// location dialog.
				locs.addAll(mProvItem.getLocations());
				retVal = new AdapterFilterList(this, locs);
				break;
		}
		return retVal;
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
		AdapterView.OnItemClickListener retVal = null;
		switch (dialog.getRequestCode()) {
			case RQ_PROV:
				retVal = mProvItemListener;
				break;
			// This case has no break and falls into default, which only breaks, so the result is
			// unchanged.
			case RQ_LOC:
				retVal = mLocItemListener;
			default:
				break;
		}
		return retVal;
	}
	
	/**
	 * Picking a province stores it and its parsed id, and resets the location text to its
	 * placeholder and mIdLoc to 0. Without that reset, a location from the previous province could
	 * still be saved with the new one.
	 */
	private AdapterView.OnItemClickListener mProvItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        	ListView list = (ListView)parent;
        	mProvItem = (Province)list.getItemAtPosition(position);
        	mProv.setText(mProvItem.getName());
        	mIdProv = Integer.parseInt(mProvItem.getIdProvince());
        	mLoc.setText(LanguageLoader.getInstance().get(getString(R.string.pay_loc)));
			mIdLoc = 0;
        	mProvHint.setVisibility(View.VISIBLE);
        	mLocHint.setVisibility(View.INVISIBLE);
        }
    };
    
	/**
	 * Picking a location stores its parsed id and shows the location label; the province stays as
	 * it was.
	 */
	private AdapterView.OnItemClickListener mLocItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        	ListView list = (ListView)parent;
        	Location loc = (Location)list.getItemAtPosition(position);
        	mLoc.setText(loc.getName());
        	mIdLoc = Integer.parseInt(loc.getIdLocation());
        	mLocHint.setVisibility(View.VISIBLE);
        }
    };
	
	@Override
	protected void onResume() {
		super.onResume();
		// The billing record is fetched again on every resume, so non-null server values overwrite
		// unsaved edits in those fields when the user comes back to this screen.
		RestConn r = new RestConn();
		r.makeConnAsync(this, "PaymentService/GetBilling", true, null, 
				RespFiscalData.class, new RestConn.ConnListener() {
			@Override
			public void onConnectionComplete(Object response) {
				// PROCESSING DATA
				RespFiscalData resp = (RespFiscalData) response;
				if(resp != null){
					if(resp.getBilling() != null) fillData(resp.getBilling());
				}
			}
		});
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.pay_data)));
	}
}
