// Stand-in for Pushwoosh's PushData: one push's extras and the context it arrived in.
package com.pushwoosh.notification;

import android.content.Context;
import android.os.Bundle;

public class PushData {
    final Context mContext;
    private final Bundle mExtras;

    public PushData(Context context, Bundle extras) {
        mContext = context;
        mExtras = extras;
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
