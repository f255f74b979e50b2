// Stand-in for android-maps-utils' IconGenerator: takes the content view; the stand-in map draws no icons.
package com.google.maps.android.ui;

import android.content.Context;
import android.view.View;

public class IconGenerator {
    public IconGenerator(Context context) {
    }

    public void setContentView(View contentView) {
    }
}
