/*
 * Checks what the app does from launch onward: which screen SplashActivity opens for plain
 * launches, push extras, deep links and browser links, how the tutorials and the forced-update
 * gate behave, how push broadcasts turn into dialogs, and where each drawer entry leads. Tests
 * steer StandInServer by setting its static version or by editing its seed JSON through
 * reflection, and each change is undone afterwards by serverVersionBack or a finally block.
 * splash() and main() are the two entry points; main() drains the starts the map screen makes on
 * its own, so later checks see only starts the test caused.
 */
package com.welmelio.wazypark;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.activity.HomeNewActivity;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.ProfileActivity;
import com.welmelio.wazypark.activity.RegisterNewActivity;
import com.welmelio.wazypark.activity.SplashActivity;
import com.welmelio.wazypark.activity.TutorialActivity;
import com.welmelio.wazypark.activity.TutorialPremiumActivity;
import com.welmelio.wazypark.activity.WebviewActivity;
import com.welmelio.wazypark.fragment.AutomatizeFragment;
import com.welmelio.wazypark.fragment.GarageFragment;
import com.welmelio.wazypark.fragment.InviteFragment;
import com.welmelio.wazypark.fragment.PointsFragment;
import com.welmelio.wazypark.fragment.PremiumParkingFragment;
import com.welmelio.wazypark.fragment.ProfilePayFragment;
import com.welmelio.wazypark.fragment.RankingFragment;
import com.welmelio.wazypark.fragment.SettingsFragment;
import com.welmelio.wazypark.fragment.UpdatesFragment;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.util.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    @After
    public void serverVersionBack() {
        // StandInServer.version is static and outlives a test; resetting it to null after each
        // test keeps a forced version from leaking into the next one.
        StandInServer.version = null;
    }

    /** Starts SplashActivity with the intent as the system would and returns the screen it starts. */
    private static Intent splash(Intent intent) throws Exception {
        AppRun.useStandInServer();
        // setClass keeps whatever action, data and extras the caller put on the intent while
        // routing it to SplashActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Returns what AppRun.nextStarted yields after waiting up to 20000; a4 shows this can be
        // null when the splash starts no screen.
        return AppRun.nextStarted(s, 20000);
    }

    private static Intent link(String uri) {
        // A VIEW intent on the URI is how deep links and browser links reach the splash in these
        // tests.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Starts MainActivity and forgets what the map screen itself starts (e.g. the location settings). */
    private static MainActivity main() {
        MainActivity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        while (shadowOf(main).getNextStartedActivity() != null) {
            AppRun.run(0);
        }
        return main;
    }

    private static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void a1SecondRunOpensRegisterWhenServerAsksFirst() throws Exception {
        // With tuto2 stored as false, a launch goes straight to RegisterNewActivity and records
        // regFirst as true.
        Common.getStorage(RuntimeEnvironment.getApplication()).putBoolean("tuto2", false);
        Activity first = AppRun.launch();
        assertEquals(RegisterNewActivity.class, first.getClass());
        assertTrue(Common.getStorage(first).getBoolean("regFirst", false));
    }

    @Test
    public void a1PushWithServiceOpensServicesHub() throws Exception {
        AppRun.signIn("a1push");
        Intent push = new Intent();
        // The push carries extraNotif 2 and extraClass 3; the splash forwards extraClass 3 to the
        // services hub along with a services payload.
        push.putExtra("extraNotif", 2);
        push.putExtra("extraClass", 3);
        Intent next = splash(push);
        assertEquals(HomeNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("extraClass", -1));
        assertNotNull(next.getSerializableExtra("services"));
    }

    @Test
    public void a2DeepLinks() throws Exception {
        // no user: a link starts the app normally
        assertEquals(TutorialActivity.class.getName(),
                splash(link("wazypark://seguros")).getComponent().getClassName());

        // Once a user is signed in, seguros opens the services hub with extraClass 2, while
        // novedades opens the map screen with extraNotif -5.
        AppRun.signIn("a2links");
        Intent next = splash(link("wazypark://seguros"));
        assertEquals(HomeNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("extraClass", -1));
        assertNotNull(next.getSerializableExtra("services"));

        next = splash(link("wazypark://novedades"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-5, next.getIntExtra("extraNotif", 0));

        // a browser link with the map position
        Intent coord = link("https://wazypark.example/map?xCoord=40.42&yCoord=-3.7&z=1")
                .putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome");
        // The browser application id marks the intent as coming from Chrome; xCoord 40.42 and
        // yCoord -3.7 come back as the urlCoord LatLng, checked to within 0.001, while z is not
        // checked.
        next = splash(coord);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LatLng at = next.getParcelableExtra("urlCoord");
        assertEquals(40.42, at.latitude, 0.001);
        assertEquals(-3.7, at.longitude, 0.001);
    }

    @Test
    public void a3Tutorials() throws Exception {
        // A first launch with no stored state shows the tutorial; four Next clicks reach the last
        // page, where Start opens registration.
        Activity tuto = AppRun.launch();
        assertEquals(TutorialActivity.class, tuto.getClass());
        for (int i = 0; i < 4; i++) {
            tuto.findViewById(R.id.next).performClick();
            AppRun.run(300);
        }
        tuto.findViewById(R.id.empezar).performClick();
        Intent next = AppRun.nextStarted(tuto, 1000);
        assertEquals(RegisterNewActivity.class.getName(), next.getComponent().getClassName());

        // from settings Start only closes the tutorial
        Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
                .putExtra("ajustes", true);
        // With "ajustes" true, the tutorial counts as opened from settings, and Start only
        // finishes it.
        tuto = AppRun.start(fromSettings);
        tuto.findViewById(R.id.empezar).performClick();
        assertTrue(tuto.isFinishing());

        // with the server's tutorial value 2 a first run opens the premium tutorial, once
        Field seed = StandInServer.class.getDeclaredField("mSeed");
        seed.setAccessible(true);
        JsonObject version = ((JsonObject) seed.get(AppRun.server())).getAsJsonObject("version");
        version.addProperty("tutorialES", 2);
        try {
            Activity p = AppRun.launch();
            // With tutorialES 2 the first launch shows TutorialPremiumActivity, and the launch
            // after it goes to RegisterNewActivity directly, so the premium tutorial is shown
            // once.
            assertEquals(TutorialPremiumActivity.class, p.getClass());
            p.findViewById(R.id.premium_park).performClick();
            assertEquals(RegisterNewActivity.class.getName(), AppRun.nextStarted(p, 1000).getComponent().getClassName());
            assertEquals(RegisterNewActivity.class, AppRun.launch().getClass());
        } finally {
            version.addProperty("tutorialES", 1);
        }
    }

    @Test
    public void a4NewerServerVersionForcesUpdate() throws Exception {
        // a tenth patch release is newer than 4.0.2, part by part
        StandInServer.version = "4.0.10";
        // For example, 4.0.10 against 4.0.2 compares 4 = 4, 0 = 0, then 10 > 2, so the server is
        // newer; comparing the strings as text would put "4.0.10" below "4.0.2".
        AppRun.useStandInServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // No screen is started within 8000, because the splash stops at the update dialog.
        assertNull(AppRun.nextStarted(s, 8000));
        assertTrue(AppRun.dialog().contains("Hay una nueva versión"));
        AlertDialog gate = null;
        // The dialog fragment is found by scanning the activity's fragments, and the last
        // AlertDialog found wins; it must not be cancelable, so the gate cannot be dismissed
        // without Accept.
        for (Fragment f : s.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialog) {
                gate = (AlertDialog) f;
            }
        }
        assertFalse(gate.isCancelable());
        assertEquals("Aceptar", AppRun.word(ShadowDialog.getLatestDialog().findViewById(R.id.possitive)));
        ShadowDialog.getLatestDialog().findViewById(R.id.possitive).performClick();
        Intent store = shadowOf(s).getNextStartedActivity();
        assertTrue(store.getData().toString().startsWith("market://details?id="));

        // the daily check on the map screen
        AppRun.signIn("a4daily");
        // Setting last_update to 0 makes the daily check due, so the new map screen asks the
        // server again and shows the same dialog.
        Common.putValPrefs(RuntimeEnvironment.getApplication(), "last_update", 0L, 5);
        MainActivity main = main();
        AppRun.run(1500);
        assertTrue(AppRun.dialog().contains("Hay una nueva versión"));

        // With the server version back to its default and the dialog record cleared, a new map
        // screen shows no dialog but still stores a last_update above 0.
        StandInServer.version = null;
        ShadowDialog.reset();
        main();
        AppRun.run(1500);
        assertEquals("", AppRun.dialog());
        assertTrue((long) Common.getValPrefs(main, "last_update", 0L, 5) > 0);
    }

    @Test
    public void a5PushDialogSeeMore() throws Exception {
        AppRun.signIn("a5push");
        MainActivity main = main();
        // The "newNotification" local broadcast carries a title, a message and the same target
        // extras as a push, and Accept on its dialog follows that target.
        Intent push = new Intent("newNotification").putExtra("extraTitle", "Aviso")
                .putExtra("extraMensaje", "Nueva oferta").putExtra("extraNotif", 2).putExtra("extraClass", 3);
        LocalBroadcastManager.getInstance(main).sendBroadcast(push);
        AppRun.run(300);
        assertTrue(AppRun.dialog().contains("Nueva oferta"));
        ShadowDialog.getLatestDialog().findViewById(R.id.possitive).performClick();
        Intent next = AppRun.nextStarted(main, 3000);
        assertEquals(HomeNewActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("services"));
        assertEquals(3, next.getIntExtra("extraClass", -1));

        // on another screen: -1 opens the services hub, any other target the map screen
        Bundle web = new Bundle();
        // WebviewActivity is given a url extra, here about:blank, so it has a page to open.
        web.putString("url", "about:blank");
        Activity other = AppRun.start(new Intent(main, WebviewActivity.class).putExtras(web));
        LocalBroadcastManager.getInstance(other).sendBroadcast(new Intent("newNotification")
                .putExtra("extraMensaje", "Hola").putExtra("extraNotif", -1));
        AppRun.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.possitive).performClick();
        assertEquals(HomeNewActivity.class.getName(), AppRun.nextStarted(other, 1000).getComponent().getClassName());
        // Target 3 from a screen other than the map opens MainActivity and passes extraNotif 3 on
        // unchanged.
        LocalBroadcastManager.getInstance(other).sendBroadcast(new Intent("newNotification")
                .putExtra("extraMensaje", "Hola").putExtra("extraNotif", 3));
        AppRun.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.possitive).performClick();
        next = AppRun.nextStarted(other, 1000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("extraNotif", 0));
    }

    @Test
    public void a6DrawerAndHeader() throws Exception {
        // Only the server is set up here, and no user is signed in.
        AppRun.useStandInServer();
        MainActivity main = main();
        // login gate: garage without a user opens the register screen, as the header button does
        AppRun.drawerEntry(main, R.string.menu_garage);
        assertEquals(RegisterNewActivity.class.getName(), AppRun.nextStarted(main, 500).getComponent().getClassName());
        main.findViewById(R.id.registerBt).performClick();
        assertEquals(RegisterNewActivity.class.getName(), AppRun.nextStarted(main, 500).getComponent().getClassName());

        AppRun.signIn("a6drawer");
        main = main();
        assertEquals("a6drawer", ((TextView) main.findViewById(R.id.txt_user)).getText().toString());
        // LinkedHashMap keeps the drawer entries in insertion order. Each one maps to an Activity
        // class, checked against the next started intent, or to a fragment class, checked against
        // the container.
        Map<Integer, Class<?>> opens = new LinkedHashMap<>();
        opens.put(R.string.menu_premium, PremiumParkingFragment.class);
        opens.put(R.string.menu_services, HomeNewActivity.class);
        opens.put(R.string.menu_garage, GarageFragment.class);
        opens.put(R.string.menu_pay, ProfilePayFragment.class);
        opens.put(R.string.menu_automatized, AutomatizeFragment.class);
        opens.put(R.string.menu_guantera, ProfileActivity.class);
        opens.put(R.string.menu_points, PointsFragment.class);
        opens.put(R.string.menu_updates, UpdatesFragment.class);
        opens.put(R.string.menu_wazy, InviteFragment.class);
        opens.put(R.string.menu_settings, SettingsFragment.class);
        for (Map.Entry<Integer, Class<?>> e : opens.entrySet()) {
            AppRun.drawerEntry(main, e.getKey());
            Intent next = shadowOf(main).getNextStartedActivity();
            if (Activity.class.isAssignableFrom(e.getValue())) {
                assertEquals(e.getValue().getName(), next.getComponent().getClassName());
            } else {
                assertEquals(e.getValue(), shown(main).getClass());
            }
        }
        // The header's ranking and settings buttons swap the fragment in place, while the user
        // header opens ProfileActivity.
        main.findViewById(R.id.ranking).performClick();
        AppRun.run(1000);
        assertEquals(RankingFragment.class, shown(main).getClass());
        main.findViewById(R.id.settings).performClick();
        AppRun.run(500);
        assertEquals(SettingsFragment.class, shown(main).getClass());
        main.findViewById(R.id.header_login).performClick();
        assertEquals(ProfileActivity.class.getName(), AppRun.nextStarted(main, 500).getComponent().getClassName());
    }
}
