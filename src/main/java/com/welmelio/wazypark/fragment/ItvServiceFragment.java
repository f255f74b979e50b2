/*
 * Finds the user's position, asks the GetITVs web service for ITVs near it, and shows them in a
 * child list or map fragment chosen by a radio group. initViews wires the views; if a location
 * provider is on it moves to checkPermission, otherwise it shows mLocationDialog, whose buttons
 * open location settings or close the activity. checkPermission either requests permission or
 * calls workWithGrantedPermission, which uses a cached fix or registers mLocationListener, and
 * each fix path ends in workWithLocation. workWithLocation stops updates and calls the service; on
 * success it fills mPois and checks the list button, which builds the child fragment. The flags
 * mShowLocDialog and mShowLoading carry pending work from onActivityResult and checkPermission
 * into onResume.
 */
package com.welmelio.wazypark.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespItvs;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.ITV;
import com.welmelio.wazypark.model.ServicePremium;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

/**
 * Represents the fragment of the service itv
 *
 * @see Fragment
 * @see android.view.View.OnClickListener
 * @see AlertDialog.OnClickListenerDialogFactory
 */
public class ItvServiceFragment extends Fragment implements View.OnClickListener, AlertDialog.OnClickListenerDialogFactory {

    // Arguments
    private static final String ARG_SERVICE = "serviceItem";
    /**
     * Request codes: this one for the runtime permission dialog, PERMISSION_RESULT for the return
     * from app settings, and RQ_ALERT_LOCATION for both the location dialog and the return from
     * location settings.
     */
    private static final int LOCATION_PERMISSION = 101;
    private static final int PERMISSION_RESULT = 102;
    private static final int RQ_ALERT_LOCATION = 1;

    // Views
    Button mBtFill;
    RadioGroup mRgSelector;
    private FrameLayout mContainer;

    // Objects
    ServicePremium mService;
    private ArrayList<ITV> mPois;
    View mRootView;
    private LatLng myLocation;
    /**
     * Set when the user returns from location settings with both providers still off; onResume
     * then clears it and shows the dialog again.
     */
    private boolean mShowLocDialog = false;
    /**
     * True from the moment location is requested until the first fix arrives. While it is set,
     * onResume shows the loading dialog and asks again if there is still no position.
     */
    private boolean mShowLoading = false;
    // Location
    private LocationManager mLocationManager;
    /**
     * Also the handle used to stop updates in workWithLocation and onPause.
     */
    private LocationListener mLocationListener;
    // Dialog
    private AlertDialog mLocationDialog;
    private android.app.AlertDialog mLoadingDialog;

    /**
     * Constructor
     */
    public ItvServiceFragment() {
    }

    /**
     * Gets the instance of this fragment
     *
     * @param service
     * @return the instance of this fragment
     */
    public static ItvServiceFragment newInstance(ServicePremium service) {
        ItvServiceFragment fragment = new ItvServiceFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_SERVICE, service);

        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MapsInitializer.initialize(getContext());

        if (getArguments() != null) {
            // Reads the ARG_SERVICE key. mPois starts empty and is filled only by a service
            // response with status 1.
            mService = (ServicePremium) getArguments().getSerializable("serviceItem");
            mPois = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_service_itv, container, false);
        // Called from onCreateView, so the location flow starts as soon as the view is inflated,
        // before onResume.
        initViews();
        return mRootView;
    }

    /**
     * Find th views and set the events
     */
    private void initViews() {

        mContainer = (FrameLayout) mRootView.findViewById(R.id.fragment_container);

        mBtFill = (Button) mRootView.findViewById(R.id.bt_guantera);
        mBtFill.setOnClickListener(this);

        // The target fragment set below lets the dialog get its button listener from
        // getClickListener with RQ_ALERT_LOCATION.
        mLocationDialog = AlertDialog.get(getString(R.string.a_gps_off), 1, RQ_ALERT_LOCATION)
                .setPossitiveText(getString(R.string.s_title));
        mLocationDialog.setCancelable(false);
        mLocationDialog.setTargetFragment(this, RQ_ALERT_LOCATION);

        mRgSelector = (RadioGroup) mRootView.findViewById(R.id.rgSelector);
        mRgSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice builds a new child fragment from the current mPois, position and
                // service, and replaces whatever is in fragment_container.
                switch (checkedId) {
                    case R.id.rb_list:
                        SeeItvListFragment listFragment = new SeeItvListFragment();
                        Bundle extras = new Bundle();

                        extras.putSerializable("pois", mPois);
                        extras.putParcelable("myPosition", myLocation);
                        extras.putSerializable("serviceItem", mService);
                        // Credit cards come from the hosting activity's launch intent, not from
                        // this fragment's arguments.
                        extras.putSerializable("creditCards",
                                getActivity().getIntent().getExtras().getSerializable("creditCards"));

                        listFragment.setArguments(extras);

                        FragmentTransaction trans = getChildFragmentManager().beginTransaction();

                        trans.replace(R.id.fragment_container, listFragment);
                        // The child fragment manager keeps the list and map inside this fragment's
                        // own container.
                        trans.commit();
                        break;

                    case R.id.rb_map:
                        SeeItvMapFragment mapFragment = new SeeItvMapFragment();
                        Bundle ext = new Bundle();

                        ext.putSerializable("pois", mPois);
                        ext.putParcelable("myPosition", myLocation);
                        ext.putSerializable("serviceItem", mService);
                        ext.putSerializable("creditCards",
                                getActivity().getIntent().getExtras().getSerializable("creditCards"));

                        mapFragment.setArguments(ext);

                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                        transaction.replace(R.id.fragment_container, mapFragment);
                        transaction.commit();
                        break;
                }
            }
        });

        // Shown from onResume or after a permission grant. It is dismissed when the service
        // replies or when a location dialog button is pressed.
        mLoadingDialog = LoadingDialog.get(getActivity(), R.string.getting_pos, R.raw.gps);
        mLoadingDialog.setCancelable(false);

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                workWithLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // Either provider being on is enough to go on. With both off, the settings dialog is shown
        // instead, unless it is already added.
        if (checkLocationProviders()) {
            checkPermission();
        } else {
            if (mLocationDialog != null && !mLocationDialog.isAdded())
                mLocationDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Stores the location and calls the web-service to load the map and list
     *
     * @param location
     */
    private void workWithLocation(Location location) {
        // Clearing the flag stops onResume from reopening the loading dialog and asking for the
        // location again.
        mShowLoading = false;
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // Only the first fix is used. Removing the listener also drops the network and GPS
        // registrations made in workWithGrantedPermission.
        mLocationManager.removeUpdates(mLocationListener);

        // Latitude comes first, then longitude; for example, a fix at 40.4168, -3.7038 sends
        // "40.4168" and "-3.7038".
        ArrayList<String> params = new ArrayList<>();

        params.add(String.valueOf(myLocation.latitude));
        params.add(String.valueOf(myLocation.longitude));

        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(),
                "ServicesService/GetITVs", true, params, RespItvs.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespItvs resp = (RespItvs) response;

                        // Dismissed for every reply. A null reply or any status other than 1
                        // leaves mPois unchanged and checks no button.
                        mLoadingDialog.dismiss();
                        if (resp != null) {
                            switch (resp.getStatus()) {

                                case 1:
                                    mPois.addAll(resp.getItvs());
                                    // Checking the list button fires the listener in initViews,
                                    // which shows the list fragment with the now-filled mPois.
                                    mRgSelector.check(R.id.rb_list);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Asks for location permission
     */
    private void checkPermission() {
        // If fine or coarse location is already granted, no request is made.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION);

        } else {
            // Lets onResume show the loading dialog while the fix is pending.
            mShowLoading = true;
            workWithGrantedPermission();
        }
    }

    /**
     * Check if GPS and NETWORK is enables
     */
    private boolean checkLocationProviders() {

        LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enabledNetwork = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // For example, GPS off and network on still returns true.
        return enabledGPS || enabledNetwork;
    }

    @Override
    public void onClick(View v) {
        // Only bt_guantera is wired to this listener.
        switch (v.getId()) {
            case R.id.bt_guantera:
                Common.goToCompleteGuantera(getActivity());
                break;
        }
    }

    /**
     * Remove all the location updates
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops pending updates when the fragment leaves the foreground. onResume asks again
            // through checkPermission while mShowLoading is set and no position is known.
            if (mLocationListener != null)
                mLocationManager.removeUpdates(mLocationListener);
        } catch (Exception e) {
            Common.logDebug("wazypark", e.toString());
        }
    }

    /**
     * Returns the click listener for an AlertDialog.
     *
     * @param dialog The alert dialog of which to get the click listener.
     * @return the listener for the location dialog, null for any other dialog.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        // Only the location dialog gets a listener; any other request code gets null.
        return dialog.getRequestCode() == RQ_ALERT_LOCATION
                ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.possitive:
                        try {
                            // The loading dialog may not be showing; if the dismiss fails, it is
                            // logged and the flow goes on.
                            mLoadingDialog.dismiss();
                        } catch (Exception e) {
                            Common.logError("Error Dialog", "Problems with dismissing");
                        }
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The result comes back to onActivityResult with RQ_ALERT_LOCATION, which
                        // checks the providers again.
                        startActivityForResult(intent, RQ_ALERT_LOCATION);
                        break;

                    case R.id.negative:
                        try {
                            mLoadingDialog.dismiss();
                        } catch (Exception e) {
                            Common.logError("Error Dialog", "Problems with dismissing");
                        }
                        // Refusing to turn on location closes the whole screen.
                        getActivity().finish();
                        break;
                }
            }
        }
                : null;
    }

    /**
     * Check the GPS and network, else, call th dialog
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from app settings (PERMISSION_RESULT) always runs checkPermission again, which
        // asks again if permission is still missing.
        if (requestCode == RQ_ALERT_LOCATION) {
            if (checkLocationProviders()) {
                checkPermission();
            } else {
                // The dialog is shown later in onResume, once the fragment is resumed, not here.
                mShowLocDialog = true;
            }
        } else if (requestCode == PERMISSION_RESULT)
            checkPermission();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending location dialog takes priority; the loading dialog is handled only when no
        // dialog is pending.
        if (mShowLocDialog) {
            mShowLocDialog = false;
            if (mLocationDialog != null && !mLocationDialog.isAdded())
                mLocationDialog.show(getFragmentManager(), "");
        } else {
            if (mShowLoading) {
                mLoadingDialog.show();
                // Covers the case where onPause removed the listener before a fix arrived.
                if (myLocation == null) {
                    checkPermission();
                }
            }
        }
    }

    /**
     * Request the location updates
     */
    private void workWithGrantedPermission() {
        // Fetched again although initViews already set it.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // A cached fix is preferred, network first, then GPS (with fine location). Live updates are
        // requested only when neither provider has one.
        if (mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null)
            workWithLocation(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        else if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null)
            workWithLocation(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        else {
            // Requesting location updates
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            // GPS updates need fine location, so when only coarse location is granted the network
            // provider is the only source.
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // Either result, fine or coarse location, is enough to go on.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    // The loading dialog appears at once because the location lookup starts now.
                    mLoadingDialog.show();
                    workWithGrantedPermission();
                } else {
                    // An indefinite snackbar whose action opens this app's settings page; coming
                    // back reaches onActivityResult with PERMISSION_RESULT.
                    Snackbar snack = Snackbar.make(mContainer, LanguageLoader.getInstance().get(getActivity(), R.string.active_loc_permission), Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.green))
                            .setAction(LanguageLoader.getInstance().get(getActivity(), R.string.active),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
                                                startActivityForResult(intent, PERMISSION_RESULT);
                                            } catch (Exception e) {
                                                Common.logError("wazyError", "Error snackbar action");
                                            }
                                        }
                                    });
                    ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snack.show();
                }
                break;
            default:
        }
    }
}
