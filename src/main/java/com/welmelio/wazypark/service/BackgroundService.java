/*
 * Tracks GPS fixes in a foreground service and posts an unpark prompt when the car seems to start
 * moving after a stop. onCreate builds the PositionHelper and registers the one GPS listener, and
 * onStartCommand then pins the service to a persistent notification. Each fix from a logged-in
 * user that carries speed is appended to the helper's history. A fix above 20 km/h, when no stored
 * fix is above 20 km/h, starts a backward search for a stored fix under 6 km/h. Its index goes
 * into mLastLocation and into storage as positionToUnpark before makeNotif may run, and onDestroy
 * unregisters the listener.
 */
package com.welmelio.wazypark.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.SplashActivity;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.model.HistoricPosition;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.receiver.UnparkReceiver;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.PositionHelper;

import java.util.ArrayList;

/**
 * Servicio de seguimiento de ubicación en segundo plano
 *
 */
public class BackgroundService extends Service {

    private static final String TAG = "wazypark";
    /**
     * NOTIFICATION_ID belongs to the foreground notice. NOTIFICATION_ID2 is public because the
     * geofence service posts under it too, so unpark and park prompts replace one another.
     */
    private static final int NOTIFICATION_ID = 342184;
    public static final int NOTIFICATION_ID2 = 3421842;
    /**
     * At most one fix every 10000 ms; a minimum distance of 0 metres means movement never filters
     * out updates.
     */
    private static final int LOCATION_INTERVAL = 10000;
    private static final float LOCATION_DISTANCE = 0f;
    private LocationManager mLocationManager = null;
    private PositionHelper mHelper;
    /**
     * Index into the helper's history of the slow fix chosen as the unpark spot, with -1 meaning
     * none found yet. Nothing in this class sets it back to -1, so once a search succeeds the
     * notification gate stays open.
     */
    int mLastLocation = -1;

    private class LocationListener implements android.location.LocationListener {

        public LocationListener(String provider) {
            Common.logDebug(TAG, "LocationListener " + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // The user is read from storage on every fix, so after logout fixes are neither
            // checked nor recorded.
            User user = (User) Common.getStorage(getApplicationContext()).getSerializable("storage_user", null);
            Common.logDebug(TAG, "onLocationChanged: " + location + " with speed: " + (location.getSpeed() * 3.6));
            // Solo con sesión iniciada y velocidad disponible
            if (user != null && location.hasSpeed()) {
                // getSpeed is in m/s, and multiplying by 3.6 gives km/h. For example, 6 m/s
                // becomes 21.6 km/h, which passes the 20 km/h threshold.
                if ((location.getSpeed() * 3.6) > 20) {
                    //Obtenemos las posiciones guardadas
                    ArrayList<HistoricPosition> positions = mHelper.getPositions();
                    // With no stored history there is nothing to search, so the first recorded fix
                    // can never prompt; it is still appended below.
                    if (positions != null && !positions.isEmpty()) {
                        //Buscamos si alguna posición guardada supera los 20 km/h, pues si es así inhibimos
                        boolean have25 = false;
                        // Stops at the first stored speed above 20. The current fix is appended
                        // only after this check, so the first fast fix after slow ones can notify.
                        // Once stored, it suppresses later fast fixes for as long as the helper
                        // still returns it.
                        for (int i = 0; !have25 && i < positions.size(); i++) {
                            HistoricPosition p = positions.get(i);
                            if (p.getSpeed() > 20) {
                                have25 = true;
                            }
                        }
                        if (!have25) {
                            int bt = Common.getStorage(getApplicationContext()).getInt("bluetoothActive", -1);
                            // Updates mLastLocation only when some stored fix is under 6 km/h;
                            // otherwise the previous index stays.
                            searchPositionToUnpark(positions);
                            if (mLastLocation != -1) {
                                // If no bluetoothActive value is stored (-1), notify at once.
                                // Otherwise notify only when checkBt finds an adapter that is
                                // switched off.
                                if (bt == -1) {
                                    makeNotif();
                                }else{
                                    //Si el BT no está activo creamos la notificación
                                    if (checkBt()) {
                                        makeNotif();
                                    }
                                }
                            }
                        }
                    }

                }
                //Agregamos la posición a las encontradas
                addPosition(location);
            }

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
     * One GPS listener, used by index in onCreate and iterated in onDestroy.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER) //We use only GPS
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Only started, never bound; returning null refuses binding.
        return null;
    }

    /**
     * Servicio que se construye en primera instancia permitiendo crear la notificación de foreground
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Common.logDebug(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        //Cargamos el idionma
        initLang();
        //Creamos la notificación
        Intent i = new Intent(this, SplashActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity on top of the task instead
        // of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0, i, 0);
        int color = ContextCompat.getColor(this, R.color.stats_light_green);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // A zero-length vibration pattern and a null sound keep this persistent notice quiet,
        // unlike the unpark prompt, which uses DEFAULT_ALL.
        builder.setContentTitle("wazypark")
                .setContentText(LanguageLoader.getInstance().get(getString(R.string.background_location)))
                .setAutoCancel(true)
                .setVibrate(new long[]{0L})
                .setSound(null)
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(color)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(LanguageLoader.getInstance().get(getString(R.string.background_location))));
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.ic_notification);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        builder.setLargeIcon(icon);
        builder.setContentIntent(pendIntent);
        Notification notice = builder.build();
        // FLAG_NO_CLEAR keeps the notice through a clear-all.
        notice.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(NOTIFICATION_ID, notice);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-registers GPS updates.
        return Service.START_STICKY;
    }

    /**
     * Inicializamos el lenguaje dentro de la aplicación.
     */
    private void initLang() {
        // The preferred language defaults to es_ES and is applied only if LanguageLoader is not
        // yet initialized. A later preference change is ignored until the loader resets.
        String language = (String) Common.getValPrefs(this, "lenguaje",
                "es_ES", 3);
        if (!LanguageLoader.getInstance().isInitialized()) {
            LanguageLoader.getInstance().initializeSync(this, language,
                    R.raw.spanish);
        }
    }


    @Override
    public void onCreate() {
        Common.logDebug(TAG, "onCreate");
        // The helper must exist before updates are requested, because every callback reads and
        // writes it.
        mHelper = new PositionHelper(this);
        initializeLocationManager();
        try {
            // If permission is missing, the SecurityException is logged and the service keeps
            // running without fixes. A device without a GPS provider raises
            // IllegalArgumentException instead.
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (java.lang.SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "gps provider does not exist " + ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        Common.logDebug(TAG, "onDestroy");
        super.onDestroy();
        // The manager is null only if onCreate never set it, and then there is nothing to
        // unregister.
        if (mLocationManager != null) {
            for (LocationListener mLocationListener : mLocationListeners) {
                try {
                    // Removal is attempted only while fine or coarse location is granted.
                    // Otherwise a toast asks for the permission and the listener is not removed.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        //Requerimos el permiso si no lo tenemos activo
                        Common.toast(this, getString(R.string.active_loc_permission), Toast.LENGTH_LONG);
                    } else {
                        mLocationManager.removeUpdates(mLocationListener);
                    }
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    private void initializeLocationManager() {
        Common.logDebug(TAG, "initializeLocationManager");
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Buscamos la última posición con velocidad inferior a 6km/h
     */
    private void searchPositionToUnpark(ArrayList<HistoricPosition> positions) {
        // Walks from the end of the list backward and stops at the first speed under 6. For
        // example, speeds [3, 15, 4, 18] check index 3 (18), then index 2 (4), so mLastLocation
        // becomes 2 and is stored.
        int i = positions.size() - 1;

        boolean found = false;
        while (i != -1 && !found) {
            Common.logDebug(TAG, "onLocationChanged: " + positions.get(i).toString());
            if (positions.get(i).getSpeed() < 6) {
                found = true;
                mLastLocation = i;
                Common.logDebug(TAG, "POSITION!!!!: " + mLastLocation);
                Common.getStorage(BackgroundService.this).putInt("positionToUnpark", mLastLocation);
            }
            i--;
        }
    }

    /**
     * Comprobamos si el BT está activo
     *
     * @return true en caso afirmativo al no estar activo
     */
    private boolean checkBt() {
        // Returns true only when the device has an adapter and it is off. Devices without
        // Bluetooth return false, so they get no prompt when a preference is stored.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return ((mBluetoothAdapter != null) && (!mBluetoothAdapter.isEnabled()));
    }

    /**
     * Agregamos la posición a las encontradas.
     */
    private void addPosition(Location loc) {
        HistoricPosition p = new HistoricPosition();
        // The km/h value is truncated to an int, so 5.5 m/s (19.8 km/h) is stored as 19.
        // Coordinates are narrowed to float.
        p.setSpeed((int) (loc.getSpeed() * 3.6));
        p.setLat((float) loc.getLatitude());
        p.setLng((float) loc.getLongitude());
        mHelper.addPosition(p);
    }

    /**
     * Mostramos la notificación para desaparcar y registramos el evento
     */
    private void makeNotif() {
        // Strings below go through LanguageLoader, so it must be loaded even when the service was
        // restarted without onStartCommand's setup.
        initLang();
        User user = (User) Common.getStorage(this).getSerializable("storage_user", null);
        if (user != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            // The analytics event, with an empty parameter map, is sent only for a stored user.
            Common.analytics(this, Events.EVENT_GPS_POPUP, map);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, UnparkReceiver.class);
        intent.setAction("unpark");
        // Both broadcasts use request code 0 but different actions, so they resolve to distinct
        // PendingIntents.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        Intent intentC = new Intent(this, UnparkReceiver.class);
        intentC.setAction("cancel");
        PendingIntent pIntentC = PendingIntent.getBroadcast(this, 0, intentC, 0);
        int color = ContextCompat.getColor(this, R.color.stats_light_green);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("wazypark")
                .setContentText(LanguageLoader.getInstance().get(getString(R.string.have_parked)))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(color)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(LanguageLoader.getInstance().get(getString(R.string.have_parked))));
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.ic_notification);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        // Tapping the body and the unpark button both fire the unpark broadcast. Posting under
        // NOTIFICATION_ID2 replaces any earlier prompt with that ID.
        builder.setContentIntent(pIntent)
                .addAction(R.drawable.ic_unparking, LanguageLoader.getInstance().get(getString(R.string.unpark)), pIntent)
                .addAction(R.drawable.ic_close, LanguageLoader.getInstance().get(getString(R.string.conn_cancel)), pIntentC);
        // Add as notification
        notificationManager.notify(NOTIFICATION_ID2, builder.build());
    }

}
