// Stand-in for Pushwoosh's AbsNotificationFactory: the app's factory gets each push the stand-in host delivers.
package com.pushwoosh.notification;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;

public abstract class AbsNotificationFactory {
    private PushData mPushData;

    protected final Context getContext() {
        return mPushData == null ? null : mPushData.mContext;
    }

    public abstract Notification onGenerateNotification(PushData pushData);

    public abstract void onPushReceived(PushData pushData);

    public abstract void onPushHandle(Activity activity);

    /** Called by the stand-in host for each push: onPushReceived, then onGenerateNotification. */
    public final Notification handlePush(PushData pushData) {
        mPushData = pushData;
        onPushReceived(pushData);
        return onGenerateNotification(pushData);
    }
}
