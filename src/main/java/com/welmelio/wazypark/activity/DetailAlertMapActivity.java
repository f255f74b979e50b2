/*
 * Shows one alert as a marker on a Google Map. onCreate requests the map asynchronously and styles
 * the toolbar. onMapReady configures the map and checks location permission. Whether permission
 * was already held or the permission dialog has returned, workWithGrantedPermission reads the
 * alert id from the extras and fetches it from AlertService/DetailAlert. Its callback calls
 * loadData to place the marker and zoom. The fetch starts only after onMapReady has set mMapa,
 * which loadData needs.
 */
package com.welmelio.wazypark.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespAlert;
import com.welmelio.wazypark.model.Alert;
import com.welmelio.wazypark.model.Notificacion;
import com.welmelio.wazypark.util.Common;

public class DetailAlertMapActivity extends AbstractActivity implements OnMapReadyCallback {

    private static final int LOCATION_PERMISSION = 101;
    GoogleMap mMapa;
    Marker mMarker;
    private TextView mAlertDesc;
    private TextView mUser;
    int mIdNotification;
    int mAlertExtra;
    private Alert mAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_alert_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later on the main thread, after onCreate has finished, so mContext
        // is set by then.
        mapFragment.getMapAsync(this);
        // Toolbar setup failures are only logged, and the activity continues without that styling.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            toolbar.setContentInsetStartWithNavigation(0);
            Common.applyFontForToolbarTitle(this, toolbar);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        } catch (Exception e) {
            Common.logError(e.toString());
        }
        mContext = this;
    }

    private void initViews() {
        mAlertDesc = (TextView) findViewById(R.id.d_alert_desc);
        mUser = (TextView) findViewById(R.id.d_user);
    }

    private void loadData() {
        // Views come from initViews, which workWithGrantedPermission calls before starting the
        // fetch that leads here.
        mAlertDesc.setText(mAlert.getIdAlertType().getAlertDesc());
        // With no user on the alert, the alias view is hidden instead of left blank.
        if (mAlert.getUser() != null) {
            mUser.setText("@" + mAlert.getUser().getAlias());
        } else {
            mUser.setVisibility(View.GONE);
        }
        // 0 means "no specific icon": type 2 gets poi_thief, type 3 gets poi_police, and any other
        // type, for example 5, leaves 0 and falls back to the default marker.
        int drawable = 0;
        switch (mAlert.getIdAlertType().getIdAlertType()) {
            case 2:
                drawable = R.drawable.poi_thief;
                break;
            case 3:
                drawable = R.drawable.poi_police;
                break;
        }
        // xCoord is used as latitude and yCoord as longitude.
        mMarker = mMapa.addMarker(new MarkerOptions().icon(drawable != 0 ? BitmapDescriptorFactory
                .fromResource(drawable) : BitmapDescriptorFactory.defaultMarker()).position(new LatLng(mAlert.getxCoord(), mAlert.getyCoord())));
        // Centres the camera on the marker at zoom 15 with an animation.
        mMapa.animateCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 15f));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onMapReady(GoogleMap googleMap) {
        mMapa = googleMap;
        mMapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMapa.getUiSettings().setZoomControlsEnabled(false);
        mMapa.getUiSettings().setCompassEnabled(true);
        mMapa.getUiSettings().setMyLocationButtonEnabled(false);
        // Permission is requested only when neither fine nor coarse location is held; holding
        // either one goes straight to enabling the location layer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, LOCATION_PERMISSION);
        } else {
            // The my-location layer may only be enabled once a location permission is granted.
            mMapa.setMyLocationEnabled(true);
            workWithGrantedPermission();
        }
    }

    private void workWithGrantedPermission() {
        // Local variable read from the "notific" extra; when absent, the alert id comes from
        // "extraIdAlerta" instead.
        Notificacion mNotif = (Notificacion) getIntent().getExtras().getSerializable("notific");
        if (mNotif != null) {
            mAlertExtra = mNotif.getIdAlert();
            mIdNotification = mNotif.getIdNotificationOrigin();
        } else {
            mAlertExtra = getIntent().getExtras().getInt("extraIdAlerta");
        }
        // Views are looked up here, before the request whose callback fills them.
        initViews();
        RestConn conn = new RestConn();
        conn.makeConnAsync(mContext, "AlertService/DetailAlert", true, mAlertExtra, RespAlert.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespAlert resp = (RespAlert) response;
                // A null response or a response without an alert leaves the map without a marker.
                if (resp != null) {
                    if (resp.getAlert() != null) {
                        mAlert = resp.getAlert();
                        loadData();
                    }
                }
            }
        });
        // The title is set only when a notification was passed; alert types other than 2 and 3
        // give an empty title.
        if (mNotif != null) {
            String text = "";
            switch (mNotif.getIdAlertType()) {
                case 2:
                    text = LanguageLoader.getInstance().get(getString(R.string.a_thief));
                    break;
                case 3:
                    text = LanguageLoader.getInstance().get(getString(R.string.a_police));
                    break;
            }
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(text);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // grantResults can be empty if the request was interrupted. Either entry, fine or
                // coarse location, is enough.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    mMapa.setMyLocationEnabled(true);
                }
                // The alert is loaded whether or not permission was granted; only the my-location
                // layer depends on the result.
                workWithGrantedPermission();
                break;
        }
    }
}
