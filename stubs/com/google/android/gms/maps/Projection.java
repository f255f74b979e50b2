// Stand-in for Play services' Projection: Web Mercator between the stand-in camera and screen pixels.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double mScale;
    private final double mLeft;
    private final double mTop;
    private final int mWidth;
    private final int mHeight;

    /**
     * The camera target sits at the centre of a width x height screen; at zoom z the world is
     * 256 * 2^z pixels wide.
     */
    Projection(CameraPosition camera, int width, int height) {
        mScale = Math.pow(2, camera.zoom);
        mLeft = worldX(camera.target.longitude) * mScale - width / 2.0;
        mTop = worldY(camera.target.latitude) * mScale - height / 2.0;
        mWidth = width;
        mHeight = height;
    }

    /** Pixels from the world's left edge at zoom 0. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    /** Pixels from the world's top edge at zoom 0. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location.longitude) * mScale - mLeft),
                (int) Math.round(worldY(location.latitude) * mScale - mTop));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x + mLeft) / mScale;
        double y = (point.y + mTop) / mScale;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - y / 128))));
        return new LatLng(latitude, x / 256 * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, mHeight)),
                fromScreenLocation(new Point(mWidth, 0))));
    }
}
