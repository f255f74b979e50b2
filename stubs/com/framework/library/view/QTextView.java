// Replacement for the maker's QTextView: a plain TextView that layouts inflate.
package com.framework.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class QTextView extends TextView {

    public QTextView(Context context) {
        super(context);
    }

    public QTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
