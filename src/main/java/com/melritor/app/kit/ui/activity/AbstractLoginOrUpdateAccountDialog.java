package com.melritor.app.kit.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

import account.AccountInfo;
import account.AccountManager;
import app.core.MainHandler;
import app.util.ApiResponse;
import app.util.TaskRunner;

/**
 * The login step as a small activity: it sends the account (mobile, MD5 password) to the cloud
 * (buildLoginRequest), lets the app store what the answer carries (handleLoginResponse), keeps
 * the account as the logged-in one and ends with RESULT_OK. A failed login shows the cloud's
 * message and ends with RESULT_CANCELED (the message in extra_message).
 */
public abstract class AbstractLoginOrUpdateAccountDialog extends QADKActionbarActivity {
    public static final String EXTRA_IS_LOGIN = "AbstractLoginOrUpdateAccountDialog:extra_is_login";
    public static final String EXTRA_MOBILE = "AbstractLoginOrUpdateAccountDialog:extra_mobile";
    public static final String EXTRA_PASSWORD = "AbstractLoginOrUpdateAccountDialog:extra_password";
    public static final String EXTRA_EXTRA_PARAMS = "AbstractLoginOrUpdateAccountDialog:extra_params";
    public static final String EXTRA_MESSAGE = "extra_message";
    /** The app's implementation of this dialog (an activity in the manifest). */
    public static String implClassName = "com.jalrolor.app.smartlink.ui.activity.MyLoginOrUpdateAccountDialog";

    protected boolean isLogin;
    protected String mobile;
    protected String password;
    protected Map<String, String> extraParams;
    private TaskRunner.TaskHandle task;

    /** password: the MD5 (upper case) of what the user typed. */
    public static Intent createIntent(Context context, boolean isLogin, String mobile, String password) {
        Intent intent = new Intent();
        intent.setClassName(context, implClassName);
        intent.putExtra(EXTRA_IS_LOGIN, isLogin);
        intent.putExtra(EXTRA_MOBILE, mobile);
        intent.putExtra(EXTRA_PASSWORD, password);
        return intent;
    }

    public static Intent createLoginIntent(Context context, boolean isLogin, String mobile, String password) {
        return createIntent(context, isLogin, mobile, password);
    }

    /** extra: more request parameters as "key=value&key2=value2". */
    public static Intent createLoginIntentWithExtra(Context context, boolean isLogin, String mobile, String password, String extra) {
        return createIntent(context, isLogin, mobile, password).putExtra(EXTRA_EXTRA_PARAMS, extra);
    }

    static Map<String, String> parseParams(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : extra.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /** The login request, sent and answered (runs off the main thread). */
    protected abstract ApiResponse buildLoginRequest();

    /** Stores what a successful answer carries; returns the account to keep. */
    protected abstract AccountInfo handleLoginResponse(ContentResolver resolver, ApiResponse response) throws JSONException;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isLogin = intent.getBooleanExtra(EXTRA_IS_LOGIN, true);
        mobile = intent.getStringExtra(EXTRA_MOBILE);
        password = intent.getStringExtra(EXTRA_PASSWORD);
        extraParams = parseParams(intent.getStringExtra(EXTRA_EXTRA_PARAMS));
        showProgressDialog(getString(com.jalrolor.app.smartlink.R.string.login_in_progressing));
        final ContentResolver resolver = getContentResolver();
        task = TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public Object doInBackground() {
                ApiResponse response = buildLoginRequest();
                if (response.isSuccess()) {
                    try {
                        response.result = handleLoginResponse(resolver, response);
                    } catch (JSONException e) {
                        response.code = -1;
                        response.message = MainHandler.getInstance().getErrorMessage(e);
                    }
                }
                return response;
            }

            @Override
            public void onPostExecute(Object result) {
                onLoginFinished((ApiResponse) result);
            }
        });
    }

    protected void onLoginFinished(ApiResponse response) {
        dismissProgressDialogFragment();
        if (response.isSuccess() && response.result instanceof AccountInfo) {
            AccountManager.getInstance().setUserInfo((AccountInfo) response.result);
            setResult(Activity.RESULT_OK);
        } else {
            MainHandler.getInstance().showToast(response.message);
            setResult(Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_MESSAGE, response.message));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }
}
