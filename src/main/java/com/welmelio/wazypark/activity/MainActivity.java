/*
 * Main screen of the app, built around a navigation drawer and one fragment container. Drawer
 * taps, header buttons, back presses and push data all go through optionSelected and showFragment.
 * showFragment either replaces the container fragment or hands off to another screen through
 * FlowController. mCurrentSelectedPosition records the current entry and is the state these paths
 * share: re-selecting it does nothing, and moving off it goes back to the sites screen. The
 * activity also checks the server version once a day, opens social links in a custom tab, and can
 * register one geofence through a GoogleApiClient that is connected in onStart and disconnected in
 * onStop.
 */
package com.welmelio.wazypark.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.framework.library.language.LanguageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.pushwoosh.internal.PushManagerImpl;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterListDrawer;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespServices;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.connection.response.RespVersion;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.AutomatizeFragment;
import com.welmelio.wazypark.fragment.GarageFragment;
import com.welmelio.wazypark.fragment.InviteFragment;
import com.welmelio.wazypark.fragment.PointsFragment;
import com.welmelio.wazypark.fragment.PointsItFragment;
import com.welmelio.wazypark.fragment.PremiumParkingFragment;
import com.welmelio.wazypark.fragment.ProfilePayFragment;
import com.welmelio.wazypark.fragment.RankingFragment;
import com.welmelio.wazypark.fragment.SettingsFragment;
import com.welmelio.wazypark.fragment.SitesNewFragment;
import com.welmelio.wazypark.fragment.UpdatesFragment;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.DrawerItem;
import com.welmelio.wazypark.model.PushObject;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.service.GeofenceTransitionsIntentService;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also acts as the drawer list's item listener, the header's click listener, the AlertDialog
 * button provider and the geofencing result callback. Several of the interface methods are empty.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AlertDialog.OnClickListenerDialogFactory, View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, GoogleApiClient.ConnectionCallbacks {

    protected static final String TAG = "MainActivity";

    /**
     * Request codes passed to AlertDialog.get; getClickListener maps RQ_QUIT and RQ_PUSH back to
     * their listeners. RQ_UPDATE has no mapping there, so the update dialog gets a null listener.
     */
    private static final int RQ_QUIT = 1;
    private static final int RQ_UPDATE = 50;
    private static final int RQ_PUSH = 2;

    private Context mContext;
    /**
     * A non-negative position is a drawer index. Negative values mark header entries: -1 account,
     * -2 settings, -3 ranking. -4 comes from push data and is redirected to ranking; -5 is set for
     * regMode or fillGuantera extras. mCurrentSelPosExtra is the push "extraClass" value, handed
     * to PremiumParkingFragment.setExtra.
     */
    private int mCurrentSelectedPosition = 0, mCurrentSelPosExtra = 0;
    /**
     * Push "notifMine" value, handed to PremiumParkingFragment.setMine.
     */
    private int mMine = 0;

    private Toolbar mToolbar;
    private DrawerLayout mDrawer;
    private ListView mDrawerListView;

    /**
     * Kept open for the activity's lifetime rather than recycled, because optionSelected reads
     * resource ids from it on every later selection.
     */
    private TypedArray mNavText;

    private ArrayList<DrawerItem> mNavItems;

    AdapterListDrawer mAdapter;

    /**
     * Built once in onCreate and made non-cancelable. onResume checks isAdded before showing it,
     * so repeated resumes do not stack copies.
     */
    private AlertDialog mUpdateDialog;

    RelativeLayout mRelLogin;
    TextView mTxtDisp;
    Button mRegister, mTxtUser;

    ImageView mUserImg;
    ImageButton mSettings, mRanking;

    /**
     * Package whose custom tabs service is bound in onCreate and unbound in onDestroy.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    /**
     * mClient and mCustomTabsSession are filled in asynchronously by the service connection
     * callback. customTabsIntent is the prebuilt intent used for the social links in onClick.
     */
    CustomTabsSession mCustomTabsSession;

    CustomTabsClient mClient;

    CustomTabsServiceConnection mCustomTabsServiceConnection;

    CustomTabsIntent customTabsIntent;

    protected GoogleApiClient mGoogleApiClient;

    /**
     * Cleared on every addGeozone call, so it holds at most one geofence when a request is built
     * from it.
     */
    protected ArrayList<Geofence> mGeofenceList;

    private PendingIntent mGeofencePendingIntent;

    /**
     * Extras of the last push broadcast; the push dialog's positive button reads them afterwards.
     */
    private Bundle mPushExtras;

    private View mDivider;

    /**
     * Setup order matters: the toolbar and drawer come first, then the drawer list and adapter,
     * and prepareHeader needs the inflated layout. The Google API client is built here, but it
     * only connects in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Activate homne button
            getSupportActionBar().setDisplayShowTitleEnabled(false);//Deactivate default title
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            // The custom view replaces the hidden default title. Once it is set, its parent is the
            // Toolbar, so zeroing that Toolbar's insets lets the custom view span its full width.
            View customView = getLayoutInflater().inflate(R.layout.my_toolbar, null);
            actionBar.setCustomView(customView);
            Toolbar parent =(Toolbar) customView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            parent.setContentInsetStartWithNavigation(0);
        }

        mDivider = findViewById(R.id.header_div);

        mContext = this;
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The standard hamburger animation is turned off, and a fixed drawable is shown instead.
        // Because of that, the navigation click listener below must open the drawer explicitly.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu_bar);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openDrawer(GravityCompat.START);
            }
        });
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();

            TypedArray navRes, navResSel;
            // A "country" preference other than "ES" (default "ES") loads the alternate text and
            // icon arrays; any other value, not only "IT", takes this branch. The three arrays
            // must have the same length, since one index reads all three.
            if (!((String)Common.getValPrefs(mContext, "country", "ES", 3)).equals("ES")) { // IT
                mNavText = getResources().obtainTypedArray(R.array.drawer_texts_it);
                navRes = getResources().obtainTypedArray(R.array.drawer_icons_it);
                navResSel = getResources().obtainTypedArray(R.array.drawer_icons_sel_it);
            }
            else {
                mNavText = getResources().obtainTypedArray(R.array.drawer_texts);
                navRes = getResources().obtainTypedArray(R.array.drawer_icons);
                navResSel = getResources().obtainTypedArray(R.array.drawer_icons_sel);
            }
            Common.loadLanguage(this);

            if (mNavText != null) {
                mNavItems = new ArrayList<>();
                for (int i = 0; i < mNavText.length(); i++) {
                    // Each drawer label is the array text passed through LanguageLoader. A missing
                    // icon resource yields -1.
                    DrawerItem it = new DrawerItem(LanguageLoader.getInstance().get(mNavText.getText(i).toString()), navRes.getResourceId(i, -1), navResSel.getResourceId(i, -1), true);
                    mNavItems.add(it);
                }
            }
            // Only the icon arrays are recycled here; the text array stays open in mNavText.
            navRes.recycle();
            navResSel.recycle();

            mDrawerListView = (ListView) findViewById(R.id.list_menu);
            mAdapter = new AdapterListDrawer(this, mNavItems);
            mDrawerListView.setAdapter(mAdapter);
            mDrawerListView.setOnItemClickListener(this);

            mUpdateDialog = AlertDialog.get(getString(R.string.dialog_update), RQ_UPDATE, 0);
            mUpdateDialog.setCancelable(false);

            // When the service connects, the client is warmed up and a session is opened. A
            // disconnect drops the client reference.
            mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                    mClient = customTabsClient;
                    mClient.warmup(0L);
                    mCustomTabsSession = mClient.newSession(null);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mClient = null;
                }
            };
            CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

            // The intent is built right after the asynchronous bind call. It carries whatever
            // mCurrentSelectedPosition-independent session value mCustomTabsSession holds at that
            // moment, along with the toolbar colour and the slide animations.
            customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                    .setToolbarColor(ContextCompat.getColor(this, R.color.morado_oscuro))
                    .setShowTitle(true)
                    .setStartAnimations(this, R.anim.slide2, R.anim.slide)
                    .setExitAnimations(this, R.anim.slide_out, R.anim.slide2_out)
                    .build();

        // On API 21 and above, the layout is laid out stable and full screen, so the content
        // extends behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        prepareHeader();

        mGeofenceList = new ArrayList<>();

        // The pending intent used when adding or removing geofences is created lazily.
        mGeofencePendingIntent = null;

        // Initialize the GoogleApiClient. Geofences are added through GeofencingApi method addGeofences()
        // of the GoogleApiClient.
        buildGoogleApiClient();

        // Initial routing from launch extras happens only on a fresh start. After recreation, the
        // fragment manager restores the container content instead.
        if (savedInstanceState == null)
            checkPush(null);

        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Refreshes the drawer rows on each opening, so the checked position set by
                // updateMenu is shown.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

    }

    /**
     * Re-run on every onResume, so a login or logout made on another screen shows up when
     * returning. With a stored user, the header is green and opens the account entry. Without one,
     * it is red, and only the register button responds.
     */
    private void prepareHeader() {

        mRelLogin = (RelativeLayout) findViewById(R.id.header_login);
        mSettings = (ImageButton) findViewById(R.id.settings);
        mRanking = (ImageButton) findViewById(R.id.ranking);
        mTxtUser = (Button) findViewById(R.id.txt_user);
        mTxtUser.setOnClickListener(this);
        mTxtDisp = (TextView) findViewById(R.id.txt_p_disp);
        mUserImg = (ImageView) findViewById(R.id.img_user);
        mRegister = (Button) findViewById(R.id.registerBt);

        User u = (User) Common.getStorage(mContext).getSerializable("storage_user", null);

        if (u != null) {
            mRelLogin.setBackgroundColor(ContextCompat.getColor(mContext, R.color.stats_light_green));
            mTxtUser.setVisibility(View.VISIBLE);
            mRegister.setVisibility(View.GONE);
            mRelLogin.setOnClickListener(this);
            User user = (User) Common.getStorage(mContext).getSerializable("storage_user", null);
            mTxtUser.setText(user.getAlias());
            // Example: 12 available and 40 accumulated points give "12/40 " followed by the
            // translated points label.
            String ava = user.getAvalPoints() + "/" + user.getAccumPoints() + " " + LanguageLoader.getInstance().get(getString(R.string.ranking_header_points));
            mTxtDisp.setText(ava);
            mUserImg.setImageDrawable(Common.getLevelResHeaderMenu(this, user.getIdLevel()));
            mSettings.setOnClickListener(this);
            mRanking.setOnClickListener(this);
        } else {
            mRelLogin.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
            mTxtUser.setVisibility(View.GONE);
            mRegister.setVisibility(View.VISIBLE);
            mRegister.setOnClickListener(this);
            // Removes the click listener a previous logged-in pass may have set, so a logged-out
            // header does nothing when tapped.
            mRelLogin.setOnClickListener(null);
            mTxtDisp.setText("0 / 0 " + LanguageLoader.getInstance().get(getString(R.string.ranking_header_points)));
        }
    }

    /**
     * Routes to a screen based on push or launch data. A non-null bundle wins; otherwise the
     * activity's intent extras are used. With neither, the current position is kept as it is.
     */
    private void checkPush(Bundle bundle) {
        if (bundle != null) {
            updateposAndExtras(bundle);
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            updateposAndExtras(getIntent().getExtras());
        }

        Bundle args;
        switch (mCurrentSelectedPosition) {
            case 1:
                showFragment(mCurrentSelectedPosition, R.string.menu_premium, bundle);
                break;
            case 2:
                // The sites screen is placed in the container first. The services entry starts a
                // separate activity, so the sites screen is what shows on return.
                showFragment(0, R.string.menu_site_free, null);
                showFragment(mCurrentSelectedPosition, R.string.menu_services, bundle);
                break;
            case 3:
                showFragment(mCurrentSelectedPosition, R.string.menu_points, null);
                break;
            case 6:
                showFragment(mCurrentSelectedPosition, R.string.menu_wazy, null);
                break;
            case 20:
                showFragment(mCurrentSelectedPosition, R.string.menu_guantera, bundle);
                break;
            // -4 is opened as the ranking header entry at position -3, through optionSelected.
            // That call is skipped if -3 is already current.
            case -4:
                optionSelected(-3, R.string.menu_ranking, null);
                break;
            // Covers 0, -5 and any other value. The only extra forwarded is "extraObject", which
            // showFragment reads as a PushObject to centre the map.
            default:
                args = null;
                if (bundle != null) {
                    args = new Bundle();
                    args.putSerializable("extraObject", bundle.getSerializable("extraObject"));
                }
                showFragment(mCurrentSelectedPosition, R.string.menu_site_free, args);
                break;
        }
    }

    /**
     * -10 acts as an "absent" marker for the int keys, so a missing key leaves the field
     * unchanged. Later checks override earlier ones. Example: extraNotif 2 with pointsList true
     * ends at 3, and adding regMode then gives -5.
     */
    private void updateposAndExtras(Bundle bundle) {
        if (bundle != null) {
            if (bundle.getInt("extraNotif", -10) != -10)
                mCurrentSelectedPosition = bundle.getInt("extraNotif", 0);
            if (bundle.getInt("extraClass", -10) != -10)
                mCurrentSelPosExtra = bundle.getInt("extraClass", 0);
            if (bundle.getInt("notifMine", -10) != -10)
                mMine = bundle.getInt("notifMine", 0);
            if (bundle.getBoolean("pointsList", false))
                mCurrentSelectedPosition = 3;
            if (bundle.getBoolean("regMode", false) || bundle.getBoolean("fillGuantera", false))
                mCurrentSelectedPosition = -5;
        }
        else {
            mCurrentSelectedPosition = 0;
            mCurrentSelPosExtra = 0;
        }
    }

    /**
     * Back presses unwind in this order: open drawer, any non-sites screen back to sites, sites
     * search, sites manual position, and finally a quit confirmation.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawers();
        } else if (mCurrentSelectedPosition != 0){
            optionSelected(R.string.menu_site_free, null);
        } else {
            try {
                // Any exception here, for example when the container holds no fragment or a
                // fragment of another type, falls back to FlowController screen 1.
                SitesNewFragment currentFragment = ((SitesNewFragment)getSupportFragmentManager().findFragmentById(R.id.container));
                if (currentFragment.getSearch())
                    currentFragment.removeSearch();
                else if (currentFragment.getManualPos())
                    currentFragment.removeManualPos();
                else {
                    AlertDialog dialog = AlertDialog.get(LanguageLoader.getInstance().get(getString(R.string.main_quit)), RQ_QUIT, 1);
                    dialog.show(getSupportFragmentManager(), "");
                }
            } catch (Exception e) {
                FlowController.startActivity(this, 1, true, null, false, false);
            }
        }
    }

    /**
     * A drawer row's position is used directly as the selection index. The -1 tells optionSelected
     * to look up the row's own text resource.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        optionSelected(pos, -1, null);
    }

    /**
     * Finds the drawer index whose text resource id equals resId and selects it. If no drawer
     * entry matches, nothing happens, not even a drawer close.
     */
    public void optionSelected(int resId, Bundle extra) {
        for (int i = 0; i < mNavText.length(); i++) {
            if (resId == mNavText.getResourceId(i, 0)) {
                optionSelected(i, resId, extra);
                break;
            }
        }
    }

    /**
     * Selecting the already-current position does not rebuild its screen. Either way, an open
     * drawer is closed.
     */
    public void optionSelected(int pos, int resId, Bundle extra) {
        if (mCurrentSelectedPosition != pos) {
            if (resId == -1)
                showFragment(pos, mNavText.getResourceId(pos, -1), extra);
            else
                showFragment(pos, resId, extra);
        }
        if (mDrawer != null && mDrawer.isDrawerOpen(GravityCompat.START))
            mDrawer.closeDrawers();
    }

    /**
     * resId picks what to show. pos is stored through updateMenu only for branches that replace
     * the container, so branches that start other activities leave the current position as it is.
     * Entries needing a login redirect to FlowController screen 4 when no user is stored.
     */
    private void showFragment(int pos, int resId, Bundle arg) {
        Fragment fragment = null;
        Bundle args;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The logged-in user is read fresh from storage on each call, so a logout takes effect on
        // the next selection.
        User u = (User) Common.getStorage(mContext).getSerializable("storage_user", null);
        switch (resId) {
            case R.string.menu_site_free:
                // Leaving for the sites screen clears these stored keys.
                Common.getStorage(mContext).remove("typeNotification");
                Common.getStorage(mContext).remove("garage");
                updateMenu(pos);
                fragment = new SitesNewFragment();
                if (arg !=null) {
                    PushObject p = (PushObject) arg.get("extraObject");
                    if (p != null) {
                        // Both coordinates must be non-empty; x is used as latitude and y as
                        // longitude. Example: x "40.4" and y "-3.7" give LatLng(40.4, -3.7). A
                        // non-numeric value throws from parseFloat.
                        if (!TextUtils.isEmpty(p.getxCoord()) && !TextUtils.isEmpty(p.getyCoord())) {
                            LatLng l = new LatLng(Float.parseFloat(p.getxCoord()), Float.parseFloat(p.getyCoord()));
                            ((SitesNewFragment) fragment).setLatLngPremium(l);
                        }
                    }
                }
                break;
            case R.string.menu_premium:
                updateMenu(pos);
                // This fragment's input comes through setters from the push fields, because the
                // argument Bundle set below is always empty.
                fragment = new PremiumParkingFragment();
                ((PremiumParkingFragment) fragment).setExtra(mCurrentSelPosExtra);
                ((PremiumParkingFragment) fragment).setMine(mMine);
                break;
            case R.string.menu_ranking:
                Common.getStorage(mContext).remove("typeNotification");
                updateMenu(pos);
                fragment = new RankingFragment();
                break;
            case R.string.menu_garage:
                if (u != null) {
                    updateMenu(pos);
                    fragment = new GarageFragment();
                }
                else
                    FlowController.startActivity(this, 4, false, null, false);
                break;
            case R.string.menu_pay:
                if (u != null) {
                    updateMenu(pos);
                    fragment = new ProfilePayFragment();
                    // Any country other than "ES" switches the payment screen to foreign mode.
                    if (!((String)Common.getValPrefs(mContext, "country", "ES", 3)).equals("ES")) {    //IT
                        ((ProfilePayFragment)fragment).setForeignMode(true);
                    }
                }
                else
                    FlowController.startActivity(this, 4, false, null, false);
                break;
            case R.string.menu_services:
                // Starts a separate screen with the given Bundle and leaves the container
                // untouched.
                FlowController.startActivity(this, 35, false, arg, false);
                break;
            case R.string.menu_automatized:
                if (u != null) {
                    updateMenu(pos);
                    fragment = new AutomatizeFragment();
                }
                else
                    FlowController.startActivity(this, 4, false, null, false);
                break;
            case R.string.menu_guantera:
                if (u != null) {
                    args = new Bundle();
                    if (arg != null)
                        args = arg;
                    // If a caller Bundle was given, it is reused and modified in place instead of
                    // being copied.
                    if (!((String)Common.getValPrefs(mContext, "country", "ES", 3)).equals("ES")) // IT
                        args.putBoolean("foreign", true);
                    FlowController.startActivity(this, 57, false, args, false);
                }
                else
                    FlowController.startActivity(this, 4, false, null, false);
                break;
            case R.string.menu_points:
                updateMenu(pos);
                // Only an exact "IT" country uses the local fragment directly. "ES" and every
                // other value ask the server which points screen to show.
                if (((String)Common.getValPrefs(mContext, "country", "ES", 3)).equals("IT")) {    //IT
                    fragment = new PointsItFragment();
                }
                else {
                    // The fragment is swapped from the callback, so the container keeps its old
                    // content until the response arrives. A null response or a status other than 0
                    // or 1 leaves it unchanged.
                    RestConn r = new RestConn();
                    r.makeConnAsync(this, "ServicesService/CheckWhichPoints", true, null, RespStatus.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespStatus resp = (RespStatus) response;
                            if (resp != null) {
                                Fragment ranking = null;
                                switch (resp.getStatus()) {
                                    case 0:
                                        ranking = new PointsItFragment();
                                        break;
                                    case 1:
                                        ranking = new PointsFragment();
                                        break;
                                    default:
                                        break;
                                }
                                if (ranking != null) {
                                    Bundle extras = new Bundle();
                                    ranking.setArguments(extras);
                                    fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.container, ranking, null).commit();
                                }
                            }
                        }
                    });
                }
                break;
            case R.string.menu_updates:
                updateMenu(pos);
                fragment = new UpdatesFragment();
                break;
            case R.string.menu_wazy:
                updateMenu(pos);
                fragment = new InviteFragment();
                break;
            case R.string.menu_settings:
                updateMenu(pos);
                fragment = new SettingsFragment();
                break;
            case R.string.my_account:
                FlowController.startActivity(this, 57, false, arg, false);
                break;
        }
        // Every container fragment gets a new, empty argument Bundle; a caller's arg reaches only
        // SitesNewFragment, through its setter above.
        if (fragment != null) {
            args = new Bundle();
            fragment.setArguments(args);
            fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.container, fragment, null).commit();
        }
    }

    /**
     * A negative position clears all list checks. Otherwise, the list check is applied to the
     * value of mCurrentSelectedPosition from before this call, and the adapter's own check then
     * moves to the new position.
     */
    private void updateMenu(int pos) {
        if (pos < 0)
            mDrawerListView.clearChoices();
        else
            mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        mCurrentSelectedPosition = pos;
        mAdapter.setCheckedPos(mCurrentSelectedPosition);
        mAdapter.notifyDataSetChanged();
    }

    public DrawerLayout getDrawer() {
        return mDrawer;
    }

    /**
     * Header entries use negative positions (-1, -2, -3), so updateMenu clears the drawer checks
     * when they open. The social buttons open their translated URLs in the prebuilt custom tab.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_user:
            // The user name button and the header area do the same thing, and -1 goes to
            // showFragment's my_account branch.
            case R.id.header_login: optionSelected(-1, R.string.my_account, null); break;
            case R.id.b_facebook:
                customTabsIntent.launchUrl(this, Uri.parse(LanguageLoader.getInstance().get(getString(R.string.splash_url_facebook))));
                break;
            case R.id.b_twitter:
                customTabsIntent.launchUrl(this, Uri.parse(LanguageLoader.getInstance().get(getString(R.string.splash_url_twitter))));
                break;
            case R.id.b_youtube:
                customTabsIntent.launchUrl(this, Uri.parse(LanguageLoader.getInstance().get(getString(R.string.splash_url_youtube))));
                break;
            case R.id.settings: optionSelected(-2, R.string.menu_settings, null); break;
            case R.id.ranking: optionSelected(-3, R.string.menu_ranking, null); break;
            case R.id.registerBt: FlowController.startActivity(this, 4, false, null, false); break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Receives the result of the addGeofences call and only logs it.
     */
    @Override
    public void onResult(@NonNull Status status) {
        Log.d("wazypark", "onResult: " + status.toString());
    }

    /**
     * Called by AlertDialog to get its button listener; request codes other than quit and push get
     * null.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_QUIT:
                retVal = mQuitListener;
                break;
            case RQ_PUSH:
                retVal = mPushListener;
                break;
        }
        return retVal;
    }

    private View.OnClickListener mQuitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.possitive:
                    // Confirming quit clears the stored notification type before finishing the
                    // activity.
                    Common.getStorage(mContext).remove("typeNotification");
                    MainActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * Handles the push dialog's positive button using the saved mPushExtras. A missing
     * "extraNotif" reads as 0 and takes the final checkPush branch.
     */
    private View.OnClickListener mPushListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.possitive:
                    if (mPushExtras != null) {
                        // -1 records a home event and opens the services screen with no extras.
                        if (mPushExtras.getInt("extraNotif", 0) == -1) {
                            Common.eventHome(MainActivity.this);
                            showFragment(1, R.string.menu_services, null);
                        }
                        else if (mPushExtras.getInt("extraNotif", 0) == 2) {
                            final Bundle extra = new Bundle();
                            extra.putInt("extraNotif", mPushExtras.getInt("extraNotif", 0));
                            extra.putInt("extraClass", mPushExtras.getInt("extraClass", 0));
                            // A non-zero class loads the services list first and passes it to the
                            // services screen. The response is stored even if it is null. Class 0
                            // instead forces the points list through checkPush, which sets
                            // position 3.
                            if (mPushExtras.getInt("extraClass", 0) != 0) {
                                RestConn r = new RestConn();
                                r.makeConnAsync(MainActivity.this, "ServicesService/GetServices", true, null, RespServices.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespServices resp = (RespServices) response;
                                        extra.putSerializable("services", resp);
                                        showFragment(1, R.string.menu_services, extra);

                                    }
                                });
                            }
                            else {
                                mPushExtras.putBoolean("pointsList", true);
                                checkPush(mPushExtras);
                            }
                        }
                        else
                            checkPush(mPushExtras);
                    }
                    break;
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so pushes are shown as a dialog only
     * while this screen is in the foreground.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPushExtras = intent.getExtras();
            if (mPushExtras != null) { // case notificaciones
                String title =  mPushExtras.getString("extraTitle", "");
                String message =  mPushExtras.getString("extraMensaje", "");
                // The title and message default to empty strings when their keys are missing.
                AlertDialog alert = AlertDialog.get(title, message, RQ_PUSH, 1);
                alert.setPossitiveText(getString(R.string.see_more)).setNegativeText(getString(R.string.close)).show(getSupportFragmentManager(), "");
            }
        }
    };

    /**
     * Returns mGeofencePendingIntent when it is set; otherwise builds a service intent with
     * request code 0. FLAG_UPDATE_CURRENT makes the system return the same PendingIntent for an
     * equal intent, so add and remove calls match.
     */
    private PendingIntent getGeofencePendingIntent() {
        PendingIntent retVal;
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            retVal = mGeofencePendingIntent;
        }
        else {
            Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
            // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
            // addGeofences() and removeGeofences().
            retVal = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return retVal;
    }

    /**
     * Replaces any earlier geofence in the list with one circle around poi. The circle has a 60 m
     * radius, expires after 3,600,000 ms (one hour), and reports both entry and exit. The request
     * id is the current time in milliseconds, so two calls within the same millisecond share an
     * id.
     */
    public void addGeozone(LatLng poi) {
        mGeofenceList.clear();
        // Build the geofence.
        Geofence geofence = new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(String.valueOf(Calendar.getInstance().getTimeInMillis()))
                // Set the circular region of this geofence.
                .setCircularRegion(
                        poi.latitude,
                        poi.longitude,
                        60
                )
                        // Set the expiration duration of the geofence. This geofence gets automatically
                        // removed after this period of time.
                .setExpirationDuration(3600000)
                        // Set the transition types of interest. Alerts are only generated for these
                        // transition. We track entry and exit transitions in this sample.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        // Create the geofence.
                .build();
        mGeofenceList.add(geofence);
        addGeofences();
    }

    /**
     * Adds geofences, which sets alerts to be notified when the device enters or exits one of the
     * specified geofences. Handles the success or failure results returned by addGeofences().
     */
    private void addGeofences() {

        // If the client is not connected, for example before onStart has finished connecting it,
        // the user only sees a toast and no geofence is added.
        if (!mGoogleApiClient.isConnected())
            Common.toast(this, getString(R.string.not_connected), Toast.LENGTH_LONG);
        else {
            try {
                LocationServices.GeofencingApi.addGeofences(
                        mGoogleApiClient,
                        // The GeofenceRequest object.
                        getGeofencingRequest(),
                        // A pending intent that that is reused when calling removeGeofences(). This
                        // pending intent is used to generate an intent when a matched geofence
                        // transition is observed.
                        getGeofencePendingIntent()
                ).setResultCallback(this); // Result processed in onResult().
            } catch (SecurityException securityException) {
                // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
                logSecurityException(securityException);
            }
        }
    }

    private void logSecurityException(SecurityException securityException) {
        Log.e(TAG, "Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
    }

    /**
     * Releases the custom tabs binding made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unbindService(mCustomTabsServiceConnection);
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Builds a GoogleApiClient. Uses {@code #addApi} to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // Only the LocationServices API is requested, and this activity receives the connection
        // callbacks. connect and disconnect are driven by onStart and onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Work is done in this order: a version check once a day, a header refresh, a one-shot
     * settings flag, and a badge reset. The broadcast receiver is registered outside the try
     * block, so an exception in the earlier steps does not keep push dialogs from arriving.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();

            // The threshold is 24 * 3600 * 1000 = 86,400,000 ms. Example: a stored value of 0, the
            // default, is always older than that, so the first resume checks.
            long last = (long) Common.getValPrefs(this, "last_update", 0l, 5);
            long now = System.currentTimeMillis();
            if ((now - last) > (24 * 3600 * 1000)) { // cada 24h actualizo
                RestConn r = new RestConn();
                r.makeConnAsync(this, "ConfigurationService/GetVersion", false, null, RespVersion.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespVersion versionData = (RespVersion) response;
                        if (versionData == null)
                            return;
                        // A missing version, or one at or below "4.0.2" in version order, records
                        // the check time. Otherwise the non-cancelable dialog is shown and the
                        // time is not stored, so every resume checks again.
                        if (versionData.getVersion() == null || Common.compareVersions(versionData.getVersion(), "4.0.2") <= 0) {
                            Common.putValPrefs(MainActivity.this.mContext, "last_update", System.currentTimeMillis(), 5);
                        } else if (!mUpdateDialog.isAdded())
                            mUpdateDialog.show(getSupportFragmentManager(), "");
                    }
                });
            }
            prepareHeader();
            // The stored "settings" flag is removed as soon as it is read, so it applies once.
            // updateMenu(-2) marks settings as current and clears the drawer checks.
            boolean set = (boolean) Common.getValPrefs(this, "settings", false, 1);
            if (set) {
                Common.removeValPrefs(this, "settings");
                updateMenu(-2);
            }
            PushManagerImpl.setBadgeNumber(getApplicationContext(), 0);
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver, new IntentFilter("newNotification"));
    }

    /**
     * Unregistered here to pair with the registration in onResume.
     */
    @Override
    protected void onPause() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
        super.onPause();
    }

    /**
     * The analytics session start and the location client connect share one try block. An
     * exception from either is caught and logged with the same message, which can leave the client
     * unconnected.
     */
    @Override
    protected void onStart() {
        try {
            super.onStart();
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
            mGoogleApiClient.connect();
        } catch (Exception e){
            Common.logDebug(getString(R.string.app_name), "flurry error");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            FlurryAgent.onEndSession(this);
        } catch (Exception e){
            Common.logDebug(getString(R.string.app_name), "flurry error");
        }

        // Disconnects only a connected client, to pair with the connect call in onStart.
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    /**
     * Fragments call this to hide the toolbar and the header divider together; showToolBar
     * restores both.
     */
    public void hideToolBar() {
        mToolbar.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
    }

    public void showToolBar() {
        mToolbar.setVisibility(View.VISIBLE);
        mDivider.setVisibility(View.VISIBLE);
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }

}
