package com.welmelio.wazypark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmelio.wazypark.model.BluetoothDevice;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.ActivityRecognitionScan;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

/**
 * Registra el dispositivo BT pendiente y, si procede, reanuda el reconocimiento de actividad.
 */
public class BootReceiver extends BroadcastReceiver {
	
	/**
	 * Kept for the activity recognition scan started below.
	 */
	Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	mContext = context;
    	
    	Common.initialize(context);
    	
    	User user = (User) Common.getStorage(context).getSerializable("storage_user", null);
    	// Without a stored user nothing happens here, and a pending "bluetoothId" stays stored.
    	if (user != null) {

    		// Comprobamos si tenemos un id.
    		String id = Common.getStorage(context).getString("bluetoothId", "-1");

    		// Obtenemos la lista de los dispositivos BT.
    		ArrayList<BluetoothDevice> pairedDevices =
    				(ArrayList<BluetoothDevice>)
    						Common.getStorage(context).getSerializable("bluetoothList", new ArrayList<BluetoothDevice>());

    		// Si hay id, es que lo hemos activado.
    		if (!id.equals("-1") && Common.getStorage(context).getSerializable("myDefaultVehicle", null) != null)
    		{
    			// This is the same registration as in BTReceiver: bind the pending id to the
    			// default vehicle, append it and clear it.
    			Vehicle v = (Vehicle)Common.getStorage(context).getSerializable("myDefaultVehicle", null);
    			BluetoothDevice b = new BluetoothDevice ();
    			b.setId(id);
    			b.setIdVehicle(v.getIdVehicle());
    			pairedDevices.add(b);
    			Common.getStorage(context).putSerializable("bluetoothList", pairedDevices);
    			Common.getStorage(context).remove("bluetoothId");
    		}

    		// Si no hay dispositivos BT y esta activado autoPark2 lo volvemos a empezar.
    		if (pairedDevices.isEmpty() && Common.getStorage(context).getBoolean("autoPark2", false))
    		{
    			ActivityRecognitionScan a = new ActivityRecognitionScan(mContext);
    			a.startActivityRecognitionScan();
    		}
    	}
    }
}
