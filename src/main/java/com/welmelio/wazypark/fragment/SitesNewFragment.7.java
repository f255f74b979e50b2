package com.welmelio.wazypark.fragment;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.util.Functions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.bodyrequest.BodyCoord;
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
import com.welmelio.wazypark.model.AlertSite;
import com.welmelio.wazypark.model.ObjetoPoi;
import com.welmelio.wazypark.model.ParkingSite;
import com.welmelio.wazypark.model.PetrolStationSite;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.ConnConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SitesNewFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AlertDialog.OnClickListenerDialogFactory, LocationListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter,
        ListDialog.ListDialogFactory, AutoDialog.OnClickAutoListenerDialogFactory,
        RateUsDialog.OnClickRateListenerDialogFactory, GoogleMap.OnInfoWindowClickListener,
        ListDialog.ListDialogCancelFactory, AlertDialog.OnCancelListenerDialogFactory,
        RoutesDialog.OnClickListenerDialogFactory, RoutesDialog.OnCancelListenerDialogFactory,
        RoutesLimitDialog.OnClickListenerDialogFactory, RoutesLimitDialog.OnCancelListenerDialogFactory,
        PremiumDialog.OnClickListenerDialogFactory, CallMeDialog.OnClickListenerDialogFactory {
    Animation mAnimScale;
    GoogleMap mMap;
    private LatLng mMyLocation;
    private RespDirections mRespDirections;
    private TextToSpeech mTts;
    ObjetoPoi mMarkerActual;
    FloatingActionButton mRoutes, mWalk, mCancel;
    TextView mTxtIndications;
    RelativeLayout mRelButtons;
    private RelativeLayout.LayoutParams mOriginalParams;
    private RelativeLayout.LayoutParams mSearchParams;
    LatLngBounds mLatLngBounds;
    Marker mSearchMarker;
    private ArrayMap<Marker, ObjetoPoi> mSiteMarkerMap;
    RespSites mResp;
    FloatingActionButton mMore;
    EditText mEditSearch;
    ImageView mStepIcon;
    LinearLayout mLinSearch;
    private android.app.AlertDialog mLoadingDialog;
    private ListDialog mDialogAddress;
    private Address mSearchAddress;
    private List<Address> mDirections;
    private boolean mPoiClicked = false;
    private boolean mSearch = false;

    private float mZoom = 15f;
    private float mDefaultZoom = 15f;
    private int mSteps = 0;

    private boolean mMoreClicked = false;

    /**
     * Draws and narrates the first route of mRespDirections when its status is STATUS_OK.
     * Otherwise it closes the loading dialog and shows the no-address alert. Narration restarts at
     * step 0.
     */
    private void workWithRoute() {
        if (mRespDirections != null && TextUtils.equals(mRespDirections.getStatus(), ConnConstants.STATUS_OK)) {
            mSteps = 0;

            routeMode();

            // onInit is called later, once the engine is ready, so the first instruction is spoken
            // only then. speakInstructions reads mSteps at that point, not at construction.
            mTts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (Locale.getDefault().getLanguage().equals("it"))
                        mTts.setLanguage(Locale.ITALIAN);
                    else if (Locale.getDefault().getLanguage().equals("en"))
                        mTts.setLanguage(Locale.ENGLISH);
                    else {
                        Locale loc = new Locale("spa", "ESP");
                        mTts.setLanguage(loc);
                    }
                    speakInstructions();
                }
            });
            // A route started outside a search redraws the current sites, when a response exists.
            // After a search, only the loading dialog is closed.
            if (!mSearch) {
                if (mResp != null)
                    addPois(mResp);
            } else {
                // Dismiss can throw, for example when the dialog is null. The failure is logged
                // and the route is still drawn.
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception e) {
                    Common.logError("Error Dialog", "Problems with dismissing");
                }
            }

            mSearch = false;
            mLinSearch.setVisibility(View.GONE);
            PolylineOptions lineOptions = new PolylineOptions();

            // Only the first route's encoded overview polyline is drawn, so getRoutes() must not
            // be empty.
            String encodedPoints = mRespDirections.getRoutes().get(0).getPolyline().getPoints();
            ArrayList<LatLng> latLngs = Common.decodePoly(encodedPoints);

            mRoutes.hide();
            mWalk.hide();
            // The layout change and the cancel button's animation run only when the button is not
            // yet visible, so repeated routes do not replay them.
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

            // Each pass rebuilds the bounds from every point included so far, so after the loop
            // mLatLngBounds spans the whole polyline. With no decoded points it keeps its previous
            // value.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : latLngs) {
                builder.include(point);
                mLatLngBounds = builder.build();
            }
            // newLatLngBounds takes the bounds, an 800 x 800 px area and a padding in pixels. The
            // current zoom, cut to an int, is used as the padding, so the default 15f gives 15 px.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBounds, 800, 800, (int) mZoom));
            mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    // Keeps mZoom equal to the last camera zoom, so the next route overview is
                    // padded from the zoom the user left.
                    if (mMap.getCameraPosition().zoom != mZoom)
                        mZoom = mMap.getCameraPosition().zoom;
                }
            });
            // After 1.5 s the route overview is replaced by a close, tilted view of the user's
            // position at zoom 18 and tilt 60. mMyLocation must be set by then, because the
            // builder needs a target.
            Handler h = new Handler();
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

    /**
     * Speaks and shows the step at index mSteps of the first leg, and sets the maneuver icon. When
     * mSteps is not below the step count, it resets to 0 and nothing is spoken.
     */
    private void speakInstructions() {
        if (mSteps < mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().size()) {
            String text = Html.fromHtml(mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getInstructions()).toString();

            String maneuver = mRespDirections.getRoutes().get(0).getLegs().get(0).getSteps().get(mSteps).getManeuver();

            // A maneuver value not listed here leaves the previous icon in place.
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


            // The fragment's hash code is used as the utterance id, so every utterance from this
            // fragment shares one id.
            String utteranceId = hashCode() + "";
            // While an earlier instruction is still being spoken, any step after the first is
            // queued behind it and appended to the text. For example, "Turn left" followed by
            // "Turn right" shows "Turn left, then Turn right". Otherwise the queue is flushed and
            // the text is replaced.
            if (mTts.isSpeaking() && mSteps != 0) {
                // The four-argument speak overload exists from API 21. Older versions use the
                // three-argument form.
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

    /**
     * Opens the automation section only when a user is stored under "storage_user"; otherwise
     * noLogin() runs. The other goTo methods follow the same rule.
     */
    private void goToAutoMenu() {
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
            // regMode reaches the account screen as "fillGuantera".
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

    /**
     * Geocodes the search text synchronously and asks for at most 5 matches. Several matches are
     * kept in mDirections and offered in mDialogAddress, one match is used directly, and none or
     * null shows error_search.
     */
    private void makeSearch() {
        Geocoder geo = new Geocoder(getActivity());
        try {
            List<Address> list = geo.getFromLocationName(mEditSearch.getText().toString(), 5);
            // If dismissing throws, control jumps to the generic catch below and the results are
            // not handled.
            mLoadingDialog.dismiss();
            if (list != null) {
                if (list.size() > 1) {
                    mDirections = list;
                    try {
                        // The isAdded check keeps the single dialog instance from being shown
                        // twice.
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
        // The keyboard is hidden on every path, including failures.
        Functions.hideKeyBoard(getActivity(), mEditSearch);
    }

    /**
     * Centers on the address at zoom 15 and loads the sites around it. Dragging a marker
     * afterwards reloads the sites at its drop point, at mDefaultZoom.
     */
    private void workWithSearchLocation(Address address) {
        mSearchAddress = address;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), 15f));
        BodyCoord body = new BodyCoord();

        // Latitude goes into xCoord and longitude into yCoord, both narrowed from double to float.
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

    @Override
    public boolean onMarkerClick(final Marker marker) {

        // An open "more" menu is closed first by simulating a click on its button.
        if (mMoreClicked)
            mMore.performClick();

        Projection projection = mMap.getProjection();
        LatLng markerLatLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        Point markerScreenPosition = projection.toScreenLocation(markerLatLng);
        // This is a point 100 px above the marker on screen. Centering the camera on it leaves the
        // marker 100 px below the screen center.
        Point pointHalfScreenAbove = new Point(markerScreenPosition.x, markerScreenPosition.y - (100));
        LatLng aboveMarkerLatLng = projection.fromScreenLocation(pointHalfScreenAbove);
        // A marker missing from mSiteMarkerMap gives null. No detail screen or info window opens,
        // but the camera still moves.
        ObjetoPoi site = mSiteMarkerMap.get(marker);
        mMarkerActual = site;

        if (site != null) {
            // Type 7 is cast to ParkingSite and type 8 to PetrolStationSite; any other class with
            // those types throws ClassCastException. Type 0 calls restart(), and every other type
            // opens the marker's info window.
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

        // The camera jumps without animation.
        CameraUpdate center =
                CameraUpdateFactory.newLatLng(aboveMarkerLatLng);
        mMap.moveCamera(center);

        if (mMyLocation != null)
            trackEvent(Events.EVENT_MAPA_POI_DETALLE, mMyLocation);
        // Returning true consumes the click, so the map does not center on the marker or open its
        // info window by itself. The window opens only where showInfoWindow is called above.
        return true;
    }

    /**
     * A custom window is returned only for the search marker, matched on exact coordinates.
     * Returning null lets the map use its default window, which also happens when inflating fails.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        try {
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

}
