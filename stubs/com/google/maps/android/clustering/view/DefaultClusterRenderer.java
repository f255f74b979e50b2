// Stand-in for android-maps-utils' DefaultClusterRenderer: adds a marker per cluster or item to the stand-in map, no icons drawn.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap mMap;
    private final Map<Marker, Cluster<T>> mClusterMarkers = new HashMap<>();
    private final Map<Marker, T> mItemMarkers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mMap = map;
    }

    /** Clusters of more than four items are drawn as one marker. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Empty here; the library's version gives the marker the cluster's count icon.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    /** Replaces this renderer's markers on the map with those of clusters. */
    public void onClustersChanged(Collection<Cluster<T>> clusters) {
        // Markers are swapped at once on the calling thread here; the library's renderer works the
        // change out off the UI thread and can animate markers between clusters.
        for (Marker marker : mClusterMarkers.keySet())
            marker.remove();
        for (Marker marker : mItemMarkers.keySet())
            marker.remove();
        mClusterMarkers.clear();
        mItemMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                mClusterMarkers.put(mMap.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition())
                            .title(item.getTitle()).snippet(item.getSnippet());
                    onBeforeClusterItemRendered(item, options);
                    mItemMarkers.put(mMap.addMarker(options), item);
                }
            }
        }
    }

    public Cluster<T> getCluster(Marker marker) {
        return mClusterMarkers.get(marker);
    }

    public T getClusterItem(Marker marker) {
        return mItemMarkers.get(marker);
    }
}
