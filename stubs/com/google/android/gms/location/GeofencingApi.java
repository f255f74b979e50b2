// Stand-in for Play services' geofencing: keeps the request and PendingIntent; only a test fires transitions.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GeofencingApi {
    private GeofencingRequest mRequest;
    private PendingIntent mPendingIntent;

    GeofencingApi() {
    }

    /** Records the request and intent and answers success. */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        mRequest = request;
        mPendingIntent = pendingIntent;
        return new PendingResult<>(new Status(0));
    }

    /** For tests: the last request added, or null. */
    public GeofencingRequest getRequest() {
        return mRequest;
    }

    /** For tests: the PendingIntent of the last request, to send a GeofencingEvent intent through. */
    public PendingIntent getPendingIntent() {
        return mPendingIntent;
    }
}
