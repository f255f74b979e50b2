/*
 * Drives a RecyclerView of petrol stations, each row showing the name, address, a distance and a
 * brand logo. onCreateViewHolder inflates the row and the ViewHolder caches its views and
 * registers itself as the row's click handler; onBindViewHolder fills the row through bindMovement
 * and then plays an entry animation whose direction depends on whether the bound position is past
 * the last one bound. Clicks go to the OnItemClickListener given through setOnItemClickListener,
 * which has to be set before the first click because onClick calls it without a check.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.PetrolStationSite;

import java.util.ArrayList;

/**
 * Adapter para mostrar una lista lineal de gasolineras
 *
 */
public class AdapterGasList extends RecyclerView.Adapter<AdapterGasList.ViewHolder> {
    /**
     * Receives row taps; stays null until setOnItemClickListener is called.
     */
    OnItemClickListener mItemClickListener;
    private Context mContext;
    private ArrayList<PetrolStationSite> mItems;
    /**
     * Adapter position of the last row bound, used to pick the animation direction; starting at -1
     * makes the first bind, at position 0, count as moving forward.
     */
    private int lastPosition = -1;

    public AdapterGasList(Context c, ArrayList<PetrolStationSite> items) {
        this.mItems = items;
        mContext = c;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private ImageView mImg;
        private TextView txtName;
        private TextView txtDistance;
        private TextView txtPlace;

        public ViewHolder(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.img);
            txtName = (TextView) itemView.findViewById(R.id.name);
            txtPlace = (TextView) itemView.findViewById(R.id.place);
            txtDistance = (TextView) itemView.findViewById(R.id.distance);
            itemView.setOnClickListener(this);
        }

        /**
         * The distance string is parsed as a whole number: values of 1000 or more go through the
         * distance_to_km format after integer division, so "1500" shows as 1, while "999" uses the
         * distance_gas format with 999. A non-numeric distance throws NumberFormatException from
         * parseInt.
         */
        public void bindMovement(PetrolStationSite item) {
            txtName.setText(item.getName());
            txtPlace.setText(item.getAddress());
            if(Integer.parseInt(item.getDistance()) >= 1000){
                txtDistance.setText(String.format(LanguageLoader.getInstance().get(mContext, R.string.distance_to_km), String.valueOf(Integer.parseInt(item.getDistance()) / 1000)));
            }
            else{
                txtDistance.setText(String.format(LanguageLoader.getInstance().get(mContext, R.string.distance_gas), String.valueOf(Integer.parseInt(item.getDistance()))));
            }

            Drawable icon;
            // Brand codes match exactly and case-sensitively; any unlisted type gets
            // logo_gas_default.
            switch(item.getType()){
                case "CEPSA":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_cepsa);
                    break;
                case "BP":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_bp);
                    break;
                case "ENI":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_eni);
                    break;
                case "CAMPSA":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_campsa);
                    break;
                case "TAMOIL":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_tamoil);
                    break;
                case "REPSOL":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_repsol);
                    break;
                case "PETRONOR":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_petronor);
                    break;
                case "LECLERC":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_elecler);
                    break;
                case "Q8EASY":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_q8easy);
                    break;
                case "CARREFOUR":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_carrefour);
                    break;
                case "ESSO":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_esso);
                    break;
                case "Q8":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_q8);
                    break;
                case "RETITALIA":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_retitalia);
                    break;
                case "BALLENOIL":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_ballenoil);
                    break;
                case "IP":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_ip);
                    break;
                case "GALP":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_galp);
                    break;
                case "ALCAMPO":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_alcampo);
                    break;
                case "SHELL":
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_shell);
                    break;
                default:
                    icon = ContextCompat.getDrawable(mContext, R.drawable.logo_gas_default);
                    break;
            }

            mImg.setImageDrawable(icon);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position, which can differ from the position it
            // was bound at if items have moved since.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_petrol_station, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is looked up through the holder's adapter position, not the position argument.
        final PetrolStationSite item = mItems.get(holder.getAdapterPosition());
        holder.bindMovement(item);

        // Binding a row past the last bound one, as when scrolling down, slides it up from the
        // bottom; binding an earlier one slides it down from the top. With lastPosition 5, binding
        // 6 picks up_from_bottom and binding 2 picks down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (holder
                .getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom
                : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        // Remembered for the next bind's comparison.
        lastPosition = holder.getAdapterPosition();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    /**
     * Callback for row taps, given the tapped view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stops any running entry animation when the row leaves the window so the recycled view does
     * not carry it into its next bind.
     */
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }
}
