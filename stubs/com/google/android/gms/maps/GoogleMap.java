// Stand-in for Play services' GoogleMap: keeps markers, camera and listeners; no renderer.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    View mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<PolylineOptions> mPolylines = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMarkerClickListener mMarkerClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMapClickListener mMapClickListener;
    private OnCameraMoveListener mCameraMoveListener;
    private OnCameraIdleListener mCameraIdleListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /**
     * Made by the stand-in MapView and SupportMapFragment; mView's size is the screen the
     * projection uses (512 x 512 while it has none).
     */
    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * The Polyline returned is not tied to the options kept here.
     */
    public Polyline addPolyline(PolylineOptions options) {
        mPolylines.add(options);
        return new Polyline();
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle();
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon();
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    /**
     * The change is applied at once, then the camera move and idle listeners are told.
     */
    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera, width(), height());
        if (mCameraMoveListener != null)
            mCameraMoveListener.onCameraMove();
        if (mCameraIdleListener != null)
            mCameraIdleListener.onCameraIdle();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, like moveCamera, where Play services animates over time.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, width(), height());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Draws nothing and needs no location permission; Play services throws SecurityException
     * without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListener = listener;
    }

    /**
     * The listener is dropped, and this map never drags markers.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /** For the stand-in Marker: the adapter's window for marker, else its contents, else null. */
    public View infoWindowOf(Marker marker) {
        // Gives null where Play services would show its default title and snippet window.
        if (mInfoWindowAdapter == null)
            return null;
        View window = mInfoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : mInfoWindowAdapter.getInfoContents(marker);
    }

    /** For tests: the markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    /** For tests: the lines drawn since the last clear(), in the order added. */
    public List<PolylineOptions> getPolylines() {
        return mPolylines;
    }

    /** For tests: a tap on marker; unless the listener takes it, its info window shows. */
    public boolean performMarkerClick(Marker marker) {
        boolean consumed = mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
        // Only the info window shows; Play services also moves the camera to the marker.
        if (!consumed)
            marker.showInfoWindow();
        return consumed;
    }

    /** For tests: a tap on marker's info window. */
    public void performInfoWindowClick(Marker marker) {
        if (mInfoWindowClickListener != null)
            mInfoWindowClickListener.onInfoWindowClick(marker);
    }

    /**
     * A map with no laid-out view counts as 512 pixels square, so bounds updates without a size
     * work where Play services throws IllegalStateException.
     */
    private int width() {
        return mView != null && mView.getWidth() > 0 ? mView.getWidth() : 512;
    }

    private int height() {
        return mView != null && mView.getHeight() > 0 ? mView.getHeight() : 512;
    }
}
