package com.melritor.app.kit.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import app.update.VersionChecker;
import app.update.VersionInfo;
import app.util.AssetReader;
import app.util.DebugLog;
import update.UpdateServiceConfig;

/**
 * Asks the update server once for the app's newest version; when the release channel offers a
 * newer one than the installed app, keeps the answer and shows FindNewVersionDialogActivity.
 * running is true while the service is up: during a check, and after it opened the dialog (whose
 * "Update" then opens the update screen) until the service ends.
 */
public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    public static volatile boolean running;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!UpdateServiceConfig.enabled || running) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean shown = false;
                try {
                    shown = check();
                } finally {
                    if (!shown) {
                        running = false;
                        stopSelf();
                    }
                }
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    /** True when it opened the new-version dialog. */
    boolean check() {
        VersionChecker checker = new VersionChecker(this);
        try {
            String json = AssetReader.readText(AssetReader.open(checker.getUrl(), null));
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            checker.parseResponse(json);
            VersionInfo release = checker.releaseInfo;
            if (release != null && release.isNewerThanInstalled()) {
                checker.saveCachedInfo();
                startActivity(FindNewVersionDialogActivity.createIntent(this));
                return true;
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, "check " + e);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
