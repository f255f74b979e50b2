// Stand-in for Play services' Marker: a marker kept in the stand-in GoogleMap's list; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mOwner;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private boolean mInfoWindowShown;

    /**
     * Made by the stand-in GoogleMap, which passes its marker list so remove() can leave it.
     */
    public Marker(MarkerOptions options, List<Marker> owner) {
        mOwner = owner;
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

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
