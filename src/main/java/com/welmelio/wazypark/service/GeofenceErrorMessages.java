/*
 * Turns a geofencing error code into a localized resource string used for logging; the private
 * constructor leaves only the static lookup.
 */
package com.welmelio.wazypark.service;

import android.content.Context;
import android.content.res.Resources;

import com.welmelio.wazypark.R;

/**
 * Error translations for service
 */

public class GeofenceErrorMessages {
    private GeofenceErrorMessages() {
    }

    /**
     * Devolvemos el texto traducido en base de un error.
     */
    public static String getErrorString(Context context, int errorCode) {
        Resources mResources = context.getResources();
        String string;
        // Codes 1000, 1001 and 1002 each pick their own message. Every other code, including 0 or
        // negative values, returns the unknown-error text.
        switch(errorCode) {
            case 1000:
                string = mResources.getString(R.string.geofence_not_available);
                break;
            case 1001:
                string = mResources.getString(R.string.geofence_too_many_geofences);
                break;
            case 1002:
                string = mResources.getString(R.string.geofence_too_many_pending_intents);
                break;
            default:
                string = mResources.getString(R.string.unknown_geofence_error);
        }

        return string;
    }
}
