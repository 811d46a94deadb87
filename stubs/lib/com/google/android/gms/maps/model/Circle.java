/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Circle.
 */
package com.google.android.gms.maps.model;

/**
 * A circle on the map, made from a copy of its CircleOptions.
 */
public final class Circle {
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
    }

    @Override
    public String toString() {
        return "Circle{center=" + center + ", radius=" + radius + ", strokeWidth=" + strokeWidth
                + ", strokeColor=#" + Integer.toHexString(strokeColor)
                + ", fillColor=#" + Integer.toHexString(fillColor) + "}";
    }
}
