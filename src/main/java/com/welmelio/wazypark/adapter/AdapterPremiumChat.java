/*
 * Renders chat messages in a ListView, where each row_conversation_chat row holds two mirrored
 * layouts: one for messages whose sender id equals the userToken given at construction, and one
 * for all other senders. For each side getView shows one of text, map image or play button,
 * checked in that order. The isPlaying flag on each message drives the play or pause icon, and
 * updateItem changes that flag. getViewByPosition returns the on-screen child for a position, or a
 * freshly built row when the position is off screen.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class AdapterPremiumChat extends AbstractAdapter<ChatMessage> {

	/**
	 * The same list object handed to the superclass; getItemAt reads through this reference.
	 */
	private List<ChatMessage> mItems;
	private String userToken;
	private Context mContext;

	public AdapterPremiumChat(FragmentActivity activity, ArrayList<ChatMessage> objects, String userToken) {
		super(activity, objects);

		mItems = objects;
		this.userToken = userToken;

		mContext = activity;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold;

		// Null only when the list itself is null, in which case the row is returned unfilled.
		ChatMessage i = getItemAt(position);

		if (convertView == null) {
			hold = new Holder();
			// Inflated with a null parent; the Holder set as the tag spares recycled rows the
			// findViewById lookups.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_conversation_chat, null);

			hold.linM = (LinearLayout) convertView.findViewById(R.id.lin_m);
			hold.linO = (LinearLayout) convertView.findViewById(R.id.lin_o);
			hold.textM = (QTextView) convertView.findViewById(R.id.notif_text_m);
			hold.textO = (QTextView) convertView.findViewById(R.id.notif_text_o);
			hold.dateM = (QTextView) convertView.findViewById(R.id.notif_date_m);
			hold.dateO = (QTextView) convertView.findViewById(R.id.notif_date_o);
			hold.playM = (ImageView) convertView.findViewById(R.id.play_m);
			hold.playO = (ImageView) convertView.findViewById(R.id.play_o);
			hold.mapM = (ImageView) convertView.findViewById(R.id.map_m);
			hold.mapO = (ImageView) convertView.findViewById(R.id.map_o);
			hold.myChat = (ImageView) convertView.findViewById(R.id.my_chat);
			hold.yourChat = (ImageView) convertView.findViewById(R.id.other_chat);

			convertView.setTag(hold);
		} else
			hold = (Holder) convertView.getTag();

		if (i != null) {
			// getIdUser must be non-null; equality with userToken decides which side the message
			// appears on.
			if (i.getIdUser().equals(userToken)) {
				hold.linM.setVisibility(View.VISIBLE);
				hold.linO.setVisibility(View.GONE);

				// Text has priority, so a message with both text and coordinates shows as text. If
				// text, coordinates and audio are all null, no branch runs and the recycled row
				// keeps its previous visibilities.
				if (i.getMessage() != null) {
					hold.textM.setVisibility(View.VISIBLE);
					hold.playM.setVisibility(View.GONE);
					hold.mapM.setVisibility(View.GONE);

					hold.textM.setText(i.getMessage());
				} else if (i.getxCoord() != null && i.getyCoord() != null) {
					hold.textM.setVisibility(View.GONE);
					hold.playM.setVisibility(View.GONE);
					hold.mapM.setVisibility(View.VISIBLE);

					// The picture comes from getUrlImgMap through Glide; the coordinates only
					// decide that this branch is taken.
					Glide.with(mContext).load(i.getUrlImgMap()).into(hold.mapM);
				} else if (i.getAudio() != null) {
					hold.textM.setVisibility(View.GONE);
					hold.playM.setVisibility(View.VISIBLE);
					hold.mapM.setVisibility(View.GONE);

					// updateItem only changes the flag, so the icon changes the next time this row
					// is bound.
					if (i.isPlaying())
						hold.playM.setImageResource(R.drawable.ic_pause);
					else
						hold.playM.setImageResource(R.drawable.ic_play);
				}

				hold.dateM.setText(i.getDate());

				hold.myChat.setVisibility(View.VISIBLE);
				hold.yourChat.setVisibility(View.GONE);
			} else {
				hold.linM.setVisibility(View.GONE);
				hold.linO.setVisibility(View.VISIBLE);

				// Text and date are set before the type check; for a message without text, textO
				// is given that null value and then hidden by the branch below.
				hold.textO.setText(i.getMessage());
				hold.dateO.setText(i.getDate());

				hold.myChat.setVisibility(View.GONE);
				hold.yourChat.setVisibility(View.VISIBLE);

				if (i.getMessage() != null) {
					hold.textO.setVisibility(View.VISIBLE);
					hold.playO.setVisibility(View.GONE);
					hold.mapO.setVisibility(View.GONE);

					hold.textO.setText(i.getMessage());
				} else if (i.getxCoord() != null && i.getyCoord() != null) {
					hold.textO.setVisibility(View.GONE);
					hold.playO.setVisibility(View.GONE);
					hold.mapO.setVisibility(View.VISIBLE);

					Glide.with(mContext).load(i.getUrlImgMap()).into(hold.mapO);
				} else if (i.getAudio() != null) {
					hold.textO.setVisibility(View.GONE);
					hold.playO.setVisibility(View.VISIBLE);
					hold.mapO.setVisibility(View.GONE);

					if (i.isPlaying())
						hold.playO.setImageResource(R.drawable.ic_pause);
					else
						hold.playO.setImageResource(R.drawable.ic_play);
				}
			}
		}

		return convertView;
	}

	private ChatMessage getItemAt(int position) {
		ChatMessage i;

		i = (mItems == null) ? null : mItems.get(position);

		return i;
	}

	class Holder {
		LinearLayout linM, linO;
		QTextView textM, dateM, textO, dateO;
		ImageView playM, playO;
		ImageView mapM, mapO;
		ImageView myChat, yourChat;
	}

	/**
	 * Changes only the message's flag; the adapter is not notified here.
	 */
	public void updateItem(int pos, boolean playing) {
		ChatMessage c = getItemAt(pos);
		if (c != null) {
			c.setPlaying(playing);
		}
	}

	/**
	 * Example: first visible position 10 with 5 children covers 10 to 14, so pos 12 returns child
	 * index 2. Outside that range it asks the list's adapter for a new row with no convertView,
	 * which is not attached to the list.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
}
