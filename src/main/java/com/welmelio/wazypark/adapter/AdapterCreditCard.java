/*
 * Shows saved credit cards as rows with the card number, an expiry line and a radio icon that
 * marks the default card. getView caches the row views in a Holder tag and takes each card from
 * the base adapter's getItem.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.CreditCard;

import java.util.List;

public class AdapterCreditCard extends AbstractAdapter<CreditCard> {
    /**
     * Used to look up the translated caducity label through LanguageLoader.
     */
    private final Context mContext;


    public AdapterCreditCard(Context context, List<CreditCard> items) {
        super(context, items);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        CreditCard item = getItem(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_creditcard, null);
            holder.number = (TextView) convertView.findViewById(R.id.card_number);
            holder.caducity = (TextView) convertView.findViewById(R.id.card_caducity);
            holder.selected = (ImageView) convertView.findViewById(R.id.active);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.number.setText(item.getNumber());
        // The label comes from the caducity string resource via LanguageLoader, followed by a
        // space and the card's value.
        holder.caducity.setText(LanguageLoader.getInstance().get(mContext, R.string.caducity) + " " + item.getCaducity());
        // Only creditDefault 1 shows the filled radio and any other value shows the empty one, so
        // several cards show as default if several of them carry 1.
        if (item.getCreditDefault() == 1) {
            holder.selected.setImageResource(R.drawable.radio_button_selected);
        } else {
            holder.selected.setImageResource(R.drawable.radio_button);
        }

        return convertView;
    }

    class Holder {
        TextView number;
        TextView caducity;
        ImageView selected;
    }
}
