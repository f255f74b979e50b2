/*
 * Shows offers on a Google map. Each offer gets one pin, the camera is fitted to all of them, and
 * a custom info window shows company, title and distance. Tapping that window loads the offer's
 * details. The MapView is created in onViewCreated, and onResume, onPause and onDestroyView
 * forward their lifecycle calls to it. onMapReady either enables the my-location layer and draws
 * the markers at once, or asks for location permission and does the same setup in
 * onRequestPermissionsResult. Each marker's snippet holds its offer id, which getInfoContents and
 * onInfoWindowClick use to find the matching item in mPois.
 */
package com.welmelio.wazypark.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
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
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespOfferDetail;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.OfferListDetail;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class OportunistaMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {
    /**
     * Same key string as the list fragment uses, so both fragments store their list under
     * "itemsList".
     */
    private static final String ARG_GAS = "itemsList";

    View mRootView;

    MapView mapView;
    private ArrayList<OfferListDetail> mPois;
    GoogleMap mMap;
    /**
     * Holds only the most recently added marker.
     */
    Marker mMarker;
    /**
     * Set in onInfoWindowClick before the request and read in its callback, so it holds the offer
     * whose window was last tapped.
     */
    OfferListDetail mItem;

    private static final int LOCATION_PERMISSION = 101;


    public static OportunistaMapFragment newInstance(ArrayList<OfferListDetail> items) {
        OportunistaMapFragment fragment = new OportunistaMapFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAS, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Maps SDK before map classes such as BitmapDescriptorFactory are used.
        MapsInitializer.initialize(getContext());
        if (getArguments() != null) {
            mPois = (ArrayList<OfferListDetail>) getArguments().getSerializable(ARG_GAS);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_oportunista_map, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapView = (MapView) mRootView.findViewById(R.id.map);
        if (mapView != null) {
            // The MapView gets null instead of the fragment's saved state. onResume is called
            // straight away, so the map starts without waiting for the fragment's own onResume.
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is null before onViewCreated and after onDestroyView, hence the check in each
        // lifecycle hook.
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
        if (mapView != null) {
            mapView.onDestroy();
            // Cleared so later lifecycle calls skip the destroyed view.
            mapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(getContext());
        mMap = googleMap;

        // Permission is requested only when both fine and coarse location are denied; either one
        // is enough for the location layer.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Calling the fragment's requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult with LOCATION_PERMISSION.
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);

        } else {
            mMap.setMyLocationEnabled(true);
            mMap.setOnMarkerClickListener(this);
            mMap.setInfoWindowAdapter(this);
            mMap.setOnInfoWindowClickListener(this);
            workWithGrantedPermission();
        }
    }

    /**
     * Adds one pin per offer, using xCoord as latitude and yCoord as longitude, with the offer id
     * as snippet. Each pin is also added to the bounds. With a null or empty list nothing is added
     * and the camera stays where it is. This also avoids building empty bounds, which
     * LatLngBounds.Builder.build rejects.
     */
    private void workWithGrantedPermission() {
        LatLngBounds.Builder b = new LatLngBounds.Builder();

        if (mPois != null && !mPois.isEmpty()) {
            for (OfferListDetail p : mPois) {
                mMarker = mMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_chincheta2))
                        .snippet(p.getIdOffer())
                        .infoWindowAnchor(0.5f, 0.18f)
                        .position(new LatLng(p.getxCoord(), p.getyCoord())));
                b.include(new LatLng(p.getxCoord(), p.getyCoord()));
            }
            // 150 pixels of padding keep the outermost pins away from the map edges.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 150);
            mMap.animateCamera(cu);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // Enables the location layer if either permission was granted; index 0 is fine and
                // 1 is coarse, matching the request order. Listeners and markers are set up
                // whether or not permission was given.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    mMap.setMyLocationEnabled(true);
                }
                mMap.setOnMarkerClickListener(this);
                mMap.setInfoWindowAdapter(this);
                mMap.setOnInfoWindowClickListener(this);
                workWithGrantedPermission();
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        CameraUpdate cu = CameraUpdateFactory.newLatLng(marker.getPosition());
        mMap.animateCamera(cu);
        marker.showInfoWindow();
        return true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View mLayout = getActivity().getLayoutInflater().inflate(R.layout.info_window_oportunista_layout, null);

        TextView txtTitle = (TextView) mLayout.findViewById(R.id.campaign_title);
        TextView txtDesc = (TextView) mLayout.findViewById(R.id.campaign_desc);
        TextView txtDist = (TextView) mLayout.findViewById(R.id.campaign_dist);

        // Finds the offer whose id equals the marker snippet. Distances up to 1000 are shown in
        // metres and larger ones in kilometres: "850" gives "850 m", while "1500" gives the
        // getDistanceKm text plus " km". If no offer matches, the layout keeps its default texts.
        for (OfferListDetail o : mPois) {
            if (o.getIdOffer().equals(marker.getSnippet())) {
                txtTitle.setText(o.getCompany());
                txtDesc.setText(o.getTitle());
                if (Integer.parseInt(o.getDistanceM()) <= 1000) {
                    txtDist.setText(o.getDistanceM() + " m");
                } else {
                    txtDist.setText(o.getDistanceKm() + " km");
                }
                break;
            }
        }
        return mLayout;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
        if(u!=null) {
            // The loop does not stop at the first match, so the last offer with that id is used.
            // If none match, mItem keeps its previous value.
            for (OfferListDetail o : mPois) {
                if (o.getIdOffer().equals(marker.getSnippet())) {
                    mItem = o;
                }
            }

            RestConn r = new RestConn();
            // The snippet, which holds the offer id, is the request body. Status 1 bundles mItem
            // with the reply and starts code 46, the same way the list fragment does.
            r.makeConnAsync(getActivity(), "ServicesService/OfferDetail", true, marker.getSnippet(), RespOfferDetail.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object response) {
                    RespOfferDetail resp = (RespOfferDetail) response;
                    if (resp != null) {
                        switch (resp.getStatus()) {
                            case 0:
                                Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                break;
                            case 1:

                                Bundle extras = new Bundle();
                                extras.putParcelable("offer", mItem);
                                extras.putParcelable("infoCompany", resp.getInfoCompany());
                                extras.putSerializable("offers", resp.getOffers());

                                Common.analytics(getActivity(), Events.EVENT_PUNTOS_LISTADO_OPORTUNISTA, new ArrayMap<String, String>());
                                FlowController.startActivity(getActivity(), 46, false, extras, false);
                                break;
                        }
                    }
                }
            });
        }
        else{
            // Without a stored user the tap goes to code 4 with the menu_points title, as in the
            // list fragment.
            Bundle extras = new Bundle();
            extras.putString("extraTitle", LanguageLoader.getInstance().get(getString(R.string.menu_points)));
            FlowController.startActivity(getActivity(), 4, false, extras, false);
        }

    }
}
