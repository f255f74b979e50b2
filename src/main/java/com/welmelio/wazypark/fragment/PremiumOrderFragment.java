/*
 * Lets the user choose a point on a map inside premium site areas from the server and a time today
 * or tomorrow, sends it as a premium parking order, then offers to share the result through
 * messaging apps. Once the map is ready, the site areas for the starting position are fetched into
 * mResp, which then drives the drawing, the camera-idle area check and the sell check. The time
 * picker fills mCalendar, and the sell button checks that value and the map centre before sending
 * the order. A successful reply stores the returned URL and opens a confirmation dialog whose
 * buttons build share text from mCity, the day label, the time text and that URL. Dialogs reach
 * this fragment as their target and call back through the factory interfaces it implements.
 */
package com.welmelio.wazypark.fragment;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyCoord;
import com.welmelio.wazypark.connection.bodyrequest.BodyOrderSellPremium;
import com.welmelio.wazypark.connection.response.RespArea;
import com.welmelio.wazypark.connection.response.RespPremium;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.PremiumOkDialog;
import com.welmelio.wazypark.fragment.dialog.TimePickerFragment;
import com.welmelio.wazypark.model.Coordinates;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.Price;
import com.welmelio.wazypark.model.SitePremiumMap;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * get an order to share a park
 *
 * */
public class PremiumOrderFragment extends Fragment implements OnMapReadyCallback, TimePickerDialog.OnTimeSetListener
        , View.OnClickListener, AlertDialog.OnClickListenerDialogFactory, ListDialog.ListDialogFactory, PremiumOkDialog.OnClickPremiumOkListener{

    /**
     * Whichever day radio is checked decides whether one day is added to the order date and which
     * label goes into the share text.
     */
    RadioButton mRbToday;
    RadioButton mRbTomorrow;
    View mRootView;
    View mTxtPrice;
    /**
     * Null until onMapReady runs; moveMap and the sell click read the camera from it.
     */
    GoogleMap mMap;
    MapView mapView;

    private Button mAdd;
    /**
     * Hidden when the view is created; its text is replaced by the name of the item picked in the
     * price list.
     */
    private Button mPrice;
    /**
     * Null until the first time pick; then holds today's date with the chosen hour and minute and
     * seconds set to zero. The sell check treats null as no time chosen.
     */
    private Calendar mCalendar;
    /**
     * One reusable toast, shown whenever the map centre lies outside every site area and cancelled
     * once it is back inside.
     */
    private Toast mToast;
    CallbackManager mCallbackManager;
    ShareDialog mShareDialog;
    /**
     * Name of the site whose area held the last checked point. checkPointIsInArea writes it as a
     * side effect, and the share text reads it later.
     */
    private String mCity = "";
    /**
     * URL from the last order reply with status 1, inserted into the share text.
     */
    private String mUrl = "";


    /**
     * Site areas from the server; null until the first request completes. Drawing, markers and
     * area checks all iterate its site list.
     */
    private RespArea mResp;
    /**
     * Request code given to the price list dialog so getAdapter can tell that dialog apart.
     */
    private static final int RQ_PRICE = 10;

    /**
     * Price options loaded through UtilsLoader each time the view is created; they back the list
     * dialog adapter.
     */
    private ArrayList<ObjetoFilter> mPrices;
    private ListDialog mPricesDialog;
    /**
     * Starts true because the first draw after the areas arrive is the polygon layer; zoom changes
     * flip it.
     */
    private boolean mPolygon = true; //area o poi? true si area, false si son poi

    private TimePickerFragment mTimerDialogFragment;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Maps must be initialised before marker icons are built with BitmapDescriptorFactory.
        MapsInitializer.initialize(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_premium_sell_order, container, false);
        UtilsLoader utils = new UtilsLoader(getActivity());
        mPrices = new ArrayList<>();
        mPrices.addAll(utils.getPrices());
        mPricesDialog = ListDialog.get(getString(R.string.select_price_p), "", RQ_PRICE, 1);
        // The target fragment is how the list dialog reaches getAdapter and getItemClickListener
        // on this fragment.
        mPricesDialog.setTargetFragment(this,0);
        mRbToday = (RadioButton) mRootView.findViewById(R.id.rb_today);
        mRbTomorrow = (RadioButton) mRootView.findViewById(R.id.rb_tomorrow);
        mRbToday.setText(LanguageLoader.getInstance().get(getString(R.string.today)));
        mRbTomorrow.setText(LanguageLoader.getInstance().get(getString(R.string.tomorrow)));
        mAdd = (Button) mRootView.findViewById(R.id.add_hour);
        mAdd.setOnClickListener(this);
        mPrice = (Button) mRootView.findViewById(R.id.add_price);
        mPrice.setVisibility(View.GONE);
        mPrice.setOnClickListener(this);
        // This local LinearLayout only hides the price row; the field of the same name keeps the
        // price list.
        LinearLayout mPrices = (LinearLayout) mRootView.findViewById(R.id.lin_price);
        mPrices.setVisibility(View.GONE);
        Button mSell = (Button) mRootView.findViewById(R.id.bt_sell);

        mSell.setOnClickListener(this);

        mTimerDialogFragment = new TimePickerFragment();
        ImageView mMarker = (ImageView) mRootView.findViewById(R.id.marker);
        mMarker.setImageResource(R.drawable.poi_premium_radio);



        //toast
        View layout = inflater.inflate(R.layout.toast_no_sites,
                (ViewGroup) mRootView.findViewById(R.id.toast_layout));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(LanguageLoader.getInstance().get(getString(R.string.not_in_area)));
        TextView mTitleFields = (TextView) mRootView.findViewById(R.id.title);
        mTitleFields.setText(LanguageLoader.getInstance().get(getString(R.string.select_hour_premium_order)));
        mToast = new Toast(getActivity());
        mToast.setView(layout);
        mToast.setDuration(Toast.LENGTH_LONG);
        // Toast sits at the bottom, lifted 150 pixels.
        mToast.setGravity(Gravity.BOTTOM, 0, 150);
        mTxtPrice = mRootView.findViewById(R.id.txt_price);
        mTxtPrice.setVisibility(View.GONE);
        //facebook sdk
        mCallbackManager = CallbackManager.Factory.create();
        // Bound to this fragment and used by the Facebook share button.
        mShareDialog = new ShareDialog(this);
        return mRootView ;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapView = (MapView) mRootView.findViewById(R.id.map);
        if (mapView != null) {
            // Initialise the MapView
            mapView.onCreate(null);
            mapView.onResume();
            // Set the map ready callback to receive the GoogleMap object
            mapView.getMapAsync(this);
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Nothing is loaded unless the arguments carry a "myPosition" parcel; without it the map
        // keeps its default camera and no areas or listeners are installed.
        if (getArguments() != null && getArguments().getParcelable("myPosition") != null) {
            LatLng myPosition = getArguments().getParcelable("myPosition");
            if (myPosition == null) {
                myPosition = new LatLng(40.416711, -3.703536);
            }
            // Zoom 18 gives a street-level view centred on the given position.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myPosition.latitude, myPosition.longitude), 18.0f));
            BodyCoord bodyCoord = new BodyCoord();
            // Latitude goes into x and longitude into y, narrowed to float; the same convention is
            // used for the order body and when LatLng values are rebuilt from getxCoord and
            // getyCoord.
            bodyCoord.setxCoord((float)myPosition.latitude);
            bodyCoord.setyCoord((float)myPosition.longitude);
            RestConn restConn = new RestConn();
            restConn.makeConnAsync(getActivity(), "SiteService/GetSitePremiumMaps",true, bodyCoord,
                    RespArea.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object response) {
                    mResp = (RespArea) response;
                    if (mResp != null) {
                        // The polygon layer is drawn first, which matches mPolygon starting as
                        // true.
                        addPolygon();

                        // Installed only after the areas arrive. On each camera stop below zoom 8,
                        // the map switches to one marker per site. At zoom 8 or more, polygons are
                        // redrawn only if markers are showing, so panning at high zoom does not
                        // redraw. Example: stopping at 7.5 clears the map, sets mPolygon false and
                        // adds markers; then stopping at 12 clears them and draws the polygons
                        // again.
                        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                if (mMap.getCameraPosition().zoom < 8) {
                                    mMap.clear();
                                    mPolygon = false;
                                    if (mResp != null) addPois();
                                } else if (mResp != null && !mPolygon){
                                    mMap.clear();
                                    mPolygon = true;
                                    addPolygon();
                                }

                                LatLng point = new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                                // The inside-area check runs only in polygon mode, so no toast
                                // appears while zoomed out on markers.
                                if (mPolygon) {
                                    boolean cont = checkPointIsInArea(point);
                                    if (!cont) {
                                        mToast.show();
                                    } else {
                                        try {
                                            // Cancelling is wrapped so that any exception is only
                                            // logged.
                                            mToast.cancel();
                                        } catch (Exception e) {
                                            Common.logError(e.toString());
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });

        }
    }
    /**
     * Adds a generic premium marker at each site's centre; the caller clears the map first so
     * markers and polygons never mix.
     */
    private void addPois() {
        int poiRes = R.drawable.poi_premium_generico;

        for (SitePremiumMap s: mResp.getSitePremiumMaps()) {
            mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(poiRes))
                    .position(new LatLng(s.getCentre().getxCoord(), s.getCentre().getyCoord())));

        }
    }
    /**
     * Builds one polygon whose outer ring is a fixed four-corner shape, with every site outline
     * added as a hole. The fill therefore covers the ground outside the sites and leaves the sites
     * themselves unshaded.
     */
    private void addPolygon() {
        PolygonOptions polygon = new PolygonOptions();

        int green = R.color.green;
        polygon.strokeColor(ContextCompat.getColor(getActivity(), green)).fillColor(ContextCompat.getColor(getActivity(), R.color.green_area));

        polygon.add(
                new LatLng(54.142831,	-9.748924),
                new LatLng(7.589692,	-12.445884),
                new LatLng(8.725403,	77.36046),
                new LatLng(66.551732,	76.852737)
        );

        for (SitePremiumMap s: mResp.getSitePremiumMaps()) {
            List<LatLng> list = new ArrayList<>();
            for (Coordinates sc: s.getCoordinates()) {
                list.add(new LatLng(sc.getxCoord(), sc.getyCoord()));
            }
            // Each site becomes one hole, with x used as latitude and y as longitude.
            polygon.addHole(list);

        }
        mMap.addPolygon(polygon);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // A fresh instance carries today's date; only the time of day is replaced and seconds are
        // zeroed, while milliseconds stay from the current moment.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, 0);

        String hour;
        String min;
        // Pads single digits to two, so hour 9 and minute 5 show as "09:05" on the time button,
        // which the share text later reuses.
        if (hourOfDay < 10) hour = "0" + hourOfDay; else hour = String.valueOf(hourOfDay);
        if (minute < 10) min = "0" + minute; else min = String.valueOf(minute);
        mAdd.setText(hour + ":" + min);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_hour:
                mTimerDialogFragment.show(getChildFragmentManager(), "timePicker");
                break;
            case R.id.add_price:
                mPricesDialog.show(getChildFragmentManager(), "");
                break;
            case R.id.bt_sell:
                // The sell path is: valid time, then map centre inside a site, then the order
                // request; any failed step shows an alert or the toast instead.
                boolean cont = true;
                //compruebo que mCalendar este inicializado y que si es today sea posterior a la hora actual
                if (mCalendar == null) cont = false;

                // The past-time test runs only for today. At 14:30, picking 14:00 is rejected with
                // today checked but accepted with tomorrow, because the comparison is skipped.
                if (cont && mRbToday.isChecked()) {
                    if (mCalendar.getTime().before(Calendar.getInstance().getTime())) cont = false;
                }
                if (cont) {
                    LatLng point = new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                    // Besides the yes or no answer, this call stores the containing site's name in
                    // mCity for the share text.
                    if (checkPointIsInArea(point)) {
                        // work on a copy so repeated taps don't keep shifting the chosen day
                        Calendar date = (Calendar) mCalendar.clone();
                        if (mRbTomorrow.isChecked()) date.add(Calendar.DAY_OF_YEAR, 1);
                        // Formats in the default locale as date, a space, then 24-hour time; hour
                        // 9 and minute 5 end in "09:05".
                        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        String zone =sd.format(date.getTime());
                        BodyOrderSellPremium body = new BodyOrderSellPremium();
                        body.setxCoord((float)mMap.getCameraPosition().target.latitude);
                        body.setyCoord((float)mMap.getCameraPosition().target.longitude);
                        body.setDate(zone);
                        // Vehicle type is always sent as "0".
                        body.setTypeVehicle("0");

                        RestConn restConn = new RestConn();
                        restConn.makeConnAsync(getActivity(), "SiteService/SearchSitePremium", true, body,
                                RespPremium.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespPremium resp = (RespPremium)response;
                                        // Status 1 is success and -1 shows a failure alert; any
                                        // other status shows nothing.
                                        switch (resp.getStatus()) {
                                            case 1:
                                                mUrl = resp.getUrl();
                                                Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_CREAR_POI_RESERVA,
                                                        new ArrayMap<String, String>());
                                                PremiumOkDialog okDialog = PremiumOkDialog.get(1,
                                                        LanguageLoader.getInstance().get(getString(R.string.premium_order_ok)));
                                                okDialog.setTargetFragment(PremiumOrderFragment.this, 0);
                                                // Not cancelable, so the user must press one of its
                                                // buttons, and each of them finishes the activity.
                                                okDialog.setCancelable(false);
                                                okDialog.show(getFragmentManager(),"");
                                                break;
                                            case -1:
                                                Common.showAlertSimple(getActivity(), R.string.premium_order_ko,getChildFragmentManager(), 0);
                                                break;
                                        }
                                    }
                                });

                    } else {
                        mToast.show();
                    }
                } else {
                    Common.showAlertSimple(getActivity(), R.string.date_invalid_premium,getChildFragmentManager(), 0);
                }
                break;
        }
    }

    /**
     * Rebuilds each site outline as LatLng values and tests the point with
     * PolyUtil.containsLocation using geodesic edges. It stops at the first site that holds the
     * point, recording that site's name in mCity and returning true; if no site holds the point,
     * it returns false.
     */
    private boolean checkPointIsInArea(LatLng point) {
        boolean cont = true;
        for (SitePremiumMap s: mResp.getSitePremiumMaps()) {
            ArrayList<LatLng> polygon = new ArrayList<>();
            for (Coordinates sc : s.getCoordinates()) {
                polygon.add(new LatLng(sc.getxCoord(), sc.getyCoord()));
            }
            if (PolyUtil.containsLocation(point, polygon, true)) {
                cont = true;
                mCity = s.getNameMap();
                break;
            } else {
                cont = false;
            }

        }
        return cont;
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        // Request code 1 closes the host activity; every other code gets a null listener.
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case 1:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                };
                break;
        }
        return retVal;
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        // List dialogs get no button listener; selection is handled by the item click listener.
        return null;
    }
    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_PRICE:
                retVal = new AdapterListDialog(getActivity(), mPrices, 1);
                break;
        }
        return retVal;
    }
    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the tapped item as a Price and shows its name on the price button.
                ListView list = (ListView) adapterView;
                Price price = (Price) list.getItemAtPosition(i);
                mPrice.setText(price.getName());
            }
        };
    }
    @Override
    public View.OnClickListener getClickListener(PremiumOkDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored user only decides whether analytics are sent; sharing works without
                // one.
                User user = (User)Common.getStorage(getActivity()).getSerializable("storage_user", null);
                String day;
                if (mRbToday.isChecked()) {
                    day = mRbToday.getText().toString();
                } else {
                    day = mRbTomorrow.getText().toString();
                }

                // Fills the share template with city, day label, time text and order URL; mCity
                // and mUrl come from the earlier sell step, so this relies on that step having
                // run.
                String texto = String.format(LanguageLoader.getInstance().get(getActivity(), R.string.share_premium_order), mCity, day,
                        mAdd.getText().toString(), mUrl);
                switch (view.getId()) {
                    case R.id.b_whatsapp:
                        if (user != null) Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, String>());
                        // Each messaging button first checks that its app is installed, otherwise
                        // it shows a toast naming the missing app.
                        if (Common.isAppAvailable(getActivity(),"com.whatsapp")) {
                            share("com.whatsapp",texto);
                        } else {
                            Common.toast(getActivity(), "WhatsApp not Installed", 1);

                        }
                        break;
                    case R.id.b_telegram:
                        if (user != null) Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, String>());
                        if (Common.isAppAvailable(getActivity(),"org.telegram.messenger")) {
                            share("org.telegram.messenger",texto);
                        } else {
                            Common.toast(getActivity(),"Telegram not Installed", 1);
                        }
                        break;
                    case R.id.b_messenger:
                        if (user != null) Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, String>());
                        if (Common.isAppAvailable(getActivity(),"com.facebook.orca")) {
                            share("com.facebook.orca",texto);
                        } else {
                            Common.toast(getActivity(),"Facebook Messenger not Installed", 1);
                        }
                        break;
                    case R.id.b_twitter:
                        if (user != null) Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, String>());
                        // Opens the Twitter web intent with the encoded text. If an installed
                        // package starting with "com.twitter" can handle it, the intent is pinned
                        // to that package, and the last such match wins. Otherwise any handler,
                        // such as a browser, opens the URL.
                        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", Common.urlEncode(texto));
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                        for (ResolveInfo info : matches) {
                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
                                intent.setPackage(info.activityInfo.packageName);
                        }

                        startActivity(intent);
                        break;
                    case R.id.b_facebook:
                        if (user != null) Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, String>());
                        // Facebook gets the text as the link description, with a fixed title,
                        // through the ShareDialog created in onCreateView.
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setContentTitle("wazypark")
                                .setContentDescription(texto)
                                .build();
                        mShareDialog.show(shareLinkContent);
                        break;
                }

                // Runs after any button, including when the chosen app is missing, so the activity
                // closes in every case.
                getActivity().finish();
            }
        };
    }
    /**
     * Sends plain text with ACTION_SEND limited to one package, wrapped in a chooser titled "Share
     * with".
     */
    private void share(String packageName, String text) {
        Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
        myIntent.setType("text/plain");

        myIntent.setPackage(packageName);
        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        getActivity().startActivity(Intent.createChooser(myIntent, "Share with"));
    }
    /**
     * Pans to the given position without changing zoom; it needs onMapReady to have set mMap
     * first.
     */
    public void moveMap(LatLng pos) {
        mMap.moveCamera(CameraUpdateFactory.newLatLng(pos));
    }
}
