package app.launch;

import android.content.Context;
import android.os.Bundle;

import com.melritor.app.kit.ui.activity.AbstractHomePageActivity;

import app.util.PreferenceHelper;

/**
 * Opens the home page that fits how the user entered: launch mode 0 (logged in to the cloud) opens
 * the app's home, mode 1 (privacy/offline use) the offline home. The mode is kept in the first
 * launch preferences under LaunchHomeHelper_key_launch_mode (the login screen writes it).
 */
public class LaunchHomeHelper {
    public static final String KEY_LAUNCH_MODE = "LaunchHomeHelper_key_launch_mode";
    public static final int MODE_NORMAL = 0;
    public static final int MODE_OFFLINE = 1;
    static final String HOME_PAGE = "com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity";
    static final String OFFLINE_HOME_PAGE = "com.jalrolor.app.smartlink.kt.offlineuser.OfflineHomePageActivity";

    public static final LaunchHomeHelper instance = new LaunchHomeHelper();

    public int getLaunchMode() {
        return PreferenceHelper.getInstance().firstLaunchPrefs.getInt(KEY_LAUNCH_MODE, MODE_NORMAL);
    }

    /** The home page activity for the launch mode. */
    public String getHomePageClassName() {
        return getLaunchMode() == MODE_OFFLINE ? OFFLINE_HOME_PAGE : HOME_PAGE;
    }

    public void launchHome(Context context, Bundle extras) {
        AbstractHomePageActivity.setHomePageClassName(getHomePageClassName());
        AbstractHomePageActivity.launch(context, null, extras);
    }

    /** From the launcher: the extras of the launch (a shortcut's) go to the home page. */
    public void navigate(Context context, Bundle extras) {
        launchHome(context, extras);
    }
}
