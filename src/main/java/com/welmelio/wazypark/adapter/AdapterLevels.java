/*
 * Fills the levels list: each row shows the rank icon Common.getLevelRank picks for the level id,
 * the level name, and its points range formatted through a translated template. Rows are recycled
 * through a Holder kept as the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.Level;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

/**
 * Levels list adapter. Each row shows the level icon, its name and its points range.
 */
public class AdapterLevels extends BaseAdapter {

	private ArrayList<Level> mItems;
	private Context mContext;

	public AdapterLevels(Context ctx, ArrayList<Level> levels) {
		mItems = levels;
		mContext = ctx;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold;

		Level i = mItems.get(position);
		if (convertView == null) {
			hold = new Holder();
			// Inflated with a null parent, so the layout params on the row's XML root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_level, null);
			hold.img = (ImageView) convertView.findViewById(R.id.level_img);
			hold.name = (TextView) convertView.findViewById(R.id.level_name);
			hold.position = (TextView) convertView.findViewById(R.id.level_position);

			convertView.setTag(hold);
		} else {
			hold = (Holder) convertView.getTag();
		}

		hold.img.setImageResource(Common.getLevelRank(i.getIdLevel()));
		hold.name.setText(i.getName());
		// The translated template is a format string that receives the level's position value as
		// its single argument.
		hold.position.setText(String.format(LanguageLoader.getInstance().get(mContext.getString(R.string.ranking_range_android)),
				i.getPosition()));

		return convertView;
	}

	class Holder {
		ImageView img;
		TextView name, position;
	}
}
