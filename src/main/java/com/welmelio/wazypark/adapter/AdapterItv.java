/*
 * Lists ITV stations in a RecyclerView with a name, address, distance and price for each.
 * Distances arrive as integer strings: from 1000 upward they are divided by 1000 and shown through
 * distance_to_km, and below that they are shown unchanged through distance_gas. Rows slide in by
 * scroll direction, with lastPosition tracking the last row bound, and taps reach the listener set
 * by setOnItemClickListener.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.ITV;

import java.util.ArrayList;

public class AdapterItv extends RecyclerView.Adapter<AdapterItv.ViewHolder> {

    private Context mContext;
    private ArrayList<ITV> mItems;
    OnItemClickListener mItemClickListener;
    /**
     * Starts at -1, so the first row bound always slides up from the bottom.
     */
    private int lastPosition = -1;

    public AdapterItv(Context c, ArrayList<ITV> items) {
        mItems = items;
        mContext = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_itv, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ITV item = mItems.get(holder.getAdapterPosition());
        holder.bindMovement(item);

        // Animate
        Animation animation = AnimationUtils.loadAnimation(mContext, holder.getAdapterPosition() > lastPosition ? R.anim.up_from_bottom : R.anim.down_from_top);
        // up_from_bottom is used when the bound position is above lastPosition, and down_from_top
        // otherwise.
        holder.itemView.startAnimation(animation);
        lastPosition = holder.getAdapterPosition();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running slide so that a recycled view does not come back mid-animation.
        holder.itemView.clearAnimation();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtName;
        private TextView txtAddress;
        private TextView txtDistance;
        private TextView txtPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.itv_name);
            txtAddress = (TextView) itemView.findViewById(R.id.itv_address);
            txtDistance = (TextView) itemView.findViewById(R.id.itv_distance);
            txtPrice = (TextView) itemView.findViewById(R.id.price);
            itemView.setOnClickListener(this);
        }

        public void bindMovement(ITV t) {
            txtName.setText(t.getName());
            txtAddress.setText(t.getAddress());
            // getDistance must hold a plain integer string, or parseInt throws
            // NumberFormatException. The division truncates, so "2750" shows 2 through
            // distance_to_km, while "999" stays 999 through distance_gas.
            if(Integer.parseInt(t.getDistance()) >= 1000) {
                txtDistance.setText(String.format(LanguageLoader.getInstance().get(mContext, R.string.distance_to_km), String.valueOf(Integer.parseInt(t.getDistance()) / 1000)));
            } else
                txtDistance.setText(String.format(LanguageLoader.getInstance().get(mContext, R.string.distance_gas), String.valueOf(Integer.parseInt(t.getDistance()))));
            txtPrice.setText(t.getPrice());
        }

        @Override
        public void onClick(View v) {
            // setOnItemClickListener must be called first, and the position may be NO_POSITION if
            // the item was just removed.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;

    }
}
