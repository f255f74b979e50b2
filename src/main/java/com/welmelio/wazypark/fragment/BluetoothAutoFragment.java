/*
 * Offers a sync button that checks Bluetooth before moving to the next screen. When the autoPark2
 * flag is on, a confirmation dialog comes first, and its positive button clears the flag;
 * otherwise checkBluetooth runs directly. checkBluetooth reports missing hardware, asks the system
 * to enable Bluetooth, or goes on to add a vehicle or to FlowController destination 10.
 * onActivityResult runs the same vehicle check once the user turns Bluetooth on.
 */
package com.welmelio.wazypark.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.util.Common;

public class BluetoothAutoFragment extends Fragment implements AlertDialog.OnClickListenerDialogFactory{

    /**
     * Request code for the system prompt that enables Bluetooth; onActivityResult matches on it.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    BluetoothAdapter mBluetoothAdapter;
    Button mSync;
    AlertDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_bluetooth_auto, container, false);

        mSync = (Button) v.findViewById(R.id.b_bluetooth);

        // Request code 1, used here and in setTargetFragment, is the only code getClickListener
        // answers.
        mDialog = AlertDialog.get(
                getString(R.string.app_name),
                getString(R.string.auto_park_alert_2),
                1, 1
        );

        mDialog.setTargetFragment(this, 1);

        mSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // autoPark2 is the flag that ActRecFragment writes, so the user must confirm
                // before it is turned off here.
                if (Common.getStorage(getActivity()).getBoolean("autoPark2", false)) {
                    if(!mDialog.isAdded()){
                        mDialog.show(getFragmentManager(), "");
                    }
                } else {
                    checkBluetooth();
                }
            }
        });
        return v;
    }

    /**
     * Only request code 1 yields a listener; other codes return null. Positive clears autoPark2
     * before the Bluetooth checks, so the two modes are never on together.
     */
    @Override
    public View.OnClickListener getClickListener(final AlertDialog dialog){
        View.OnClickListener res = null;
        switch(dialog.getRequestCode()){
            case 1:
                res = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the positive button acts; any other id does nothing in this
                        // listener.
                        switch (v.getId()){
                            case R.id.possitive:
                                Common.getStorage(getActivity()).putBoolean("autoPark2", false);
                                checkBluetooth();
                                break;
                        }
                    }
                };
                break;
        }
        return res;
    }

    private void checkBluetooth() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which leads to the
        // unsupported alert branch.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Common.showAlertSimple(getActivity(), R.string.bluetooth_not_supported, getChildFragmentManager(), 0);
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result arrives in onActivityResult with REQUEST_ENABLE_BT, and the vehicle
                // check waits until then.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // Without a stored default vehicle, the user is sent to add one first; otherwise
                // FlowController starts destination 10.
                if(Common.getStorage(getActivity()).getSerializable("myDefaultVehicle", null) == null){
                    Common.goToAddVehicle(getActivity());
                }
                else{
                    FlowController.startActivity(getActivity(), 10, false, null, false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Make sure the request was successful
                if (resultCode == Activity.RESULT_OK) {
                    if (Common.getStorage(getActivity()).getSerializable("myDefaultVehicle", null) == null)
                        Common.goToAddVehicle(getActivity());
                    else
                        FlowController.startActivity(getActivity(), 10, false, null, false);
                }
                break;
            default:
                // Other request codes go to the base Fragment handling.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
