/*
 * Shows the ITV stations of the ITV service on a Google map. onCreate reads the station list,
 * onViewCreated starts the MapView and asks for the map, and onMapReady either asks for location
 * permission or goes straight to workWithGrantedPermission, which draws markers, frames the camera
 * and wires marker clicks. The permission answer also ends in workWithGrantedPermission whatever
 * was granted. The fragment forwards resume, pause and destroyView to the MapView.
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
 * ITV stations of the ITV service on a map. Arguments as for SeeItvListFragment: "pois",
 * "myPosition", "serviceItem" and "creditCards".
 */
public class SeeItvMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Request code checked in onRequestPermissionsResult to recognize this fragment's own prompt.
     */
    private static final int LOCATION_PERMISSION = 101;

    /**
     * Set only in onMapReady, where permission is also requested, so the permission answer finds
     * it set.
     */
    GoogleMap mMap;
    MapView mMapView;
    /**
     * Null when there are no arguments or no "pois" entry; no markers are drawn then.
     */
    private ArrayList<ITV> mPois;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Maps SDK must be initialized before BitmapDescriptorFactory builds the marker icons.
        MapsInitializer.initialize(getContext());

        if (getArguments() != null) {
            mPois = (ArrayList<ITV>) getArguments().getSerializable("pois");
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
            // The MapView is created without saved state and resumed at once; onResume resumes it
            // again later.
            mMapView.onCreate(null);
            mMapView.onResume();
            mMapView.getMapAsync(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
            mMapView.onDestroy();
            // The field is cleared so later resume or pause calls skip the destroyed view.
            mMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Either fine or coarse location is enough; the user is asked only when both are missing.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION);

        } else {
            mMap.setMyLocationEnabled(true);
            workWithGrantedPermission();
        }
    }

    /**
     * One marker per station; the camera frames them with the user's position. A marker click opens
     * the station detail (screen 29) with the same extras as a row of the list.
     */
    private void workWithGrantedPermission() {
        LatLngBounds.Builder b = new LatLngBounds.Builder();

        if (mPois != null) {
            for (ITV p : mPois) {
                mMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_itv))
                        .infoWindowAnchor(0.5F, 0.18F)
                        .position(new LatLng(p.getxCoord(), p.getyCoord())));

                // The same coordinate pair is rebuilt in the click listener to map a marker back
                // to its station.
                b.include(new LatLng(p.getxCoord(), p.getyCoord()));
            }
        }

        // Reads the arguments without a null check, so the fragment must have an arguments bundle.
        LatLng l = getArguments().getParcelable("myPosition");
        if (l != null)
            b.include(l);

        // build() throws when there is no point at all; the camera then stays where it was.
        try {
            // 150 is the padding in pixels kept between the framed points and the map edges.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 150);
            mMap.animateCamera(cu);
        } catch (Exception e) {
            Log.e("wazypark", "No itvs near");
        }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle extras = new Bundle();

                // The loop does not stop at a match, so when several stations share the clicked
                // position the last one is sent; with no match the screen still opens without an
                // "itv" extra.
                for (ITV p : mPois) {
                    if (marker.getPosition().equals(new LatLng(p.getxCoord(), p.getyCoord()))) {
                        extras.putSerializable("itv", p);
                    }
                }
                extras.putParcelable("myPosition", getArguments().getParcelable("myPosition"));
                extras.putSerializable("serviceItem", getArguments().getSerializable("serviceItem"));
                extras.putSerializable("creditCards", getArguments().getSerializable("creditCards"));

                FlowController.startActivity(getActivity(), 29, false, extras, false);
                // Returning false keeps the map's default handling: centering on the marker and
                // opening its info window.
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION) {
            // Results follow the request order, fine then coarse; either grant turns on the
            // location layer.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                mMap.setMyLocationEnabled(true);
            }
            // Runs even when both are denied, so markers and camera are still set up without the
            // location layer.
            workWithGrantedPermission();
        }
    }
}
