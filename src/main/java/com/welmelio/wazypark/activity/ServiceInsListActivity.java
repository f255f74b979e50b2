/*
 * Shows two lists of insurance policies taken from the "polivyList" intent extra and chosen by the
 * "policyOption" extra ("3" or "F"), with a radio group that switches which list is visible.
 * Tapping a row either opens a detail screen through FlowController or opens a CallMeDialog that
 * asks for a phone number. The tapped policy is kept in mPolicy and the dialog in mDialog, so the
 * listener returned by getClickListener can read both when the dialog's button is pressed. That
 * listener builds a BodyCallbackPolicies request, posts it with RestConn, and shows an alert based
 * on the returned status. onResume sets the toolbar title again from the same option code.
 */
package com.welmelio.wazypark.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterInsurances;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyCallbackPolicies;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.CallMeDialog;
import com.welmelio.wazypark.model.Policy;
import com.welmelio.wazypark.model.PolicyList;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class ServiceInsListActivity extends AbstractActivity implements View.OnClickListener,
        CallMeDialog.OnClickListenerDialogFactory {

    private RecyclerView mListSimple;
    private RecyclerView mListFull;
    private RadioButton mSimple;
    private RadioButton mFull;
    private ScrollView mScroll;
    private ArrayList<Policy> mItemsSimple;
    private ArrayList<Policy> mItemsFull;
    private CallMeDialog mDialog;
    /**
     * Policy from the last row that opened the call-me dialog; getClickListener reads it later to
     * fill the callback request.
     */
    private Policy mPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_ins_list);

        initViews();
    }

    private void initViews() {
        mTitle = (TextView) findViewById(R.id.title);
        mListSimple = (RecyclerView) findViewById(R.id.list_normal);
        mListFull = (RecyclerView) findViewById(R.id.list_full);
        // getIntent().getExtras() must be non-null here or this throws; a missing "polivyList"
        // entry only leaves policyList null.
        PolicyList policyList = (PolicyList) getIntent().getExtras().get("polivyList");

        mSimple = (RadioButton) findViewById(R.id.bt_simple);
        mFull = (RadioButton) findViewById(R.id.bt_full);

        mScroll = (ScrollView) findViewById(R.id.scroll);

        if (policyList != null) {
            // The "" default matches neither case. So when the option is absent or unknown, and
            // also when policyList is null, mItemsSimple and mItemsFull stay null and the adapters
            // below receive null.
            switch (getIntent().getExtras().getString("policyOption", "")) {
                case "3":
                    mItemsSimple = policyList.getThirdList();
                    mItemsFull = policyList.getExpandedThirdList();
                    mTitle.setText(LanguageLoader.getInstance().get(this, R.string.ins_third));

                    mSimple.setText(LanguageLoader.getInstance().get(getString(R.string.ins_third_rb)));
                    mFull.setText(LanguageLoader.getInstance().get(getString(R.string.extended)));
                    break;
                case "F":
                    mItemsSimple = policyList.getAllRiskFranchiseList();
                    mItemsFull = policyList.getAllRiskList();
                    mTitle.setText(LanguageLoader.getInstance().get(this, R.string.ins_full));

                    mSimple.setText(LanguageLoader.getInstance().get(getString(R.string.franchise)));
                    mFull.setText(LanguageLoader.getInstance().get(getString(R.string.ins_full_rb)));
                    break;
            }
        }

        // Both the adapter and the click handler use the mItemsSimple reference, so a row's
        // position indexes straight into the same list that was drawn.
        final AdapterInsurances adapterItems = new AdapterInsurances(mContext, mItemsSimple);
        adapterItems.setOnItemClickListener(new AdapterInsurances.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row whose insurance equals the fixed string here opens the detail screen; any
                // other insurer gets the call-me dialog.
                if (mItemsSimple.get(position).getInsurance().equals("Aon")) {
                    Bundle args = new Bundle();
                    args.putSerializable("polivyList", mItemsSimple.get(position));
                    args.putString("title", mTitle.getText().toString());
                    args.putString("idVehicle", getIntent().getExtras().getString("idVehicle"));
                    // This list passes the activity's own option code, so the detail screen
                    // matches the option the row came from.
                    args.putString("policyOption", getIntent().getExtras().getString("policyOption", ""));
                    // The Bundle carries the policy itself under the "polivyList" key, along with
                    // the current title text and the vehicle id.
                    FlowController.startActivity(mContext, 28, false, args, false);
                } else {
                    // Stored in fields, not locals, because the dialog's button listener runs
                    // later and needs this policy and this dialog instance.
                    mPolicy = mItemsSimple.get(position);
                    Common.analytics(ServiceInsListActivity.this, Events.EVENT_SEGUROS_RECIBIR_LLAMADA, new ArrayMap<String, Object>());
                    mDialog = CallMeDialog.get("wazypark", LanguageLoader.getInstance().get(getString(R.string.tell_us_phone)), 1);
                    mDialog.show(getSupportFragmentManager(), "");
                    mDialog.setCancelable(true);
                }

            }
        });

        // Mirrors the first adapter but works over mItemsFull, so each list's click indexes into
        // its own data.
        final AdapterInsurances adapterItems1 = new AdapterInsurances(mContext, mItemsFull);

        adapterItems1.setOnItemClickListener(new AdapterInsurances.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mItemsFull.get(position).getInsurance().equals("Aon")){
                    Bundle args = new Bundle();
                    args.putSerializable("polivyList", mItemsFull.get(position));
                    args.putString("title", mTitle.getText().toString());
                    args.putString("idVehicle", getIntent().getExtras().getString("idVehicle"));
                    args.putString("policyOption", getIntent().getExtras().getString("policyOption", ""));
                    FlowController.startActivity(mContext, 28, false, args, false);
                }else {
                    mPolicy = mItemsFull.get(position);
                    Common.analytics(ServiceInsListActivity.this, Events.EVENT_SEGUROS_RECIBIR_LLAMADA, new ArrayMap<String, Object>());
                    mDialog = CallMeDialog.get("wazypark", LanguageLoader.getInstance().get(getString(R.string.tell_us_phone)), 1);
                    mDialog.show(getSupportFragmentManager(), "");
                    mDialog.setCancelable(true);
                }
            }
        });

        mListSimple.setAdapter(adapterItems);
        mListSimple.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // setHasFixedSize tells the RecyclerView that item changes do not alter its own size, so
        // it can skip a relayout.
        mListSimple.setHasFixedSize(true);

        mListFull.setAdapter(adapterItems1);
        mListFull.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mListFull.setHasFixedSize(true);

        final RadioGroup radio = (RadioGroup) findViewById(R.id.lin_buttons);

        // Only bt_simple is tested explicitly. Any other checked id, including bt_full, shows the
        // full list. Both branches reset the scroll to the top so the newly shown list starts at
        // its first row.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.bt_simple) {
                    mListSimple.setVisibility(View.VISIBLE);
                    mListFull.setVisibility(View.GONE);
                    mSimple.setTextColor(ContextCompat.getColor(ServiceInsListActivity.this, R.color.white));
                    mFull.setTextColor(ContextCompat.getColor(ServiceInsListActivity.this, R.color.stats_light_green));
                    mScroll.scrollTo(0,0);
                } else {
                    mListFull.setVisibility(View.VISIBLE);
                    mListSimple.setVisibility(View.GONE);
                    mSimple.setTextColor(ContextCompat.getColor(ServiceInsListActivity.this, R.color.green));
                    mFull.setTextColor(ContextCompat.getColor(ServiceInsListActivity.this, R.color.white));
                    mScroll.scrollTo(0,0);
                }
            }
        });

        // Checking the button after the listener is registered fires onCheckedChanged once, which
        // sets the first visibility and text colours. Swapping these two steps would leave both
        // lists in their layout default state.
        mSimple.setChecked(true);
        mScroll.scrollTo(0,0);
    }

    @Override
    public void onClick(View view) {
        // Only the info_list view is handled; clicks from any other view id do nothing.
        switch ((view.getId())){
            case R.id.info_list:
                Common.showAlertSimple(this, R.string.insurance_popup, getSupportFragmentManager(), 0);
                break;
        }
    }

    @Override
    public View.OnClickListener getClickListener(CallMeDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Integer.parseInt throws NumberFormatException if the "idVehicle" extra is
                // missing or not numeric, and the request is then never sent.
                BodyCallbackPolicies b = new BodyCallbackPolicies(
                        Integer.parseInt(getIntent().getExtras().getString("idVehicle")),
                        mPolicy.getBeeper(),
                        mDialog.getPhone(),
                        mPolicy.getCompany(),
                        mPolicy.getInsurance());
                RestConn r = new RestConn();
                r.makeConnAsync(
                        mContext,
                        "ServicesService/CallBackPolicies",
                        true,
                        b,
                        RespStatus.class,
                        new RestConn.ConnListener() {
                            @Override
                            public void onConnectionComplete(Object response) {
                                RespStatus resp = (RespStatus) response;
                                // A null response is ignored. Status 0 shows the connection error
                                // alert, status 1 shows the callback confirmation, and any other
                                // status shows nothing.
                                if (resp != null) {
                                    switch (resp.getStatus()) {
                                        case 0:
                                            Common.showAlertSimple(ServiceInsListActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                                            break;
                                        case 1:
                                            AlertDialog.get(
                                                    getString(R.string.callback_ok),
                                                    0,
                                                    1)
                                                    .setNegativeText(getString(R.string.s_share))
                                                    .show(getSupportFragmentManager(), "");
                                            break;
                                    }
                                }
                            }
                        }
                );
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is recomputed on every resume from the same option code; an unknown code
        // leaves the toolbar title unchanged.
        switch (getIntent().getExtras().getString("policyOption", "")) {
            case "3":
                toolbar.setTitle(LanguageLoader.getInstance().get(this, R.string.ins_third));
                break;
            case "F":
                toolbar.setTitle(LanguageLoader.getInstance().get(this, R.string.ins_full));
                break;
        }
    }
}
