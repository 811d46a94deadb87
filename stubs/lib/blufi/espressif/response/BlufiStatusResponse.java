/*
 * Stand-in for Espressif BluFi's blufi.espressif.response.BlufiStatusResponse, with the members this
 * app calls and the constructor BlufiClient uses.
 */
package blufi.espressif.response;

/**
 * The bridge's state as its STATUS frame tells it (see BlufiClient): op mode, whether the station
 * joined the access point (0 = joined), and the station's SSID.
 */
public class BlufiStatusResponse {
    private final int opMode;
    private final int staConnectionStatus;
    private final String staSSID;

    public BlufiStatusResponse(int opMode, int staConnectionStatus, String staSSID) {
        this.opMode = opMode;
        this.staConnectionStatus = staConnectionStatus;
        this.staSSID = staSSID;
    }

    public boolean isStaConnectWifi() {
        return staConnectionStatus == 0;
    }

    public String generateValidInfo() {
        return "op mode: " + opMode + "\n"
                + "station: " + (staConnectionStatus == 0 ? "connected" : "not connected (" + staConnectionStatus + ")") + "\n"
                + "station SSID: " + staSSID;
    }

    @Override
    public String toString() {
        return generateValidInfo();
    }
}
