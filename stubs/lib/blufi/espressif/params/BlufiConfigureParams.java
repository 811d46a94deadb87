/*
 * Stand-in for Espressif BluFi's blufi.espressif.params.BlufiConfigureParams, with the members this
 * app calls and the getters BlufiClient reads.
 */
package blufi.espressif.params;

/**
 * The Wi-Fi settings BlufiClient.configure sends: the op mode (1 = station) and the station's SSID
 * and password.
 */
public class BlufiConfigureParams {
    private int opMode;
    private String staSSID;
    private String staPassword;

    public BlufiConfigureParams() {
    }

    public int getOpMode() {
        return opMode;
    }

    public void setOpMode(int opMode) {
        this.opMode = opMode;
    }

    public String getStaSSID() {
        return staSSID;
    }

    public void setStaSSID(String staSSID) {
        this.staSSID = staSSID;
    }

    public String getStaPassword() {
        return staPassword;
    }

    public void setStaPassword(String staPassword) {
        this.staPassword = staPassword;
    }

    /**
     * The password is left out: the app logs this.
     */
    @Override
    public String toString() {
        return "BlufiConfigureParams{opMode=" + opMode + ", staSSID=" + staSSID
                + ", staPassword=" + (staPassword == null ? "null" : "(" + staPassword.length() + " chars)") + "}";
    }
}
