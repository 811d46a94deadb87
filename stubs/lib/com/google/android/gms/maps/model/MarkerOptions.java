/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions, with only the
 * members this app calls.
 */
package com.google.android.gms.maps.model;

/**
 * What a marker added to the map is made of.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    boolean draggable;
    BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
