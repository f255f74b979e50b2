/*
 * Shows a payment summary for an item described by the launching intent's extras, lets the user
 * check a discount code, and then sends the payment request for one of several product kinds. The
 * extras carry display texts, ids for the request bodies, the price in cents as a string, and an
 * "extraCase" int that makePay uses to pick the service. A discount check stores its response in
 * mResp, and each payment body gets the typed code only when that response has status 1. Each
 * non-null payment response shows the loading dialog and starts one of four AsyncTask methods that
 * run ConnRedSys off the main thread and then open the web screen with the HTML it returns.
 */
package com.welmelio.wazypark.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.connection.ConnRedSys;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyCheckCode;
import com.welmelio.wazypark.connection.bodyrequest.BodyGasPay;
import com.welmelio.wazypark.connection.bodyrequest.BodyITVPayment;
import com.welmelio.wazypark.connection.bodyrequest.BodyPenaltyPay;
import com.welmelio.wazypark.connection.response.RespCheckCode;
import com.welmelio.wazypark.connection.response.RespPayment;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class TicketActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate; the anonymous callbacks and AsyncTasks use it as their Context.
     */
    AbstractActivity mContext;

    TextView mCodeT, mPrice, mItem, mProduct;
    EditText mCode;
    LinearLayout mLinCode;
    TextView mDiscountPrice, mDiscount, mTotal;
    /**
     * Last discount-check response, or null until a check has completed. makePay reads mCode's
     * current text at pay time, not the text that was sent with the check.
     */
    private RespCheckCode mResp;
    /**
     * Non-null only while the loading dialog is showing. The payment callbacks test it so a second
     * dialog is not stacked on the first, and takeResponse clears it.
     */
    private AlertDialog mLoadingDialog;
    /**
     * Written in doInBackground on a worker thread and read by takeResponse in onPostExecute on
     * the main thread.
     */
    private ConnRedSys mConRedSys;

    /**
     * Both are loaded once in initViews; the expand animation plays when the code entry row is
     * revealed.
     */
    Animation mAnimExpandV, mAnimShrinkV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is inflated before super.onCreate is called, so the views already exist when
        // the superclass's onCreate runs.
        setContentView(R.layout.activity_ticket);
        super.onCreate(savedInstanceState);

        mContext = this;

        initViews();

    }

    /**
     * Binds the views, fills the item texts and sets both the item price and the total from the
     * "price" extra, which is in cents.
     */
    private void initViews() {

        mCode = (EditText) findViewById(R.id.t_promo);
        mLinCode = (LinearLayout) findViewById(R.id.lin_code);
        mCodeT = (TextView) findViewById(R.id.code);
        // The two-argument Html.fromHtml overload exists only from API 24 (N); older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mCodeT.setText(Html.fromHtml(LanguageLoader.getInstance().get(this, R.string.discount_android), Html.FROM_HTML_MODE_LEGACY));
        } else {
            mCodeT.setText(Html.fromHtml(LanguageLoader.getInstance().get(this, R.string.discount_android)));
        }
        mCodeT.setOnClickListener(this);
        mProduct = (TextView) findViewById(R.id.product);
        mItem = (TextView) findViewById(R.id.item);
        mPrice = (TextView) findViewById(R.id.price_item);
        mDiscount = (TextView) findViewById(R.id.discount);
        mDiscountPrice = (TextView) findViewById(R.id.discount_price);
        mTotal = (TextView) findViewById(R.id.price_total);
        // getExtras() is assumed to be non-null here; an intent without extras throws a
        // NullPointerException.
        mProduct.setText(getIntent().getExtras().getString("text"));
        mItem.setText(getIntent().getExtras().getString("product"));
        // A price that is not a whole number of euros is shown as a double, so "1250" gives 12.5
        // and is shown as "12.5€". A non-numeric string throws NumberFormatException.
        if(Integer.parseInt(getIntent().getExtras().getString("price"))%100 !=0)
        {
            double price = Double.valueOf(getIntent().getExtras().getString("price")) / 100;
            mPrice.setText(String.valueOf(price) + "€");
            mTotal.setText(String.valueOf(price) + "€");
        }
        else
        {
            // Integer division for whole euros, so "1200" is shown as "12€" rather than "12.0€".
            // The total matches the item price until a discount is accepted.
            int price = Integer.parseInt(getIntent().getExtras().getString("price")) / 100;
            mPrice.setText(String.valueOf(price) + "€");
            mTotal.setText(String.valueOf(price) + "€");
        }
        mAnimExpandV = AnimationUtils.loadAnimation(this, R.anim.anim_expand_vertical);
        mAnimShrinkV = AnimationUtils.loadAnimation(this, R.anim.anim_shrink_vertical);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.code:
                // Reveals the code entry row only once; tapping again while it is visible does not
                // replay the animation.
                if (mLinCode.getVisibility() != View.VISIBLE) {
                    mLinCode.setVisibility(View.VISIBLE);
                    mLinCode.startAnimation(mAnimExpandV);
                }
                break;
            case R.id.confirm:
                // The extra selects the service: 1 fuel, 3 penalty, 4 warranty and 5 ITV. Any
                // other value sends nothing.
                makePay(getIntent().getExtras().getInt("extraCase"));
                break;
            case R.id.b_check:
                // An empty code is ignored with no message. The check sends the card id, the code,
                // the case number and the price in cents parsed to int.
                if (!mCode.getText().toString().isEmpty()) {
                    BodyCheckCode b = new BodyCheckCode(getIntent().getExtras().getString("idCard"),
                            mCode.getText().toString(), getIntent().getExtras().getInt("extraCase"), Integer.parseInt(getIntent().getExtras().getString("price")));
                    RestConn r = new RestConn();
                    r.makeConnAsync(this, "ServicesService/CheckCodeDiscount", true, b, RespCheckCode.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            mResp = (RespCheckCode) response;
                            if (mResp != null) {
                                // Statuses -1 and 0 both show the server's status text in an
                                // alert. Status 1 hides the code link and row and replaces the
                                // discount texts and the total with texts from the server, so the
                                // total is not recalculated here. Other statuses change nothing,
                                // and mResp keeps the response whatever its status.
                                switch (mResp.getStatus()) {
                                    case -1:
                                        com.welmelio.wazypark.fragment.dialog.AlertDialog.get(mResp.getPayDiscount().getStatusText(), 0, 0).show(getSupportFragmentManager(), "");
                                        break;
                                    case 0:
                                        com.welmelio.wazypark.fragment.dialog.AlertDialog.get(mResp.getPayDiscount().getStatusText(), 0, 0).show(getSupportFragmentManager(), "");
                                        break;
                                    case 1:
                                        mCodeT.setVisibility(View.GONE);
                                        mLinCode.setVisibility(View.GONE);
                                        mDiscount.setText(mResp.getPayDiscount().getStatusText());
                                        mDiscountPrice.setText(String.valueOf(mResp.getPayDiscount().getDiscountText()));
                                        mTotal.setText(mResp.getPayDiscount().getTotalText());
                                        break;
                                }
                            }
                        }
                    });
                }

                break;
        }
    }

    /**
     * Builds the request body for the given case and posts it. Each callback ignores a null
     * response, so a failed request leaves the user on this screen.
     */
    private void makePay(int caso) {
        RestConn r = new RestConn();
        switch (caso) {
            case 1:

                // The idVehicle, price, idFuel and jet extras are parsed to int, so any of them
                // missing or non-numeric throws before the request is sent.
                BodyGasPay b = new BodyGasPay(getIntent().getExtras().getString("idCard"),
                        getIntent().getExtras().getString("idGas"),
                        Integer.parseInt(getIntent().getExtras().getString("idVehicle")), 0,
                        Integer.parseInt(getIntent().getExtras().getString("price")),
                        Integer.parseInt(getIntent().getExtras().getString("idFuel")),
                        Integer.parseInt(getIntent().getExtras().getString("jet")),
                        getIntent().getExtras().getString("idFuelStation"),
                        "");
                // The code is attached only after the server has accepted it (status 1), so a
                // rejected or unchecked code is not sent with the payment.
                if (mResp != null && mResp.getStatus() == 1) {
                    b.setCode(mCode.getText().toString());
                }
                r.makeConnAsync(this, "PaymentService/FuelPayment", true, b, RespPayment.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespPayment r = (RespPayment) response;
                        if (r != null) {
                            // Shows the dialog only when none is open; takeResponse dismisses it
                            // once the background connection finishes.
                            if (mLoadingDialog == null) {
                                showLoading();
                            }
                            pay(r);
                        }
                    }
                });

                break;
            case 3:

                // Penalty payment posts with false as the third makeConnAsync argument, while the
                // other cases pass true.
                BodyPenaltyPay bodyPay = new BodyPenaltyPay();
                bodyPay.setIdVehicle(Integer.parseInt(getIntent().getExtras().getString("idVehicle")));
                bodyPay.setPenalty(getIntent().getExtras().getString("penalty"));
                bodyPay.setPrice(Integer.parseInt(getIntent().getExtras().getString("price")));
                bodyPay.setIdCard(getIntent().getExtras().getString("idCard"));
                if (mResp != null && mResp.getStatus() == 1) {
                    bodyPay.setCode(mCode.getText().toString());
                }
                r.makeConnAsync(this, "ServicesService/PenaltyPayment", false, bodyPay, RespPayment.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespPayment r = (RespPayment) response;
                        if (r != null) {
                            if (mLoadingDialog == null) {
                                showLoading();
                            }
                            revoke(r);
                        }
                    }
                });
                break;

            case 4:

                // Warranty sends a positional list of vehicle id, card id and code. An empty
                // string stands in for the code when none was accepted, so the list always has
                // three entries.
                ArrayList<String> params = new ArrayList<>();
                params.add(getIntent().getExtras().getString("idVehicle"));
                params.add(getIntent().getExtras().getString("idCard"));
                if (mResp != null && mResp.getStatus() == 1) {
                    params.add(mCode.getText().toString());
                } else {
                    params.add("");
                }

                r.makeConnAsync(mContext, "ServicesService/WarrantyContract", true, params, RespPayment.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespPayment r = (RespPayment) response;
                        if (r != null) {
                            // Unlike the other cases, this one goes on to payment only for status
                            // 1. A status of -1 shows the warranty-not-available alert, and any
                            // other status does nothing.
                            switch (r.getStatus()) {
                                case 1:
                                    if (mLoadingDialog == null) {
                                        showLoading();
                                    }
                                    payW(r);
                                    break;
                                case -1:
                                    Common.showAlertSimple(TicketActivity.this, R.string.warranty_not_available, getSupportFragmentManager(), 0);
                                    break;
                            }
                        }
                    }
                });

                break;

            case 5:
                BodyITVPayment bo = new BodyITVPayment();
                bo.setIdITV(getIntent().getExtras().getString("idItv"));
                bo.setIdProduct(getIntent().getExtras().getString("idProduct"));
                bo.setIdVehicle(getIntent().getExtras().getString("idVehicle"));
                bo.setIdCard(getIntent().getExtras().getString("idCard"));

                if (mResp != null && mResp.getStatus() == 1) {
                    bo.setCode(mCode.getText().toString());
                }

                // Behaves like the fuel and penalty callbacks: any non-null response continues to
                // payItv.
                RestConn.ConnListener o = new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespPayment r = (RespPayment) response;
                        if (r != null) {
                            if (mLoadingDialog == null) {
                                showLoading();
                            }
                            payItv(r);
                        }
                    }
                };

                r.makeConnAsync(mContext, "ServicesService/ITVPayment", true, bo, RespPayment.class, o);

                break;
        }
    }

    /**
     * The dialog is not cancellable, so it stays up until takeResponse dismisses it after the
     * background connection ends.
     */
    private void showLoading() {
        mLoadingDialog = LoadingDialog.get(this, R.string.dialog_connection_loading, R.raw.ripple);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }

    /**
     * Closes the loading dialog and returns the page that mConRedSys holds, or null when the
     * connection gave none. Nulling the field after dismissing lets the next callback's null check
     * show a fresh dialog.
     */
    private String takeResponse() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        return mConRedSys == null ? null : mConRedSys.getResponse();
    }

    /**
     * pay, revoke, payW and payItv differ only in the title passed to the web screen. makeConn
     * runs in doInBackground, off the main thread. Exceptions are only printed, and onPostExecute
     * opens the web screen only when mConRedSys holds a response.
     */
    private void pay(final RespPayment r) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {

                try {

                    // A new ConnRedSys is created for each payment and replaces the previous one
                    // in the shared field that takeResponse reads.
                    mConRedSys = new ConnRedSys(r);
                    mConRedSys.makeConn();

                } catch (Exception e) {
                    System.out.println("ERROR ADDING CARD");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // takeResponse dismisses the dialog before the null check, so a connection that
                // produced no page still clears the dialog and leaves this screen open.
                String resp = takeResponse();
                if (resp == null) {
                    return;
                }
                Bundle extras = new Bundle();
                extras.putString("html", resp);
                extras.putString("titleWeb", LanguageLoader.getInstance().get(mContext, R.string.gas_pay));
                FlowController.startActivity(mContext, 2, true, extras, false);
            }
        }.execute();
    }

    private void revoke(final RespPayment r) {

        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {

                try {

                    mConRedSys = new ConnRedSys(r);
                    mConRedSys.makeConn();

                } catch (Exception e) {
                    System.out.println("ERROR ADDING CARD");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                String resp = takeResponse();
                if (resp == null) {
                    return;
                }
                Bundle extras = new Bundle();
                extras.putString("html", resp);
                // Only the title differs from pay: it uses the penalty string.
                extras.putString("titleWeb", LanguageLoader.getInstance().get(mContext, R.string.gu_penalty));
                FlowController.startActivity(mContext, 2, true, extras, false);
            }
        }.execute();


    }

    private void payW(final RespPayment r) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {

                try {

                    mConRedSys = new ConnRedSys(r);
                    mConRedSys.makeConn();

                } catch (Exception e) {
                    System.out.println("ERROR ADDING CARD");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                String resp = takeResponse();
                if (resp == null) {
                    return;
                }
                Bundle extras = new Bundle();
                extras.putString("html", resp);
                // TicketActivity.this is the same object as mContext, so this behaves exactly like
                // the other three methods.
                extras.putString("titleWeb", LanguageLoader.getInstance().get(TicketActivity.this, R.string.gu_warranty));
                FlowController.startActivity(TicketActivity.this, 2, true, extras, false);
            }
        }.execute();
    }

    private void payItv(final RespPayment r) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {

                try {

                    mConRedSys = new ConnRedSys(r);
                    mConRedSys.makeConn();

                } catch (Exception e) {
                    System.out.println("ERROR ADDING CARD");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                String resp = takeResponse();
                if (resp == null) {
                    return;
                }
                Bundle extras = new Bundle();
                extras.putString("html", resp);
                // ITV payment title.
                extras.putString("titleWeb", LanguageLoader.getInstance().get(mContext, R.string.gu_itv));
                FlowController.startActivity(mContext, 2, true, extras, false);
            }
        }.execute();
    }

    /**
     * The toolbar title is set on every resume rather than once, so it is read again from
     * LanguageLoader each time the activity comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This uses the single-argument LanguageLoader.get on an already resolved string, unlike
        // the context-and-resource-id calls used elsewhere.
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.confirm_pay)));
    }
}
