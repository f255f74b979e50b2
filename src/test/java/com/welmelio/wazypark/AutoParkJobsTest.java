/*
 * Robolectric tests that drive the app's automatic parking end to end: activity recognition, a
 * linked Bluetooth car kit, scheduled GPS journeys and geofence prompts after routing to a spot.
 * Each test signs in, usually opens automatic parking from the drawer, and registers a car on the
 * server. It then feeds in system events by hand: detected activities, GPS fixes, Bluetooth
 * broadcasts, alarms and geofence transitions. Finally it checks notifications, toasts, stored
 * preferences and the vehicle as the server holds it. Robolectric only records startService calls,
 * so tests pull each started service off the queue with started and run it with runService, in the
 * order the app would. Every helper reads the static APP that freshDevice sets, so helpers only
 * work inside a test.
 */
package com.welmelio.wazypark;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.welmelio.wazypark.activity.BluetoothActivity;
import com.welmelio.wazypark.activity.GpsParkingActivity;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.NewTravelActivity;
import com.welmelio.wazypark.activity.RegCarActivity;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyAddUpdateVehicle;
import com.welmelio.wazypark.connection.bodyrequest.BodyCoord;
import com.welmelio.wazypark.connection.bodyrequest.BodyPark;
import com.welmelio.wazypark.connection.response.RespAddVehicle;
import com.welmelio.wazypark.connection.response.RespDatosUsuario;
import com.welmelio.wazypark.connection.response.RespSites;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.fragment.ActRecFragment;
import com.welmelio.wazypark.fragment.AutomatizeFragment;
import com.welmelio.wazypark.fragment.BluetoothAutoFragment;
import com.welmelio.wazypark.fragment.GpsAutoFragment;
import com.welmelio.wazypark.model.Site;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.receiver.ParkGeofenceReceiver;
import com.welmelio.wazypark.service.ActivityRecognizedService;
import com.welmelio.wazypark.service.BackgroundService;
import com.welmelio.wazypark.service.GeofenceTransitionsIntentService;
import com.welmelio.wazypark.service.LocationService;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.PositionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static com.welmelio.wazypark.AppRun.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoParkJobsTest {

    /**
     * Shared application for all helpers, replaced before each test so no helper holds a previous
     * test's context.
     */
    static Application APP;

    @Before
    public void freshDevice() {
        APP = RuntimeEnvironment.getApplication();
        // the storage stand-in keeps its stores in a static map: reread them from this test's files
        com.welmelio.storagemanager.StorageManager.instance.getStorage(APP, "preferences", true);
        // Location permissions are granted up front so the app's location requests go ahead
        // without a permission prompt in every test.
        shadowOf(APP).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }


    /** Registers a car on the server and keeps it as the default vehicle, as RegCarActivity does. */
    static Vehicle registerCar(String plate) {
        BodyAddUpdateVehicle b = new BodyAddUpdateVehicle(1, plate, 1, 1, "Ibiza", 1);
        b.setName("Coche " + plate);
        // The server replies with the vehicle it created; that object, not the request body, is
        // kept, so later calls use the server's vehicle id.
        RespAddVehicle r = (RespAddVehicle) call("GloveBoxService/RegisterVehicle", b, RespAddVehicle.class);
        Vehicle v = r.getVehicle();
        // The vehicle is written both as the default vehicle and into the cached user's list, so
        // screens that read either key see the car; the journeys button in
        // modeChoiceSwapsTheChildScreens opens RegCarActivity until this runs.
        Common.getStorage(APP).putSerializable("myDefaultVehicle", v);
        User u = Common.checkLogin(APP);
        u.setVehicles(new ArrayList<>(Collections.singletonList(v)));
        Common.getStorage(APP).putSerializable("storage_user", u);
        return v;
    }

    /** The signed-in user's first vehicle as the server now holds it. */
    static Vehicle serverCar() {
        // Reads the vehicle back from the server rather than local storage, so assertions check
        // what the app actually sent.
        return ((RespDatosUsuario) call("UserService/GetData", null, RespDatosUsuario.class)).getUser().getVehicles().get(0);
    }

    /** Signs in, launches the app and opens "automatic parking" from the drawer. */
    static MainActivity openAutomatize(String alias) throws Exception {
        AppRun.signIn(alias);
        MainActivity main = (MainActivity) AppRun.launch();
        ListView drawer = (ListView) main.findViewById(R.id.list_menu);
        String[] texts = main.getResources().getStringArray(R.array.drawer_texts);
        // The drawer position is found by looking up the menu label in the drawer text array, so
        // reordering the menu does not break this; if the label were missing, indexOf gives -1 and
        // the click misses.
        drawer.performItemClick(null, Arrays.asList(texts).indexOf(main.getString(R.string.menu_automatized)), 0);
        AppRun.run(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AutomatizeFragment);
        return main;
    }

    /** The view with this id in the dialog the activity shows. */
    static android.view.View inDialog(android.support.v4.app.FragmentActivity a, int id) {
        // Fails with an AssertionError instead of returning null, so a missing dialog is reported
        // at the step that expected it.
        android.view.View v = inDialog(a.getSupportFragmentManager(), id);
        if (v == null) {
            throw new AssertionError("no dialog shown");
        }
        return v;
    }

    private static android.view.View inDialog(android.support.v4.app.FragmentManager fm, int id) {
        // Searches depth first: a DialogFragment whose view holds the id wins, otherwise the child
        // fragments of each added fragment are searched, and the first match in fragment order is
        // returned.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
            android.view.View v = f.isAdded() ? inDialog(f.getChildFragmentManager(), id) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static Fragment child(MainActivity main) {
        // The mode screen (activity recognition, Bluetooth or GPS) sits in this container inside
        // AutomatizeFragment, which itself sits in R.id.container.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Builds a GPS fix with 10 m accuracy and the current wall-clock time; speed is in metres per
     * second, and the tests use it to tell parking (slow) from driving (fast).
     */
    static Location fix(double lat, double lng, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setSpeed(speed);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** A new GPS fix, 11 s after the last (the app asks for one every 10 s at most). */
    static void gps(Location l) {
        // Idling the main looper for 11 s first gets past the app's 10 s minimum update interval;
        // the elapsed realtime is set after idling so the fix carries the advanced clock and is
        // not treated as stale.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) APP.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        AppRun.run(200);
    }

    /** Waits for the app's next toast and returns its text. */
    static String toast() {
        // Polls up to 50 times at 100 ms, about 5 s, and returns null text if no toast appeared;
        // the reset makes the next call wait for a fresh toast.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            AppRun.run(100);
        }
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    static Notification notification(int id) {
        return shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The next service of that class the app asked to start (others are skipped), or null. */
    static Intent started(Class<?> cls) {
        // Takes intents off the started-service queue, so any skipped intent is gone for later
        // calls; returns null once the queue is empty.
        for (Intent i = shadowOf(APP).getNextStartedService(); i != null; i = shadowOf(APP).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Runs a service the app started, as the system would, and returns the next service it starts. */
    static Intent runService(Intent started) {
        try {
            // The service class is resolved from the intent's component name, so this runs any
            // service; startCommand passes flags 0 and start id 1.
            Class<? extends android.app.Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class);
            Robolectric.buildService(cls, started).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent next = null;
        // Waits up to 30 times 100 ms, about 3 s, for the service to start another one; tests
        // treat a null result as "nothing was started".
        for (int i = 0; i < 30 && next == null; i++) {
            AppRun.run(100);
            next = shadowOf(APP).getNextStartedService();
        }
        return next;
    }

    /** Play services reports one detected activity through the PendingIntent the app registered. */
    static Intent detect(int type, int confidence) throws Exception {
        PendingIntent pi = ActivityRecognition.ActivityRecognitionApi.getPendingIntent();
        // One detection is sent as parallel arrays of types and confidences holding one element
        // each, through the PendingIntent the app registered, which must exist or the send fails.
        pi.send(APP, 0, new Intent().putExtra("activity_recognition_types", new int[]{type})
                .putExtra("activity_recognition_confidences", new int[]{confidence}));
        // The detection is delivered to ActivityRecognizedService; the returned intent is whatever
        // that service starts next, such as LocationService.
        return runService(started(ActivityRecognizedService.class));
    }

    @Test
    public void modeChoiceSwapsTheChildScreens() throws Exception {
        // Opening automatic parking shows the activity recognition screen by default, before any
        // mode button is pressed.
        MainActivity main = openAutomatize("j10mode");
        assertTrue(AppRun.describe(main).contains("Aparcamiento automático"));
        assertTrue(child(main) instanceof ActRecFragment);
        assertEquals("Aparcar automáticamente al detectar que dejas el coche", AppRun.word(main.findViewById(R.id.s_act_rec)));
        main.findViewById(R.id.bt_bluetooth).performClick();
        AppRun.run(700);
        assertTrue(child(main) instanceof BluetoothAutoFragment);
        main.findViewById(R.id.bt_gps).performClick();
        AppRun.run(700);
        assertTrue(child(main) instanceof GpsAutoFragment);
        // journeys need a default vehicle
        main.findViewById(R.id.b_travels).performClick();
        // With no default vehicle yet, the journeys button sends the user to register a car
        // instead.
        assertEquals(RegCarActivity.class.getName(), AppRun.nextStarted(main, 1000).getComponent().getClassName());
        registerCar("1010AAA");
        main.findViewById(R.id.b_travels).performClick();
        Intent journeys = AppRun.nextStarted(main, 1000);
        assertEquals(GpsParkingActivity.class.getName(), journeys.getComponent().getClassName());
        Activity list = AppRun.start(journeys);
        // A fresh user has no scheduled journeys, so the list's empty view is shown.
        assertTrue(list.findViewById(R.id.empty).isShown());
        assertEquals("No tienes viajes programados", AppRun.word(list.findViewById(R.id.empty)));
        assertEquals("Añadir viaje", AppRun.word(list.findViewById(R.id.add_hour)));
    }

    @Test
    public void activityRecognitionParksAfterDrivingThenWalkingAndUnparks() throws Exception {
        MainActivity main = openAutomatize("j10actrec");
        Vehicle car = registerCar("2020BBB");
        ((CheckBox) main.findViewById(R.id.s_act_rec)).setChecked(true);
        AppRun.run(500);
        assertTrue(Common.getStorage(APP).getBoolean("autoPark2", false));
        assertNotNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());

        // driving, then walking: after five walking detections the park check starts
        assertNull(detect(DetectedActivity.IN_VEHICLE, 90));
        // One driving detection followed by four walking ones starts nothing; the fifth walking
        // detection in a row is what starts LocationService.
        for (int i = 0; i < 4; i++) {
            assertNull(detect(DetectedActivity.WALKING, 90));
        }
        Intent location = detect(DetectedActivity.WALKING, 90);
        assertEquals(LocationService.class.getName(), location.getComponent().getClassName());
        runService(location);
        // A 1 m/s fix is slow enough to count as parked, so LocationService posts the "seems you
        // parked" notification.
        gps(fix(40.4170, -3.7040, 1f));
        Notification n = notification(LocationService.NOTIFICATION_ID2);
        assertEquals("Parece que has aparcado", n.extras.getString(Notification.EXTRA_TEXT));
        // The first notification action confirms parking; the server vehicle then carries the fix,
        // with its x coordinate equal to the latitude 40.4170.
        n.actions[0].actionIntent.send();
        assertEquals("Has aparcado", toast());
        Vehicle onServer = serverCar();
        assertTrue(onServer.isPositioned());
        assertEquals(40.4170f, onServer.xCoord(), 1e-4);

        // walking then driving is an unpark, once 15 minutes have passed since the last prompt
        // (the service reads the wall clock: the last prompt is moved 16 minutes back)
        Common.putValPrefs(APP, "lastNotifActReg", System.currentTimeMillis() - 960000L, 5);
        detect(DetectedActivity.WALKING, 90);
        detect(DetectedActivity.STILL, 90);
        location = detect(DetectedActivity.IN_VEHICLE, 90);
        assertEquals(LocationService.class.getName(), location.getComponent().getClassName());
        runService(location);
        // A 10 m/s fix after walking then driving is read as leaving the spot, so the question
        // notification is posted.
        gps(fix(40.4200, -3.7100, 10f));
        n = notification(LocationService.NOTIFICATION_ID2);
        assertEquals("¿Has aparcado?", n.extras.getString(Notification.EXTRA_TEXT));
        // cancel forgets the positions; a later tap on unpark still unparks, without a fix
        n.actions[1].actionIntent.send();
        // Cancel (action 1) is sent before unpark (action 0), to show that unparking still works
        // once the stored positions are forgotten.
        n.actions[0].actionIntent.send();
        assertEquals("Has dejado tu plaza. Ganas 5 puntos", toast());
        assertFalse(serverCar().isPositioned());
        // the spot freed is where the unpark fix was taken
        BodyCoord here = new BodyCoord();
        here.setxCoord(40.42f);
        here.setyCoord(-3.71f);
        Site freed = null;
        for (Site site : call("SiteService/GetSites", here, RespSites.class).getSites()) {
            // Keeps the last site whose alias matches this test's user, which is the spot this
            // user freed.
            freed = "j10actrec".equals(site.getAlias()) ? site : freed;
        }
        assertEquals(40.4200f, freed.getxCoord(), 1e-4);
        assertEquals(-3.7100f, freed.getyCoord(), 1e-4);
        assertNotNull(car);
    }

    @Test
    public void activityRecognitionRules() throws Exception {
        MainActivity main = openAutomatize("j10rules");
        registerCar("3333CCC");
        // a linked Bluetooth device is dropped only after the user confirms
        com.welmelio.wazypark.model.BluetoothDevice linked = new com.welmelio.wazypark.model.BluetoothDevice();
        linked.setId("00:11:22:AA:BB:CC");
        Common.getStorage(APP).putSerializable("bluetoothList", new ArrayList<>(Collections.singletonList(linked)));
        ((CheckBox) main.findViewById(R.id.s_act_rec)).setChecked(true);
        AppRun.run(300);
        // With a Bluetooth device linked, ticking the box does not enable activity recognition
        // yet; it first asks for confirmation.
        assertFalse(Common.getStorage(APP).getBoolean("autoPark2", false));
        inDialog(main, R.id.possitive).performClick();
        AppRun.run(300);
        assertTrue(Common.getStorage(APP).getBoolean("autoPark2", false));
        // Confirming enables activity recognition and empties the linked device list, so the two
        // modes are never both on.
        assertTrue(((ArrayList<?>) Common.getStorage(APP).getSerializable("bluetoothList", null)).isEmpty());
        // weak detections are not counted
        detect(DetectedActivity.IN_VEHICLE, 90);
        for (int i = 0; i < 4; i++) {
            detect(DetectedActivity.WALKING, 90);
        }
        // After one driving and four walking detections, a walking detection at confidence 50 is
        // not counted, so nothing starts.
        assertNull(detect(DetectedActivity.WALKING, 50));
        // A running detection at 80 is counted, completing the sequence, so LocationService is
        // started.
        Intent location = detect(DetectedActivity.RUNNING, 80);
        assertNotNull(location);
        // within 15 minutes of the last prompt nothing starts
        detect(DetectedActivity.IN_VEHICLE, 90);
        for (int i = 0; i < 6; i++) {
            assertNull(detect(DetectedActivity.WALKING, 90));
        }
        // a park check with a fix too fast for parking notifies nothing
        runService(location);
        // 5 m/s is too fast to count as parked, so neither a notification nor a stored
        // "posActPark" location is produced.
        gps(fix(40.4, -3.7, 5f));
        assertNull(notification(LocationService.NOTIFICATION_ID2));
        assertNull(Common.getStorage(APP).getParcelable("posActPark", Location.class, null));
        // switching it off removes the updates
        ((CheckBox) main.findViewById(R.id.s_act_rec)).setChecked(false);
        AppRun.run(500);
        assertFalse(Common.getStorage(APP).getBoolean("autoPark2", true));
        // Unticking clears autoPark2 and removes the activity updates, so the registered
        // PendingIntent is gone.
        assertNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());
    }

    @Test
    public void bluetoothLinkParksOnDisconnectAndUnparksOnConnect() throws Exception {
        MainActivity main = openAutomatize("j10bt");
        Vehicle car = registerCar("4444DDD");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice carKit = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        // The car kit is the only bonded device, and the adapter starts disabled so the app must
        // ask to enable Bluetooth.
        shadowOf(adapter).setBondedDevices(Collections.singleton(carKit));
        shadowOf(adapter).setEnabled(false);
        main.findViewById(R.id.bt_bluetooth).performClick();
        AppRun.run(700);
        // with activity recognition on, linking asks first and switches it off
        Common.getStorage(APP).putBoolean("autoPark2", true);
        main.findViewById(R.id.b_bluetooth).performClick();
        AppRun.run(300);
        inDialog(main, R.id.possitive).performClick();
        AppRun.run(300);
        assertFalse(Common.getStorage(APP).getBoolean("autoPark2", true));
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Answering the enable request with RESULT_OK lets the app go on to the device list in
        // BluetoothActivity.
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        Intent next = AppRun.nextStarted(main, 1000);
        assertEquals(BluetoothActivity.class.getName(), next.getComponent().getClassName());

        BluetoothActivity bt = AppRun.start(next);
        ((ListView) bt.findViewById(R.id.list)).performItemClick(null, 0, 0);
        AppRun.run(300);
        ((ListView) inDialog(bt, R.id.list)).performItemClick(null, 0, 0);
        AppRun.run(1000);
        ArrayList<com.welmelio.wazypark.model.BluetoothDevice> linked = (ArrayList<com.welmelio.wazypark.model.BluetoothDevice>)
                Common.getStorage(APP).getSerializable("bluetoothList", null);
        assertEquals("00:11:22:AA:BB:CC", linked.get(0).getId());
        assertEquals(car.getIdVehicle(), linked.get(0).getIdVehicle());
        // A link stores the device with the vehicle's id and sets bluetoothActive to 1.
        assertEquals(1, Common.getStorage(APP).getInt("bluetoothActive", 0));

        // the car kit disconnects: the car is parked where the phone is
        gps(fix(40.4180, -3.7050, 0f));
        APP.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, carKit));
        AppRun.run(500);
        gps(fix(40.4181, -3.7051, 0f));
        AppRun.run(1500);
        Vehicle onServer = serverCar();
        assertTrue(onServer.isPositioned());
        assertEquals(40.4181f, onServer.xCoord(), 1e-4);
        // it connects again: the car leaves
        APP.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, carKit));
        AppRun.run(500);
        // On reconnect the car is unparked once a new fix, here at 3 m/s, arrives.
        gps(fix(40.4182, -3.7052, 3f));
        AppRun.run(1500);
        assertFalse(serverCar().isPositioned());
        // another device does nothing
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:AA:BB:DD");
        APP.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        AppRun.run(500);
        gps(fix(40.4183, -3.7053, 0f));
        AppRun.run(1500);
        assertFalse(serverCar().isPositioned());
    }

    /** Opens the journeys screen from "automatic parking" and a new journey from there. */
    static NewTravelActivity newJourney(MainActivity main) {
        // The journeys button is on the GPS mode screen, so that mode is chosen first.
        main.findViewById(R.id.bt_gps).performClick();
        AppRun.run(700);
        main.findViewById(R.id.b_travels).performClick();
        GpsParkingActivity journeys = AppRun.start(AppRun.nextStarted(main, 1000));
        journeys.findViewById(R.id.add_hour).performClick();
        Intent next = AppRun.nextStarted(journeys, 1000);
        assertEquals(NewTravelActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.start(next);
    }

    /** Fills the journey form: name, week days (Calendar constants) and 08:30. */
    static void fillJourney(NewTravelActivity travel, String name, int... days) {
        ((EditText) travel.findViewById(R.id.edit_name)).setText(name);
        // Indexed by Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7; slot 0 is unused,
        // so a day of 0 would look up an id of 0.
        int[] boxes = {0, R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wed, R.id.cb_thursday, R.id.cb_friday, R.id.cb_sat};
        for (int d : days) {
            ((CheckBox) travel.findViewById(boxes[d])).setChecked(true);
        }
        travel.findViewById(R.id.add_hour).performClick();
        AppRun.run(300);
        // The time button opens a TimePickerDialog; setting 08:30 and pressing OK writes "08:30"
        // on the button.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(200);
    }

    static ShadowAlarmManager.ScheduledAlarm alarm(int type) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) APP.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getDataString().startsWith("alarma://" + type + "/")) {
                return a;
            }
        }
        return null;
    }

    /**
     * Every Calendar week-day constant, Sunday (1) to Saturday (7).
     */
    static final int[] EVERY_DAY = {1, 2, 3, 4, 5, 6, 7};

    @Test
    public void gpsJourneyRecordsTheTripAndUnparks() throws Exception {
        MainActivity main = openAutomatize("j10gps");
        Vehicle car = registerCar("5555EEE");
        BodyPark park = new BodyPark();
        park.setIdVehicle(car.getIdVehicle());
        park.setxCoord(40.41f);
        park.setyCoord(-3.70f);
        // The car is positioned on the server before the journey, so the journey has a parked car
        // to unpark.
        call("VehicleService/PositionVehicle", park, RespStatus.class);
        NewTravelActivity travel = newJourney(main);
        fillJourney(travel, "Trabajo", EVERY_DAY);
        assertEquals("08:30", ((Button) travel.findViewById(R.id.add_hour)).getText().toString());
        travel.findViewById(R.id.save).performClick();
        // Saving finishes the activity once the journey is stored; the loop waits up to 30 times
        // 100 ms for that.
        for (int i = 0; i < 30 && !travel.isFinishing(); i++) {
            AppRun.run(100);
        }
        assertTrue(travel.isFinishing());
        ShadowAlarmManager.ScheduledAlarm start = alarm(0);
        ShadowAlarmManager.ScheduledAlarm stop = alarm(1);
        // The start alarm repeats every 86400000 ms, one day, and the stop alarm fires 1800000 ms,
        // 30 minutes, after it.
        assertEquals(86400000L, start.interval);
        assertEquals(start.triggerAtTime + 1800000L, stop.triggerAtTime);

        // the start alarm goes off: the tracking service starts in the foreground
        start.operation.send();
        AppRun.run(300);
        Intent tracking = started(BackgroundService.class);
        assertEquals(BackgroundService.class.getName(), tracking.getComponent().getClassName());
        // The tracking service is built and started by hand and must call startForeground, which
        // the last foreground notification shows.
        BackgroundService service = Robolectric.buildService(BackgroundService.class, tracking).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // slow positions while parked, then a fast one: the car has left
        gps(fix(40.4100, -3.7000, 1f));
        gps(fix(40.4101, -3.7001, 0.5f));
        // Two slow fixes, 1 and 0.5 m/s, near the parked spot raise no prompt.
        assertNull(notification(BackgroundService.NOTIFICATION_ID2));
        gps(fix(40.4200, -3.7100, 10f));
        // The fast 10 m/s fix sets "positionToUnpark" to 1 and posts the unpark question.
        assertEquals(1, Common.getStorage(APP).getInt("positionToUnpark", -1));
        Notification n = notification(BackgroundService.NOTIFICATION_ID2);
        assertEquals("¿Has aparcado?", n.extras.getString(Notification.EXTRA_TEXT));
        // cancel forgets the positions; a later tap on unpark still unparks, without a fix
        n.actions[1].actionIntent.send();
        n.actions[0].actionIntent.send();
        assertEquals("Has dejado tu plaza. Ganas 5 puntos", toast());
        assertFalse(serverCar().isPositioned());
        assertNull(new PositionHelper(APP).getPositions());
        // Unparking stops BackgroundService and clears the positions PositionHelper kept.
        assertEquals(BackgroundService.class.getName(), shadowOf(APP).getNextStoppedService().getComponent().getClassName());

        // the stop alarm ends the tracking
        stop.operation.send();
        AppRun.run(300);
        // The stop alarm stops the service again and starts no new one.
        assertEquals(BackgroundService.class.getName(), shadowOf(APP).getNextStoppedService().getComponent().getClassName());
        assertNull(started(BackgroundService.class));
    }

    @Test
    public void gpsJourneyRules() throws Exception {
        MainActivity main = openAutomatize("j10gpsrules");
        registerCar("6666FFF");
        NewTravelActivity travel = newJourney(main);
        // name, a day and a time are required
        assertEquals("Nombre", AppRun.word(travel.findViewById(R.id.edit_name)));
        ((EditText) travel.findViewById(R.id.edit_name)).setText("Sin hora");
        ((CheckBox) travel.findViewById(R.id.cb_monday)).setChecked(true);
        // A name and a day but no time: saving shows an error dialog and schedules no start alarm.
        travel.findViewById(R.id.save).performClick();
        AppRun.run(300);
        assertNotNull(inDialog(travel, R.id.possitive));
        assertNull(alarm(0));
        // a journey on another week day starts nothing today
        int tomorrow = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) % 7 + 1;
        travel = newJourney(main);
        fillJourney(travel, "Otro dia", tomorrow);
        travel.findViewById(R.id.save).performClick();
        AppRun.run(1000);
        // Firing the start alarm for a journey on another day starts no tracking.
        alarm(0).operation.send();
        AppRun.run(300);
        assertNull(started(BackgroundService.class));
        // with the battery under 15 % tracking does not start
        shadowOf((AlarmManager) APP.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().clear();
        travel = newJourney(main);
        fillJourney(travel, "Bateria", EVERY_DAY);
        travel.findViewById(R.id.save).performClick();
        AppRun.run(1000);
        // A sticky battery broadcast at level 10 of scale 100 reports 10 %, below the 15 % the app
        // needs to start tracking.
        APP.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
        ShadowAlarmManager.ScheduledAlarm start = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) APP.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The every-day journey's start alarm is found by how its data string ends, as
            // written; if both alarms matched, the last one would be kept.
            if (shadowOf(a.operation).getSavedIntent().getDataString().endsWith("/1234567") || shadowOf(a.operation).getSavedIntent().getDataString().endsWith("/2345671")) {
                start = a;
            }
        }
        start.operation.send();
        AppRun.run(300);
        assertNull(started(BackgroundService.class));
    }

    @Test
    public void geofencePromptAfterARouteParksAndUnparks() throws Exception {
        AppRun.signIn("j10geo");
        Vehicle car = registerCar("7070GGG");
        // A fix is in place before launch, so the main map has a current position when it loads
        // sites.
        gps(fix(40.4168, -3.7038, 0f));
        MainActivity main = (MainActivity) AppRun.launch();
        AppRun.run(1000);
        // a spot on the map, routed with Google Maps
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppRun.run(200);
        Marker spot = null;
        // Waits up to 50 times 100 ms for the site marker at latitude 40.4172 to appear, matched
        // within 1e-4.
        for (int i = 0; i < 50 && spot == null; i++) {
            AppRun.run(100);
            for (Marker m : map[0].getMarkers()) {
                if (Math.abs(m.getPosition().latitude - 40.4172) < 1e-4) {
                    spot = m;
                }
            }
        }
        map[0].performMarkerClick(spot);
        AppRun.run(500);
        main.findViewById(R.id.routes_bt).performClick();
        AppRun.run(500);
        // Choosing Google Maps routing opens the Maps activity and registers a geofence around the
        // spot; its request id is kept for the transitions below.
        inDialog(main, R.id.routes_google).performClick();
        Intent maps = AppRun.nextStarted(main, 1000);
        assertEquals("com.google.android.maps.MapsActivity", maps.getComponent().getClassName());
        String[] zone = {LocationServices.GeofencingApi.getRequest().getGeofences().get(0).getRequestId()};

        // arriving at the spot
        PendingIntent geofence = LocationServices.GeofencingApi.getPendingIntent();
        // Transition 1 is Geofence.GEOFENCE_TRANSITION_ENTER: arriving asks "did you park here?"
        // and the first action parks at the spot's coordinates.
        geofence.send(APP, 0, new Intent().putExtra("geofencing_transition", 1).putExtra("geofencing_request_ids", zone));
        runService(started(GeofenceTransitionsIntentService.class));
        Notification n = notification(BackgroundService.NOTIFICATION_ID2);
        assertEquals("¿Has aparcado aquí?", n.extras.getString(Notification.EXTRA_TEXT));
        n.actions[0].actionIntent.send();
        assertEquals("Has aparcado", toast());
        Vehicle onServer = serverCar();
        assertTrue(onServer.isPositioned());
        assertEquals(40.4172f, onServer.xCoord(), 1e-4);
        // Parking clears the prompt notification.
        assertNull(notification(BackgroundService.NOTIFICATION_ID2));

        // leaving it later
        geofence.send(APP, 0, new Intent().putExtra("geofencing_transition", 2).putExtra("geofencing_request_ids", zone));
        runService(started(GeofenceTransitionsIntentService.class));
        n = notification(BackgroundService.NOTIFICATION_ID2);
        assertEquals("¿Te vas de tu plaza?", n.extras.getString(Notification.EXTRA_TEXT));
        n.actions[0].actionIntent.send();
        assertEquals("Has dejado tu plaza. Ganas 5 puntos", toast());
        assertFalse(serverCar().isPositioned());
        assertNull(Common.getStorage(APP).getSerializable("poiRoute", null));

        // a failed geofence event and "cancel" change nothing
        geofence.send(APP, 0, new Intent().putExtra("geofencing_error_code", 1000));
        runService(started(GeofenceTransitionsIntentService.class));
        assertNull(notification(BackgroundService.NOTIFICATION_ID2));
        // The "cancel" action sent straight to ParkGeofenceReceiver leaves the car unparked.
        APP.sendBroadcast(new Intent(APP, ParkGeofenceReceiver.class).setAction("cancel"));
        AppRun.run(500);
        assertFalse(serverCar().isPositioned());
    }
}
