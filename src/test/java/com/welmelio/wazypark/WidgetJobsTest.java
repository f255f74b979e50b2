/*
 * Robolectric tests of the home-screen widget: each creates an AppWidget instance through the
 * shadowed widget manager, taps its buttons and checks the toasts, the server's car state and the
 * activities started. tap runs the looper after each click so the broadcast reaches the app, then
 * clears toasts so that toast() sees only the reply to the action. Location comes through the gps
 * and fix helpers of AutoParkJobsTest, often after the tap, because the action waits for a new
 * fix.
 */
package com.welmelio.wazypark;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.welmelio.wazypark.activity.SplashActivity;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.widget.AppWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import static com.welmelio.wazypark.AutoParkJobsTest.APP;
import static com.welmelio.wazypark.AutoParkJobsTest.fix;
import static com.welmelio.wazypark.AutoParkJobsTest.gps;
import static com.welmelio.wazypark.AutoParkJobsTest.registerCar;
import static com.welmelio.wazypark.AutoParkJobsTest.serverCar;
import static com.welmelio.wazypark.AutoParkJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    /**
     * Shadow of the app's widget manager, set again for each test in freshDevice and used to
     * create widgets and get their views.
     */
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void freshDevice() {
        new AutoParkJobsTest().freshDevice();
        mWidgets = shadowOf(AppWidgetManager.getInstance(APP));
    }

    /**
     * Reads the bitmap that an ImageView of the widget shows; this only works when the view holds
     * a BitmapDrawable.
     */
    private static Bitmap shown(View widget, int id) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Taps a widget button and lets the broadcast it sends reach the app (past its "loading" toast). */
    private static void tap(View widget, int id) {
        widget.findViewById(id).performClick();
        AppRun.run(500);
        ShadowToast.reset();
    }

    @Test
    public void widgetButtonsParkUnparkAndShareASpot() throws Exception {
        AppRun.signIn("j10widget");
        Vehicle car = registerCar("8080HHH");
        int id = mWidgets.createWidget(AppWidget.class, R.layout.widget_layout);
        View widget = mWidgets.getViewFor(id);
        // With a default car registered, the car image is expected to be 400 px wide.
        assertTrue(shown(widget, R.id.widget_car).getWidth() == 400 && car.getName() != null);
        // with no precise fix, the update's own location requests end after 12 s
        AppRun.run(13000);
        assertTrue(shadowOf((LocationManager) APP.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // park: the car is placed where the phone is
        gps(fix(40.4150, -3.7010, 0f));
        tap(widget, R.id.widget_park);
        // The fix given after the tap is where the car is expected to end up (40.4151), since
        // parking waits for a new fix.
        gps(fix(40.4151, -3.7011, 0f));
        assertEquals("Has aparcado", toast());
        assertTrue(serverCar().isPositioned());
        assertEquals(40.4151f, serverCar().xCoord(), 1e-4);

        // unpark shows the time choices; "in 5 min" frees the spot
        // (the widget host here does not apply updates sent by provider name, so the shown row stays)
        tap(widget, R.id.widget_unpark);
        // The second tap picks "in 5 min" from the choices that the first tap showed.
        tap(widget, R.id.widget_unpark_five_text);
        gps(fix(40.4152, -3.7012, 0f));
        assertEquals("Has dejado tu plaza. Ganas 5 puntos", toast());
        assertFalse(serverCar().isPositioned());
        tap(widget, R.id.widget_cancel);

        // share a free spot here
        tap(widget, R.id.widget_search);
        gps(fix(40.4153, -3.7013, 0f));
        assertEquals("Plaza compartida", toast());
    }

    @Test
    public void widgetWithoutDefaultCarOpensTheApp() throws Exception {
        AppRun.signIn("j10widget2");
        int id = mWidgets.createWidget(AppWidget.class, R.layout.widget_layout);
        View widget = mWidgets.getViewFor(id);
        // No car is registered in this test, so the park tap is expected to open the splash screen
        // and show no toast.
        tap(widget, R.id.widget_park);
        Intent started = shadowOf(APP).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertNull(toast());
    }
}
