/*
 * Shows the details of one petrol station. onCreate requests "SiteService/PetrolStationDetail"
 * with the "idGas" intent extra, and on status 1 fillData fills in the name, address, HTML
 * schedule, last-update text, a price list and a brand logo. The response is kept in mResp and the
 * "myPosition" extra in mMyLoc, and onClick uses both to open driving directions. Until the
 * response has arrived, the directions button only logs its analytics event. The close button
 * finishes the activity.
 */
package com.welmelio.wazypark.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.framework.library.view.LinearGrowingView;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterGasPrices;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespInfoGas;
import com.welmelio.wazypark.model.PetrolStation;
import com.welmelio.wazypark.util.Common;

import java.util.Locale;

public class GasInfoActivity extends AbstractActivity implements View.OnClickListener {
	
	TextView mTitle;
	
	TextView mName;
	TextView mAddress;
	TextView mShedule;
	TextView mUpdate;
	LinearGrowingView mLin;
	ImageView mLogo;
	/**
	 * Holds the last detail response. It stays null until the request completes or if the response
	 * itself is null, and onClick reads the station coordinates from it.
	 */
	private RespInfoGas mResp;
	/**
	 * Read from the "myPosition" extra inside fillData, so it stays null until the station data
	 * has loaded.
	 */
	LatLng mMyLoc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_info_gas);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		initViews();
		
		// LOAD PETROL STATION DATA
		RestConn r = new RestConn();
		// getIntent().getExtras() must be non-null here or this throws NullPointerException; a
		// missing "idGas" is sent as an empty string.
		r.makeConnAsync(this, "SiteService/PetrolStationDetail", true, getIntent().getExtras().getString("idGas", ""), 
				RespInfoGas.class, new RestConn.ConnListener() {
			@Override
			public void onConnectionComplete(Object response) {
				// PROCESSING DATA
				mResp = (RespInfoGas) response;
				if(mResp != null){
					// Status 0 shows the connection alert and status 1 fills the screen; a null
					// response or any other status leaves the views empty.
					switch (mResp.getStatus()) {
						case 0:
							// KO
							Common.showAlertSimple(GasInfoActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
							break;
						case 1:
							// OK
							fillData(mResp.getPetrolStation());
							break;
						default:
							break;
					}
				}
			}
		});
		
	}
	
	private void fillData(PetrolStation gas){
		mName.setText(gas.getName());
		mAddress.setText(gas.getAddress());
		// From API 24 on, fromHtml takes a mode flag, and FROM_HTML_MODE_LEGACY keeps the same
		// parsing as the one-argument call used on older versions.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
		    mShedule.setText(Html.fromHtml(gas.getShedule(), Html.FROM_HTML_MODE_LEGACY));
		} else {
		    mShedule.setText(Html.fromHtml(gas.getShedule()));
		}
		// The update date string is appended directly to the translated label, with no separator
		// added here.
		mUpdate.setText(LanguageLoader.getInstance().get(mContext, R.string.last_update) + gas.getDateUpdate());
		mMyLoc = getIntent().getExtras().getParcelable("myPosition");
		
		// CREAR LISTADO DE LOS PRECIOS
		AdapterGasPrices adapter = new AdapterGasPrices(this, gas.getPetrolPrices());
		mLin.setAdapter(adapter);
		
		// ESTABLECER LOGO
		Drawable d;
		// A String switch matches exactly and is case-sensitive, so any unlisted or differently
		// cased type gets the default logo. A null type throws NullPointerException.
		switch (gas.getType()) {
			case "CEPSA":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_cepsa);
				break;
			case "REPSOL":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_repsol);
				break;
			case "CAMPSA":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_campsa);
				break;
			case "PETRONOR":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_petronor);
				break;
			case "BP":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_bp);
				break;
			case "SHELL":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_shell);
				break;
			case "GALP":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_galp);
				break;
			case "ALCAMPO":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_alcampo);
				break;
			case "CARREFOUR":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_carrefour);
				break;
			case "LECLERC":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_elecler);
				break;
			case "ENI":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_eni);
				break;
			case "ESSO":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_esso);
				break;
			case "IP":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_ip);
				break;
			case "Q8":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_q8);
				break;
			case "Q8EASY":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_q8easy);
				break;
			case "RETITALIA":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_retitalia);
				break;
			case "TAMOIL":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_tamoil);
				break;
			case "BALLENOIL":
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_ballenoil);
				break;
			default:
				d = ContextCompat.getDrawable(this, R.drawable.logo_gas_default);
				break;
		}
		
		mLogo.setImageDrawable(d);
		
		Location myPos = new Location("");		
		myPos.setLatitude(gas.getxCoord());
		myPos.setLongitude(gas.getyCoord());

		Location poiPos = new Location("");
		if(mMyLoc != null){
			poiPos.setLatitude(mMyLoc.latitude);
			poiPos.setLongitude(mMyLoc.longitude);
		}
	}
	
	private void initViews(){
		mName = (TextView) findViewById(R.id.gas_name);
		mAddress = (TextView) findViewById(R.id.gas_address);
		mShedule = (TextView) findViewById(R.id.gas_shedule);
		mUpdate = (TextView) findViewById(R.id.gas_update);
		mLin = (LinearGrowingView) findViewById(R.id.lin_gas);
		mLogo = (ImageView) findViewById(R.id.gas_img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.go_to:
				Common.analytics(this, Events.EVENT_GASOLINERA_COMO_LLEGAR, new ArrayMap<String, String>());
				// Nothing is opened before the detail response, with its station, has arrived.
				if(mResp == null || mResp.getPetrolStation() == null){
					break;
				}
				// With a known position, a Google Maps URL with start and destination is sent
				// straight to the Maps app. If that app is missing, the Play Store page for it is
				// opened instead, and if that fails too, a toast is shown.
				if(mMyLoc != null){
			        try {
			        	String url = "http://maps.google.com/maps?saddr="+mMyLoc.latitude+","+mMyLoc.longitude
			        			+"&daddr="+mResp.getPetrolStation().getxCoord()+","+mResp.getPetrolStation().getyCoord()+"&mode=driving";
		                Intent inten = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		                inten.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		                startActivity(inten);
			        } catch (ActivityNotFoundException e) {
			            try {
			                Intent internalintent = new Intent(Intent.ACTION_VIEW,
			                        Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
			                startActivity(internalintent);
			            } catch (Exception ex) {
			               Common.toast(this, "Google maps not found", Toast.LENGTH_LONG);
			            }
			        }
				} else {
					// Locale.US keeps a dot as the decimal separator whatever the device locale
					// is, so a latitude of 40.4 is never written as 40,4, which would break the
					// geo URI. xCoord is used as latitude and yCoord as longitude, as in fillData.
					String uri = String.format(Locale.US, "geo:%f,%f", mResp.getPetrolStation().getxCoord(), mResp.getPetrolStation().getyCoord());
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
					startActivity(intent);
				}
				break;
			case R.id.close:
				finish();
				break;
			default:
				// NO BUTTON
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The toolbar title is set again on every resume.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.gas)));
	}
	
	
}
