// Stand-in for Pushwoosh's PushFragment: tells a PushEventListener activity its token and hands it push-open intents.
package com.pushwoosh.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.pushwoosh.PushManager;

/**
 * A static helper here, not a Fragment; Pushwoosh's PushFragment is a Fragment that init adds to
 * the activity.
 */
public class PushFragment {
    /** The extra that carries an opened push's JSON message. */
    public static final String PUSH_RECEIVE_EVENT = "PUSH_RECEIVE_EVENT";

    private PushFragment() {
    }

    public static void init(FragmentActivity activity) {
        final String token = PushManager.getPushToken(activity);
        if (activity instanceof PushEventListener && !token.isEmpty()) {
            final PushEventListener listener = (PushEventListener) activity;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.doOnRegistered(token);
                }
            });
        }
    }

    public static void onNewIntent(FragmentActivity activity, Intent intent) {
        if (activity instanceof PushEventListener && intent != null && intent.hasExtra(PUSH_RECEIVE_EVENT)) {
            ((PushEventListener) activity).doOnMessageReceive(intent.getStringExtra(PUSH_RECEIVE_EVENT));
        }
    }
}
