package com.welmelio.wazypark.fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.connection.bodyrequest.BodyCoord;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.AutoDialog;
import com.welmelio.wazypark.fragment.dialog.CallMeDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.fragment.dialog.PremiumDialog;
import com.welmelio.wazypark.fragment.dialog.RateUsDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesLimitDialog;
import com.welmelio.wazypark.util.Common;

/**
 * Map screen that acts as the callback for the map, the Google API client, location updates and
 * all of its dialogs.
 */
public class SitesNewFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AlertDialog.OnClickListenerDialogFactory,
        LocationListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter, ListDialog.ListDialogFactory, AutoDialog.OnClickAutoListenerDialogFactory,
        RateUsDialog.OnClickRateListenerDialogFactory, GoogleMap.OnInfoWindowClickListener, ListDialog.ListDialogCancelFactory,
        AlertDialog.OnCancelListenerDialogFactory, RoutesDialog.OnClickListenerDialogFactory, RoutesDialog.OnCancelListenerDialogFactory, RoutesLimitDialog.OnClickListenerDialogFactory,
        RoutesLimitDialog.OnCancelListenerDialogFactory, PremiumDialog.OnClickListenerDialogFactory, CallMeDialog.OnClickListenerDialogFactory {



    FloatingActionButton mCancel;
    FloatingActionButton mWalk, mRoutes, mRecalculate;
    FloatingActionButton mMenu, mInfo;
    FloatingActionButton mSearchBt, mHome, mMore;
    FloatingActionButton mMyLoc, mMyCars;
    GoogleMap mMap;
    /**
     * Null until a position is known. Readers check for null before use.
     */
    private LatLng mMyLocation;
    Button mPark, mUnPark, mParkMe;
    Button mUnParkNow, mUnParkFive, mUnParkTen, mUnParkVehicle, mUnParkGPS;
    MapView mapView;
    private GoogleApiClient mGoogleApiClient;
    DrawerLayout mDrawerLayout;
    LinearLayout mLinParking, mLinPremiumInfo, mLinMore, mLinGu, mLinPremium;

    protected LocationRequest mLocationRequest;
    private android.app.AlertDialog mLoadingDialog;

    private RoutesDialog mAlertRoutes;
    private RoutesLimitDialog mAlertRoutesLimit;
    private AlertDialog mAlertArea, mLocationDialog, mDialog;
    private CallMeDialog mCallMeDialog;
    private AutoDialog mDialogAuto;
    private ListDialog mDialogVehicles, mDialogAddress;
    private RateUsDialog mDialogRate;



    TextView mPercent;
    LinearLayout mLinPosition;
    LinearLayout mLinSearch, mLinPark, mLinParkMe, mLinUnPark, mLinUnParkWhere;
    RelativeLayout mRelButtons;
    private RelativeLayout.LayoutParams mOriginalParams, mSearchParams;
    RelativeLayout mRelBottom;
    ImageButton mSearchDelete, mPositionMDelete, mPremium;
    EditText mEditSearch;
    ImageView mSearchImg, mStepIcon;

    private Toast mToast;
    Marker mSearchMarker;
    ImageView mMarkerManual;
    CoordinatorLayout mCoordRoute;
    TextView mTxtIndications, mTxtDistanceIndication;

    View mRootView;
    View mContentView;
    TextView mTxtCar;

    BodyCoord mBodySites;
    RelativeLayout mRelPoints, mRelTop;
    TextView mPoints;
    Animation mAnimScale, mAnimExpand, mAnimShrink, mAnimExpandV, mAnimShrinkV, mAnimSlideRight, mAnimSlideLeft;
    Animation mAnimPoints;

    /**
     * True when the view was created from saved state.
     */
    private boolean mSavedInstanceState = false;
    /**
     * Set once sites have been requested, so the request is not repeated.
     */
    private boolean mSitesRequested = false;

    //The zoom of the map when the first location gets
    private float mDefaultZoom = 15f;

    /**
     * Every button and clickable layout shares this listener, and onClickB dispatches on the
     * clicked view.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickB(v);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_sites_new, container, false);

        mAnimScale = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale);
        mAnimExpand = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_expand);
        mAnimExpandV = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_expand_vertical);
        mAnimShrink = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_shrink);
        mAnimShrinkV = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_shrink_vertical);
        mAnimPoints = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_points);
        mAnimSlideRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
        mAnimSlideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);

        // Toast, animation listener and these dialogs are built only on a first creation. On a
        // recreation from saved state, these fields stay null in this method.
        if (savedInstanceState == null) {
            View layout = inflater.inflate(R.layout.toast_no_sites, (ViewGroup) mRootView.findViewById(R.id.toast_layout));
            mToast = new Toast(getActivity());
            mToast.setView(layout);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.TOP, 0, 0);

            mAnimPoints.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // mMap is assigned only in onMapReady, so it can still be null here. Any
                    // exception is logged, which keeps the animation callback from crashing the
                    // screen.
                    try {
                        mRelPoints.setVisibility(View.GONE);
                        // Without a known position nothing is geocoded, the camera does not move
                        // and no sites are requested from here.
                        if(mMyLocation != null) {
                            Location l = new Location("");
                            l.setLatitude(mMyLocation.latitude);
                            l.setLongitude(mMyLocation.longitude);
                            GeoTask geo = new GeoTask(2, getActivity(), "", l);
                            geo.execute();
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.latitude, mMyLocation.longitude), mDefaultZoom));
                            // Guards against sending the sites request more than once.
                            if (!mSitesRequested){
                                makeSitesConn(mBodySites, mConnListener);
                            }
                        }
                    }catch (Exception e){
                        Log.e("wazypark", e.toString());
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Not cancelable, so the user cannot dismiss it while a position is being fetched.
            mLoadingDialog = LoadingDialog.get(getActivity(), R.string.getting_pos, R.raw.gps);
            mLoadingDialog.setCancelable(false);

            // Each dialog's target request code equals the id passed to get (4, 5, 6, 8), so the
            // result arrives at this fragment through the matching listener interface.
            mLocationDialog = AlertDialog.get(getString(R.string.a_gps_off), 4, 1).setPossitiveText(getString(R.string.s_title));
            mLocationDialog.setCancelable(false);
            mLocationDialog.setTargetFragment(this, 4);

            mDialog = AlertDialog.get(getString(R.string.a_location_ko), 5, 1).setPossitiveText(getString(R.string.s_title));
            mDialog.setCancelable(false);
            mDialog.setTargetFragment(this, 5);

            mDialogAuto = AutoDialog.get(6);
            mDialogAuto.setCancelable(true);
            mDialogAuto.setTargetFragment(this, 6);

            mDialogRate = RateUsDialog.get(8);
            mDialogRate.setCancelable(false);
            mDialogRate.setTargetFragment(this, 8);

            // This fragment contributes no options menu.
            setHasOptionsMenu(false);
        }

        // Unlike the dialogs above, these are rebuilt on every call, including after a recreation.
        mAlertArea = AlertDialog.get(2, 2);
        mAlertRoutes = RoutesDialog.get();
        mAlertRoutesLimit = RoutesLimitDialog.get();

        mCallMeDialog = CallMeDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.welcome_wazy),
                LanguageLoader.getInstance().get(getActivity(), R.string.text_welcome),
                2);
        // The request code is 0 here, while the dialog id passed to get is 2.
        mCallMeDialog.setTargetFragment(this, 0);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Records whether this view comes from saved state, for use after the map is ready.
        mSavedInstanceState = savedInstanceState != null;
        mapView = (MapView) mRootView.findViewById(R.id.map);
        if(mapView != null){
            // Initialise the MapView
            mapView.onCreate(null);
            mapView.onResume();
            // Set the map ready callback to receive the GoogleMap object
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Everything that needs views or the map waits for this callback, so view fields and mMap
        // stay null until the map is ready. The host activity must be a MainActivity, or the cast
        // throws ClassCastException.
        mMap = googleMap;
        mDrawerLayout = ((MainActivity) getActivity()).getDrawer();
        ((MainActivity) getActivity()).hideToolBar();

        // initViews must run before checkLocPermission, because mContentView (the anchor of the
        // denied-permission snackbar) and the click wiring are set only there.
        initViews();
        checkLocPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // An empty result means the permission request was interrupted, and then nothing
                // is done.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        workWithGrantedPermission();
                    } else {
                        // The snackbar stays until acted on. Its action opens this app's system
                        // settings page, with request code 102.
                        Snackbar snack = Snackbar.make(mContentView, LanguageLoader.getInstance().get(getActivity(), R.string.active_loc_permission), Snackbar.LENGTH_INDEFINITE)
                                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.green))
                                .setAction(LanguageLoader.getInstance().get(getActivity(), R.string.active), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
                                            startActivityForResult(intent, 102);
                                        } catch (Exception e) {
                                            // Reached for example when getActivity returns null
                                            // after the fragment has been detached.
                                            Common.logError("wazyError", "Error snackbar action");
                                        }
                                    }
                                });

                        ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                        snack.show();
                    }
                }
                break;
            default:
                break;
        }
    }


    private void workWithGrantedPermission() {

        mGoogleApiClient.connect();

        try {
            // Recreated if missing. show can throw once the activity is gone, so failures are only
            // logged.
            if (mLoadingDialog == null)
            {
                mLoadingDialog = LoadingDialog.get(getActivity(), R.string.getting_pos, R.raw.gps);
                mLoadingDialog.setCancelable(false);
            }
            mLoadingDialog.show();
        }catch (Exception e){
            Log.e("wazypark", e.toString());
        }

        // setMyLocationEnabled needs the location permission, and this method is reached from the
        // permission result only after a grant. Zoom, compass, my-location and toolbar controls
        // are turned off, and marker and map events go to this fragment.
        if (mMap != null) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);

            mMap.setOnMarkerClickListener(this);
            mMap.setInfoWindowAdapter(this);
            mMap.setOnInfoWindowClickListener(this);
            mMap.setOnMapClickListener(this);
        }
    }

    /**
     * Both intervals are in milliseconds: updates every 10000 ms (10 s), never faster than 5000 ms
     * (5 s).
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(10000);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(5000);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Runs from onMapReady and each time replaces the loading dialog created in onCreateView. Each
     * lookup assumes the layout has that id; a missing one fails on the following
     * setOnClickListener.
     */
    private void initViews() {
        mContentView = mRootView.findViewById(R.id.container);
        mLoadingDialog = LoadingDialog.get(getActivity(), R.string.getting_pos, R.raw.gps);
        mLoadingDialog.setCancelable(false);

        mMenu = (FloatingActionButton) mRootView.findViewById(R.id.menu_bt);
        mMenu.setOnClickListener(mOnClickListener);

        mInfo = (FloatingActionButton) mRootView.findViewById(R.id.info);
        mInfo.setOnClickListener(mOnClickListener);

        mSearchBt = (FloatingActionButton) mRootView.findViewById(R.id.pa_search);
        mSearchBt.setOnClickListener(mOnClickListener);

        mHome = (FloatingActionButton) mRootView.findViewById(R.id.pa_home);
        mHome.setOnClickListener(mOnClickListener);

        mMore = (FloatingActionButton) mRootView.findViewById(R.id.pa_more);
        mMore.setOnClickListener(mOnClickListener);

        mPositionMDelete = (ImageButton) mRootView.findViewById(R.id.pm_delete);
        mPositionMDelete.setOnClickListener(mOnClickListener);

        mSearchDelete = (ImageButton) mRootView.findViewById(R.id.search_delete);
        mSearchDelete.setOnClickListener(mOnClickListener);

        mMyLoc = (FloatingActionButton) mRootView.findViewById(R.id.my_pos_bt);
        mMyLoc.setOnClickListener(mOnClickListener);

        mMyCars = (FloatingActionButton) mRootView.findViewById(R.id.my_car_bt);
        mMyCars.setOnClickListener(mOnClickListener);

        mMarkerManual = (ImageView) mRootView.findViewById(R.id.marker);

        mRelButtons = (RelativeLayout) mRootView.findViewById(R.id.rel_buttons);
        // This is the same params object the layout holds, so editing it would move the buttons
        // directly. mSearchParams is a separate copy that pins the group to the bottom-right with
        // margins of 0, 35, 35 and 35 pixels (left, top, right, bottom).
        mOriginalParams = (RelativeLayout.LayoutParams) mRelButtons.getLayoutParams();
        mSearchParams = new RelativeLayout.LayoutParams(mRelButtons.getLayoutParams());
        mSearchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSearchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mSearchParams.setMargins(0, 35, 35, 35);

        mWalk = (FloatingActionButton) mRootView.findViewById(R.id.walk_bt);
        mWalk.setOnClickListener(mOnClickListener);

        mRoutes = (FloatingActionButton) mRootView.findViewById(R.id.routes_bt);
        mRoutes.setOnClickListener(mOnClickListener);

        mCancel = (FloatingActionButton) mRootView.findViewById(R.id.cancel_bt);
        mCancel.setOnClickListener(mOnClickListener);

        mPark = (Button) mRootView.findViewById(R.id.pa_park);
        mPark.setOnClickListener(mOnClickListener);

        mParkMe = (Button) mRootView.findViewById(R.id.pa_park_me);
        mParkMe.setOnClickListener(mOnClickListener);

        mUnPark = (Button) mRootView.findViewById(R.id.pa_unpark);
        mUnPark.setOnClickListener(mOnClickListener);

        mUnParkNow = (Button) mRootView.findViewById(R.id.up_button_now);
        mUnParkNow.setOnClickListener(mOnClickListener);

        mUnParkFive = (Button) mRootView.findViewById(R.id.up_button_five);
        mUnParkFive.setOnClickListener(mOnClickListener);

        mUnParkTen = (Button) mRootView.findViewById(R.id.up_button_ten);
        mUnParkTen.setOnClickListener(mOnClickListener);

        mUnParkVehicle = (Button) mRootView.findViewById(R.id.up_button_vehicle);
        mUnParkVehicle.setOnClickListener(mOnClickListener);

        mUnParkGPS = (Button) mRootView.findViewById(R.id.up_button_gps);
        mUnParkGPS.setOnClickListener(mOnClickListener);

        mRecalculate = (FloatingActionButton) mRootView.findViewById(R.id.fab);
        mRecalculate.setOnClickListener(mOnClickListener);

        mSearchImg = (ImageView) mRootView.findViewById(R.id.im_search);
        mSearchImg.setOnClickListener(mOnClickListener);

        mLinPark = (LinearLayout) mRootView.findViewById(R.id.lin_bottom_p);
        mLinParkMe = (LinearLayout) mRootView.findViewById(R.id.lin_bottom_park_me);
        mLinUnPark = (LinearLayout) mRootView.findViewById(R.id.lin_bottom_up);
        mLinUnParkWhere = (LinearLayout) mRootView.findViewById(R.id.lin_bottom_up_where);
        mLinPosition = (LinearLayout) mRootView.findViewById(R.id.lin_pm);
        mLinSearch = (LinearLayout) mRootView.findViewById(R.id.lin_search);
        mRelBottom = (RelativeLayout) mRootView.findViewById(R.id.lin_bottom);

        mLinMore = (LinearLayout) mRootView.findViewById(R.id.lin_more);
        mLinMore.setOnClickListener(mOnClickListener);

        mLinGu = (LinearLayout) mRootView.findViewById(R.id.lin_gu);
        mLinGu.setOnClickListener(mOnClickListener);

        mLinPremiumInfo = (LinearLayout) mRootView.findViewById(R.id.lin_premium);
        mLinPremiumInfo.setOnClickListener(mOnClickListener);

        mLinPremium = (LinearLayout) mRootView.findViewById(R.id.premium_new);
        mLinParking = (LinearLayout) mRootView.findViewById(R.id.parking_new);

        mCoordRoute = (CoordinatorLayout) mRootView.findViewById(R.id.coord_route);
        mPercent = (TextView) mRootView.findViewById(R.id.percent);
        mTxtIndications = (TextView) mRootView.findViewById(R.id.indication);
        mTxtDistanceIndication = (TextView) mRootView.findViewById(R.id.indication_distance);

        mStepIcon = (ImageView) mRootView.findViewById(R.id.indication_icon);

        mTxtCar = (TextView) mRootView.findViewById(R.id.txt_car_default);
        mTxtCar.setOnClickListener(mOnClickListener);

        mEditSearch = (EditText) mRootView.findViewById(R.id.edit_search);

        try {
            // If the font cannot be loaded, the search field keeps its default typeface.
            Typeface generalFont = Typeface.createFromAsset(getActivity().getAssets(), "ArialNarrowBold.ttf");
            mEditSearch.setTypeface(generalFont);
        }catch (Exception e){
            Common.logError("wazypark", "getActivity == null can't get assets");
        }

        // Only the search action is consumed (returns true). Other editor actions return false and
        // get the default handling.
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The previous search marker is dropped before each new search.
                    mSearchMarker = null;
                    makeSearch();
                    ret = true;
                }
                return ret;
            }
        });

        // mDrawerLayout is set in onMapReady just before this method runs, so a drawer left open
        // is closed once the map appears.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        }

        try {
            // Without an activity, fixed Spanish texts are used in place of the string resources.
            // If building the dialog throws, mDialogVehicles keeps its previous value.
            if(getActivity() != null) {
                mDialogVehicles = ListDialog.get(getActivity().getString(R.string.vs_title), getActivity().getString(R.string.vs_subtitle), 1, 1,
                        LanguageLoader.getInstance().get(getString(R.string.p_add_vehicle)));
            }
            else
            {
                mDialogVehicles = ListDialog.get("Tus vehículos", "Selecciona el vehiculo por defecto con el que deseas Aparcar y Desaparcar", 1, 1, "Añadir vehículo");
            }
        } catch ( Exception e ) {
            Common.logError("Error", "dialogVehicles is null");
        }
        // The subtitle is null, and the target request code 11 equals the dialog id.
        mDialogAddress = ListDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.search), null, 11, 1);
        mDialogAddress.setTargetFragment(this, 11);

        mPoints = (TextView) mRootView.findViewById(R.id.points);
        mRelPoints = (RelativeLayout)mRootView.findViewById(R.id.rel_points);
        mRelTop = (RelativeLayout)mRootView.findViewById(R.id.rel_top);
        mPremium = (ImageButton) mRootView.findViewById(R.id.premium_park);
        mPremium.setOnClickListener(mOnClickListener);
    }

}
