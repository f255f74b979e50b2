/*
 * Fetches the test-drive vehicle list from the server, shows it in a RecyclerView and routes a tap
 * on a vehicle by its type. "Form" and "Image" vehicles open further screens with the whole
 * response and the tapped position as extras, which those screens use to index the vehicle list
 * and, for the form, to prefill user data. Any other type registers the test drive with the
 * response's user data and then opens the vehicle link in a custom browser tab. Vehicles that
 * require registration are blocked when no user is stored, and an alert offering to register is
 * shown instead.
 */
package com.welmelio.wazypark.activity;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterVehiclesTestDrive;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegisterTestDrive;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.connection.response.RespTestDrive;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.VehicleTestDrive;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class TestDriveSelectorActivity extends AbstractActivity implements AlertDialog.OnClickListenerDialogFactory {

    RecyclerView mList;
    AdapterVehiclesTestDrive mAdapter;
    ArrayList<VehicleTestDrive> mItems;
    private static final int RQ_REGISTER = 1;

    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsClient mClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsIntent customTabsIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_drive_selector);
        mContext = this;
        mList = (RecyclerView) findViewById(R.id.RecView);

        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };
        // Bound before the tab intent is built; the connection callback warms up the client and
        // creates a session once it connects, and onDestroy unbinds it.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(this, R.color.morado_oscuro))
                .setStartAnimations(this, R.anim.slide2, R.anim.slide)
                .setExitAnimations(this, R.anim.slide_out, R.anim.slide2_out)
                .setShowTitle(true);

        customTabsIntent = builder.build();

        RestConn r = new RestConn();
        // The list is filled only in this callback; a null response or null vehicle list leaves
        // the RecyclerView without an adapter.
        r.makeConnAsync(this, "TestDrivesService/GetVehiclesTest", true, null, RespTestDrive.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                final RespTestDrive resp = (RespTestDrive) response;
                if(resp!=null){
                    mItems = resp.getVehicle();
                    if(mItems!=null){
                        // More than three vehicles switches to a two-column grid: 4 items give two
                        // rows of two, while 3 or fewer show one per row.
                        if(mItems.size()>3)
                            mList.setLayoutManager(new GridLayoutManager(TestDriveSelectorActivity.this, 2));
                        else
                            mList.setLayoutManager(new LinearLayoutManager(TestDriveSelectorActivity.this));
                        mAdapter = new AdapterVehiclesTestDrive(TestDriveSelectorActivity.this, mItems);
                        mAdapter.setOnItemClickListener(new AdapterVehiclesTestDrive.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, final int position) {
                                final VehicleTestDrive v= mItems.get(position);
                                // The stored user is read from Common storage under "storage_user"
                                // on every tap, so changes to it apply without reloading the list.
                                final User u = (User) Common.getStorage(TestDriveSelectorActivity.this).getSerializable("storage_user", null);

                                // Check if the user needs to register for this vehicle
                                if(v.getRegistered()==0 || u!=null){
                                    // Type strings are matched exactly and case-sensitively; the
                                    // adapter position passed on indexes the same list the next
                                    // screen reads from resp.
                                    switch(v.getType()){
                                        case "Form":
                                            Bundle extras = new Bundle();
                                            extras.putInt("position",position);
                                            extras.putSerializable("respTest", resp);
                                            FlowController.startActivity(TestDriveSelectorActivity.this, 41, false, extras, false);
                                            break;
                                        case "Image":
                                            Bundle extrasImage = new Bundle();
                                            extrasImage.putInt("position",position);
                                            extrasImage.putSerializable("respTest", resp);
                                            FlowController.startActivity(TestDriveSelectorActivity.this, 48, false, extrasImage, false);
                                            break;
                                        default:
                                            // Uses the response's user fields, not the stored user
                                            // checked above, together with the vehicle's id and
                                            // link.
                                            final BodyRegisterTestDrive b = new BodyRegisterTestDrive();
                                            b.setLink(v.getLink());
                                            b.setIdVehicle(v.getIdVehicle());
                                            b.setEmail(resp.getUser().getEmail());
                                            b.setName(resp.getUser().getName());
                                            b.setPhone(resp.getUser().getPhone());
                                            b.setZip(resp.getUser().getZip());
                                            RestConn r = new RestConn();
                                            r.makeConnAsync(TestDriveSelectorActivity.this, "TestDrivesService/RegisterTestDrive", true, b, RespStatus.class, new RestConn.ConnListener() {
                                                @Override
                                                public void onConnectionComplete(Object response) {
                                                    // The link opens once the call completes whatever
                                                    // the response is, since the response is not
                                                    // inspected.
                                                    customTabsIntent.launchUrl(TestDriveSelectorActivity.this, Uri.parse(v.getLink()));
                                                }
                                            });
                                    }
                                }
                                else{
                                    // The message and the register label come through
                                    // LanguageLoader; button behavior is supplied by
                                    // getClickListener.
                                    AlertDialog a = AlertDialog.get(LanguageLoader.getInstance().get(TestDriveSelectorActivity.this.getString(R.string.no_login_test)), 1, 1);
                                    a.setNegativeText(LanguageLoader.getInstance().get(TestDriveSelectorActivity.this.getString(R.string.l_register)));
                                    a.show(TestDriveSelectorActivity.this.getSupportFragmentManager(), "");
                                }
                            }
                        });
                        mList.setAdapter(mAdapter);
                        mList.setHasFixedSize(true);
                    }
                }
            }
        });
        Common.analytics(TestDriveSelectorActivity.this, Events.EVENT_TEST_DRIVE_SEL, new ArrayMap<String, String>());
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case 1:
                retVal = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.negative:
                                FlowController.startActivity(TestDriveSelectorActivity.this, 4, true, null, false);
                                break;
                        }
                    }
                };
                break;
            case 1234512345:
                retVal = super.getClickListener(dialog);
                break;
        }
        return retVal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the custom-tabs service binding made in onCreate.
        unbindService(mCustomTabsServiceConnection);
    }
}
