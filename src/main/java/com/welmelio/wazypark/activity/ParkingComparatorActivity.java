/*
 * Shows parking sites near a position as a list or a map, fetched from the CompareParkings service
 * with filters chosen in three radio groups. Unless launched with the "garage" extra, it first
 * gets a location: it checks permission, uses a last-known network or GPS fix or listens for live
 * updates, and after 20 seconds without a fix offers the location alert. workWithLocation, the
 * filter listeners, the address search and the refresh menu all change the shared mBodyConn and
 * call makeConn, whose response replaces mItems and redraws whichever view the rb_list/rb_map
 * selector has checked. Filter choices persist in storage under three keys, so they restore the
 * checked buttons at startup and refill the request body once a fix arrives.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.framework.library.util.Functions;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterListAddressDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyComparatorParking;
import com.welmelio.wazypark.connection.response.RespParkingComparator;
import com.welmelio.wazypark.fragment.ParkingCompListFragment;
import com.welmelio.wazypark.fragment.ParkingCompMapFragment;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.ParkingSite;
import com.welmelio.wazypark.util.Common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the factory for its own dialogs: the location alert asks it for button listeners, and
 * the address ListDialog asks it for an adapter and item listener, each chosen by the dialog's
 * request code.
 */
public class ParkingComparatorActivity extends AbstractActivity implements AlertDialog.OnClickListenerDialogFactory, ListDialog
        .ListDialogFactory
{

    /**
     * Request code of the runtime location permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION = 101;
    /**
     * Request code for returning from the app details settings page; onActivityResult then checks
     * permission again.
     */
    private static final int PERMISSION_RESULT = 102;
    /**
     * Serves twice: as the location alert's request code in getClickListener and as the request
     * code of the location settings screen, whose return triggers a new location attempt.
     */
    private static final int RQ_TIMEOUT = 103;
    /**
     * getAdapter and getItemClickListener answer only dialogs whose request code equals this
     * value.
     */
    private static final int RQ_ADDRESS = 1;

    RadioButton mNow, mLater, m1km, m2km, m5Km, m10km, mDistance, mPrice;
    RadioGroup mRgSelector, mRGroupType, mRGroupDistance, mRGroupOrder;
    EditText mEditSearch;
    LinearLayout mScroll;
    private View mContentView;
    /**
     * Device fix; the pair 0,0 means no fix has arrived yet, which mRunnableLoc, onResume and the
     * selector listener all test.
     */
    private float mLatitude = 0, mLongitude = 0;
    private LocationListener mLocationListener;
    private LocationManager mLocationManager;
    private android.app.AlertDialog mLoadingDialog;
    /**
     * Sites currently shown; null until a response or the garage extras arrive, and while null the
     * list/map selector ignores taps.
     */
    private ArrayList<ParkingSite> mItems;
    private TextView mEmpty;
    private AlertDialog mDialog;
    /**
     * A single request body reused by every makeConn; each filter listener changes one field, so
     * the next request keeps the other fields as they were last set.
     */
    private BodyComparatorParking mBodyConn;
    /**
     * Address picked by the search, handed to the map fragment; search_delete sets it back to
     * null.
     */
    private Address mAddress;
    private ListDialog mDialogAddress;
    /**
     * Geocoder results kept when more than one matched, so getAdapter can build the address
     * dialog's list from them.
     */
    private List<Address> mDirections;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_parking_comparator);
        super.onCreate(savedInstanceState);
        mBodyConn = new BodyComparatorParking();
        initViews();
        //Analytics
        Common.analytics(this, Events.EVENT_PARKING_COMPARATOR, new ArrayMap<>());
        // Without the garage flag the activity locates the device and fetches sites; with it the
        // sites come ready in the intent, the filter header is hidden and no request is sent at
        // startup.
        if(!getIntent().getExtras().getBoolean("garage", false))
        {
            mLoadingDialog.show();
            checkLocPermission();
        }
        else
        {
            mScroll.setVisibility(View.GONE);
            try
            {
                // Unchecked cast of the serializable extra; any exception here or in prepareList
                // is only logged.
                mItems = (ArrayList<ParkingSite>) getIntent().getExtras().getSerializable("garageItems");
                prepareList();
            }
            catch (Exception e)
            {
                Common.logError(e.toString());
            }
        }
    }

    private void initViews()
    {
        // Not cancelable, so it stays up while waiting for a fix until workWithLocation,
        // mRunnableLoc, a permission denial or the alert buttons dismiss it.
        mLoadingDialog = LoadingDialog.get(this, R.string.getting_pos, R.raw.gps);
        mLoadingDialog.setCancelable(false);
        mContentView = findViewById(R.id.container);
        mScroll = (LinearLayout) findViewById(R.id.header_filter);
        // Alert shown when location providers are off or when no fix arrives in time; its
        // RQ_TIMEOUT request code picks its listener in getClickListener.
        mDialog = AlertDialog.get(getString(R.string.a_location_ko), RQ_TIMEOUT, 1).setPossitiveText(getString(R.string
                .s_title));
        mDialog.setCancelable(false);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        mEmpty = (TextView) findViewById(R.id.empty);
        try
        {
            // A missing font asset is only logged and the field keeps its default typeface.
            Typeface generalFont = Typeface.createFromAsset(getAssets(), "ArialNarrowBold.ttf");
            mEditSearch.setTypeface(generalFont);
        }
        catch (Exception e)
        {
            Common.logError("wazypark", "getActivity == null can't get assets");
        }
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard search action is consumed; returning false for other actions
                // leaves their default handling in place.
                boolean retVal = false;
                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_SEARCH:
                        makeSearch();
                        retVal = true;
                        break;
                    default:
                        break;
                }
                return retVal;
            }
        });
        mRgSelector = (RadioGroup) findViewById(R.id.rgSelector);
        mRgSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Switching views needs loaded items and a usable position; the "myPosition" extra
                // takes precedence over the device fix.
                if(mItems != null)
                {
                    LatLng pos;
                    if (getIntent().getExtras().getParcelable("myPosition") != null)
                    {
                        pos = getIntent().getExtras().getParcelable("myPosition");
                    }
                    else
                    {
                        pos = new LatLng(mLatitude, mLongitude);
                    }
                    // Both coordinates must be non-zero: with no extra and no fix yet the position
                    // is 0,0 and taps on the selector do nothing.
                    if(pos != null && pos.latitude != 0 && pos.longitude != 0)
                    {
                        switch (checkedId)
                        {
                            case R.id.rb_list:
                                prepareList();
                                break;
                            case R.id.rb_map:
                                prepareMap();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // Created once and reused for every search that yields several addresses.
        mDialogAddress = ListDialog.get(LanguageLoader.getInstance().get(this, R.string.search), null, 1, 1);
        mRGroupType = (RadioGroup) findViewById(R.id.rg_comp_type);
        mRGroupDistance = (RadioGroup) findViewById(R.id.rg_distance);
        mRGroupOrder = (RadioGroup) findViewById(R.id.rg_order);
        mNow = (RadioButton) findViewById(R.id.bt_now);
        mLater = (RadioButton) findViewById(R.id.bt_later);
        mNow.setText(LanguageLoader.getInstance().get(this, R.string.parking_now));
        mLater.setText(LanguageLoader.getInstance().get(this, R.string.parking_later));
        m1km = (RadioButton) findViewById(R.id.bt_1km);
        m2km = (RadioButton) findViewById(R.id.bt_2km);
        m5Km = (RadioButton) findViewById(R.id.bt_5km);
        m10km = (RadioButton) findViewById(R.id.bt_10km);
        mDistance = (RadioButton) findViewById(R.id.bt_distance);
        mDistance.setText(LanguageLoader.getInstance().get(this, R.string.distance));
        mPrice = (RadioButton) findViewById(R.id.bt_price);
        mPrice.setText(LanguageLoader.getInstance().get(this, R.string.gas_price));
        // Restores the saved type, default "1" (now). The checked button gets white text and the
        // other green; this runs before the listener below is attached, so restoring sends no
        // request. Case "2" ends in the default branch, which only breaks.
        switch (Common.getStorage(this).getString("parkingCompType", "1"))
        {
            case "1":
                mNow.setChecked(true);
                mNow.setTextColor(ContextCompat.getColor(this, R.color.white));
                mLater.setTextColor(ContextCompat.getColor(this, R.color.green));
                break;
            case "2":
                mNow.setTextColor(ContextCompat.getColor(this, R.color.green));
                mLater.setChecked(true);
                mLater.setTextColor(ContextCompat.getColor(this, R.color.white));
            default:
                break;
        }
        // Each change saves the choice, recolors both buttons, writes the type into mBodyConn and
        // resends the request.
        mRGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                try
                {
                    switch (checkedId)
                    {
                        case R.id.bt_now:
                            Common.getStorage(ParkingComparatorActivity.this).putString("parkingCompType", "1");
                            mNow.setChecked(true);
                            mNow.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.white));
                            mLater.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            mBodyConn.setCompType("1");
                            break;
                        case R.id.bt_later:
                            Common.getStorage(ParkingComparatorActivity.this).putString("parkingCompType", "2");
                            mNow.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            mLater.setChecked(true);
                            mLater.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.white));
                            mBodyConn.setCompType("2");
                            break;
                    }
                    // Sent after every change, with distance, order and coordinates as last set in
                    // mBodyConn.
                    makeConn();
                }
                catch (Exception e)
                {
                    Common.logError(e.toString());
                }
            }
        });
        // The stored distance string is the same one sent to the service ("1", "2", "5" or "10");
        // for example stored "5" checks m5Km and turns the other three green. Any other value
        // checks nothing.
        switch (Common.getStorage(this).getString("distParkingType", "1"))
        {
            case "1":
                m1km.setChecked(true);
                m1km.setTextColor(ContextCompat.getColor(this, R.color.white));
                m2km.setTextColor(ContextCompat.getColor(this, R.color.green));
                m5Km.setTextColor(ContextCompat.getColor(this, R.color.green));
                m10km.setTextColor(ContextCompat.getColor(this, R.color.green));
                break;
            case "2":
                m1km.setTextColor(ContextCompat.getColor(this, R.color.green));
                m2km.setChecked(true);
                m2km.setTextColor(ContextCompat.getColor(this, R.color.white));
                m5Km.setTextColor(ContextCompat.getColor(this, R.color.green));
                m10km.setTextColor(ContextCompat.getColor(this, R.color.green));
                break;
            case "5":
                m1km.setTextColor(ContextCompat.getColor(this, R.color.green));
                m2km.setTextColor(ContextCompat.getColor(this, R.color.green));
                m5Km.setChecked(true);
                m5Km.setTextColor(ContextCompat.getColor(this, R.color.white));
                m10km.setTextColor(ContextCompat.getColor(this, R.color.green));
                break;
            case "10":
                m1km.setTextColor(ContextCompat.getColor(this, R.color.green));
                m2km.setTextColor(ContextCompat.getColor(this, R.color.green));
                m5Km.setTextColor(ContextCompat.getColor(this, R.color.green));
                m10km.setChecked(true);
                m10km.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            default:
                break;
        }
        // Same pattern as the type group; an unmatched id skips the update but still reaches
        // makeConn.
        mRGroupDistance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                try
                {
                    switch (checkedId)
                    {
                        case R.id.bt_1km:
                            Common.getStorage(ParkingComparatorActivity.this).putString("distParkingType", "1");
                            m1km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.white));
                            m2km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            m5Km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            m10km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            mBodyConn.setDistance("1");
                            break;
                        case R.id.bt_2km:
                            Common.getStorage(ParkingComparatorActivity.this).putString("distParkingType", "2");
                            m1km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            m2km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.white));
                            m5Km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            m10km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            mBodyConn.setDistance("2");
                            break;
                        case R.id.bt_5km:
                            Common.getStorage(ParkingComparatorActivity.this).putString("distParkingType", "5");
                            m1km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            m2km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            m5Km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.white));
                            m10km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            mBodyConn.setDistance("5");
                            break;
                        case R.id.bt_10km:
                            Common.getStorage(ParkingComparatorActivity.this).putString("distParkingType", "10");
                            m1km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            m2km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            m5Km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            m10km.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.white));
                            mBodyConn.setDistance("10");
                            break;
                        default:
                            break;
                    }
                    makeConn();
                }
                catch (Exception e)
                {
                    Common.logError(e.toString());
                }
            }
        });
        // Order "1" sorts by price and "2" by distance, as written into the body by the listener
        // below.
        switch (Common.getStorage(this).getString("orderParkingType", "1"))
        {
            case "1":
                mPrice.setChecked(true);
                mPrice.setTextColor(ContextCompat.getColor(this, R.color.white));
                mDistance.setTextColor(ContextCompat.getColor(this, R.color.green));
                break;
            case "2":
                mPrice.setTextColor(ContextCompat.getColor(this, R.color.green));
                mDistance.setChecked(true);
                mDistance.setTextColor(ContextCompat.getColor(this, R.color.white));
            default:
                break;
        }
        // Saves the order choice, recolors the pair, updates mBodyConn and resends.
        mRGroupOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                try
                {
                    switch (checkedId)
                    {
                        case R.id.bt_price:
                            Common.getStorage(ParkingComparatorActivity.this).putString("orderParkingType", "1");
                            mPrice.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.white));
                            mDistance.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            mBodyConn.setOrder("1");
                            break;
                        case R.id.bt_distance:
                            Common.getStorage(ParkingComparatorActivity.this).putString("orderParkingType", "2");
                            mPrice.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.green));
                            mDistance.setTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R.color.white));
                            mBodyConn.setOrder("2");
                            break;
                        default:
                            break;
                    }
                    makeConn();
                }
                catch (Exception e)
                {
                    Common.logError(e.toString());
                }
            }
        });
    }

    /**
     * Posts mBodyConn asynchronously and parses the reply into RespParkingComparator. Status 0
     * shows a connection error alert; status 1 replaces mItems and rebuilds the currently selected
     * view; a null reply or any other status changes nothing.
     */
    private void makeConn()
    {
        RestConn r = new RestConn();
        r.makeConnAsync(this, "ServicesService/CompareParkings", true, mBodyConn, RespParkingComparator.class, new RestConn
                .ConnListener()
        {
            @Override
            public void onConnectionComplete(Object response)
            {
                RespParkingComparator r = (RespParkingComparator) response;
                if (r != null)
                {
                    switch (r.getStatus())
                    {
                        case 0:
                            AlertDialog.get(getString(R.string.conn_ko_tittle), 0, 0).show(getSupportFragmentManager(), "");
                            break;
                        case 1:
                            mItems = r.getParkings();
                            // If neither selector button is checked, mItems is still updated but
                            // nothing is redrawn.
                            switch (mRgSelector.getCheckedRadioButtonId())
                            {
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
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * requestPermissions on Activity exists from API 23. The request is made only when both fine
     * and coarse are denied; holding either one goes straight to workWithGrantedPermission, and
     * the request's outcome arrives in onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void checkLocPermission()
    {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                .PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission
                            .ACCESS_COARSE_LOCATION }, LOCATION_PERMISSION);
        }
        else
        {
            try
            {
                workWithGrantedPermission();
            }
            catch (Exception e)
            {
                Common.logError(e.toString());
            }
        }
    }

    private void workWithGrantedPermission()
    {
        // When the provider check fails, the location alert appears at once instead of waiting for
        // the timeout.
        if (Common.checkLocationProviders(this))
        {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A cached network fix is preferred over a cached GPS fix (read only with fine
            // location); only when neither exists does the code wait for live updates.
            if (mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null)
            {
                workWithLocation(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }
            else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null)
            {
                workWithLocation(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            }
            else
            {
                // Feeds each update to workWithLocation, which unregisters this listener after the
                // first fix.
                mLocationListener = new LocationListener()
                {
                    @Override
                    public void onLocationChanged(Location location)
                    {
                        workWithLocation(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras)
                    {
                    }

                    @Override
                    public void onProviderEnabled(String provider)
                    {
                    }

                    @Override
                    public void onProviderDisabled(String provider)
                    {
                    }
                };
                // Zero minimum time and distance ask for updates as often as the provider delivers
                // them; GPS is added only with fine permission.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                // After 20 seconds mRunnableLoc checks whether any fix arrived; onDestroy removes
                // this callback.
                mHandlerLoc.postDelayed(mRunnableLoc, 20000);
            }
        }
        else
        {
            mDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Stores the fix, stops updates, closes the loader, then fills the body with the coordinates
     * and the three stored filters before sending, so the request matches the buttons initViews
     * restored. Latitude goes into x and longitude into y; narrowing to float leaves a step of
     * about 0.000004 degrees for a latitude near 40.
     */
    private void workWithLocation(Location location)
    {
        mLatitude = (float) location.getLatitude();
        mLongitude = (float) location.getLongitude();
        if (mLocationListener != null)
        {
            // The listener reference stays set after removal, so onPause removes it again and
            // onResume re-registers only while the coordinates are still 0,0.
            mLocationManager.removeUpdates(mLocationListener);
        }
        mLoadingDialog.dismiss();
        mBodyConn.setxCoord(mLatitude);
        mBodyConn.setyCoord(mLongitude);
        mBodyConn.setCompType(Common.getStorage(this).getString("parkingCompType", "1"));
        mBodyConn.setOrder(Common.getStorage(this).getString("orderParkingType", "1"));
        mBodyConn.setDistance(Common.getStorage(this).getString("distParkingType", "1"));
        makeConn();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // Stops live updates while the activity is not in the foreground; onResume restores
            // them if still waiting.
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

    /**
     * Created while the activity is constructed on the main thread, so the delayed runnable runs
     * on that thread and can touch dialogs.
     */
    private Handler mHandlerLoc = new Handler();
    // Runs after the location wait: without a fix, offers the location settings dialog
    private Runnable mRunnableLoc = new Runnable()
    {

        @Override
        public void run()
        {
            // Still 0,0 means no fix in the wait: the loader is closed and the alert shown unless
            // already added; if showing throws, a toast replaces it and the activity finishes.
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
                    if (!mDialog.isAdded() && !mDialog.isVisible())
                    {
                        mDialog.show(getSupportFragmentManager(), null);
                    }
                }
                catch (Exception e)
                {
                    Common.toast(ParkingComparatorActivity.this, getString(R.string.a_location_ko), Toast.LENGTH_LONG);
                    finish();
                }
            }
            else
            {
                // A fix did arrive; only a loader still open is closed.
                if (mLoadingDialog != null && mLoadingDialog.isShowing())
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
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only the location request is handled; other codes fall through the switch.
        switch (requestCode)
        {
            case LOCATION_PERMISSION:
                // Either result, fine or coarse location, is enough to go on.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || (grantResults.length > 1
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)))
                {
                    try
                    {
                        workWithGrantedPermission();
                    }
                    catch (Exception e)
                    {
                        Common.logError(e.toString());
                    }
                }
                else
                {
                    // On denial the loader is closed and, after 100 ms, an indefinite snackbar
                    // offers the app's settings page; coming back from it re-runs
                    // checkLocPermission through PERMISSION_RESULT.
                    if(mLoadingDialog != null && mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.dismiss();
                    }
                    Handler h = new Handler();
                    h.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Snackbar snack = Snackbar.make(mContentView, LanguageLoader.getInstance().get(ParkingComparatorActivity.this,
                                    R.string.active_loc_permission), Snackbar
                                    .LENGTH_INDEFINITE).setActionTextColor(ContextCompat.getColor(ParkingComparatorActivity.this, R
                                    .color.green)).setAction(LanguageLoader.getInstance().get(ParkingComparatorActivity.this, R.string
                                    .active), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    try
                                    {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                                                .fromParts("package", getPackageName(), null));
                                        startActivityForResult(intent, PERMISSION_RESULT);
                                    }
                                    catch (Exception e)
                                    {
                                        Common.logError("wazyError", "Error snackbar action");
                                    }
                                }
                            });
                            // The snackbar's message view is looked up by the design library id so
                            // its text can be made white.
                            TextView textView = (TextView) (snack.getView()).findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            snack.show();
                        }
                    }, 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so a retry happens however the user left the settings
        // screen; only the RQ_TIMEOUT return shows the loader again first.
        if(requestCode == PERMISSION_RESULT)
        {
            checkLocPermission();
        }
        else if(requestCode == RQ_TIMEOUT)
        {
            mLoadingDialog.show();
            checkLocPermission();
        }
    }

    /**
     * Supplies button behavior for alerts by request code; codes not handled get a null listener.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog)
    {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode())
        {
            case RQ_TIMEOUT:
                retVal = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switch (v.getId())
                        {
                            // Opens the system location settings under RQ_TIMEOUT, so returning
                            // from them retries locating in onActivityResult.
                            case R.id.possitive:
                                try
                                {
                                    mLoadingDialog.dismiss();
                                }
                                catch (Exception e)
                                {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, RQ_TIMEOUT);
                                break;
                            // Declining only closes the loader; no location is requested again.
                            case R.id.negative:
                                try
                                {
                                    mLoadingDialog.dismiss();
                                }
                                catch (Exception e)
                                {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                                break;
                        }
                    }
                };
                break;
            // This fixed code defers to the base class listener.
            case 1234512345:
                retVal = super.getClickListener(dialog);
                break;

        }
        return retVal;
    }

    /**
     * Shows the filter header unless in garage mode, hands the items and position to a new list
     * fragment, replaces the container with a slide animation and toggles the empty label by item
     * count.
     */
    private void prepareList()
    {
        if(!getIntent().getExtras().getBoolean("garage", false))
        {
            mScroll.setVisibility(View.VISIBLE);
        }
        ParkingCompListFragment listFragment = new ParkingCompListFragment();
        Bundle args = new Bundle();
        args.putSerializable("parkingList", mItems);
        LatLng pos;
        // Same position rule as the selector: the intent's position first, otherwise the device
        // fix, which may still be 0,0.
        if(getIntent().getExtras().getParcelable("myPosition") != null)
        {
            pos = getIntent().getExtras().getParcelable("myPosition");
        }
        else
        {
            pos = new LatLng(mLatitude, mLongitude);
        }
        args.putParcelable("myPosition", pos);
        listFragment.setArguments(args);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        trans.replace(R.id.fragment_container, listFragment);
        trans.commit();
        if (mItems.isEmpty())
        {
            mEmpty.setVisibility(View.VISIBLE);
        }
        else
        {
            mEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loader for a fixed 1.5 seconds while swapping in a map fragment with the items,
     * position and searched address; the header and the empty label are hidden whatever the item
     * count.
     */
    private void prepareMap()
    {
        mLoadingDialog.show();
        Handler h = new Handler();
        h.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mLoadingDialog.dismiss();
                }
                catch (Exception e)
                {
                    Common.logError(e.toString());
                }
            }
        }, 1500);
        mScroll.setVisibility(View.GONE);
        ParkingCompMapFragment mapFragment = new ParkingCompMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("parkingList", mItems);
        LatLng pos;
        if (getIntent().getExtras().getParcelable("myPosition") != null)
        {
            pos = getIntent().getExtras().getParcelable("myPosition");
        }
        else
        {
            pos = new LatLng(mLatitude, mLongitude);
        }
        args.putParcelable("myPosition", pos);
        // May be null when no search has picked an address.
        args.putParcelable("address", mAddress);
        mapFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.fragment_container, mapFragment);
        transaction.commit();
        mEmpty.setVisibility(View.GONE);
    }

    /**
     * Handles clicks by view id: search_delete clears the text and address, points the body back
     * at the device fix and refetches; im_search runs the same search as the keyboard action.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.search_delete:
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
     * Geocodes the typed text on the calling thread, asking for up to 7 matches. Several matches
     * go to mDirections and the address dialog (shown once if not already added); exactly one is
     * used directly; none or a null list shows the search error. An IOException also shows it,
     * other exceptions are only logged, and the keyboard is hidden in every case.
     */
    private void makeSearch()
    {
        Geocoder geo = new Geocoder(this);
        try
        {
            List<Address> list = geo.getFromLocationName(mEditSearch.getText().toString(), 7);
            mLoadingDialog.dismiss();
            if (list != null)
            {
                if (list.size() > 1)
                {
                    mDirections = list;
                    if (!mDialogAddress.isAdded())
                    {
                        mDialogAddress.show(getSupportFragmentManager(), "");
                    }
                }
                else
                {
                    if (!list.isEmpty())
                    {
                        workWithSearchLocation(list.get(0));
                    }
                    else
                    {
                        Common.showAlertSimple(ParkingComparatorActivity.this, R.string.error_search, getSupportFragmentManager(), 0);
                    }
                }
            }
            else
            {
                Common.showAlertSimple(ParkingComparatorActivity.this, R.string.error_search, getSupportFragmentManager(), 0);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Common.showAlertSimple(ParkingComparatorActivity.this, R.string.error_search, getSupportFragmentManager(), 0);
        }
        catch (Exception e)
        {
            Common.logError("Error", "Error dismissing dialog");
        }

        Functions.hideKeyBoard(this, mEditSearch);
    }

    /**
     * Records the address for the map and moves the request coordinates to it before refetching;
     * the position passed to fragments stays the device one.
     */
    private void workWithSearchLocation(Address address)
    {
        mAddress = address;
        mBodyConn.setxCoord((float) address.getLatitude());
        mBodyConn.setyCoord((float) address.getLongitude());
        makeConn();
    }

    /**
     * Takes the Address the adapter holds at the tapped row and searches around it.
     */
    private AdapterView.OnItemClickListener mAddressItemListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            ListView list = (ListView) parent;
            Address address = (Address) list.getItemAtPosition(position);
            workWithSearchLocation(address);
        }
    };

    /**
     * The address dialog gets no button listener.
     */
    @Override
    public View.OnClickListener getClickListener(ListDialog dialog)
    {
        return null;
    }

    /**
     * Builds the list from mDirections as set when the dialog asks, so makeSearch stores the
     * matches before showing it; other request codes get null.
     */
    @Override
    public BaseAdapter getAdapter(ListDialog dialog)
    {
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode())
        {
            case RQ_ADDRESS:
                retVal = new AdapterListAddressDialog(this, mDirections);
                break;
        }
        return retVal;
    }

    /**
     * Only the address dialog gets the item listener; others get null.
     */
    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog)
    {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode())
        {
            case RQ_ADDRESS:
                retVal = mAddressItemListener;
                break;
        }
        return retVal;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Title is set through the language loader on every resume.
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.parking_comp_title)));
        // Live updates removed in onPause are registered again while no fix has arrived yet.
        try
        {
            if (mLocationListener != null && mLatitude == 0 && mLongitude == 0)
            {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            }
        }
        catch (Exception e)
        {
            Common.logDebug("wazypark", e.toString());
        }
    }

    @Override
    public void onDestroy()
    {
        // Removing the pending timeout keeps mRunnableLoc from touching dialogs after destruction.
        mHandlerLoc.removeCallbacks(mRunnableLoc);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The refresh menu appears only outside garage mode, where the request body has
        // coordinates to resend.
        if(!getIntent().getExtras().getBoolean("garage", false))
        {
            getMenuInflater().inflate(R.menu.refresh_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Resends the current body with its coordinates and filters unchanged; the click is
            // reported as not consumed.
            case R.id.refresh:
                try
                {
                    makeConn();
                }
                catch (Exception e)
                {
                    Common.logError(e.toString());
                }
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
