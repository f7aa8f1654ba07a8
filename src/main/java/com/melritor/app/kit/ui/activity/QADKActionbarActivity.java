/*
 * Base activity that wraps each page's context with LanguageManager, clamps the font scale into
 * [1.0, 1.2], applies a theme and title taken from intent extras, logs lifecycle steps and reports
 * page start and end to PageStatTracker. Image picking is driven by pendingRequestCode:
 * startGalleryPick and startCameraCapture set it to the gallery (11001) or camera (11002) marker.
 * onActivityResult or the ImagePicker callback then either posts an ImagePickEvent on the EventBus
 * or calls onPickCancelled. onCreateDialog builds dialogs by numeric id: wait spinners, a storage
 * alert, a login dialog and a gallery-or-camera chooser. setContentView reads the theme's
 * immersive flag through the lazily held TypedArray and recycles it afterwards.
 */
package com.melritor.app.kit.ui.activity;

import com.melritor.app.kit.R;
import util.CameraIntentHelper;
import app.util.DebugLog;
import util.GalleryIntentHelper;

import event.CancelEvent;
import event.ImagePickEvent;
import event.UserInteractionEvent;

import app.permission.LanguageManager;

import org.greenrobot.eventbus.EventBus;
import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogListener;
import app.core.MainHandler;
import picker.ImagePicker;
import stats.PageStatTracker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.melritor.app.kit.ui.fragment.QADKSimpleProgressDialogFragment;
import com.alnorix.core.theme.AppSkinSupportActivity;

import java.io.File;

public abstract class QADKActionbarActivity extends AppSkinSupportActivity {
    /**
     * True from onResume until onPause.
     */
    protected boolean resumed = false;
    /**
     * True from onStart until onStop.
     */
    private boolean started = false;
    /**
     * Counts every onResume over the activity's lifetime. isFirstResume compares it to 1.
     */
    protected int resumeCount = 0;
    /**
     * Created on the first camera capture and reused for later captures. onDestroy deletes it.
     */
    protected File tempCaptureFile;
    /**
     * -1 means no pick is pending, 11001 means a gallery pick and 11002 means a camera capture.
     * onActivityResult branches on this marker, not on the request code it receives.
     */
    protected int pendingRequestCode = -1;
    /**
     * Built for dialog id 10008. The one below is built for id 10009.
     */
    private ProgressDialog waitDialog;
    private ProgressDialog cancelableWaitDialog;

    private QADKSimpleProgressDialogFragment progressDialogFragment;

    private TypedArray styledAttributes;
    /**
     * Set in onCreate only when ImagePicker.isAvailable reports true. While it is null,
     * startGalleryPick falls back to a gallery intent.
     */
    private ImagePicker imagePicker;

    @Override
    public boolean onSupportNavigateUp() {
        // If the superclass cannot navigate up, a plain back press runs instead, yet false is
        // still returned to the caller.
        boolean handleSuccess = super.onSupportNavigateUp();
        if (!handleSuccess) {
            super.onBackPressed();
        }
        return handleSuccess;
    }

    public final TypedArray getStyledAttributes() {
        // The TypedArray is obtained lazily under this lock. setContentView recycles it and
        // clears the field, so the next call obtains a fresh array.
        synchronized (this) {
            if (styledAttributes == null) {
                styledAttributes = getTheme().obtainStyledAttributes(R.styleable.AppImmersiveWindow);
            }
            return styledAttributes;
        }
    }

    public void applyFullScreenWindow() {
        View mDecorView = getWindow().getDecorView();
        // The current visibility is ORed in, so bits that were set elsewhere survive. Sticky
        // immersive mode lets a swipe reveal the bars only briefly.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | mDecorView.getSystemUiVisibility());
        DebugLog.debugPrint("QADKActionbarActivity", "applyFullScreenWindow");
    }


    /**
     * True lays content out behind the system bars without hiding them. False clears only those
     * three layout bits and leaves other bits, such as fullscreen, as they are.
     */
    public void applyImmersiveWindow(boolean immersived) {
        DebugLog.debugPrint("QADKActionbarActivity", "applyImmersiveWindow " + immersived);
        View mDecorView = getWindow().getDecorView();
        int flags = mDecorView.getSystemUiVisibility();
        if (immersived) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        mDecorView.setSystemUiVisibility(flags);
    }

    /**
     * 检查页面intent,默认情况下应该返回true,当且仅当返回false的时候finish页面
     */
    protected boolean checkIntent2(Intent intent) {
        return true;
    }

    /**
     * The name used as the key for PageStatTracker startPage and endPage. It defaults to the
     * simple class name.
     */
    protected String getPageName() {
        return this.getClass().getSimpleName();
    }

    protected ImagePicker getImagePicker() {
        return imagePicker;
    }

    protected void dismissProgressDialogFragment() {
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    /**
     * 用于检查当前Activity是否是第一次resume页面
     */
    protected boolean isFirstResume() {
        return resumeCount == 1;
    }

    protected boolean shouldTrackPageStat() {
        return true;
    }

    protected void onFirstResume() {
    }

    protected void onSdUnavailableCancelled() {
    }

    /**
     * The language-wrapped context becomes the base context, and only then are the font scale and
     * skin applied.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context wrapped = LanguageManager.getInstance().wrapContext(newBase);
        DebugLog.debugPrint("QADKActionbarActivity", "attachBaseContext " + wrapped.getResources().getConfiguration());
        super.attachBaseContext(wrapped);
        // Runs after super.attachBaseContext because getResources inside limitFontScale needs the
        // attached base context.
        limitFontScale(wrapped);
        initSkin();
    }

    /**
     * The event carries the capture file, not a URI. This is the file that was handed to the
     * camera intent.
     */
    protected void postCameraResult(int requestCode) {
        ImagePickEvent event = new ImagePickEvent();
        event.file = tempCaptureFile;
        event.requestCode = requestCode;
        EventBus.getDefault().post(event);
    }

    /**
     * A user who is not logged in gets the login page and no capture; in that case
     * pendingRequestCode stays unchanged.
     */
    protected void startCameraCapture(int requestCode) {
        if (!MainHandler.getInstance().isLoggedIn()) {
            MainHandler.getInstance().showLoginPage();
            return;
        }
        if (tempCaptureFile == null) {
            tempCaptureFile = MainHandler.getInstance().createTempFile(null, ".tempCaptureImageFile");
        }
        DebugLog.debugPrint("QADKActionbarActivity", "onPickFromCameraStart tempCaptureImageFile=" + tempCaptureFile.getAbsolutePath());
        // The marker tells onActivityResult to treat the result as a capture. The caller's
        // requestCode is forwarded separately in the event.
        pendingRequestCode = 11002;
        Intent it = CameraIntentHelper.createCameraIntent(asAppCompatActivity(), tempCaptureFile);
        startActivityForResult(it, requestCode);
    }

    protected void onPickCancelled(int requestCode) {
    }

    /**
     * Callback target for the ImagePicker path. A null URI is treated as a cancelled pick.
     */
    private void handlePickedUri(int requestCode, Uri uri) {
        if (uri != null) {
            postPickedUri(uri, requestCode);
            pendingRequestCode = -1;
        } else {
            onPickCancelled(requestCode);
        }
    }

    protected void postPickedUri(Uri uri, int requestCode) {
        ImagePickEvent event = new ImagePickEvent();
        event.uri = uri;
        event.requestCode = requestCode;
        EventBus.getDefault().post(event);
    }

    protected void startGalleryPick(int requestCode) {
        ImagePicker picker = getImagePicker();
        if (picker != null) {
            pendingRequestCode = 11001;
            // On this path the outcome arrives through the lambda rather than through
            // onActivityResult.
            picker.pickImage(uri -> handlePickedUri(requestCode, uri), null);
        } else {
            if (!MainHandler.getInstance().isLoggedIn()) {
                MainHandler.getInstance().showLoginPage();
                return;
            }
            // Only the intent fallback checks login first. It then relies on onActivityResult to
            // post the picked URI.
            pendingRequestCode = 11001;
            startActivityForResult(GalleryIntentHelper.createGalleryIntent(), requestCode);
        }
    }

    /**
     * Clamps the scale into [1.0, 1.2]. For example, 1.3 becomes min(1.3, 1.2) = 1.2, 0.85 becomes
     * max(1.0, 0.85) = 1.0, and 1.1 is left unchanged.
     */
    protected void limitFontScale(Context context) {
        if (context == null) {
            return;
        }
        Configuration config = context.getResources().getConfiguration();
        final float fontScale = config.fontScale;
        if (fontScale != 1.0f) {
            // clamp the font scale into [1.0, 1.2]
            final float resetFontScale = Math.max(1.0f, Math.min(fontScale, 1.2f));
            if (fontScale != resetFontScale) {
                config.fontScale = resetFontScale;
                DebugLog.debugPrint("QADKActionbarActivity", "overrideFontScale oldFontScale = " + fontScale + " reset " + config.fontScale);
                // The changed configuration object from the given context is pushed into this
                // activity's resources, so text measured later uses the clamped scale.
                getResources().updateConfiguration(config, null);
            }
        }
    }

    protected void applyDefaultSkin() {
        skin.ErrorFormatter.getInstance().applyTheme(this, skin.ErrorFormatter.getInstance().getDefaultThemeId());
    }

    /**
     * @deprecated 默认只应用默认主题
     */
    @Deprecated
    protected void initSkin() {
        applyDefaultSkin();
    }

    /**
     * 设置屏幕常亮
     */
    public void keepScreenOn() {
        DebugLog.debugPrint("QADKActionbarActivity", "requestKeepScreenOn()");
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Creates a single fragment lazily and keeps it for the activity's lifetime. onDestroy
     * dismisses it.
     */
    protected QADKSimpleProgressDialogFragment getProgressDialogFragment() {
        if (progressDialogFragment == null) {
            progressDialogFragment = new QADKSimpleProgressDialogFragment();
            progressDialogFragment.setCancelable(false);
        }
        return progressDialogFragment;
    }

    protected void showProgressDialog(String msg) {
        // Both null and empty messages are replaced by the default wait text.
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.msg_progressdialog_wait);
        }
        getProgressDialogFragment().setCancelable(false);
        getProgressDialogFragment().setMessage3(msg);
        // Shown under a fixed tag in the support fragment manager.
        getProgressDialogFragment().show(getSupportFragmentManager(), "QADKActionbarActivity:QADKActionbarActivity");
    }

    /**
     * 执行父类版本的onBackPressed
     */
    public void handleBackPressedDirect() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful gallery result posts the intent's data URI, and a successful camera result
        // posts the temp file. Either way the marker is reset to -1.
        if (resultCode == RESULT_OK) {
            if (pendingRequestCode == 11001) {
                postPickedUri(data.getData(), requestCode);
                pendingRequestCode = -1;
            } else if (pendingRequestCode == 11002) {
                postCameraResult(requestCode);
                pendingRequestCode = -1;
            }
        } else {
            // Any other result code counts as a cancel, but only while a pick is pending;
            // otherwise it is ignored.
            if (pendingRequestCode != -1) {
                onPickCancelled(requestCode);
                pendingRequestCode = -1;
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.debugPrint("QADKActionbarActivity", "onConfigurationChanged " + newConfig.toString());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DebugLog.debugPrint("QADKActionbarActivity", "onConfigurationChanged activityDisplayMetrics " + dm.toString() + ",ID:" + System.identityHashCode(dm) + ",fontScale=" + newConfig.fontScale);
        final float fontScale = newConfig.fontScale;
        if (fontScale != 1.0f) {
            final float resetFontScale = Math.max(1.0f, Math.min(fontScale, 1.2f));
            if (fontScale != resetFontScale) {
                newConfig.fontScale = resetFontScale;
                DebugLog.debugPrint("QADKActionbarActivity", "onConfigurationChanged oldFontScale = " + fontScale + " reset " + newConfig.fontScale);
                getResources().updateConfiguration(newConfig, null);
            }
        }

    }

    /**
     * The order matters: the theme is applied before super.onCreate, then the title is set, the
     * intent is checked, and finally the action bar and image picker are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Only a positive id is applied, so an absent extra (default 0) keeps the manifest
            // theme. setTheme must run before super.onCreate to affect inflated views.
            int theme = intent.getIntExtra("Intents:extra_theme", 0);
            if (theme > 0) {
                this.setTheme(theme);
            }
        }
        super.onCreate(savedInstanceState);
        //这里获得title,绝大多数的地方会设置该值
        String title = intent.getStringExtra("Intents:extra_title");
        if (!TextUtils.isEmpty(title)) {
            this.setTitle(title);
            DebugLog.debugPrint("QADKActionbarActivity", "onCreate setTitle " + title);
        }


        DebugLog.debugPrint("QADKActionbarActivity", "onCreate() #ActivityLifeCircle# " + this.getClass().getName());
        // When checkIntent2 returns false, the activity finishes and returns before the action bar
        // and image picker are set up.
        if (!checkIntent2(intent)) {
            finish();
            DebugLog.logError("QADKActionbarActivity", "checkIntent() failed, finish this activity " + this.getClass().getSimpleName());
            return;
        }
        // The up button is shown unless the extra explicitly sets it to false.
        boolean displayHomeAsUpEnabled = intent.getBooleanExtra("extra_showDisplayHomeAsUp", true);//默认显示返回键
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
        }
        if (ImagePicker.isAvailable(asAppCompatActivity())) {
            imagePicker = new ImagePicker(this);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 10008:
                waitDialog = new ProgressDialog(this);
                waitDialog.setMessage(getString(R.string.msg_progressdialog_wait));
                waitDialog.setCancelable(false);
                waitDialog.show();
                return waitDialog;
            case 10009:
                cancelableWaitDialog = new ProgressDialog(this);
                cancelableWaitDialog.setMessage(getString(R.string.msg_progressdialog_wait));
                cancelableWaitDialog.setCancelable(true);
                // Cancelling the spinner posts a CancelEvent so that subscribers can abort their
                // work.
                cancelableWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CancelEvent event = new CancelEvent();
                        EventBus.getDefault().post(event);
                    }
                });
                cancelableWaitDialog.show();
                return cancelableWaitDialog;
            case 10003:
                return new AlertDialogBuilder(this).setMessage(R.string.msg_sd_unavailable)
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_close)
                        .setDialogListener(new DialogListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                super.onCancel(dialog);
                                // The hook for subclasses to react when the storage alert is
                                // cancelled.
                                onSdUnavailableCancelled();
                            }
                        }).create();
            case 10006:
                return MainHandler.getInstance().createLoginDialog(asContext());
            case 10002:
                final Resources res = getResources();
                // Item 0 starts a gallery pick with request code 11001 and item 1 a camera capture
                // with 11002, so the request code matches the marker.
                return new AlertDialogBuilder(this).setItems(res.getStringArray(R.array.picture_op_items),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        pendingRequestCode = 11001;
                                        startGalleryPick(11001);
                                        break;
                                    case 1:
                                        pendingRequestCode = 11002;
                                        startCameraCapture(11002);
                                        break;
                                }

                            }
                        }

                ).setNegativeButton(android.R.string.cancel).create();

        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress fragment, then deletes the capture file so that it does not
        // outlive the activity.
        super.onDestroy();
        DebugLog.debugPrint("QADKActionbarActivity", "onDestroy() #ActivityLifeCircle# this=" + getClass().getSimpleName());
        dismissProgressDialogFragment();
        if (tempCaptureFile != null && tempCaptureFile.exists()) {
            tempCaptureFile.delete();
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        DebugLog.debugPrint("QADKActionbarActivity", "onEnterAnimationComplete() " + this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.debugPrint("QADKActionbarActivity", "onPause() #ActivityLifeCircle# this=" + this.getClass().getSimpleName());
        // Paired with startPage in onResume under the same shouldTrackPageStat check.
        if (shouldTrackPageStat()) {
            PageStatTracker.getInstance().endPage(getPageName());
        }
        PageStatTracker.getInstance().onActivityPaused(this);
        resumed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DebugLog.debugPrint("QADKActionbarActivity", "onRestart() #ActivityLifeCircle# " + this.getClass().getName());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DebugLog.debugPrint("QADKActionbarActivity", "onRestoreInstanceState() #ActivityLifeCircle# " + this.getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.debugPrint("QADKActionbarActivity", "onResume() #ActivityLifeCircle# this=" + this.getClass().getSimpleName());
        if (shouldTrackPageStat()) {
            PageStatTracker.getInstance().startPage(getPageName());
        }
        PageStatTracker.getInstance().onActivityResumed(this);
        resumed = true;
        // The counter is incremented before isFirstResume runs, so onFirstResume fires exactly
        // once, on the first onResume.
        resumeCount += 1;
        if (isFirstResume()) {
            onFirstResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.debugPrint("QADKActionbarActivity", "onSaveInstanceState() #ActivityLifeCircle# " + this.getClass().getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.debugPrint("QADKActionbarActivity", "onStart() #ActivityLifeCircle# this=" + this.getClass().getSimpleName());
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debugPrint("QADKActionbarActivity", "onStop() #ActivityLifeCircle# this=" + this.getClass().getSimpleName());
        started = false;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key interaction posts an event that carries this activity.
        UserInteractionEvent event = new UserInteractionEvent();
        event.activity = this;
        EventBus.getDefault().post(event);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The flag is read after super.setContentView has installed the content. It defaults to
        // false when the theme does not set it.
        super.setContentView(layoutResID);
        TypedArray styledAttributes = getStyledAttributes();
        boolean immersiveWindowEnabled = styledAttributes.getBoolean(R.styleable.AppImmersiveWindow_immersiveWindowEnabled, false);
        if (immersiveWindowEnabled) {
            applyImmersiveWindow(true);
        }
        // Recycling releases the array; clearing the field makes the next getStyledAttributes call
        // obtain a new one instead of returning the recycled one.
        styledAttributes.recycle();
        this.styledAttributes = null;
    }

    @Override
    public void setContentView(View view) {
        // Same immersive check and recycle as the layout-id overload.
        super.setContentView(view);
        TypedArray styledAttributes = getStyledAttributes();
        boolean immersiveWindowEnabled = styledAttributes.getBoolean(R.styleable.AppImmersiveWindow_immersiveWindowEnabled, false);
        if (immersiveWindowEnabled) {
            applyImmersiveWindow(true);
        }
        styledAttributes.recycle();
        this.styledAttributes = null;
    }

    public Context asContext() {
        return this;
    }

    public AppCompatActivity asAppCompatActivity() {
        return this;
    }
}
