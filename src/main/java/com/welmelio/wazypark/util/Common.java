package com.welmelio.wazypark.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.storagemanager.Storage;
import com.welmelio.storagemanager.StorageManager;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Analytics;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.Brand;
import com.welmelio.wazypark.model.Model;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.widget.AppWidget;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers shared by the whole app: preferences, storage, logging, alerts, sharing and
 * small conversions.
 */
public class Common {

  private static final String TAG = "wazypark";

  /**
   * Type codes of the last argument of getValPrefs and putValPrefs.
   */
  private static final int PREF_BOOLEAN = 1;
  private static final int PREF_INT = 2;
  private static final int PREF_STRING = 3;
  private static final int PREF_STRING_SET = 4;
  private static final int PREF_LONG = 5;

  /**
   * Day names by Calendar.DAY_OF_WEEK - 1, Sunday first.
   */
  private static final int[] DAYS = {R.string.sunday, R.string.monday, R.string.tuesday,
      R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

  /*****************************************************************************
   * Preferences and storage
   *******************************************************************************/

  /**
   * Opens the key-value storage, so receivers and services can read it before any screen ran.
   */
  public static void initialize(Context ctx) {
    getStorage(ctx);
  }

  /**
   * The app's storage is the one SitesMirrorFragment reopens by the same name.
   */
  public static Storage getStorage(Context ctx) {
    return StorageManager.instance.getStorage(ctx, Constants.PREFS, false);
  }

  private static SharedPreferences getPrefs(Context ctx) {
    return ctx.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
  }

  /**
   * Returns the stored value, or def when the key is missing. A string set comes back as a new
   * HashSet, so the caller may change it and store it again.
   */
  public static Object getValPrefs(Context ctx, String key, Object def, int type) {
    SharedPreferences prefs = getPrefs(ctx);
    switch (type) {
    case PREF_BOOLEAN:
      return prefs.getBoolean(key, (Boolean) def);
    case PREF_INT:
      return prefs.getInt(key, (Integer) def);
    case PREF_STRING_SET:
      return new HashSet<>(prefs.getStringSet(key, (Set<String>) def));
    case PREF_LONG:
      return prefs.getLong(key, (Long) def);
    default:
      return prefs.getString(key, (String) def);
    }
  }

  public static void putValPrefs(Context ctx, String key, Object value, int type) {
    SharedPreferences.Editor edit = getPrefs(ctx).edit();
    switch (type) {
    case PREF_BOOLEAN:
      edit.putBoolean(key, (Boolean) value);
      break;
    case PREF_INT:
      edit.putInt(key, (Integer) value);
      break;
    case PREF_STRING_SET:
      edit.putStringSet(key, new HashSet<>((Set<String>) value));
      break;
    case PREF_LONG:
      edit.putLong(key, (Long) value);
      break;
    default:
      edit.putString(key, (String) value);
      break;
    }
    edit.apply();
  }

  public static void removeValPrefs(Context ctx, String key) {
    getPrefs(ctx).edit().remove(key).apply();
  }

  /**
   * The logged-in user, or null when nobody is logged in.
   */
  public static User checkLogin(Context ctx) {
    return (User) getStorage(ctx).getSerializable(Constants.STORAGE_USER, null);
  }

  /*****************************************************************************
   * Logging and analytics
   *******************************************************************************/

  public static void logDebug(String tag, String msg) {
    Log.d(tag, String.valueOf(msg));
  }

  public static void logError(String msg) {
    Log.e(TAG, String.valueOf(msg));
  }

  public static void logError(String tag, String msg) {
    Log.e(tag, String.valueOf(msg));
  }

  /**
   * Keys and values are sent as text, whatever the map holds.
   */
  public static void analytics(Context ctx, Events event, ArrayMap<?, ?> params) {
    ArrayMap<String, String> values = new ArrayMap<>();
    for (int i = 0; params != null && i < params.size(); i++) {
      values.put(String.valueOf(params.keyAt(i)), String.valueOf(params.valueAt(i)));
    }
    Analytics.getInstance().onEvent(ctx, event, values);
  }

  public static void eventHome(Context ctx) {
    analytics(ctx, Events.EVENT_HOME_OPEN, null);
  }

  /*****************************************************************************
   * Alerts and language
   *******************************************************************************/

  /**
   * Single-button alert with the copy of the given string key. reqCode reaches the host's
   * listener through AlertDialog.getRequestCode.
   */
  public static void showAlertSimple(Context ctx, int message, FragmentManager manager, int reqCode) {
    try {
      AlertDialog.get(ctx.getString(message), reqCode, AlertDialog.TYPE_SINGLE_BUTTON).show(manager, "");
    } catch (Exception e) {
      logError("Error Dialog", e.toString());
    }
  }

  /**
   * The text is looked up as a copy key first, as AlertDialog does with its message.
   */
  public static void toast(Context ctx, String text, int duration) {
    Toast.makeText(ctx, LanguageLoader.getInstance().get(text), duration).show();
  }

  /**
   * Same as AbstractActivity.loadLanguage, for activities outside that hierarchy.
   */
  public static void loadLanguage(Activity activity) {
    if (!LanguageLoader.getInstance().isInitialized()) {
      String lang = (String) getValPrefs(activity, Constants.LANG, Constants.LANG_ES, PREF_STRING);
      LanguageLoader.getInstance().initializeSync(activity, lang, R.raw.spanish);
    }
  }

  public static void applyFontForToolbarTitle(Activity activity, Toolbar toolbar) {
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      View v = toolbar.getChildAt(i);
      if (v instanceof TextView && ((TextView) v).getText().equals(toolbar.getTitle())) {
        try {
          ((TextView) v).setTypeface(Typeface.createFromAsset(activity.getAssets(), "ArialNarrowBold.ttf"));
        } catch (Exception e) {
          logError(e.toString());
        }
        break;
      }
    }
  }

  /*****************************************************************************
   * Navigation and widget
   *******************************************************************************/

  public static void goToAddVehicle(Activity activity) {
    FlowController.startActivity(activity, FlowController.Activities.reg_car, false, null, false);
  }

  /**
   * Opens the account screen in glove box mode.
   */
  public static void goToCompleteGuantera(Activity activity) {
    Bundle extras = new Bundle();
    extras.putBoolean(Constants.FILL_GUANTERA, true);
    FlowController.startActivity(activity, FlowController.Activities.profile, false, extras, false);
  }

  /**
   * Asks every widget instance to redraw, e.g. after the default vehicle changed.
   */
  public static void updateWidget(Context ctx) {
    Intent intent = new Intent(ctx, AppWidget.class);
    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    int[] ids = AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, AppWidget.class));
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
    ctx.sendBroadcast(intent);
  }

  /*****************************************************************************
   * Sharing
   *******************************************************************************/

  public static boolean isAppAvailable(Context ctx, String packageName) {
    try {
      ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static void shareText(Activity activity, String text) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    activity.startActivity(Intent.createChooser(intent, null));
  }

  /**
   * The image goes through the media store; if it cannot be stored, only the text is shared.
   */
  public static void shareImage(Activity activity, String text, Bitmap image) {
    String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, TAG, null);
    if (path == null) {
      shareText(activity, text);
      return;
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("image/*");
    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
    intent.putExtra(Intent.EXTRA_TEXT, text);
    activity.startActivity(Intent.createChooser(intent, null));
  }

  /**
   * Loads the image at url and shares it with the text, or the text alone if the load fails.
   */
  public static void shareTo(final Activity activity, String url, final String text) {
    Glide.with(activity).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
      @Override
      public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        shareImage(activity, text, resource);
      }

      @Override
      public void onLoadFailed(Exception e, Drawable errorDrawable) {
        shareText(activity, text);
      }
    });
  }

  public static String urlEncode(String text) {
    try {
      return URLEncoder.encode(text, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      logError(e.toString());
      return "";
    }
  }

  /*****************************************************************************
   * Device
   *******************************************************************************/

  public static boolean checkLocationProviders(Context ctx) {
    LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  /**
   * Battery charge in percent. Without a battery state from the system it counts as full.
   */
  public static int getBatteryLevel(Context ctx) {
    Intent battery = ctx.getApplicationContext()
        .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (battery == null) {
      return 100;
    }
    int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    return level * 100 / scale;
  }

  public static String getDeviceInfo() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }

  /*****************************************************************************
   * Conversions
   *******************************************************************************/

  /**
   * Lowercase hex MD5 of the UTF-8 text, as the server expects passwords.
   */
  public static String MD5Digest(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
      StringBuilder sb = new StringBuilder();
      for (byte b : digest) {
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    } catch (Exception e) {
      logError(e.toString());
      return null;
    }
  }

  public static String dateToString(Date date, String format) {
    return new SimpleDateFormat(format, Locale.US).format(date);
  }

  /**
   * Alarm days ("26" = Monday and Friday, digits as Calendar.DAY_OF_WEEK) as copies joined by
   * ", ".
   */
  public static String getDays(String days, Context ctx) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; days != null && i < days.length(); i++) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(LanguageLoader.getInstance().get(ctx, DAYS[days.charAt(i) - '1']));
    }
    return sb.toString();
  }

  /**
   * Decodes a Google encoded polyline into its points.
   */
  public static ArrayList<LatLng> decodePoly(String encoded) {
    ArrayList<LatLng> poly = new ArrayList<>();
    int index = 0;
    int lat = 0;
    int lng = 0;
    while (index < encoded.length()) {
      int[] delta = new int[2];
      for (int k = 0; k < 2; k++) {
        int b;
        int shift = 0;
        int result = 0;
        do {
          b = encoded.charAt(index++) - 63;
          result |= (b & 0x1f) << shift;
          shift += 5;
        } while (b >= 0x20);
        delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
      }
      lat += delta[0];
      lng += delta[1];
      poly.add(new LatLng(lat / 1E5, lng / 1E5));
    }
    return poly;
  }

  /**
   * Plate formats of the country. Countries with states (type 3) get the same list, since the
   * configuration holds no formats per state.
   */
  public static List<ObjetoFilter> filter(Context ctx, int idCountry, int type, int idState) {
    List<ObjetoFilter> retVal = new ArrayList<>();
    List<? extends ObjetoFilter> formats = new UtilsLoader(ctx).getFormats(idCountry);
    if (formats != null) {
      retVal.addAll(formats);
    }
    return retVal;
  }

  /**
   * Models of the brand whose type is the given vehicle type id.
   */
  public static List<ObjetoFilter> filterModel(int idBrand, int idType, ArrayList<Brand> brands) {
    List<ObjetoFilter> retVal = new ArrayList<>();
    for (Brand brand : brands) {
      if (brand.getIdBrand() == idBrand && brand.getModel() != null) {
        for (Model model : brand.getModel()) {
          if (String.valueOf(idType).equals(model.getType())) {
            retVal.add(model);
          }
        }
      }
    }
    return retVal;
  }

  /*****************************************************************************
   * Levels
   *******************************************************************************/

  /**
   * Drawable named prefix + two-digit number (avatares_wazy_01 ...), or def when there is none.
   */
  private static int getDrawable(String prefix, int number, int def) {
    try {
      return R.drawable.class.getField(String.format(Locale.US, "%s%02d", prefix, number)).getInt(null);
    } catch (Exception e) {
      return def;
    }
  }

  public static int getLevelRank(int idLevel) {
    return getDrawable("avatares_wazy_", idLevel, R.drawable.avatares_wazy_01);
  }

  public static int getLevelRoad(int roadImage) {
    return getDrawable("img_road_", roadImage, R.drawable.img_road_01);
  }

  public static Drawable getLevelResHeaderMenu(Context ctx, int idLevel) {
    return ContextCompat.getDrawable(ctx, getLevelRank(idLevel));
  }

  public static Drawable getLevelResPoi(Context ctx, int idLevel) {
    return ContextCompat.getDrawable(ctx, getLevelRank(idLevel));
  }

  /**
   * Compares dotted versions part by part as numbers, so "4.0.10" comes after "4.0.2". A missing
   * part counts as 0, and a part's letters are ignored.
   */
  public static int compareVersions(String a, String b) {
    String[] pa = a.split("\\.");
    String[] pb = b.split("\\.");
    for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
      long x = versionPart(pa, i);
      long y = versionPart(pb, i);
      if (x != y) return x < y ? -1 : 1;
    }
    return 0;
  }

  private static long versionPart(String[] parts, int i) {
    if (i >= parts.length) return 0;
    String digits = parts[i].replaceAll("\\D", "");
    return digits.isEmpty() ? 0 : Long.parseLong(digits);
  }
}
