/*
 * Stand-in for the Espressif helper library's libs.espressif.app.SdkUtil, with only the members this
 * app calls.
 */
package libs.espressif.app;

import android.os.Build;

/**
 * Android version checks.
 */
public class SdkUtil {

    private SdkUtil() {
    }

    public static boolean isAtLeastL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
