// Replacement for the maker's LanguageLoader: loads the saved or bundled dictionary of copies, saves it and looks keys up.
package com.framework.library.language;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.framework.library.language.model.Dictionary;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class LanguageLoader {

    public static final String ACTION_LOAD_SUCCESSFUL = "com.framework.library.language.LOAD_SUCCESSFUL";
    public static final String ACTION_LOAD_FAILED = "com.framework.library.language.LOAD_FAILED";

    private static final LanguageLoader INSTANCE = new LanguageLoader();

    private final Gson mGson = new Gson();
    private volatile Dictionary mDictionary;
    private volatile int mRawRes;

    public static LanguageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Loads lang on a worker thread (saved dictionary, else the bundled rawRes) and then sends
     * ACTION_LOAD_SUCCESSFUL or ACTION_LOAD_FAILED through LocalBroadcastManager.
     */
    public void initialize(Context context, String lang, int rawRes) {
        mRawRes = rawRes;
        loadAsync(context, lang);
    }

    public void initializeSync(Context context, String lang, int rawRes) {
        mRawRes = rawRes;
        load(context, lang);
    }

    public boolean isInitialized() {
        return mDictionary != null;
    }

    public boolean load(Context context, String locale) {
        Dictionary d = read(context, locale, true);
        if (d != null) {
            mDictionary = d;
        }
        return d != null;
    }

    public void loadAsync(final Context context, final String locale) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = load(context, locale);
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(ok ? ACTION_LOAD_SUCCESSFUL : ACTION_LOAD_FAILED));
            }
        }).start();
    }

    public void save(Context context, Dictionary dictionary) {
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(file(context, dictionary.getLocale())), "UTF-8");
            try {
                mGson.toJson(dictionary, w);
            } finally {
                w.close();
            }
        } catch (Exception e) {
            Log.e("LanguageLoader", e.toString());
        }
    }

    public int getVersion(Context context, String lang) {
        Dictionary d = read(context, lang, false);
        return d == null ? 0 : d.getVersion();
    }

    /** The copy for key; a missing key gives the key itself. */
    public String get(String key) {
        Dictionary d = mDictionary;
        String value = d == null || d.getCopys() == null ? null : d.getCopys().get(key);
        return value == null ? key : value;
    }

    public String get(Context context, int stringRes) {
        return get(context.getString(stringRes));
    }

    private File file(Context context, String locale) {
        return new File(context.getFilesDir(), "dictionary_" + locale + ".json");
    }

    private Dictionary read(Context context, String locale, boolean bundled) {
        try {
            File f = file(context, locale);
            Reader r;
            if (f.exists()) {
                r = new InputStreamReader(new FileInputStream(f), "UTF-8");
            } else if (bundled && mRawRes != 0) {
                r = new InputStreamReader(context.getResources().openRawResource(mRawRes), "UTF-8");
            } else {
                return null;
            }
            try {
                return mGson.fromJson(r, Dictionary.class);
            } finally {
                r.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
