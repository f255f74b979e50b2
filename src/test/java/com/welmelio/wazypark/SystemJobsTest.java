/*
 * Robolectric tests that drive the app through events the system delivers (push messages handed to
 * the push library, connectivity broadcasts, a scheduled job and boot completion) and check the
 * dialogs, notifications, local broadcasts, stored preferences and server state that follow. Each
 * test starts from the device reset by freshDevice and signs in its own account. It then fires
 * events in order and runs the main looper with AppRun.run so queued work finishes before
 * asserting. The helpers build push bundles, read posted notifications and the intents they open,
 * collect chat broadcasts, switch the shadowed network and poll until the pending car park exit
 * clears.
 */
package com.welmelio.wazypark;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognition;
import com.pushwoosh.internal.PushManagerImpl;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.SplashActivity;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.model.BluetoothDevice;
import com.welmelio.wazypark.service.NetworkJobService;
import com.welmelio.wazypark.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static com.welmelio.wazypark.AutoParkJobsTest.APP;
import static com.welmelio.wazypark.AppRun.call;
import static com.welmelio.wazypark.AutoParkJobsTest.inDialog;
import static com.welmelio.wazypark.AutoParkJobsTest.registerCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    /**
     * Reuses the reset of AutoParkJobsTest, so every test here starts from the same empty device
     * state as those tests.
     */
    @Before
    public void freshDevice() {
        new AutoParkJobsTest().freshDevice();
    }

    /**
     * Builds the extras of a push as the push library delivers them: "title" holds the text that
     * is shown, and "u" holds the JSON payload, whose eventId picks how the app handles the push.
     */
    private static Bundle push(String header, String text, String u) {
        Bundle b = new Bundle();
        b.putString("header", header);
        b.putString("title", text);
        b.putString("u", u);
        return b;
    }

    /**
     * Reads every notification posted so far from the shadowed notification manager; they pile up
     * across a test, so counts include earlier pushes.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The intent inside a notification's content PendingIntent, which is what tapping the
     * notification would start.
     */
    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Collects the live updates the app broadcasts to an open chat. */
    private static List<Intent> chatUpdates() {
        // The receiver fills the list as broadcasts arrive, so callers read it only after running
        // the looper; the receiver is never unregistered and keeps collecting until the test ends.
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(APP).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("newChatNotification"));
        return got;
    }

    @Test
    public void pushesBecomeInAppDialogsOrNotifications() throws Exception {
        AppRun.signIn("j10push");
        MainActivity main = (MainActivity) AppRun.launch();
        // the app is on screen: the push shows in a dialog
        PushManagerImpl.deliverPush(APP, push("Novedades", "Hay nuevas plazas cerca", "{\"eventId\":\"5\"}"));
        // Running 500 ms of looper time lets the dialog be posted before it is read.
        AppRun.run(500);
        assertTrue(AppRun.dialog().contains("Hay nuevas plazas cerca"));
        // in the background: a notification that opens the app where the push points
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        PushManagerImpl.deliverPush(APP, push("Seguros", "Compara tu seguro", "{\"eventId\":\"2\"}"));
        // Index 0 is the only notification at this point, because the earlier push became a
        // dialog.
        Notification n = notifications().get(0);
        assertEquals("Compara tu seguro", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = opens(n);
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // The default of -9 makes a missing extra fail rather than match 0; the push's eventId 2
        // is expected back as extraNotif.
        assertEquals(2, open.getIntExtra("extraNotif", -9));
        assertEquals(0, open.getIntExtra("extraClass", -9));
        // key "l" opens the store page instead, on the web where no store app is installed
        Bundle store = push("", "Nueva version", "{\"eventId\":\"1\"}");
        store.putString("l", "1");
        PushManagerImpl.deliverPush(APP, store);
        boolean toStore = false;
        // Every notification is checked because the store push comes after the earlier one; one
        // that points at the store's web page is enough.
        for (Notification each : notifications()) {
            toStore |= String.valueOf(opens(each).getData()).equals("https://play.google.com/store/apps/details?id=com.welmelio.wazypark");
        }
        assertTrue(toStore);
    }

    @Test
    public void chatPushesUpdateTheOpenChatOrNotify() throws Exception {
        AppRun.signIn("j10chat");
        AppRun.launch();
        PushManagerImpl.setBadgeNumber(APP, 0);
        List<Intent> updates = chatUpdates();
        // the chat the push is about is open: it is updated live
        Common.putValPrefs(APP, "chatType", 10, 2);
        Common.putValPrefs(APP, "idChat", "abc", 3);
        PushManagerImpl.deliverPush(APP, push("Chat", "Hola", "{\"eventId\":\"37\",\"idChat\":\"ABC\",\"message\":\"Hola\"}"));
        PushManagerImpl.deliverPush(APP, push("Chat", "", "{\"eventId\":\"39\",\"idChat\":\"abc\"}"));
        AppRun.run(200);
        // Both pushes reach the open chat, event 37 as typeNotification 1 and event 39 as 2, and
        // neither posts a notification.
        assertEquals(2, updates.size());
        assertEquals(1, updates.get(0).getIntExtra("typeNotification", 0));
        assertEquals(2, updates.get(1).getIntExtra("typeNotification", 0));
        assertTrue(notifications().isEmpty());
        // another chat: a chat notification counting the messages; status pushes are dropped
        Common.putValPrefs(APP, "idChat", "xyz", 3);
        // The payload's "reserves":1 and the pw_badges value of 3 are what later come back as
        // notifMine 1 and a stored badge of 3.
        Bundle msg = push("Chat", "Hola", "{\"eventId\":\"37\",\"idChat\":\"ABC\",\"reserves\":1}");
        msg.putString("pw_badges", "3");
        PushManagerImpl.deliverPush(APP, msg);
        // The same message is delivered twice, which is expected to give one notification but a
        // message count of 2.
        PushManagerImpl.deliverPush(APP, msg);
        // Event 40 for a chat that isn't open is the status push expected to be dropped, with no
        // broadcast and no notification.
        PushManagerImpl.deliverPush(APP, push("Chat", "", "{\"eventId\":\"40\",\"idChat\":\"ABC\"}"));
        AppRun.run(200);
        assertEquals(2, updates.size());
        assertEquals(1, notifications().size());
        assertEquals(2, ((Integer) Common.getValPrefs(APP, "numMessages", 0, 2)).intValue());
        assertEquals(3, PushManagerImpl.getPrefs(APP).getInt("badge", 0));
        Intent open = opens(notifications().get(0));
        assertEquals(1, open.getIntExtra("extraNotif", -9));
        assertEquals(3, open.getIntExtra("extraClass", -9));
        assertEquals(1, open.getIntExtra("notifMine", -9));
    }

    /**
     * Sets the active network on the shadowed ConnectivityManager: a connected Wi-Fi network when
     * true, and no active network (null) when false. No broadcast is sent here; callers send
     * CONNECTIVITY_ACTION themselves.
     */
    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) APP.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Polls up to 30 times, with 100 ms of looper time each (3 s in all), and stops early once
     * "dateParking" is empty. An empty result means the pending exit was sent; a non-empty one
     * means it was still pending after the wait.
     */
    private static String pendingExit() {
        for (int i = 0; i < 30; i++) {
            AppRun.run(100);
            if (Common.getStorage(APP).getString("dateParking", "").isEmpty()) {
                break;
            }
        }
        return Common.getStorage(APP).getString("dateParking", "");
    }

    @Test
    public void carParkExitMadeOfflineIsSentWhenTheNetworkReturns() throws Exception {
        AppRun.signIn("j10exit");
        registerCar("9090JJJ");
        AppRun.startStay("j10exit");
        // offline inside the car park: the splash records the exit
        Common.putValPrefs(APP, "reserveParking", true, 1);
        Common.getStorage(APP).putString("codeParking", "123456");
        network(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.run(1000);
        // Confirming the dialog is expected to store the exit time in dateParking and, with no
        // network, to schedule the job with id 123 checked below.
        inDialog(splash, R.id.possitive).performClick();
        AppRun.run(300);
        assertFalse(Common.getStorage(APP).getString("dateParking", "").isEmpty());
        JobScheduler jobs = (JobScheduler) APP.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(123));
        // connectivity comes back
        network(true);
        // The broadcast the system sends when connectivity changes; it is what starts the resend.
        APP.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("", pendingExit());
        // Once the exit is sent, the server's CheckReserve status is expected to be 2.
        assertEquals(2, ((RespStatus) call("ServicesService/CheckReserve", null, RespStatus.class)).getStatus());
    }

    @Test
    public void pendingExitIsResentByTheJobAndTheNextStart() throws Exception {
        AppRun.signIn("j10exit2");
        registerCar("9999KKK");
        // the server has no stay: the exit stays pending
        Common.getStorage(APP).putString("dateParking", "2026-01-01 10:00:00");
        APP.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("2026-01-01 10:00:00", pendingExit());
        // the scheduled job sends it
        AppRun.startStay("j10exit2");
        NetworkJobService job = Robolectric.buildService(NetworkJobService.class).create().get();
        // onStartJob is called directly with null parameters; it is expected to return true, and
        // pendingExit then waits for the job's work.
        assertTrue(job.onStartJob(null));
        assertEquals("", pendingExit());
        // the next start of the app sends it
        AppRun.startStay("j10exit2");
        // A new stay and a new pending exit are stored before launch, to check that starting the
        // app sends it too.
        Common.getStorage(APP).putString("dateParking", "2026-01-01 11:00:00");
        AppRun.launch();
        assertEquals("", pendingExit());
    }

    @Test
    public void bootRestartsActivityRecognitionUnlessBluetoothIsLinked() throws Exception {
        AppRun.signIn("j10boot");
        registerCar("9999LLL");
        // Clears any activity recognition left registered, so the later null check reflects only
        // what the boot handling does.
        PendingIntent old = ActivityRecognition.ActivityRecognitionApi.getPendingIntent();
        if (old != null) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(null, old);
        }
        Common.getStorage(APP).putBoolean("autoPark2", true);
        // a device linked before the update is moved to the list; recognition stays off
        Common.getStorage(APP).putString("bluetoothId", "00:11:22:AA:BB:CC");
        APP.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.run(300);
        ArrayList<BluetoothDevice> linked = (ArrayList<BluetoothDevice>) Common.getStorage(APP).getSerializable("bluetoothList", null);
        assertEquals("00:11:22:AA:BB:CC", linked.get(0).getId());
        assertNull(Common.getStorage(APP).getString("bluetoothId", null));
        assertNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());
        // without linked devices it is restarted
        Common.getStorage(APP).remove("bluetoothList");
        APP.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.run(300);
        assertNotNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());
    }
}
