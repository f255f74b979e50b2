/*
 * Shows one vehicle from a RespTestDrive passed in the launching intent, with its name and first
 * image, and opens that vehicle's link in a custom browser tab when the save view is clicked. The
 * vehicle is chosen by the "position" extra, defaulting to 0. A loading dialog is shown in
 * onCreate and dismissed at the end of initViews, which runs synchronously before the custom-tabs
 * service is bound. The tab's toolbar color, enter and exit animations and title display are set
 * once in onCreate.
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
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.response.RespTestDrive;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.VehicleTestDrive;
import com.welmelio.wazypark.util.Common;

public class TestDriveImageActivity extends AbstractActivity implements AlertDialog.OnClickListenerDialogFactory {

    private android.app.AlertDialog mLoadingDialog;
    private RespTestDrive mResp;

    /**
     * Package of the browser whose custom-tabs service is bound in onCreate and unbound in
     * onDestroy.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsClient mClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsIntent customTabsIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_drive_image);

        mLoadingDialog = LoadingDialog.get(this, R.string.dialog_connection_loading, R.raw.ripple);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();

        mResp= (RespTestDrive) getIntent().getExtras().getSerializable("respTest");
        Common.analytics(TestDriveImageActivity.this, Events.EVENT_TEST_DRIVE, new ArrayMap<String, String>());

        initViews();

        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // Once connected, the client is warmed up and a session created; the client
                // reference is cleared again on disconnect.
                mClient = client;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(this, R.color.morado_oscuro))
                .setStartAnimations(this, R.anim.slide2, R.anim.slide)
                .setExitAnimations(this, R.anim.slide_out, R.anim.slide2_out)
                .setShowTitle(true);

        customTabsIntent = builder.build();
    }

    private void initViews(){
        QTextView carName = (QTextView) findViewById(R.id.test_car_name);
        ImageView img = (ImageView) findViewById(R.id.imgBig);
        if(mResp!=null) {
            // Only the first image is loaded, when the images list is non-empty.
            if(mResp.getVehicle().get(getIntent().getExtras().getInt("position", 0)).getImages()!=null
                    && !mResp.getVehicle().get(getIntent().getExtras().getInt("position", 0)).getImages().isEmpty()) {
                carName.setText(mResp.getVehicle().get(getIntent().getExtras().getInt("position", 0)).getName());
                Glide.with(this)
                        .load(mResp.getVehicle().get(getIntent().getExtras().getInt("position", 0)).getImages().get(0))
                        .into(img);
            }
        }
        // Dismissed whether or not an image was found; Glide loads the picture asynchronously
        // after this point.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The save view parses the vehicle's link string as a URI and launches it in the prebuilt
     * custom tab; change closes this screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                customTabsIntent.launchUrl(TestDriveImageActivity.this, Uri.parse(mResp.getVehicle().get(getIntent().getExtras().getInt("position", 0)).getLink()));
                break;
            case R.id.change:
                finish();
                break;
        }
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case 1:
                retVal = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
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
        // Releases the service binding made in onCreate so it does not outlive the activity.
        unbindService(mCustomTabsServiceConnection);
    }
}
