package core;

import android.content.Context;

import app.core.MainHandler;
import app.update.VersionChecker;
import app.update.VersionInfo;
import app.util.UpdateInfoBase;

/** The newest version of an app as the last update check kept it (release channel). */
public class AppInfoManager {
    private static AppInfoManager instance;

    public static synchronized AppInfoManager getInstance() {
        if (instance == null) {
            instance = new AppInfoManager();
        }
        return instance;
    }

    /** The kept release version of the package; with none kept, an empty one (version code 0). */
    public UpdateInfoBase getAppInfo(String packageName) {
        Context context = MainHandler.getInstance();
        VersionInfo info = new VersionChecker(context, packageName).releaseInfo;
        return info != null ? info : new VersionInfo(context, packageName);
    }
}
