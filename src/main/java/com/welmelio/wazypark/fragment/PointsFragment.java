/*
 * Shows a points screen with three modes chosen by a radio group: a featured campaign list, places
 * near the user and a search view, each placed as a child fragment in one container. When the view
 * is created it sets up the toolbar and sends an async request for campaigns; the response fills
 * mItems and mLang and reveals the radio group. Near mode shows a loading dialog, checks or
 * requests location permission, listens to the network and GPS providers, and posts a 20 s
 * runnable that handles the no-fix case. The coordinates, mCase, mItems and mLang are shared
 * between the listeners and the methods that build each child fragment.
 */
package com.welmelio.wazypark.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespListadoCampaign;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.Campaign;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.Locale;

public class PointsFragment extends Fragment implements AlertDialog.OnClickListenerDialogFactory, View.OnClickListener
{
    /**
     * Request codes: LOCATION_PERMISSION is for the permission prompt, PERMISSION_RESULT for
     * returning from app settings, and RQ_TIMEOUT is both the alert's request code and the result
     * code for returning from location settings.
     */
    private static final int LOCATION_PERMISSION = 101;
    private static final int PERMISSION_RESULT = 102;
    private static final int RQ_TIMEOUT = 103;
    RadioButton mMe;
    RadioButton mNear;
    RadioButton mSearch;
    RadioGroup mRgSel;
    private ArrayList<Campaign> mItems;
    /**
     * A value of 0 in both coordinates means "no fix yet" to mRunnableLoc, so a real fix at
     * exactly 0,0 is treated the same as no fix.
     */
    private float mLatitude = 0;
    private float mLongitude = 0;
    /**
     * 1 after featured is chosen and 2 after search; near mode leaves it unchanged, and
     * prepareNear reads it to pick the slide direction.
     */
    private int mCase = 1;
    private View mContentView;
    private String mLang;
    DrawerLayout mDrawerLayout;
    private AlertDialog mDialog;
    private android.app.AlertDialog mLoadingDialog;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private Handler mHandlerLoc = new Handler();
    ImageButton mHome;
    /**
     * Runs 20 s after location updates are requested and either reports that no fix arrived or
     * closes a loading dialog that is still open.
     */
    private Runnable mRunnableLoc = new Runnable()
    {
        @Override
        public void run()
        {
            // getChildFragmentManager and getString need an attached fragment, so the check skips
            // everything once the fragment has been removed.
            if (!isAdded())
            {
                return;
            }
            // No fix yet: the spinner is closed and the location alert is shown instead; if
            // showing it throws, a toast gives the same message.
            if (mLongitude == 0 && mLatitude == 0)
            {
                try
                {
                    mLoadingDialog.dismiss();
                }
                catch (Exception e)
                {
                    Common.logError("Error Dialog", "Problems with dismissing");
                }

                try
                {
                    // Stops the same dialog instance from being shown a second time when several
                    // timeouts fire.
                    if (!mDialog.isAdded() && !mDialog.isVisible())
                    {
                        mDialog.show(getChildFragmentManager(), null);
                    }
                }
                catch (Exception e)
                {
                    Common.toast(getActivity(), getString(R.string.a_location_ko), Toast.LENGTH_LONG);
                }
            }
            else if (mLoadingDialog != null && mLoadingDialog.isShowing())
            {
                try
                {
                    mLoadingDialog.dismiss();
                }
                catch (Exception e)
                {
                    Common.logError("Location dialog", "Error dismissing dialog after 12 s");
                }
            }
        }
    };
    private RestConn.ConnListener mConnListener = new RestConn.ConnListener()
    {
        @Override
        public void onConnectionComplete(Object response)
        {
            RespListadoCampaign resp = (RespListadoCampaign) response;

            // The campaigns are used only when the status is 1, and only while an activity is
            // still attached, because the reply can arrive after the fragment is detached.
            if (resp != null && resp.getStatus() == 1 && getActivity() != null)
            {
                // The stored user's language comes first; without a stored user the device locale
                // string is used, for example "fr_FR".
                User user = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                if (user == null)
                {
                    mLang = Locale.getDefault().toString();
                }
                else
                {
                    mLang = user.getLanguage();
                }

                if (TextUtils.isEmpty(mLang))
                {
                    mLang = "es_ES";
                }

                // Any language outside the four supported is mapped: "eu_ES" contains "_ES" and
                // becomes "es_ES", while "fr_FR" or "es_MX" becomes "en_EN".
                if (!mLang.equals("es_ES") && !mLang.equals("en_EN") && !mLang.equals("ca_ES") && !mLang.equals("it_IT"))
                {
                    if (mLang.contains("_ES"))
                        mLang = "es_ES";
                    else
                        mLang = "en_EN";
                }
                // Kept for the featured case, which passes this list to prepareList each time it
                // is chosen.
                mItems = resp.getCampaigns();

                mRgSel.setVisibility(View.VISIBLE);

                // Checking featured through the group runs the group listener's featured case when
                // the selection changes, and that case builds the list.
                mMe.setChecked(true);
                mMe.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                mNear.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                mSearch.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The container is not attached here; the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_points, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The cast needs a MainActivity host; an open drawer is closed so the points screen is not
        // hidden behind it.
        mDrawerLayout = ((MainActivity) getActivity()).getDrawer();
        if (mDrawerLayout != null)
        {
            if (mDrawerLayout.isDrawerOpen(Gravity.START))
            {
                mDrawerLayout.closeDrawers();
            }
        }
        // Each call to initViews also sends its own GetCampaigns request and sets the group
        // listener again.
        initViews(view);
        if (getActivity() != null)
        {
            // Locks the screen to portrait while this fragment is shown.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initViews(view);
        Common.analytics(getActivity(), Events.EVENT_PUNTOS_LISTADO_EMPRESA, new ArrayMap<>());

        // Created after initViews, so it exists before any Near tap or timeout uses it; it can't
        // be cancelled, so only code closes it.
        mLoadingDialog = LoadingDialog.get(getActivity(), R.string.getting_pos, R.raw.gps);
        mLoadingDialog.setCancelable(false);
    }

    /**
     * Wires the toolbar buttons, localises the radio labels, builds the location alert and sends
     * the campaign request with a density suffix for the images.
     */
    private void initViews(View v)
    {
        mContentView = v.findViewById(R.id.container_p);
        ((MainActivity) getActivity()).showToolBar();
        Toolbar toolBar = ((MainActivity) getActivity()).getToolBar();
        mHome = (ImageButton) toolBar.findViewById(R.id.home_bt);
        mHome.setOnClickListener(this);
        mHome.setVisibility(View.VISIBLE);
        TextView title = (TextView) toolBar.findViewById(R.id.title);
        title.setText(LanguageLoader.getInstance().get(getString(R.string.menu_points)));
        ImageButton info = (ImageButton) toolBar.findViewById(R.id.info_points);
        info.setVisibility(View.VISIBLE);
        info.setOnClickListener(this);
        // Non-cancellable alert tagged RQ_TIMEOUT; getClickListener returns the button handler for
        // dialogs with this request code.
        mDialog = AlertDialog.get(getString(R.string.a_location_ko), RQ_TIMEOUT, 1)
                .setPossitiveText(getString(R.string.s_title));
        mDialog.setCancelable(false);

        mRgSel = (RadioGroup) v.findViewById(R.id.rg_buttons);
        mMe = (RadioButton) v.findViewById(R.id.bt_featured);
        mMe.setText(LanguageLoader.getInstance().get(getString(R.string.points_featured)));
        mNear = (RadioButton) v.findViewById(R.id.bt_near);
        mNear.setText(LanguageLoader.getInstance().get(getString(R.string.points_near)));
        mSearch = (RadioButton) v.findViewById(R.id.bt_search);
        mSearch.setText(LanguageLoader.getInstance().get(getString(R.string.points_search)));

        // Image density suffix requested from the server
        ArrayList<String> params = new ArrayList<>();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 480 dpi screen (DENSITY_XXHIGH) sends "xxh"; XXXHIGH sends "xxh" as well, and
        // any density not listed, such as 420 or 560, falls back to "xh".
        switch (metrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_MEDIUM:
                params.add("m");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                params.add("h");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                params.add("xh");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                params.add("xxh");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                params.add("xxh");
                break;
            default:
                params.add("xh");
        }
        params.add("0");
        RestConn r = new RestConn();
        // Returns at once; the parsed RespListadoCampaign is delivered to mConnListener.
        r.makeConnAsync(getActivity(), "CampaignService/GetCampaigns", true, params, RespListadoCampaign.class, mConnListener);
        mRgSel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each case checks its own button and sets its text white and the other two green,
                // then swaps the child fragment.
                switch (checkedId)
                {
                    case R.id.bt_featured:
                        mMe.setChecked(true);
                        mMe.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        mNear.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        mSearch.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        prepareList(mItems, mLang);

                        mCase = 1;
                        break;
                    case R.id.bt_near:
                        // The spinner is shown before the permission check; the location fix, the
                        // permission denial, the alert buttons or the timeout runnable close it.
                        mLoadingDialog.show();
                        checkLocPermission();
                        mMe.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        mNear.setChecked(true);
                        mNear.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        mSearch.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));

                        break;
                    case R.id.bt_search:
                        mMe.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        mNear.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        mSearch.setChecked(true);
                        mSearch.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        // Search leaves the coordinates alone and sets mCase to 2, so a later near
                        // view slides in from the left.
                        prepareSearch();
                        mCase = 2;
                        break;
                }
            }
        });
    }

    /**
     * Either location permission is enough; both are requested only when neither has been granted,
     * and the answer arrives in onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void checkLocPermission()
    {
        // Se comprueban los permisos
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);

        }
        else
        {
            workWithGrantedPermission();
        }
    }

    private void workWithGrantedPermission()
    {
        // If the location providers check fails, no updates are requested and the location alert
        // is shown instead.
        if (Common.checkLocationProviders(getActivity()))
        {
            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // The earlier listener is removed so that repeated Near taps don't leave several
            // listeners each building a near view.
            if (mLocationListener != null)
            {
                mLocationManager.removeUpdates(mLocationListener);
            }

            // Define a listener that responds to location updates
            mLocationListener = new LocationListener()
            {
                // The first fix from either provider wins: it stores the coordinates, stops all
                // updates for this listener, closes the spinner and builds the near view.
                public void onLocationChanged(Location location)
                {
                    // Called when a new location is found by a location provider.
                    mLatitude = (float) location.getLatitude();
                    mLongitude = (float) location.getLongitude();
                    if (mLocationListener != null)
                    {
                        mLocationManager.removeUpdates(mLocationListener);
                    }
                    mLoadingDialog.dismiss();
                    prepareNear(mLatitude, mLongitude);
                }

                public void onStatusChanged(String provider, int status, Bundle extras)
                {
                }

                public void onProviderEnabled(String provider)
                {
                }

                public void onProviderDisabled(String provider)
                {
                }
            };
            // Register the listener with the Location Manager to receive location updates
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);

            // Each call posts another timeout without removing earlier ones; after a fix they find
            // nonzero coordinates and only close the spinner if it is still open.
            mHandlerLoc.postDelayed(mRunnableLoc, 20000);
        }
        else
        {
            try
            {
                // Providers are off, so the alert offers the location settings screen; a failure
                // to show it is logged.
                mDialog.show(getChildFragmentManager(), "");
            }
            catch (Exception e)
            {
                Common.logError(e.toString());
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Updates stop when the fragment pauses; a listener is only ever set after
        // mLocationManager, so the removal has a manager to work on.
        try
        {
            if (mLocationListener != null)
            {
                mLocationManager.removeUpdates(mLocationListener);
            }
        }
        catch (Exception e)
        {
            Common.logDebug("wazypark", e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case LOCATION_PERMISSION:
                // Either result, fine or coarse location, is enough. An empty array counts as a
                // denial.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)))
                {
                    // Si el usuario concede el permiso, se llama al listener
                    workWithGrantedPermission();
                }
                else
                {
                    // Permiso denegado:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.dismiss();
                    }
                    // The Snackbar is posted 100 ms later rather than built inside the permission
                    // callback.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The indefinite Snackbar stays until its action is used; the action
                            // opens this app's details settings, and the return is handled under
                            // PERMISSION_RESULT.
                            Snackbar snack = Snackbar.make(mContentView, LanguageLoader.getInstance().get(getActivity(), R.string.active_loc_permission), Snackbar.LENGTH_INDEFINITE)
                                    .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.green))
                                    .setAction(LanguageLoader.getInstance().get(getActivity(), R.string.active), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getActivity().getPackageName(), null));
                                        startActivityForResult(intent, PERMISSION_RESULT);
                                    }
                                    catch (Exception e)
                                    {
                                        Common.logError("wazyError", "Error snackbar action");
                                    }
                                }
                            });

                            // Finds the design library's Snackbar text view and forces its colour
                            // to white.
                            TextView tvData = (TextView) snack.getView().findViewById(R.id.snackbar_text);
                            tvData.setTextColor(Color.WHITE);

                            snack.show();
                        }
                    }, 100);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // After app settings the permissions are checked again without showing the spinner again;
        // after location settings the spinner is shown first because the alert's click closed it.
        if (requestCode == PERMISSION_RESULT)
        {
            checkLocPermission();
        }
        else if (requestCode == RQ_TIMEOUT)
        {
            mLoadingDialog.show();
            checkLocPermission();
        }
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog)
    {
        // Returns null for any request code not handled below.
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode())
        {
            case RQ_TIMEOUT:
                retVal = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Any button closes the spinner; only the positive button opens the
                        // location source settings, whose result comes back as RQ_TIMEOUT in
                        // onActivityResult.
                        if (mLoadingDialog != null && mLoadingDialog.isShowing())
                        {
                            mLoadingDialog.dismiss();
                        }
                        switch (v.getId())
                        {
                            case R.id.possitive:
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, RQ_TIMEOUT);
                                break;
                        }
                    }
                };
                break;
            case 1234512345:
                // Dialogs with this request code get their click handling from the host
                // MainActivity.
                retVal = ((MainActivity) getActivity()).getClickListener(dialog);
                break;
        }
        return retVal;
    }

    /**
     * Replaces the container with a list built from the given campaigns and language, sliding in
     * from the left; the items may be null if the campaign reply hasn't arrived.
     */
    private void prepareList(ArrayList<Campaign> items, String lang)
    {
        PointsListFragment listFragment = new PointsListFragment();
        Bundle e = new Bundle();
        e.putSerializable("pointsList", items);
        e.putString("lenguaje", lang);
        listFragment.setArguments(e);
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        trans.replace(R.id.fragment_container, listFragment);
        trans.commit();
    }

    /**
     * Latitude is stored under "coordX" and longitude under "coordY". Example: with mCase 1
     * (coming from featured) the view slides in from the right, and with mCase 2 (coming from
     * search) from the left.
     */
    private void prepareNear(float latitude, float longitude)
    {
        PointsNearFragment nearFragment = new PointsNearFragment();
        Bundle e = new Bundle();
        e.putFloat("coordX", latitude);
        e.putFloat("coordY", longitude);
        nearFragment.setArguments(e);
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        if (mCase == 1)
            trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        else
            trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        trans.replace(R.id.fragment_container, nearFragment);
        trans.commit();
    }

    /**
     * The search view takes no arguments and always slides in from the right.
     */
    private void prepareSearch()
    {
        PointsSearchFragment searchFragment = new PointsSearchFragment();
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        trans.replace(R.id.fragment_container, searchFragment);
        trans.commit();
    }

    @Override
    public void onClick(View v)
    {
        // Each toolbar button logs its own analytics event, then asks FlowController to start an
        // activity by number: 35 for home and 5 for info.
        switch (v.getId())
        {
            case R.id.home_bt:
                Common.analytics(getActivity(), Events.EVENT_HOME_CLICK, new ArrayMap<>());
                FlowController.startActivity(getActivity(), 35, true, null, false);
                break;
            case R.id.info_points:
                Common.analytics(getActivity(), Events.EVENT_PUNTOS_INFO, new ArrayMap<>());
                FlowController.startActivity(getActivity(), 5, false, null, false);
                break;
        }
    }
}
