package com.welmelio.wazypark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmelio.wazypark.util.AlarmHelper;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.PositionHelper;

import java.util.Calendar;

/**
 * Clase que recibe el evento cuando se cumple la alarma.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		PositionHelper helperP = new PositionHelper(context);

		// Type 0 starts tracking and type 1 stops it. Any other type does nothing.
		switch (AlarmHelper.getType(intent))
		{
			// Start geolocation.
			case 0:
				// Solo si hoy es uno de los dias configurados en la alarma.
				String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
				// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Monday becomes "2",
				// and that text is looked up in the alarm's days.
				if (AlarmHelper.getDays(intent).contains(day))
				{
					try {
						// Positions are cleared and the service is stopped before any restart, so
						// a new run never carries over the previous one's positions.
						helperP.clearPositions();
						Common.getStorage(context).remove("positionToUnpark");
						Intent serviceIntent = new Intent(context,
								com.welmelio.wazypark.service.BackgroundService.class);
						context.stopService(serviceIntent);

						// Solo aseguramos el servicio si hay mas del 15% de bateria.
						boolean cont = true;
						// Below 15% battery the service stays stopped after the stopService above.
						if (Common.getBatteryLevel(context) < 15)
							cont = false;
						if (cont) {
							Intent bgServiceIntent = new Intent(context,
									com.welmelio.wazypark.service.BackgroundService.class);
							context.startService(bgServiceIntent);
						}

					} catch (Exception e) {
						Common.logError("Error", "services");
					}
				}
				break;

			// Stop geolocation.
			case 1:
				try {
					Intent serviceIntent = new Intent(context,
							com.welmelio.wazypark.service.BackgroundService.class);
					context.stopService(serviceIntent);
				} catch (Exception e) {
					Common.logError("Error", "services");
				}
				break;
		}
	}
}
