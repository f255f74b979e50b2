/*
 * Handles the two actions of the activity-recognition parking notification. "park" sends the
 * stored default vehicle's position, taken from the location saved under "posActPark", to
 * VehicleService/PositionVehicle and shows the result as a localized toast. "cancel" only records
 * an analytics event. Both actions end by cancelling the notification.
 */
package com.welmelio.wazypark.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyPark;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;

/**
 * Receiver para el aparcamiento desde el Activity Recognition.
 */
public class ParkActRecReceiver extends BroadcastReceiver {

    /**
     * Action strings matched in onReceive; intents aimed at this receiver must carry one of them.
     */
    public static final String ACTION_PARK = "park";
    public static final String ACTION_CANCEL = "cancel";
    private static final String TAG = "wazypark";
	/**
	 * Set in the park branch and read by the response callback.
	 */
	Vehicle mVehicle;
	Context mContext;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Common.logDebug(TAG, "onReceive ParkReceiver");

		Common.initialize(context);

        switch (intent.getAction()) {
            case ACTION_PARK:
                Common.analytics(context, Events.EVENT_ACT_REC_PARK, new ArrayMap<>());

				mContext = context;
				mVehicle = (Vehicle) Common.getStorage(context).getSerializable("myDefaultVehicle", null);
				if (mVehicle != null)
				{
					BodyPark b = new BodyPark();
					b.setIdVehicle(mVehicle.getIdVehicle());
					// Comprobamos la posicion sobre la que estamos.
					Location l = (Location) Common.getStorage(context).getParcelable("posActPark", Location.class, null);
					// Without a saved position, only the vehicle id is sent. Latitude goes to x
					// and longitude to y, narrowed to float: about seven significant digits, so
					// 40.41677 keeps roughly metre-level precision.
					if (l != null) {
						b.setxCoord((float)l.getLatitude());
						b.setyCoord((float)l.getLongitude());
					}

					RestConn r = new RestConn();
					r.makeConnAsync(context, "VehicleService/PositionVehicle", false, b, RespStatus.class, new RestConn.ConnListener() {
						@Override
						public void onConnectionComplete(Object response) {

							RespStatus resp = (RespStatus) response;
							if (resp != null) {

								String ko, ok;

								// When the lookup gives back the key string itself, the bundled
								// resource text is used instead.
								ko =  LanguageLoader.getInstance().get(
										mContext.getString(R.string.conn_ko_tittle));
								if (ko.equals(mContext.getString(R.string.conn_ko_tittle)))
									ko = mContext.getString(R.string.widget_conn_ko);

								ok =  LanguageLoader.getInstance().get(
										mContext.getString(R.string.parking_ok));
								if (ok.equals(mContext.getString(R.string.parking_ok)))
									ok = mContext.getString(R.string.widget_park_ok);

								// Statuses other than 0 and 1 show no toast.
								if (resp.getStatus() == 0) {
									Common.toast(mContext, ko, Toast.LENGTH_LONG);
								} else if (resp.getStatus() == 1) {
									Common.toast(mContext, ok, Toast.LENGTH_LONG);
								}
							} // Fin if respuesta correcta.

						}
					});
				}

                break;
            case ACTION_CANCEL:
                Common.analytics(context, Events.EVENT_ACT_REC_PARK_CANCEL, new ArrayMap<>());
                break;
        }

        // Eliminamos la notificacion.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs right after the request is started, so the notification closes without waiting for
        // the reply.
        notificationManager.cancel(3421842);
    }
}
