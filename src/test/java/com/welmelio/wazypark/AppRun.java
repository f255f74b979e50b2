package com.welmelio.wazypark;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.wazypark.activity.SplashActivity;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegister;
import com.welmelio.wazypark.connection.response.RespRegistro;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the stand-in server up, the server setting pointed at it, an
 * activity started, and the main looper run until the app starts the next screen.
 */
public final class AppRun {

    private static StandInServer server;

    private AppRun() {
    }

    /**
     * Starts the stand-in server once and points the app's server setting (R.array.urls[1]) at it.
     * The host here has no browser, so no custom tabs service binds.
     */
    public static void useStandInServer() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        if (server == null) {
            server = StandInServer.start(18089);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("url_preferences", Context.MODE_PRIVATE)
                .edit().putInt("url_index", 1).commit();
    }

    /** The stand-in server this run started (null when another run on this machine serves the port). */
    public static StandInServer server() {
        return server;
    }

    /**
     * The stand-in server's own record of a user (the lists it keeps for the alias). A test puts in
     * it itself what a payment would have left there: cards on file, a car-park stay.
     */
    @SuppressWarnings("unchecked")
    public static JsonObject serverRecord(String alias) throws ReflectiveOperationException {
        Field users = StandInServer.class.getDeclaredField("mUsers");
        users.setAccessible(true);
        for (JsonObject u : (List<JsonObject>) users.get(server)) {
            if (alias.equalsIgnoreCase(u.get("alias").getAsString())) {
                return u.getAsJsonObject("_");
            }
        }
        throw new IllegalArgumentException(alias);
    }

    /** Gives the user a car-park stay in the first seeded car park, as a paid reservation would. */
    public static void startStay(String alias) throws Exception {
        JsonObject parking = new JsonParser().parse(new FileReader("stubs/standin/server/seed.json"))
                .getAsJsonObject().getAsJsonArray("parkings").get(0).getAsJsonObject();
        JsonObject stay = new JsonObject();
        stay.add("parking", parking);
        stay.addProperty("floor", "-1");
        stay.addProperty("place", "12");
        stay.addProperty("code", "100001");
        stay.addProperty("since", System.currentTimeMillis());
        serverRecord(alias).add("reserve", stay);
    }

    /**
     * Registers a new user on the stand-in server through the app's RestConn and keeps it as the
     * signed-in user, as RegisterMailNewFragment does on success.
     */
    public static User signIn(String alias) throws IOException {
        useStandInServer();
        Context ctx = RuntimeEnvironment.getApplication();
        BodyRegister b = new BodyRegister();
        b.setName(alias);
        b.setEmail(alias + "@example.org");
        b.setPassword(Common.MD5Digest("secret"));
        b.setFriendAlias("");
        RespRegistro resp = call("UserService/Register", b, RespRegistro.class);
        Common.getStorage(ctx).putSerializable("storage_user", resp.getUser());
        return resp.getUser();
    }

    /** Calls a server path through the app's RestConn and waits for the answer (null if none). */
    @SuppressWarnings("unchecked")
    public static <T> T call(String path, Object body, Class<T> cls) {
        final Object[] resp = new Object[1];
        new RestConn().makeConnAsync(RuntimeEnvironment.getApplication(), path, false, body, cls,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        resp[0] = response;
                    }
                });
        for (int i = 0; i < 50 && resp[0] == null; i++) {
            run(100);
        }
        return (T) resp[0];
    }

    /** Lets the main looper and the app's background work run for about the given time. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper until the activity starts another one (at most the given time), or null. */
    public static Intent nextStarted(Activity from, long millis) {
        for (long t = 0; t < millis; t += 100) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            run(100);
        }
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        Class<T> cls;
        try {
            cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        run(500);
        return c.get();
    }

    /** Launches the app from its launcher and follows it to the first screen after the splash. */
    public static Activity launch() throws IOException {
        useStandInServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = nextStarted(splash, 20000);
        return next == null ? splash : start(next);
    }

    /** The activity, its shown fragments and the texts on screen. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("Activity: ").append(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    sb.append("\nFragment: ").append(f.getClass().getSimpleName());
                }
            }
        }
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Clicks the MainActivity drawer entry whose text is the given string (ES drawer) and runs the looper. */
    public static void drawerEntry(Activity main, int textRes) {
        TypedArray texts = main.getResources().obtainTypedArray(R.array.drawer_texts);
        for (int pos = 0; pos < texts.length(); pos++) {
            if (texts.getResourceId(pos, 0) == textRes) {
                ((ListView) main.findViewById(R.id.list_menu)).performItemClick(null, pos, pos);
            }
        }
        texts.recycle();
        run(1000);
    }

    /** The word a control shows: its text, else its hint ("" when it shows neither). */
    public static String word(View v) {
        TextView t = (TextView) v;
        return t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : t.getHint().toString();
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    public static String dialog() {
        return dialog(ShadowDialog.getLatestDialog());
    }

    /** The texts of that dialog, or "" when it is not showing. */
    public static String dialog(Dialog d) {
        StringBuilder sb = new StringBuilder();
        if (d != null && d.isShowing()) {
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
