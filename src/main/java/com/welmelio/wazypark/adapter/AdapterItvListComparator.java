/*
 * Shows a list of ITV entries in a RecyclerView, one row per item of the list passed to the
 * constructor. The RecyclerView calls onCreateViewHolder to inflate a row and build a ViewHolder
 * that caches its views. It then calls onBindViewHolder to fill the row and start an entry
 * animation, and onViewDetachedFromWindow stops that animation when the row leaves the window. Row
 * taps go through the ViewHolder to the listener registered with setOnItemClickListener.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.ITV;

import java.util.ArrayList;

public class AdapterItvListComparator extends RecyclerView.Adapter<AdapterItvListComparator.ViewHolder> {

    /**
     * Stored by reference, so later changes the caller makes to this list are what getItemCount
     * and binding see.
     */
    private ArrayList<ITV> mItems;
    OnItemClickListener mItemClickListener;
    Context mContext;
    /**
     * Adapter position of the row bound last; it starts at -1 so that binding row 0 counts as
     * moving forward.
     */
    private int lastPosition = -1;

    public AdapterItvListComparator(final Context context, final ArrayList<ITV> items) {
        mItems = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_itv_comparator, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ITV item = mItems.get(holder.getAdapterPosition());
        holder.bindMovement(item);

        // Picks the animation by direction. A position above the last bound one rises from the
        // bottom, and any other position drops from the top. For example, after binding row 5, row
        // 6 gets up_from_bottom and row 4 gets down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (holder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        // Recorded after the choice above, so the next bind compares against this row.
        lastPosition = holder.getAdapterPosition();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout mLin0;

        private TextView txtPrice0;
        private TextView txtPlace;
        private TextView txtName;
        private TextView txtDistance;

        public ViewHolder(View itemView) {
            super(itemView);

            mLin0 = (LinearLayout) itemView.findViewById(R.id.lin_copy0);
            txtPrice0 = (TextView) itemView.findViewById(R.id.price_0);
            txtPlace = (TextView) itemView.findViewById(R.id.place);
            txtName = (TextView) itemView.findViewById(R.id.name);
            txtDistance= (TextView) itemView.findViewById(R.id.distance);

            itemView.setOnClickListener(this);
        }

        public void bindMovement(ITV item) {
            mLin0.setVisibility(View.VISIBLE);
            txtPrice0.setText(item.getPrice());
            txtPlace.setText(item.getAddress());
            txtName.setText(item.getName());
            txtDistance.setText(item.getDistanceKm());

        }

        @Override
        public void onClick(View v) {
            // Passes the tapped view and the holder's current adapter position to the registered
            // listener.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any running entry animation when the row leaves the window.
        holder.itemView.clearAnimation();
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
