/*
 * Stand-in for Google Play services' com.google.android.gms.maps.UiSettings, with only the members
 * this app calls.
 */
package com.google.android.gms.maps;

/**
 * Which of the map's own controls are shown.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }

    @Override
    public String toString() {
        return "UiSettings{myLocationButtonEnabled=" + myLocationButtonEnabled + "}";
    }
}
