/*
 * Shows a list of fuel stations on a MapView as custom price markers, and opens a detail screen
 * when a marker is tapped. The station list arrives as a serializable argument that onCreate
 * reads. onViewCreated starts the MapView and asks for the map asynchronously. onMapReady then
 * either draws the markers at once or first requests location permission, in which case
 * onRequestPermissionsResult draws them. workWithGrantedPermission renders each station's inflated
 * price view to a bitmap, adds it as a marker and frames the camera around the markers, while the
 * lifecycle overrides forward resume, pause and destroy to the MapView.
 */
package com.welmelio.wazypark.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.ObjetoPoi;
import com.welmelio.wazypark.model.PetrolStationSite;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

/**
 * Fragment to see the gas station comparator on a map
 */
public class GasCompMapFragment extends Fragment implements OnMapReadyCallback {

    // Location permission request code
    private static final int LOCATION_PERMISSION = 101;
    /**
     * Bundle key under which newInstance stores the station list and onCreate reads it back.
     */
    private static final String ARG_GAS = "stations_list";

    /**
     * Stations to draw; it stays null when the fragment is created without arguments.
     */
    private ArrayList<PetrolStationSite> mPois;
    MapView mapView;
    View mRootView;
    GoogleMap mMap;
    /**
     * Holds only the most recently added marker, because each addMarker call in the drawing loop
     * overwrites it.
     */
    Marker mMarker;

    public GasCompMapFragment() {
    }

    /**
     * onCreate and the map code read the elements as PetrolStationSite.
     */
    public static GasCompMapFragment newInstance(ArrayList<PetrolStationSite> stations) {
        GasCompMapFragment fragment = new GasCompMapFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAS, stations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Maps SDK before the map or BitmapDescriptorFactory are used; onMapReady
        // repeats the same call.
        MapsInitializer.initialize(getContext());
        if (getArguments() != null)
            mPois = (ArrayList<PetrolStationSite>) getArguments().getSerializable(ARG_GAS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_see_map_comparators, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mRootView is the view just returned by onCreateView, so this searches the same hierarchy
        // as the view parameter.
        mapView = (MapView) mRootView.findViewById(R.id.map);

        if (mapView != null) {
            // Initialise the MapView
            mapView.onCreate(null);
            // A MapView stays inert until its lifecycle calls are forwarded. Passing null to
            // onCreate restores no saved map state, and resuming here makes the map live without
            // waiting for the fragment's own onResume.
            mapView.onResume();
            // Set the map ready callback to receive the GoogleMap object
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is null once onDestroyView has run, or if the layout has no R.id.map view, so
        // the forward is skipped then.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroying the MapView with the fragment's view and clearing the field keeps onResume
        // and onPause from reaching a destroyed map while the fragment lives on without a view.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        MapsInitializer.initialize(getContext());
        mMap = googleMap;

        // Permission is requested only when neither fine nor coarse location is granted, because
        // holding either one is enough for the location layer. While the request is pending no
        // markers are drawn; onRequestPermissionsResult draws them.
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION);

        } else {
            mMap.setMyLocationEnabled(true);
            workWithGrantedPermission();
        }
    }

    /**
     * Draws at most 19 stations and moves the camera to frame them. It also runs after a denied
     * permission request, from onRequestPermissionsResult, in which case the location layer stays
     * off.
     */
    private void workWithGrantedPermission() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // maxNum counts every station, so the test below admits only the first 19. The 19th
        // station gives maxNum 19 and is drawn; the 20th gives 20 and is skipped along with all
        // later ones, though the loop still walks the whole list.
        int maxNum = 0;
        int image;
        for (PetrolStationSite p : mPois) {
            maxNum += 1;
            if (maxNum < 20) {

                // Maps the station's brand string to its marker drawable. Matching is exact and
                // case-sensitive, so any other value, including a known brand in different case,
                // gets the generic icon.
                switch (p.getType()) {
                    case "CEPSA":
                        image = R.drawable.poi_gas_cepsa2;
                        break;
                    case "REPSOL":
                        image = R.drawable.poi_gas_repsol2;
                        break;
                    case "CAMPSA":
                        image = R.drawable.poi_gas_campsa2;
                        break;
                    case "PETRONOR":
                        image = R.drawable.poi_gas_petronor2;
                        break;
                    case "BP":
                        image = R.drawable.poi_gas_bp2;
                        break;
                    case "SHELL":
                        image = R.drawable.poi_gas_shell2;
                        break;
                    case "GALP":
                        image = R.drawable.poi_gas_galp2;
                        break;
                    case "ALCAMPO":
                        image = R.drawable.poi_gas_alcampo2;
                        break;
                    case "CARREFOUR":
                        image = R.drawable.poi_gas_carrefour2;
                        break;
                    case "LECLERC":
                        image = R.drawable.poi_gas_elecler2;
                        break;
                    case "ENI":
                        image = R.drawable.poi_gas_eni2;
                        break;
                    case "ESSO":
                        image = R.drawable.poi_gas_esso2;
                        break;
                    case "IP":
                        image = R.drawable.poi_gas_ip2;
                        break;
                    case "Q8":
                        image = R.drawable.poi_gas_q82;
                        break;
                    case "Q8EASY":
                        image = R.drawable.poi_gas_q8easy2;
                        break;
                    case "RETITALIA":
                        image = R.drawable.poi_gas_retitalia2;
                        break;
                    case "TAMOIL":
                        image = R.drawable.poi_gas_tamoil2;
                        break;
                    case "BALLENOIL":
                        image = R.drawable.poi_gas_ballenoil2;
                        break;
                    default:
                        image = R.drawable.poi_gas2;
                }

                // The icon is this inflated view rendered to a bitmap, so each marker carries its
                // own price text on top of the brand image.
                View marker = preparePoi(image, p.getPrice());
                mMarker = mMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(
                                getActivity(), marker)))
                        /** Anchor of the info window */
                        .infoWindowAnchor(.5f, 0.18f)
                        /** Position of marker */
                        .position(new LatLng(p.getxCoord(), p.getyCoord())));
                // Only drawn stations feed the bounds. getxCoord is used as latitude and getyCoord
                // as longitude, here and in the click listener, so the positions compared there
                // match the marker positions.
                boundsBuilder.include(new LatLng(p.getxCoord(), p.getyCoord()));
            }
        }
        // "myPosition" is not set by newInstance. When it is absent, the camera frames only the
        // stations. If there are no stations and no position, build() throws
        // IllegalStateException and the camera stays where it was.
        LatLng l = getArguments().getParcelable("myPosition");

        if (l != null)
            boundsBuilder.include(l);

        // Update the camera with these bounds
        try {
            // Leaves 150 pixels between the framed bounds and each edge of the map view.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150);
            mMap.animateCamera(cu);
        } catch (IllegalStateException e) {
            Common.logError("wazypark", "No stations near");
        }
        // Tapping a marker opens FlowController screen 19 with the station id, the optional
        // position and the gasPend flag.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle extras = new Bundle();
                // A marker is matched back to its station by exact LatLng equality. Every station
                // is scanned, so if several share a position the last one's id wins, and with no
                // match idGas is simply absent.
                for (PetrolStationSite p : mPois) {
                    LatLng l = new LatLng(p.getxCoord(), p.getyCoord());
                    if (marker.getPosition().equals(l)) {
                        extras.putString("idGas", p.getIdPetrolStation());
                    }
                }
                extras.putParcelable("myPosition", getArguments().getParcelable("myPosition"));
                // Forwards the gasPend flag from the hosting activity's intent, defaulting to
                // false when the extra is absent.
                extras.putBoolean("gasPend", getActivity().getIntent().getBooleanExtra("gasPend", false));
                FlowController.startActivity(getActivity(), 19, false, extras, false);
                // Returning false lets the map also run its default marker behaviour, centering on
                // the marker and showing its info window.
                return false;
            }
        });
    }

    /**
     * Method to show the custom marker with drawable files
     *
     * @param res
     * @param price
     * @return View
     */
    private View preparePoi(int res, String price) {
        // Inflated without a parent, so the view has no layout params until createDrawableFromView
        // assigns them.
        View marker = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gas_parking_price_marker, null);
        ImageView img = (ImageView) marker.findViewById(R.id.img_poi);
        TextView txt = (TextView) marker.findViewById(R.id.txt_time);
        txt.setText(price);
        img.setImageResource(res);
        return marker;
    }

    /**
     * Renders a detached view into an ARGB_8888 bitmap the size of its measured width and height.
     * The context must be an Activity, because its window manager supplies the display size used
     * for measuring and layout. Any exception is logged and null is returned.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {

        Bitmap bitmap = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            Common.logError(e.toString());
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION: {
                // Either result, fine or coarse location, turns the location layer on.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    mMap.setMyLocationEnabled(true);
                }
                // Markers are drawn whatever the user answered; only the location layer above
                // depends on the grant.
                workWithGrantedPermission();
            }
        }
    }
}
