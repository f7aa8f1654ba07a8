/*
 * Runs the registration screen. The user enters a phone number or email, a password, an SMS code
 * and an optional invite code, and these are checked locally before a register request goes out
 * through GatewayRequestHelper. On success the login dialog opens with request code 1, and
 * onActivityResult handles its result by refreshing user and account data and moving to the home
 * page. onCreate must run before the view callbacks, because it sets up the arguments and the
 * Account that the later steps read.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.ApiResponse;
import app.util.Md5Util;
import app.util.RequestHelper;
import util.EmaiUtils;

import session.UserDataManager;

import data.AccountDataManager;

import app.common.toast.FavorConfigImpl;
import app.common.toast.SmartLinkApplication;

import app.command.GatewayRequestHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import dialog.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends QADKFragment implements View.OnClickListener {
    protected EditText phoneInput, passwordInput, verifyCodeInput;
    protected EditText inviteCodeInput;
    /**
     * Holds the mobile (or email) and hashed password from the latest submit; the async reply and
     * the login dialog intent read them after submitRegister returns.
     */
    protected Account account;
    private View sendCodeButton;
    /**
     * Captured in onCreate and may be null; it supplies an optional prefilled phone number and the
     * type passed to navigateToHome.
     */
    private Bundle arguments;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Request code 1 is the one submitRegister uses when it opens the login dialog after a
        // successful registration.
        switch (requestCode) {
            // 登录对话框的请求码
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    //注册成功，直接登录到主页
                    UserDataManager.getInstance().refreshAfterLogin();
                    UserDataManager.getInstance().clearCache();
                    AccountDataManager.getInstance().reload();
                    // If arguments exist but lack the key, getInt yields 0, so -1 only means no
                    // arguments at all; the version of navigateToHome here ignores the value.
                    navigateToHome(arguments != null ? arguments.getInt("Intents:extra_type") : -1);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // 用户注册
                submitRegister();
                break;
            // 验证码
            case R.id.get_verify_code:
                // Unlike submitRegister, separators are not stripped here, so "138 1234 5678" (13
                // characters) is rejected for a code request but would pass at submit; an email is
                // also rejected here.
                String tel = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(tel) || tel.length() != 11) {
                    SmartLinkApplication.current().showToast(R.string.line_phone_tip);
                    return;
                }

                requestSmsCode(tel);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        account = new Account();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendCodeButton = view.findViewById(R.id.get_verify_code);
        sendCodeButton.setOnClickListener(this);
        view.findViewById(R.id.login_button).setOnClickListener(this);
        phoneInput = view.findViewById(R.id.phone_input);
        // The saved mobile is the default, and a non-empty number passed in the arguments replaces
        // it.
        phoneInput.setText(AccountManager.getInstance().getSavedMobile());
        if (arguments != null) {
            String tel = arguments.getString("Intents:extra_tel");
            if (!TextUtils.isEmpty(tel)) {
                phoneInput.setText(tel);
            }
        }
        // Uses the trimmed length, which is never larger than the text length, so the index stays
        // in range; trailing spaces would leave the cursor before them.
        phoneInput.setSelection(phoneInput.getText().toString().trim().length());

        passwordInput = view.findViewById(R.id.password_input);
        verifyCodeInput = view.findViewById(R.id.verifyCode_input);
        // findViewById returns null when the layout lacks this view, which is why submitRegister
        // null-checks it.
        inviteCodeInput = view.findViewById(R.id.product_code_input);
    }

    /**
     * Each failed check shows a toast and returns before any network call, in the order: account
     * id, password, verify code.
     */
    protected void submitRegister() {
        String tel = phoneInput.getText().toString().trim();
        if (tel.contains("@")) {
            //包含@，认为是邮箱格式。则需要校验邮箱的合法性
            if (!EmaiUtils.isEmail(tel)) {
                SmartLinkApplication.current().showToast(R.string.email_invalid);
                return;
            }
        } else {
            //手机号的合法性校验
            tel = tel.replaceAll("[- +]", "");
            // Example: "138-1234-5678" becomes "13812345678" (11 characters) and passes, while
            // "+86 13812345678" becomes 13 digits and is rejected.
            if (TextUtils.isEmpty(tel) || tel.length() != 11) {
                SmartLinkApplication.current().showToast(R.string.line_phone_tip);
                return;
            }
        }

        // An email address is stored in the mobile field too and sent to the server as "mobile".
        account.mobile = tel;
        String pwd = passwordInput.getText().toString().trim();
        // The password must be at least 6 characters after trimming.
        boolean pwdF = TextUtils.isEmpty(pwd) || !(pwd.length() >= 6);
        if (pwdF) {
            SmartLinkApplication.current().showToast(R.string.enter_correct_pwd);
            return;
        }

        // The server receives the uppercased MD5 digest rather than the typed password, and the
        // same value is later handed to the login dialog.
        account.pwd = Md5Util.md5(pwd).toUpperCase();

        String verifyCode = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            SmartLinkApplication.current().showToast(R.string.input_verify_code);
            return;
        }
        String inviteCode = "";
        if (inviteCodeInput != null) {
            // The invite code is sent untrimmed and as an empty string when the field is missing.
            inviteCode = inviteCodeInput.getText().toString();
        }
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("method", getRegisterMethod());
            JSONObject para = new JSONObject();
            para.put("mobile", account.mobile);
            para.put("pwd", account.pwd);
            para.put("code", verifyCode);
            para.put("invite_code", inviteCode);
            paramsJson.put("para", para);
            FavorConfigImpl.getInstance().prepareRequest(paramsJson, para);
            // Dialog id 10008 is shared with requestSmsCode and dismissed in the callback.
            showDialog(10008);
            GatewayRequestHelper.requestAsync(false, paramsJson, new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse apiResponse) {

                }

                @Override
                public void onComplete(ApiResponse apiResponse) {
                    // The user may have left the register screen before the reply came.
                    if (!isAdded()) {
                        return;
                    }
                    dismissDialog(10008);
                    if (apiResponse.isSuccess()) {
                        // Saving the number means the next time this screen is built,
                        // onViewCreated prefills it through getSavedMobile.
                        AccountManager.getInstance().saveMobile(account.mobile);
                        //让用户重新登录
                        startActivityForResult(AbstractLoginOrUpdateAccountDialog.createIntent(getActivity(), true, account.mobile, account.pwd), 1);
                    } else {
                        // On failure the server's message is shown and the user stays on the form.
                        DialogHelper.show(getContext(), apiResponse.message);
                    }

                }
            });

        } catch (JSONException e) {
            // A JSON error is only logged; no request is sent.
            e.printStackTrace();
        }

    }

    /**
     * 向服务器发送短信验证码
     */
    protected void requestSmsCode(String tel) {
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("method", "xygj.sms.code.send_v2");
            JSONObject para = new JSONObject();
            para.put("mobile", tel);
            // The "register" action ties the SMS code to this flow; the sign name and product come
            // from string resources.
            para.put("action", "register");
            para.put("sms_free_sign_name", getString(R.string.temaplet_name));
            para.put("product", getString(R.string.product_name));
            paramsJson.put("para", para);
            FavorConfigImpl.getInstance().prepareRequest(paramsJson, para);
            showDialog(10008);
            GatewayRequestHelper.requestAsync(false, paramsJson, new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse apiResponse) {

                }

                @Override
                public void onComplete(ApiResponse apiResponse) {
                    dismissDialog(10008);
                    // The server's message is shown for both success and failure.
                    DialogHelper.show(getContext(), apiResponse.message);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses can override this to send the register request under another method name.
     */
    protected String getRegisterMethod() {
        return "xygj.user.register";
    }

    protected void navigateToHome(int type) {
        //跳到主页面
        AbstractHomePageActivity.start(getActivity());
    }
}
