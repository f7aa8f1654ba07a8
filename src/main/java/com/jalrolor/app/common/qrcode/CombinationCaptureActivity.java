/*
 * Hosts the camera preview screen that scans a code and hands the result back to whichever screen
 * opened it. onCreate initialises CameraManager, and onStart opens the camera driver either at
 * once or from surfaceCreated once the preview SurfaceView exists. onCameraReady then starts the
 * preview on the current CaptureModeFragment, or creates the default QR-code fragment if none is
 * shown yet. The fragment reports a decode through onDecoded, which posts a ScanCodeEvent on the
 * default EventBus and closes the activity. onStop stops the preview and closes the driver, so
 * each onStart must open it again.
 */
package com.jalrolor.app.common.qrcode;

import com.google.zxing.Result;
import event.ScanCodeEvent;
import org.greenrobot.eventbus.EventBus;
import app.util.DebugLog;
import camera.CameraManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.jalrolor.library.scan.R;

import java.io.IOException;

@SuppressLint("LongLogTag")
public class CombinationCaptureActivity extends AppCompatActivity implements
        CaptureModeFragment.DecodeListener, SurfaceHolder.Callback {

    private static final String TAG = "CombinationCaptureActivity";

    /**
     * Assigned to the activity itself in onCreate.
     */
    protected Context hostContext;

    private CaptureHelper captureHelper;

    /**
     * True between surfaceCreated and surfaceDestroyed; onStart reads it to choose between opening
     * the camera now and waiting for the surface callback.
     */
    private boolean surfaceReady;

    /**
     * Only one capture fragment is attached at a time; switchCaptureFragment swaps it and moves
     * the decode listener to the new one.
     */
    private CaptureModeFragment captureFragment;
    /**
     * Copied into ScanCodeEvent.source so receivers can tell which caller requested the scan; it
     * stays 0 when the launching intent has no "extra_scan_task_from" extra.
     */
    protected int scanTaskFrom = 0;

    /**
     * Makes onResume show the default mode only on the first resume, so a later resume keeps the
     * fragment already on screen.
     */
    private boolean firstResume = true;

    /**
     * Pressing OK leaves the screen through onBackPressed, because the camera could not be opened.
     */
    private void showCameraErrorDialog() {
        AlertDialog.Builder dialogBulder = new AlertDialog.Builder(this);
        dialogBulder.setMessage(getString(R.string.msg_camera_framework_bug));
        dialogBulder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CombinationCaptureActivity.this.onBackPressed();
                    }
                });
        dialogBulder.show();
    }

    /**
     * When the superclass handles no up navigation, the press falls back to a plain back press, so
     * the toolbar arrow always leaves the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        boolean ret = super.onSupportNavigateUp();
        if (!ret) {
            super.onBackPressed();
        }
        return ret;
    }

    /**
     * The first time the camera opens, this creates the default fragment; afterwards the existing
     * fragment only needs its preview restarted.
     */
    protected void onCameraReady() {
        if (captureFragment == null) {
            showScanQrcodeFragment();
        } else {
            DebugLog.debugPrint(TAG, "cameraReady() currentCaptureModeFragment.cameraReady()");
            captureFragment.startCameraPreview();
        }
    }


    protected int getLayoutResId() {
        return R.layout.combination_capture;
    }

    /**
     * onCameraReady runs only when openDriver succeeds; both I/O and runtime failures end in the
     * error dialog instead.
     */
    protected void initCamera2(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
            DebugLog.debugPrint(TAG, "initCamera() cameraReady()");
            onCameraReady();
        } catch (IOException ioe) {
            showCameraErrorDialog();
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
            showCameraErrorDialog();
        }
    }

    /**
     * Overridable hook that onResume calls once to pick the first capture mode.
     */
    protected void startDefaultMode() {
        showScanQrcodeFragment();
    }

    /**
     * Removing the old fragment and adding the new one happen in one transaction, and the old
     * listener is cleared first so the replaced fragment cannot still report a decode to this
     * activity.
     */
    public void switchCaptureFragment(CaptureModeFragment fragment, String title) {
        setTitle(title);
        fragment.setDecodeListener(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (captureFragment != null) {
            captureFragment.setDecodeListener(null);
            ft.remove(captureFragment);
        }
        captureFragment = fragment;
        ft.add(R.id.content_frame, fragment, TAG).commit();
    }

    public void showScanQrcodeFragment() {
        switchCaptureFragment(new ScanQrcodeCaptureModeFragment(), getString(R.string.button_scan_qrcode));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        hostContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            // Read before anything else so onDecoded can stamp every event with it.
            scanTaskFrom = intent.getIntExtra("extra_scan_task_from", 0);
        }
        // Must run before onStart and onStop use CameraManager.getInstance().
        CameraManager.init(getApplication());
        surfaceReady = false;
        captureHelper = CaptureHelper.getInstance();
        //保持屏幕，不可以锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Goes through the overridden setContentView, which also applies the immersive flags.
        setContentView(getLayoutResId());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener so the fragment cannot call back into a destroyed activity.
        if (captureFragment != null) {
            captureFragment.setDecodeListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            startDefaultMode();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.debugPrint(TAG, "onStart()" + getClass().getSimpleName());
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface outlived onStop, surfaceCreated will not fire again, so the camera is
        // opened directly here.
        if (surfaceReady) {
            initCamera2(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        CameraManager.getInstance().stopPreview();
        CameraManager.getInstance().closeDriver();
        // While the surface is still pending, the callback added in onStart is removed; once the
        // surface exists the callback stays so surfaceDestroyed can still reset surfaceReady.
        if (!surfaceReady) {
            SurfaceView surfaceView = findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }

    }

    @Override
    public void onDecoded(CaptureModeFragment captureFragment, Result checkView, Object rawResult,
                          Bitmap previewBitmap) {
        // The decoded text comes from the ZXing Result passed as checkView, which is also attached
        // whole, together with the raw result and the preview frame. After posting, the superclass
        // back press closes this screen.
        captureHelper.reset();
        ScanCodeEvent event = new ScanCodeEvent();
        event.source = scanTaskFrom;
        event.content = checkView.getText();
        event.data = checkView;
        event.rawResult = rawResult;
        event.previewBitmap = previewBitmap;
        DebugLog.debugPrint(TAG, "captureResult codeContent=" + event.content);
        EventBus.getDefault().post(event);
        //直接关闭本界面，这样回到之前的界面
        CombinationCaptureActivity.super.onBackPressed();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        //沉浸模式
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars and lays content under them; sticky immersive mode
        // brings them back only briefly on a swipe.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  //hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN       //hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    // --------------------------------------------------------- Camera
    // ------------------------------------------------------------------- //
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size changes are only logged; the camera is opened in surfaceCreated, not here.
        DebugLog.debugPrint(TAG, "surfaceChanged width=" + width + ", height=" + height);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged and is still passed on to initCamera2.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The guard stops a repeated create callback from opening the driver twice.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera2(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
