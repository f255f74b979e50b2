/*
 * Lets the user send an alert of the type given by the intent extra "alertType", placed at the
 * centre of the map camera. onCreate starts LoadTask to show the alert type's name and
 * description, then requests the map. onMapReady checks location permission, and
 * workWithGrantedPermission registers network and GPS listeners and arms a 20 second timeout that
 * shows a dialog if no fix arrives. The first fix is stored in mLatitude and mLongitude, where 0
 * on both means "no fix yet"; it moves the camera and enables sending. Sending picks a service by
 * alert type, mConnListener shows the outcome, and getClickListener wires the dialog buttons by
 * request code.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.framework.library.util.Functions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyCreateAlert;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.AlertType;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class AlertMapActivity extends AbstractActivity implements OnMapReadyCallback, View.OnClickListener,
        AlertDialog.OnClickListenerDialogFactory {
    /**
     * Request code on the success dialogs; getClickListener maps it to mAlertOkListener.
     */
    private final static int RQ_ALERT_OK = 10;
    /**
     * Used both as the timeout dialog's request code and for the location settings screen opened
     * from it, so onActivityResult can re-show loading and retry.
     */
    private final static int RQ_TIMEOUT = 11;
    /**
     * Matched in onRequestPermissionsResult to the request made in checkLocPermission.
     */
    private static final int LOCATION_PERMISSION = 101;
    /**
     * Matched in onActivityResult; the snackbar action starts app settings with the literal 102,
     * which has the same value.
     */
    private static final int PERMISSION_RESULT = 102;
    private TextView mAlertType;
    private TextView mAlertDesc;
    private LocationListener mLocationListener;
    private GoogleMap mMap;
    private AlertType mAlert;
    /**
     * Zero means no fix has arrived yet. The timeout runnable and onResume treat "both zero" as
     * missing, while onClick requires both to be non-zero, so a fix with exactly 0 on either axis
     * blocks sending.
     */
    private float mLatitude = 0;
    private float mLongitude = 0;
    private AlertDialog mDialog;
    private android.app.AlertDialog mLoadingDialog;
    private LocationManager mLocationManager;
    /**
     * Set by share() just before the share chooser opens, so onResume can close the activity when
     * the user comes back.
     */
    private boolean mShare = false;
    private View mContentView;
    //Marker for manual positioning and correct user position
    private ImageView mMarkerManual;

    /**
     * Buttons of the success dialog: positive closes the screen, negative opens the share chooser.
     */
    private View.OnClickListener mAlertOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.possitive:
                    finish();
                    break;
                case R.id.negative:
                    share();
                    break;
            }
        }
    };

    /**
     * Created with the activity, so it posts to the main thread; onDestroy removes the pending
     * timeout from it.
     */
    private Handler mHandlerLoc = new Handler();

    /**
     * Runs 20 s after the listeners are registered. With no fix it hides the loading dialog and
     * shows the timeout dialog unless that is already added or visible; if showing throws, it
     * toasts and closes the screen. With a fix it only hides a loading dialog that is still up.
     */
    private Runnable mRunnableLoc = new Runnable() {
        @Override
        public void run() {
            if ((mLongitude == 0) && (mLatitude == 0)) {
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception e) {
                    Common.logError("Error Dialog", "Problems with dismissing");
                }
                try {
                    // The added/visible check keeps a second show from failing when the dialog is
                    // already on screen from the no-provider path.
                    if (!mDialog.isAdded() && !mDialog.isVisible()) {
                        mDialog.show(getSupportFragmentManager(), null);
                    }
                } catch (Exception e) {
                    Common.toast(AlertMapActivity.this, getString(R.string.a_location_ko), Toast.LENGTH_LONG);
                    finish();
                }
            } else if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception e) {
                    Common.logError("Location dialog", "Error dismissing dialog after 12 s");
                }
            }
        }
    };
    /**
     * Handles the RespStatus of either send request. Status 1 shows success, -1 and 0 show error
     * messages, and any other status or a null response shows nothing.
     */
    RestConn.ConnListener mConnListener = new RestConn.ConnListener() {
        @Override
        public void onConnectionComplete(Object response) {
            RespStatus resp = (RespStatus) response;
            if (resp != null) {
                switch (resp.getStatus()) {
                    case 1:
                        // Type 7 gets a plain success message, and every other type gets a dialog
                        // whose negative button offers sharing; both carry RQ_ALERT_OK.
                        switch (getIntent().getExtras().getInt("alertType", -1)) {
                            case 7:
                                Common.showAlertSimple(AlertMapActivity.this, R.string.fp_alert_ok,
                                        getSupportFragmentManager(), RQ_ALERT_OK);
                                break;
                            default:
                                AlertDialog.get(getString(R.string.a_alert_ok), RQ_ALERT_OK, 1)
                                        .setNegativeText(getString(R.string.s_share))
                                        .show(getSupportFragmentManager(), "");
                                break;
                        }
                        break;
                    case -1:
                        Common.showAlertSimple(AlertMapActivity.this, R.string.a_alert_ko1, getSupportFragmentManager(), 0);
                        break;
                    case 0:
                        Common.showAlertSimple(AlertMapActivity.this, R.string.conn_ko_tittle,
                                getSupportFragmentManager(), 0);
                        break;
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_map);
        // The lookup runs off the main thread while the rest of onCreate continues; it posts its
        // text updates back with runOnUiThread.
        LoadTask load = new LoadTask();
        load.execute();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mContentView = findViewById(R.id.container);
        // onMapReady fires later; location work is started from there because it needs mMap.
        mapFragment.getMapAsync(this);
        // Toolbar setup is wrapped so a styling failure is only logged and the screen still opens.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // Remove default toolbar space fot navigation
            toolbar.setContentInsetStartWithNavigation(0);

            Common.applyFontForToolbarTitle(this, toolbar);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        } catch (Exception e) {
            Common.logError(e.toString());
        }
        // mContext is used by LoadTask and by the RestConn calls in onClick.
        mContext = AlertMapActivity.this;
        initViews();
    }

    private void initViews() {
        mAlertType = (TextView) findViewById(R.id.d_type);
        mAlertDesc = (TextView) findViewById(R.id.d_alert_desc);
        mMarkerManual = (ImageView) findViewById(R.id.marker);
        // Non-cancelable loading dialog. It is closed by LoadTask on a matching alert type, by the
        // timeout runnable, by a denied permission, or by the timeout dialog's buttons.
        mLoadingDialog = LoadingDialog.get(this, R.string.getting_pos, R.raw.gps);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();

        // Get the screen position of the tip of mMarkerManual
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int [] location = new int[2];
                mMarkerManual.getLocationOnScreen(location);
                // Moves from the view's top-left corner to its bottom centre, the marker tip; for
                // example top-left (100, 400) with a 40x60 marker gives (120, 460).
                location[1] += mMarkerManual.getMeasuredHeight();
                location[0] += mMarkerManual.getMeasuredWidth()/2;
            }
        });

        // Timeout dialog; being non-cancelable, it can only be closed through its buttons, which
        // getClickListener supplies for RQ_TIMEOUT.
        mDialog = AlertDialog.get(getString(R.string.a_location_ko), RQ_TIMEOUT, 1)
                .setPossitiveText(getString(R.string.s_title));
        mDialog.setCancelable(false);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Called only after mMap is set, since workWithGrantedPermission configures the map.
        checkLocPermission();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkLocPermission() {
        // Requests permissions only when both fine and coarse are denied; holding either one goes
        // straight to the location work.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // requestPermissions here is the API 23 Activity method, hence the TargetApi
            // annotation.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
        } else {
            workWithGrantedPermission();
        }
    }

    private void workWithGrantedPermission() {
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        //noinspection MissingPermission
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // When no provider is enabled, the timeout dialog is shown at once and no listeners or
        // timer are set up.
        if (Common.checkLocationProviders(this)) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            mLocationListener = new LocationListener() {

                // Only the first fix matters: the listener unregisters itself, so later fixes do
                // not move the camera again. The camera is zoomed to level 15 on the fix.
                public void onLocationChanged(Location location) {
                    mLatitude = (float) location.getLatitude();
                    mLongitude = (float) location.getLongitude();
                    mMarkerManual.setVisibility(View.VISIBLE);
                    if (mLocationListener != null) {
                        //noinspection MissingPermission
                        mLocationManager.removeUpdates(mLocationListener);
                    }
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 15));
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };
            //noinspection MissingPermission
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            // Starts the 20 s wait checked by mRunnableLoc.
            mHandlerLoc.postDelayed(mRunnableLoc, 20000);
        } else {
            mDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops location updates while paused. onResume registers them again if no fix arrived.
            if (mLocationListener != null) {
                //noinspection MissingPermission
                mLocationManager.removeUpdates(mLocationListener);
            }
        } catch (Exception e) {
            // Removal failures are only logged so pausing never fails.
            Common.logDebug("wazypark", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout so it cannot try to show dialogs after the activity is gone.
        mHandlerLoc.removeCallbacks(mRunnableLoc);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_alert:
                // A fix is required, but the sent coordinates are the camera target, not the fix.
                // Panning the map moves the point under the marker, so dragging to (40.1, -3.5)
                // sends those values.
                if ((mLatitude != 0) && (mLongitude != 0)) {
                    RestConn conn = new RestConn();
                    switch (getIntent().getExtras().getInt("alertType", -1)) {
                        case 7:
                            // AutoRegisterSite takes positional string parameters: latitude,
                            // longitude, then "0", with coordinates narrowed to float first.
                            ArrayList<String> params = new ArrayList<>();
                            params.add(String.valueOf((float) mMap.getCameraPosition().target.latitude));
                            params.add(String.valueOf((float) mMap.getCameraPosition().target.longitude));
                            params.add(String.valueOf(0));
                            conn.makeConnAsync(mContext, "SiteService/AutoRegisterSite", true, params,
                                    RespStatus.class, mConnListener);
                            break;
                        default:
                            @SuppressWarnings("ConstantConditions")
                            BodyCreateAlert body = new BodyCreateAlert();
                            // Alert id comes from the same extra, so -1 is sent when it is absent.
                            // The x coordinate is set to latitude and the y coordinate to
                            // longitude.
                            body.setIdAlertType(String.valueOf(getIntent().getExtras().getInt("alertType", -1)));
                            body.setxCoord((float) mMap.getCameraPosition().target.latitude);
                            body.setyCoord((float) mMap.getCameraPosition().target.longitude);
                            conn.makeConnAsync(mContext, "AlertService/SendAlert", true, body, RespStatus.class, mConnListener);
                            break;
                    }

                } else {
                    Common.showAlertSimple(this, R.string.a_location_ko, getSupportFragmentManager(), 0);
                }
                break;
        }
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog mDialog) {
        // Unknown request codes get null.
        View.OnClickListener retVal = null;
        switch (mDialog.getRequestCode()) {
            case RQ_ALERT_OK:
                retVal = mAlertOkListener;
                break;
            case RQ_TIMEOUT:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                // Positive hides loading and opens the location source settings;
                                // coming back lands in onActivityResult with RQ_TIMEOUT, which
                                // retries.
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(gpsOptionsIntent, RQ_TIMEOUT);
                                break;
                            case R.id.negative:
                                try {
                                    // Negative only hides loading; no new timer or retry is
                                    // started.
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                break;
                        }
                    }
                };
                break;
            // This fixed code is handed to the parent activity's listener lookup.
            case 1234512345:
                retVal = super.getClickListener(mDialog);
                break;
        }
        return retVal;
    }

    private void share() {
        // The flag must be set before the share intent starts, because the next onResume reads it.
        mShare = true;
        Functions.intentShare(this, null, "text/plain",
                LanguageLoader.getInstance().get(getString(R.string.s_share_title)),
                LanguageLoader.getInstance().get(getString(R.string.a_share)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the share chooser closes the screen.
        if (mShare) {
            mShare = false;
            finish();
        }
        // Re-registers what onPause removed, but only while no fix has arrived. The 20 s timeout
        // is not restarted here.
        if (mLocationListener != null && mLatitude == 0 && mLongitude == 0) {
            try {
                //noinspection MissingPermission
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            } catch (Exception e) {
                Common.logDebug("wazypark", e.toString());
            }
        }
        // Title is re-read through LanguageLoader on every resume.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.m_alert)));
    }

    /**
     * Finds the AlertType whose id equals the "alertType" extra, or -1 when the extra is missing.
     * Each match posts a UI update that sets both texts and closes the loading dialog. With no
     * match the texts stay unset and loading waits for another path to close it. The Boolean
     * result is always null and no onPostExecute uses it.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            UtilsLoader utils = new UtilsLoader(mContext);
            ArrayList<AlertType> alerts;
            alerts = utils.getAlertTypes();
            //noinspection ConstantConditions
            for (AlertType alert : alerts) {
                //noinspection ConstantConditions
                if (alert.getIdAlertType() == getIntent().getExtras().getInt("alertType", -1)) {
                    mAlert = alert;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAlertType.setText(mAlert.getAlertType());
                            mAlertDesc.setText(mAlert.getAlertDesc());
                            mLoadingDialog.dismiss();
                        }
                    });
                }
            }
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    // permission was granted, yay! Do the work
                    workWithGrantedPermission();
                } else {
                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.
                    if (mLoadingDialog != null) {
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                    // The snackbar is shown 100 ms later and stays until dismissed. Its action
                    // opens this app's settings page with request code 102, which brings the user
                    // back through onActivityResult.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Snackbar snack = Snackbar
                                    .make(mContentView, LanguageLoader.getInstance().get(AlertMapActivity.this, R.string.active_loc_permission),
                                            Snackbar.LENGTH_INDEFINITE)
                                    .setActionTextColor(ContextCompat.getColor(AlertMapActivity.this, R.color.green))
                                    .setAction(LanguageLoader.getInstance().get(AlertMapActivity.this, R.string.active),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        Intent intentSettings = new Intent(
                                                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                                Uri.fromParts("package", getPackageName(), null));
                                                        startActivityForResult(intentSettings, 102);
                                                    } catch (Exception e) {
                                                        Common.logError("wazyError", "Error snackbar action");
                                                    }
                                                }
                                            });

                            // Changing message text color
                            ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);

                            snack.show();
                        }
                    }, 100);

                }
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from app settings checks permission again. Returning from location settings
        // also re-shows loading, and a successful check registers new listeners and a new 20 s
        // timer.
        if (requestCode == PERMISSION_RESULT) {
            checkLocPermission();
        } else if (requestCode == RQ_TIMEOUT) {
            mLoadingDialog.show();
            checkLocPermission();
        }
    }
}
