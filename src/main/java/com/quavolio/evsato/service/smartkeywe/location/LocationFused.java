/*
 * Streams high-accuracy location fixes from the Google Play services fused provider through the
 * older GoogleApiClient API and hands each one to a LocationFusedCallback. start only connects the
 * client. Updates are requested in onConnected once the connection is up, because the request
 * needs a connected client. stop removes the updates while still connected and then disconnects.
 * getLastLocation reads the provider's cached fix through the same client.
 */
package com.quavolio.evsato.service.smartkeywe.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationFused implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private Context context;
    private LocationFusedCallback callback;

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Desired gap between updates in milliseconds; fastestInterval caps delivery at one per second
     * when other requests make fixes available sooner.
     */
    private final int interval = 5000;
    private final int fastestInterval = 1000;

    public LocationFused(Context context, LocationFusedCallback callback) {
        this.context = context;
        this.callback = callback;

        apiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(fastestInterval);
    }

    /**
     * Returns true when a connect was issued and false when the client is already connected;
     * updates start later, from onConnected.
     */
    public boolean start() {
        if (!apiClient.isConnected()) {
            apiClient.connect();
            return true;
        }
        return false;
    }

    public void stop() {
        // Removing updates needs a connected client, so it is skipped when the connection never
        // came up; disconnect runs either way.
        if (apiClient.isConnected()) {
            stopLocationUpdates();
        }
        apiClient.disconnect();
    }

    private void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    /**
     * Needs a connected client and can return null when the provider has no cached fix.
     */
    public Location getLastLocation() {
        return LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (callback == null) return;
        callback.onLocation(location);
    }
}
