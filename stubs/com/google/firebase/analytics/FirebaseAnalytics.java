// Stand-in for Firebase Analytics: keeps the logged events in memory and sends them nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private final List<Pair<String, Bundle>> mEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        mEvents.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** The events logged so far, oldest first. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return mEvents;
    }
}
