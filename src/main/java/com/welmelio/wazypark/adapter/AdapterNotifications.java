/*
 * Feeds a list of Notificacion items into a BaseAdapter for list views, inflating row_alerts rows
 * and reusing them through a Holder kept as the view's tag. getView fetches the item through
 * getItemAt, then prepareAlert fills the message, alias and icon according to the alert type,
 * while getView itself sets the date and shows the pending marker only for unread items. The list
 * passed to the constructor is kept by reference, so later changes to it are what the adapter
 * reads.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.Notificacion;

import java.util.List;

public class AdapterNotifications extends BaseAdapter {

	@Override
	public int getCount() {
		// Requires a non-null list; a null one throws here.
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell notifications apart.
		return 0;
	}

	private List<Notificacion> mItems;
	private Context mContext;

	public AdapterNotifications(Context ctx, List<Notificacion> notifications) {
		mItems = notifications;
		mContext = ctx;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold;

		// getItemAt yields null only when the list itself is null, in which case the row is
		// returned without content.
		Notificacion i = getItemAt(position);
		if (convertView == null) {
			hold = new Holder();
			// Inflated with a null parent, so the row root's layout params are not resolved
			// against the list; the Holder stored as the tag lets recycled rows skip the
			// findViewById lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_alerts, null);
			hold.type = (ImageView) convertView.findViewById(R.id.type);
			hold.pend = (ImageView) convertView.findViewById(R.id.pend);
			hold.date = (QTextView) convertView.findViewById(R.id.date);
			hold.vehicle = (QTextView) convertView.findViewById(R.id.vehicle);
			hold.user = (QTextView) convertView.findViewById(R.id.user);

			convertView.setTag(hold);
		} else {
			// A recycled view already carries the Holder attached when it was first inflated.
			hold = (Holder) convertView.getTag();
		}

		if (i != null) {
			prepareAlert(hold, i);
			hold.date.setText(i.getDate());
			// Visibility is set in both branches because a recycled row may still show the
			// previous item's marker.
			if (i.getRead())
				hold.pend.setVisibility(View.GONE);
			else
				hold.pend.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Types 2 and 3 need a non-null getUserOrigin. Any type other than 2, 3 or 5 sets nothing, so
	 * a recycled row keeps the previous item's texts and icon.
	 */
	private void prepareAlert(Holder hold, Notificacion i) {

		// Alert types: 2 = thief nearby, 3 = police nearby, 5 = conversation
		switch (i.getIdAlertType()) {
		case 2:
			hold.vehicle
					.setText(String.format(
							LanguageLoader.getInstance()
									.get(mContext.getResources().getString(R.string.notif_near)), i.getVehicleText()));
			// The alias is prefixed with a space before being formatted into the pattern, e.g.
			// alias "abc" is inserted as " abc".
			hold.user.setText(String.format(
					LanguageLoader.getInstance().get(mContext.getResources().getString(R.string.notif_alias)),
					" " + i.getUserOrigin().getAlias()));
			hold.type.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_glovebox_thief_2));
			break;

		// Same texts as case 2; only the drawable differs.
		case 3:
			hold.vehicle
					.setText(String.format(
							LanguageLoader.getInstance()
									.get(mContext.getResources().getString(R.string.notif_near)), i.getVehicleText()));
			hold.user.setText(String.format(
					LanguageLoader.getInstance().get(mContext.getResources().getString(R.string.notif_alias)),
					" " + i.getUserOrigin().getAlias()));
			hold.type.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_glovebox_police_2));
			break;

		// Uses the plain localized text with no formatting and the bare alias without the leading
		// space.
		case 5:
			hold.vehicle
					.setText(LanguageLoader.getInstance()
							.get(mContext.getResources().getString(R.string.notif_conversation)));
			hold.user.setText(i.getUserOrigin().getAlias());
			hold.type.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_glovebox_chat_2));
			break;
		}
	}

	private Notificacion getItemAt(int position) {
		Notificacion i;

		// Returns null only for a null list; an out-of-range position still throws from List.get.
		i = (mItems == null) ? null : mItems.get(position);

		return i;
	}

	/**
	 * Caches the row's child views; filled once per inflated row in getView.
	 */
	class Holder {
		ImageView type, pend;
		QTextView date;
		QTextView vehicle;
		QTextView user;
	}
}
