/*
 * Lists premium sites in a RecyclerView, each row showing a user level icon, a star rating, a site
 * type icon and text fields from a SitePremium. The RecyclerView inflates rows in
 * onCreateViewHolder and fills and animates them in onBindViewHolder. onViewDetachedFromWindow
 * clears the animation of rows that leave the window. lastPosition is shared across all binds and
 * decides whether a row slides up or down. Taps reach the listener registered through
 * setOnItemClickListener, together with the tapped position.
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
import com.welmelio.wazypark.model.SitePremium;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class AdapterListSitesPremium extends RecyclerView.Adapter<AdapterListSitesPremium.ViewHolder> {

private ArrayList<SitePremium> mItems;
private Context mContext;
/**
 * Position of the last bound row; it is -1 before any bind, so row 0 counts as moving forward.
 */
private int lastPosition = -1;
OnItemClickListener mItemClickListener;

public AdapterListSitesPremium(final Context context, final ArrayList<SitePremium> items) {
    mItems = items;
    mContext = context;
}

@Override
public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.row_site_premium_list, parent, false);
    return new ViewHolder(itemView);
}

@Override
public void onBindViewHolder(ViewHolder holder, int position) {
    SitePremium item = mItems.get(holder.getAdapterPosition());
    holder.bindMovement(item);

    // Example: with lastPosition 3, binding row 4 uses up_from_bottom, and binding row 2 after
    // that uses down_from_top.
    Animation animation = AnimationUtils.loadAnimation(mContext, (holder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
    holder.itemView.startAnimation(animation);
    // Updated only after the animation is chosen, so the comparison always uses the previous bind.
    lastPosition = holder.getAdapterPosition();
}

@Override
public int getItemCount() {
    return mItems.size();
}

public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView mImgUser;
    private ImageView mImgType;
    private ImageView mImgRating;
    private TextView txtUser;
    private TextView txtAddress;
    private TextView txtDate;
    private TextView txtDistance;
    private TextView txtPrice;

    public ViewHolder(View itemView) {
        super(itemView);

        mImgUser = (ImageView) itemView.findViewById(R.id.img_user);
        mImgType = (ImageView) itemView.findViewById(R.id.type);
        mImgRating = (ImageView) itemView.findViewById(R.id.img_rating);
        txtUser = (TextView) itemView.findViewById(R.id.txt_user);
        txtAddress = (TextView) itemView.findViewById(R.id.address);
        txtDate = (TextView) itemView.findViewById(R.id.date);
        txtDistance= (TextView) itemView.findViewById(R.id.distance);
        txtPrice = (TextView) itemView.findViewById(R.id.price);

        itemView.setOnClickListener(this);
    }

    /**
     * Ratings 1 to 5 map to one to five star images, and any other rating clears the image, so a
     * recycled row never keeps an old rating.
     */
    public void bindMovement (SitePremium item) {
        //setPictureRating
        switch (item.getRatingPremium()) {
            case 1:
                mImgRating.setImageResource(R.drawable.ic_one_star);
                break;
            case 2:
                mImgRating.setImageResource(R.drawable.ic_two_stars);
                break;
            case 3:
                mImgRating.setImageResource(R.drawable.ic_three_stars);
                break;
            case 4:
                mImgRating.setImageResource(R.drawable.ic_four_stars);
                break;
            case 5:
                mImgRating.setImageResource(R.drawable.ic_five_stars);
                break;
            default:
                mImgRating.setImageDrawable(null);
                break;
        }
        //setPicture site
        switch (item.getTypeSite()) {
            // Only these two type strings are handled. "SitePremium" shows the price and
            // "SitePremiumSearch" hides it. For any other value, the type icon and price
            // visibility stay as the recycled row left them.
            case "SitePremium":
                mImgType.setImageResource(R.drawable.poi_premium_vender);
                txtPrice.setVisibility(View.VISIBLE);
                break;
            case "SitePremiumSearch":
                mImgType.setImageResource(R.drawable.poi_premium_reservar);
                txtPrice.setVisibility(View.GONE);
                break;
        }

        // The level id is a string parsed with Integer.parseInt, so it must hold a decimal
        // integer. Common.getLevelResPoi turns that number into the level drawable.
        mImgUser.setImageDrawable(Common.getLevelResPoi(mContext, Integer.parseInt(item.getIdLevel())));
        txtDate.setText(item.getDate());
        txtAddress.setText(item.getAddress());
        txtUser.setText(item.getAlias());
        txtDistance.setText(item.getDistance());
        // The price text is written even when the field is hidden.
        txtPrice.setText(item.getPrice());

    }

    @Override
    public void onClick(View v) {
        // Forwards the tapped view and the holder's current adapter position to the registered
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

    // Stops any entry animation still running when the row leaves the window.
    holder.itemView.clearAnimation();
}

public interface OnItemClickListener {
    public void onItemClick(View view, int position);
}
}
