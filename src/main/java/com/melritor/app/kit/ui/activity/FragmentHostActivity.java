/*
 * Opens and runs a screen holding a single fragment. The static start methods put the caller's
 * extras on an intent for this class or a subclass. onCreate reads those extras to set theme,
 * title and action bar, then creates the fragment named by extra_className with all extras as its
 * arguments. After recreation the restored fragment is reused instead. Back and up reach that
 * fragment first when it is a BackKeyHandler.
 */
package com.melritor.app.kit.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.alnorix.core.theme.AppSkinSupportActivity;
import com.melritor.app.kit.R;

import handler.BackKeyHandler;

/**
 * Hosts one fragment whose class name arrives in extra_className; the fragment gets all extras
 * as its arguments. Extras: Intents:extra_title (title), Intents:extra_theme (theme resource),
 * extra_showActionBar (default true), extra_HomeAsUpEnabled (default true). A fragment that is a
 * BackKeyHandler sees the back key first.
 */
public class FragmentHostActivity extends AppSkinSupportActivity {
    public static final String EXTRA_CLASS_NAME = "extra_className";
    public static final String EXTRA_TITLE = "Intents:extra_title";
    public static final String EXTRA_THEME = "Intents:extra_theme";
    public static final String EXTRA_SHOW_ACTION_BAR = "extra_showActionBar";
    public static final String EXTRA_HOME_AS_UP = "extra_HomeAsUpEnabled";

    /**
     * The fragment in R.id.content_frame; stays null when the host finishes for lack of a class
     * name.
     */
    protected Fragment contentFragment;

    /** Opens the fragment named by extra_className in a new host. */
    public static void start(Context context, Bundle extras) {
        start(context, extras, FragmentHostActivity.class);
    }

    /**
     * Subclasses pass their own class here so the same extras open the fragment in their variant
     * of the host.
     */
    protected static void start(Context context, Bundle extras, Class<? extends Activity> host) {
        Intent intent = new Intent(context, host);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a non-activity context, such as the application or a service,
        // needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Aliases of start: each opens the plain FragmentHostActivity.
     */
    public static void launch(Context context, Bundle extras) { start(context, extras); }
    public static void startFragment(Context context, Bundle extras) { start(context, extras); }
    public static void startWithFragment(Context context, Bundle extras) { start(context, extras); }
    public static void open(Context context, Bundle extras) { start(context, extras); }
    public static void startFragmentHost(Context context, Bundle extras) { start(context, extras); }

    /** Opens the fragment as the only screen of a new task (login, home). */
    public static void startRootFragment(Context context, Bundle extras) {
        Intent intent = new Intent(context, FragmentHostActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // NEW_TASK with CLEAR_TASK finishes every activity already in the target task, so back
        // from this screen leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window and inflated views use it; 0
        // keeps the manifest theme.
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Both flags default to true, so a caller sending neither gets a visible bar with an
            // up arrow.
            if (getIntent().getBooleanExtra(EXTRA_SHOW_ACTION_BAR, true)) {
                actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra(EXTRA_HOME_AS_UP, true));
            } else {
                actionBar.hide();
            }
        }
        // After recreation the fragment manager restores the old fragment itself; adding a new one
        // would stack a second copy.
        if (savedInstanceState != null) {
            contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return;
        }
        String className = getIntent().getStringExtra(EXTRA_CLASS_NAME);
        if (TextUtils.isEmpty(className)) {
            finish();
            return;
        }
        // The factory builds the class by name; its arguments are all the extras, extra_className
        // and the title included.
        contentFragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        contentFragment.setArguments(getIntent().getExtras());
        // commitNow attaches the fragment before onCreate returns rather than on a later pass of
        // the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, contentFragment).commitNow();
    }

    public Fragment getContentFragment() {
        return contentFragment;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // A true result from BackKeyHandler.dispatch means the fragment took the event and the
        // host stays open; otherwise up closes the host.
        if (contentFragment instanceof BackKeyHandler && BackKeyHandler.dispatch((BackKeyHandler) contentFragment)) {
            return true;
        }
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (contentFragment instanceof BackKeyHandler && BackKeyHandler.dispatch((BackKeyHandler) contentFragment)) {
            return;
        }
        // Same order as up, but a back press the fragment leaves goes to the activity's default
        // handling.
        super.onBackPressed();
    }
}
