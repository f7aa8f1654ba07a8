/*
 * Location helpers: a check for API 31 (Android 12) or later, and a location-enabled test that
 * delegates to PermissionHelper.
 */
package app.permission;

import android.content.Context;
import android.os.Build;

public class LocationUtil {
    public static class Android12Check {
        public static boolean isAndroid12OrLater() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        }

    }

    public static final boolean isLocationEnabled(Context context) {
        return PermissionHelper.isLocationEnabled(context);
    }
}
