/*
 * Fills a dialog list with Android Address objects, one multi-line text row per address. getView
 * reuses a recycled row through the Holder stored as its tag, then joins all the address lines of
 * the item into one comma-separated string.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmelio.wazypark.R;

import java.util.List;

/**
 * @brief Adaptador de la lista de direcciones en un diálogo.
 * */
public class AdapterListAddressDialog extends AbstractAdapter<Address> {

    private List<Address> mItems;

    public AdapterListAddressDialog(Context context, List<Address> items) {
        super(context, items);
        mItems = items;
    }

    class Holder {
        TextView text;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Address item = getItemAt(position);
        // variables
        Holder holder;
        // tag
        if (convertView == null) {
            // Only a new row inflates the layout and looks up its text view; a recycled row takes
            // its Holder from the tag.
            holder = new Holder();
            // crear vista
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_dialog_country, null);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.text.setSingleLine(false);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // nombre dirección
        String address = "";
        if(item != null){
            // Lines run from index 0 up to and including getMaxAddressLineIndex. The first line
            // goes in bare and each later line follows a comma, so lines "A" and "B" give "A, B".
            // A null item, or a max index of -1, leaves the text empty.
            for(int i = 0; i <= item.getMaxAddressLineIndex(); i++){
                if(address.isEmpty()) address += item.getAddressLine(i);
                else address += ", " + item.getAddressLine(i);
            }
        }
        // set text
        holder.text.setText(address);
        // devolver vista
        return convertView;
    }

    private Address getItemAt(int position) {
        return mItems == null ? null : mItems.get(position);
    }
}
