/*
 * Stand-in for Espressif BluFi's blufi.espressif.response.BlufiVersionResponse. The app never asks
 * the bridge for its version, so BlufiClient makes none; the type is here for
 * BlufiCallback.onDeviceVersionResponse.
 */
package blufi.espressif.response;

/**
 * The bridge's protocol version.
 */
public class BlufiVersionResponse {
    private final String versionString;

    public BlufiVersionResponse(String versionString) {
        this.versionString = versionString;
    }

    public String getVersionString() {
        return versionString;
    }
}
