/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi (what
 * the legacy LocationServices.FusedLocationApi is), with only the members this app calls. The real
 * one fuses the sources in the Google Play services app; this one hands on to Android's
 * LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Location through a GoogleApiClient. The package-level helpers below also serve
 * FusedLocationProviderClient: an update request is one LocationManager registration, kept under
 * the app's listener or callback so that the removal finds it.
 */
public final class FusedLocationProviderApi {
    private static final Map<Object, android.location.LocationListener> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        requestUpdates(client.getContext(), request, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        }, null);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        removeUpdates(client.getContext(), listener);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return lastLocation(client.getContext());
    }

    /**
     * Registers with the request's provider at its interval, on the given looper (the calling
     * thread's when null, else the main one). A second request under the same key replaces the
     * first.
     */
    static void requestUpdates(Context context, LocationRequest request, Object key,
                               android.location.LocationListener platformListener, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        removeUpdates(context, key);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(request.getProvider(), request.getInterval(), 0f,
                platformListener, looper);
        synchronized (registrations) {
            registrations.put(key, platformListener);
        }
    }

    static void removeUpdates(Context context, Object key) {
        android.location.LocationListener platformListener;
        synchronized (registrations) {
            platformListener = registrations.remove(key);
        }
        if (platformListener != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(platformListener);
        }
    }

    /**
     * The newest last-known fix of the enabled providers, or null when none has one.
     */
    static Location lastLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
