/*
 * Shows Campaign objects in ListView rows with a title, a description, an icon loaded by Glide and
 * two badges. One badge appears when the campaign is pending, and its picture is chosen by the
 * language code passed to the constructor. The other badge appears when the campaign is flagged as
 * a new promotion. Child views are cached in a Holder stored as the row tag, so recycled rows skip
 * the lookups.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.Campaign;

import java.util.List;

public class AdapterCampaigns extends BaseAdapter {
    private List<Campaign> mItems;
    private Context mContext;
    /**
     * Locale code such as "es_ES"; only the four codes in getView's switch choose a badge picture.
     */
    private String mLang;

    public AdapterCampaigns(Context context, List<Campaign> items, String lang) {
        mItems = items;
        mContext = context;
        mLang = lang;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Campaign item = getItemAt(position);

        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_campaign, null);
            holder.title = (QTextView) convertView.findViewById(R.id.campaign_title);
            holder.desc = (QTextView) convertView.findViewById(R.id.campaign_desc);
            holder.icon = (ImageView) convertView.findViewById(R.id.campaign_icon);
            holder.prox = (ImageView) convertView.findViewById(R.id.campaign_prox);
            holder.newPromo = convertView.findViewById(R.id.campaign_new);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (item != null) {
            holder.title.setText(item.getTitle());
            holder.desc.setText(item.getDesc());
            holder.icon.setImageResource(R.drawable.logo_about);
            // Glide loads the icon asynchronously and binds the request to this ImageView.
            Glide.with(mContext).load(item.getIcon()).into(holder.icon);


            // getPending and getNewPromo act as flags: only the value 1 shows the badge, and any
            // other value hides it.
            if (item.getPending() == 1) {
                holder.prox.setVisibility(View.VISIBLE);
            } else {
                holder.prox.setVisibility(View.GONE);
            }

            // For any other code no case matches, so the badge keeps the image it already had,
            // either from the layout or from the row recycled into this position.
            switch (mLang) {
                case "es_ES":
                    holder.prox.setImageResource(R.drawable.img_ptos_prox);
                    break;
                case "ca_ES":
                    holder.prox.setImageResource(R.drawable.img_ptos_prox_ca);
                    break;
                case "it_IT":
                    holder.prox.setImageResource(R.drawable.img_ptos_prox_it);
                    break;
                case "en_EN":
                    holder.prox.setImageResource(R.drawable.img_ptos_prox_in);
                    break;
            }


            if (item.getNewPromo() == 1) {
                holder.newPromo.setVisibility(View.VISIBLE);
            } else {
                holder.newPromo.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private Campaign getItemAt(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public int getCount() {
        // Assumes a non-null list, whereas getItemAt tolerates null.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    class Holder {
        QTextView title;
        QTextView desc;
        ImageView icon;
        ImageView prox;
        View newPromo;
    }
}
