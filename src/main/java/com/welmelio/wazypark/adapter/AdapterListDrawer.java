/*
 * Builds the rows of the navigation drawer, each with an icon and label taken from a DrawerItem.
 * getView reuses recycled rows through a Holder tag and first gives every row the default color
 * and icon. It then switches the row at mCheckedPos, set with setCheckedPos, to the selected color
 * and icon. On each call it also reads the "updates" and "reserveParking" preferences to show a
 * notification mark on row 1 or row 2.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.DrawerItem;
import com.welmelio.wazypark.util.Common;

import java.util.List;

/**
 * @brief Adaptador de la lista del Navigation Drawer.
 */
public class AdapterListDrawer extends AbstractAdapter<DrawerItem>  {
    // adaptador
    private List<DrawerItem> mItems;
    // varios
    private int mCheckedPos = 0;
    private Context mContext;

    public AdapterListDrawer(final Context context, List<DrawerItem> items) {
        super(context, items);
        mContext = context;
        mItems = items;
    }

    /** Getters */

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    class Holder {
        TextView text;
        ImageView img;
        ImageView notif;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);
        // Both flags are read from preferences on every getView and default to false, so a changed
        // preference shows the next time the row is drawn.
        boolean updates = (boolean) Common.getValPrefs(mContext, "updates", false, 1);
        boolean reserve = (boolean) Common.getValPrefs(mContext, "reserveParking", false, 1);
        // tag
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // cargar vista
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_drawer, null);
            // components
            holder.text = (TextView) convertView.findViewById(R.id.txt_drawer);
            holder.img = (ImageView) convertView.findViewById(R.id.img_drawer);
            holder.notif = (ImageView) convertView.findViewById(R.id.notif);
            // tag
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // set text y color
        holder.text.setText(item.getText());
        // The default color and icon are applied before the checked test, so a recycled row that
        // was once highlighted goes back to normal.
        holder.text.setTextColor(ContextCompat.getColor(mContext, R.color.morado_medio));
        // set imagen
        holder.img.setImageResource(item.getResource());
        // selección checked
        if(position != -1 && position == mCheckedPos){
            holder.text.setTextColor(ContextCompat.getColor(mContext, R.color.stats_light_green));
            holder.img.setImageResource(item.getResourceSelected());
        }

        // aviso de novedades (posición 1) o de reservas (posición 2)
        if (position == 1 && updates) {
            holder.notif.setVisibility(View.VISIBLE);
        } else if (position == 2 && reserve) {
            holder.notif.setVisibility(View.VISIBLE);
        } else {
            holder.notif.setVisibility(View.GONE);
        }
        // devolver vista
        return convertView;
    }

    /** Setters */

    public void setCheckedPos(int pos){
        // Affects only rows drawn after the change; nothing here asks the list to redraw.
        mCheckedPos = pos;
    }
}
