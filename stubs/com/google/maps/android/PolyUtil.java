// Stand-in for android-maps-utils' PolyUtil: a real point-in-polygon test on latitude/longitude.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class PolyUtil {
    private PolyUtil() {
    }

    /**
     * Ray casting along the latitude line of point, with edges taken as straight in
     * latitude/longitude whatever geodesic says (the difference is negligible for city-sized
     * areas). The polygon closes from its last corner to its first.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        boolean inside = false;
        int n = polygon.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)) {
                double crossing = a.longitude + (point.latitude - a.latitude) * (b.longitude - a.longitude) / (b.latitude - a.latitude);
                if (point.longitude < crossing)
                    inside = !inside;
            }
        }
        return inside;
    }
}
