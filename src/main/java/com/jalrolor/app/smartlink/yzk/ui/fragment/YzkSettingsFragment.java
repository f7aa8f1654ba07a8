/*
 * Extends the shared settings screen with extra menu entries. bindViews registers this fragment as
 * the click listener for them and sets their starting visibility. handleMenuClick then dispatches
 * by view id, mostly by starting FragmentHostActivity with a fragment class name and title, and
 * gates most entries on the login state. A long press on the logo opens a code input dialog.
 * onAccountChanged later shows or hides the factory tools entry depending on the account type.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.permission.LanguageManager;

import app.util.DebugLog;

import dialog.DialogHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.hxd.developmentkit.HxdDevelopmentKitFragment;
import com.jalrolor.app.smartlink.iclick.GetUserDeviceCodeHelpListFragment;
import com.jalrolor.app.smartlink.kt.MultiAccountManagerFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.jalrolor.app.smartlink.ui.fragment.LoginFragment;
import com.jalrolor.app.smartlink.ui.fragment.SettingsFragment;
import com.jalrolor.app.smartlink.ui.fragment.WifiDeviceControllerUdpConfigFragment;
import com.jalrolor.app.smartlink.ui.fragment.wallpaper.WallpaperMainFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.FactoryToolsFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.smallgame.RollGameFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKMultiLanguageSettingFragment;

import account.AccountInfo;

public class YzkSettingsFragment extends SettingsFragment {

    private TextView accountView;
    private QADKInputDialogFragment activateCodeInputDialog;
    private View debugEntryView;
    /**
     * Passes the extras through unchanged as the fragment arguments.
     */
    public static YzkSettingsFragment newInstance(Bundle extras) {
        YzkSettingsFragment fragment = new YzkSettingsFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yzk_fragment_settings_menu, container, false);
    }

    @Override
    public void onAccountChanged(AccountInfo accountInfo) {
        super.onAccountChanged(accountInfo);
        if (accountInfo != null) {
            if(accountInfo instanceof Account) {
                Account account = (Account) accountInfo;
                debugEntryView.setVisibility(account.type == 2 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        view.findViewById(R.id.wallpaper).setOnClickListener(this);
        view.findViewById(R.id.room).setOnClickListener(this);
        view.findViewById(R.id.developer_kit_menu).setOnClickListener(this);
        view.findViewById(R.id.lutan_manager_menu).setOnClickListener(this);
        view.findViewById(R.id.factory_tools).setOnClickListener(this);
        View languageMenuView = view.findViewById(R.id.multi_language_settings_menu);
        // The language menu is forced visible here whatever the layout default is.
        languageMenuView.setVisibility(View.VISIBLE);
        languageMenuView.setOnClickListener(this);

        accountView = (TextView) view.findViewById(R.id.nicheng);
        view.findViewById(R.id.logo_left).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is created once on the first long press and then reused, so the
                // listener is registered only once.
                if (activateCodeInputDialog == null) {
                    activateCodeInputDialog = new QADKInputDialogFragment();
                    activateCodeInputDialog.setCancelOptions(false, true);
                    activateCodeInputDialog.setTitle(getString(R.string.input_activate_code_text));
                    activateCodeInputDialog.setAllowEmpty(false);
                    activateCodeInputDialog.setOnConfirmListener(new QADKInputDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(String inputText, boolean isManualCancel) {
                            // Only two exact codes do anything, and any other text is ignored.
                            // "95599" flips hiddenView between GONE and VISIBLE, where an
                            // INVISIBLE view also becomes GONE. "95598" opens the roll game
                            // screen.
                            if (!TextUtils.isEmpty(inputText)) {

                                if ("95599".equals(inputText)) {
                                    if (hiddenView != null) {
                                        hiddenView.setVisibility(hiddenView.getVisibility() == View.GONE?View.VISIBLE:View.GONE);
                                    }
                                } else if ("95598".equals(inputText)) {
                                    //小游戏
                                    Bundle bundle = new Bundle();
                                    bundle.putString("extra_className", RollGameFragment.class.getName());
                                    bundle.putString("Intents:extra_title", getString(R.string.smallgame_roll_title));
                                    FragmentHostActivity.start(getActivity(), bundle);
                                }
                            }
                        }
                    });
                }
                activateCodeInputDialog.show2(getChildFragmentManager(), "YzkSettingsFragment:commandCodeInputDialogFragment");

                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
        // This is the same factory_tools view that was just given a click listener. It starts
        // hidden until onAccountChanged reveals it.
        debugEntryView = view.findViewById(R.id.factory_tools);
        debugEntryView.setVisibility(View.GONE);

        Account user = AccountManager.getInstance().getAccount();
        View v = view.findViewById(R.id.help_center);
        v.setOnClickListener(this);
        v.setVisibility(View.GONE);
        // The help center entry appears only for a logged-in account whose privileges include the
        // code_handler entry.
        if (user != null && user.privileges.contains("code_handler")) {
            v.setVisibility(View.VISIBLE);
        }
        TextView textView = accountView;
        if (textView != null) {
            textView.setVisibility(AccountManager.getInstance().isLogin() ? View.VISIBLE : View.GONE);
        }
        // Reuses the parameter for the bill entry, which keeps its click listener but always
        // starts hidden here.
        view = view.findViewById(R.id.user_bill);
        view.setOnClickListener(this);
        view.setVisibility(View.GONE);
    }

    @Override
    protected void onLogoutFinished() {
        DebugLog.debugPrint("YzkSettingsFragment", "onExitSuccess setQueryAccountObject null");
        // The cached account is cleared before login opens again, and this fragment's arguments
        // are passed to the login screen.
        MultiAccountManagerFragment.MultiAccountInfo.Companion.setCachedAccount(null);
        LoginFragment.start(getActivity(), getArguments());
    }

    @Override
    protected void handleMenuClick(int menuId) {
        if (menuId == R.id.wallpaper) {
            // Wallpaper needs two checks. Without a login it shows the login prompt, and when
            // isLogin is true but isLoggedIn is false it shows the user info uploading dialog
            // instead.
            if (AccountManager.getInstance().isLogin()) {
                boolean result = AccountManager.getInstance().isLoggedIn();
                if (result) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_className", WallpaperMainFragment.class.getName());
                    bundle.putString("Intents:extra_title", getString(R.string.wallpaper_setting));
                    FragmentHostActivity.start(getContext(), bundle);
                } else {
                    DialogHelper.show(getActivity(), getString(R.string.user_info_uploading_text));
                }
            } else {
                DialogHelper.show(getContext(), getString(R.string.menu_manage_login_text));
            }

        } else if (menuId == R.id.room) {
            if (AccountManager.getInstance().isLogin()) {
                // The room chooser opens only when checkHome returns true. Otherwise nothing
                // further happens here.
                boolean result = HomeManagerFragment.checkHome(getContext(), true);
                if (result) {
                    RoomChooseFragment.launch(getContext(), new Bundle());
                }
            } else {
                DialogHelper.show(getContext(), getString(R.string.menu_manage_login_text));
            }
        } else if (menuId == R.id.developer_kit_menu) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_className", HxdDevelopmentKitFragment.class.getName());
            bundle.putString("Intents:extra_title", getString(R.string.menu_developer_text));
            FragmentHostActivity.start(getContext(), bundle);
        } else if (menuId == R.id.lutan_manager_menu) {
            if (AccountManager.getInstance().isLogin()) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_className", LuntanAccountFragment.class.getName());
                bundle.putString("Intents:extra_title", getString(R.string.menu_forum_settings_text2));
                FragmentHostActivity.start(getContext(), bundle);
            } else {
                DialogHelper.show(getContext(), getString(R.string.menu_manage_login_text));
            }
        } else if (menuId == R.id.factory_tools) {
            FactoryToolsFragment.start(getContext());
        } else if (menuId == R.id.account_layout) {
            if (AccountManager.getInstance().isLogin()) {
                // A logged-in user picks an account photo, passing 2 as the request argument.
                // Otherwise login opens with no arguments, unlike the null-free arguments passed
                // in onLogoutFinished.
                choosePhoto(getActivity(), 2);
            } else {
                LoginFragment.start(getActivity(), null);
            }
        } else if (menuId == R.id.multi_language_settings_menu) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_className", QADKMultiLanguageSettingFragment.class.getName());
            bundle.putString("Intents:extra_title", getString(R.string.setting_language_text));
            FragmentHostActivity.start(getContext(), bundle);
        } else if (menuId == R.id.help_center) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_className", GetUserDeviceCodeHelpListFragment.class.getName());
            bundle.putString("Intents:extra_title", getString(R.string.help_center));
            FragmentHostActivity.start(getContext(), bundle);
        } else if (menuId == R.id.custom_menu) {
            // Custom settings check only isLoggedIn, not isLogin, and show the uploading dialog
            // when it is false.
            boolean result = AccountManager.getInstance().isLoggedIn();
            if (result) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_className", WifiDeviceControllerUdpConfigFragment.class.getName());
                bundle.putString("Intents:extra_title", getString(R.string.setting_custom_text));
                FragmentHostActivity.start(getActivity(), bundle);
            } else {
                DialogHelper.show(getActivity(), getString(R.string.user_info_uploading_text));
            }
        } else if (menuId == R.id.user_bill) {
            if (AccountManager.getInstance().isLogin()) {
                AccountInfo accountInfo = AccountManager.getInstance().getAccount();
                // The page address is built from the account's uid and pwd and the language
                // display name as query parameters, then opened in the in-app browser with an
                // empty title.
                String authId = accountInfo.uid;
                String authKey = accountInfo.pwd;
                String siteName = LanguageManager.getInstance().getDisplayName();
                String url = "https://www.portal.example/package/mypackage.html?uid=" + authId +
                        "&pwd=" + authKey + "&lang="+siteName;
                QADKBrowserFragment.startFragmentForUrl(getContext(), url, "");
            } else {
                DialogHelper.show(getContext(), getString(R.string.menu_manage_login_text));
            }
        } else {
            // Any id not matched above is left to the base settings fragment.
            super.handleMenuClick(menuId);
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
