// Stand-in for Play services' fused location: hands on to the system LocationManager's GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The last known GPS location, else the last known network location, else null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location location = null;
        for (String provider : PROVIDERS) {
            // Takes GPS, else network, without comparing age or accuracy, where the fused provider
            // gives its best recent fix.
            if (location == null && manager.getAllProviders().contains(provider))
                location = manager.getLastKnownLocation(provider);
        }
        return location;
    }

    /** Registers with each present provider at the request's interval; its locations go to listener. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        LocationManager manager = manager(client);
        // Each present provider reports to the listener on its own, with no minimum distance, on
        // the main looper; Play services calls back on the calling thread's looper.
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider))
                manager.requestLocationUpdates(provider, request.getInterval(), 0, forward, Looper.getMainLooper());
        }
        mListeners.put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = mListeners.remove(listener);
        if (forward != null)
            manager(client).removeUpdates(forward);
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
