/*
 * Stand-in for Espressif BluFi's blufi.espressif.response.BlufiScanResult (one Wi-Fi network the
 * bridge found). The app never asks the bridge for a Wi-Fi scan, so BlufiClient makes none; the
 * type is here for BlufiCallback.onDeviceScanResult.
 */
package blufi.espressif.response;

/**
 * A Wi-Fi network: SSID and signal strength.
 */
public class BlufiScanResult {
    private final String ssid;
    private final int rssi;

    public BlufiScanResult(String ssid, int rssi) {
        this.ssid = ssid;
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "ssid=" + ssid + ", rssi=" + rssi;
    }
}
