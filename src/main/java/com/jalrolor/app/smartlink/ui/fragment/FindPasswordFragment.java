/*
 * Password reset screen: the user enters a phone number or email, requests a verification code,
 * then submits a new password with that code. Both paths validate the account text the same way
 * and build a JSON request with a method name and a "para" object. They add common parameters
 * through FavorConfigImpl, show progress dialog 10008 and send with
 * GatewayRequestHelper.requestAsync. After a successful reset the activity finishes and the
 * account is saved as the last one used, which later prefills the phone field.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import util.EmaiUtils;
import app.util.Md5Util;
import app.util.ApiResponse;
import app.util.RequestHelper;

import app.common.toast.FavorConfigImpl;
import app.common.toast.SmartLinkApplication;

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
import com.melritor.app.kit.ui.fragment.QADKFragment;

import app.command.GatewayRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.DialogHelper;

public class FindPasswordFragment extends QADKFragment implements View.OnClickListener {


    private View sendCodeButton;

    protected EditText phoneEdit;
    protected EditText passwordEdit;

    /**
     * Holds the validated account name and hashed password for the reset; created in onCreate and
     * read again by the asynchronous onResult.
     */
    protected Account resetData;



    protected EditText codeEdit;
  
    /**
     * Captured in onCreate and read in onViewCreated to prefill the phone field.
     */
    private Bundle arguments;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK sends the user to the home page; other request codes go to
        // the base class.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                AbstractHomePageActivity.startHomePage(getActivity());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_send_code: {
                String tel = phoneEdit.getText().toString().trim();
                // Empty input is ignored without a toast.
                if (TextUtils.isEmpty(tel)) {
                    return ;
                }
                // Text containing "@" is treated as an email and must pass EmaiUtils.isEmail;
                // anything else is handled as a phone number.
                if (tel.contains("@")) {
                    if (!EmaiUtils.isEmail(tel)) {
                        SmartLinkApplication.current().showToast(R.string.toast_hint_error_phone_email_address);
                        return ;
                    }
                } else {
                    // As in submitPasswordReset, dashes, spaces and plus signs are stripped before
                    // the length check, so the same number is sent for the code and the reset.
                    tel = tel.replaceAll("[- +]", "");
                    // Example: "+86 138-0000-0000" becomes "8613800000000", 13 characters, which
                    // passes, while "138 0000" becomes 7 characters and shows the phone error.
                    if (tel.length() < 11) {
                        SmartLinkApplication.current().showToast(R.string.toast_hint_error_phone);
                        return ;
                    }
                }
                sendSmsCode(tel);
                break;
            }
            case R.id.action_submit: {
                submitPasswordReset();
                break;
            }
        }
    }

    protected void submitPasswordReset() {
        String tel = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            return ;
        }
        if (tel.contains("@")) {
            if (!EmaiUtils.isEmail(tel)) {
                SmartLinkApplication.current().showToast(R.string.toast_hint_error_phone_email_address);
                return ;
            }
        } else {
            tel = tel.replaceAll("[- +]", "");
            if (tel.length() < 11) {
                SmartLinkApplication.current().showToast(R.string.toast_hint_error_phone);
                return ;
            }
        }
        // Set before the password and code checks, so a later failed check leaves this field
        // updated but sends nothing.
        resetData.name = tel;

        String psw = passwordEdit.getText().toString().trim();
        // The trimmed password needs at least 6 characters.
        if (TextUtils.isEmpty(psw) || psw.length() < 6) {
            SmartLinkApplication.current().showToast(R.string.toast_hint_error_password);
            return ;
        }

        // Only the upper-cased MD5 result is kept in resetData and sent as "pwd", not the typed
        // text.
        psw = Md5Util.md5(psw).toUpperCase();
        resetData.pwd = psw;

        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            SmartLinkApplication.current().showToast(R.string.toast_msg_error_code_empty);
            return ;
        }

        //提交修改密码
        try {
            JSONObject mainObj = new JSONObject();
            mainObj.put("method", "xygj.user.reset_password");
            JSONObject para = new JSONObject();
            para.put("mobile", resetData.name);
            para.put("pwd", resetData.pwd);
            para.put("code", code);
            mainObj.put("para", para);

            // Adds shared request fields to both the main object and the para object before
            // sending.
            FavorConfigImpl.getInstance().addCommonParams(mainObj, para);
            // Dismissed in onComplete, so each request pairs one show with one dismiss of dialog
            // 10008.
            showDialog(10008);
            GatewayRequestHelper.requestAsync(false, mainObj, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    dismissDialog(10008);
                    // On success the hosting activity is closed, if the fragment is still
                    // attached, and the server message is shown as a toast. On failure the message
                    // appears in a dialog and the user stays on the screen.
                    if (response.isSuccess()) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        SmartLinkApplication.current().showToastMessage(response.message);
                    } else {
                        DialogHelper.showMessage(getContext(), response.message);

                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        // Saved only on success, so getLastAccount returns the reset account the
                        // next time onViewCreated prefills the field.
                        AccountManager.getInstance().setLastAccount(resetData.name);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

  

    protected void sendSmsCode(String mobile) {
        JSONObject mainObj = null;
        try {
            mainObj = new JSONObject();
            mainObj.put("method", "xygj.sms.code.send_v2");
            JSONObject para = new JSONObject();
            para.put("mobile", mobile);
            // Marks the code as one for a password reset; the SMS signature name and product id
            // come from string resources.
            para.put("action", "reset_password");
            para.put("sms_free_sign_name", getString(R.string.sms_free_sign_name));
            para.put("product", getString(R.string.product_id));
            mainObj.put("para", para);
            FavorConfigImpl.getInstance().addCommonParams(mainObj, para);

            // Shown only after the JSON is built, so a JSONException never leaves the progress
            // dialog open.
            showDialog(10008);
            GatewayRequestHelper.requestAsync(false, mainObj, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    dismissDialog(10008);
                    // The server message is shown whether the send worked or not; onResult does
                    // nothing for this request.
                    DialogHelper.showMessage(getContext(), response.message);
                }

                @Override
                public void onResult(ApiResponse response) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        resetData = new Account();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendCodeButton = view.findViewById(R.id.action_send_code);
        sendCodeButton.setOnClickListener(this);

        view.findViewById(R.id.action_submit).setOnClickListener(this);
        phoneEdit = view.findViewById(R.id.passwordReset_tel);
        // The last account fills the field first and is replaced by a non-empty
        // "Intents:extra_tel" argument.
        phoneEdit.setText(AccountManager.getInstance().getLastAccount());
        if (arguments != null) {
            String telNumberParams = arguments.getString("Intents:extra_tel");
            if (!TextUtils.isEmpty(telNumberParams)) {
                phoneEdit.setText(telNumberParams);
            }
        }
        // Puts the cursor at the end; the trimmed length never exceeds the text length, so the
        // index stays in range.
        phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
        passwordEdit = view.findViewById(R.id.passwordReset_password);


        codeEdit = (EditText) view.findViewById(R.id.passwordReset_code);

    }
}
