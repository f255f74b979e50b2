/*
 * Handles the activity-recognition unpark notification. "unpark" removes the stored default
 * vehicle's position through VehicleService/RemovePositionVehicle. It sends the location saved
 * under "posActUnpark", the vehicle type, zero minutes and a bluetooth value of 4. "cancel" only
 * records an analytics event. A status-1 reply updates the stored user's points and level, shows
 * the points earned and clears "posActUnpark"; status 0 shows a connection error.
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
import com.welmelio.wazypark.connection.bodyrequest.BodyUnpark;
import com.welmelio.wazypark.connection.response.RespUnparking;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;

/**
 * Receiver para el Unparking.
 */
public class UnparkActRecReceiver extends BroadcastReceiver {

    public static final String ACTION_UNPARK = "unpark";
    public static final String ACTION_CANCEL = "cancel";
    private static final String TAG = "wazypark";
	/**
	 * Set in the unpark branch and read by the response callback.
	 */
	Vehicle mVehicle;
	Context mContext;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Common.logDebug(TAG, "onReceive UnparkReceiver");

        Common.initialize(context);

        switch (intent.getAction()) {
            case ACTION_UNPARK:
                Common.analytics(context, Events.EVENT_ACT_REC_UNPARK, new ArrayMap<>());
				mContext = context;
				mVehicle = (Vehicle) Common.getStorage(context).getSerializable("myDefaultVehicle", null);
				if (mVehicle != null)
				{
					BodyUnpark b = new BodyUnpark();
					b.setIdVehicle(mVehicle.getIdVehicle());
					// Comprobamos la posicion sobre la que estamos.
					Location l = (Location) Common.getStorage(context).getParcelable("posActUnpark", Location.class, null);
					// Without a saved location, no coordinates are sent. Latitude goes to x and
					// longitude to y, narrowed to float.
					if (l != null) {
						b.setxCoord((float)l.getLatitude());
						b.setyCoord((float)l.getLongitude());
					}
					// The vehicle type, minutes and bluetooth value are sent here but not by
					// ParkGeofenceReceiver's unpark.
					b.setIdVehicleType(mVehicle.getIdVehicleType());

					b.setMinutes(0);

					b.setBluetooth(4);
					RestConn r = new RestConn();
					r.makeConnAsync(context, "VehicleService/RemovePositionVehicle", false, b, RespUnparking.class, new RestConn.ConnListener() {
						@Override
						public void onConnectionComplete(Object response) {

							String ko;
							// When the translation lookup returns its own key, the resource error
							// text is used instead.
							ko =  LanguageLoader.getInstance().get(
									mContext.getString(R.string.conn_ko_tittle));
							if (ko.equals(mContext.getString(R.string.conn_ko_tittle)))
								ko = mContext.getString(R.string.widget_conn_ko);

							// A null response shows nothing and keeps "posActUnpark".
							RespUnparking resp = (RespUnparking) response;
							if (resp != null) {
								if (resp.getStatus() == 0)
								{
									Common.toast(mContext, ko, Toast.LENGTH_LONG);
								}
								else if (resp.getStatus() == 1)
								{
									// The translated template receives the earned points, e.g. 15
									// points fills its placeholder with 15. If the result matches
									// the raw resource string, the resource format with the same
									// points is used.
									String ok = String.format(LanguageLoader.getInstance().get(
											mContext.getString(R.string.unparking_ok)), resp.getUserPoint().getPoints());
									if (ok.equals(mContext.getString(R.string.unparking_ok)))
										ok = mContext.getString(R.string.widget_unpark_ok, resp.getUserPoint().getPoints());
									// Actualizamos el usuario.
									User user = (User) Common.getStorage(mContext).getSerializable("storage_user", null);
									// mContext is the same object as this broadcast's context, so
									// this updates the same storage the request read from.
									if (user != null)
									{
										user.setAccumPoints(resp.getUserPoint().getAccumPoints());
										user.setAvalPoints(resp.getUserPoint().getAvalPoints());
										user.setIdLevel(resp.getUserPoint().getIdLevel());
										Common.getStorage(mContext).putSerializable("storage_user", user);
									}
									Common.toast(mContext, ok, Toast.LENGTH_LONG);
									// Cleared only after a status-1 reply, so status 0 leaves the
									// saved location in place.
									Common.getStorage(mContext).remove("posActUnpark");
								}
							}
						}
					});
				}
                break;
            case ACTION_CANCEL:
                Common.analytics(context, Events.EVENT_ACT_REC_UNPARK_CANCEL, new ArrayMap<>());
                break;
        }

        // Eliminamos la notificacion.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs right after the request is started, for both actions.
        notificationManager.cancel(3421842);
    }
}
