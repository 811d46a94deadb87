/*
 * Receives each GPS fix that LocationGPS forwards from the platform provider.
 */
package com.quavolio.evsato.service.smartkeywe.location;

import android.location.Location;

public interface LocationGPSCallback {
    void onLocationChangGPS(Location location);
}
