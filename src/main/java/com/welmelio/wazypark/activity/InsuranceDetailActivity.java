/*
 * Shows one insurance policy passed in the intent extras and offers three actions: a
 * recommendation info dialog, a callback request, and a direct call. For a callback, onClick opens
 * a CallMeDialog kept in mDialog, and the activity supplies that dialog's confirm listener through
 * getClickListener. That listener sends the vehicle id, the policy code, the phone the user typed,
 * and the policy's company and insurer to ServicesService/CallBackPolicies, then shows an error or
 * success alert from the returned status. A direct call checks CALL_PHONE first and, if it is
 * missing, asks for it and calls from onRequestPermissionsResult only on grant.
 */
package com.welmelio.wazypark.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyCallbackPolicies;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.fragment.dialog.CallMeDialog;
import com.welmelio.wazypark.fragment.dialog.HtmlDialog;
import com.welmelio.wazypark.model.Policy;
import com.welmelio.wazypark.util.Common;

public class InsuranceDetailActivity extends AbstractActivity
								implements View.OnClickListener,
										CallMeDialog.OnClickListenerDialogFactory {
	private static final int CALL_PERMISSION = 101;
	/**
	 * Passed to CallMeDialog.get together with the title and the localized phone prompt.
	 */
	private static final int RQ_CALL_ME = 1;

	ImageView mInsType;
	ImageView mLogo;
	TextView mCode;
	TextView mCall;
	TextView mPrice;
	TextView mFranchise;
	TextView mTitle;
	Button mRecommended;
	Button mCallMe;
	Policy mPolicy;
	AlertDialog.Builder mHtmlDialog;
	TextView mSub;
	CallMeDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_insurance_detail);
		super.onCreate(savedInstanceState);

		initViews();

		Common.analytics(this, Events.EVENT_SEGUROS_DETALLE_POLIZA, new ArrayMap<>());
	}

	private void initViews(){
		mLogo = (ImageView)findViewById(R.id.service_logo);
		mInsType = (ImageView)findViewById(R.id.service_logo_ins);
		// A missing "policyOption" extra counts as "3"; "3" shows the third-party icon, "F" the
		// all-risk icon, and any other value leaves the image from the layout.
		switch(getIntent().getExtras().getString("policyOption", "3")){
			case "3":
				mInsType.setImageResource(R.drawable.ic_insurance_third);
				break;

			case "F":
				mInsType.setImageResource(R.drawable.ic_insurance_allrisk);
				break;

			default:
				break;
		}

		mCode = (TextView)findViewById(R.id.code);
		mCall = (TextView)findViewById(R.id.phone);
		mPrice = (TextView)findViewById(R.id.price);
		mFranchise = (TextView)findViewById(R.id.franchise);
		mSub = (TextView)findViewById(R.id.subtitle);
		mCallMe = (Button) findViewById(R.id.bt_call_me);
		mRecommended = (Button) findViewById(R.id.bt_recommended);

		// A null policy skips all policy fields, leaving the layout defaults.
		mPolicy = (Policy)getIntent().getExtras().get("polivyList");

		if(mPolicy != null){
			Glide.with(this)
					.load(mPolicy.getUrlCompany())
					.into(mLogo);

			mCode.setText(mPolicy.getBeeper());
			
			mCall.setText(String.format(LanguageLoader.getInstance().get(
							getString(R.string.call_to)),
							mPolicy.getPhone()));

			mPrice.setText(mPolicy.getPrice());

			// When a policy is present, getInsurance and getRecommended must be non-null, because
			// equals is called on them directly.
			if(mPolicy.getInsurance().equals("Aon")){
				mSub.setText(LanguageLoader.getInstance()
						.get(getString(R.string.ins_subtitle_Aon)));
			}

			if(mPolicy.getRecommended().equals("1")){
				mRecommended.setVisibility(View.VISIBLE);
			}

			// A non-empty franchise of 300 shows the localized label, a space and 300 inside
			// parentheses.
			if(!TextUtils.isEmpty(mPolicy.getPriceFranchise())){
				mFranchise.setVisibility(View.VISIBLE);

				mFranchise.setText("(" + LanguageLoader.getInstance()
						.get(getString(R.string.ins_franq)) + " "
						+ mPolicy.getPriceFranchise() + ")");
			}

		}

		WebView wv;
		// The localized HTML is loaded with no base URL into a WebView, which becomes the body of
		// the builder kept in mHtmlDialog.
		wv = new WebView(this);
		String html = LanguageLoader.getInstance().get(getString(R.string.ins_recom_info));
		wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		mHtmlDialog = new AlertDialog.Builder(this);
		mHtmlDialog.setTitle(LanguageLoader.getInstance()
														.get(getString(R.string.bt_ins_recommended)))
				.setView(wv);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_recommended:
				// Passes the unlocalized resource strings straight to the dialog.
				HtmlDialog.get(getString(R.string.bt_ins_recommended),
						getString(R.string.ins_recom_info))
						.show(getSupportFragmentManager(), "");
				break;
			case R.id.bt_call_me:
				Common.analytics(this, Events.EVENT_SEGUROS_RECIBIR_LLAMADA, new ArrayMap<>());

				// Kept in a field because the confirm listener reads the typed phone back from it.
				mDialog = CallMeDialog.get("wazypark",
										   LanguageLoader.getInstance().get(getString(R.string.tell_us_phone)),
										   RQ_CALL_ME);
				mDialog.show(getSupportFragmentManager(), "");
				mDialog.setCancelable(true);
				break;
			case R.id.bt_call:
				// Logged before the permission check, so the tap is counted even if permission is
				// then refused.
				Common.analytics(this, Events.EVENT_SEGUROS_LLAMAR, new ArrayMap<>());
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
						!= PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION);
				} else {
					workWithGrantedPermission();
				}
				break;
		}
	}

	private void workWithGrantedPermission() {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + mPolicy.getPhone()));
		startActivity(callIntent);
	}

	@Override
	public View.OnClickListener getClickListener(final CallMeDialog dialog) {
		View.OnClickListener okClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "idVehicle" extra must be a string holding an integer; parseInt throws on
				// null or non-numeric text.
				BodyCallbackPolicies body = new BodyCallbackPolicies(
				Integer.parseInt(
						getIntent().getExtras().getString("idVehicle")
				),
				mPolicy.getBeeper(),
				mDialog.getPhone(),
				mPolicy.getCompany(),
				mPolicy.getInsurance());
						
				RestConn conn = new RestConn();
				conn.makeConnAsync(mContext, "ServicesService/CallBackPolicies", true,
						body, RespStatus.class, new RestConn.ConnListener() {
					@Override
					public void onConnectionComplete(Object response) {
						RespStatus resp = (RespStatus)response;

						// A null response shows nothing; status 0 shows a connection-error alert,
						// status 1 shows a success alert with a share button, and any other status
						// is ignored.
						if(resp != null){
							switch(resp.getStatus()){
								case 0:
									Common.showAlertSimple(
											InsuranceDetailActivity.this,
											R.string.conn_ko_tittle,
											getSupportFragmentManager(), 0);
									break;
								case 1:
									com.welmelio.wazypark.fragment.dialog.AlertDialog
											.get(getString(R.string.callback_ok), 0, 1)
											.setNegativeText(getString(R.string.s_share))
											.show(getSupportFragmentManager(), "");
									break;
							}
						}
					}
				});
			}
		};

		return okClick;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Only CALL_PERMISSION is handled; an empty result array means the request was cancelled,
		// and nothing happens.
		switch (requestCode) {
			case CALL_PERMISSION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					workWithGrantedPermission();
				}

				return;
			}
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar title comes from the "title" extra on every resume.
		toolbar.setTitle(getIntent().getExtras().getString("title"));
	}
}
