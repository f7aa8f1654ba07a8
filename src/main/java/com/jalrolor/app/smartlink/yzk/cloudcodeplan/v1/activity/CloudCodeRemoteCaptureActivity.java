/*
 * Camera screen for cloud-code remote matching that switches between a photo-recognition fragment
 * and a QR-scan fragment inside one activity. startWithCameraPermission requests the camera
 * permission and, when it is granted, starts the activity with extras that choose the first mode.
 * showScanQrcodeFragment reads that mode, and each fragment's click interceptor can switch to the
 * other mode or open a follow-up screen. onDecoded sends photo-recognition API results to the
 * match result screen and closes this one, while setTheme maps themes through the skin manager
 * when a skin is active.
 */
package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity;

import app.util.ApiResponse;
import app.util.DebugLog;

import com.google.zxing.Result;

import app.permission.PermissionHelper;

import app.skin.SkinManager;

import skin.ErrorFormatter;

import study.StudyController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.common.qrcode.CaptureModeFragment;
import com.jalrolor.app.common.qrcode.CombinationCaptureActivity;
import com.jalrolor.app.common.qrcode.ScanQrcodeCaptureModeFragment;
import com.jalrolor.app.smartlink.iclick.themefavor.MyAccessoriesNavigationFragment;
import com.jalrolor.app.smartlink.iclick.themefavor.cloudcodeplan.iCLICKRemoteImageCaptureModeFragment;
import com.jalrolor.app.smartlink.iclick.themefavor.cloudcodeplan.iCLICKRemoteMatchResultFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.MyScanQrcodeCaptureModeFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.RemoterCaptureModeFragment;
import com.melritor.app.okpermission.PermissionRequest;

import java.util.List;

/**
 * 云码方案的拍照识别和扫码界面
 */
public class CloudCodeRemoteCaptureActivity extends CombinationCaptureActivity implements View.OnClickListener {

    /**
     * The last theme id passed to setTheme, starting at 0; a repeat of the same id skips applying
     * the base theme again.
     */
    private int currentTheme;

    public static void startWithCameraPermission(final Activity activity, int taskFrom, boolean qrModeOnly) {
        // The activity must be a FragmentActivity for this cast. When permission is granted, the
        // capture screen opens with the given task source; when it is denied, a dialog with the
        // need_camera_permission message is shown.
        new PermissionRequest().with((FragmentActivity) activity).onGranted(() -> openCaptureWithArguments(taskFrom, qrModeOnly, activity)).onDenied(permissions ->
                showPermissionDenied(activity, permissions)).request("android.permission.CAMERA", activity.getString(R.string.okpermission_camera), activity.getString(R.string.okpermission_camera_rationale));
    }

    private static void openCaptureWithArguments(int taskFrom, boolean qrModeOnly, Activity activity) {
        Bundle arguments = new Bundle();
        arguments.putInt("extra_scan_task_from", taskFrom);
        // qrModeOnly sets first mode 1, which showScanQrcodeFragment maps to the QR fragment;
        // without it the key is absent, and the default 0 opens photo capture.
        if (qrModeOnly) {
            //只显示扫码界面
            arguments.putInt("EXTRA:FIRST_SHOW_MODE", 1);
            arguments.putBoolean("EXTRA:SHOW_QR_MODE_ONLY", true);
        }
        CloudCodeRemoteCaptureActivity.start(activity, arguments);
    }

    private static void showPermissionDenied(Activity activity, List deniedPermissions) {
        PermissionHelper.showPermissionDialog(activity, activity.getString(R.string.need_camera_permission),null);
    }

    private void showImageCapture() {
        CaptureModeFragment captureModeFragment;
        // Study mode uses the iCLICK photo fragment, the only one whose right button the
        // interceptor below handles.
        if (StudyController.getInstance().isStudyMode()) {
            captureModeFragment = new iCLICKRemoteImageCaptureModeFragment();
        } else {
            captureModeFragment = new RemoterCaptureModeFragment();
        }
        // Both capture fragments receive the activity's launch extras as their arguments,
        // including extra_scan_task_from.
        captureModeFragment.setArguments(getIntent().getExtras());
        captureModeFragment.setClickInterceptor(new CaptureModeFragment.ClickInterceptor() {
            @Override
            public boolean shouldIntercept(View v, CaptureModeFragment fragment) {
                final int vid = v.getId();
                // A true result reports the click as intercepted; ids not matched here return
                // false.
                if (vid == R.id.my_accessories_action_capture_article_qr) {
                    showQrCapture();
                    return true;
                } else if (vid == R.id.btn_right) {
                    if (fragment instanceof iCLICKRemoteImageCaptureModeFragment) {
                        // In study mode the right button opens the match result screen with no
                        // arguments and no response, then leaves this screen.
                        iCLICKRemoteMatchResultFragment.launch(CloudCodeRemoteCaptureActivity.this, null, null);
                        onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });
        switchCaptureFragment(captureModeFragment, getString(R.string.yzk_cloud_code_remote_capture_text_0a35));
    }

    private void showQrCapture() {
        MyScanQrcodeCaptureModeFragment scanQrcodeCaptureModeFragment = new MyScanQrcodeCaptureModeFragment();
        scanQrcodeCaptureModeFragment.setArguments(getIntent().getExtras());
        scanQrcodeCaptureModeFragment.setClickInterceptor(new CaptureModeFragment.ClickInterceptor() {
            @Override
            public boolean shouldIntercept(View v, CaptureModeFragment fragment) {
                final int vid = v.getId();
                // The sign action switches back to photo capture, so together the two interceptors
                // let the user toggle between modes without leaving the activity.
                if (vid == R.id.scan_qr_action_sign) {
                    showImageCapture();
                    return true;
                } else if (vid == R.id.btn_right) {
                    //跳转至官方配件
                    Bundle webBundle = new Bundle();
                    // The accessories screen receives its title under Intents:extra_title, and
                    // this screen is then closed.
                    webBundle.putString("Intents:extra_title", getString(R.string.title_super_remote_accessories));
                    MyAccessoriesNavigationFragment.launch(CloudCodeRemoteCaptureActivity.this, webBundle);
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
        switchCaptureFragment(scanQrcodeCaptureModeFragment, getString(R.string.yzk_cloud_code_remote_capture_text_019c));
    }

    public static void start(Context context, Bundle arguments) {
        Intent intent = new Intent(context, CloudCodeRemoteCaptureActivity.class);
        // Null arguments become an empty Bundle, so putExtras always receives a bundle and the
        // launched screen reads default values.
        if (arguments == null) {
            arguments = new Bundle();
        }
        intent.putExtras(arguments);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.combination_capture;
    }

    @Override
    public void showScanQrcodeFragment() {
        // Extras from startWithCameraPermission with qrModeOnly false carry no mode, which gives 0
        // and photo capture; with qrModeOnly true the mode is 1 and QR scan is shown. Any other
        // value shows neither fragment here.
        final int firstMode = getIntent().getIntExtra("EXTRA:FIRST_SHOW_MODE", 0);
        if (firstMode == 0) {
            showImageCapture();
        } else if (firstMode == 1) {
            showQrCapture();
        }
    }

    protected void applyThemeOverlay(Resources.Theme theme, int mainSkinResId) {
        // Ids of zero or below are ignored; a positive id is applied with force true, so its
        // attributes replace those already in the theme.
        if (mainSkinResId > 0) {
            theme.applyStyle(mainSkinResId, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left button is handled here, and it finishes the activity; onCreate registers
        // it.
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the left button, and hides the support action bar when one exists.
        findViewById(R.id.btn_left).setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onDecoded(CaptureModeFragment captureModeFragment, Result decodedView, Object decodedObject, Bitmap bitmap) {
        // For photo-recognition fragments, the arguments copy the launch extras. Only an
        // ApiResponse opens the match result screen and closes this one; any other decoded object
        // is ignored.
        if (captureModeFragment instanceof RemoterCaptureModeFragment || captureModeFragment instanceof iCLICKRemoteImageCaptureModeFragment) {
            //拍照识别返回的是接口结果，跳转到匹配结果界面
            Bundle arguments = new Bundle(getIntent().getExtras());
            if (decodedObject instanceof ApiResponse) {
                iCLICKRemoteMatchResultFragment.launch(CloudCodeRemoteCaptureActivity.this, arguments, (ApiResponse)decodedObject);
                onBackPressed();
            }
        } else if (captureModeFragment instanceof MyScanQrcodeCaptureModeFragment) {
            // This type is tested before ScanQrcodeCaptureModeFragment, so it only closes the
            // screen even if it is also of that type. Other QR fragments get the parent's
            // handling, and unrecognised fragments are only logged.
            onBackPressed();
        } else if (captureModeFragment instanceof ScanQrcodeCaptureModeFragment) {
            super.onDecoded(captureModeFragment, decodedView, decodedObject, bitmap);
        } else {
            DebugLog.logMessage("CloudCodeRemoteCaptureActivity", "captureResult not do anything for captureModeFragment " + captureModeFragment.getClass().getName());
        }
    }

    @Override
    public void setTheme(int resourceId) {
        // Say the first call passes theme T, which sets currentTheme to T. If a skin is active and
        // maps T to a non-zero S, S is applied, the default-skin overlay is added when needed, and
        // the method returns. Without a skin or a mapping, T itself is applied and the overlay
        // check at the end runs. A repeat call with T applies nothing new and only reruns that
        // final overlay check.
        if (currentTheme != resourceId) {
            currentTheme = resourceId;
            if (resourceId != 0 && SkinManager.getInstance().isSkinActive()) {
                int resId = SkinManager.getInstance().getResourceId(this, resourceId);
                if (resId != 0) {
                    super.setTheme(resId);
                    if (ErrorFormatter.needsThemeOverlay(this)) {
                        resId = SkinManager.getInstance().getDefaultResourceId(this);
                        applyThemeOverlay(getTheme(), resId);
                    }
                    // Returning here skips the trailing overlay check, so on this path the overlay
                    // is applied only once.
                    return;
                }
            }
            super.setTheme(resourceId);
        }

        if (ErrorFormatter.needsThemeOverlay(this)) {
            int resId = SkinManager.getInstance().getDefaultResourceId(this);
            applyThemeOverlay(getTheme(), resId);
        }
    }

}
