/*
 * Feeds a list of fuel brand rows, each with a logo, a label, a checkbox and a discount button,
 * from a list of PetrolStation items. getView inflates or reuses a row, then binds the label, the
 * checked state, a logo picked by the item's type and the discount button's background. Ticking a
 * checkbox writes straight into the item's selected flag through one shared listener that finds
 * the item by the position stored in the checkbox tag, so getBox hands back the same list with the
 * user's choices applied. Tapping the discount button asks the hosting ListFilterGasActivity, when
 * that is the context, to open its discount dialog for that row.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.ListFilterGasActivity;
import com.welmelio.wazypark.model.PetrolStation;

import java.util.ArrayList;

public class AdapterFilterPetrolListSelec extends BaseAdapter {

    /**
     * Used to inflate rows, load drawables and strings, and reach the hosting activity from the
     * discount button.
     */
    Context mContext;


    /**
     * Held by reference as passed in, so the selection changes made through the checkboxes land in
     * the caller's list.
     */
    ArrayList<PetrolStation> mItems;

    public AdapterFilterPetrolListSelec(Context context,
                                        ArrayList<PetrolStation> gasBrands) {
        mContext = context;
        mItems = gasBrands;
    }


    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Row ids are simply positions.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows whose type is DEFAULT show a localized label instead of the raw type; every other type
     * is shown as it is.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        final PetrolStation item = getGasBrand(position);

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // children are cached in a ViewHolder kept as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.row_list_selection, null);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (QTextView) convertView.findViewById(R.id.label);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.check);
            holder.discount = (LinearLayout) convertView.findViewById(R.id.discount);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the children views.
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        if (item.getType().equals("DEFAULT"))
            holder.text.setText(LanguageLoader.getInstance().get(mContext, R.string.gas_default));
        else
            holder.text.setText(item.getType());

        // One listener instance serves all rows and tells them apart only by the checkbox tag.
        holder.checkbox.setOnCheckedChangeListener(mCheckChangList);
        // The tag must be updated before setChecked: on a recycled row setChecked can fire the
        // listener, and with the old tag it would write this item's state into the previously
        // shown item. With the new tag it only rewrites the current item's own value.
        holder.checkbox.setTag(position);
        holder.checkbox.setChecked(item.selected);

        Drawable icon;

        // Brand codes are matched exactly and case-sensitively, so a type not spelled as one of
        // these cases falls to the default image.
        switch (item.getType()) {
            case "CEPSA":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_cepsa);
                break;

            case "BP":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_bp);
                break;

            case "ALCAMPO":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_alcampo);
                break;

            case "ENI":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_eni);
                break;

            case "Q8EASY":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_q8easy);
                break;

            case "CAMPSA":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_campsa);
                break;

            case "TAMOIL":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_tamoil);
                break;

            case "REPSOL":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_repsol);
                break;

            case "PETRONOR":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_petronor);
                break;

            case "LECLERC":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_elecler);
                break;

            case "CARREFOUR":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_carrefour);
                break;

            case "ESSO":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_esso);
                break;

            case "Q8":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_q8);
                break;

            case "RETITALIA":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_retitalia);
                break;

            case "BALLENOIL":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_ballenoil);
                break;

            case "IP":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_ip);
                break;

            case "GALP":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_galp);
                break;

            case "SHELL":
                icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_shell);
                break;

            // Unlisted types, DEFAULT included, get the img_gas_neutra image.
            default:
                icon = ContextCompat.getDrawable(mContext, R.drawable.img_gas_neutra);
                break;
        }

        holder.icon.setImageDrawable(icon);

        // A fresh click listener is set on every bind so the captured position matches the row
        // currently shown.
        holder.discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof ListFilterGasActivity) {
                    ((ListFilterGasActivity) mContext).showDiscountDialog(position);
                }
            }
        });

        // Both branches set a background, so a reused row never keeps the previous item's look: a
        // non-null discount gets circular_green_button_filled, otherwise circular_morado_button.
        if (item.getDiscount() != null) {
            holder.discount.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circular_green_button_filled));
        } else {
            holder.discount.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circular_morado_button));
        }

        return convertView;
    }

    private PetrolStation getGasBrand(final int pos) {
        return (PetrolStation) getItem(pos);
    }

    /**
     * Returns the live list, including the selected flags set by the checkboxes.
     */
    public ArrayList<PetrolStation> getBox() {
        return mItems;
    }

    /**
     * Casts the tag back to the position set in getView and stores the new checked state on that
     * item.
     */
    private CompoundButton.OnCheckedChangeListener mCheckChangList = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            getGasBrand((Integer) compoundButton.getTag()).selected = b;
        }
    };

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        ImageView icon;
        TextView text;
        CheckBox checkbox;
        LinearLayout discount;
    }
}
