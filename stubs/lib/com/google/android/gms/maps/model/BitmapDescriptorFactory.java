/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory, with
 * only the members this app calls.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
