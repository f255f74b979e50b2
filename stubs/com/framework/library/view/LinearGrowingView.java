// Replacement for the maker's LinearGrowingView: a LinearLayout that shows an adapter's title view and one view per item.
package com.framework.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class LinearGrowingView extends LinearLayout {

    private LinearGrowingViewAdapter<?> mAdapter;
    private final ArrayList<View> mItemViews = new ArrayList<View>();

    public LinearGrowingView(Context context) {
        super(context);
    }

    public LinearGrowingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(LinearGrowingViewAdapter<?> adapter) {
        mAdapter = adapter;
        removeAllViews();
        mItemViews.clear();
        View title = adapter.getTitleView(this);
        if (title != null) {
            addView(title);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, this);
            mItemViews.add(v);
            addView(v);
        }
    }

    public LinearGrowingViewAdapter<?> getAdapter() {
        return mAdapter;
    }

    public View getViewAtPosition(int position) {
        return mItemViews.get(position);
    }

    public interface LinearGrowingViewAdapter<T> {
        int getCount();

        T getItemAtPosition(int position);

        View getTitleView(ViewGroup parent);

        View getView(int position, ViewGroup parent);
    }
}
