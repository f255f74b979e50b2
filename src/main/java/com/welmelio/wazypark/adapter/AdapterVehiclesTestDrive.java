/*
 * Shows VehicleTestDrive items in a RecyclerView, with each row holding a name and an icon image
 * loaded through Glide. onCreateViewHolder inflates the row_test_drive layout, onBindViewHolder
 * passes the item at the given position to the holder, and the holder writes the text and starts
 * the image load. Taps anywhere on a row reach the listener set with setOnItemClickListener, which
 * must be set before the first tap. Unlike the site adapters, binding here plays no animation.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.VehicleTestDrive;

import java.util.ArrayList;

public class AdapterVehiclesTestDrive extends RecyclerView.Adapter<AdapterVehiclesTestDrive.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The list passed to the constructor, held without copying.
     */
    private ArrayList<VehicleTestDrive> mItems;
    private Context mContext;

    OnItemClickListener mItemClickListener;

    public AdapterVehiclesTestDrive(Context context, ArrayList<VehicleTestDrive> data) {

        mItems = data;
        mContext = context;
    }

    @Override
    public AdapterVehiclesTestDrive.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_drive, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterVehiclesTestDrive.ViewHolder holder, int position) {

        VehicleTestDrive item = mItems.get(position);
        holder.bindService(item);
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

        private ImageView mImg;
        private TextView txtName;

        public ViewHolder(final View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.service_icon);
            txtName = (TextView) itemView.findViewById(R.id.service_title);
            itemView.setOnClickListener(this);
        }

        void bindService(VehicleTestDrive item) {

            txtName.setText(item.getName());

            // Loads the icon through the adapter's context. Glide replaces any earlier request on
            // the same ImageView, so a recycled row does not show the previous item's icon.
            Glide.with(mContext)
                    .load(item.getIcon())
                    .into(mImg);
        }

        @Override
        public void onClick(final View v) {
            // Reports the holder's current adapter position, not the position it was first bound
            // at.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
