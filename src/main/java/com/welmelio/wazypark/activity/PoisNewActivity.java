/*
 * Shows a campaign's points of interest on a map and lets a signed-in user redeem the campaign
 * from their current position. onCreate reads the campaign from the intent, builds the views and
 * the loading dialogs, and asks for the map asynchronously. onMapReady checks the location
 * permission. When it is granted, location updates start and the pois are fetched; when it is
 * denied, the pois are fetched anyway. The pois response sets up clustering, and each camera move
 * that is not caused by a touch or a poi tap re-filters the pois to the visible region. The redeem
 * button sends the last known coordinates, and mConnCListener routes the response by status and
 * type to alerts, a code dialog, a web screen or the dialer, while mResp and myLocation are shared
 * between these callbacks.
 */
package com.welmelio.wazypark.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.framework.library.language.LanguageLoader;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyRedeem;
import com.welmelio.wazypark.connection.response.RespCanjear;
import com.welmelio.wazypark.connection.response.RespPois;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.CodeDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.Campaign;
import com.welmelio.wazypark.model.Poi;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

/**
 * The activity is itself the map, cluster and dialog callback target, so the map, the cluster
 * manager and both dialog fragment types all call back into methods of this class.
 */
public class PoisNewActivity extends AbstractActivity implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener, CodeDialog.OnClickListenerDialogFactory, ClusterManager.OnClusterClickListener<Poi>,
        ClusterManager.OnClusterItemClickListener<Poi>, AlertDialog.OnClickListenerDialogFactory {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION = 101;

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    private ClusterManager<Poi> mClusterManager;
    private GoogleMap mMapa;
    /**
     * Holds this activity; used as the Glide context when loading the remote poi icons and the
     * share image.
     */
    private AbstractActivity mContext;
    private Campaign mCampaign;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP in dispatchTouchEvent, so it is true only while
     * a finger is down.
     */
    private boolean mMapIsTouched;
    /**
     * Set when a poi is tapped so the camera animation toward it does not re-cluster; cleared on
     * ACTION_UP and on a cluster tap.
     */
    private boolean mMarkerClick;

    /**
     * Location
     */

    protected LocationRequest mLocationRequest;
    protected Location mCurrentLocation;
    private android.app.AlertDialog mLoadingDialog;
    private android.app.AlertDialog mClusteringDialog;
    /**
     * Latest fix from the location listener, null until the first fix arrives; the redeem request
     * is skipped while this and mCurrentLocation are both null.
     */
    private LatLng myLocation;
    /**
     * Makes only the first fix animate the camera, so later fixes do not pull the map away from
     * where the user has panned.
     */
    private boolean mFirst = true;
    /**
     * Last redeem response; the code dialog's copy button reads its code, so it must be set before
     * that dialog is shown.
     */
    private RespCanjear mResp;
    /**
     * Becomes true once any poi has fallen inside the visible bounds during addPois.
     */
    private boolean mAdded = false;

    /**
     * The code dialog currently shown for a successful redeem, or null; the close confirmation
     * dismisses it.
     */
    private CodeDialog mDialog;
    Button mButton;

    Animation mAnimExpandV, mAnimShrinkV;

    /**
     * Pulsaciones
     */
    ImageButton mMyLoc, mCancel, mCancelOn;
    LinearLayout mLinPosition, mLinPositionOn;
    TextView mTextOn, mTextOff;

    /**
     * Posts mRunnableCluster to hide the clustering dialog shortly after items are added.
     */
    private Handler mHandler = new Handler();

    /**
     * Handles the redeem response. A null response does nothing; any non-null one stops location
     * updates first. Status 0 shows the connection error, statuses 2, 4 and 5 show fixed messages,
     * status 3 puts the expiry date into the translated message, and status 1 is a successful
     * redeem.
     */
    private RestConn.ConnListener mConnCListener = new RestConn.ConnListener() {

        @Override
        public void onConnectionComplete(Object response) {
            mResp = (RespCanjear) response;
            if (mResp != null) {
                stopLocationUpdates();
                switch (mResp.getStatus()) {

                    case 0:
                        Common.showAlertSimple(PoisNewActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                        break;
                    case 2:
                        Common.showAlertSimple(PoisNewActivity.this, R.string.campaign_ok2, getSupportFragmentManager(), 0);
                        break;
                    case 3:
                        AlertDialog.get(String.format(LanguageLoader.getInstance().get(getString(R.string.campaign_ok3)), mResp.getFechaCad()), 0, 0).show(getSupportFragmentManager
                                (), "");
                        break;
                    case 4:
                        Common.showAlertSimple(PoisNewActivity.this, R.string.campaign_ok4, getSupportFragmentManager(), 0);
                        break;
                    case 5:
                        Common.showAlertSimple(PoisNewActivity.this, R.string.campaign_ok5, getSupportFragmentManager(), 0);
                        break;
                    case 1:
                        // The stored user gets the new point totals from the response before the
                        // reward is shown, so screens that later read "storage_user" see the
                        // updated points.
                        User user = (User) Common.getStorage(PoisNewActivity.this).getSerializable("storage_user", null);
                        if (user != null) {
                            user.setAccumPoints(mResp.getUserPoint().getAccumPoints());
                            user.setAvalPoints(mResp.getUserPoint().getAvalPoints());
                            user.setIdLevel(mResp.getUserPoint().getIdLevel());
                            Common.getStorage(PoisNewActivity.this).putSerializable("storage_user", user);
                        }
                        mDialog = null;
                        // The reward type picks the delivery: types 2 and 5 use a code dialog with
                        // third argument 2, types 3, 7 and 10 use 0, types 4 and 6 use 1, type 8
                        // opens flow screen 2 with the code as "url", and type 1 dials the code as
                        // a phone number. Any other type leaves mDialog null and shows nothing.
                        switch (mResp.getType()) {
                            case 2:
                                mDialog = CodeDialog.get(mResp.getCode(), 2, 2, mCampaign.getIdCampaign(), -1);
                                break;
                            case 3:
                            case 7:
                            case 10:
                                mDialog = CodeDialog.get(mResp.getCode(), 2, 0, mCampaign.getIdCampaign
                                        (), -1);
                                break;
                            case 4:
                            case 6:
                                mDialog = CodeDialog.get(mResp.getCode(), 2, 1, mCampaign.getIdCampaign
                                        (), -1);
                                break;
                            case 8:
                                Bundle extras = new Bundle();
                                extras.putString("url", mResp.getCode());
                                extras.putString("titleWeb", mCampaign.getTitleInter());
                                FlowController.startActivity(PoisNewActivity.this, 2, false, extras, false);
                                break;
                            case 5:
                                mDialog = CodeDialog.get(mResp.getCode(), 2, 2, mCampaign.getIdCampaign(), -1);
                                break;
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + mResp.getCode()));
                                startActivity(intent);
                                break;
                        }
                        // The dialog is made non-cancelable, so it closes only through its own
                        // buttons, which getClickListener(CodeDialog) wires to copy or to a close
                        // confirmation.
                        if (mDialog != null) {
                            mDialog.setCancelable(false);
                            mDialog.show(getSupportFragmentManager(), "");
                        }
                        break;
                }
            }

        }
    };
    private Handler mHandlerLoc = new Handler();
    private Bitmap mPoiOn;
    private Bitmap mPoiOff;

    /**
     * Posted 15000 ms after location updates start, so the loading dialog goes away even if no fix
     * ever arrives; a failed dismiss is only logged.
     */
    private Runnable mRunnableLoc = new Runnable() {
        @Override
        public void run() {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception e) {
                    Common.logError("Location dialog", "Error dismissing dialog after 12 s");
                }
            }
        }
    };

    /**
     * Every button click in this screen goes through onClickB, which switches on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickB(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pois);
        // The map arrives later in onMapReady, which drives the permission check, location updates
        // and the poi request.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        /**
         * Set Toolbar
         */

        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            toolbar.setContentInsetStartWithNavigation(0);
            Common.applyFontForToolbarTitle(this, toolbar);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        } catch (Exception e) {
            Common.logError(e.toString());
        }

        mContext = this;
        // The intent must carry "extra_campaign"; initViews and most later handlers read mCampaign
        // without a null check.
        mCampaign = (Campaign) getIntent().getExtras().getSerializable("extra_campaign");

        /**
         * Initialize Views
         */

        initViews();

        mAnimExpandV = AnimationUtils.loadAnimation(this, R.anim.anim_expand_vertical);
        mAnimShrinkV = AnimationUtils.loadAnimation(this, R.anim.anim_shrink_vertical);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before the permission check because workWithGrantedPermission
        // configures mMapa directly.
        mMapa = googleMap;
        checkLocPermission();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkLocPermission() {

        // The request is made only when neither permission is held; holding either one skips
        // straight to the granted path.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                .PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                        .PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                    .ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);

        } else {
            workWithGrantedPermission();
        }
    }

    @SuppressWarnings({"ResourceType", "MissingPermission"})
    private void workWithGrantedPermission() {

        mMapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The built-in my-location button is turned off below because mMyLoc recenters the camera
        // instead.
        mMapa.setMyLocationEnabled(true);
        mMapa.getUiSettings().setZoomControlsEnabled(false);
        mMapa.getUiSettings().setCompassEnabled(true);
        mMapa.getUiSettings().setMyLocationButtonEnabled(false);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix replaces myLocation; the first one also centers the camera at zoom 15,
                // and any fix dismisses the loading dialog.
                myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                if (mMapa != null && mFirst) {
                    mMapa.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
                    mFirst = false;
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        // Minimum time 0 ms and distance 0 m, so every network fix reaches the listener. GPS
        // updates need fine location, and requesting them with coarse only would throw a
        // SecurityException, hence the extra check.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                mLocationListener);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    mLocationListener);
        // Fallback that hides the loading dialog after 15 s without a fix.
        mHandlerLoc.postDelayed(mRunnableLoc, 15000);
        // Pois are requested without waiting for a fix; setUpClusterer uses myLocation only if a
        // fix has already arrived.
        makeConn();

    }

    /**
     * Binds the views to the campaign's texts and prepares the dialogs and icons. The loading
     * dialog is shown here and stays up until a fix, the 15 s timer, a permission denial or
     * onStop.
     */
    private void initViews() {

        mButton = (Button) findViewById(R.id.st_button);
        mButton.setText(mCampaign.getTextButton());

        /**
         * Location Manager
         */

        mLocationRequest = LocationRequest.create();
        /**
         * Loading dialog
         */
        mLoadingDialog = LoadingDialog.get(this, R.string.dialog_connection_loading, R.raw.ripple);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();

        /**
         * Clustering dialog
         */
        mClusteringDialog = LoadingDialog.get(this, R.string.dialog_connection_loading, R.raw.ripple);
        // Shown on each re-clustering in onCameraMove and hidden 500 ms after the items are added.
        mClusteringDialog.setCancelable(false);

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000);

        mMyLoc = (ImageButton) findViewById(R.id.my_pos_bt);
        mMyLoc.setOnClickListener(mOnClickListener);

        mCancel = (ImageButton) findViewById(R.id.cancel_bt);
        mCancel.setOnClickListener(mOnClickListener);

        mCancelOn = (ImageButton) findViewById(R.id.cancel_bt_on);
        mCancelOn.setOnClickListener(mOnClickListener);

        mLinPosition = (LinearLayout) findViewById(R.id.lin_pm);
        mLinPositionOn = (LinearLayout) findViewById(R.id.lin_pm_on);

        mTextOn = (TextView) findViewById(R.id.text_on);
        mTextOff = (TextView) findViewById(R.id.text_off);
        mTextOn.setText(mCampaign.getTextPoiOn());
        mTextOff.setText(mCampaign.getTextPoiOff());

        // Bundled icons are decoded first so markers always have an icon. Glide later replaces the
        // fields asynchronously, and only markers rendered after that get the remote icon.
        mPoiOn = BitmapFactory.decodeResource(getResources(), R.drawable.poi_on);
        mPoiOff = BitmapFactory.decodeResource(getResources(), R.drawable.poi_off);

        // Both remote icons are fetched only when the "on" URL is non-empty; the "off" URL is
        // loaded under the same condition.
        if (!TextUtils.isEmpty(mCampaign.getPoiOn())) {
            try {
                Glide.with(mContext).load(mCampaign.getPoiOn()).asBitmap().into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mPoiOn = resource;
                    }
                });
            } catch (Exception e) {
                Common.logError(e.toString());
            }
            try {
                Glide.with(mContext).load(mCampaign.getPoiOff()).asBitmap().into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mPoiOff = resource;
                    }
                });
            } catch (Exception e) {
                Common.logError(e.toString());
            }

        }
    }

    /**
     * For the redeem button, a missing stored user opens flow screen 4 with a title instead of
     * redeeming. The cancel buttons hide their panels, and the position button recenters the
     * camera on the last fix and hides the inactive-poi panel.
     */
    public void onClickB(View v) {

        switch (v.getId()) {
            case R.id.st_button:
                if (Common.getStorage(PoisNewActivity.this).getSerializable("storage_user", null) == null) {
                    Bundle extras = new Bundle();
                    extras.putString("extraTitle", LanguageLoader.getInstance().get(getString(R.string.st_title)));
                    FlowController.startActivity(this, 4, false, extras, false);
                } else {
                    BodyRedeem b = new BodyRedeem();
                    b.setIdCampaign(String.valueOf(mCampaign.getIdCampaign()));

                    // Falls back to mCurrentLocation when the listener has not produced a fix yet.
                    if (myLocation == null && mCurrentLocation != null) {
                        try {
                            myLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                        } catch (Exception e) {
                            Log.e("wazypark", "Connection error");
                        }
                    }
                    // With no position at all the request is silently skipped. Latitude goes into
                    // x and longitude into y, narrowed to float, which keeps about seven
                    // significant digits.
                    if (myLocation != null) {
                        b.setxCoord((float) myLocation.latitude);
                        b.setyCoord((float) myLocation.longitude);
                        RestConn r = new RestConn();
                        r.makeConnAsync(this, "CampaignService/RedeemCode", true, b, RespCanjear.class, mConnCListener);
                    }
                }
                break;
            case R.id.cancel_bt:
                mLinPosition.setVisibility(View.GONE);
                mLinPosition.startAnimation(mAnimShrinkV);
                break;
            case R.id.cancel_bt_on:
                mLinPositionOn.setVisibility(View.GONE);
                mLinPositionOn.startAnimation(mAnimShrinkV);
                break;
            case R.id.my_pos_bt:
                // Recenters only if a fix exists; otherwise the tap only hides the panel.
                if (myLocation != null) {
                    mMapa.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.latitude, myLocation.longitude), 15));
                }

                if (mLinPosition.getVisibility() == View.VISIBLE) {
                    mLinPosition.setVisibility(View.GONE);
                    mLinPosition.startAnimation(mAnimShrinkV);
                }
                break;
        }
    }

    /**
     * Stops location updates while paused. mLocationListener stays null if permission was never
     * granted, so the guard avoids touching mLocationManager in that case.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
        } catch (Exception e) {
            Common.logDebug("wazypark", e.toString());
        }
    }

    /**
     * Places the camera at the fix with zoom 15, or at a fixed point with zoom 5 when there is no
     * fix yet. It then creates the cluster manager and hooks the map's marker and map clicks to it
     * and to this activity. Items are added only from the camera move listener, not here.
     */
    private void setUpClusterer(ArrayList<Poi> pois) {
        if (myLocation != null) {
            mMapa.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
        } else {
            mMapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.413302, -3.696025), 5));
        }
        mClusterManager = new ClusterManager<>(this, mMapa);
        mMapa.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Re-filters only for camera moves that come from neither a touch nor a poi tap,
                // for example the animation after a cluster tap.
                if (!mMapIsTouched && !mMarkerClick) {
                    mMarkerClick = false;
                    mClusteringDialog.show();
                    addItems(pois);
                    mClusterManager.onCameraIdle();
                }
            }
        });
        mMapa.setOnMarkerClickListener(mClusterManager);
        mMapa.setOnMapClickListener(this);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
    }

    /**
     * grantResults follows the order of the requested array, fine then coarse, so index 0 or 1
     * being granted is enough.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // Either fine or coarse location, in the order requested, is enough to continue.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    workWithGrantedPermission();
                } else {
                    // On denial the loading dialog is closed and the pois are still fetched, so
                    // the map falls back to the fixed initial camera.
                    try {
                        mLoadingDialog.dismiss();
                    } catch (Exception e) {
                        Common.logError("Location dialog", e.toString());
                    }
                    makeConn();
                }
                break;
        }
    }

    /**
     * Fills the cluster manager with the visible pois, repeating the pass if none were found, then
     * installs a fresh PoiRenderer so the markers are drawn with the current icons.
     */
    private void addItems(ArrayList<Poi> pois) {
        addPois(pois);
        if (!mAdded) {
            addPois(pois);
        }
        mClusterManager.setRenderer(new PoiRenderer());
    }

    /**
     * Replaces the cluster manager's items with only the pois inside the current visible bounds.
     * For example, with 10 pois and 3 on screen, the manager holds 3 afterwards.
     */
    private void addPois(ArrayList<Poi> pois) {
        LatLngBounds curScreen = mMapa.getProjection().getVisibleRegion().latLngBounds;

        mClusterManager.clearItems();
        for (Poi poi : pois) {
            if (curScreen.contains(poi.getPosition())) {
                mAdded = true;
                mClusterManager.addItem(poi);
            }
        }
        // The clustering dialog is dismissed 500 ms after the items are in place.
        mHandler.postDelayed(mRunnableCluster, 500);
    }

    private Runnable mRunnableCluster = new Runnable() {
        @Override
        public void run() {
            if (mClusteringDialog != null && mClusteringDialog.isShowing()) {
                mClusteringDialog.dismiss();
            }
        }
    };

    /**
     * A tap on empty map hides whichever info panel is open.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mLinPosition.getVisibility() == View.VISIBLE) {
            mLinPosition.setVisibility(View.GONE);
            mLinPosition.startAnimation(mAnimShrinkV);
        }

        if (mLinPositionOn.getVisibility() == View.VISIBLE) {
            mLinPositionOn.setVisibility(View.GONE);
            mLinPositionOn.startAnimation(mAnimShrinkV);
        }
    }

    /**
     * Fits the camera to every poi in the tapped cluster, using a 300 by 300 pixel area with
     * padding equal to the current zoom plus one, truncated (zoom 12.6 gives padding 13). Clearing
     * mMarkerClick lets the resulting camera move re-filter the pois. Returning true stops the
     * default cluster behaviour.
     */
    @Override
    public boolean onClusterClick(Cluster<Poi> cluster) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        mMarkerClick = false;
        if (cluster != null && cluster.getItems() != null) {
            for (Poi s : cluster.getItems()) {
                builder.include(s.getPosition());
            }
            mMapa.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 300, 300, (int) (mMapa.getCameraPosition().zoom + 1)));

        }
        return true;
    }

    /**
     * Reports interest in the tapped poi with no response type or listener, so the result is
     * ignored. It then zooms one level in on the poi and shows the panel for its state.
     * mMarkerClick keeps that zoom from re-clustering.
     */
    @Override
    public boolean onClusterItemClick(Poi poi) {

        if (poi != null) {
            RestConn r = new RestConn();
            r.makeConnAsync(this, "CampaignService/InterestWithPoi", false, poi.getIdPoi(),
                    null, null);

            mMapa.animateCamera(CameraUpdateFactory.newLatLngZoom(poi.getPosition(),
                    mMapa.getCameraPosition().zoom + 1));
        }

        mMarkerClick = true;

        // Active 0 shows the "off" panel and hides the "on" one. Any other value, or a null poi,
        // does the reverse.
        if (poi != null && poi.getActive() == 0) {
            if (mLinPositionOn.getVisibility() == View.VISIBLE) {
                mLinPositionOn.setVisibility(View.GONE);
                mLinPositionOn.startAnimation(mAnimShrinkV);
            }
            if (mLinPosition.getVisibility() != View.VISIBLE) {
                mLinPosition.setVisibility(View.VISIBLE);
                mLinPosition.startAnimation(mAnimExpandV);
            }
        } else {
            if (mLinPosition.getVisibility() == View.VISIBLE) {
                mLinPosition.setVisibility(View.GONE);
                mLinPosition.startAnimation(mAnimShrinkV);
            }
            if (mLinPositionOn.getVisibility() != View.VISIBLE) {
                mLinPositionOn.setVisibility(View.VISIBLE);
                mLinPositionOn.startAnimation(mAnimExpandV);
            }
        }
        return true;
    }

    /**
     * Copy puts mResp's code on the clipboard and shows a toast. Any other button opens a
     * confirmation alert with request code 1, which getClickListener(AlertDialog) maps to
     * mAlertListener.
     */
    @Override
    public View.OnClickListener getClickListener(CodeDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.copy_button:
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("code text", mResp.getCode());
                        clipboard.setPrimaryClip(clip);
                        Common.toast(PoisNewActivity.this, getString(R.string.copy_text), Toast.LENGTH_LONG);
                        break;
                    default:
                        AlertDialog.get(getString(R.string.sure_close_code), 1, 1).show(getSupportFragmentManager(), "");
                        break;
                }
            }
        };
    }

    private View.OnClickListener mAlertOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Handles the close confirmation: the positive button dismisses the code dialog if it is still
     * visible; other buttons do nothing.
     */
    private View.OnClickListener mAlertListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.possitive:
                    if (mDialog != null && mDialog.isVisible()) {
                        mDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private static final int RQ_ALERT_CLOSE = 1;
    private static final int RQ_ALERT_OK = 10;

    /**
     * Maps an alert's request code to its listener: 1 is the close confirmation, 10 is the no-op
     * listener, 1234512345 defers to the parent activity, and any other code gets null.
     */
    @Override
    public View.OnClickListener getClickListener(com.welmelio.wazypark.fragment.dialog.AlertDialog aSEDialog) {
        View.OnClickListener retVal = null;

        switch (aSEDialog.getRequestCode()) {
            case RQ_ALERT_CLOSE:
                retVal = mAlertListener;
                break;
            case RQ_ALERT_OK:
                retVal = mAlertOkListener;
                break;
            case 1234512345:
                retVal = super.getClickListener(aSEDialog);
                break;
        }

        return retVal;
    }

    /**
     * Stops location updates and closes the loading dialog when the screen is no longer visible,
     * so neither keeps running in the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            stopLocationUpdates();
        } catch (Exception e) {
            Common.logDebug("wazypark", e.toString());
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void stopLocationUpdates() {
        try {
            if (mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
        } catch (Exception e) {
            Common.logDebug("wazypark", e.toString());
        }
    }

    /**
     * Every touch passes through here before it reaches the map, so the flags track whether a
     * finger is down. Lifting the finger also clears mMarkerClick, so the next programmatic camera
     * move re-clusters.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMapIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                mMapIsTouched = false;
                mMarkerClick = false;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is set to the campaign name on each resume.
        toolbar.setTitle(mCampaign.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Loads the "on" poi image and shares it with the campaign's share text once it is ready.
        // If starting the load throws, only the text is shared. Returns false after starting the
        // share.
        if (id == R.id.share) {

            try {
                Glide.with(mContext).load(mCampaign.getPoiOn()).asBitmap().into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Common.shareImage(PoisNewActivity.this, mCampaign.getDetailShare(), resource);
                    }
                });
            } catch (Exception e) {
                Common.shareText(this, mCampaign.getDetailShare());
            }
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the campaign's pois. Status 0 shows the connection error, statuses 1 and 2 build the
     * clustered map, and any other status or a null response does nothing.
     */
    private void makeConn() {

        RestConn r = new RestConn();
        r.makeConnAsync(this, "CampaignService/GetPois", true, mCampaign.getIdCampaign(),
                RespPois.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespPois resp = (RespPois) response;
                        if (resp != null) {
                            switch (resp.getStatus()) {
                                case 0:
                                    Common.showAlertSimple(PoisNewActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                                    break;
                                case 1:
                                case 2:

                                    setUpClusterer(resp.getPois());
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Draws pois and clusters with the current mPoiOn and mPoiOff bitmaps, which addItems
     * reinstalls after each re-filter.
     */
    private class PoiRenderer extends DefaultClusterRenderer<Poi> {
        private final IconGenerator mIconGenerator = new IconGenerator(getApplicationContext());
        private final ImageView mImageView;

        PoiRenderer() {
            super(getApplicationContext(), mMapa, mClusterManager);
            mImageView = new ImageView(getApplicationContext());
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Only groups of more than one poi are drawn as a cluster.
            return cluster.getSize() > 1;
        }

        /**
         * Active 0 gets the "off" icon and active 1 the "on" icon; any other value keeps the
         * renderer's default marker.
         */
        @Override
        protected void onBeforeClusterItemRendered(Poi station, MarkerOptions markerOptions) {


            switch (station.getActive()) {
                case 0:
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mPoiOff)).alpha(1.0f);
                    break;
                case 1:
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mPoiOn)).alpha(1.0f);
                    break;
            }
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Poi> cluster, MarkerOptions markerOptions) {
            // The cast needs the cluster's items to be an ArrayList; any other collection type
            // throws ClassCastException.
            ArrayList<Poi> pois = (ArrayList<Poi>) cluster.getItems();

            boolean active = false;
            int i = 0;
            // Stops at the first active poi, so a cluster of states [0, 0, 1, 0] ends the scan at
            // i = 3 and gets the "on" icon. A cluster with no active poi gets the "off" icon.
            while (!active && i < pois.size()) {
                Poi st = pois.get(i);
                if (st.getActive() == 1) {
                    active = true;
                }
                i++;
            }

            if (active) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mPoiOn)).alpha(1.0f);
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mPoiOff)).alpha(1.0f);
            }
        }
    }
}
