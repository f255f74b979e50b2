/*
 * Shows a map of parking spots and other points of interest fetched from a REST service around the
 * user's fused location, and lets the user park or unpark a vehicle, search an address and follow
 * a spoken turn-by-turn route. Control starts in onCreate, which builds the GoogleApiClient;
 * onViewCreated starts the MapView, onMapReady binds views and checks permission, and a granted
 * permission connects the client so onConnected can read the last location and request sites. Site
 * responses go through mConnListener or mConnSearchListener to prepareMap and addPois, which
 * redraw the map and fill mSiteMarkerMap so marker clicks and info windows can find their POI
 * objects. Later fixes arrive in onLocationChanged and workWithLocation, which refresh sites after
 * larger moves or drive route guidance. Shared flags (mCase, mSearch, mRouteRequest,
 * mSitesRequested, mNewPosition) decide what onResume, the listeners and the click handlers do
 * next.
 */
package com.welmelio.wazypark.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.framework.library.util.Functions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welmelio.storagemanager.StorageManager;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.adapter.AdapterListAddressDialog;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyCoord;
import com.welmelio.wazypark.connection.bodyrequest.BodyPark;
import com.welmelio.wazypark.connection.bodyrequest.BodyUnpark;
import com.welmelio.wazypark.connection.response.RespDirections;
import com.welmelio.wazypark.connection.response.RespInterestPremium;
import com.welmelio.wazypark.connection.response.RespSites;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.connection.response.RespUnparking;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesLimitDialog;
import com.welmelio.wazypark.geo.GeoUtils;
import com.welmelio.wazypark.model.AlertSite;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.ObjetoPoi;
import com.welmelio.wazypark.model.ParkingSite;
import com.welmelio.wazypark.model.PetrolStationSite;
import com.welmelio.wazypark.model.Site;
import com.welmelio.wazypark.model.SiteLine;
import com.welmelio.wazypark.model.SitePremium;
import com.welmelio.wazypark.model.SitePremiumSearch;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.ConnConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SitesMirrorFragment extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        AlertDialog.OnClickListenerDialogFactory, LocationListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter, ListDialog.ListDialogFactory,
        GoogleMap.OnInfoWindowClickListener, ListDialog.ListDialogCancelFactory,
        AlertDialog.OnCancelListenerDialogFactory, RoutesDialog.OnClickListenerDialogFactory,
        RoutesDialog.OnCancelListenerDialogFactory, RoutesLimitDialog.OnClickListenerDialogFactory, RoutesLimitDialog.OnCancelListenerDialogFactory {

    // RESULTS DIALOG
    private static final int RQ_LEGEND = 2;
    /**
     * Request code shared by the GPS-off dialog and the location settings screen it opens, so
     * returning from settings lands in onActivityResult, which checks the providers again.
     */
    private static final int RQ_ALERT_LOCATION = 4;
    /**
     * Request code of mDialog, the dialog the location watchdog shows when no position arrives in
     * time; its buttons are routed through getClickListener(AlertDialog).
     */
    private static final int RQ_TIMEOUT = 5;
    /**
     * Request code of the vehicle list dialog; getAdapter and getItemClickListener switch on it to
     * supply the vehicle adapter and mVehiclesItemListener.
     */
    private static final int RQ_VEHICLES = 1;
    /**
     * Request code of the address picker that is shown when the geocoder returns several
     * candidates for a typed or spoken search.
     */
    private static final int RQ_ADDRESS = 11;
    /**
     * Request code of the speech recognizer started by touching the search field; the recognized
     * text comes back through onActivityResult.
     */
    private static final int RQ_SPEECH = 50;


    /**
     * Assigned only in onMapReady; most map methods dereference it without a null check, so they
     * must not run before the map is ready.
     */
    GoogleMap mMap;

    // FRAGMENT VIEW
    View mRootView;
    MapView mapView;
    /**
     * Panel holding the turn-by-turn indications; routeMode expands it and restart collapses it.
     */
    CoordinatorLayout mCoordRoute;

    // LINEAR LAYOUTS
    LinearLayout mLinPark;
    /**
     * Search bar that searchPos expands and restart collapses; restart looks it up again by id
     * before checking its visibility.
     */
    LinearLayout mLinSearch;
    /**
     * Copy of the button group's layout params, aligned bottom-right with 35 px margins, applied
     * while mSearch is true.
     */
    private RelativeLayout.LayoutParams mSearchParams;

    /**
     * The button group's own layout params object captured in initViews; restart and the
     * non-search branches put it back to undo mSearchParams.
     */
    private RelativeLayout.LayoutParams mOriginalParams;

    // RELATIVES LAYOUTS
    RelativeLayout mRelButtons;
    RelativeLayout mRelTop;
    RelativeLayout mRelBottom;
    // CONTROLS
    private boolean mSavedInstanceState = false;
    /**
     * Root container used as the anchor view for the snackbar that asks the user to grant location
     * permission.
     */
    View mContentView;

    FloatingActionButton mInfo;
    FloatingActionButton mSearchBt;
    ImageButton mSearchDelete;
    FloatingActionButton mRecalculate;
    FloatingActionButton mRoutes;
    FloatingActionButton mCancel;
    FloatingActionButton mMyLoc;

    ImageView mSearchImg;

    /**
     * Platform progress dialog shown while waiting for a position or a route; it is shown and
     * dismissed from many flows, and dismiss calls are wrapped in try/catch.
     */
    private android.app.AlertDialog mLoadingDialog;
    /**
     * Timeout dialog shown by mRunnableLoc when no position is known 20 seconds after connecting;
     * prepareMap and GeoTask dismiss it once data or a location exists.
     */
    private AlertDialog mDialog;
    /**
     * Dialog asking the user to turn location providers on; shown by tryLocationUpdates, or from
     * onResume when mShowLocDialog was set.
     */
    private AlertDialog mLocationDialog;
    /**
     * Area information dialog; the info button shows it, and the first park tap shows it with
     * setHow(true) instead of parking.
     */
    private AlertDialog mAlertArea;

    /**
     * Set in onActivityResult when providers are still off; onResume consumes it and shows
     * mLocationDialog, where showing a fragment dialog is possible.
     */
    private boolean mShowLocDialog = false;
    /**
     * Set in onActivityResult after providers come back on so onResume shows the loading dialog
     * while the new client connects.
     */
    private boolean mShowLoading = false;
    private RoutesDialog mAlertRoutes;
    /**
     * When true the next accepted fix recenters the map, reverse-geocodes the position and
     * requests sites. It starts true so the first fix triggers a load.
     */
    private boolean mNewPosition = true;
    /**
     * True while a route is being followed; location fixes then drive the camera and step guidance
     * instead of site refreshes.
     */
    private boolean mRouteRequest = false;
    Button mPark;
    Button mUnPark;
    TextView mTxtIndications;
    TextView mTxtDistanceIndication;
    ImageView mStepIcon;
    TextView mTxtCar;
    TextView mPoints;
    RelativeLayout mRelPoints;
    /**
     * Set when a parking or petrol station marker opens its detail activity; onResume then
     * rebuilds the client and checks permission again.
     */
    private boolean mPoiClicked = false;
    EditText mEditSearch;
    private ListDialog mDialogAddress;
    /**
     * True while the search bar is in use; it hides the car label, keeps location updates off and
     * changes several layout choices.
     */
    private boolean mSearch = false;
    /**
     * Set before each GetSites request and cleared by both site listeners; callers test it so a
     * fix, an animation end or a park result does not start a second request while one is pending.
     */
    private boolean mSitesRequested = false;
    private TextToSpeech mTts;
    /**
     * Camera zoom used when centering on the user and framing a route; a camera-move listener
     * installed by workWithRoute keeps it in step with user zooming.
     */
    private float mZoom = 15;
    /**
     * Latest accepted position; null until a fix is known, and most actions show the a_location_ko
     * alert instead of running while it is null.
     */
    private LatLng mMyLocation;

    /**
     * Geocoded address of the current search; mConnSearchListener places the search pin there when
     * no pin was dragged yet.
     */
    private Address mSearchAddress;
    private RoutesLimitDialog mAlertRoutesLimit;

    // CONNECTION

    RespSites mResp;
    /**
     * Directions response; navigation uses only the steps of the first leg of the first route.
     */
    private RespDirections mRespDirections;
    /**
     * Geocoder candidates listed by the address dialog's adapter when a search is ambiguous.
     */
    private List<Address> mDirections;
    /**
     * Request body for GetSites near the user; its coordinates are refreshed in onConnected and on
     * each new position.
     */
    BodyCoord mBodySites;
    /**
     * Request body for unparking; workWithLocation keeps its coordinates current on every accepted
     * fix.
     */
    BodyUnpark mBodyUnpark;
    /**
     * Bounds of the decoded route polyline, used to frame the whole route before zooming in.
     */
    LatLngBounds mLatLngBounds;
    /**
     * Request code for the runtime location permission dialog handled in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION = 101;
    /**
     * Request code for the app details settings screen opened from the snackbar; returning checks
     * permission again.
     */
    private static final int PERMISSION_RESULT = 102;

    // ANIMATIONS
    Animation mAnimScale;
    Animation mAnimExpand;
    Animation mAnimExpandV;
    Animation mAnimShrink;
    Animation mAnimShrinkV;
    Animation mAnimPoints;
    Animation mAnimSlideLeft;
    Animation mAnimSlideRight;

    // CONNECTION
    ArrayList<Vehicle> mVehicles;
    /**
     * Vehicles flagged as positioned; rebuilt empty on each prepareMap call and drawn by addPois
     * as car or motorbike markers.
     */
    ArrayList<Vehicle> mVehiclesPos;
    /**
     * Copy of the vehicle list backing the vehicle selection dialog's adapter.
     */
    ArrayList<ObjetoFilter> mVehiclesD;
    /**
     * Vehicle marked as default (getMyDefault() == 1), also stored under "myDefaultVehicle"; park
     * and unpark fall back to it when no parkable marker is selected.
     */
    Vehicle mDefaultVehicle;
    /**
     * POI of the most recently clicked marker or opened info window; routes, park, unpark and the
     * routes dialog act on it.
     */
    ObjetoPoi mMarkerActual;
    /**
     * Maps each marker on the map to its POI object; addPois replaces it after clearing the map,
     * so clicks and info windows resolve only markers from the latest draw.
     */
    private ArrayMap<Marker, ObjetoPoi> mSiteMarkerMap;
    /**
     * Draggable pin placed by a search; getInfoWindow recognizes it by exact position, and
     * clearing it to null makes the next search place a fresh pin at the address.
     */
    Marker mSearchMarker;

    /**
     * Last marker added by addMarker or addMarkerBitmap, kept so it can be animated and registered
     * in mSiteMarkerMap.
     */
    Marker mMarker;
    /**
     * Logged-in user read from storage under "storage_user"; null means no login, and actions that
     * need an account call noLogin.
     */
    User mUser;


    // GOOGLE API
    private GoogleApiClient mGoogleApiClient;

    // LOCATION
    protected LocationRequest mLocationRequest;
    /**
     * Set only from the fused provider's last known location in onConnected; workWithLocation uses
     * whether it is null to decide between zooming and plain recentering.
     */
    protected Location mCurrentLocation;
    /**
     * Position at the last site refresh; a logged-in user moving 50 m or more from it outside
     * route mode triggers a new refresh.
     */
    protected Location mLastConnLocation;
    /**
     * Location update intervals in milliseconds (5 s fastest, 10 s normal), applied by
     * createLocationRequest.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Directions helper created lazily the first time a route is available.
     */
    private GeoUtils mGeoUtils;
    /**
     * Custom toast shown on top when a site response has no regular or premium sites.
     */
    private Toast mToast;
    /**
     * Pending UI flow: onResume switches on it, dialogs and routes set it, and it is saved in
     * onSaveInstanceState so the flow survives recreation.
     */
    private int mCase = 0;
    /**
     * Index of the current step in the route's first leg; advanced when the user gets within 115 m
     * of the step's end, reset to 0 on a new or cancelled route.
     */
    private int mSteps = 0;
    /**
     * Written by getInfoContents (true only for a logged-in user within 75 m of a regular site)
     * and read by onInfoWindowClick to allow the OccupySite request.
     */
    private boolean mCanBeOcupped;

    /**
     * Retained instance so fields such as the client, responses and dialogs survive configuration
     * changes; the client is built here because onResume, onPause and onStop dereference it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        MapsInitializer.initialize(getContext());
        mUser = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
        mBodySites = new BodyCoord();
        mBodyUnpark = new BodyUnpark();
        buildGoogleApiClient();
    }

    /**
     * Replaces any previous client with a new one that reports to this fragment; onActivityResult
     * and onResume call it again before reconnecting.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i("wazypark", "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * High-accuracy request every 10 s, accepting updates as often as every 5 s.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Animations are loaded on every view creation, but the toast, the points animation listener
     * and the location dialogs are built only when there is no saved state, since the retained
     * instance keeps them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sites_mirror, container, false);
        // ANIMATIONS
        mAnimScale = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale);
        mAnimExpand = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_expand);
        mAnimExpandV = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_expand_vertical);
        mAnimShrink = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_shrink);
        mAnimShrinkV = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_shrink_vertical);
        mAnimPoints = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_points);
        mAnimSlideRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
        mAnimSlideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
        if (savedInstanceState == null) {


            // TOAST REQUEST NO_SITES
            View layout = inflater.inflate(R.layout.toast_no_sites, (ViewGroup) mRootView.findViewById(R.id.toast_layout));
            mToast = new Toast(getActivity());
            mToast.setView(layout);
            mToast.setDuration(Toast.LENGTH_LONG);

            mToast.setGravity(Gravity.TOP, 0, 0);
            // The "+points" animation follows a successful unpark or occupy; when it ends the
            // panel hides and the map recenters on the user and reloads sites if no request is
            // pending.
            mAnimPoints.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        mRelPoints.setVisibility(View.GONE);
                        if (mMyLocation != null) {
                            Location l = new Location("");
                            l.setLatitude(mMyLocation.latitude);
                            l.setLongitude(mMyLocation.longitude);
                            // Reverse-geocodes the current position in the background; GeoTask
                            // stores the country code in preferences.
                            GeoTask geo = new GeoTask(GeoTask.OP_COUNTRY, getActivity(), "", l);
                            geo.execute();
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.latitude, mMyLocation.longitude), 15));
                            if (!mSitesRequested)
                                makeSitesConn(mBodySites, mConnListener);
                        }
                    } catch (Exception e) {
                        Log.e("wazypark", e.toString());
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // DIALOGS
            mLoadingDialog = LoadingDialog.get(getActivity(), R.string.getting_pos, R.raw.gps);
            mLoadingDialog.setCancelable(false);


            // Target fragment lets the dialog fetch its button listener from
            // getClickListener(AlertDialog) with this request code.
            mLocationDialog = AlertDialog.get(getString(R.string.a_gps_off), RQ_ALERT_LOCATION, 1);
            mLocationDialog.setPossitiveText(getString(R.string.s_title));
            mLocationDialog.setCancelable(false);
            mLocationDialog.setTargetFragment(SitesMirrorFragment.this, RQ_ALERT_LOCATION);

            mDialog = AlertDialog.get(getString(R.string.a_location_ko), RQ_TIMEOUT, 1);
            mDialog.setPossitiveText(getString(R.string.s_title));
            mDialog.setCancelable(false);
            mDialog.setTargetFragment(SitesMirrorFragment.this, RQ_TIMEOUT);


            setHasOptionsMenu(false);

        }
        // The area and route dialogs are created on every view creation, outside the saved-state
        // check.
        mAlertArea = AlertDialog.get(2, 2);
        mAlertRoutes = RoutesDialog.get();
        mAlertRoutesLimit = RoutesLimitDialog.get();
        return mRootView;

    }

    /**
     * Records whether the view is being restored, which later decides in onConnected and
     * prepareMap whether cached data and the selected marker are kept.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSavedInstanceState = savedInstanceState != null;
        mapView = (MapView) mRootView.findViewById(R.id.map);
        if (mapView != null) {
            // Initialise the MapView
            mapView.onCreate(null);
            mapView.onResume();
            // Set the map ready callback to receive the GoogleMap object
            mapView.getMapAsync(this);
        }
    }

    /**
     * Views are bound before the permission check because the permission flow and the connection
     * callbacks use them.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        initViews();
        checkLocPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // grantResults can be empty if the request was interrupted, and then nothing
                // happens. Either entry, fine or coarse location, is enough to connect.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                        workWithGrantedPermission();
                    } else {
                        // Permission was denied: an indefinite snackbar offers to open the app's
                        // settings page, and returning with PERMISSION_RESULT checks permission
                        // again.
                        Snackbar snack = Snackbar.make(mContentView, LanguageLoader.getInstance().get(getActivity(),
                                R.string.active_loc_permission), Snackbar.LENGTH_INDEFINITE)
                                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.green))
                                .setAction(LanguageLoader.getInstance().get(getActivity(), R.string.active), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", getActivity().getPackageName(), null));
                                            startActivityForResult(intent, PERMISSION_RESULT);
                                        } catch (Exception e) {
                                            Common.logError("wazyError", "Error snackbar action");
                                        }
                                    }
                                });
                        ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                        snack.show();
                    }
                }
                break;
        }
    }

    /**
     * Runs once location permission is held: connecting the client leads to onConnected, the
     * loading dialog covers the wait, and the map gets its my-location layer with this fragment as
     * marker, info window and map click handler.
     */
    private void workWithGrantedPermission() {
        mGoogleApiClient.connect();
        try {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog.get(getActivity(), R.string.getting_pos, R.raw.gps);
                mLoadingDialog.setCancelable(false);
            }
            mLoadingDialog.show();
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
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
     * Binds every control, routing all clicks through mOnClickListener to onClickB, and builds the
     * vehicle and address dialogs whose adapters come from this fragment's ListDialog callbacks.
     */
    private void initViews() {

        mContentView = mRootView.findViewById(R.id.container);
        mLoadingDialog = LoadingDialog.get(getActivity(), R.string.getting_pos, R.raw.gps);
        mLoadingDialog.setCancelable(false);
        mInfo = (FloatingActionButton) mRootView.findViewById(R.id.info);
        mInfo.setOnClickListener(mOnClickListener);
        mSearchBt = (FloatingActionButton) mRootView.findViewById(R.id.pa_search);
        mSearchBt.setOnClickListener(mOnClickListener);
        mSearchDelete = (ImageButton) mRootView.findViewById(R.id.search_delete);
        mSearchDelete.setOnClickListener(mOnClickListener);
        mMyLoc = (FloatingActionButton) mRootView.findViewById(R.id.my_pos_bt);
        mMyLoc.setOnClickListener(mOnClickListener);
        mRelButtons = (RelativeLayout) mRootView.findViewById(R.id.rel_buttons);
        // mOriginalParams is the live params object, while mSearchParams is a new copy with extra
        // rules, so the two can be swapped.
        mOriginalParams = (RelativeLayout.LayoutParams) mRelButtons.getLayoutParams();
        mSearchParams = new RelativeLayout.LayoutParams(mRelButtons.getLayoutParams());
        mSearchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSearchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mSearchParams.setMargins(0, 35, 35, 35);
        mRoutes = (FloatingActionButton) mRootView.findViewById(R.id.routes_bt);
        mRoutes.setOnClickListener(mOnClickListener);
        mCancel = (FloatingActionButton) mRootView.findViewById(R.id.cancel_bt);
        mCancel.setOnClickListener(mOnClickListener);
        mPark = (Button) mRootView.findViewById(R.id.pa_park);
        mPark.setOnClickListener(mOnClickListener);
        mUnPark = (Button) mRootView.findViewById(R.id.pa_unpark);
        mUnPark.setOnClickListener(mOnClickListener);
        mRecalculate = (FloatingActionButton) mRootView.findViewById(R.id.fab);
        mRecalculate.setOnClickListener(mOnClickListener);
        mSearchImg = (ImageView) mRootView.findViewById(R.id.im_search);
        mSearchImg.setOnClickListener(mOnClickListener);
        mLinPark = (LinearLayout) mRootView.findViewById(R.id.lin_bottom_p);
        mLinSearch = (LinearLayout) mRootView.findViewById(R.id.lin_search);
        mRelBottom = (RelativeLayout) mRootView.findViewById(R.id.lin_bottom);
        mCoordRoute = (CoordinatorLayout) mRootView.findViewById(R.id.coord_route);
        mTxtIndications = (TextView) mRootView.findViewById(R.id.indication);
        mTxtDistanceIndication = (TextView) mRootView.findViewById(R.id.indication_distance);
        mStepIcon = (ImageView) mRootView.findViewById(R.id.indication_icon);
        mTxtCar = (TextView) mRootView.findViewById(R.id.txt_car_default);
        mTxtCar.setOnClickListener(mOnClickListener);
        mEditSearch = (EditText) mRootView.findViewById(R.id.edit_search);
        try {
            // Failure to load the font is only logged, leaving the default typeface.
            Typeface generalFont = Typeface.createFromAsset(getActivity().getAssets(), "ArialNarrowBold.ttf");
            mEditSearch.setTypeface(generalFont);
        } catch (Exception e1) {
            Common.logError("wazypark", "getActivity == null can't get assets");
        }

        // The keyboard search action clears the previous pin so the new result gets a pin at its
        // own address.
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchMarker = null;
                    makeSearch();
                    handled = true;
                }
                return handled;
            }
        });
        // Any touch-down on the field launches free-form speech recognition in Spanish asking for
        // one result; returning false still lets the field handle the touch.
        mEditSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    int REQUEST_CODE = 1;
                    String DIALOG_TEXT = LanguageLoader.getInstance().get(getString(R.string.speak_now));
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, DIALOG_TEXT);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, REQUEST_CODE);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-ES");

                    startActivityForResult(intent, RQ_SPEECH);

                }
                return false;
            }
        });

        // Without an activity the dialog gets fixed Spanish literals instead of resource strings.
        try {
            if (getActivity() != null) {
                mDialogVehicles = ListDialog.get(getActivity().getString(R.string.vs_title), getActivity().getString(R.string.vs_subtitle), RQ_VEHICLES, 1,
                        LanguageLoader.getInstance().get(getString(R.string.p_add_vehicle)));
            } else {
                mDialogVehicles = ListDialog.get("Tus vehículos", "Selecciona el vehiculo por defecto con el que deseas Aparcar y Desaparcar", RQ_VEHICLES, 1,
                        "Añadir vehículo");
            }
        } catch (Exception e1) {
            Common.logError("Error", "dialogVehicles is null");
        }

        // Targets this fragment so the dialog's adapter and item clicks come from getAdapter and
        // getItemClickListener with RQ_ADDRESS.
        mDialogAddress = ListDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.search), null, RQ_ADDRESS, 1);
        mDialogAddress.setTargetFragment(SitesMirrorFragment.this, RQ_ADDRESS);



        mPoints = (TextView) mRootView.findViewById(R.id.points);
        mRelPoints = (RelativeLayout) mRootView.findViewById(R.id.rel_points);
        mRelTop = (RelativeLayout) mRootView.findViewById(R.id.rel_top);
    }

    /**
     * Supplies button handlers to an AlertDialog by its request code; codes other than RQ_LEGEND,
     * RQ_TIMEOUT and RQ_ALERT_LOCATION get null.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener listener = null;
        switch (dialog.getRequestCode()) {


            // RQ_LEGEND is the no-sites dialog from a search; its close button redraws the sites
            // of the last regular response.
            case RQ_LEGEND:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.remember:
                                mCase = 0;
                                Common.analytics(getActivity(), Events.EVENT_HOME_PUNTOS, new ArrayMap<String, String>());
                                Common.showAlertSimple(getActivity(), R.string.function_not_allowed_driving, getChildFragmentManager(), 0);
                                break;
                            case R.id.close:
                                mCase = 0;
                                addPois(mResp);
                                break;
                        }
                    }
                };
                break;
            // Both buttons of the timeout dialog dismiss the loading dialog; the positive one also
            // opens location settings with RQ_ALERT_LOCATION so the return is handled like the
            // GPS-off dialog.
            case RQ_TIMEOUT:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.negative:
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }

                                break;
                            case R.id.possitive:
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, RQ_ALERT_LOCATION);
                                break;

                        }
                    }
                };
                break;
            case RQ_ALERT_LOCATION:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.negative:
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }

                                break;
                            case R.id.possitive:
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, RQ_ALERT_LOCATION);
                                break;

                        }
                    }
                };
                break;
        }
        return listener;
    }

    /**
     * Handles returns from location settings, speech recognition and the app settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RQ_ALERT_LOCATION:
                // With providers on again the client is rebuilt and connected, the loading dialog
                // is flagged for onResume, and the 20 s watchdog restarts; otherwise onResume
                // shows the GPS-off dialog again.
                if (Common.checkLocationProviders(getActivity())) {
                    buildGoogleApiClient();
                    mGoogleApiClient.connect();
                    mShowLoading = true;
                    mHandlerLoc.removeCallbacks(mRunnableLoc);
                    mHandlerLoc.postDelayed(mRunnableLoc, 20000);
                } else {
                    mShowLocDialog = true;
                }
                break;
            case RQ_SPEECH:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first recognition result is used, matching the single result
                    // requested; it becomes the search text and starts a new search.
                    String resultSpeech = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
                    mEditSearch.setText(resultSpeech);
                    mSearchMarker = null;
                    makeSearch();
                }
                break;
            case PERMISSION_RESULT:
                checkLocPermission();
                break;
        }
    }

    /**
     * Shows deferred dialogs, recovers from a detail activity, then runs the flow recorded in
     * mCase, restarts location updates outside search, and one second later reconnects the client
     * if it is disconnected while permission is held.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mShowLocDialog) {
            mShowLocDialog = false;
            if (mLocationDialog != null && !mLocationDialog.isAdded()) {
                mLocationDialog.show(getFragmentManager(), "");
            }
        } else if (mShowLoading) {
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
        // MAPA
        if (mMap != null && mPoiClicked) {
            mPoiClicked = false;
            buildGoogleApiClient();
            checkLocPermission();
        }
        Handler h = new Handler();
        // Case 0 auto-dismisses a lingering loading dialog after 6 s; 5 re-enters search mode; 7
        // reconnects the client and resets mCase; 8 resumes following the route after 500 ms; 9
        // closes the loading dialog left by the routes-limit flow.
        switch (mCase) {
            case 0:
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                mLoadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Common.logError(e.toString());
                        }
                    }
                }, 6000);
                break;
            case 5:
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchMode();
                    }
                }, 300);
                break;
            case 7:
                mCase = 0;
                try {
                    if ((ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                            mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                        mMap.setMyLocationEnabled(true);
                    }
                } catch (Exception e) {
                    System.out.println("Error wazypark sites");
                }
                break;
            case 8:
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRouteRequest = true;
                        workWithRoute();
                    }
                }, 500);
                break;
            case 9:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && !mSearch) {
            startLocationUpdates();
        }

        try {
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if ((ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                                mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.connect();
                            mMap.setMyLocationEnabled(true);
                        }
                    } catch (Exception e) {
                        System.out.println("Error wazypark sites");
                    }
                }
            }, 1000);
        } catch (Exception e) {
            System.out.println("Error wazypark sites");
        }
    }

    /**
     * Either fine or coarse permission is enough; only when both are missing are both requested,
     * with the result handled in onRequestPermissionsResult.
     */
    private void checkLocPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
        } else {
            workWithGrantedPermission();
        }
    }

    /**
     * Uses the last known location to center the map and load sites; when none is cached only the
     * updates and the watchdog are started.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation != null) {
            mLastConnLocation = mCurrentLocation;
            mMyLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            mLoadingDialog.dismiss();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.latitude, mMyLocation.longitude), mZoom));
            mBodySites.setxCoord((float) mMyLocation.latitude);
            mBodySites.setyCoord((float) mMyLocation.longitude);
            Location l = new Location("");
            l.setLatitude(mMyLocation.latitude);
            l.setLongitude(mMyLocation.longitude);
            GeoTask geo = new GeoTask(GeoTask.OP_COUNTRY, getActivity(), "", l);
            geo.execute();

            // Restored view: outside search, sites are requested only if nothing is pending or
            // cached, else the cached response is drawn. Fresh view: request when nothing is
            // pending or cached; draw if a request is pending; request again if only a cached
            // response exists.
            if (mSavedInstanceState) {
                if (!mSearch) {
                    if (!mSitesRequested && mResp == null) {
                        mNewPosition = false;
                        makeSitesConn(mBodySites, mConnListener);
                    } else {
                        prepareMap();
                    }
                }
            } else {
                if (!mSitesRequested && mResp == null) {
                    mNewPosition = false;
                    makeSitesConn(mBodySites, mConnListener);
                } else if (mSitesRequested) {
                    prepareMap();
                } else {
                    makeSitesConn(mBodySites, mConnListener);
                }

            }
        }
        tryLocationUpdates();
    }

    /**
     * Starts updates when providers are on and arms the 20 s watchdog that either reports the
     * timeout or finishes setup; with providers off it shows the GPS-off dialog instead.
     */
    private void tryLocationUpdates() {
        if (getActivity() != null) {
            if (Common.checkLocationProviders(getActivity())) {
                if (mGoogleApiClient.isConnected()) {
                    startLocationUpdates();
                }
                mHandlerLoc.removeCallbacks(mRunnableLoc);
                mHandlerLoc.postDelayed(mRunnableLoc, 20000);
            } else {
                if (mLocationDialog != null && !mLocationDialog.isAdded()) {
                    mLocationDialog.show(getFragmentManager(), "");
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Stops speech, turns off the my-location layer, removes location updates and disconnects the
     * client.
     */
    @Override
    public void onStop() {
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        super.onStop();
        if (mMap != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(false);
        }
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
    }

    /**
     * Removes the pending watchdog so it cannot run after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        mHandlerLoc.removeCallbacks(mRunnableLoc);
        super.onDestroy();
    }

    /**
     * Fixes without an accuracy value or with accuracy of 60 m or worse are dropped; errors while
     * handling a fix are only logged.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            if (location.hasAccuracy() && location.getAccuracy() < 60) {
                workWithLocation(location);
            }
        } catch (Exception e) {
            Common.logError("wazypark", e.toString());
        }
    }

    /**
     * Moves the camera for a new fix and triggers site refreshes; in route mode it follows the
     * user and advances guidance steps.
     */
    private void workWithLocation(Location location) {
        if (mUser != null) {
            // Example: a logged-in user 62 m from mLastConnLocation outside a route marks a new
            // position; at 40 m nothing is refreshed.
            if (mLastConnLocation != null && mLastConnLocation.distanceTo(location) >= 50 && !mRouteRequest) {
                mLastConnLocation = location;
                mNewPosition = true;
            }
        }
        mMyLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // Route mode tilts the camera 60 degrees along the fix's bearing when one exists, else
        // only recenters.
        if (mRouteRequest) {
            if (location.hasBearing()) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(mMyLocation)
                        .zoom(mZoom)
                        .bearing(location.getBearing())
                        .tilt(60)
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mMyLocation));
            }
            Location myPos = new Location("");
            myPos.setLatitude(mMyLocation.latitude);
            myPos.setLongitude(mMyLocation.longitude);
            Location stepPos = new Location("");
            // Distance is measured to the end of the current step of the first leg of the first
            // route.
            stepPos.setLatitude(mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getEndLocation().getLatitude());
            stepPos.setLongitude(mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getEndLocation().getLongitude());

            float distance = myPos.distanceTo(stepPos);
            // Example: 1534 m shows "1.53 km" with the default locale's decimal separator; 342.7 m
            // shows "342 m".
            if (distance >= 1000) {
                mTxtDistanceIndication.setText(String.format(Locale.getDefault(), "%.2f", distance / 1000) + " km");
            } else {
                mTxtDistanceIndication.setText((int) distance + " m");
            }
            // Within 115 m of the step's end the next step becomes current and is spoken.
            if (distance < 115) {
                mSteps++;
                speakInstructions();
            }

        } else if (mNewPosition) {
            // Before any last known location the camera also zooms to mZoom; afterwards it keeps
            // the user's zoom.
            if (mCurrentLocation == null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMyLocation, mZoom));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mMyLocation));
            }
        }
        // New position: reverse-geocode, remember it as the refresh point, update the request body
        // and request sites unless a request is pending.
        if (mNewPosition) {
            if (getActivity() != null) {
                Location l = new Location("");
                l.setLatitude(mMyLocation.latitude);
                l.setLongitude(mMyLocation.longitude);
                GeoTask geo = new GeoTask(GeoTask.OP_COUNTRY, getActivity(), "", l);
                geo.execute();
            }
            mLastConnLocation = location;
            mNewPosition = false;
            mBodySites.setxCoord((float) mMyLocation.latitude);
            mBodySites.setyCoord((float) mMyLocation.longitude);

            if (!mSitesRequested)
                makeSitesConn(mBodySites, mConnListener);
        }
        // The unpark body always carries the latest position.
        mBodyUnpark.setxCoord((float) mMyLocation.latitude);
        mBodyUnpark.setyCoord((float) mMyLocation.longitude);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Updates stop while paused. onResume, onConnected and clearing a search start them again.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    /**
     * Removing updates needs a connected client, so the call is skipped otherwise.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Callers check that the client is connected; updates arrive in onLocationChanged.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Closes the no-sites dialog found by its tag in the child manager; failures are only logged.
     */
    private void dismissNoSites() {
        try {
            DialogFragment dialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialogNoSites");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } catch (Exception e) {
            Common.logError("wazypark", "Error dismissing dialog");
        }
    }

    /**
     * Rebuilds the positioned-vehicle list and default vehicle from the stored user when there is
     * no response or its status is not 1; with status 1 it resets the UI, takes vehicles from the
     * response and draws all POIs.
     */
    private void prepareMap() {
        mVehiclesPos = new ArrayList<>();
        if (mResp == null) {
            mDefaultVehicle = null;
            if (mUser != null && mUser.getVehicles() != null) {
                for (Vehicle v : mUser.getVehicles()) {
                    if (v.isPositioned()) {
                        if (mSearch) {
                            mRelButtons.setLayoutParams(mSearchParams);
                        } else {
                            mRelButtons.setLayoutParams(mOriginalParams);
                        }

                        mMyLoc.show();
                        mVehiclesPos.add(v);
                    }
                    // Every vehicle with getMyDefault() == 1 is stored, so with several the last
                    // one in the list wins; with none the stored default is removed.
                    if (v.getMyDefault() == 1) {
                        mDefaultVehicle = v;
                        Common.getStorage(getActivity()).putSerializable("myDefaultVehicle", mDefaultVehicle);
                        mTxtCar.setText(mDefaultVehicle.getName());
                        if (!mSearch) {
                            mTxtCar.setVisibility(View.VISIBLE);
                        }

                    }
                }

                if (mDefaultVehicle == null) {
                    Common.getStorage(getActivity()).remove("myDefaultVehicle");

                }
            }
        } else if (mResp.getStatus() != 1) {
            if (mUser != null) {
                mDefaultVehicle = null;
                if (mUser.getVehicles() != null) {
                    for (Vehicle v : mUser.getVehicles()) {
                        if (v.isPositioned()) {
                            if (mSearch) {
                                mRelButtons.setLayoutParams(mSearchParams);
                            } else {
                                mRelButtons.setLayoutParams(mOriginalParams);
                            }

                            mMyLoc.show();
                            mVehiclesPos.add(v);
                        }
                        if (v.getMyDefault() == 1) {
                            mDefaultVehicle = v;
                            Common.getStorage(getActivity()).putSerializable("myDefaultVehicle", mDefaultVehicle);
                            mTxtCar.setText(mDefaultVehicle.getName());
                            if (!mSearch) {
                                mTxtCar.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                    if (mDefaultVehicle == null) {
                        Common.getStorage(getActivity()).remove("myDefaultVehicle");

                    }
                }
            }
        } else {
            // WORK WITH MAP IF RESP != NULL AND STATUS == OK
            mCancel.hide();
            restart();
            // A restored view keeps the selected marker; a fresh one clears it.
            if (!mSavedInstanceState) {
                mMarkerActual = null;
            }


            mVehicles = mResp.getVehicles();
            if (mVehicles != null) {
                mVehiclesD = new ArrayList<>(mVehicles);
            }
            if (mUser != null) {
                mDefaultVehicle = null;
                if (mVehicles != null) {
                    for (Vehicle v : mVehicles) {
                        if (v.isPositioned()) {
                            if (mSearch) {
                                mRelButtons.setLayoutParams(mSearchParams);
                            } else {
                                mRelButtons.setLayoutParams(mOriginalParams);
                            }
                            mMyLoc.show();
                            mVehiclesPos.add(v);
                        }
                        if (v.getMyDefault() == 1) {
                            mDefaultVehicle = v;
                            Common.getStorage(getActivity()).putSerializable("myDefaultVehicle", mDefaultVehicle);
                            mTxtCar.setText(mDefaultVehicle.getName());
                            if (!mSearch) {
                                mTxtCar.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
                // Only a non-empty vehicle list from the server overwrites the user's stored
                // vehicles.
                if (mVehicles != null && !mVehicles.isEmpty()) {
                    mUser.setVehicles(mVehicles);
                    Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
                }
                if (mDefaultVehicle == null) {
                    Common.getStorage(getActivity()).remove("myDefaultVehicle");

                }
            }
            addPois(mResp);
        }
        // Data is drawn, so the loading and timeout dialogs are closed and the home widget is
        // refreshed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mDialog != null && mDialog.isVisible()) {
            mDialog.dismiss();
        }
        if (getActivity() != null) {
            Common.updateWidget(getActivity());
        }
    }

    /**
     * Tapping empty map resets the controls to the default layout, except in search or route mode.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (!mSearch) {
            if (!mRouteRequest) {
                restart();
            }
        }
    }

    /**
     * Single entry point for every button in the layout, dispatching on view id.
     */
    public void onClickB(View v) {
        switch (v.getId()) {
            // ---------------------- DELETE SEARCH --------------
            case R.id.search_delete:
                // Leaving search: the map is cleared, updates stopped by searchPos restart, the
                // camera returns to the user or the last refresh point, and the last regular
                // response is redrawn.
                mCase = 0;
                mSearchMarker = null;
                if (mMap != null) {
                    mMap.clear();
                }
                if (mGoogleApiClient.isConnected()) {
                    startLocationUpdates();
                }
                restart();
                if (mMyLocation != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocation, 15));
                } else if (mLastConnLocation != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastConnLocation.getLatitude(), mLastConnLocation.getLongitude()), 15));
                }
                Functions.hideKeyBoard(getActivity(), mEditSearch);
                addPois(mResp);
                break;

            // ---------------------- MAKE SEARCH --------------
            case R.id.im_search:
                if (mMyLocation != null) {
                    mSearchMarker = null;
                    makeSearch();
                } else {
                    AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(getChildFragmentManager(), null);
                }
                break;

            // ---------------------- CANCEL ROUTES --------------
            case R.id.cancel_bt:
                // Cancelling a route stops speech, resets the step index and returns to a flat
                // camera at zoom 15 before redrawing sites.
                mCase = 0;
                mCancel.hide();
                mRouteRequest = false;
                mSteps = 0;
                if (mTts != null) {
                    mTts.stop();
                    mTts.shutdown();
                }
                restart();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(mMyLocation)
                        .zoom(15)
                        .tilt(0)
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                if (mResp != null) {
                    addPois(mResp);
                }
                break;
            // ------------------------- MY LOCATION -----------------------
            case R.id.my_pos_bt:
                if (mMyLocation != null) {
                    // The camera keeps a closer zoom but never goes wider than 15: mZoom 17 gives
                    // 17, mZoom 12 gives 15.
                    float zoom = 15;
                    if (mZoom > 15) {
                        zoom = mZoom;
                    }
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.latitude, mMyLocation.longitude), zoom));
                } else {
                    AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(getFragmentManager(), null);
                }
                break;

            // ------------------------- RECALCULATE ROUTES -----------------------
            case R.id.fab:
                routesWazy();
                break;

            // ------------------------- INFO -----------------------
            case R.id.info:
                mCase = 6;
                if (!mAlertArea.isAdded()) {
                    mAlertArea.show(getChildFragmentManager(), "");
                }
                if (mMyLocation != null) {
                    trackEvent(Events.EVENT_MAPA_PANT_INFO, mMyLocation);
                }
                break;
            // ------------------------- SEARCHING MODE -----------------------
            case R.id.pa_search:
                if (mUser != null) {
                    mCase = 5;
                }
                searchMode();
                break;

            // ------------------------- PARK -----------------------
            case R.id.pa_park:

                // The first park tap only shows the area dialog in how-to form and stores
                // firstPark false, so parking starts on the next tap.
                if (Common.getStorage(getActivity()).getBoolean("firstPark", true)) {
                    Common.getStorage(getActivity()).putBoolean("firstPark", false);
                    try {
                        mAlertArea.setHow(true);
                        mAlertArea.show(getChildFragmentManager(), "");
                    } catch (Exception e) {
                        Common.logError("wazypark", e.toString());
                    }
                } else {
                    if (mMyLocation != null) {
                        park();
                    } else {
                        AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(getChildFragmentManager(), null);
                    }
                }
                break;

            // ------------------------- UN PARK -----------------------
            case R.id.pa_unpark:
                unPark(0);
                if (mMyLocation != null) {
                    trackEvent(Events.EVENT_MAPA_UP_NOW, mMyLocation);
                }
                break;

            // ------------------------- ROUTES CAR -----------------------
            case R.id.routes_bt:
                if (mUser == null) {
                    noLogin();
                } else if (mMyLocation != null && mMarkerActual != null) {
                    // Logs the route consultation on the server without waiting for the reply,
                    // then lets the user choose between Google Maps and in-app navigation.
                    ArrayList<String> params = new ArrayList<>();
                    params.add(String.valueOf(mMarkerActual.xCoord()));
                    params.add(String.valueOf(mMarkerActual.yCoord()));
                    params.add(String.valueOf(mMarkerActual.idSite()));
                    RestConn r = new RestConn();
                    r.makeConnAsync(getActivity(), "SiteService/ConsultRoute", false, params, RespStatus.class, null);
                    try {
                        if (!mAlertRoutes.isAdded()) {
                            mAlertRoutes.show(getChildFragmentManager(), "");
                        }
                    } catch (Exception e) {
                        Common.logError(e.toString());
                    }
                }
                if (mMyLocation != null) {
                    trackEvent(Events.EVENT_MAPA_RUTA_COCHE, mMyLocation);
                }
                break;

            // ------------------------- CHANGE VEHICLE -----------------------
            case R.id.txt_car_default:
                mCase = 4;
                selectVehicle();
                break;
        }
    }

    /**
     * length becomes the minutes field of the unpark request; button taps pass 0. A selected
     * marker of type 6 supplies its own vehicle, otherwise the default vehicle is used, and
     * without one an alert explains a car is needed.
     */
    public void unPark(int length) {
        if (mUser == null) {
            noLogin();
        } else {
            if (mMyLocation != null) {
                if (mMarkerActual != null && mMarkerActual.type() == 6) {
                    mBodyUnpark.setIdVehicle(mMarkerActual.idVehicle());
                    mBodyUnpark.setIdVehicleType(mMarkerActual.idVehicleType());
                    mBodyUnpark.setMinutes(length);
                    makeUnparkConn();
                } else if (mDefaultVehicle == null) {
                    Common.showAlertSimple(getActivity(), R.string.car_needed_mirror, getChildFragmentManager(), 0);
                } else {
                    unparkingManual(length);
                }
            } else {
                AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(getChildFragmentManager(), null);
            }
        }
    }

    /**
     * Manual unpark from the current position with position set to 0 and the default vehicle; any
     * failure is only logged.
     */
    private void unparkingManual(int length) {
        mCase = 0;
        try {
            mBodyUnpark.setxCoord((float) mMyLocation.latitude);
            mBodyUnpark.setyCoord((float) mMyLocation.longitude);
            mBodyUnpark.setPosition(0);
            mBodyUnpark.setIdVehicle(mDefaultVehicle.getIdVehicle());
            mBodyUnpark.setIdVehicleType(mDefaultVehicle.getIdVehicleType());
            mBodyUnpark.setMinutes(length);
            makeUnparkConn();
        } catch (Exception e) {
            Common.logError("Error Unparking", "Problems with position");
        }
    }

    /**
     * A selected marker of type 6 parks its vehicle on that site; otherwise the default vehicle is
     * parked at the user's position. Without a position nothing happens.
     */
    public void park() {
        if (mUser == null) {
            noLogin();
        } else {
            if (mMyLocation != null) {
                if (mMarkerActual != null && mMarkerActual.type() == 6) {
                    BodyPark b = new BodyPark();
                    b.setIdSite(String.valueOf(mMarkerActual.idSite()));
                    b.setIdVehicle(mMarkerActual.idVehicle());
                    b.setxCoord((float) mMyLocation.latitude);
                    b.setyCoord((float) mMyLocation.longitude);
                    makeParkConn(b);
                    trackEvent(Events.EVENT_MAPA_APARCAR, mMyLocation);
                } else {
                    if (mDefaultVehicle == null) {
                        Common.showAlertSimple(getActivity(), R.string.car_needed_mirror, getChildFragmentManager(), 0);
                    } else {
                        trackEvent(Events.EVENT_MAPA_APARCAR, mMyLocation);
                        manualParking();
                    }
                }
            }
        }
    }

    /**
     * On status 1 the map recenters on the user and sites reload so the new state shows; status 0
     * shows a connection error, and other statuses or a null reply do nothing.
     */
    private void makeParkConn(BodyPark b) {
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "VehicleService/PositionVehicle", true, b, RespStatus.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespStatus resp = (RespStatus) response;
                if (resp != null) {
                    if (resp.getStatus() == 0) {
                        AlertDialog.get(getString(R.string.conn_ko_tittle), 0, 0).show(getChildFragmentManager(), "");
                    } else if (resp.getStatus() == 1) {
                        if (mMyLocation != null) {
                            Location l = new Location("");
                            l.setLatitude(mMyLocation.latitude);
                            l.setLongitude(mMyLocation.longitude);
                            GeoTask geo = new GeoTask(GeoTask.OP_COUNTRY, getActivity(), "", l);
                            geo.execute();
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.latitude, mMyLocation.longitude), 15));
                            if (!mSitesRequested)
                                makeSitesConn(mBodySites, mConnListener);
                        }
                    }
                }
            }
        });
    }

    /**
     * On success the points panel shows "+ N" and the stored user's points and level are updated;
     * the animation's end listener then reloads sites.
     */
    private void makeUnparkConn() {
        RestConn r = new RestConn();

        r.makeConnAsync(getActivity(), "VehicleService/RemovePositionVehicle", true, mBodyUnpark, RespUnparking.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespUnparking resp = (RespUnparking) response;
                if (resp != null) {
                    if (resp.getStatus() == 0) {
                        AlertDialog.get(getString(R.string.conn_ko_tittle), 0, 0).show(getChildFragmentManager(), "");
                    } else if (resp.getStatus() == 1) {
                        mPoints.setVisibility(View.VISIBLE);
                        mRelPoints.setVisibility(View.VISIBLE);
                        String points = "+ " + resp.getUserPoint().getPoints();
                        mPoints.setText(points);
                        mPoints.startAnimation(mAnimPoints);
                        if (mUser != null) {
                            mUser.setAccumPoints(resp.getUserPoint().getAccumPoints());
                            mUser.setAvalPoints(resp.getUserPoint().getAvalPoints());
                            mUser.setIdLevel(resp.getUserPoint().getIdLevel());
                            Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
                        }
                    }
                }
            }
        });

    }

    /**
     * Marks a request pending before sending; whichever listener receives the reply clears the
     * flag.
     */
    private void makeSitesConn(BodyCoord body, RestConn.ConnListener listener) {
        mSitesRequested = true;
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "SiteService/GetSites", true, body, RespSites.class, listener);
    }

    /**
     * Parks the default vehicle at the current position and also copies that position into the
     * unpark body.
     */
    private void manualParking() {
        mCase = 0;
        try {
            mBodyUnpark.setxCoord((float) mMyLocation.latitude);
            mBodyUnpark.setyCoord((float) mMyLocation.longitude);
            BodyPark b = new BodyPark();
            b.setIdVehicle(mDefaultVehicle.getIdVehicle());
            b.setxCoord((float) mMyLocation.latitude);
            b.setyCoord((float) mMyLocation.longitude);
            makeParkConn(b);
        } catch (Exception e) {
            Common.logError("Error Parking", "Problems with position");
        }
    }

    /**
     * Returns the screen to plain browsing: route and search panels collapse, standard controls
     * reappear, both modes end and, unless restored, the selection clears.
     */
    private void restart() {
        mRoutes.hide();
        mCancel.hide();
        mLinSearch = (LinearLayout) mRootView.findViewById(R.id.lin_search);
        if (mLinSearch.getVisibility() == View.VISIBLE) {
            mLinSearch.setVisibility(View.GONE);
            mLinSearch.startAnimation(mAnimShrinkV);
        }
        mCoordRoute = (CoordinatorLayout) mRootView.findViewById(R.id.coord_route);
        if (mCoordRoute.getVisibility() == View.VISIBLE) {
            mCoordRoute.setVisibility(View.GONE);
            mCoordRoute.startAnimation(mAnimShrinkV);
        }
        mRelTop.setVisibility(View.VISIBLE);

        mSearchBt.show();
        mRelBottom.setVisibility(View.VISIBLE);
        mMyLoc.show();
        mRelButtons.setLayoutParams(mOriginalParams);
        mLinPark.setVisibility(View.VISIBLE);
        // The car label appears only for a user with at least one vehicle and outside search.
        if (mUser != null && mUser.getVehicles() != null && !mUser.getVehicles().isEmpty() && !mSearch) {
            mTxtCar.setVisibility(View.VISIBLE);
        }
        if (!mSavedInstanceState) {
            mMarkerActual = null;
        }
        mRouteRequest = false;
        mSearch = false;
    }

    /**
     * Clears the map and, 750 ms later, draws vehicles, parkings, petrol stations, lines,
     * reduced-mobility spots, alerts with 100 m circles, regular sites and premium offers in that
     * order; a null response leaves the map as it is.
     */
    private void addPois(final RespSites resp) {
        try {
            mLoadingDialog.dismiss();
        } catch (Exception e) {
            Common.logError("Error Dialog", "Problems with dismissing");
        }
        if (resp != null) {
            mMap.clear();
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {

                        // A new map replaces the old one, since the markers it referenced were
                        // removed by clear.
                        mSiteMarkerMap = new ArrayMap<>();

                        if (mVehiclesPos != null) {
                            for (Vehicle ve : mVehiclesPos) {
                                // Vehicle type 2 gets the motorbike icon; every other type gets
                                // the car icon.
                                switch (ve.getIdVehicleType()) {
                                    case 2:
                                        addMarker(R.drawable.poi_moto, ve);
                                        if (!mRouteRequest && !mSearch) {
                                            mMyLoc.show();
                                        }
                                        break;
                                    default:
                                        addMarker(R.drawable.poi_car, ve);
                                        if (!mRouteRequest && !mSearch) {
                                            if (mSearch) {
                                                mRelButtons.setLayoutParams(mSearchParams);
                                            } else {
                                                mRelButtons.setLayoutParams(mOriginalParams);
                                            }
                                            mMyLoc.show();
                                        }
                                        break;
                                }
                            }
                        }


                        // Layer preferences default to visible for parkings, petrol stations and
                        // lines, and hidden for reduced-mobility spots.
                        boolean seeParkings = (Boolean) Common.getValPrefs(getActivity(), "seeParkings", true, 1);
                        if (seeParkings && resp.getParkings() != null) {
                            for (ParkingSite p : resp.getParkings()) {
                                View marker = prepareParkingPoi(R.drawable.poi_parking, p.getPayParking());
                                addMarkerBitmap(marker, p);
                            }
                        }

                        boolean seeGas = (Boolean) Common.getValPrefs(getActivity(), "seeGas", true, 1);

                        if (seeGas && resp.getPetrolStations() != null) {
                            for (PetrolStationSite p : resp.getPetrolStations()) {
                                int icon = R.drawable.poi_gas;
                                addMarker(icon, p);
                            }
                        }

                        boolean seeLines = (Boolean) Common.getValPrefs(getActivity(), "seeLines", true, 1);

                        if (seeLines && resp.getLines() != null) {
                            for (SiteLine l : resp.getLines()) {
                                List<LatLng> latLngs = new ArrayList<>();
                                PolylineOptions lineOptions = new PolylineOptions();
                                latLngs.add(new LatLng(l.getxCoordInit(), l.getyCoordInit()));
                                latLngs.add(new LatLng(l.getxCoordEnd(), l.getyCoordEnd()));
                                lineOptions.addAll(latLngs);
                                // Lines are 6 px wide on low, medium and high density screens and
                                // 8 px on every other density.
                                switch (getResources().getDisplayMetrics().densityDpi) {
                                    case DisplayMetrics.DENSITY_HIGH:
                                    case DisplayMetrics.DENSITY_MEDIUM:
                                    case DisplayMetrics.DENSITY_LOW:
                                        lineOptions.width(6);
                                        break;
                                    default:
                                        lineOptions.width(8);
                                        break;
                                }
                                // parseColor throws on a malformed colour, which the outer catch
                                // logs, ending that draw without the remaining layers.
                                lineOptions.color(Color.parseColor(l.getColor()));
                                mMap.addPolyline(lineOptions);
                            }
                        }

                        boolean seeReduced = (Boolean) Common.getValPrefs(getActivity(), "seeReduced", false, 1);
                        if (seeReduced) {
                            if (resp.getSitesPeopleReducedMobility() != null) {
                                for (Site p : resp.getSitesPeopleReducedMobility()) {
                                    int icon = R.drawable.ic_accessibility;
                                    addMarker(icon, p);
                                }
                            }
                        }

                        if (resp.getThiefAlerts() != null) {
                            for (AlertSite p : resp.getThiefAlerts()) {
                                addMarker(R.drawable.poi_thief, p);
                                CircleOptions circleOptions = new CircleOptions()
                                        .center(new LatLng(p.getxCoord(), p.getyCoord()))
                                        .radius(100.00)
                                        .fillColor(ContextCompat.getColor(getActivity(), R.color.red_transparent))
                                        .strokeColor(ContextCompat.getColor(getActivity(), R.color.red_transparent))
                                        .strokeWidth(1);

                                mMap.addCircle(circleOptions);
                            }
                        }

                        if (resp.getAgentAlerts() != null) {
                            for (AlertSite p : resp.getAgentAlerts()) {
                                addMarker(R.drawable.poi_police, p);
                                CircleOptions circleOptions = new CircleOptions()
                                        .center(new LatLng(p.getxCoord(), p.getyCoord()))
                                        .radius(100.00)
                                        .fillColor(ContextCompat.getColor(getActivity(), R.color.red_transparent))
                                        .strokeColor(ContextCompat.getColor(getActivity(), R.color.red_transparent))
                                        .strokeWidth(1);

                                mMap.addCircle(circleOptions);
                            }
                        }

                        // Regular sites get rendered views showing their minutes and a colour by
                        // type, drawn with the bounce animation.
                        if (resp.getSites() != null && resp.getSites().size() > 0) {
                            for (Site site : resp.getSites()) {
                                View marker = preparePoi(site.getType(), site.getMinutes());
                                addMarkerBitmap(marker, site);
                            }
                        }

                        if (resp.getSitesPremium() != null) {
                            for (SitePremium p : resp.getSitesPremium()) {
                                int icon = R.drawable.poi_premium_vender;
                                addMarker(icon, p);
                            }
                        }

                        if (resp.getSitesPremiumSearch() != null) {
                            for (SitePremiumSearch p : resp.getSitesPremiumSearch()) {
                                int icon = R.drawable.poi_premium_reservar;
                                addMarker(icon, p);
                            }
                        }
                    } catch (Exception e) {
                        Common.logError("Error", "Error adding pois to map");
                    }
                }
            }, 750);
        }
    }

    /**
     * Renders the marker view to a bitmap, places the info window near the top of the icon, starts
     * the drop animation and registers the POI for clicks.
     */
    private void addMarkerBitmap(View marker, ObjetoPoi poiObj) {
        mMarker = mMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getActivity(), marker)))
                .infoWindowAnchor(0.5f, 0.18f)
                .position(new LatLng(poiObj.xCoord(), poiObj.yCoord())));
        animateMarker(mMarker);
        mSiteMarkerMap.put(mMarker, poiObj);
    }

    /**
     * Plain resource icon without animation, registered for click and info window lookup.
     */
    private void addMarker(int poiRes, ObjetoPoi poiObj) {
        mMarker = mMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(poiRes))
                .position(new LatLng(poiObj.xCoord(), poiObj.yCoord())));
        mSiteMarkerMap.put(mMarker, poiObj);
    }

    /**
     * The pay badge is hidden when payParking is 0 and shown for any other value.
     */
    private View prepareParkingPoi(int res, int payParking) {
        View marker = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.gas_parking_price_marker, null);
        ImageView img = (ImageView) marker.findViewById(R.id.img_poi);
        LinearLayout pay = (LinearLayout) marker.findViewById(R.id.pay);
        img.setImageResource(res);
        if (payParking == 0) {
            pay.setVisibility(View.GONE);
        } else {
            pay.setVisibility(View.VISIBLE);
        }
        return marker;
    }

    /**
     * Site types 1 to 3 pick green, yellow or red markers with matching text colour; types 4 and 5
     * get a white marker with dark text; other types keep the layout's defaults. Minutes show with
     * an apostrophe, e.g. 12 gives "12'".
     */
    private View preparePoi(int type, int minutes) {
        View marker = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.site_marker, null);
        ImageView img = (ImageView) marker.findViewById(R.id.img_poi);
        TextView txt = (TextView) marker.findViewById(R.id.txt_time);
        txt.setText(String.valueOf(minutes) + "'");
        switch (type) {
            case 1:
                img.setImageResource(R.drawable.ic_marker_green);
                break;
            case 2:
                img.setImageResource(R.drawable.ic_marker_yellow);
                break;
            case 3:
                img.setImageResource(R.drawable.ic_marker_red);
                break;
        }
        switch (type) {
            case 1:
                txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            case 2:
                txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.morado_oscuro));
                break;
            case 3:
                txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
        }
        switch (type) {
            case 4:
            case 5:
                img.setImageResource(R.drawable.ic_marker_white);
                txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.morado_oscuro));
                break;

        }
        return marker;
    }

    /**
     * Drops the marker from 100 screen pixels above its spot, repositioning it every 10 ms with a
     * bounce curve over about one second until the curve reaches 1.
     */
    private void animateMarker(final Marker marker) {

        final android.os.Handler handler = new android.os.Handler();
        final long startTime = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        final LatLng markerLatLng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(markerLatLng);
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    float t = interpolator.getInterpolation((float) elapsed / 1000);
                    // Linear blend between the raised start and the real position weighted by the
                    // bounce value t: t = 0 is the raised point, t = 1 is the real spot.
                    double lng = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));
                    if (t < 1.0) {
                        handler.postDelayed(this, 10);
                    }
                } catch (Exception e) {
                    Log.e("wazypark", e.toString());
                }
            }
        });
    }

    /**
     * Lays out the view against the display size and draws it into an ARGB bitmap of its measured
     * size; the context must be an Activity, and null is returned on any failure.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        Bitmap ret;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            ret = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(ret);
            view.draw(canvas);
        } catch (Exception e) {
            ret = null;
            Log.e("Error wazypark", "Error creating drawable from view");
        }
        return ret;
    }


    /**
     * Builds a driving Directions API request in JSON form; language and region follow the device
     * language for Italian and English and use Spanish otherwise, with the key read from a string
     * resource.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        // Sensor enabled
        String sensor = "sensor=true";
        //Mode
        String mode = "mode=driving";
        String lang;
        if (Locale.getDefault().getLanguage().equals("it")) {
            lang = "language=it&region=it";
        } else if (Locale.getDefault().getLanguage().equals("en")) {
            lang = "language=en&region=en";
        } else {
            lang = "language=es&region=es";
        }
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode + "&" + lang + "&key=" + getString(R.string.ro_key);

        String output = "json";

        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * Needs a response with status OK; it enters route mode, starts speech, draws the route,
     * frames it and then zooms to the user, otherwise it shows a no-route alert.
     */
    private void workWithRoute() {
        if (mRespDirections != null && TextUtils.equals(mRespDirections.getStatus(), ConnConstants.STATUS_OK)) {
            mSteps = 0;
            routeMode();
            if (mTts != null) {
                mTts.stop();
                mTts.shutdown();
            }
            // A fresh speech engine replaces the old one; its init callback sets the language and
            // speaks the first instruction.
            mTts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (Locale.getDefault().getLanguage().equals("it")) {
                        mTts.setLanguage(Locale.ITALIAN);
                    } else if (Locale.getDefault().getLanguage().equals("en")) {
                        mTts.setLanguage(Locale.ENGLISH);
                    } else {
                        Locale loc = new Locale("spa", "ESP");
                        mTts.setLanguage(loc);
                    }
                    speakInstructions();
                }
            });
            if (!mSearch) {
                if (mResp != null) {
                    addPois(mResp);
                }
            } else {
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception e) {
                    Common.logError("Error Dialog", "Problems with dismissing");
                }
            }
            mSearch = false;
            mLinSearch.setVisibility(View.GONE);
            PolylineOptions lineOptions = new PolylineOptions();
            // The overview polyline of the first route is decoded into points for a 14 px line.
            String encodedPoints = mRespDirections.getRoutes().get(0)
                    .getPolyline().getPoints();
            ArrayList<LatLng> latLngs = Common.decodePoly(encodedPoints);
            mRoutes.hide();
            if (mCancel.getVisibility() != View.VISIBLE) {
                if (mSearch) {
                    mRelButtons.setLayoutParams(mSearchParams);
                } else {
                    mRelButtons.setLayoutParams(mOriginalParams);
                }
                mCancel.show();
                mCancel.startAnimation(mAnimScale);
            }
            lineOptions.addAll(latLngs);
            lineOptions.width(14);
            lineOptions.color(ContextCompat.getColor(getActivity(), R.color.morado_oscuro));
            mMap.addPolyline(lineOptions);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : latLngs) {
                builder.include(point);
                // The bounds grow with each point, ending as the box around the whole route.
                mLatLngBounds = builder.build();
            }
            // Frames the route in an 800 by 800 px area, passing mZoom as the padding value.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBounds, 800, 800, (int) mZoom));
            mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    if (mMap.getCameraPosition().zoom != mZoom) {
                        mZoom = mMap.getCameraPosition().zoom;
                    }
                }
            });

            Handler h = new Handler();
            // After 1.5 s the camera leaves the overview for a tilted zoom-18 view on the user.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(mMyLocation)
                            .zoom(18)
                            .tilt(60)
                            .build();

                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }, 1500);
        } else {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                Common.logError("Error Dialog", "Problems with dismissing");
            }
            AlertDialog.get(getString(R.string.a_no_direccion), 0, 0).show(getChildFragmentManager(), null);
        }

    }

    /**
     * Speaks and shows the instruction of the current step with a manoeuvre icon; once mSteps
     * passes the last step it resets to 0. Example: 5 steps and mSteps 5 resets without speaking.
     */
    private void speakInstructions() {
        if (mSteps < mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().size()) {
            String text;

            CharSequence sequence = null;
            String html = mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getInstructions();
            // Instructions arrive as HTML and are reduced to plain text for speech and display.
            sequence = Html.fromHtml(html);
            text = sequence.toString();
            String maneuver = mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getManeuver();
            Drawable d;
            if (maneuver != null) {
                switch (maneuver) {
                    case "turn-right":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_turn_right);
                        } else {
                            d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_right);
                        }
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "turn-left":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_turn_left);
                        } else {
                            d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_left);
                        }
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "roundabout-left":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_roundabout_left);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "roundabout-right":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_roundabout_right);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "fork-right":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_fork_right);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "fork-left":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_fork_left);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "turn-sharp-left":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_sharp_left);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "turn-sharp-right":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_sharp_right);
                        mStepIcon.setImageDrawable(d);

                        break;
                    case "turn-slight-left":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_slight_left);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "turn-slight-right":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_slight_right);
                        mStepIcon.setImageDrawable(d);
                        break;
                }
            } else {
                // Steps without a manoeuvre show a depart icon only when they are the first step.
                if (mSteps == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_depart_straight);
                    } else {
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_start);
                    }
                    mStepIcon.setImageDrawable(d);
                } else if (mSteps == mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().size()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrive);
                        mStepIcon.setImageDrawable(d);
                    }
                }
            }
            String utteranceId = "" + hashCode();
            // While still speaking a later step, the new text is queued after "then" and appended
            // to the shown text; otherwise any pending speech is flushed and the text replaced.
            if (mTts.isSpeaking() && mSteps != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mTts.speak(getString(R.string.then) + " " + text, TextToSpeech.QUEUE_ADD, null, utteranceId);
                } else {
                    mTts.speak(getString(R.string.then) + " " + text, TextToSpeech.QUEUE_ADD, null);
                }
                mTxtIndications.setText(mTxtIndications.getText().toString() + ", " + getString(R.string.then) + " " + text);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                } else {
                    mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
                mTxtIndications.setText(text);
            }


        } else {
            mSteps = 0;
        }
    }


    /**
     * Geocodes the typed text into up to five addresses: several open the address picker, one goes
     * straight to workWithSearchLocation, none or null shows a search error; the keyboard is
     * hidden afterwards.
     */
    private void makeSearch() {
        Geocoder geo = new Geocoder(getActivity());
        try {
            List<Address> list = geo.getFromLocationName(mEditSearch.getText().toString(), 5);
            mLoadingDialog.dismiss();
            if (list != null) {
                if (list.size() > 1) {
                    mDirections = list;
                    try {
                        if (!mDialogAddress.isAdded()) {
                            mDialogAddress.show(getFragmentManager(), "");
                        }
                    } catch (Exception e) {
                        Common.logError(e.toString());
                    }
                } else if (!list.isEmpty()) {
                    workWithSearchLocation(list.get(0));
                } else {
                    AlertDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.error_search),
                            0, 0).show(getFragmentManager(), "");
                }
            } else {
                AlertDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.error_search),
                        0, 0).show(getFragmentManager(), "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Common.logError("Error", "Error dismissing dialog");
        }
        Functions.hideKeyBoard(getActivity(), mEditSearch);
    }

    /**
     * Centers on the found address and requests its sites through the search listener; dragging
     * the search pin later requests sites around the dropped spot.
     */
    private void workWithSearchLocation(Address a) {
        mSearchAddress = a;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(a.getLatitude(), a.getLongitude()), 15));
        BodyCoord body = new BodyCoord();
        body.setxCoord((float) a.getLatitude());
        body.setyCoord((float) a.getLongitude());
        makeSitesConn(body, mConnSearchListener);
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                marker.hideInfoWindow();
            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
                BodyCoord body = new BodyCoord();
                body.setxCoord((float) marker.getPosition().latitude);
                body.setyCoord((float) marker.getPosition().longitude);
                makeSitesConn(body, mConnSearchListener);
            }
        });
    }

    /**
     * The returned marker replaces mSearchMarker; the search listener makes it draggable
     * afterwards.
     */
    private void addSearchMarker(LatLng latLng) {
        mSearchMarker = mMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_chincheta2))
                .position(latLng));
    }

    /**
     * Selects the marker's POI, which is null for markers outside mSiteMarkerMap such as the
     * search pin, acts on its type, then recenters the camera.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Projection projection = mMap.getProjection();
        ObjetoPoi site = mSiteMarkerMap.get(marker);
        int correccion = 300;
        mMarkerActual = site;

        if (site != null) {
            // Type 7 opens the parking detail screen and type 8 the petrol station detail, with
            // the user's position; other non-zero types open the info window and type 0 resets the
            // UI.
            if (site.type() == 7) {
                mPoiClicked = true;
                Bundle extras = new Bundle();
                extras.putString("idParking", ((ParkingSite) site).getIdParking());
                extras.putParcelable("myPosition", mMyLocation);
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("idObject", ((ParkingSite) site).getIdParking());
                Common.analytics(getActivity(), Events.EVENT_PARKING_DETALLE, params);
                FlowController.startActivity(getActivity(), 17, false, extras, false);
            } else if (site.type() == 8) {
                mPoiClicked = true;
                Bundle extras = new Bundle();
                extras.putString("idGas", ((PetrolStationSite) site).getIdPetrolStation());
                extras.putParcelable("myPosition", mMyLocation);
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("idObject", ((PetrolStationSite) site).getIdPetrolStation());
                Common.analytics(getActivity(), Events.EVENT_GASOLINERA_DETALLE, params);
                FlowController.startActivity(getActivity(), 19, false, extras, false);
            } else if (site.type() != 0) {
                marker.showInfoWindow();
            } else {
                restart();
            }
            if (site.type() == 10 || site.type() == 11) {
                correccion = 500;
            }
        }

        if (site instanceof AlertSite) {
            Common.analytics(getActivity(), Events.EVENT_MAPA_ALERTA_DETALLE, new ArrayMap<String, String>());
        }

        // The camera centers on a point 300 px above the marker (500 px for types 10 and 11),
        // leaving the marker below the center; e.g. a marker at y 900 puts y 600 at the center.
        LatLng markerLatLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        Point markerScreenPosition = projection.toScreenLocation(markerLatLng);
        Point pointHalfScreenAbove = new Point(markerScreenPosition.x, markerScreenPosition.y - correccion);
        LatLng aboveMarkerLatLng = projection.fromScreenLocation(pointHalfScreenAbove);

        CameraUpdate center = CameraUpdateFactory.newLatLng(aboveMarkerLatLng);


        mMap.moveCamera(center);
        if (mMyLocation != null) {
            trackEvent(Events.EVENT_MAPA_POI_DETALLE, mMyLocation);
        }
        // Returning true consumes the click, so the map skips its default centering and info
        // window.
        return true;
    }

    /**
     * Only the search pin, matched by exact position, gets a custom frame with its coordinates;
     * returning null lets the map use its default frame and ask getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        try {
            if (mSearchMarker != null) {
                if ((marker.getPosition().latitude == mSearchMarker.getPosition().latitude) &&
                        (marker.getPosition().longitude == mSearchMarker.getPosition().longitude)) {

                    View view = getActivity().getLayoutInflater().inflate(R.layout.info_search_layout, null);
                    TextView coord = (TextView) view.findViewById(R.id.coord);
                    coord.setText("Coord: " + String.valueOf(marker.getPosition().latitude)
                            + ", " + String.valueOf(marker.getPosition().longitude));
                    return view;
                } else return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            Common.logError("wazypark", "Error infoWindow");
            return null;
        }

    }

    /**
     * Builds the info window contents by POI type and, as side effects, updates the selection,
     * shows the routes button and sets mCanBeOcupped; any error yields null.
     */
    @Override
    public View getInfoContents(Marker marker) {
        View v = null;

        try {
            ObjetoPoi site = mSiteMarkerMap.get(marker);
            mMarkerActual = site;

            // Type -3 is handled as an alert, showing alias, age in minutes and translated message
            // when present.
            if (site.type() == -3) {
                AlertSite a = (AlertSite) site;
                v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout2, null);
                ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                TextView txtMsg = (TextView) v.findViewById(R.id.txt_msg);
                if (a.getAlias() != null) {
                    txtName.setText(a.getAlias());
                } else {
                    txtName.setVisibility(View.GONE);
                }
                if (Math.abs(a.getMinutes()) == 0) {
                    txtTime.setText(LanguageLoader.getInstance().get(getString(R.string.pa_alert_zero_min)));
                } else {
                    txtTime.setText(String.format(LanguageLoader.getInstance()
                            .get(getString(R.string.pa_alert_positive_andro)), String.valueOf(Math.abs(a.getMinutes()))));
                }
                if (a.getMessage() != null) {
                    txtMsg.setText(LanguageLoader.getInstance().get(a.getMessage()));
                } else {
                    txtMsg.setVisibility(View.GONE);
                }
                imgUser.setImageDrawable(Common.getLevelResPoi(getActivity(), site.idLevel()));

            } else if (site.type() != 10 && site.type() != 11) {
                v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout, null);
                ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                TextView txtCar = (TextView) v.findViewById(R.id.txt_car);
                TextView btnOccupped = (TextView) v.findViewById(R.id.occupped);
                if (mSearch) {
                    mRelButtons.setLayoutParams(mSearchParams);
                } else {
                    mRelButtons.setLayoutParams(mOriginalParams);
                }
                mRoutes.show();
                mRoutes.startAnimation(mAnimScale);
                mCancel.hide();
                Site sitio = (Site) mSiteMarkerMap.get(marker);
                // Types 4 and 5 use the negative-minutes text and can never be occupied.
                if (sitio.type() == 4 || sitio.type() == 5) {
                    txtTime.setText(String.format(LanguageLoader.getInstance()
                            .get(getString(R.string.pa_site_negative_andro)), String.valueOf(Math.abs(sitio.getMinutes()))));
                    mCanBeOcupped = false;
                    btnOccupped.setVisibility(View.GONE);
                } else {
                    if (Math.abs(sitio.getMinutes()) == 0) {
                        txtTime.setText(LanguageLoader.getInstance().get(getString(R.string.pa_site_zero_min)));
                    } else {
                        txtTime.setText(String.format(LanguageLoader.getInstance()
                                .get(getString(R.string.pa_site_positive_andro)), String.valueOf(Math.abs(sitio.getMinutes()))));
                    }
                    if (mMyLocation != null) {
                        Location myPos = new Location("");
                        myPos.setLatitude(mMyLocation.latitude);
                        myPos.setLongitude(mMyLocation.longitude);
                        Location poiPos = new Location("");
                        poiPos.setLatitude(marker.getPosition().latitude);
                        poiPos.setLongitude(marker.getPosition().longitude);
                        // The occupy button shows only within 75 m for a logged-in user, e.g. 60 m
                        // shows it and 90 m hides it.
                        if (myPos.distanceTo(poiPos) <= 75) {
                            if (mUser != null) {
                                mCanBeOcupped = true;
                                btnOccupped.setVisibility(View.VISIBLE);
                            } else {
                                mCanBeOcupped = false;
                                btnOccupped.setVisibility(View.GONE);
                            }
                        } else {
                            mCanBeOcupped = false;
                            btnOccupped.setVisibility(View.GONE);
                        }
                    } else {
                        mCanBeOcupped = false;
                        btnOccupped.setVisibility(View.GONE);
                    }
                }
                imgUser.setImageDrawable(Common.getLevelResPoi(getActivity(), site.idLevel()));
                String name = "@" + site.user();
                txtName.setText(name);
                String car = "";
                // Without a brand the car line is hidden; a brand without a model still gets a
                // trailing space.
                if (site.brand() != null) {
                    car += site.brand();
                    car += " ";
                    if (site.model() != null) {
                        car += site.model();
                    }
                    txtCar.setText(car);
                } else {
                    txtCar.setVisibility(View.GONE);
                }
            } else {
                try {
                    if (mSiteMarkerMap.get(marker) != null) {
                        if (site.type() == 10) {
                            v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout_premium_sell, null);
                            ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                            ImageView imgRating = (ImageView) v.findViewById(R.id.img_rating);
                            TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                            TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                            TextView txtPrice = (TextView) v.findViewById(R.id.txt_price);
                            TextView btnPremium = (TextView) v.findViewById(R.id.bt_premium);
                            Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POI_VENTA, new ArrayMap<String, String>());
                            SitePremium s = (SitePremium) mSiteMarkerMap.get(marker);
                            preparePoiPremium(site.type(), s.getRatingPremium(), s.getAlias(), s.getDate(), imgRating, txtName, txtTime, btnPremium, s.getIdLevel(), imgUser, txtPrice, s.getPrice());
                        } else {
                            v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout_premium_search, null);
                            ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                            ImageView imgRating = (ImageView) v.findViewById(R.id.img_rating);
                            TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                            TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                            TextView txtPrice = (TextView) v.findViewById(R.id.txt_price);
                            TextView btnPremium = (TextView) v.findViewById(R.id.bt_premium);
                            Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POI_RESERVA, new ArrayMap<String, String>());
                            SitePremiumSearch s = (SitePremiumSearch) mSiteMarkerMap.get(marker);
                            txtPrice.setVisibility(View.GONE);
                            preparePoiPremium(site.type(), s.getRatingPremium(), s.getAlias(), s.getDate(), imgRating, txtName, txtTime, btnPremium, s.getIdLevel(), imgUser, txtPrice, s.getPrice());
                        }
                    }
                    mRoutes.show();
                    mRoutes.startAnimation(mAnimScale);
                    mCancel.hide();
                } catch (Exception e) {
                    Common.logError(e.toString());
                }
            }


        } catch (Exception e) {
            Common.logError("wazypark", "Error infoContext");
            v = null;
        }

        return v;
    }

    /**
     * Fills a premium window: ratings 1 to 5 pick a star image, other values leave it unchanged,
     * the button text depends on type 10 or 11, and idLevel must parse as an integer.
     */
    private void preparePoiPremium(int type, int ratingPremium, String alias, String date, ImageView imgRating, TextView txtName, TextView txtTime, TextView btnPremium, String idLevel, ImageView imgUser, TextView txtPrice, String price) {
        switch (ratingPremium) {
            case 1:
                imgRating.setImageResource(R.drawable.ic_one_star);
                break;
            case 2:
                imgRating.setImageResource(R.drawable.ic_two_stars);
                break;
            case 3:
                imgRating.setImageResource(R.drawable.ic_three_stars);
                break;
            case 4:
                imgRating.setImageResource(R.drawable.ic_four_stars);
                break;
            case 5:
                imgRating.setImageResource(R.drawable.ic_five_stars);
                break;
        }
        txtName.setText(alias);
        txtTime.setText(date);
        txtPrice.setText(price);
        switch (type) {
            case 10:
                btnPremium.setText(LanguageLoader.getInstance().get(getString(R.string.premium_sell_bt_popup)));
                break;
            case 11:
                btnPremium.setText(LanguageLoader.getInstance().get(getString(R.string.premium_order_bt_popup)));
                break;
        }

        imgUser.setImageDrawable(Common.getLevelResPoi(getActivity(), Integer.parseInt(idLevel)));
    }

    /**
     * Opens the vehicle picker with this fragment as target unless it is already shown.
     */
    private void selectVehicle() {
        if (mUser == null) {
            noLogin();
        } else {
            if (!mDialogVehicles.isVisible() && !mDialogVehicles.isAdded()) {
                mDialogVehicles.setTargetFragment(SitesMirrorFragment.this, RQ_VEHICLES);
                mDialogVehicles.show(getFragmentManager(), "");
                mDialogVehicles.setCancelable(true);

            }
            if (mMyLocation != null) {
                trackEvent(Events.EVENT_MAPA_CAMBIO_VEHICULO, mMyLocation);
            }
        }
    }

    /**
     * Built in initViews; nullable because construction there can fail and is only logged.
     */
    private
    @Nullable
    ListDialog mDialogVehicles;

    /**
     * Search needs a known position and a logged-in user.
     */
    private void searchMode() {
        if (mMyLocation != null) {
            if (mUser == null) {
                noLogin();
            } else {
                mSearch = true;
                searchPos();
            }
        } else {
            AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(getChildFragmentManager(), null);
        }


    }


    /**
     * Stops location updates so new fixes do not move the camera away from searched places, hides
     * the browsing controls, clears the map and expands the search bar.
     */
    private void searchPos() {
        stopLocationUpdates();
        mRelTop.setVisibility(View.GONE);
        mSearchBt.hide();
        mMyLoc.hide();
        mRoutes.hide();
        mCancel.hide();
        mTxtCar.setVisibility(View.GONE);
        mRelBottom.setVisibility(View.GONE);
        mRouteRequest = false;
        mMap.clear();
        mLinSearch.setVisibility(View.VISIBLE);
        mLinSearch.startAnimation(mAnimExpandV);

    }

    /**
     * Only the vehicle dialog gets an extra button handler, which shows the
     * not-allowed-while-driving alert.
     */
    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        View.OnClickListener refreshListener = null;
        switch (dialog.getRequestCode()) {
            case RQ_VEHICLES:
                refreshListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.showAlertSimple(getActivity(), R.string.function_not_allowed_driving, getChildFragmentManager(), 0);
                    }
                };
                break;
        }

        return refreshListener;
    }

    /**
     * Adapters read mVehiclesD and mDirections when the dialog is built, so those lists must be
     * filled before showing it.
     */
    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter adapter = null;
        switch (dialog.getRequestCode()) {
            case RQ_VEHICLES:
                adapter = new AdapterListDialog(getActivity(), mVehiclesD, RQ_VEHICLES);
                break;
            case RQ_ADDRESS:
                adapter = new AdapterListAddressDialog(getActivity(), mDirections);
                break;
        }
        return adapter;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener itemListener = null;
        switch (dialog.getRequestCode()) {
            case RQ_VEHICLES:
                itemListener = mVehiclesItemListener;
                break;
            case RQ_ADDRESS:
                itemListener = mAddressItemListener;
                break;
        }
        return itemListener;
    }

    /**
     * Cancelling any list dialog returns mCase to 0.
     */
    @Override
    public DialogInterface.OnCancelListener getCancelListener(ListDialog dialog) {
        mCase = 0;
        return null;
    }

    /**
     * Premium sale (10) and premium request (11) markers check login from storage and branch on
     * chat state: 0 registers interest first, 1 opens the existing chat, 2 marks the user's own
     * offer, 3 a blocked chat. Other markers can be occupied when mCanBeOcupped allows.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (mSiteMarkerMap.get(marker) != null) {
            RestConn r = new RestConn();
            switch (mSiteMarkerMap.get(marker).type()) {
                case 10:
                    User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                    if (u == null) {
                        noLogin();
                    } else {
                        SitePremium s = (SitePremium) mSiteMarkerMap.get(marker);
                        switch (s.getChat()) {
                            case 0:
                                r.makeConnAsync(getActivity(), "SiteService/InterestedSitePremium", true, s.getIdSite(), RespInterestPremium.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespInterestPremium resp = (RespInterestPremium) response;
                                        if (resp != null) {
                                            // Statuses 1 and -1 both proceed to the chat; 0 and -2
                                            // show the interest error; other values do nothing.
                                            switch (resp.getStatus()) {
                                                case 1:
                                                case -1:
                                                    chatInterest(10, resp.getIdChat());
                                                    break;
                                                case 0:
                                                case -2:
                                                    AlertDialog.get(getString(R.string.error_premium_interest),
                                                            0, 0)
                                                            .show(getChildFragmentManager(), "");
                                                    break;
                                            }
                                        }
                                    }
                                });
                                break;
                            case 1:
                                chatInterest(10, s.getIdChat());
                                break;
                            case 2:
                                AlertDialog.get(getString(R.string.premium_sell_mine), 0, 0)
                                        .show(getChildFragmentManager(), "");
                                break;
                            case 3:
                                AlertDialog.get(getString(R.string.chat_blocked), 0, 0)
                                        .show(getChildFragmentManager(), "");
                                break;

                        }
                    }
                    break;
                case 11:
                    User us = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                    if (us == null) {
                        noLogin();
                    } else {
                        SitePremiumSearch se = (SitePremiumSearch) mSiteMarkerMap.get(marker);
                        switch (se.getChat()) {
                            case 0:
                                r.makeConnAsync(getActivity(), "SiteService/InterestedOfferSite", true, se.getIdSite(), RespInterestPremium.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespInterestPremium resp = (RespInterestPremium) response;
                                        if (resp != null) {
                                            switch (resp.getStatus()) {
                                                case 1:
                                                case -1:
                                                    chatInterest(11, resp.getIdChat());
                                                    break;
                                                case 0:
                                                case -2:
                                                    AlertDialog.get(getString(R.string.error_premium_interest),
                                                            0, 0)
                                                            .show(getChildFragmentManager(), "");
                                                    break;
                                            }
                                        }
                                    }
                                });


                                break;
                            case 1:
                                chatInterest(11, se.getIdChat());
                                break;
                            case 2:
                                AlertDialog.get(getString(R.string.premium_order_mine), 0, 0)
                                        .show(getChildFragmentManager(), "");
                                break;
                            case 3:
                                AlertDialog.get(getString(R.string.chat_blocked), 0, 0)
                                        .show(getChildFragmentManager(), "");
                                break;

                        }
                    }
                    break;

                default:
                    if (mCanBeOcupped) {
                        Site site = (Site) mSiteMarkerMap.get(marker);
                        if (site != null) {
                            ArrayList<String> params = new ArrayList<>();
                            params.add(String.valueOf(site.getxCoord()));
                            params.add(String.valueOf(site.getyCoord()));
                            params.add(String.valueOf(site.getIdSite()));
                            r.makeConnAsync(getActivity(), "SiteService/OccupySite", true, params, RespUnparking.class, new RestConn.ConnListener() {
                                @Override
                                public void onConnectionComplete(Object response) {
                                    RespUnparking resp = (RespUnparking) response;
                                    if (resp != null) {
                                        if (resp.getStatus() == 0) {
                                            AlertDialog.get(getString(R.string.pa_occupy_site_error), 0, 0)
                                                    .show(getChildFragmentManager(), null);
                                        } else if (resp.getStatus() == 1) {
                                            mPoints.setVisibility(View.VISIBLE);
                                            mRelPoints.setVisibility(View.VISIBLE);
                                            String points = "+ " + resp.getUserPoint().getPoints();
                                            mPoints.setText(points);
                                            mPoints.startAnimation(mAnimPoints);
                                            if (mUser != null) {
                                                mUser.setAccumPoints(resp.getUserPoint().getAccumPoints());
                                                mUser.setAvalPoints(resp.getUserPoint().getAvalPoints());
                                                mUser.setIdLevel(resp.getUserPoint().getIdLevel());
                                                Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
                                            }

                                        }
                                    }
                                }
                            });
                        }


                    }
                    break;
            }
        }
    }

    /**
     * Shows the not-allowed-while-driving alert whatever the type and chat id.
     */
    private void chatInterest(int type, String idChat) {
        Common.showAlertSimple(getActivity(), R.string.function_not_allowed_driving, getChildFragmentManager(), 0);
    }

    /**
     * Handler bound to the thread that creates the fragment, used to post the location watchdog.
     */
    private
    @Nullable
    Handler mHandlerLoc = new Handler();
    /**
     * Watchdog posted 20 s after connecting or returning from settings: with no position it shows
     * the timeout dialog, finishing the activity if that fails; with a position it closes loading
     * and loads vehicles.
     */
    private
    @Nullable
    Runnable mRunnableLoc = new Runnable() {
        @Override
        public void run() {
            if (mMyLocation == null) {
                try {
                    // Dismissing first avoids adding the same dialog twice if the watchdog fires
                    // again.
                    mDialog.dismiss();
                } catch (Exception e) {
                    Common.logError("Error Dialog", "Problems with dismissing");
                }
                try {
                    if (isAdded() && !mDialog.isAdded() && !mDialog.isVisible())
                        mDialog.show(getFragmentManager(), null);
                } catch (Exception e) {
                    Common.toast(getActivity(), getString(R.string.a_location_ko), Toast.LENGTH_LONG);
                    getActivity().finish();
                }

            } else {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    try {
                        mLoadingDialog.dismiss();
                    } catch (Exception e) {
                        Common.logError("Location dialog", "Error dismissing dialog" + " after 12 s");
                    }
                }
                findVehicles();
            }
        }
    };


    /**
     * Sets the default vehicle and the dialog's vehicle list from the stored user; errors are only
     * logged.
     */
    private void findVehicles() {
        try {
            if (mUser != null && mUser.getVehicles() != null) {
                for (Vehicle v : mUser.getVehicles()) {
                    if (v.getMyDefault() == 1) {
                        mDefaultVehicle = v;
                        Common.getStorage(getActivity()).putSerializable("myDefaultVehicle", mDefaultVehicle);
                        mTxtCar.setText(mDefaultVehicle.getName());
                        if (!mSearch) {
                            mTxtCar.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (mUser.getVehicles() != null) {
                    mVehiclesD = new ArrayList<>(mUser.getVehicles());
                }
            }
        } catch (Exception e) {
            Common.logError(e.toString());
        }
    }

    /**
     * Handles regular site responses: stores the response, clears the pending flag, persists the
     * user and shows the no-sites toast when sites, premium sales and premium requests are all
     * empty; prepareMap then runs on every reply.
     */
    private RestConn.ConnListener mConnListener = new RestConn.ConnListener() {
        @Override
        public void onConnectionComplete(Object response) {
            mResp = (RespSites) response;
            mSitesRequested = false;
            if (mUser != null && mResp != null) {


                Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
                trackEvent(Events.EVENT_MAPA_BUSQUEDA, mMyLocation);
                if (mResp.getSites() == null || mResp.getSites().isEmpty()) {
                    if (mResp.getSitesPremium() == null || mResp.getSitesPremium().isEmpty()) {
                        if (mResp.getSitesPremiumSearch() == null || mResp.getSitesPremiumSearch().isEmpty()) {
                            try {
                                mToast.show();
                                trackEvent(Events.EVENT_MAPA_NO_SITES, mMyLocation);
                            } catch (Exception e) {
                                Common.logError("wazypark", "Error showing dialog sites onConnectionComplete");
                            }
                        } else {
                            dismissNoSites();
                        }
                    } else dismissNoSites();
                } else {
                    dismissNoSites();

                }


            }
            prepareMap();
        }
    };
    /**
     * Handles sites around a searched spot: stores the user's permission type, shows the no-sites
     * dialog or records success, draws the results without replacing mResp, and puts a draggable
     * pin at the address or the previous pin's spot.
     */
    private RestConn.ConnListener mConnSearchListener = new RestConn.ConnListener() {
        @Override
        public void onConnectionComplete(Object response) {
            mSitesRequested = false;
            RespSites resp = (RespSites) response;
            if (mUser != null && resp != null) {
                mUser.setTypePermission(resp.getTypePermission());
                Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
                if (resp.getSites() == null || resp.getSites().isEmpty()) {
                    try {
                        DialogFragment dialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialogNoSites");
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                        // The no-sites dialog uses RQ_LEGEND, so its close button redraws the last
                        // regular response.
                        AlertDialog mDialogNoSites = AlertDialog.get(getString(R.string.a_no_sites), RQ_LEGEND, 0);
                        mDialogNoSites.setCancelable(false);
                        mDialogNoSites.setTargetFragment(SitesMirrorFragment.this, RQ_LEGEND);
                        mDialogNoSites.show(getFragmentManager(), "dialogNoSites");
                        trackEvent(Events.EVENT_BUSQUEDA_MANUAL_KO, mMyLocation);
                    } catch (Exception e) {
                        Common.logError("wazypark", "Error showing dialog sites onConnectionComplete");
                    }
                } else {
                    try {
                        DialogFragment dialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialogNoSites");
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                        trackEvent(Events.EVENT_BUSQUEDA_MANUAL_OK, mMyLocation);
                    } catch (Exception e) {
                        Common.logError("wazypark", "Error dismissing dialog");
                    }
                }
            }
            mMap.clear();
            addPois(resp);

            if (mSearchMarker == null) {
                addSearchMarker(new LatLng(mSearchAddress.getLatitude(), mSearchAddress.getLongitude()));
            } else {
                addSearchMarker(mSearchMarker.getPosition());
            }

            mSearchMarker.setDraggable(true);
            mSearchMarker.showInfoWindow();
        }
    };
    /**
     * A picked address continues the search exactly like a single geocoder result.
     */
    private AdapterView.OnItemClickListener mAddressItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            ListView list = (ListView) arg0;
            Address address = (Address) list.getItemAtPosition(arg2);
            workWithSearchLocation(address);
        }
    };
    /**
     * Applies the picked vehicle locally at once, persists it and resets the UI, then tells the
     * server and refreshes the widget whatever the reply.
     */
    private AdapterView.OnItemClickListener mVehiclesItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            ListView list = (ListView) arg0;
            final Vehicle vehicle = (Vehicle) list.getItemAtPosition(arg2);
            mTxtCar.setText(vehicle.getName());
            mDefaultVehicle = vehicle;
            Common.getStorage(getActivity()).putSerializable("myDefaultVehicle", mDefaultVehicle);
            restart();
            RestConn r = new RestConn();
            r.makeConnAsync(getActivity(), "VehicleService/MyDefaultVehicle", false, vehicle.getIdVehicle(), RespStatus.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object response) {
                    RespStatus resp = (RespStatus) response;
                    if (resp != null) {
                        if (resp.getStatus() == 0) {
                            AlertDialog.get(getString(R.string.conn_ko_tittle), 0, 0).show(getChildFragmentManager(), "");
                        }
                    }
                    Common.updateWidget(getActivity());
                }
            });
            mCase = 0;

        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickB(v);

        }
    };
    /**
     * A directions result switches to route mode, draws the route and stores the selected POI as
     * "poiRoute".
     */
    private GeoUtils.OnDirectionsReverseListener mDirectionsReverseListener = new GeoUtils.OnDirectionsReverseListener() {
        @Override
        public void onResult(RespDirections resp, Object payload) {
            mRespDirections = (RespDirections) resp;
            mRouteRequest = true;
            workWithRoute();
            Common.getStorage(getActivity()).putSerializable("poiRoute", mMarkerActual);


        }

        @Override
        public void onError(Exception e, Object payload) {
            AlertDialog.get(getString(R.string.a_no_direccion), 0, 0).show(getChildFragmentManager(), null);
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e1) {
                Common.logError("Error Dialog", "Problems with dismissing");
            }
        }
    };


    /**
     * Lets other code set the pending flow that onResume acts on.
     */
    public void setCase(int i) {
        mCase = i;
    }

    /**
     * Cancelling an AlertDialog resets the flow and redraws the last regular response.
     */
    @Override
    public DialogInterface.OnCancelListener getCancelListener(AlertDialog dialog) {
        mCase = 0;
        addPois(mResp);
        return null;
    }

    /**
     * Both route choices act only when a marker is selected.
     */
    @Override
    public View.OnClickListener getClickListener(RoutesDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMarkerActual != null) {
                    switch (v.getId()) {
                        case R.id.routes_google:
                            routePoiGoogle();
                            break;
                        case R.id.routes_wazy:
                            routesWazy();
                            break;
                    }
                }


            }
        };
    }

    /**
     * Shows loading, asks the server whether in-app routes are available, then requests directions
     * to the selected POI; when they are not, it shows the limit dialog and sets mCase 9 so
     * onResume closes loading.
     */
    private void routesWazy() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "SiteService/WazyRoutesAvailable", true, null, RespStatus.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespStatus resp = (RespStatus) response;
                if (resp != null) {
                    if (resp.getStatus() == 1) {
                        if (mGeoUtils == null) {
                            mGeoUtils = new GeoUtils(getActivity());
                        }
                        Common.analytics(getActivity(), Events.EVENT_ROUTES_WAZY, new ArrayMap<String, String>());
                        mGeoUtils.reverseDirections(getDirectionsUrl(mMyLocation, new LatLng(mMarkerActual.xCoord(), mMarkerActual.yCoord())), null,
                                mDirectionsReverseListener);
                    } else {
                        try {
                            if (!mAlertRoutesLimit.isAdded()) {
                                mCase = 9;
                                mAlertRoutesLimit.show(getChildFragmentManager(), "");
                                Common.analytics(getActivity(), Events.EVENT_ROUTES_WAZY_LIMIT, new ArrayMap<String, String>());
                            }
                            mLoadingDialog.dismiss();
                        } catch (Exception e) {
                            Common.logError("Error Dialog", "Problems with dismissing");
                        }
                    }
                }
            }
        });

    }

    /**
     * Opens the route in the Google Maps app with an explicit component, after storing the POI and
     * adding a geozone on the host MainActivity; mCase 7 makes onResume reconnect the client on
     * return. Failures are only logged.
     */
    private void routePoiGoogle() {
        try {
            mCase = 7;
            Common.getStorage(getActivity()).putSerializable("poiRoute", mMarkerActual);
            MainActivity a = (MainActivity) getActivity();
            a.addGeozone(new LatLng(mMarkerActual.xCoord(), mMarkerActual.yCoord()));
            String url = "http://maps.google.com/maps?"
                    + "saddr=" +
                    mMyLocation.latitude + "," + mMyLocation.longitude
                    + "&daddr="
                    + mMarkerActual.xCoord() + "," + mMarkerActual.yCoord()
                    + "&mode=driving";
            final Intent inten = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(url));
            inten.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(inten);
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
    }

    /**
     * Route layout: search and top controls hide, the indications panel expands, and the
     * recalculate button grows in.
     */
    private void routeMode() {
        mCase = 8;
        mRelTop.setVisibility(View.GONE);
        mSearchBt.hide();
        mMyLoc.show();
        mRoutes.hide();
        mTxtCar.setVisibility(View.GONE);
        mRelBottom.setVisibility(View.VISIBLE);
        mCoordRoute.setVisibility(View.VISIBLE);
        mCoordRoute.startAnimation(mAnimExpandV);
        animationFAB();
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener(RoutesDialog dialog) {
        mCase = 0;
        return null;
    }

    /**
     * Cancelling the limit dialog resets the flow to 0.
     */
    @Override
    public DialogInterface.OnCancelListener getCancelListener(RoutesLimitDialog dialog) {
        mCase = 0;
        return null;
    }

    /**
     * Asking for the limit dialog's listener itself starts the Google Maps route, and no button
     * listener is returned.
     */
    @Override
    public View.OnClickListener getClickListener(RoutesLimitDialog dialog) {
        routePoiGoogle();
        return null;
    }

    public boolean getSearch() {
        return mSearch;
    }

    /**
     * Sends an analytics event with the given position as latitude and longitude strings; the
     * position must not be null.
     */
    private void trackEvent(Events event, LatLng myLocation) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("latitude", String.valueOf(myLocation.latitude));
        params.put("longitude", String.valueOf(myLocation.longitude));
        Common.analytics(getActivity(), event, params);
    }

    /**
     * Shrinks the recalculate button to zero and, on API 21 and later, grows it to full size in
     * 550 ms after a 700 ms delay.
     */
    private void animationFAB() {
        mRecalculate.setScaleX(0f);
        mRecalculate.setScaleY(0f);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Interpolator interpolador = AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.fast_out_slow_in);
            mRecalculate.animate().scaleX(1f).scaleY(1f).setInterpolator(interpolador).setDuration(550).setStartDelay(700);
        }
    }

    private void animationReveal(View v) {
        v.setScaleX(0f);
        v.setScaleY(0f);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Interpolator interpolador = AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.fast_out_slow_in);
            v.animate().scaleX(1f).scaleY(1f).setInterpolator(interpolador).setDuration(550).setStartDelay(700);
        }
    }


    /**
     * Background geocoding with two modes: OP_REVERSE geocodes text, OP_COUNTRY reverse-geocodes
     * mMyLocation. Both store the first result's country code under "country" and return true when
     * its locality or sub-admin area is "Madrid"; onPostExecute only calls super.
     */
    private class GeoTask extends AsyncTask<Void, Integer, Boolean> {
        Context c = null;
        String text;
        int option;
        Location loc;
        private static final int OP_REVERSE = 1;
        private static final int OP_COUNTRY = 2;

        GeoTask(int opt, Context co, String t, Location l) {
            option = opt;
            c = co;
            text = t;
            loc = l;
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            if (c != null) {
                Geocoder geo = new Geocoder(c);
                List<Address> list;
                Address a;
                try {
                    // Geocoding starts once a position exists, so any visible timeout dialog is
                    // closed first.
                    if (mDialog != null && mDialog.isVisible()) {
                        try {
                            mDialog.dismiss();
                        } catch (Exception e) {
                            Common.logError("Error", "Can not perform this action after onSaveInstanceState");
                        }
                    }
                    if (option == OP_REVERSE) {
                        try {
                            list = geo.getFromLocationName(text, 5);
                            if (list != null && list.size() > 0) {
                                a = list.get(0);
                                if (a != null && a.getLocality() != null) {

                                    Common.putValPrefs(getActivity(), "country", a.getCountryCode(), 3);


                                    if (a.getLocality().equals("Madrid") ||
                                            (a.getSubAdminArea() != null && a.getSubAdminArea().equals("Madrid"))) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Common.logError("wazypark", e.toString());
                        }

                    } else if (option == OP_COUNTRY) {
                        // OP_COUNTRY reads mMyLocation rather than the loc field.
                        list = geo.getFromLocation(mMyLocation.latitude, mMyLocation.longitude, 5);
                        if (list != null && list.size() > 0) {
                            a = list.get(0);
                            if (a != null && a.getLocality() != null) {
                                try {
                                    Common.putValPrefs(getActivity(), "country", a.getCountryCode(), 3);
                                    if (a.getLocality().equals("Madrid") ||
                                            (a.getSubAdminArea() != null && a.getSubAdminArea().equals("Madrid"))) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                } catch (Exception e) {
                                    // When the preference write fails, the "preferences" storage
                                    // is opened and the write retried.
                                    StorageManager.instance.getStorage(getActivity(), "preferences", true);
                                    Common.putValPrefs(getActivity(), "country", a.getCountryCode(), 3);
                                    if (a.getLocality().equals("Madrid") ||
                                            (a.getSubAdminArea() != null && a.getSubAdminArea().equals("Madrid"))) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            }
                            if (mDialog != null && mDialog.isVisible()) {
                                try {
                                    mDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error", "Can not perform this action after onSaveInstanceState");
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }


    /**
     * Tells the user a login is required, as a long toast.
     */
    private void noLogin() {
        Common.toast(getActivity(), getString(R.string.no_login_user), Toast.LENGTH_LONG);
    }


    /**
     * Only mCase is saved; onActivityCreated restores it so onResume can continue the pending
     * flow.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("case", mCase);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mCase = savedInstanceState.getInt("case", 0);
        }
    }
}
