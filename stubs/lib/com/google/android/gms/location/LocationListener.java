/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationListener (the listener
 * of the legacy FusedLocationApi).
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Gets each location update requested through LocationServices.FusedLocationApi.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
