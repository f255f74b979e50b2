/*
 * Supplies the rows of option lists in dialogs and chooses one of three row layouts from the type
 * number given to the constructor. On every call, getView inflates a new row and ignores
 * convertView, then hands the row to the setup method for that type. That method fills the text
 * views from the ObjetoFilter item. For a type other than 1, 2 or 3, nothing is inflated and
 * getView returns the convertView it received.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.ObjetoFilter;

import java.util.List;

/**
 * @brief Adaptador de la lista de opciones en los diálogos.
 * */
public class AdapterListDialog extends AbstractAdapter<ObjetoFilter> {

    private List<ObjetoFilter> mItems;
    /**
     * Row style: 1 is plain text, 2 is a title with optional subtitle, and 3 is a title with
     * subtitle.
     */
    private int mType;

    public AdapterListDialog(Context context, List<ObjetoFilter> items, int type) {
        super(context, items);
        mItems = items;
        mType = type;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ObjetoFilter item = getItemAt(position);
        if(mType == 1) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_dialog_country, parent, false);
            setUpDialogSimple(item, convertView, position);
        }else if(mType == 2){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_dialog_alert, parent, false);
            setUpDialogAlert(item, convertView, position);
        }else if(mType == 3){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_dialog_plate, parent, false);
            setUpDialogPlate(item, convertView, position);
        }

        return convertView;
    }

    /**
     * Returns null only when the adapter was given a null list.
     */
    private ObjetoFilter getItemAt(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    private void setUpDialogSimple(ObjetoFilter item, View convertView, int position){
        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(item.nombre());
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty nombre or extra1 leaves that text
     * view as the layout defined it instead of writing an empty string.
     */
    private void setUpDialogAlert(ObjetoFilter item, View convertView, int position){
        TextView title = (TextView) convertView.findViewById(R.id.title);
        if(!TextUtils.isEmpty(item.nombre())) title.setText(item.nombre());
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        if(!TextUtils.isEmpty(item.extra1())) subtitle.setText(item.extra1());
    }

    /**
     * Unlike the alert row, both texts here are set unconditionally, even when extra2 is empty.
     */
    private void setUpDialogPlate(ObjetoFilter item, View convertView, int position){
        TextView text = (TextView) convertView.findViewById(R.id.title);
        text.setText(item.nombre());

        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        subtitle.setText(item.extra2());
    }
}
