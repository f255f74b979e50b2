/*
 * Shows the user's payment movements and starts the card-registration flow. onResume fetches the
 * movements every time and shows either the list or the empty view. The add-card button requests
 * registration data, then shows a loading dialog that cannot be cancelled and runs ConnRedSys on a
 * background thread. When it finishes, the returned HTML opens in another screen through
 * FlowController. mLoadingDialog also serves as a flag that a registration is already running.
 */
package com.welmelio.wazypark.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterMovements;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.ConnRedSys;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespGetMovements;
import com.welmelio.wazypark.connection.response.RespPayment;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.Movement;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class MovementsActivity extends AbstractActivity implements AlertDialog.OnClickListenerDialogFactory {

    RecyclerView mList;

    /**
     * Calling setVisibility(VISIBLE) on a ViewStub inflates its layout the first time.
     */
    ViewStub mEmpty;

    AdapterMovements mAdapter;

    /**
     * Written on the background thread and read in onPostExecute; null means the connection
     * failed.
     */
    private ConnRedSys mConRedSys;
    private android.app.AlertDialog mLoadingDialog;

    ArrayList<Movement> mItems;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_movements);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        mList = (RecyclerView) findViewById(R.id.list);
        mEmpty = (ViewStub) findViewById(R.id.empty);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_add_card:
                Common.analytics(this, Events.EVENT_TARJETAS_NUEVA_TARJETA, new ArrayMap<String, String>());
                RestConn r = new RestConn();
                r.makeConnAsync(this, "PaymentService/RegisterCreditCard", true, null,
                        RespPayment.class, new RestConn.ConnListener() {

                            @Override
                            public void onConnectionComplete(Object response) {
                                RespPayment r = (RespPayment) response;

                                if (r != null) {
                                    // A response that arrives while a registration is still
                                    // running is ignored, because the dialog is still set.
                                    if(mLoadingDialog == null) {
                                        mLoadingDialog = LoadingDialog.get(MovementsActivity.this,
                                                R.string.dialog_connection_loading, R.raw.ripple);
                                        mLoadingDialog.setCancelable(false);
                                        mLoadingDialog.show();

                                        addCard(r);
                                    }
                                }
                            }
                        }
                );
                break;
        }
    }

    private void addCard(final RespPayment r) {
        // doInBackground runs off the main thread so the network call in makeConn does not block
        // the UI; any exception leaves mConRedSys null.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                try {
                    mConRedSys = new ConnRedSys(r);
                    mConRedSys.makeConn();
                } catch (Exception e) {
                    System.out.println("ERROR ADDING CARD");
                    mConRedSys = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final String s) {
                super.onPostExecute(s);
                // The dialog is dismissed and cleared before the failure check, so add-card can
                // start again whether the call succeeded or not.
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
                if (mConRedSys == null) {
                    return;
                }

                String resp = mConRedSys.getResponse();
                Bundle extras = new Bundle();
                // The HTML and a translated title are passed as extras for the opened screen to
                // display.
                extras.putString("html", resp);
                extras.putString("titleWeb", LanguageLoader.getInstance().get(mContext,
                        R.string.pay_add_card));
                FlowController.startActivity(mContext, 2, false, extras, false);
            }
        }.execute();
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        // Only request code 1234512345 gets the base listener; every other code returns null.
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case 1234512345:
                retVal = super.getClickListener(dialog);
                break;

        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means the list is fetched again when the user comes back from
        // the card screen. A null response leaves the views as they were.
        RestConn r = new RestConn();
        r.makeConnAsync(this, "PaymentService/GetMovements", true, null,
                RespGetMovements.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespGetMovements r = (RespGetMovements) response;

                        if (r != null) {
                            if(r.getMovements() == null  || r.getMovements().isEmpty()) {
                                mEmpty.setVisibility(View.VISIBLE);
                                mList.setVisibility(View.GONE);
                            }else {
                                mEmpty.setVisibility(View.GONE);
                                mList.setVisibility(View.VISIBLE);
                                mItems = r.getMovements();
                                mAdapter = new AdapterMovements(mContext, mItems);
                                mList.setAdapter(mAdapter);
                                mList.setLayoutManager(new LinearLayoutManager(mContext,
                                        LinearLayoutManager.VERTICAL, false));
                            }
                        }
                    }
                });
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(LanguageLoader.getInstance().get(getString(R.string.pay_movements)));
    }
}
