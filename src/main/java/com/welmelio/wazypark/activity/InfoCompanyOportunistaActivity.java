/*
 * Shows a company offer that arrives as the "infoCompany" parcelable extra, filling its text,
 * three images and action buttons from it each time the activity starts. The user can open map
 * directions, call the company, open its website in a Chrome custom tab, or share its description.
 * onCreate builds a browser-tab intent at once and binds to the custom tabs service; when that
 * service connects, the intent is rebuilt around a warmed-up session, and onDestroy unbinds. A
 * call tap checks CALL_PHONE first and, if it is missing, asks for it and places the call from
 * onRequestPermissionsResult only when it is granted.
 */
package com.welmelio.wazypark.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.model.OfferInfoCompany;
import com.welmelio.wazypark.util.Common;

public class InfoCompanyOportunistaActivity extends
		AbstractActivity implements View.OnClickListener {
	
	/**
	 * Request code that onRequestPermissionsResult matches to tell the call-permission answer
	 * apart from others.
	 */
	private static final int CALL_PERMISSION = 101;
	/**
	 * If this package offers no custom tabs service, the connection callback never runs and the
	 * session-less intent built at the end of onCreate stays in use.
	 */
	public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
	
	TextView mAddress;
	TextView mDesc;
	ImageView mImg1;
	ImageView mImg2;
	ImageView mImg3;
	TextView mTitle;
	Button mPhone;
	Button mWeb;
	
	/**
	 * Set in onCreate from the intent extras; initViews, onClick and the share menu all read it
	 * without a null check, so the launching intent must carry it.
	 */
	private OfferInfoCompany mOfferCompany;
	CustomTabsServiceConnection mCustomTabsServiceConnection;
	CustomTabsClient mClient;
	CustomTabsSession mCustomTabsSession;
	/**
	 * Assigned twice: first in onCreate with a null session, then again once the service connects
	 * and a session exists.
	 */
	CustomTabsIntent customTabsIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_info_company_oportunista);
		
		super.onCreate(savedInstanceState);
		ArrayMap<String, String> event = new ArrayMap<>();
		mOfferCompany = (OfferInfoCompany)getIntent().getExtras().getParcelable("infoCompany");
		Common.analytics(this, Events.EVENT_INFO_COMPANY_OPORTUNISTA, event);

		mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
			@Override
			public void onCustomTabsServiceConnected(ComponentName componentName,
													 CustomTabsClient customTabsClient) {
				mClient = customTabsClient;
				// Flags value 0 asks the browser to preload before any URL is launched.
				mClient.warmup(0);

				mCustomTabsSession = mClient.newSession(null);
				// Rebuilt here because the builder captures mCustomTabsSession when it is called,
				// and the earlier intent was made while the session was still null.
				customTabsIntent = buildTabsIntent();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mClient = null;
			}
		};

		// Binding is asynchronous; the connected callback runs later, if at all.
		CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME,
				mCustomTabsServiceConnection);

		// Built now so a web tap before the service connects still has a usable intent.
		customTabsIntent = buildTabsIntent();
	}

	/**
	 * The browser tab intent, tied to whatever session mCustomTabsSession holds at the call.
	 */
	private CustomTabsIntent buildTabsIntent() {
		return new CustomTabsIntent.Builder(mCustomTabsSession)
				.setToolbarColor(ContextCompat.getColor(this, R.color.morado_oscuro))
				.setStartAnimations(this, R.anim.slide2, R.anim.slide)
				.setExitAnimations(this, R.anim.slide_out, R.anim.slide2_out)
				.setShowTitle(true).build();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Runs on every start, so all views are refilled whenever the activity becomes visible
		// again.
		initViews();
	}
	
	private void initViews(){
		mTitle = (TextView) findViewById(R.id.title);
		RelativeLayout.LayoutParams params
				= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.back);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// Converts 5 dp to pixels and truncates, e.g. density 1.5 gives 7.5, cast to 7 px for both
		// top and bottom margins.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				mContext.getResources()
						.getDisplayMetrics());
		params.setMargins(0, px, 0, px);
		mTitle.setLayoutParams(params);
		
		mAddress = ((TextView) findViewById(R.id.company_address));
		mAddress.setText(mOfferCompany.getAddress());
		mDesc = ((TextView) findViewById(R.id.company_desc));
		mDesc.setText(mOfferCompany.getDescription());
		
		mImg1 = (ImageView) findViewById(R.id.company_img_1);
		mImg2 = (ImageView) findViewById(R.id.company_img_2);
		mImg3 = (ImageView) findViewById(R.id.company_img_3);

		// The logo goes to the first image view, the two profile photos to the second and third.
		Glide.with(mContext)
				.load(mOfferCompany.getPhotoLogo())
				.into(mImg1);

		Glide.with(mContext)
				.load(mOfferCompany.getPhotoProfile1())
				.into(mImg2);

		Glide.with(mContext)
				.load(mOfferCompany.getPhotoProfile2())
				.into(mImg3);

		mPhone = ((Button)findViewById(R.id.company_phone));
		mWeb = ((Button)findViewById(R.id.company_web));

		// The localized format string gets the phone number substituted; the label is set even
		// when the button is hidden just below.
		mPhone.setText(String.format(
						LanguageLoader.getInstance()
								.get(getString(R.string.company_call)),
						mOfferCompany.getPhone()));

		// TextUtils.isEmpty treats null like an empty string, so a missing website or phone hides
		// its button.
		if (TextUtils.isEmpty(mOfferCompany.getWeb())) {
			mWeb.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(mOfferCompany.getPhone())) {
			mPhone.setVisibility(View.GONE);
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.campaign_map:
				// The two coordinates are joined by a comma as the destination, e.g. 40.4 and -3.7
				// give daddr=40.4,-3.7.
				String coordinates = "http://maps.google.com/maps?daddr="
						+ mOfferCompany.getxCoord()
						+ ","
						+ mOfferCompany.getyCoord();
				Intent sharingIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(coordinates));
				startActivity(sharingIntent);
				break;
			case R.id.company_phone:
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
						!= PackageManager.PERMISSION_GRANTED) {
					// The answer arrives asynchronously in onRequestPermissionsResult with
					// CALL_PERMISSION.
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION);
				} else {
					workWithGrantedPermission();
				}
				break;
			case R.id.company_web:
				// Uses whichever intent is current, so the session is attached only if the service
				// had already connected.
				customTabsIntent.launchUrl(this, Uri.parse(mOfferCompany.getWeb()));
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bind in onCreate.
		unbindService(mCustomTabsServiceConnection);
	}

	private void workWithGrantedPermission() {
		// ACTION_CALL dials at once instead of opening the dialer, which is why CALL_PHONE must be
		// granted first.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + mOfferCompany.getPhone()));
		startActivity(callIntent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Only CALL_PERMISSION is handled; a denial or other code does nothing.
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
		// The toolbar title comes from the "companyName" extra and is set again on every resume.
		toolbar.setTitle(getIntent().getExtras().getString("companyName"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Stays false for the share item; other items take the base class result.
		boolean resp = false;
		switch (id) {
			case R.id.share:
				Common.shareText(this, mOfferCompany.getDescription());
				break;
			default:
				resp = super.onOptionsItemSelected(item);
				break;
		}

		return resp;
	}
}
