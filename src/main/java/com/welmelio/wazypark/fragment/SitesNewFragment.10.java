package com.welmelio.wazypark.fragment;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.storagemanager.StorageManager;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.AutoDialog;
import com.welmelio.wazypark.fragment.dialog.CallMeDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.PremiumDialog;
import com.welmelio.wazypark.fragment.dialog.RateUsDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesLimitDialog;
import com.welmelio.wazypark.util.Common;

import java.io.IOException;
import java.util.List;

public class SitesNewFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AlertDialog.OnClickListenerDialogFactory, LocationListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter,
        ListDialog.ListDialogFactory, AutoDialog.OnClickAutoListenerDialogFactory,
        RateUsDialog.OnClickRateListenerDialogFactory, GoogleMap.OnInfoWindowClickListener,
        ListDialog.ListDialogCancelFactory, AlertDialog.OnCancelListenerDialogFactory,
        RoutesDialog.OnClickListenerDialogFactory, RoutesDialog.OnCancelListenerDialogFactory,
        RoutesLimitDialog.OnClickListenerDialogFactory, RoutesLimitDialog.OnCancelListenerDialogFactory,
        PremiumDialog.OnClickListenerDialogFactory, CallMeDialog.OnClickListenerDialogFactory {

    private AlertDialog mDialog;
    private LatLng mMyLocation;
    private LatLng mPremiumPos;
    private int mCase = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState!=null) {
            // A missing "case" key leaves mCase at 0, the same value it starts with.
            mCase = savedInstanceState.getInt("case",0);
        }
    }

    public void setLatLngPremium(LatLng latLng) {
        mPremiumPos = latLng;
    }

    // Geocodes a searched text (option 1) or the current location (option 2) and
    // reports whether the result lies in Madrid
    private class GeoTask extends AsyncTask<Void, Integer, Boolean> {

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
            if(c!=null) {
                Geocoder geo;
                geo = new Geocoder(c);
                try {
                    // Dismissing after the state has been saved throws, so the failure is logged
                    // and geocoding goes on.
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
                                        // Only the first of up to five matches is checked. The
                                        // country code is saved before the test, so it is stored
                                        // even when the result is false. The match on "Madrid" is
                                        // exact and case-sensitive, against either the locality or
                                        // the sub-admin area.
                                        return (a.getLocality().equals("Madrid") || (a.getSubAdminArea()!=null && a.getSubAdminArea().equals("Madrid")));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // This catch covers every exception in the text lookup, including
                            // IOException, so any failure ends in false.
                            Common.logError("wazypark", ex.toString());
                        }
                    } else if(option == 2) {
                        // This lookup has no inner catch. An IOException from it reaches the outer
                        // catch and also ends in false.
                        List<Address> list = geo.getFromLocation(mMyLocation.latitude, mMyLocation.longitude, 5);
                        if(list!=null) {
                            if(list.size()>0) {
                                Address a = list.get(0);
                                if (a != null && a.getLocality()!=null) {
                                    try {
                                        Common.putValPrefs(getActivity(), "country", a.getCountryCode(), 3);
                                        return ((a.getLocality().equals("Madrid") || (a.getSubAdminArea()!=null && a.getSubAdminArea().equals("Madrid"))));
                                    } catch (Exception e) {
                                        // If the first write fails, the "preferences" storage is
                                        // requested and the same write and test run once more.
                                        StorageManager.instance.getStorage(getActivity(),"preferences",true);
                                        Common.putValPrefs(getActivity(), "country", a.getCountryCode(), 3);
                                        return ((a.getLocality().equals("Madrid") || (a.getSubAdminArea()!=null && a.getSubAdminArea().equals("Madrid"))));
                                    }
                                }
                                // This dismissal is reached only when the first address is null or
                                // has no locality.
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
            // Also reached when the context is null, the option is neither 1 nor 2, no address
            // comes back, or the first address has no locality.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

}
