/*
 * Lists Penalty records in a RecyclerView with row_penalty rows showing date, plate and price
 * exactly as the model supplies them. The holder's adapter position picks the item, a slide
 * animation direction is chosen against lastPosition, and the animation is cleared when the row
 * detaches. Both the row and its inner rel layout forward taps to the registered
 * OnItemClickListener.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.Penalty;

import java.util.ArrayList;

public class AdapterPenalties extends RecyclerView.Adapter<AdapterPenalties.PenaltiesViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private ArrayList<Penalty> mItems;
	private Context mContext;
	/**
	 * Starts at -1 so the first bind, at position 0, counts as moving forward.
	 */
	private int lastPosition = -1;

	/**
	 * Null until setOnItemClickListener is called; the holder's onClick uses it without a check.
	 */
	OnItemClickListener mItemClickListener;

	public AdapterPenalties(Context c, ArrayList<Penalty> movements) {
		mItems = movements;
		mContext = c;
	}

	@Override
	public AdapterPenalties.PenaltiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_penalty, parent, false);
		// Return a new holder instance

		return new PenaltiesViewHolder(contactView);
	}

	@Override
	public void onBindViewHolder(PenaltiesViewHolder viewHolder, int position) {

		Penalty p = mItems.get(viewHolder.getAdapterPosition());
		viewHolder.bindMovement(p);
		// Example: binding 4 after 3 picks up_from_bottom; binding 1 after 6 picks down_from_top.
		Animation animation = AnimationUtils.loadAnimation(mContext,
				(viewHolder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
		viewHolder.itemView.startAnimation(animation);
		lastPosition = viewHolder.getAdapterPosition();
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
	public void onViewDetachedFromWindow(AdapterPenalties.PenaltiesViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		holder.itemView.clearAnimation();
	}

	// inner class to hold a reference to each item of RecyclerView
	class PenaltiesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView txtVehicle, txtDate, txtPrice;
		private RelativeLayout rel;

		PenaltiesViewHolder(View itemView) {
			super(itemView);

			txtDate = (TextView) itemView.findViewById(R.id.date);
			txtVehicle = (TextView) itemView.findViewById(R.id.vehicle);
			txtPrice = (TextView) itemView.findViewById(R.id.price);
			rel = (RelativeLayout) itemView.findViewById(R.id.rel);

			// Both rel and the whole row use this holder as listener, so a tap inside rel reaches
			// onClick with rel as the view and a tap elsewhere with itemView.
			rel.setOnClickListener(this);

			itemView.setOnClickListener(this);
		}

		void bindMovement(Penalty t) {
			txtDate.setText(t.getDate());
			txtVehicle.setText(t.getPlate());
			txtPrice.setText(t.getPrice());
		}

		@Override
		public void onClick(View v) {
			// Throws if no listener was set; the position may be RecyclerView.NO_POSITION during
			// removal.
			mItemClickListener.onItemClick(v, getAdapterPosition());
		}
	}
}
