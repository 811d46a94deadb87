/*
 * Registers for network-provider fixes with the platform LocationManager, at most about one per
 * second and only after 1 m of movement, and forwards each to a LocationNetworkCallback. The
 * started flag lets start register once, returning true only then, and lets stop unregister only a
 * live registration. Provider status and enable or disable events are ignored.
 */
package com.quavolio.evsato.service.smartkeywe.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationNetwork implements LocationListener {

    private Context context;
    private LocationNetworkCallback callback;

    private LocationManager locationManager;

    private final int interval = 1000;
    private final int distance = 1;

    private boolean started = false;

    public LocationNetwork(Context context, LocationNetworkCallback callback) {
        this.context = context;
        this.callback = callback;

        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean start() {
        if (started == false) {
            started = true;
            // This object is the listener, so removeUpdates(this) in stop cancels exactly this
            // request.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, distance, this);
            return true;
        }
        return false;
    }

    public void stop() {
        if (started == true) {
            started = false;
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (callback != null) callback.onLocationChangNETWORK(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
