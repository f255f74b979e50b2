/*
 * Builds a home screen of swipeable service pages from a services response that arrives either in
 * the launch intent extras or from an asynchronous GetServices request; both paths end in
 * initViews. initViews fills the pager adapter with one fragment per response page, or with a
 * fixed default set chosen by the stored country preference. It then wires a page listener that
 * keeps the dot indicator, header title and left/right step buttons in step with the current page.
 * While resumed, the activity replays a pending notification from its launch intent and shows an
 * alert for each local "newNotification" broadcast; the alert's positive button routes the user
 * according to the broadcast extras.
 */
package com.welmelio.wazypark.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.PagerAdapter;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespServices;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.PagerHomeFragment;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.HomeObject;
import com.welmelio.wazypark.model.PageHome;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.VirtualStackManager;

import java.util.ArrayList;

public class HomeNewActivity extends AbstractActivity implements View.OnClickListener {
    /**
     * Request code given to the notification alert; getClickListener matches it to hand that
     * dialog mPushListener.
     */
    private static final int RQ_PUSH = 2;
    /**
     * Holds the stored user's id as text, and stays an empty string when no user is stored.
     */
    String mId = "";
    TextView mTitle;
    Button mLeft, mRight;
    ViewPager mPager = null;
    PagerAdapter mPagerAdapter;
    /**
     * Equals the adapter's page count at the moment setPageIndicator ran, and bounds the dot loop
     * in onPageSelected.
     */
    private int mDotsCount;
    private ImageView[] mDots;
    private LinearLayout mPagerIndicator;
    /**
     * Filled either from the intent extra "services" or from the network callback, and passed on
     * to every page fragment.
     */
    public RespServices mResp;
    String mNameUser;
    User mUser;
    Animation mAnimIn, mAnimOut;
    /**
     * Extras of the most recent notification broadcast, read later when the alert's positive
     * button is pressed; a newer broadcast overwrites them before the older alert is answered.
     */
    private Bundle mPushExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_new);
        super.onCreate(savedInstanceState);
        // Both branches end in initViews, but on the network branch the views, adapter and dots
        // are only built when the response arrives, so those fields stay null until then.
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("services") != null) {
            mResp = (RespServices) getIntent().getExtras().getSerializable("services");
            // Only the intent branch caches the response under "servicesSPLASH"; the network
            // branch keeps it in mResp alone.
            Common.getStorage(HomeNewActivity.this).putSerializable("servicesSPLASH", mResp);
            initViews();
        }else {
            RestConn r = new RestConn();
            r.makeConnAsync(HomeNewActivity.this, "ServicesService/GetServices",
                    true, null, RespServices.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object response) {
                    // The cast holds because RespServices.class is the response type passed to
                    // makeConnAsync.
                    mResp = (RespServices) response;
                    initViews();
                }
            });
        }
        // The stored user decides mNameUser, mId and the group returned by getGroup; without one,
        // mId keeps its empty default.
        mUser = (User) Common.getStorage(this).getSerializable("storage_user", null);
        if (mUser != null) {
            mNameUser = mUser.getAlias();
            mId = String.valueOf(mUser.getIdUser());
        }
        mAnimIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        mAnimOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
    }

    private void initViews() {
        mTitle = (TextView) findViewById(R.id.title);
        mLeft = (Button) findViewById(R.id.left);
        mRight = (Button) findViewById(R.id.right);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerIndicator = (LinearLayout)findViewById(R.id.viewPagerCountDots);
        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        // Any stored country other than "IT", including the default "ES", takes the Spanish branch
        // with up to five titled pages.
        if (Common.getValPrefs(mContext, "country", "ES", 3).equals("IT")) {

            // The page listener added below fires only on page changes, so the right button's
            // label for the first page is set here.
            mRight.setText(LanguageLoader.getInstance().get(getString(R.string.home_p2_title_it)));
            try {
                int count = 0;
                // With mResp null no fragment is added here and the pager is left empty; an empty
                // page list instead loads the Italian default pages.
                if (mResp != null) {
                    if (mResp.getPages().isEmpty()) {
                        addDefaultHome((String) Common.getValPrefs(mContext, "country", "ES", 3));
                    } else {
                        // count picks each page's title resource by position; a fourth or later
                        // Italian page keeps R.string.app_name, so four pages get titles p1, p2,
                        // p3, app_name.
                        for (PageHome p : mResp.getPages()) {
                            int title = R.string.app_name;
                            switch (count) {
                                case 0:
                                    title = R.string.home_p1_title_it;
                                break;
                                case 1:
                                    title = R.string.home_p2_title_it;
                                break;
                                case 2:
                                    title = R.string.home_p3_title_it;
                                break;
                            }
                            mPagerAdapter.addFragment(PagerHomeFragment.newInstance(p.getServices(),title, mResp));
                            count++;
                        }
                    }
                }
            }
            catch (Exception e){
                addDefaultHome((String) Common.getValPrefs(mContext, "country", "ES", 3));
                Common.logError("wazypark",e.toString());
            }

        }
        else {
            try {
                int count = 0;
                if (mResp != null) {
                    if (mResp.getPages().isEmpty()) {
                        addDefaultHome((String) Common.getValPrefs(mContext, "country", "ES", 3));
                    } else {
                        // Same mapping as the Italian branch but with five titles, so only a sixth
                        // or later page falls back to R.string.app_name.
                        for (PageHome p : mResp.getPages()) {
                            int title = R.string.app_name;
                            switch (count) {
                                case 0:
                                    title = R.string.home_p1_title_es;
                                    break;
                                case 1:
                                    title = R.string.home_p2_title_es;
                                    break;
                                case 2:
                                    title = R.string.home_p3_title_es;
                                    break;
                                case 3:
                                    title = R.string.home_p4_title_es;
                                    break;
                                case 4:
                                    title = R.string.home_p5_title_es;
                                    break;
                            }
                            mPagerAdapter.addFragment(PagerHomeFragment.newInstance(p.getServices(), title, mResp));
                            count++;
                        }
                    }
                    }
            }
            catch (Exception e){
                addDefaultHome((String) Common.getValPrefs(mContext, "country", "ES", 3));
                Common.logError("wazypark",e.toString());
            }
        }
        // The adapter is attached only after all fragments are added, and the dot indicator is
        // built afterwards so its count matches.
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Clears every dot and then highlights the selected one; this relies on
                // setPageIndicator having made exactly one dot per adapter page.
                for (int i = 0; i < mDotsCount; i++) {
                    mDots[i].setImageDrawable(ContextCompat.getDrawable(HomeNewActivity.this, R.drawable.nonselecteditem_dot));
                }

                mDots[position].setImageDrawable(ContextCompat.getDrawable(HomeNewActivity.this, R.drawable.selecteditem_dot));


                // With a single page the title and step buttons are left as they are.
                if (mPagerAdapter.getCount() > 1) {
                    // The header title is taken from the selected page fragment's getTitle.
                    PagerHomeFragment f = (PagerHomeFragment) mPagerAdapter.getItem(position);
                    mTitle.setText(f.getTitle());

                    // The left button is hidden on the first page and the right one on the last;
                    // with four pages, position 3 shows only the left button.
                    if (position == 0) {
                        mLeft.setVisibility(View.INVISIBLE);
                        mRight.setVisibility(View.VISIBLE);
                    } else if (position == mPagerAdapter.getCount() - 1) {
                        mLeft.setVisibility(View.VISIBLE);
                        mRight.setVisibility(View.INVISIBLE);
                    } else {
                        mLeft.setVisibility(View.VISIBLE);
                        mRight.setVisibility(View.VISIBLE);
                    }

                    // The buttons are labelled with the neighbouring pages' titles: at position n
                    // the left shows title n and the right title n+2 in 1-based terms, so position
                    // 2 gives left p2 and right p4.
                    switch (position) {
                        case 0:
                            if (Common.getValPrefs(mContext, "country", "ES", 3).equals("IT")) {
                                mRight.setText(LanguageLoader.getInstance().get(getString(R.string.home_p2_title_it)));
                            } else {
                                mRight.setText(LanguageLoader.getInstance().get(getString(R.string.home_p2_title_es)));
                            }
                            break;
                        case 1:
                            if (Common.getValPrefs(mContext, "country", "ES", 3).equals("IT")) {
                                mLeft.setText(LanguageLoader.getInstance().get(getString(R.string.home_p1_title_it)));
                                mRight.setText(LanguageLoader.getInstance().get(getString(R.string.home_p3_title_it)));
                            } else {
                                mLeft.setText(LanguageLoader.getInstance().get(getString(R.string.home_p1_title_es)));
                                mRight.setText(LanguageLoader.getInstance().get(getString(R.string.home_p3_title_es)));
                            }
                            break;
                        case 2:
                            if (Common.getValPrefs(mContext, "country", "ES", 3).equals("IT")) {
                                mLeft.setText(LanguageLoader.getInstance().get(getString(R.string.home_p2_title_it)));
                                mRight.setText(LanguageLoader.getInstance().get(getString(R.string.home_p4_title_it)));
                            } else {
                                mLeft.setText(LanguageLoader.getInstance().get(getString(R.string.home_p2_title_es)));
                                mRight.setText(LanguageLoader.getInstance().get(getString(R.string.home_p4_title_es)));
                            }
                            break;
                        case 3:
                            if (Common.getValPrefs(mContext, "country", "ES", 3).equals("IT")) {
                                mLeft.setText(LanguageLoader.getInstance().get(getString(R.string.home_p3_title_it)));
                            } else {
                                mLeft.setText(LanguageLoader.getInstance().get(getString(R.string.home_p3_title_es)));
                                mRight.setText(LanguageLoader.getInstance().get(getString(R.string.home_p5_title_es)));
                            }
                            break;
                        case 4:
                            if (Common.getValPrefs(mContext, "country", "ES", 3).equals("IT")) {
                                mLeft.setText("");
                            } else {
                                mLeft.setText(LanguageLoader.getInstance().get(getString(R.string.home_p4_title_es)));
                            }
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must run after setAdapter so mDotsCount and mDots cover every page the listener above
        // can select.
        setPageIndicator();
    }

    /**
     * Adds one dot view per adapter page to the indicator layout without removing existing
     * children, so each call appends a new row of dots.
     */
    private void setPageIndicator() {
        mDotsCount = mPagerAdapter.getCount();
        mDots = new ImageView[mDotsCount];

        for (int i = 0; i < mDotsCount; i++) {
            mDots[i] = new ImageView(this);
            mDots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // setMargins takes pixels, so the dots are spaced by 4 raw pixels on each side
            // regardless of screen density.
            params.setMargins(4, 0, 4, 0);

            mPagerIndicator.addView(mDots[i], params);
        }

        // Guards against an empty adapter, where there is no first dot to highlight.
        if (mDotsCount > 0) {
            mDots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selecteditem_dot));
        }
    }


    /**
     * Fills the adapter with fixed pages when the response has none or building failed: "IT" gets
     * two pages and any other value gets four. Each HomeObject pairs an integer with a label
     * translated through LanguageLoader, and each page gets its fixed home_pN title resource.
     */
    private void addDefaultHome(String lang){
        if(lang.equals("IT")){
            ArrayList<HomeObject> homeObjectsP1It = new ArrayList<>();
            homeObjectsP1It.add(new HomeObject(-1,LanguageLoader.getInstance().get(getString(R.string.map_free_sites))));
            homeObjectsP1It.add(new HomeObject(19,LanguageLoader.getInstance().get(getString(R.string.ins_comp_title))));
            homeObjectsP1It.add(new HomeObject(13,LanguageLoader.getInstance().get(getString(R.string.gas_comp_title))));
            homeObjectsP1It.add(new HomeObject(15,LanguageLoader.getInstance().get(getString(R.string.penalty_serv_title_it))));
            homeObjectsP1It.add(new HomeObject(0,LanguageLoader.getInstance().get(getString(R.string.menu_points))));
            homeObjectsP1It.add(new HomeObject(18,LanguageLoader.getInstance().get(getString(R.string.price_car))));
            mPagerAdapter.addFragment(PagerHomeFragment.newInstance(homeObjectsP1It, R.string.home_p1_title_it, mResp));

            ArrayList<HomeObject> homeObjectsP2It = new ArrayList<>();
            homeObjectsP2It.add(new HomeObject(0,LanguageLoader.getInstance().get(getString(R.string.menu_points))));
            homeObjectsP2It.add(new HomeObject(16,LanguageLoader.getInstance().get(getString(R.string.parking_comp_title))));
            homeObjectsP2It.add(new HomeObject(17,LanguageLoader.getInstance().get(getString(R.string.gu_alerts))));
            homeObjectsP2It.add(new HomeObject(28,LanguageLoader.getInstance().get(getString(R.string.car_sell))));
            homeObjectsP2It.add(new HomeObject(29,LanguageLoader.getInstance().get(getString(R.string.car_comparator))));
            mPagerAdapter.addFragment(PagerHomeFragment.newInstance(homeObjectsP2It, R.string.home_p2_title_it, mResp));
        }
        else {
            ArrayList<HomeObject> homeObjectsP1Es = new ArrayList<>();
            homeObjectsP1Es.add(new HomeObject(-1,LanguageLoader.getInstance().get(getString(R.string.map_free_sites))));
            homeObjectsP1Es.add(new HomeObject(12,LanguageLoader.getInstance().get(getString(R.string.parking_comp_title))));
            homeObjectsP1Es.add(new HomeObject(6,LanguageLoader.getInstance().get(getString(R.string.gas_comp_title))));
            homeObjectsP1Es.add(new HomeObject(4,LanguageLoader.getInstance().get(getString(R.string.penalty_serv_title))));
            homeObjectsP1Es.add(new HomeObject(0,LanguageLoader.getInstance().get(getString(R.string.menu_points))));
            homeObjectsP1Es.add(new HomeObject(11,LanguageLoader.getInstance().get(getString(R.string.price_car))));
            mPagerAdapter.addFragment(PagerHomeFragment.newInstance(homeObjectsP1Es, R.string.home_p1_title_es, mResp));

            ArrayList<HomeObject> homeObjectsP2Es = new ArrayList<>();
            homeObjectsP2Es.add(new HomeObject(23,LanguageLoader.getInstance().get(getString(R.string.car_configurator))));
            homeObjectsP2Es.add(new HomeObject(30,LanguageLoader.getInstance().get(getString(R.string.car_buy))));
            homeObjectsP2Es.add(new HomeObject(24,LanguageLoader.getInstance().get(getString(R.string.car_sell))));
            homeObjectsP2Es.add(new HomeObject(25,LanguageLoader.getInstance().get(getString(R.string.car_comparator))));
            mPagerAdapter.addFragment(PagerHomeFragment.newInstance(homeObjectsP2Es, R.string.home_p2_title_es, mResp));

            ArrayList<HomeObject> homeObjectsP3Es = new ArrayList<>();
            homeObjectsP3Es.add(new HomeObject(6,LanguageLoader.getInstance().get(getString(R.string.gas_comp_title))));
            homeObjectsP3Es.add(new HomeObject(12,LanguageLoader.getInstance().get(getString(R.string.parking_comp_title))));
            homeObjectsP3Es.add(new HomeObject(2,LanguageLoader.getInstance().get(getString(R.string.ins_comp_title))));
            homeObjectsP3Es.add(new HomeObject(3,LanguageLoader.getInstance().get(getString(R.string.itv_title))));
            mPagerAdapter.addFragment(PagerHomeFragment.newInstance(homeObjectsP3Es, R.string.home_p3_title_es, mResp));

            ArrayList<HomeObject> homeObjectsP4Es = new ArrayList<>();
            homeObjectsP4Es.add(new HomeObject(1,LanguageLoader.getInstance().get(getString(R.string.legal_express_title))));
            homeObjectsP4Es.add(new HomeObject(4,LanguageLoader.getInstance().get(getString(R.string.penalty_serv_title))));
            homeObjectsP4Es.add(new HomeObject(20,LanguageLoader.getInstance().get(getString(R.string.legal_express_premium_title))));
            homeObjectsP4Es.add(new HomeObject(21,LanguageLoader.getInstance().get(getString(R.string.car_crash_title))));
            homeObjectsP4Es.add(new HomeObject(5,LanguageLoader.getInstance().get(getString(R.string.gu_warranty))));
            mPagerAdapter.addFragment(PagerHomeFragment.newInstance(homeObjectsP4Es, R.string.home_p4_title_es, mResp));
        }
    }

    /**
     * Steps the pager one page back or forward; ViewPager clamps the target to the valid range, so
     * clicks at either end leave the page unchanged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
              mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            break;
            case R.id.right:
              mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            break;
        }
    }

    /**
     * Reports group 0 when a stored user was found in onCreate and group 1 otherwise.
     */
    @Override
    public int getGroup() {
        return mUser != null ? 0 : 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with setHome(false) in onPause, so the home flag is set only while this activity
        // is in the foreground.
        super.setHome(true);
        Handler h = new Handler();
        // Delayed so the first page fragment is attached before handling a pending notification
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // getExtras can be null, and the adapter may be empty or not yet built; the
                    // resulting exception lands in the catch below and is only logged.
                    if (getIntent().getExtras().getInt("extraNotif", -1) != -1) {
                        // Only notification type 2 is replayed here, by clicking the element named
                        // by "extraClass" on the first page.
                        if (getIntent().getExtras().getInt("extraNotif", -1) == 2) {
                            ((PagerHomeFragment) mPagerAdapter.getItem(0)).clickElement(getIntent().getExtras().getInt("extraClass", -1));
                            // The extras are removed after handling so a later resume does not
                            // replay the same notification.
                            getIntent().removeExtra("extraNotif");
                            getIntent().removeExtra("extraClass");
                        }
                    }
                }catch(Exception e){
                    Log.e("wazypark", "Fragment not ready");
                }
            }
        }, 150);
        // Registered here and unregistered in onPause, so notification alerts appear only while
        // this activity is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver, new IntentFilter("newNotification"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
        super.setHome(false);
    }

    /**
     * Keeps the broadcast's extras and shows an alert using its "extraTitle" and "extraMensaje"
     * values, each defaulting to an empty string when absent.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPushExtras = intent.getExtras();
            if (mPushExtras != null) {
                String title = mPushExtras.getString("extraTitle", "");
                String message = mPushExtras.getString("extraMensaje", "");
                // RQ_PUSH as the request code is what makes getClickListener return mPushListener
                // for this dialog.
                AlertDialog.get(title, message, RQ_PUSH, 1)
                        .setPossitiveText(getString(R.string.see_more))
                        .setNegativeText(getString(R.string.close)).show(getSupportFragmentManager(), "");
            }
        }
    };


    /**
     * Hands each alert dialog the listener for its request code; any code other than RQ_PUSH gets
     * null.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;

        switch (dialog.getRequestCode()) {
            case RQ_PUSH:
                retVal = mPushListener;
                break;
        }
        return retVal;
    }


    /**
     * Only the positive button acts. An "extraNotif" of -1 calls eventHome and starts flow 35; 2
     * clicks the "extraClass" element on the first page; any other value, including a missing one
     * (read as 0 here, unlike the -1 default in onResume), starts flow 1 with all the broadcast
     * extras.
     */
    private View.OnClickListener mPushListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.possitive:
                    if (mPushExtras != null) {
                        if(mPushExtras.getInt("extraNotif", 0) == -1){
                            Common.eventHome(HomeNewActivity.this);
                            FlowController.startActivity(HomeNewActivity.this, 35, true,null,true);
                        }
                        else{
                            if(mPushExtras.getInt("extraNotif", 0) == 2){
                                try {
                                    ((PagerHomeFragment) mPagerAdapter.getItem(0)).clickElement(mPushExtras.getInt("extraClass", 0));
                                } catch (Exception e) {
                                    Common.logError(e.toString());
                                }
                            }
                            else {
                                FlowController.startActivity(HomeNewActivity.this, 1, true, mPushExtras, false, false);
                            }
                        }
                    }
                break;
            }
        }
    };

    /**
     * Runs the default back handling first, then asks VirtualStackManager to finish this
     * activity's group.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        VirtualStackManager.get().finishGroup(this);
    }
}
