// Stand-in for Play services' Marker: a marker kept in the stand-in GoogleMap's list; nothing is drawn.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private boolean mInfoWindowShown;
    private View mInfoWindow;

    /**
     * Made by the stand-in GoogleMap, which passes itself for remove() and the info window.
     */
    public Marker(MarkerOptions options, GoogleMap map) {
        mMap = map;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setDraggable(boolean draggable) {
    }

    /** Asks the map's info window adapter for the window, as the renderer does. */
    public void showInfoWindow() {
        mInfoWindowShown = true;
        mInfoWindow = mMap.infoWindowOf(this);
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    /** For tests: the view the adapter gave when the info window was last shown, or null. */
    public View getInfoWindowView() {
        return mInfoWindow;
    }

    public void remove() {
        mMap.getMarkers().remove(this);
    }
}
