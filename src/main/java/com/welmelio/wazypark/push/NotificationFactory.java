/*
 * Turns incoming push messages into in-app broadcasts or system notifications.
 * onGenerateNotification reads the title, the message, a JSON payload and a badge count from the
 * push extras, then passes them to checkAppVisibility. checkAppVisibility compares the payload's
 * event id and chat id with the chat type and chat id stored in preferences, and decides between a
 * LocalBroadcastManager broadcast to an open screen and a NotificationManager notification. For
 * non-chat events, setPositionAndEnumPosition writes the route into mPosition and mEnumPosition,
 * and each caller reads those two fields right after the call to fill the "extraNotif" and
 * "extraClass" extras. onGenerateNotification returns null on every path, so any notification
 * shown is posted by this class's own notify calls.
 */
package com.welmelio.wazypark.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.framework.library.language.LanguageLoader;
import com.google.gson.Gson;
import com.pushwoosh.internal.PushManagerImpl;
import com.pushwoosh.notification.AbsNotificationFactory;
import com.pushwoosh.notification.PushData;
import com.welmelio.wazypark.App;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.SplashActivity;
import com.welmelio.wazypark.model.PushObject;
import com.welmelio.wazypark.util.Common;

public class NotificationFactory extends AbsNotificationFactory {

    /**
     * The value under this key is parsed as JSON into a PushObject, and its event id chooses the
     * route in checkAppVisibility.
     */
    private static final String PUSH_TYPE = "u";
    /**
     * The notification title comes from the "header" extra and the message from the "title" extra.
     * Empty values fall back in onGenerateNotification.
     */
    private static final String PUSH_TITLE = "header";
    private static final String PUSH_MESSAGE = "title";
    /**
     * Only whether this key is present is checked; its value is never read. When it is present,
     * tapping the notification opens the store listing instead of the app.
     */
    private static final String PUSH_URL = "l";
    /**
     * These hold the route of the latest push. setPositionAndEnumPosition resets both to -1 and then
     * sets the fields each case assigns. For example, event 2 followed by event 1 leaves mPosition 0
     * with mEnumPosition -1.
     */
    private int mPosition = -1;
    private int mEnumPosition = -1;

    @Override
    public Notification onGenerateNotification(final PushData pushData) {
        final Context context = getContext();
        String title;
        String message;

        Bundle bnd = pushData.getExtras();

        // An empty extras bundle skips everything, so nothing is broadcast or shown.
        if(!bnd.isEmpty()) {
            title = bnd.getString(PUSH_TITLE);
            // An empty or missing "header" extra falls back to the app name.
            if(TextUtils.isEmpty(title)) title = context.getString(R.string.app_name);
            message = bnd.getString(PUSH_MESSAGE);
            // If "title" is empty, the "mp_message" extra is used when present; otherwise the
            // message stays empty or null.
            if (TextUtils.isEmpty(message) && pushData.getExtras().containsKey("mp_message")) message = pushData.getExtras().getString("mp_message");

            Gson gson = new Gson();
            // A missing "u" extra becomes the text "null" through String.valueOf, which Gson
            // parses to a null object, so the type stays "0".
            PushObject objectPush = gson.fromJson(String.valueOf(pushData.getExtras().get(PUSH_TYPE)), PushObject.class);
            String type = "0";
            // The default "0" lands in the switch's default branch, and setPositionAndEnumPosition
            // maps it to mPosition -1.
            if (objectPush != null && objectPush.getEventId() != null ) type = objectPush.getEventId();
            int badges = 0;
            // The badge may arrive as a string or a number; going through String.valueOf lets
            // parseInt handle both. For example "3" gives 3, which is later passed to
            // setBadgeNumber.
            if (pushData.getExtras().get("pw_badges") != null)
                badges = Integer.parseInt(String.valueOf(pushData.getExtras().get("pw_badges")));
            // The two branches differ only in the isPlayStore flag.
            if (pushData.getExtras().get(PUSH_URL) != null) {
                try {
                    checkAppVisibility(context, title, message, type, true, badges, objectPush);
                } catch (Exception e) {
                    // Any exception from routing, such as a non-numeric event id reaching
                    // parseInt, is logged here and no notification is produced.
                    Common.logDebug("Error createNotification", e.toString());
                }
            } else {
                try {
                    checkAppVisibility(context, title, message, type, false, badges, objectPush);
                } catch (Exception e) {
                    Common.logDebug("Error createNotification", e.toString());
                }
            }
        }

        return null;
    }

    @Override
    public void onPushReceived(PushData pushData) {
        // Only writes to standard output; no routing happens in this callback.
        System.out.println("RECEIVED");
    }

    @Override
    public void onPushHandle(Activity activity) {
        System.out.println("HANDLE");
    }

    /**
     * Reads which chat screen is open from preferences ("chatType" defaults to -1, "idChat" to
     * "-1") and picks the action for the event id.
     */
    private void checkAppVisibility(Context context, String title, String mensaje, String eventId,
                                    boolean isPlayStore, int badges, PushObject objectPush) {
        int tipoChat = ((Integer) Common.getValPrefs(context, "chatType", -1,
                2)).intValue();
        String idChat = (String) Common.getValPrefs(context, "idChat", "-1",
                3);
        // Events 37 to 42 are chat events. Chat type 10 pairs with the odd ids 37, 39 and 41, and
        // chat type 11 with the even ids 38, 40 and 42.
        switch (Integer.parseInt(eventId)) {
            case 37:
                // Chat ids are compared case-insensitively by upper-casing both sides.
                if (tipoChat == 10 && idChat.toUpperCase().equals(objectPush.getIdChat().toUpperCase())) {
                    updateChat(context, objectPush);
                } else if (tipoChat == 12) {
                    updateChat(context, objectPush);
                } else {
                    // getReserves() is passed as the status and ends up in the "notifMine" extra
                    // of the tap intent.
                    createChatNotification(context, title, mensaje, badges, App.isActivityVisible(), objectPush.getReserves());
                }
                break;
            case 38:
                if (tipoChat == 11 && idChat.toUpperCase().equals(objectPush.getIdChat().toUpperCase())) {
                    updateChat(context, objectPush);
                } else if (tipoChat == 12) {
                    updateChat(context, objectPush);
                } else {
                    createChatNotification(context, title, mensaje, badges, App.isActivityVisible(), objectPush.getReserves());
                }
                break;
            case 39:
                // There is no else here, so events 39 to 42 do nothing when the matching chat
                // isn't open.
                if (tipoChat == 10 && idChat.toUpperCase().equals(objectPush.getIdChat().toUpperCase())) {
                    updateHour(context);
                }
                break;
            case 40:
                if (tipoChat == 11 && idChat.toUpperCase().equals(objectPush.getIdChat().toUpperCase())) {
                    updateHour(context);
                }
                break;
            case 41:
                if (tipoChat == 10 && idChat.toUpperCase().equals(objectPush.getIdChat().toUpperCase())) {
                    updateHourLastConn(context, objectPush);
                }
                break;
            case 42:
                if (tipoChat == 11 && idChat.toUpperCase().equals(objectPush.getIdChat().toUpperCase())) {
                    updateHourLastConn(context, objectPush);
                }
                break;
            // All other events, including 0 and 43, come here: a broadcast if an activity is
            // visible, otherwise a system notification.
            default:
                if (App.isActivityVisible()) {
                    Intent i = new Intent("newNotification");
                    // This must run before mPosition and mEnumPosition are read below, because it
                    // resets them from the previous push.
                    setPositionAndEnumPosition(eventId);
                    i.putExtra("extraTitle", title);
                    i.putExtra("extraMensaje", mensaje);
                    i.putExtra("extraNotif", mPosition);
                    i.putExtra("extraClass", mEnumPosition);
                    // Only event 43 carries the whole PushObject; every other event sends just the
                    // title, message and route.
                    if(Integer.parseInt(eventId) == 43) {
                        i.putExtra("extraObject", objectPush);
                    }
                    // The broadcast goes only to receivers registered in this process through
                    // LocalBroadcastManager.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                } else {
                    createNotification(context, title, mensaje, eventId, isPlayStore, badges, objectPush);
                }
                break;
        }
    }

    private void updateChat(Context context, PushObject objectPush) {
        // Each chat update uses the "newChatNotification" action, and receivers tell the kinds
        // apart by "typeNotification": 1 carries the PushObject, 2 carries nothing and 3 carries
        // "lastConn".
        Intent i = new Intent("newChatNotification");
        i.putExtra("extraObject", objectPush);
        i.putExtra("typeNotification", 1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    private void updateHour(Context context) {
        Intent i = new Intent("newChatNotification");
        i.putExtra("typeNotification", 2);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    private void updateHourLastConn(Context context, PushObject objectPush) {
        Intent i = new Intent("newChatNotification");
        i.putExtra("typeNotification", 3);
        // The date from the payload goes out as "lastConn" for the open chat to display.
        i.putExtra("lastConn", objectPush.getDate());
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Sets the app badge, then posts an expandable notification whose tap either opens the store
     * or starts SplashActivity with the route extras.
     */
    private void createNotification(Context context, String title, String mensaje, String eventId,
                                    boolean isPlayStore, int badges, PushObject objectPush) {
        int color = ContextCompat.getColor(context, R.color.stats_light_green);
        PushManagerImpl.setBadgeNumber(context, badges);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder
                .setContentTitle(title)
                .setContentText(mensaje)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(1)
                .setColor(color)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(mensaje));
        // ic_notification is used from Lollipop on, and the launcher icon before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        else
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);

        Intent resultIntent;
        // Opens the store app by its market: URI when some activity can resolve it. Throwing here
        // sends the unresolved case into the catch, which falls back to the https store page.
        if (isPlayStore) {
            final String appPackageName = context.getPackageName();
            try {
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                if (resultIntent.resolveActivity(context.getPackageManager()) == null) throw new ActivityNotFoundException();
            } catch (ActivityNotFoundException anfe) {
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            }
        } else {
            // The tap intent carries the same extras keys as the in-app broadcast, so the same
            // routing works whether or not the app was open.
            resultIntent = new Intent(context, SplashActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            resultIntent.putExtra("extraTitle", title);
            resultIntent.putExtra("extraMensaje", mensaje);
            setPositionAndEnumPosition(eventId);
            resultIntent.putExtra("extraNotif", mPosition);
            resultIntent.putExtra("extraClass", mEnumPosition);
            if(Integer.parseInt(eventId) == 43) {
                resultIntent.putExtra("extraObject", objectPush);
            }
        }
        // Extras are not part of PendingIntent matching, so a changing request code keeps each
        // notification's PendingIntent apart from earlier ones. FLAG_UPDATE_CURRENT replaces
        // extras only when the codes match.
        PendingIntent notifyIntent =
                PendingIntent.getActivity(context, (int) SystemClock.currentThreadTimeMillis(), resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(notifyIntent);
        // The id is the wall-clock time cut to an int, so each call normally adds a new
        // notification rather than replacing one.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }

    // Maps the push event id to the screen (mPosition) and sub-screen (mEnumPosition) to open.
    private void setPositionAndEnumPosition(String eventId) {
        // A null id, or an id with no case such as 34 or 36, leaves both fields at -1.
        mPosition = -1;
        mEnumPosition = -1;
        if (eventId != null) {
            switch (Integer.parseInt(eventId)) {
                case 0:
                    mPosition = -1;
                    break;
                case 1:
                    mPosition = 0;
                    break;
                case 2:
                    mPosition = 2;
                    mEnumPosition = 0;
                    break;
                case 3:
                    mPosition = -4;
                    break;
                case 4:
                    mPosition = 2;
                    mEnumPosition = 10;
                    break;
                case 5:
                    mPosition = 6;
                    break;
                case 6:
                    mPosition = 20;
                    break;
                case 7:
                    mPosition = 20;
                    mEnumPosition = 21;
                    break;
                case 8:
                    mPosition = 20;
                    mEnumPosition = 23;
                    break;
                case 9:
                    mPosition = 20;
                    mEnumPosition = 24;
                    break;
                case 10:
                    mPosition = -1;
                    break;
                case 11:
                    mPosition = 6;
                    break;
                case 12:
                    mPosition = 6;
                    break;
                case 13:
                    mPosition = 2;
                    mEnumPosition = 3;
                    break;
                case 14:
                    mPosition = 2;
                    mEnumPosition = 4;
                    break;
                case 15:
                    mPosition = 2;
                    mEnumPosition = 2;
                    break;
                case 16:
                    mPosition = 2;
                    mEnumPosition = 1;
                    break;
                case 17:
                    mPosition = 2;
                    mEnumPosition = 5;
                    break;
                case 18:
                // Events 18 and 21 share a route, as do 20 and 23 below.
                case 21:
                    mPosition = 2;
                    mEnumPosition = 6;
                    break;
                case 19:
                    mPosition = 2;
                    mEnumPosition = 11;
                    break;
                case 20:
                case 23:
                    mPosition = 2;
                    mEnumPosition = 12;
                    break;
                case 22:
                    mPosition = 2;
                    mEnumPosition = 18;
                    break;
                case 24:
                    mPosition = 2;
                    mEnumPosition = 19;
                    break;
                case 25:
                    mPosition = 2;
                    mEnumPosition = 15;
                    break;
                case 26:
                    mPosition = 2;
                    mEnumPosition = 20;
                    break;
                case 27:
                    mPosition = 2;
                    mEnumPosition = 21;
                    break;
                case 28:
                    mPosition = 2;
                    mEnumPosition = 23;
                    break;
                case 29:
                    mPosition = 2;
                    mEnumPosition = 30;
                    break;
                case 30:
                    mPosition = 2;
                    mEnumPosition = 24;
                    break;
                case 31:
                    mPosition = 2;
                    mEnumPosition = 25;
                    break;
                case 32:
                    mPosition = 2;
                    mEnumPosition = 28;
                    break;
                case 33:
                    mPosition = 2;
                    mEnumPosition = 29;
                    break;
                // createChatNotification always asks for this case, giving mPosition 1 and
                // mEnumPosition 3.
                case 35:
                    mPosition = 1;
                    mEnumPosition = 3;
                    break;
                // Event 43 opens screen 0 and leaves mEnumPosition at -1. Its PushObject is
                // attached separately by the callers.
                case 43:
                    mPosition = 0;
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Keeps a running count of chat messages in preferences and posts them all under one fixed
     * notification id, so each new chat push replaces the previous notification.
     */
    private void createChatNotification(Context context, String title, String mensaje, int badges,
                                        boolean isInForeground, int status) {
        int color = ContextCompat.getColor(context, R.color.stats_light_green);
        PushManagerImpl.setBadgeNumber(context, badges);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder
                .setContentTitle(title)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(1)
                .setColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }

        // Counts the chat notifications already posted, read before this call increments it.
        int numMessages = ((Integer) Common.getValPrefs(context, "numMessages", 0,
                2)).intValue();

        // Sets the "updates" flag to true on every chat notification.
        Common.putValPrefs(context, "updates", true, 1);

        // The first message shows its own text, and later ones show a count.
        if (numMessages == 0) {
            notificationBuilder
                    .setContentText(mensaje)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(mensaje));
        } else {
            // The localized template is formatted with the new total. For example, a stored count
            // of 2 is formatted as 3.
            String msg = String.format(LanguageLoader.getInstance().get(context.getString(R.string.new_chat_mesagge_android)), numMessages + 1);
            // If the formatted text equals the raw resource string, the generic new_messages text
            // is shown instead and the total is set as the notification number.
            if (msg.equals(context.getString(R.string.new_chat_mesagge_android))) {
                msg = context.getString(R.string.new_messages);
                notificationBuilder.setNumber(numMessages + 1);
            }
            notificationBuilder
                    .setContentText(msg)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(msg));
        }

        // Stores the incremented count, for example 0 becomes 1, so the next chat push takes the
        // count branch and shows 2.
        Common.putValPrefs(context, "numMessages", Integer.valueOf(numMessages + 1),
                2);

        Intent resultIntent;
        // SplashActivity opens when no activity is visible, and MainActivity opens when the app is
        // in the foreground.
        if (!isInForeground)
            resultIntent = new Intent(context, SplashActivity.class);
        else {
            resultIntent = new Intent(context, MainActivity.class);
        }
        // The extras use the same keys as createNotification, but the route is always the fixed
        // chat route.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("extraTitle", title);
        resultIntent.putExtra("extraMensaje", mensaje);
        setPositionAndEnumPosition("35");
        resultIntent.putExtra("extraNotif", mPosition);
        resultIntent.putExtra("extraClass", mEnumPosition);
        resultIntent.putExtra("notifMine", status);
        PendingIntent notifyIntent =
                PendingIntent.getActivity(context, (int) SystemClock.currentThreadTimeMillis(), resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(notifyIntent);
        Notification notification = notificationBuilder.build();
        // A fixed id makes the system replace the previous chat notification, while the count text
        // reports how many messages arrived.
        int id = 2016010987;
        notificationManager.notify(id, notification);
    }
}
