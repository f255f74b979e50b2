// Stand-in for Play services' PolygonOptions: the settings of an area; nothing is drawn.
package com.google.android.gms.maps.model;

public final class PolygonOptions {
    public PolygonOptions add(LatLng... points) {
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> points) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }
}
