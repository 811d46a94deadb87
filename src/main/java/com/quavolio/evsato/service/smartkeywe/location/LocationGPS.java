/*
 * Registers for raw GPS fixes with the platform LocationManager and forwards each one to a
 * LocationGPSCallback. The started flag makes the pair idempotent. start registers and returns
 * true only when not already started, and stop unregisters only when started. Provider status
 * changes are only logged.
 */
package com.quavolio.evsato.service.smartkeywe.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationGPS implements LocationListener {

    private Context context;
    private LocationGPSCallback callback;

    private LocationManager locationManager;

    /**
     * Passed as the minimum time in milliseconds and minimum distance in meters between updates.
     */
    private final int interval = 1000; // 1 Hz
    private final int distance = 1; // 1 meter

    private boolean started = false;

    public LocationGPS(Context context, LocationGPSCallback callback) {
        this.context = context;
        this.callback = callback;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean start() {
        if (started == false) {
            started = true;
            // This overload delivers callbacks on the calling thread's Looper. Because this object
            // is the listener, removeUpdates(this) in stop cancels exactly this request.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, distance, this);
            return true;
        }
        return false;
    }

    public void stop() {
        if (started == true) {
            locationManager.removeUpdates(this);
            started = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (callback != null) {
            callback.onLocationChangGPS(location);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        Log.d(LocationGPS.class.getSimpleName(), String.format("onStatusChanged status = %s i = %d bundle = %s",
                s, i, bundle.toString()));
    }

    @Override
    public void onProviderEnabled(String s) {
        Log.d(LocationGPS.class.getSimpleName(), String.format("onProviderEnabled provider = %s ", s));
    }

    @Override
    public void onProviderDisabled(String s) {
        Log.d(LocationGPS.class.getSimpleName(), String.format("onProviderDisabled provider = %s ", s));
    }
}
