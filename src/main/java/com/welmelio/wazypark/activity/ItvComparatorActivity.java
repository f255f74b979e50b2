/*
 * Shows nearby vehicle-inspection stations by reading one device location, sending it with filter
 * choices to the "ServicesService/CompareITVs" REST service, and displaying the result in a list
 * or map fragment. A single request body, mBodyConn, is shared: radio groups, the address search
 * and the location fix each change it, and each then calls makeConn. The order of steps is
 * creation, the permission check, provider check, a last known or live fix, then the first
 * request. When permission is denied, providers are off or no fix arrives in time, the code offers
 * system settings and restarts the permission check when the user returns. The received items and
 * coordinates stay in fields so that switching between list and map rebuilds the fragment without
 * a new request.
 */
package com.welmelio.wazypark.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.framework.library.util.Functions;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterListAddressDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyComparatorItv;
import com.welmelio.wazypark.connection.response.RespITVComparator;
import com.welmelio.wazypark.fragment.ItvCompListFragment;
import com.welmelio.wazypark.fragment.ItvCompMapFragment;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.ITV;
import com.welmelio.wazypark.util.Common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the factory for both its alert dialogs and its address list dialog, returning their
 * listeners and adapter by request code.
 */
public class ItvComparatorActivity extends AbstractActivity implements AlertDialog.OnClickListenerDialogFactory, ListDialog.ListDialogFactory {

    /**
     * Request code of the address-choice ListDialog, matched in getAdapter and
     * getItemClickListener.
     */
    private static final int RQ_ADDRESS = 1;

    /**
     * Request codes for the runtime permission prompt, the app settings screen, and the location
     * dialog and location settings screen.
     */
    private static final int LOCATION_PERMISSION = 101;
    private static final int PERMISSION_RESULT = 102;
    private static final int RQ_TIMEOUT = 103;

    RadioGroup mRGroupType;
    RadioGroup mRGroupDistance;
    RadioGroup mRGroupOrder;
    RadioGroup mRgSelector;

    RadioButton m5km;
    RadioButton m15km;
    RadioButton m25km;
    RadioButton m50km;

    RadioButton mDistance;
    RadioButton mPrice;

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    private android.app.AlertDialog mLoadingDialog;

    /**
     * Device fix stored as float; the value 0 for both also means "no fix yet" to the timeout
     * runnable and the list/map selector.
     */
    private float mLatitude = 0;
    private float mLongitude = 0;

    /**
     * Request body shared by every control; each change mutates it in place, so the next makeConn
     * sends all current choices together.
     */
    private BodyComparatorItv mBodyConn;

    private AlertDialog mDialog;

    ScrollView mScroll;

    private Handler mHandlerLoc = new Handler();

    /**
     * Stations from the last status 1 response; null until then, which the list/map selector
     * checks before rebuilding.
     */
    private ArrayList<ITV> mItems;

    private View mContentView;

    EditText mEditSearch;
    private TextView mEmpty;

    /**
     * Address chosen through search, passed to the map fragment; null while the device position is
     * in use.
     */
    private Address mAddress;

    private void initViews() {
        mContentView = findViewById(R.id.container);
        mScroll = (ScrollView) findViewById(R.id.scroll);
        // One non-cancelable dialog is reused both when location providers are off and when the 20
        // second wait ends; its buttons come from getClickListener under RQ_TIMEOUT.
        mDialog = AlertDialog.get(getString(R.string.a_location_ko), RQ_TIMEOUT, 1).setPossitiveText(getString(R.string.s_title));
        mDialog.setCancelable(false);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        mEmpty = (TextView) findViewById(R.id.empty);
        try {
            // If the font asset cannot be loaded, the error is logged and the search box keeps its
            // default typeface.
            Typeface generalFont = Typeface.createFromAsset(getAssets(), "ArialNarrowBold.ttf");
            mEditSearch.setTypeface(generalFont);
        } catch (Exception e) {
            Common.logError("wazypark", "getActivity == null can't get assets");
        }
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retVal = false;
                // Only the keyboard's search action is consumed; any other action returns false so
                // the editor handles it normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    makeSearch();
                    retVal = true;
                }
                return retVal;
            }
        });

        mRgSelector = (RadioGroup) findViewById(R.id.rgSelector);
        mRgSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching needs both results and a nonzero fix; before the first response the
                // change is ignored, and makeConn later reads the checked button itself.
                if (mItems != null) {
                    switch (checkedId) {
                        case R.id.rb_list:
                            if ((mLatitude != 0) && (mLongitude != 0)) {
                                prepareList();
                            }
                            break;
                        case R.id.rb_map:
                            if ((mLatitude != 0) && (mLongitude != 0)) {
                                prepareMap();
                            }
                            break;
                    }
                }
            }
        });
        // Built with no content list; its adapter and item listener are supplied on demand through
        // getAdapter and getItemClickListener for RQ_ADDRESS.
        mDialogAddress = ListDialog.get(LanguageLoader.getInstance().get(this, R.string.search), null, RQ_ADDRESS, 1);

        mRGroupType = (RadioGroup) findViewById(R.id.rg_comp_type);
        mRGroupDistance = (RadioGroup) findViewById(R.id.rg_distance);
        mRGroupOrder = (RadioGroup) findViewById(R.id.rg_order);

        m5km = (RadioButton) findViewById(R.id.bt_5km);
        m15km = (RadioButton) findViewById(R.id.bt_15km);
        m25km = (RadioButton) findViewById(R.id.bt_25km);
        m50km = (RadioButton) findViewById(R.id.bt_50km);

        mDistance = (RadioButton) findViewById(R.id.bt_distance);
        mDistance.setText(LanguageLoader.getInstance().get(this, R.string.distance));
        mPrice = (RadioButton) findViewById(R.id.bt_price);
        mPrice.setText(LanguageLoader.getInstance().get(this, R.string.gas_price));

        // Each radius button turns its own label white and the others green, writes the radius in
        // kilometres as a string into the request, and fetches again, e.g. 15 km sends distance
        // "15".
        mRGroupDistance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    switch (checkedId) {
                        case R.id.bt_5km:
                            m5km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.white));
                            m15km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            m25km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            m50km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            mBodyConn.setDistance("5");
                            break;
                        case R.id.bt_15km:
                            m5km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            m15km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.white));
                            m25km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            m50km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            mBodyConn.setDistance("15");
                            break;
                        case R.id.bt_25km:
                            m5km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            m15km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            m25km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.white));
                            m50km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            mBodyConn.setDistance("25");
                            break;
                        case R.id.bt_50km:
                            m5km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            m15km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            m25km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            m50km.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.white));
                            mBodyConn.setDistance("50");
                            break;
                    }
                    // Every radius change also forces product type "1" before the request.
                    mBodyConn.setProductType("1");
                    makeConn();
                } catch (Exception e) {
                    Log.e("wazypark", e.toString());
                }
            }
        });

        // Restores the saved sort, "1" for price and "2" for distance, defaulting to price. This
        // runs before the order listener below is attached, so checking the saved button sends no
        // request before a location exists.
        String tipo = Common.getStorage(this).getString("orderParkingType", "1");
        switch (tipo) {
            case "1":
                mPrice.setChecked(true);
                mPrice.setTextColor(ContextCompat.getColor(this, R.color.white));
                mDistance.setTextColor(ContextCompat.getColor(this, R.color.green));
                break;
            case "2":
                mPrice.setTextColor(ContextCompat.getColor(this, R.color.green));
                mDistance.setChecked(true);
                mDistance.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
        }

        // Saves the new sort under the same key that workWithLocation reads, so the choice
        // survives later fixes and restarts, then fetches again.
        mRGroupOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    switch (checkedId) {
                        case R.id.bt_price:
                            Common.getStorage(ItvComparatorActivity.this).putString("orderParkingType", "1");
                            mPrice.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.white));
                            mDistance.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            mBodyConn.setOrder("1");
                            break;
                        case R.id.bt_distance:
                            Common.getStorage(ItvComparatorActivity.this).putString("orderParkingType", "2");
                            mPrice.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green));
                            mDistance.setTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.white));
                            mBodyConn.setOrder("2");
                            break;
                    }
                    makeConn();
                } catch (Exception e) {
                    Log.e("wazypark", e.toString());
                }
            }
        });
    }

    /**
     * Sends the current request body asynchronously and routes the reply. Status 0 shows a
     * connection alert; status 1 stores the stations and rebuilds whichever view the selector has
     * checked. A null response or any other status leaves the screen as it was.
     */
    private void makeConn() {
        RestConn r = new RestConn();
        r.makeConnAsync(this, "ServicesService/CompareITVs", true, mBodyConn, RespITVComparator.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespITVComparator r = (RespITVComparator) response;
                if (r != null) {
                    switch (r.getStatus()) {
                        case 0:
                            Common.showAlertSimple(ItvComparatorActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                            break;
                        case 1:
                            mItems = r.getItvs();
                            // The view is chosen from the selector at reply time, so a refresh
                            // keeps the user in list or map mode.
                            switch (mRgSelector.getCheckedRadioButtonId()) {
                                case R.id.rb_list:
                                    prepareList();
                                    break;
                                case R.id.rb_map:
                                    prepareMap();
                                    break;
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_itv_comparator);
        super.onCreate(savedInstanceState);
        // The body is created before initViews because the listeners registered there write into
        // it.
        mBodyConn = new BodyComparatorItv();
        initViews();

        Common.analytics(this, Events.EVENT_ITV_COMPARATOR, new ArrayMap<String, String>());

        // The "getting position" dialog stays up until workWithLocation, the timeout, or a denied
        // permission dismisses it.
        mLoadingDialog = LoadingDialog.get(this, R.string.getting_pos, R.raw.gps);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mBodyConn.setProductType("1");

        checkLocPermission();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkLocPermission() {
        // The prompt is shown only when neither fine nor coarse location is granted; with coarse
        // alone the flow goes straight on.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
        } else {
            workWithGrantedPermission();
        }
    }

    private void workWithGrantedPermission() {

        // When Common.checkLocationProviders fails, the settings dialog is shown at once and no
        // location is requested.
        if (Common.checkLocationProviders(this)) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A last known network fix is preferred over a GPS one, which is read only with fine
            // location. Live updates are requested only when neither provider has a cached fix,
            // which is also the only path that starts the 20 second timeout.
            if (mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                workWithLocation(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            } else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                workWithLocation(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            } else {
                mLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        workWithLocation(location);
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
                // Both providers (GPS only with fine location) are asked with minTime and
                // minDistance of 0, so the first update from either one is used. workWithLocation then removes the listener, so later
                // updates from either provider are dropped.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                // Starts the 20 second check; mRunnableLoc decides from the stored coordinates
                // whether a fix arrived.
                mHandlerLoc.postDelayed(mRunnableLoc, 20000);
            }
        } else
            mDialog.show(getSupportFragmentManager(), "");

    }

    /**
     * Runs 20 s after live updates start. With no fix (both coordinates still 0) it drops the
     * loading dialog and offers location settings; with a fix it only makes sure the loading
     * dialog is gone.
     */
    private Runnable mRunnableLoc = new Runnable() {
        @Override
        public void run() {
            if ((mLongitude == 0) && (mLatitude == 0)) {
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception e) {
                    Common.logError("Error Dialog", "Problems with dismissing");
                }
                try {
                    // Guards against adding the same dialog fragment twice; if showing still
                    // fails, a toast explains the missing location and the activity closes.
                    if (!mDialog.isAdded() && !mDialog.isVisible()) {
                        mDialog.show(getSupportFragmentManager(), null);
                    }
                } catch (Exception e) {
                    Common.toast(ItvComparatorActivity.this, getString(R.string.a_location_ko), Toast.LENGTH_LONG);
                    finish();
                }
            } else {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    try {
                        mLoadingDialog.dismiss();
                    } catch (Exception e) {
                        Common.logError("Location dialog", "Error dismissing dialog after 12 s");
                    }
                }
            }
        }
    };

    /**
     * Every new fix resets the request to the stored order, product "1" and 5 km before fetching,
     * so the order matches the checked radio button.
     */
    private void workWithLocation(Location location) {
        // Coordinates are narrowed to float, the type the request body setters take here.
        mLatitude = (float) location.getLatitude();
        mLongitude = (float) location.getLongitude();
        // A listener exists only on the live-update path; with a cached fix there is nothing to
        // remove.
        if (mLocationListener != null)
            mLocationManager.removeUpdates(mLocationListener);
        // The order is rebuilt from storage rather than from the radio group, so the request
        // always starts at 5 km even if another radius button is checked.
        mLoadingDialog.dismiss();
        mBodyConn.setxCoord(mLatitude);
        mBodyConn.setyCoord(mLongitude);
        mBodyConn.setOrder(Common.getStorage(this).getString("orderParkingType", "1"));
        mBodyConn.setProductType("1");
        mBodyConn.setDistance("5");
        makeConn();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the live listener is stopped here; nothing in this class re-requests updates on
        // resume.
        try {
            if (mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
        } catch (Exception e) {
            Common.logDebug("wazypark", e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // Either result, fine or coarse location, is enough to go on.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    workWithGrantedPermission();
                } else {
                    // On denial the loading dialog is closed and, after 100 ms, an indefinite
                    // snackbar offers the app details settings screen.
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar snack = Snackbar.make(mContentView, LanguageLoader.getInstance().get(ItvComparatorActivity.this, R.string.active_loc_permission), Snackbar.LENGTH_INDEFINITE).setActionTextColor(ContextCompat.getColor(ItvComparatorActivity.this, R.color.green)).setAction(LanguageLoader.getInstance().get(ItvComparatorActivity.this, R.string.active), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Opens this app's own settings page; returning from it
                                        // arrives as PERMISSION_RESULT in onActivityResult.
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(intent, PERMISSION_RESULT);
                                    } catch (Exception e) {
                                        Common.logError("wazyError", "Error snackbar action");
                                    }
                                }
                            });
                            ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                            snack.show();
                        }
                    }, 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from app settings the permission check runs again; back from location settings the
        // loading dialog is also shown again since the flow restarts from scratch.
        if (requestCode == PERMISSION_RESULT) {
            checkLocPermission();
        } else if (requestCode == RQ_TIMEOUT) {
            mLoadingDialog.show();
            checkLocPermission();
        }
    }

    /**
     * Returns button handlers for alert dialogs by request code; unknown codes get null.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            // This code is handled by AbstractActivity's own listener.
            case 1234512345:
                retVal = super.getClickListener(dialog);
                break;
            case RQ_TIMEOUT:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // Positive opens the system location settings with RQ_TIMEOUT, so
                            // coming back reruns the permission and location flow.
                            case R.id.possitive:
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, RQ_TIMEOUT);
                                break;
                            // Negative only closes the loading dialog, leaving the screen without
                            // a location.
                            case R.id.negative:
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                break;
                        }
                    }
                };
                break;
        }
        return retVal;
    }

    /**
     * Replaces the fragment with a list built from the stored stations and device position, making
     * the scroll area visible and showing the empty label when no station came back.
     */
    private void prepareList() {
        mScroll.setVisibility(View.VISIBLE);
        ItvCompListFragment listFragment = new ItvCompListFragment();
        Bundle args = new Bundle();
        args.putSerializable("itvList", mItems);
        // The position given is always the device fix, not a searched address.
        LatLng pos = new LatLng((double) mLatitude, (double) mLongitude);
        args.putParcelable("myPosition", pos);
        listFragment.setArguments(args);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        trans.replace(R.id.fragment_container, listFragment);
        trans.commit();
        if (mItems.isEmpty())
            mEmpty.setVisibility(View.VISIBLE);
        else
            mEmpty.setVisibility(View.GONE);
    }

    /**
     * Shows the loading dialog for 1.5 s while the map fragment is swapped in; the scroll area and
     * empty label are hidden in map mode.
     */
    private void prepareMap() {
        mLoadingDialog.show();
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception e) {
                    Log.e("wazypark", e.toString());
                }
            }
        }, 1500);
        mScroll.setVisibility(View.GONE);
        ItvCompMapFragment mapFragment = new ItvCompMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("itvList", mItems);
        LatLng position = new LatLng((double) mLatitude, (double) mLongitude);
        args.putParcelable("myPosition", position);
        // Null unless a search selected an address.
        args.putParcelable("address", mAddress);
        mapFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.fragment_container, mapFragment);
        transaction.commit();
         mEmpty.setVisibility(View.GONE);
    }

    /**
     * Handles taps on the clear and search icons by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_delete:
                // Clearing the search forgets the chosen address and sends the device coordinates
                // again.
                mEditSearch.setText("");
                mAddress = null;
                mBodyConn.setxCoord(mLatitude);
                mBodyConn.setyCoord(mLongitude);
                makeConn();
                break;
            case R.id.im_search:
                makeSearch();
                break;
        }
    }

    /**
     * Geocodes the typed text into up to 7 addresses. With several, e.g. 3, a choice dialog opens;
     * with exactly 1 it is used directly; with none or null an error alert is shown. The keyboard
     * is hidden in every case.
     */
    private void makeSearch() {
        Geocoder geo = new Geocoder(this);
        try {
            // Geocoder.getFromLocationName is synchronous, so this lookup runs on the thread that
            // called makeSearch.
            List<Address> list = geo.getFromLocationName(mEditSearch.getText().toString(), 7);
            mLoadingDialog.dismiss();
            if (list != null) {
                if (list.size() > 1) {
                    // getAdapter reads this list for RQ_ADDRESS, so it is stored before the dialog
                    // is shown.
                    mDirections = list;
                    if (!mDialogAddress.isAdded()) {
                        mDialogAddress.show(getSupportFragmentManager(), "");
                    }
                } else if (!list.isEmpty()) {
                    workWithSearchLocation(list.get(0));
                } else {
                    Common.showAlertSimple(this, R.string.error_search, getSupportFragmentManager(), 0);
                }
            } else {
                Common.showAlertSimple(this, R.string.error_search, getSupportFragmentManager(), 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Common.logError("Error", "Error dismissing dialog");
        }
        Functions.hideKeyBoard(this, mEditSearch);
    }

    private ListDialog mDialogAddress;

    private List<Address> mDirections;

    /**
     * Only the request coordinates move to the address; mLatitude and mLongitude keep the device
     * fix used as "myPosition" by both fragments.
     */
    private void workWithSearchLocation(Address address) {
        mAddress = address;
        mBodyConn.setxCoord((float) address.getLatitude());
        mBodyConn.setyCoord((float) address.getLongitude());
        makeConn();
    }

    /**
     * List dialogs get no button listener; taps on rows are handled through getItemClickListener.
     */
    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        return null;
    }

    /**
     * Builds the address rows from mDirections for RQ_ADDRESS; other request codes get null.
     */
    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_ADDRESS:
                retVal = new AdapterListAddressDialog(this, mDirections);
                break;
        }
        return retVal;
    }

    /**
     * Reads the tapped row's Address from the list and searches from it.
     */
    private AdapterView.OnItemClickListener mAddressItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1,
                                int arg2, long arg3) {
            ListView list = (ListView) arg0;
            Address address = (Address) list.getItemAtPosition(arg2);
            workWithSearchLocation(address);
        }
    };

    /**
     * Supplies the row listener only for the address dialog; other codes get null.
     */
    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_ADDRESS:
                retVal = mAddressItemListener;
                break;
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is set again on each resume through LanguageLoader.
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.itv_title)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        int id = item.getItemId();

        switch (id) {
            // Refresh resends the current body unchanged, keeping search address, radius and
            // order.
            case R.id.refresh:
                try {
                    makeConn();
                } catch (Exception e) {
                    Log.e("wazypark", e.toString());
                }
                // Returns false even after handling the refresh item.
                retVal = false;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }
}
