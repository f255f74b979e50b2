// Stand-in for Play services' BitmapDescriptor: a marker icon the stand-in map never draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
