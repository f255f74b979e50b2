/*
 * Handles geofence transition intents from Google Play services on the IntentService worker thread
 * and turns them into park or unpark prompts. onHandleIntent decodes the GeofencingEvent and logs
 * errors through GeofenceErrorMessages. It sends enter to sendParkNotification and exit to
 * sendUnParkNotification, logging a summary from getGeofenceTransitionDetails. Both prompts load
 * the language through initLang, record an analytics event for a stored user, and post under
 * BackgroundService.NOTIFICATION_ID2, so each replaces any earlier prompt from either service.
 * Their buttons broadcast park, unpark or cancel to ParkGeofenceReceiver.
 */
package com.welmelio.wazypark.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.receiver.ParkGeofenceReceiver;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Geofenece service
 *
 */

public class GeofenceTransitionsIntentService extends IntentService {
    protected static final String TAG = "GeofenceTransitionsIS";
    public GeofenceTransitionsIntentService() {
        // The string names the worker thread that runs onHandleIntent one intent at a time.
        super("GeofenceTransitionsIS");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(android.content.Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error carries no usable transition, so only the error code is logged.
        if(!geofencingEvent.hasError()) {
            //Obtiene los tipos de transición
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            //Método que obtiene el geofence que ha generado el evento
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            //Obtenemos los detalles del triggers
            String geofenceTransitionDetails = this.getGeofenceTransitionDetails(this, geofenceTransition, triggeringGeofences);
            //Comprobamos la transición
            if(geofenceTransition == 1) {//ENTER =1
                // Transition 1 raises the park prompt, and the summary built above is logged
                // afterward.
                sendParkNotification();
                Log.i(TAG, geofenceTransitionDetails);
            } else if(geofenceTransition == 2) {//EXIT = 2
                // Transition 2 raises the unpark prompt.
                sendUnParkNotification();
                Log.i(TAG, geofenceTransitionDetails);
            } else {
                // Any other transition value is formatted into the invalid-type message and logged
                // without a notification.
                Log.e(TAG, this.getString(R.string.geofence_transition_invalid_type, new Object[]{Integer.valueOf(geofenceTransition)}));
            }
        } else {
            String errorMessage = GeofenceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
        }

    }

    /**
     * Construye el texto con la transición y los identificadores de los geofences
     */
    private String getGeofenceTransitionDetails(Context context, int geofenceTransition, List<Geofence> triggeringGeofences) {
        // Builds the transition label followed by the request IDs. For IDs a and b this gives the
        // label, then ": a, b". With no triggering geofences the text ends in ": ".
        String geofenceTransitionString = getTransitionString(geofenceTransition);
        ArrayList triggeringGeofencesIdsList = new ArrayList();
        Iterator<Geofence> iterator = triggeringGeofences.iterator();
        while(iterator.hasNext()) {
            Geofence geofence = iterator.next();
            triggeringGeofencesIdsList.add(geofence.getRequestId());
        }
        String triggeringGeofencesIdsString = TextUtils.join(", ", triggeringGeofencesIdsList);
        return geofenceTransitionString + ": " + triggeringGeofencesIdsString;
    }

    /**
     * Notificación para aparcar al entrar en el geofence
     */
    private void sendParkNotification() {
        // The language must be loaded before any string below is resolved through LanguageLoader.
        initLang();
        User user = (User) Common.getStorage(this).getSerializable("storage_user", null);
        if (user != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            Common.analytics(this, Events.EVENT_GPS_POPUP, map);
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        Intent intent = new Intent(this, ParkGeofenceReceiver.class);
        intent.setAction("park");
        // The park and cancel broadcasts share request code 0, but their actions differ, so they
        // stay separate PendingIntents.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        Intent intentC = new Intent(this, ParkGeofenceReceiver.class);
        intentC.setAction("cancel");
        PendingIntent pIntentC = PendingIntent.getBroadcast(this, 0, intentC, 0);
        int color = ContextCompat.getColor(this, R.color.stats_light_green);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // The confirm button reuses the park intent, so it behaves the same as tapping the
        // notification body.
        NotificationCompat.Action actionP = new NotificationCompat.Action(R.drawable.ic_park, LanguageLoader.getInstance().get(getString(R.string.s_yes)), pIntent);
        NotificationCompat.Action actionC = new NotificationCompat.Action(R.drawable.ic_close, LanguageLoader.getInstance().get(getString(R.string.conn_cancel)), pIntentC);
        // Both prompts carry the same group key, and posting under NOTIFICATION_ID2 replaces the
        // BackgroundService unpark prompt or any earlier geofence prompt.
        builder.setContentTitle("wazypark")
                .setContentText(LanguageLoader.getInstance().get(getString(R.string.routes_parked)))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(color)
                .setGroup("wazypark")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(LanguageLoader.getInstance().get(getString(R.string.routes_parked))));
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.ic_notification);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        builder.setContentIntent(pIntent)
                .addAction(actionP)
                .addAction(actionC);
        // Add as notification
        notificationManager.notify(BackgroundService.NOTIFICATION_ID2, builder.build());
    }

    /**
     * Notificación para desaparcar al salir del geofence
     */
    private void sendUnParkNotification() {
        // Mirrors sendParkNotification but sends the unpark action and unparked text; the cancel
        // action is shared.
        initLang();

        User user = (User) Common.getStorage(this).getSerializable("storage_user", null);
        if (user != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            Common.analytics(this, Events.EVENT_GPS_POPUP, map);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        Intent intent = new Intent(this, ParkGeofenceReceiver.class);
        intent.setAction("unpark");
        // The unpark intent serves both the body tap and the confirm button.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        Intent intentC = new Intent(this, ParkGeofenceReceiver.class);
        intentC.setAction("cancel");
        PendingIntent pIntentC = PendingIntent.getBroadcast(this, 0, intentC, 0);
        int color = ContextCompat.getColor(this, R.color.stats_light_green);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        NotificationCompat.Action actionP = new NotificationCompat.Action(R.drawable.ic_unparking, LanguageLoader.getInstance().get(getString(R.string.s_yes)), pIntent);
        NotificationCompat.Action actionC = new NotificationCompat.Action(R.drawable.ic_close, LanguageLoader.getInstance().get(getString(R.string.conn_cancel)), pIntentC);

        builder.setContentTitle("wazypark")
                .setContentText(LanguageLoader.getInstance().get(getString(R.string.routes_unparked)))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(color)
                .setGroup("wazypark")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(LanguageLoader.getInstance().get(getString(R.string.routes_unparked))));
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.ic_notification);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        builder.setContentIntent(pIntent)
                .addAction(actionP)
                .addAction(actionC);
        // Add as notification
        notificationManager.notify(BackgroundService.NOTIFICATION_ID2, builder.build());
    }

    /**
     * Inicializamos el lenguaje dentro de la aplicación.
     */
    private void initLang() {
        // This copy of BackgroundService.initLang loads the stored language, default es_ES, only
        // on the first call in the process.
        String language = (String) Common.getValPrefs(this, "lenguaje", "es_ES", 3);
        if(!LanguageLoader.getInstance().isInitialized()) {
            LanguageLoader.getInstance().initializeSync(this, language, R.raw.spanish);
        }

    }

    /**
     * Maps 1 to the entered label and 2 to the exited label; every other value gets the
     * unknown-transition text.
     */
    private String getTransitionString(int transitionType) {
        String string;
        switch(transitionType) {
            case 1:
                string = this.getString(R.string.geofence_transition_entered);
                break;
            case 2:
                string = this.getString(R.string.geofence_transition_exited);
                break;
            default:
                string = this.getString(R.string.unknown_geofence_transition);
        }

        return string;
    }
}
