/*
 * Shows translated HTML instructions about Bluetooth. When started with the extra "automatized"
 * equal to 1, it also shows a next button. The button checks for a saved default vehicle, then
 * that the phone has Bluetooth and that it is on, and continues to screen 10. If Bluetooth is off,
 * the system enable dialog is requested, and onActivityResult continues only on RESULT_OK.
 */
package com.welmelio.wazypark.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

public class BluetoothInfoActivity extends AbstractActivity {
    private static final int REQUEST_ENABLE_BT = 1;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_info_bluetooth);

        super.onCreate(savedInstanceState);

        initViews();
    }

    TextView mText;
    Button mNext;

    private void initViews() {
        mText = (TextView) findViewById(R.id.text);
        String aux = LanguageLoader.getInstance().get(getString(R.string.bluetooth_descrip_android));
        // Android 7.0 (API 24) and later take the legacy-mode flag; older versions use the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mText.setText(Html.fromHtml(aux, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mText.setText(Html.fromHtml(aux));
        }
        mNext = (Button) findViewById(R.id.b_next);
        // The activity must be started with extras; without "automatized", the default 0 keeps the
        // button hidden.
        Bundle extras = getIntent().getExtras();
        int isValid = extras.getInt("automatized", 0);
        if (isValid==1) {
            mNext.setVisibility(View.VISIBLE);
            mNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a default vehicle the user is sent to add one; the analytics event
                    // is only logged when a user is stored.
                    if (Common.getStorage(BluetoothInfoActivity.this).getSerializable("myDefaultVehicle", null)!=null) {
                        User user = (User) Common.getStorage(BluetoothInfoActivity.this).getSerializable("storage_user", null);
                        if (user!=null) {
                            Common.analytics(BluetoothInfoActivity.this, Events.EVENT_BT_LISTADO_SINC, new ArrayMap<String, String>());
                        }
                        checkBluetooth();
                    } else {
                        Common.goToAddVehicle(BluetoothInfoActivity.this);
                    }
                }
            });
        }
    }

    BluetoothAdapter mBluetoothAdapter;

    private void checkBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Checked in order: hardware support, enabled state, default vehicle again, then continue.
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Common.showAlertSimple(this, R.string.bluetooth_not_supported, getSupportFragmentManager(), 0);
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else if (Common.getStorage(this).getSerializable("myDefaultVehicle", null)==null) {
            Common.goToAddVehicle(this);
        } else {
            FlowController.startActivity(this, 10, false, null, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // A cancelled enable request leaves the user on this screen.
                if (resultCode == RESULT_OK) {
                    FlowController.startActivity(this, 10, false, null, false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public int getGroup() {
        return 2;
    }

    @Override
	protected void onResume()
	{
		super.onResume();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.menu_bluetooth)));
	}
}
