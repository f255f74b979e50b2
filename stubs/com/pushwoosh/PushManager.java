// Stand-in for Pushwoosh's PushManager, a push host stand-in: registering gets a local token at once; no push host is reached.
package com.pushwoosh;

import android.content.Context;

import com.pushwoosh.internal.PushManagerImpl;
import com.pushwoosh.notification.AbsNotificationFactory;

public class PushManager {
    private static PushManager sInstance;

    private final Context mContext;

    private PushManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushManager(context);
        }
        return sInstance;
    }

    public void onStartup(Context context) {
        PushManagerImpl.register(context);
    }

    public void setNotificationFactory(AbsNotificationFactory factory) {
        PushManagerImpl.setNotificationFactory(mContext, factory);
    }

    public static String getPushToken(Context context) {
        return PushManagerImpl.getPrefs(context).getString("token", "");
    }

    public static String getPushwooshHWID(Context context) {
        return PushManagerImpl.getHwid(context);
    }
}
