/*
 * Adapts a list of SitePremiumSearch items for a RecyclerView, using the same row layout as the
 * premium sites list but with a different icon and the price hidden. onCreateViewHolder inflates
 * the row and onBindViewHolder fills it. Binding also runs a slide animation chosen by comparing
 * the row's position with the previously bound one, and that position is kept in lastPosition. Row
 * and delete-icon clicks are reported to one listener with the clicked view and its adapter
 * position. That listener has to be set before the user taps anything.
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

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.SitePremiumSearch;

import java.util.ArrayList;

public class AdapterSitesPremiumSearch extends RecyclerView.Adapter<AdapterSitesPremiumSearch.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Starts at -1 so the very first bound row counts as a downward move.
     */
    private int lastPosition = -1;
    /**
     * Kept by reference, so the caller's later edits to this list are seen by this adapter.
     */
    private ArrayList<SitePremiumSearch> mItems;
    private Context mContext;
    OnItemClickListener mItemClickListener;

    public AdapterSitesPremiumSearch(Context context, ArrayList<SitePremiumSearch> data) {

        mItems = data;
        mContext = context;
    }

    @Override
    public AdapterSitesPremiumSearch.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_site_premium, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterSitesPremiumSearch.ViewHolder holder, int position) {

        SitePremiumSearch item = mItems.get(holder.getAdapterPosition());
        holder.bindMovement(item);
        // Compares the current position with lastPosition. Scrolling down from 7 to 8 slides the
        // row up from the bottom, and going back to 6 drops it from the top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (holder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = holder.getAdapterPosition();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ImageView mImgDelete;
        private ImageView mImgType;
        private TextView txtAddress;
        private TextView txtDate;
        private TextView txtPrice;

        public ViewHolder(final View itemView) {
            super(itemView);
            mImgDelete  = (ImageView) itemView.findViewById(R.id.delete);
            mImgType    = (ImageView) itemView.findViewById(R.id.type);
            txtAddress  = (TextView) itemView.findViewById(R.id.address);
            txtDate     = (TextView) itemView.findViewById(R.id.date);
            txtPrice    = (TextView) itemView.findViewById(R.id.price);
            itemView.setOnClickListener(this);
        }

        public void bindMovement(SitePremiumSearch item) {
            mImgDelete.setOnClickListener(this);
            // Only the icon and the price visibility differ from the premium sites rows, even
            // though both use the row_site_premium layout.
            mImgType.setImageResource(R.drawable.poi_premium_reservar);
            txtDate.setText(item.getDate());
            txtAddress.setText(item.getAddress());
            txtPrice.setText(item.getPrice());
            // The price text is still set but the view is removed from the layout, so the row
            // takes no space for it.
            txtPrice.setVisibility(View.GONE);
        }

        @Override
        public void onClick(final View v) {
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any running animation when the row scrolls off, so reuse starts without one.
        holder.itemView.clearAnimation();
    }
}
