// Stand-in for Play services' activity recognition: keeps the PendingIntent; only a test sends results through it.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class ActivityRecognitionApi {
    private PendingIntent mPendingIntent;

    ActivityRecognitionApi() {
    }

    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        mPendingIntent = callbackIntent;
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        if (callbackIntent.equals(mPendingIntent))
            mPendingIntent = null;
        return new PendingResult<>(new Status(0));
    }

    /** For tests: the PendingIntent updates go to, or null when none are requested. */
    public PendingIntent getPendingIntent() {
        return mPendingIntent;
    }
}
