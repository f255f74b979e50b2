/*
 * Lists the user's saved credit cards and lets them open, add or delete one. Every resume
 * refetches the cards from PaymentService/GetCreditCards and rebuilds the adapter from the
 * response. Tapping a row sends that card's id to PaymentService/MyCreditCard and replaces the
 * list with the returned cards. Long-pressing a row stores it in mCard and shows a delete
 * confirmation whose positive button calls PaymentService/DeleteCreditCard. The add button
 * registers a card, shows a loading dialog, runs a ConnRedSys connection off the main thread and
 * opens a web screen with the HTML it returns; mItems, mAdapter and mList are replaced together by
 * every callback.
 */
package com.welmelio.wazypark.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterCreditCard;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.ConnRedSys;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespGetCreditCard;
import com.welmelio.wazypark.connection.response.RespPayment;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.CreditCard;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class CreditCardsActivity extends AbstractActivity implements AlertDialog.OnClickListenerDialogFactory {

    ListView mList;
    ViewStub mEmpty;

    ArrayList<CreditCard> mItems;
    AdapterCreditCard mAdapter;
    AlertDialog mDeleteDialog;
    private android.app.AlertDialog mLoadingDialog;
    private CreditCard mCard;
    private ConnRedSys mConRedSys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate runs, so its views already exist while the
        // base class's onCreate executes.
        setContentView(R.layout.activity_cards);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        mList = (ListView) findViewById(R.id.list);
        mEmpty = (ViewStub) findViewById(R.id.empty);
        // The confirmation dialog is built once and reused for every long-press;
        // getClickListener's case 0 supplies its button handler, so that branch must keep matching
        // the request code this dialog reports.
        mDeleteDialog = AlertDialog.get(LanguageLoader.getInstance().get(mContext, R.string.delete_card), 0, 1);
        // While the adapter is absent or empty, the ListView shows this stub instead of rows.
        mList.setEmptyView(mEmpty);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mItems, which stays in step with the displayed rows because
                // every response handler swaps mItems and the adapter together.
                mCard = mItems.get(position);
                RestConn conn = new RestConn();
                conn.makeConnAsync(mContext, "PaymentService/MyCreditCard", false, mCard.getId(), RespGetCreditCard.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespGetCreditCard resp = (RespGetCreditCard) response;
                        // A null response leaves the current list and adapter untouched.
                        if (resp != null) {
                            mItems = resp.getCreditCards();
                            mAdapter = new AdapterCreditCard(mContext, mItems);
                            mList.setAdapter(mAdapter);
                        }
                    }
                });
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mCard = mItems.get(position);
                // Guards against showing the same dialog fragment again while it is still attached
                // from an earlier long-press; non-cancelable forces a choice of button.
                if (!mDeleteDialog.isAdded()) {
                    mDeleteDialog.setCancelable(false);
                    mDeleteDialog.show(getSupportFragmentManager(), "");
                }
                // Returning true consumes the long-press, so onItemClick does not also fire for
                // the same touch.
                return true;
            }
        });
    }

    public void onClick(View v) {
        // Only the add-card button is handled; clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.b_add_card:
                Common.analytics(this, Events.EVENT_TARJETAS_NUEVA_TARJETA, new ArrayMap<>());
                RestConn connListener = new RestConn();
                connListener.makeConnAsync(this, "PaymentService/RegisterCreditCard", true, null, RespPayment.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespPayment resp = (RespPayment) response;
                        if (resp != null) {
                            // A loading dialog is created only when none is held; addCard's
                            // onPostExecute dismisses it and clears the field, so the next add
                            // builds a fresh one.
                            if (mLoadingDialog == null) {
                                mLoadingDialog = LoadingDialog.get(CreditCardsActivity.this, R.string.dialog_connection_loading, R.raw.ripple);
                                mLoadingDialog.setCancelable(false);
                                mLoadingDialog.show();
                            }
                            addCard(resp);
                        }
                    }
                });
                break;
        }
    }

    private void addCard(final RespPayment payment) {
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            // Per-task flag written on the background thread and read in onPostExecute, which
            // AsyncTask runs only after doInBackground returns.
            private boolean mFailed;

            @Override
            protected String doInBackground(String... params) {
                try {
                    // Any failure here is logged and the web screen is not opened.
                    mConRedSys = new ConnRedSys(payment);
                    mConRedSys.makeConn();
                } catch (Exception ex) {
                    mFailed = true;
                    Common.logError(ex.toString());
                }
                // The return value is unused; the HTML is read from mConRedSys in onPostExecute
                // instead.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The dialog is dismissed and cleared before the failure check, so it is closed
                // whether or not the connection succeeded.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                mLoadingDialog = null;
                if (mFailed) {
                    return;
                }
                // mConRedSys was assigned in doInBackground of this same task, so on the success
                // path it holds the connection that just completed.
                String resp = mConRedSys.getResponse();
                Bundle extras = new Bundle();
                // The web screen receives the HTML under "html" and the translated title under
                // "titleWeb".
                extras.putString("html", resp);
                extras.putString("titleWeb", LanguageLoader.getInstance().get(mContext, R.string.pay_add_card));
                FlowController.startActivity(CreditCardsActivity.this, 2, false, extras, false);
            }
        };
        task.execute();
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        // Request codes other than the two below get a null listener.
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case 0:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // Only the positive button triggers the delete; the card removed is
                            // the one stored by the last long-press.
                            case R.id.possitive:
                                RestConn conn = new RestConn();
                                conn.makeConnAsync(mContext, "PaymentService/DeleteCreditCard", true, mCard.getId(), RespGetCreditCard.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespGetCreditCard resp = (RespGetCreditCard) response;
                                        if (resp != null) {
                                            // Status -3 shows the pending-payment alert and keeps
                                            // the list; status 1 replaces it with the cards
                                            // returned after the delete; any other status changes
                                            // nothing.
                                            switch (resp.getStatus()) {
                                                case -3:
                                                    Common.showAlertSimple(mContext, R.string.pending_payment, getSupportFragmentManager(), 1);
                                                    break;
                                                case 1:
                                                    mItems = resp.getCreditCards();
                                                    mAdapter = new AdapterCreditCard(mContext, mItems);
                                                    mList.setAdapter(mAdapter);
                                                    break;
                                            }
                                        }
                                    }
                                });
                                break;
                        }
                    }
                };
                break;
            case 1234512345:
                // Dialogs with this request code use the base class's listener.
                retVal = super.getClickListener(dialog);
                break;
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the add-card web screen reloads the list with
        // any newly registered card.
        RestConn connListener = new RestConn();
        connListener.makeConnAsync(CreditCardsActivity.this, "PaymentService/GetCreditCards", true, null, RespGetCreditCard.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespGetCreditCard resp = (RespGetCreditCard) response;
                if (resp != null) {
                    mItems = resp.getCreditCards();
                    mAdapter = new AdapterCreditCard(mContext, mItems);
                    mList.setAdapter(mAdapter);
                }
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is re-applied on each resume through LanguageLoader.
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.pay_cards)));

    }
}
