/*
 * Runs the splash screen: it plays the loading animation, fixes a default country once, checks
 * connectivity and then either starts the app or, when offline with a reserved parking, offers the
 * garage code through an alert. Startup sets up push and analytics, migrates the Bluetooth
 * auto-park setting, reads the deep link or notification extras into mNotifType, mClassExtra,
 * mMine and mUrlCoord, and sends the version and dictionary requests. Those responses and several
 * timers post numeric messages to mController. The version response sets the mFirst, mTuto, mHome
 * and mTutoP flags, and startMainActivity reads them with the notification fields to pick the next
 * screen. initViewsAndObjects must run before initApp, because it creates mController and the
 * language filter that later steps use.
 */
package com.welmelio.wazypark.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.framework.library.language.LanguageLoader;
import com.framework.library.util.Functions;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.pushwoosh.PushManager;
import com.pushwoosh.fragment.PushEventListener;
import com.pushwoosh.fragment.PushFragment;
import com.pushwoosh.internal.PushManagerImpl;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Analytics;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespDictionary;
import com.welmelio.wazypark.connection.response.RespParkingExit;
import com.welmelio.wazypark.connection.response.RespServices;
import com.welmelio.wazypark.connection.response.RespVersion;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.controller.SplashController;
import com.welmelio.wazypark.db.internal.DBHelper;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.GarageDialog;
import com.welmelio.wazypark.fragment.dialog.ServicesConfigurationDialog;
import com.welmelio.wazypark.model.BluetoothDevice;
import com.welmelio.wazypark.model.PushObject;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.push.NotificationFactory;
import com.welmelio.wazypark.service.NetworkJobService;
import com.welmelio.wazypark.util.ActivityRecognitionScan;
import com.welmelio.wazypark.util.Common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends FragmentActivity implements SplashController.SplashCallback,
        AlertDialog.OnClickListenerDialogFactory, ServicesConfigurationDialog.ServicesConfigurationDialogDelegate,
        PushEventListener, GarageDialog.OnClickListenerDialogFactory {

    /**
     * Request codes handed to AlertDialog.get; getClickListener(AlertDialog) switches on them to
     * choose the click handler for each dialog.
     */
    private static final int RQ_UPDATE = 50;
    private static final int RQ_ALERT_PARKING = 51;
    private static final int RQ_ALERT_CLOSE = 52;

    public static final String TAG_CONFIGURATION_DIALOG = "configuration_dialog";

    /**
     * Target coordinates taken from the intent URI's xCoord/yCoord values or from a PushObject
     * extra, and passed on as "urlCoord". They stay null when neither is present or parsing fails.
     */
    private LatLng mUrlCoord;
    /**
     * Set in onPause and cleared in onResume; startMainActivity does nothing while it is true.
     */
    private boolean mIsPaused;
    private SplashController mController;
    /**
     * Connectivity as sampled once in onCreate; mLangReceiver only requests the dictionary again
     * while it is true.
     */
    private boolean mIsConnected;
    ServicesConfigurationDialog mServicesDialog;
    private AlertDialog mUpdateDialog;
    RelativeLayout mRel;

    private FragmentActivity mContext;
    private IntentFilter mFilterL = null;

    /**
     * The four flags below stay false until the GetVersion response arrives and sets them from the
     * country-specific fields; startMainActivity, start and checkRegisterFirst read them.
     */
    private boolean mFirst = false;
    private boolean mTuto = false;
    private boolean mHome = false;
    private boolean mTutoP = false;

    /**
     * Becomes true once the dictionary request gets an OK, "TIENES ULTIMA VERSION" or "KO" answer,
     * which stops mLangReceiver from asking again.
     */
    private boolean mLastVersion = false;
    /**
     * -1 means no notification target. 2 routes through GetServices to screen 35, and any other
     * value goes to screen 1 with the extras.
     */
    private int mNotifType = -1;
    private int mClassExtra = -1;
    private int mMine = -1;
    /**
     * Garage-code dialog shown when the offline parking alert is accepted; the close confirmation
     * dismisses it if it is still visible.
     */
    private GarageDialog mDialogGarage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext = this;
        ImageView gifView = (ImageView) this.findViewById(R.id.loading);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(gifView);
        // Loads the raw ripple animation into the loading view. DiskCacheStrategy.SOURCE caches
        // the source data rather than transformed results.
        Glide.with(this).load(R.raw.ripple)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(imageViewTarget);
        // Fills "country" only when it is still empty, so the first launch decides it. Any default
        // locale containing "_IT" or "it", such as "it_IT", gives IT, and anything else, such as
        // "en_US", gives ES.
        String country = (String) Common.getValPrefs(mContext, "country", "", 3);
        if(country.isEmpty()) {
            String lang = Locale.getDefault().toString();
            if (TextUtils.isEmpty(lang)) {
                lang = "es_ES";
            }
            if (lang.contains("_IT") || lang.contains("it")) {
                Common.putValPrefs(mContext, "country","IT", 3);
            } else {
                Common.putValPrefs(mContext, "country","ES", 3);
            }
        }

        ConnectivityManager cm = ((ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE));
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        mIsConnected = false;
        // getActiveNetworkInfo returns null when there is no default network; the resulting
        // exception is caught and mIsConnected stays false.
        try {
            mIsConnected = activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            Common.logError(e.toString());
        }

        // Must come before initApp and the offline branch, because it creates mController and
        // mFilterL, which prepareConn, the listeners and onResume use.
        initViewsAndObjects();

        if (mIsConnected) {
            // "dateParking" is written when the offline parking alert is accepted. Online, it is
            // sent to ExitGS and removed only on status 1, so any other status or a null response
            // keeps it for the next launch.
            if(!TextUtils.isEmpty(Common.getStorage(mContext).getString("dateParking", ""))) {
                RestConn r = new RestConn();
                r.makeConnAsync(this, "ServicesService/ExitGS", false,
                        Common.getStorage(mContext).getString("dateParking", ""),
                        RespParkingExit.class, new RestConn.ConnListener() {
                            @Override
                            public void onConnectionComplete(Object response) {
                                RespParkingExit resp = (RespParkingExit) response;
                                if (resp != null) {
                                    switch (resp.getStatus()) {
                                        case 1:
                                            Common.getStorage(mContext).remove("dateParking");
                                            break;
                                    }
                                }
                            }
                        });
            }
            initApp();
            // On Lollipop and later this cancels every scheduled job of the app, including job 123
            // that the offline parking flow schedules.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cancelAllJobs();
            }

        } else {
            // Offline with a reserved parking, initApp is skipped entirely. After 2600 ms a
            // non-cancelable RQ_ALERT_PARKING alert appears, and its buttons either show the
            // garage code or close the app. Offline without a reservation, startup proceeds as it
            // does online, minus the ExitGS call.
            boolean reserve = (boolean) Common.getValPrefs(this, "reserveParking", false, 1);
            if(reserve) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                      AlertDialog dialog = AlertDialog.get(getString(R.string.parking_no_conn),
                                              RQ_ALERT_PARKING, 1);
                                      dialog.setCancelable(false);
                                      dialog.show(getSupportFragmentManager(), "");
                                  }
                              }, 2600);
            } else {
                initApp();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cancelAllJobs();
                }
            }
        }
    }

    /**
     * checkValues must fill the notification fields before skipServicesConfiguration starts the
     * requests whose responses lead to startMainActivity. A failure to reset the launcher badge is
     * only logged.
     */
    private void initApp() {
        initPushAndAnalyticts();
        checkAutoPark();
        checkValues();
        skipServicesConfiguration();
        try {
            PushManagerImpl.setBadgeNumber(getApplicationContext(), 0);
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
    }

    //Metodo para inicializar las vistas de la pantalla y las listas
    private void initViewsAndObjects() {
        mRel = (RelativeLayout) findViewById(R.id.rel);
        mController = new SplashController(this);
        mUpdateDialog = AlertDialog.get(getString(R.string.dialog_update), RQ_UPDATE, 0);
        mUpdateDialog.setCancelable(false);

        // Reveals the five splash icons one by one every 550 ms, from 550 to 2750 ms. At 6000 ms
        // message 16 goes to the controller, the same message doOnRegistered sends.
        mController.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconAnim(findViewById(R.id.splash_one));
            }
        }, 550);
        mController.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconAnim(findViewById(R.id.splash_two));
            }
        }, 1100);
        mController.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconAnim(findViewById(R.id.splash_three));
            }
        }, 1650);
        mController.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconAnim(findViewById(R.id.splash_four));
            }
        }, 2200);
        mController.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconAnim(findViewById(R.id.splash_five));
            }
        }, 2750);
        mController.postDelayed(new Runnable() {
            @Override
            public void run() {
                mController.sendEmptyMessage(16);
            }
        }, 6000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the content lay out behind the status bar while keeping stable insets.
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // This filter is registered with mLangReceiver in onResume and unregistered in onPause.
        mFilterL = new IntentFilter();
        mFilterL.addAction(LanguageLoader.ACTION_LOAD_SUCCESSFUL);
        mFilterL.addAction(LanguageLoader.ACTION_LOAD_FAILED);
        // AdvertisingIdClient must not be called on the main thread, so the lookup runs in this
        // AsyncTask.
        AdvertisingIdTask task = new AdvertisingIdTask();
        task.execute();
    }

    /**
     * Makes the view visible before starting splash_anim, so the fade is actually seen.
     */
    private void iconAnim(View v) {
        v.setVisibility(View.VISIBLE);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_anim);
        v.startAnimation(fadeInAnimation);
    }

    //Metodo para inicializar push y analytics
    private void initPushAndAnalyticts() {
        final PushManager pushManager = PushManager.getInstance(this);

        // Startup errors from the push library are swallowed, so analytics, PushFragment and the
        // notification factory are still set up.
        try {
            pushManager.onStartup(this);
        } catch (Exception e) {

        }
        Analytics.getInstance().onStartSession(this);
        PushFragment.init(this);
        pushManager.setNotificationFactory(new NotificationFactory());
    }

    /**
     * Runs only for a stored user. A legacy single "bluetoothId" is moved into "bluetoothList",
     * paired with the default vehicle, and then removed, so the move happens once. For example, id
     * "A1" with vehicle 7 adds {A1, 7}, the list is then non-empty, and no recognition scan
     * starts. The scan only starts with no paired devices and "autoPark2" on.
     */
    private void checkAutoPark() {
        try {
            User user = (User) Common.getStorage(mContext).getSerializable("storage_user", null);
            if (user != null) {
                String id = Common.getStorage(mContext).getString("bluetoothId", "-1");
                ArrayList<BluetoothDevice> pairedDevices = (ArrayList<BluetoothDevice>) Common.getStorage(mContext).getSerializable("bluetoothList", new ArrayList<BluetoothDevice>());
                if (!id.equals("-1") && Common.getStorage(mContext).getSerializable("myDefaultVehicle", null) != null) {
                    Vehicle v = (Vehicle) Common.getStorage(mContext).getSerializable("myDefaultVehicle", null);
                    BluetoothDevice b = new BluetoothDevice();
                    b.setId(id);
                    b.setIdVehicle(v.getIdVehicle());
                    pairedDevices.add(b);
                    Common.getStorage(mContext).putSerializable("bluetoothList", pairedDevices);
                    Common.getStorage(mContext).remove("bluetoothId");
                }
                if (pairedDevices.isEmpty() && Common.getStorage(mContext).getBoolean("autoPark2", false)) {
                    ActivityRecognitionScan a = new ActivityRecognitionScan(mContext);
                    a.startActivityRecognitionScan();
                }
            }
        } catch (Exception e) {
            Common.logError(e.toString());
        }
    }

    /**
     * The garage dialog's close button asks for confirmation with an RQ_ALERT_CLOSE alert, and a
     * positive answer there finishes the activity.
     */
    @Override
    public View.OnClickListener getClickListener(GarageDialog dialog) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog dialog = AlertDialog.get(getString(R.string.sure_close_garage_code),
                        RQ_ALERT_CLOSE, 1);
                dialog.show(getSupportFragmentManager(), "");
            }
        };
    }

    private class AdvertisingIdTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Returns null; the task's Boolean result is never read.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            getIdThread();
            return null;
        }
    }

    // Actualizar el google api id
    public void getIdThread() {
        // Stores the advertising ID under "advertisingId". Play Services failures leave the stored
        // value unchanged and are ignored or logged.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            String id = adInfo.getId();
            Common.getStorage(mContext).putString("advertisingId", id);
            adInfo.isLimitAdTrackingEnabled();

        } catch (IOException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
    }


    //Operaciones cuando se solicita abrir una notificacion externa o esta llega un estado cerrado
    private void checkValues() {
        // Clears notification state kept in storage so that only this launch's intent decides the
        // target.
        Common.getStorage(mContext).remove("typeNotification");
        Common.getStorage(mContext).remove("extraClass");
        Intent intent = getIntent();
        Uri data = intent.getData();
        boolean b = false;
        if (data != null) {
            String[] cases = {"wazypark://home", "wazypark://clubwazy", "wazypark://puntos", "wazypark://guantera", "wazypark://novedades", "wazypark://presume", "wazypark://gasolineraslista", "wazypark://gasolinerasmapa", "wazypark://asistencialegal", "wazypark://seguros",
                    "wazypark://itv", "wazypark://alertamultas", "wazypark://garantiamecanica", "wazypark://gasolina", "wazypark://alertas"};
            int i = 0;
            for (i = 0; i < cases.length; i++) {
                if (data.toString().contains(cases[i]))
                    break;
            }
            switch (i) {
                // home and clubwazy clear the type to -1 but still set b, so the intent extras
                // below are ignored.
                case 0:
                    mNotifType = -1;
                    b = true;
                    break;
                case 1:
                    mNotifType = -1;
                    b = true;
                    break;
                case 2:
                    mNotifType = 2;
                    mClassExtra = 0;
                    b = true;
                    break;
                case 3:
                    mNotifType = 1;
                    b = true;
                    break;
                case 4:
                    mNotifType = -5;
                    b = true;
                    break;
                case 5:
                    mNotifType = 6;
                    b = true;
                    break;
                case 6:
                case 7:
                    mNotifType = 2;
                    mClassExtra = 6;
                    b = true;
                    break;
                case 8:
                    mNotifType = 2;
                    mClassExtra = 1;
                    b = true;
                    break;
                case 9:
                    mNotifType = 2;
                    mClassExtra = 2;
                    b = true;
                    break;
                case 10:
                    mNotifType = 2;
                    mClassExtra = 3;
                    b = true;
                    break;
                case 11:
                    mNotifType = 2;
                    mClassExtra = 4;
                    b = true;
                    break;
                case 12:
                    mNotifType = 2;
                    mClassExtra = 5;
                    b = true;
                    break;
                case 13:
                    mNotifType = 2;
                    mClassExtra = 6;
                    b = true;
                    break;
                case 14:
                    mNotifType = 2;
                    mClassExtra = 10;
                    b = true;
                    break;

            }
        }

        // Extras are read only when no deep-link pattern matched. The intent data may still be
        // present and may carry xCoord/yCoord.
        if (!b) {
            if (getIntent().getExtras() != null) {
                mNotifType = intent.getExtras().getInt("extraNotif", -1);
                mClassExtra = intent.getExtras().getInt("extraClass", -1);
                mMine = intent.getExtras().getInt("notifMine", -1);

                if(intent.getData() != null && intent.getData().toString().contains("xCoord")) {
                    String dat = intent.getData().toString();
                    // Expects a URI like "...?xCoord=40.4&yCoord=-3.7&z=1": the +7 skips
                    // "xCoord=", and each value runs to the next '&' or the end, giving x 40.4 and
                    // y -3.7. A malformed value leaves mUrlCoord unset.
                    try {
                        int xStart = dat.indexOf("xCoord") + 7;
                        int yStart = dat.indexOf("yCoord") + 7;
                        float xCoord = Float.parseFloat(dat.substring(xStart, valueEnd(dat, xStart)));
                        float yCoord = Float.parseFloat(dat.substring(yStart, valueEnd(dat, yStart)));
                        mUrlCoord = new LatLng(xCoord, yCoord);
                    } catch (RuntimeException e) {
                        Common.logError(e.toString());
                    }
                } else {
                    // Without xCoord in the URI, coordinates come from a PushObject extra and are
                    // parsed as floats.
                    if(intent.getExtras().get("extraObject") != null) {
                        PushObject p = (PushObject) intent.getExtras().get("extraObject");
                        if (p != null) {
                            mUrlCoord = new LatLng(Float.parseFloat(p.getxCoord()), Float.parseFloat(p.getyCoord()));
                        }
                    }
                }

            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // SUCCESS sends message 1048576. For missing, outdated or disabled Play Services, Google's
        // error dialog is shown with request code 1, and any other result does nothing.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            mController.sendEmptyMessage(1048576);
        } else if (resultCode == ConnectionResult.SERVICE_MISSING || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || resultCode == ConnectionResult.SERVICE_DISABLED) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 1);
            dialog.show();
        }
        // The receiver is registered before loadLanguage, so load result broadcasts that follow
        // reach mLangReceiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mLangReceiver, mFilterL);
        loadLanguage();

        mIsPaused = false;
        // Posted on every resume: message 1 goes to the controller 3300 ms later.
        mController.postDelayed(new Runnable() {
            @Override
            public void run() {
                mController.sendEmptyMessage(1);
            }
        }, 3300);
        // Drops cached configuration keys on every resume, so they have to come from the server
        // again.
        removeOldValues();
    }

    private void removeOldValues() {
        Common.getStorage(mContext).remove("version");
        Common.getStorage(mContext).remove("paises");
        Common.getStorage(mContext).remove("colors");
        Common.getStorage(mContext).remove("brands");
        Common.getStorage(mContext).remove("bikeBrands");
        Common.getStorage(mContext).remove("alertTypes");
        Common.getStorage(mContext).remove("misuses");
        Common.getStorage(mContext).remove("languages");
        Common.getStorage(mContext).remove("gender");
        Common.getStorage(mContext).remove("vehicleTypes");
        Common.getStorage(mContext).remove("levels");
        Common.getStorage(mContext).remove("video");
        Common.getStorage(mContext).remove("terms");
        Common.getStorage(mContext).remove("urlFacebook");
        Common.getStorage(mContext).remove("urlTwitter");
        Common.getStorage(mContext).remove("urlYoutube");
        Common.getStorage(mContext).remove("urlBlog");
        Common.getStorage(mContext).remove("urlUpdates");
        Common.getStorage(mContext).remove("PushToken");
        Common.getStorage(mContext).remove("stations_version");
        Common.getStorage(mContext).remove("stations_list");
    }

    //Metodo para cargar el idioma seleccionado
    private void loadLanguage() {
        // Normalises the locale to es_ES, en_EN or ca_ES. For example, "eu_ES" becomes es_ES and
        // "en_US" or "es_MX" become en_EN. A stored "lenguaje" preference still takes precedence
        // over this default.
        String lang = Locale.getDefault().toString();
        if (TextUtils.isEmpty(lang)) {
            lang = "es_ES";
        }
        if (!lang.equals("es_ES") && !lang.equals("en_EN") && !lang.equals("ca_ES")) {
            if (lang.contains("_ES")) {
                lang = "es_ES";
            } else {
                lang = "en_EN";
            }
        }
        String langStored = (String) Common.getValPrefs(this, "lenguaje", lang, 3);
        LanguageLoader.getInstance().initialize(mContext, langStored, R.raw.spanish);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
        // Pairs with the registration in onResume, so no broadcasts arrive while paused.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLangReceiver);
    }


    //Inicial activity
    @Override
    public void startMainActivity() {
        // Nothing happens while paused. Any exception while routing falls back to
        // checkRegisterFirst.
        if (!mIsPaused) {
            try {
                Bundle extras = new Bundle();
                if (Common.getStorage(mContext).getSerializable("storage_user", null) == null) {
                    // With no stored user, a missing "firstPark" is written as true, and a stored
                    // false is left alone.
                    if (Common.getStorage(mContext).getBoolean("firstPark", true)) {
                        Common.getStorage(mContext).putBoolean("firstPark", true);
                    }
                    // Each tutorial is shown at most once: "tuto2" or "tutoPremium" is switched
                    // off before screen 0 or 54 starts, with regMode carrying mFirst. After that,
                    // checkRegisterFirst is used.
                    if (mTuto) {
                        if (Common.getStorage(mContext).getBoolean("tuto2", true)) {
                            Common.getStorage(mContext).putBoolean("tuto2", false);
                            Bundle extra = new Bundle();
                            extra.putBoolean("regMode", mFirst);
                            FlowController.startActivity(this, 0, true, extra, false);
                        } else {
                            checkRegisterFirst();
                        }
                    } else if (mTutoP) {
                        if (Common.getStorage(mContext).getBoolean("tutoPremium", true)) {
                            Common.getStorage(mContext).putBoolean("tutoPremium", false);
                            Bundle extra = new Bundle();
                            extra.putBoolean("regMode", mFirst);
                            FlowController.startActivity(this, 54, true, extra, false);
                        } else {
                            checkRegisterFirst();
                        }
                    } else {
                        checkRegisterFirst();
                    }
                } else {
                    // With a stored user, the first-park state is cleared, and the notification
                    // type decides the route.
                    Common.getStorage(mContext).putBoolean("firstPark", false);
                    if (mNotifType != -1) {
                        if(mNotifType == 2) {
                            final Bundle extra = new Bundle();
                            extra.putInt("extraNotif", mNotifType);
                            extra.putInt("extraClass", mClassExtra);
                            extra.putInt("notifMine", mMine);

                            // Type 2 first fetches the services list and passes the response under
                            // "services" to screen 35. The response may be null, because it is not
                            // checked here.
                            RestConn r = new RestConn();
                            r.makeConnAsync(this, "ServicesService/GetServices", true,
                                    null, RespServices.class, new RestConn.ConnListener() {
                                        @Override
                                        public void onConnectionComplete(Object response) {
                                            RespServices resp = (RespServices) response;
                                            extra.putSerializable("services", resp);
                                            FlowController.startActivity(SplashActivity.this, 35, true, extra, false, false);

                                        }
                                    });
                        } else {
                            extras.putInt("extraNotif", mNotifType);
                            extras.putInt("extraClass", mClassExtra);
                            extras.putInt("notifMine", mMine);
                            extras.putParcelable("urlCoord", mUrlCoord);
                            FlowController.startActivity(this, 1, true, extras, false);
                        }
                    } else {
                        start();
                    }

                }
            } catch (Exception e1) {
                checkRegisterFirst();
            }
        }
    }

    /**
     * With the home flag, screen 1 gets extraNotif 2 and no coordinates; otherwise it gets
     * whatever mUrlCoord holds.
     */
    private void start() {
        Bundle extras = new Bundle();
        if (mHome) {
            Common.eventHome(this);
            extras.putInt("extraNotif", 2);
            FlowController.startActivity(this, 1, true, extras, false);
        } else {
            extras.putParcelable("urlCoord", mUrlCoord);
            FlowController.startActivity(this, 1, true, extras, false);
        }
    }

    private void checkRegisterFirst() {
        // When the version response asked for registration first, screen 4 starts; otherwise
        // start() decides.
        if (mFirst) {
            FlowController.startActivity(this, 4, true, null, false);
        } else {
            start();
        }
    }


    //skip de configuracion de servicios en ese caso
    @Override
    public void skipServicesConfiguration() {
        Common.logDebug("wazypark", "skipServicesConfiguration");
        // Both requests are asynchronous and are sent one after the other. Their listeners post
        // the controller messages that move the splash forward.
        prepareConn();
        makeDictConn();
    }

    /**
     * For OK, the server locale becomes the "lenguaje" preference, and the dictionary is saved and
     * loaded on a worker thread before message 65536. The other two codes only set mLastVersion
     * and send 65536. A null response or any other code sends nothing.
     */
    private RestConn.ConnListener mConnDListener = new RestConn.ConnListener() {
        @Override
        public void onConnectionComplete(Object response) {
            final RespDictionary resp = (RespDictionary) response;
            if (resp != null) {
                switch (resp.getStatus().getCode()) {
                    case "OK":
                        Common.putValPrefs(SplashActivity.this, "lenguaje", resp.getDictionary().getLocale(), 3);
                        // Saving and loading run off the main thread. Message 65536 is sent even
                        // when they throw, because the catch only logs.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LanguageLoader.getInstance().save(mContext, resp.getDictionary());
                                    LanguageLoader.getInstance().load(mContext, resp.getDictionary().getLocale());
                                } catch (Exception e) {
                                    Log.e("wazypark", e.toString());
                                }
                                mLastVersion = true;
                                mController.sendEmptyMessage(65536);
                            }
                        }).start();
                        break;
                    case "TIENES ULTIMA VERSION":
                        mLastVersion = true;
                        mController.sendEmptyMessage(65536);
                        break;
                    case "KO":
                        mLastVersion = true;
                        mController.sendEmptyMessage(65536);
                        break;

                }
            }
        }
    };

    private void makeDictConn() {
        RestConn r = new RestConn();
        // "0" is the parameter sent with GetCopysLanguages.
        r.makeConnAsync(SplashActivity.this, "ConfigurationService/GetCopysLanguages", false, "0",
                RespDictionary.class, mConnDListener);

    }

    private BroadcastReceiver mLangReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();

            try {
                // A successful language load asks for the dictionary again only while no answer
                // has arrived and the device was online at start. ACTION_LOAD_FAILED is received
                // but ignored.
                if (TextUtils.equals(action, LanguageLoader.ACTION_LOAD_SUCCESSFUL) && !mLastVersion &&
                        mIsConnected) {
                    makeDictConn();
                }


            } catch (Exception e) {
                Common.logError("error", "Error copys");
            }
        }
    };

    @Override
    public void configureServices() {
        Common.logDebug("wazypark", "configureServices");
        // Removes the stored user and sends only the version request; unlike
        // skipServicesConfiguration, there is no dictionary request.
        Common.getStorage(mContext).remove("storage_user");
        prepareConn();
    }

    @Override
    public void doOnRegistered(String registrationId) {
        Common.logDebug("PUSHWOOSH", "registered " + registrationId);
        // Successful push registration sends message 16, the same one the 6000 ms timer sends.
        mController.sendEmptyMessage(16);
    }

    @Override
    public void doOnRegisteredError(String errorId) {
        Common.logError("PUSHWOOSH", "registered_error " + errorId);
    }

    @Override
    public void doOnUnregistered(String registrationId) {
        Common.logDebug("PUSHWOOSH", "unregistered " + registrationId);
    }

    @Override
    public void doOnUnregisteredError(String errorId) {
        Common.logError("PUSHWOOSH", "unregistered_error " + errorId);
    }

    @Override
    public void doOnMessageReceive(String message) {
        Common.logDebug("PUSHWOOSH", "OnMessageReceive " + message);
        try {
            // The custom payload is a JSON string under "u". When it has r, g and b, the content
            // background is tinted, so r=255, g=0, b=0 gives red. Malformed JSON is ignored.
            JSONObject messageJson = new JSONObject(message);
            JSONObject customJson = new JSONObject(messageJson.getString("u"));
            if (customJson.has("r") && customJson.has("g") && customJson.has("b")) {
                int r = customJson.getInt("r");
                int g = customJson.getInt("g");
                int b = customJson.getInt("b");
                View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
                rootView.setBackgroundColor(Color.rgb(r, g, b));
            }
            if (customJson.has("id")) {
                Common.logDebug("PUSHWOOSH", messageJson.toString());
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent goes to PushFragment; checkValues only runs from onCreate, so it never
        // reads this intent.
        PushFragment.onNewIntent(this, intent);
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener listener = null;
        // Returns null for request codes other than the three handled here.
        switch (dialog.getRequestCode()) {
            case RQ_ALERT_CLOSE:
                listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                // The garage dialog is dismissed first if visible, then the
                                // activity finishes.
                                if(mDialogGarage != null && mDialogGarage.isVisible()) {
                                    mDialogGarage.dismiss();
                                }
                                finish();
                                break;
                        }
                    }
                };
                break;
            case RQ_UPDATE:
                listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                // Only the positive button opens the Play Store, but any click
                                // dismisses the update dialog.
                                Functions.intentPlayStore(mContext);
                                break;
                        }
                        mUpdateDialog.dismiss();
                    }
                };
                break;

            case RQ_ALERT_PARKING:
                listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                // The garage code must be read before "codeParking" is removed two
                                // lines later. The reservation is then cleared, and the current
                                // time is stored as "dateParking" in yyyy-MM-dd HH:mm:ss form,
                                // which the next online launch sends to ExitGS.
                                mDialogGarage = GarageDialog.get(
                                        Common.getStorage(mContext).getString("codeParking", ""),
                                        "", "", "", 2);
                                mDialogGarage.show(getSupportFragmentManager(), "");
                                Common.removeValPrefs(SplashActivity.this, "reserveParking");
                                Common.getStorage(mContext).remove("codeParking");
                                Calendar c = Calendar.getInstance();
                                Common.getStorage(mContext).putString("dateParking",
                                        Common.dateToString(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ComponentName serviceComponent = new ComponentName(SplashActivity.this, NetworkJobService.class);
                                    // Job 123 runs NetworkJobService once any network is
                                    // available, no sooner than 5 s and no later than 50 s. The
                                    // next startup's cancelAllJobs cancels it if it is still
                                    // pending.
                                    JobInfo.Builder builder = new JobInfo.Builder(123, serviceComponent);
                                    builder.setMinimumLatency(5000);
                                    builder.setOverrideDeadline(50000);
                                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                    JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                    jobScheduler.schedule(builder.build());
                                }
                                break;
                            case R.id.negative:
                                // Declining shows a no-network toast and closes the app. Both
                                // buttons dismiss the alert.
                                Common.toast(SplashActivity.this, getString(R.string.network_error_no_network), 1);
                                finish();
                                break;
                        }
                        dialog.dismiss();

                    }

                };
                break;
        }
        return listener;
    }

    private void prepareConn() {
        new DBHelper(this);
        RestConn r = new RestConn();
        r.makeConnAsync(SplashActivity.this, "ConfigurationService/GetVersion", false, null,
                RespVersion.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        final RespVersion versionData = (RespVersion) response;
                        // A null version response still sends 4096, so startup continues without
                        // setting the flags.
                        if (versionData == null) {
                            mController.sendEmptyMessage(4096);
                            return;
                        }
                        // Any country other than "IT" uses the Spanish-side fields. A tutorial
                        // value of 1 sets mTuto, 2 sets mTutoP.
                        if (Common.getValPrefs(SplashActivity.this.mContext, "country", "ES", 3).equals("IT")) {
                            if (versionData.getFirstIT() == 1) {
                                mFirst = true;
                                Common.getStorage(mContext).putBoolean("regFirst", mFirst);
                            }
                            if (versionData.getTutorialIt() == 1) {
                                mTuto = true;
                            }
                            if (versionData.getHomeIt() == 1) {
                                mHome = true;
                            }
                            if (versionData.getTutorialIt() == 2) {
                                mTutoP = true;
                            }
                        } else {
                            if (versionData.getFirst() == 1) {
                                mFirst = true;
                                Common.getStorage(mContext).putBoolean("regFirst", mFirst);
                            }
                            if (versionData.getTutorialEs() == 1) {
                                mTuto = true;
                            }
                            if (versionData.getHome() == 1) {
                                mHome = true;
                            }
                            if (versionData.getTutorialEs() == 2) {
                                mTutoP = true;
                            }
                        }

                        // When the server version compares greater than the built-in "4.0.2", the
                        // non-cancelable update dialog is shown once, guarded by isAdded, and 4096
                        // is not sent. When only lastVersion compares greater, a snackbar offers
                        // the update and 4096 follows 1000 ms later. Otherwise 4096 is sent at
                        // once. Both latter paths record "last_update".
                        if (versionData.getVersion() != null && Common.compareVersions(versionData.getVersion(), "4.0.2") > 0) {
                            if (!mUpdateDialog.isAdded()) {
                                mUpdateDialog.show(getSupportFragmentManager(), "");
                            }
                        } else {
                            if (Common.compareVersions(versionData.getLastVersion(), "4.0.2") > 0) {
                                Snackbar snack = Snackbar.make(mRel, LanguageLoader.getInstance().get(SplashActivity.this, R.string.v_new_version), Snackbar.LENGTH_LONG)
                                        .setActionTextColor(ContextCompat.getColor(SplashActivity.this, R.color.green))
                                        .setAction(LanguageLoader.getInstance().get(SplashActivity.this, R.string.v_update), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    Functions.intentPlayStore(mContext);
                                                } catch (Exception e) {
                                                    Common.logError("wazyError", "Error snackbar action");
                                                }
                                            }
                                        });
                                ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                                snack.show();
                                Common.putValPrefs(mContext, "last_update", System.currentTimeMillis(), 5);
                                mController.sendEmptyMessageDelayed(4096, 1000);
                            } else {
                                Common.putValPrefs(mContext, "last_update", System.currentTimeMillis(), 5);
                                mController.sendEmptyMessage(4096);
                            }
                        }


                    }
                });
        // Sent right after the request is queued, before its response can arrive.
        mController.sendEmptyMessage(16777216);
    }

    /**
     * Returns the index of the next '&' at or after start, or the string length when there is
     * none. For "a=1&b=2" with start 2 it returns 3, so the substring is "1".
     */
    private static int valueEnd(String dat, int start) {
        int end = dat.indexOf('&', start);
        return end < 0 ? dat.length() : end;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void cancelAllJobs() {
        try {
            JobScheduler tm = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            tm.cancelAll();
        } catch (Exception e) {
            Common.logError(e.toString());
        }
    }
}
