// Stand-in for Play services' Polyline: a line the stand-in GoogleMap returns; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Polyline {
}
