package com.welmelio.wazypark.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.bodyrequest.BodyCoord;
import com.welmelio.wazypark.connection.bodyrequest.BodyUnpark;
import com.welmelio.wazypark.connection.response.RespDirections;
import com.welmelio.wazypark.connection.response.RespSites;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.AutoDialog;
import com.welmelio.wazypark.fragment.dialog.CallMeDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.PremiumDialog;
import com.welmelio.wazypark.fragment.dialog.RateUsDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesLimitDialog;
import com.welmelio.wazypark.geo.model.directions.Leg;
import com.welmelio.wazypark.geo.model.directions.Routes;
import com.welmelio.wazypark.geo.model.directions.Step;
import com.welmelio.wazypark.model.ObjetoPoi;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Map screen that centres on the user's location, loads nearby sites, and drives step-by-step
 * route guidance. It is also the callback target for all the dialogs it opens, which is why it
 * implements so many listener interfaces.
 */
public class SitesNewFragment extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AlertDialog.OnClickListenerDialogFactory,
        LocationListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter,
        ListDialog.ListDialogFactory, AutoDialog.OnClickAutoListenerDialogFactory, RateUsDialog.OnClickRateListenerDialogFactory,
        GoogleMap.OnInfoWindowClickListener, ListDialog.ListDialogCancelFactory, AlertDialog.OnCancelListenerDialogFactory,
        RoutesDialog.OnClickListenerDialogFactory, RoutesDialog.OnCancelListenerDialogFactory,
        RoutesLimitDialog.OnClickListenerDialogFactory, RoutesLimitDialog.OnCancelListenerDialogFactory,
        PremiumDialog.OnClickListenerDialogFactory, CallMeDialog.OnClickListenerDialogFactory {

    // flags and state for the dialogs and the map
    private boolean mShowLocDialog = false;
    private boolean mShowLoading = false;
    private boolean mNewPosition = true;
    private boolean mRouteRequest = false;
    private boolean mMoreOptionMode = false;
    private boolean mPoiClicked = false;
    private boolean mMoreClicked = false;
    private boolean mSavedInstanceState = false;
    private boolean mManualPos = false;
    private boolean mSearch = false;
    private boolean mListPremium = false;
    private boolean mSitesRequested =  false;
    private float mZoom = 15;
    private int mCase = 0;
    private int mSteps = 0;
    private Handler mHandlerLoc = new Handler();

    FloatingActionButton mMore;

    TextView mTxtDistanceIndication;
    // map and location services
    GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected Location mCurrentLocation;
    protected Location mLastConnLocation;
    private LatLng mMyLocation;
    private ArrayMap<Marker,ObjetoPoi> mSiteMarkerMap;
    // data containers
    RespSites mResp;
    private RespDirections mRespDirections;
    BodyCoord mBodySites;
    BodyUnpark mBodyUnpark;
    User mUser;
    // dialogs
    private AutoDialog mDialogAuto;
    private TextToSpeech mTts;
    private android.app.AlertDialog mLoadingDialog;
    private AlertDialog mLocationDialog;

    /**
     * Returns the click listener for the given dialog
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog)  {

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
                                // Resetting mCase means onResume only schedules the loading dialog
                                // dismissal when the user comes back.
                                mCase = 0;
                                // Analytics
                                Common.analytics(getActivity(), Events.EVENT_HOME_PUNTOS, new ArrayMap<String, String>());
                                Bundle args = new Bundle();
                                args.putBoolean("pointsList", true);
                                FlowController.startActivity(getActivity(), 1, true, args, false);
                                break;
                            case R.id.close:
                                mCase = 0;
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
                                    // Wrapped in try because the dialog may be null or no longer
                                    // attached to a window.
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                Intent lIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // The settings screen returns with request code 4, which rechecks
                                // the location providers in onActivityResult.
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
                // Request codes without their own listener get null.
                onclickListener = null;
                return  onclickListener;

        }
    }

    /**
     * Method for manipulate activity results
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK for request code 12 is expected to carry a LatLng under the
                    // "coord" extra.
                    LatLng l = (LatLng) data.getExtras().get("coord");
                    if (l != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(l, mZoom));
                        showInfoPremiumMarker(l);
                    }
                } else {
                    // A cancelled premium list clears the flag, so location fixes move the camera
                    // again.
                    mListPremium = false;
                }
                break;

            case 102:
                checkLocPermission();
                break;

            // Configuración
            case 4:
                if (Common.checkLocationProviders(getActivity())) {
                    buildGoogleApiClient();
                    mGoogleApiClient.connect();
                    mShowLoading = true;
                    // Waits 20 s after reconnecting before mRunnableLoc runs. The loading dialog
                    // is shown on the next onResume.
                    mHandlerLoc.postDelayed(mRunnableLoc, 20000);
                } else {
                    // The dialog cannot be shown from here, so onResume shows the location dialog
                    // instead.
                    mShowLocDialog = true;
                }
                break;

            default:
        }
    }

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

            // Closer than 2 m is treated as the same point as the selected coordinate. The loop
            // stops at the first match, and mListPremium is set so later location fixes do not
            // move the camera away.
            if (distance[0]<2) {

                cont = false;
                m.showInfoWindow();
                mListPremium = true;
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Sites, check premium flow and prepare data
        if (Common.getStorage(getActivity()).getBoolean("garage", false)) {
            // The "garage" flag is removed before navigating, so coming back to this screen does
            // not trigger the parking flow again.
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
                mPoiClicked = false;
                buildGoogleApiClient();
                checkLocPermission();
            }

            // Allow rotation again
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Handler h = new Handler();
            // mCase records which flow sent the user away, and decides what to replay on return.
            // Only case 7 resets it to 0 here. Case 9 falls through to default, which does
            // nothing.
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
                // One second after resuming, the client is reconnected if either location
                // permission is held, and the my-location layer is turned back on.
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

    private void checkLocPermission() {

        // Either permission is enough. The request for both is only made when neither is granted,
        // and the answer arrives with request code 101.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
        } else workWithGrantedPermission();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation != null) {

            mLastConnLocation = mCurrentLocation;
            mMyLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            mLoadingDialog.dismiss();
            // When a premium list entry is being shown, the camera stays on it instead of jumping
            // to the user.
            if (!mListPremium) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.latitude, mMyLocation.longitude), mZoom));
            // xCoord carries latitude and yCoord carries longitude. The float cast keeps about 7
            // significant digits, which is roughly half a metre of resolution at latitudes between
            // 32 and 64 degrees.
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

                if (!mSearch && !mManualPos) {

                    // Sites are requested only when no request has been made and no response is
                    // held. Otherwise the existing data is just redrawn. mNewPosition is cleared
                    // so the first location update does not ask again.
                    if (!mSitesRequested && mResp == null) {
                        mNewPosition = false;
                        makeSitesConn(mBodySites, mConnListener);
                    } else {
                        prepareMap();
                    }
                }

            // We do our own processing in case of the app is launched right now
            } else if (!mSitesRequested && mResp == null) {
                mNewPosition = false;
                makeSitesConn(mBodySites, mConnListener);
            } else if (mSitesRequested) {
                prepareMap();
            } else if (!mListPremium) makeSitesConn(mBodySites, mConnListener);
            else {

                // Nothing is requested in this branch. mListPremium is cleared after 15 s so that
                // later fixes move the camera and the site search again.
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

    private void tryLocationUpdates() {

        if (getActivity() != null) {
            if (Common.checkLocationProviders(getActivity())) {
                // Updates start only if the client is already connected. mRunnableLoc is scheduled
                // 12 s later either way.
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

    @Override
    public void onStop() {

        // TTS stop
        if (mTts != null) {
            // The TTS engine is shut down on every stop, so it has to be created again before it
            // can speak after a restart.
            mTts.stop();
            mTts.shutdown();
        }

        // Superclass
        super.onStop();

        // Location stop
        if (mMap != null) {
            // setMyLocationEnabled requires a location permission. Without one, the method returns
            // here before the update and client calls below.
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

    @Override
    public void onLocationChanged(Location location) {

        // For low accuracy we should not continue
        try {

            if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
            // Fixes without an accuracy, or with an accuracy of 60 m or worse, are ignored. Fixes
            // are also ignored while a premium list selection is on screen, so the camera stays on
            // that selection.
            if (location.hasAccuracy() && location.getAccuracy()<60 && !mListPremium) workWithLocation(location);
        } catch (Exception e) {
            Common.logError("wazypark", e.toString());
        }
    }

    private void workWithLocation(Location location) {

        // If the user moved at least 50 meters and we are not in route mode, mark a new position
        // For routes mode we must wait until the process is completed to update the position
        if (mUser != null && mLastConnLocation!= null && mLastConnLocation.distanceTo(location)>=50 && !mRouteRequest) {
            mLastConnLocation = location;
            mNewPosition = true;
        }

        mMyLocation = new LatLng(location.getLatitude(), location.getLongitude());

        if (mRouteRequest) {

            // With a bearing, the camera follows the heading, tilted 60 degrees, for navigation.
            // Without one it only recentres.
            if (location.hasBearing()) {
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
            // This relies on mRespDirections holding at least one route with one leg, and on
            // mSteps being a valid step index. mSteps only ever grows here, by one each time the
            // user comes within 115 m of a step end.
            stepPos.setLatitude(mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getEndLocation().getLatitude());
            stepPos.setLongitude(mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getEndLocation().getLongitude());
            float distance = myPos.distanceTo(stepPos);

            // From 1000 m upward the distance is shown in km with two decimals in the device
            // locale, so 1234 m becomes "1.23 km" (or "1,23 km" where the comma is the decimal
            // separator). Below that it is whole metres, truncated, so 999.9 m shows as "999 m".
            if (distance>=1000) mTxtDistanceIndication.setText(String.format(Locale.getDefault(), "%.2f", distance/1000) + " km");
            else mTxtDistanceIndication.setText((int)distance + " m");

            // We move to the next step
            if (distance<115) {

                mSteps++;
                speakInstructions();
            }

        } else {
            // When is just updating position
            if (mNewPosition) {
                // When there was no last known location at connect time, the zoom is set as well
                // as the centre.
                if (mCurrentLocation == null) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMyLocation, mZoom));
                else mMap.moveCamera(CameraUpdateFactory.newLatLng(mMyLocation));
            }
        }

        // Leaving more-options mode forces one refresh of geocoding and sites on this fix.
        if (mMoreOptionMode) {
            mMoreOptionMode = false;
            mNewPosition = true;
        }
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
            // Sites are not requested again while a request is already marked as made.
            if (!mSitesRequested) makeSitesConn(mBodySites, mConnListener);
        }
        mBodyUnpark.setyCoord((float)mMyLocation.longitude);
        mBodyUnpark.setxCoord((float)mMyLocation.latitude);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) stopLocationUpdates();
    }

    protected void stopLocationUpdates() {
        // removeLocationUpdates is only called on a connected client. onPause checks this as well.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,this);
        }
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    // Method for dismiss dialogs
    private void dismissNoSites() {
        try {
            // The no-sites dialog is looked up by its tag in the child fragment manager. A missing
            // dialog is simply skipped.
            DialogFragment frag = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialogNoSites");
            if (frag != null) frag.dismiss();
        } catch (Exception e) {
            Common.logError("wazypark", "Error dismissing dialog");
        }
    }

    private void prepareDialogOrBanner() {

        // The auto dialog and the dismissal of the no-sites dialog only apply when the response
        // has at least one site.
        if ( mResp.getSites() != null && !mResp.getSites().isEmpty() ) {
            // Auto dialog
            if (Common.getStorage(getActivity()).getInt("bluetoothActive", -1) == -1 ||
                    Common.getStorage(getActivity()).getInt("autoGPS", -1) == -1 ) {

                long last = Common.getStorage(getActivity()).getLong("lastAuto", 0);
                // 86400000 ms is 24 hours, so the auto dialog is offered at most once a day. The
                // timestamp is only stored when a user is loaded.
                if (System.currentTimeMillis()-last>86400000L) {
                    if (mUser != null) Common.getStorage(getActivity()).putLong("lastAuto",System.currentTimeMillis());
                    showDialogAuto();
                }
            }

            // Dismiss dialog do something else
            DialogFragment frag = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialogNoSites");
            if (frag != null) frag.dismiss();
        }
    }

    private void checkInfoPremiumBanner() {

        // Info premium banner, at most once a day
        long lastB = Common.getStorage(getActivity()).getLong("lastBanner", 0);
        // Same 24-hour throttle as the auto dialog, keyed on "lastBanner".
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

                // This reads the previous mDialogAuto before replacing it, so it must already be
                // set. Any exception here is caught and only logged.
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

}
