/*
 * Replaces the action bar's title with a custom view that holds a centered TextView and keeps that
 * view in sync with both setTitle overloads. While the base class runs onCreate, centerTitleView
 * is still null, so early setTitle calls skip it. onCreate then copies the current title into it.
 */
package com.melritor.app.kit.ui.activity;


import com.melritor.app.kit.R;
import app.util.DebugLog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

public class QADKCenterTitleActivity extends QADKActionbarActivity {
    protected TextView centerTitleView;

    @Override
    protected boolean checkIntent2(Intent intent) {
        return true;
    }

    /**
     * The layout must contain a view with id center_title, and that view must be a TextView for
     * the cast in onCreate.
     */
    protected int getCenterTitleLayout() {
        return R.layout.activity_center_title_base;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(getCenterTitleLayout());

            View centerTitleRoot = actionBar.getCustomView();
            centerTitleView = (TextView) centerTitleRoot.findViewById(R.id.center_title);

            // Re-applies the title that the base onCreate may have set before centerTitleView
            // existed.
            setTitle(getTitle());
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        DebugLog.debugPrint("QADKCenterTitleActivity", "setTitle(int resId) " + getResources().getString(titleId));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int mask = actionBar.getDisplayOptions();
            // only update the centered title while the custom view is shown
            boolean isOn = (mask & ActionBar.DISPLAY_SHOW_CUSTOM) > 0;
            if (centerTitleView != null && isOn) {
                centerTitleView.setText(titleId);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int mask = actionBar.getDisplayOptions();
            boolean isOn = (mask & ActionBar.DISPLAY_SHOW_CUSTOM) > 0;
            if (centerTitleView != null && isOn) {
                centerTitleView.setText(title);
            }
        }
    }
}
