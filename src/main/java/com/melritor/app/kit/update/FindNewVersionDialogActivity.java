/*
 * Decides whether a newer app version must be installed or is only offered, and shows the matching
 * two-button dialog. onCreate loads the app's UpdateInfoBase, compares its version code with the
 * installed one, and picks the forced or the optional dialog. The dialog callbacks close the
 * activity and then either post a MustInstallEvent or hand the info to startUpdate. startUpdate
 * opens the store, opens UpdateActivity or posts an event, depending on whether UpdateService is
 * running and on the app channel. loadAppInfo and the dialog methods are protected so subclasses
 * can replace them.
 */
package com.melritor.app.kit.update;

import com.melritor.app.kit.R;
import app.util.UpdateInfoBase;
import app.util.DebugLog;

import core.AppInfoManager;
import app.core.MainHandler;

import update.PlayStoreHelper;

import event.EventPoster;
import event.MustInstallEvent;

import dialog.DialogHelper;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melritor.app.kit.ui.activity.QADKActionbarActivity;
public class FindNewVersionDialogActivity extends QADKActionbarActivity {
    private UpdateInfoBase appInfo;
    /**
     * Set only in onCreate, and it stays false unless the forced-update rule matches.
     */
    protected boolean mustInstall = false;
    
    /**
     * Builds an implicit intent whose action is the app's package name plus
     * ".ACTION_FIND_NEW_VERSION_DIALOG". FLAG_ACTIVITY_NEW_TASK lets it be started from a
     * non-activity context, and FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
     * instance.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".ACTION_FIND_NEW_VERSION_DIALOG");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.debugPrint("UpdateAppDBActivity", "onCreate");
        if (isFinishing()) {
            DebugLog.debugPrint("UpdateAppDBActivity", "has been finishing");
            return;
        }
        appInfo = loadAppInfo();
        // Importance flag from the update info, 0 when absent; a value of 1 forces installation
        // when the update is also marked must-update.
        int propertyFlags = appInfo.getInt("service_app_info_importance", 0);
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(
                    getPackageName(),
                    0);
            
            int curVersionCode = pi.versionCode;
            
            // Forced only if the update is marked must-update and either importance is 1 or the
            // offered code is at least 20 above the installed one. With installed 100 and offered
            // 125 the gap is 25, so it is forced; offered 110 gives a gap of 10, which stays
            // optional unless importance is 1.
            if (appInfo.isMustUpdate()
                            && (propertyFlags == 1
                            || (appInfo.versionCode - curVersionCode) >= 20)) {
                mustInstall = true;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the app's own package can't be resolved, mustInstall stays false and the optional
            // dialog is shown.
            e.printStackTrace();
        }
        
        if (mustInstall) {
            showMustInstallDialog();
        }
        else {
            showOptionalUpdateDialog();
        }
    }
    
    protected UpdateInfoBase loadAppInfo() {
        AppInfoManager manager = AppInfoManager.getInstance();
        return manager.getAppInfo(getPackageName());
    }
    
    protected void showMustInstallDialog() {
        DialogHelper.show(this,
                getString(R.string.title_update_find_new_version, this.getApplication()
                        .getApplicationInfo()
                        .loadLabel(this.getPackageManager())),
                getString(R.string.msg_app_update_must_install),
                getString(R.string.menu_update),
                getString(R.string.menu_exit),
                new DialogHelper.DialogCallback() {
                    
                    // The positive callback closes the activity before posting MustInstallEvent on
                    // the default EventBus; the negative one closes it and starts the update with
                    // the loaded info.
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        super.onPositive(dialog);
                        finish();
                        MustInstallEvent event = new MustInstallEvent();
                        EventBus.getDefault().post(event);
                    }
                    
                    @Override
                    public void onNegative(DialogInterface dialog) {
                        super.onNegative(dialog);
                        finish();
                        startUpdate(appInfo);
                    }
                });
    }
    
    protected void showOptionalUpdateDialog() {
        DialogHelper.show(this,
                getString(R.string.title_update_find_new_version, this.getApplication()
                        .getApplicationInfo()
                        .loadLabel(this.getPackageManager())),
                getString(R.string.msg_update_find_new_version),
                getString(R.string.menu_update),
                getString(android.R.string.cancel),
                new DialogHelper.DialogCallback() {
                    
                    // Here the positive callback only closes the activity, while the negative one
                    // closes it and calls startUpdate.
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        super.onPositive(dialog);
                        finish();
                    }
                    
                    @Override
                    public void onNegative(DialogInterface dialog) {
                        super.onNegative(dialog);
                        finish();
                        startUpdate(appInfo);
                    }
                });
    }
    
    /**
     * With UpdateService running, the "Google Play" channel read from APP_CHANNEL goes to the
     * store and any other channel goes to UpdateActivity; otherwise the info is posted under
     * R.id.app_new_version_update_event.
     */
    protected void startUpdate(UpdateInfoBase appInfo) {
        if (UpdateService.running) {
            String channel = MainHandler.getAppChannel(this, "APP_CHANNEL");
            if ("Google Play".equals(channel)) {
                PlayStoreHelper.openStore(this);
            }
            else {
                startActivity(UpdateActivity.createIntent(this));
            }
        }
        else {
            EventPoster.post(R.id.app_new_version_update_event, appInfo);
        }
    }
}
