/*
 * Lists premium sites on two tabs, sells and orders, switched with a radio group. onCreate
 * requests the sites, sending the caller's position when one is given, and the callback stores
 * both lists and shows the one that matches mCase. Changing tabs updates mCase and rebuilds the
 * adapter from the matching list. Tapping a row logs an analytics event chosen by the site's type,
 * returns that site's coordinates under "coord" and finishes.
 */
package com.welmelio.wazypark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterListSitesPremium;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespGetListPremium;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.SitePremium;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class ListPremiumActivity extends AbstractActivity implements AlertDialog.OnClickListenerDialogFactory,
        AdapterListSitesPremium.OnItemClickListener {

    RecyclerView mList;

    View mEmpty;

    AdapterListSitesPremium mAdapter;

    /**
     * mSiteS backs case 1 and mSiteO backs case 2; both stay null until the server responds.
     */
    private ArrayList<SitePremium> mSiteO, mSiteS;
    private TextView mSubtitle;
    private RadioButton mRbSell;
    private RadioButton mRbOther;
    private int mCase = 1; // 1 --> Sitios ; 2 --> Reservados

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list_premium);
        super.onCreate(savedInstanceState);
        initViews();

        // Se pasa la posición, si se conoce, para acotar la lista
        ArrayList<String> params = new ArrayList<>();
        // getExtras() must be non-null, so the caller has to pass at least one extra; when
        // "myPosition" is absent the request goes out with an empty parameter list.
        LatLng position = getIntent().getExtras().getParcelable("myPosition");
        if(position != null){
            params.add(String.valueOf(position.latitude));
            params.add(String.valueOf(position.longitude));
        }

        RestConn r = new RestConn();
        r.makeConnAsync(this, "SiteService/GetSitesPremium", true,
                params, RespGetListPremium.class, new RestConn.ConnListener() {

                    @Override
                    public void onConnectionComplete(Object response) {
                        RespGetListPremium r = (RespGetListPremium) response;

                        // A null response leaves both lists null and no adapter set.
                        if (r != null) {
                            mSiteS = r.getSitesO();
                            mSiteO = r.getSitesR();

                            // mCase is read when the response arrives, so a tab chosen while the
                            // request was pending is respected.
                            if(mCase == 1) {
                                prepareList(mSiteS);
                            }else{
                                prepareList(mSiteO);
                            }
                        }
                    }
                });
    }

    private void initViews() {
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mList = (RecyclerView) findViewById(R.id.list);
        mEmpty = findViewById(R.id.empty);
        RadioGroup mRgType = (RadioGroup) findViewById(R.id.rgSelector);
        mRbSell = (RadioButton) findViewById(R.id.sells);
        mRbSell.setText(LanguageLoader.getInstance().get(getString(R.string.list_premium_sells)));
        mRbOther = (RadioButton) findViewById(R.id.orders);
        mRbOther.setText(LanguageLoader.getInstance().get(getString(R.string.list_premium_orders)));
        mRgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any exception is caught and logged. For example, switching tabs before the
                // response arrives passes a null list, and checkEmpty then throws on isEmpty.
                try {
                    switch (checkedId) {
                        case R.id.sells:
                            mRbSell.setTextColor(ContextCompat.getColor(ListPremiumActivity.this, R.color.white));
                            mRbOther.setTextColor(ContextCompat.getColor(ListPremiumActivity.this, R.color.green));
                            mCase = 1;
                            mSubtitle.setText(LanguageLoader.getInstance().get(ListPremiumActivity.this, R.string.title_list_sell));
                            prepareList(mSiteS);
                            break;

                        case R.id.orders:
                            mCase = 2;
                            mRbSell.setTextColor(ContextCompat.getColor(ListPremiumActivity.this, R.color.green));
                            mRbOther.setTextColor(ContextCompat.getColor(ListPremiumActivity.this, R.color.white));
                            mSubtitle.setText(LanguageLoader.getInstance().get(ListPremiumActivity.this, R.string.title_list_order));
                            prepareList(mSiteO);
                            break;
                    }
                } catch (Exception ex) {
                    Log.e("wazypark", ex.toString());
                }
            }
        });
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the list that matches mCase, which is the same list prepareList gave to
        // the adapter.
        SitePremium s;

        if (mCase == 1) {
            s = mSiteS.get(position);

        } else {
            s = mSiteO.get(position);
        }

        // Check Type of site for add one analytic or other
        if (s.getTypeSite().equals("SitePremium")) {
            Common.analytics(this, Events.EVENT_HUECOS_PREMIUM_LISTADO_VENT, new ArrayMap<String, String>());
        } else {
            Common.analytics(this, Events.EVENT_HUECOS_PREMIUM_LISTADO_RESERVA, new ArrayMap<String, String>());
        }

        Intent i = getIntent();
        // xCoord becomes the latitude and yCoord the longitude of the returned LatLng.
        i.putExtra("coord", new LatLng(s.getxCoord(), s.getyCoord()));
        setResult(RESULT_OK, i);
        finish();
    }

    private void checkEmpty() {
        // For an mCase value other than 1 or 2 the empty view is left as it is.
        switch (mCase) {
            case 1:
                if (mSiteS.isEmpty()) {
                    mEmpty.setVisibility(View.VISIBLE);
                } else {
                    mEmpty.setVisibility(View.GONE);
                }
                break;

            case 2:
                if (mSiteO.isEmpty()) {
                    mEmpty.setVisibility(View.VISIBLE);
                } else {
                    mEmpty.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Each call creates a new adapter and layout manager, and the click listener is attached to
     * that new adapter.
     */
    private void prepareList(ArrayList<SitePremium> items) {
        mAdapter = new AdapterListSitesPremium(mContext, items);
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter.setOnItemClickListener(this);
        checkEmpty();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(LanguageLoader.getInstance().get(getString(R.string.premium_list)));
    }
}
