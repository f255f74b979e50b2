package com.welmelio.wazypark.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.Set;

/**
 * Sends app analytics to both Flurry and Firebase through one instance that is created on first
 * use. Callers pair onStartSession and onEndSession around an activity, and onEvent reports to
 * both services.
 */
public class Analytics {
  private static Analytics _instance = null;

  public static Analytics getInstance() {
    if (_instance == null) {
      _instance = new Analytics();
    }
    return _instance;
  }

  private Analytics() {}

  public void onStartSession(Activity context) {
    FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
    // Each started session also counts one page view.
    FlurryAgent.onPageView();
  }

  public void onEndSession(Context context) {
    FlurryAgent.onEndSession(context);
  }

  public void onEvent(Context context, Events event, ArrayMap<String, String> params) {
    if (params != null) {
      try {
        // Passing true marks this as a timed Flurry event. If this call throws, the event is
        // logged again without parameters.
        FlurryAgent.logEvent(event.getEvent(), params, true);
      } catch (Exception e) {
        FlurryAgent.logEvent(event.getEvent());
      }
    } else {
      FlurryAgent.logEvent(event.getEvent());
    }
    try {
      FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

      Bundle bundle = new Bundle();
      // Null parameters still log the event to Firebase, with an empty bundle.
      if (params != null) {
        Set<Map.Entry<String, String>> values = params.entrySet();
        for (Map.Entry<String, String> param : values) {
          bundle.putString(param.getKey(), param.getValue());
        }
      }
      mFirebaseAnalytics.logEvent(event.getEvent(), bundle);
    } catch (Exception e) {
      // Firebase failures are only logged, so callers never see an exception.
      Log.e("wazypark", e.toString());
    }
  }
}
