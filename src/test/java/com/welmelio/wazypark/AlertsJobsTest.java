/*
 * Robolectric tests of alerts between users. Helpers register users and their vehicle plates on
 * the StandInServer, send alerts as another user through the app's RestConn, and read the inbox
 * from NotificationService. Which user each step acts as depends on the user saved under
 * "storage_user": AppRun.signIn sets it, and as() switches it back before the owner's inbox is
 * read. alerts() launches the app through the splash screen to MainActivity and opens
 * AlertsActivity from there. The tests then check where each alert leads, what the server holds
 * afterwards, and which message the AlertDialog fragment shows.
 */
package com.welmelio.wazypark;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.wazypark.activity.AlertChatActivity;
import com.welmelio.wazypark.activity.AlertMapActivity;
import com.welmelio.wazypark.activity.AlertsActivity;
import com.welmelio.wazypark.activity.DetailAlertChatActivity;
import com.welmelio.wazypark.activity.DetailAlertMapActivity;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyAddUpdateVehicle;
import com.welmelio.wazypark.connection.bodyrequest.BodyCreateAlert;
import com.welmelio.wazypark.connection.response.RespNotifications;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.Notificacion;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertsJobsTest {

    /**
     * This replaces the stored user without asking the server, so a user registered earlier can be
     * made current again.
     */
    static void as(User u) {
        Common.getStorage(RuntimeEnvironment.getApplication()).putSerializable("storage_user", u);
    }

    /**
     * Unlike AppRun.call, this waits a fixed 1000 ms and returns nothing. The answer goes only to
     * the listener, which may be null.
     */
    static void call(String path, Object body, Class<?> resp, RestConn.ConnListener l) {
        new RestConn().makeConnAsync(RuntimeEnvironment.getApplication(), path, false, body, resp, l);
        AppRun.run(1000);
    }

    /** A user with a car of that plate, signed up on the server. */
    static User owner(String alias, String plate) throws Exception {
        User u = AppRun.signIn(alias);
        BodyAddUpdateVehicle v = new BodyAddUpdateVehicle();
        v.setName("Coche");
        v.setPlate(plate);
        // No response class and no listener are passed, so the answer is ignored. The vehicle is
        // expected to exist after the fixed wait.
        call("GloveBoxService/RegisterVehicle", v, null, null);
        return u;
    }

    /** Another user alerts the owner of the plate, as AlertChatActivity sends it. */
    static void alertPlate(String from, int type, String plate, String message) throws Exception {
        // signIn makes the sender the stored user, so the alert goes out as that sender.
        AppRun.signIn(from);
        BodyCreateAlert b = new BodyCreateAlert();
        // The body carries the alert type as a string.
        b.setIdAlertType(String.valueOf(type));
        b.setPlate(plate);
        b.setMessage(message);
        call("AlertService/SendAlert", b, null, null);
    }

    static ArrayList<Notificacion> inbox() {
        final ArrayList<Notificacion> n = new ArrayList<>();
        // The list stays empty if no answer arrives within the 1000 ms that call() waits.
        call("NotificationService/GetNotificationsByUser", null, RespNotifications.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                n.addAll(((RespNotifications) response).getNotifications());
            }
        });
        return n;
    }

    /** Launches the app and opens the alerts inbox with the map's alert button. */
    static AlertsActivity alerts() throws Exception {
        // This assumes a signed-in user, so the launch ends on MainActivity. The cast fails if the
        // app stops elsewhere.
        MainActivity main = (MainActivity) AppRun.launch();
        // Screens started during launch are drained here, so the later nextStarted call returns
        // only the inbox start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            AppRun.run(100);
        }
        // pa_more is clicked first, and pa_alert only after the 500 ms wait.
        main.findViewById(R.id.pa_more).performClick();
        AppRun.run(500);
        main.findViewById(R.id.pa_alert).performClick();
        Intent next = AppRun.nextStarted(main, 1000);
        assertEquals(AlertsActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.start(next);
    }

    static void button(FragmentActivity a, int id) {
        // PointsJobsTest.shown finds the AlertDialog fragment on screen. The click goes to the
        // button in that fragment's view.
        PointsJobsTest.shown(a, AlertDialog.class).getView().findViewById(id).performClick();
        AppRun.run(1000);
    }

    @Test
    public void inboxMarksReadOpensTheConversationRepliesAndDeletes() throws Exception {
        User owner = owner("j1owner", "1111BCD");
        alertPlate("j1sender", 5, "1111BCD", "¿Es tuyo el coche azul?");
        as(owner);
        AlertsActivity alerts = alerts();
        ListView list = (ListView) alerts.findViewById(R.id.list);
        // The inbox holds exactly the one alert sent to this plate.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = AppRun.nextStarted(alerts, 1500);
        assertEquals(DetailAlertChatActivity.class.getName(), next.getComponent().getClassName());
        // Opening the conversation marks the notification as read on the server.
        assertTrue(inbox().get(0).getRead());

        DetailAlertChatActivity chat = AppRun.start(next);
        // The conversation starts with the received message, and the reply adds a second row.
        assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
        ((EditText) chat.findViewById(R.id.a_message)).setText("Sí, ahora voy");
        chat.findViewById(R.id.send).performClick();
        AppRun.run(1500);
        assertEquals(2, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());

        // The long-click listener is called directly, which opens the confirmation that positive
        // then accepts.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppRun.run(500);
        button(alerts, R.id.possitive);
        // inbox() reads the server's list for the stored owner after the deletion.
        assertEquals(1, inbox().size());
    }

    @Test
    public void alertOfAnotherTypeOpensOnItsMap() throws Exception {
        User owner = owner("j3owner", "3333BCD");
        // Type 2 is not opened as a chat. It leads to DetailAlertMapActivity instead.
        alertPlate("j3sender", 2, "3333BCD", "Luces encendidas");
        as(owner);
        // The location is set before launching, so the map screens start from it.
        PointsJobsTest.locate(40.4170, -3.7040);
        AlertsActivity alerts = alerts();
        ListView list = (ListView) alerts.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = AppRun.nextStarted(alerts, 1500);
        assertEquals(DetailAlertMapActivity.class.getName(), next.getComponent().getClassName());
        DetailAlertMapActivity detail = AppRun.start(next);
        AppRun.run(1000);
        assertEquals("@j3sender", ((TextView) detail.findViewById(R.id.d_user)).getText().toString());
        // The detail map shows the sender as "@j3sender" and one marker for the alert.
        assertEquals(1, PointsJobsTest.map(detail).getMarkers().size());
    }

    @Test
    public void alertsAndFreeSpotsAreRaisedFromTheMap() throws Exception {
        AppRun.signIn("j2raiser");
        AlertsActivity alerts = alerts();
        // Each inbox button opens AlertMapActivity with its own alertType: police gives 3, and
        // site gives 7 below.
        alerts.findViewById(R.id.police).performClick();
        Intent next = AppRun.nextStarted(alerts, 500);
        assertEquals(AlertMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("alertType", 0));
        PointsJobsTest.locate(40.4170, -3.7040);
        AlertMapActivity map = AppRun.start(next);
        // The location is set both before and after start, with the same coordinates.
        PointsJobsTest.locate(40.4170, -3.7040);
        AppRun.run(500);
        assertEquals("Police", AppRun.word(map.findViewById(R.id.d_type)));
        map.findViewById(R.id.a_alert).performClick();
        AppRun.run(1500);
        // The dialog's "arg_message" argument holds a resource name such as "a_alert_ok" rather
        // than a shown text.
        assertEquals("a_alert_ok", PointsJobsTest.shown(map, AlertDialog.class).getArguments().getString("arg_message"));

        alerts.findViewById(R.id.site).performClick();
        next = AppRun.nextStarted(alerts, 500);
        assertEquals(7, next.getIntExtra("alertType", 0));
        map = AppRun.start(next);
        // The free-spot alert is raised from slightly different coordinates.
        PointsJobsTest.locate(40.4171, -3.7041);
        AppRun.run(500);
        assertEquals("Free spot", AppRun.word(map.findViewById(R.id.d_type)));
        map.findViewById(R.id.a_alert).performClick();
        AppRun.run(1500);
        assertEquals("fp_alert_ok", PointsJobsTest.shown(map, AlertDialog.class).getArguments().getString("arg_message"));
    }

    @Test
    public void plateAlertFromTheChatFormReachesTheOwner() throws Exception {
        // The plate is registered with a space, but the form below fills digits and letters into
        // separate boxes.
        User owner = owner("j4owner", "4444 BCD");
        AppRun.signIn("j4sender");
        AlertsActivity alerts = alerts();
        alerts.findViewById(R.id.others).performClick();
        Intent next = AppRun.nextStarted(alerts, 500);
        assertEquals(AlertChatActivity.class.getName(), next.getComponent().getClassName());
        // The others button opens the chat form with alertType 5.
        assertEquals(5, next.getIntExtra("alertType", 0));
        AlertChatActivity form = AppRun.start(next);
        assertEquals("País", AppRun.word(form.findViewById(R.id.a_country)));
        assertEquals("Escribe un mensaje", AppRun.word(form.findViewById(R.id.a_message)));
        form.findViewById(R.id.a_country).performClick();
        AppRun.run(500);
        // Two list dialogs open in turn, and the first row of each is taken. pick always acts on
        // the last ListDialog that was added.
        pick(form, 0);
        pick(form, 0);
        // No vehicle was registered with this plate, so sending gives "a_alert_ko1".
        plate(form, "9999", "XYZ");
        ((EditText) form.findViewById(R.id.a_message)).setText("Tienes las luces encendidas");
        form.findViewById(R.id.a_alert).performClick();
        AppRun.run(1500);
        assertEquals("a_alert_ko1", PointsJobsTest.shown(form, AlertDialog.class).getArguments().getString("arg_message"));
        // The error dialog must be dismissed before the second send, because shown() looks for the
        // current AlertDialog.
        PointsJobsTest.shown(form, AlertDialog.class).dismiss();
        AppRun.run(200);

        plate(form, "4444", "BCD");
        form.findViewById(R.id.a_alert).performClick();
        AppRun.run(1500);
        // A registered plate opens a new chat. The owner's newest notification then carries the
        // message and the sender's alias.
        assertEquals("new_chat_ok", PointsJobsTest.shown(form, AlertDialog.class).getArguments().getString("arg_message"));
        as(owner);
        Notificacion n = inbox().get(0);
        assertEquals("Tienes las luces encendidas", n.getMessage());
        assertEquals("j4sender", n.getUserOrigin().getAlias());
    }

    /** Picks the row of the list dialog on screen (the last one opened). */
    static void pick(FragmentActivity a, int row) {
        // d ends as the last added ListDialog. If none is added it stays null, and the next line
        // throws.
        ListDialog d = null;
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            d = f instanceof ListDialog && f.isAdded() ? (ListDialog) f : d;
        }
        ListView l = (ListView) d.getView().findViewById(R.id.list);
        // The row's view, position and id are passed just as a tap on that row would pass them.
        l.performItemClick(l.getChildAt(row), row, row);
        // Dismissing and running the looper lets the next dialog, if any, open before the next
        // pick.
        d.dismiss();
        AppRun.run(500);
    }

    /** Types the plate into the format's boxes (numbers, then letters). */
    static void plate(Activity a, String digits, String letters) {
        // Only children 0 and 2 of the plate layout are filled, with the digits and then the
        // letters.
        LinearLayout boxes = (LinearLayout) a.findViewById(R.id.lin_plate);
        ((EditText) boxes.getChildAt(0)).setText(digits);
        ((EditText) boxes.getChildAt(2)).setText(letters);
    }
}
