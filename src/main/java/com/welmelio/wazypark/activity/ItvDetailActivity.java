/*
 * Shows one vehicle inspection station's details and lets the user choose a product and a vehicle,
 * then start payment. initViews reads the service, station stub, location and cards from intent
 * extras, then fetches the full station asynchronously so that fillData can render it. Tapping a
 * product sets mPos through onItemClick, and picking a vehicle in the cars dialog sets mVehicle
 * and switches between the pay and fill buttons by the vehicle's active flag. The pay button needs
 * both choices, resolves a card, and pay() hands the ids and price to another screen through
 * FlowController. ListDialog and AlertDialog callbacks are routed by request code.
 */
package com.welmelio.wazypark.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.view.LinearGrowingView;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterGasPricesRb;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespItvDetail;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.CreditCard;
import com.welmelio.wazypark.model.ITV;
import com.welmelio.wazypark.model.ITVProduct;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.ServicePremium;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.VehicleService;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.Locale;

public class ItvDetailActivity extends AbstractActivity implements View.OnClickListener,
        AdapterGasPricesRb.OnItemClickListener, ListDialog.ListDialogFactory, AlertDialog.OnClickListenerDialogFactory {
    /**
     * Request codes that the ListDialog and AlertDialog callbacks switch on to tell the card list,
     * the pay confirmation and the vehicle list apart; CALL_PERMISSION pairs the call permission
     * request with its result.
     */
    private static final int RQ_CARDS = 2;
    private static final int RQ_PAY = 3;
    private static final int RQ_CARS = 4;
    private static final int CALL_PERMISSION = 101;
    TextView mName;
    TextView mAddress;
    TextView mShedule;
    LinearGrowingView mLin;
    AlertDialog mAlertPay;
    ArrayList<CreditCard> mCards;
    TextView mSub;
    Button mBtPay;
    Button mBtFill;
    Button mBtPhone;
    Button mBtCars;
    ITV mItv;
    ServicePremium mService;
    private ListDialog mDialogCards;
    LatLng mMyLoc;
    private String mIdCard;
    private VehicleService mVehicle;
    private ListDialog mDialogCars;
    private LinearLayout mLinHeaders;
    /**
     * Index of the selected product in mItv's product list; -1 means none is chosen, and the pay
     * button rejects that before pay() indexes the list.
     */
    private int mPos = -1;
    /**
     * Used by the card ListDialog: the tapped card's id becomes mIdCard and payment starts at
     * once, with no confirmation step.
     */
    private AdapterView.OnItemClickListener mCardItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            ListView list = (ListView) arg0;
            CreditCard card = (CreditCard) list.getItemAtPosition(arg2);
            mIdCard = card.getId();
            pay();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with these
        // views already inflated.
        setContentView(R.layout.activity_itv_detail);
        super.onCreate(savedInstanceState);
        initViews();
        Common.analytics(this, Events.EVENT_ITV_DETALLE, new ArrayMap<String, Object>());
    }

    private void initViews() {

        // The serviceItem, itv and creditCards extras are cast without checks, and getExtras()
        // must be non-null, so the launching screen has to supply all of them.
        mService = (ServicePremium) getIntent().getExtras().getSerializable("serviceItem");
        mName = (TextView) findViewById(R.id.itv_name);
        mAddress = (TextView) findViewById(R.id.itv_address);
        mShedule = (TextView) findViewById(R.id.itv_shedule);
        mSub = (TextView) findViewById(R.id.itv_sub);
        mLinHeaders = (LinearLayout) findViewById(R.id.lin_headers);
        mLin = (LinearGrowingView) findViewById(R.id.lin_gas);
        mAlertPay = AlertDialog.get(LanguageLoader.getInstance().get(this, R.string.menu_pay),
                LanguageLoader.getInstance().get(this, R.string.pay_prox), 0, 0);
        mAlertPay.setPossitiveText(LanguageLoader.getInstance().get(this, R.string.possitive));
        mBtPay = (Button) findViewById(R.id.b_pay);
        mBtPhone = (Button) findViewById(R.id.phone);
        mBtFill = (Button) findViewById(R.id.bt_guantera);

        mItv = (ITV) getIntent().getExtras().getSerializable("itv");
        mMyLoc = getIntent().getExtras().getParcelable("myPosition");

        mBtCars = (Button) findViewById(R.id.bt_cars);
        // One dialog serves both vehicle picking and, through its extra button, adding a vehicle;
        // its request code RQ_CARS routes getAdapter, getItemClickListener and getClickListener.
        mDialogCars = ListDialog.get(getString(R.string.vs_title), getString(R.string.vs_subtitle2),
                RQ_CARS, 1, LanguageLoader.getInstance().get(getString(R.string.p_add_vehicle)));
        // The first vehicle is preselected; an active flag of 1 shows the pay button, and any
        // other value, or having no vehicles, shows the fill button instead. Example: vehicles [A
        // with active 0] give button text A, with pay hidden and fill shown.
        if (mService.getVehicles() != null && !mService.getVehicles().isEmpty()) {
            mVehicle = (VehicleService) mService.getVehicles().get(0);
            mBtCars.setText(mVehicle.getName());
            if (mVehicle.getActive() == 1) {
                Common.analytics(this, Events.EVENT_ITV_OK_GUANTERA, new ArrayMap<String, Object>());
                mBtPay.setVisibility(View.VISIBLE);
                mBtFill.setVisibility(View.GONE);
            } else {
                Common.analytics(this, Events.EVENT_ITV_KO_GUANTERA, new ArrayMap<String, Object>());
                mBtPay.setVisibility(View.GONE);
                mBtFill.setVisibility(View.VISIBLE);
            }
        } else {
            mBtCars.setText(LanguageLoader.getInstance().get(getString(R.string.no_car)));
            mBtPay.setVisibility(View.GONE);
            mBtFill.setVisibility(View.VISIBLE);
        }

        mCards = (ArrayList<CreditCard>) getIntent().getExtras().getSerializable("creditCards");
        mDialogCards = ListDialog.get(getString(R.string.pay_cards), "", ItvDetailActivity.RQ_CARDS, 1);
        RestConn r = new RestConn();
        // The station from the intent is only used for its id; the callback replaces mItv with the
        // full record before fillData draws it, so name, products and phone appear only once this
        // request completes.
        r.makeConnAsync(this, "ServicesService/ITVDetail", true,
                mItv.getIdItv(), RespItvDetail.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespItvDetail resp = (RespItvDetail) response;
                        mItv = resp.getItvs();
                        fillData();
                    }
                });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    @TargetApi(value = Build.VERSION_CODES.M)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.go_to:
                // With a known location, a driving route from it to the station opens in the
                // Google Maps app, chosen by explicit class name; otherwise a geo URI lets any map
                // app show the station.
                if (mMyLoc != null) {
                    String url = "http://maps.google.com/maps?saddr=" + mMyLoc.latitude + "," + mMyLoc.longitude
                            + "&daddr=" + mItv.getxCoord() + "," + mItv.getyCoord() + "&mode=driving";
                    Intent inten = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    inten.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(inten);
                    break;
                }
                // Locale.US keeps a dot as the decimal separator, which the geo URI format needs;
                // a comma locale would split the coordinates wrongly.
                String uri = String.format(Locale.US, "geo:%f,%f", Float.valueOf(mItv.getxCoord()),
                        Float.valueOf(mItv.getyCoord()));
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
                break;
            case R.id.phone:
                // Without CALL_PHONE the call waits for onRequestPermissionsResult; with it, the
                // call starts now.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION);
                    break;
                }
                workWithGrantedPermission();
                break;
            case R.id.b_pay:
                Common.analytics(this, Events.EVENT_ITV_PAGAR, new ArrayMap<String, Object>());
                // Payment is allowed only when the station's payment field equals the string "1".
                // A product and a vehicle must both be chosen first. Then one card is used
                // directly, several cards open the card dialog, and no cards calls pay() with
                // mIdCard as it stands.
                if (mItv.getPayment().equals("1")) {
                    if (mPos == -1 || mVehicle == null) {
                        try {
                            Common.showAlertSimple(this, R.string.itv_fields_error, getSupportFragmentManager(), 0);
                        } catch (Exception e) {
                            Log.e("wazypark", e.toString());
                        }
                        break;
                    }
                    if (mCards != null && !mCards.isEmpty()) {
                        if (mCards.size() == 1) {
                            mIdCard = mCards.get(0).getId();
                            pay();
                            break;
                        }
                        // Checking isVisible and isAdded keeps a repeated tap from showing the
                        // same dialog fragment twice.
                        if (!mDialogCards.isVisible() && !mDialogCards.isAdded()) {
                            mDialogCards.show(getSupportFragmentManager(), "");
                            mDialogCards.setCancelable(true);
                        }
                        break;
                    }
                    pay();
                    break;
                }
                Common.showAlertSimple(this, R.string.itv_payment_not_allowed, getSupportFragmentManager(), 0);
                break;
            case R.id.services:
                AlertDialog.get(LanguageLoader.getInstance().get(getString(R.string.services)),
                        mItv.getServices(), 0, 0).show(getSupportFragmentManager(), "");
                break;
            case R.id.bt_guantera:
                // Without a stored user, screen 4 opens; a user with an empty vehicle list gets
                // the vehicle dialog; otherwise screen 1 opens with extraNotif 20. A null vehicle
                // list also takes that last path, since only an empty non-null list reaches the
                // dialog.
                User user = (User) Common.getStorage(this).getSerializable("storage_user", null);
                if (user != null) {
                    if ((user.getVehicles() != null && user.getVehicles().isEmpty())) {
                        mDialogCars.show(getSupportFragmentManager(), "");
                    } else {
                        Bundle extras = new Bundle();
                        extras.putInt("extraNotif", 20);
                        FlowController.startActivity(this, 1, true, extras, false);
                    }
                } else {
                    FlowController.startActivity(this, 4, false, null, false);
                }
                break;
            case R.id.bt_cars:
                mDialogCars.show(getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * Runs from the detail response. The adapter is attached before the empty check, and the
     * headers are hidden only when the product list is non-null and empty. getPhone must be
     * non-null; an empty phone hides the call button with INVISIBLE, so its space in the layout
     * stays.
     */
    private void fillData() {
        mName.setText(mItv.getName());
        mAddress.setText(mItv.getAddress());
        mShedule.setText(mItv.getSchedule());
        AdapterGasPricesRb adapter = new AdapterGasPricesRb(this, mItv.getProducts());
        mLin.setAdapter(adapter);
        if (mItv != null && mItv.getProducts() != null && mItv.getProducts().isEmpty()) {
            mLinHeaders.setVisibility(View.GONE);
        }
        adapter.setOnItemClickListener(this);
        if (mItv.getPhone().isEmpty()) {
            mBtPhone.setVisibility(View.INVISIBLE);
        } else {
            mBtPhone.setText(mItv.getPhone());
        }
        mSub.setText(mItv.getText());
    }

    /**
     * Redraws the radio icon on every row so only the tapped product shows as selected, and
     * records that position in mPos. Each row must be a LinearLayout holding a TextView with id
     * name. Example: tapping row 2 of 3 marks row 2 selected, rows 0 and 1 unselected, and sets
     * mPos to 2.
     */
    @Override
    public void onItemClick(View view, int position) {
        for (int i = 0; i < mLin.getAdapter().getCount(); i++) {
            LinearLayout v = (LinearLayout) mLin.getViewAtPosition(i);
            TextView c = (TextView) v.findViewById(R.id.name);
            if (i == position) {
                c.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_selected, 0, 0, 0);
                mPos = position;
            } else {
                c.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button, 0, 0, 0);
            }
        }
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        switch (dialog.getRequestCode()) {
            case RQ_CARS:
                Common.goToAddVehicle(this);
                break;
        }
        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_CARDS:
                ArrayList<ObjetoFilter> it = new ArrayList<>();
                it.addAll(mCards);
                retVal = new AdapterListDialog(this, it, 1);
                break;
            case RQ_CARS:
                ArrayList<ObjetoFilter> items = new ArrayList<>();
                if (mService.getVehicles() != null) {
                    items.addAll(mService.getVehicles());
                }
                retVal = new AdapterListDialog(mContext, items, 1);
                break;
        }
        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_CARDS:
                retVal = mCardItemListener;
                break;
            case RQ_CARS:
                // Choosing a vehicle applies the same rule as initViews: active 1 shows pay, any
                // other value shows fill, and the matching analytics event is sent.
                retVal = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ListView list = (ListView) parent;
                        mVehicle = (VehicleService) list.getItemAtPosition(position);
                        mBtCars.setText(mVehicle.getName());
                        if (mVehicle.getActive() == 1) {
                            Common.analytics(ItvDetailActivity.this, Events.EVENT_ITV_OK_GUANTERA, new ArrayMap<String, Object>());

                            mBtPay.setVisibility(View.VISIBLE);
                            mBtFill.setVisibility(View.GONE);
                        } else {
                            Common.analytics(ItvDetailActivity.this, Events.EVENT_ITV_KO_GUANTERA, new ArrayMap<String, Object>());

                            mBtPay.setVisibility(View.GONE);
                            mBtFill.setVisibility(View.VISIBLE);
                        }
                    }
                };
                break;
        }
        return retVal;
    }

    /**
     * Needs mPos inside the product list and a non-null mVehicle, both checked on the pay button
     * path. The selected product's price fills the localized template, the price in cents travels
     * separately, and screen 34 receives everything with extraCase 5.
     */
    private void pay() {
        String text = String.format(LanguageLoader.getInstance().
                get(getString(R.string.text_pay_itv_android)), ((ITVProduct) mItv.getProducts().get(mPos)).getPrice());
        Bundle extra = new Bundle();
        extra.putString("text", text);
        extra.putString("idVehicle", String.valueOf(mVehicle.getIdVehicle()));
        extra.putString("idItv", mItv.getIdItv());
        extra.putString("idCard", mIdCard);
        extra.putString("idProduct", ((ITVProduct) mItv.getProducts().get(mPos)).getIdProduct());
        extra.putString("price", ((ITVProduct) mItv.getProducts().get(mPos)).getPriceCent());
        extra.putString("product", LanguageLoader.getInstance().get(getString(R.string.gu_itv)));
        extra.putInt("extraCase", 5);
        FlowController.startActivity(this, 34, false, extra, false);
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case ItvDetailActivity.RQ_PAY:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                if (mCards != null && !mCards.isEmpty()) {
                                    if (mCards.size() == 1) {
                                        mIdCard = mCards.get(0).getId();
                                        pay();
                                        break;
                                    }
                                    if (!mDialogCards.isVisible() && !mDialogCards.isAdded()) {
                                        mDialogCards.show(getSupportFragmentManager(), "");
                                        mDialogCards.setCancelable(true);
                                    }
                                } else {
                                    pay();
                                }
                                break;
                        }
                    }
                };
                break;
            case 1234512345:
                retVal = super.getClickListener(dialog);
                break;
            default:
                break;

        }
        return retVal;
    }

    /**
     * Dials the station's phone directly with ACTION_CALL, which starts only if CALL_PHONE has
     * been granted.
     */
    private void workWithGrantedPermission() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + mItv.getPhone()));
        startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant of the single requested permission starts the call; a denial or a cancelled
        // request does nothing.
        switch (requestCode) {
            case CALL_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    workWithGrantedPermission();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on each resume through LanguageLoader, so it follows the loaded
        // language.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.gu_itv)));
    }
}
