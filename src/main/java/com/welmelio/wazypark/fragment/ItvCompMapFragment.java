/*
 * Places one marker per ITV on a Google map, frames the camera around them and opens the detail
 * screen for a tapped marker. newInstance stores the list, onCreate reads it, and onViewCreated
 * starts the MapView and asks for the map asynchronously. onMapReady then either requests location
 * permission or goes straight to workWithGrantedPermission. The permission result also ends in
 * workWithGrantedPermission, so markers are drawn whether or not permission was granted; only the
 * my-location layer depends on the grant. The fragment forwards its lifecycle calls to mMapView,
 * which is destroyed and cleared in onDestroyView.
 */
package com.welmelio.wazypark.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.welmelio.wazypark.model.ITV;

import java.util.ArrayList;

/**
 * Represents the fragment of the itv comparator in map mode
 *
 * @see Fragment
 * @see OnMapReadyCallback
 */
public class ItvCompMapFragment extends Fragment implements OnMapReadyCallback {

    // Arguments
    private static final String ARG_LIST = "itvList";

    // Map
    GoogleMap mMap;
    /**
     * Holds only the last marker added in the loop; the click handler gets its marker from the
     * callback instead.
     */
    Marker mMarker;
    private ArrayList<ITV> mPois;

    // Variables
    private static final int LOCATION_PERMISSION = 101;
    MapView mMapView;

    /**
     * constructor
     */
    public ItvCompMapFragment() {
    }

    /**
     * Gets the instance of this fragment
     *
     * @return the instance of this fragment
     */
    public static ItvCompMapFragment newInstance(ArrayList<ITV> pois) {
        ItvCompMapFragment fragment = new ItvCompMapFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_LIST, pois);

        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up here so the Maps library is ready before BitmapDescriptorFactory is used.
        MapsInitializer.initialize(getContext());

        if (getArguments() != null) {
            mPois = (ArrayList<ITV>) getArguments().getSerializable(ARG_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_see_map_comparators, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMapView = (MapView) view.findViewById(R.id.map);
        if (mMapView != null) {
            // The MapView is given no saved state, so its camera position is not restored when the
            // fragment is recreated.
            mMapView.onCreate(null);
            mMapView.onResume();// needed to get the map to display immediately
            // onMapReady runs later, on the main thread, once the map is ready.
            mMapView.getMapAsync(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is null after onDestroyView or when the layout has no map view.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            // The map view's lifetime follows the fragment's view, not the fragment itself.
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        MapsInitializer.initialize(getContext());

        mMap = googleMap;

        // Permission counts as missing only when neither fine nor coarse location is granted;
        // either one is enough.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION);

        } else {
            // The check above confirmed a location permission, which the my-location layer needs.
            mMap.setMyLocationEnabled(true);
            workWithGrantedPermission();
        }
    }

    /**
     * Generate the markers for each poi received and also set the event onMarkerClick to access the detail
     *
     * @see GoogleMap.OnMarkerClickListener
     */
    private void workWithGrantedPermission() {

        // Collects every ITV position and, in some cases, the user's position, so the camera can
        // fit them all.
        LatLngBounds.Builder b = new LatLngBounds.Builder();

        for (ITV p : mPois) {

            int d = R.drawable.poi_itv;
            // xCoord is used as latitude and yCoord as longitude, both here and in the marker
            // lookup on click.
            mMarker = mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(d))
                    .infoWindowAnchor(0.5F, 0.18F)
                    .position(new LatLng(p.getxCoord(), p.getyCoord())));

            b.include(new LatLng(p.getxCoord(), p.getyCoord()));
        }

        // The user's position is added only when the arguments hold no "address" entry and do hold
        // a "myPosition".
        if (getArguments().getParcelable("address") == null) {
            LatLng l = getArguments().getParcelable("myPosition");
            if (l != null)
                b.include(l);
        }

        try {
            // Fits the bounds with 150 px of padding. With no ITVs and no position, build() throws
            // IllegalStateException; the catch only logs, and the camera stays where it was.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 150);
            mMap.animateCamera(cu);
        } catch (Exception e) {
            Log.e("wazypark", "No parkings near");
        }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle extras = new Bundle();

                // Finds the ITV by exact coordinate equality with the tapped marker. If several
                // ITVs share a spot the last one wins; if none matches, the extras carry no idItv
                // or itv.
                for (ITV p : mPois) {
                    LatLng l = new LatLng(p.getxCoord(), p.getyCoord());
                    if (marker.getPosition().equals(l)) {
                        extras.putString("idItv", p.getIdItv());
                        extras.putSerializable("itv", p);
                    }
                }
                extras.putParcelable("myPosition", getArguments().getParcelable("myPosition"));
                extras.putSerializable("serviceItem", getActivity().getIntent().getSerializableExtra("serviceItem"));

                FlowController.startActivity(getActivity(), 29, false, extras, false);
                // Returning false keeps the map's default marker behaviour (centring and info
                // window) alongside starting the detail screen.
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // Treated as granted if either the first or the second result is granted; they
                // follow the fine-then-coarse order of the request.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    mMap.setMyLocationEnabled(true);
                }
                // Runs even when both permissions were denied, so markers and camera still appear,
                // only without the my-location layer.
                workWithGrantedPermission();
                break;

            default:

        }
    }
}
