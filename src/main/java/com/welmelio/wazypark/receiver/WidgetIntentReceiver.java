/*
 * Routes the home-screen widget's button broadcasts by action string. The show and hide actions
 * set a flag and redraw the widget, which swaps between the park panel and the unpark panel. Each
 * redraw also re-attaches every button's pending intent. The park, unpark and site actions hand
 * the work to an AppWidget instance, passing the minutes taken from the action. The builder
 * methods create the broadcasts that feed back into onReceive, so their action strings and
 * onReceive's comparisons must stay identical.
 */
package com.welmelio.wazypark.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.widget.AppWidget;

public class WidgetIntentReceiver extends BroadcastReceiver {
    /**
     * Set just before updateWidget within the same onReceive call, so its value does not need to
     * survive from one broadcast to the next.
     */
    private boolean mShow = false;
    /**
     * Does the widget's real work: pushing the redrawn views, parking, unparking and the site
     * action.
     */
    private AppWidget mAppWidget = new AppWidget();

    @Override
    public void onReceive(Context context, Intent intent) {
        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
        // An intent with none of the listed actions falls through every branch and does nothing.
        if (intent.getAction().equals("wazypark.action.SHOW_UNPARK")) {
            mShow = true;
            updateWidget(context);
        } else if (intent.getAction().equals("wazypark.action.DONT_SHOW_UNPARK")) {
            mShow = false;
            updateWidget(context);
        } else if (intent.getAction().equals("wazypark.action.PARKING_DEFAULT_VEHICLE")) {
            parking(context);
        } else if (intent.getAction().equals("wazypark.action.UNPARKING_DEFAULT_VEHICLE_0")) {
            unparking(context, 0);
        } else if (intent.getAction().equals("wazypark.action.UNPARKING_DEFAULT_VEHICLE_5")) {
            unparking(context, 5);
        } else if (intent.getAction().equals("wazypark.action.UNPARKING_DEFAULT_VEHICLE_10")) {
            unparking(context, 10);
        } else if (intent.getAction().equals("wazypark.action.SITE_VEHICLE")) {
            site(context);
        }
    }

    /**
     * Builds a complete RemoteViews from widget_layout on every call. Visibility and all seven
     * click handlers are set each time, so a new button needs its handler added here too.
     */
    private void updateWidget(Context mContext) {
        FlurryAgent.init(mContext, "YOUR_FLURRY_API_KEY");
        RemoteViews updateViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_layout);
        // When show is true, the unpark options are visible and the park button hidden; when
        // false, the reverse. INVISIBLE keeps each hidden panel's layout space.
        if (mShow == true) {
            updateViews.setViewVisibility(R.id.lin_park, View.INVISIBLE);
            updateViews.setViewVisibility(R.id.lin_up, View.VISIBLE);
        } else {
            updateViews.setViewVisibility(R.id.lin_park, View.VISIBLE);
            updateViews.setViewVisibility(R.id.lin_up, View.INVISIBLE);
        }
        updateViews.setOnClickPendingIntent(R.id.widget_search, buildButtonSitePendingIntent(mContext));
        updateViews.setOnClickPendingIntent(R.id.widget_park, buildButtonParkPendingIntent(mContext));
        updateViews.setOnClickPendingIntent(R.id.widget_unpark_now_text, buildButtonUnParkPendingIntent(mContext, 0));
        updateViews.setOnClickPendingIntent(R.id.widget_unpark_five_text, buildButtonUnParkPendingIntent(mContext, 5));
        updateViews.setOnClickPendingIntent(R.id.widget_unpark_ten_text, buildButtonUnParkPendingIntent(mContext, 10));
        updateViews.setOnClickPendingIntent(R.id.widget_unpark, showUnparkPendingIntent(mContext, true));
        updateViews.setOnClickPendingIntent(R.id.widget_cancel, showUnparkPendingIntent(mContext, false));
        mAppWidget.pushWidgetUpdate(mContext.getApplicationContext(), updateViews);
    }

    /**
     * Starts an analytics session and asks AppWidget to park the default vehicle, with typeSite
     * fixed at 2.
     */
    private void parking(Context mContext) {
        FlurryAgent.init(mContext, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onStartSession(mContext);
        int typeSite = 2;
        mAppWidget.parking(mContext, typeSite);
    }

    /**
     * minutes is 0, 5 or 10, taken from the action suffix in onReceive, and is passed through to
     * AppWidget with the same typeSite of 2.
     */
    private void unparking(Context mContext, int minutes) {
        FlurryAgent.init(mContext, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onStartSession(mContext);
        int typeSite = 2;
        mAppWidget.unparking(mContext, minutes, typeSite);
    }

    private void site(Context mContext) {
        mAppWidget.site(mContext);
    }

    /**
     * All the builders use request code 0. Their PendingIntents stay distinct because the actions
     * differ, and PendingIntent matching compares the Intent's action. FLAG_UPDATE_CURRENT reuses
     * an existing match instead of creating a second one.
     */
    public PendingIntent buildButtonParkPendingIntent(Context ctx) {
        Intent intent = new Intent();
        intent.setAction("wazypark.action.PARKING_DEFAULT_VEHICLE");
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Maps the three supported minute values to their actions; any other value leaves the intent
     * with no action set.
     */
    public PendingIntent buildButtonUnParkPendingIntent(Context ctx, int minutes) {
        FlurryAgent.init(ctx, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onStartSession(ctx);
        Intent intent = new Intent();
        switch (minutes) {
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
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    public PendingIntent buildButtonSitePendingIntent(Context ctx) {
        FlurryAgent.init(ctx, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onStartSession(ctx);
        Intent intent = new Intent();
        intent.setAction("wazypark.action.SITE_VEHICLE");
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Static, so the same show or hide broadcast can be built without a receiver instance. true
     * targets SHOW_UNPARK and false targets DONT_SHOW_UNPARK.
     */
    public static PendingIntent showUnparkPendingIntent(Context ctx, boolean show) {
        FlurryAgent.init(ctx, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onStartSession(ctx);
        Intent intent = new Intent();
        if (show)
            intent.setAction("wazypark.action.SHOW_UNPARK");
        else
            intent.setAction("wazypark.action.DONT_SHOW_UNPARK");
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
