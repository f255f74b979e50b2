/*
 * Lists Bluetooth devices, each row showing the device name and address with an icon that marks
 * whether the device is selected. The selection is held as a list of ids. The constructor loads it
 * from the model devices stored under "bluetoothList", setSelectedItems replaces it, and getView
 * checks each device's address against it. A device counts as selected when its address equals one
 * of the stored ids.
 */
package com.welmelio.wazypark.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.List;

public class AdapterBluetooth extends AbstractAdapter<BluetoothDevice> {
    /**
     * Ids of the selected devices, matched against BluetoothDevice.getAddress(), so the stored ids
     * must be in the same address form.
     */
    private ArrayList<String> mIdsSelected = new ArrayList<>();


    public AdapterBluetooth(Context context, List<BluetoothDevice> items) {
        super(context, items);

        // The empty default list means no device is shown as selected when nothing has been
        // stored.
        ArrayList<com.welmelio.wazypark.model.BluetoothDevice> pairedDevices = (
                ArrayList<com.welmelio.wazypark.model.BluetoothDevice>) Common.getStorage(context).getSerializable("bluetoothList", new ArrayList<com.welmelio.wazypark.model.BluetoothDevice>());
        for (com.welmelio.wazypark.model.BluetoothDevice b : pairedDevices) {
            this.mIdsSelected.add(b.getId());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        BluetoothDevice item = getItem(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_bluetooth, null);
            holder.name = (TextView) convertView.findViewById(R.id.bluetooth_name);
            holder.id = (TextView) convertView.findViewById(R.id.bluetooth_id);
            holder.status = (ImageView) convertView.findViewById(R.id.bluetooth_status);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        /*Lógica para comparar dispositivos seleccionados (azul) o no (gris)*/
        holder.name.setText(item.getName());
        holder.id.setText(item.getAddress());
        if (mIdsSelected.contains(item.getAddress())) {
            holder.status.setImageResource(R.drawable.ic_bluetooh_selected);
        } else {
            holder.status.setImageResource(R.drawable.ic_bluetooh);
        }
        return convertView;
    }


    /**
     * Rebuilds the selection from the given model list; rows already on screen show the new icon
     * only when getView runs for them again.
     */
    public void setSelectedItems(ArrayList<com.welmelio.wazypark.model.BluetoothDevice> items) {
        mIdsSelected = new ArrayList<>();
        for (com.welmelio.wazypark.model.BluetoothDevice b : items) {
            mIdsSelected.add(b.getId());
        }
    }

    class Holder {
        TextView name;
        TextView id;
        ImageView status;
    }
}
