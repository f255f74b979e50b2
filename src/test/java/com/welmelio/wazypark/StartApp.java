package com.welmelio.wazypark;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app from its launcher in Robolectric against the stand-in
 * server and prints the first screen it reaches with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity first = AppRun.launch();
        System.out.println("\n==== First screen ====\n" + AppRun.describe(first) + "\n======================");
    }
}
