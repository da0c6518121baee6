/*
 * Reads the permission list of the app's own package through the package manager.
 */
package app.tauri;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionHelper {
    /**
     * The permissions the manifest declares, or null when the package can't be read.
     */
    public static String[] getManifestPermissions(Context context) {
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in. The array is
            // returned as the package info holds it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
