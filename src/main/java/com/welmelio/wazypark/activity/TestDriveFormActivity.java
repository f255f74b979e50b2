/*
 * Shows the test-drive sign-up form for one vehicle taken from a RespTestDrive passed in the
 * launching intent, with the fields prefilled from that response's user. The vehicle at the
 * "position" extra is shown in one of two ways: an auto-advancing image pager with dot indicators,
 * or, when it has no image list, a video with playback controls. A loading dialog covers the
 * screen from onCreate until the pager is attached or the video is prepared. Saving posts the four
 * fields and the vehicle id to the registration service, and the success alert's button closes the
 * screen through getClickListener.
 */
package com.welmelio.wazypark.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.view.QEditText;
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.PagerAdapter;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegisterTestDrive;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.connection.response.RespTestDrive;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.PagerTestDriveFragment;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.VehicleTestDrive;
import com.welmelio.wazypark.util.Common;

import java.util.Timer;
import java.util.TimerTask;

public class TestDriveFormActivity extends AbstractActivity implements AlertDialog.OnClickListenerDialogFactory{
    /**
     * One indicator per pager page, built by setPageIndicator; onPageSelected indexes it by page
     * position, so it needs as many entries as the adapter has pages.
     */
    private ImageView[] mDots;
    private int mDotsCount;
    private LinearLayout mPagerIndicator;
    private PagerAdapter mPagerAdapter;
    private QEditText mName, mMail, mZip, mPhone;
    private android.app.AlertDialog mLoadingDialog;
    TextInputLayout mUsernameWrapper, mMailWrapper, mZipWrapper, mPhoneWrapper;
    VideoView mVideo;
    /**
     * Response passed under "respTest"; its vehicle list is indexed by the "position" extra
     * (default 0) throughout, and its user supplies the prefilled values.
     */
    RespTestDrive mResp;
    RelativeLayout mRelPager;
    ViewPager mPager = null;
    /**
     * Created only in pager mode, so it stays null in video mode or before initViews runs, which
     * onDestroy allows for.
     */
    Timer swipeTimer;

    /**
     * Next page the auto-advance shows; only the timer's Update runnable changes it, so manual
     * swipes do not move it.
     */
    private int currentPage =0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_drive_form);

        // Non-cancelable, so it stays up until initViews dismisses it in pager mode or the video
        // reports it is prepared.
        mLoadingDialog = LoadingDialog.get(this, R.string.dialog_connection_loading, R.raw.ripple);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();

        mResp= (RespTestDrive) getIntent().getExtras().getSerializable("respTest");

        Handler h = new Handler();

        // View setup is deferred 1200 ms on a main-thread Handler, so the loading dialog shows for
        // at least that long and initViews, including the Handler it creates, runs on the UI
        // thread.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        }, 1200);
        Common.analytics(TestDriveFormActivity.this, Events.EVENT_TEST_DRIVE, new ArrayMap<String, String>());

    }


    private void initViews() {

        mRelPager = (RelativeLayout) findViewById(R.id.rel_pager);
        mUsernameWrapper = (TextInputLayout) findViewById(R.id.usernameWrapper);
        mMailWrapper = (TextInputLayout) findViewById(R.id.mailWrapper);
        mZipWrapper = (TextInputLayout) findViewById(R.id.zipWrapper);
        mPhoneWrapper = (TextInputLayout) findViewById(R.id.phoneWrapper);
        mUsernameWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.r2_name)));
        mMailWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.r_mail)));
        mZipWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.zip)));
        mPhoneWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.phone)));
        mName = (QEditText) findViewById(R.id.test_name);
        mMail = (QEditText) findViewById(R.id.test_mail);
        mZip = (QEditText) findViewById(R.id.test_zip);
        mPhone = (QEditText) findViewById(R.id.test_phone);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerIndicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        mVideo = (VideoView) findViewById(R.id.video);
        QTextView mCarName = (QTextView) findViewById(R.id.test_car_name);

        if(mResp!=null){
            mName.setText(mResp.getUser().getName());
            mMail.setText(mResp.getUser().getEmail());
            mZip.setText(mResp.getUser().getZip());
            mPhone.setText(mResp.getUser().getPhone());

            // A non-null image list selects pager mode, even when empty; a null list selects video
            // mode with the vehicle's video URI.
            if(mResp.getVehicle().get(getIntent().getExtras().getInt("position", 0)).getImages()!=null) {
                mCarName.setText(mResp.getVehicle().get(getIntent().getExtras().getInt("position", 0)).getName());
                mRelPager.setVisibility(View.VISIBLE);
                mVideo.setVisibility(View.GONE);
                mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
                for(String s:mResp.getVehicle().get(getIntent().getExtras().getInt("position", 0)).getImages()){
                    mPagerAdapter.addFragment(PagerTestDriveFragment.newInstance(s));
                }
                mPager.setAdapter(mPagerAdapter);

                //loading
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    // Dismissed as soon as the adapter is attached, without waiting for the page
                    // images to load.
                    mLoadingDialog.dismiss();
                }

                mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Every dot is reset first and then the selected one highlighted, so
                        // exactly one dot is marked after each page change.
                        for ( int i = 0; i< mDotsCount; i++){
                            mDots[i].setImageDrawable(ContextCompat.getDrawable(TestDriveFormActivity.this,
                                    R.drawable.nonselecteditem_dot));
                        }

                        mDots[position].setImageDrawable(ContextCompat.getDrawable(TestDriveFormActivity.this, R.drawable.selecteditem_dot));

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                setPageIndicator();

                // Auto start of viewpager
                final Handler handler = new Handler();
                // With 3 pages it shows 0, 1, 2; then currentPage reaches 3, is reset to 0 and
                // page 0 is shown again, each move smooth-scrolled.
                final Runnable Update = new Runnable() {
                    public void run() {
                        if (currentPage == mPagerAdapter.getCount()) {
                            currentPage = 0;
                        }
                        mPager.setCurrentItem(currentPage++, true);
                    }
                };
                swipeTimer = new Timer();
                // The Timer fires on its own background thread after 500 ms and then every 2000
                // ms, and only posts Update to the main-thread handler because the pager must be
                // changed on the UI thread.
                swipeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(Update);
                    }
                }, 500, 2000);
            }
            else{
                mCarName.setText(mResp.getVehicle().get(getIntent().getExtras().getInt("position", 0)).getName());
                mRelPager.setVisibility(View.GONE);
                mVideo.setVisibility(View.VISIBLE);
                MediaController videoControl = new MediaController(TestDriveFormActivity.this);
                videoControl.setAnchorView(mVideo);
                mVideo.setMediaController(videoControl);
                // Playback starts at once; the loading dialog waits for the prepared callback
                // rather than being dismissed here.
                mVideo.setVideoURI(Uri.parse(mResp.getVehicle().get(getIntent().getExtras().getInt("position", 0)).getVideo()));
                mVideo.start();
                mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        //loading
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                });
            }
        }

    }

    /**
     * Adds one unselected dot per adapter page to mPagerIndicator with 4-pixel side margins, then
     * marks the first dot to match the pager's initial page; with zero pages nothing is added or
     * marked. It reads the adapter count, so it must run after all fragments are added.
     */
    private void setPageIndicator() {
        mDotsCount = mPagerAdapter.getCount();
        mDots = new ImageView[mDotsCount];

        for ( int i = 0; i< mDotsCount; i++){
            mDots[i] = new ImageView(this);
            mDots[i].setImageDrawable(ContextCompat.getDrawable(this,R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4,0,4,0);

            mPagerIndicator.addView(mDots[i],params);
        }

        if (mDotsCount > 0) {
            mDots[0].setImageDrawable(ContextCompat.getDrawable(this,R.drawable.selecteditem_dot));
        }
    }

    /**
     * Dispatches on the clicked view's id: the terms view opens a screen through FlowController
     * with the terms URL and title as extras, save validates and submits, and change closes this
     * screen.
     */
    public void onClick(View v) {
        Bundle extras = new Bundle();
        switch (v.getId()){
            case R.id.new_terms:
                extras.putString("url",LanguageLoader.getInstance().get(mContext, R.string.test_terms_url));
                extras.putString("titleWeb", LanguageLoader.getInstance().get(getString(R.string.s_terms)));
                FlowController.startActivity(TestDriveFormActivity.this, 2, false, extras, false);
                break;
            case R.id.save:
                // Nothing is sent unless all four fields are non-empty; otherwise only the
                // fill-fields alert is shown.
                if(checkFields()){
                    BodyRegisterTestDrive body = new BodyRegisterTestDrive();
                    body.setName(mName.getText().toString());
                    body.setEmail(mMail.getText().toString());
                    body.setZip(mZip.getText().toString());
                    body.setPhone(mPhone.getText().toString());
                    body.setIdVehicle(mResp.getVehicle().get(getIntent().getExtras().getInt("position", 0)).getIdVehicle());
                    RestConn r = new RestConn();
                    r.makeConnAsync(this, "TestDrivesService/RegisterTestDrive", false, body, RespStatus.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespStatus r = (RespStatus) response;
                            if(r!=null){
                                if(r.getStatus()==0){
                                    Common.showAlertSimple(TestDriveFormActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                                }
                                else if (r.getStatus()==1){
                                    Common.showAlertSimple(TestDriveFormActivity.this, R.string.test_registered_ok, getSupportFragmentManager(), 1);
                                    Common.analytics(TestDriveFormActivity.this, Events.EVENT_TEST_DRIVE_REG_OK, new ArrayMap<String, String>());
                                }
                            }
                        }
                    });
                }
                else{
                    Common.showAlertSimple(this, R.string.fill_fields, getSupportFragmentManager(), 0);
                }
                break;
            case R.id.change:
                finish();
                break;
        }
    }

    /**
     * Checks emptiness only: text of spaces passes, and no email, zip or phone format is checked.
     */
    private boolean checkFields() {
        return !mName.getText().toString().isEmpty() && ! mMail.getText().toString().isEmpty() && ! mPhone.getText().toString().isEmpty() && !mZip.getText().toString().isEmpty();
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
        // Cancelling stops further posts of Update to the pager once the activity is being
        // destroyed.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }
}
