// Stand-in for Pushwoosh's PushManagerImpl: keeps HWID, token, badge and the notification factory, and delivers pushes a run hands it.
package com.pushwoosh.internal;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pushwoosh.notification.AbsNotificationFactory;
import com.pushwoosh.notification.PushData;

import java.util.UUID;

public class PushManagerImpl {
    private static AbsNotificationFactory sFactory;

    private PushManagerImpl() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pushwoosh_standin", Context.MODE_PRIVATE);
    }

    public static synchronized String getHwid(Context context) {
        String hwid = getPrefs(context).getString("hwid", null);
        if (hwid == null) {
            hwid = UUID.randomUUID().toString();
            getPrefs(context).edit().putString("hwid", hwid).apply();
        }
        return hwid;
    }

    public static void register(Context context) {
        if (getPrefs(context).getString("token", "").isEmpty()) {
            getPrefs(context).edit().putString("token", "standin-" + getHwid(context)).apply();
        }
    }

    public static void setNotificationFactory(Context context, AbsNotificationFactory factory) {
        sFactory = factory;
    }

    public static void setBadgeNumber(Context context, int badgeNumber) {
        getPrefs(context).edit().putInt("badge", badgeNumber).apply();
    }

    /** Stands for the push host: hands one push's extras to the factory; returns the notification it makes. */
    public static Notification deliverPush(Context context, Bundle extras) {
        if (sFactory == null) {
            return null;
        }
        return sFactory.handlePush(new PushData(context.getApplicationContext(), extras));
    }
}
