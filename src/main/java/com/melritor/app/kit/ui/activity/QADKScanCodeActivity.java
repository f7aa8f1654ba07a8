/*
 * Scans codes on top of CombinationCaptureActivity. The static entry point asks for the camera
 * permission and, once it is granted, launches this activity with a default title and the scan
 * origin in its extras. Each decoded result is posted as a ScanCodeEvent tagged with that origin,
 * and then the activity finishes. setTheme swaps in a skinned theme while a skin is active.
 */
package com.melritor.app.kit.ui.activity;

import com.melritor.app.kit.R;
import com.google.zxing.Result;

import app.permission.PermissionHelper;

import org.greenrobot.eventbus.EventBus;
import event.ScanCodeEvent;
import app.util.DebugLog;
import skin.ErrorFormatter;
import app.skin.SkinManager;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.jalrolor.app.common.qrcode.CaptureModeFragment;
import com.jalrolor.app.common.qrcode.CombinationCaptureActivity;
import com.melritor.app.okpermission.PermissionRequest;

import java.util.List;

public class QADKScanCodeActivity extends CombinationCaptureActivity {
    /**
     * The scan activity starts only after the camera permission is granted. A denial shows a
     * permission dialog instead.
     */
    public static void requestCameraAndScan(final FragmentActivity activity, final Bundle extras, final int scanTaskFrom) {
        new PermissionRequest().with(activity)
                .onGranted(() -> launchScanActivity(activity, extras, scanTaskFrom))
                .onDenied(deniedPermissions -> onCameraPermissionDenied(activity, deniedPermissions))
                .request(Manifest.permission.CAMERA, activity.getString(com.melritor.app.okpermission.R.string.okpermission_camera), activity.getString(com.melritor.app.okpermission.R.string.okpermission_camera_rationale));
    }

    public static void launchScanActivity(FragmentActivity activity, Bundle extras, int scanTaskFrom) {
        Intent it = new Intent(activity, QADKScanCodeActivity.class);
        // Extras are copied into a new Bundle so that adding the title and the origin leaves the
        // caller's bundle unchanged.
        Bundle extrasCopy = new Bundle();
        if (extras != null) {
            extrasCopy.putAll(extras);
        }

        if (!extrasCopy.containsKey("Intents:extra_title")) {
            extrasCopy.putString("Intents:extra_title", activity.getString(R.string.title_qrcode_capture));
        }
        extrasCopy.putInt("extra_scan_task_from", scanTaskFrom);
        it.putExtras(extrasCopy);
        activity.startActivity(it);
    }

    private static void onCameraPermissionDenied(FragmentActivity activity, List deniedPermissions) {
        PermissionHelper.showPermissionDialog(activity, activity.getString(com.melritor.app.kit.R.string.need_camera_permission), null);
    }

    /**
     * The last theme id passed to setTheme. It starts at 0, so a first call with 0 skips the theme
     * change.
     */
    private int currentTheme;

    @Override
    public void setTheme(int resid) {
        // A repeated id skips setting the theme again but still applies the overlay below. A
        // skinned id that maps to a non-zero resource is applied with its overlay, and the method
        // returns early.
        if (currentTheme != resid) {
            currentTheme = resid;
            if (resid != 0 && SkinManager.getInstance().isSkinActive()) {
                int resId = SkinManager.getInstance().getResourceId(this, resid);
                if (resId != 0) {
                    super.setTheme(resId);
                    if (ErrorFormatter.needsThemeOverlay(this)) {
                        applyThemeOverlay(getTheme(), SkinManager.getInstance().getDefaultResourceId(this));
                    }
                    return;
                }
            }
            super.setTheme(resid);
        }
        if (ErrorFormatter.needsThemeOverlay(this)) {
            applyThemeOverlay(getTheme(), SkinManager.getInstance().getDefaultResourceId(this));
        }
    }

    protected void applyThemeOverlay(Resources.Theme theme, int resid) {
        // Non-positive ids are ignored. The force flag lets the overlay replace attributes that
        // are already set.
        if (resid > 0) {
            theme.applyStyle(resid, true);
        }
    }

    @Override
    public void onDecoded(CaptureModeFragment captureFragment, Result decoded, Object rawResult, Bitmap barcode) {
        ScanCodeEvent event = new ScanCodeEvent();
        // The event is tagged with the scanTaskFrom value, and finish runs right after posting, so
        // each launch delivers at most one result.
        event.source = scanTaskFrom;
        event.content = decoded.getText();
        DebugLog.logInfo("QADKScanCodeActivity", "handleDecodeInternally codeContent=" + event.content);
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            // The action bar is hidden, and the layout's own back button is shown if the layout
            // has one.
            actionbar.hide();
        }
        View home = findViewById(R.id.button_back);
        if (home != null) {
            home.setVisibility(View.VISIBLE);
        }
    }

}
