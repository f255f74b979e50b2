/*
 * Lets the user pick a map point inside a premium area, a time today or tomorrow and a price, then
 * registers that spot for sale with the server and offers to share it. When the map is ready,
 * onMapReady fetches the premium areas around the position passed in the arguments. That response,
 * kept in mResp, drives the drawing through addPolygon or addPois and the area test in
 * checkPointIsInArea. onTimeSet fills mCalendar and the price list callback fills mIdPrice, and
 * onClick on the sell button needs both before it sends the order. After a successful order, the
 * PremiumOkDialog callback builds a share text from mCity, the chosen day, the time label and
 * mUrl, then closes the activity.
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
 * Serves as its own callback for the map, the time picker, button clicks and three dialog types;
 * the dialog callbacks below choose their behaviour by the dialog's request code.
 */
public class PremiumSellFragment extends Fragment implements OnMapReadyCallback,
        android.app.TimePickerDialog.OnTimeSetListener, View.OnClickListener,
        AlertDialog.OnClickListenerDialogFactory, ListDialog.ListDialogFactory,
        PremiumOkDialog.OnClickPremiumOkListener {

    /**
     * Null until onMapReady runs; moveMap and every camera read in onClick depend on it being set.
     */
    GoogleMap mMap;
    MapView mapView;
    View mRootView;
    RadioButton mRbToday, mRbTomorrow;
    CallbackManager mCallbackManager;
    ShareDialog mShareDialog;

    /**
     * True while the area polygon is drawn and false while site markers are. It starts true
     * because the first drawing after the server response is the polygon. The camera idle listener
     * flips it to decide when to clear and redraw.
     */
    private boolean mPolygon = true;

    /**
     * Built once in onCreateView and reused, so a repeated show and a later cancel act on the same
     * toast.
     */
    private Toast mToast;
    /**
     * Server response holding the premium sites; it stays null until the area request answers, and
     * until then checkPointIsInArea returns false for every point.
     */
    private RespArea mResp;

    /**
     * Request code given to the price ListDialog and matched in getAdapter to hand it the price
     * adapter.
     */
    private static final int RQ_PRICE = 10;

    private Button mAdd, mPrice;
    private ListDialog mPricesDialog;
    private TimePickerFragment mTimerDialogFragment;
    /**
     * Null until a time is picked, which the sell check treats as no valid date; once set it holds
     * today's date with the chosen hour and minute.
     */
    private Calendar mCalendar;
    private ArrayList<ObjetoFilter> mPrices;
    /**
     * -1 means no price has been chosen yet; the sell check refuses to send the order while it
     * stays -1.
     */
    private int mIdPrice = -1;
    /**
     * Name of the last premium area found to contain a tested point; it is used in the share text.
     */
    private String mCity = "";
    /**
     * Link returned by a successful order, placed in the share text.
     */
    private String mUrl = "";

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Initializes the maps library before any map use, which BitmapDescriptorFactory in
        // addPois and addPolygon needs.
        MapsInitializer.initialize(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_premium_sell_order, container, false);

        UtilsLoader u = new UtilsLoader(getActivity());
        mPrices = new ArrayList<>();
        // The stored prices are added to a list owned by this fragment, which getAdapter later
        // wraps for the price dialog.
        mPrices.addAll(u.getPrices());
        // The dialog carries request code RQ_PRICE so getAdapter can tell it apart, and this
        // fragment is set as its target.
        mPricesDialog = ListDialog.get(getString(R.string.select_price_p), "", RQ_PRICE, 1);
        mPricesDialog.setTargetFragment(this, 0);

        mRbToday = (RadioButton) mRootView.findViewById(R.id.rb_today);
        mRbTomorrow = (RadioButton) mRootView.findViewById(R.id.rb_tomorrow);
        mRbToday.setText(LanguageLoader.getInstance().get(getString(R.string.today)));
        mRbTomorrow.setText(LanguageLoader.getInstance().get(getString(R.string.tomorrow)));
        mAdd = (Button) mRootView.findViewById(R.id.add_hour);
        mAdd.setOnClickListener(this);
        mPrice = (Button) mRootView.findViewById(R.id.add_price);
        mPrice.setOnClickListener(this);
        Button mSell = (Button) mRootView.findViewById(R.id.bt_sell);
        mSell.setOnClickListener(this);
        mTimerDialogFragment = new TimePickerFragment();

        ((ImageView) mRootView.findViewById(R.id.marker)).setImageResource(R.drawable.poi_premium_vender);

        // The out-of-area toast layout is inflated once here and shown later from both the camera
        // idle listener and the sell button.
        View layout = inflater.inflate(R.layout.toast_no_sites, (ViewGroup) mRootView.findViewById(R.id.toast_layout));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(LanguageLoader.getInstance().get(getString(R.string.not_in_area)));
        mToast = new Toast(getActivity());
        mToast.setView(layout);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.BOTTOM, 0, 150);

        mCallbackManager = CallbackManager.Factory.create();
        // Used by the link-share button in the PremiumOkDialog callback.
        mShareDialog = new ShareDialog(this);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mapView = (MapView) mRootView.findViewById(R.id.map);
        if ( mapView != null ) {
            // The map view is driven by hand: it is created with no saved state and resumed right
            // away, then getMapAsync calls onMapReady once the map is usable.
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // Without a "myPosition" argument nothing further happens: there is no camera move, no
        // area request and no idle listener.
        if ( getArguments() != null && getArguments().getParcelable("myPosition") != null ) {

            LatLng position = getArguments().getParcelable("myPosition");
            if ( position == null ) {
                position = new LatLng(40.416711, -3.703536);
            }
            // Zoom 18 starts well above the zoom 8 threshold, so the first drawing is the polygon.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(position.latitude, position.longitude), 18));

            // The body carries latitude as xCoord and longitude as yCoord, the same order in which
            // site coordinates are read back into LatLng below.
            BodyCoord b = new BodyCoord();
            b.setxCoord((float) position.latitude);
            b.setyCoord((float) position.longitude);

            RestConn r = new RestConn();
            // The request is asynchronous; the callback stores the response in mResp before any
            // drawing happens.
            r.makeConnAsync(getActivity(), "SiteService/GetSitePremiumMaps", true, b, RespArea.class,
                    new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {

                            mResp = (RespArea) response;

                            // The idle listener is installed only after a non-null response, so
                            // until then moving the camera draws and checks nothing.
                            if ( mResp != null ) {

                                addPolygon();
                                mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                                    @Override
                                    public void onCameraIdle() {

                                        // Below zoom 8 the area shape is replaced by one marker
                                        // per site. For example, zooming out to 7 clears the map
                                        // and draws markers, and zooming back to 12 clears them
                                        // and redraws the polygon. The else branch only redraws
                                        // when markers were showing, so panning at high zoom keeps
                                        // the existing polygon.
                                        if ( mMap.getCameraPosition().zoom < 8 ) {
                                            mMap.clear();
                                            mPolygon = false;
                                            if ( mResp != null ) {
                                                addPois();
                                            }
                                        } else if (mResp != null && !mPolygon) {
                                            mMap.clear();
                                            mPolygon = true;
                                            addPolygon();
                                        }

                                        boolean cont;

                                        // The test uses the camera target, the same point onClick
                                        // sends as the order position.
                                        LatLng point = new LatLng(mMap.getCameraPosition().target.latitude,
                                                mMap.getCameraPosition().target.longitude);

                                        // The out-of-area toast is only managed while the polygon
                                        // is drawn; at marker zoom levels no check runs.
                                        if ( mPolygon ) {
                                            cont = checkPointIsInArea(point);
                                            if ( !cont ) {
                                                mToast.show();
                                            } else {
                                                try {
                                                    mToast.cancel();
                                                } catch ( Exception e ) {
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
     * Draws one marker per site at its centre, reading xCoord as latitude and yCoord as longitude;
     * it needs mResp to be non-null.
     */
    private void addPois() {

        int poiRes = R.drawable.poi_premium_generico;
        for ( SitePremiumMap s : mResp.getSitePremiumMaps() ) {
            mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(poiRes))
                    .position(new LatLng(s.getCentre().getxCoord(), s.getCentre().getyCoord())));
        }
    }

    /**
     * Builds one filled shape whose outer ring is a fixed four-point box and whose holes are the
     * site outlines, so each premium site appears as a gap in the green fill. It needs mResp to be
     * non-null.
     */
    private void addPolygon() {

        PolygonOptions p = new PolygonOptions()
                .strokeColor(ContextCompat.getColor(getActivity(), R.color.green))
                .fillColor(ContextCompat.getColor(getActivity(), R.color.green_area));
        p.add(new LatLng(54.142831, -9.748924), new LatLng(7.589692, -12.445884),
                new LatLng(8.725403, 77.360460), new LatLng(66.551732, 76.852737));

        for ( SitePremiumMap s : mResp.getSitePremiumMaps() ) {
            List<LatLng> list = new ArrayList<>();

            for ( Coordinates sc : s.getCoordinates() ) {
                list.add(new LatLng(sc.getxCoord(), sc.getyCoord()));
            }

            // Each site adds one hole; a response with no sites draws the box with no holes.
            p.addHole(list);
        }
        mMap.addPolygon(p);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

        // Starts from the current date and time and overwrites only hour, minute and second, so
        // the date is always today; the tomorrow choice is applied later in onClick.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, 0);

        // Hour and minute are zero-padded for the button label. For example, hourOfDay 9 and
        // minute 5 give "09:05", while 14 and 30 give "14:30".
        String hour;
        if ( hourOfDay < 10 ) {
            hour = "0" + hourOfDay;
        } else {
            hour = String.valueOf(hourOfDay);
        }

        String min;
        if ( minute < 10 ) {
            min = "0" + minute;
        } else {
            min = String.valueOf(minute);
        }

        mAdd.setText(hour + ":" + min);
    }

    @Override
    public void onClick(View v) {

        switch ( v.getId() ) {

            case R.id.bt_sell:

                // Three checks run in order, and any failure leads to the invalid-date alert: a
                // time must be set, a time for today must not be in the past, and a price must be
                // chosen. The null test runs first, so the today check never reads a null
                // mCalendar.
                boolean cont = true;

                if ( mCalendar == null ) {
                    cont = false;
                }

                // A past time is only rejected for today. With tomorrow checked, 08:00 picked at
                // 10:00 is accepted because a day is added below.
                if ( cont && mRbToday.isChecked() ) {
                    if ( mCalendar.getTime().before(Calendar.getInstance().getTime()) ) {
                        cont = false;
                    }
                }

                if ( cont && mIdPrice == -1 ) {
                    cont = false;
                }

                if (cont) {

                    LatLng point = new LatLng(mMap.getCameraPosition().target.latitude,
                            mMap.getCameraPosition().target.longitude);

                    // A point outside every area shows the toast instead of sending; a successful
                    // check also sets mCity for the later share text.
                    if (checkPointIsInArea(point)) {

                        BodyOrderSellPremium b = new BodyOrderSellPremium();
                        b.setxCoord((float) mMap.getCameraPosition().target.latitude);
                        b.setyCoord((float) mMap.getCameraPosition().target.longitude);

                        // Work on a copy so repeated presses don't keep shifting the chosen day
                        Calendar date = (Calendar) mCalendar.clone();
                        if ( mRbTomorrow.isChecked() ) {
                            date.add(Calendar.DAY_OF_YEAR, 1);
                        }

                        // For example, 18:30 picked with tomorrow checked formats as the next
                        // day's date followed by "18:30", in the pattern yyyy-MM-dd HH:mm.
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        String formatted = format1.format(date.getTime());

                        b.setDate(formatted);
                        // Vehicle type is always sent as "0".
                        b.setTypeVehicle("0");
                        // The price id chosen in the price dialog is sent as a string.
                        b.setIdPrice(String.valueOf(mIdPrice));

                        RestConn r = new RestConn();
                        r.makeConnAsync(getActivity(), "SiteService/RegisterSitePremium", true, b, RespPremium.class,
                                new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {

                                        RespPremium resp = (RespPremium) response;

                                        // Status 1 means success and -1 means failure; any other
                                        // status leaves the screen unchanged.
                                        switch ( resp.getStatus() ) {

                                            case 1:

                                                // Kept for the share text built when a
                                                // PremiumOkDialog button is pressed.
                                                mUrl = resp.getUrl();

                                                Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_CREAR_POI_VENTA, new ArrayMap<String, String>());
                                                PremiumOkDialog a = PremiumOkDialog.get(1,
                                                        LanguageLoader.getInstance().get(getString(R.string.premium_sell_ok)));
                                                a.setTargetFragment(PremiumSellFragment.this, 0);
                                                // With cancelable set to false, back press and
                                                // outside touch do not dismiss the dialog, so the
                                                // user leaves through its buttons, handled by
                                                // getClickListener(PremiumOkDialog).
                                                a.setCancelable(false);
                                                a.show(getFragmentManager(), "");
                                                break;

                                            case -1:
                                                Common.showAlertSimple(getActivity(), R.string.premium_sell_ko, getChildFragmentManager(), 0);
                                                break;
                                        }
                                    }
                                });
                    } else {
                        mToast.show();
                    }

                } else {
                    Common.showAlertSimple(getActivity(), R.string.date_invalid_premium, getChildFragmentManager(), 0);
                }

                break;

            case R.id.add_hour:

                // Errors from showing the time picker are only logged.
                try {
                    mTimerDialogFragment.show(getChildFragmentManager(), "timePicker");
                } catch ( Exception e ) {
                    Common.logError(e.toString());
                }

                break;

            case R.id.add_price:
                try {
                    // The isAdded check keeps quick repeated taps from showing the price dialog
                    // twice.
                    if ( !mPricesDialog.isAdded() ) {
                        mPricesDialog.show(getFragmentManager(), "");
                    }
                } catch ( Exception e ) {
                    Common.logError(e.toString());
                }
                break;
        }
    }

    // True when the point lies in one of the premium areas, or when there are no areas at all
    private boolean checkPointIsInArea(LatLng point) {

        // Returns true for the first site whose outline contains the point, with edges treated as
        // geodesic, and stores that site's name in mCity. A null response or null site list gives
        // false, a non-empty list with no match gives false, and an empty list leaves cont true.
        // For example, with a point inside the second of two sites, the first fails and sets cont
        // to false, then the second matches and returns true.
        boolean cont = true;

        if ( mResp != null && mResp.getSitePremiumMaps() != null ) {

            for ( SitePremiumMap s : mResp.getSitePremiumMaps() ) {
                ArrayList<LatLng> polygon = new ArrayList<>();

                for ( Coordinates sc : s.getCoordinates() ) {
                    polygon.add(new LatLng(sc.getxCoord(), sc.getyCoord()));
                }

                if ( PolyUtil.containsLocation(point, polygon, true) ) {
                    mCity = s.getNameMap();
                    return true;
                }
                cont = false;
            }
        } else {
            return false;
        }

        return cont;
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {

        View.OnClickListener o = null;

        // Request code 1 gets a listener that closes the activity; any other code gets no
        // listener.
        switch (dialog.getRequestCode()) {

            case 1:
                o = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                };
                break;
        }

        return o;
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {

        // Only the price dialog (RQ_PRICE) gets an adapter, built over mPrices; other request
        // codes get null.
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

        // Items are read back as Price, so the adapter must hold Price objects. Picking one sets
        // the button label and the id that the sell check requires.
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ListView list = (ListView) parent;
                Price price =
                        (Price) list.getItemAtPosition(position);

                mPrice.setText(price.getName());
                mIdPrice = price.getIdPrice();
            }
        };
    }

    @Override
    public View.OnClickListener getClickListener(PremiumOkDialog dialog) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user is null when nothing is stored, and the analytics event in each branch
                // below is only sent when a user is stored.
                User user = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                String day;

                if ( mRbToday.isChecked() ) {
                    day = mRbToday.getText().toString();
                } else {
                    day = mRbTomorrow.getText().toString();
                }

                // The share template is filled with area name, day label, time label and order
                // link, in that order.
                String text = String.format(LanguageLoader.getInstance().get(getActivity(), R.string.share_premium_sell),
                        mCity, day, mAdd.getText().toString(), mUrl);

                switch ( v.getId() ) {

                    case R.id.b_whatsapp:
                        if (user != null) {
                            Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, String>());
                        }
                        if ( Common.isAppAvailable(getActivity(),"com.whatsapp") ) {
                            share("com.whatsapp", text);
                        } else {
                            Common.toast(getActivity(), "WhatsApp not Installed", Toast.LENGTH_LONG);
                        }
                        break;
                    case R.id.b_facebook:
                        if (user != null) {
                            Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, String>());
                        }
                        // Shares a link card with the text as its description, through the
                        // mShareDialog built in onCreateView.
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle("sampleapp")
                                .setContentDescription(text)
                                .setContentUrl(Uri.parse("http://www.sampleapp.example"))
                                .build();
                        mShareDialog.show(linkContent);
                        break;
                    case R.id.b_telegram:
                        if (user != null) {
                            Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, String>());
                        }
                        if ( Common.isAppAvailable(getActivity(),"org.telegram.messenger") ) {
                            share("org.telegram.messenger", text);
                        } else {
                            Common.toast(getActivity(), "Telegram not Installed", Toast.LENGTH_LONG);
                        }
                        break;
                    case R.id.b_twitter:
                        if (user != null) {
                            Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, String>());
                        }
                        // The text is URL-encoded into the intent URL. The loop below restricts
                        // the intent to a package starting with "com.twitter" when one can handle
                        // it, with the last such match winning; otherwise any handler of the link
                        // opens it.
                        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", Common.urlEncode(text));
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                        // Narrow down to official Twitter app, if available:
                        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities( intent, 0 );
                        for (ResolveInfo info : matches) {
                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                                intent.setPackage(info.activityInfo.packageName);
                            }
                        }
                        startActivity(intent);
                        break;
                    case R.id.b_messenger:
                        if (user != null) {
                            Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, String>());
                        }
                        if ( Common.isAppAvailable(getActivity(),"com.facebook.orca") ) {
                            share("com.facebook.orca", text);
                        } else {
                            Common.toast(getActivity(), "Facebook Messenger not Installed", Toast.LENGTH_LONG);
                        }
                        break;
                }

                // Runs after every button, including when the chosen app is not installed, so the
                // screen closes once any share button is pressed.
                getActivity().finish();
            }
        };
    }

    /**
     * Sends plain text to one given package through a chooser; every caller checks first that the
     * package is available.
     */
    private void share(String name, String text) {
        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.setType("text/plain");
        myIntent.setPackage(name);
        String shareBody = text;
        myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        getActivity().startActivity(Intent.createChooser(myIntent, "Share with"));
    }

    /**
     * Must only be called after onMapReady has set mMap; it recentres the camera without changing
     * the zoom.
     */
    public void moveMap( LatLng pos ) {
        mMap.moveCamera(CameraUpdateFactory.newLatLng(pos));
    }
}
