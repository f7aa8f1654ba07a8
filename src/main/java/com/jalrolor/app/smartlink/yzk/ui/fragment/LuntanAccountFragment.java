/*
 * Lets the signed-in user view, create and manage a forum account tied to their app account, then
 * open the forum page. Every server call sends the app account's uid and pwd, shows the dialog
 * with id 10008 and dismisses it in onComplete; onResult updates the Account data and onComplete
 * updates the screen. loadAccount is the hub: it runs when the view is created, after an account
 * is created and after a password change, and it fills the url field that openLuntan depends on.
 * The account and url fields are the state these callbacks share, and updateViews chooses the
 * visible buttons from account.luntanName.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import com.jalrolor.app.smartlink.R;

import base.NoticeDialog;

import app.command.GatewayRequestHelper;

import app.common.toast.SmartLinkApplication;


import app.util.ApiResponse;
import app.util.RequestHelper;

import dialog.DialogHelper;

import account.Account;
import account.AccountManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the create, change-password and open buttons and handles all three clicks itself; the
 * account field starts as the current AccountManager account and may be replaced after a create.
 */
public class LuntanAccountFragment extends QADKFragment implements View.OnClickListener {


    private View createView;
    private View openView;
    private View changePwdView;

    private EditText nameEdit;
    private EditText pwdEdit;

    private Account account;
    /**
     * Forum page address from the last successful load; empty means nothing has been loaded yet,
     * or the server reported no forum account.
     */
    private String url = "";
    /**
     * One-shot request from the fragment arguments; "ACTION_OPEN" opens the forum after the first
     * load, and loadAccount clears it afterwards.
     */
    private String action = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                // Lengths are checked after trimming, so a name must be 3 to 15 characters: "ab"
                // is rejected, "abc" is accepted.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name) || name.length() < 3 || name.length() > 15) {
                    DialogHelper.showMessage(getContext(), getString(R.string.error_luntan_name));
                    return;
                }
                String pwd = pwdEdit.getText().toString().trim();
                // Passwords must be 6 to 20 characters after trimming; the same rule is applied in
                // the change-password and open paths.
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
                    DialogHelper.showMessage(getContext(), getString(R.string.error_luntan_pwd));
                    return;
                }

                createAccount(name, pwd);

                break;

            case R.id.btn_changePwd:
                String newPwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 20) {
                    DialogHelper.showMessage(getContext(), getString(R.string.error_luntan_pwd));
                    return;
                }

                // A new password equal to the locally stored forum password is rejected before any
                // request is sent.
                if (newPwd.equals(account.luntanPwd)) {
                    DialogHelper.showMessage(getContext(), getString(R.string.error_luntan_pwd_isnot_change));
                    return;
                }

                // false selects the change-password path, which shows a toast and reloads instead
                // of opening the forum.
                updatePassword(newPwd, false);
                break;

            case R.id.btn_open:
                openLuntan();
                break;
        }
    }

    /**
     * Without a url there is nothing to open, so the account is reloaded instead; with a url, the
     * password currently in the field is first sent as a password update, and the forum opens only
     * after the server accepts it.
     */
    private void openLuntan() {

        if (TextUtils.isEmpty(url)) {
            loadAccount();
        } else {
            String newPwd = pwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 20) {
                DialogHelper.showMessage(getContext(), getString(R.string.error_luntan_pwd));
                return;
            }
            updatePassword(newPwd, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current account supplies the uid and pwd that every request in this fragment is
        // built from.
        account = AccountManager.getInstance().getCurrentAccount();
        Bundle b = getArguments();
        if (b != null) {
            action = b.getString("LuntanAccountFragment:EXTRA_ACTION", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_luntan_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        changePwdView = view.findViewById(R.id.btn_changePwd);
        changePwdView.setOnClickListener(this);
        createView = view.findViewById(R.id.btn_create);
        createView.setOnClickListener(this);
        openView = view.findViewById(R.id.btn_open);
        openView.setOnClickListener(this);

        nameEdit = (EditText) view.findViewById(R.id.name_edit);
        pwdEdit = (EditText) view.findViewById(R.id.pwd_edit);

        // Both buttons are hidden but keep their space until the first load result lets
        // updateViews pick between create mode and account mode.
        changePwdView.setVisibility(View.INVISIBLE);
        createView.setVisibility(View.INVISIBLE);

        loadAccount();
    }

    private void loadAccount() {
        try {
            // url is cleared before the request, so a failed load leaves openLuntan falling back
            // to reloading rather than opening an outdated page.
            url = "";
            JSONObject queryObject = new JSONObject();
            queryObject.put("uid", account.uid);
            queryObject.put("pwd", account.pwd);
            showDialog(10008);

            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("xygj.luntan.home", queryObject, false), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        // Missing fields default to empty strings, and an empty luntanName later
                        // makes updateViews show create mode.
                        account.luntanName = response.data.optString("luntan_name", "");
                        account.luntanPwd = response.data.optString("luntan_pwd", "");
                        url = response.data.optString("url", "");
                        account.save(SmartLinkApplication.current().getContentResolver(), null);
                    } else if (response.code == -1) {
                        account.luntanName = "";
                        account.luntanPwd = "";
                        url = "";
                        account.save(SmartLinkApplication.current().getContentResolver(), null);
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    dismissDialog(10008);
                    if (response.isSuccess()) {
                        updateViews();

                        // The auto-open runs only after a successful load, so url has been filled
                        // by then.
                        if ("ACTION_OPEN".equalsIgnoreCase(action)) {
                            openLuntan();
                        }
                    } else {
                        if (response.code == -1) {
                            updateViews();
                        } else {
                            DialogHelper.showMessage(getContext(), response.message);
                        }
                    }
                    // Cleared on every completion, success or not, so a later reload never opens
                    // the forum again by itself.
                    action = "";
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createAccount(String name, String pwd) {
        try {
            JSONObject queryObject = new JSONObject();
            queryObject.put("uid", account.uid);
            queryObject.put("pwd", account.pwd);
            queryObject.put("luntan_name", name);
            queryObject.put("luntan_pwd", pwd);
            showDialog(10008);

            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("xygj.luntan.account.create", queryObject, false), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            // The create response is parsed into a full Account and saved; a parse
                            // failure turns the response into a -1 failure with an error message,
                            // so onComplete shows a dialog instead of using a missing result.
                            Account a = Account.fromJson(response.data);
                            AccountManager.getInstance().saveAccount(getContext().getContentResolver(), a);
                            response.result = a;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            response.code = -1;
                            response.message = SmartLinkApplication.current().getErrorMessage(e);
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    dismissDialog(10008);
                    if (response.isSuccess()) {
                        SmartLinkApplication.current().showToast(response.message);

                        // The newly returned Account replaces the field before the reload, so the
                        // reload queries with its credentials.
                        account = (Account) response.result;
                        loadAccount();

                    } else {
                        DialogHelper.showMessage(getContext(), response.message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * account.luntanName decides the mode: a non-empty name means the forum account exists, so the
     * name field is locked and only change-password and open are offered; an empty name shows
     * create mode with the name field editable and cleared.
     */
    private void updateViews() {
        nameEdit.setText(account.luntanName);
        pwdEdit.setText(account.luntanPwd);

        if (!TextUtils.isEmpty(account.luntanName)) {
            changePwdView.setVisibility(View.VISIBLE);
            createView.setVisibility(View.GONE);
            openView.setVisibility(View.VISIBLE);

            nameEdit.setFocusableInTouchMode(false);
            nameEdit.setFocusable(false);
            nameEdit.setOnClickListener(null);
            nameEdit.setEnabled(false);
        } else {
            changePwdView.setVisibility(View.INVISIBLE);
            createView.setVisibility(View.VISIBLE);
            openView.setVisibility(View.GONE);

            nameEdit.setFocusableInTouchMode(true);
            nameEdit.setFocusable(true);
            nameEdit.setText("");
            nameEdit.setEnabled(true);
        }
    }

    /**
     * Sends the stored forum password as the old one together with the new one. With
     * showNoticeDialog true (the open path) a success stores and saves the new password locally,
     * then shows the forum url in a NoticeDialog that cannot be cancelled; with false it shows a
     * toast and reloads, and the reload refreshes luntanPwd from the server.
     */
    private void updatePassword(String newPwd, boolean showNoticeDialog) {
        try {
            JSONObject queryObject = new JSONObject();
            queryObject.put("uid", account.uid);
            queryObject.put("pwd", account.pwd);
            queryObject.put("old_luntan_pwd", account.luntanPwd);
            queryObject.put("new_luntan_pwd", newPwd);
            showDialog(10008);

            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("xygj.luntan.account.pwd.update", queryObject, false), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {

                }

                @Override
                public void onComplete(ApiResponse response) {
                    dismissDialog(10008);
                    if (response.isSuccess()) {
                        if (showNoticeDialog) {
                            account.luntanPwd = newPwd;
                            account.save(SmartLinkApplication.current().getContentResolver(), null);
                            NoticeDialog noticeDialog = new NoticeDialog();
                            noticeDialog.url = url;
                            noticeDialog.title = getString(R.string.luntan_home_title);
                            noticeDialog.cancelable = false;
                            noticeDialog.show(getContext());
                        } else {
                            SmartLinkApplication.current().showToastRes(R.string.luntan_password_change_success);
                            loadAccount();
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
