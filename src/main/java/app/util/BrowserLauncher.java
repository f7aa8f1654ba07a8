package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Starts activities outside the screen's own flow: a web address in the browser, this app's
 * settings page, a given intent, or the share chooser. A target that no app handles is logged
 * and ignored.
 */
public class BrowserLauncher {
    private static final String TAG = "BrowserLauncher";

    /** Opens the address in a browser; an empty address does nothing. */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        launch(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Starts the intent's activity (from a non-activity context as a new task). */
    public static boolean launch(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            DebugLog.logError(TAG, "launch " + intent + " " + e);
            return false;
        }
    }

    public static boolean openIntent(Context context, Intent intent) {
        return launch(context, intent);
    }

    /** This app's page in the system settings (where permissions are granted). */
    public static boolean openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        return launch(context, intent);
    }

    /** Offers the text to other apps through the share chooser. */
    public static boolean share(Context context, String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        return launch(context, Intent.createChooser(send, title));
    }
}
