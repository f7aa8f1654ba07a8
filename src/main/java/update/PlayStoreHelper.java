package update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.BrowserLauncher;

/** Opens this app's page in the store app, or on the store's web site when no store app is there. */
public class PlayStoreHelper {
    public static void openStore(Context context) {
        String pkg = context.getPackageName();
        if (!BrowserLauncher.launch(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)))) {
            BrowserLauncher.openUrl(context, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }
}
