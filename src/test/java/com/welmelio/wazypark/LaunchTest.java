/*
 * Checks where a cold launch lands under Robolectric. With nobody signed in, AppRun.launch returns
 * TutorialActivity showing its first page text. After AppRun.signIn, it returns MainActivity,
 * whose description names the map fragment.
 */
package com.welmelio.wazypark;

import android.app.Activity;

import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunReachesTheTutorial() throws Exception {
        // Asserting the Application class first makes a wrong application fail here, before the
        // launch checks run.
        assertEquals(App.class, RuntimeEnvironment.getApplication().getClass());
        Activity first = AppRun.launch();
        assertEquals(TutorialActivity.class, first.getClass());
        assertTrue(AppRun.describe(first).contains("Encuentra plaza cerca de ti"));
    }

    @Test
    public void signedInUserReachesTheMap() throws Exception {
        AppRun.signIn("launcher");
        Activity first = AppRun.launch();
        assertEquals(MainActivity.class, first.getClass());
        assertTrue(AppRun.describe(first).contains("SitesNewFragment"));
    }
}
