/*
 * RecyclerView adapter for Chat items. Each row shows a sender line, a chat summary with the
 * interested user's alias in green, a date line, the address and an updates marker. Label texts
 * come from string resources passed through LanguageLoader, so they follow whatever language it
 * has loaded. Binding plays the same direction-dependent entry animation as the campaign list,
 * using lastPosition. Both the row and its delete icon report clicks through one
 * OnItemClickListener with the row position, so the listener tells them apart by the view it
 * receives.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.Chat;

import java.util.ArrayList;

public class AdapterChats extends RecyclerView.Adapter<AdapterChats.ViewHolder> {
    //a list of our items that we are adapting
    private ArrayList<Chat> mItems;
    private Context mContext;
    /**
     * Last bound adapter position; it starts at -1, so the first bind animates up from the bottom.
     */
    private int lastPosition = -1;
    OnItemClickListener mItemClickListener;

    //constructor that takes in our items
    public AdapterChats(Context c, ArrayList<Chat> items) {
        mItems = items;
        mContext = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        //inflate the layout that shows a single row's worth of data
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chats, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //set the data accordingly in the ViewHolder
        Chat item = mItems.get(holder.getAdapterPosition());
        holder.bindMovement(item);
        // A position above the last bound one, as when scrolling down, slides up from the bottom;
        // a lower position slides down from the top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (holder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = holder.getAdapterPosition();
    }

    /**
     * There is no null guard, so the list must be non-null or this call throws.
     */
    @Override
    public int getItemCount() {
        //return the size of our items list so RecyclerView knows how many data items to display
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mItemClickListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // Provide a reference to the views for each data item

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtFrom;
        private TextView txtChat;
        private TextView txtDate;
        private TextView txtAddress;
        private LinearLayout mUpdates;
        private ImageView mImgType;
        private ImageView mImgDelete;

        //our ViewHolder must have a reference to our item views
        public ViewHolder(View itemView) {
            super(itemView);
            mUpdates = (LinearLayout) itemView.findViewById(R.id.premium_new);
            mImgDelete = (ImageView) itemView.findViewById(R.id.delete);
            mImgType = (ImageView) itemView.findViewById(R.id.type);
            txtFrom = (TextView) itemView.findViewById(R.id.from);
            // The sender line is hidden for every row, although bindMovement still sets its text.
            txtFrom.setVisibility(View.GONE);
            txtChat = (TextView) itemView.findViewById(R.id.chat);
            txtDate = (TextView) itemView.findViewById(R.id.date);
            txtAddress = (TextView) itemView.findViewById(R.id.address);
            itemView.setOnClickListener(this);
        }

        //bind the chat data to a row
        public void bindMovement(Chat t) {

            // The resource string is passed to LanguageLoader as the lookup key, and the site
            // user's alias is appended after a space.
            txtFrom.setText(LanguageLoader.getInstance().get(mContext.getString(R.string.premium_from)) + " " + t.getAliasUserSite());
            // Html.fromHtml renders the font tag, so the interested user's alias appears in colour
            // 1fc77a after the translated type text; in HTML the "\n" counts as whitespace and
            // does not start a new line.
            txtChat.setText(Html.fromHtml(LanguageLoader.getInstance().get(t.getTypeCopy()) + "\n <font color=#1fc77a>" + t.getAliasUserInterested() + "</font>"));
            txtDate.setText(LanguageLoader.getInstance().get(mContext.getString(R.string.premium_date)) + " " + t.getDate());
            txtAddress.setText(t.getAddress());
            // Any count above zero shows the marker; INVISIBLE keeps its space, so the row layout
            // is the same either way.
            if (t.getUpdates() > 0) {
                mUpdates.setVisibility(View.VISIBLE);
            } else {
                mUpdates.setVisibility(View.INVISIBLE);
            }
            // The delete icon uses the holder's own listener, so a delete tap reaches onItemClick
            // with the icon as the view.
            mImgDelete.setOnClickListener(this);
            if (t.getTypeSite().equals("SitePremium")) {
                mImgType.setImageResource(R.drawable.poi_premium_vender);
            } else {
                mImgType.setImageResource(R.drawable.poi_premium_reservar);
            }
            mImgType.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View v) {
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears the entry animation when the row leaves the window.
        holder.itemView.clearAnimation();
    }
}
