/*
 * Binds a list of OfferListDetail offers into RecyclerView rows from row_campaign_oportunista,
 * showing company, title, a Glide-loaded image, promo text and distance. onBindViewHolder plays a
 * slide animation whose direction depends on whether the bound position comes after or before the
 * last bound one, with lastPosition carrying that state between binds. onViewDetachedFromWindow
 * clears the animation when a row leaves the window. Row taps go to the listener set by
 * setOnItemClickListener, which has to be set before any row is tapped.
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
import com.welmelio.wazypark.model.OfferListDetail;

import java.util.ArrayList;

public class AdapterOportunistaList extends RecyclerView.Adapter<AdapterOportunistaList.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private ArrayList<OfferListDetail> mItems;
	private Context mContext;
	/**
	 * Position of the most recently bound row; starting at -1 makes the first bind, at position 0,
	 * count as moving forward.
	 */
	private int lastPosition = -1;

	/**
	 * Null until setOnItemClickListener is called, and ViewHolder.onClick uses it without a check.
	 */
	OnItemClickListener mItemClickListener;

	public AdapterOportunistaList(Context c, ArrayList<OfferListDetail> movements) {
		mItems = movements;
		mContext = c;
	}

	@Override
	public AdapterOportunistaList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false lets the parent's layout params apply while
		// RecyclerView attaches the view itself.
		View contactView = LayoutInflater.from(mContext).inflate(R.layout.row_campaign_oportunista, parent, false);
		// Return a new holder instance

		return new ViewHolder(contactView);
	}

	@Override
	public void onBindViewHolder(AdapterOportunistaList.ViewHolder viewHolder, int position) {

		// The item is picked by the holder's adapter position rather than the position argument.
		OfferListDetail p = mItems.get(viewHolder.getAdapterPosition());
		viewHolder.bindMovement(p);
		// Example: scrolling down binds 5 after 4, and 5 > 4 picks up_from_bottom; scrolling back
		// binds 2 after 9 and picks down_from_top.
		Animation animation = AnimationUtils.loadAnimation(mContext,
				(viewHolder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
		viewHolder.itemView.startAnimation(animation);
		lastPosition = viewHolder.getAdapterPosition();
	}

	// inner class to hold a reference to each item of RecyclerView
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView txtTitle, txtDesc, txtPromo, txtDist;
		private ImageView mImg;

		public ViewHolder(View itemView) {
			super(itemView);

			mImg = (ImageView) itemView.findViewById(R.id.campaign_icon);
			txtTitle = (TextView) itemView.findViewById(R.id.campaign_title);
			txtDesc = (TextView) itemView.findViewById(R.id.campaign_desc);
			txtPromo = (TextView) itemView.findViewById(R.id.campaign_promo);
			txtDist = (TextView) itemView.findViewById(R.id.campaign_dist);

			itemView.setOnClickListener(this);
		}

		void bindMovement(OfferListDetail t) {
			txtTitle.setText(t.getCompany());
			txtDesc.setText(t.getTitle());
			Glide.with(mContext).load(t.getPhoto()).into(mImg);
			txtPromo.setText(t.getTextIconPhoto());
			// getDistanceM must hold an integer string or parseInt throws NumberFormatException.
			// Up to and including 1000 shows metres, e.g. "1000 m"; 1001 switches to the kilometre
			// text.
			if (Integer.parseInt(t.getDistanceM()) <= 1000) {
				txtDist.setText(t.getDistanceM() + " m");
			} else {
				txtDist.setText(t.getDistanceKm() + " km");
			}
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition can be RecyclerView.NO_POSITION while the row is being removed,
			// and that value is passed on unchanged.
			mItemClickListener.onItemClick(v, getAdapterPosition());
		}
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	// allows clicks events to be caught
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}

	@Override
	public void onViewDetachedFromWindow(AdapterOportunistaList.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// Stops any bind animation still running on the view as it leaves the window.
		holder.itemView.clearAnimation();
	}
}
