/*
 * Watches for one GPS fix and, depending on a stored mode, offers the user a park or unpark action
 * through a notification. onCreate registers the single listener in mLocationListeners for GPS
 * updates. The first fix reaches onLocationChanged, which checks the speed against the threshold
 * for the mode in the "caseActRec" preference, stores the fix and posts a notification. It then
 * removes the updates and stops the service, so each start handles at most one fix. Both
 * notifications use NOTIFICATION_ID2, so a newer one replaces an older one, and their buttons
 * broadcast to the park or unpark receiver.
 */
package com.welmelio.wazypark.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.receiver.ParkActRecReceiver;
import com.welmelio.wazypark.receiver.UnparkActRecReceiver;
import com.welmelio.wazypark.util.Common;

public class LocationService extends Service {

    private static final String TAG = "wazypark";
    private LocationManager mLocationManager = null;
    /**
     * Minimum time between GPS updates in milliseconds (10 s). With LOCATION_DISTANCE at 0, an
     * update is never held back by the distance moved.
     */
    private static final int LOCATION_INTERVAL = 10000;
    private static final float LOCATION_DISTANCE = 0f;

    /**
     * Returning null means clients cannot bind; the service is only started and then stops itself.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        Common.logDebug(TAG, "onCreate");
        // Must run before the request below, which dereferences mLocationManager.
        initializeLocationManager();
        try {
            // Only the GPS provider is requested, with the single listener in mLocationListeners.
            // A missing permission (SecurityException) or provider (IllegalArgumentException) is
            // logged and stops the service.
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
            stopSelf();
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "gps provider does not exist " + ex.getMessage());
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        Common.logDebug(TAG, "onDestroy");
        super.onDestroy();
        if (mLocationManager != null) {
            for (android.location.LocationListener mLocationListener : mLocationListeners) {
                try {
                    // Listeners are removed only while the fine or the coarse location permission
                    // is still granted. With neither, a long toast with the active_loc_permission
                    // string is shown and that listener stays registered.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Common.toast(this, getString(R.string.active_loc_permission), Toast.LENGTH_LONG);
                    }else{
                        mLocationManager.removeUpdates(mLocationListener);
                    }
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    /**
     * Fetches the system LocationManager once, from the application context; later calls keep the
     * existing instance.
     */
    private void initializeLocationManager() {
        Common.logDebug(TAG, "initializeLocationManager");
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }



    /**
     * Listener whose first fix decides and ends the whole service run; the provider argument is
     * only logged.
     */
    private class LocationListener implements android.location.LocationListener {

        public LocationListener(String provider) {
            Common.logDebug(TAG, "LocationListener " + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // The stored user gates the decision. Without one, nothing is stored or notified, but
            // the updates are still removed and the service stopped.
            User user = (User) Common.getStorage(getApplicationContext()).getSerializable("storage_user", null);
            Common.logDebug(TAG, "onLocationChanged: " + location + " with speed: " + location.getSpeed() * 3.6);
            if (user != null) {
                SharedPreferences settings = getSharedPreferences("preferences", MODE_PRIVATE);
                // Mode 1 tests for a slow fix and mode 2 for a fast one. The default 0, or any
                // other value, matches no case, so the fix is only logged.
                int caseActRec = settings.getInt("caseActRec", 0);
                // speed is in m/s; multiplied by 3.6 to compare in km/h
                switch(caseActRec){
                    case 1:
                        // A fix without a speed is ignored. Example: 2.5 m/s gives 9 km/h, which
                        // is under 10, so the fix is saved as "posActPark" and the park
                        // notification shown; 3 m/s gives 10.8 km/h and does nothing.
                        if (location.hasSpeed() && location.getSpeed() * 3.6 < 10) {
                            Common.getStorage(getApplicationContext()).putParcelable("posActPark", location);
                            makeNotifPark();
                        }
                        break;
                    case 2:
                        // The test is strictly above 15 km/h: 5 m/s gives 18 km/h and triggers the
                        // unpark notification, while 4 m/s gives 14.4 km/h and does not. Speeds
                        // from 10 to 15 km/h trigger neither mode.
                        if (location.hasSpeed() && location.getSpeed() * 3.6 > 15) {
                            Common.getStorage(getApplicationContext()).putParcelable("posActUnpark", location);
                            makeNotifUnPark();
                        }
                        break;
                }
            }
            // Runs whatever the outcome, so a run handles only its first fix; a later check needs
            // the service to be started again.
            if (mLocationManager != null) {
                for (android.location.LocationListener mLocationListener : mLocationListeners) {
                    try {
                        mLocationManager.removeUpdates(mLocationListener);
                    } catch (Exception ex) {
                        Log.i(TAG, "fail to remove location listners, ignore", ex);
                    }
                }
            }
            LocationService.this.stopSelf();
        }

        @Override
        public void onProviderDisabled(String provider) {
            Common.logDebug(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Common.logDebug(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Common.logDebug(TAG, "onStatusChanged: " + provider);
        }
    }

    /**
     * Initialized at construction, before onCreate runs, so onCreate can register element 0;
     * onDestroy and onLocationChanged remove every element.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER)
    };


    /**
     * Shared by both notification builders, so posting one replaces the other.
     */
    public static final int NOTIFICATION_ID2 = 3421842;

    private void makeNotifPark() {
        // Loads the language table before any LanguageLoader.get call below.
        initLang();
        User user = (User) Common.getStorage(this).getSerializable("storage_user", null);
        if (user != null) {
            Common.analytics(LocationService.this, Events.EVENT_GPS_POPUP, new ArrayMap<String, String>());
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        Intent intent = new Intent(this, ParkActRecReceiver.class);
        intent.setAction("park");
        // Both PendingIntents use request code 0 and the same receiver. Only the actions "park"
        // and "cancel" keep them distinct, so they are not merged into one.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        Intent intentC = new Intent(this, ParkActRecReceiver.class);
        intentC.setAction("cancel");
        PendingIntent pIntentC = PendingIntent.getBroadcast(this, 0, intentC, 0);
        int color = ContextCompat.getColor(this, R.color.stats_light_green);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Labels are resource strings passed through LanguageLoader for translation.
        NotificationCompat.Action actionP = new NotificationCompat.Action(R.drawable.ic_park, LanguageLoader.getInstance().get(getString(R.string.s_yes)), pIntent);
        NotificationCompat.Action actionC = new NotificationCompat.Action(R.drawable.ic_close, LanguageLoader.getInstance().get(getString(R.string.conn_cancel)), pIntentC);
        builder.setContentTitle(TAG)
                .setContentText(LanguageLoader.getInstance().get(getString(R.string.have_parked_2)))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(color)
                .setGroup("wazypark")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(LanguageLoader.getInstance().get(getString(R.string.have_parked_2))));
        // From API 21 on, the dedicated notification icon is used as the small icon; below that,
        // the launcher icon.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.ic_notification);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        // Tapping the notification body sends the same "park" broadcast as the yes button, and
        // setAutoCancel removes the notification after the tap.
        builder.setContentIntent(pIntent).addAction(actionP).addAction(actionC);
        notificationManager.notify(NOTIFICATION_ID2, builder.build());
    }

    /**
     * Initializes the LanguageLoader singleton synchronously with the "lenguaje" preference
     * (default "es_ES") and R.raw.spanish. An already initialized loader is left as it is, even if
     * the preference has changed since.
     */
    private void initLang(){
        String lang = (String) Common.getValPrefs(this, "lenguaje", "es_ES", 3);
        if (!LanguageLoader.getInstance().isInitialized()) {
            LanguageLoader.getInstance().initializeSync(this, lang, R.raw.spanish);
        }
    }

    /**
     * Built the same way as makeNotifPark, but the actions broadcast "unpark" and "cancel" to
     * UnparkActRecReceiver and the text comes from R.string.have_parked.
     */
    private void makeNotifUnPark() {
        initLang();
        User user = (User) Common.getStorage(this).getSerializable("storage_user", null);
        if (user != null) {
            Common.analytics(LocationService.this, Events.EVENT_GPS_POPUP, new ArrayMap<String, String>());
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        Intent intent = new Intent(this, UnparkActRecReceiver.class);
        intent.setAction("unpark");
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        Intent intentC = new Intent(this, UnparkActRecReceiver.class);
        intentC.setAction("cancel");
        PendingIntent pIntentC = PendingIntent.getBroadcast(this, 0, intentC, 0);
        int color = ContextCompat.getColor(this, R.color.stats_light_green);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        NotificationCompat.Action actionU = new NotificationCompat.Action(R.drawable.ic_unparking, LanguageLoader.getInstance().get(getString(R.string.unpark)), pIntent);
        NotificationCompat.Action actionC = new NotificationCompat.Action(R.drawable.ic_close, LanguageLoader.getInstance().get(getString(R.string.conn_cancel)), pIntentC);
        builder.setContentTitle(TAG)
                .setContentText(LanguageLoader.getInstance().get(getString(R.string.have_parked)))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(color)
                .setGroup("wazypark")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(LanguageLoader.getInstance().get(getString(R.string.have_parked))));
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.ic_notification);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        builder.setContentIntent(pIntent).addAction(actionU).addAction(actionC);
        notificationManager.notify(NOTIFICATION_ID2, builder.build());
    }
}
