/*
 * True on Android 13, API 33, and later, the level at which the POST_NOTIFICATIONS runtime
 * permission exists.
 */
package compat;

import android.os.Build;

public final class PlatformVersion {
    public static boolean supportsPostNotifications() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
