/*
 * Shows one campaign read from the launching intent and runs its redeem flow, whose steps depend
 * on the campaign's type and on the lists it carries. Pressing the main button either waits for a
 * location fix, validates and sends a registration form, lets the user pick a city or a movie, or
 * redeems at once. Each path ends in an async RedeemCode or RegisterTestDrive call whose reply
 * goes to mConnListener, which updates the stored user and shows the code, dials it or opens a
 * link. Dialogs are created once and routed back to their listeners by request code, and location
 * runs through the Google API client with a 12-second timeout posted on mHandlerLoc.
 */
package com.welmelio.wazypark.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.framework.library.language.LanguageLoader;
import com.framework.library.view.QEditText;
import com.framework.library.view.QTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.RestConn.ConnListener;
import com.welmelio.wazypark.connection.bodyrequest.BodyRedeem;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegisterTestDrive;
import com.welmelio.wazypark.connection.response.RespCanjear;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.CodeDialog;
import com.welmelio.wazypark.fragment.dialog.DateDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.Campaign;
import com.welmelio.wazypark.model.City;
import com.welmelio.wazypark.model.Movie;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the factory for its own code, alert and list dialogs, and as the click, location and
 * API-client callback target, so most events arrive as overridden methods here.
 */
public class DetailCampaignActivity extends AbstractActivity implements
		CodeDialog.OnClickListenerDialogFactory,
		View.OnClickListener,
		AlertDialog.OnClickListenerDialogFactory,
		LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ListDialog.ListDialogFactory {

	/**
	 * Request codes for the city and movie list dialogs; getAdapter and getItemClickListener
	 * switch on them to tell the two apart.
	 */
	private final static int RQ_CITY = 5;
	private final static int RQ_MOVIE = 6;

	protected GoogleApiClient mGoogleApiClient;
	protected LocationRequest mLocationRequest;
	/**
	 * Last known location read once in onConnected; while it is non-null, later reconnects skip
	 * the getLastLocation call.
	 */
	protected Location mCurrentLocation;
	ListDialog mDialogCity;
	ListDialog mDialogMovies;
	TextView mTitle;
	QTextView mBirth;
	Calendar mCalendar;
	RelativeLayout mRel;
	QEditText mName;
	QEditText mLastName;
	QEditText mMail;
	QEditText mPhone;
	QEditText mZip;

	private Campaign mCampaign;
	private RespCanjear mResp;
	/**
	 * Stays null until a location arrives; mRunnableLoc reads it 12 seconds later to decide
	 * whether to show the timeout alert.
	 */
	private LatLng myLocation;
	/**
	 * The code dialog shown after a successful redeem; it is reset to null before each result so
	 * only the response types that build one show it.
	 */
	private CodeDialog mDialog;
	private AlertDialog mLocationDialog;
	private AlertDialog mDialogAlert;
	private android.app.AlertDialog mLoadingDialog;
	/**
	 * Link of the last movie chosen in the movie list, opened by the buy button of the code
	 * dialog.
	 */
	private String mMovieUrl;
	private User mUser;
	/**
	 * Response type of the last successful redeem, copied from the reply and passed on to the code
	 * dialog for type 12.
	 */
	int mType;
	/**
	 * Ids picked in the list dialogs; mIdCity keeps its default of 0 when no city was picked and
	 * is still sent by the plain redeem path.
	 */
	private int mIdCity, mIdMovie;
	CustomTabsServiceConnection mCustomTabsServiceConnection;
	CustomTabsClient mClient;
	CustomTabsSession mCustomTabsSession;
	CustomTabsIntent customTabsIntent;

	/**
	 * Alert request codes that getClickListener(AlertDialog) maps to listeners; RQ_LOCATION_RESULT
	 * instead marks the return from the location settings screen.
	 */
	private final static int RQ_ALERT_CLOSE = 1;
	private final static int RQ_ALERT_LOCATION = 2;
	private final static int RQ_TIMEOUT = 3;
	private final static int RQ_LOCATION_RESULT = 4;
	private static final int LOCATION_PERMISSION = 101;

	/**
	 * Browser package the custom tabs service is bound to in onCreate and released in onDestroy.
	 */
	public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
	/**
	 * The desired interval for location updates. Inexact. Updates may be more
	 * or less frequent.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
	/**
	 * The fastest rate for active location updates. Updates will never be more
	 * frequent than this value.
	 */
	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_detail_campaign);
		super.onCreate(savedInstanceState);
		// The launching intent must carry a Campaign under "extra_campaign"; initViews and every
		// handler read mCampaign with no null check.
		mCampaign = (Campaign) getIntent().getExtras().getSerializable(
				"extra_campaign");
		// User may be null when nothing is stored; the success branch and fillFields both check
		// for that.
		mUser = (User) Common.getStorage(this).getSerializable("storage_user", null);
		initViews();
		buildGoogleApiClient();

		// Binding is asynchronous, so the client and session are only set once this callback
		// fires; warmup and newSession prepare the browser before any link is opened.
		mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
			@Override
			public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
				//Pre-warming
				mClient = customTabsClient;
				mClient.warmup(0L);
				mCustomTabsSession = mClient.newSession(null);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the client on disconnect keeps a dead client from being reused.
				mClient = null;
			}
		};


		CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME,
				mCustomTabsServiceConnection);
		// Built once and reused by goToCampaignWeb and by the redirect result, so every opened
		// link shares the toolbar colour, title and slide animations.
		customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
				.setToolbarColor(ContextCompat.getColor(this, R.color.morado_oscuro))
				.setShowTitle(true)
				.setStartAnimations(this, R.anim.slide2, R.anim.slide)
				.setExitAnimations(this, R.anim.slide_out, R.anim.slide2_out)
				.build();
	}

	/**
	 * Binds the campaign's texts and image, chooses which buttons show from the campaign type, and
	 * builds the dialogs that are reused later.
	 */
	private void initViews() {

		mRel = (RelativeLayout) findViewById(R.id.container);

		ImageView img = (ImageView) findViewById(R.id.campaign_img);
		mName = (QEditText) findViewById(R.id.user_name);
		mLastName = (QEditText) findViewById(R.id.user_last_name);
		mMail = (QEditText) findViewById(R.id.user_mail);
		mPhone = (QEditText) findViewById(R.id.user_phone);
		mZip = (QEditText) findViewById(R.id.user_zip);
		mBirth = (QTextView) findViewById(R.id.user_birth);

		Glide.with(this).load(mCampaign.getImageInter())
				.placeholder(R.drawable.img_promo_neutra).into(img);
		TextView title = (TextView) findViewById(R.id.campaign_title);
		title.setText(mCampaign.getTitleInter());
		TextView desc = (TextView) findViewById(R.id.campaign_desc);
		desc.setText(mCampaign.getDescInter());
		Button btVer = (Button) findViewById(R.id.campaign_how);
		Button btGo = (Button) findViewById(R.id.campaign_go);
		ImageButton btDownload = (ImageButton) findViewById(R.id.campaign_download);
		// Types not listed here, such as 11, leave the how-to and web buttons at their layout
		// defaults.
		switch (mCampaign.getType()) {
		case 1:
			btVer.setVisibility(View.GONE);
			break;
		case 2:
			btVer.setVisibility(View.GONE);
			break;
		case 3:
			btVer.setVisibility(View.VISIBLE);
			btVer.setText(mCampaign.getTextButtonHow());
			break;
		case 4:
			btVer.setVisibility(View.GONE);
			break;
		case 5:
		case 6:
		case 7:
			btVer.setVisibility(View.VISIBLE);
			btVer.setText(mCampaign.getTextButtonHow());
			break;
		case 8:
			// Type 8 shows the how-to button only when the campaign has text for it; its click
			// opens a popup, not a new screen.
			if (!TextUtils.isEmpty(mCampaign.getTextButtonHow())) {
				btVer.setVisibility(View.VISIBLE);
				btVer.setText(mCampaign.getTextButtonHow());
			} else {
				btVer.setVisibility(View.GONE);
			}
			break;
		case 9:
			// Type 9 hides the campaign block and shows the registration form, prefilled from the
			// stored user.
			findViewById(R.id.lin_campaign).setVisibility(View.GONE);
			findViewById(R.id.lin_mobeleader).setVisibility(View.VISIBLE);
			fillFields();
			break;
		case 10:
			btVer.setVisibility(View.VISIBLE);
			btVer.setText(mCampaign.getTextButtonHow());
			btGo.setVisibility(View.VISIBLE);
			break;
		case 12:
			btVer.setVisibility(View.VISIBLE);
			btVer.setText(mCampaign.getTextButtonHow());
			btGo.setVisibility(View.VISIBLE);
			break;
		}

		// The download button is shown only when the campaign's download flag equals 1.
		if (mCampaign.getDownload().equals(1)) {
			btDownload.setVisibility(View.VISIBLE);
		} else {
			btDownload.setVisibility(View.GONE);
		}

		btVer.setOnClickListener(this);
		btGo.setOnClickListener(this);
		btGo.setText(mCampaign.getTextButtonWeb());
		btDownload.setOnClickListener(this);
		Button btCode = (Button) findViewById(R.id.campaign_code_bt);
		btCode.setText(mCampaign.getTextButton());
		btCode.setOnClickListener(this);

		// Loading and alert dialogs are made once and reused; isShowing and isAdded checks before
		// each show keep a second copy from opening.
		mLoadingDialog = LoadingDialog.get(this, R.string.getting_pos, R.raw.gps);
		mLoadingDialog.setCancelable(false);
		// Both alerts are non-cancelable, so the user must choose an action; their request codes
		// send the clicks to mLocationListener.
		mLocationDialog = AlertDialog.get(getString(R.string.a_gps_off), RQ_ALERT_LOCATION, 1).setPossitiveText(getString(R.string.s_title));
		mLocationDialog.setCancelable(false);
		mDialogAlert = AlertDialog.get(getString(R.string.a_location_ko), RQ_TIMEOUT, 1).setPossitiveText(getString(R.string.s_title));
		mDialogAlert.setCancelable(false);

		// The city dialog is given RQ_CITY and the movie dialog RQ_MOVIE, which decide the adapter
		// and item listener each one gets.
		mDialogCity = ListDialog.get(getString(R.string.select_city), getString(R.string.select_city_sub), RQ_CITY, 1);
		mDialogMovies = ListDialog.get(getString(R.string.select_movie), getString(R.string.select_movie_sub), RQ_MOVIE, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.campaign_code_bt:

			// Types 5, 6 and 7 need a location before redeeming: the spinner shows now and the
			// redeem is sent from onLocationChanged.
			if(mCampaign.getType()==5 || mCampaign.getType()==6 || mCampaign.getType()==7) {

				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}

				// With a provider on, permission is checked next; with none on, the GPS alert asks
				// the user to open settings.
				if (Common.checkLocationProviders(this)) {
					chekLocPermission();
				} else {
					try {
						if (!mLocationDialog.isAdded()) {
							mLocationDialog.show(getSupportFragmentManager(), "");
						}
					} catch (Exception e) {
						// If the alert can't be shown, the 12-second timeout is armed instead so
						// the user still gets feedback.
						mHandlerLoc.postDelayed(mRunnableLoc, 12000);
					}
				}
			}
			else if (mCampaign.getType()==9) {
				// checkFields marks each field green or red; only a fully valid form is sent,
				// otherwise a fill-fields alert appears.
				if(checkFields()) {
					BodyRegisterTestDrive b = new BodyRegisterTestDrive();
					b.setIdCampaign(String.valueOf(mCampaign.getIdCampaign()));
					b.setName(mName.getText().toString());
					b.setSurname(mLastName.getText().toString());
					b.setEmail(mMail.getText().toString());
					b.setPhone(mPhone.getText().toString());
					b.setZip(mZip.getText().toString());
					b.setBirthday(mBirth.getText().toString());

					RestConn r = new RestConn();
					r.makeConnAsync(this, "TestDrivesService/RegisterTestDrive", false, b, RespCanjear.class, mConnListener);
				}else {
					Common.showAlertSimple(this, R.string.fill_fields, getSupportFragmentManager(), 0);
				}
			}
			else if(mCampaign.getCities()!=null && mCampaign.getCities().size()>0){

				if(!mDialogCity.isAdded()) {
					mDialogCity.show(getSupportFragmentManager(), "");
					mDialogCity.setCancelable(false);
				}
			}
			else if(mCampaign.getMovies()!=null && mCampaign.getMovies().size()>0){
				if(!mDialogMovies.isAdded()) {
					mDialogMovies.show(getSupportFragmentManager(), "");
					mDialogMovies.setCancelable(true);
				}
			}
			else {
				// Campaigns with no location, form, city or movie redeem straight away, sending
				// mIdCity, which is 0 unless a city was chosen before.
				BodyRedeem b = new BodyRedeem();
				b.setIdCampaign(String.valueOf(mCampaign.getIdCampaign()));
				b.setIdCity(String.valueOf(mIdCity));
				RestConn r = new RestConn();
				r.makeConnAsync(this, "CampaignService/RedeemCode", true, b, RespCanjear.class, mConnListener);
			}

			// The redeem event is logged on every press of the button, whichever branch ran and
			// even when validation failed.
			ArrayMap<String, String> params = new ArrayMap<>();
			params.put("nameCampaign", mCampaign.getName());
			Common.analytics(this, Events.EVENT_PUNTOS_CANJEAR, params);
			break;

		case R.id.campaign_how:
			Bundle extras = new Bundle();
			// Types 5 to 7 open flow screen 11 with the whole campaign; types other than 8 open
			// screen 9 with only the example image URL.
			if(mCampaign.getType()==5 || mCampaign.getType()==6 || mCampaign.getType()==7){
				extras.putSerializable("extra_campaign", mCampaign);
				FlowController.startActivity(this, 11, false, extras, false);
			}
			else if(mCampaign.getType()==8) {
				AlertDialog.get(mCampaign.getTextPopUp(),0,0).show(getSupportFragmentManager(), "");
			}
			else {
				extras.putString("urlHowTo", mCampaign.getImageExample());
				FlowController.startActivity(this, 9, false, extras, false);
			}
			break;
		case R.id.campaign_download:
			// Tries to launch the app whose package id is in getUrlDownload; if launching fails,
			// for example because it isn't installed, the catch opens that package's store page
			// instead.
			try {
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
						mCampaign.getUrlDownload());
				startActivity(launchIntent);
			} catch (Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ mCampaign.getUrlDownload())));
			}
			break;
		case R.id.campaign_go:
			// The web button reuses getUrlDownload as a web address rather than a package id.
			goToCampaignWeb(mCampaign.getUrlDownload());
			break;
		case R.id.user_birth:
			showDatePicker(mBirth);
			break;
		case R.id.share:
			Common.shareTo(this, mCampaign.getImageInter(), mCampaign.getDetailShare());
		}
	}

	private void goToCampaignWeb(String url){
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		customTabsIntent.launchUrl(this, Uri.parse(url));
	}

	/**
	 * Listener de la respuesta del canje.
	 */
	private ConnListener mConnListener = new ConnListener() {

		@Override
		public void onConnectionComplete(Object response) {
			// A null reply is ignored; none of the branches below then run.
			mResp = (RespCanjear) response;
			if(mResp != null){

				try {
					// Location updates stop whenever a reply arrives; the catch covers the case
					// where the API client isn't connected, such as replies to the plain, city or
					// movie redeem.
					stopLocationUpdates();
				} catch (Exception e) {
					Common.logError("wazypark", "Not connected");
				}

				ArrayMap<String, String> paramsE = new ArrayMap<>();
				// Status 1 is success; 0 and 2 to 5 show an alert and log the error event with the
				// status; other values do nothing.
				switch(mResp.getStatus()){
					case 0:
						Common.showAlertSimple(DetailCampaignActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(),0);
						paramsE.put("nameCampaign", mCampaign.getName());
						paramsE.put("titleCampaign", mCampaign.getTitle());
						paramsE.put("status", String.valueOf(mResp.getStatus()));
						Common.analytics(DetailCampaignActivity.this, Events.EVENT_PUNTOS_CANJEAR_ERR, paramsE);
						break;
					case 1:
						// Copies the new point totals and level from the reply into the stored
						// user so other screens read the updated values.
						if(mUser!=null) {
							mUser.setAccumPoints(mResp.getUserPoint().getAccumPoints());
							mUser.setAvalPoints(mResp.getUserPoint().getAvalPoints());
							mUser.setIdLevel(mResp.getUserPoint().getIdLevel());
							Common.getStorage(DetailCampaignActivity.this).putSerializable("storage_user", mUser);
						}

						paramsE.put("nameCampaign", mCampaign.getName());
						paramsE.put("titleCampaign", mCampaign.getTitle());
						Common.analytics(DetailCampaignActivity.this, Events.EVENT_PUNTOS_CANJEAR_OK, paramsE);
						mType = mResp.getType();
						mDialog = null;
						// The response type chooses the result: 1 dials the code as a phone
						// number, 8 opens it as a URL, and the rest build a code dialog that
						// differs only in its third argument, with type 12 also passing mType.
						switch (mType) {
							case 1:
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + mResp.getCode()));
								startActivity(intent);
								break;
							case 2:
							case 5:
								mDialog = CodeDialog.get(mResp.getCode(), 2, 2, mCampaign.getIdCampaign(), -1);

								break;
							case 3:
							case 7:
							case 10:
							case 11:
								mDialog = CodeDialog.get(mResp.getCode(), 2, 0, mCampaign.getIdCampaign(), -1);
								break;
							case 4:
							case 6:
								mDialog = CodeDialog.get(mResp.getCode(), 2, 1, mCampaign.getIdCampaign(), -1);
								break;
							case 8: //Redirect
								String url = mResp.getCode();
								if (!url.startsWith("http://") && !url.startsWith("https://"))
									url = "http://" + url;
								customTabsIntent.launchUrl(DetailCampaignActivity.this, Uri.parse(url));
								break;
							case 12:
								mDialog = CodeDialog.get(mResp.getCode(), 2, 0, mCampaign.getIdCampaign(), mType);
								break;
						}
						// Types 1 and 8 and unknown types leave mDialog null, so no dialog is
						// shown for them.
						if(mDialog != null) {
							mDialog.setCancelable(false);
							mDialog.show(getSupportFragmentManager(), "");
						}
						break;
					case 2:
						Common.showAlertSimple(DetailCampaignActivity.this, R.string.campaign_ok2, getSupportFragmentManager(),0);
						paramsE.put("nameCampaign", mCampaign.getName());
						paramsE.put("status", String.valueOf(mResp.getStatus()));
						Common.analytics(DetailCampaignActivity.this, Events.EVENT_PUNTOS_CANJEAR_ERR, paramsE);
						break;
					case 3:
						// Fills the localized template with mResp.getFechaCad() through
						// String.format, so the template must hold a matching placeholder.
						AlertDialog.get(String.format(LanguageLoader.getInstance().get(getString(R.string.campaign_ok3)), mResp.getFechaCad()),0,0)
								.show(getSupportFragmentManager(), "");
						paramsE.put("nameCampaign", mCampaign.getName());
						paramsE.put("status", String.valueOf(mResp.getStatus()));
						Common.analytics(DetailCampaignActivity.this, Events.EVENT_PUNTOS_CANJEAR_ERR, paramsE);
						break;
					case 4:
						Common.showAlertSimple(DetailCampaignActivity.this, R.string.campaign_ok4, getSupportFragmentManager(),0);
						paramsE.put("nameCampaign", mCampaign.getName());
						paramsE.put("status", String.valueOf(mResp.getStatus()));
						Common.analytics(DetailCampaignActivity.this, Events.EVENT_PUNTOS_CANJEAR_ERR, paramsE);
						break;
					case 5:
						Common.showAlertSimple(DetailCampaignActivity.this, R.string.campaign_ok5, getSupportFragmentManager(),0);
						paramsE.put("nameCampaign", mCampaign.getName());
						paramsE.put("status", String.valueOf(mResp.getStatus()));
						Common.analytics(DetailCampaignActivity.this, Events.EVENT_PUNTOS_CANJEAR_ERR, paramsE);
						break;
				}
			}
		}
	};

	/**
	 * Listener del dialogo.
	 */
	private OnClickListener mAlertListener = new OnClickListener(){

		@Override
		public void onClick(View view) {

			// Confirming the close alert dismisses the code dialog when it is still visible.
			switch(view.getId()){
				case R.id.possitive:
					if(mDialog != null && mDialog.isVisible()){
						mDialog.dismiss();
					}
					break;
			}
		}
	};

	/**
	 * Handles the code dialog's buttons: copy, copy then open the chosen movie's link, and any
	 * other button, which asks for confirmation before closing.
	 */
	private OnClickListener mCodeDialogListener = new OnClickListener() {

		@Override public void onClick(View v) {
			switch (v.getId()) {
				case R.id.copy_button:
					copyToClipboard();

					break;
				case R.id.buy_button:
					copyToClipboard();
					// mMovieUrl is set only by the movie list, so this button is meant for redeems
					// that began with a movie choice.
					goToCampaignWeb(mMovieUrl);
					break;
				default:
					// The confirmation alert uses RQ_ALERT_CLOSE, so its positive click reaches
					// mAlertListener, which dismisses the code dialog.
					AlertDialog.get(getString(R.string.sure_close_code), RQ_ALERT_CLOSE, 1).
							show(getSupportFragmentManager(), "");
					break;
			}
		}
	}; 
	
	/**
	 * Handler on the creating thread that runs the location timeout 12000 ms after it is posted.
	 */
	private Handler mHandlerLoc = new Handler();
    private Runnable mRunnableLoc = new Runnable() {
    	
    	@Override
    	public void run() {
    		// Runs only the alert when no location has arrived by then; a fix that came in earlier
    		// makes this a no-op.
    		if(myLocation == null){
    			try {
    				if(!mDialogAlert.isAdded()){
    					mDialogAlert.show(getSupportFragmentManager(), null);
    				}
    			} catch (Exception e) {
    				// If the alert can't be added, the same message is shown as a long toast.
    				Common.toast(DetailCampaignActivity.this, getString(R.string.a_location_ko), Toast.LENGTH_LONG);
    			}
    		}
    	}
    };

	/**
	 * Listener de los dialogos de localizacion.
	 */
	private OnClickListener mLocationListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Used by both the GPS-off alert and the timeout alert: positive opens location
			// settings and comes back through onActivityResult, negative closes the screen.
			switch (arg0.getId()) {
				case R.id.possitive:
					Intent intent;
					try {
						// Dismiss failures, for example when no code dialog exists yet, are logged
						// and ignored so the settings screen still opens.
						mLoadingDialog.dismiss();
						mDialog.dismiss();
					} catch (Exception e) {
						Common.logError("Error Dialog", "Problems with dismissing");
					}
					intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, RQ_LOCATION_RESULT);
					break;
				case R.id.negative:
					try{
						if(mDialog != null && (mDialog.isVisible() || mDialog.getShowsDialog())){

							mDialog.dismiss();
						}
						mLoadingDialog.dismiss();

					}catch (Exception e) {
						Common.logError("Error Dialog", "Problems with dismissing");
					}
					// Choosing not to enable location ends the activity.
					finish();
					break;
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.M)
	private void chekLocPermission() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED){
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
		} else {
			workWithGrantedPermission();
		}
	}

	/**
	 * If the client is already connected, starts the provider check and updates now; otherwise
	 * connect() leads to onConnected, which runs the same two steps.
	 */
	private void workWithGrantedPermission(){
		if (mGoogleApiClient.isConnected()) {
			checkLocationProviders();
			startLocationUpdates();
		} else {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public OnClickListener getClickListener(CodeDialog dialog) {
		return mCodeDialogListener;
	}

	/**
	 * Copies the code of the last reply, so it must run after a successful redeem has set mResp;
	 * the confirmation toast is skipped for campaign type 11.
	 */
	private void copyToClipboard() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("code text", mResp.getCode());
		clipboard.setPrimaryClip(clip);
		if(mCampaign.getType() != 11) {
			Common.toast(this, getString(R.string.copy_text), Toast.LENGTH_LONG);
		}
	}

	@Override
	public OnClickListener getClickListener(AlertDialog dialog) {
		OnClickListener retVal = null;
		// RQ_TIMEOUT shares mLocationListener with the GPS alert, so the timeout also offers
		// settings or closing; codes not listed, such as 0, get no listener.
		switch (dialog.getRequestCode()) {
			case RQ_ALERT_CLOSE:
				retVal = mAlertListener;
				break;
			case RQ_ALERT_LOCATION:
				retVal = mLocationListener;
				break;
			case RQ_TIMEOUT:
				retVal = mLocationListener;
				break;
			case 1234512345:
				retVal = super.getClickListener(dialog);
				break;
		}
		return retVal;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onConnected(Bundle bundle) {
		// Reads the last known location only once; getLastLocation can return null, which the
		// catch below logs, leaving myLocation unchanged.
		if (mCurrentLocation == null) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
			}
			mCurrentLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
			try {
				myLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
			} catch (Exception e) {
				Log.e("wazypark", "Connection error");
			}
		}
		// Starts the 12-second timeout or the GPS alert, then requests updates, whose first fix
		// triggers the redeem.
		checkLocationProviders();
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i("wazypark", "Connection suspended");
		// Reconnecting after a suspension brings the flow back through onConnected.
		mGoogleApiClient.connect();
	}

	@Override
	public void onLocationChanged(Location location) {

		// Updates stop on the first fix so only one location redeem is sent per request of
		// updates.
		stopLocationUpdates();

		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}

		// Setting myLocation here also turns the pending timeout into a no-op; latitude goes out
		// as the x coordinate and longitude as y, both narrowed to float.
		myLocation = new LatLng(location.getLatitude(), location.getLongitude());
		BodyRedeem b = new BodyRedeem();
		b.setIdCampaign(String.valueOf(mCampaign.getIdCampaign()));
		b.setxCoord((float)myLocation.latitude);
		b.setyCoord((float)myLocation.longitude);
		RestConn r = new RestConn();
		r.makeConnAsync(DetailCampaignActivity.this, "CampaignService/RedeemCode", true, b, RespCanjear.class, mConnListener);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i("wazypark", "Connection failed: ConnectionResult.getErrorCode() = "
				+ connectionResult.getErrorCode());
	}

	/**
	 * Builds the client with location services and this activity as its callbacks; connecting
	 * happens later, from workWithGrantedPermission or a suspension.
	 */
	protected synchronized void buildGoogleApiClient() {
		Log.i("wazypark", "Building GoogleApiClient");
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		createLocationRequest();
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		// With the 10000 ms interval the fastest rate works out to 5000 ms, at high accuracy.
		mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	/**
	 * Shows the GPS alert when both GPS and network providers are off; otherwise arms the
	 * 12-second timeout. Each call posts another runnable, so several timeouts can be pending.
	 */
	private void checkLocationProviders() {
		LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean enabledGPS = service
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean enabledNetwork = service
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!enabledGPS && !enabledNetwork) {
			try {
				if(!mLocationDialog.isAdded()){
					mLocationDialog.show(getSupportFragmentManager(), "");
				}
			} catch (Exception e) {
				mHandlerLoc.postDelayed(mRunnableLoc, 12000);
			}
		} else {
			mHandlerLoc.postDelayed(mRunnableLoc, 12000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RQ_LOCATION_RESULT:
				// On return from the location settings screen the providers are checked again,
				// whatever the result code.
				checkLocationProviders();
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Updates are removed only while connected; onStop also disconnects, and a later press
		// reconnects through workWithGrantedPermission.
		if (mGoogleApiClient.isConnected()) {
			stopLocationUpdates();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			stopLocationUpdates();
			mGoogleApiClient.disconnect();
		}
	}
	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(
				mGoogleApiClient, this);
	}

	@Override
	public OnClickListener getClickListener(ListDialog dialog) {
		// List dialogs get no view listener; their rows are handled by getItemClickListener.
		return null;
	}

	@Override
	public BaseAdapter getAdapter(ListDialog dialog) {
		AdapterListDialog adapter = null;
		switch(dialog.getRequestCode()){
			case RQ_CITY:
				ArrayList<ObjetoFilter> cities = new ArrayList<>();

				for(City c : mCampaign.getCities()){
					cities.add(c);
				}

				adapter = new AdapterListDialog(this, cities, 1);
				break;
			case RQ_MOVIE:
				ArrayList<ObjetoFilter> movies = new ArrayList<>();

				for(Movie m : mCampaign.getMovies()){
					movies.add(m);
				}

				adapter = new AdapterListDialog(this, movies, 1);
				break;
		}
		return adapter;
	}

	@Override
	public OnItemClickListener getItemClickListener(ListDialog dialog) {
		OnItemClickListener listener = null;
		switch(dialog.getRequestCode()){
			case RQ_CITY:
				listener = new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Reading the row back from the ListView gives the City or Movie the
						// adapter was built from.
						ListView list = (ListView) parent;
						City city = (City) list.getItemAtPosition(position);
						// The chosen city id is kept in mIdCity and sent at once with a redeem
						// request.
						mIdCity = city.getIdCity();

						BodyRedeem b = new BodyRedeem();
						b.setIdCampaign(String.valueOf(mCampaign.getIdCampaign()));
						b.setIdCity(String.valueOf(mIdCity));
						RestConn r = new RestConn();
						r.makeConnAsync(DetailCampaignActivity.this, "CampaignService/RedeemCode", true, b, RespCanjear.class, mConnListener);
					}
				};

				break;
			case RQ_MOVIE:
				listener = new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ListView list = (ListView) parent;
						Movie movie = (Movie) list.getItemAtPosition(position);
						// Both the movie id and its link are kept, the link for the code dialog's
						// buy button later.
						mIdMovie = movie.getIdMovie();
						mMovieUrl = movie.getUrl();

						BodyRedeem b = new BodyRedeem();
						b.setIdCampaign(String.valueOf(mCampaign.getIdCampaign()));
						b.setIdMovie(String.valueOf(mIdMovie));
						RestConn r = new RestConn();
						r.makeConnAsync(DetailCampaignActivity.this, "CampaignService/RedeemCode", true, b, RespCanjear.class, mConnListener);
					}
				};
				break;
		}
		return listener;
	}
	
	/**
	 * Opens the date dialog at today when the field is empty or still shows the hint, otherwise at
	 * the date in the field.
	 */
	private void showDatePicker(TextView tv) {

		DateDialog date = new DateDialog();
		/** *************** Sending current date info to DateDialog ********* */
		Bundle args = new Bundle();
		int day;
		int month;
		int year;
		if (TextUtils.isEmpty(tv.getText().toString()) ||
				tv.getText().toString().equals(LanguageLoader.getInstance().get(getString(R.string.select_date_hint)))) {

			Calendar calender = Calendar.getInstance();
			year = calender.get(Calendar.YEAR);
			month = calender.get(Calendar.MONTH);
			day = calender.get(Calendar.DAY_OF_MONTH);
			args.putInt("year", year);
			args.putInt("month", month);
			args.putInt("day", day);
		} else {
			String currentDate = tv.getText().toString();
			// Parses the dd/MM/yyyy text written by onDate; "07/03/1990" gives day 7, month 3 and
			// year 1990, and month is stored as 2 because Calendar months count from 0.
			day = Integer.parseInt(currentDate.substring(0, 2));
			month = Integer.parseInt(currentDate.substring(3, 5));
			year = Integer.parseInt(currentDate.substring(6));
			args.putInt("day", day);
			args.putInt("month", month - 1);
			args.putInt("year", year);
		}

		date.setArguments(args);
		/** *************** Set call back to capture selected date *********** */
		date.setCallBack(onDate);
		date.show(getSupportFragmentManager(), "Date Picker");
	}


	/**
	 * Writes the picked date as dd/MM/yyyy, the fixed layout showDatePicker expects when it parses
	 * the field back.
	 */
	DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			mCalendar = Calendar.getInstance();
			mCalendar.set(year, monthOfYear, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			String formattedDate = sdf.format(mCalendar.getTime());
			mBirth.setText(formattedDate);
		}
	};

	/**
	 * Checks every field without stopping at the first failure, so all invalid fields turn red in
	 * one pass; zip only has to be non-empty and birth must differ from the hint text.
	 */
	private boolean checkFields() {
		boolean result = true;

		if (mName.isRightFilled()) {
			mName.setBackgroundResource(R.drawable.bg_rounded_green);
		} else {
			mName.setBackgroundResource(R.drawable.bg_rounded_red_transparent);
			result = false;
		}

		if (mLastName.isRightFilled()) {
			mLastName.setBackgroundResource(R.drawable.bg_rounded_green);
		} else {
			mLastName.setBackgroundResource(R.drawable.bg_rounded_red_transparent);
			result = false;
		}

		if (mMail.isRightFilled()) {
			mMail.setBackgroundResource(R.drawable.bg_rounded_green);
		} else {
			mMail.setBackgroundResource(R.drawable.bg_rounded_red_transparent);
			result = false;
		}

		if (mPhone.isRightFilled()) {
			mPhone.setBackgroundResource(R.drawable.bg_rounded_green);
		} else {
			mPhone.setBackgroundResource(R.drawable.bg_rounded_red_transparent);
			result = false;
		}

		if (!TextUtils.isEmpty(mZip.getText().toString())) {
			mZip.setBackgroundResource(R.drawable.bg_rounded_green);
		} else {
			mZip.setBackgroundResource(R.drawable.bg_rounded_red_transparent);
			result = false;
		}


		// The field still showing the localized hint counts as empty.
		if (TextUtils.isEmpty(mBirth.getText().toString()) ||
				mBirth.getText().toString().equals(LanguageLoader.getInstance().get(getString(R.string.select_date_hint)))) {
			mBirth.setBackgroundResource(R.drawable.bg_rounded_red_transparent);
			result = false;
		} else {
			mBirth.setBackgroundResource(R.drawable.bg_rounded_green);
		}

		return result;
	}

	/**
	 * Uses mUser directly and leaves the fields empty when no user is stored. Phone, zip and
	 * birth date are left for the user to enter.
	 */
	private void fillFields(){
		if (mUser == null) {
			return;
		}
		mName.setText(mUser.getName());
		mLastName.setText(mUser.getSurname());
		mMail.setText(mUser.getEmail());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate.
		unbindService(mCustomTabsServiceConnection);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the location request code is handled; a grant continues the flow, a refusal stops
		// the spinner and offers the app's settings page.
		switch (requestCode){
			case LOCATION_PERMISSION:
				// grantResults is empty when the request is interrupted. The first entry, fine
				// location, or the second, coarse location, is enough to go on.
				if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
						|| (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
					workWithGrantedPermission();
				} else {
					try{
						mLoadingDialog.dismiss();
					}catch (Exception e) {
						Log.e("wazypark", e.toString());
					}

					// The snackbar action opens this app's details settings, where location
					// permission can be granted by hand.
					Snackbar snack = Snackbar.make(mRel, LanguageLoader.getInstance().get(this, R.string.active_loc_permission), Snackbar.LENGTH_SHORT)
							.setActionTextColor(ContextCompat.getColor(this, R.color.green))
							.setAction(LanguageLoader.getInstance().get(this, R.string.active), new OnClickListener() {
								@Override
								public void onClick(View view) {
									try {
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
										startActivity(intent);
									} catch (Exception e) {
										Common.logError("wazyError", "Error snackbar action");
									}
								}
							});
					View snackbarView = snack.getView();
					TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
					// The snackbar text is recoloured to white by looking up its text view
					// directly.
					tv.setTextColor(Color.WHITE);
					snack.show();
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar title is set to the campaign name on every resume.
		actionBar.setTitle(mCampaign.getName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// Sharing sends the campaign image and share text, the same as the share case in
			// onClick.
			case R.id.share:
				Common.shareTo(this, mCampaign.getImageInter(), mCampaign.getDetailShare());
				return false;
		}
		return super.onOptionsItemSelected(item);
	}
}
