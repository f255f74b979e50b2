/*
 * Finds petrol stations near the user for a chosen fuel type, radius and sort order, and shows
 * them as a list or a map. On start it shows a loading dialog and checks location permission. It
 * then takes a cached network or GPS fix, or waits up to 20 seconds for a live one. The fix and
 * the choices kept in storage fill one shared request body, which makeConn sends to the
 * ComparePetrolStations service. A successful reply is stored in mItems and passed to a list or
 * map fragment, chosen by the top selector. Fuel, distance, order, brand filter and refresh all
 * update or reuse that same body and repeat the request.
 */
package com.welmelio.wazypark.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyComparatorGas;
import com.welmelio.wazypark.connection.response.RespGasComparator;
import com.welmelio.wazypark.fragment.GasCompListFragment;
import com.welmelio.wazypark.fragment.GasCompMapFragment;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.PetrolStationSite;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class GasComparatorActivity extends AbstractActivity implements
		AlertDialog.OnClickListenerDialogFactory {

	/**
	 * Request codes: the runtime location permission request, the return from the app details
	 * settings screen, the brand filter screen, and the location error dialog together with the
	 * location settings screen it opens.
	 */
	private static final int LOCATION_PERMISSION = 101;
	private static final int PERMISSION_RESULT = 102;
	private static final int RQ_FILTER = 10;
	private static final int RQ_TIMEOUT = 103;

	/**
	 * Top selector that switches between the list and map views of the last result.
	 */
	RadioGroup mRgSelector;
	RadioGroup mRGroupType, mRGroupDistance, mRGroupOrder;
	RadioButton mG95, mG98, mDiesel, mBio, m5km, m10km, m25Km, m80km, mDistance, mPrice;

	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	private AlertDialog mDialog;
	private android.app.AlertDialog mLoadingDialog;
	/**
	 * A latitude and longitude that are both 0 mean no fix has arrived yet. makeConn, the selector
	 * listener, onResume and the timeout runnable all test for this.
	 */
	private float mLatitude = 0, mLongitude = 0;
	ScrollView mScroll;
	private TextView mEmpty;
	/**
	 * Text for the list fragment's update line, built in makeConn from the country setting and the
	 * reply's update date.
	 */
	private String mUpdateT;
	private View mContentView;
	/**
	 * The single request body shared by the whole screen. The radio listeners, workWithLocation
	 * and the filter result each change one part of it, and every makeConn call sends whatever it
	 * holds at that moment.
	 */
	private BodyComparatorGas mBodyConn;
	/**
	 * Stations from the last successful reply. It stays null until the first status 1 reply, and
	 * the selector listener checks for that before building a fragment.
	 */
	private ArrayList<PetrolStationSite> mItems;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.activity_gas_comparator);
		super.onCreate(savedInstanceState);
		mBodyConn = new BodyComparatorGas();
		initViews();
		Common.analytics(this, Events.EVENT_GAS_COMPARATOR, new ArrayMap<String, String>());

		// The dialog cannot be cancelled, so it stays up until a fix arrives, the timeout runs,
		// permission is refused, or the user leaves through the location dialog.
		mLoadingDialog = LoadingDialog.get(this, R.string.getting_pos, R.raw.gps);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show();

		// Starts the location chain: permission, then a fix, then workWithLocation, which sends
		// the first request.
		checkLocPermission();
	}

	private void initViews(){

		mContentView = findViewById(R.id.container);
		mEmpty = (TextView) findViewById(R.id.empty);
		mScroll = (ScrollView) findViewById(R.id.scroll);

		// Location error dialog with request code RQ_TIMEOUT. It is shown when no location
		// provider is usable or no fix arrives in time, and getClickListener supplies its buttons.
		mDialog = AlertDialog.get(getString(R.string.a_location_ko), RQ_TIMEOUT, 1)
				.setPossitiveText(getString(R.string.s_title));
		mDialog.setCancelable(false);


		mRgSelector = (RadioGroup) findViewById(R.id.rgSelector);
		mRgSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching views before any reply exists, or before a fix, does nothing. A later
				// makeConn builds the fragment for whichever button is checked then.
				if (mItems != null) {
					switch (checkedId) {
						case R.id.rb_list:
							if (mLatitude != 0 && mLongitude != 0) {
								prepareList();
							}
							break;
						case R.id.rb_map:
							if (mLatitude != 0 && mLongitude != 0) {
								prepareMap();
							}
							break;
					}
				}
			}
		});

		mRGroupType = (RadioGroup) findViewById(R.id.rg_gas_type);
		mRGroupDistance = (RadioGroup) findViewById(R.id.rg_distance);
		mRGroupOrder = (RadioGroup) findViewById(R.id.rg_order);


		mG95 = (RadioButton) findViewById(R.id.bt_95);
		mG98 = (RadioButton) findViewById(R.id.bt_98);
		mDiesel = (RadioButton) findViewById(R.id.bt_diesel);
		mBio = (RadioButton) findViewById(R.id.bt_bio);

		m5km = (RadioButton) findViewById(R.id.bt_5km);
		m10km = (RadioButton) findViewById(R.id.bt_10km);
		m25Km = (RadioButton) findViewById(R.id.bt_25km);
		m80km = (RadioButton) findViewById(R.id.bt_80km);

		mDistance = (RadioButton) findViewById(R.id.bt_distance);
		mDistance.setText(LanguageLoader.getInstance().get(this, R.string.distance));

		mPrice = (RadioButton) findViewById(R.id.bt_price);
		mPrice.setText(LanguageLoader.getInstance().get(this, R.string.gas_price));

		// Restores the saved fuel type ("1" to "4", default "1") before the listener is attached,
		// so this setChecked sends no request. A stored value outside these cases leaves every
		// fuel button unchecked.
		String selectedGas = Common.getStorage(this).getString("gasType", "1");
		switch(selectedGas){
			case "1":
				mG95.setChecked(true);
				// Colour marks the selection: the checked button gets white text and the others
				// green. Every case below and in the listeners follows this pattern.
				mG95.setTextColor(ContextCompat.getColor(this, R.color.white));
				mG98.setTextColor(ContextCompat.getColor(this, R.color.green));
				mDiesel.setTextColor(ContextCompat.getColor(this, R.color.green));
				mBio.setTextColor(ContextCompat.getColor(this, R.color.green));
				break;
			case "2":
				mG95.setTextColor(ContextCompat.getColor(this, R.color.green));
				mG98.setChecked(true);
				mG98.setTextColor(ContextCompat.getColor(this, R.color.white));
				mDiesel.setTextColor(ContextCompat.getColor(this, R.color.green));
				mBio.setTextColor(ContextCompat.getColor(this, R.color.green));
				break;
			case "3":
				mG95.setTextColor(ContextCompat.getColor(this, R.color.green));
				mG98.setTextColor(ContextCompat.getColor(this, R.color.green));
				mDiesel.setChecked(true);
				mDiesel.setTextColor(ContextCompat.getColor(this, R.color.white));
				mBio.setTextColor(ContextCompat.getColor(this, R.color.green));
				break;
			case "4":
				mG95.setTextColor(ContextCompat.getColor(this, R.color.green));
				mG98.setTextColor(ContextCompat.getColor(this, R.color.green));
				mDiesel.setTextColor(ContextCompat.getColor(this, R.color.green));
				mBio.setChecked(true);
				mBio.setTextColor(ContextCompat.getColor(this, R.color.white));
				break;
		}

		// Each fuel choice is saved under "gasType", recoloured, copied into the request body, and
		// then a new request is made. makeConn returns at once while there is no fix, so the
		// stored value still takes effect later through workWithLocation.
		mRGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				try {
					switch (checkedId){
						case R.id.bt_95:
							Common.getStorage(GasComparatorActivity.this).putString("gasType", "1");
							mG95.setChecked(true);
							mG95.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.white));
							mG98.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mDiesel.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mBio.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mBodyConn.setFuelType("1");
							break;
						case R.id.bt_98:
							Common.getStorage(GasComparatorActivity.this).putString("gasType", "2");
							mG95.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mG98.setChecked(true);
							mG98.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.white));
							mDiesel.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mBio.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mBodyConn.setFuelType("2");
							break;
						case R.id.bt_diesel:
							Common.getStorage(GasComparatorActivity.this).putString("gasType", "3");
							mG95.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mG98.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mDiesel.setChecked(true);
							mDiesel.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.white));
							mBio.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mBodyConn.setFuelType("3");
							break;
						case R.id.bt_bio:
							Common.getStorage(GasComparatorActivity.this).putString("gasType", "4");
							mG95.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mG98.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mDiesel.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mBio.setChecked(true);
							mBio.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.white));
							mBodyConn.setFuelType("4");
							break;
						default:
							break;
					}
					// This runs for any checked id, including unknown ones, so the request is
					// repeated even when the switch changed nothing.
					makeConn();
				} catch (Exception e) {
				    Log.e("wazypark", e.toString());
				}
			}
		});

		// Distance values are kilometre strings "5", "10", "25" and "80", default "5". They are
		// restored before the listener is attached, so no request fires during setup.
		String selectedDist = Common.getStorage(this).getString("distType", "5");
		switch(selectedDist){
			case "5":
				m5km.setChecked(true);
				m5km.setTextColor(ContextCompat.getColor(this, R.color.white));
				m10km.setTextColor(ContextCompat.getColor(this, R.color.green));
				m25Km.setTextColor(ContextCompat.getColor(this, R.color.green));
				m80km.setTextColor(ContextCompat.getColor(this, R.color.green));
                break;
			case "10":
				m5km.setTextColor(ContextCompat.getColor(this, R.color.green));
				m10km.setChecked(true);
				m10km.setTextColor(ContextCompat.getColor(this, R.color.white));
				m25Km.setTextColor(ContextCompat.getColor(this, R.color.green));
				m80km.setTextColor(ContextCompat.getColor(this, R.color.green));
                break;
			case "25":
				m5km.setTextColor(ContextCompat.getColor(this, R.color.green));
				m10km.setTextColor(ContextCompat.getColor(this, R.color.green));
				m25Km.setChecked(true);
				m25Km.setTextColor(ContextCompat.getColor(this, R.color.white));
				m80km.setTextColor(ContextCompat.getColor(this, R.color.green));
                break;
			case "80":
				m5km.setTextColor(ContextCompat.getColor(this, R.color.green));
				m10km.setTextColor(ContextCompat.getColor(this, R.color.green));
				m25Km.setTextColor(ContextCompat.getColor(this, R.color.green));
				m80km.setChecked(true);
				m80km.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
		}


		// Saves the radius under "distType", recolours the four buttons and sends a new request
		// with the chosen distance.
		mRGroupDistance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				try {
					switch (checkedId) {
						case R.id.bt_5km:
							Common.getStorage(GasComparatorActivity.this).putString("distType", "5");
							m5km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.white));
							m10km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							m25Km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							m80km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mBodyConn.setDistance("5");
							break;
						case R.id.bt_10km:
							Common.getStorage(GasComparatorActivity.this).putString("distType", "10");
							m5km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							m10km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.white));
							m25Km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							m80km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mBodyConn.setDistance("10");
							break;
						case R.id.bt_25km:
							Common.getStorage(GasComparatorActivity.this).putString("distType", "25");
							m5km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							m10km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							m25Km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.white));
							m80km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mBodyConn.setDistance("25");
							break;
						case R.id.bt_80km:
							Common.getStorage(GasComparatorActivity.this).putString("distType", "80");
							m5km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							m10km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							m25Km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							m80km.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.white));
							mBodyConn.setDistance("80");
							break;
						default:
							break;
					}
					makeConn();
				} catch (Exception e) {
                    Log.e("wazypark", e.toString());
                }
			}
		});


		// Order "1" sorts by price and "2" by distance, default "1". The value is stored under
		// "orderType" and sent through setOrder.
		String selectedOrder = Common.getStorage(this).getString("orderType", "1");
		switch(selectedOrder){
			case "1":
				mPrice.setChecked(true);
				mPrice.setTextColor(ContextCompat.getColor(this, R.color.white));
				mDistance.setTextColor(ContextCompat.getColor(this, R.color.green));
				break;
			case "2":
				mPrice.setTextColor(ContextCompat.getColor(this, R.color.green));
				mDistance.setChecked(true);
				mDistance.setTextColor(ContextCompat.getColor(this, R.color.white));
				break;
		}

		// Saves the sort order, swaps the two button colours and repeats the request.
		mRGroupOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				try {
					switch (checkedId) {
						case R.id.bt_price:
							Common.getStorage(GasComparatorActivity.this).putString("orderType", "1");
							mPrice.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.white));
							mDistance.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mBodyConn.setOrder("1");
							break;
						case R.id.bt_distance:
							Common.getStorage(GasComparatorActivity.this).putString("orderType", "2");
							mPrice.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green));
							mDistance.setTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.white));
							mBodyConn.setOrder("2");
							break;
						default:
							break;
					}
					makeConn();
				} catch (Exception e) {
					Log.e("wazypark", e.toString());
				}
			}
		});


	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@TargetApi(23)
	private void checkLocPermission(){
		int perm1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		int perm2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
		// A request is made only when both fine and coarse location are refused. If either is
		// granted, the code goes straight on, because the coarse-only path is handled below
		// through the network provider.
		if(perm1 != PackageManager.PERMISSION_GRANTED && perm2 != PackageManager.PERMISSION_GRANTED ){
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
		}else{
			try{
				workWithGrantedPermission();
			}catch(Exception e){
				// Any failure here is only logged, so the loading dialog can stay up until the
				// user leaves.
				Common.logError(e.toString());
			}
		}
	}

	private void workWithGrantedPermission(){
		// If no provider is usable, no fix is attempted. The error dialog is shown instead, and
		// its positive button leads to the location settings screen.
		if(Common.checkLocationProviders(this)){
			mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// The cached network fix is preferred over the cached GPS one (read only with fine
			// location). Live updates are requested only when neither exists.
			if (mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
				workWithLocation(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			} else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
				workWithLocation(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}else{
				//No cached location from the providers yet
				mLocationListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						workWithLocation(location);
					}
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {}
					@Override
					public void onProviderEnabled(String provider) {}
					@Override
					public void onProviderDisabled(String provider) {}
				};
				// Network updates need only coarse location, but GPS updates need fine location,
				// so GPS is added only when fine is granted. Minimum time and distance of 0 ask
				// for every update. The first one triggers workWithLocation, which unregisters the
				// listener.
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0	, mLocationListener);
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
				// Arms the 20 000 ms timeout that checks whether any fix has arrived.
				mHandlerLoc.postDelayed(mRunnableLoc, 20000);
			}

		}else{
			mDialog.show(getSupportFragmentManager(), "");
		}
	}

	private Handler mHandlerLoc = new Handler();
	/**
	 * Timeout check. With no fix, it dismisses the loading dialog and shows the location error
	 * dialog, unless that dialog is already added or visible. If showing it fails, for example
	 * after the activity state is saved, a toast is shown and the screen closes. With a fix, it
	 * only dismisses a loading dialog that is still showing.
	 */
	private Runnable mRunnableLoc = new Runnable() {

		@Override
		public void run () {
			if(mLongitude == 0 && mLatitude == 0){
				try{
					mLoadingDialog.dismiss();
				}catch(Exception e){
					try{
						Common.logError("Error Dialog", "Problems with dismissing");
					}catch(Exception ex){
						Common.toast(GasComparatorActivity.this, getString(R.string.a_location_ko), Toast.LENGTH_LONG);
						finish();
						return;
					}

				}
				try{
					if (!mDialog.isAdded() && !mDialog.isVisible()) {
						mDialog.show(getSupportFragmentManager(), null);
					}
				}catch(Exception e){
					Common.toast(GasComparatorActivity.this, getString(R.string.a_location_ko), Toast.LENGTH_LONG);
					finish();
				}

			}else{
				if(mLoadingDialog != null && mLoadingDialog.isShowing()){
					try {
						mLoadingDialog.dismiss();
					} catch (Exception e) {
						Common.logError("Location dialog", "Error dismissing dialog after 12 s");
					}
				}
			}
		}

	};

	/**
	 * Takes a fix from either the cached or the live path. It stores the fix as floats, so
	 * precision is reduced from double, and stops live updates. It then rebuilds every part of the
	 * request body from storage and sends the first request.
	 */
	private void workWithLocation(Location loc){
		mLatitude = (float) loc.getLatitude();
		mLongitude = (float) loc.getLongitude();
		if(mLocationListener != null) mLocationManager.removeUpdates(mLocationListener);
		mLoadingDialog.dismiss();

		// The request body's x coordinate is the latitude and its y coordinate is the longitude.
		mBodyConn.setxCoord(mLatitude);
		mBodyConn.setyCoord(mLongitude);
		// The Italian brand filter is used only when the stored country is "IT". With no stored
		// value, the first lookup returns "ES"; with any other country, the second lookup differs
		// from "IT". In both cases the Spanish filter key is used.
		if(!Common.getValPrefs(mContext, "country", "ES", 3).equals("ES") && Common.getValPrefs(mContext, "country", "IT", 3).equals("IT")){
			mBodyConn.setBrandGas(Common.getStorage(GasComparatorActivity.this).getString("filtrGasStringIT", ""));
		}else{
			mBodyConn.setBrandGas(Common.getStorage(GasComparatorActivity.this).getString("filtrGasStringES", ""));
		}
		mBodyConn.setFuelType(Common.getStorage(GasComparatorActivity.this).getString("gasType", "1"));
		mBodyConn.setOrder(Common.getStorage(GasComparatorActivity.this).getString("orderType", "1"));
		mBodyConn.setDistance(Common.getStorage(GasComparatorActivity.this).getString("distType", "5"));
		makeConn();
	}

	@Override
	public void onPause(){
		super.onPause();
		try{
			// Stops live updates while paused. onResume registers them again if no fix has
			// arrived.
			if(mLocationListener != null) mLocationManager.removeUpdates(mLocationListener);
		}catch(Exception e){
			Common.logDebug("wazypark", e.toString());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String [] permissions,@NonNull int [] grantResults){
		switch (requestCode){
			case LOCATION_PERMISSION:
				// Either result, fine or coarse location, is enough to go on.
				if(grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
						|| (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))){
					try{
						workWithGrantedPermission();
					}catch(Exception e){
						Common.logError(e.toString());
					}
				}else{
					// On refusal, the loading dialog is removed and an indefinite snackbar offers
					// to open this app's settings page. Returning from that page arrives as
					// PERMISSION_RESULT and checks permission again.
					if(mLoadingDialog != null && mLoadingDialog.isShowing())mLoadingDialog.dismiss();
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							Snackbar snack = Snackbar.make(mContentView, LanguageLoader.getInstance().get(GasComparatorActivity.this, R.string.active_loc_permission), Snackbar.LENGTH_INDEFINITE)
									.setActionTextColor(ContextCompat.getColor(GasComparatorActivity.this, R.color.green))
									.setAction(LanguageLoader.getInstance().get(GasComparatorActivity.this, R.string.active), new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											try {
												Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
														Uri.fromParts("package", getPackageName(), null));
												startActivityForResult(intent, PERMISSION_RESULT);
											} catch (Exception e) {
												Common.logError("wazyError", "Error snackbar action");
											}
										}
									});
							((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
							snack.show();
						}
					}, 100);
				}
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case PERMISSION_RESULT:
				// The user may have granted permission in settings, so the whole location chain
				// starts again.
				checkLocPermission();
				break;
			case RQ_FILTER:
				// A filter screen closed without a result Intent, or without extras, changes
				// nothing.
				if(data != null && data.getExtras() != null){
					String filter = data.getExtras().getString("resultFilter", "");
					// Saves the brand filter under the same country key that workWithLocation
					// reads, so the choice is kept between visits. It then sends a request with
					// it.
					if(!Common.getValPrefs(mContext, "country", "ES", 3).equals("ES") && Common.getValPrefs(mContext, "country", "IT", 3).equals("IT")){
						Common.getStorage(GasComparatorActivity.this).putString("filtrGasStringIT", filter);
					}else{
						Common.getStorage(GasComparatorActivity.this).putString("filtrGasStringES", filter);
					}
					mBodyConn.setBrandGas(filter);
					makeConn();
				}
				break;
			case RQ_TIMEOUT:
				// Back from the location settings screen opened by the error dialog. The loading
				// dialog returns and the permission and fix chain runs again.
				mLoadingDialog.show();
				checkLocPermission();
				break;
		}
	}

	@Override
	public View.OnClickListener getClickListener(AlertDialog dialog) {
		// Only RQ_TIMEOUT gets its own buttons. Code 1234512345 uses the superclass listener, and
		// any other code returns null.
		View.OnClickListener retVal = null;
		switch(dialog.getRequestCode()){
			case RQ_TIMEOUT:
				retVal = new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						switch(v.getId()){
							case R.id.possitive:
								try{
									mLoadingDialog.dismiss();
								}catch(Exception e){
									Common.logError("Error Dialog", "Problems with dismissing");
								}
								// Opens the system location settings. The result comes back as
								// RQ_TIMEOUT in onActivityResult, which tries for a fix again.
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(intent, RQ_TIMEOUT);
								break;
							// Declining only removes the loading dialog. No request is sent, and
							// the screen stays empty until a fix arrives some other way.
							case R.id.negative:
								try{
									mLoadingDialog.dismiss();
								}catch(Exception e){
									Common.logError("Error Dialog", "Problems with dismissing");
								}
								break;
						}
					}
				};
				break;
			case 1234512345:
				retVal = super.getClickListener(dialog);
				break;
		}
		return retVal;
	}

	/**
	 * Replaces the fragment container with a list fragment. The fragment receives the stations,
	 * the update text and the user's position, and the scroll view is shown. The separate empty
	 * label appears only when the reply has no stations.
	 */
	private void prepareList(){
		mScroll.setVisibility(View.VISIBLE);
		GasCompListFragment listFragment = new GasCompListFragment();
		Bundle args = new Bundle();
		args.putSerializable("stations_list", mItems);
		args.putString("updateTime", mUpdateT);
		LatLng pos = new LatLng(mLatitude, mLongitude);
		args.putParcelable("myPosition", pos);

		listFragment.setArguments(args);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		trans.replace(R.id.fragment_container, listFragment);
		trans.commit();
		// mItems is non-null here, because both callers check it or have just set it from a status
		// 1 reply.
		if(mItems.isEmpty()) {
			mEmpty.setVisibility(View.VISIBLE);
		}else{
			mEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the container with a map fragment that receives the same stations and position. The
	 * scroll view and empty label are hidden, even for an empty result. The loading dialog is
	 * shown for a fixed 1500 ms while the map loads.
	 */
	private void prepareMap(){
		mLoadingDialog.show();
		Handler h  = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					mLoadingDialog.dismiss();
				}catch(Exception e){ Log.e("wazypark", e.toString());

				}
			}
		}, 1500);
		mScroll.setVisibility(View.GONE);
		GasCompMapFragment mapFragment = new GasCompMapFragment();
		Bundle args = new Bundle();
		args.putSerializable("stations_list", mItems);
		LatLng pos = new LatLng(mLatitude, mLongitude);
		args.putParcelable("myPosition", pos);
		mapFragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		transaction.replace(R.id.fragment_container, mapFragment);
		transaction.commit();
		mEmpty.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.gas_comp_title)));
		try{
			// Registers the live listener again only if one was created and no fix has arrived.
			// This mirrors onPause, and includes the GPS provider only with fine location.
			if(mLocationListener != null && mLatitude == 0 && mLongitude == 0){
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
			}
		}catch(Exception e){
			Common.logDebug("wazypark", e.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gas_comp_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
			// Refresh resends the current request body. Before a fix exists, makeConn does
			// nothing.
			case R.id.refresh:
				try{
					makeConn();
				}catch (Exception e){
                    Log.e("wazypark", e.toString());
                }
				return false;
			case R.id.filter:
				// Opens the brand filter screen. Its chosen filter returns through
				// onActivityResult as RQ_FILTER.
				Intent in = new Intent(this, ListFilterGasActivity.class);
				startActivityForResult(in, RQ_FILTER);
				overridePendingTransition(R.anim.slide2, R.anim.slide);
				return false;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the current request body asynchronously and returns at once when there is no fix. The
	 * callback handles only a non-null reply. Status 1 stores the stations, builds the update text
	 * and redraws whichever view is selected. Status 0 shows a connection error alert, and any
	 * other status is ignored.
	 */
	private void makeConn() {
		if (mLatitude == 0 && mLongitude == 0) return;
		RestConn r = new RestConn();
		r.makeConnAsync(this, "ServicesService/ComparePetrolStations", true, mBodyConn, RespGasComparator.class, new RestConn.ConnListener() {
			@Override
			public void onConnectionComplete(Object response) {
				RespGasComparator r = (RespGasComparator) response;
				if (r != null) {
					switch(r.getStatus()){
						case 1:
							mItems = r.getStations();

							// Only a stored country of "ES", or no stored country, shows the
							// reply's update date after the "last update" label. Other countries
							// get a fixed text.
							if(Common.getValPrefs(mContext, "country", "ES", 3).equals("ES")){
								mUpdateT = LanguageLoader.getInstance().get(mContext, R.string.last_update) + r.getDateUpdate();
							}else{
								mUpdateT = LanguageLoader.getInstance().get(mContext, R.string.update_time_other);
							}
							// Redraws according to the selector now, so a request started from any
							// control refreshes the view the user is looking at.
							switch (mRgSelector.getCheckedRadioButtonId()) {
								case R.id.rb_list:
									prepareList();
									break;
								case R.id.rb_map:
									prepareMap();
									break;
							}
							break;
						case 0:
							Common.showAlertSimple(GasComparatorActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
							break;
					}
				}
			}
		});
	}

}
