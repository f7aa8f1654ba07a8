/*
 * A phone-number registration screen. The verification-code button validates the number by
 * language: English uses PhoneUtil.isValidPhone, and other languages require at least 11
 * characters. The submit button registers, and the invite-code field is hidden in English.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.permission.LanguageManager;

import app.common.toast.SmartLinkApplication;

import app.util.PhoneUtil;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.RegisterFragment;

/**
 * 注册界面
 */
public class YzkRegisterFragment extends RegisterFragment {

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.get_verify_code) {
            String phone = phoneInput.getText().toString().trim();
            if (LanguageManager.getInstance().isEnglish()) {
                if (PhoneUtil.isValidPhone(phone)) {
                    requestSmsCode(phone);
                } else {
                    SmartLinkApplication.current().showToast(R.string.tips_phone_invalid_for_new_rule);
                }
            } else {
                // Only length is checked here, so "1381234567" (10 characters) is rejected while
                // any 11-character string passes.
                if (TextUtils.isEmpty(phone) || phone.length() < 11) {
                    SmartLinkApplication.current().showToast(R.string.okit_hint_input_correct_phone);
                    return;
                }
                requestSmsCode(phone);
            }
        } else if (id == R.id.login_button) {
            submitRegister();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (LanguageManager.getInstance().isEnglish()) {
            // In English the invite code is hidden and its value is not entered.
            inviteCodeInput.setVisibility(View.GONE);
        }
    }
}
