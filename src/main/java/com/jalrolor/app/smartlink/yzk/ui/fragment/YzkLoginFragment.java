/*
 * A login screen that adds account registration and a privacy-mode login to the base login flow.
 * onClick records which mode started the login in launchMode. onLoginSuccess stores that mode in
 * the first-launch preferences and then opens home, except for accounts with flag 1, which go to
 * factory tools instead. onViewCreated shows the register button for English and the privacy-mode
 * button for Chinese, and for Chinese it also pops up the privacy agreement until the user accepts
 * it.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import account.Account;
import account.AccountManager;

import app.common.toast.SmartLinkApplication;

import app.core.MainHandler;

import app.util.DeviceInfo;

import app.launch.LaunchHomeHelper;

import app.permission.LanguageManager;

import app.util.PreferenceHelper;
import app.util.SessionManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.LoginFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.FactoryToolsFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.PrivacyAgreementPopWindowFragment;

/**
 * 登录界面
 */
public class YzkLoginFragment extends LoginFragment {

    /**
     * 0 for a normal login and 1 for privacy mode. onLoginSuccess saves it under
     * LaunchHomeHelper_key_launch_mode.
     */
    private int launchMode = 0;
    
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.register_now_btn) {
            // Registering and privacy-mode login both require the agreement checkbox.
            if (!isAgreementChecked()) {
                SmartLinkApplication.current().showToast(R.string.okit_please_read_and_check_agreement);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("extra_className", YzkPrivacyModeRegisterFragment.class.getName());
            bundle.putBoolean("extra_showActionBar", true);
            bundle.putString("Intents:extra_title", getString(R.string.okit_register_privacy_mode));
            FragmentHostActivity.start(getActivity(), bundle);
        } else if (view.getId() == R.id.login_privacy_mode_btn) {
            if (!isAgreementChecked()) {
                SmartLinkApplication.current().showToast(R.string.okit_please_read_and_check_agreement);
                return;
            }
            // Privacy mode also needs a ready network, and it refuses to run on an emulator.
            // MainHandler is started before the emulator check.
            if (!SessionManager.getInstance().isNetworkReady()) {
                SmartLinkApplication.current().createDialog(getActivity()).show();
                return;
            }
            MainHandler.ensureStarted();
            if (DeviceInfo.isEmulator()) {
                SmartLinkApplication.current().showToast("APP无法在模拟器上使用");
                return;
            }
            // Set before login() so onLoginSuccess stores mode 1.
            launchMode = 1;
            login();
        } else if (view.getId() == R.id.login_now_btn) {
            // Reset to 0 because an earlier privacy-mode attempt may have left it at 1.
            launchMode = 0;
            super.onClick(view);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View registerBtn = view.findViewById(R.id.register_now_btn);
        registerBtn.setOnClickListener(this);
        // The register button is made visible only in English; otherwise it keeps its layout
        // visibility.
        if (LanguageManager.getInstance().isEnglish()) {
            registerBtn.setVisibility(View.VISIBLE);
        }

        View loginPrivacyMode = view.findViewById(R.id.login_privacy_mode_btn);
        // The layout may lack this button, hence the null check.
        if (loginPrivacyMode != null) {
            loginPrivacyMode.setOnClickListener(this);
            if (LanguageManager.getInstance().isSimplifiedChinese() || LanguageManager.getInstance().isTraditionalChinese()) {
                loginPrivacyMode.setVisibility(View.VISIBLE);
            }
        }
        if (LanguageManager.getInstance().isSimplifiedChinese() || LanguageManager.getInstance().isTraditionalChinese()) {
            // The popup appears on each view creation while the flag is set. Only onPositiveClick
            // clears it, so closing or declining shows the popup again next time.
            if (PreferenceHelper.getInstance().isNeedPrivacyPopup()) {
                PrivacyAgreementPopWindowFragment fragment = new PrivacyAgreementPopWindowFragment();
                fragment.setType(0);
                fragment.setListener(new PrivacyAgreementPopWindowFragment.PrivacyAgreementListener() {
                    @Override
                    public void onNegativeClick() {
                        
                    }
                    
                    @Override
                    public void onPositiveClick() {
                        PreferenceHelper.getInstance().setNeedPrivacyPopup(false);
                    }
                    
                    @Override
                    public void onLinkClick(int linkIndex) {
                        openAgreement();
                    }
                    
                    @Override
                    public void onCloseClick() {
                        
                    }
                });
                fragment.show2(getChildFragmentManager(), "YzkLoginFragment:PrivacyAgreementPopWindowFragment");
            }
        }
    }

    @Override
    protected void openRegister() {
        // Trims the phone input and strips inner spaces, so "139 1234 5678" becomes "13912345678".
        // The result is passed on only if it is non-empty.
        String tel = telInput.getText().toString().trim().replaceAll(" ","");
        Bundle bundle = new Bundle();
        // The base fragment's arguments are copied first, so the register screen sees them too.
        if (arguments != null) {
            bundle.putAll(arguments);
        }
        if (!TextUtils.isEmpty(tel)) {
            bundle.putString("Intents:extra_tel", tel);
        }
        bundle.putString("extra_className", YzkRegisterFragment.class.getName());
        bundle.putBoolean("extra_showActionBar", true);
        bundle.putBoolean("extra_HomeAsUpEnabled", true);
        bundle.putString("Intents:extra_title", getString(R.string.okit_register_account));
        FragmentHostActivity.start(getActivity(), bundle);
    }

    @Override
    protected void onLoginSuccess(int resultCode) {
        final Account account = AccountManager.getInstance().getCurrentAccount();
        // An account with flag 1 skips home and opens factory tools.
        if (Account.hasFlag(account, 1)) {
            FactoryToolsFragment.launch(getContext());
            getActivity().finish();
            return;
        }
        // commit() writes synchronously, so the mode is stored before home is launched.
        PreferenceHelper.getInstance().firstLaunchPrefs.edit().putInt("LaunchHomeHelper_key_launch_mode", launchMode).commit();
        LaunchHomeHelper.instance.launchHome(getContext(), null);
    }
}
