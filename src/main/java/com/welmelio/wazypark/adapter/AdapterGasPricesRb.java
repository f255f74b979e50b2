/*
 * Supplies rows for a LinearGrowingView from a list of ITVProduct entries, each row showing a name
 * and a price on alternating gray backgrounds. The view builds its rows through getCount and
 * getView, and a tap on a row's name cell goes to the listener given to setOnItemClickListener,
 * with the row's position carried in the view's tag.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.framework.library.view.LinearGrowingView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.ITVProduct;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterGasPricesRb implements LinearGrowingView.LinearGrowingViewAdapter<HashMap<String, String>>, View.OnClickListener {

    private Context mContext;
    private ArrayList<ITVProduct> mItems;
    OnItemClickListener mItemClickListener;

    public AdapterGasPricesRb(Context c, ArrayList<ITVProduct> items) {
        mContext = c;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view builds nothing for it.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public HashMap<String, String> getItemAtPosition(int position) {
        return null;
    }

    @Override
    public View getTitleView(ViewGroup parent) {
        return null;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        ITVProduct item = getItem(position);
        // A new view is inflated on every call with no parent, so no row view is reused.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_adapter_gas_price_rb, null);
        TextView name = (TextView) rootView.findViewById(R.id.name);
        TextView price = (TextView) rootView.findViewById(R.id.price);

        name.setText(item.getName());
        price.setText(item.getPrice());

        // Even positions get gray_file and odd ones gray_file_alt, so rows 0, 1 and 2 come out as
        // A, B, A and the list is striped.
        if (position % 2 == 0) {
            name.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file));
            price.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file));
        } else {
            name.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file_alt));
            price.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file_alt));
        }
        // Only the name cell is clickable, and its tag holds the position that onClick reads back.
        name.setOnClickListener(this);
        name.setTag(position);

        return rootView;
    }

    public ITVProduct getItem(int position) {
        return mItems.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onClick(View v) {
        // setOnItemClickListener must be called before any tap, because the listener is used with
        // no null check; the tag is unboxed from the Integer stored in getView.
        mItemClickListener.onItemClick(v, (int) v.getTag());
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
