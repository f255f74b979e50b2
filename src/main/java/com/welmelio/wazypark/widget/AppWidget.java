/*
 * Home-screen widget provider that draws its labels as bitmaps, wires each button to a broadcast
 * action, and sends park, unpark or site requests once an accurate location fix arrives. onUpdate
 * renders translated text and attaches PendingIntents. With no stored default vehicle, these open
 * SplashActivity; otherwise they broadcast the park, unpark, site and show/hide-unpark actions.
 * parking, unparking and site load the default vehicle, build and connect a fused-location client,
 * and raise a pending flag. onLocationChanged consumes that flag on the first fix under 70 m,
 * posts the matching REST call and records an analytics event. Flags, request body, vehicle,
 * context and client are instance fields, so an action and its location callbacks must run on the
 * same provider instance.
 */
package com.welmelio.wazypark.widget;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.framework.library.language.LanguageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.SplashActivity;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyPark;
import com.welmelio.wazypark.connection.bodyrequest.BodyUnpark;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.connection.response.RespUnparking;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

/**
 * The provider itself is the location listener and the client's connection callbacks, so every
 * callback reads and writes the same instance fields that the action methods set.
 */
public class AppWidget extends AppWidgetProvider implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used only by createLocationRequest; each action path then calls getMyLocation, which swaps
     * in a 1 s request before connecting.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Reloaded from storage key "myDefaultVehicle" at each entry point; null means no default
     * vehicle is stored, and the action methods then only show a toast.
     */
    private Vehicle mVehicle;
    /**
     * Latest position. It is set from the last known location in onConnected and from every fix in
     * onLocationChanged, and its coordinates go into each request.
     */
    private LatLng myLocation;
    /**
     * Chooses the analytics event: when true the Bluetooth event wins over the other two, whatever
     * mIsActRec holds.
     */
    private boolean mIsBt = true;
    /**
     * Set to true by parking or unparking when caso is 3; nothing in this class sets it back to
     * false.
     */
    private boolean mIsActRec = false;
    private int mCaso;
    /**
     * Pending-request flags. The action methods raise them only when a vehicle is stored;
     * onLocationChanged clears each before sending, so one accurate fix triggers each request at
     * most once.
     */
    private boolean mConnPark = false;
    private boolean mConnUnpark = false;
    private boolean mConnSite = false;
    /**
     * Built and filled with vehicle, minutes and bluetooth value in unparking; onLocationChanged
     * adds the coordinates just before sending it.
     */
    private BodyUnpark mBodyUnpark;
    /**
     * Needed by buildGoogleApiClient, initLang and the permission checks, so it must be set before
     * any of them runs. onUpdate always overwrites it; the action methods set it only when it is
     * still null.
     */
    private Context mContext;
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected Location mCurrentLocation;
    /**
     * Created with the provider, so it posts to the looper of the thread that constructs this
     * receiver.
     */
    private Handler mHandlerLoc = new Handler();
    /**
     * Posted 12 s after an action starts or the widgets update. If no fix accurate enough has
     * arrived by then, location updates stop, the client disconnects and the pending request is
     * never sent.
     */
    private Runnable mRunnableLoc = new Runnable() {
        @Override
        public void run() {
            // Removing updates needs a connected client, hence the check; disconnect is called
            // either way, and it also ends a connection still in progress.
            if (mGoogleApiClient.isConnected())
                stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    };

    /**
     * Rebuilds every listed widget with the same views; only the bitmaps and click targets differ
     * by whether a default vehicle is stored.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        mContext = context;
        initLang(context);
        mVehicle = (Vehicle) Common.getStorage(context).getSerializable("myDefaultVehicle", null);

        // An analytics session is started on every update as well as in each action method.
        FlurryAgent.init(context, "FLURRY_API_KEY");
        FlurryAgent.onStartSession(context);

        // One client serves every widget id; the pending-intent builders below connect it, and the
        // 12 s timeout posted after the loop stops its updates as it does for the actions.
        buildGoogleApiClient();
        for (int appWidgetId : appWidgetIds) {
            // Request code 0 and no flags. All fallback buttons share this one PendingIntent,
            // which opens the app's entry screen.
            Intent intentSearch = new Intent(context, SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentSearch, 0);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // When the loader returns the key string unchanged, no translation exists, and the
            // app's own string resource is used instead; every label below follows this pattern.
            String park = LanguageLoader.getInstance().get(context.getString(R.string.pa_park));
            if (park.equals(context.getString(R.string.pa_park)))
                park = context.getString(R.string.widget_park);
            String unpark = LanguageLoader.getInstance().get(context.getString(R.string.pa_unpark));
            if (unpark.equals(context.getString(R.string.pa_unpark)))
                unpark = context.getString(R.string.widget_unpark);
            String search = LanguageLoader.getInstance().get(context.getString(R.string.widget_search_b));
            if (search.equals(context.getString(R.string.widget_search_b)))
                search = context.getString(R.string.widget_search);
            String now = LanguageLoader.getInstance().get(context.getString(R.string.up_now));
            if (now.equals(context.getString(R.string.up_now)))
                now = context.getString(R.string.widget_unpark_now);
            String five = LanguageLoader.getInstance().get(context.getString(R.string.up_five));
            if (five.equals(context.getString(R.string.up_five)))
                five = context.getString(R.string.widget_unpark_five);
            String ten = LanguageLoader.getInstance().get(context.getString(R.string.up_ten));
            if (ten.equals(context.getString(R.string.up_ten)))
                ten = context.getString(R.string.widget_unpark_ten);


            // The name only drives the displayed text. A vehicle with a null name shows the no-car
            // text, yet its buttons are still wired to the actions further down.
            if (mVehicle != null && mVehicle.getName() != null)
                views.setImageViewBitmap(R.id.widget_car, buildUpdateCar(mVehicle.getName(), context, 34));
            else {
                String noCar = LanguageLoader.getInstance().get(context.getString(R.string.widget_no_car));
                if (noCar.equals(context.getString(R.string.widget_no_car)))
                    noCar = context.getString(R.string.widget_no_cars);
                views.setImageViewBitmap(R.id.widget_car, buildUpdateCar(noCar, context, 34));
            }
            views.setOnClickPendingIntent(R.id.widget_car, pendingIntent);
            views.setOnClickPendingIntent(R.id.aux, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_logo, pendingIntent);

            // Main buttons use 34 px text and the three unpark-time buttons 40 px, each drawn into
            // a 250×40 bitmap by buildUpdateButton.
            views.setImageViewBitmap(R.id.widget_park_text, buildUpdateButton(park.toUpperCase(), context, 34));
            views.setImageViewBitmap(R.id.widget_unpark_text, buildUpdateButton(unpark.toUpperCase(), context, 34));
            views.setImageViewBitmap(R.id.widget_search_text, buildUpdateButton(search.toUpperCase(), context, 34));
            views.setImageViewBitmap(R.id.widget_unpark_now_text, buildUpdateButton(now.toUpperCase(), context, 40));
            views.setImageViewBitmap(R.id.widget_unpark_five_text, buildUpdateButton(five.toUpperCase(), context, 40));
            views.setImageViewBitmap(R.id.widget_unpark_ten_text, buildUpdateButton(ten.toUpperCase(), context, 40));


            // Each builder call also starts or repeats a location connect as a side effect, so
            // onUpdate with a vehicle begins acquiring a fix before any button is pressed.
            if (mVehicle != null) {
                views.setOnClickPendingIntent(R.id.widget_park, buildButtonParkPendingIntent(context));
                views.setOnClickPendingIntent(R.id.rel_widget_park, buildButtonParkPendingIntent(context));
                views.setOnClickPendingIntent(R.id.widget_search, buildButtonSitePendingIntent(context));
                views.setOnClickPendingIntent(R.id.rel_widget_search, buildButtonSitePendingIntent(context));
                views.setOnClickPendingIntent(R.id.widget_unpark_now_text, buildButtonUnParkPendingIntent(context, 0));
                views.setOnClickPendingIntent(R.id.rel_widget_unpark_now, buildButtonUnParkPendingIntent(context, 0));
                views.setOnClickPendingIntent(R.id.widget_unpark_five_text, buildButtonUnParkPendingIntent(context, 5));
                views.setOnClickPendingIntent(R.id.rel_widget_unpark_five, buildButtonUnParkPendingIntent(context, 5));
                views.setOnClickPendingIntent(R.id.widget_unpark_ten_text, buildButtonUnParkPendingIntent(context, 10));
                views.setOnClickPendingIntent(R.id.rel_widget_unpark_ten, buildButtonUnParkPendingIntent(context, 10));
                views.setOnClickPendingIntent(R.id.widget_unpark, showUnparkPendingIntent(context, true));
                views.setOnClickPendingIntent(R.id.rel_widget_unpark, showUnparkPendingIntent(context, true));
            } else {
                views.setOnClickPendingIntent(R.id.widget_park, pendingIntent);
                views.setOnClickPendingIntent(R.id.rel_widget_park, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_unpark_now_text, pendingIntent);
                views.setOnClickPendingIntent(R.id.rel_widget_unpark_now, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_unpark_five_text, pendingIntent);
                views.setOnClickPendingIntent(R.id.rel_widget_unpark_five, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_unpark_ten_text, pendingIntent);
                views.setOnClickPendingIntent(R.id.rel_widget_unpark_ten, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_unpark, pendingIntent);
                views.setOnClickPendingIntent(R.id.rel_widget_unpark, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_search, pendingIntent);
                views.setOnClickPendingIntent(R.id.rel_widget_search, pendingIntent);
            }

            // Cancel is wired whether or not a vehicle is stored, and it always broadcasts the
            // DONT_SHOW_UNPARK action.
            views.setOnClickPendingIntent(R.id.widget_cancel, showUnparkPendingIntent(context, false));
            views.setOnClickPendingIntent(R.id.rel_widget_unpark_cancel, showUnparkPendingIntent(context, false));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Posted once after the loop, whatever the number of widget ids; it stops the location
        // activity started by the builders above.
        mHandlerLoc.postDelayed(mRunnableLoc, 12000);
    }

    /**
     * The language comes from the "lenguaje" preference, read through mContext with default
     * "es_ES". The loader is a singleton, so only the first call in a process picks the language;
     * later calls with another preference value change nothing.
     */
    private void initLang(Context context) {
        String language = (String) Common.getValPrefs(mContext, "lenguaje", "es_ES", 3);
        if (!LanguageLoader.getInstance().isInitialized()) {
            LanguageLoader.getInstance().initializeSync(context, language, R.raw.spanish);
        }
    }

    /**
     * Draws white, centred text on a transparent 250×40 ARGB_4444 bitmap. The anchor x = 125 is
     * half the width with baseline y = 30, so text wider than 250 px is cut off at both edges. The
     * typeface is loaded from assets on every call.
     */
    public Bitmap buildUpdateButton(String text, Context c, int size) {
        Bitmap myBitmap = Bitmap.createBitmap(250, 40, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        Typeface station = Typeface.createFromAsset(c.getAssets(), "Station.ttf");
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(station);
        paint.setTextSize(size);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        myCanvas.drawText(text, 125, 30, paint);
        return myBitmap;
    }

    /**
     * Same drawing as buildUpdateButton, but in a 400×34 bitmap centred at x = 200 with the
     * green_text colour. At size 34 the baseline at 30 leaves 4 px below it for descenders.
     */
    public Bitmap buildUpdateCar(String text, Context c, int size) {
        Bitmap myBitmap = Bitmap.createBitmap(400, 34, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        Typeface station = Typeface.createFromAsset(c.getAssets(), "Station.ttf");
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(station);
        paint.setTextSize(size);
        paint.setColor(ContextCompat.getColor(c,R.color.green_text));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        myCanvas.drawText(text, 200, 30, paint);
        return myBitmap;
    }

    /**
     * Static, so it needs no instance state; it builds an implicit broadcast identified only by
     * its action.
     */
    public static PendingIntent showUnparkPendingIntent(Context context, boolean show) {
        Intent intent = new Intent();
        if (show) {
            intent.setAction("wazypark.action.SHOW_UNPARK");
        } else {
            intent.setAction("wazypark.action.DONT_SHOW_UNPARK");
        }
        // PendingIntents are matched by intent action, so the same request code 0 still yields a
        // separate PendingIntent per action; FLAG_UPDATE_CURRENT reuses and refreshes an existing
        // one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Besides returning the broadcast, this connects the client or, if it is already connected,
     * requests updates. Each call in onUpdate therefore touches the location client.
     */
    public PendingIntent buildButtonParkPendingIntent(Context context) {
        getMyLocation();
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        } else {
            mGoogleApiClient.connect();
        }
        Intent intent = new Intent();
        intent.setAction("wazypark.action.PARKING_DEFAULT_VEHICLE");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent buildButtonUnParkPendingIntent(Context context, int length) {
        getMyLocation();
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        } else {
            mGoogleApiClient.connect();
        }
        Intent intent = new Intent();
        // Only the three lengths used by onUpdate, 0, 5 and 10, are given an action.
        switch (length) {
            case 0:
                intent.setAction("wazypark.action.UNPARKING_DEFAULT_VEHICLE_0");
                break;
            case 5:
                intent.setAction("wazypark.action.UNPARKING_DEFAULT_VEHICLE_5");
                break;
            case 10:
                intent.setAction("wazypark.action.UNPARKING_DEFAULT_VEHICLE_10");
                break;
        }
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent buildButtonSitePendingIntent(Context context) {
        getMyLocation();
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        } else {
            mGoogleApiClient.connect();
        }
        Intent intent = new Intent();
        intent.setAction("wazypark.action.SITE_VEHICLE");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Pushes the given views to all instances of this widget, but only when a default vehicle is
     * stored; otherwise it shows the untranslated-fallback-free no-data text as a toast.
     */
    public void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        FlurryAgent.init(context, "FLURRY_API_KEY");
        FlurryAgent.onStartSession(context);

        String noVehicles = LanguageLoader.getInstance().get(context.getString(R.string.p_no_data));

        mVehicle = (Vehicle) Common.getStorage(context).getSerializable("myDefaultVehicle", null);
        if (mVehicle != null) {
            ComponentName myWidget = new ComponentName(context, AppWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(myWidget, remoteViews);
        } else {
            Common.toast(context, noVehicles, Toast.LENGTH_LONG);
        }
    }

    /**
     * Does not send anything itself; it only prepares location and raises mConnPark, leaving the
     * request to onLocationChanged.
     */
    public void parking(Context context, int caso) {
        FlurryAgent.init(context, "FLURRY_API_KEY");
        FlurryAgent.onStartSession(context);

        // Keeps an earlier context if one is already set, so the client and toasts use the first
        // context seen by this instance.
        if (mContext == null)
            mContext = context;
        // Order matters: the client builder reads mContext, getMyLocation needs the built client,
        // and the 12 s timeout is armed before the connection can deliver fixes.
        buildGoogleApiClient();
        getMyLocation();
        mHandlerLoc.postDelayed(mRunnableLoc, 12000);
        Common.initialize(context);
        initLang(context);

        String loading = LanguageLoader.getInstance().get(context.getString(R.string.loading_widget));
        if (loading.equals(context.getString(R.string.loading_widget)))
            loading = context.getString(R.string.loading);

        Common.toast(context, loading, Toast.LENGTH_LONG);

        mVehicle = (Vehicle) Common.getStorage(context).getSerializable("myDefaultVehicle", null);
        String noVehicles = LanguageLoader.getInstance().get(context.getString(R.string.p_no_data));
        if (noVehicles.equals(context.getString(R.string.p_no_data)))
            noVehicles = context.getString(R.string.widget_no_data);

        if (mVehicle != null) {
            mConnPark = true;
            mCaso = 1;
            // caso 1 gives the Bluetooth event; caso 2 sets mIsBt false and, unless mIsActRec was
            // set earlier, gives the widget event; caso 3 gives the activity-recognition event.
            mIsBt = caso == 1 ? true : false;
            if (caso == 3)
                mIsActRec = true;
        } else
            Common.toast(context, noVehicles, Toast.LENGTH_LONG);
    }

    /**
     * Same preparation as parking, but it also builds the unpark body now, so only the coordinates
     * remain to fill in when a fix arrives.
     */
    public void unparking(Context context, int length, int caso) {
        FlurryAgent.init(context, "FLURRY_API_KEY");
        FlurryAgent.onStartSession(context);

        if (mContext == null)
            mContext = context;
        buildGoogleApiClient();
        getMyLocation();
        mHandlerLoc.postDelayed(mRunnableLoc, 12000);
        Common.initialize(context);
        initLang(context);

        String loading = LanguageLoader.getInstance().get(context.getString(R.string.loading_widget));
        if (loading.equals(context.getString(R.string.loading_widget)))
            loading = context.getString(R.string.loading);

        Common.toast(context, loading, Toast.LENGTH_LONG);

        mVehicle = (Vehicle) Common.getStorage(context).getSerializable("myDefaultVehicle", null);
        String noVehicles = LanguageLoader.getInstance().get(context.getString(R.string.p_no_data));
        if (noVehicles.equals(context.getString(R.string.p_no_data)))
            noVehicles = context.getString(R.string.widget_no_data);

        if (mVehicle != null) {
            mConnUnpark = true;
            // A fresh body per call; a second call before a fix replaces the earlier minutes and
            // bluetooth value.
            mBodyUnpark = new BodyUnpark();
            mCaso = 2;
            mBodyUnpark.setIdVehicle(mVehicle.getIdVehicle());
            mBodyUnpark.setIdVehicleType(mVehicle.getIdVehicleType());
            mBodyUnpark.setMinutes(length);
            // The body's bluetooth value copies caso for 1, 2 and 3; any other caso leaves it
            // unset and keeps the previous mIsBt, which starts as true.
            if (caso == 1) {
                mBodyUnpark.setBluetooth(1);
                mIsBt = true;
            } else if (caso == 2) {
                mBodyUnpark.setBluetooth(2);
                mIsBt = false;
            } else if (caso == 3) {
                mBodyUnpark.setBluetooth(3);
                mIsBt = false;
                mIsActRec = true;
            }
        } else
            Common.toast(context, noVehicles, Toast.LENGTH_LONG);
    }

    /**
     * Prepares a site request the same way, but it carries no vehicle data; the vehicle check only
     * gates whether mConnSite is raised.
     */
    public void site(Context context) {
        if (mContext == null)
            mContext = context;
        FlurryAgent.init(context, "FLURRY_API_KEY");
        FlurryAgent.onStartSession(context);

        buildGoogleApiClient();
        getMyLocation();
        mHandlerLoc.postDelayed(mRunnableLoc, 12000);
        Common.initialize(context);
        initLang(context);

        String loading = LanguageLoader.getInstance().get(context.getString(R.string.loading_widget));
        if (loading.equals(context.getString(R.string.loading_widget)))
            loading = context.getString(R.string.loading);

        Common.toast(context, loading, Toast.LENGTH_LONG);
        mVehicle = (Vehicle) Common.getStorage(context).getSerializable("myDefaultVehicle", null);
        String noVehicles = LanguageLoader.getInstance().get(context.getString(R.string.p_no_data));
        if (noVehicles.equals(context.getString(R.string.p_no_data)))
            noVehicles = context.getString(R.string.widget_no_data);

        if (mVehicle != null) {
            mConnSite = true;
            mCaso = 3;
        } else
            Common.toast(context, noVehicles, Toast.LENGTH_LONG);
    }

    /**
     * Runs after connect succeeds. With permission, it takes the last known position at once and
     * then asks for continuous updates so that an accurate fix can follow.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Either fine or coarse permission is enough; with neither, only a toast is shown and no
        // updates start, so the pending request waits until the 12 s timeout disconnects.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Common.toast(mContext,LanguageLoader.getInstance().get(mContext,R.string.active_loc_permission), Toast.LENGTH_LONG);
        } else {
            // The last known location can be null. Then myLocation stays unset until an update
            // arrives.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            try {
                if (mCurrentLocation != null)
                    myLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                // Updates start even when there is no last known location, since onLocationChanged
                // is what sends the requests.
                startLocationUpdates();
            } catch (Exception e) {
                Log.e("wazypark", "Location Connection error");
                if (mGoogleApiClient.isConnected())
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
    }

    /**
     * Reconnects straight away; onConnected then requests updates again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i("wazypark", "Connection suspended");
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix updates myLocation.
        // Only a fix with accuracy under 70 m sends requests; coarser fixes keep updates running.
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());

        // Example: a fix with 45 m accuracy sends the pending requests; one at 120 m only updates
        // myLocation, and updates continue until a better fix or the 12 s timeout.
        if (location.getAccuracy() < 70.0f) {
            Log.i("wazypark", String.valueOf(location.getAccuracy()));

            // Stopping and disconnecting before the sends keeps later fixes from reaching this
            // method while the requests are in flight.
            if (mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
                mGoogleApiClient.disconnect();
            }

            // The stored user is used here only to decide whether analytics events are recorded.
            User user = (User) Common.getStorage(mContext).getSerializable("storage_user", null);

            // Park, unpark and site are checked in turn, so one fix can send several requests if
            // several flags are raised.
            if (mConnPark) {
                mConnPark = false;
                BodyPark b = new BodyPark();
                b.setIdVehicle(mVehicle.getIdVehicle());
                // Latitude goes to xCoord and longitude to yCoord. Casting to float keeps about 7
                // digits: near 40° latitude, steps are 2^-18 ≈ 3.8e-6 degrees, about 0.4 m.
                b.setyCoord((float) myLocation.longitude);
                b.setxCoord((float) myLocation.latitude);
                RestConn r = new RestConn();
                // The call returns at once and the reply arrives in the listener, so the analytics
                // event below is recorded before the server answers and whatever the outcome.
                r.makeConnAsync(mContext, "VehicleService/PositionVehicle", false, b, RespStatus.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        String ko = LanguageLoader.getInstance().get(mContext.getString(R.string.conn_ko_tittle));
                        if (ko.equals(mContext.getString(R.string.conn_ko_tittle)))
                            ko = mContext.getString(R.string.widget_conn_ko);
                        String ok = LanguageLoader.getInstance().get(mContext.getString(R.string.parking_ok));
                        if (ok.equals(mContext.getString(R.string.parking_ok)))
                            ok = mContext.getString(R.string.widget_park_ok);


                        // Status 0 shows the error toast and 1 the success toast; a null response
                        // or any other status shows nothing.
                        RespStatus resp = (RespStatus) response;
                        if (resp != null) {
                            if (resp.getStatus() == 0) {
                                Common.toast(mContext, ko, Toast.LENGTH_LONG);
                            } else if (resp.getStatus() == 1) {
                                Common.toast(mContext, ok, Toast.LENGTH_LONG);

                            }
                        }
                    }
                });
                // The user check skips analytics when no user is stored; myLocation was set at the
                // top of this method, so it is never null here.
                if (mIsBt) {
                    if(myLocation != null && user != null) {
                        trackEvent(Events.EVENT_BT_APARCAR, myLocation);
                    }
                } else if (mIsActRec) {
                    if(myLocation != null && user != null) {
                        trackEvent(Events.EVENT_ACT_REC_PARK, myLocation);
                    }
                } else {
                    if(myLocation != null && user != null) {
                        trackEvent(Events.EVENT_WIDGET_APARCAR, myLocation);
                    }
                }
            }

            // Relies on mBodyUnpark built by unparking on this same instance, since the flag is
            // only raised after the body is created.
            if (mConnUnpark) {
                mConnUnpark = false;
                mBodyUnpark.setyCoord((float) myLocation.longitude);
                mBodyUnpark.setxCoord((float) myLocation.latitude);
                RestConn r = new RestConn();
                r.makeConnAsync(mContext, "VehicleService/RemovePositionVehicle", false, mBodyUnpark, RespUnparking.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        String ko = LanguageLoader.getInstance().get(mContext.getString(R.string.conn_ko_tittle));
                        if (ko.equals(mContext.getString(R.string.conn_ko_tittle)))
                            ko = mContext.getString(R.string.widget_conn_ko);
                        RespUnparking resp = (RespUnparking) response;

                        if (resp != null) {
                            if (resp.getStatus() == 0) {
                                Common.toast(mContext, ko, Toast.LENGTH_LONG);
                            } else if (resp.getStatus() == 1) {
                                // The translated text is formatted with the points first and then
                                // compared with the raw key. So the resource fallback applies only
                                // when the formatted result still equals the key.
                                String ok = String.format(LanguageLoader.getInstance().get(mContext.getString(R.string.unparking_ok)), resp.getUserPoint().getPoints());
                                if (ok.equals(mContext.getString(R.string.unparking_ok)))
                                    ok = mContext.getString(R.string.widget_unpark_ok, resp.getUserPoint().getPoints());

                                // On success the stored user gets the server's accumulated points,
                                // available points and level, then is written back under the same
                                // key.
                                User user = (User) Common.getStorage(mContext).getSerializable("storage_user", null);
                                if (user != null) {
                                    user.setAccumPoints(resp.getUserPoint().getAccumPoints());
                                    user.setAvalPoints(resp.getUserPoint().getAvalPoints());
                                    user.setIdLevel(resp.getUserPoint().getIdLevel());
                                    Common.getStorage(mContext).putSerializable("storage_user", user);
                                }

                                Common.toast(mContext, ok, Toast.LENGTH_LONG);

                            }
                        }
                    }
                });
                if (mIsBt) {
                    if(myLocation != null && user != null) {
                        trackEvent(Events.EVENT_BT_UP, myLocation);
                    }
                } else if (mIsActRec) {
                    if(myLocation != null && user != null) {
                        trackEvent(Events.EVENT_ACT_REC_UNPARK, myLocation);
                    }
                } else {
                    if(myLocation != null && user != null) {
                        trackEvent(Events.EVENT_WIDGET_UP, myLocation);
                    }
                }
            }

            // The site request sends no vehicle and records no analytics event.
            if (mConnSite) {
                mConnSite = false;
                ArrayList<String> params = new ArrayList<>();
                // Parameters in order: latitude and longitude as float strings, then the fixed
                // value 2.
                params.add(String.valueOf((float) myLocation.latitude));
                params.add(String.valueOf((float) myLocation.longitude));
                params.add(String.valueOf(2));
                RestConn r = new RestConn();
                r.makeConnAsync(mContext, "SiteService/AutoRegisterSite", false, params, RespStatus.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        String ko = LanguageLoader.getInstance().get(mContext.getString(R.string.conn_ko_tittle));
                        if (ko.equals(mContext.getString(R.string.conn_ko_tittle)))
                            ko = mContext.getString(R.string.widget_conn_ko);
                        String ok = LanguageLoader.getInstance().get(mContext.getString(R.string.site_ok));
                        if (ok.equals(mContext.getString(R.string.site_ok)))
                            ok = mContext.getString(R.string.widget_site_ok);
                        RespStatus resp = (RespStatus) response;
                        if (resp != null) {
                            if (resp.getStatus() == 0) {
                                Common.toast(mContext, ko, Toast.LENGTH_LONG);
                            } else if (resp.getStatus() == 1) {
                                Common.toast(mContext, ok, Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Records the event with the position as string-valued latitude and longitude parameters.
     */
    private void trackEvent(Events event, LatLng myLocation) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("latitude", String.valueOf(myLocation.latitude));
        params.put("longitude", String.valueOf(myLocation.longitude));
        Common.analytics(mContext, event, params);
    }

    /**
     * Only logs the error code; there is no retry, and the pending request is dropped when the 12
     * s timeout fires.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("wazypark", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Each call replaces the client reference with a new, unconnected client, so a client left
     * connecting by an earlier call is no longer reachable through mGoogleApiClient.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i("wazypark", "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * Builds the 10 s / 5 s high-accuracy request. Any later getMyLocation call replaces it with a
     * 1 s request.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Called from buildGoogleApiClient with a client that was just built and is not yet
        // connected, so this branch does not run on that path.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    /**
     * Requests updates with whatever mLocationRequest holds at call time, delivered to this
     * instance's onLocationChanged.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Common.toast(mContext, LanguageLoader.getInstance().get(mContext,R.string.active_loc_permission), Toast.LENGTH_LONG);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Swaps in a 1 s high-accuracy request and starts the connection. connect does nothing if the
     * client is already connected or connecting, so the repeated calls from the onUpdate builders
     * do not stack.
     */
    public void getMyLocation() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000);
        mGoogleApiClient.connect();
    }

    /**
     * Needs a connected client; callers check isConnected first, except the error path in
     * onConnected, which checks it itself.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }
}
