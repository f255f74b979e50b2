/*
 * Sets up shared utilities and Facebook app-event logging when the process starts, then registers
 * lifecycle callbacks that keep one process-wide flag saying whether an activity is currently in
 * the foreground. Pauses clear the flag and resumes set it, and isActivityVisible lets any code
 * read it without holding an activity reference.
 */
package com.welmelio.wazypark;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.facebook.appevents.AppEventsLogger;
import com.welmelio.wazypark.util.Common;

public class App extends MultiDexApplication {
	/**
	 * When one activity opens another, Android pauses the old one before resuming the new one, so
	 * the flag ends up true while any activity is shown.
	 */
	private static boolean activityVisible;

	public void onCreate() {
		super.onCreate();
		Common.initialize(getApplicationContext());

		AppEventsLogger.activateApp(this);
		registerActivityLifecycleCallbacks(new LifecycleCallbacks());
	}
	
	public static boolean isActivityVisible() {
        return activityVisible;
    }
	
	private final static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		
		@Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			Common.logDebug("WAZYYYY", "onActivityCreated");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            activityVisible = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activityVisible = true;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }	
	}
}
