/*
 * Adds a wallpaper entry to the settings screen. It registers itself as the click handler for the
 * wallpaper row before the parent binds its own views. A click opens the wallpaper fragment only
 * when a private account exists and is logged in; otherwise it shows a message that depends on
 * which check failed. Every other click is passed to SettingsFragment.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import dialog.DialogHelper;

import android.os.Bundle;
import android.view.View;

import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.wallpaper.WallpaperMainFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

public class MySettingsFragment extends SettingsFragment{
    @Override
    protected void bindViews(View parent) {
        parent.findViewById(R.id.wallpaper_container).setOnClickListener(this);

        super.bindViews(parent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallpaper_container:
                // Two checks in turn. A missing private account and a logged-out account each get
                // their own message.
                if(AccountManager.getInstance().hasPrivateAccount()) {
                    if(AccountManager.getInstance().isLoggedIn(null)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_className", WallpaperMainFragment.class.getName());
                        bundle.putString("Intents:extra_title", getString(R.string.wallpaper_settings_label));
                        FragmentHostActivity.startFragment(getContext(), bundle);
                    } else {
                        DialogHelper.showMessage(getActivity(), getString(R.string.please_login_account));
                    }
                } else {
                    DialogHelper.showMessage(getContext(), getString(R.string.please_regist_private_account));
                }
                break;
            default:
                // Clicks on any other view keep the parent's handling.
                super.onClick(v);
                break;
        }
    }
}
