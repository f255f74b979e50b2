/*
 * Shows ranking Position entries in a ListView with row_ranking rows of position, alias and
 * points. getView alternates two gray backgrounds by row index and colours the text green for the
 * row whose alias matches the one passed to the constructor, and gray for all others. Rows are
 * recycled through a Holder stored as the view's tag.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.Position;

import java.util.List;

public class AdapterRanking extends BaseAdapter {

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
		// Every row reports id 0, so ids do not tell entries apart.
		return 0;
	}

	/**
	 * Compared against each row's alias after its first character has been removed.
	 */
	private String mAlias;
	private List<Position> mItems;
	private Context mContext;

	public AdapterRanking(Context ctx, List<Position> ranking, String alias) {
		mItems = ranking;
		mContext = ctx;
		mAlias = alias;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold;

		Position i = getItemAt(position);
		if (convertView == null) {
			hold = new Holder();
			// Inflated with a null parent; the Holder set as the tag spares recycled rows the
			// lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_ranking, null);
			hold.position = (QTextView) convertView.findViewById(R.id.position);
			hold.alias = (QTextView) convertView.findViewById(R.id.alias);
			hold.points = (QTextView) convertView.findViewById(R.id.points);

			convertView.setTag(hold);
		} else {
			hold = (Holder) convertView.getTag();
		}

		if (i != null) {
			hold.position.setText(String.valueOf(i.getPosition()));
			hold.alias.setText(i.getAlias());
			hold.points.setText(i.getPoints());
			// Even indexes such as 0, 2 and 4 get gray_file and odd ones gray_file_alt; both
			// branches set the colour so recycled rows do not keep the old shading.
			if (position % 2 == 0) {
				hold.position.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file));
				hold.alias.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file));
				hold.points.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file));
			} else {
				hold.position.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file_alt));
				hold.alias.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file_alt));
				hold.points.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_file_alt));
			}
			// Drops the first character of the row's alias before comparing, e.g. row alias "xabc"
			// matches mAlias "abc". An empty row alias makes substring(1) throw, and mAlias must
			// be non-null.
			if (mAlias.equals(i.getAlias().substring(1))) {
				hold.position.setTextColor(ContextCompat.getColor(mContext, R.color.stats_light_green));
				hold.alias.setTextColor(ContextCompat.getColor(mContext, R.color.stats_light_green));
				hold.points.setTextColor(ContextCompat.getColor(mContext, R.color.stats_light_green));
			} else {
				hold.position.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
				hold.alias.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
				hold.points.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
			}
		}

		return convertView;
	}

	private Position getItemAt(int position) {
		Position i;

		// Returns null only for a null list; an out-of-range position still throws from List.get.
		i = (mItems == null) ? null : mItems.get(position);

		return i;
	}

	class Holder {
		QTextView position, alias, points;
	}
}
