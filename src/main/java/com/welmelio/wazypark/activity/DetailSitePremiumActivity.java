/*
 * Shows one location on a Google map in one of two modes picked by the "chatMap" intent extra. In
 * premium mode it shows an offered or requested site, chosen by "distType", and offers a delete
 * menu. In chat mode it shows a shared "position" with the sender's alias and a route button.
 * onCreate sets up the toolbar and asks for the map asynchronously, and onMapReady then stores the
 * map, handles location permission and places the marker. Once permission is held, one
 * LocationListener gets network and, with fine permission, GPS fixes; onPause removes it and
 * onResume registers it again.
 */
package com.welmelio.wazypark.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.SitePremium;
import com.welmelio.wazypark.model.SitePremiumSearch;
import com.welmelio.wazypark.util.Common;

/**
 * Acts as the map's ready callback and as the source of click listeners for the AlertDialog it
 * shows.
 */
public class DetailSitePremiumActivity extends AbstractActivity implements OnMapReadyCallback, AlertDialog.OnClickListenerDialogFactory{

	//Constants
	private static final int LOCATION_PERMISSION	= 101;
	/**
	 * Used both as the dialog request code and as the "distType" value for an offered site;
	 * RQ_DELETE + 1 (11) means a requested site, and 10 is the default when the extra is absent.
	 */
	private static final int RQ_DELETE			= 10;
	
	/**
	 * Stays null until onMapReady runs; loadData and onRequestPermissionsResult dereference it.
	 */
	GoogleMap mMapa;
	Marker mMarker; 
	private LocationManager mLocationManager;
	/**
	 * Non-null only after workWithGrantedPermission has run, so onPause and onResume use it as the
	 * sign that updates were registered.
	 */
	private LocationListener mLocationListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_site_premium);
		
        // From Lollipop on, the layout is drawn behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
		
		// Any failure while styling the toolbar is only logged, and the activity carries on.
		try{
    		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
	    	setSupportActionBar(toolbar);
	    	if (getSupportActionBar() != null) {
	    		getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
	    		getSupportActionBar().setDisplayShowHomeEnabled(true);
	    	}
	    		    	
			toolbar.setContentInsetStartWithNavigation(0);
	    	
	    	Common.applyFontForToolbarTitle(this, toolbar);
	    	toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
		}
		catch(Exception e){
			Common.logError(e.toString());
		}


        FragmentManager myFM = getSupportFragmentManager();	        
        SupportMapFragment mapFragment = (SupportMapFragment) myFM.findFragmentById(R.id.map);
		// The marker cannot be placed here; it waits for onMapReady, which this call triggers
		// later.
		mapFragment.getMapAsync(this);
		
		// The launching intent must carry extras, since getExtras() is dereferenced here and in
		// most methods below.
		final boolean isChatMap = getIntent().getExtras().getBoolean("chatMap", false) ;
		
		if (isChatMap){
			// Declared final so the route button's click listener can capture it.
			final LatLng latLng = (LatLng)getIntent().getExtras().get("position");	

			FloatingActionButton fabRoute = (FloatingActionButton)findViewById(R.id.fab_route);
			LinearLayout linUser = (LinearLayout)findViewById(R.id.lin_user);
			linUser.setVisibility(View.VISIBLE);
			TextView txtAlias = (TextView)findViewById(R.id.alias);
			txtAlias.setText(getIntent().getExtras().getString("extraAliasUser", ""));

			fabRoute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try{
						if (latLng != null) {					
							// Builds a driving-directions URL from the destination, e.g. 40.4 and
							// -3.7 give "daddr=40.4,-3.7".
							String url = "http://maps.google.com/maps?daddr="+latLng.latitude+","+latLng.longitude+"&mode=driving";
							Intent inten = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse(url));
							// Pinning the class sends the intent only to the Google Maps app; if
							// it cannot be started, the exception is caught and a toast is shown.
							inten.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
							startActivity(inten);
						}
					}
					catch(Exception e){
						Common.toast(DetailSitePremiumActivity.this, "Maps not Installed", Toast.LENGTH_LONG);
					}
				}
			});

			// Reveals the route button after 500 ms; from Lollipop on it also scales in through
			// animationFAB.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					FloatingActionButton fabRoute = (FloatingActionButton)findViewById(R.id.fab_route);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						fabRoute.show();
						animationFAB(fabRoute);
					} else {
						fabRoute.setVisibility(View.VISIBLE);
					}
				}
			}, 500);
		}
	}
	
	private void animationFAB(FloatingActionButton fabRoute){
		// Start delay in ms, so the scale-in begins 500 + 700 ms after onCreate and lasts 550 ms.
		final long sequence=700;

		// Scale is set to zero first so the animation grows the button from nothing.
		fabRoute.setScaleX(0);
		fabRoute.setScaleY(0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Interpolator interpolador = AnimationUtils.loadInterpolator(this, android.R.interpolator.fast_out_slow_in);
			fabRoute.animate().scaleX(1).scaleY(1).setInterpolator(interpolador).setDuration(550).setStartDelay(sequence);
		}
	}
	
	private void loadData(){
		try{
			LatLng latlng = null;
			int drawable = 0;
			Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
			// Picks the title, the site type and the icon from "distType". Any value other than 10
			// or 11 leaves latlng null, so no marker is added and the title is unchanged.
			switch(getIntent().getExtras().getInt("distType", RQ_DELETE)){
			
			case RQ_DELETE:
				toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.premium_tab1)));
				SitePremium s = (SitePremium)getIntent().getExtras().getSerializable("site");
				if (s != null){
					// xCoord is taken as latitude and yCoord as longitude.
					latlng = new LatLng(s.getxCoord(), s.getyCoord());
					drawable = R.drawable.poi_premium_vender;
				}
				break;
			case RQ_DELETE + 1:
				toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.premium_tab2)));
				SitePremiumSearch se = (SitePremiumSearch)getIntent().getExtras().getSerializable("site");

				if (se != null) {
					latlng = new LatLng(se.getxCoord(), se.getyCoord());	
					drawable = R.drawable.poi_premium_reservar;
				}
				break;	
			}   	
	    	
	    	// drawable is set only together with latlng, so a marker never gets resource 0.
	    	if (latlng != null) {
				mMarker = mMapa.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromResource(drawable))
					.position(latlng));
		    	// Centres on the marker at zoom level 15.
		    	mMapa.animateCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 15));
	    	}
		}
		catch(Exception e){
			Common.logError(e.toString());
		}
    }
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onMapReady(GoogleMap googleMap) {
		mMapa = googleMap;
		mMapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMapa.getUiSettings().setZoomControlsEnabled(false);
		mMapa.getUiSettings().setCompassEnabled(true);
		mMapa.getUiSettings().setMyLocationButtonEnabled(false);

		// Runtime permission is requested only when neither fine nor coarse location is granted;
		// the answer arrives in onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
		}
		else{
			mMapa.setMyLocationEnabled(true);
			workWithGrantedPermission();
		}

		// The marker is placed whatever the permission result, since this runs right after the
		// request.
		if (!getIntent().getExtras().getBoolean("chatMap", false)){
			loadData();
		}
		else{
			Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
			// Chat mode uses a pin icon and a generic "location" title instead of the site data.
			LatLng latLng = (LatLng)getIntent().getExtras().get("position");
			toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.location)));

			if (latLng != null){
				mMarker = mMapa.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_chincheta2))
						.position(latLng));
				mMapa.animateCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 15));
			}
		}
	}
	
	/**
	 * Turns on the my-location button, builds the listener and starts updates. It is reached from
	 * onMapReady or after the permission grant.
	 */
	private void workWithGrantedPermission() {
		mMapa.getUiSettings().setMyLocationButtonEnabled(true);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		mLocationListener = new LocationListener() {
			@Override
		    public void onLocationChanged(Location location) {
				// Each fix is measured against the "position" extra. The metres are truncated to
				// an int, e.g. 152.7 shows "152m". Without that extra, the distance text is never
				// set.
				LatLng latLng = (LatLng)getIntent().getExtras().get("position");
				if (latLng != null) {		    		
					float distance[] = new float[1];
					Location.distanceBetween(latLng.latitude, latLng.longitude, location.getLatitude(), location.getLongitude(), distance);

					TextView txtDist = (TextView)findViewById(R.id.distance);
					txtDist.setText(String.valueOf((int)distance[0]) + "m " + LanguageLoader.getInstance().get(getString(R.string.distance)));
				}
		    }
		    public void onStatusChanged(String provider, int status, Bundle extras) {}
		    public void onProviderEnabled(String provider) {}
		    public void onProviderDisabled(String provider) {}
	    };	
	    
	    requestUpdates();
	}

	private void requestUpdates() {
		// A minimum time and distance of 0 deliver every fix. Network updates are always
		// requested; GPS only with fine permission.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only LOCATION_PERMISSION is handled. The results follow the order of the requested
		// array: fine, then coarse.
		switch (requestCode) {
		case LOCATION_PERMISSION:
			// Either result, fine or coarse location, enables the location layer.
			if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
					|| (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))){
				mMapa.setMyLocationEnabled(true);
				workWithGrantedPermission();
			}				
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete menu exists only in premium mode; in chat mode, action_delete can never be
		// selected.
		if (!getIntent().getExtras().getBoolean("chatMap", false)){
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.detail_premium, menu);			
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		if (item.getItemId() == R.id.action_delete) {
			String text = "";
			// The confirmation text follows "distType"; other values leave it empty.
			switch(getIntent().getExtras().getInt("distType", RQ_DELETE)){
			
			case RQ_DELETE:
				text = getString(R.string.sure_delete_offered);  				
				break;
			case RQ_DELETE + 1:
				text = getString(R.string.sure_delete_requested);
				break;
	    	} 
			
			// The dialog carries request code RQ_DELETE and later calls getClickListener to get
			// its button handler.
			AlertDialog.get(text, RQ_DELETE, 1).show(getSupportFragmentManager(), "");
			result = false;
		} else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public View.OnClickListener getClickListener(AlertDialog alertDialog) {
		View.OnClickListener result = null;
		
		if (alertDialog.getRequestCode() == RQ_DELETE) {
			
			switch(getIntent().getExtras().getInt("distType", RQ_DELETE)){		
			case RQ_DELETE:
				result = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the positive button acts; other clicks fall through without effect.
						switch (v.getId()) {
						case R.id.possitive:
							SitePremium s = (SitePremium)getIntent().getExtras().getSerializable("site");	
							if (s != null) {
								RestConn r = new RestConn();
								// Sends the site id to the delete-offered service and parses the
								// reply as RespStatus. Status 0 shows an error alert and 1 closes
								// the activity. A null reply or any other status is ignored.
								r.makeConnAsync(DetailSitePremiumActivity.this, "SiteService/DeleteOfferedSite", true, s.getIdSite(), RespStatus.class,
									new RestConn.ConnListener() {
										@Override
										public void onConnectionComplete(Object object) {
											RespStatus res = (RespStatus)object;
											if (res != null){
												switch(res.getStatus()){

												case 0:				
													Common.showAlertSimple(DetailSitePremiumActivity.this, R.string.error_delete_offered, getSupportFragmentManager(), 0);
													break;
												case 1:
													finish();
													break;
												}
											}
										}
								});
							}
							break;
						}
					}
				};		
				break;
			case RQ_DELETE + 1:
				result = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.possitive:
							SitePremiumSearch se = (SitePremiumSearch)getIntent().getExtras().getSerializable("site");
							if (se != null) {
								RestConn r = new RestConn();			
								// Same flow as for offered sites, but with the delete-requested
								// service and its own error text.
								r.makeConnAsync(DetailSitePremiumActivity.this, "SiteService/DeleteRequestedSite", true, se.getIdSite(), RespStatus.class,
									new RestConn.ConnListener() {
										@Override
										public void onConnectionComplete(Object object) {
											RespStatus res = (RespStatus)object;
											if (res != null){
												switch(res.getStatus()){
					
												case 0:
													Common.showAlertSimple(DetailSitePremiumActivity.this, R.string.error_delete_requested, getSupportFragmentManager(), 0);
													break;
												case 1:
													finish();
													break;
												}
											}
										}
								});
							}
							break;
						}	
					}
				};
				break;
			}
		}	
		
		return result;
	}

	@Override
	public void onPause(){
		super.onPause();  
		
		try{
			// A null listener means updates were never registered, so there is nothing to remove;
			// any exception is only logged.
			if (mLocationListener != null) {
				mLocationManager.removeUpdates(mLocationListener);
			}
		}catch(Exception e){
			Common.logDebug("wazypark", e.toString());
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		try{
			// Re-registers only when the permission flow has already run; the first registration
			// happens in workWithGrantedPermission.
			if (mLocationListener != null) {
				requestUpdates();
			}
		}catch(Exception e){
			Common.logDebug("wazypark", e.toString());
		}
	}
}
