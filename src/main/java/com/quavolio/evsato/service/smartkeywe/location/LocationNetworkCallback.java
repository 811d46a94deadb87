/*
 * Receives each network-provider fix that LocationNetwork forwards.
 */
package com.quavolio.evsato.service.smartkeywe.location;

import android.location.Location;

public interface LocationNetworkCallback {
    void onLocationChangNETWORK(Location location);
}
