/*
 * Lets the user pick a map position and returns it to the caller as a LatLng under the "position"
 * extra with RESULT_OK. When the map is ready, the location permission is checked, then network
 * updates are requested, plus GPS updates if fine location is granted. The first fix centres the
 * camera and stops updates; after that, every camera-idle event overwrites mLatitude and
 * mLongitude with the map centre. A non-cancelable loading dialog is shown from initViews until a
 * fix arrives. A runnable posted 20 s after updates start shows the location-failure dialog if no
 * fix came. Round trips to the settings screens return through onActivityResult, which runs the
 * permission check again.
 */
package com.welmelio.wazypark.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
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
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.util.Common;

public class SharePositionActivity extends AbstractActivity implements OnMapReadyCallback, View.OnClickListener, AlertDialog.OnClickListenerDialogFactory {
    /**
     * Request code for the runtime location permission prompt, matched in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION = 101;
    private static final int PERMISSION_RESULT = 102;
    /**
     * Used both as the AlertDialog request code routed in getClickListener and as the activity
     * request code for the location settings screen, so both paths lead back to onActivityResult.
     */
    private static final int RQ_TIMEOUT = 11;
    private GoogleMap mMap;
    private ImageView mMarkerManual;
    private LocationManager mLocationManager;
    private android.app.AlertDialog mLoadingDialog;
    /**
     * A value of 0 for both coordinates is used as "no position yet" by the timeout runnable,
     * onResume and the send button.
     */
    private double mLatitude = 0, mLongitude = 0;

    private LocationListener mLocationListener;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * mRunnableLoc runs on the UI thread and may touch the dialogs.
     */
    private Handler mHandlerLoc = new Handler();
    private AlertDialog mDialog;
    private View mContentView;
    private Runnable mRunnableLoc = new Runnable() {
        @Override
        public void run() {
            // Still 0/0 when the timer fires means no fix arrived: the loading dialog is dropped
            // and the failure dialog is offered instead.
            if (mLongitude == 0 && mLatitude == 0) {
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception ex) {
                    Common.logError("Error Dialog", "Problems with dismissing");
                }
                try {
                    // Both checks keep the same fragment from being shown a second time if the
                    // dialog is already up from the no-provider branch.
                    if (!mDialog.isAdded() && !mDialog.isVisible()) {
                        mDialog.show(getSupportFragmentManager(), null);
                    }
                } catch (Exception ex) {
                    // If showing the fragment throws, for example once the activity state is
                    // saved, the user gets a toast and the screen closes.
                    Common.toast(SharePositionActivity.this, getString(R.string.a_location_ko), Toast.LENGTH_LONG);
                    finish();
                }
            } else {
                if (mLoadingDialog != null) {
                    if (mLoadingDialog.isShowing()) {
                        try {
                            mLoadingDialog.dismiss();
                        } catch (Exception e) {
                            Common.logError("Location dialog", "Error dismissing dialog after 12 s");
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_pos);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mContentView = findViewById(R.id.container);
        // The map loads asynchronously; the whole permission and location flow starts only in
        // onMapReady.
        mapFragment.getMapAsync(this);
        mContext = SharePositionActivity.this;
        // Toolbar setup failures are logged and do not stop the screen from opening.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            toolbar.setContentInsetStartWithNavigation(0);
            Common.applyFontForToolbarTitle(SharePositionActivity.this, toolbar);
            toolbar.setTitleTextColor(ContextCompat.getColor(SharePositionActivity.this, R.color.white));
        } catch (Exception ex) {
            Common.logError(ex.toString());
        }

        initViews();
    }

    private void initViews() {
        mMarkerManual = (ImageView) findViewById(R.id.marker);
        // The loading dialog stays open until one of these happens: a fix, the timeout runnable, a
        // permission denial, or a button on the failure dialog.
        mLoadingDialog = LoadingDialog.get(SharePositionActivity.this, R.string.getting_pos, R.raw.gps);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();

        // Built once and reused by both the timeout runnable and the no-provider branch;
        // RQ_TIMEOUT lets getClickListener attach the right buttons.
        mDialog = AlertDialog.get(getString(R.string.a_location_ko), RQ_TIMEOUT, 1).setPossitiveText(getString(R.string.s_title));
        mDialog.setCancelable(false);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        checkLocPermission();
    }

    /**
     * Verify location permission. If it is enable yet makes all actions regarding map object.
     */
    @TargetApi(23)
    private void checkLocPermission() {
        // The prompt is requested only when both fine and coarse are denied; holding either one
        // goes straight to the map setup. requestPermissions is the API 23 Activity method, hence
        // @TargetApi.
        if (ActivityCompat.checkSelfPermission(SharePositionActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(SharePositionActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION);
        else
            workWithGrantedPermission();
    }

    /**
     * Sets up the map and requests location updates, or shows the location dialog
     * when no location provider is enabled.
     */
    private void workWithGrantedPermission() {
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // setMyLocationEnabled needs a location permission, which checkLocPermission or the grant
        // result has confirmed before this runs.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // When no provider is enabled, no updates are requested and the failure dialog appears;
        // its buttons also dismiss the loading dialog left open here.
        if (Common.checkLocationProviders(SharePositionActivity.this)) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mLatitude = location.getLatitude();
                    mLongitude = location.getLongitude();

                    mLoadingDialog.dismiss();
                    mMarkerManual.setVisibility(View.VISIBLE);

                    if (mLocationListener != null) {
                        // Updates stop after the first fix, so only that fix moves the camera.
                        // Later values come from camera-idle events.
                        mLocationManager.removeUpdates(mLocationListener);
                    }
                    // Zoom level 18 centres tightly on the first fix.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 18));


                    // Fires after the animation above and after each user pan, so the returned
                    // position follows the map centre rather than the device location.
                    mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            LatLng point = new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                            mLatitude = point.latitude;
                            mLongitude = point.longitude;
                        }
                    });
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };

            // Zero minimum time and distance ask for fixes as often as the provider delivers them.
            // GPS is added only with fine permission, because coarse alone does not allow the GPS
            // provider.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            // The check runs 20000 ms after updates are requested, and onDestroy cancels it. Each
            // call to this method queues another check.
            mHandlerLoc.postDelayed(mRunnableLoc, 20000L);
        } else {
            mDialog.show(getSupportFragmentManager(), "");
        }
    }


    /**
     * Remove location listener
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Updates are requested again on resume while no fix has arrived yet.
            if (mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
        } catch (Exception ex) {
            Common.logDebug("wazypark", ex.toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send:
                // Sending needs both coordinates non-zero; otherwise the failure alert is shown
                // and the activity stays open.
                if (mLatitude == 0 || mLongitude == 0) {
                    Common.showAlertSimple(SharePositionActivity.this, R.string.a_location_ko, getSupportFragmentManager(), 0);
                } else {
                    // The launching intent is reused as the result data, so any extras it came
                    // with go back to the caller together with "position".
                    Intent i = getIntent();
                    i.putExtra("position", new LatLng(mLatitude, mLongitude));
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
        }
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        // RQ_TIMEOUT dialogs get the settings and dismiss buttons. The 1234512345 code defers to
        // the superclass. Any other code returns null.
        switch (dialog.getRequestCode()) {
            case RQ_TIMEOUT:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.possitive:
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception ex) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                // Opening the location source settings under RQ_TIMEOUT means
                                // returning from them shows the loading dialog again and re-runs
                                // the permission check.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, RQ_TIMEOUT);
                                break;
                            case R.id.negative:
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception ex) {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // Either fine or coarse location granted is enough to continue.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)))
                    workWithGrantedPermission();
                else {
                    // On denial the loading dialog is closed and a snackbar with no timeout offers
                    // to open this app's settings page.
                    if (mLoadingDialog != null) {
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar snack = Snackbar.make(mContentView, LanguageLoader.getInstance().get(SharePositionActivity.this, R.string.active_loc_permission), Snackbar.LENGTH_INDEFINITE)
                                    .setActionTextColor(ContextCompat.getColor(SharePositionActivity.this, R.color.green))
                                    .setAction(LanguageLoader.getInstance().get(SharePositionActivity.this, R.string.active), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.fromParts("package", getPackageName(), null));
                                                // Returning from the app details screen under
                                                // PERMISSION_RESULT makes onActivityResult check the
                                                // permission again.
                                                startActivityForResult(i, PERMISSION_RESULT);
                                            } catch (Exception ex) {
                                                Common.logError("wazyError", "Error snackbar action");
                                            }
                                        }
                                    });

                            View sbView = snack.getView();
                            // The snackbar's own text view is fetched by its support library id to
                            // force white text.
                            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            snack.show();
                        }
                    }, 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not examined, so any return from either settings screen re-runs the check.
        // For RQ_TIMEOUT, the loading dialog is shown again first because the dialog buttons had
        // dismissed it.
        if (requestCode == PERMISSION_RESULT) {
            checkLocPermission();
        } else if (requestCode == RQ_TIMEOUT) {
            mLoadingDialog.show();
            checkLocPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.location)));
        try {
            // Re-requesting happens only when the listener and manager were set up and no fix has
            // arrived. A SecurityException, for example after the permission was revoked, is
            // caught and logged.
            if (mLocationListener != null && mLocationManager != null && mLatitude == 0 && mLongitude == 0) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            }
        } catch (Exception ex) {
            Common.logDebug("wazypark", ex.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable keeps it from touching dialogs or the fragment manager
        // after the activity is gone.
        mHandlerLoc.removeCallbacks(mRunnableLoc);
        super.onDestroy();
    }
}
