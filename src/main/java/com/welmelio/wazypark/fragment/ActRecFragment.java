/*
 * Shows a checkbox that sets the autoPark2 flag and starts an ActivityRecognitionScan, or clears
 * the flag and runs the scanner with case 2. Before it reads any state, it moves a pending single
 * Bluetooth id into the stored Bluetooth device list, linked to the default vehicle. If any
 * Bluetooth device is listed, checking the box shows a confirmation dialog first. Accepting
 * empties that list, so this screen never leaves both the list and the flag set.
 */
package com.welmelio.wazypark.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.BluetoothDevice;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.ActivityRecognitionScan;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class ActRecFragment extends Fragment implements AlertDialog.OnClickListenerDialogFactory {


    private CheckBox mNotif;
    AlertDialog mDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_act_rec, container, false);
        mNotif = (CheckBox) v.findViewById(R.id.s_act_rec);
        // "-1" is the default and means no pending id. A pending id is moved only when a default
        // vehicle exists; otherwise it stays in storage.
        String id = Common.getStorage(getActivity()).getString("bluetoothId", "-1");

        // Gets the stored list, or a new empty list when none is saved. The cast assumes the
        // stored value is an ArrayList.
        ArrayList<BluetoothDevice> pairedDevices = (ArrayList<BluetoothDevice>) Common.getStorage(getActivity()).getSerializable("bluetoothList", new ArrayList<BluetoothDevice>());

        if (!id.equals("-1") && Common.getStorage(getActivity()).getSerializable("myDefaultVehicle", null) != null) {
            Vehicle vehicle = (Vehicle) Common.getStorage(getActivity()).getSerializable("myDefaultVehicle", null);

            BluetoothDevice device = new BluetoothDevice();
            device.setId(id);
            device.setIdVehicle(vehicle.getIdVehicle());
            pairedDevices.add(device);
            Common.getStorage(getActivity()).putSerializable("bluetoothList", pairedDevices);
            // Removing the key stops the same id from being added again the next time the view is
            // created.
            Common.getStorage(getActivity()).remove("bluetoothId");
        }

        // The box shows as checked only when no Bluetooth device is listed and autoPark2 is true.
        // A non-empty list always leaves it unchecked, whatever the flag says.
        if (pairedDevices.isEmpty()) {
            if (Common.getStorage(getActivity()).getBoolean("autoPark2", false)) {
                mNotif.setChecked(true);
                Common.getStorage(getActivity()).putBoolean("autoPark2", true);
            } else {
                mNotif.setChecked(false);
            }
        } else {
            mNotif.setChecked(false);
        }
        mDialog = AlertDialog.get(
                getString(R.string.app_name),
                getString(R.string.auto_park_alert),
                1, 1
        );
        // Request code 1 links the dialog's buttons to getClickListener below.
        mDialog.setTargetFragment(this, 1);
        // The listener is attached after the initial setChecked calls, so restoring the state
        // above neither writes storage nor starts a scan.
        mNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Repeats the move of a pending id, so an id saved after the view was built is
                    // counted before the decision below.
                    String id = Common.getStorage(getActivity()).getString("bluetoothId", "-1");

                    ArrayList<BluetoothDevice> pairedDevices = (ArrayList<BluetoothDevice>) Common.getStorage(getActivity()).getSerializable("bluetoothList", new ArrayList<BluetoothDevice>());

                    if (!id.equals("-1") && Common.getStorage(getActivity()).getSerializable("myDefaultVehicle", null) != null) {
                        Vehicle vehicle = (Vehicle) Common.getStorage(getActivity()).getSerializable("myDefaultVehicle", null);

                        BluetoothDevice device = new BluetoothDevice();
                        device.setId(id);
                        device.setIdVehicle(vehicle.getIdVehicle());
                        pairedDevices.add(device);
                        Common.getStorage(getActivity()).putSerializable("bluetoothList", pairedDevices);
                        Common.getStorage(getActivity()).remove("bluetoothId");
                    }

                    if (pairedDevices.isEmpty()) {
                        Common.getStorage(getActivity()).putBoolean("autoPark2", true);
                        ActivityRecognitionScan scanner = new ActivityRecognitionScan(getActivity());
                        scanner.startActivityRecognitionScan();
                    } else {
                        // isAdded stops the same dialog instance from being shown twice when the
                        // box is tapped repeatedly.
                        if (!mDialog.isAdded()) {
                            mDialog.show(getFragmentManager(), "");
                        }
                    }
                } else {
                    // Unchecking ends up here, including the setChecked(false) done by the
                    // dialog's negative button. Any scanner failure is only logged.
                    Common.getStorage(getActivity()).putBoolean("autoPark2", false);
                    try{
                        ActivityRecognitionScan scanner = new ActivityRecognitionScan(getActivity());
                        scanner.setCase(2);
                        scanner.startActivityRecognitionScan();
                    } catch (Exception error){
                        Common.logError(error.toString());
                    }
                }
            }
        });

        return v;
    }

    @Override
    public View.OnClickListener getClickListener(final AlertDialog dialog){
        View.OnClickListener res = null;
        switch(dialog.getRequestCode()){
            case 1:
                res = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.possitive:
                            // Positive replaces the device list with an empty one, enables
                            // autoPark2 and starts the scan. This gives the same result as
                            // checking the box with no devices listed.
                            Common.getStorage(getActivity()).putBoolean("autoPark2", true);
                            Common.getStorage(getActivity()).putSerializable("bluetoothList", new ArrayList<BluetoothDevice>());
                            ActivityRecognitionScan scanner = new ActivityRecognitionScan(getActivity());
                            scanner.startActivityRecognitionScan();
                            break;
                            case R.id.negative:
                                // Unchecking fires the checkbox listener, which writes autoPark2
                                // false and runs the case-2 scan.
                                mNotif.setChecked(false);
                                break;
                        }
                    }
                };
                break;
        }

        return res;
    }
}
