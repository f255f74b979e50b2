/*
 * Connects a Google API client for activity recognition. Once connected, it either starts activity
 * updates delivered to ActivityRecognizedService or stops them, and it disconnects when the
 * request is answered. onConnected reads the mode from mCase, so setCase must be called before the
 * client connects. Each call to startActivityRecognitionScan builds a new client.
 */
package com.welmelio.wazypark.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.welmelio.wazypark.service.ActivityRecognizedService;

public class ActivityRecognitionScan implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so all instances share it: a newer scan replaces it, and onConnected passes this
     * shared client to the API calls.
     */
    private static GoogleApiClient mApiClient;
    /** This scan's own client, the one that onConnected disconnects once its request is answered. */
    private GoogleApiClient mClient;
    private Context mContext;
    /**
     * The default of 1 means a new scan starts updates unless setCase chooses otherwise.
     */
    private int mCase = 1;

    public ActivityRecognitionScan(Context context) {
        this.mContext = context;
    }

    public void startActivityRecognitionScan() {
        mApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mClient = mApiClient;

        mApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Intent intent = new Intent(mContext, ActivityRecognizedService.class);
        // The removal path builds an equal PendingIntent (same service, request code 0), which is
        // how removeActivityUpdates matches the earlier registration. FLAG_UPDATE_CURRENT reuses
        // that PendingIntent instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Captured so the callback disconnects this scan's own client, even if mApiClient has been
        // replaced in the meantime.
        final GoogleApiClient client = mClient;
        PendingResult<Status> result;
        // case 1 starts the updates, any other case stops them
        if (mCase == 1) {
            result = ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                    mApiClient,
                    2000,
                    pendingIntent);
        } else {
            result = ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                    mApiClient,
                    pendingIntent
            );
        }
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                client.disconnect();
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("paraaaaaaaaaaaaa");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    public void setCase(int caso) {
        this.mCase = caso;
    }
}
