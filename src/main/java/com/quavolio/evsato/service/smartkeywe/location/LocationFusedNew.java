/*
 * Streams high-accuracy fused location fixes through FusedLocationProviderClient and passes each
 * one to a LocationFusedCallback. The constructor builds the client and a request for a fix every
 * 5 s, at most one per second. It also builds one LocationCallback that both start and stop use,
 * so removal matches the registration. startLocationUpdates registers only when fine-location
 * permission is held and otherwise does nothing. Every fix is written to the debug log and the log
 * file before it is forwarded.
 */
package com.quavolio.evsato.service.smartkeywe.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.LogFile;

import java.util.List;
import java.util.Locale;

/**
 * see LocationFused
 */
public class LocationFusedNew {

    private Context context;
    private LocationFusedCallback callback;

    private FusedLocationProviderClient fusedClient;
    private LocationRequest locationRequest;
    /**
     * Kept as a single instance because removeLocationUpdates must receive the same object that
     * was registered.
     */
    private LocationCallback locationCallback;

    private final long interval = 5000;
    private final long fastestInterval = 1000;

    public LocationFusedNew(Context context, LocationFusedCallback callback) {
        this.context = context;
        this.callback = callback;

        fusedClient = LocationServices.getFusedLocationProviderClient(this.context);

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(fastestInterval);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                if (locationResult == null) return;

                // A result can batch several fixes; they are forwarded one by one in list order.
                List<Location> locations = locationResult.getLocations();

                for (Location location : locations) {
                    // With no callback set, fixes are neither logged nor forwarded.
                    if (LocationFusedNew.this.callback != null) {
                        String msg = String.format(Locale.getDefault(), "locationResult provider = %s, " +
                                        "accuracy = %f latitude = %f longitude = %f",
                                location.getProvider(), location.getAccuracy(), location.getLatitude(),
                                location.getLongitude());
                        DLog.d(msg);
                        LogFile.saveLogAndView(LocationFusedNew.this.context, msg);
                        LocationFusedNew.this.callback.onLocation(location);
                    }
                }
            }
        };
    }

    @SuppressLint({"MissingPermission"})
    public void startLocationUpdates() {
        int permissionCheck;
        // Before API 23 permissions are granted at install, so the check is treated as passed.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionCheck = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            permissionCheck = PackageManager.PERMISSION_GRANTED;
        }

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // A null Looper makes callbacks run on the calling thread, which must already have a
            // prepared Looper.
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    public void stopLocationUpdate() {
        fusedClient.removeLocationUpdates(locationCallback);
    }
}
