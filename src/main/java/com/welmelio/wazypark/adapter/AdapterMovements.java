/*
 * Shows Movement records in a RecyclerView, each row with a type icon and date, commerce, vehicle,
 * product and price texts. onCreateViewHolder inflates rows, and onBindViewHolder fills them
 * through the static MovementsViewHolder. It then starts an entry animation whose direction
 * depends on lastPosition, and onViewDetachedFromWindow clears that animation. Rows here have no
 * tap handling.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.Movement;

import java.util.ArrayList;

public class AdapterMovements extends RecyclerView.Adapter<AdapterMovements.MovementsViewHolder> {

private ArrayList<Movement> mItems;
private Context mContext;
/**
 * Position of the last bound row; it starts at -1 so the first bind counts as moving forward.
 */
private int lastPosition = -1;

public AdapterMovements(final Context context, final ArrayList<Movement> items) {
    mItems = items;
    mContext = context;
}
@Override
public MovementsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.row_movement, parent, false);
    return new MovementsViewHolder(itemView);
}

@Override
public void onBindViewHolder(MovementsViewHolder holder, final int position) {
    // Reads the item at the holder's current adapter position, not the position argument.
    final Movement item = mItems.get(holder.getAdapterPosition());
    // The holder is static and cannot reach mContext, so the row view's own context is passed for
    // loading drawables.
    holder.bindMovement(item, holder.itemView.getContext());

    // Direction test: after row 7 is bound, row 8 slides up from the bottom and row 6 comes down
    // from the top.
    Animation animation = AnimationUtils.loadAnimation(mContext, (holder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
    holder.itemView.startAnimation(animation);
    // Stored after choosing the animation, so the next bind compares against this row.
    lastPosition = holder.getAdapterPosition();
}

@Override
public int getItemCount() {
    return mItems.size();
}

@Override
public void onViewDetachedFromWindow(MovementsViewHolder holder) {
    super.onViewDetachedFromWindow(holder);

    // Clears the entry animation of a row once it leaves the window.
    holder.itemView.clearAnimation();
}


/**
 * Static, so it holds no reference to the adapter; it looks up its six views once, in the
 * constructor.
 */
static class MovementsViewHolder extends RecyclerView.ViewHolder {

    private ImageView mType;
    private TextView txtDate;
    private TextView txtPlace;
    private TextView txtVehicle;
    private TextView txtOther;
    private TextView txtPrice;

    MovementsViewHolder(View itemView) {
        super(itemView);

        mType = (ImageView) itemView.findViewById(R.id.type);
        txtDate = (TextView) itemView.findViewById(R.id.date);
        txtPlace = (TextView) itemView.findViewById(R.id.place);
        txtVehicle = (TextView) itemView.findViewById(R.id.vehicle);
        txtOther = (TextView) itemView.findViewById(R.id.other);
        txtPrice = (TextView) itemView.findViewById(R.id.price);
    }


    public void bindMovement (Movement item, Context context) {
        // Type codes "1" to "5" each pick one glovebox drawable. Any other code sets nothing, so a
        // recycled row keeps the icon it had before.
        switch (item.getType()) {
            case "1":
                mType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_glovebox_gas_2));
                break;
            case "2":
                mType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_glovebox_parking_2));
                break;
            case "3":
                mType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_glovebox_penalty_2));
                break;
            case "4":
                mType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_glovebox_warranty_2));
                break;
            case "5":
                mType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_glovebox_itv_2));
                break;
        }
        // The text fields are set on every bind, whatever the type.
        txtDate.setText(item.getDate());
        txtPlace.setText(item.getCommerce());
        txtVehicle.setText(item.getVehicle());
        txtOther.setText(item.getProduct());
        txtPrice.setText(item.getPrice());
    }

}
}
