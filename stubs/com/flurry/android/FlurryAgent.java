// Stand-in for Flurry's FlurryAgent: keeps the logged events in memory and sends nothing; sessions are only accepted.
package com.flurry.android;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final List<Pair<String, Map<String, String>>> sEvents = new ArrayList<>();

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, Collections.<String, String>emptyMap(), false);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        // Unlike Flurry, which queues events for upload, this stub only keeps them in memory and
        // ignores timed.
        sEvents.add(new Pair<String, Map<String, String>>(eventId, new HashMap<>(parameters)));
    }

    /** The events logged so far, oldest first. */
    public static synchronized List<Pair<String, Map<String, String>>> getLoggedEvents() {
        return new ArrayList<>(sEvents);
    }
}
