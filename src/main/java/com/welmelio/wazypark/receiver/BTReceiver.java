/*
 * Parks or unparks a vehicle when a Bluetooth device bound to it disconnects or connects. Each
 * broadcast first moves any pending "bluetoothId" into the stored "bluetoothList" of
 * device-to-vehicle bindings. Then, on an ACL connect or disconnect, it matches the device address
 * against that list. A match makes the bound vehicle, found among the stored user's vehicles, the
 * stored "myDefaultVehicle". It then hands off to AppWidget: a connect unparks and a disconnect
 * parks.
 */
package com.welmelio.wazypark.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.widget.AppWidget;

import java.util.ArrayList;

public class BTReceiver extends BroadcastReceiver {
	
	/**
	 * One widget instance per receiver object, used by parking and unparking below.
	 */
	private AppWidget mAppWidget = new AppWidget();
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	android.bluetooth.BluetoothDevice device = intent.getParcelableExtra(
                BluetoothDevice.EXTRA_DEVICE);
    	
    	Common.initialize(context);
    	
    	// Comprobamos si tenemos un id.
    	String id = Common.getStorage(context).getString("bluetoothId", "-1");
    	
    	final String action = intent.getAction();
    	
    	// Obtenemos la lista de los dispositivos BT.
        ArrayList<com.welmelio.wazypark.model.BluetoothDevice> pairedDevices = 
        		(ArrayList<com.welmelio.wazypark.model.BluetoothDevice>)
        		Common.getStorage(context).getSerializable("bluetoothList", new ArrayList<com.welmelio.wazypark.model.BluetoothDevice>());
        
        // Si hay id, es que lo hemos activado.
        if (!id.equals("-1") && Common.getStorage(context).getSerializable("myDefaultVehicle", null) != null)
        {
        	// A pending "bluetoothId" is bound to the current default vehicle, appended and then
        	// removed. Any entry already holding that id is replaced by the new binding.
        	Vehicle v = (Vehicle)Common.getStorage(context).getSerializable("myDefaultVehicle", null);
        	com.welmelio.wazypark.model.BluetoothDevice b = new com.welmelio.wazypark.model.BluetoothDevice ();
        	b.setId(id);
        	b.setIdVehicle(v.getIdVehicle());
        	// Walking backwards keeps the remaining indices valid while removing. For example,
        	// with stale entries at 0 and 2, removing 2 first leaves the entry at 0 where it was.
        	for (int i = pairedDevices.size() - 1; i >= 0; i--)
        		if (id.equals(pairedDevices.get(i).getId()))
        			pairedDevices.remove(i);
        	pairedDevices.add(b);
            Common.getStorage(context).putSerializable("bluetoothList", pairedDevices);
            Common.getStorage(context).remove("bluetoothId");
        }
        
    	// device comes from EXTRA_DEVICE, and its hardware address is compared with the stored
    	// binding ids.
    	if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
    	{
    		// Every matching binding is processed; with no match nothing is stored or sent.
    		for (com.welmelio.wazypark.model.BluetoothDevice b : pairedDevices)
    			if (device.getAddress().equals(b.getId()))
    			{
    				User user = (User) Common.getStorage(context).getSerializable("storage_user", null);
    				if (user != null)
    				{
	    				if (user.getVehicles() != null)
	    				{
	    					for (Vehicle veh: user.getVehicles())
	    					{
								// If several user vehicles share the id, the last one wins. If
								// none matches, the previously stored default vehicle stays.
								if (veh.getIdVehicle() == b.getIdVehicle())
									Common.getStorage(context).putSerializable("myDefaultVehicle", veh);
								
	    					}
	    					// Runs whenever the user has a vehicle list, even if no vehicle
	    					// matched, so the existing default vehicle is unparked. The speed
	    					// passed is 0.
	    					unparking(context, 0);
	    				}
    				}
    			}
    	} else if (intent.getAction().equals(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
    		for (com.welmelio.wazypark.model.BluetoothDevice b : pairedDevices)
    			if (device.getAddress().equals(b.getId()))
    			{
    				User user = (User) Common.getStorage(context).getSerializable("storage_user", null);
    				if (user != null)
    				{
	    				if (user.getVehicles() != null)
	    				{
	    					for (Vehicle veh: user.getVehicles())
	    					{
								if (veh.getIdVehicle() == b.getIdVehicle())
									Common.getStorage(context).putSerializable("myDefaultVehicle", veh);
								
	    					}
	    					// Same lookup as the connect branch, followed by parking with the
	    					// refreshed default vehicle.
	    					parking(context);
	    				}
    				}
    			}
    	}
    }
    
    /**
     * Both helpers pass 1 as the last argument of the widget call.
     */
    private void parking(Context context)
    {
    	mAppWidget.parking(context, 1);
    }
    
    private void unparking(Context context, int valueSpeed)
    {
    	mAppWidget.unparking(context, valueSpeed, 1);
    }
}
