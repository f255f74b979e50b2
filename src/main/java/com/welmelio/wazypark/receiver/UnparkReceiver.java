/*
 * Handles the two actions sent from the unpark notification. For an unpark, it reads the stored
 * default vehicle and builds a request. If a position was chosen, the request also carries that
 * position's coordinates from the helper's history. It then sends the request asynchronously. On a
 * successful reply it updates the stored user's points, shows a toast and clears the saved
 * positions. It stops BackgroundService at once, without waiting for the reply. A cancel only
 * clears the saved positions. Every broadcast ends by cancelling the notification.
 */
package com.welmelio.wazypark.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyUnpark;
import com.welmelio.wazypark.connection.response.RespUnparking;
import com.welmelio.wazypark.model.HistoricPosition;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.service.ActivityRecognizedService;
import com.welmelio.wazypark.service.BackgroundService;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.PositionHelper;

import java.util.ArrayList;

public class UnparkReceiver extends BroadcastReceiver {

    /**
     * Kept in a field together with mContext so the anonymous response listener can read them
     * after onReceive has returned.
     */
    Vehicle mVehicle;
    private static final String TAG = "wazypark";
    public final static String ACTION_UNPARK = "unpark";
    public final static String ACTION_CANCEL = "cancel";
    /**
     * Created anew on each broadcast before the switch, so both actions and the response listener
     * share one helper over the stored position history.
     */
    private PositionHelper mHelper;
    public static final int NOTIFICATION_ID2 = 3421844;
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Common.logDebug(TAG, "onReceive UnparkReceiver");
        mHelper = new PositionHelper(context);
        Common.initialize(context);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // An action other than the two constants matches neither case and only reaches the
        // notification cancel below.
        switch (intent.getAction()) {
            case ACTION_UNPARK:
                Common.analytics(context, Events.EVENT_GPS_UNPARK, new ArrayMap<String, String>());
                mContext = context;
                // With no stored default vehicle no request is sent, but the background service is
                // still stopped and the notification still cancelled.
                mVehicle = (Vehicle) Common.getStorage(context).getSerializable("myDefaultVehicle", null);

                if (mVehicle != null) {
                    BodyUnpark body = new BodyUnpark();
                    body.setIdVehicle(mVehicle.getIdVehicle());
                    body.setIdVehicleType(mVehicle.getIdVehicleType());
                    body.setMinutes(0);
                    body.setBluetooth(3);
                    // -1 means no position was chosen, and the body goes out without coordinates.
                    // Otherwise the value indexes the helper's position list, so 2 takes the third
                    // saved position.
                    int positionUnpark = Common.getStorage(context).getInt("positionToUnpark", -1);
                    if (positionUnpark != -1) {
                        ArrayList<HistoricPosition> historyPos = mHelper.getPositions();
                        HistoricPosition posDefinitive = historyPos.get(positionUnpark);
                        body.setxCoord(posDefinitive.getLat());
                        body.setyCoord(posDefinitive.getLng());
                    }
                    // The request is asynchronous, so stopping the service and cancelling the
                    // notification below happen before this listener receives the response.
                    RestConn conn = new RestConn();
                    conn.makeConnAsync(context, "VehicleService/RemovePositionVehicle", false, body, RespUnparking.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            // The language loader is keyed by the resource text. When it returns
                            // that same text, there is no loaded translation, and the bundled
                            // widget_conn_ko string is used instead.
                            String conn_ko = LanguageLoader.getInstance().get(mContext.getString(R.string.conn_ko_tittle));
                            if (conn_ko.equals(mContext.getString(R.string.conn_ko_tittle)))
                                conn_ko = mContext.getString(R.string.widget_conn_ko);
                            RespUnparking resp = (RespUnparking) response;
                            String message;
                            // A null response, or any status other than 0 or 1, shows nothing and
                            // leaves the stored positions untouched.
                            if (resp != null) {
                                if (resp.getStatus() == 0) {
                                    message = conn_ko;
                                    Common.toast(mContext, message, Toast.LENGTH_LONG);
                                } else if (resp.getStatus() == 1) {
                                    // Formats the loaded message with the points earned. If it
                                    // equals the raw resource text, there is no translation, and
                                    // the local widget_unpark_ok string is formatted with the
                                    // points instead.
                                    message = String.format(LanguageLoader.getInstance().get(mContext.getString(R.string.unparking_ok)), resp.getUserPoint().getPoints());
                                    if (message.equals(mContext.getString(R.string.unparking_ok)))
                                        message = mContext.getString(R.string.widget_unpark_ok, resp.getUserPoint().getPoints());
                                    // Copies the server's point totals and level into the stored
                                    // user and saves it back. This is skipped when no user is
                                    // stored.
                                    User mUser = (User) Common.getStorage(mContext).getSerializable("storage_user", null);
                                    if (mUser != null) {
                                        mUser.setAccumPoints(resp.getUserPoint().getAccumPoints());
                                        mUser.setAvalPoints(resp.getUserPoint().getAvalPoints());
                                        mUser.setIdLevel(resp.getUserPoint().getIdLevel());
                                        Common.getStorage(mContext).putSerializable("storage_user", mUser);
                                    }
                                    Common.toast(mContext, message, Toast.LENGTH_LONG);
                                    // Only a successful unpark clears the position history and the
                                    // chosen index, so a failed reply leaves both in place.
                                    mHelper.clearPositions();
                                    Common.getStorage(mContext).remove("positionToUnpark");
                                }
                            }
                        }
                    });
                }
                Intent intent2 = new Intent(context, BackgroundService.class);
                context.stopService(intent2);
                break;
            // Discards the recorded positions and the chosen index without contacting the server.
            case ACTION_CANCEL:
                Common.analytics(context, Events.EVENT_GPS_UNPARK_CANCEL, new ArrayMap<String, String>());
                mHelper.clearPositions();
                Common.getStorage(context).remove("positionToUnpark");
                break;
        }

        // Runs after either action, and also for unknown ones. It removes the notification with
        // the id declared by ActivityRecognizedService.
        notificationManager.cancel(ActivityRecognizedService.NOTIFICATION_ID2);

    }
}
