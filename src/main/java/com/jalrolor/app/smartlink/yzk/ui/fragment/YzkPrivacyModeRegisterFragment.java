/*
 * Registers a privacy-mode account that needs only a password. The password is hashed and sent to
 * the gateway; on success the form is swapped for a view showing the returned account id and the
 * plaintext password, which the user can copy. The login button then logs in with the account the
 * server returned.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import account.Account;
import account.AccountManager;

import app.common.toast.SmartLinkApplication;

import app.command.GatewayRequestHelper;


import dialog.DialogHelper;

import app.util.ApiResponse;
import app.util.Md5Util;
import app.util.RequestHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.RegisterFragment;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class YzkPrivacyModeRegisterFragment extends RegisterFragment {

    /**
     * All three views are bound in onViewCreated. resultText shows the credentials and also acts
     * as the copy button.
     */
    private TextView resultText;
    private View formView;
    private View successView;

    private void showSuccessView() {
        formView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.register_submit_btn) {
            submitRegister();
        } else if (id == R.id.login_now_btn) {
            // Uses the account parsed from the registration response, including its hashed
            // password, and opens the login dialog with request code 1.
            AccountManager.getInstance().saveAccountId(account.uid);
            startActivityForResult(AbstractLoginOrUpdateAccountDialog.createIntent(getActivity(), true, account.uid, account.pwd), 1);
        } else if (id == R.id.copy_info) {
            SmartLinkApplication.current().copyToClipboard(resultText.getText().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.jalrolor.app.smartlink.R.layout.yzk_privacy_mode_register_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds only the views this layout uses.
        passwordInput = (EditText) view.findViewById(com.jalrolor.app.smartlink.R.id.register_password_input);
        view.findViewById(com.jalrolor.app.smartlink.R.id.register_submit_btn).setOnClickListener(this);
        view.findViewById(com.jalrolor.app.smartlink.R.id.login_now_btn).setOnClickListener(this);
        resultText = (TextView) view.findViewById(R.id.copy_info);
        resultText.setOnClickListener(this);
        formView = view.findViewById(R.id.register_form);
        successView = view.findViewById(R.id.register_success);
    }

    @Override
    protected void submitRegister() {
        final String password = passwordInput.getText().toString().trim();
        // The trimmed password must have at least 6 characters, so "abc12" is rejected.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            SmartLinkApplication.current().showToast(R.string.okit_hint_input_password);
            return;
        }
        // Only the upper-case MD5 hex goes into account.pwd and the request. The plaintext stays
        // in password for display.
        account.pwd = Md5Util.md5(password).toUpperCase();

        final JSONObject data = new JSONObject();
        try {
            data.put("pwd", account.pwd);
            showProgress("");
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("app.user.register.privacymode", data), new RequestHelper.RequestCallback() {

                @Override
                public void onResult(ApiResponse response) {
                }

                @Override
                public void onComplete(ApiResponse response) {

                    // The progress dialog is dismissed before the result is checked. On success,
                    // account is replaced by the server's account. If parsing fails, only a stack
                    // trace is printed. On failure, the server message is shown.
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        try {
                            account = Account.fromJson(response.data);
                            String accountPrefix = getString(R.string.login_have_init_credentials_account, account.uid);
                            String passwordPrefix = getString(R.string.login_have_init_credentials_password, password);
                            resultText.setText(accountPrefix + '\n' + passwordPrefix);
                            showSuccessView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogHelper.showMessage(getContext(), response.message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
