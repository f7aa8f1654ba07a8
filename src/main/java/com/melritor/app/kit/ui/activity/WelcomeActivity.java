package com.melritor.app.kit.ui.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alnorix.core.theme.AppSkinSupportActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.MainHandler;

/**
 * The launcher screen: shows its layout, asks for the permissions the app needs, then (after
 * extra_go_home_delay ms, 1 s by default; 0 from a home-screen shortcut) opens the next page.
 * Without the permissions it says so and closes.
 */
public abstract class WelcomeActivity extends AppSkinSupportActivity {
    public static final String EXTRA_GO_HOME_DELAY = "WelcomeActivity:extra_go_home_delay";
    private static final int REQUEST_PERMISSIONS = 10100;
    private static final long DEFAULT_DELAY = 1000;

    private final Runnable nextPage = this::startNextPage;

    protected abstract String[] getRequiredPermissions();

    protected abstract void startNextPage();

    protected abstract int getLayoutId();

    protected void setupViews() {
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupViews();
        List<String> missing = new ArrayList<>();
        String[] required = getRequiredPermissions();
        if (required != null) {
            for (String p : required) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
        }
        if (missing.isEmpty()) {
            scheduleNextPage();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    private void scheduleNextPage() {
        long delay = getIntent().getLongExtra(EXTRA_GO_HOME_DELAY, getIntent().getIntExtra(EXTRA_GO_HOME_DELAY, (int) DEFAULT_DELAY));
        MainHandler.getInstance().postDelayed(nextPage, delay);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // An empty result is an interrupted request (e.g. asked again while the first dialog is
        // still up after a rotation), neither granted nor denied: the real answer follows.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                MainHandler.getInstance().showToast(getString(com.melritor.app.kit.R.string.need_access_wifi_permission));
                finish();
                return;
            }
        }
        scheduleNextPage();
    }

    @Override
    protected void onDestroy() {
        MainHandler.getInstance().removeCallbacks(nextPage);
        super.onDestroy();
    }
}
