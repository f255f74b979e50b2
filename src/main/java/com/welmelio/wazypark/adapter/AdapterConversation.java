/*
 * Lays out a conversation of Notificacion messages, one per row, using one of two blocks in
 * row_conversation. A message whose origin user token equals the token given to the three-argument
 * constructor goes into the M block, and any other message goes into the O block. The unused block
 * is hidden, so a recycled row never shows both. With the two-argument constructor the token stays
 * null, and every message with a non-null origin token uses the O block.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.Notificacion;

import java.util.ArrayList;
import java.util.List;

public class AdapterConversation extends AbstractAdapter<Notificacion> {
    private List<Notificacion> mItems;
    /**
     * Compared with each message's origin token; it is null when the two-argument constructor is
     * used.
     */
    private String userToken;

    public AdapterConversation(Context context, List<Notificacion> items) {
        super(context, items);
        mItems = items;
    }

    public AdapterConversation(FragmentActivity mContext, ArrayList<Notificacion> notifications, String userToken) {
        super(mContext, notifications);
        mItems = notifications;
        this.userToken = userToken;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Notificacion item = getItemAt(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_conversation, null);
            holder.linM = (LinearLayout) convertView.findViewById(R.id.lin_m);
            holder.linO = (LinearLayout) convertView.findViewById(R.id.lin_o);
            holder.textM = (QTextView) convertView.findViewById(R.id.notif_text_m);
            holder.textO = (QTextView) convertView.findViewById(R.id.notif_text_o);
            holder.dateM = (QTextView) convertView.findViewById(R.id.notif_date_m);
            holder.dateO = (QTextView) convertView.findViewById(R.id.notif_date_o);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (item != null) {
            // Each message needs a non-null origin user and token, because equals is called on the
            // token.
            if (item.getUserOrigin().getUserToken().equals(userToken)) {
                holder.linM.setVisibility(View.VISIBLE);
                holder.linO.setVisibility(View.GONE);
                holder.textM.setText(item.getMessage());
                holder.dateM.setText(item.getDate());
            } else {
                holder.linM.setVisibility(View.GONE);
                holder.linO.setVisibility(View.VISIBLE);
                holder.textO.setText(item.getMessage());
                holder.dateO.setText(item.getDate());
            }
        }
        return convertView;
    }

    private Notificacion getItemAt(int position) {
        // A null list yields null, and the row keeps its previous content.
        return mItems == null ? null : mItems.get(position);
    }

    class Holder {
        LinearLayout linM;
        LinearLayout linO;
        QTextView textM;
        QTextView textO;
        QTextView dateM;
        QTextView dateO;
    }
}
