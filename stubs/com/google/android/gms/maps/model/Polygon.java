// Stand-in for Play services' Polygon: an area the stand-in GoogleMap returns; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Polygon {
}
