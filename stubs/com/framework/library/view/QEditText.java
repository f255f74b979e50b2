// Replacement for the maker's QEditText: an EditText that checks its own content (isRightFilled).
package com.framework.library.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

public class QEditText extends EditText {

    public QEditText(Context context) {
        super(context);
    }

    public QEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the text is not blank and, for an e-mail or phone input type, has that format.
     */
    public boolean isRightFilled() {
        String text = getText().toString().trim();
        int type = getInputType();
        if ((type & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION))
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
            return Patterns.EMAIL_ADDRESS.matcher(text).matches();
        }
        if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            return Patterns.PHONE.matcher(text).matches();
        }
        return text.length() > 0;
    }
}
