/*
 * Base for list adapters over a list that may be null: getCount and getItem treat null as empty,
 * getItemId is simply the position, and addItem creates the list on first use, appends, then tells
 * the attached list view to redraw. Subclasses supply getView.
 */
package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter over a list of items. The list may be null; addItem then creates it.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mItems;

    public AbstractAdapter(Context context, List<T> items) {
        mContext = context;
        mItems = items;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(T item) {
        // When the constructor was given a list, that same list object is appended to.
        if (mItems == null) mItems = new ArrayList<>();
        mItems.add(item);
        notifyDataSetChanged();
    }
}
