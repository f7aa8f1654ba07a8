package launcher;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Pins a remote's shortcut on the home screen: through the launcher's pin request where it is
 * supported (the callback is sent once the user accepts), else with the older install-shortcut
 * broadcast, which carries the resource icon.
 */
public class ShortcutInstaller {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static boolean requestPinShortcut(Context context, ShortcutInfoCompat shortcut, PendingIntent callback,
                                             Intent.ShortcutIconResource iconResource) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return ShortcutManagerCompat.requestPinShortcut(context, shortcut,
                    callback != null ? callback.getIntentSender() : null);
        }
        Intent[] intents = shortcut.getIntents();
        if (intents == null || intents.length == 0) {
            return false;
        }
        Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intents[intents.length - 1]);
        CharSequence label = shortcut.getLongLabel() != null ? shortcut.getLongLabel() : shortcut.getShortLabel();
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, label != null ? label.toString() : "");
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
        return true;
    }
}
