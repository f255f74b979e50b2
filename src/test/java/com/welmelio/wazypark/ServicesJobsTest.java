package com.welmelio.wazypark;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.welmelio.wazypark.activity.HomeNewActivity;
import com.welmelio.wazypark.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    @Test
    public void h1BrowseServicesHub() throws Exception {
        AppRun.signIn("h1hub");
        Activity main = AppRun.launch();
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.pa_home).performClick();
        Intent next = AppRun.nextStarted(main, 3000);
        assertNotNull(next);
        HomeNewActivity home = AppRun.start(next);
        System.out.println(AppRun.describe(home));
    }
}
