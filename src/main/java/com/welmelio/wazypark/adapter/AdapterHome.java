/*
 * Binds HomeObject entries to the home screen's RecyclerView rows, each with a title, an icon
 * chosen from the entry's numeric id and an optional badge for pending updates. RecyclerView calls
 * onCreateViewHolder to inflate row_home_new and onBindViewHolder to fill a recycled ViewHolder
 * through bindService. Row taps pass from each ViewHolder to the single OnItemClickListener held
 * by the adapter, which must be set before the first tap. The constructor keeps the caller's list
 * itself, so later changes to it show only after the caller notifies the adapter.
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

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.HomeObject;

import java.util.ArrayList;

public class AdapterHome extends RecyclerView.Adapter<AdapterHome.ViewHolder> {

    private Context mContext;
    private ArrayList<HomeObject> mItems;
    /**
     * Shared by every ViewHolder of this adapter; set through setOnItemClickListener and used with
     * no null check.
     */
    OnItemClickListener mItemClickListener;


    public AdapterHome(Context c, ArrayList<HomeObject> items) {
        mItems = items;
        mContext = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the parent's layout params apply
        // and RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_new, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView asks only for positions below getItemCount, so the index is always inside
        // mItems.
        HomeObject item = mItems.get(position);
        holder.bindService(item);
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null, since size is called on it directly.
        return mItems.size();
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does no
     * searches; the whole row is the click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtName;
        private TextView txtNumberNew;
        private ImageView mImg;
        /**
         * Container for the update badge, visible only while the bound entry has a positive update
         * count.
         */
        private View linUpdates;
        /**
         * Plain marker shown instead of the numeric count, used only for the entry with id -1.
         */
        private View updates;

        public ViewHolder(View itemView) {
            super(itemView);

            mImg = (ImageView) itemView.findViewById(R.id.service_icon);
            txtName = (TextView) itemView.findViewById(R.id.service_title);
            txtNumberNew = (TextView) itemView.findViewById(R.id.campaign_new_t);
            linUpdates =  itemView.findViewById(R.id.lin_updates);
            updates = itemView.findViewById(R.id.updates);
            itemView.setOnClickListener(this);
        }

        void bindService(HomeObject t) {
            txtName.setText(t.getTitle());
            // Starts as null, so an id with no case below, such as 7, 8 or 9, leaves no icon.
            Drawable d = null;

            // Maps the entry's id to its icon, and several ids share one icon: 6 and 13 both get
            // the gas icon, while 1 and 15 both get the legal icon.
            switch (t.getId()) {
                case 0:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_points);
                    break;
                case 1:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_legal);
                    break;
                case 2:
                case 19:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_insurance);
                    break;
                case 3:
                case 33:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_itv);
                    break;
                case 4:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_police);
                    break;
                case 5:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_warranty);
                    break;
                case 6:
                case 13:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_gas);
                    break;
                case 10:
                case 17:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_alert);
                    break;
                case 11:
                case 18:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_howmuch);
                    break;
                case 12:
                case 16:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_parking);
                    break;
                case 14:
                    d = ContextCompat.getDrawable(mContext, R.drawable.ic_launcher);
                    break;
                case 15:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_legal);
                    break;
                case 20:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_legal_premium);
                    break;
                case 21:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_carcrash);
                    break;
                case 22:
                case 26:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_car_secondhand);
                    break;
                case 23:
                case 27:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_car_new);
                    break;
                case 24:
                case 28:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_car_24);
                    break;
                case 25:
                case 29:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_car_loan);
                    break;
                case 30:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_car_whichtobuy);
                    break;
                case 31:
                case 32:
                    // Ids 31 and 32 take their icon from the brand string rather than the id. The
                    // match is exact and case-sensitive, so "Volvo" falls to the default car icon.
                    // getIcon must not return null here, because a switch on a null String throws
                    // NullPointerException.
                    switch (t.getIcon()) {
                        case "VOLVO":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_volvo);
                            break;
                        case "RENAULT":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_renault);
                            break;
                        case "AUDI":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_audi);
                            break;
                        case "DS":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_ds);
                            break;
                        case "MERCEDES":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_mercedes);
                            break;
                        case "SMART":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_smart);
                            break;
                        case "MINI":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_mini);
                            break;
                        case "ALFA ROMEO":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_alfaromeo);
                            break;
                        case "FERRARI":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_ferrari);
                            break;
                        case "CHEVROLET":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_chevrolet);
                            break;
                        case "DACIA":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_dacia);
                            break;
                        case "JAGUAR":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_jaguar);
                            break;
                        case "LAND ROVER":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_landrover);
                            break;
                        case "JEEP":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_jeep);
                            break;
                        case "MAZDA":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_mazda);
                            break;
                        case "SKODA":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_skoda);
                            break;
                        case "SSANGYONG":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_ssangyong);
                            break;
                        case "TOYOTA":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_toyota);
                            break;
                        case "HYUNDAI":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_hyundai);
                            break;
                        case "NISSAN":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_nissan);
                            break;
                        case "VOLKSWAGEN":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_volkswagen);
                            break;
                        case "FORD":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_ford);
                            break;
                        case "KIA":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_kia);
                            break;
                        case "SEAT":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_seat);
                            break;
                        case "CITROEN":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_citroen);
                            break;
                        case "FIAT":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_fiat);
                            break;
                        case "OPEL":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_opel);
                            break;
                        case "PEUGEOT":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_peugeot);
                            break;
                        case "INFINITI":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_infiniti);
                            break;
                        case "LEXUS":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_lexus);
                            break;
                        case "BMW":
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_bmw);
                            break;
                        // Any brand not listed above gets the generic car icon, so ids 31 and 32
                        // always end up with some icon.
                        default:
                            d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_car_default);
                            break;
                    }
                    break;
                case 34:
                case 35:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_car_rentpark);
                    break;
                case 36:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_car_rentyourcar);
                    break;
                case 37:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_car_parkforyou);
                    break;
                case 38:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_car_book_garage_appointment);
                    break;
                // Id -1 is the map entry, and it is also the only id that uses the plain updates
                // marker below.
                case -1:
                    d = ContextCompat.getDrawable(mContext, R.drawable.bt_direct_access_map);
                    break;
            }

            // When d is still null this clears whatever icon the recycled holder showed for its
            // previous row.
            mImg.setImageDrawable(d);

            // Ids 31, 32 and 5 get anim_home_test, started again each time such a row is bound.
            if(t.getId() == 31 || t.getId() == 32 || t.getId() == 5) {
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_home_test);
                mImg.startAnimation(anim);
            }

            // A positive count shows the badge block, while zero or a negative count hides the
            // whole block.
            if (t.getUpdates() > 0) {
                linUpdates.setVisibility(View.VISIBLE);
                // The map entry shows only the plain marker, never a number. Every other id shows
                // the count, so 3 updates on id 4 displays "3" and hides the marker.
                if (t.getId() == -1) {
                    txtNumberNew.setVisibility(View.GONE);
                    updates.setVisibility(View.VISIBLE);
                } else {
                    txtNumberNew.setVisibility(View.VISIBLE);
                    updates.setVisibility(View.GONE);
                    txtNumberNew.setText(String.valueOf(t.getUpdates()));
                }
            } else {
                linUpdates.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reflects pending adapter changes and can be
            // RecyclerView.NO_POSITION (-1) if the item was removed before the next layout; the
            // listener receives that value unchanged.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Callback for row taps, given the tapped row view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
