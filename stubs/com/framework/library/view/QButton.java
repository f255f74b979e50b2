// Replacement for the maker's QButton: a plain Button that layouts inflate.
package com.framework.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class QButton extends Button {

    public QButton(Context context) {
        super(context);
    }

    public QButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
