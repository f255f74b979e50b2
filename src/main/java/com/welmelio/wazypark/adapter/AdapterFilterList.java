/*
 * A filterable ListView adapter over ObjetoFilter entries, each row showing the entry's nombre()
 * text. mOrig holds the full list and mItems holds the list currently shown. getFilter searches
 * mOrig by case-insensitive substring and publishes the matches into mItems, or mOrig again when
 * there is no constraint. set() replaces both lists and redraws.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.ObjetoFilter;

import java.util.ArrayList;
import java.util.List;

public class AdapterFilterList extends BaseAdapter implements Filterable {

    /**
     * Public and reassigned by filtering, so outside code that reads it sees the current filtered
     * list.
     */
    public List<ObjetoFilter> mItems;
    private List<ObjetoFilter> mOrig;
    private Context mContext;

    public AdapterFilterList(Context context, List<ObjetoFilter> items) {
        mContext = context;
        mItems = items;
        // Both fields start as the same list. set() replaces both, so filtering searches the
        // latest list.
        mOrig=items;
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list keeps ListView from calling getView, which reads mItems
        // without a null check.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public ObjetoFilter getItem(int position) {

        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ObjetoFilter item = mItems.get(position);

        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_dialog_country, null);
            holder.check = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.check.setText(item.nombre());


        return convertView;
    }

    public void set(List<ObjetoFilter> ObjetoFilteres) {
        this.mItems = ObjetoFilteres;
        this.mOrig = ObjetoFilteres;
        notifyDataSetChanged();
    }

    class Holder {
        TextView check;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                 // When the constraint is null, values is null. mItems then shows the full
                 // original list.
                 mItems = results.values == null ? mOrig : (List<ObjetoFilter>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                List<ObjetoFilter> results = new ArrayList<>();
                // Android's Filter runs performFiltering on a worker thread and publishResults on
                // the UI thread, so mItems is swapped only on the UI thread.
                if (mOrig == null) mOrig = mItems;  // saves the original data in mOrig
                if (constraint != null) {
                    if (mOrig != null && mOrig.size() > 0) {
                        for (final ObjetoFilter g : mOrig) {
                            // Example: the constraint "an" keeps "France" and "Andorra" but drops
                            // "Peru"; an empty constraint keeps every entry, because every string
                            // contains "".
                            if (g.nombre().toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                        }
                    }
                    // Any non-null constraint produces a list, possibly an empty one, so when
                    // nothing matches the list shows no rows rather than the full list.
                    oReturn.values = results;
                }
                return oReturn;
            }
        };
        return filter;
    }
}
