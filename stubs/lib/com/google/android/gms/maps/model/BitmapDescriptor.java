/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor.
 */
package com.google.android.gms.maps.model;

/**
 * A marker icon: the drawable resource it is made from.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resourceId=0x" + Integer.toHexString(resourceId) + "}";
    }
}
