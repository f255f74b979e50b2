/*
 * Shows insurance Policy offers in a RecyclerView, each row with a company logo loaded by Glide, a
 * price and an optional franchise amount. Rows whose insurer is exactly "Aon" fill a separate
 * block and hide the call button, and all other rows fill the standard block and show it. Each
 * bind slides the row in from below or from above depending on scroll direction, tracked in
 * lastPosition, and the animation is cleared when the row leaves the window. Taps go to the
 * listener set with setOnItemClickListener, which must be set before the first tap.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.Policy;

import java.util.ArrayList;

public class AdapterInsurances extends RecyclerView.Adapter<AdapterInsurances.ViewHolder> {

    private Context mContext;
    private ArrayList<Policy> mItems;
    OnItemClickListener mItemClickListener;
    /**
     * Adapter position of the row bound most recently; it starts at -1, so the first row bound
     * always slides up from the bottom.
     */
    private int lastPosition = -1;

    public AdapterInsurances(Context c, ArrayList<Policy> items) {
        mItems = items;
        mContext = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_insurance, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Uses the holder's current adapter position instead of the position argument, both for
        // the item and for the animation choice below.
        Policy item = mItems.get(holder.getAdapterPosition());
        holder.bindMovement(item);

        // Animate
        Animation animation = AnimationUtils.loadAnimation(mContext, holder.getAdapterPosition() > lastPosition ? R.anim.up_from_bottom : R.anim.down_from_top);
        // A position above the last one bound, such as 5 after 4 while scrolling down, gets
        // up_from_bottom; an equal or lower one, such as 3 after 4, gets down_from_top.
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
        // Stops any slide still running so that a recycled view does not come back mid-animation.
        holder.itemView.clearAnimation();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtFrom;
        private ImageView logo;
        private TextView txtPrice;
        private TextView txtFromA;
        private TextView txtPriceA;
        private TextView txtFranchise;
        private TextView txtFranchiseA;
        private LinearLayout linCall;
        private LinearLayout linPyS;
        private LinearLayout linAon;

        public ViewHolder(View itemView) {
            super(itemView);
            txtFrom = (TextView) itemView.findViewById(R.id.from);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            txtPrice = (TextView) itemView.findViewById(R.id.price);
            txtFromA = (TextView) itemView.findViewById(R.id.from_aon);
            txtPriceA = (TextView) itemView.findViewById(R.id.price_aon);
            txtFranchise = (TextView) itemView.findViewById(R.id.franchise);
            txtFranchiseA = (TextView) itemView.findViewById(R.id.franchise_aon);
            linCall = (LinearLayout) itemView.findViewById(R.id.lin_call);
            linPyS = (LinearLayout) itemView.findViewById(R.id.lin_pys);
            linAon = (LinearLayout) itemView.findViewById(R.id.lin_aon);
            itemView.setOnClickListener(this);
        }

        public void bindMovement(Policy t) {
            // The logo is requested on every bind, and Glide replaces any load still pending for
            // this ImageView, so a recycled row gets only its new logo.
            Glide.with(mContext).load(t.getUrlCompany()).into(logo);
            // Exact, case-sensitive comparison; getInsurance must not return null, since equals is
            // called on its result.
            if (t.getInsurance().equals("Aon")) {
                linAon.setVisibility(View.VISIBLE);
                linPyS.setVisibility(View.GONE);
                txtFromA.setText(LanguageLoader.getInstance().get(mContext, R.string.from_Aon));
                txtPriceA.setText(t.getPrice());
                // The franchise line appears only when a franchise price is present, formatted as
                // "(label value)". A null or empty value hides it, so a recycled row does not keep
                // an old amount.
                if (!TextUtils.isEmpty(t.getPriceFranchise())) {
                    txtFranchiseA.setVisibility(View.VISIBLE);
                    txtFranchiseA.setText("(" + LanguageLoader.getInstance().get(mContext, R.string.ins_franq) + " " + t.getPriceFranchise() + ")");
                } else {
                    txtFranchiseA.setVisibility(View.GONE);
                }
                // Aon offers show no call button, while the other branch makes it visible again.
                linCall.setVisibility(View.GONE);
            } else {
                linAon.setVisibility(View.GONE);
                linPyS.setVisibility(View.VISIBLE);
                txtFrom.setText(LanguageLoader.getInstance().get(mContext, R.string.from_PyS));
                txtPrice.setText(t.getPrice());
                if (!TextUtils.isEmpty(t.getPriceFranchise())) {
                    txtFranchise.setVisibility(View.VISIBLE);
                    txtFranchise.setText("(" + LanguageLoader.getInstance().get(mContext, R.string.ins_franq)  + " " + t.getPriceFranchise() + ")");
                } else {
                    txtFranchise.setVisibility(View.GONE);
                }
                linCall.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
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
