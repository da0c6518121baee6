/*
 * Asks the activity whether a rationale should be shown before the permission is requested.
 */
package permissions;

import android.app.Activity;

public final class PermissionRationale {
    public static boolean shouldShow(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
