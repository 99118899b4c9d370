/*
 * Checks runtime permissions against what the activity has already been granted.
 */
package net.fenrelix.wifi;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class Utils {

    /**
     * True when any of the permissions is not granted yet.
     */
    public static boolean needPermissions(Activity activity, String... permissions) {
        // Returns at the first permission not granted; with no permissions passed the loop never
        // runs and the result is false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return true;
        }
        return false;
    }
}
