// Stand-in for Play services' SignInButton: a plain clickable frame in the layout; it draws no Google button.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context) {
        super(context);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int buttonSize) {
    }
}
