/*
 * Supplies rows for a LinearGrowingView listing fuel names and prices from a map of name to price.
 * The constructor copies the keys and the values into two parallel lists, and getItem pairs entry
 * i of each into a new PetrolPrice that getView renders with alternating background shades.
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
import com.welmelio.wazypark.model.PetrolPrice;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterGasPrices implements LinearGrowingView.LinearGrowingViewAdapter<HashMap<String, String>> {
    private Context mContext;
    private HashMap<String, String> mItems;
    private ArrayList<String> name;
    private ArrayList<String> price;

    /**
     * The lists are copies taken once here; getItem relies on entry i of name belonging with entry
     * i of price.
     */
    public AdapterGasPrices(Context cn, HashMap<String, String> items) {
        this.mContext = cn;
        this.mItems = items;
        this.name = new ArrayList<>();
        name.addAll(this.mItems.keySet());
        this.price = new ArrayList<>();
        price.addAll(this.mItems.values());
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        final PetrolPrice petrol = getItem(position);
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_adapter_gas_price, null);
        TextView txtName = (TextView) v.findViewById(R.id.name);
        TextView txtPrice = (TextView) v.findViewById(R.id.price);

        txtName.setText(petrol.getName());
        // Appends the euro sign to the stored price text.
        txtPrice.setText(petrol.getPrice() + "\u20ac");

        // Even positions get gray_file and odd ones gray_file_alt, so rows 0, 1, 2 show gray_file,
        // gray_file_alt, gray_file.
        if (position % 2 == 0) {
            txtName.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file));
            txtPrice.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file));
        } else {
            txtName.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file_alt));
            txtPrice.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file_alt));
        }

        return v;
    }

    /**
     * No title row is supplied.
     */
    @Override
    public View getTitleView(ViewGroup parent) {
        return null;
    }

    /**
     * Hands back no map entry; row data comes from getItem instead.
     */
    @Override
    public HashMap<String, String> getItemAtPosition(int position) {
        return null;
    }

    /**
     * Builds a new PetrolPrice on each call from the two lists at the same index.
     */
    public PetrolPrice getItem(int position) {
        PetrolPrice petrol = new PetrolPrice();
        petrol.setName(this.name.get(position));
        petrol.setPrice(this.price.get(position));
        return petrol;
    }
}
