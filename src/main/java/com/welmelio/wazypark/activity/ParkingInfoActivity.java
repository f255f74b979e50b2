/*
 * Shows the details of one parking site and runs a pay-at-garage flow that only goes ahead when
 * the user is physically near it. Site data comes either from a serialized "garage" extra or from
 * the ParkingDetail service, and fillData writes it into the views and hides empty sections. The
 * pay button chains several steps: a stored user check, then CheckForPayment, then the location
 * permission, then a single location fix with a 20 second timeout, then a distance test, then
 * confirmation dialogs. Those dialogs get their click handlers from getClickListener, keyed by
 * request code. The steps share mResp, mRespCheck, mMyLoc, the loading dialog, the location
 * listener and the timeout handler, and onDestroy tears down the last two.
 */
package com.welmelio.wazypark.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespCheckPayGarage;
import com.welmelio.wazypark.connection.response.RespInfoParking;
import com.welmelio.wazypark.connection.response.RespParkingReserve;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.GarageDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.Parking;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

public class ParkingInfoActivity extends AbstractActivity implements View.OnClickListener, AlertDialog.OnClickListenerDialogFactory, GarageDialog.OnClickListenerDialogFactory{

    /**
     * Parking detail used by fillData, the route and dial buttons, the distance test and the
     * reserve call; it is set in onStart either from the intent or from the service reply.
     */
    private RespInfoParking mResp;

    /**
     * Latest CheckForPayment reply; onLocationChanged reads its allowPayment value and plate, so
     * it must be set before a location fix arrives.
     */
    private RespCheckPayGarage mRespCheck;

    //Alert dialogs
    private static final int RQ_DATA = 3;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION = 101;

    /**
     * Request code for the app settings screen opened from the denied-permission snackbar; on
     * return, onActivityResult checks the permission again.
     */
    private static final int PERMISSION_RESULT = 102;

    /**
     * Request code of the pay confirmation dialog; getClickListener maps it to the reserve call or
     * to another flow screen.
     */
    private static final int RQ_PAY = 5;

    /**
     * Request code of the alert explaining that location is needed; asking for its listener
     * triggers the system permission request.
     */
    private static final int RQ_PERMISSION = 4;

    private static final int RQ_ALERT_CLOSE = 6;

    /**
     * Request code shared by the no-location alert and the location settings screen it opens, so
     * onActivityResult can restart the location check on return.
     */
    private static final int RQ_TIMEOUT = 11;

    AlertDialog mAlertPay;

    /**
     * Non-cancellable progress dialog shown while waiting for a location fix; several paths
     * dismiss it inside try blocks because it may already be gone.
     */
    private android.app.AlertDialog mLoadingDialog;

    private GarageDialog mDialogGarage;

    /**
     * Current user position, first taken from the "myPosition" extra in fillData and replaced by
     * the first location fix; the timeout runnable treats null as "no fix yet".
     */
    LatLng mMyLoc;

    /**
     * Main-thread handler that schedules the location timeout; each new location request cancels
     * the previous one, so at most one timeout is pending.
     */
    private Handler mHandlerLoc = new Handler();

    /**
     * Alert shown when location providers are off or no fix arrives in time; its positive button
     * opens the system location settings.
     */
    private AlertDialog mDialog;

    /**
     * Location timeout posted 20000 ms after updates are requested.
     */
    private Runnable mRunnableLoc = new Runnable() {
        @Override
        public void run() {
        // No position at all: drop the spinner and offer the settings alert, but only if it is not
        // already attached, so repeated timeouts don't stack copies.
        if(mMyLoc==null){
            try {
                mLoadingDialog.dismiss();
            }catch (Exception e1){
                Common.logError("Error Dialog","Problems with dismissing");
            }
            try {
                if (!mDialog.isAdded() && !mDialog.isVisible())
                    mDialog.show(getSupportFragmentManager(), null);
            }catch (Exception e2){
                // If the alert cannot be shown, for example after the activity state was saved,
                // the user gets a toast and the screen closes instead.
                Common.toast(ParkingInfoActivity.this,getString(R.string.a_location_ko),Toast.LENGTH_LONG);
                finish();
            }
        }
        else if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
            try {
                mLoadingDialog.dismiss();
            }catch (Exception e){
                Common.logError(("Location dialog"),"Error dismissing dialog after 12 s");
            }
        }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        setContentView(R.layout.activity_info_parking);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Views and dialogs are rebuilt, and the site data is loaded again, on every start, not only
     * on creation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initViews();
        // A serialized Parking passed as "garage" skips the network; it is wrapped in a new
        // RespInfoParking so later code can read mResp.getParking() on both paths.
        if (getIntent().getSerializableExtra("garage")!=null){
            mResp = new RespInfoParking();
            mResp.setParking((Parking)getIntent().getSerializableExtra("garage"));
            fillData(mResp.getParking());
        }
        else {
            RestConn r = new RestConn();
            // Fetches the detail by the "idParking" extra, or an empty string when it is absent,
            // and the result arrives in the listener.
            r.makeConnAsync(this, "SiteService/ParkingDetail", true, getIntent().getExtras().getString("idParking", ""), RespInfoParking.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object response) {
                    mResp = (RespInfoParking) response;
                    if (mResp != null) {
                        // Status 0 shows a connection alert and status 1 fills the screen; any
                        // other status, or a null reply, leaves the views empty.
                        switch (mResp.getStatus()) {
                            case 0: {
                                Common.showAlertSimple(ParkingInfoActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                                break;
                            }
                            case 1: {
                                fillData(mResp.getParking());
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Each optional section is hidden with GONE when its text is null or empty; the phone button
     * uses INVISIBLE instead, so it keeps its space in the layout.
     */
    private void fillData(Parking parking) {
        mName.setText(parking.getName());
        mAddress.setText(parking.getAddress());
        if (parking.getPhone() != null && !parking.getPhone().isEmpty())
            mPhone.setText(parking.getPhone());
        else mPhone.setVisibility(View.INVISIBLE);
        if (parking.getShedule() != null && !parking.getShedule().isEmpty()) {
            // From Android N on, the flagged fromHtml overload is used with legacy mode; older
            // versions use the single-argument form, which renders the markup the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mShedule.setText(Html.fromHtml(parking.getShedule(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mShedule.setText(Html.fromHtml(parking.getShedule()));
            }
        } else mLinShedule.setVisibility(View.GONE);
        // The price-type text goes into mTime, but only when the price itself is present; an empty
        // price hides both through mLinPrice.
        if (parking.getPrice() != null && !parking.getPrice().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mTime.setText(Html.fromHtml(parking.getTypePrice(), Html.FROM_HTML_MODE_LEGACY));
                mPrice.setText(Html.fromHtml(parking.getPrice(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mTime.setText(Html.fromHtml(parking.getTypePrice()));
                mPrice.setText(Html.fromHtml(parking.getPrice()));
            }
        } else mLinPrice.setVisibility(View.GONE);
        // Places falls back to the available-places text, and the section is hidden only when both
        // are empty.
        if (parking.getPlaces() != null && !parking.getPlaces().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mPlaces.setText(Html.fromHtml(parking.getPlaces(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mPlaces.setText(Html.fromHtml(parking.getPlaces()));
            }
        } else if (parking.getPlacesAv() != null && !parking.getPlacesAv().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mPlaces.setText(Html.fromHtml(parking.getPlacesAv(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mPlaces.setText(Html.fromHtml(parking.getPlacesAv()));
            }
        } else mLinPlaces.setVisibility(View.GONE);
        if (parking.getPayments() != null && !parking.getPayments().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mPay.setText(Html.fromHtml(parking.getPayments(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mPay.setText(Html.fromHtml(parking.getPayments()));
            }
        } else mLinPay.setVisibility(View.GONE);
        if (parking.getType() != null && !parking.getType().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mType.setText(Html.fromHtml(parking.getType(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mType.setText(Html.fromHtml(parking.getType()));
            }
        } else mLinType.setVisibility(View.GONE);
        if (parking.getSpecs() != null && !parking.getSpecs().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mSpecs.setText(Html.fromHtml(parking.getSpecs(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mSpecs.setText(Html.fromHtml(parking.getSpecs()));
            }
        } else mLinSpecs.setVisibility(View.GONE);
        if (parking.getShedule() != null && !parking.getShedule().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mShedule.setText(Html.fromHtml(parking.getShedule(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mShedule.setText(Html.fromHtml(parking.getShedule()));
            }
        } else mLinShedule.setVisibility(View.GONE);
        // Seeds the user position from the caller's "myPosition" extra, so the route button can
        // work before any fix; the pay flow overwrites it with a fresh fix.
        mMyLoc = getIntent().getExtras().getParcelable("myPosition");



    }

    /**
     * Binds every view and builds the three dialogs; it must run before fillData or any click, and
     * since onStart calls it, the dialogs are replaced on each start.
     */
    private void initViews() {
        mContentView = findViewById(R.id.container);
        mName = findViewById(R.id.parking_name);
        mAddress = findViewById(R.id.parking_address);
        mShedule = findViewById(R.id.parking_shedule);
        mTime = findViewById(R.id.parking_price_t);
        mPrice = findViewById(R.id.parking_price_p);
        mPlaces = findViewById(R.id.parking_places);
        mPay = findViewById(R.id.parking_pay);
        mType = findViewById(R.id.parking_type);
        mSpecs = findViewById(R.id.parking_specs);
        mPayImg = (LinearLayout)findViewById(R.id.pay);
        mPayInfo = (TextView)findViewById(R.id.pay_info);
        mLinShedule = (LinearLayout)findViewById(R.id.lin_shedule);
        mLinPrice = (LinearLayout)findViewById(R.id.lin_price);
        mLinPlaces = (LinearLayout)findViewById(R.id.lin_places);
        mLinPay = (LinearLayout)findViewById(R.id.lin_pay);
        mLinType = (LinearLayout)findViewById(R.id.lin_type);
        mLinSpecs = (LinearLayout)findViewById(R.id.lin_specs);
        mPhone = (Button) findViewById(R.id.phone);
        mBtPay = (Button)findViewById(R.id.b_pay);
        // Pay prompt with localized title and text and request code 0; it is kept in mAlertPay and
        // not shown from this class.
        mAlertPay = AlertDialog.get(LanguageLoader.getInstance().get(this,R.string.menu_pay),LanguageLoader.getInstance().get(this,R.string.pay_prox),0,0);
        mAlertPay.setPossitiveText(LanguageLoader.getInstance().get(this,R.string.possitive));
        mLoadingDialog = LoadingDialog.get(this,R.string.getting_pos,R.raw.gps);
        mLoadingDialog.setCancelable(false);
        // Built with RQ_TIMEOUT so getClickListener gives its positive button the
        // location-settings action.
        mDialog = AlertDialog.get(getString(R.string.a_location_ko), RQ_TIMEOUT, 1).setPossitiveText(getString(R.string.s_title));
        mDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to:

                // Builds a driving route from mMyLoc to the site, with xCoord as latitude and
                // yCoord as longitude, and sends it explicitly to the Google Maps activity; it
                // requires both mMyLoc and mResp to be set.
                Common.analytics(this, Events.EVENT_PARKING_COMO_LLEGAR,new ArrayMap<String, String>());
                String url = "http://maps.google.com/maps?saddr=" + mMyLoc.latitude + ","+ mMyLoc.longitude +"&daddr=" + mResp.getParking().getxCoord() + "," + mResp.getParking().getyCoord()+"&mode=driving";

                Intent inten = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                inten.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(inten);
                break;

            case R.id.phone: {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Opens the dialer prefilled with the site phone, which needs no call permission.
                intent.setData(Uri.parse("tel:" + mResp.getParking().getPhone()));
                startActivity(intent);
                break;
            }
            case R.id.b_pay: {
                Common.analytics(this, Events.EVENT_PARKING_PAGAR,new ArrayMap<String, String>());
                // With no stored "storage_user" the user is sent to flow screen 4 instead of
                // paying.
                User u = (User) Common.getStorage(this).getSerializable("storage_user",null);
                if (u != null){
                    // The visibility of the pay image picks the path: if it is visible, payment
                    // eligibility is checked on the server; otherwise another flow screen is
                    // opened with a pay-parking title and option 8.
                    if (mPayImg.getVisibility()==View.VISIBLE) {
                        RestConn r = new RestConn();
                        r.makeConnAsync(this, "ServicesService/CheckForPayment", true, null, RespCheckPayGarage.class, new RestConn.ConnListener() {
                            @Override
                            public void onConnectionComplete(Object response) {
                                mRespCheck = (RespCheckPayGarage) response;
                                if (mRespCheck != null) {
                                    switch (mRespCheck.getStatus()) {
                                        case 0: {
                                            Common.showAlertSimple(ParkingInfoActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                                            break;
                                        }
                                        case 1: {
                                            // allowPayment 1, -1, -2 or -3 all go on to the
                                            // location check; only 1 later reaches the pay
                                            // confirmation, and the others lead to the fill-data
                                            // dialog. -4 and 0 show alerts, and any other value
                                            // does nothing.
                                            switch (mRespCheck.getAllowPayment()) {
                                                case 1:
                                                case -1:
                                                case -2:
                                                case -3: {
                                                    mLoadingDialog.show();
                                                    checkLocPermission();
                                                    break;
                                                }
                                                case -4: {
                                                    Common.showAlertSimple(ParkingInfoActivity.this, R.string.garage_reserve_enabled, getSupportFragmentManager(), 0);
                                                    break;
                                                }
                                                case 0:{
                                                    Common.showAlertSimple(ParkingInfoActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        });

                    }else {
                        Bundle ex = new Bundle();
                        ex.putString("servTitle", LanguageLoader.getInstance().get(getString(R.string.pay_parking)));
                        ex.putInt("servOpt", 8);
                        FlowController.startActivity(ParkingInfoActivity.this, 27, false, ex, false);
                    }
                }else FlowController.startActivity(ParkingInfoActivity.this,4,false,null,false);

                break;
            }
            // Close finishes and falls through to default, which just breaks.
            case R.id.close:
                finish();
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar title is set again on each resume from the localized string.
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.parking)));
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending timeout and stops location updates so neither runs against a
        // destroyed activity.
        mHandlerLoc.removeCallbacks(mRunnableLoc);
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        super.onDestroy();
    }

    /**
     * Continues when either fine or coarse location is granted; if both are missing, it shows an
     * explanation alert, and the actual permission request happens when that alert asks
     * getClickListener for its RQ_PERMISSION listener.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkLocPermission() {

        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Common.showAlertSimple(this,R.string.permission_needed_garage,getSupportFragmentManager(),RQ_PERMISSION);
        } else {
            workWithGrantedPermission();
        }
    }

    /**
     * Starts one location attempt: with providers enabled it clears any previous listener and
     * timeout, registers a new listener and posts the timeout; with providers off it shows the
     * settings alert straight away.
     */
    private void workWithGrantedPermission() {
        if (Common.checkLocationProviders(this)) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
            mHandlerLoc.removeCallbacks(mRunnableLoc);
            // One-shot listener: the first fix removes it, and the other callbacks are empty, so
            // provider changes are ignored until the timeout runs.
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mMyLoc = new LatLng((float)location.getLatitude(),(float)location.getLongitude());
                    if(mLocationListener!=null) {
                        mLocationManager.removeUpdates(mLocationListener);
                    }
                    float[] distance = new float[1];
                    // distanceBetween writes metres into distance[0], measured from the fix to the
                    // site's xCoord/yCoord taken as latitude/longitude.
                    Location.distanceBetween(mMyLoc.latitude,mMyLoc.longitude,mResp.getParking().getxCoord(),mResp.getParking().getyCoord(),distance);
                    try {
                        mLoadingDialog.dismiss();
                    }catch (Exception e){
                        Common.logError("Error Dialog","Problems with dismissing");
                    }
                    // Allowed distance to the parking grows with the location's inaccuracy
                    int dist = 300;
                    // Example: accuracy 50 m gives 200, below 300, so the radius stays 300 m;
                    // accuracy 400 m gives a 550 m radius.
                    if (location.getAccuracy()+150.0 > dist)
                        dist = (int)(location.getAccuracy()+150.0);
                    if (distance[0] < dist) {
                        // Only allowPayment 1 gets the confirmation with the plate filled into the
                        // localized format; -1, -2 and -3 get a non-cancellable prompt to complete
                        // garage data.
                        if (mRespCheck.getAllowPayment()==1) {
                            AlertDialog a = AlertDialog.get(String.format(LanguageLoader.getInstance().get(getString(R.string.sure_pay_garage_android)), mRespCheck.getPlate()), RQ_PAY, 1);
                            a.setNegativeText(getString(R.string.change_garage_car));
                            a.show(getSupportFragmentManager(), "");
                        }else {
                            AlertDialog a = AlertDialog.get(getString(R.string.fill_garage_data),RQ_DATA,1);
                            a.setPossitiveText(getString(R.string.garage_data_dialog_bt));
                            a.setCancelable(false);
                            a.show(getSupportFragmentManager(),"");
                        }
                    } else
                        Common.showAlertSimple(ParkingInfoActivity.this, R.string.garage_error_distance,getSupportFragmentManager(),0);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            // The network provider is always requested, and GPS only when fine location is
            // granted, since coarse alone is enough to reach this point; both feed the same
            // listener, so whichever reports first wins.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0,0,mLocationListener);
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,mLocationListener);
            // Timeout of 20000 ms; mRunnableLoc decides from mMyLoc whether a fix arrived.
            mHandlerLoc.postDelayed(mRunnableLoc,20000);
        }else {
            mDialog.show(getSupportFragmentManager(), "");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION: {
                // Either fine or coarse location, in the requested order, is enough to continue.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    workWithGrantedPermission();

                } else {
                    // On denial the spinner opened by the pay flow is closed, and after 100 ms a
                    // snackbar stays until the user acts; its action opens this app's settings
                    // page.
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final Snackbar snack = Snackbar.make(mContentView, LanguageLoader.getInstance().get(ParkingInfoActivity.this, R.string.active_loc_permission), Snackbar.LENGTH_INDEFINITE).setActionTextColor(ContextCompat.getColor(ParkingInfoActivity.this, R.color.green)).setAction(LanguageLoader.getInstance().get(ParkingInfoActivity.this, R.string.active), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(intent, PERMISSION_RESULT);
                                    } catch (Exception e) {
                                        Common.logError("wazyError", "Error snackbar action");
                                    }
                                }
                            });
                            // The snackbar text view is looked up by the support library id to
                            // force white text.
                            TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            snack.show();
                        }
                    }, 100);

                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from app settings, the permission is checked again; back from location settings,
        // the spinner reappears and the whole check restarts.
        if (requestCode == PERMISSION_RESULT)
        checkLocPermission();
        else if (requestCode==RQ_TIMEOUT){
            mLoadingDialog.show();
            checkLocPermission();
        }
    }

    /**
     * Supplies click handlers for this activity's AlertDialogs by request code; codes with no
     * case, and RQ_PERMISSION, get null.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_PAY: {
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every handler first clears a spinner that may still be showing from the
                        // location step.
                        if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
                            mLoadingDialog.dismiss();
                        }
                        switch (view.getId()) {
                            case R.id.possitive: {
                                RestConn r = new RestConn();
                                // Reserves at the site by its id; on status 1 it shows the code,
                                // floor and place in a GarageDialog and stores the reserve flag
                                // and the code for later screens, and any other result shows a
                                // server error alert with code 21.
                                r.makeConnAsync(ParkingInfoActivity.this, "ServicesService/ReserveGS", true, mResp.getParking().getIdParking(), RespParkingReserve.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespParkingReserve r = (RespParkingReserve) response;
                                        if (r != null && r.getStatus() == 1) {
                                            mDialogGarage = GarageDialog.get(r.getCode(), r.getFloor(), r.getPlace(), "", 1);
                                            mDialogGarage.show(getSupportFragmentManager(), "");
                                            Common.putValPrefs(ParkingInfoActivity.this, "reserveParking", true, 1);
                                            Common.getStorage(ParkingInfoActivity.this).putString("codeParking", r.getCode());
                                        } else {
                                            Common.showAlertSimple(ParkingInfoActivity.this, R.string.network_error_server, getSupportFragmentManager(), 21);
                                        }
                                    }
                                });
                                break;
                            }
                            // The negative button, labelled for changing the car, opens flow
                            // screen 56 with no extras.
                            case R.id.negative:
                                FlowController.startActivity(ParkingInfoActivity.this, 56, false, null, false);
                                break;
                        }
                    }
                };
                break;
            }
            // This code is handed to the superclass handler.
            case 1234512345:
                retVal = super.getClickListener(dialog);
                break;
            case RQ_PERMISSION: {
                // The permission request is made at the moment the dialog asks for its listener,
                // with fine first and coarse second; that order is what onRequestPermissionsResult
                // indexes.
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
                break;
            }
            case RQ_DATA:{
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
                            mLoadingDialog.dismiss();
                        }
                        switch (view.getId()) {
                            case R.id.possitive: {
                                Bundle extras = new Bundle();
                                extras.putBoolean("parkingInfo",true);
                                extras.putString("idParking",mResp.getParking().getIdParking());
                                // Opens flow screen 56 flagged as coming from parking info, with
                                // this site's id so that screen can refer back to it.
                                FlowController.startActivity(ParkingInfoActivity.this,56,false,extras,false);
                            }
                        }
                    }
                };
                break;
            }
            case RQ_TIMEOUT:{
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
                            mLoadingDialog.dismiss();
                        }
                        switch (v.getId()){
                            case R.id.possitive:{
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings with RQ_TIMEOUT, so
                                // onActivityResult retries the location check on return.
                                startActivityForResult(intent,RQ_TIMEOUT);
                            }
                        }
                    }
                };
                break;
            }
        }
        return retVal;
    }

    /**
     * View references filled by initViews; they are null until onStart has run.
     */
    TextView mName;
    TextView mAddress;
    LinearLayout mLinPrice;
    TextView mPrice;
    TextView mTime;
    TextView mPlaces;
    Button mPhone;
    Button mBtPay;
    LinearLayout mLinPlaces;
    LinearLayout mLinShedule;
    TextView mShedule;
    LinearLayout mLinPay;
    TextView mPay;
    LinearLayout mLinType;
    TextView mType;
    LinearLayout mLinSpecs;
    TextView mSpecs;
    LinearLayout mPayImg;
    TextView mPayInfo;


    /**
     * Root container that anchors the permission snackbar.
     */
    private View mContentView;


    /**
     * The active one-shot listener and its manager; onDestroy and each new attempt unregister the
     * listener before anything else uses them.
     */
    private LocationListener mLocationListener;
    private LocationManager mLocationManager;


    /**
     * The GarageDialog button closes the dialog, marks "garage" as true in both preferences and
     * storage, and finishes this screen.
     */
    @Override
    public View.OnClickListener getClickListener(final GarageDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Common.putValPrefs(ParkingInfoActivity.this,"garage",true,1);
                Common.getStorage(ParkingInfoActivity.this).putBoolean("garage",true);
                finish();
            }
        };
    }

}
