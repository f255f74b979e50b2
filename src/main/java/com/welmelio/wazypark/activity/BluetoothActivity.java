/*
 * Lists the phone's already-bonded Bluetooth devices and links a tapped device to one of the
 * user's vehicles. Links are kept in local storage as a list of model BluetoothDevice objects
 * under "bluetoothList", each holding the device address and a vehicle id, with a flag under
 * "bluetoothActive". Tapping a linked device removes its link. Tapping an unlinked one opens a
 * vehicle ListDialog, and its item listener adds the link. The tap handler sets mDevice and
 * mPairedDevices, and the dialog listener reads both, so the dialog must come after a tap. Each
 * change is also reported to the server through makeConn.
 */
package com.welmelio.wazypark.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterBluetooth;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.BluetoothDevice;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class BluetoothActivity extends AbstractActivity implements AlertDialog.OnClickListenerDialogFactory, ListDialog.ListDialogFactory {
    /**
     * Request codes: RQ_ALERT_BT routes alert buttons to mBTListener, and RQ_VEHICLES selects the
     * vehicle dialog's adapter and item listener.
     */
    private static final int RQ_ALERT_BT = 1;
    private static final int RQ_BT_RESULT = 2;
    private static final int RQ_VEHICLES = 3;
    private AdapterBluetooth mAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    private ArrayList<BluetoothDevice> mPairedDevices;
    /**
     * The platform device that was last tapped, written by the list handler and read by
     * mVehiclesItemListener.
     */
    private android.bluetooth.BluetoothDevice mDevice;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bluetooth);

        super.onCreate(savedInstanceState);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initViews();
	}

    private void initViews() {
        mList = (ListView) findViewById(R.id.list);
        mEmpty = (ViewStub) findViewById(R.id.empty);
        // Starts empty; the loop over bonded devices fills it through addItem.
        mAdapter = new AdapterBluetooth(this, null);
        mList.setAdapter(mAdapter);
        mList.setEmptyView(mEmpty);
        mUser = (User) Common.getStorage(this).getSerializable("storage_user", null);
        if (mUser!=null && mUser.getVehicles()!=null) {
            // Stays null when there is no stored user or the user has no vehicles.
            mVehiclesD = new ArrayList<ObjetoFilter>(mUser.getVehicles());
        }

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes mArrayListBluetoothDevices, which the bonded-device loop
                // fills in the same order as the adapter.
                mDevice = mArrayListBluetoothDevices.get(position);
                // Saved links are reread on every tap, with an empty list if nothing is saved yet.
                mPairedDevices = (ArrayList) Common.getStorage(mContext).getSerializable("bluetoothList", new ArrayList<>());
                if (!mPairedDevices.isEmpty()) {
                    // Tapping an already linked device unlinks it
                    Iterator<BluetoothDevice> iter = mPairedDevices.iterator();
                    boolean removed = false;
                    // Removes every link whose id equals the tapped address, duplicates included.
                    while (iter.hasNext()) {
                        BluetoothDevice b = iter.next();
                        if (mDevice.getAddress().equals(b.getId())) {
                            iter.remove();
                            removed = true;
                        }
                    }
                    // Cases: removing the last link sets the flag to -1 and sends "0". Removing
                    // one of several sends "". An unlinked device with other links saved opens the
                    // dialog and still sends "" at once. For example, with [A,B] saved, tapping A
                    // leaves [B] and sends "", and then tapping B leaves [] and sends "0".
                    String param="";
                    if (mPairedDevices.isEmpty()) {
                        Common.getStorage(mContext).putInt("bluetoothActive", -1);
                        param = "0";
                    } else if (!removed){
                        mDialogVehicles.show(getSupportFragmentManager(), "");
                        mDialogVehicles.setCancelable(true);
                    }
                    Common.getStorage(mContext).putSerializable("bluetoothList", mPairedDevices);
                    makeConn(param);
                    mAdapter.setSelectedItems(mPairedDevices);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // With no saved links, the dialog opens and no server call is made until a
                    // vehicle is picked.
                    mDialogVehicles.show(getSupportFragmentManager(), "");
                    mDialogVehicles.setCancelable(true);
                }
            }
        });

        mArrayListBluetoothDevices = new ArrayList<android.bluetooth.BluetoothDevice>();
        // Only devices already bonded are listed; this screen never starts discovery.
        Set<android.bluetooth.BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // List the devices already paired with the phone
        if (pairedDevices.size() > 0) {
            for (android.bluetooth.BluetoothDevice device : pairedDevices) {
                mAdapter.addItem(device);
                mArrayListBluetoothDevices.add(device);
            }
        } else {
            Common.analytics(this, Events.EVENT_BT_LISTADO_VACIO, new ArrayMap<String, String>());
        }

        // Created after the click listener is set, but it is only shown from a tap, so it exists
        // by then.
        mDialogVehicles = ListDialog.get(getString(R.string.vs_title), getString(R.string.vs_subtitle), RQ_VEHICLES, 1);
    }

    ArrayList<android.bluetooth.BluetoothDevice> mArrayListBluetoothDevices;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception from cancelDiscovery is swallowed so that teardown goes on.
        try {
            mBluetoothAdapter.cancelDiscovery();
        } catch (Exception e) {

        }
    }

    TextView mTitle;
    ListView mList;
    ViewStub mEmpty;

    private View.OnClickListener mBTListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The positive button opens the system Bluetooth settings screen.
                case R.id.possitive:
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivityForResult(intent, RQ_BT_RESULT);
                    break;
            }
        }
    };

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;

        // Same routing as the other screens: RQ_ALERT_BT gets mBTListener, 1234512345 goes to the
        // base class, and other codes get null.
        switch (dialog.getRequestCode()) {
            case RQ_ALERT_BT:
                retVal = mBTListener;
                break;
            case 1234512345:
                retVal = super.getClickListener(dialog);
                break;
            default: break;
        }

        return retVal;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        }
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        return null;
    }

    ArrayList<ObjetoFilter> mVehiclesD;

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter retVal = null;

        switch (dialog.getRequestCode()) {
            case RQ_VEHICLES:
                retVal = new AdapterListDialog(this, mVehiclesD, 1);
                break;
        }

        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;

        switch (dialog.getRequestCode()) {
            case RQ_VEHICLES:
                retVal = mVehiclesItemListener;
                break;
        }

        return retVal;
    }

    private AdapterView.OnItemClickListener mVehiclesItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView list = (ListView) parent;
            // The dialog items are Vehicle objects. The link is appended without a duplicate
            // check, saved, the flag is set to 1 and "1" is sent; mPairedDevices must already have
            // been loaded by the list tap handler.
            Vehicle vehicle= (Vehicle) list.getItemAtPosition(position);
            BluetoothDevice b = new BluetoothDevice();
            b.setId(mDevice.getAddress());
            b.setIdVehicle(vehicle.getIdVehicle());
            mPairedDevices.add(b);
            Common.getStorage(mContext).putSerializable("bluetoothList", mPairedDevices);
            Common.getStorage(mContext).putInt("bluetoothActive", 1);
            makeConn("1");
            mAdapter.setSelectedItems(mPairedDevices);
            mAdapter.notifyDataSetChanged();
        }
    };

    User mUser;
    private ListDialog mDialogVehicles;

    @Override
    public int getGroup() {
        return 2;
    }

    @Override
	protected void onResume()
	{
		super.onResume();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.bluetooth_title_nav)));
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;

        if (item.getItemId() == R.id.info) {
            FlowController.startActivity(this, 13, false, null, false);
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    private void makeConn(String param) {
        RestConn r = new RestConn();
        // The reply is not inspected; any completion logs OK and records the sync event.
        r.makeConnAsync(this, "UserService/InfoBlueTooth", true, param, RespStatus.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                Common.logDebug("Bluetooth registered", "OK");
                Common.analytics(BluetoothActivity.this, Events.EVENT_BT_SINC_OK, new ArrayMap<String, String>());
            }
        });
    }
}
