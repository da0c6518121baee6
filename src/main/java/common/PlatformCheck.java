/*
 * Compares the running SDK level with Android 13, API 33.
 */
package common;

import android.os.Build;

public final class PlatformCheck {
    // Whether the platform keeps per-app locales itself
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
