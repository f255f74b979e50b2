/*
 * Shows one company's opportunist offers in a swipeable pager with a row of indicator dots, and
 * redeems the current offer only when the device is close enough to the company. The intent extras
 * and the stored user are read in onCreate, then initViews builds the pager and dialogs. Redeeming
 * is a chain: the redeem button checks permissions, workWithGrantedPermission (re)connects the
 * Play Services client, onConnected checks providers, posts a 12 s timeout and starts updates, and
 * the first fix in onLocationChanged checks the distance and calls the OfferRedeem service.
 * Lifecycle callbacks stop updates and disconnect the shared client.
 */
package com.welmelio.wazypark.activity;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.PagerAdapter;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespCanjearOffer;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.PagerOportunistaFragment;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.CouponDialog;
import com.welmelio.wazypark.fragment.dialog.ImageDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.OfferDetail;
import com.welmelio.wazypark.model.OfferInfoCompany;
import com.welmelio.wazypark.model.OfferListDetail;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

/**
 * Screen to show oportunista offer
 */

public class DetailOportunistaActivity extends AbstractActivity implements

        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener, AlertDialog.OnClickListenerDialogFactory,
        ImageDialog.OnClickListenerDialogFactory,
        CouponDialog.OnClickListenerDialogFactory {

    //location
    protected Location mCurrentLocation;
    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION = 101;

    /**
     * Preferred interval between fused location updates: 10000 ms, so the fastest interval below
     * is 10000 / 2 = 5000 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Built in onCreate and never rebuilt; every connect, disconnect and update request in this
     * class goes through this one instance.
     */
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;

    /**
     * Holds one PagerOportunistaFragment per entry of mOffers, in the same order, so the pager's
     * current index also indexes mOffers.
     */
    PagerAdapter mPagerAdapter;
    ViewPager mPager = null;
    RelativeLayout mRel;
    TextView mAddress;
    TextView mTitle;
    /**
     * Offers passed in the "offers" extra; the pager, share, analytics and redeem steps all read
     * the entry at mPager.getCurrentItem().
     */
    private ArrayList<OfferDetail> mOffers;
    /**
     * Stays null until a last known location or a live fix arrives; mRunnableLoc shows the timeout
     * alert only while it is still null.
     */
    private LatLng myLocation;
    /**
     * Supplies the map destination coordinates and the toolbar title, while mOfferCompany supplies
     * the address and the coordinates used for the distance check.
     */
    private OfferListDetail mOffer;
    /**
     * Read from storage in onCreate and may be null; after a successful redeem its points and
     * level are updated and written back under the same key.
     */
    private User mUser;
    /**
     * Last response from the redeem call, kept so the status switch can read it.
     */
    RespCanjearOffer mResp;
    /**
     * Timeout alert shown by mRunnableLoc when no position arrived in time.
     */
    private AlertDialog mDialogAlert;
    /**
     * Company data from the "infoCompany" extra, also forwarded unchanged when the info menu item
     * is used.
     */
    private OfferInfoCompany mOfferCompany;
    private LinearLayout mPagerIndicator;
    /**
     * One dot per pager page; mDotsCount is its length.
     */
    private ImageView[] mDots;
    private int mDotsCount;
    /**
     * Created with the activity, so mRunnableLoc runs on the thread that built the activity;
     * onDestroy removes pending runs.
     */
    private Handler mHandlerLoc = new Handler();
    /**
     * Alert asking the user to turn location on when neither GPS nor network provider is enabled.
     */
    private AlertDialog mLocationDialog;
    /**
     * Loading dialog; it is dismissed on the first fix, on either button of the location dialogs
     * and on a denied permission.
     */
    private android.app.AlertDialog mLoadingDialog;

    //Constants
    private static final int RQ_ALERT_LOCATION = 2;
    /**
     * Request code of mDialogAlert; getClickListener maps it to mLocationListener, like
     * RQ_ALERT_LOCATION.
     */
    private static final int RQ_TIMEOUT = 3;
    /**
     * Request code for the location settings screen; its result triggers a fresh reconnect.
     */
    private static final int RQ_LOCATION_RESULT = 4;

    /**
     * Reads three extras without null checks, so the launching intent must carry "infoCompany",
     * "offers" and "offer". initViews must run after mOffers and mOfferCompany are set, and
     * buildGoogleApiClient only builds the client; nothing connects until the user asks to redeem.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail_oportunista);
        super.onCreate(savedInstanceState);
        // Prevent screenshots of this screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        mOfferCompany = getIntent().getExtras().getParcelable("infoCompany");
        mOffers = (ArrayList<OfferDetail>) getIntent().getExtras()
                .getSerializable("offers");
        mOffer = getIntent().getExtras().getParcelable("offer");

        // Missing stored user gives null here, which the success branch of the redeem call checks
        // before updating points.
        mUser = (User) Common.getStorage(this).getSerializable(
                "storage_user", null);
        initViews();
        buildGoogleApiClient();
    }

    /**
     * Method that takes the views from XML
     */
    private void initViews() {
        mRel = (RelativeLayout) findViewById(R.id.container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.back);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Converts 5 dp to pixels for the current screen density, e.g. 5 dp at density 2.0 gives
        // 10 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                mContext.getResources().getDisplayMetrics());
        params.setMargins(0, px, 0, px);

        mAddress = (TextView) findViewById(R.id.company_address);
        mAddress.setText(mOfferCompany.getAddress());

        // Loading dialog
        mLoadingDialog = LoadingDialog.get(this, R.string.getting_pos,
                R.raw.gps);
        // Not cancellable, so it only goes away through the explicit dismiss calls elsewhere in
        // this class.
        mLoadingDialog.setCancelable(false);

        // Location dialog
        mLocationDialog = AlertDialog
                .get(getString(R.string.a_gps_off), RQ_ALERT_LOCATION,
                        1).setPossitiveText(
                        getString(R.string.s_title));
        // Both location alerts are non-cancellable so the user must choose a button handled by
        // mLocationListener.
        mLocationDialog.setCancelable(false);

        // Time out dialog
        mDialogAlert = AlertDialog
                .get(getString(R.string.a_location_ko), RQ_TIMEOUT,
                        1).setPossitiveText(
                        getString(R.string.s_title));
        mDialogAlert.setCancelable(false);

        // Pager
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerIndicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        // Fragments are added in offer order, which keeps page index i matched to mOffers.get(i).
        for (OfferDetail o : mOffers) {
            mPagerAdapter.addFragment(PagerOportunistaFragment.newInstance(o));
        }
        mPager.setAdapter(mPagerAdapter);
        // On each page change every dot is reset to the unselected image and then only the dot at
        // the new position is highlighted; position is always below mDotsCount because both come
        // from the same adapter.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }
            @Override public void onPageSelected(int position) {
                for (int i = 0; i < mDotsCount; i++) {
                    mDots[i].setImageDrawable(ContextCompat.getDrawable(
                            DetailOportunistaActivity.this,
                            R.drawable.nonselecteditem_dot_green));
                }

                mDots[position].setImageDrawable(ContextCompat.getDrawable(
                        DetailOportunistaActivity.this,
                        R.drawable.selecteditem_dot_green));
            }
            @Override public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the adapter is filled, since the dot count is taken from the adapter's page
        // count.
        setPageIndicator();
    }

    /**
     * Method setting up the page indicator dots
     */
    private void setPageIndicator() {
        // The count comes from the adapter, so it equals the number of offers; with at least one
        // offer dot 0 starts highlighted to match the pager's initial page.
        mDotsCount = mPagerAdapter.getCount();
        mDots = new ImageView[mDotsCount];

        for (int i = 0; i < mDotsCount; i++) {
            mDots[i] = new ImageView(this);
            mDots[i].setImageDrawable(ContextCompat.getDrawable(this,
                    R.drawable.nonselecteditem_dot_green));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // These margins are raw pixels, not dp, so spacing between dots shrinks on denser
            // screens.
            params.setMargins(4, 0, 4, 0);
            mPagerIndicator.addView(mDots[i], params);
        }
        mDots[0].setImageDrawable(ContextCompat.getDrawable(
                DetailOportunistaActivity.this,
                R.drawable.selecteditem_dot_green));
    }

    @Override
    public void onClick(View v) {
        // The redeem button logs the current page's title and then starts the permission and
        // location chain; the map button opens an external maps view with directions to mOffer's
        // coordinates.
        switch (v.getId()) {
            case R.id.campaign_code_bt:
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("nameCampaign", mOffers.get(
                        mPager.getCurrentItem()).getTitle());
                Common.analytics(this, Events.EVENT_PUNTOS_CANJEAR, params);
                //location
                chekLocPermission();
                break;
            case R.id.campaign_map:
                //Create my location uri
                String coordinates = "http://maps.google.com/maps?daddr=" +
                        mOffer.getxCoord() + "," + mOffer.getyCoord();
                // ACTION_VIEW with a web maps URL lets the system pick a maps app or browser to
                // show the route.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(coordinates));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Permissions are requested only when both fine and coarse are missing; holding either one
     * counts as enough and goes straight to connecting.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void chekLocPermission() {
        // Check permissions for location request
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this, Manifest.permission
                        .ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives asynchronously in onRequestPermissionsResult, which calls
                // workWithGrantedPermission on success.
                requestPermissions(new String[] {Manifest.permission
                                .ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION);
        } else {
            workWithGrantedPermission();
        }
    }

    /**
     * Method to work with the granted permission
     */
    private void workWithGrantedPermission() {
        // A client that is already connected would not call onConnected again, so it is stopped
        // and disconnected first; the following connect always ends in a fresh onConnected and a
        // new location attempt.
        if (mGoogleApiClient.isConnected()) {
            //Stop any location request
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient.connect();
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        // Both location alerts share mLocationListener; the remaining listed code is handed to the
        // superclass and any other code gets null.
        switch (dialog.getRequestCode()) {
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

    /**
     * Reads the last known position only the first time, while mCurrentLocation is null; later
     * reconnects skip that and rely on live updates.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onConnected(Bundle bundle) {
        if (mCurrentLocation == null) {
            // Check permissions for location request
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat
                    .checkSelfPermission(this, Manifest.permission
                            .ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission
                                .ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION);
            }
            // getLastLocation can return null, for example right after location was turned on;
            // then building the LatLng throws, the error is logged and myLocation stays null, so
            // the timeout may still fire.
            mCurrentLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            try {
                myLocation = new LatLng(mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude());
            } catch (Exception e) {
                Log.e("wazypark", "Connection error");
            }
        }
        // Provider check and update request run on every connect; the provider check also posts a
        // new 12 s timeout.
        checkLocationProviders();
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects straight away; onConnected then runs again and restarts updates.
        Log.i("wazypark", "Connection suspended");
        mGoogleApiClient.connect();
    }

    /**
     * Handles only the first fix per connection: updates are stopped at once, so one tap on redeem
     * sends at most one redeem request per fix. The distance is measured from this fix to
     * mOfferCompany's coordinates in metres; more than 150 m shows an error, otherwise the redeem
     * call is made.
     */
    @Override
    public void onLocationChanged(Location location) {
        //Stop location updates
        stopLocationUpdates();

        //Stop loading
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        //Take location
        myLocation = new LatLng(location.getLatitude(), location
                .getLongitude());
        // Reads the offer on the page shown when the fix arrives, not when the button was tapped.
        OfferDetail o = mOffers.get(mPager.getCurrentItem());
        Location loc = new Location("test");
        // xCoord is used as latitude and yCoord as longitude; both strings must parse as doubles
        // or valueOf throws.
        loc.setLatitude(Double.valueOf(mOfferCompany.getxCoord()));
        loc.setLongitude(Double.valueOf(mOfferCompany.getyCoord()));
        // Example: a fix 149.7 m away passes and sends distance 149 (cast truncates); 150.2 m is
        // rejected.
        if (location.distanceTo(loc) > 150) {
            Common.showAlertSimple(this, R.string.oportunista_error_distance,
                    getSupportFragmentManager(), 0);
        } else {
            // Request parameters in order: offer id, then the whole-metre distance as text.
            ArrayList<String> params = new ArrayList<String>();
            params.add(o.getIdOffer());
            params.add(String.valueOf((int) location.distanceTo(loc)));

            RestConn r = new RestConn();
            r.makeConnAsync(this, "ServicesService/OfferRedeem", true,
                    params, RespCanjearOffer.class, new
                            RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            mResp = (RespCanjearOffer) response;
                            // A null response does nothing, leaving the client connected with
                            // updates already stopped.
                            if (mResp != null) {
                                //Stop any location request and disconnect
                                try {
                                    // Disconnects after a response so no further fixes arrive;
                                    // failures are only logged.
                                    stopLocationUpdates();
                                    mGoogleApiClient.disconnect();
                                } catch (Exception e) {
                                    Common.logError("wazypark",
                                            "Not connected");
                                }
                                ArrayMap<String, String> paramsE = new
                                        ArrayMap<>();
                                // Status 1 is success; -1, -2 and 0 each show a different alert;
                                // any other status shows nothing.
                                switch (mResp.getStatus()) {
                                    case 1:
                                        // Copies the returned accumulated points, available points
                                        // and level into the user and stores it again so other
                                        // screens read the new values.
                                        if (mUser != null) {
                                            mUser.setAccumPoints(mResp
                                                    .getUserPoint()
                                                    .getAccumPoints
                                                            ());
                                            mUser.setAvalPoints(mResp
                                                    .getUserPoint()
                                                    .getAvalPoints
                                                            ());
                                            mUser.setIdLevel(mResp
                                                    .getUserPoint()
                                                    .getIdLevel());
                                            Common
                                                    .getStorage
                                                            (DetailOportunistaActivity
                                                                    .this)
                                                    .putSerializable
                                                            ("storage_user",
                                                                    mUser);
                                        }
                                        // Success analytics send the description as nameCampaign
                                        // and the title as titleCampaign, while the button click
                                        // event earlier sends the title as nameCampaign.
                                        paramsE.put("nameCampaign",
                                                mOffers.get(mPager
                                                        .getCurrentItem())
                                                        .getDescription());
                                        paramsE.put("titleCampaign",
                                                mOffers.get(mPager
                                                        .getCurrentItem())
                                                        .getTitle());
                                        Common.analytics
                                                (DetailOportunistaActivity
                                                .this,
                                                        Events
                                                                .EVENT_CANJEAR_OPORTUNISTA,
                                                        paramsE);
                                        // A visibility flag of 0 shows the returned image in an
                                        // ImageDialog; any other value shows the returned coupon
                                        // in a CouponDialog. Both are non-cancellable.
                                        if (mResp.getOffer()
                                                .getVisibleCopuon() == 0) {
                                            //No mostrar cupón
                                            ImageDialog i = ImageDialog
                                                    .get(LanguageLoader.
                                                                    getInstance()
                                                                    .get
                                                                    (DetailOportunistaActivity.this.
                                                                            getString(R.string.oportunista_title)),
                                                            mResp.getOffer()
                                                                    .getPhotoCopuon());

                                            i.setCancelable(false);
                                            i.show(getSupportFragmentManager(), "");
                                        } else {
                                            //Mostrar cupón
                                            CouponDialog i = CouponDialog.get
                                                    (LanguageLoader.getInstance().
                                                                    get(DetailOportunistaActivity.
                                                            this.getString(R.string.oportunista_title)),
                                                            mResp.getOffer().getCoupon());
                                            i.setCancelable(false);
                                            i.show(getSupportFragmentManager(), "");
                                        }
                                        break;
                                    case -1:
                                        Common.showAlertSimple(
                                                DetailOportunistaActivity.
                                                        this, R.string.no_points,
                                                getSupportFragmentManager(), 0);
                                        break;
                                    case -2:
                                        Common.showAlertSimple(
                                                DetailOportunistaActivity.this,
                                                R.string.oportunista_error,
                                                getSupportFragmentManager(), 0);
                                        break;
                                    case 0:
                                        Common.showAlertSimple(
                                                DetailOportunistaActivity.this,
                                                R.string.conn_ko_tittle,
                                                getSupportFragmentManager(), 0);
                                        break;
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Only logs the error code; no retry or user message follows from here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("wazypark", "Connection failed: ConnectionResult"
                + ".getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Registers this activity for connection callbacks and failures with the location API, then
     * prepares the request used by startLocationUpdates.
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
        // High accuracy priority with a 10 s interval, and updates accepted as often as every 5 s.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(
                FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
    protected void startLocationUpdates() {
        // Requires a connected client; it is called only from onConnected, where the client is
        // connected.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }
    /**
     * Method that controls if network or gps are enabled
     * and otherwise asks the user to turn location on
     */
    private void checkLocationProviders() {
        //manage location interactions
        LocationManager service =
                (LocationManager) getSystemService(
                        Context.LOCATION_SERVICE);
        //getting enabled provider
        boolean enabledGPS = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // If neither GPS nor network location is enabled the user is asked to turn one on and no
        // timeout is posted, unless showing the dialog fails (for example after state was saved),
        // in which case the timeout is posted instead. With a provider on, the timeout is posted
        // at once.
        boolean enabledNetwork = service
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!enabledGPS && !enabledNetwork) {
            try {
                // isAdded guards against showing the same dialog fragment twice on repeated
                // connects.
                if (!mLocationDialog.isAdded()) {
                    mLocationDialog.show(getSupportFragmentManager(), "");
                }
            } catch (Exception e) {
                //If onSavedInstanceState in transaction and avoid error
                mHandlerLoc.postDelayed(mRunnableLoc, 12000L);
            }
        } else {
            // Each call posts another run of the same runnable, so several connects can queue
            // several timeouts; each only acts if myLocation is still null.
            mHandlerLoc.postDelayed(mRunnableLoc,
                    12000L);
        }
    }

    /**
     * Runnable designed to emulate location timeOut
     */
    private Runnable mRunnableLoc = new Runnable() {
        // Acts only while no position has been obtained; a last known location from onConnected is
        // enough to suppress it.
        @Override
        public void run() {
            if (myLocation == null) {
                try {
                    if (!mDialogAlert.isAdded()) {
                        mDialogAlert.show(getSupportFragmentManager(), null);
                    }
                } catch (Exception e) {
                    // Falls back to a toast when the dialog cannot be shown, for example after the
                    // instance state was saved.
                    Common.toast(DetailOportunistaActivity.this,
                            getString(R.string.a_location_ko),
                            Toast.LENGTH_LONG);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings result is handled; returning from location settings reconnects
        // whatever the result code.
        switch (requestCode) {
            case RQ_LOCATION_RESULT:
                workWithGrantedPermission();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because removing updates needs a connected client; the client stays connected
        // here.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting here ends the attempt; nothing in this class reconnects on restart, so the
        // next connect comes from the redeem button, the settings screen result or a suspension.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }
    @Override
    protected void onDestroy() {
        // Removes every pending run of the timeout so it cannot show a dialog after the activity
        // is gone.
        mHandlerLoc.removeCallbacks(mRunnableLoc);
        super.onDestroy();
    }
    protected void stopLocationUpdates() {
        // Removes this activity as listener; both the lifecycle callbacks and the redeem response
        // call it before or alongside disconnecting.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }
    private View.OnClickListener mLocationListener =
            new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Positive opens the location settings for a result; negative closes the activity.
            // Both first dismiss the loading dialog, catching failures such as a dialog that is
            // not attached.
            switch (view.getId()) {
                case R.id.possitive:
                    try {
                        mLoadingDialog.dismiss();
                    } catch (Exception e) {
                        Common.logError("Error Dialog", "Problems with " +
                                "dismissing");
                    }
                    Intent intent = new Intent(Settings
                            .ACTION_LOCATION_SOURCE_SETTINGS);
                    // Returning from settings lands in onActivityResult, which reconnects and so
                    // runs the provider check again, posting a new timeout if a provider is now on.
                    startActivityForResult(intent, RQ_LOCATION_RESULT);
                    break;
                case R.id.negative:
                    try {
                        mLoadingDialog.dismiss();
                    } catch (Exception e) {
                        Common.logError("Error Dialog", "Problems with " +
                                "dismissing");
                    }
                    finish();
                    break;
            }
        }
    };
    /**
     * Check permissions and do correlative action
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Either fine or coarse granted counts as success and reconnects; an empty result, which
        // means the request was cancelled, falls to the denial branch.
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // If request is cancelled, the result arrays are empty
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    workWithGrantedPermission();
                } else {
                    //Dismiss loading dialog to show error
                    try {
                        // Dismissed so the loading dialog does not cover the message explaining
                        // the denial.
                        mLoadingDialog.dismiss();
                    } catch (Exception e) {
                        Log.e("wazypark", e.toString());
                    }
                    // Short snackbar whose action opens this app's details screen in system
                    // settings, where the permission can be granted by hand.
                    final Snackbar snack = Snackbar.make(mRel,
                            LanguageLoader.getInstance().get(this,
                                    R.string.active_loc_permission),
                            Snackbar.LENGTH_SHORT)
                            .setActionTextColor(ContextCompat.getColor(this,
                                    R.color.green)).setAction
                                    (LanguageLoader.getInstance()
                                                    .get(this,
                                                    R.string.active),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        Intent intent = new Intent(
                                                                Settings
                                                                        .ACTION_APPLICATION_DETAILS_SETTINGS,
                                                                Uri.fromParts
                                                                        ("package",
                                                                                DetailOportunistaActivity
                                                                                        .this
                                                                                        .getPackageName
                                                                                                (), null));
                                                        startActivity
                                                                (intent);
                                                    } catch (Exception e) {
                                                        Common.logError(
                                                                "wazyError",
                                                                "Error " +
                                                                        "snackbar action");
                                                    }
                                                }
                                            });
                    // The text view is looked up by the support library's snackbar id to set white
                    // text on the snackbar.
                    TextView tv = (TextView) snack.getView()
                            .findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snack.show();
                }
        }
    }
    /**
     * Neither result dialog gets a click listener from this activity.
     */
    @Override
    public View.OnClickListener getClickListener(ImageDialog dialog) {
        return null;
    }
    @Override
    public View.OnClickListener getClickListener(CouponDialog dialog) {
        return null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Set on each resume from mOffer's company name.
        toolbar.setTitle(mOffer.getCompany());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // Returning true makes the inflated share menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Share and info leave retVal false; only unhandled items take the superclass result.
        boolean retVal = false;
        switch (id) {
            case R.id.share:
                Common.shareText(this, mOffers.get(mPager.
                        getCurrentItem()).getDescription());
                break;
            case R.id.info:
                // Forwards the company info and name to the screen opened by FlowController.
                Bundle extras = new Bundle();
                extras.putParcelable("infoCompany", mOfferCompany);
                extras.putString("companyName", mOffer.getCompany());
                FlowController.startActivity(this, 47, false
                        , extras, false);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
}
