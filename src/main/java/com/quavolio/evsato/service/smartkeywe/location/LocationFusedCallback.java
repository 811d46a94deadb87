/*
 * Receives each location fix that LocationFused or LocationFusedNew delivers.
 */
package com.quavolio.evsato.service.smartkeywe.location;

import android.location.Location;

public interface LocationFusedCallback {
    void onLocation(Location location);
}
