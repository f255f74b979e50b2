/*
 * Robolectric tests that walk the car park screens the way a user would. Each test signs in
 * through AppRun, places the device with the location helpers and opens the partner car park entry
 * from the drawer. It then clicks buttons and lets queued work run for fixed times with
 * AppRun.run, because dialogs and next screens appear only after that delay. Results are read from
 * started intents, dialog fragments found by shown, and stored preferences, and dialog wording is
 * compared through text so it matches the copy the app shows.
 */
package com.welmelio.wazypark;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.google.gson.JsonArray;
import com.welmelio.wazypark.activity.ExpressRegCarActivity;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.ParkingComparatorActivity;
import com.welmelio.wazypark.activity.ParkingDataActivity;
import com.welmelio.wazypark.activity.ParkingInfoActivity;
import com.welmelio.wazypark.activity.RegisterNewActivity;
import com.welmelio.wazypark.activity.SplashActivity;
import com.welmelio.wazypark.activity.WebviewActivity;
import com.welmelio.wazypark.connection.bodyrequest.BodyUpdateUserGarage;
import com.welmelio.wazypark.connection.response.RespCheckPayGarage;
import com.welmelio.wazypark.fragment.GarageFragment;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.GarageDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.Parking;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarParkJobsTest {

    /** Plaza Mayor car park of the stand-in's seed, and a point 2 km north of it. */
    private static final double[] AT_PARK = {40.4156, -3.7073};
    /**
     * Same longitude as AT_PARK with only the latitude moved, so the two differ by distance alone;
     * g3PaymentGates uses this point for the too-far case.
     */
    private static final double[] FAR = {40.4340, -3.7073};

    /**
     * Robolectric's application context, shared by the system services the helpers below set up.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Passes the resource string through the LanguageLoader singleton, the same lookup the screens
     * use for their copy, so assertions compare with the text actually shown rather than the raw
     * resource.
     */
    private static String text(int resId) {
        return LanguageLoader.getInstance().get(app().getString(resId));
    }

    /**
     * Builds a network-provider location at the given lat/lng pair, with at[0] as latitude and
     * at[1] as longitude. The time is set to now instead of the default zero.
     */
    private static Location fix(double[] at) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(at[0]);
        l.setLongitude(at[1]);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Location on, permission granted and the device's last network fix at the given point. */
    private static void locateAt(double[] at) {
        // Grants both location permissions because either may be checked. This must run before the
        // activity launches so the first location lookup already sees the permission and the
        // reading.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(at));
    }

    /**
     * Offline is modelled as no active network at all (null) rather than a disconnected one.
     * Online is a connected Wi-Fi network.
     */
    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Signs in, launches the app and opens the partner car parks from the drawer (G1's start). */
    private static MainActivity openGarage(String alias, double[] at) throws Exception {
        // The order matters: the user is stored first, then the location is set, then the app
        // launches, so the map starts signed in and already located.
        AppRun.signIn(alias);
        locateAt(at);
        MainActivity main = (MainActivity) AppRun.launch();
        // the map draws its car parks 750 ms after they arrive: leave it after that
        AppRun.run(2000);
        // The drawer row is found by looking up the menu_garage text in drawer_texts, so
        // reordering the drawer does not break the click. If the text is missing, indexOf gives
        // -1.
        ListView drawer = (ListView) main.findViewById(R.id.list_menu);
        List<String> texts = Arrays.asList(main.getResources().getStringArray(R.array.drawer_texts));
        drawer.performItemClick(null, texts.indexOf(main.getString(R.string.menu_garage)), 0);
        AppRun.run(1500);
        return main;
    }

    /**
     * Searches only top-level fragments of the activity and returns the view of the first
     * GarageFragment. It fails the test if the drawer click did not add one.
     */
    private static View garageView(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GarageFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no GarageFragment");
    }

    /** The dialog fragment of that class shown last in the manager or its children. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(FragmentManager fm, Class<T> cls) {
        // Walks depth-first and overwrites found on every added match, and each child manager's
        // result overrides its parent's. The result is therefore the last added match in traversal
        // order, or null if none is added, and callers then fail with a NullPointerException.
        T found = null;
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.isAdded()) {
                found = (T) f;
            }
            // The null check is needed because the support manager's list can hold null slots.
            // isInstance already returns false for null, so the first if needs no check.
            if (f != null && f.isAdded()) {
                T child = shown(f.getChildFragmentManager(), cls);
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    /**
     * Reads the message TextView of the alert, which is the text the tests compare with text(...).
     */
    private static String message(AlertDialog d) {
        return ((TextView) d.getView().findViewById(R.id.message)).getText().toString();
    }

    private static void press(Fragment dialog, int buttonId) {
        // After the click, lets a second of queued work run, so whatever the button triggers (a
        // next dialog, a started activity) exists before the caller looks for it.
        dialog.getView().findViewById(buttonId).performClick();
        AppRun.run(1000);
    }

    private static String startedClass(Activity from) {
        // Returns null when nothing is started within 3000 ms, so callers can assert on a class
        // name without checking for null.
        Intent next = AppRun.nextStarted(from, 3000);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void g1FindsCarParksNearMeOrAsAList() throws Exception {
        // At AT_PARK the "near me" search finds exactly the seeded Plaza Mayor car park, so it
        // opens its detail page directly instead of a list.
        MainActivity main = openGarage("g1near", AT_PARK);
        View garage = garageView(main);

        assertEquals("Cerca de mí", AppRun.word(garage.findViewById(R.id.b_loc)));
        garage.findViewById(R.id.b_loc).performClick();
        Intent info = AppRun.nextStarted(main, 3000);
        assertEquals(ParkingInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("Parking Plaza Mayor", ((Parking) info.getSerializableExtra("garage")).getName());

        garage.findViewById(R.id.b_list).performClick();
        Intent list = AppRun.nextStarted(main, 3000);
        assertEquals(ParkingComparatorActivity.class.getName(), list.getComponent().getClassName());
        // The list screen is started from the captured intent so its rows can be checked and
        // clicked. The first row is the same car park, and its id travels to the detail page as
        // the string "1".
        Activity comp = AppRun.start(list);
        assertTrue(AppRun.describe(comp).contains("Parking Plaza Mayor"));
        RecyclerView rec = (RecyclerView) comp.findViewById(R.id.RecView);
        rec.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = AppRun.nextStarted(comp, 1000);
        assertEquals(ParkingInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("idParking"));
    }

    @Test
    public void g1NoCarParkNearOffersTheListAndLocationGates() throws Exception {
        // A point outside the search area, chosen so the near-me search finds no car park at all.
        MainActivity main = openGarage("g1far", new double[]{41.3851, 2.1734});
        View garage = garageView(main);
        garage.findViewById(R.id.b_loc).performClick();
        AppRun.run(2000);
        AlertDialog none = shown(main.getSupportFragmentManager(), AlertDialog.class);
        assertEquals(text(R.string.no_garage_nearby), message(none));
        // its button runs the list search instead: an empty list here
        press(none, R.id.possitive);
        Intent list = AppRun.nextStarted(main, 3000);
        assertEquals(ParkingComparatorActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(((List<?>) list.getSerializableExtra("garageItems")).isEmpty());

        // location off: the settings dialog instead of a search
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        garage.findViewById(R.id.b_loc).performClick();
        AppRun.run(500);
        assertEquals(text(R.string.a_gps_off), message(shown(main.getSupportFragmentManager(), AlertDialog.class)));
    }

    @Test
    public void g2CarParkDetail() throws Exception {
        // Reaches the detail page through the list route (list, then first row), unlike g3, which
        // goes through near-me.
        MainActivity main = openGarage("g2detail", AT_PARK);
        garageView(main).findViewById(R.id.b_list).performClick();
        Activity comp = AppRun.start(AppRun.nextStarted(main, 3000));
        ((RecyclerView) comp.findViewById(R.id.RecView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ParkingInfoActivity info = AppRun.start(AppRun.nextStarted(comp, 1000));
        AppRun.run(1500);
        String screen = AppRun.describe(info);
        // The assertion message is the whole screen dump, so a failure shows what was actually
        // rendered.
        assertTrue(screen, screen.contains("Parking Plaza Mayor") && screen.contains("Calle Mayor 1, Madrid")
                && screen.contains("24 h") && screen.contains("2,50 €/h"));

        info.findViewById(R.id.phone).performClick();
        // The phone and route buttons hand off to other apps, so their intents are read straight
        // from the shadow instead of through AppRun.nextStarted.
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:910000001", dial.getDataString());
        info.findViewById(R.id.go_to).performClick();
        Intent route = shadowOf(info).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
        assertTrue(route.getDataString(), route.getDataString().contains("daddr=40.4155,-3.7074"));
    }

    @Test
    public void g3PayingAtTheCarParkAsksForGarageDataFirst() throws Exception {
        MainActivity main = openGarage("g3pay", AT_PARK);
        garageView(main).findViewById(R.id.b_loc).performClick();
        // The near-me search at AT_PARK starts the detail page of the single nearby car park, and
        // paying is tested from there.
        ParkingInfoActivity info = AppRun.start(AppRun.nextStarted(main, 3000));

        // CheckForPayment answers -1 (no garage data): the location is checked, then the data form
        info.findViewById(R.id.b_pay).performClick();
        AppRun.run(1500);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The pay flow uses a new location update after the click rather than the last known one,
        // so the test feeds one once the check request has had time to run.
        shadowOf(lm).simulateLocation(fix(AT_PARK));
        AppRun.run(500);
        AlertDialog data = shown(info.getSupportFragmentManager(), AlertDialog.class);
        assertEquals(text(R.string.fill_garage_data), message(data));
        press(data, R.id.possitive);
        Intent form = AppRun.nextStarted(info, 1000);
        assertEquals(ParkingDataActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("1", form.getStringExtra("idParking"));
    }

    @Test
    public void g3PayConfirmationNamesTheCarChosenForCarParks() throws Exception {
        MainActivity main = openGarage("g3plate", AT_PARK);
        // The first vehicle added goes before the garage car, so the test can show that the
        // confirmation uses the vehicle set for car parks and not simply the first one.
        GloveBoxJobsTest.addVehicle("Diario", "1111 GGG");
        Vehicle garageCar = GloveBoxJobsTest.addVehicle("Garaje", "2222 GGG");
        JsonArray held = new JsonArray();
        // A held card is put into the user's server record so the payment check gets past the card
        // requirement and reaches the confirmation.
        held.add(PaymentJobsTest.heldCard("903", "**** **** **** 3333", 1));
        AppRun.serverRecord("g3plate").add("cards", held);
        BodyUpdateUserGarage data = new BodyUpdateUserGarage();
        data.setIdVehicle(String.valueOf(garageCar.getIdVehicle()));
        // Sets the car park data's vehicle to the second car by calling the service directly,
        // without the form.
        AppRun.call("ServicesService/UpdateUserDataGS", data, RespCheckPayGarage.class);

        garageView(main).findViewById(R.id.b_loc).performClick();
        ParkingInfoActivity info = AppRun.start(AppRun.nextStarted(main, 3000));
        info.findViewById(R.id.b_pay).performClick();
        AppRun.run(1500);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(AT_PARK));
        AppRun.run(500);
        String sure = message(shown(info.getSupportFragmentManager(), AlertDialog.class));
        assertTrue(sure, sure.contains("2222 GGG"));
    }

    @Test
    public void g3PaymentGates() throws Exception {
        MainActivity main = openGarage("g3gates", AT_PARK);
        garageView(main).findViewById(R.id.b_loc).performClick();
        ParkingInfoActivity info = AppRun.start(AppRun.nextStarted(main, 3000));
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);

        // too far from the car park to enter it
        info.findViewById(R.id.b_pay).performClick();
        AppRun.run(1500);
        // FAR is about 2 km from the car park, and this is enough for the distance refusal.
        shadowOf(lm).simulateLocation(fix(FAR));
        AppRun.run(500);
        AlertDialog far = shown(info.getSupportFragmentManager(), AlertDialog.class);
        assertEquals(text(R.string.garage_error_distance), message(far));
        press(far, R.id.possitive);

        // without location permission: the reason first, then the system request
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        info.findViewById(R.id.b_pay).performClick();
        AppRun.run(1500);
        AlertDialog why = shown(info.getSupportFragmentManager(), AlertDialog.class);
        assertEquals(text(R.string.permission_needed_garage), message(why));
        press(why, R.id.possitive);
        assertTrue(Arrays.asList(shadowOf(info).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // signed out: paying leads to the login screen
        Common.getStorage(info).remove("storage_user");
        info.findViewById(R.id.b_pay).performClick();
        assertEquals(RegisterNewActivity.class.getName(), startedClass(info));
    }

    @Test
    public void g4OfflineExitFromTheLaunch() throws Exception {
        // Starts from the splash screen with no network. Type code 1 stores reserveParking as a
        // boolean, matching the read below.
        AppRun.signIn("g4offline");
        // what ReserveGS left on the device when the stay began
        Common.putValPrefs(app(), "reserveParking", true, 1);
        Common.getStorage(app()).putString("codeParking", "123456");
        online(false);
        // The splash screen is built directly rather than through AppRun.launch so it runs its own
        // startup check while offline.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.run(3000);
        AlertDialog ask = shown(splash.getSupportFragmentManager(), AlertDialog.class);
        assertEquals(text(R.string.parking_no_conn), message(ask));
        press(ask, R.id.possitive);

        GarageDialog exit = shown(splash.getSupportFragmentManager(), GarageDialog.class);
        assertEquals("123456", ((TextView) exit.getView().findViewById(R.id.parking_code)).getText().toString());
        assertEquals(text(R.string.garage_title_exit), ((TextView) exit.getView().findViewById(R.id.title_alert)).getText().toString());
        // Accepting the exit clears the reservation flag and stamps dateParking as yyyy-MM-dd
        // HH:mm:ss.
        assertFalse((Boolean) Common.getValPrefs(app(), "reserveParking", false, 1));
        String date = Common.getStorage(app()).getString("dateParking", "");
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        JobScheduler js = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Reads the first pending job only: the test expects the offline exit to have scheduled
        // exactly one job and checks its id.
        assertEquals(123, js.getAllPendingJobs().get(0).getId());

        press(exit, R.id.possitive);
        AlertDialog close = shown(splash.getSupportFragmentManager(), AlertDialog.class);
        assertEquals(text(R.string.sure_close_garage_code), message(close));
        press(close, R.id.possitive);
        // Confirming the code closes the splash screen, so the exit is left to the connectivity
        // broadcast below.
        assertTrue(splash.isFinishing());

        // back online the receiver sends the exit; the stand-in knows no stay (no card, no
        // reservation), answers 0, and the exit time stays for the next try
        online(true);
        // Sends the system connectivity action by hand, since changing the shadow's network info
        // alone does not broadcast it.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.run(1500);
        // An unchanged dateParking is the sign that the exit was not accepted and is kept for a
        // later try.
        assertEquals(date, Common.getStorage(app()).getString("dateParking", ""));
    }

    @Test
    public void g4WithoutAStayTheSearchShowsAndAnExitIsRefused() throws Exception {
        // This user has no stay, so the garage panel shows the search state.
        MainActivity main = openGarage("g4none", AT_PARK);
        View garage = garageView(main);
        // CheckReserve answers 2: no stay, so the search buttons and no clock
        assertEquals(View.VISIBLE, garage.findViewById(R.id.lin_garage).getVisibility());
        assertEquals(View.GONE, garage.findViewById(R.id.lin_clock).getVisibility());

        // an exit the server doesn't know answers 0: the connection alert
        garage.findViewById(R.id.b_end).performClick();
        AppRun.run(500);
        AlertDialog sure = shown(main.getSupportFragmentManager(), AlertDialog.class);
        assertEquals(text(R.string.sure_end_garage), message(sure));
        press(sure, R.id.possitive);
        AppRun.run(1000);
        // The refusal shows as the generic connection alert, not a specific message.
        assertEquals(text(R.string.conn_ko_tittle), message(shown(main.getSupportFragmentManager(), AlertDialog.class)));
    }

    @Test
    public void g4ActiveStayShowsItsCarParkAndTheClock() throws Exception {
        // The stay is recorded for the user before launch, so the garage panel opens in its
        // active-stay state.
        AppRun.signIn("g4stay");
        AppRun.startStay("g4stay");
        locateAt(AT_PARK);
        MainActivity main = (MainActivity) AppRun.launch();
        AppRun.run(2000);
        // Uses the AppRun drawer helper instead of openGarage, because openGarage signs in again
        // and would come before startStay.
        AppRun.drawerEntry(main, R.string.menu_garage);
        AppRun.run(1000);
        View garage = garageView(main);
        assertEquals(View.GONE, garage.findViewById(R.id.lin_garage).getVisibility());
        assertTrue(garage.findViewById(R.id.time).isShown());
        // Every field of the stay card must be visible, and not merely present in the layout.
        for (int id : new int[]{R.id.parking_name, R.id.parking_code, R.id.parking_floor, R.id.parking_place}) {
            assertTrue(garage.findViewById(id).isShown());
        }
        assertEquals("Parking Plaza Mayor", AppRun.word(garage.findViewById(R.id.parking_name)));
        assertEquals("100001", AppRun.word(garage.findViewById(R.id.parking_code)));
    }

    @Test
    public void g5GarageUserData() throws Exception {
        MainActivity main = openGarage("g5data", AT_PARK);
        garageView(main).findViewById(R.id.b_data).performClick();
        ParkingDataActivity data = AppRun.start(AppRun.nextStarted(main, 3000));
        AppRun.run(1500);
        // UserDataGS fills the form with the account's data
        assertEquals("g5data@example.org", ((TextView) data.findViewById(R.id.mail)).getText().toString());

        // no card can be chosen (the stand-in stores none), so saving is refused
        ((TextView) data.findViewById(R.id.nif)).setText("12345678Z");
        ((TextView) data.findViewById(R.id.phone)).setText("600000000");
        data.findViewById(R.id.b_save).performClick();
        AppRun.run(500);
        assertEquals(text(R.string.fill_fields_correctly), message(shown(data.getSupportFragmentManager(), AlertDialog.class)));

        // add a car: the express vehicle form
        data.findViewById(R.id.garage_car).performClick();
        AppRun.run(500);
        // The list dialog's own button is the "add new" route. The vehicle form is started for a
        // result, so it is read from the for-result queue.
        press(shown(data.getSupportFragmentManager(), ListDialog.class), R.id.button);
        Intent car = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(ExpressRegCarActivity.class.getName(), car.getComponent().getClassName());

        // add a card: RegisterCreditCard, then the RedSys page, which answers unpaid
        data.findViewById(R.id.garage_card).performClick();
        AppRun.run(500);
        press(shown(data.getSupportFragmentManager(), ListDialog.class), R.id.button);
        // Waits up to five seconds because the card route makes a server call before the web page
        // opens.
        Intent web = AppRun.nextStarted(data, 5000);
        assertNotNull(web);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("html"), web.getStringExtra("html").contains("Pago no realizado"));
    }
}
