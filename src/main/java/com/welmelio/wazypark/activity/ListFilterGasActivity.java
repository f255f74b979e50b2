/*
 * Lets the user choose which fuel-station brands to show and edit a discount per brand. initViews
 * builds a default brand list from the stored country preference, but shows the list last saved
 * under "filterGasIT" or "filterGasES" when one exists. The select-all and select-none buttons set
 * the flag on every row. Pressing back calls prepareResult, which saves the list under the same
 * country key and returns the chosen brands. showDiscountDialog stores the tapped station in
 * mPetrol, and the dialog's button listener later acts on that same station.
 */
package com.welmelio.wazypark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterFilterPetrolListSelec;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.fragment.dialog.DiscountDialog;
import com.welmelio.wazypark.model.PetrolStation;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

/**
 * DiscountDialog gets its button listener from this activity through getClickListener.
 */
public class ListFilterGasActivity extends AbstractActivity implements DiscountDialog.OnClickListenerDialogFactory {

    private AdapterFilterPetrolListSelec mAdapter;
    private DiscountDialog mDiscountDialog;

    ListView mList;

    /**
     * Default brand list, every entry selected and with no discount; it reaches the adapter only
     * when nothing has been saved for the country.
     */
    ArrayList<PetrolStation> mOrig;
    /**
     * Station whose discount dialog is open; set by showDiscountDialog and read by the dialog
     * listener and its asynchronous callbacks.
     */
    private PetrolStation mPetrol;

    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when the base class
        // runs.
        setContentView(R.layout.activity_list_selection);
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        prepareResult();
        super.onBackPressed();
    }

    private void initViews() {
        mOrig = new ArrayList<>();

        // Any country other than "IT", including the "ES" default when the preference is unset,
        // gets the Spanish brand list.
        if (Common.getValPrefs(mContext, "country", "ES", 3).
                equals("IT")) {
            mOrig.add(new PetrolStation("BALLENOIL", true, null));
            mOrig.add(new PetrolStation("ESSO", true, null));
            mOrig.add(new PetrolStation("ENI", true, null));
            mOrig.add(new PetrolStation("IP", true, null));
            mOrig.add(new PetrolStation("Q8", true, null));
            mOrig.add(new PetrolStation("Q8EASY", true, null));
            mOrig.add(new PetrolStation("RETITALIA", true, null));
            mOrig.add(new PetrolStation("TAMOIL", true, null));
            mOrig.add(new PetrolStation("DEFAULT", true, null));

            // A saved list takes priority over the defaults, so selections and discounts from
            // earlier visits come back.
            if (Common.getStorage(this).getSerializable("filterGasIT", null) != null) {
                mAdapter = new AdapterFilterPetrolListSelec(this,
                        (ArrayList<PetrolStation>) Common.getStorage(this).getSerializable("filterGasIT", null));
            } else {
                mAdapter = new AdapterFilterPetrolListSelec(this, mOrig);
            }
        } else {
            mOrig.add(new PetrolStation("CEPSA", true, null));
            mOrig.add(new PetrolStation("REPSOL", true, null));
            mOrig.add(new PetrolStation("CAMPSA", true, null));
            mOrig.add(new PetrolStation("PETRONOR", true, null));
            mOrig.add(new PetrolStation("BP", true, null));
            mOrig.add(new PetrolStation("SHELL", true, null));
            mOrig.add(new PetrolStation("GALP", true, null));
            mOrig.add(new PetrolStation("ALCAMPO", true, null));
            mOrig.add(new PetrolStation("CARREFOUR", true, null));
            mOrig.add(new PetrolStation("LECLERC", true, null));
            mOrig.add(new PetrolStation("BALLENOIL", true, null));
            mOrig.add(new PetrolStation("ESSO", true, null));
            mOrig.add(new PetrolStation("DEFAULT", true, null));

            if (Common.getStorage(this).getSerializable("filterGasES", null) != null) {
                mAdapter = new AdapterFilterPetrolListSelec(this,
                        (ArrayList<PetrolStation>) Common.getStorage(this).getSerializable("filterGasES", null));
            } else {
                mAdapter = new AdapterFilterPetrolListSelec(this, mOrig);
            }
        }

        mList = (ListView) findViewById(R.id.list);
        mList.setAdapter(mAdapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_select_all:
                // Changes the items the adapter holds, which may be the saved list rather than
                // mOrig.
                for (int i = 0; i < mList.getAdapter().getCount(); i++) {
                    ((PetrolStation) mList.getAdapter().getItem(i)).setSelected(true);
                    ((AdapterFilterPetrolListSelec) mList.getAdapter()).notifyDataSetChanged();
                }
                break;

            case R.id.b_select_none:
                for (int i = 0; i < mList.getAdapter().getCount(); i++) {
                    ((PetrolStation) mList.getAdapter().getItem(i)).setSelected(false);
                    ((AdapterFilterPetrolListSelec) mList.getAdapter()).notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Copies each adapter item into a new PetrolStation that keeps its type, selected flag and
     * discount, and builds a comma-joined string of the selected types. For example, with CEPSA
     * and BP selected the result is "CEPSA,BP"; with none selected it stays "".
     */
    public void prepareResult() {
        String result = "";
        ArrayList<PetrolStation> results = new ArrayList<>();

        for (PetrolStation p : mAdapter.getBox()) {
            if (p.selected) {
                results.add(new PetrolStation(p.getType(), true, p.getDiscount()));

                if (result.isEmpty()) {
                    result += p.getType();
                } else {
                    result += "," + p.getType();
                }
            } else {
                results.add(new PetrolStation(p.getType(), false, p.getDiscount()));
            }
        }

        // The country is read again so the list is saved under the key it was loaded from, as long
        // as the preference has not changed in between.
        if (Common.getValPrefs(mContext, "country", "ES", 3).
                equals("IT")) {
            Common.getStorage(this).putSerializable("filterGasIT", results);
        } else {
            Common.getStorage(this).putSerializable("filterGasES", results);
        }

        // The launching intent is reused as the result data, so its existing extras go back to the
        // caller as well.
        Intent i = getIntent();
        i.putExtra("resultFilter", result);
        setResult(RESULT_OK, i);
    }

    public void showDiscountDialog(int position) {
        // Discounts can only be edited by a logged-in user
        if(Common.checkLogin(this) != null) {
            // position indexes the adapter's items, which matches the list the user sees.
            mPetrol = (PetrolStation) mList.getAdapter().getItem(position);
            mDiscountDialog = DiscountDialog.get(mPetrol.getType(), mPetrol.getDiscount());
            mDiscountDialog.show(getSupportFragmentManager(), "");
        }else {
            Common.showAlertSimple(this, R.string.no_login_user, getSupportFragmentManager(), 0);
        }
    }

    /**
     * One listener serves both dialog buttons. On the positive button the discount is copied onto
     * mPetrol before the request is sent, so the local value stays changed even if the response is
     * null. On the negative button the discount is cleared only after a non-null response.
     */
    @Override
    public View.OnClickListener getClickListener(final DiscountDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestConn r = new RestConn();
                ArrayList<String> params = new ArrayList<>();

                switch (view.getId()) {
                    case R.id.possitive:

                        mPetrol.setDiscount(mDiscountDialog.getDiscount());
                        // Parameters are sent in this order: station type, discount type, discount
                        // value.
                        params.add(mPetrol.getType());
                        params.add(mPetrol.getDiscount().getTypeDiscount());
                        params.add(mPetrol.getDiscount().getDiscount());

                        r.makeConnAsync(ListFilterGasActivity.this, "ServicesService/UpdateDiscount",
                                false, params, RespStatus.class, new RestConn.ConnListener() {

                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespStatus resp = (RespStatus) response;

                                        if (resp != null) {
                                            ((AdapterFilterPetrolListSelec) mList.getAdapter()).notifyDataSetChanged();
                                        }
                                    }
                                }
                        );
                        break;

                    case R.id.negative:

                        r.makeConnAsync(ListFilterGasActivity.this, "ServicesService/DeleteDiscount",
                                false, mPetrol.getType(), RespStatus.class,
                                new RestConn.ConnListener() {

                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespStatus resp = (RespStatus) response;

                                        if (resp != null) {
                                            // The discount is cleared on the same object the
                                            // adapter holds, so the refresh below shows the
                                            // change.
                                            mPetrol.setDiscount(null);
                                            ((AdapterFilterPetrolListSelec) mList.getAdapter()).notifyDataSetChanged();
                                        }
                                    }
                                }
                        );
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        // The title is translated on every resume rather than once in onCreate.
        super.onResume();
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(LanguageLoader.getInstance().get(getString(R.string.title_filter_gas)));
    }
}
