/*
 * Provides the process-wide Application object, which other code reaches statically for
 * main-thread posting, toasts, small dialogs, error text, clipboard access, file paths and
 * platform queries. The constructor and onCreate both store the instance, so getInstance returns
 * null until the platform has constructed the Application, and ensureStarted turns that null into
 * an exception. attachBaseContext first wraps the base context through the language manager.
 * onCreate then wires up language, display metrics, preferences and skin before it calls the
 * subclass hook initFavorConfig. Toasts, messages and error text each funnel into a single
 * implementation, and most other methods are one-line aliases of these, so behaviour changes
 * belong in post, runOnUiThread, showToast, showMessage and getErrorMessage.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;

import account.AccountManager;
import app.permission.LanguageManager;
import app.skin.SkinManager;
import app.util.ApiResponse;
import app.util.PreferenceHelper;

/**
 * The app's base Application: one main-thread handler, toasts, short message dialogs and the
 * text of errors, reached from anywhere through {@link #getInstance()}.
 */
public class MainHandler extends Application {
    /** The package of the app's own intents (actions, providers); a subclass sets it in its static block. */
    protected static String appPackageName;

    /**
     * Set in the constructor and again in onCreate; any static read before the platform constructs
     * the Application sees null.
     */
    private static MainHandler instance;

    /**
     * Bound to the main looper when the object is built, so every post lands on the UI thread
     * whichever thread calls it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last short toast made by showToast(CharSequence), so the next call can cancel it
     * instead of queueing behind it; showToast writes it only inside runnables run on the main
     * thread.
     */
    private Toast toast;
    /**
     * A plain flag with no synchronization; this class only stores it for callers to set and read.
     */
    private boolean hasNewMessage;
    /**
     * Filled in onCreate, so it is null for any code that runs earlier.
     */
    public DisplayMetrics displayMetrics;

    public MainHandler() {
        // Storing the instance at construction lets static lookups work during attachBaseContext,
        // which runs before onCreate.
        instance = this;
    }

    public static MainHandler getInstance() {
        return instance;
    }

    public static MainHandler current() {
        return instance;
    }

    public static String getAppPackageName() {
        return appPackageName;
    }

    /** Fails fast when code runs before the Application was created. */
    public static void ensureStarted() {
        // Throws instead of returning a value, so a caller can check once and then use getInstance
        // without a null test.
        if (instance == null) {
            throw new IllegalStateException("Application not started");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapping happens before super stores the base, so every resource lookup through this
        // Application uses the context the language manager returns.
        super.attachBaseContext(LanguageManager.getInstance().attachContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LanguageManager.getInstance().setContext2(this);
        displayMetrics = getResources().getDisplayMetrics();
        // Preferences and skin are set up after the language context and display metrics, and
        // initFavorConfig runs last, so a subclass override can rely on all of them.
        PreferenceHelper.getInstance().init(this);
        SkinManager.getInstance().init(this);
        initFavorConfig();
    }

    /** Subclasses install their configuration (FavorConfig) here. */
    protected void initFavorConfig() {
    }

    // ---- main thread ----

    public boolean post(Runnable r) {
        // Returns false when the message could not be queued, as Handler.post does once the looper
        // is quitting.
        return handler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    /**
     * Same as postDelayed(Runnable, long), with the arguments in the other order.
     */
    public boolean postDelayed(long delayMillis, Runnable r) {
        return handler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        // Removes only pending posts of this same Runnable instance; a newly created lambda with
        // the same body will not match.
        handler.removeCallbacks(r);
    }

    public void runOnUiThread(Runnable r) {
        // Comparing loopers shows whether the caller is already on the main thread: if so, the
        // runnable runs synchronously before this method returns; otherwise it is queued and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * Each of these forwards unchanged to post, postDelayed, runOnUiThread or removeCallbacks.
     */
    public boolean postOnUiThread(Runnable r) { return post(r); }
    public boolean postToMain(Runnable r) { return post(r); }
    public boolean postToUi(Runnable r) { return post(r); }
    public boolean postRunnable(Runnable r) { return post(r); }
    public boolean postTask(Runnable r) { return post(r); }
    public boolean postToMainThread(Runnable r) { return post(r); }
    public boolean postToUiDelayed(Runnable r, long delayMillis) { return postDelayed(r, delayMillis); }
    public boolean runDelayed(long delayMillis, Runnable r) { return postDelayed(r, delayMillis); }
    public void runOnMain(Runnable r) { runOnUiThread(r); }
    public void runOnMainThread(Runnable r) { runOnUiThread(r); }
    public void removeRunnable(Runnable r) { removeCallbacks(r); }
    public void removeTask(Runnable r) { removeCallbacks(r); }
    public void removeCallback(Runnable r) { removeCallbacks(r); }

    // ---- toasts ----

    public void showToast(final CharSequence text) {
        // Null text is dropped silently; the resource and context overloads both end up here.
        if (text == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast makes rapid calls replace the visible text instead
                // of stacking toasts one after another.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(MainHandler.this, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public void showToast(int resId) {
        // The resource id is resolved on the calling thread, so an unknown id throws
        // Resources.NotFoundException there rather than on the main thread.
        showToast(getString(resId));
    }

    /** The toast is shown only while the activity is still alive. */
    public void showToast(Context context, CharSequence text) {
        // Only a finishing activity suppresses the toast; any other context, including null or a
        // non-activity context, still shows it.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        showToast(text);
    }

    public void showToast(Context context, int resId) {
        showToast(context, getString(resId));
    }

    public void showLongToast(final CharSequence text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Long toasts are not stored in the toast field, so neither cancelToast nor the
                // next short toast cancels them, and null text is not filtered here.
                Toast.makeText(MainHandler.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showLongToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainHandler.this, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void cancelToast() {
        // Runs on the caller's thread, unlike showToast, which always works on the main thread.
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * All of these are aliases: showToastLong goes to the long toast, and every other one,
     * showShortToast included, goes to the short showToast.
     */
    public void showToastText(CharSequence text) { showToast(text); }
    public void showText(CharSequence text) { showToast(text); }
    public void showTextToast(CharSequence text) { showToast(text); }
    public void showToastMessage(CharSequence text) { showToast(text); }
    public void showMessageToast(CharSequence text) { showToast(text); }
    public void showErrorToast(CharSequence text) { showToast(text); }
    public void showErrorToast(int resId) { showToast(resId); }
    public void showErrorMessage(CharSequence text) { showToast(text); }
    public void showErrorMessage(Context context, CharSequence text) { showToast(context, text); }
    public void showError(CharSequence text) { showToast(text); }
    public boolean postIntoMainThreadDelayed(Runnable r, long delayMillis) { return postDelayed(r, delayMillis); }
    public void showInfo(CharSequence text) { showToast(text); }
    public void showFailure(CharSequence text) { showToast(text); }
    public void showWarning(CharSequence text) { showToast(text); }
    public void showWarning(int resId) { showToast(resId); }
    public void showMessage(CharSequence text) { showToast(text); }
    public void showMessage(int resId) { showToast(resId); }
    public void showMessageRes(int resId) { showToast(resId); }
    public void showToastRes(int resId) { showToast(resId); }
    public void showToastResource(int resId) { showToast(resId); }
    public void showToastById(int resId) { showToast(resId); }
    public void showToastResId(int resId) { showToast(resId); }
    public void showResToast(int resId) { showToast(resId); }
    public void showResMessage(int resId) { showToast(resId); }
    public void showErrorRes(int resId) { showToast(resId); }
    public void showSuccess(int resId) { showToast(resId); }
    public void showSuccessRes(int resId) { showToast(resId); }
    public void showSuccessToast(int resId) { showToast(resId); }
    public void showInfoToast(int resId) { showToast(resId); }
    public void showPromptToast(int resId) { showToast(resId); }
    public void showShortToast(int resId) { showToast(resId); }
    public void showToastLong(int resId) { showLongToast(resId); }
    public void showToastIn(Context context, CharSequence text) { showToast(context, text); }
    public void showToastInActivity(Context context, CharSequence text) { showToast(context, text); }

    /** Tells the user which input field is still empty. */
    public void showEmptyInputMessage(int fieldNameResId) {
        // For example, a field name resource reading "Name" gives the toast "Name ?".
        showToast(getString(fieldNameResId) + " ?");
    }

    // ---- short message dialogs ----

    /** An OK-only dialog over the activity; falls back to a toast when there is none to show on. */
    public Dialog showMessage(Context context, CharSequence message) {
        // A non-activity context or a finishing activity gets a toast and a null return, so
        // callers must check for null; otherwise the dialog is shown directly, so this must be
        // called on the main thread.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            showToast(message);
            return null;
        }
        // A positive button with a null listener only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }

    public Dialog showMessage(Context context, int resId) {
        return showMessage(context, getString(resId));
    }

    public Dialog showMessageDialog(Context context, CharSequence message) { return showMessage(context, message); }
    public Dialog showDialogMessage(Context context, CharSequence message) { return showMessage(context, message); }
    public Dialog showError(Context context, CharSequence message) { return showMessage(context, message); }
    public Dialog showErrorDialog(Context context, CharSequence message) { return showMessage(context, message); }
    /** The error text with a retry button (runs retry) and a cancel button. */
    public Dialog showErrorDialog(Context context, CharSequence message, final Runnable retry) {
        // Only the confirm callback is overridden, so the retry runnable runs only from the retry
        // button; a null retry makes that button run nothing.
        return dialog.DialogHelper.showConfirmDialog(context, null, message,
                context.getString(com.jalrolor.app.smartlink.R.string.button_retry), context.getString(android.R.string.cancel),
                new dialog.DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface d) {
                        if (retry != null) {
                            retry.run();
                        }
                    }
                });
    }
    public Dialog showErrorDialogRes(Context context, int resId) { return showMessage(context, resId); }
    public Dialog showAlert(Context context, CharSequence message) { return showMessage(context, message); }
    public Dialog showNotice(Context context, CharSequence message) { return showMessage(context, message); }
    public Dialog showNotification(Context context, CharSequence message) { return showMessage(context, message); }
    public Dialog showTipDialog(Context context, CharSequence message) { return showMessage(context, message); }

    /** Asks the user to log in first; OK opens the login screen. */
    public Dialog createLoginDialog(final Context context) {
        // The dialog is built but not shown; the caller shows it, and OK calls startLogin with the
        // same context.
        return new AlertDialog.Builder(context)
                .setMessage(getString(com.jalrolor.app.smartlink.R.string.msg_need_login_please))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> startLogin(context))
                .create();
    }

    /**
     * These three return the same login dialog as createLoginDialog.
     */
    public Dialog createSessionDialog(Context context) {
        return createLoginDialog(context);
    }

    public Dialog createDialog(Context context) {
        return createLoginDialog(context);
    }

    public Dialog buildMessage(Context context) {
        return createLoginDialog(context);
    }

    /** The cloud could not be reached. */
    public Dialog createServiceUnavailableDialog(Context context) {
        // Also built but not shown; the only button is OK, and it has no action.
        return new AlertDialog.Builder(context)
                .setMessage(getString(com.jalrolor.app.smartlink.R.string.dialog_no_network_message))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void startLogin(Context context) {
        // The login screen belongs to the app, above this kit: reach its static start(Context, Bundle) by name.
        try {
            // A static method is invoked with a null receiver; a null context is replaced by this
            // Application, and the screen always gets an empty Bundle.
            Class.forName("com.jalrolor.app.smartlink.ui.fragment.LoginFragment")
                    .getMethod("start", Context.class, android.os.Bundle.class)
                    .invoke(null, context != null ? context : this, new android.os.Bundle());
        } catch (ReflectiveOperationException e) {
            // Catches a missing class, a missing method, and an exception thrown inside start
            // (wrapped in InvocationTargetException); the toast text comes from getErrorMessage.
            showToast(getErrorMessage(e));
        }
    }

    public void showLoginPage() {
        startLogin(this);
    }

    public boolean isLoggedIn() {
        // Login state comes entirely from the account manager; nothing is cached here.
        return AccountManager.getInstance().isLoggedIn();
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public boolean hasNewMessage() {
        return hasNewMessage;
    }

    // ---- the text of errors ----

    public String getErrorMessage(Throwable e) {
        // A null throwable still yields text, the generic unknown-error string, so callers never
        // get null.
        if (e == null) {
            return getString(com.jalrolor.app.smartlink.R.string.unknown_error);
        }
        // These instanceof checks also match subclasses and run in this order, so a network-level
        // exception is mapped before its own message is consulted.
        if (e instanceof java.net.UnknownHostException || e instanceof java.net.ConnectException) {
            return getString(com.jalrolor.app.smartlink.R.string.dialog_no_network_message);
        }
        if (e instanceof java.net.SocketTimeoutException) {
            return getString(com.jalrolor.app.smartlink.R.string.try_connect_timeout);
        }
        if (e instanceof org.json.JSONException) {
            return getString(com.jalrolor.app.smartlink.R.string.unknown_response);
        }
        // Otherwise the exception's own text is used, or its simple class name when it has none,
        // for example "IllegalStateException".
        String message = e.getLocalizedMessage();
        return message != null ? message : e.getClass().getSimpleName();
    }

    public String getExceptionMessage(Throwable e) { return getErrorMessage(e); }
    public String getMessage(Throwable e) { return getErrorMessage(e); }
    public String getExceptionText(Throwable e) { return getErrorMessage(e); }
    public String describeException(Throwable e) { return getErrorMessage(e); }
    public String describeError(Throwable e) { return getErrorMessage(e); }
    public String describe(Throwable e) { return getErrorMessage(e); }
    public String formatException(Throwable e) { return getErrorMessage(e); }
    public String toErrorMessage(Throwable e) { return getErrorMessage(e); }

    /** Shows the error's text as a toast. */
    public void handleException(Throwable e) {
        // Goes through showToast, so it may be called from any thread.
        showToast(getErrorMessage(e));
    }

    /** A failed result that carries the error's text. */
    public ApiResponse toOpResult(Throwable e) {
        ApiResponse result = new ApiResponse();
        // Every result built here has the fixed code -1001, whatever the throwable, with only the
        // message differing.
        result.code = -1001;
        result.message = getErrorMessage(e);
        return result;
    }

    // ---- clipboard, keyboard ----

    public void copyToClipboard(CharSequence text) {
        // Both single-argument forms use the clip label "text".
        copyText("text", text);
    }

    public void copyText(CharSequence text) {
        copyText("text", text);
    }

    public void copyText(String label, CharSequence text) {
        // Runs on the caller's thread and replaces whatever clip was there.
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public String getClipboardText() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // Returns an empty string when there is no clip, no item, or a first item without text, so
        // callers never get null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public void clearClipboard() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Overwrites the clip with an empty plain-text clip instead of removing it.
        cm.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    public void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // When no view has focus there is no window token to use, so nothing is hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void performClickFeedback() {
        android.os.Vibrator vibrator = (android.os.Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // A 30 ms pulse, and only on devices that report a vibrator.
            vibrator.vibrate(30);
        }
    }

    // ---- files ----

    /** A file in the app's external files dir (internal files dir when there is none). */
    public File getExternalFile(String dir, String name) {
        // getExternalFilesDir returns null when shared storage is unavailable; the fallback uses a
        // subfolder with the same name under the internal files dir.
        File base = getExternalFilesDir(dir);
        if (base == null) {
            base = new File(getFilesDir(), dir);
        }
        // The result of mkdirs is ignored, so if creating the folder fails, the returned File
        // points into a folder that does not exist.
        base.mkdirs();
        return new File(base, name);
    }

    public File getStorageFile(String dir, String name) {
        return getExternalFile(dir, name);
    }

    /** The cache folder of one owner (e.g. an account uid): cacheDir/dir[/subDir], made if missing. */
    public File getCacheDir(String dir, String subDir) {
        // This overloads the no-argument getCacheDir; a null dir gives the cache root itself, and
        // for example dir "42" with subDir "img" gives cache/42/img.
        File folder = new File(getCacheDir(), dir == null ? "" : dir);
        if (subDir != null) {
            folder = new File(folder, subDir);
        }
        folder.mkdirs();
        return folder;
    }

    public File getCacheFile(String dir, String name) {
        // A null dir puts the file directly in the cache root; the file itself is not created.
        File base = dir == null ? getCacheDir() : new File(getCacheDir(), dir);
        base.mkdirs();
        return new File(base, name);
    }

    public File createTempFile(String prefix, String suffix) {
        try {
            // File.createTempFile creates an empty file with a unique name, and a null suffix
            // becomes ".tmp"; the fallback prefix "tmp" meets the three-character minimum.
            return File.createTempFile(prefix == null ? "tmp" : prefix, suffix, getCacheDir());
        } catch (IOException e) {
            // The fallback path is only named from the prefix and the current milliseconds; no
            // file is created on disk.
            return new File(getCacheDir(), (prefix == null ? "tmp" : prefix) + System.currentTimeMillis() + suffix);
        }
    }

    // ---- process and platform ----

    public String getCurrentProcessName() {
        // API 28 and later give the name directly; older versions scan the running processes for
        // this pid, and fall back to the package name when none matches.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return getPackageName();
    }

    /** A string meta-data of the application entry in the manifest, or null. */
    public static String getMetaData(Context context, String key) {
        try {
            // The GET_META_DATA flag is required; without it metaData would be null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            // Non-string values are turned into text, for example an integer 5 becomes "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Same lookup as getMetaData, with the key passed straight through.
     */
    public static String getAppChannel(Context context, String key) {
        return getMetaData(context, key);
    }

    public static boolean isHarmonyOs() {
        try {
            // The class is looked up by name at runtime; on devices without it, the exception is
            // caught and the result is false.
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            // The method is static, so the receiver passed to invoke is ignored, and the brand
            // text is compared without regard to case.
            Object osBrand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return "harmony".equalsIgnoreCase(String.valueOf(osBrand));
        } catch (Throwable e) {
            return false;
        }
    }

    /** The accessibility setting "high text contrast" (read through its hidden getter). */
    public static boolean isHighTextContrastEnabled(Context context) {
        try {
            Object am = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Called by reflection, so a missing method or blocked access falls into the catch and
            // reports false.
            Object value = am.getClass().getMethod("isHighTextContrastEnabled").invoke(am);
            return Boolean.TRUE.equals(value);
        } catch (Throwable e) {
            return false;
        }
    }
}
