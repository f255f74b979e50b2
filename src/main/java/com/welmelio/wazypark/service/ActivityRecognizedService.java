/*
 * Consumes activity recognition results and decides from a persisted history when to start
 * LocationService. Each confident vehicle or on-foot/still detection adds a time-stamped label to
 * a string set stored in preferences. The set is trimmed to 15 entries, and its vehicle and
 * non-vehicle labels are counted. When a branch's threshold is met and 15 minutes have passed
 * since the last trigger, several steps follow. The trigger time and case are saved, the history
 * is emptied, and LocationService starts. A GPS listener stores each received location under a
 * park or unpark key chosen by the case.
 */
package com.welmelio.wazypark.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityRecognizedService extends IntentService {
    private static final String TAG = "wazypark";
    public static final int NOTIFICATION_ID2 = 3421842;
    /**
     * 0 until a trigger. It is set to 2 by the vehicle branch and 1 by the on-foot/still branch,
     * saved as caseActRec, and read by the listener to pick its storage key.
     */
    private int mCase = 0;
    private LocationManager mLocationManager = null;
    /**
     * Minimum time between GPS updates: 10 × 1000 ms, which is 10 seconds.
     */
    private static final int LOCATION_INTERVAL = 10 * 1000;
    /**
     * A minimum distance of 0 means updates are not held back by how far the device moved.
     */
    private static final float LOCATION_DISTANCE = 0;
    /**
     * A single listener, bound to the GPS provider, which getLocation registers.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER)
    };

    public ActivityRecognizedService(String name) {
        super(name);
    }

    /**
     * The no-argument constructor is the one the system calls when it instantiates the service.
     */
    public ActivityRecognizedService() {
        super("ActivityRecognizedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents that carry no recognition result are ignored.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            handleDetectedActivities(result.getProbableActivities());
        }
    }

    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {
        // Every probable activity in the result is handled in turn, so one result can add several
        // labels and pass through both branches.
        for (DetectedActivity activity : probableActivities) {
            switch (activity.getType()) {
                case DetectedActivity.IN_VEHICLE: {
                    // Confidence runs from 0 to 100; only detections at 75 or above are recorded.
                    if (activity.getConfidence() >= 75) {
                        Log.e("ActivityRecogition", "Activity: " + getActivityName(activity.getType()) + " " + activity.getConfidence());
                        // Obtiene las actividades almacenadas
                        Set<String> actividades = (Set<String>) Common.getValPrefs(ActivityRecognizedService.this, "actividades", new HashSet<String>(), 4);
                        // Agrega una nueva actividad
                        actividades.add(getDetectedActivity(activity.getType()));
                        // Drops the oldest entry, by the time in its label, once the set
                        // exceeds 15.
                        if (actividades.size() > 15) {
                            removeOldest(actividades);
                        }
                        // Labels containing VEHICLE count as vehicle entries; every other label
                        // counts as another activity.
                        int numOtrasAct = 0;
                        int numGPS = 0;
                        for (String elemts : actividades) {
                            if (elemts.contains("VEHICLE")) {
                                numGPS++;
                            } else
                                numOtrasAct++;
                        }
                        // The vehicle branch triggers with at least one vehicle label and two
                        // others. For example, {VEHICLE, STILL, WALKING} gives 1 and 2, which
                        // passes.
                        if (numGPS >= 1 && numOtrasAct >= 2) {
                            // The fallback is 960000 ms (16 minutes) before now. When nothing is
                            // stored, now minus that is 960000, above the 900000 ms (15 minute)
                            // gap, so the first check passes.
                            long valPers = Calendar.getInstance().getTimeInMillis() - 960000;
                            long apiNotif = (Long) Common.getValPrefs(ActivityRecognizedService.this, "lastNotifActReg", valPers, 5);
                            long now = Calendar.getInstance().getTimeInMillis();
                            // Both branches share lastNotifActReg, so together they trigger at
                            // most once every 15 minutes.
                            if (now - apiNotif >= 900000) {
                                Common.putValPrefs(ActivityRecognizedService.this, "lastNotifActReg", Calendar.getInstance().getTimeInMillis(), 5);
                                mCase = 2;
                                Common.putValPrefs(ActivityRecognizedService.this, "caseActRec", mCase, 2);
                                // Emptying and saving the history makes the next trigger count
                                // only new detections.
                                actividades.clear();
                                Common.putValPrefs(ActivityRecognizedService.this, "actividades", actividades, 4);
                                Intent intent2 = new Intent(this, LocationService.class);
                                startService(intent2);
                            }
                        }
                        // Saves the set after every accepted detection, whether or not a trigger
                        // happened.
                        Common.putValPrefs(ActivityRecognizedService.this, "actividades", actividades, 4);
                    }
                }
                break;
                case DetectedActivity.TILTING: {
                    Log.e("ActivityRecogition", "Tilting: " + activity.getConfidence());
                }
                break;
                case DetectedActivity.ON_FOOT:
                case DetectedActivity.WALKING:
                case DetectedActivity.RUNNING:
                case DetectedActivity.STILL: {
                    if (activity.getConfidence() >= 75) {
                        Log.e("ActivityRecogition", "Activity: " + getActivityName(activity.getType()) + " " + activity.getConfidence());
                        // Obtiene las actividades almacenadas
                        Set<String> actividades = (Set<String>) Common.getValPrefs(ActivityRecognizedService.this, "actividades", new HashSet<String>(), 4);
                        // Agrega una nueva actividad
                        actividades.add(getDetectedActivity(activity.getType()));
                        if (actividades.size() > 15) {
                            removeOldest(actividades);
                        }
                        int numOtrasAct = 0;
                        int numGPS = 0;
                        for (String elemts : actividades) {
                            if (elemts.contains("VEHICLE")) {
                                numGPS++;
                            } else
                                numOtrasAct++;
                        }
                        // The on-foot/still branch needs at least five non-vehicle labels as well
                        // as one vehicle label before it can trigger.
                        if (numOtrasAct >= 5 && numGPS >= 1) {
                            long valPers = Calendar.getInstance().getTimeInMillis() - 960000;
                            long apiNotif = (Long) Common.getValPrefs(ActivityRecognizedService.this, "lastNotifActReg", valPers, 5);
                            long now = Calendar.getInstance().getTimeInMillis();
                            if (now - apiNotif >= 900000) {
                                Common.putValPrefs(ActivityRecognizedService.this, "lastNotifActReg", Calendar.getInstance().getTimeInMillis(), 5);
                                mCase = 1;
                                Common.putValPrefs(ActivityRecognizedService.this, "caseActRec", mCase, 2);
                                actividades.clear();
                                Common.putValPrefs(ActivityRecognizedService.this, "actividades", actividades, 4);
                                Intent intent2 = new Intent(this, LocationService.class);
                                startService(intent2);
                            }
                        }
                        Common.putValPrefs(ActivityRecognizedService.this, "actividades", actividades, 4);
                    }
                }
                break;
                case DetectedActivity.UNKNOWN: {
                    Log.e("ActivityRecogition", "Unknown: " + activity.getConfidence());
                }
                break;
            }


        }

    }

    /**
     * Removes the entry with the earliest time in its label; labels without a time go first.
     */
    private static void removeOldest(Set<String> actividades) {
        // A strict less-than keeps the first label found when two share the same time.
        String oldest = null;
        long oldestTime = Long.MAX_VALUE;
        for (String act : actividades) {
            // Strips every non-digit, so "WALKING200" yields 200. Given {"VEHICLE100",
            // "WALKING200"}, VEHICLE100 is removed.
            String digits = act.replaceAll("\\D", "");
            // A label with no digits, such as "UNKNOWN", gets Long.MIN_VALUE and is therefore
            // always picked first.
            long time = digits.isEmpty() ? Long.MIN_VALUE : Long.parseLong(digits);
            if (oldest == null || time < oldestTime) {
                oldest = act;
                oldestTime = time;
            }
        }
        if (oldest != null) {
            actividades.remove(oldest);
        }
    }

    /**
     * Gives the log name for a type. IN_VEHICLE and any unlisted type map to an empty string.
     */
    public String getActivityName(int actType) {
        String actName = "";
        switch (actType) {
            case DetectedActivity.ON_BICYCLE:
                actName = "BIKE";
                break;
            case DetectedActivity.ON_FOOT:
                actName = "ON FOOT";
                break;
            case DetectedActivity.STILL:
                actName = "STILL";
                break;
            case DetectedActivity.WALKING:
                actName = "WALKING";
                break;

            case DetectedActivity.RUNNING:
                actName = "RUNNING";
                break;

        }
        return actName;
    }

    /**
     * Appends the current time in milliseconds to the type name, so repeated detections of one
     * type stay separate entries in the set. removeOldest later reads that time back.
     */
    public String getDetectedActivity(int detectedActivityType) {
        String detectedActivity = "";
        Calendar cal = Calendar.getInstance();

        switch (detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                detectedActivity = "VEHICLE" + cal.getTimeInMillis();
                break;
            case DetectedActivity.ON_BICYCLE:
                detectedActivity = "BIKE" + cal.getTimeInMillis();
                break;
            case DetectedActivity.ON_FOOT:
                detectedActivity = "ON FOOT" + cal.getTimeInMillis();
                break;
            case DetectedActivity.STILL:
                detectedActivity = "STILL" + cal.getTimeInMillis();
                break;
            // UNKNOWN carries no time, so it stays a single entry, and removeOldest treats it as
            // oldest.
            case DetectedActivity.UNKNOWN:
                detectedActivity = "UNKNOWN";
                break;
            case DetectedActivity.TILTING:
                detectedActivity = "TILTING" + cal.getTimeInMillis();
                break;
            case DetectedActivity.WALKING:
                detectedActivity = "WALKING" + cal.getTimeInMillis();
                break;
            case DetectedActivity.RUNNING:
                detectedActivity = "RUNNING" + cal.getTimeInMillis();
                break;
            default:
                detectedActivity = "NI IDEAAA";
                break;
        }
        return detectedActivity;
    }


    /**
     * Registers the GPS listener for updates at LOCATION_INTERVAL and LOCATION_DISTANCE. A missing
     * location permission raises SecurityException, and a missing GPS provider raises
     * IllegalArgumentException; both are logged and otherwise ignored.
     */
    private void getLocation() {
        initializeLocationManager();
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);

        } catch (java.lang.SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "gps provider does not exist " + ex.getMessage());
        }
    }

    private void initializeLocationManager() {
        Common.logDebug(TAG, "initializeLocationManager");
        // Fetches the system LocationManager once and reuses it on later calls.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private class LocationListener implements android.location.LocationListener {

        /**
         * Only logs the provider; the listener keeps no state of its own.
         */
        public LocationListener(String provider) {
            Common.logDebug(TAG, "LocationListener " + provider);

        }

        @Override
        public void onLocationChanged(Location location) {
            try {
                User user = (User) Common.getStorage(getApplicationContext()).getSerializable("storage_user", null);
                // getSpeed is in metres per second; multiplying by 3.6 logs km/h, so 10 m/s shows
                // as 36.
                Common.logDebug(TAG, "onLocationChanged: " + location + " with speed: " + location.getSpeed() * 3.6);
                // A location is stored only while a user is saved. Case 1 writes posActPark, and
                // any other case, including 0 before a trigger, writes posActUnpark.
                if (user != null) {
                    if (mCase == 1) {
                        Common.getStorage(getApplicationContext()).putParcelable("posActPark", location);
                    } else {
                        Common.getStorage(getApplicationContext()).putParcelable("posActUnpark", location);
                    }
                }
            } catch (Exception e) {
                Common.logError(e.toString());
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
}
