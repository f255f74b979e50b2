// Stand-in for Play services' Circle: a circle the stand-in GoogleMap returns; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Circle {
}
