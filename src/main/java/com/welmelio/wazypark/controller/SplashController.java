/*
 * Waits for six startup signals, each a Handler message whose what is one bit flag, ORs them into
 * mStatus in any order, and calls startMainActivity on a weakly held activity once all are set.
 */
package com.welmelio.wazypark.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SplashController extends Handler
{

    /**
     * OR of all six flags (0x1 + 0x10 + 0x1000 + 0x10000 + 0x100000 + 0x1000000); each flag uses
     * its own hex digit, so none overlap.
     */
    private static final int MASK_COMPLETE = 0x1111011;

    public static final int STATE_MIN_TIME_ELAPSED = 	0x000001;
    public static final int GCM_REGISTERED = 			0x000010;
    public static final int ACT_OK = 					0x001000;
    public static final int DICTIONARY_OK = 			0x010000;
    public static final int PLAY_SERVICES_READY = 		0x100000;
    public static final int SPLASH_TOKEN = 				0x1000000;

    private WeakReference<SplashCallback> mRef;

    private int mStatus = 0;

    public SplashController(final Activity activity)
    {
        super();
        // The activity must implement SplashCallback, otherwise this cast throws.
        mRef = new WeakReference<>((SplashCallback) activity);
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        switch(msg.what)
        {
            case STATE_MIN_TIME_ELAPSED: 	mStatus = mStatus | STATE_MIN_TIME_ELAPSED;		break;
            case GCM_REGISTERED: 			mStatus = mStatus | GCM_REGISTERED;				break;
            case ACT_OK: 					mStatus = mStatus | ACT_OK;						break;
            case DICTIONARY_OK:				mStatus = mStatus | DICTIONARY_OK;				break;
            case PLAY_SERVICES_READY: 		mStatus = mStatus | PLAY_SERVICES_READY;		break;
            case SPLASH_TOKEN: 				mStatus = mStatus | SPLASH_TOKEN;				break;

            default:
                break;
        }

        if(mStatus == MASK_COMPLETE)
        {
            // Reset so that another start needs all six flags to arrive again.
            mStatus = 0;
            SplashCallback activity = mRef.get();
            if(activity != null)
            {
                activity.startMainActivity();
            }
        }
    }

    public interface SplashCallback
    {
        void startMainActivity();
    }
}
