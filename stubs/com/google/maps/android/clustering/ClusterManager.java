// Stand-in for android-maps-utils' ClusterManager: keeps the items, groups them on a screen grid and hands them to the map as markers through its renderer.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    /** Items closer than this many screen pixels (of a 256-pixel world at zoom 0) share a cluster. */
    private static final double CELL_PIXELS = 100;

    private final GoogleMap mMap;
    private final List<T> mItems = new ArrayList<>();
    private DefaultClusterRenderer<T> mRenderer;
    private OnClusterClickListener<T> mClusterClickListener;
    private OnClusterItemClickListener<T> mClusterItemClickListener;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /** The old renderer's markers leave the map and the new one draws the items again. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer.onClustersChanged(Collections.<Cluster<T>>emptyList());
        mRenderer = renderer;
        cluster();
    }

    public void addItem(T item) {
        mItems.add(item);
    }

    public void clearItems() {
        mItems.clear();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mClusterItemClickListener = listener;
    }

    /** Groups the items by grid cell at the camera's zoom and redraws them at once. */
    public void cluster() {
        double cell = CELL_PIXELS / 256 * 360 / Math.pow(2, mMap.getCameraPosition().zoom);
        Map<String, Cluster<T>> cells = new LinkedHashMap<>();
        for (T item : mItems) {
            String key = (long) Math.floor(item.getPosition().longitude / cell) + ":" + (long) Math.floor(item.getPosition().latitude / cell);
            Cluster<T> cluster = cells.get(key);
            if (cluster == null) {
                cluster = new Cluster<>();
                cells.put(key, cluster);
            }
            cluster.add(item);
        }
        mRenderer.onClustersChanged(cells.values());
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    /** A cluster's marker goes to the cluster listener, an item's to the item listener. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster != null)
            return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
        T item = mRenderer.getClusterItem(marker);
        return item != null && mClusterItemClickListener != null && mClusterItemClickListener.onClusterItemClick(item);
    }
}
