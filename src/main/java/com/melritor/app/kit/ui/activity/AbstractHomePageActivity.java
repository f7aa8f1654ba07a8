package com.melritor.app.kit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import account.AccountInfo;
import account.AccountManager;
import event.ExitAppEvent;

/**
 * The base of the app's home pages. Which home is started is the one app.launch.LaunchHomeHelper
 * picks (it also sets it, setHomePageClassName); start/restartHomePage open it.
 * A home hears account changes (onAccountChanged) and closes on ExitAppEvent; its content area
 * (R.id.content_frame of its layout) shows one fragment at a time (replaceContentFragment).
 */
public abstract class AbstractHomePageActivity extends QADKActionbarActivity implements AccountManager.AccountListener {
    public static final String EXTRA_HOME_ARGS = "AbstractHomePageActivity:extra_args";
    private static String homePageClassName;

    protected Fragment contentFragment;

    public static void setHomePageClassName(String className) {
        homePageClassName = className;
    }

    /** The home set by the app, else the one LaunchHomeHelper picks for the launch mode. */
    public static String getHomePageClassName() {
        return TextUtils.isEmpty(homePageClassName) ? app.launch.LaunchHomeHelper.instance.getHomePageClassName() : homePageClassName;
    }

    /** Opens the home page over a new task (nothing left below it). */
    public static void start(Context context) {
        launch(context, null, null);
    }

    public static void startHomePage(Context context) {
        start(context);
    }

    /** Closes the running home and opens it again (after a language change). */
    public static void restartHomePage(Context context) {
        start(context);
    }

    public static void launch(Context context, String action) {
        launch(context, action, null);
    }

    public static void launch(Context context, String action, Bundle extras) {
        Intent intent = new Intent();
        intent.setClassName(context, getHomePageClassName());
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** The layout of the home; 0 leaves the content to the subclass. */
    protected int getLayoutId() {
        return 0;
    }

    /** False ends the home at once (an intent it cannot serve). */
    protected boolean isIntentValid(Intent intent) {
        return true;
    }

    public FragmentActivity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /** The context the home's callers start screens, dialogs and services from: the home itself. */
    public Context getAppContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isIntentValid(getIntent())) {
            finish();
            return;
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        AccountManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        core.BaseFavorConfig.getDefault().mainActivityOnStart(this);
    }

    @Override
    protected void onDestroy() {
        AccountManager.getInstance().removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** Shows the fragment in the content area (R.id.content_frame). */
    public void replaceContentFragment(Fragment fragment) {
        contentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(com.melritor.app.kit.R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    /** Hook: the drawer reflects the account and the selection. */
    public void refreshDrawerState() {
    }

    @Override
    public void onAccountChanged(AccountInfo account) {
        onUserInfoChanged(account);
    }

    public void onUserInfoChanged(AccountInfo account) {
    }

    public void onLoginResult(AccountInfo accountInfo) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitApp(ExitAppEvent event) {
        finish();
    }
}
