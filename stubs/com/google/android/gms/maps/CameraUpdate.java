// Stand-in for Play services' CameraUpdate: a camera change the stand-in GoogleMap applies at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int mWidth;
    private final int mHeight;
    private final int mPadding;

    /**
     * A null target or a NaN zoom in position keeps the current one. With bounds, the camera
     * centres on them at the largest zoom that fits them, less padding, in width x height (0 = the
     * map's size).
     */
    CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        mPosition = position;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }

    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        if (mBounds != null) {
            int w = (mWidth > 0 ? mWidth : mapWidth) - 2 * mPadding;
            int h = (mHeight > 0 ? mHeight : mapHeight) - 2 * mPadding;
            double dx = Projection.worldX(mBounds.northeast.longitude) - Projection.worldX(mBounds.southwest.longitude);
            double dy = Projection.worldY(mBounds.southwest.latitude) - Projection.worldY(mBounds.northeast.latitude);
            double zoom = Math.log(Math.min(Math.max(w, 1) / Math.max(dx, 1e-9), Math.max(h, 1) / Math.max(dy, 1e-9))) / Math.log(2);
            return new CameraPosition(mBounds.getCenter(), (float) Math.max(2, Math.min(21, zoom)), 0, 0);
        }
        LatLng target = mPosition.target != null ? mPosition.target : current.target;
        float zoom = Float.isNaN(mPosition.zoom) ? current.zoom : mPosition.zoom;
        return new CameraPosition(target, zoom, mPosition.tilt, mPosition.bearing);
    }
}
