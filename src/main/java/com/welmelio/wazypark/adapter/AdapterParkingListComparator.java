/*
 * Shows ParkingSite entries in a RecyclerView using row_parking_comparator rows with name,
 * address, distance and price. Each row holds two alternative price blocks, lin_copy0 and
 * lin_copy1, and bindMovement shows one of them according to getCopy. onBindViewHolder animates
 * rows upward or downward by comparing the bound position with lastPosition, and the animation is
 * cleared on detach. Clicks go to the listener registered with setOnItemClickListener.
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

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.ParkingSite;

import java.util.ArrayList;

public class AdapterParkingListComparator extends RecyclerView.Adapter<AdapterParkingListComparator.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private ArrayList<ParkingSite> mItems;
	private Context mContext;
	/**
	 * Starts at -1 so that position 0 counts as moving forward on the first bind.
	 */
	private int lastPosition = -1;

	/**
	 * Null until setOnItemClickListener runs; onClick calls it without a null check.
	 */
	OnItemClickListener mItemClickListener;

	public AdapterParkingListComparator(Context c, ArrayList<ParkingSite> movements) {
		mItems = movements;
		mContext = c;
	}

	@Override
	public AdapterParkingListComparator.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates through the parent's context, while the animations in onBindViewHolder load
		// through the context given to the constructor.
		View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_parking_comparator, parent,
				false);
		// Return a new holder instance

		return new ViewHolder(contactView);
	}

	@Override
	public void onBindViewHolder(AdapterParkingListComparator.ViewHolder viewHolder, int position) {

		ParkingSite p = mItems.get(viewHolder.getAdapterPosition());
		viewHolder.bindMovement(p);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				(viewHolder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
		viewHolder.itemView.startAnimation(animation);
		lastPosition = viewHolder.getAdapterPosition();
	}

	// inner class to hold a reference to each item of RecyclerView
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView txtName, txtPlace, txtDistance, txtPrice0, txtPrice1, txtFormat;
		private LinearLayout lin0, lin1, payImg;

		public ViewHolder(View itemView) {
			super(itemView);

			lin0 = (LinearLayout) itemView.findViewById(R.id.lin_copy0);
			lin1 = (LinearLayout) itemView.findViewById(R.id.lin_copy1);
			txtPrice0 = (TextView) itemView.findViewById(R.id.price_0);
			txtPrice1 = (TextView) itemView.findViewById(R.id.price_1);
			txtPlace = (TextView) itemView.findViewById(R.id.place);
			txtName = (TextView) itemView.findViewById(R.id.name);
			txtDistance = (TextView) itemView.findViewById(R.id.distance);
			txtFormat = (TextView) itemView.findViewById(R.id.format);
			payImg = (LinearLayout) itemView.findViewById(R.id.pay);

			// The format label does not depend on the site, so it is set once when the holder is
			// created rather than on every bind.
			txtFormat.setText(LanguageLoader.getInstance().get(mContext, R.string.format_parking_price));

			itemView.setOnClickListener(this);
		}

		public void bindMovement(ParkingSite t) {
			// Only getCopy() == 0 selects block 0; any other value, e.g. 1 or 2, selects block 1.
			// Both visibilities are set every time because the holder may have shown the other
			// block for a previous site.
			if (t.getCopy() == 0) {
				lin0.setVisibility(View.VISIBLE);
				lin1.setVisibility(View.GONE);
				txtPrice0.setText(t.getPrice());
			} else {
				lin0.setVisibility(View.GONE);
				lin1.setVisibility(View.VISIBLE);
				txtPrice1.setText(t.getPrice());
			}

			txtPlace.setText(t.getAddress());
			txtName.setText(t.getName());
			// Only the kilometre text is shown here, with no metre branch and no unit appended.
			txtDistance.setText(t.getDistanceKm());
		}

		@Override
		public void onClick(View v) {
			// Passes the holder's adapter position, which may be RecyclerView.NO_POSITION while
			// the row is being removed.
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
	public void onViewDetachedFromWindow(AdapterParkingListComparator.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// Stops any bind animation still running on the view as it leaves the window.
		holder.itemView.clearAnimation();
	}
}
