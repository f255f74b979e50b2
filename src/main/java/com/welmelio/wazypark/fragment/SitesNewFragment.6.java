package com.welmelio.wazypark.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.response.RespSites;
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
import com.welmelio.wazypark.model.PushObject;
import com.welmelio.wazypark.model.Site;
import com.welmelio.wazypark.model.SiteLine;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SitesNewFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AlertDialog.OnClickListenerDialogFactory, LocationListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter, ListDialog.ListDialogFactory,
        AutoDialog.OnClickAutoListenerDialogFactory, RateUsDialog.OnClickRateListenerDialogFactory,
        GoogleMap.OnInfoWindowClickListener, ListDialog.ListDialogCancelFactory, AlertDialog.OnCancelListenerDialogFactory,
        RoutesDialog.OnClickListenerDialogFactory, RoutesDialog.OnCancelListenerDialogFactory,
        RoutesLimitDialog.OnClickListenerDialogFactory, RoutesLimitDialog.OnCancelListenerDialogFactory,
        PremiumDialog.OnClickListenerDialogFactory,CallMeDialog.OnClickListenerDialogFactory {

    private Toast mToast;
    FloatingActionButton mMyLoc,mMyCars;
    RelativeLayout mRelButtons;
    private RelativeLayout.LayoutParams mOriginalParams, mSearchParams;
    LinearLayout mLinPremium,mLinParking;
    private boolean mSearch = false;
    private boolean mRouteRequest = false;
    private android.app.AlertDialog mLoadingDialog;
    private LatLng mMyLocation;
    //premium
    private LatLng mPremiumPos;
    //vehicles
    ArrayList<Vehicle> mVehiclesPos;


    /**
     * Does nothing beyond dismissing the loading dialog when resp is null.
     */
    private void addPois(RespSites resp){
        // A failed dismissal is only logged so that the map still refreshes.
        try {mLoadingDialog.dismiss();} catch (Exception e){Common.logError("Error Dialog", "Problems with dismissing");}
        if (resp!=null){
            // The map is emptied at once but refilled only after the 750 ms delay, so it shows
            // nothing in between. mSiteMarkerMap is replaced inside the delayed task, not here.
            mMap.clear();
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any exception in this block, such as a colour string that Color.parseColor
                    // rejects, stops every layer and badge update after it. The intent handling
                    // after the catch still runs.
                    try {
                        mSiteMarkerMap = new ArrayMap<>();
                        if (mVehiclesPos != null) {
                            for (Vehicle ve : mVehiclesPos) {
                                // Any type id other than 2 gets the car icon.
                                switch (ve.getIdVehicleType()){
                                    default:
                                        addMarker(R.drawable.poi_car, ve);
                                        // The location and vehicle buttons are shown only outside
                                        // a route request or search, and only the first time. The
                                        // visibility check keeps the scale animation from
                                        // replaying for every vehicle.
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
                        // Parkings, petrol stations and lines are shown unless disabled.
                        // Reduced-mobility sites need to be switched on explicitly (default
                        // false).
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
                                DisplayMetrics metrics = getResources().getDisplayMetrics();
                                // Low, medium and high density screens get 6 px lines, and every
                                // denser bucket gets 8 px.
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
                                        // Each alert gets a 100 m translucent red circle around
                                        // its marker.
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
                        // The empty-map toast depends only on resp.getSites(). Parkings, stations
                        // or alerts alone still count as empty.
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

                        // A positive pending-chat count is stored and shows the premium strip.
                        // Zero or less clears both stored values.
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
                        if (resp.getReserve()==1){
                            Common.putValPrefs(getActivity(), "reserveParking", true, 1);
                            mLinParking.setVisibility(View.VISIBLE);
                            // When both strips are visible, the parking strip swaps its p_parking
                            // view for p_more.
                            if (mLinPremium.getVisibility()==View.VISIBLE){
                                mLinParking.findViewById(R.id.p_parking).setVisibility(View.GONE);
                                mLinParking.findViewById(R.id.p_more).setVisibility(View.VISIBLE);
                            }
                        }else{
                            Common.removeValPrefs(getActivity(), "reserveParking");
                            // Without a reservation the stored parking code is also dropped.
                            Common.getStorage(getActivity()).remove("codeParking");
                            mLinParking.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        Common.logError("Error", "Error adding pois to map");
                    }
                    // Camera target priority is urlCoord first, then a push "extraObject", then
                    // mPremiumPos. Each extra is removed once used so a later refresh does not
                    // jump the camera again.
                    if (getActivity().getIntent().getExtras()==null ||
                            getActivity().getIntent().getExtras().get("urlCoord")==null){
                        if (getActivity().getIntent().getExtras()!=null
                       && getActivity().getIntent().getExtras().get("extraObject")!=null){
                            PushObject p = (PushObject) getActivity().getIntent().getExtras().
                                    get("extraObject");
                            // Float.parseFloat throws NumberFormatException on a malformed
                            // coordinate. It is caught here, so the camera simply does not move.
                            if (p!=null && !TextUtils.isEmpty(p.getxCoord()) && !TextUtils.isEmpty(p.getyCoord())){
                                try {
                                    LatLng l = new LatLng(Float.parseFloat(p.getxCoord()),
                                            Float.parseFloat(p.getyCoord()));
                                    showInfoPremiumNotif(l);
                                }catch (Exception e){
                                    Common.logError(e.toString());
                                }
                            }
                            // Removed even when its coordinates were empty or failed to parse.
                            getActivity().getIntent().removeExtra("extraObject");
                        }else if (mPremiumPos!=null){

                            try{
                                showInfoPremiumNotif(mPremiumPos);
                            }catch (Exception e){
                                Common.logError(e.toString());
                            }
                            // Cleared so the pending premium position is shown at most once.
                            mPremiumPos =null;
                        }
                    }else{
                        // A present urlCoord takes precedence over the other sources. This path
                        // has no try/catch of its own.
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

    private void showInfoPremiumNotif(LatLng l) {
        // The camera moves at mZoom before the premium marker is shown.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(l, mZoom));
        showInfoPremiumMarker(l);
    }



    private void addMarkerBitmap(View marker, ObjetoPoi poiObj) {
        // The info window anchor is a fraction of the icon size: horizontally centred, 18% down
        // from the top. Only bitmap markers get the drop animation.
        mMarker = mMap.addMarker(new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getActivity(), marker))).
                infoWindowAnchor(0.5f, 0.18f)
                .position(new LatLng(poiObj.xCoord(), poiObj.yCoord())));
        animateMarker(mMarker);
        mSiteMarkerMap.put(mMarker, poiObj);
    }


    private void addMarker(int poiRes, ObjetoPoi poiObj) {
        mMarker = mMap.addMarker(new MarkerOptions().
                icon(BitmapDescriptorFactory.fromResource(poiRes))
                .position(new LatLng(poiObj.xCoord(), poiObj.yCoord())));
        // Every marker is registered against its POI so map click callbacks can find the object.
        // mMarker always ends up holding the last marker added.
        mSiteMarkerMap.put(mMarker, poiObj);
    }

    private View prepareParkingPoi(int res, int payParking){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.gas_parking_price_marker, null);
        ImageView img = (ImageView) marker.findViewById(R.id.img_poi);

        LinearLayout layout = (LinearLayout) marker.findViewById(R.id.pay);
        img.setImageResource(res);
        return marker;
    }
    private View preparePoi(int type, int minutes) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.site_marker, null);
        ImageView img = (ImageView) marker.findViewById(R.id.img_poi);
        TextView txt = (TextView) marker.findViewById(R.id.txt_time);
        // The minutes are shown with a trailing apostrophe, e.g. 5 becomes "5'".
        txt.setText(String.valueOf(minutes) +"'");
        // Types 1–3 map to green, yellow and red markers, and 4 and 5 share the white one. Any
        // other type keeps the layout's default image and text colour.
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

    private void animateMarker(final Marker marker) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        final LatLng markerLatLng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(markerLatLng);
        // Starts 100 screen pixels above the real position, so the geographic drop distance
        // depends on the current zoom.
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1000;

        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    // The fraction passes through BounceInterpolator. At t = 0 the marker is at
                    // the raised start, at t = 1 it is on its real position, and at t = 0.5 it is
                    // halfway between.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));
                    // Reposts every 10 ms over the 1000 ms duration until the interpolated
                    // fraction reaches 1.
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
        Bitmap bitmap = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Raw pixel counts passed as measure specs carry no mode bits, which makes them
            // UNSPECIFIED specs, so a WRAP_CONTENT marker layout measures at its natural size and
            // the bitmap below takes that size.
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            // A view that measured to zero width or height makes createBitmap throw, which also
            // ends in a null result. ARGB_8888 keeps the transparent parts of the marker.
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

        } catch (Exception e) {
            Log.e("Error wazypark", "Error creating drawable from view");
            bitmap = null;
        }

        return bitmap;
    }
    private boolean mMyPoi;
    /**
     * Builds a Directions web-service request from origin to dest. Coordinates are joined with
     * plain string concatenation, which uses Double.toString, so the decimal separator is always a
     * dot whatever the device locale.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor enabled
        String sensor = "sensor=true";
        String mode;
        // Routes to mMyPoi are requested as walking, and all others as driving.
        if (mMyPoi){
            mode = "mode=walking";
        }else{
            mode = "mode=driving";
        }

        String lang;

        // Italian and English devices get their own language and region. Every other locale falls
        // back to Spanish.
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

    Animation mAnimScale;
    Marker mMarker;
    GoogleMap mMap;
    private ArrayMap<Marker, ObjetoPoi> mSiteMarkerMap;
    /**
     * Zoom level used when centring on a notification or premium position.
     */
    private float mZoom = 15;
}
