// Stand-in for android-maps-utils' Cluster: the items the stand-in ClusterManager grouped together.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;

public final class Cluster<T extends ClusterItem> {
    private final ArrayList<T> mItems = new ArrayList<>();
    private double mLatitudeSum;
    private double mLongitudeSum;

    Cluster() {
    }

    void add(T item) {
        mItems.add(item);
        mLatitudeSum += item.getPosition().latitude;
        mLongitudeSum += item.getPosition().longitude;
    }

    /** The mean position of the items. */
    public LatLng getPosition() {
        return new LatLng(mLatitudeSum / mItems.size(), mLongitudeSum / mItems.size());
    }

    /** An ArrayList, in the order the items were added. */
    public Collection<T> getItems() {
        return mItems;
    }

    public int getSize() {
        return mItems.size();
    }
}
