/*
 * The field state drives the update flow, and each change to it is followed by updateViewState,
 * which shows the matching layouts and buttons. startChecking hands off to the subclass's
 * doChecking, whose answer moves the state on. onUpdateClick2 either installs a file already on
 * disk that passes isFileValid or starts download(). download() streams the file on a TaskRunner
 * background task, posts whole-percent progress through MainHandler, checks the MD5 and then calls
 * installFile. The task handle is kept so the cancel button and onDestroy can stop it.
 */
package com.melritor.app.kit.update;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.MainHandler;
import app.util.DebugLog;
import app.util.LocalConfigProvider;
import app.util.TaskRunner;
import app.util.UpdateInfoBase;

/**
 * Base of the update screens (the app's own and the devices' firmware): check for a version,
 * offer it, download its file and install it. The screen's views are looked up by the subclass
 * (onViewCreated) into the fields below; any may be missing. Subclasses check (doChecking, then
 * onCheckSuccess/onCheckFailed) and install (installFile); the app's file goes to the system
 * installer.
 */
public abstract class QADKOTAFragment extends QADKFragment implements View.OnClickListener {
    private static final String TAG = "QADKOTAFragment";

    /**
     * updateViewState groups these states: CHECKING and CHECK_FAILED use checkingLayout; IS_LATEST
     * and INSTALL_SUCCESS use isLatestLayout; the download and install states use
     * findNewVersionLayout.
     */
    public enum State {
        IDLE, CHECKING, CHECK_FAILED, IS_LATEST, FIND_NEW_VERSION, DOWNLOADING, DOWNLOAD_FAILED,
        INSTALLING, INSTALL_FAILED, INSTALL_SUCCESS
    }

    protected State state = State.IDLE;
    /** The version to install (the subclass's chosen one). */
    protected UpdateInfoBase appInfo;
    protected File apkFile;
    protected File patchFile;

    protected View progressLayout;
    protected ProgressBar progressBar;
    protected TextView statusView;
    protected View checkingLayout;
    protected View isLatestLayout;
    protected View findNewVersionLayout;
    protected TextView otaCheckingStatus;
    protected TextView currentVersionView;
    protected Button updateButton;
    protected Button cancelInstallButton;
    protected Button backButton;
    protected Button retryCheckButton;
    protected Button cancelCheckButton;

    /**
     * Stays set after the task ends; cancelInstallIfBusy only uses it while state is DOWNLOADING.
     */
    private TaskRunner.TaskHandle downloadTask;

    /** Runs once the views exist: starts the check. */
    protected void initCheckState() {
        startChecking();
    }

    public void startChecking() {
        // The state and views are updated before doChecking, so the checking layout is showing
        // even if the answer comes back at once.
        state = State.CHECKING;
        updateViewState();
        doChecking();
    }

    /** Asks for the versions; calls onCheckSuccess() or onCheckFailed(message) on the main thread. */
    protected abstract void doChecking();

    protected void onCheckSuccess() {
        state = State.FIND_NEW_VERSION;
        updateViewState();
    }

    protected void onCheckFailed(String message) {
        state = State.CHECK_FAILED;
        if (otaCheckingStatus != null) {
            otaCheckingStatus.setText(message);
        }
        updateViewState();
    }

    protected UpdateInfoBase getSelectedInfo() {
        return appInfo;
    }

    /** The version the page updates from: the installed app's version name (the firmware pages give the device's). */
    protected String getCurrentVersion() {
        try {
            PackageInfo pi = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The update button: downloads the chosen version's file (unless it is already there) and installs it. */
    public void onUpdateClick2() {
        // Taps while checking, downloading or installing are ignored, so repeated taps never start
        // a second download.
        if (state != State.FIND_NEW_VERSION && state != State.DOWNLOAD_FAILED && state != State.INSTALL_FAILED) {
            return;
        }
        if (appInfo == null) {
            // getSelectedInfo returns appInfo by default, so this fallback only finds a version
            // when a subclass overrides it.
            appInfo = getSelectedInfo();
        }
        // apkFile is kept between taps, so a retry after DOWNLOAD_FAILED writes to the same
        // target; resetState clears it.
        if (apkFile == null && appInfo != null) {
            apkFile = appInfo.getFile();
        }
        if (apkFile == null) {
            return;
        }
        // A file already on disk is installed without downloading when its MD5 matches. It is also
        // installed when there is no appInfo to check it against. With no appInfo and no file,
        // nothing happens.
        if (apkFile.exists() && (appInfo == null || isFileValid(apkFile, appInfo.md5))) {
            onPreInstall(appInfo != null ? appInfo.versionCodeName : apkFile.getName());
            installFile(apkFile);
        } else if (appInfo != null) {
            download(appInfo.apkUrl, apkFile);
        }
    }

    static boolean isFileValid(File file, String md5) {
        if (md5 == null || md5.length() == 0) {
            // With no MD5 to compare, any non-empty file passes; a 0-byte leftover fails.
            return file.length() > 0;
        }
        try (InputStream in = new java.io.FileInputStream(file)) {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Builds 32 lowercase hex digits; the case-insensitive compare also accepts an
                // uppercase md5.
                hex.append(String.format("%02x", b));
            }
            return md5.equalsIgnoreCase(hex.toString());
        } catch (Exception e) {
            // An unreadable file counts as invalid, so the caller downloads it again.
            return false;
        }
    }

    private void download(final String url, final File target) {
        state = State.DOWNLOADING;
        setupProgress();
        updateViewState();
        downloadTask = TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public Object doInBackground() {
                try {
                    File parent = target.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(LocalConfigProvider.resolveUrl(url)).openConnection();
                    // Waits 15 s to connect and 30 s for each read before failing.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // This is -1 when the server sends no length; no percentages are posted then
                    // and the bar stays at 0.
                    int total = connection.getContentLength();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[16384];
                        long done = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // done is a long, so done * 100 can't overflow on large files;
                                // 3,500,000 of 10,000,000 bytes gives 35.
                                final int percent = (int) (done * 100 / total);
                                // Posts only when the whole percent changes, so there are at most
                                // about 101 posts whatever the chunk count.
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    MainHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The post may run after the fragment is detached; the
                                            // check keeps it from touching views then.
                                            if (isAdded()) {
                                                updateProgress(percent);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // The MD5 is checked only after the streams are closed, so every byte is on
                    // disk. A mismatch goes to the same catch as other errors, so the file is
                    // deleted.
                    if (appInfo != null && !isFileValid(target, appInfo.md5)) {
                        throw new java.io.IOException("MD5 mismatch");
                    }
                    return Boolean.TRUE;
                } catch (Exception e) {
                    DebugLog.logError(TAG, "download " + url + " " + e);
                    // Deleting the partial file means the next tap finds no file and downloads
                    // again instead of installing a broken one.
                    target.delete();
                    // The exception itself becomes the result; onPostExecute treats anything but
                    // Boolean.TRUE as failure and casts it to Throwable for the message.
                    return e;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                // A result that arrives after detach is dropped, because installFile needs
                // requireContext and the views.
                if (!isAdded()) {
                    return;
                }
                if (Boolean.TRUE.equals(result)) {
                    if (appInfo != null) {
                        appInfo.onDownloaded();
                    }
                    onPreInstall(appInfo != null ? appInfo.versionCodeName : target.getName());
                    installFile(target);
                } else {
                    state = State.DOWNLOAD_FAILED;
                    if (statusView != null) {
                        statusView.setText(MainHandler.getInstance().getErrorMessage((Throwable) result));
                    }
                    updateViewState();
                }
            }
        });
    }

    /** Called before the file is installed, with the name of the version. */
    protected void onPreInstall(String versionName) {
    }

    /** Installs the downloaded file: for the app, hands the package to the system installer. */
    protected void installFile(File file) {
        state = State.INSTALLING;
        updateViewState();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file is passed as a ComFileProvider content uri with a read grant so the
            // installer can open it; the MIME type marks it as a package.
            intent.setDataAndType(com.alnorix.core.platformchange.n.provider.ComFileProvider.getUriForFile(requireContext(), file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            if (appInfo != null) {
                appInfo.onInstalled();
            }
            // INSTALL_SUCCESS is set as soon as startActivity returns, that is, once the installer
            // has been opened.
            onInstallSuccess();
        } catch (Exception e) {
            DebugLog.logError(TAG, "installFile " + file + " " + e);
            // For example, no activity handles the intent, or the provider rejects the path;
            // INSTALL_FAILED lets the update button try again.
            onInstallFailed();
        }
    }

    public void onInstallSuccess() {
        state = State.INSTALL_SUCCESS;
        updateViewState();
    }

    protected void onInstallFailed() {
        state = State.INSTALL_FAILED;
        updateViewState();
    }

    /** Shows the progress bar at 0 of 100. */
    protected void setupProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }
    }

    protected void updateProgress(int percent) {
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
        if (statusView != null) {
            statusView.setText(percent + "%");
        }
    }

    /** Forgets the chosen file and shows the offer again. */
    protected void resetState() {
        apkFile = null;
        patchFile = null;
        state = State.FIND_NEW_VERSION;
        updateViewState();
    }

    /** A download or install is running (the screen keeps the back key then). */
    public boolean isInstalling() {
        return state == State.DOWNLOADING || state == State.INSTALLING;
    }

    /** Stops a running download; true when one was stopped. */
    public boolean cancelInstallIfBusy() {
        // Only a download can be stopped; during INSTALLING this returns false and changes
        // nothing.
        if (state == State.DOWNLOADING && downloadTask != null) {
            downloadTask.cancel(true);
            state = State.DOWNLOAD_FAILED;
            updateViewState();
            return true;
        }
        return false;
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the views of the current state. */
    protected void updateViewState() {
        boolean checking = state == State.CHECKING;
        boolean busy = state == State.DOWNLOADING || state == State.INSTALLING;
        // On CHECK_FAILED the checking layout stays up to show the message in otaCheckingStatus
        // next to the retry button.
        show(checkingLayout, checking || state == State.CHECK_FAILED);
        show(isLatestLayout, state == State.IS_LATEST || state == State.INSTALL_SUCCESS);
        // The offer stays visible while busy and after failures, so the update button (disabled
        // while busy) remains in place.
        show(findNewVersionLayout, state == State.FIND_NEW_VERSION || busy
                || state == State.DOWNLOAD_FAILED || state == State.INSTALL_FAILED);
        if (progressLayout != null) {
            // INVISIBLE instead of GONE keeps the progress area's space, so the layout keeps its
            // size between states.
            progressLayout.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        }
        show(retryCheckButton, state == State.CHECK_FAILED);
        show(cancelCheckButton, checking);
        show(cancelInstallButton, state == State.DOWNLOADING);
        if (updateButton != null) {
            updateButton.setEnabled(!busy);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity with the fields; a button the subclass left null never
        // matches.
        if (v == updateButton) {
            onUpdateClick2();
        } else if (v == cancelInstallButton) {
            cancelInstallIfBusy();
        } else if (v == retryCheckButton) {
            startChecking();
        } else if (v == backButton || v == cancelCheckButton) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (downloadTask != null) {
            // Stops a download that is still running when the screen goes away.
            downloadTask.cancel(true);
        }
        super.onDestroy();
    }
}
