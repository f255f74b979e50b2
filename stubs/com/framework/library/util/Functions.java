// Replacement for the maker's Functions: hides the keyboard and opens the browser, Play Store and share intents.
package com.framework.library.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

public class Functions {

    public static void hideKeyBoard(Context context, EditText edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public static void intentBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void intentPlayStore(Context context) {
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            intentBrowser(context, "https://play.google.com/store/apps/details?id=" + id);
        }
    }

    /** Shares text of the given type through a chooser titled title. */
    public static void intentShare(Context context, String subject, String type, String title, String text) {
        intentShare(context, type, null, null, subject, text, title, null);
    }

    /** Sends to the addresses to/cc; errorMessage is shown when no app can take it. */
    public static void intentShare(Context context, String type, String[] to, String[] cc, String subject,
                                   String text, String title, String errorMessage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, cc);
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            if (errorMessage != null) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
