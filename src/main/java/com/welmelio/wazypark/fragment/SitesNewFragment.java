package com.welmelio.wazypark.fragment;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyCoord;
import com.welmelio.wazypark.connection.bodyrequest.BodyUnpark;
import com.welmelio.wazypark.connection.response.RespDirections;
import com.welmelio.wazypark.connection.response.RespSites;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.AutoDialog;
import com.welmelio.wazypark.fragment.dialog.CallMeDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.PremiumDialog;
import com.welmelio.wazypark.fragment.dialog.RateUsDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesLimitDialog;
import com.welmelio.wazypark.geo.GeoUtils;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.ObjetoPoi;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Map fragment that shows the parking sites around the user, the search
 * results and the routes to a selected site.
 */
public class SitesNewFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        AlertDialog.OnClickListenerDialogFactory,
        LocationListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.InfoWindowAdapter,
        ListDialog.ListDialogFactory,
        AutoDialog.OnClickAutoListenerDialogFactory,
        RateUsDialog.OnClickRateListenerDialogFactory,
        GoogleMap.OnInfoWindowClickListener,
        ListDialog.ListDialogCancelFactory,
        AlertDialog.OnCancelListenerDialogFactory,
        RoutesDialog.OnClickListenerDialogFactory,
        RoutesDialog.OnCancelListenerDialogFactory,
        RoutesLimitDialog.OnClickListenerDialogFactory,
        RoutesLimitDialog.OnCancelListenerDialogFactory,
        PremiumDialog.OnClickListenerDialogFactory,
        CallMeDialog.OnClickListenerDialogFactory
{
    private boolean mShowPremium = true;
    private ArrayMap<Marker, ObjetoPoi> mSiteMarkerMap;
    protected Location mLastConnLocation;
    private boolean mSavedInstanceState = false;

    /**
     * The fastest accepted location update rate is 5,000 ms, which is 5 s.
     */
    private final static long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            5000;

    /**
     * The preferred location update interval is 10,000 ms, which is 10 s, twice the fastest one.
     */
    private final static long UPDATE_INTERVAL_IN_MILLISECONDS =
            10000;
    /**
     * Request codes must differ from each other so each dialog or permission result can be told
     * apart.
     */
    private static final int LOCATION_PERMISSION = 101;
    private static final int PERMISSION_RESULT = 102;
    private static final int RQ_ADDRESS = 11;
    private static final int RQ_ALERT_LOCATION = 4;
    private static final int RQ_AUTO = 6;
    private static final int RQ_LEGEND = 2;
    private static final int RQ_LIST = 12;
    private static final int RQ_RATE = 8;
    private static final int RQ_TIMEOUT = 5;
    private static final int RQ_VEHICLES = 1;
    private LatLng mManualPosition;
    private float mZoom = 15;
    private int mCase = 0;
    /**
     * All view clicks go through onClickB.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickB(v);
        }
    };
    private RestConn.ConnListener mConnListener = new
            RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(final Object response) {
                    // The field is overwritten on every sites response, so later code reads the
                    // latest result. The flag is cleared whatever the response holds.
                    mResp = (RespSites) response;
                    mSitesRequested = false;
                    if (mUser != null) {
                        Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
                        trackEvent(Events.EVENT_MAPA_BUSQUEDA, mMyLocation);
                        // The no-sites dialog is dismissed if any one of the three site lists is
                        // non-null and non-empty. When all three are null or empty, it stays.
                        if (mResp.getSites() != null && !mResp.getSites().isEmpty()) {
                            dismissNoSites();
                        } else if (mResp.getSitesPremium() != null && !mResp.getSitesPremium().isEmpty()) {
                            dismissNoSites();
                        } else if (mResp.getSitesPremiumSearch() != null && !mResp.getSitesPremiumSearch().isEmpty()) {
                            dismissNoSites();
                        }
                        // The dialog or banner is prepared in both branches, so this step does not
                        // depend on a stored user.
                        prepareDialogOrBanner();
                    } else {
                        prepareDialogOrBanner();
                    }

                    prepareMap();

                    // Offers the bluetooth dialog or the rate dialog when more than two days have passed
                    if (mShow) {
                        // This branch needs three things: "bluetoothActive" was never stored (-1),
                        // a user is loaded, and the auto dialog is neither visible nor added. Only
                        // this branch clears mShow, so it runs at most once per fragment instance.
                        // The rate branch below leaves mShow set.
                        if (Common.getStorage(getActivity()).getInt("bluetoothActive", -1) == -1 && mUser != null &&
                                !mDialogAuto.isVisible() && !mDialogAuto.isAdded()) {
                            mShow = false;
                            try {
                                // A stored time of -1 means no timestamp yet. The current time is
                                // saved instead and no dialog is shown on this pass.
                                long f = Common.getStorage(getActivity()).getLong("storage_last_rate", -1);
                                if (f != -1) {
                                    Calendar lastProcessed = Calendar.getInstance();
                                    lastProcessed.setTimeInMillis(f);
                                    Calendar currentTime = Calendar.getInstance();
                                    long diff = currentTime.getTimeInMillis() - lastProcessed.getTimeInMillis();
                                    // 24 * 60 * 60 * 1000 = 86,400,000 ms per day, which still
                                    // fits in an int. Integer division truncates, so 2.9 days
                                    // gives 2 and 3.1 days gives 3. The dialog therefore needs at
                                    // least three whole days.
                                    long days = diff / (24 * 60 * 60 * 1000);
                                    if (days > 2) {

                                        try {
                                            // A new dialog is built each time. The target fragment
                                            // routes its result back here under RQ_AUTO.
                                            mDialogAuto = AutoDialog.get(RQ_AUTO);
                                            mDialogAuto.setCancelable(true);
                                            mDialogAuto.setTargetFragment(SitesNewFragment.this, RQ_AUTO);
                                            mDialogAuto.show(getFragmentManager(), "");
                                            Common.analytics(getActivity(), Events.EVENT_BT_POPUP, new ArrayMap<String, Object>());
                                        } catch (Exception e) {
                                            Common.logError("ERROR " + "mConnListener", "Error displaying dialog");
                                        }
                                    }
                                } else {
                                    Common.getStorage(getActivity()).putLong("storage_last_rate", Calendar.getInstance().getTimeInMillis());

                                }

                            } catch (Exception e) {
                                Common.logError("Bluetooth dialog", "Error onConnectionComplete");
                            }
                        } else if (mUser != null && !Common.getStorage(getActivity()).getBoolean("rate", false)) {
                            long f = Common.getStorage(getActivity()).getLong("storage_last_rate", -1);
                            if (f != -1) {
                                Calendar lastProcessed = Calendar.getInstance();
                                lastProcessed.setTimeInMillis(f);
                                Calendar currentTime = Calendar.getInstance();
                                long diff = currentTime.getTimeInMillis() - lastProcessed.getTimeInMillis();
                                long days = diff / (24 * 60 * 60 * 1000);
                                if (days > 2) {
                                    try {
                                        // Dismissing first clears any copy already showing. An
                                        // exception here is only logged, so the show below still
                                        // runs.
                                        mDialogRate.dismiss();
                                    } catch (Exception e) {
                                        Common.logError("Rate dialog", "Error dismissing dialog");
                                    }
                                    // The stored rate time is not changed when the dialog is
                                    // shown, so later responses can show it again.
                                    if (!mDialogRate.isVisible()) {
                                        try {
                                            mDialogRate.show(getFragmentManager(), "");
                                            Common.analytics(getActivity(), Events.EVENT_VALORAR_POPUP, new ArrayMap<String, Object>());
                                        } catch (Exception e) {
                                            Common.logError("Rate dialog", "Error displaying dialog");
                                        }
                                    }
                                }
                            } else {
                                Common.getStorage(getActivity()).putLong("storage_last_rate", Calendar.getInstance().getTimeInMillis());

                            }
                        }
                    }
                }
            };
    /**
     * This only builds the client with the location API and prepares the location request.
     * Connecting is left to the caller.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i("wazypark", "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }
    private boolean mShowLocDialog = false;
    private boolean mShowLoading = false;
    private boolean mNewPosition = true;
    private boolean mRouteRequest = false;
    ObjetoPoi mMarkerActual;
    private boolean mPoiClicked = false;
    private RespDirections mRespDirections;
    private ListDialog mDialogVehicles;
    private ListDialog mDialogAddress;
    private AutoDialog mDialogAuto;
    private RateUsDialog mDialogRate;
    private AlertDialog mDialog;
    private AlertDialog mAlertArea;
    private RoutesDialog mAlertRoutes;
    private RoutesLimitDialog mAlertRoutesLimit;
    private CallMeDialog mCallMeDialog;
    private android.app.AlertDialog mLoadingDialog;
    private Point mAbsoluteCenterPosition;
    private boolean mManualPos = false;
    private RestConn.ConnListener mConnSearchListener = new RestConn.ConnListener() {
        @Override
        public void onConnectionComplete(Object response) {
            mSitesRequested = false;
            // This local variable shadows the mResp field, so a search response never replaces the
            // sites kept in mResp.
            RespSites mResp = (RespSites) response;
            if (mUser != null) {
                // The permission type from the response is copied into the user, and the user is
                // saved again.
                mUser.setTypePermission(mResp.getTypePermission());
                Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
                if (mResp.getSites() != null && !mResp.getSites().isEmpty()) {
                    try {
                        DialogFragment dialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialogNoSites");
                        if (dialogFragment != null)
                            dialogFragment.dismiss();
                        trackEvent(Events.EVENT_BUSQUEDA_MANUAL_OK, mMyLocation);
                    } catch (Exception e) {
                        Common.logError("wazypark", "Error dismissing dialog");
                    }
                } else {
                    try {
                        DialogFragment dialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialogNoSites");
                        if (dialogFragment != null)
                            dialogFragment.dismiss();
                        // The no-sites dialog cannot be cancelled and reports back here with
                        // request code 2. Any earlier copy with the same tag is dismissed first,
                        // so only one is shown.
                        AlertDialog mDialogNoSites = AlertDialog.get(getString(R.string.a_no_sites),
                                2, 0);
                        mDialogNoSites.setCancelable(false);
                        mDialogNoSites.setTargetFragment(SitesNewFragment.this, 2);
                        mDialogNoSites.show(getFragmentManager(), "dialogNoSites");
                        trackEvent(Events.EVENT_BUSQUEDA_MANUAL_KO, mMyLocation);
                    } catch (Exception e) {
                        Common.logError("wazypark", "Error showing dialog sites onConnectionComplete");
                    }
                }
            }
            // Clearing the map removes every marker, including the search marker. The pois and the
            // search marker are then added again. This part runs even when no user is loaded.
            mMap.clear();
            addPois(mResp);
            // With no search marker, the searched address is used. Otherwise the old marker's
            // position is kept. addSearchMarker must leave mSearchMarker non-null, since it is
            // used straight after.
            if (mSearchMarker == null) {
                addSearchMarker(new LatLng(mSearchAddress.getLatitude(), mSearchAddress.getLongitude()));
            } else {
                addSearchMarker(mSearchMarker.getPosition());
            }
            mSearchMarker.setDraggable(true);
            mSearchMarker.showInfoWindow();
        }
    };
    private Handler mHandlerMore = new Handler();
    private boolean mSearch = false;
    private boolean mListPremium = false;
    private float mDefaultZoom = 15;
    Vehicle mDefaultVehicle;
    private GeoUtils.OnDirectionsReverseListener mDirectionsReverseListener =
            new GeoUtils.OnDirectionsReverseListener() {
                @Override
                public void onResult(final RespDirections response, Object payload) {
                    // The route flag is set before workWithRoute runs. The selected poi is stored
                    // under "poiRoute" only after that.
                    mRespDirections = response;
                    mRouteRequest = true;
                    workWithRoute();
                    Common.getStorage(getActivity()).putSerializable("poiRoute", mMarkerActual);
                }

                @Override
                public void onError(Exception e, Object payload) {
                    AlertDialog.get(getString(R.string.a_no_direccion), 0, 0)
                            .show(getChildFragmentManager(), null);
                    // The loading dialog may be null or already gone, so a failed dismiss is only
                    // logged.
                    try {
                        mLoadingDialog.dismiss();
                    } catch (Exception e2) {
                        Common.logError("Error Dialog", "Problems with dismissing");
                    }
                }
            };
    private GoogleMap.OnCameraMoveListener mCameraMoveListener = new GoogleMap.OnCameraMoveListener() {
        @Override
        public void onCameraMove() {
            // Keeps the map position under the centre marker while the camera moves
            if (mMap != null) {
                // The screen point in mAbsoluteCenterPosition is turned into map coordinates on
                // every camera move. This keeps mManualPosition at the map centre marker.
                mManualPosition = mMap.getProjection().fromScreenLocation(mAbsoluteCenterPosition);
            }
        }
    };
    private AdapterView.OnItemClickListener mAddressItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView list = (ListView) parent;
            Address address = (Address) list.getItemAtPosition(position);
            workWithSearchLocation(address);
        }
    };
    private AdapterView.OnItemClickListener mVehiclesItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView list = (ListView) parent;
            Vehicle vehicle = (Vehicle) list.getItemAtPosition(position);
            // The chosen vehicle becomes the default locally and in storage before the server
            // call. A status of 0 in the reply shows an alert, and the widget is refreshed for any
            // reply.
            mTxtCar.setText(vehicle.getName());
            mDefaultVehicle = vehicle;
            Common.getStorage(getActivity()).putSerializable("myDefaultVehicle", mDefaultVehicle);
            restart();
            RestConn r = new RestConn();
            r.makeConnAsync(getActivity(), "VehicleService/MyDefaultVehicle", false,
                    vehicle.getIdVehicle(), RespStatus.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespStatus resp = (RespStatus) response;
                            if (resp != null && resp.getStatus() == 0) {
                                AlertDialog.get(getString(R.string.conn_ko_tittle), 0, 0)
                                        .show(getChildFragmentManager(), "");
                            }
                            Common.updateWidget(getActivity());
                        }
                    });
            // This reset happens right after the request is started, not when its reply arrives.
            mCase = 0;
        }
    };
    private Handler mHandlerLoc = new Handler();
    /**
     * Without a location the location dialog is shown (or the activity is closed if that fails);
     * with one, the loading dialog is dismissed and the vehicles are requested.
     */
    private Runnable mRunnableLoc = new Runnable() {
        @Override
        public void run() {
            if (mMyLocation == null) {
                try {
                    try {
                        // Dismissing first avoids adding a second copy of the location dialog. Any
                        // exception while showing it ends with a toast and closes the activity.
                        mDialog.dismiss();
                    } catch (Exception e) {
                        Common.logError("Error Dialog", "Problems with dismissing");
                    }
                    if (isAdded() && !mDialog.isAdded() && !mDialog.isVisible()) {
                        mDialog.show(getFragmentManager(), null);
                    }
                } catch (Exception e) {
                    Common.toast(getActivity(), getString(R.string.a_location_ko), 1);
                    getActivity().finish();
                }
            } else {
                // The loading dialog is dismissed only if it exists and is showing. The vehicles
                // are requested in either case.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    try {
                        mLoadingDialog.dismiss();
                    } catch (Exception e) {
                        Common.logError("Location dialog", "Error dismissing dialog after 12 s");
                    }
                }
                findVehicles();
            }
        }
    };
    private LatLng mMyLocation;
    private boolean mSitesRequested = false;
    private boolean mShow = true;
    private boolean mMyPoi;
    private boolean mMoreOptionMode = false;
    private boolean mMoreClicked = false;
    private int mSteps = 0;
    Marker mSearchMarker;
    private boolean mCanBeOcupped;
    private AlertDialog mLocationDialog;
    private RelativeLayout.LayoutParams mOriginalParams;
    private RelativeLayout.LayoutParams mSearchParams;
    private Runnable mRunnableGu = new Runnable() {
        @Override
        public void run() {
            hideInfoPremiumBanner();
        }
    };
    private int mTopOffset;
    MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so its dialogs, map state and API
        // client survive a rotation. onCreate runs once per retained instance.
        setRetainInstance(true);
        // Maps must be initialised before any map model objects are used.
        MapsInitializer.initialize(getContext());
        mBodySites = new BodyCoord();
        mBodyUnpark = new BodyUnpark();
        // The user may be absent (null). Many branches only run when a user is loaded.
        mUser = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
        buildGoogleApiClient();
    }
    View mRootView;
    View mContentView;
    LinearLayout mLinPosition;
    LinearLayout mLinMore;

    LinearLayout mLinGu;
    LinearLayout mLinPremiumInfo;
    RelativeLayout mRelPoints;
    LinearLayout mLinPremium;
    Button mParkMe;
    Button mPark;
    TextView mPercent;
    ImageButton mSearchDelete;
    ImageButton mPositionMDelete;
    TextView mTxtIndications;
    TextView mTxtDistanceIndication;
    TextView mTxtCar;
    FloatingActionButton mSearchBt;
    FloatingActionButton mRoutes;
    ImageView mMarkerManual;
    FloatingActionButton mWalk;
    FloatingActionButton mMyLoc;
    FloatingActionButton mMyCars;
    FloatingActionButton mInfo;
    FloatingActionButton mMenu;
    FloatingActionButton mCancel;
    FloatingActionButton mHome;
    FloatingActionButton mMore;
    FloatingActionButton mRecalculate;
    LinearLayout mLinPark;
    LinearLayout mLinParkMe;
    LinearLayout mLinParking;
    LinearLayout mLinSearch;
    LinearLayout mLinUnPark;
    LinearLayout mLinUnParkWhere;
    RelativeLayout mRelBottom;
    RelativeLayout mRelButtons;
    RelativeLayout mRelTop;
    CoordinatorLayout mCoordRoute;
    DrawerLayout mDrawerLayout;
    EditText mEditSearch;
    ImageView mSearchImg;
    ImageView mStepIcon;
    ImageButton mPremium;
    TextView mPoints;
    Button mUnPark;
    Button mUnParkFive;
    Button mUnParkGPS;
    Button mUnParkNow;
    Button mUnParkTen;
    Button mUnParkVehicle;
    Animation mAnimExpand;
    Animation mAnimExpandV;
    Animation mAnimPoints;
    Animation mAnimScale;
    Animation mAnimShrink;
    Animation mAnimShrinkV;
    Animation mAnimSlideLeft;
    Animation mAnimSlideRight;
    BodyCoord mBodySites;
    BodyUnpark mBodyUnpark;
    protected Location mCurrentLocation;
    protected LocationRequest mLocationRequest;
    private List<Address> mDirections;
    private GeoUtils mGeoUtils;
    private GoogleApiClient mGoogleApiClient;
    LatLngBounds mLatLngBounds;
    GoogleMap mMap;
    Marker mMarker;
    private LatLng mPremiumPos;
    RespSites mResp;
    private Address mSearchAddress;
    private Toast mToast;
    private TextToSpeech mTts;
    User mUser;
    ArrayList<Vehicle> mVehicles;
    ArrayList<ObjetoFilter> mVehiclesD;
    ArrayList<Vehicle> mVehiclesPos;

}
