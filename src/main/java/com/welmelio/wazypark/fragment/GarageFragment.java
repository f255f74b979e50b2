/*
 * Runs the screen for the user's garage parking session. Each time it resumes, it checks
 * connectivity and asks the server through CheckReserve whether a reservation is active, then
 * shows either the parking details with a per-second clock or the buttons for finding a garage.
 * Both search buttons share one location flow: onClick records the search kind in mCase,
 * getLocation and checkPermission check providers and permissions, workWithGrantedPermission
 * obtains a fix, and workWithLocation sends the coordinates to the matching service and opens the
 * next screen. Alert dialogs are told apart by request code, and getClickListener supplies each
 * code's button handling. The flags mShowLocDialog and mShowLoading carry the location flow across
 * trips to system settings, because init reads them when the fragment resumes.
 */
package com.welmelio.wazypark.fragment;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespCheckReserve;
import com.welmelio.wazypark.connection.response.RespGarageNearby;
import com.welmelio.wazypark.connection.response.RespParkingComparator;
import com.welmelio.wazypark.connection.response.RespParkingExit;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.GarageDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.Parking;
import com.welmelio.wazypark.service.NetworkJobService;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * parking selected fragment
 */
public class GarageFragment extends Fragment implements View.OnClickListener, AlertDialog.OnClickListenerDialogFactory, GarageDialog.OnClickListenerDialogFactory {

    /**
     * Each RQ_ALERT code is both the AlertDialog code that getClickListener switches on and the
     * target-fragment request code. RQ_ALERT_LOCATION also serves as the activity request code for
     * the location settings screen, whose result onActivityResult handles.
     */
    private static final int RQ_ALERT_LOCATION = 1;
    /**
     * Request code for the runtime location permission prompt, matched in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION = 101;
    /**
     * Activity request code for the app details settings screen opened from the Snackbar action;
     * on return, onActivityResult runs checkPermission again.
     */
    private static final int PERMISSION_RESULT = 102;
    private static final int RQ_ALERT_CLOSE = 2;
    private static final int RQ_ALERT_PAY = 3;
    private static final int RQ_ALERT_NEAR = 4;
    private static final int RQ_ALERT_PARKING = 51;
    private static final int RQ_ALERT_CLOSE_NO_CONN = 52;

    Button mLoc, mList, mData, mEnd;
    TextView mTime;
    TextView mName, mAddress, mPhone, mCode, mPriceT, mPriceP, mPlace, mFloor;
    private ImageView mImage;
    TextView mTitle;
    ImageButton mHome;
    /**
     * Elapsed seconds of the current session. prepareTimer stores it and each tick of
     * mStatusChecker adds one.
     */
    private int mTimeInt = 0;

    DrawerLayout mDrawerLayout;
    private GarageDialog mDialogGarage;
    private LinearLayout mLinClock;
    private LinearLayout mLinGarage;
    /**
     * Set from the first fix received. init treats a null value as a location search that was
     * never completed and restarts it.
     */
    private LatLng myLocation;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private AlertDialog mLocationDialog;
    private Handler mHandler;

    private android.app.AlertDialog mLoadingDialog;
    /**
     * Set by onActivityResult when both providers are still off after the settings screen. init
     * consumes it on the following onResume and shows the GPS alert again.
     */
    private boolean mShowLocDialog = false;
    /**
     * True from the moment checkPermission finds access granted until workWithLocation receives a
     * fix. If the fragment resumes in between (onPause having removed the updates), init shows the
     * loading dialog and restarts the search when no location is stored.
     */
    private boolean mShowLoading = false;
    /**
     * Search kind chosen in onClick: 1 for the nearby garage, 2 for the comparison list. While it
     * is still 0, workWithLocation sends no request.
     */
    private int mCase = 0;
    private ScrollView mContainer;
    /**
     * Decides which close confirmation the GarageDialog leads to. False after an online ExitGS, so
     * confirming reloads the screen; true after the offline exit, so confirming finishes the
     * activity.
     */
    private boolean mNoConn = false;

    public GarageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Records the analytics event with an empty parameter map each time the view is created.
        ArrayMap<String, String> params = new ArrayMap<>();
        Common.analytics(getActivity(), Events.EVENT_GARAGE_PARKING, params);

        View v = inflater.inflate(R.layout.fragment_garage, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * views initialization
     *
     * @param v
     */
    private void initViews(View v) {
        // These casts require the host to be MainActivity; any other host throws
        // ClassCastException here.
        mDrawerLayout = ((MainActivity) getActivity()).getDrawer();
        if (mDrawerLayout != null) {
            // An open navigation drawer is closed so it does not cover this screen on arrival.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
                mDrawerLayout.closeDrawers();
        }

        ((MainActivity) getActivity()).showToolBar();
        Toolbar mToolbar = ((MainActivity) getActivity()).getToolBar();
        // The home button lives in the shared toolbar, so its clicks reach this fragment's onClick
        // under R.id.home_bt.
        mHome = (ImageButton) mToolbar.findViewById(R.id.home_bt);
        mHome.setOnClickListener(this);
        mHome.setVisibility(View.VISIBLE);
        mTitle = (TextView) mToolbar.findViewById(R.id.title);
        mTitle.setText(LanguageLoader.getInstance().get(getString(R.string.menu_garage)));
        mToolbar.findViewById(R.id.info_points).setVisibility(View.GONE);

        // Locks the host activity to portrait while this screen is shown.
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mLinGarage = (LinearLayout) v.findViewById(R.id.lin_garage);
        mLinClock = (LinearLayout) v.findViewById(R.id.lin_clock);

        mLoc = (Button) v.findViewById(R.id.b_loc);
        mList = (Button) v.findViewById(R.id.b_list);

        mData = (Button) v.findViewById(R.id.b_data);
        mEnd = (Button) v.findViewById(R.id.b_end);

        mLoc.setOnClickListener(this);
        mList.setOnClickListener(this);

        mData.setOnClickListener(this);
        mEnd.setOnClickListener(this);

        mTime = (TextView) v.findViewById(R.id.time);
        mName = (TextView) v.findViewById(R.id.parking_name);
        mAddress = (TextView) v.findViewById(R.id.parking_address);
        mPhone = (TextView) v.findViewById(R.id.parking_phone);
        mCode = (TextView) v.findViewById(R.id.parking_code);
        mPriceT = (TextView) v.findViewById(R.id.parking_price_t);
        mPriceP = (TextView) v.findViewById(R.id.parking_price_p);
        mPlace = (TextView) v.findViewById(R.id.parking_place);
        mFloor = (TextView) v.findViewById(R.id.parking_floor);
        mImage = (ImageView) v.findViewById(R.id.image);

        mContainer = (ScrollView) v.findViewById(R.id.container_garage);
        // Built once and reused. Every show call first checks isAdded, so the same instance is
        // never added twice. It is non-cancelable, so the user must pick one of its buttons.
        mLocationDialog = AlertDialog.get(getString(R.string.a_gps_off),
                RQ_ALERT_LOCATION, 1)
                .setPossitiveText(getString(R.string.s_title));
        mLocationDialog.setCancelable(false);
        // The target fragment lets the dialog reach this fragment's getClickListener with
        // RQ_ALERT_LOCATION.
        mLocationDialog.setTargetFragment(this, RQ_ALERT_LOCATION);

        // Non-cancelable, so the back key cannot close it while a location is being fetched.
        mLoadingDialog = LoadingDialog.get(getActivity(), R.string.getting_pos,R.raw.gps);
        mLoadingDialog.setCancelable(false);
    }

    /**
     * to determine the interaction with the objects
     * @param v
     */
    @Override
    public void onClick(View v) {
        // b_loc and b_list run the same location flow and differ only in mCase, which
        // workWithLocation reads once a fix arrives to choose the service.
        switch (v.getId()) {
            case R.id.b_loc:
                //get nearby garage coords
                mCase = 1;
                getLocation();
                break;
            case R.id.b_list:
                //get comparation garage coords
                mCase = 2;
                getLocation();
                break;
            case R.id.b_data:
                FlowController.startActivity(getActivity(), 56, false, null, false);
                break;
            case R.id.b_end:
                // Ending the session only shows a confirmation here. The ExitGS request is sent
                // from the RQ_ALERT_PAY listener when the user confirms.
                AlertDialog d = AlertDialog.get(getString(R.string.sure_end_garage),
                        RQ_ALERT_PAY, 1);
                d.setTargetFragment(this, RQ_ALERT_PAY);
                d.show(getFragmentManager(), "");
                break;
            case R.id.menu_bt:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.home_bt:
                ArrayMap<String, String> params = new ArrayMap<>();
                Common.analytics(getActivity(), Events.EVENT_HOME_CLICK, params);
                FlowController.startActivity(getActivity(), 35, true, null, false);
                break;
            default:
                break;
        }
    }

    /**
     * Ask the user permission to access the location
     * if app has permission start looking for
     */
    private void getLocation() {
        // A new listener is created on each call and forwards any fix to workWithLocation. onPause
        // and workWithLocation remove it again.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                workWithLocation(location);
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
        // Permission is checked only when a provider is enabled. Otherwise the GPS alert offers
        // the settings screen, and its result returns through onActivityResult.
        if (checkLocationProviders())
            checkPermission();
        else {
            if (mLocationDialog != null && !mLocationDialog.isAdded())
                mLocationDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //check network status
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the next call throws and
        // the catch leaves isConnected false, which counts as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;

        try {
            isConnected = activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            Common.logError(e.toString());
        }

        //if there is connection show the UI
        if (isConnected) {
            init();

            //if API 21 or greater cancel scheduled jobs
            if (Build.VERSION.SDK_INT >= 21) {
                // JobScheduler.cancelAll removes every job this app has scheduled, including the
                // offline exit job from the RQ_ALERT_PARKING listener.
                cancelAllJobs();
            }

        } else {
            //if there is not connection and user has parking
            boolean reserve = (Boolean) Common.getValPrefs(getActivity(), "reserveParking", false, 1);
            if (reserve) {
                //show parking info
                AlertDialog d = AlertDialog.get(getString(R.string.parking_no_conn), RQ_ALERT_PARKING, 1);
                // Non-cancelable, so the user must choose between the offline exit and leaving the
                // activity.
                d.setCancelable(false);
                d.setTargetFragment(this, RQ_ALERT_PARKING);
                d.show(getFragmentManager(), "");
            }else{
                //show UI
                init();
                //if API 21 or greater cancel scheduled jobs
                if (Build.VERSION.SDK_INT >= 21)
                    cancelAllJobs();
            }
        }
    }

    /**
     * It checks if location is enabled and want to use
     * and according to the user have a park or not
     * it shows UI
     */
    private void init() {
        // The branches have a fixed priority: a pending GPS alert comes before a pending location
        // search, and only when neither is pending is the server asked about a reservation.
        if (mShowLocDialog) {
            mShowLocDialog = false;

            if (mLocationDialog != null && !mLocationDialog.isAdded())
                mLocationDialog.show(getFragmentManager(), "");
        } else if (mShowLoading) {
            mLoadingDialog.show();

            // A null location means no fix arrived before the pause removed the updates, so
            // checkPermission requests one again.
            if (myLocation == null)
                checkPermission();
        } else {

            RestConn r = new RestConn();
            // CheckReserve is sent with no parameters. A null response leaves the layout as
            // inflated.
            r.makeConnAsync(getActivity(), "ServicesService/CheckReserve", true, null, RespCheckReserve.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object response) {
                    RespCheckReserve r = (RespCheckReserve) response;

                    //if connection is successful
                    if (r != null) {
                        //show related parking details
                        switch (r.getStatus()) {
                            // Status 1 shows the clock panel and parking details and hides the
                            // search panel and image. Any other status shows the search panel
                            // instead.
                            case 1:
                                mLinClock.setVisibility(View.VISIBLE);
                                mLinGarage.setVisibility(View.GONE);
                                mImage.setVisibility(View.GONE);
                                fillParkingInfo(r.getParking(), r.getFloor(), r.getPlace(), r.getCode());
                                prepareTimer(r.getTimeGarage());
                                //start timer
                                mHandler = new Handler();
                                startRepeatingTask();
                                break;
                            default:
                                mLinClock.setVisibility(View.GONE);
                                mLinGarage.setVisibility(View.VISIBLE);
                                mImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
            });

        }
    }

    /**
     * load parking info
     * @param parking
     * @param floor
     * @param place
     * @param code
     */
    private void fillParkingInfo(Parking parking, String floor, String place, String code) {
        // parking must be non-null here; it comes from a CheckReserve response with status 1.
        mName.setText(parking.getName());
        mAddress.setText(parking.getAddress());
        // A null or empty phone hides the field instead of leaving a blank line.
        if (!TextUtils.isEmpty(parking.getPhone()))
            mPhone.setText(parking.getPhone());
        else
            mPhone.setVisibility(View.GONE);
        // Price and price type are set only when a non-empty price exists; otherwise both keep
        // their layout text. Both strings are parsed as HTML. From API 24 the flags overload is
        // used, since the single-argument form is deprecated there.
        if (parking.getPrice() != null && !parking.getPrice().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mPriceT.setText(Html.fromHtml(parking.getTypePrice(), Html.FROM_HTML_MODE_LEGACY));
                mPriceP.setText(Html.fromHtml(parking.getPrice(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mPriceT.setText(Html.fromHtml(parking.getTypePrice()));
                mPriceP.setText(Html.fromHtml(parking.getPrice()));
            }
        }

        mCode.setText(code);
        mFloor.setText(floor);
        mPlace.setText(place);
    }

    /**
     * prepare chronometer
     * @param timeGarage
     */
    private void prepareTimer(int timeGarage) {
        mTimeInt = timeGarage;
        // Splits seconds into hours, minutes and seconds. For example, 3725 gives 3725/3600 = 1,
        // (3725 % 3600)/60 = 125/60 = 2 and 3725 % 60 = 5, shown as "01:02:05". Hours are not
        // wrapped, so 100 hours shows as "100:00:00".
        mTime.setText(String.format(Locale.getDefault(),"%02d:%02d:%02d", timeGarage / 3600, (timeGarage % 3600) / 60, (timeGarage % 60)));
    }

    /**
     * Each run adds one second, and the finally block posts the next run after 1000 ms, so the
     * clock keeps ticking even if formatting throws. The loop stops only through
     * stopRepeatingTask.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                prepareTimer(mTimeInt + 1);
            } finally {
                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                mHandler.postDelayed(mStatusChecker, 1000);
            }
        }
    };

    /**
     * Runs the first tick at once instead of posting it, so the display jumps to timeGarage plus
     * one right after prepareTimer. For example, a server value of 59 shows "00:01:00"
     * immediately.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }

    /**
     * Removes the pending tick so the loop stops. mHandler is assigned only when CheckReserve
     * returns status 1.
     */
    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the clock and location updates while paused. Exceptions are logged at debug level
        // and not rethrown.
        try {
            stopRepeatingTask();
            if (mLocationListener != null)
                mLocationManager.removeUpdates(mLocationListener);
        } catch (Exception e) {
            Common.logDebug("wazypark", e.toString());
        }
    }

    /**
     * Output myLocation to Http call response to get parking list
     */
    private void workWithLocation(Location location) {
        // The pending flag is cleared first so a later init does not restart the search. Updates
        // are removed so only this first fix is used, even when both providers were listening.
        mShowLoading = false;
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        mLocationManager.removeUpdates(mLocationListener);

        //get by coords to nearby garages or comparation, dependent on user selection
        RestConn r = new RestConn();
        ArrayList<String> params = new ArrayList<>();
        // Coordinates are sent as strings of float values, which narrows the doubles to about
        // seven significant digits.
        params.add(String.valueOf((float) myLocation.latitude));
        params.add(String.valueOf((float) myLocation.longitude));

        switch (mCase) {
            case 1:
                r.makeConnAsync(getActivity(), "ServicesService/ParkingNearBy", true, params, RespGarageNearby.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespGarageNearby r = (RespGarageNearby) response;

                        // Status 1 opens the garage screen with the garage and the user's
                        // position. Status 0 shows a connection error alert. Status -1 shows a
                        // dialog whose positive button falls back to the comparison list through
                        // RQ_ALERT_NEAR. Other values do nothing.
                        switch (r.getStatus()) {
                            case 1:
                                Bundle extras = new Bundle();
                                extras.putSerializable("garage", r.getParking());
                                extras.putParcelable("myPosition",myLocation);
                                FlowController.startActivity(getActivity(), 17, false, extras, false);
                                break;
                            case 0:
                                Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                break;
                            case -1:
                                AlertDialog d = AlertDialog.get(getString(R.string.no_garage_nearby),
                                        RQ_ALERT_NEAR, 1);
                                d.setTargetFragment(GarageFragment.this, RQ_ALERT_NEAR);
                                d.show(getFragmentManager(), "");
                                break;
                        }
                    }
                });
                break;
            case 2:
                r.makeConnAsync(getActivity(), "ServicesService/CompareParkingsGS", true, params, RespParkingComparator.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespParkingComparator r = (RespParkingComparator) response;

                        // Status 1 opens the list screen with the garages, the user's position and
                        // a garage flag. Status 0 shows a connection error, and -1 an alert that
                        // no garages were found.
                        switch (r.getStatus()) {
                            case 1:
                                Bundle extras = new Bundle();
                                extras.putBoolean("garage", true);
                                extras.putSerializable("garageItems", r.getParkings());
                                extras.putParcelable("myPosition",myLocation);
                                FlowController.startActivity(getActivity(), 43, false, extras, false);
                                break;
                            case 0:
                                Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                break;
                            case -1:
                                Common.showAlertSimple(getActivity(), R.string.no_garage_list, getChildFragmentManager(), 0);
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * ask for gps permission
     */
    private void checkPermission() {
        // The prompt appears only when neither fine nor coarse location is granted; either one is
        // enough to continue. workWithGrantedPermission uses GPS only when fine location is held.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //ask for permission
            requestPermissions(
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}
                    , LOCATION_PERMISSION);
        } else {
            // Marks the search as pending before the lookup, so a pause before the fix lets init
            // restart it on resume.
            mShowLoading = true;
            workWithGrantedPermission();
        }
    }

    /**
     * It checks if the GPS or network location provider is enabled
     *
     * @return
     */
    private boolean checkLocationProviders() {
        // True when either provider is enabled. Permissions are not considered here;
        // checkPermission handles them.
        LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enabledNetwork = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return (enabledGPS || enabledNetwork);
    }

    /**
     * according to request code to set listener
     * @param dialog
     * @return
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        // Returns null for any request code not listed below.
        View.OnClickListener l = null;
        switch (dialog.getRequestCode()) {
            case RQ_ALERT_LOCATION:
                l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                // A failing dismiss is only logged and does not stop the settings
                                // screen from opening.
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // The result returns to onActivityResult under RQ_ALERT_LOCATION,
                                // which rechecks the providers.
                                startActivityForResult(i, RQ_ALERT_LOCATION);
                                break;
                            case R.id.negative:
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                // Declining to enable location leaves the activity entirely.
                                getActivity().finish();
                                break;
                        }
                    }
                };
                break;
            case RQ_ALERT_CLOSE:
                l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                if (mDialogGarage != null)
                                    if (mDialogGarage.isVisible())
                                        mDialogGarage.dismiss();
                                // Calls onResume directly to rerun the connectivity check and
                                // CheckReserve, so the layout follows the server's reservation
                                // state after closing.
                                onResume();
                                break;
                        }
                    }
                };
                break;
            case RQ_ALERT_PAY:
                l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                // The current local time, formatted "yyyy-MM-dd HH:mm:ss", is the
                                // single ExitGS parameter.
                                final Calendar c = Calendar.getInstance();
                                RestConn r = new RestConn();
                                r.makeConnAsync(getActivity(), "ServicesService/ExitGS", true, Common.dateToString(c.getTime(), "yyyy-MM-dd HH:mm:ss"), RespParkingExit.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespParkingExit resp = (RespParkingExit) response;
                                        if (resp != null) {
                                            switch (resp.getStatus()) {
                                                // The local reservation flag and stored code are
                                                // removed only after the server returns status 1.
                                                // mNoConn is cleared so closing the GarageDialog
                                                // goes through RQ_ALERT_CLOSE. Status 0 shows an
                                                // error; a null response or any other status does
                                                // nothing.
                                                case 1:
                                                    mNoConn = false;
                                                    mDialogGarage = GarageDialog.get(resp.getCode(), "", "", resp.getPrice(), 2);
                                                    mDialogGarage.setTargetFragment(GarageFragment.this, 0);
                                                    mDialogGarage.show(getFragmentManager(), "");
                                                    Common.removeValPrefs(getActivity(), "reserveParking");
                                                    Common.getStorage(getActivity()).remove("codeParking");
                                                    break;
                                                case 0:
                                                    Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                                    break;
                                            }
                                        }
                                    }
                                });
                                break;
                        }
                    }
                };
                break;
            case RQ_ALERT_NEAR:
                l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                // performClick runs onClick for b_list, which sets mCase to 2 and
                                // starts the location flow again for the comparison list.
                                mList.performClick();
                                break;
                        }
                    }
                };
                break;
            case RQ_ALERT_PARKING:
                l = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.possitive:
                                // mNoConn is set before the GarageDialog appears, so its close
                                // button leads to RQ_ALERT_CLOSE_NO_CONN. The stored code is read
                                // for the dialog before it and the reservation flag are removed
                                // from storage.
                                mNoConn = true;
                                //the user touches Accept
                                mDialogGarage = GarageDialog.get(Common.getStorage(getActivity()).getString("codeParking", ""), "", "", "", 2);
                                mDialogGarage.setTargetFragment(GarageFragment.this, 0);
                                mDialogGarage.show(getFragmentManager(), "");
                                Common.removeValPrefs(getActivity(), "reserveParking");
                                Common.getStorage(getActivity()).remove("codeParking");
                                Calendar c = Calendar.getInstance();
                                // With no server call possible, the exit time is saved locally
                                // under dateParking in the same format that ExitGS receives.
                                Common.getStorage(getActivity()).putString("dateParking", Common.dateToString(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
                                //if API 21 or higher set up the network job for close parking
                                if (Build.VERSION.SDK_INT >= 21) {
                                    ComponentName serviceComponent = new ComponentName(getActivity(), NetworkJobService.class);
                                    // The job waits at least 5 s and runs by 50 s at the latest,
                                    // needing any network. Once the override deadline passes,
                                    // JobScheduler runs it even without the network constraint
                                    // met. onResume cancels it when the app is next resumed online
                                    // or with no reservation.
                                    JobInfo.Builder builder = new JobInfo.Builder(123, serviceComponent);
                                    builder.setMinimumLatency(5 * 1000); // wait at least
                                    builder.setOverrideDeadline(50 * 1000); // maximum delay
                                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // require any network
                                    JobScheduler jobScheduler = (JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                    jobScheduler.schedule(builder.build());
                                }
                                break;
                            case R.id.negative:
                                // Declining shows a no-network toast and leaves the activity.
                                Common.toast(getActivity(), getString(R.string.network_error_no_network), Toast.LENGTH_LONG);
                                getActivity().finish();
                                break;
                        }
                        // The dialog is dismissed whichever button was pressed.
                        dialog.dismiss();
                    }
                };
                break;
            case RQ_ALERT_CLOSE_NO_CONN:
                l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                if (mDialogGarage != null)
                                    if (mDialogGarage.isVisible())
                                        mDialogGarage.dismiss();
                                // After an offline close, the activity is finished instead of
                                // reloading the screen.
                                getActivity().finish();
                                break;
                        }
                    }
                };
                break;
        }
        return l;
    }

    /**
     * intent result to manage related operations
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When returning from location settings, onActivityResult runs before onResume, so the
        // mShowLocDialog flag set here is read by init right afterwards.
        if (requestCode == RQ_ALERT_LOCATION) {
            if (checkLocationProviders()) {
                checkPermission();
            } else {
                mShowLocDialog = true;
            }
        }
        else if(requestCode == PERMISSION_RESULT){
            // Back from the app details screen, the permission state is checked again; a grant
            // made there continues straight into the location lookup.
            checkPermission();
        }
    }

    /**
     * get location from most suitable provider
     */
    private void workWithGrantedPermission() {
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // A last known network fix is preferred, then a GPS fix (with fine location). Only when
        // neither exists are live updates requested.
        if (mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null)
            workWithLocation(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        else if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null)
            workWithLocation(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        else {
            // Zero minimum time and distance request every update, and workWithLocation removes
            // the listener on the first one. GPS is added only when fine location is granted,
            // since coarse alone does not cover that provider.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        }
    }

    /**
     * handle what the user did about permissions
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // Either result, fine or coarse location, is enough to go on.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    mLoadingDialog.show();
                    //if is granted work from location
                    workWithGrantedPermission();
                } else {
                    //show a message to indicate that location permissions need to be active
                    Snackbar snack = Snackbar.make(mContainer, LanguageLoader.getInstance().get(getActivity(), R.string.active_loc_permission), Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.green))
                            .setAction(LanguageLoader.getInstance().get(getActivity(), R.string.active), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        //send to system settings to activate perms
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
                                        startActivityForResult(intent, PERMISSION_RESULT);
                                    } catch (Exception e) {
                                        Common.logError("wazyError", "Error snackbar action");
                                    }
                                }
                            });
                    //change snackbar text color
                    View sbView = snack.getView();
                    // The Snackbar text view is found by the support design library's id so it can
                    // be recolored white.
                    TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snack.show();
                }
                break;
        }
    }

    @Override
    public View.OnClickListener getClickListener(GarageDialog dialog) {
        View.OnClickListener l;
        // mNoConn decides the close flow. Online, confirming leads to RQ_ALERT_CLOSE, which
        // reloads the screen; offline, it leads to RQ_ALERT_CLOSE_NO_CONN, which finishes the
        // activity.
        if(!mNoConn) {
            l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog d = AlertDialog.get(getString(R.string.sure_close_garage_code),
                            RQ_ALERT_CLOSE, 1);
                    d.setTargetFragment(GarageFragment.this, RQ_ALERT_CLOSE);
                    d.show(getFragmentManager(), "");
                }
            };
        }else{
            l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog d = AlertDialog.get(getString(R.string.sure_close_garage_code),
                            RQ_ALERT_CLOSE_NO_CONN, 1);
                    d.setTargetFragment(GarageFragment.this, RQ_ALERT_CLOSE_NO_CONN);
                    d.show(getFragmentManager(), "");
                }
            };
        }
        return l;
    }

    /**
     * to cancel all scheduled jobs
     */
    @TargetApi(21)
    public void cancelAllJobs() {
        try {
            // @TargetApi only silences the lint check. Both callers in onResume run this only when
            // SDK_INT is at least 21, and any failure is logged.
            JobScheduler tm = (JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            tm.cancelAll();
        } catch (Exception e) {
            Common.logError(e.toString());
        }
    }
}
