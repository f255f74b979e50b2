/*
 * Lists the invited friends' names, one plain text row per string, reusing the country dialog row
 * layout; a null list shows no rows.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmelio.wazypark.R;

import java.util.List;

/**
 * @brief Adaptador de la lista de amigos invitados en un diálogo.
 * */
public class AdapterListUsersInvited extends BaseAdapter {

    private List<String> mItems;
    private Context mContext;

    public AdapterListUsersInvited(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is and only its text is replaced below; inflating with
            // the parent but attachToRoot false keeps the XML layout params without adding the row
            // to the parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_dialog_country, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(getItem(position));
        return convertView;
    }
}
