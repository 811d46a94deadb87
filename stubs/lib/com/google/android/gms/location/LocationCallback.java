/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationCallback, with only the
 * members this app calls.
 */
package com.google.android.gms.location;

/**
 * Gets the location updates requested through a FusedLocationProviderClient.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
