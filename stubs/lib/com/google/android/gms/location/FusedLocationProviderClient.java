/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient,
 * with only the members this app calls. The real one fuses the sources in the Google Play services
 * app; this one hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

/**
 * Last location and location updates for one context.
 */
public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * A finished task with the newest last-known fix of the enabled providers, or null.
     */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(FusedLocationProviderApi.lastLocation(context));
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        FusedLocationProviderApi.requestUpdates(context, request, callback, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        }, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        FusedLocationProviderApi.removeUpdates(context, callback);
    }
}
