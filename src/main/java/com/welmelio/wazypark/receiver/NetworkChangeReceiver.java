/*
 * Retries a pending parking exit once the device has connectivity again. When a network is
 * connected and "dateParking" holds a non-empty value, that value is sent to
 * ServicesService/ExitGS. Only a reply with status 1 removes "dateParking", so any other outcome
 * leaves it for the next connectivity broadcast.
 */
package com.welmelio.wazypark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespParkingExit;
import com.welmelio.wazypark.util.Common;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network at all counts as disconnected.
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnected();

		// The empty default makes a missing key skip the request.
		if (isConnected && !TextUtils.isEmpty(Common.getStorage(context).getString("dateParking", "")))
		{
			RestConn r = new RestConn();
			r.makeConnAsync(context, "ServicesService/ExitGS", false, Common.getStorage(context).getString("dateParking", ""), RespParkingExit.class, new RestConn.ConnListener() {
				@Override
				public void onConnectionComplete(Object response) {
					RespParkingExit resp = (RespParkingExit) response;
					// A null response also keeps the stored value.
					if (resp != null)
					{
						switch (resp.getStatus()) {
							case 1:
								Common.getStorage(context).remove("dateParking");
								break;
						}
					}

				}
			});
		}
	}
}
