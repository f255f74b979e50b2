/*
 * Drives the settings screen of MainActivity under Robolectric: each test signs a user in through
 * AppRun, opens settings from the drawer and checks what the screen's rows do. The layout depends
 * on the stored user at the time settings() builds the screen, so removing "storage_user" and
 * calling settings() again shows the signed-out layout. Results are checked where they end up: in
 * Common's storage and preferences, in the files directory, and in the intents the screen starts.
 */
package com.welmelio.wazypark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.pushwoosh.PushManager;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.TutorialActivity;
import com.welmelio.wazypark.activity.WebviewActivity;
import com.welmelio.wazypark.fragment.SettingsFragment;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The map screen, then the drawer's settings entry. */
    private static MainActivity settings() throws Exception {
        // Each call builds a fresh MainActivity, so a check made after a change reads a new screen
        // rather than the old one's views.
        AppRun.useStandInServer();
        MainActivity main = AppRun.start(new Intent(app(), MainActivity.class));
        AppRun.drawerEntry(main, R.string.menu_settings);
        // Drains every activity start the map screen queued on its own, so later
        // getNextStartedActivity calls in a test see only starts caused by the clicks under test.
        while (shadowOf(main).getNextStartedActivity() != null) {
            AppRun.run(0);
        }
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // The fragment now in the container, used to tell which screen a recreation left showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void l1PushNotificationsOnAndOff() throws Exception {
        // Signing in first makes the notifications row visible, and the box starts checked.
        AppRun.signIn("l1notif");
        MainActivity main = settings();
        CheckBox notif = (CheckBox) main.findViewById(R.id.s_notif);
        assertEquals("Notificaciones", AppRun.word(notif));
        assertTrue(notif.isChecked());
        notif.performClick();
        // The click's effect is read back from a newly built settings screen, so the assertion
        // shows the off state was stored and not just that the box toggled.
        AppRun.run(1000);
        assertFalse(((CheckBox) settings().findViewById(R.id.s_notif)).isChecked());

        // login gate: without a user the row is hidden
        Common.getStorage(app()).remove("storage_user");
        main = settings();
        assertEquals(View.GONE, main.findViewById(R.id.rel_notif).getVisibility());
        assertFalse(main.findViewById(R.id.s_notif).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.s_close_session).getVisibility());
    }

    @Test
    public void l2ChangeLanguage() throws Exception {
        AppRun.signIn("l2lang");
        MainActivity main = settings();
        // The language row opens a dialog list, and position 1 is picked; the asserts below show
        // it maps to en_EN.
        main.findViewById(R.id.s_lang).performClick();
        AppRun.run(300);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(null, 1, 1);
        // The longer wait gives the app time to write the dictionary file and recreate the screen.
        AppRun.run(3000);
        // The choice lands in four places: the "lenguaje" preference, the stored User, a
        // dictionary_en_EN.json file and a changeLang flag set to true.
        assertEquals("en_EN", Common.getValPrefs(app(), "lenguaje", "", 3));
        assertEquals("en_EN", ((User) Common.getStorage(app()).getSerializable("storage_user", null)).getLanguage());
        assertTrue(new File(app().getFilesDir(), "dictionary_en_EN.json").exists());
        assertTrue(Common.getStorage(app()).getBoolean("changeLang", false));
        // the screen was recreated: the new settings screen shows the new language
        assertTrue(main.isDestroyed());
        // The old MainActivity is destroyed, so the new screen is found through the lifecycle
        // monitor as the first activity in the RESUMED stage.
        Activity resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .iterator().next();
        Fragment now = shown((MainActivity) resumed);
        assertTrue(now instanceof SettingsFragment);
        assertEquals("English", ((TextView) now.getView().findViewById(R.id.s_lang)).getText().toString());
    }

    @Test
    public void l3ContactAndSocialLinks() throws Exception {
        AppRun.signIn("l3contact");
        MainActivity main = settings();
        // Contact starts a chooser, and the mail intent itself sits inside it under EXTRA_INTENT.
        main.findViewById(R.id.ab_contact).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("soporte@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body carries the user name prefixed with @, the app version and the push device id
        // from PushManager.
        assertTrue(body.contains("@l3contact"));
        assertTrue(body.contains("4.0.2"));
        assertTrue(body.contains(PushManager.getPushwooshHWID(main)));

        // Each pair is a view id name and the address its click must open; the ids are resolved by
        // name through getIdentifier.
        String[][] social = {{"b_facebook", "https://example.org/facebook"},
                {"b_twitter", "https://example.org/twitter"}, {"b_youtube", "https://example.org/youtube"}};
        for (String[] s : social) {
            main.findViewById(main.getResources().getIdentifier(s[0], "id", main.getPackageName())).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(s[1], view.getDataString());
        }

        // Terms opens WebviewActivity with the page in the "url" extra; the tutorial gets
        // "ajustes" set to true, which StartupJobsTest shows makes its Start button only close it.
        main.findViewById(R.id.s_terms).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://example.org/terminos", terms.getStringExtra("url"));
        main.findViewById(R.id.s_tuto).performClick();
        Intent tuto = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tuto.getComponent().getClassName());
        assertTrue(tuto.getBooleanExtra("ajustes", false));
    }
}
