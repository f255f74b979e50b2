// Stand-in for Play services' GeofencingEvent: reads a transition from Intent extras "geofencing_transition" (int), "geofencing_request_ids" (String[]) and "geofencing_error_code" (int, only on failure).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    private static final String EXTRA_TRANSITION = "geofencing_transition";
    private static final String EXTRA_REQUEST_IDS = "geofencing_request_ids";
    private static final String EXTRA_ERROR_CODE = "geofencing_error_code";

    private final Intent mIntent;

    private GeofencingEvent(Intent intent) {
        mIntent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return mIntent.hasExtra(EXTRA_ERROR_CODE);
    }

    public int getErrorCode() {
        return mIntent.getIntExtra(EXTRA_ERROR_CODE, -1);
    }

    public int getGeofenceTransition() {
        return mIntent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    /**
     * Gives an empty list when no ids are attached, where Play services gives null for an intent
     * that is not a transition alert.
     */
    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        String[] ids = mIntent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids)
                geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return geofences;
    }
}
