/*
 * Runs the main map screen: it gets location permission, connects a fused-location client, asks a
 * REST service for sites around the device, a searched address or a dragged pin, and draws the
 * answer as markers, lines and circles. Startup runs onCreate, onViewCreated, onMapReady,
 * workWithGrantedPermission and onConnected, then mConnListener, prepareMap and addPois. Marker
 * taps fill info windows through mSiteMarkerMap and lead to parking, unparking, occupying, routing
 * and premium chat calls. Flags such as mSearch, mManualPos and mRouteRequest pick the visible
 * controls, and mCase holds the sub-mode that onResume replays after returning.
 */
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.CameraPosition;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.geo.model.directions.Leg;
import com.welmelio.wazypark.geo.model.directions.Routes;
import com.welmelio.wazypark.geo.model.directions.Step;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import android.os.Build;
import android.view.animation.Interpolator;
import com.framework.library.util.Functions;
import com.google.android.gms.maps.CameraUpdate;
import com.welmelio.wazypark.connection.bodyrequest.BodyPark;
import com.welmelio.wazypark.connection.response.RespUnparking;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.animation.BounceInterpolator;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welmelio.wazypark.model.AlertSite;
import com.welmelio.wazypark.model.ParkingSite;
import com.welmelio.wazypark.model.PetrolStationSite;
import com.welmelio.wazypark.model.PushObject;
import com.welmelio.wazypark.model.Site;
import com.welmelio.wazypark.model.SiteLine;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.text.Html;
import com.welmelio.wazypark.util.ConnConstants;
import java.io.IOException;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import com.welmelio.wazypark.adapter.AdapterListAddressDialog;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.model.SitePremium;
import com.welmelio.wazypark.model.SitePremiumSearch;
import com.welmelio.wazypark.activity.ListPremiumActivity;
import com.welmelio.wazypark.connection.response.RespInterestPremium;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.os.AsyncTask;
import com.welmelio.storagemanager.StorageManager;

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
    /**
     * Links every marker added by addMarker and addMarkerBitmap to the POI object it shows. It is
     * replaced with a new empty map inside the delayed runnable of addPois, so it stays null until
     * the first such run. onMarkerClick, getInfoContents, onInfoWindowClick and
     * showInfoPremiumMarker all look markers up here, and markers not in it, such as the search
     * pin, yield null.
     */
    private ArrayMap<Marker, ObjetoPoi> mSiteMarkerMap;
    /**
     * Position at which sites were last requested. workWithLocation measures each new reading
     * against it and only marks a new position after a move of at least 50 m, so small jitter does
     * not trigger another GetSites call.
     */
    protected Location mLastConnLocation;
    /**
     * True when onViewCreated received a saved state. onConnected then reuses a cached mResp
     * instead of requesting again, and restart and prepareMap keep mMarkerActual instead of
     * clearing it.
     */
    private boolean mSavedInstanceState = false;

    private final static long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            5000;

    private final static long UPDATE_INTERVAL_IN_MILLISECONDS =
            10000;
    private static final int LOCATION_PERMISSION = 101;
    private static final int PERMISSION_RESULT = 102;
    private static final int RQ_ADDRESS = 11;
    private static final int RQ_ALERT_LOCATION = 4;
    /**
     * Request code of the auto dialog shown from mConnListener; the other places that build that
     * dialog pass the same value 6 as a literal, so getClickListener(AutoDialog) serves both.
     */
    private static final int RQ_AUTO = 6;
    private static final int RQ_LEGEND = 2;
    private static final int RQ_LIST = 12;
    private static final int RQ_RATE = 8;
    private static final int RQ_TIMEOUT = 5;
    private static final int RQ_VEHICLES = 1;
    /**
     * Map coordinate under the tip of the manual marker. mCameraMoveListener refreshes it while
     * the map pans, unparkingManual and manualParking compute it on demand while it is null, and
     * pm_delete resets it so the next manual session starts fresh.
     */
    private LatLng mManualPosition;
    /**
     * Zoom used for most camera moves. During a route an OnCameraMoveListener copies the user's
     * zoom into it, and my_pos_bt keeps it only when it is above 15.
     */
    private float mZoom = 15;
    /**
     * Sub-mode to restore when the fragment resumes: onResume replays 1 (reopen the More menu), 3
     * (manual position), 5 (search), 7 (reconnect after an external route), 8 (resume the in-app
     * route) and 9 (close the loading dialog). Dialog cancels and most actions reset it to 0, and
     * it is written to the saved state under "case".
     */
    private int mCase = 0;
    /**
     * Single listener for the buttons bound in initViews; it forwards every tap to onClickB, which
     * switches on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickB(v);
        }
    };
    /**
     * Handles the GetSites answer for the device's own position, requested from onConnected,
     * workWithLocation, makeParkConn and the end of the points animation. It stores the response,
     * closes the no-sites dialog when any site list has entries, redraws through prepareMap, may
     * offer the help dialog, and may show the auto or rate prompt.
     */
    private RestConn.ConnListener mConnListener = new
            RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(final Object response) {
                    // The cast expects the connection layer to hand back a RespSites or null.
                    // Clearing mSitesRequested here lets the next accepted reading issue a new
                    // request.
                    mResp = (RespSites) response;
                    mSitesRequested = false;
                    if (mUser != null && mResp != null) {
                        // The user object is written back so later reads from storage see any
                        // changes made while the request was in flight.
                        Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
                        trackEvent(Events.EVENT_MAPA_BUSQUEDA, mMyLocation);
                        // Any of the three lists being non-empty is enough to close a no-sites
                        // dialog left from an earlier empty answer.
                        if (mResp.getSites() != null && !mResp.getSites().isEmpty()) {
                            dismissNoSites();
                        } else if (mResp.getSitesPremium() != null && !mResp.getSitesPremium().isEmpty()) {
                            dismissNoSites();
                        } else if (mResp.getSitesPremiumSearch() != null && !mResp.getSitesPremiumSearch().isEmpty()) {
                            dismissNoSites();
                        }
                        // Runs in both branches, so the auto dialog or premium banner decision is
                        // made even without a logged-in user; inside, showDialogAuto still
                        // requires mUser.
                        prepareDialogOrBanner();
                    } else {
                        prepareDialogOrBanner();
                    }

                    // prepareMap rebuilds the vehicle state and, when the status is 1, redraws
                    // every POI through addPois.
                    prepareMap();
                    // The help dialog appears only when the server sets help to 1 and the "callMe"
                    // preference is still true; either button of that dialog stores it as false,
                    // which closes this path.
                    if (mResp.getHelp() == 1 && (boolean) Common.getValPrefs(getActivity(), "callMe", true, 1)) {
                        showCallMe();
                    }

                    // Offers the bluetooth dialog or the rate dialog when more than two days have passed
                    if (mShow) {
                        // The auto dialog is offered only while no bluetooth choice is stored, a
                        // user is logged in and the dialog is not already shown. mShow drops to
                        // false, and nothing sets it back, so this branch runs at most once per
                        // fragment instance.
                        if (Common.getStorage(getActivity()).getInt("bluetoothActive", -1) == -1 && mUser != null &&
                                !mDialogAuto.isVisible() && !mDialogAuto.isAdded()) {
                            mShow = false;
                            try {
                                // storage_last_rate holds the time used to space out these
                                // prompts; when absent it is set to now, so the first prompt waits
                                // for a later response at least three whole days afterwards.
                                long f = Common.getStorage(getActivity()).getLong("storage_last_rate", -1);
                                if (f != -1) {
                                    Calendar lastProcessed = Calendar.getInstance();
                                    lastProcessed.setTimeInMillis(f);
                                    Calendar currentTime = Calendar.getInstance();
                                    long diff = currentTime.getTimeInMillis() - lastProcessed.getTimeInMillis();
                                    // Integer division drops the remainder: a gap of 2 days 23
                                    // hours gives 2, which is not above 2, so the dialog waits
                                    // until the third full day has passed.
                                    long days = diff / (24 * 60 * 60 * 1000);
                                    if (days > 2) {

                                        try {
                                            mDialogAuto = AutoDialog.get(RQ_AUTO);
                                            mDialogAuto.setCancelable(true);
                                            // The dialog targets this fragment with RQ_AUTO, so
                                            // its buttons are wired by
                                            // getClickListener(AutoDialog).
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
                            // Rate branch: only for a logged-in user who has not accepted the rate
                            // dialog, with the same more-than-two-days rule measured from
                            // storage_last_rate, which the rate dialog's buttons reset to now.
                            long f = Common.getStorage(getActivity()).getLong("storage_last_rate", -1);
                            if (f != -1) {
                                Calendar lastProcessed = Calendar.getInstance();
                                lastProcessed.setTimeInMillis(f);
                                Calendar currentTime = Calendar.getInstance();
                                long diff = currentTime.getTimeInMillis() - lastProcessed.getTimeInMillis();
                                long days = diff / (24 * 60 * 60 * 1000);
                                if (days > 2) {
                                    try {
                                        // Dismissing first removes any earlier showing so show
                                        // does not add the same fragment twice; when it is not
                                        // shown the exception is only logged.
                                        mDialogRate.dismiss();
                                    } catch (Exception e) {
                                        Common.logError("Rate dialog", "Error dismissing dialog");
                                    }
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
     * Creates a new location client bound to this fragment's callbacks and rebuilds
     * mLocationRequest. onActivityResult and onResume call it again, which replaces the previous
     * client object, so those callers connect the new one afterwards.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i("wazypark", "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }
    // flags and state for the dialogs and the map
    private boolean mShowLocDialog = false;
    /**
     * Set after returning from location settings with a provider on; onResume then reshows the
     * loading dialog until a reading closes it.
     */
    private boolean mShowLoading = false;
    /**
     * True when the next accepted reading should geocode, update mBodySites and request sites.
     * workWithLocation sets it after a 50 m move and clears it once handled; onConnected clears it
     * after its own request.
     */
    private boolean mNewPosition = true;
    /**
     * True while in-app route guidance runs. It freezes the 50 m rule, makes the camera follow the
     * bearing, drives step tracking in workWithLocation and keeps the my-cars button hidden;
     * restart and the cancel button clear it.
     */
    private boolean mRouteRequest = false;
    /**
     * Marcador que lleva la informaci√≥n del InfoWindow.
     */
    ObjetoPoi mMarkerActual;
    // Para saber si mostramos la alerta o no
    private boolean mPoiClicked = false;
    /**
     * Latest directions answer. workWithRoute, workWithLocation and speakInstructions read only
     * route 0, leg 0 of it.
     */
    private RespDirections mRespDirections;
    private ListDialog mDialogVehicles;
    private ListDialog mDialogAddress;
    // dialogs
    private AutoDialog mDialogAuto;
    private RateUsDialog mDialogRate;
    private AlertDialog mDialog;
    private AlertDialog mAlertArea;
    private RoutesDialog mAlertRoutes;
    private RoutesLimitDialog mAlertRoutesLimit;
    private CallMeDialog mCallMeDialog;
    private android.app.AlertDialog mLoadingDialog;
    /*
        PARA EL CONTROL DEL MARKER
     */
    private Point mAbsoluteCenterPosition;
    /**
     * True while the user places a pin by panning under the fixed manual marker; set by manualPos,
     * cleared by pm_delete and after a manual park or unpark, and read by onConnected to skip the
     * own-position request after a recreation.
     */
    private boolean mManualPos = false;
    /**
     * Handles the GetSites answer for a searched address or a dragged search pin. It updates the
     * user's permission type, swaps the no-sites dialog as needed, redraws the POIs and re-creates
     * the draggable search pin.
     */
    private RestConn.ConnListener mConnSearchListener = new RestConn.ConnListener() {
        @Override
        public void onConnectionComplete(Object response) {
            mSitesRequested = false;
            RespSites mResp = (RespSites) response;
            if (mUser != null && mResp != null) {
                // The permission type comes from this response, so a search also refreshes what
                // the stored user may do.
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
                        // The no-sites dialog uses request code 2 and targets this fragment, so
                        // its buttons come from getClickListener case 2 and its cancel from
                        // getCancelListener(AlertDialog).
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
            // addPois clears the map again at once and adds the POIs 750 ms later; the search pin
            // is added after that clear, so it stays on the map.
            mMap.clear();
            addPois(mResp);
            // After a text search the pin goes to the geocoded address; after a drag mSearchMarker
            // still exists but the clear removed it from the map, so a new pin is placed at its
            // last position.
            if (mSearchMarker == null) {
                addSearchMarker(new LatLng(mSearchAddress.getLatitude(), mSearchAddress.getLongitude()));
            } else {
                addSearchMarker(mSearchMarker.getPosition());
            }
            // A draggable pin lets the drag listener set in workWithSearchLocation re-query sites
            // where it is dropped.
            mSearchMarker.setDraggable(true);
            mSearchMarker.showInfoWindow();
        }
    };
    /**
     * Posts mRunnableGu to hide the premium banner a few seconds after it appears.
     */
    private Handler mHandlerMore = new Handler();
    // Saber si estamos en modo posicion manual
    private boolean mSearch = false;
    private boolean mListPremium = false;
    //The zoom of the map when the first location gets
    private float mDefaultZoom = 15;
    /**
     * Vehicle used for manual parking and unparking. prepareMap and findVehicles take the one
     * whose myDefault is 1 and the vehicle list dialog replaces it; while null, park and unpark
     * open screen 40 of FlowController instead.
     */
    Vehicle mDefaultVehicle;
    /**
     * Receives the directions answer started from the walk button or routesWazy. Success stores
     * the answer, enters route mode and saves the target POI under "poiRoute"; failure shows a
     * no-direction alert and closes the loading dialog.
     */
    private GeoUtils.OnDirectionsReverseListener mDirectionsReverseListener =
            new GeoUtils.OnDirectionsReverseListener() {
                @Override
                public void onResult(final RespDirections response, Object payload) {
                    mRespDirections = response;
                    mRouteRequest = true;
                    workWithRoute();
                    Common.getStorage(getActivity()).putSerializable("poiRoute", mMarkerActual);
                }

                @Override
                public void onError(Exception e, Object payload) {
                    AlertDialog.get(getString(R.string.a_no_direccion), 0, 0)
                            .show(getChildFragmentManager(), null);
                    try {
                        mLoadingDialog.dismiss();
                    } catch (Exception e2) {
                        Common.logError("Error Dialog", "Problems with dismissing");
                    }
                }
            };
    /**
     * Installed by manualPos while mTopOffset is still 0; it converts the manual marker's tip from
     * screen pixels to a map coordinate on every camera move.
     */
    private GoogleMap.OnCameraMoveListener mCameraMoveListener = new GoogleMap.OnCameraMoveListener() {
        @Override
        public void onCameraMove() {
            // Keeps the map position under the centre marker while the camera moves
            if (mMap != null) {
                mManualPosition = mMap.getProjection().fromScreenLocation(mAbsoluteCenterPosition);
            }
        }
    };
    /**
     * A chosen row from the address dialog is an Address from mDirections; it starts the same
     * search flow as a single geocoder hit.
     */
    private AdapterView.OnItemClickListener mAddressItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView list = (ListView) parent;
            Address address = (Address) list.getItemAtPosition(position);
            workWithSearchLocation(address);
        }
    };
    /**
     * Choosing a vehicle updates the label and the stored default at once, resets the map
     * controls, then tells the server asynchronously; a status of 0 from the server shows a
     * connection error but the local change stays.
     */
    private AdapterView.OnItemClickListener mVehiclesItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView list = (ListView) parent;
            Vehicle vehicle = (Vehicle) list.getItemAtPosition(position);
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
            // Resetting mCase stops onResume from reopening the vehicle dialog.
            mCase = 0;
        }
    };
    /**
     * Runs mRunnableLoc 12 s after tryLocationUpdates or 20 s after returning from location
     * settings, to check that a position has arrived.
     */
    private Handler mHandlerLoc = new Handler();
    /**
     * Without a location the location dialog is shown (or the activity is closed if that fails);
     * with one, the loading dialog is dismissed and the vehicles are requested.
     */
    private Runnable mRunnableLoc = new Runnable() {
        // With no position yet the location error dialog is shown again; if even showing it fails,
        // a toast appears and the host activity finishes. With a position the loading dialog
        // closes and findVehicles fills in the default vehicle.
        @Override
        public void run() {
            if (mMyLocation == null) {
                try {
                    try {
                        // Dismiss before show so the same dialog fragment is not added twice; when
                        // it is not showing, the exception is only logged.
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
    /**
     * Latest accepted device position, null until the first reading from onConnected or
     * onLocationChanged; many actions show the location error dialog while it is null.
     */
    private LatLng mMyLocation;
    /**
     * True while a GetSites request is in flight: makeSitesConn sets it and both site listeners
     * clear it, and callers skip new requests while it is set.
     */
    private boolean mSitesRequested = false;
    /**
     * Allows the auto or rate prompt in mConnListener; the auto-dialog branch turns it off, and so
     * does any park or unpark tap.
     */
    private boolean mShow = true;
    /**
     * True when the last info window belonged to the user's own vehicle (type 6); getDirectionsUrl
     * then asks for a walking route instead of a driving one.
     */
    private boolean mMyPoi;
    // Saber si se está pidiendo rutas o no
    private boolean mMoreOptionMode = false;
    /**
     * Whether the More menu is open; pa_more toggles it, and map or marker taps close it by
     * clicking the button again.
     */
    private boolean mMoreClicked = false;
    /**
     * Index of the current step in leg 0. workWithLocation advances it within 115 m of the step's
     * end, and speakInstructions sets it back to 0 once it passes the last step, which keeps the
     * index in range.
     */
    private int mSteps = 0;
    Marker mSearchMarker;
    /**
     * Set by getInfoContents when a logged-in user is within 75 m of an occupiable site;
     * onInfoWindowClick only sends OccupySite while it is true.
     */
    private boolean mCanBeOcupped;
    /**
     * GPS-off dialog with request code 4; its positive button opens location settings, and
     * onActivityResult handles the return.
     */
    private AlertDialog mLocationDialog;
    /**
     * The button block's own layout params, and below a copy pinned bottom-right with 35 px
     * margins; restart and prepareMap switch between them depending on mSearch.
     */
    private RelativeLayout.LayoutParams mOriginalParams;
    private RelativeLayout.LayoutParams mSearchParams;
    /**
     * Hides the premium banner; showInfoPremiumBanner posts it 3.5 s after showing.
     */
    private Runnable mRunnableGu = new Runnable() {
        @Override
        public void run() {
            hideInfoPremiumBanner();
        }
    };
    /**
     * Difference between screen height and the content view's height, measured in manualPos. For a
     * 1920 px screen and a 1776 px content view it is 144, so a marker tip at screen y 1000 maps
     * to y 856 inside the map.
     */
    private int mTopOffset;
    MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so fields such as mResp, mUser
        // and the dialogs survive while the views are rebuilt in onCreateView.
        setRetainInstance(true);
        // Maps must be initialised before any BitmapDescriptorFactory call made while drawing
        // markers.
        MapsInitializer.initialize(getContext());
        mBodySites = new BodyCoord();
        mBodyUnpark = new BodyUnpark();
        // A null user means nobody is logged in; most actions then open screen 4 through noLogin
        // instead.
        mUser = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
        buildGoogleApiClient();
    }
    /**
     * Vista ra√≠z del fragment que contiene el mapa.
     */
    View mRootView;
    View mContentView;
    LinearLayout mLinPosition;
    LinearLayout mLinMore;

    LinearLayout mLinGu;
    LinearLayout mLinPremiumInfo;
    /**
     * Layout de im√°gen y puntos.
     */
    RelativeLayout mRelPoints;
    LinearLayout mLinPremium;
    Button mParkMe;
    Button mPark;
    TextView mPercent;
    ImageButton mSearchDelete;
    ImageButton mPositionMDelete;
    TextView mTxtIndications;
    TextView mTxtDistanceIndication;
    /**
     * Texto del n√∫mero de algo
     */
    TextView mTxtCar;
    /**
     * Botones que se muestran en el layout de los botones de acciones flotantes del mapa.
     */
    FloatingActionButton mSearchBt;
    FloatingActionButton mRoutes;
    ImageView mMarkerManual;
    FloatingActionButton mWalk;
    //Elementos de la interfaz
    FloatingActionButton mMyLoc;
    FloatingActionButton mMyCars;
    FloatingActionButton mInfo;
    FloatingActionButton mMenu;
    FloatingActionButton mCancel;
    FloatingActionButton mHome;
    /*
        Elementos de la interfaz
     */
    FloatingActionButton mMore;
    FloatingActionButton mRecalculate;
    /**
     * Layout de los botones de control de posicionamento y aviso.
     */
    LinearLayout mLinPark;
    /**
     * Linear donde se despliegan botones cuando el bot√≥n middle es pulsado.
     */
    LinearLayout mLinParkMe;
    LinearLayout mLinParking;
    LinearLayout mLinSearch;
    /**
     * Layout para imagen de aparcado y su texto asociado.
     */
    LinearLayout mLinUnPark;
    /**
     * Layout de alerta de ¬ød√≥nde has quedado aparcado?
     */
    LinearLayout mLinUnParkWhere;
    /**
     * Layout inferior y central donde se alojan los floating
     */
    RelativeLayout mRelBottom;
    RelativeLayout mRelButtons;
    /**
     * Layout superior del mapa donde se muestra un texto con el n√∫mero del algo.
     */
    RelativeLayout mRelTop;
    /**
     * Coordinator layout for the routes.
     */
    CoordinatorLayout mCoordRoute;
    DrawerLayout mDrawerLayout;
    EditText mEditSearch;
    ImageView mSearchImg;
    ImageView mStepIcon;
    ImageButton mPremium;
    /**
     * Texto de puntos de ¬ød√≥nde has quedado aparcado?
     */
    TextView mPoints;
    Button mUnPark;
    Button mUnParkFive;
    Button mUnParkGPS;
    Button mUnParkNow;
    Button mUnParkTen;
    Button mUnParkVehicle;
    Animation mAnimExpand;
    Animation mAnimExpandV;
    /**
     * Animaci√≥n que ensancha las vistas.
     */
    Animation mAnimPoints;
    Animation mAnimScale;
    /**
     * Animaci√≥n que encoge las vistas.
     */
    Animation mAnimShrink;
    /**
     * Animaci√≥n que encoge las vistas.
     */
    Animation mAnimShrinkV;
    Animation mAnimSlideLeft;
    Animation mAnimSlideRight;
    /*
        BODYS
     */
    BodyCoord mBodySites;
    /**
     * Unpark body reused across steps: coordinates come from each accepted reading or the manual
     * marker, vehicle and minutes from unPark or unparkingManual, and the GPS or vehicle flag from
     * unParkPos.
     */
    BodyUnpark mBodyUnpark;
    /**
     * Last known location from onConnected. workWithLocation zooms to mZoom on a new position only
     * while this is null; otherwise it just pans.
     */
    protected Location mCurrentLocation;
    protected LocationRequest mLocationRequest;
    /**
     * Geocoder results shown in the address dialog (request 11) when a search returns more than
     * one address.
     */
    private List<Address> mDirections;
    /**
     * Created on first use by the walk button or routesWazy and reused for later directions
     * requests.
     */
    private GeoUtils mGeoUtils;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Bounds of the drawn route, used to fit the whole route on screen before the camera closes in
     * on the user.
     */
    LatLngBounds mLatLngBounds;
    // map and location services
    GoogleMap mMap;
    /**
     * Most recently added marker; addMarker, addMarkerBitmap and animateMarker use it only
     * briefly.
     */
    Marker mMarker;
    //premium
    private LatLng mPremiumPos;
    // data containers
    RespSites mResp;
    /**
     * Address chosen by the last text search; mConnSearchListener places the pin there on the
     * first answer.
     */
    private Address mSearchAddress;
    /**
     * No-sites toast, built only on the first onCreateView; the retained instance keeps it for
     * later views.
     */
    private Toast mToast;
    /**
     * Speech engine for route steps, created anew by workWithRoute and shut down by the cancel
     * button and onStop.
     */
    private TextToSpeech mTts;
    /**
     * Usuario con la lista de sus veh√≠culos.
     */
    User mUser;
    /**
     * Vehicles from the last successful sites response; mVehiclesD below is a copy handed to the
     * vehicle list adapter.
     */
    ArrayList<Vehicle> mVehicles;
    ArrayList<ObjetoFilter> mVehiclesD;
    /**
     * Lista de veh√≠culos colocados.
     */
    ArrayList<Vehicle> mVehiclesPos;

    /**
     * Inflates the layout and loads the animations on every view creation. The toast and the
     * loading, location, error, auto and rate dialogs are built only without a saved state, since
     * the retained instance keeps them; the area, routes and call-me dialogs are rebuilt each
     * time.
     */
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

        if (savedInstanceState == null) {
            View layout = inflater.inflate(R.layout.toast_no_sites, (ViewGroup) mRootView.findViewById(R.id.toast_layout));
            mToast = new Toast(getActivity());
            mToast.setView(layout);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.TOP, 0, 0);

            // When the points animation ends, the earned-points overlay is hidden and, with a
            // known position, the map geocodes it, recentres on the user and refreshes sites
            // unless a request is already in flight.
            mAnimPoints.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        mRelPoints.setVisibility(View.GONE);
                        if(mMyLocation != null) {
                            Location l = new Location("");
                            l.setLatitude(mMyLocation.latitude);
                            l.setLongitude(mMyLocation.longitude);
                            GeoTask geo = new GeoTask(2, getActivity(), "", l);
                            geo.execute();
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.latitude, mMyLocation.longitude), mDefaultZoom));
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

            // Each dialog targets this fragment with a request code: 4 and 5 share the settings
            // listener in getClickListener, 6 is the auto dialog and 8 the rate dialog.
            mLoadingDialog = LoadingDialog.get(getActivity(), R.string.getting_pos, R.raw.gps);
            mLoadingDialog.setCancelable(false);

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

            setHasOptionsMenu(false);
        }

        // Request code 2 makes getClickListener case 2 supply its buttons; pa_park's first-use
        // path switches it to its how-to form with setHow.
        mAlertArea = AlertDialog.get(2, 2);
        mAlertRoutes = RoutesDialog.get();
        mAlertRoutesLimit = RoutesLimitDialog.get();

        mCallMeDialog = CallMeDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.welcome_wazy),
                LanguageLoader.getInstance().get(getActivity(), R.string.text_welcome),
                2);
        // Request code 0 only sets the target; getClickListener(CallMeDialog) wires its buttons.
        mCallMeDialog.setTargetFragment(this, 0);
        return mRootView;
    }

    /**
     * Records whether a saved state exists and starts the MapView. The MapView is driven by hand
     * here with onCreate(null) and onResume, then getMapAsync calls onMapReady once the map
     * exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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

    /**
     * Runs once the map exists. The host must be a MainActivity, which supplies the drawer and
     * hides its toolbar. Views are bound only here, so the view fields stay null until the map is
     * ready, and only then is permission checked.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mDrawerLayout = ((MainActivity) getActivity()).getDrawer();
        ((MainActivity) getActivity()).hideToolBar();

        initViews();
        checkLocPermission();
    }

    /**
     * Answers the request made by checkLocPermission with code 101. A grant goes on to connect; a
     * denial shows an indefinite snackbar whose action opens the app's settings page with code
     * 102, after which onActivityResult checks permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // An empty result array means the request was interrupted; nothing is shown then.
                if (grantResults.length > 0) {
                    // Either result, fine or coarse location, is enough to go on.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                        workWithGrantedPermission();
                    } else {
                        Snackbar snack = Snackbar.make(mContentView, LanguageLoader.getInstance().get(getActivity(), R.string.active_loc_permission), Snackbar.LENGTH_INDEFINITE)
                                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.green))
                                .setAction(LanguageLoader.getInstance().get(getActivity(), R.string.active), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
                                            startActivityForResult(intent, 102);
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
            default:
                break;
        }
    }


    /**
     * Connects the client, whose onConnected continues the flow, shows the loading dialog and sets
     * up the map: the position layer on, the built-in zoom, compass, location button and toolbar
     * off, and this fragment as marker, info-window and map-click handler.
     */
    private void workWithGrantedPermission() {

        mGoogleApiClient.connect();

        try {
            if (mLoadingDialog == null)
            {
                mLoadingDialog = LoadingDialog.get(getActivity(), R.string.getting_pos, R.raw.gps);
                mLoadingDialog.setCancelable(false);
            }
            mLoadingDialog.show();
        }catch (Exception e){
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
     * Builds the request used by startLocationUpdates; onLocationChanged still drops readings
     * without accuracy or at 60 m or worse.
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
     * Binds every view and click listener; it runs from onMapReady, so mMap is already set. A new
     * loading dialog replaces any built in onCreateView.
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
        // mOriginalParams is the live params object of the button block; mSearchParams copies it
        // and pins the block to the bottom right, with margins in raw pixels.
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
            Typeface generalFont = Typeface.createFromAsset(getActivity().getAssets(), "ArialNarrowBold.ttf");
            mEditSearch.setTypeface(generalFont);
        }catch (Exception e){
            Common.logError("wazypark", "getActivity == null can't get assets");
        }

        // The keyboard's search action starts a text search; clearing mSearchMarker makes the
        // first answer place the pin at the geocoded address.
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchMarker = null;
                    makeSearch();
                    ret = true;
                }
                return ret;
            }
        });

        // Closes the navigation drawer if it was left open when the map became ready.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        }

        try {
            if(getActivity() != null) {
                // The vehicle dialog takes its texts from resources when an activity is attached,
                // and fixed Spanish texts otherwise; its target and request code 1 are set in
                // selectVehicle.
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
        // Address dialog with request code 11, which getAdapter and getItemClickListener map to
        // the geocoder results and mAddressItemListener.
        mDialogAddress = ListDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.search), null, 11, 1);
        mDialogAddress.setTargetFragment(this, 11);

        mPoints = (TextView) mRootView.findViewById(R.id.points);
        mRelPoints = (RelativeLayout)mRootView.findViewById(R.id.rel_points);
        mRelTop = (RelativeLayout)mRootView.findViewById(R.id.rel_top);
        mPremium = (ImageButton) mRootView.findViewById(R.id.premium_park);
        mPremium.setOnClickListener(mOnClickListener);
    }

    /**
     * Returns the click listener for the given dialog
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog)  {

        // Supplies button handlers for the AlertDialogs that target this fragment, chosen by
        // request code: 2 for the area dialog and the no-sites dialog, 4 and 5 for the GPS-off and
        // location error dialogs. Other codes get null.
        View.OnClickListener onclickListener;

        // All the possible cases before calling the dialog
        switch (dialog.getRequestCode()) {

            // [2] Info points premium manager dialog
            case 2:
                onclickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // See point and punctuation options
                            case R.id.remember:
                                // mCase goes to 0 before leaving so onResume does not replay an
                                // old mode when the points list closes.
                                mCase = 0;
                                // Analytics
                                Common.analytics(getActivity(), Events.EVENT_HOME_PUNTOS, new ArrayMap<String, String>());
                                Bundle args = new Bundle();
                                args.putBoolean("pointsList", true);
                                FlowController.startActivity(getActivity(), 1, true, args, false);
                                break;
                            case R.id.close:
                                mCase = 0;
                                // Closing redraws the POIs from the cached response.
                                addPois(mResp);
                                break;
                            default:
                        }
                    }
                };
                return onclickListener;

            case 4:
            case 5:
                onclickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                // Request code 4 brings the return to onActivityResult, which
                                // rebuilds and connects the client if a provider is now on.
                                Intent lIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(lIntent, 4);
                                break;
                            case R.id.negative:
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                break;
                            default:
                        }
                    }
                };
                return onclickListener;

            // Default case
            default:
                onclickListener = null;
                return  onclickListener;

        }
    }

    /**
     * Method for manipulate activity results
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles three returns: 12 from the premium list with a chosen coordinate, 102 from the
        // app settings page after a permission denial, and 4 from the system location settings.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    // The list returns a LatLng under "coord"; the camera jumps there and the
                    // marker within 2 m opens its info window.
                    LatLng l = (LatLng) data.getExtras().get("coord");
                    if (l != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(l, mZoom));
                        showInfoPremiumMarker(l);
                    }
                } else {
                    // Without a result the premium-list mode ends, so location readings and
                    // onConnected may move the camera again.
                    mListPremium = false;
                }
                break;

            case 102:
                checkLocPermission();
                break;

            // Configuración
            case 4:
                // With a provider on, a new client connects and mRunnableLoc checks 20 s later
                // that a position arrived. With providers still off, the GPS dialog is deferred to
                // onResume through mShowLocDialog.
                if (Common.checkLocationProviders(getActivity())) {
                    buildGoogleApiClient();
                    mGoogleApiClient.connect();
                    mShowLoading = true;
                    mHandlerLoc.postDelayed(mRunnableLoc, 20000);
                } else {
                    mShowLocDialog = true;
                }
                break;

            default:
        }
    }

    /**
     * Walks mSiteMarkerMap and opens the info window of the first marker less than 2 m from l,
     * also entering premium-list mode so readings do not move the camera away. For example a
     * marker 1.5 m away is opened and the loop stops; if no marker is that close, nothing happens.
     * It reads the map filled by addPois, so it only finds markers from the last completed draw.
     */
    private void showInfoPremiumMarker(LatLng l) {

        Set<Map.Entry<Marker,ObjetoPoi>> entorySet = mSiteMarkerMap.entrySet();
        Iterator<Map.Entry<Marker,ObjetoPoi>> mIterator = entorySet.iterator();
        boolean cont = true;

        while (mIterator.hasNext() && cont) {

            Map.Entry<Marker,ObjetoPoi> me = mIterator.next();
            Marker m =  me.getKey();
            float[] distance = new float[1];

            Location.distanceBetween(l.latitude,
                    l.longitude,
                    m.getPosition().latitude,
                    m.getPosition().longitude,
                    distance);

            if (distance[0]<2) {

                cont = false;
                m.showInfoWindow();
                mListPremium = true;
            }
        }
    }

    @Override
    public void onResume() {

        // Unless a garage request is pending, resume shows any deferred dialog, restarts the
        // client after returning from a POI screen, unlocks rotation, replays mCase after a short
        // delay and, one second later, reconnects the client if it is disconnected.
        super.onResume();

        // Sites, check premium flow and prepare data
        if (Common.getStorage(getActivity()).getBoolean("garage", false)) {
            // The flag is removed before navigating so the garage screen opens only once per
            // request.
            Common.getStorage(getActivity()).remove("garage");
            goToParking();
        } else {
            if (mShowLocDialog) {
                mShowLocDialog = false;
                if (mLocationDialog != null && !mLocationDialog.isAdded()) {
                    mLocationDialog.show(getFragmentManager(),"");
                }
            } else if (mShowLoading) {
                if (mLoadingDialog != null) {
                    if (!mLoadingDialog.isShowing()) mLoadingDialog.show();
                }
            }

            // Posible premium back
            if (mMap != null && mPoiClicked) {
                // mPoiClicked is set before leaving for a detail, alert or vehicle screen; on
                // return a new client is built and permission checked again, which reconnects and
                // refreshes sites.
                mPoiClicked = false;
                buildGoogleApiClient();
                checkLocPermission();
            }

            // Allow rotation again
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Handler h = new Handler();
            // Replays the mode saved in mCase. Case 0 closes the loading dialog after 6 s; cases
            // 1, 3 and 5 reopen the More menu, manual position or search after 300 ms; case 8
            // resumes the route after 500 ms; case 9 closes the loading dialog at once and falls
            // into the empty default.
            switch (mCase) {
                case 0:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
                            } catch (Exception e) {
                                Common.logError(e.toString());
                            }
                        }
                    }, 6000);
                    break;
                case 1:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // mMoreClicked is forced to false first, so the simulated click
                            // toggles it to true and the menu opens rather than closes.
                            mMoreClicked = false;
                            mMore.performClick();
                        }
                    }, 300);
                    break;
                case 3:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tryManualPos();
                        }
                    }, 300);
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
                    // Case 7 follows the external maps route; it resets to 0 and, when the client
                    // is disconnected and either location permission is held, reconnects it with
                    // the position layer on.
                    mCase = 0;

                    try {

                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            if (mGoogleApiClient != null) {
                                if (!mGoogleApiClient.isConnected()) {
                                    mGoogleApiClient.connect();
                                    mMap.setMyLocationEnabled(true);
                                }
                            }
                        }
                    } catch (Exception e1) {
                        System.out.println("Error wazypark sites");
                    }
                    break;

                case 8:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The stored directions are drawn again and guidance restarts from
                            // step 0, since workWithRoute resets mSteps.
                            mRouteRequest = true;
                            workWithRoute();
                        }
                    },500);
                    break;

                case 9:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();

                default:
            }

            // Check for location enable
            try {
                // onStop disconnects the client, so one second after resume it is connected again
                // and the position layer re-enabled, provided either permission is held.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                if (mGoogleApiClient != null) {
                                    if (!mGoogleApiClient.isConnected()) {
                                        mGoogleApiClient.connect();
                                        mMap.setMyLocationEnabled(true);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            System.out.println("Error wazypark sites");
                        }
                    }
                }, 1000);
            } catch (Exception e1) {
                System.out.println("Error wazypark sites");
            }
        }
    }

    /**
     * Requests both location permissions only when neither is granted; holding either one is
     * enough to go straight to workWithGrantedPermission. The answer arrives in
     * onRequestPermissionsResult with code 101.
     */
    private void checkLocPermission() {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
        } else workWithGrantedPermission();
    }

    /**
     * Called when the client connects. With a last known location it sets mMyLocation, centres the
     * camera unless in premium-list mode, stores the coordinates in mBodySites, geocodes in the
     * background and decides whether to request sites; in every case it ends with
     * tryLocationUpdates.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation != null) {

            mLastConnLocation = mCurrentLocation;
            mMyLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            mLoadingDialog.dismiss();
            if (!mListPremium) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.latitude, mMyLocation.longitude), mZoom));
            // mBodySites carries latitude as x and longitude as y, narrowed to float.
            mBodySites.setxCoord((float)mMyLocation.latitude);
            mBodySites.setyCoord((float)mMyLocation.longitude);

            // Geocoding
            Location l = new Location("");
            l.setLatitude(mMyLocation.latitude);
            l.setLongitude(mMyLocation.longitude);
            GeoTask geo = new GeoTask(2, getActivity(), "", l);
            geo.execute();

            // We check saved instance state for launch sites REST
            if (mSavedInstanceState) {

                // After a recreation, search and manual modes keep what is on screen and no
                // own-position request is made.
                if (!mSearch && !mManualPos) {

                    // With no request in flight and nothing cached a new request is sent;
                    // otherwise the map is rebuilt from mResp.
                    if (!mSitesRequested && mResp == null) {
                        mNewPosition = false;
                        makeSitesConn(mBodySites, mConnListener);
                    } else {
                        prepareMap();
                    }
                }

            // We do our own processing in case of the app is launched right now
            } else if (!mSitesRequested && mResp == null) {
                // mNewPosition goes false so the next reading does not repeat this request unless
                // the user moves 50 m.
                mNewPosition = false;
                makeSitesConn(mBodySites, mConnListener);
            } else if (mSitesRequested) {
                // A request already in flight: prepareMap draws what is known now, and
                // mConnListener redraws when the answer comes.
                prepareMap();
            } else if (!mListPremium) makeSitesConn(mBodySites, mConnListener);
            else {

                // With a cached answer outside premium-list mode, the branch above refreshes
                // sites; in premium-list mode the camera stays put and the mode ends after 15 s.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListPremium = false;
                    }
                }, 15000);

            }

        }

        tryLocationUpdates();
    }

    /**
     * With a location provider on, updates start if the client is connected and mRunnableLoc
     * checks after 12 s that a position arrived; with none on, the GPS dialog is shown unless
     * already added. Nothing happens once the fragment is detached.
     */
    private void tryLocationUpdates() {

        if (getActivity() != null) {
            if (Common.checkLocationProviders(getActivity())) {
                if (mGoogleApiClient.isConnected()) startLocationUpdates();
                mHandlerLoc.postDelayed(mRunnableLoc, 12000);
            }
            else {
                if (mLocationDialog != null && !mLocationDialog.isAdded()) mLocationDialog.show(getFragmentManager(), "");
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Do nothing for now
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Do nothing for now
    }

    /**
     * Stops speech, turns off the position layer and stops updates before disconnecting. Without
     * either permission the method returns right after super.onStop.
     */
    @Override
    public void onStop() {

        // TTS stop
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }

        // Superclass
        super.onStop();

        // Location stop
        if (mMap != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(false);
        }

        // Location stop
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
    }

    /**
     * Every reading closes the loading dialog, but only readings with a reported accuracy under 60
     * m are used, and none while in premium-list mode: 45 m goes to workWithLocation, 80 m or no
     * accuracy is dropped.
     */
    @Override
    public void onLocationChanged(Location location) {

        // For low accuracy we should not continue
        try {

            if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
            if (location.hasAccuracy() && location.getAccuracy()<60 && !mListPremium) workWithLocation(location);
        } catch (Exception e) {
            Common.logError("wazypark", e.toString());
        }
    }

    /**
     * Updates mMyLocation from an accepted reading, guides the route when one is active, and
     * requests sites when the position counts as new; the unpark body always takes the latest
     * coordinates.
     */
    private void workWithLocation(Location location) {

        // If the user moved at least 50 meters and we are not in route mode, mark a new position
        // For routes mode we must wait until the process is completed to update the position
        if (mUser != null && mLastConnLocation!= null && mLastConnLocation.distanceTo(location)>=50 && !mRouteRequest) {
            // Example for a logged-in user outside a route: 30 m from the last request point
            // changes nothing; 60 m makes this reading the new reference and forces a sites
            // request below.
            mLastConnLocation = location;
            mNewPosition = true;
        }

        mMyLocation = new LatLng(location.getLatitude(), location.getLongitude());

        if (mRouteRequest) {

            if (location.hasBearing()) {
                // With a bearing the camera follows the heading at tilt 60 and the current zoom;
                // without one it only pans.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(mMyLocation)
                        .zoom(mZoom)
                        .bearing(location.getBearing())
                        .tilt(60)
                        .build();

                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                // Move the camera
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mMyLocation));
            }

            // Distance to the end of the current route step
            Location myPos = new Location("");
            myPos.setLatitude(mMyLocation.latitude);
            myPos.setLongitude(mMyLocation.longitude);

            Location stepPos = new Location("");
            // The target is the end of the current step of route 0, leg 0; mSteps is in range
            // because speakInstructions resets it to 0 after the last step.
            stepPos.setLatitude(mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getEndLocation().getLatitude());
            stepPos.setLongitude(mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getEndLocation().getLongitude());
            float distance = myPos.distanceTo(stepPos);

            // Example: 1534.2 m shows as 1.53 km, using the default locale's decimal mark; 850.7 m
            // shows as 850 m because the cast truncates.
            if (distance>=1000) mTxtDistanceIndication.setText(String.format(Locale.getDefault(), "%.2f", distance/1000) + " km");
            else mTxtDistanceIndication.setText((int)distance + " m");

            // We move to the next step
            if (distance<115) {

                // Within 115 m of a step's end the next step becomes current and is announced.
                mSteps++;
                speakInstructions();
            }

        } else {
            // When is just updating position
            if (mNewPosition) {
                // Outside a route the camera follows only on a new position: it zooms to mZoom
                // while no last known location existed, otherwise it just pans.
                if (mCurrentLocation == null) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMyLocation, mZoom));
                else mMap.moveCamera(CameraUpdateFactory.newLatLng(mMyLocation));
            }
        }

        // mMoreOptionMode is set when leaving search or manual mode; the next reading consumes it
        // and forces a new position, so sites return to the user's real location.
        if (mMoreOptionMode) {
            mMoreOptionMode = false;
            mNewPosition = true;
        }
        // A new position is geocoded, becomes the reference for the 50 m rule, updates mBodySites
        // and triggers a sites request unless one is in flight.
        if (mNewPosition) {
            // Geocoding
            if (getActivity() != null) {
                Location l = new Location("");
                l.setLatitude(mMyLocation.latitude);
                l.setLongitude(mMyLocation.longitude);
                GeoTask geo = new GeoTask(2, getActivity(), "", l);
                geo.execute();
            }
            mLastConnLocation = location;
            mNewPosition = false;
            mBodySites.setxCoord((float)mMyLocation.latitude);
            mBodySites.setyCoord((float)mMyLocation.longitude);
            if (!mSitesRequested) makeSitesConn(mBodySites, mConnListener);
        }
        // The unpark body tracks every accepted reading, so a later unpark sends the latest device
        // coordinates unless manual mode replaces them.
        mBodyUnpark.setyCoord((float)mMyLocation.longitude);
        mBodyUnpark.setxCoord((float)mMyLocation.latitude);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates stop while paused; they restart when tryLocationUpdates runs after the next
        // connect.
        if (mGoogleApiClient.isConnected()) stopLocationUpdates();
    }

    protected void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,this);
        }
    }

    protected void startLocationUpdates() {
        // Readings are delivered to onLocationChanged at the rates set in createLocationRequest;
        // the client must already be connected.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    // Method for dismiss dialogs
    private void dismissNoSites() {
        // Closes a no-sites dialog found by its tag among the child fragments; failures are only
        // logged.
        try {
            DialogFragment frag = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialogNoSites");
            if (frag != null) frag.dismiss();
        } catch (Exception e) {
            Common.logError("wazypark", "Error dismissing dialog");
        }
    }

    private void prepareDialogOrBanner() {

        // Only acts when the sites list has entries. If the bluetooth or auto-GPS setting is
        // unset, the auto dialog is offered at most once per 86,400,000 ms (24 hours); otherwise
        // the premium banner gets its daily chance. Example: last offer at 10:00 yesterday, now
        // 10:01 today, 24 h 1 min has passed, so it is offered.
        if ( mResp.getSites() != null && !mResp.getSites().isEmpty() ) {
            // Auto dialog
            if (Common.getStorage(getActivity()).getInt("bluetoothActive", -1) == -1 ||
                    Common.getStorage(getActivity()).getInt("autoGPS", -1) == -1 ) {

                long last = Common.getStorage(getActivity()).getLong("lastAuto", 0);
                if (System.currentTimeMillis()-last>86400000L) {
                    // The timestamp is stored only for a logged-in user; showDialogAuto also
                    // requires one, so without a user nothing shows here.
                    if (mUser != null) Common.getStorage(getActivity()).putLong("lastAuto",System.currentTimeMillis());
                    showDialogAuto();
                }
            } else {
                checkInfoPremiumBanner();
            }

            // Dismiss dialog do something else
            DialogFragment frag = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialogNoSites");
            if (frag != null) frag.dismiss();
        }
    }

    private void checkInfoPremiumBanner() {

        // Info premium banner, at most once a day
        long lastB = Common.getStorage(getActivity()).getLong("lastBanner", 0);
        // Shows the premium banner when over 24 hours have passed since "lastBanner". The time is
        // stored only for a logged-in user, so without one the stored time stays old and the
        // banner shows on each call.
        if (System.currentTimeMillis()-lastB > 86400000L) {
            if (mUser != null) Common.getStorage(getActivity()).putLong("lastBanner", System.currentTimeMillis());
            showInfoPremiumBanner();
        }
    }

    private void showDialogAuto() {

        try {
            // Stored bluetooth setting
            int bluetooth = Common.getStorage(getActivity()).getInt("bluetoothActive", -1);

            // Without a stored bluetooth setting, show the auto dialog
            if (bluetooth == -1 && mUser != null) {

                // A new dialog instance is shown only while no bluetooth choice is stored, a user
                // is logged in and no earlier instance is showing.
                if (!mDialogAuto.isVisible() && !mDialogAuto.isAdded()) {
                    mDialogAuto = AutoDialog.get(6);
                    mDialogAuto.setCancelable(true);
                    mDialogAuto.setTargetFragment(this, 6);
                    mDialogAuto.show(getFragmentManager(), "");
                }
            }
        } catch ( Exception e ) {
            Common.logError("ERROR mConnListener", "Error displaying dialog");
        }
    }

	/**
	 * Mostrar el banner de la guantera
	 */
	private void showInfoPremiumBanner() {
		// Shows the premium banner and restarts its 3.5 s hide timer; removing the pending
		// runnable first means repeated calls keep only the latest timer.
		mHandlerMore.removeCallbacks(mRunnableGu);
		mHandlerMore.postDelayed(mRunnableGu, 3500);
		mLinPremiumInfo.setVisibility(View.VISIBLE);
		mLinPremiumInfo.startAnimation(mAnimSlideLeft);
	}

	/**
	 * Ocultar el banner de la guantera
	 */
	private void hideInfoPremiumBanner() {
		// The banner is set GONE at once; the slide animation plays on the hidden view.
		mLinPremiumInfo.setVisibility(View.GONE);
		mLinPremiumInfo.startAnimation(mAnimSlideRight);
	}

	/**
	 * Rebuilds mVehiclesPos, mDefaultVehicle and the related buttons from the best data at hand.
	 * With a status-1 answer it uses the answer's vehicles, stores them in the user and redraws
	 * all POIs; with another status, or no answer, it falls back to the stored user's vehicles
	 * without redrawing. It then closes the loading and location error dialogs and updates the
	 * widget.
	 */
	private void prepareMap() {
		mVehiclesPos = new ArrayList<>();

		if (mResp != null) {
			if (mResp.getStatus() == 1) {
				mCancel.hide();
				// restart resets the controls and also clears mRouteRequest and mSearch, so the
				// loop below reads them as false.
				restart();

				// After a recreation the selected POI is kept so its actions still work.
				if (!mSavedInstanceState) {
					mMarkerActual = null;
				}

				mVehicles = mResp.getVehicles();
				// A separate copy feeds the vehicle list dialog's adapter.
				if (mVehicles != null) mVehiclesD = new ArrayList<>(mVehicles);

				if (mUser != null) {
					mDefaultVehicle = null;

					if (mVehicles != null) {
						for (Vehicle v : mVehicles) {
							// Each positioned vehicle brings back the my-cars and my-location
							// buttons and joins mVehiclesPos, which feeds the vehicle markers and
							// camera bounds.
							if (v.isPositioned()) {
								if (mSearch) {
									mRelButtons.setLayoutParams(mSearchParams);
								} else {
									mRelButtons
											.setLayoutParams(mOriginalParams);
								}

								if (!mRouteRequest && !mSearch) {
									mMyCars.show();
								}

								mMyLoc.show();
								mMyCars.startAnimation(mAnimScale);
								mVehiclesPos.add(v);
							}

							// If several vehicles have myDefault 1, the last one in the list wins.
							if (v.getMyDefault() == 1) {
								mDefaultVehicle = v;
								Common.getStorage(getActivity()).putSerializable(
										"myDefaultVehicle", mDefaultVehicle);
								mTxtCar.setText(mDefaultVehicle.getName());

								if (!mSearch) {
									mTxtCar.setVisibility(View.VISIBLE);
								}
							}
						}
					}

					// The user's vehicle list is replaced only with a non-empty list, so an empty
					// answer keeps the stored vehicles.
					if (mVehicles != null && !mVehicles.isEmpty()) {
						mUser.setVehicles(mVehicles);
						Common.getStorage(getActivity()).putSerializable(
								"storage_user", mUser);
					}

					// With no default the stored default is removed and the car label hidden, so
					// park and unpark lead to screen 40.
					if (mDefaultVehicle == null) {
						Common.getStorage(getActivity()).remove("myDefaultVehicle");
						mTxtCar.setVisibility(View.GONE);
					}
				}
				addPois(mResp);
			} else if (mUser != null) {
				// Non-1 status: the stored user's vehicles set the buttons and default, but no
				// POIs are drawn.
				mDefaultVehicle = null;

				if (mUser.getVehicles() != null) {
					for (Vehicle v : mUser.getVehicles()) {
						if (v.isPositioned()) {
							if (mSearch) {
								mRelButtons.setLayoutParams(mSearchParams);
							} else {
								mRelButtons.setLayoutParams(mOriginalParams);
							}

							if (!mRouteRequest && !mSearch) {
								mMyCars.show();
							}

							mMyLoc.show();
							mMyCars.startAnimation(mAnimScale);
							mVehiclesPos.add(v);
						}

						if (v.getMyDefault() == 1) {
							mDefaultVehicle = v;
							Common.getStorage(getActivity()).putSerializable(
									"myDefaultVehicle", mDefaultVehicle);
							mTxtCar.setText(mDefaultVehicle.getName());

							if (!mSearch) {
								mTxtCar.setVisibility(View.VISIBLE);
							}
						}
					}

					if (mDefaultVehicle == null) {
						Common.getStorage(getActivity()).remove("myDefaultVehicle");
						mTxtCar.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// No answer yet: the same pass over stored data; here the car label is left as it was
			// when no default is found.
			mDefaultVehicle = null;

			if (mUser != null && mUser.getVehicles() != null) {
				for (Vehicle v : mUser.getVehicles()) {
					if (v.isPositioned()) {
						if (mSearch) {
							mRelButtons.setLayoutParams(mSearchParams);
						} else {
							mRelButtons.setLayoutParams(mOriginalParams);
						}

						if (!mRouteRequest && !mSearch) {
							mMyCars.show();
						}

						mMyLoc.show();
						mMyCars.startAnimation(mAnimScale);
						mVehiclesPos.add(v);
					}

					if (v.getMyDefault() == 1) {
						mDefaultVehicle = v;
						Common.getStorage(getActivity()).putSerializable(
								"myDefaultVehicle", mDefaultVehicle);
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

		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		// Data has arrived, so the location error dialog is closed if showing.
		if (mDialog != null && mDialog.isVisible()) {
			mDialog.dismiss();
		}

		if (getActivity() != null) {
			Common.updateWidget(getActivity());
		}
	}

	private void showCallMe() {
		// The call-me dialog is shown only when not already added.
		if (mCallMeDialog != null && !mCallMeDialog.isAdded()) {
			mCallMeDialog.show(getFragmentManager(), "");
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Outside search and route modes, a map tap resets the controls unless the manual marker
		// is visible; in any mode it also closes an open More menu.
		if (!mSearch) {
			if (!mRouteRequest) {
				if (mMarkerManual != null) {
					if (mMarkerManual.getVisibility() == View.GONE) {
						restart();
					}
				} else {
					mMarkerManual = (ImageView) mRootView.findViewById(R.id.marker);

					if (mMarkerManual.getVisibility() == View.GONE) {
						restart();
					}
				}
			}
		}

		if (mMoreClicked) {
			mMore.performClick();
		}
	}

	/**
	 * Dispatches every button bound in initViews by view id. Most branches set mCase to the mode
	 * they start, or reset it to 0, so onResume can replay it.
	 */
	public void onClickB(View v) {
		switch (v.getId()) {
			// Leaves search mode: drops the pin, clears the map, reconnects so onConnected
			// re-reads the position, resets the controls and recentres on the device or, failing
			// that, the last request point.
			case R.id.search_delete:
				mCase = 0;
				mSearchMarker = null;
				mMoreOptionMode = true;

				if (mMap != null) {
					mMap.clear();
				}

				// updateConn reconnects only a connected client, which brings another onConnected;
				// mMoreOptionMode makes the next reading refresh sites too.
				updateConn();
				restart();

				if (mMyLocation != null){
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocation, 15.0f));
				} else if (mLastConnLocation != null){
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(mLastConnLocation.getLatitude(), mLastConnLocation.getLongitude())
							, mDefaultZoom));
				}

				Functions.hideKeyBoard(getActivity(), mEditSearch);
				break;
			case R.id.im_search:
				if (mMyLocation != null) {
					mSearchMarker = null;
					makeSearch();
				} else {
					AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(
							getChildFragmentManager(), null);
				}
				break;
			case R.id.cancel_bt:
				// Cancels route guidance: mode flags and step counter reset, speech stops and is
				// released, the camera returns flat at zoom 15, and the client reconnects to
				// refresh sites.
				mCase = 0;
				mCancel.hide();
				mRouteRequest = false;
				mSteps = 0;

				if (mTts != null) {
					mTts.stop();
					mTts.shutdown();
				}

				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(mMyLocation)
						.zoom(15.0f)
						.tilt(0)
						.build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

				updateConn();
				restart();
				break;
			case R.id.my_pos_bt:
				if (mMyLocation != null) {
					// Zoom is at least 15 but keeps a closer view: mZoom 17 gives 17, mZoom 12
					// gives 15.
					float zoom = 15.0f;

					if (mZoom > 15.0f) {
						zoom = mZoom;
					}

					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							mMyLocation.latitude, mMyLocation.longitude), zoom));
				} else {
					AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(
							getFragmentManager(), null);
				}
				break;
			case R.id.fab:
				routesWazy();
				break;
			case R.id.menu_bt:
				mDrawerLayout.openDrawer(Gravity.START);
				break;
			case R.id.info:
				// Shows the area dialog; mCase 6 has no replay in onResume.
				mCase = 6;
				if (!mAlertArea.isAdded()) {
					mAlertArea.show(getChildFragmentManager(), "");
				}

				if (mMyLocation != null) {
					trackEvent(Events.EVENT_MAPA_PANT_INFO, mMyLocation);
				}
				break;
			case R.id.pa_home:
				Common.analytics(getActivity(), Events.EVENT_HOME_CLICK, new ArrayMap<>());
				FlowController.startActivity(getActivity(), 35, false, null,
						false);
				break;
			case R.id.pa_more:
				// Toggles the More menu; mCase 1 lets onResume reopen it. On Lollipop and later
				// the button rotates 45 degrees while open and back to 0 when closed.
				mMoreClicked = !mMoreClicked;
				int visibility;

				if (mMoreClicked) {
					mCase = 1;
					visibility = View.VISIBLE;
				} else {
					mCase = 0;
					visibility = View.INVISIBLE;
				}

				showMoreMenu(visibility);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					Interpolator interpolador = AnimationUtils
							.loadInterpolator(getActivity(),
									android.R.interpolator.fast_out_slow_in);
					mMore.animate()
							.rotation(mMoreClicked ? 45f : 0f)
							.setInterpolator(interpolador).start();
				}
				break;
			case R.id.pa_search:
				if (mUser != null) {
					// mCase 5 is recorded only for a logged-in user; searchMode itself sends a
					// logged-out user to the login screen.
					mCase = 5;
				}
				searchMode();
				break;
			case R.id.pa_park:
				// The first tap ever only shows the area dialog in its how-to form and clears
				// "firstPark"; later taps park when a position is known.
				if (Common.getStorage(getActivity()).getBoolean("firstPark", true)) {
					Common.getStorage(getActivity()).putBoolean("firstPark", false);

					try {
						mAlertArea.setHow(true);
						mAlertArea.show(getChildFragmentManager(), "");
					} catch (Exception e) {
						Common.logError("wazypark", e.toString());
					}
				} else if (mMyLocation != null) {
					mShow = false;
					park();
				} else {
					AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(
							getChildFragmentManager(), null);
				}
				break;
			case R.id.pa_unpark:
				// Shows the unpark options (now, 5 or 10 minutes), binding the layout again if
				// needed.
				if (mLinUnPark == null) {
					mLinUnPark = (LinearLayout) mRootView.findViewById(R.id.lin_bottom_up);
				}
				mLinUnPark.setVisibility(View.VISIBLE);

				try {
					mLinUnPark.startAnimation(mAnimExpand);
				} catch (Exception e) {
					Log.e("Error wazypark", "Error animation");
				}
				break;
			case R.id.routes_bt:
				// Routes need a logged-in user, a known position and a selected POI. The server is
				// told about the consulted route with no listener, then the dialog offering in-app
				// or external routes opens.
				if (mUser == null) {
					noLogin();
				} else if (mMyLocation != null && mMarkerActual != null) {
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
			case R.id.txt_car_default:
				mCase = 4;
				selectVehicle();
				break;
			case R.id.pa_park_me:
				mShow = false;
				park();
				break;
			case R.id.up_button_now:
				mShow = false;
				unPark(0);

				if (mMyLocation != null) {
					trackEvent(Events.EVENT_MAPA_UP_NOW, mMyLocation);
				}
				break;
			case R.id.up_button_five:
				mShow = false;
				unPark(5);

				if (mMyLocation != null) {
					trackEvent(Events.EVENT_MAPA_UP_FIVE, mMyLocation);
				}
				break;
			case R.id.up_button_ten:
				mShow = false;
				unPark(10);

				if (mMyLocation != null) {
					trackEvent(Events.EVENT_MAPA_UP_TEN, mMyLocation);
				}
				break;
			case R.id.up_button_vehicle:
				mShow = false;
				unParkPos(1);
				break;
			case R.id.up_button_gps:
				mShow = false;
				unParkPos(0);
				break;
			case R.id.my_car_bt:
				try {
					if (mVehiclesPos != null && !mVehiclesPos.isEmpty()) {
						// Fits every positioned vehicle into a 1000 by 1000 px area with 100 px
						// padding.
						LatLngBounds.Builder b = new LatLngBounds.Builder();

						for (Vehicle veh : mVehiclesPos) {
							b.include(veh.getPosition());
						}

						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(),
								1000, 1000, 100);
						mMap.animateCamera(cu);
					}
				} catch (Exception e) {
					Common.logError(e.toString());
				}
				break;
			case R.id.walk_bt:
				// Requests a route from the device to the selected POI; the answer goes to
				// mDirectionsReverseListener, and the travel mode follows mMyPoi.
				if (mUser == null) {
					noLogin();
				} else if (mMyLocation != null && mMarkerActual != null) {
					if (!mLoadingDialog.isShowing()) {
						mLoadingDialog.show();
					}

					if (mGeoUtils == null) {
						mGeoUtils = new GeoUtils(getActivity());
					}
					mGeoUtils.reverseDirections(getDirectionsUrl(mMyLocation,
							new LatLng(mMarkerActual.xCoord(), mMarkerActual.yCoord())),
							null, mDirectionsReverseListener);
				}

				if (mMyLocation != null) {
					trackEvent(Events.EVENT_MAPA_RUTA_ANDANDO, mMyLocation);
				}
				break;
			case R.id.lin_more:
				goToAutoMenu();
				break;
			case R.id.lin_gu:
				goToGuantera(false);
				break;
			case R.id.premium_park:
				// Opens the premium options dialog; its buttons come from
				// getClickListener(PremiumDialog).
				PremiumDialog.get(0).show(getChildFragmentManager(), "");
				break;
			case R.id.pm_delete:
				// Leaves manual-position mode: recentres on the device, reconnects to refresh
				// sites, resets controls and forgets the manual coordinate.
				mManualPos = false;
				mCase = 0;

				if (mMap != null) {
					if (mMyLocation != null){
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(mMyLocation.latitude, mMyLocation.longitude)
								, mDefaultZoom));
					}

					mMoreOptionMode = true;
					updateConn();
					restart();
					mManualPosition = null;
				}
		}
	}

	/**
	 * Forces a new onConnected by disconnecting and connecting again; onConnected re-reads the
	 * last location and may request sites. A disconnected client is left alone.
	 */
	private void updateConn() {
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		}
	} // 0: init nothing, 1: More, 2: Fab Main, 3: PMan, 4: Change, 5: Search, 6: Map Info

	/**
	 * Finds the three extra More actions, binds their listeners again on each toggle and shows or
	 * hides them. Each action closes the menu afterwards by clicking More again. The alert action
	 * sets mPoiClicked so onResume rebuilds the client on return.
	 */
	private void showMoreMenu(int visibility) {
		final FloatingActionButton fabAlert = (FloatingActionButton) mRootView
				.findViewById(R.id.pa_alert);
		final FloatingActionButton fabPosMan = (FloatingActionButton) mRootView
				.findViewById(R.id.pos_man);
		final FloatingActionButton fabChange = (FloatingActionButton) mRootView
				.findViewById(R.id.fab_change);
		final TextView txtAlert = (TextView) mRootView.findViewById(R.id.fab_alert_text);
		final TextView txtPosMan = (TextView) mRootView.findViewById(R.id.fab_pos_man_text);
		final TextView txtChange = (TextView) mRootView.findViewById(R.id.fab_change_text);

		fabAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPoiClicked = true;
				FlowController.startActivity(getActivity(), 18, false, null, false);
				mMore.performClick();
			}
		});

		fabPosMan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null) {
					mCase = 3;
				}
				tryManualPos();
				mMore.performClick();
			}
		});

		fabChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null) {
					mCase = 4;
				}
				selectVehicle();
				mMore.performClick();
			}
		});

		if (visibility == View.VISIBLE) {
			showMoreMenu(fabAlert, fabPosMan, fabChange, txtAlert, txtPosMan,
					txtChange);
		} else {
			hideMoreMenu(fabAlert, fabPosMan, fabChange, txtAlert, txtPosMan,
					txtChange);
		}
	}

	/**
	 * Shows the three buttons with a 200 ms delayed scale-in, then fades their labels in after 450
	 * ms.
	 */
	private void showMoreMenu(FloatingActionButton fabAlert,
							  FloatingActionButton fabPosMan,
							  FloatingActionButton fabChange,
							  final TextView txtAlert,
							  final TextView txtPosMan,
							  final TextView txtChange) {

		fabAlert.show();
		fabPosMan.show();
		fabChange.show();

		animationShowFAB(fabAlert, 200);
		animationShowFAB(fabPosMan, 200);
		animationShowFAB(fabChange, 200);

		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				animationShowFabText(txtAlert);
				animationShowFabText(txtPosMan);
				animationShowFabText(txtChange);
			}
		}, 450);
	}

    /**
     * Scales the buttons out and hides them, then fades the labels out after 200 ms.
     */
    private void hideMoreMenu(FloatingActionButton fabAlert, FloatingActionButton fabPosMan, FloatingActionButton fabChange,
                              TextView txtAlert, TextView txtPosMan, TextView txtChange) {
        animationHideFAB(fabAlert);
        animationHideFAB(fabPosMan);
        animationHideFAB(fabChange);
        fabAlert.hide();
        fabPosMan.hide();
        fabChange.hide();

        final TextView alert = txtAlert;
        final TextView posMan = txtPosMan;
        final TextView change = txtChange;

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationHideFabText(alert);
                animationHideFabText(posMan);
                animationHideFabText(change);
            }
        }, 200);

    }

    /**
     * Unparks for a departure in 0, 5 or 10 minutes. With the own vehicle's marker selected (type
     * 6), the body takes that vehicle; then the where-question or an immediate request follows.
     * Otherwise, without a default vehicle screen 40 opens with the coordinates, and with one
     * unparkingManual runs. Without a known position it works only while the manual marker is
     * visible.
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
                    // The my-cars button is shown when vehicles have a stored position; the camera
                    // then frames them with the device and the where-question appears, whose
                    // answer calls unParkPos.
                    if (mMyCars.getVisibility() == View.VISIBLE) {
                        LatLngBounds.Builder b = new LatLngBounds.Builder();
                        if (mVehiclesPos != null) {
                            for (Vehicle veh : mVehiclesPos) {
                                b.include(veh.getPosition());
                            }
                        }
                        b.include(mMyLocation);
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 1000, 1000, 10);
                        mMap.animateCamera(cu);
                        mLinUnParkWhere.setVisibility(View.VISIBLE);
                    } else {
                        makeUnparkConn();
                    }
                } else {
                    //Si no tienes definido el vehiculo pedir que lo definas aqui en su lugar
                    if (mDefaultVehicle == null) {
                        Bundle extras = new Bundle();
                        extras.putString("coordY", String.valueOf(mMyLocation.longitude));
                        extras.putString("coordX", String.valueOf(mMyLocation.latitude));
                        mPoiClicked = true;
                        FlowController.startActivity(getActivity(), 40, false, extras, false);
                    } else {
                        unparkingManual(length);
                    }
                }
            } else if (mMarkerManual.getVisibility() == View.VISIBLE) {
                unparkingManual(length);
            } else {
                AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(getChildFragmentManager(), null);
            }
        }
    }

    /**
     * Fills mBodyUnpark for the default vehicle. Coordinates come from the manual marker when
     * visible, computed from the screen while still null, else from the device. A positioned
     * default vehicle outside manual mode leads to the where-question; otherwise the request goes
     * out now. Exceptions are only logged.
     */
    private void unparkingManual(int length) {
        mCase = 0;
        try {
            if (mMarkerManual.getVisibility() == View.VISIBLE) {
                if (mManualPosition == null) {
                    if (mMap != null) {
                        mManualPosition = mMap.getProjection().fromScreenLocation(mAbsoluteCenterPosition);
                        mBodyUnpark.setxCoord((float) mManualPosition.latitude);
                        mBodyUnpark.setyCoord((float) mManualPosition.longitude);
                    }
                } else {
                    mBodyUnpark.setxCoord((float) mManualPosition.latitude);
                    mBodyUnpark.setyCoord((float) mManualPosition.longitude);
                }
            } else {
                mBodyUnpark.setxCoord((float) mMyLocation.latitude);
                mBodyUnpark.setyCoord((float) mMyLocation.longitude);
            }
            // Position 0 is the GPS choice, matching unParkPos; the where-question may still
            // switch it to 1.
            mBodyUnpark.setPosition(0);
            mBodyUnpark.setIdVehicle(mDefaultVehicle.getIdVehicle());
            mBodyUnpark.setIdVehicleType(mDefaultVehicle.getIdVehicleType());
            mBodyUnpark.setMinutes(length);
            if (mDefaultVehicle.isPositioned() && mMarkerManual.getVisibility() != View.VISIBLE) {
                LatLngBounds.Builder b = new LatLngBounds.Builder();
                if (mVehiclesPos != null) {
                    for (Vehicle veh : mVehiclesPos) {
                        b.include(veh.getPosition());
                    }
                }
                b.include(mMyLocation);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 1000, 1000, 10);
                mMap.animateCamera(cu);
                mLinUnParkWhere.setVisibility(View.VISIBLE);
            } else {
                mManualPos = false;
                makeUnparkConn();
            }
        } catch (Exception e) {
            Common.logError("Error Unparking", "Problems with position");
        }
    }

    /**
     * Records the answer to the where-question: 0 from the GPS button, 1 from the vehicle button;
     * any other value leaves the last flag in place. The request is sent in every case.
     */
    public void unParkPos(int value) {
        switch (value) {
            case 0:
                mBodyUnpark.setPosition(0);
                break;

            case 1:
                mBodyUnpark.setPosition(1);
                break;
        }
        makeUnparkConn();
    }

    /**
     * Parks for a logged-in user. With the manual marker visible it needs a default vehicle, else
     * screen 40 opens; without it, the selected own vehicle (type 6) parks at the device position
     * against that site, and otherwise the default vehicle is used the same way. Without a known
     * position outside manual mode nothing happens.
     */
    public void park() {
        if (mUser == null) {
            noLogin();
        } else {
            if (mMarkerManual == null) {
                mMarkerManual = (ImageView) mRootView.findViewById(R.id.marker);
            }
            if (mMarkerManual.getVisibility() == View.VISIBLE) {
                if (mDefaultVehicle == null) {
                    Bundle extras = new Bundle();
                    extras.putString("coordY", String.valueOf(mMyLocation.longitude));
                    extras.putString("coordX", String.valueOf(mMyLocation.latitude));
                    mPoiClicked = true;
                    FlowController.startActivity(getActivity(), 40, false, extras, false);
                } else {
                    trackEvent(Events.EVENT_MAPA_APARCAR, mMyLocation);
                    manualParking();
                }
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
                            Bundle extras = new Bundle();
                            extras.putString("coordY", String.valueOf(mMyLocation.longitude));
                            extras.putString("coordX", String.valueOf(mMyLocation.latitude));
                            mPoiClicked = true;
                            FlowController.startActivity(getActivity(), 40, false, extras, false);
                        } else {
                            trackEvent(Events.EVENT_MAPA_APARCAR, mMyLocation);
                            manualParking();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the park body. Status 0 shows a connection error; status 1 geocodes, recentres on the
     * device and refreshes sites unless a request is in flight; a null answer is ignored.
     */
    private void makeParkConn(BodyPark b){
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
                            GeoTask geo = new GeoTask(2, getActivity(), "", l);
                            geo.execute();
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.latitude, mMyLocation.longitude), mDefaultZoom));
                            if (!mSitesRequested) {
                                makeSitesConn(mBodySites, mConnListener);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends mBodyUnpark. Status 1 shows the earned points, whose animation end refreshes sites,
     * stores the new totals and level in the user and hides the unpark controls; status 0 shows an
     * error.
     */
    private void makeUnparkConn(){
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
                        // Example: 15 earned points display as "+ 15".
                        String points = "+ " + resp.getUserPoint().getPoints();
                        mPoints.setText(points);
                        mPoints.startAnimation(mAnimPoints);
                        if (mUser != null) {
                            mUser.setAccumPoints(resp.getUserPoint().getAccumPoints());
                            mUser.setAvalPoints(resp.getUserPoint().getAvalPoints());
                            mUser.setIdLevel(resp.getUserPoint().getIdLevel());
                            Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
                            mMyCars.hide();
                            mLinUnPark.setVisibility(View.GONE);
                            mLinUnParkWhere.setVisibility(View.GONE);
                            mLinUnPark.startAnimation(mAnimShrink);
                        }
                    }
                }
            }
        });
    }

    /**
     * Marks a request in flight before the asynchronous call; the listener clears it, so the flag
     * blocks duplicates until the answer arrives.
     */
    private void makeSitesConn(BodyCoord body, RestConn.ConnListener listener){
        mSitesRequested = true;
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "SiteService/GetSites", true, body, RespSites.class, listener);
    }

    /**
     * Builds a park body for the default vehicle at the manual coordinate, computed on demand, or
     * at the device. Manual mode ends before sending, and exceptions are only logged.
     */
    private void manualParking() {
        mCase = 0;
        BodyPark b = new BodyPark();
        try {
            if (mMarkerManual.getVisibility() == View.VISIBLE) {
                if (mManualPosition == null) {
                    if (mMap != null) {
                        mManualPosition = mMap.getProjection().fromScreenLocation(mAbsoluteCenterPosition);
                        b.setxCoord((float) mManualPosition.latitude);
                        b.setyCoord((float) mManualPosition.longitude);
                    }
                } else {
                    b.setxCoord((float) mManualPosition.latitude);
                    b.setyCoord((float) mManualPosition.longitude);
                }
                trackEvent(Events.EVENT_MAPA_APARCAR, mMyLocation);
            } else {
                b.setxCoord((float) mMyLocation.latitude);
                b.setyCoord((float) mMyLocation.longitude);
            }
            mManualPos = false;
            b.setIdVehicle(mDefaultVehicle.getIdVehicle());
            makeParkConn(b);
        } catch (Exception e) {
            Common.logError("Error Parking", "Problems with position");
        }
    }

    /**
     * Returns the controls to the plain map state: route, search and manual panels closed, main
     * buttons shown, unpark and park-me bars shrunk. It clears mRouteRequest and mSearch, and the
     * selected POI unless the view was recreated. The layouts are looked up again from mRootView.
     */
    private void restart() {
        mWalk.hide();
        mRoutes.hide();
        mCancel.hide();
        mLinPosition = (LinearLayout) mRootView.findViewById(R.id.lin_pm);
        if (mLinPosition.getVisibility() == View.VISIBLE) {
            mLinPosition.setVisibility(View.GONE);
            mLinPosition.startAnimation(mAnimShrinkV);
        }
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
        mMarkerManual.setVisibility(View.GONE);
        mRelTop.setVisibility(View.VISIBLE);
        mMore.show();
        mHome.show();
        mSearchBt.show();
        mRelBottom.setVisibility(View.VISIBLE);
        // When my-cars is showing it is hidden and shown again after my-location; either way the
        // buttons go back to their original layout.
        if (mMyCars.getVisibility() == View.VISIBLE) {
            mMyCars.hide();
            mMyLoc.show();
            mMyCars.show();
            mRelButtons.setLayoutParams(mOriginalParams);
        }else {
            mMyLoc.show();
            mRelButtons.setLayoutParams(mOriginalParams);
        }
        mLinPark.setVisibility(View.VISIBLE);
        // The car label returns only for a logged-in user with vehicles, outside search mode.
        if (mUser != null && mUser.getVehicles() != null && !mUser.getVehicles().isEmpty() && !mSearch) {
            mTxtCar.setVisibility(View.VISIBLE);
        }
        if (mLinUnPark.getVisibility() == View.VISIBLE) {
            mLinUnPark.setVisibility(View.GONE);
            mLinUnParkWhere.setVisibility(View.GONE);
            mLinUnPark.startAnimation(mAnimShrink);
        }
        if (mLinParkMe.getVisibility() == View.VISIBLE) {
            mLinParkMe.setVisibility(View.GONE);
            mLinParkMe.startAnimation(mAnimShrink);
        }
        if (!mSavedInstanceState) {
            mMarkerActual = null;
        }
        mRouteRequest = false;
        mSearch = false;
    }


    /**
     * Draws a sites answer. The map is cleared at once; 750 ms later a fresh marker map is filled
     * with vehicles, then parkings, petrol stations, coloured lines and reduced-mobility sites per
     * preference, alerts with 100 m circles, premium offers and searches, and last the time-coded
     * sites. It then updates the chat and reserve badges and opens any pending premium location. A
     * null answer only closes the loading dialog.
     */
    private void addPois(RespSites resp){
        try {mLoadingDialog.dismiss();} catch (Exception e){Common.logError("Error Dialog", "Problems with dismissing");}
        if (resp!=null){
            mMap.clear();
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new map per draw: markers from the previous draw were removed by
                        // clear, so their entries are dropped.
                        mSiteMarkerMap = new ArrayMap<>();
                        if (mVehiclesPos != null) {
                            for (Vehicle ve : mVehiclesPos) {
                                // Vehicle type 2 gets the motorbike icon; any other type the car
                                // icon.
                                switch (ve.getIdVehicleType()){
                                    default:
                                        addMarker(R.drawable.poi_car, ve);
                                        if (!mRouteRequest && !mSearch && mMyCars.getVisibility() != View.VISIBLE) {
                                            if (mSearch) {
                                                mRelButtons.setLayoutParams(mSearchParams);
                                            } else {
                                                mRelButtons.setLayoutParams(mOriginalParams);
                                            }
                                            mMyCars.show();
                                            mMyLoc.show();
                                            mMyCars.startAnimation(mAnimScale);
                                        }
                                        break;

                                    case 2:
                                        addMarker(R.drawable.poi_moto, ve);
                                        if (!mRouteRequest && !mSearch && mMyCars.getVisibility() != View.VISIBLE) {
                                            mMyCars.show();
                                            mMyLoc.show();
                                            mMyCars.startAnimation(mAnimScale);
                                        }
                                        break;
                                }
                            }
                        }
                        // The parking, petrol and line preferences default to shown,
                        // reduced-mobility sites to hidden.
                        boolean seeParkings = (boolean) Common.getValPrefs(getActivity(),
                                "seeParkings", true, 1);
                        if (seeParkings && resp.getParkings() != null) {
                            for (ParkingSite p : resp.getParkings()) {
                                View marker = prepareParkingPoi(R.drawable.poi_parking,p.getPayParking());
                                addMarkerBitmap(marker, p);

                            }
                        }
                        boolean seeGas = (boolean) Common.getValPrefs(getActivity(),
                                "seeGas", true, 1);
                        if (seeGas && resp.getPetrolStations() != null) {
                            for (PetrolStationSite p : resp.getPetrolStations()) {
                                int icon = R.drawable.poi_gas;
                                addMarker(icon, p);
                            }
                        }
                        boolean seeLines = (boolean) Common.getValPrefs(getActivity(), "seeLines",
                                true, 1);
                        if (seeLines && resp.getLines() != null) {
                            for (SiteLine l : resp.getLines()) {
                                List<LatLng> latLngs = new ArrayList<>();
                                PolylineOptions lineOptions = new PolylineOptions();
                                latLngs.add(new LatLng(l.getxCoordInit(), l.getyCoordInit()));
                                latLngs.add(new LatLng(l.getxCoordEnd(), l.getyCoordEnd()));
                                lineOptions.addAll(latLngs);
                                // Lines are 6 px on low, medium and high density screens and 8 px
                                // on any other density.
                                DisplayMetrics metrics = getResources().getDisplayMetrics();
                                switch (metrics.densityDpi) {
                                    case DisplayMetrics.DENSITY_LOW:
                                    case DisplayMetrics.DENSITY_MEDIUM:
                                    case DisplayMetrics.DENSITY_HIGH:
                                        lineOptions.width(6);
                                        break;
                                    default:
                                        lineOptions.width(8);
                                        break;
                                }
                                // The line colour is a string from the server, parsed with
                                // Color.parseColor.
                                lineOptions.color(Color.parseColor(l.getColor()));

                                mMap.addPolyline(lineOptions);
                            }
                        }
                        boolean seeReduced = (boolean) Common.getValPrefs(getActivity(),
                                "seeReduced", false, 1);
                        if (seeReduced && resp.getSitesPeopleReducedMobility() != null) {
                            for (Site p : resp.getSitesPeopleReducedMobility()) {
                                int icon = R.drawable.ic_accessibility;
                                addMarker(icon, p);
                            }
                        }
                        if (resp.getThiefAlerts() != null) {
                            for (AlertSite p : resp.getThiefAlerts()) {
                                addMarker(R.drawable.poi_thief, p);
                                        CircleOptions circleOptions = new CircleOptions()
                                                .center(new LatLng(p.getxCoord(), p.getyCoord()))
                                                .radius(100)
                                                .fillColor(ContextCompat.getColor(getActivity(),R.color.red_transparent))
                                                .strokeColor(ContextCompat.getColor(getActivity(),R.color.red_transparent))
                                                .strokeWidth(1);
                                        mMap.addCircle(circleOptions);
                            }
                        }
                        if (resp.getAgentAlerts() != null) {
                            for (AlertSite p : resp.getAgentAlerts()) {
                                addMarker(R.drawable.poi_police, p);
                                        CircleOptions circleOptions = new CircleOptions()
                                                .center(new LatLng(p.getxCoord(), p.getyCoord()))
                                                .radius(100)
                                                .fillColor(ContextCompat.getColor(getActivity(),R.color.red_transparent))
                                                .strokeColor(ContextCompat.getColor(getActivity(),R.color.red_transparent))
                                                .strokeWidth(1);
                                        mMap.addCircle(circleOptions);
                            }
                        }
                        if (resp.getSitesPremium() != null) {
                            for (SitePremium p : resp.getSitesPremium()) {
                                addMarker(R.drawable.poi_premium_vender, p);
                            }
                        }
                        if (resp.getSitesPremiumSearch() != null) {
                            for (SitePremiumSearch p : resp.getSitesPremiumSearch()) {
                                addMarker(R.drawable.poi_premium_reservar, p);
                            }
                        }
                        // The no-sites toast depends only on the sites list, so it shows even when
                        // other POIs were drawn.
                        boolean showEmpty = true;
                        if (resp.getSites() != null && resp.getSites().size() > 0) {
                            showEmpty = false;
                            for (Site site : resp.getSites()) {
                                View marker = preparePoi(site.getType(), site.getMinutes());
                                addMarkerBitmap(marker, site);

                            }
                        }
                        if (showEmpty) {
                            try {
                                mToast.show();
                                trackEvent(Events.EVENT_MAPA_NO_SITES, mMyLocation);
                            } catch (Exception e) {
                                Common.logError("wazypark", "Error showing dialog sites onConnectionComplete");
                            }
                        }

                        // A positive pending-chat count is stored with the updates flag and shows
                        // the premium badge; zero removes both.
                        if (resp.getPendingChat()>0){
                            Common.putValPrefs(getActivity(), "numMessages", resp.getPendingChat(),
                                    2);
                            Common.putValPrefs(getActivity(), "updates", true, 1);
                            mLinPremium.setVisibility(View.VISIBLE);
                        }else{
                            Common.removeValPrefs(getActivity(), "numMessages");
                            Common.removeValPrefs(getActivity(), "updates");
                            mLinPremium.setVisibility(View.GONE);
                        }
                        // A reservation flag shows the parking badge; when the premium badge is
                        // also visible, the badge swaps its parking view for the more view. No
                        // reservation removes the flag and the stored parking code.
                        if (resp.getReserve()==1){
                            Common.putValPrefs(getActivity(), "reserveParking", true, 1);
                            mLinParking.setVisibility(View.VISIBLE);
                            if (mLinPremium.getVisibility()==View.VISIBLE){
                                mLinParking.findViewById(R.id.p_parking).setVisibility(View.GONE);
                                mLinParking.findViewById(R.id.p_more).setVisibility(View.VISIBLE);
                            }
                        }else{
                            Common.removeValPrefs(getActivity(), "reserveParking");
                            Common.getStorage(getActivity()).remove("codeParking");
                            mLinParking.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        Common.logError("Error", "Error adding pois to map");
                    }
                    // Pending premium location, in order: a "urlCoord" extra, else coordinates
                    // from a push "extraObject", else mPremiumPos. Each is removed or cleared
                    // after use, so it opens only once.
                    if (getActivity().getIntent().getExtras()==null ||
                            getActivity().getIntent().getExtras().get("urlCoord")==null){
                        if (getActivity().getIntent().getExtras()!=null
                       && getActivity().getIntent().getExtras().get("extraObject")!=null){
                            PushObject p = (PushObject) getActivity().getIntent().getExtras().
                                    get("extraObject");
                            if (p!=null && !TextUtils.isEmpty(p.getxCoord()) && !TextUtils.isEmpty(p.getyCoord())){
                                try {
                                    // Push coordinates are strings; parse errors are logged and
                                    // the push extra is still removed.
                                    LatLng l = new LatLng(Float.parseFloat(p.getxCoord()),
                                            Float.parseFloat(p.getyCoord()));
                                    showInfoPremiumNotif(l);
                                }catch (Exception e){
                                    Common.logError(e.toString());
                                }
                            }
                            getActivity().getIntent().removeExtra("extraObject");
                        }else if (mPremiumPos!=null){

                            try{
                                showInfoPremiumNotif(mPremiumPos);
                            }catch (Exception e){
                                Common.logError(e.toString());
                            }
                            mPremiumPos =null;
                        }
                    }else{
                        LatLng l = (LatLng) getActivity().getIntent().getExtras().get("urlCoord");
                        if (l!=null){
                            showInfoPremiumNotif(l);
                            getActivity().getIntent().removeExtra("urlCoord");
                        }
                    }
                }
            }, 750);
        }
    }

    /**
     * Jumps to l at mZoom and opens the info window of the marker within 2 m.
     */
    private void showInfoPremiumNotif(LatLng l) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(l, mZoom));
        showInfoPremiumMarker(l);
    }



    /**
     * Adds a marker whose icon is the given view rendered to a bitmap, with the info window
     * anchored near the top, drops it in with animateMarker and records its POI.
     */
    private void addMarkerBitmap(View marker, ObjetoPoi poiObj) {
        mMarker = mMap.addMarker(new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getActivity(), marker))).
                infoWindowAnchor(0.5f, 0.18f)
                .position(new LatLng(poiObj.xCoord(), poiObj.yCoord())));
        animateMarker(mMarker);
        mSiteMarkerMap.put(mMarker, poiObj);
    }


    /**
     * Adds a marker with a resource icon, without animation, and records its POI.
     */
    private void addMarker(int poiRes, ObjetoPoi poiObj) {
        mMarker = mMap.addMarker(new MarkerOptions().
                icon(BitmapDescriptorFactory.fromResource(poiRes))
                .position(new LatLng(poiObj.xCoord(), poiObj.yCoord())));
        mSiteMarkerMap.put(mMarker, poiObj);
    }

    /**
     * Inflates the parking marker layout and sets its icon.
     */
    private View prepareParkingPoi(int res, int payParking){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.gas_parking_price_marker, null);
        ImageView img = (ImageView) marker.findViewById(R.id.img_poi);

        LinearLayout layout = (LinearLayout) marker.findViewById(R.id.pay);
        img.setImageResource(res);
        return marker;
    }
    /**
     * Inflates the site marker with its minutes and a colour by type: 1 green, 2 yellow, 3 red, 4
     * and 5 white, with a text colour chosen per background. 7 minutes shows as 7'. Other types
     * keep the layout's default image.
     */
    private View preparePoi(int type, int minutes) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.site_marker, null);
        ImageView img = (ImageView) marker.findViewById(R.id.img_poi);
        TextView txt = (TextView) marker.findViewById(R.id.txt_time);
        txt.setText(String.valueOf(minutes) +"'");
        switch (type){
            case 1:
                img.setImageResource(R.drawable.ic_marker_green);
                txt.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                break;
            case 2:
                img.setImageResource(R.drawable.ic_marker_yellow);
                txt.setTextColor(ContextCompat.getColor(getActivity(),R.color.morado_oscuro));
                break;
            case 3:
                img.setImageResource(R.drawable.ic_marker_red);
                txt.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                break;
            case 4:
            case 5:
                img.setImageResource(R.drawable.ic_marker_white);
                txt.setTextColor(ContextCompat.getColor(getActivity(),R.color.morado_oscuro));
                break;
        }
        return marker;
    }

    /**
     * Drops a marker from 100 px above its place onto it over 1000 ms. Every 10 ms a
     * BounceInterpolator value t blends start and end: t 0 is the start, t 1 the final spot, and
     * values in between bounce. Frames stop once t reaches 1.
     */
    private void animateMarker(final Marker marker) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        final LatLng markerLatLng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(markerLatLng);
        // The start point is found in screen pixels and converted back, so the drop height is the
        // same on screen at any zoom.
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1000;

        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));
                    if (t < 1.0) {
                        handler.postDelayed(this, 10);
                    }
                }catch(Exception e){
                    Log.e("wazypark", e.toString());
                }
            }

        });
    }


    // Convert a view to bitmap
    public static Bitmap createDrawableFromView(Context context, View view) {
        // Renders a view into an ARGB bitmap the size it measures to. The screen size is passed
        // straight as a MeasureSpec; with no mode bits set that is UNSPECIFIED, so the view takes
        // its content size. Any exception returns null.
        Bitmap bitmap = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

        } catch (Exception e) {
            Log.e("Error wazypark", "Error creating drawable from view");
            bitmap = null;
        }

        return bitmap;
    }
    /**
     * Builds the Directions web service request: origin and destination as latitude,longitude,
     * walking when mMyPoi is set else driving, Italian or English language and region for those
     * locales and Spanish otherwise, the key from resources, and JSON output.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor enabled
        String sensor = "sensor=true";
        String mode;
        if (mMyPoi){
            mode = "mode=walking";
        }else{
            mode = "mode=driving";
        }

        String lang;

        if (Locale.getDefault().getLanguage().equals("it")){
            lang = "language=it&region=it";
        }else if (Locale.getDefault().getLanguage().equals("en")){
            lang = "language=en&region=en";
        }else{
            lang = "language=es&region=es";
        }
        // Building the parameters to the web service
        String parameters = str_origin+"&"+str_dest+"&"+sensor+"&"
                +mode+"&"+lang+"&key="+getString(R.string.ro_key);

        // Output format
        String output = "json";


        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters;
    }

    private void workWithRoute() {
        // Starts in-app guidance when the answer's status is OK: route mode, speech in the device
        // language, POIs redrawn outside search, the route polyline, a view of the whole route,
        // then after 1.5 s a close tilted view on the device. Any other status closes the loading
        // dialog and shows a no-direction alert.
        if (mRespDirections != null && TextUtils.equals(mRespDirections.getStatus(), ConnConstants.STATUS_OK)) {
            mSteps = 0;

            routeMode();

            mTts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (Locale.getDefault().getLanguage().equals("it"))
                        mTts.setLanguage(Locale.ITALIAN);
                    else if (Locale.getDefault().getLanguage().equals("en"))
                        mTts.setLanguage(Locale.ENGLISH);
                    else {
                        // Outside Italian and English the speech language is built from the codes
                        // spa and ESP.
                        Locale loc = new Locale("spa", "ESP");
                        mTts.setLanguage(loc);
                    }
                    speakInstructions();
                }
            });
            // addPois clears the map at once and adds POIs 750 ms later, and the polyline is added
            // after that clear, so the route stays drawn. In search mode the POIs are not redrawn.
            if (!mSearch) {
                if (mResp != null)
                    addPois(mResp);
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

            // The overview polyline arrives encoded; Common.decodePoly turns it into points.
            String encodedPoints = mRespDirections.getRoutes().get(0).getPolyline().getPoints();
            ArrayList<LatLng> latLngs = Common.decodePoly(encodedPoints);

            mRoutes.hide();
            mWalk.hide();
            if (mCancel.getVisibility() != View.VISIBLE) {
                if (mSearch)
                    mRelButtons.setLayoutParams(mSearchParams);
                else
                    mRelButtons.setLayoutParams(mOriginalParams);

                mCancel.show();
                mCancel.startAnimation(mAnimScale);
            }

            lineOptions.addAll(latLngs);
            lineOptions.width(14);
            lineOptions.color(ContextCompat.getColor(getActivity(), R.color.morado_oscuro));

            mMap.addPolyline(lineOptions);

            // The bounds include every route point; building inside the loop leaves the last
            // result, which covers them all.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : latLngs) {
                builder.include(point);
                mLatLngBounds = builder.build();
            }
            // Fits the route into 800 by 800 px; the padding argument is the zoom cast to int, 15
            // px at zoom 15.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBounds, 800, 800, (int) mZoom));
            // Replaces any camera-move listener, including the manual-marker one, with one that
            // keeps mZoom equal to the user's zoom so guidance keeps it.
            mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    if (mMap.getCameraPosition().zoom != mZoom)
                        mZoom = mMap.getCameraPosition().zoom;
                }
            });
            Handler h = new Handler();
            // After 1.5 s the camera closes in on the device at zoom 18 with a 60 degree tilt.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(mMyLocation)
                            .zoom(18f)                   // Sets the zoom
                            .tilt(60)
                            .build();                   // Creates a CameraPosition from the builder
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

    private void speakInstructions() {
        // Shows and speaks the current step while mSteps is in range, otherwise resets it to 0.
        // The HTML instructions become plain text; known maneuvers pick an icon, and a first step
        // without a maneuver gets the depart icon.
        if (mSteps < mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().size()) {
            String text = Html.fromHtml(mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getInstructions()).toString();

            String maneuver = mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getManeuver();

            if (maneuver != null) {
                switch (maneuver) {
                    case "turn-left":
                        Drawable d;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_turn_left);
                        else
                            d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_left);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "fork-left":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_fork_left);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "turn-right":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_turn_right);
                        else
                            d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_right);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "fork-right":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_fork_right);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "turn-sharp-left":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_sharp_left);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "turn-slight-left":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_slight_left);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "turn-sharp-right":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_sharp_right);
                        mStepIcon.setImageDrawable(d);
                        break;
                    case "turn-slight-right":
                        d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_turn_slight_right);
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
                }
            } else if (mSteps == 0) {
                Drawable d;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_depart_straight);
                else
                    d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_maneuver_start);
                mStepIcon.setImageDrawable(d);
            } else if (mSteps == mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().size()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrive);
                    mStepIcon.setImageDrawable(d);
                }
            }


            // The utterance id is the fragment's hash code, the same for every step.
            String utteranceId = hashCode() + "";
            // If speech is still running on a later step, the new step is queued with a
            // then-prefix and appended to the on-screen text; otherwise speech is flushed and the
            // text replaced.
            if (mTts.isSpeaking() && mSteps != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    mTts.speak(getString(R.string.then) + " " + text, TextToSpeech.QUEUE_ADD, null, utteranceId);
                else
                    mTts.speak(getString(R.string.then) + " " + text, TextToSpeech.QUEUE_ADD, null);

                mTxtIndications.setText(mTxtIndications.getText().toString() + ", " + getString(R.string.then) + " " + text);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                else
                    mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                mTxtIndications.setText(text);
            }
        } else
            mSteps = 0;
    }

    private void goToAutoMenu() {
        // These navigation helpers read the user from storage rather than mUser, and send a
        // logged-out user to the login screen.
        User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
        if (u == null)
            noLogin();
        else
            ((MainActivity) getActivity()).optionSelected(R.string.menu_automatized, null);
    }

    private void goToGuantera(boolean regMode) {
        User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
        if (u == null)
            noLogin();
        else {
            Bundle args = new Bundle();
            // regMode goes to the account screen as "fillGuantera".
            args.putBoolean("fillGuantera", regMode);
            ((MainActivity) getActivity()).optionSelected(-1, R.string.my_account, args);
        }
    }

    private void goToPremium() {
        User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
        if (u == null)
            noLogin();
        else
            ((MainActivity) getActivity()).optionSelected(R.string.menu_premium, null);
    }


    private void goToParking() {
        User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
        if (u == null)
            noLogin();
        else
            ((MainActivity) getActivity()).optionSelected(R.string.menu_garage, null);
    }

    private void makeSearch() {
        // Geocodes the typed text on the calling thread, up to 5 results. More than one opens the
        // address dialog over mDirections; exactly one starts the search; none or null shows a
        // search error. IO errors are printed, and the keyboard is hidden in every case.
        Geocoder geo = new Geocoder(getActivity());
        try {
            List<Address> list = geo.getFromLocationName(mEditSearch.getText().toString(), 5);
            mLoadingDialog.dismiss();
            if (list != null) {
                if (list.size() > 1) {
                    mDirections = list;
                    try {
                        if (!mDialogAddress.isAdded())
                            mDialogAddress.show(getFragmentManager(), "");

                    } catch (Exception e) {
                        Common.logError(e.toString());
                    }
                } else if (!list.isEmpty()) {

                    workWithSearchLocation(list.get(0));
                } else
                    AlertDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.error_search), 0, 0).show(getFragmentManager(), "");
            } else
                AlertDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.error_search), 0, 0).show(getFragmentManager(), "");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Common.logError("Error", "Error dismissing dialog");
        }
        Functions.hideKeyBoard(getActivity(), mEditSearch);
    }

    private void workWithSearchLocation(Address address) {
        // Moves to the address at zoom 15, requests sites there through mConnSearchListener and
        // sets a drag listener on the map.
        mSearchAddress = address;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), 15f));
        BodyCoord body = new BodyCoord();

        body.setxCoord((float) address.getLatitude());
        body.setyCoord((float) address.getLongitude());
        makeSitesConn(body, mConnSearchListener);
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                marker.hideInfoWindow();
            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            // Dropping the pin recentres on it and requests sites for the new spot with the same
            // search listener.
            @Override
            public void onMarkerDragEnd(Marker marker) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mDefaultZoom));
                BodyCoord body = new BodyCoord();
                body.setxCoord((float) marker.getPosition().latitude);
                body.setyCoord((float) marker.getPosition().longitude);
                makeSitesConn(body, mConnSearchListener);
            }
        });
    }

    private void addSearchMarker(LatLng latLng) {
        mSearchMarker = mMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_chincheta2))
                .position(latLng));
    }

    /**
     * Handles a marker tap. It closes the More menu, records the marker's POI as mMarkerActual and
     * recentres 100 px above the marker. Parkings (7) and petrol stations (8) open their detail
     * screens, other non-zero types open the info window, and type 0 resets the controls.
     * Returning true stops the map's own centring and info window, so only the explicit calls here
     * show one.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        if (mMoreClicked)
            mMore.performClick();

        Projection projection = mMap.getProjection();
        LatLng markerLatLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        Point markerScreenPosition = projection.toScreenLocation(markerLatLng);
        Point pointHalfScreenAbove = new Point(markerScreenPosition.x, markerScreenPosition.y - (100));
        LatLng aboveMarkerLatLng = projection.fromScreenLocation(pointHalfScreenAbove);
        // Markers not in the map, such as the search pin, give null: only the camera moves.
        ObjetoPoi site = mSiteMarkerMap.get(marker);
        mMarkerActual = site;

        if (site != null) {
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
        }


        if (site instanceof AlertSite) {
            ArrayMap<String, String> param = new ArrayMap<>();
            Common.analytics(getActivity(), Events.EVENT_MAPA_ALERTA_DETALLE, param);
        }

        CameraUpdate center =
                CameraUpdateFactory.newLatLng(aboveMarkerLatLng);
        mMap.moveCamera(center);

        if (mMyLocation != null)
            trackEvent(Events.EVENT_MAPA_POI_DETALLE, mMyLocation);
        return true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        try {
            // Only the search pin, matched by exact coordinates, gets a custom frame showing its
            // coordinates; null for all others makes the map call getInfoContents inside the
            // standard frame.
            if (mSearchMarker != null) {
                if (marker.getPosition().latitude == mSearchMarker.getPosition().latitude && marker.getPosition().longitude == mSearchMarker.getPosition().longitude) {
                    View view = getActivity().getLayoutInflater().inflate(R.layout.info_search_layout, null);
                    TextView coord = (TextView) view.findViewById(R.id.coord);

                    coord.setText("Coord: " + String.valueOf(marker.getPosition().latitude) + ", " + String.valueOf(marker.getPosition().longitude));

                    return view;
                } else
                    return null;
            } else
                return null;
        } catch (Exception e) {
            Common.logError("wazypark", "Error infoWindow");
            return null;
        }
    }

    @Override
    public View.OnClickListener getClickListener(AutoDialog dialog) {
        // Yes opens the automation menu; no stores bluetoothActive as 1, so the auto dialog is no
        // longer offered.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.possitive:
                        Common.analytics(getActivity(), Events.EVENT_BT_POPUP_YES, new ArrayMap<>());
                        if (getActivity() != null)
                            goToAutoMenu();
                        break;
                    case R.id.negative:
                        Common.analytics(getActivity(), Events.EVENT_BT_POPUP_NO, new ArrayMap<>());
                        Common.getStorage(getActivity()).putInt("bluetoothActive", 1);
                        break;
                }
            }
        };
    }

    private void tryManualPos() {
        // Manual position needs a known position and a logged-in user; otherwise the location
        // error dialog or the login screen follows.
        if (mMyLocation != null) {
            if (mUser == null) {
                noLogin();
            } else {
                manualPos();
            }
        } else {
            AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(getChildFragmentManager(), null);
        }
    }

    private void selectVehicle() {
        if (mUser == null) {
            noLogin();
        } else {
            // Shows the vehicle dialog with request code 1, whose adapter and row handler come
            // from getAdapter and getItemClickListener.
            if (!mDialogVehicles.isVisible() && !mDialogVehicles.isAdded()) {
                mDialogVehicles.setTargetFragment(this, 1);
                mDialogVehicles.show(getFragmentManager(), "");
                mDialogVehicles.setCancelable(true);
            }
            if (mMyLocation != null) {
                trackEvent(Events.EVENT_MAPA_CAMBIO_VEHICULO, mMyLocation);
            }
        }
    }

    private void searchMode() {
        // Search needs a known position and a logged-in user; mSearch is set before searchPos
        // hides the controls.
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
     * Enters manual-position mode: clears the selection, stops updates so readings no longer move
     * the camera, hides the controls, clears the map and shows the manual bar and fixed marker. A
     * layout listener measures the marker's tip into mAbsoluteCenterPosition; it stays registered,
     * so each layout pass refreshes it.
     */
    private void manualPos() {
        mManualPos = true;
        mMarkerActual = null;
        if (mTopOffset == 0) {
            // The camera listener is set only while mTopOffset is 0, which holds before the first
            // layout measurement.
            mMap.setOnCameraMoveListener(mCameraMoveListener);
        }
        stopLocationUpdates();
        mRelTop.setVisibility(View.GONE);
        mSearchBt.hide();
        mHome.hide();
        mMore.hide();
        mMyLoc.hide();
        mMyCars.hide();
        mWalk.hide();
        mRoutes.hide();
        mCancel.hide();
        mTxtCar.setVisibility(View.GONE);
        mLinUnParkWhere.setVisibility(View.GONE);
        mRouteRequest = false;
        mMap.clear();
        mLinPosition.setVisibility(View.VISIBLE);
        mLinPosition.startAnimation(mAnimExpandV);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    mTopOffset = dm.heightPixels - mContentView.getMeasuredHeight();
                    // Screen point of the manual marker's tip (bottom centre), relative to the content view
                    int[] position = new int[2];
                    mMarkerManual.getLocationOnScreen(position);
                    // The tip is the marker image's bottom centre: for a 60 by 90 px marker at
                    // screen (510, 900), the point is (540, 990) before mTopOffset is subtracted.
                    position[1] += mMarkerManual.getMeasuredHeight();
                    position[0] += mMarkerManual.getMeasuredWidth() / 2;
                    mAbsoluteCenterPosition = new Point(position[0], position[1] - mTopOffset);
                }
            }
        });
        mMarkerManual = (ImageView) mRootView.findViewById(R.id.marker);
        mMarkerManual.setVisibility(View.VISIBLE);
    }

    /**
     * Enters search mode: stops updates, hides every map control and the bottom bar, clears the
     * map and shows the search bar.
     */
    private void searchPos() {
        stopLocationUpdates();
        mRelTop.setVisibility(View.GONE);
        mSearchBt.hide();
        mHome.hide();
        mMore.hide();
        mMyLoc.hide();
        mMyCars.hide();
        mWalk.hide();
        mRoutes.hide();
        mCancel.hide();
        mTxtCar.setVisibility(View.GONE);
        mRelBottom.setVisibility(View.GONE);
        mLinMore.setVisibility(View.GONE);
        mLinUnParkWhere.setVisibility(View.GONE);
        mRouteRequest = false;
        mMap.clear();
        mLinSearch.setVisibility(View.VISIBLE);
        mLinSearch.startAnimation(mAnimExpandV);
    }

    @Override
    public View.OnClickListener getClickListener(RateUsDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.possitive:
                        try {
                            // Accepting stores rate as true, which stops future rate prompts, then
                            // opens the store app page, or the web page if no store app handles
                            // it.
                            Common.getStorage(getActivity()).putBoolean("rate", true);
                            Common.analytics(getActivity(), Events.EVENT_VALORAR_SI, new ArrayMap<>());
                            final String appPackageName = getActivity().getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } catch (Exception ex) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.welmelio.wazypark")));
                        }
                        break;
                    case R.id.negative:
                        Common.analytics(getActivity(), Events.EVENT_VALORAR_NO, new ArrayMap<>());
                        break;
                }
                // Both buttons store the current time, so another prompt needs more than two
                // further days.
                Common.getStorage(getActivity()).putLong("storage_last_rate", Calendar.getInstance().getTimeInMillis());
            }
        };
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        // Only the vehicle dialog (request 1) has a button, which opens the add-vehicle flow;
        // other codes get null.
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case 1:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.goToAddVehicle(getActivity());
                    }
                };
                break;
        }
        return retVal;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        // Request 1 lists mVehiclesD and 11 the geocoder results; other codes get no adapter.
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()) {
            case 1:
                retVal = new AdapterListDialog(getActivity(), mVehiclesD, 1);
                break;
            case 11:
                retVal = new AdapterListAddressDialog(getActivity(), mDirections);
                break;
        }
        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case 1:
                retVal = mVehiclesItemListener;
                break;
            case 11:
                retVal = mAddressItemListener;
                break;
        }
        return retVal;
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener(ListDialog dialog) {
        // Cancelling a list dialog resets mCase so onResume does not reopen it.
        mCase = 0;
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Builds the content of an info window by POI type: -3 an alert, 10 and 11 premium offers
        // and searches, anything else a site or the own vehicle. It also updates mMarkerActual and
        // the buttons shown under the map. Any exception returns null.
        View v = null;
        try {
            ObjetoPoi site = mSiteMarkerMap.get(marker);
            mMarkerActual = site;
            if (site.type() == -3) {
                AlertSite alertSite = (AlertSite) site;
                v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout2, null);

                ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                TextView txtMsg = (TextView) v.findViewById(R.id.txt_msg);

                if (alertSite.getAlias() != null) {
                    txtName.setText(alertSite.getAlias());
                } else {
                    txtName.setVisibility(View.GONE);
                }
                // Minutes are shown as absolute values: 0 gives the zero-minutes text, and -4 or 4
                // both give 4 in the formatted text.
                if (Math.abs(alertSite.getMinutes()) == 0) {
                    txtTime.setText(LanguageLoader.getInstance().get(getString(R.string.pa_alert_zero_min)));
                } else {
                    txtTime.setText(String.format(LanguageLoader.getInstance().get(getString(R.string.pa_alert_positive_andro)), String.valueOf(Math.abs(alertSite.getMinutes()))));
                }
                if (alertSite.getMessage() != null) {
                    txtMsg.setText(LanguageLoader.getInstance().get(alertSite.getMessage()));
                } else {
                    txtMsg.setVisibility(View.GONE);
                }
                imgUser.setImageDrawable(Common.getLevelResPoi(getActivity(), site.idLevel()));

            } else if (site.type() == 10 || site.type() == 11) {
                try {
                    // Premium windows show the routes button; the price line is hidden for
                    // searches.
                    if (mSiteMarkerMap.get(marker) != null) {
                        if (site.type() == 10) {
                            v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout_premium_sell, null);
                            ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                            ImageView imgRating = (ImageView) v.findViewById(R.id.img_rating);
                            TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                            TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                            TextView txtPrice = (TextView) v.findViewById(R.id.txt_price);
                            TextView btnPremium = (TextView) v.findViewById(R.id.bt_premium);

                            Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POI_VENTA, new ArrayMap<>());
                            SitePremium premium = (SitePremium) mSiteMarkerMap.get(marker);
                            preparePoiPremium(10, premium.getRatingPremium(), premium.getAlias(), premium.getDate(), imgRating, txtName, txtTime, btnPremium, premium.getIdLevel(), imgUser, txtPrice, premium.getPrice());
                        } else {
                            v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout_premium_search, null);
                            ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                            ImageView imgRating = (ImageView) v.findViewById(R.id.img_rating);
                            TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                            TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                            TextView txtPrice = (TextView) v.findViewById(R.id.txt_price);
                            TextView btnPremium = (TextView) v.findViewById(R.id.bt_premium);

                            Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POI_RESERVA, new ArrayMap<>());
                            SitePremiumSearch premium = (SitePremiumSearch) mSiteMarkerMap.get(marker);
                            txtPrice.setVisibility(View.GONE);
                            preparePoiPremium(11, premium.getRatingPremium(), premium.getAlias(), premium.getDate(), imgRating, txtName, txtTime, btnPremium, premium.getIdLevel(), imgUser, txtPrice, premium.getPrice());
                        }
                    }
                    mRoutes.show();
                    mRoutes.startAnimation(mAnimScale);
                    mCancel.hide();
                } catch (Exception ex) {
                    Common.logError(ex.toString());
                }
            } else {
                v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout, null);

                ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                TextView txtCar = (TextView) v.findViewById(R.id.txt_car);
                TextView btnOccupped = (TextView) v.findViewById(R.id.occupped);

                // The own vehicle (type 6) offers the walk route and unpark options outside search
                // mode, and shows the vehicle's name; the user and time rows are hidden below.
                if (site.type() == 6) {
                    mMyPoi = true;
                    if (!mSearch) {
                        mWalk.show();
                        mWalk.startAnimation(mAnimScale);
                        mLinParkMe.setVisibility(View.GONE);
                        if (mLinUnPark.getVisibility() != View.VISIBLE) {
                            mLinUnPark.setVisibility(View.VISIBLE);
                            mLinUnPark.startAnimation(mAnimExpand);
                        }
                    }
                    mRoutes.hide();
                    mCancel.hide();
                    Vehicle ve = (Vehicle) mSiteMarkerMap.get(marker);
                    txtCar.setText(ve.getName());
                } else {
                    // Any other site offers the routes button and the park-me bar and closes the
                    // unpark bars.
                    mMyPoi = false;
                    mWalk.hide();
                    if (mSearch) {
                        mRelButtons.setLayoutParams(mSearchParams);
                    } else {
                        mRelButtons.setLayoutParams(mOriginalParams);
                    }
                    mRoutes.show();
                    mRoutes.startAnimation(mAnimScale);
                    if (mLinParkMe.getVisibility() != View.VISIBLE) {
                        mLinParkMe.setVisibility(View.VISIBLE);
                        mLinParkMe.startAnimation(mAnimExpand);
                    }
                    if (mLinUnPark.getVisibility() == View.VISIBLE) {
                        mLinUnPark.setVisibility(View.GONE);
                        mLinUnParkWhere.setVisibility(View.GONE);
                        mLinUnPark.startAnimation(mAnimShrink);
                    }
                    mCancel.hide();
                }
                if (!mMyPoi) {
                    Site sitio = (Site) mSiteMarkerMap.get(marker);
                    // Types 4 and 5 use the negative-minutes text and cannot be occupied.
                    if (sitio.type() != 4 && sitio.type() != 5) {
                        if (Math.abs(sitio.getMinutes()) == 0) {
                            txtTime.setText(LanguageLoader.getInstance().get(getString(R.string.pa_site_zero_min)));
                        } else {
                            txtTime.setText(String.format(LanguageLoader.getInstance().get(getString(R.string.pa_site_positive_andro)), String.valueOf(Math.abs(sitio.getMinutes()))));
                        }
                        if (mMyLocation != null) {
                            Location myPos = new Location("");
                            myPos.setLatitude(mMyLocation.latitude);
                            myPos.setLongitude(mMyLocation.longitude);

                            Location poiPos = new Location("");
                            poiPos.setLatitude(marker.getPosition().latitude);
                            poiPos.setLongitude(marker.getPosition().longitude);
                            // A logged-in user within 75 m may mark the site as occupied
                            if (myPos.distanceTo(poiPos) <= 75f) {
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
                    } else {
                        txtTime.setText(String.format(LanguageLoader.getInstance().get(getString(R.string.pa_site_negative_andro)), String.valueOf(Math.abs(sitio.getMinutes()))));
                        mCanBeOcupped = false;
                        btnOccupped.setVisibility(View.GONE);
                    }
                    imgUser.setImageDrawable(Common.getLevelResPoi(getActivity(), site.idLevel()));
                    // The site's user is shown with an @ prefix, for example @name.
                    String name = "@" + site.user();
                    txtName.setText(name);
                } else {
                    LinearLayout linUser = (LinearLayout) v.findViewById(R.id.lin_user);
                    linUser.setVisibility(View.GONE);
                    txtTime.setVisibility(View.GONE);
                    mCanBeOcupped = false;
                    btnOccupped.setVisibility(View.GONE);
                }
                if (!mMyPoi) {
                    // The car line is brand then model; no brand hides it, no model leaves the
                    // brand followed by a space.
                    String car = "";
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
                }
            }
        } catch (Exception ex) {
            Common.logError("wazypark", "Error infoContext");
            v = null;
        }
        return v;
    }

    private void preparePoiPremium(int type, int ratingPremium, String alias, String date, ImageView imgRating,
                                   TextView txtName, TextView txtTime, TextView btnPremium, String idLevel, ImageView imgUser, TextView txtPrice, String price) {
        // Ratings 1 to 5 pick a star image; 0 or any other value leaves the layout's default.
        switch (ratingPremium) {
            case 0:
                break;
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
        // idLevel arrives as a string and is parsed here; a non-numeric value throws, which the
        // caller's try block catches.
        imgUser.setImageDrawable(Common.getLevelResPoi(getActivity(), Integer.parseInt(idLevel)));
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Handles a tap on an info window. Premium offers (10) and searches (11) need a login and
        // act on the chat state; other POIs can be occupied when mCanBeOcupped was set for this
        // window.
        if ((mSiteMarkerMap.get(marker)) != null) {
            RestConn r = new RestConn();
            switch (mSiteMarkerMap.get(marker).type()) {
                case 10:
                    User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                    if (u == null) {
                        noLogin();
                    } else {
                        final SitePremium s = (SitePremium) mSiteMarkerMap.get(marker);
                        // Chat state 0 asks the server to register interest and opens the returned
                        // chat on status 1 or -1, or shows an error on 0 or -2; 1 opens the
                        // existing chat; 2 is the user's own offer; 3 is a blocked chat.
                        switch (s.getChat()) {
                            case 0:
                                r.makeConnAsync(getActivity(), "SiteService/InterestedSitePremium", true,
                                        s.getIdSite(), RespInterestPremium.class, new RestConn.ConnListener() {
                                            @Override
                                            public void onConnectionComplete(Object response) {
                                                RespInterestPremium resp = (RespInterestPremium) response;
                                                if (resp != null) {
                                                    switch (resp.getStatus()) {
                                                        case -2:
                                                        case 0:
                                                            AlertDialog.get(getString(R.string.error_premium_interest), 0, 0).show(getChildFragmentManager(), "");
                                                            break;
                                                        case -1:
                                                        case 1:
                                                            chatInterest(10, resp.getIdChat());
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
                                AlertDialog.get(getString(R.string.premium_sell_mine), 0, 0).show(getChildFragmentManager(), "");
                                break;
                            case 3:
                                AlertDialog.get(getString(R.string.chat_blocked), 0, 0).show(getChildFragmentManager(), "");
                                break;
                        }
                    }
                    break;
                case 11:
                    User us = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                    if (us == null) {
                        noLogin();
                    } else {
                        final SitePremiumSearch se = (SitePremiumSearch) mSiteMarkerMap.get(marker);
                        switch (se.getChat()) {
                            case 0:
                                r.makeConnAsync(getActivity(), "SiteService/InterestedOfferSite", true,
                                        se.getIdSite(), RespInterestPremium.class, new RestConn.ConnListener() {
                                            @Override
                                            public void onConnectionComplete(Object response) {
                                                RespInterestPremium resp = (RespInterestPremium) response;
                                                if (resp != null) {
                                                    switch (resp.getStatus()) {
                                                        case -2:
                                                        case 0:
                                                            AlertDialog.get(getString(R.string.error_premium_interest), 0, 0).show(getChildFragmentManager(), "");
                                                            break;
                                                        case -1:
                                                        case 1:
                                                            chatInterest(11, resp.getIdChat());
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
                                AlertDialog.get(getString(R.string.premium_order_mine), 0, 0).show(getChildFragmentManager(), "");
                                break;
                            case 3:
                                AlertDialog.get(getString(R.string.chat_blocked), 0, 0).show(getChildFragmentManager(), "");
                                break;
                        }
                    }
                    break;
                default:
                    // Occupying sends the site's coordinates and id; status 1 shows and stores
                    // earned points as an unpark does, status 0 shows an error.
                    if (mCanBeOcupped) {
                        final Site site = (Site) mSiteMarkerMap.get(marker);
                        if (site != null) {
                            ArrayList<String> params = new ArrayList<>();
                            params.add(String.valueOf(site.getxCoord()));
                            params.add(String.valueOf(site.getyCoord()));
                            params.add(String.valueOf(site.getIdSite()));
                            r.makeConnAsync(getActivity(), "SiteService/OccupySite", true,
                                    params, RespUnparking.class, new RestConn.ConnListener() {
                                        @Override
                                        public void onConnectionComplete(Object response) {
                                            RespUnparking resp = (RespUnparking) response;
                                            if (resp != null) {
                                                if (resp.getStatus() == 0) {
                                                    AlertDialog.get(getString(R.string.pa_occupy_site_error), 0, 0).show(getChildFragmentManager(), null);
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

    private void chatInterest(int type, String idChat) {
        // Opens screen 50 with the premium type (10 or 11) and the chat id.
        Bundle extras = new Bundle();
        extras.putInt("distType", type);
        extras.putString("idChat", idChat);
        FlowController.startActivity(getActivity(), 50, false, extras, false);
    }

    private void findVehicles() {
        try {
            // Takes the default vehicle from the stored user's list, the last match winning, and
            // copies the list for the vehicle dialog; exceptions are logged.
            if (mUser != null) {
                if (mUser.getVehicles() != null) {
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
            }
        } catch (Exception e) {
            Common.logError(e.toString());
        }
    }

    public void setCase(int i) {
        // Lets the host set the mode that onResume replays.
        this.mCase = i;
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener(AlertDialog dialog) {
        // Cancelling an AlertDialog resets the mode and redraws the cached POIs.
        this.mCase = 0;
        addPois(mResp);
        return null;
    }

    @Override
    public View.OnClickListener getClickListener(RoutesDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices do nothing without a selected POI; in-app routes go through routesWazy,
                // external ones through routePoiGoogle.
                if (mMarkerActual != null) {
                    switch (v.getId()) {
                        case R.id.routes_wazy:
                            routesWazy();
                            break;
                        case R.id.routes_google:
                            routePoiGoogle();
                            break;
                    }
                }
            }
        };
    }

    private void routesWazy() {
        // Asks the server whether in-app routes are available. Status 1 requests directions to the
        // selected POI; any other status shows the limit dialog unless already added, setting
        // mCase 9 so onResume closes the loading dialog, and closes it here too.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }

        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "SiteService/WazyRoutesAvailable", true, null, RespStatus.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespStatus resp = (RespStatus) response;

                        if (resp != null) {
                            if (resp.getStatus() == 1) {
                                if (mGeoUtils == null) {
                                    mGeoUtils =
                                            new GeoUtils(getActivity());
                                }
                                Common.analytics(getActivity(), Events.EVENT_ROUTES_WAZY, new ArrayMap<String, String>());
                                mGeoUtils.reverseDirections(getDirectionsUrl(mMyLocation,
                                        new LatLng(mMarkerActual.xCoord(), mMarkerActual.yCoord()))
                                        , null, mDirectionsReverseListener);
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

    private void routePoiGoogle() {
        try {
            // mCase 7 makes onResume reconnect after the maps app returns. The POI is stored under
            // "poiRoute" and a geozone is registered at it through MainActivity before the maps
            // app is launched by explicit class name; any exception is logged.
            mCase = 7;
            Common.getStorage(getActivity()).putSerializable("poiRoute", mMarkerActual);
            MainActivity a = (MainActivity) getActivity();
            a.addGeozone(new LatLng(mMarkerActual.xCoord(), mMarkerActual.yCoord()));
            String format = "android.intent.action.VIEW";
            String url = "http://maps.google.com/maps?saddr=" +
                    mMyLocation.latitude + "," + mMyLocation.longitude + "&daddr=" + mMarkerActual.xCoord() + "," + mMarkerActual.yCoord() + "&mode=driving";
            Intent inten = new Intent(format, Uri.parse(url));
            inten.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(inten);
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
    }

    private void routeMode() {
        // mCase 8 lets onResume draw the route again after a pause. The top bar and most buttons
        // hide, the route panel expands, the recalculate button scales in after 700 ms and the
        // park-me bar shows.
        mCase = 8;
        mRelTop.setVisibility(View.GONE);
        mSearchBt.hide();
        mHome.hide();
        mMore.hide();
        mMyLoc.show();
        mMyCars.hide();
        mWalk.hide();
        mRoutes.hide();
        mTxtCar.setVisibility(View.GONE);
        mRelBottom.setVisibility(View.VISIBLE);
        mLinMore.setVisibility(View.GONE);
        mLinUnParkWhere.setVisibility(View.GONE);

        mCoordRoute.setVisibility(View.VISIBLE);
        mCoordRoute.startAnimation(mAnimExpandV);
        animationShowFAB(mRecalculate, 700);
        if (mLinParkMe.getVisibility() != View.VISIBLE) {
            mLinParkMe.setVisibility(View.VISIBLE);
            mLinParkMe.startAnimation(mAnimExpand);
        }
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener(RoutesDialog dialog) {
        mCase = 0;
        return null;
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener(RoutesLimitDialog dialog) {
        mCase = 0;
        return null;
    }

    @Override
    public View.OnClickListener getClickListener(RoutesLimitDialog dialog) {
        // The external route starts as soon as the dialog asks for its listener, and no listener
        // is returned.
        routePoiGoogle();
        return null;
    }

    @Override
    public View.OnClickListener getClickListener(PremiumDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close does nothing; other buttons need a login and pass mMyLocation on. Sell and
                // reserve open screen 49 with option 1 or 2, mine opens the premium menu, and list
                // opens the premium list with request 12 in premium-list mode.
                switch (view.getId()) {
                    case R.id.close:
                        break;
                    default:
                        User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                        if (u == null) {
                            noLogin();
                        } else {
                            Bundle extras = new Bundle();
                            extras.putParcelable("myPosition", mMyLocation);
                            switch (view.getId()) {
                                case R.id.premium_sell:
                                    Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POPUP_VENDER, new ArrayMap<String, String>());
                                    extras.putInt("option", 1);
                                    FlowController.startActivity(getActivity(), 49, false, extras, false);
                                    break;
                                case R.id.premium_reserve:
                                    Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POPUP_RESERVAR, new ArrayMap<String, String>());
                                    extras.putInt("option", 2);
                                    FlowController.startActivity(getActivity(), 49, false, extras, false);
                                    break;
                                case R.id.premium_mine:
                                    Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POPUP_MENU, new ArrayMap<String, String>());
                                    goToPremium();
                                    break;
                                case R.id.premium_list:
                                    mListPremium = true;
                                    Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POPUP_LISTADO, new ArrayMap<String, String>());
                                    Intent i = new Intent(getActivity(), ListPremiumActivity.class);
                                    i.putExtras(extras);
                                    startActivityForResult(i, 12);
                                    break;
                            }
                        }
                }
            }
        };
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener(PremiumDialog dialog) {
        return null;
    }

    @Override
    public View.OnClickListener getClickListener(final CallMeDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone must be non-empty and match an optional prefix followed by nine digits
                // in groups of 3, 2, 1, 1 and 2, each gap allowing a dash and a space: 123 45 6 7
                // 89 and 123456789 both match. A match is sent and stores callMe false; the other
                // button also stores false, so the dialog stops appearing.
                if (view.getId() == R.id.possitive) {
                    if (TextUtils.isEmpty(dialog.getPhone())) {
                        Common.toast(getActivity(), getString(R.string.fill_fields_correctly), 1);
                    } else {
                        Pattern pattern = Pattern.compile("^(0034|\\+34)?(\\d\\d\\d)-? ?(\\d\\d)-? ?(\\d)-? ?(\\d)-? ?(\\d\\d)$");
                        Matcher matcher = pattern.matcher(dialog.getPhone());
                        if (matcher.matches()) {
                            RestConn r = new RestConn();
                            r.makeConnAsync(getActivity(), "ServicesService/SolicitudeHelp", true,
                                    dialog.getPhone(), null, null);
                            Common.putValPrefs(getActivity(), "callMe", false, 1);
                            dialog.dismiss();
                        } else {
                            Common.toast(getActivity(), getString(R.string.phone_format), 1);
                        }
                    }
                } else {
                    dialog.dismiss();
                    Common.putValPrefs(getActivity(), "callMe", false, 1);
                }
            }
        };
    }

    /**
     * Accessors for the host: the getters report search and manual modes, and the remove methods
     * run the same code as tapping the delete buttons.
     */
    public boolean getSearch() {
        return mSearch;
    }

    public boolean getManualPos() {
        return mManualPos;
    }

    public void removeSearch() {
        mSearchDelete.performClick();
    }

    public void removeManualPos() {
        mPositionMDelete.performClick();
    }

    private void trackEvent(Events event, LatLng myLocation) {
        // Sends an analytics event with the position as latitude and longitude strings.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("latitude", String.valueOf(myLocation.latitude));
        params.put("longitude", String.valueOf(myLocation.longitude));
        Common.analytics(getActivity(), event, params);
    }

    private void animationShowFAB(final View v, int delay) {
        // Scales the view in from 0 to 1 over 450 ms after the delay; on Lollipop and later the
        // animator starts by itself at the next frame.
        v.setScaleX(0f);
        v.setScaleY(0f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Interpolator interpolador = AnimationUtils.loadInterpolator(getActivity(),
                    android.R.interpolator.fast_out_slow_in);

            v.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(interpolador)
                    .setDuration(450)
                    .setStartDelay(delay);
        }
    }

    private void animationHideFAB(final View v) {
        // Scales the view out to 0 over 450 ms after 200 ms on Lollipop and later.
        v.setScaleX(1f);
        v.setScaleY(1f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Interpolator interpolador = AnimationUtils.loadInterpolator(getActivity(),
                    android.R.interpolator.fast_out_slow_in);

            v.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .setInterpolator(interpolador)
                    .setDuration(450)
                    .setStartDelay(200);
        }
    }

    private void animationShowFabText(View view) {
        // The label's alpha animates over 300 ms while its visibility changes at once.
        view.animate().alpha(1.0f).setDuration(300);
        view.setVisibility(View.VISIBLE);
    }

    private void animationHideFabText(View view) {
        view.animate().alpha(0.0f).setDuration(300);
        view.setVisibility(View.INVISIBLE);
    }

    private void noLogin() {
        // Login screen, opened by every action here that needs a user.
        FlowController.startActivity(getActivity(), 4, false, null, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves mCase; onActivityCreated reads it back, defaulting to 0.
        outState.putInt("case", mCase);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState!=null) {
            mCase = savedInstanceState.getInt("case",0);
        }
    }

    public void setLatLngPremium(LatLng latLng) {
        // Kept until the next addPois, which opens that location and clears it.
        mPremiumPos = latLng;
    }

    // Geocodes a searched text (option 1) or the current location (option 2) and
    // reports whether the result lies in Madrid
    private class GeoTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Arguments of one geocoding run: option 1 forward-geocodes text, option 2
         * reverse-geocodes mMyLocation.
         */
        int option;
        Context c;
        String text;
        Location loc;

        GeoTask(int opt, Context context, String t, Location location) {
            this.option = opt;
            this.c = context;
            this.text = t;
            this.loc = location;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Geocodes on a background thread. The first address decides: when it has a locality,
            // its country code is stored in preferences and the result says whether its locality
            // or sub-admin area equals the city name compared; otherwise, or on IO errors, the
            // result is false.
            if(c!=null) {
                Geocoder geo;
                geo = new Geocoder(c);
                try {
                    if(mDialog!=null && mDialog.isVisible()) {
                        try {
                            mDialog.dismiss();
                        } catch (Exception e) {
                            Common.logError("Error", "Can not perform this action after onSaveInstanceState");
                        }
                    }
                    if(option == 1) {
                        try {
                            List<Address> list = geo.getFromLocationName(text, 5);
                            if(list!=null) {
                                if(list.size()>0) {
                                    Address a = list.get(0);
                                    if (a != null && a.getLocality()!=null) {
                                            Common.putValPrefs(getActivity(), "country", a.getCountryCode(), 3);
                                        return (a.getLocality().equals("Madrid") || (a.getSubAdminArea()!=null && a.getSubAdminArea().equals("Madrid")));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Common.logError("wazypark", ex.toString());
                        }
                    } else if(option == 2) {
                        // Option 2 reverse-geocodes mMyLocation as it is when the task runs,
                        // asking for up to 5 addresses.
                        List<Address> list = geo.getFromLocation(mMyLocation.latitude, mMyLocation.longitude, 5);
                        if(list!=null) {
                            if(list.size()>0) {
                                Address a = list.get(0);
                                if (a != null && a.getLocality()!=null) {
                                    try {
                                        Common.putValPrefs(getActivity(), "country", a.getCountryCode(), 3);
                                        return ((a.getLocality().equals("Madrid") || (a.getSubAdminArea()!=null && a.getSubAdminArea().equals("Madrid"))));
                                    } catch (Exception e) {
                                        // If storing fails, preference storage is opened again and
                                        // the write retried before the result is returned.
                                        StorageManager.instance.getStorage(getActivity(),"preferences",true);
                                        Common.putValPrefs(getActivity(), "country", a.getCountryCode(), 3);
                                        return ((a.getLocality().equals("Madrid") || (a.getSubAdminArea()!=null && a.getSubAdminArea().equals("Madrid"))));
                                    }
                                }
                                if(mDialog!=null && mDialog.isVisible()) {
                                    try {
                                        mDialog.dismiss();
                                    } catch (Exception e) {
                                        Common.logError("Error", "Can not perform this action after onSaveInstanceState");
                                    }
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
}
