/*
 * Handles the park, unpark and cancel actions of the geofence notification, working from the point
 * of interest stored under "poiRoute". Park sends the default vehicle's id, plus the POI
 * coordinates and site id, to VehicleService/PositionVehicle. Unpark sends the id and coordinates
 * to VehicleService/RemovePositionVehicle. On success it copies the returned point totals into the
 * stored user and removes "poiRoute". Results appear as localized toasts, and all three actions
 * end by cancelling the notification.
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
import com.welmelio.wazypark.connection.bodyrequest.BodyPark;
import com.welmelio.wazypark.connection.bodyrequest.BodyUnpark;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.connection.response.RespUnparking;
import com.welmelio.wazypark.model.ObjetoPoi;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;

/**
 * Receiver para el aparcamiento desde Geofence.
 */
public class ParkGeofenceReceiver extends BroadcastReceiver {

    /**
     * Same action string values as ParkActRecReceiver and UnparkActRecReceiver use.
     */
    public static final String ACTION_PARK = "park";
    public static final String ACTION_UNPARK = "unpark";
    public static final String ACTION_CANCEL = "cancel";
    private static final String TAG = "wazypark";
	/**
	 * Set in the park and unpark branches so the response callbacks can reach the vehicle and
	 * context.
	 */
	Vehicle mVehicle;
	Context mContext;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Common.logDebug(TAG, "onReceive ParkReceiver");

		Common.initialize(context);

        String action = intent.getAction();
        switch (action) {
            case ACTION_PARK:
                Common.analytics(context, Events.EVENT_ACT_REC_PARK, new ArrayMap<>());

				mContext = context;
				mVehicle = (Vehicle) Common.getStorage(context).getSerializable("myDefaultVehicle", null);
				if (mVehicle != null)
				{
					BodyPark b = new BodyPark();
					b.setIdVehicle(mVehicle.getIdVehicle());
					// Comprobamos la posicion sobre la que estamos.
					ObjetoPoi l = (ObjetoPoi) Common.getStorage(context).getSerializable("poiRoute", null);
					// Without a stored POI, only the vehicle id is sent. With one, its site id is
					// sent as text through String.valueOf.
					if (l != null) {
						b.setxCoord(l.xCoord());
						b.setyCoord(l.yCoord());
						b.setIdSite(String.valueOf(l.idSite()));
					}

					RestConn r = new RestConn();
					r.makeConnAsync(context, "VehicleService/PositionVehicle", false, b, RespStatus.class, new RestConn.ConnListener() {
						@Override
						public void onConnectionComplete(Object response) {

							RespStatus resp = (RespStatus) response;
							if (resp != null) {

								String ko, ok;

								// When the translation lookup gives back its own key, the resource
								// fallback text is shown instead. The ok text below follows the
								// same rule.
								ko =  LanguageLoader.getInstance().get(
										mContext.getString(R.string.conn_ko_tittle));
								if (ko.equals(mContext.getString(R.string.conn_ko_tittle)))
									ko = mContext.getString(R.string.widget_conn_ko);

								ok =  LanguageLoader.getInstance().get(
										mContext.getString(R.string.parking_ok));
								if (ok.equals(mContext.getString(R.string.parking_ok)))
									ok = mContext.getString(R.string.widget_park_ok);

								// Status 0 shows the connection error and 1 the parking
								// confirmation; other statuses show nothing.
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
			case ACTION_UNPARK:
				Common.analytics(context, Events.EVENT_ACT_REC_PARK, new ArrayMap<>());

				mContext = context;
				mVehicle = (Vehicle) Common.getStorage(context).getSerializable("myDefaultVehicle", null);
				if (mVehicle != null)
				{
					BodyUnpark b = new BodyUnpark();
					b.setIdVehicle(mVehicle.getIdVehicle());

					// Comprobamos la posicion sobre la que estamos.
					ObjetoPoi l = (ObjetoPoi) Common.getStorage(context).getSerializable("poiRoute", null);
					// Unlike park, no site id is sent when unparking.
					if (l != null) {
						b.setxCoord(l.xCoord());
						b.setyCoord(l.yCoord());
					}
					RestConn r = new RestConn();
					r.makeConnAsync(context, "VehicleService/RemovePositionVehicle", false, b, RespUnparking.class, new RestConn.ConnListener() {
						@Override
						public void onConnectionComplete(Object response) {

							String ko;
							ko =  LanguageLoader.getInstance().get(
									mContext.getString(R.string.conn_ko_tittle));
							if (ko.equals(mContext.getString(R.string.conn_ko_tittle)))
								ko = mContext.getString(R.string.widget_conn_ko);

							// A null response shows nothing and keeps "poiRoute".
							RespUnparking resp = (RespUnparking) response;
							if (resp != null) {
								if (resp.getStatus() == 0)
								{
									Common.toast(mContext, ko, Toast.LENGTH_LONG);
								}
								else if (resp.getStatus() == 1)
								{
									// The translated template gets the earned points filled in,
									// e.g. a one-placeholder template with 15 points shows 15 in
									// its place. If the result equals the raw resource string, the
									// resource-based format with the same points is used.
									String ok = String.format(LanguageLoader.getInstance().get(
											mContext.getString(R.string.unparking_ok)), resp.getUserPoint().getPoints());
									if (ok.equals(mContext.getString(R.string.unparking_ok)))
										ok = mContext.getString(R.string.widget_unpark_ok, resp.getUserPoint().getPoints());
									// Actualizamos el usuario.
									User user = (User) Common.getStorage(context).getSerializable("storage_user", null);
									// The stored user gets the new accumulated points, available
									// points and level, and is written back so later readers of
									// "storage_user" see them.
									if (user != null)
									{
										user.setAccumPoints(resp.getUserPoint().getAccumPoints());
										user.setAvalPoints(resp.getUserPoint().getAvalPoints());
										user.setIdLevel(resp.getUserPoint().getIdLevel());
										Common.getStorage(context).putSerializable("storage_user", user);
									}
									Common.toast(mContext, ok, Toast.LENGTH_LONG);
									// "poiRoute" is removed only after a status-1 unpark; status 0
									// or a null response leaves it stored.
									Common.getStorage(context).remove("poiRoute");
								}
							}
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
        // Runs once the request is started, before any reply arrives.
        notificationManager.cancel(3421842);
    }
}
