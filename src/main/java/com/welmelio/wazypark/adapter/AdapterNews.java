/*
 * Shows news entries in a RecyclerView as cards with a title, a subtitle and an optional date.
 * onBindViewHolder fills the card through the ViewHolder and starts an up or down entry animation,
 * chosen by comparing the row position with lastPosition. onViewDetachedFromWindow clears that
 * animation when the row leaves the window. The entry whose id is "0" gets a rounded white
 * background and all others get the gray box color. Taps are forwarded, with their position, to
 * the listener set through setOnItemClickListener.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.New;

import java.util.ArrayList;

public class AdapterNews extends
        RecyclerView.Adapter<AdapterNews.ViewHolder> {

    private ArrayList<New> mItems;
    OnItemClickListener mItemClickListener;
    Context mContext;
    /**
     * Position of the last bound row; -1 before any bind, so row 0 counts as moving forward.
     */
    private int lastPosition = -1;

    public AdapterNews(final Context context, final ArrayList<New> items) {
        mItems = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_news, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final New item = mItems.get(holder.getAdapterPosition());
        holder.bindMovement(item);

        // Example: after row 2 is bound, binding row 3 uses up_from_bottom and binding row 1 uses
        // down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (holder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        // Updated after the choice above, so each bind compares with the one before it.
        lastPosition = holder.getAdapterPosition();
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list instead of an exception; this is the only null check on
        // mItems in this adapter.
        return (mItems != null) ? mItems.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView linNew;
        private TextView txtTitle;
        private TextView txtSubtitle;
        private TextView txtDate;


        public ViewHolder(View itemView) {
            super(itemView);

            linNew = (CardView) itemView.findViewById(R.id.lin_new);
            txtTitle = (TextView) itemView.findViewById(R.id.new_title);
            txtSubtitle = (TextView) itemView.findViewById(R.id.new_desc);
            txtDate = (TextView) itemView.findViewById(R.id.new_date);

            itemView.setOnClickListener(this);
        }

        public void bindMovement(New item) {
            //Fondo distinto para la noticia con id "0"
            if(item.getIdNew().equals("0")){
                    linNew.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_filled_white));
            }else {
                linNew.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_box));
            }

            //Rellenamos los campos de la noticia
            txtTitle.setText(item.getTitle());
            txtSubtitle.setText(item.getSubtitle());

            //Si la noticia tiene campo fecha mostramos el campo fecha
            if(TextUtils.isEmpty(item.getDate())){
                txtDate.setVisibility(View.GONE);
            }else {
                txtDate.setVisibility(View.VISIBLE);
                txtDate.setText(item.getDate());
            }
        }

        @Override
        public void onClick(View v) {
            // Hands the tapped view and the current adapter position to the registered listener.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Stops the entry animation of a card that leaves the window.
        holder.itemView.clearAnimation();
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
