/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker, with only the members
 * this app calls.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on the map, made from a copy of its MarkerOptions.
 */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean draggable;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + ", snippet=" + snippet
                + ", icon=" + icon + ", draggable=" + draggable + "}";
    }
}
