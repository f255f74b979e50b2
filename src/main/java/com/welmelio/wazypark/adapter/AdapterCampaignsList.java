/*
 * RecyclerView adapter for the same campaign rows as AdapterCampaigns. ViewHolder.bindMovement
 * fills the title, the description, the Glide icon and the pending and new-promotion badges. Each
 * bind also plays an entry animation whose direction depends on whether the bound position is
 * above or below the previously bound one, which is tracked in lastPosition. Row taps go from
 * ViewHolder.onClick to the OnItemClickListener given to setOnItemClickListener, and that listener
 * must be set before any row is tapped. Rows that are detached drop their running animation.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.Campaign;

import java.util.ArrayList;

public class AdapterCampaignsList extends RecyclerView.Adapter<AdapterCampaignsList.ViewHolder> {
    //a list of our items that we are adapting
    private ArrayList<Campaign> mItems;
    private Context mContext;
    /**
     * Position of the most recently bound row; it starts at -1, so position 0 counts as moving
     * down.
     */
    private int lastPosition = -1;
    /**
     * Locale code that selects the pending badge picture in bindMovement.
     */
    private String mLang;
    OnItemClickListener mItemClickListener;

    //constructor that takes in our items
    public AdapterCampaignsList(Context c, ArrayList<Campaign> items, String lang) {
        mItems = items;
        mContext = c;
        mLang = lang;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        //inflate the layout that shows a single row's worth of data
        itemView = LayoutInflater.from(mContext).inflate(R.layout.row_campaign, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //set the data accordingly in the ViewHolder
        Campaign item = mItems.get(holder.getAdapterPosition());
        holder.bindMovement(item);
        // Example: with lastPosition 4, binding position 5 while scrolling down uses
        // up_from_bottom, and binding position 3 while scrolling up uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (holder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = holder.getAdapterPosition();
    }

    @Override
    public int getItemCount() {
        //return the size of our items list so RecyclerView knows how many data items to display
        int ret = 0;
        try {
            // A null list throws here and the catch leaves the count at 0, so an adapter built
            // with null shows an empty list.
            ret = mItems.size();
        } catch (Exception e) {
        }
        return ret;
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mItemClickListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // Provide a reference to the views for each data item

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImg;
        private ImageView mImgProx;
        private TextView txtTitle;
        private TextView txtDesc;
        private View newPromo;

        //our ViewHolder must have a reference to our item views
        public ViewHolder(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.campaign_icon);
            mImgProx = (ImageView) itemView.findViewById(R.id.campaign_prox);
            txtTitle = (TextView) itemView.findViewById(R.id.campaign_title);
            txtDesc = (TextView) itemView.findViewById(R.id.campaign_desc);
            newPromo = itemView.findViewById(R.id.campaign_new);
            // The whole row is the click target, and the ViewHolder itself is the listener.
            itemView.setOnClickListener(this);
        }

        //bind the campaign data to a row
        void bindMovement(Campaign t) {
            txtTitle.setText(t.getTitle());
            txtDesc.setText(t.getDesc());
            Glide.with(mContext).load(t.getIcon()).into(mImg);

            if (t.getPending() == 1) {
                mImgProx.setVisibility(View.VISIBLE);
            } else {
                mImgProx.setVisibility(View.GONE);
            }

            // Codes other than these four leave the badge image as it was, from the layout or from
            // the previous bind.
            switch (mLang) {
                case "es_ES":
                    mImgProx.setImageResource(R.drawable.img_ptos_prox);
                    break;
                case "ca_ES":
                    mImgProx.setImageResource(R.drawable.img_ptos_prox_ca);
                    break;
                case "it_IT":
                    mImgProx.setImageResource(R.drawable.img_ptos_prox_it);
                    break;
                case "en_EN":
                    mImgProx.setImageResource(R.drawable.img_ptos_prox_in);
                    break;
            }

            if (t.getNewPromo() == 1) {
                newPromo.setVisibility(View.VISIBLE);
            } else {
                newPromo.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position in the data, or
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            mItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the entry animation so that a row recycled while it was animating starts still.
        holder.itemView.clearAnimation();
    }
}
