/*
 * Keeps the selected server index in private shared preferences and turns it into a base URL by
 * looking it up in the urls string-array resource, with a fixed URL when the lookup fails;
 * initializeBaseUrl copies the result into ConnConstants.URL.
 */
package com.welmelio.wazypark.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmelio.wazypark.R;

public class UrlPreferences {
  private static final String URL_PREFERENCES = "url_preferences";
  private static final String URL_INDEX = "url_index";

  public static void setUrlIndex(Context ctx, int idx) {
    SharedPreferences preferences = ctx.getSharedPreferences(URL_PREFERENCES, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = preferences.edit();
    edit.putInt(URL_INDEX, idx);
    // apply writes to disk asynchronously, but getUrlIdx sees the new value at once from the
    // in-memory preferences.
    edit.apply();
  }

  public static int getUrlIdx(Context ctx) {
    SharedPreferences preferences = ctx.getSharedPreferences(URL_PREFERENCES, Context.MODE_PRIVATE);
    return preferences.getInt(URL_INDEX, 0);
  }

  public static String getBaseUrl(Context ctx) {
    int idx = 0;
    try {
      // Any failure while reading preferences leaves idx at 0, the first array entry.
      idx = ctx.getSharedPreferences(URL_PREFERENCES, Context.MODE_PRIVATE).getInt(URL_INDEX, 0);
    }
    catch (Exception ignore) {
    }

    // Fallback when the configured index has no matching entry
    String str = "https://app.carpark-service.example/api3/";
    try {
      // An index outside the array, such as 4 with three entries, throws and is caught, so the
      // fallback URL is returned.
      str = ctx.getResources().getStringArray(R.array.urls)[idx];
    }
    catch (Exception ignore) {
    }
    return str;
  }

  public static void initializeBaseUrl(Context ctx) {
    ConnConstants.URL = UrlPreferences.getBaseUrl(ctx);
  }
}
