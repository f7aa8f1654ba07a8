package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.SupportDownloadSingleTouchImageViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountInfo;
import account.AccountManager;
import app.address.DeviceBase;
import app.command.GatewayRequestHelper;
import app.device.command.DeviceControllerObject;
import app.device.command.KeyValueItem;
import app.device.edit.ICLICKAddDeviceHelper;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

/**
 * What a scanned remote share code (yzk://remote/device/share/CODE) names: the shared remote's
 * picture, and an "add" menu that opens the add screen for a copy of the shared remote. The scan
 * screen puts the scanned item into pendingItem (key = the scanned text, value = the share code)
 * before it starts this screen (action PACKAGE.intent.action.DeviceShareCodeResultViewUrlImage).
 * The shared remote is asked from the cloud with "app.cloudcode.device.share.query" (uid, pwd,
 * share_code), which answers with the remote as a device record.
 */
public class DeviceShareCodeResultImageViewActivity extends SupportDownloadSingleTouchImageViewActivity {
    private static final String TAG = "DeviceShareCodeResultImageViewActivity";

    /** The scanned share item, handed over by the scan screen; taken (and cleared) by onCreate. */
    public static KeyValueItem pendingItem;

    private static final String STATE_SHARE_KEY = "share_key";
    private static final String STATE_SHARE_CODE = "share_code";

    private KeyValueItem shareItem;
    private String shareKey;
    private String shareCode;
    private DeviceControllerObject sharedDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        shareItem = pendingItem;
        pendingItem = null;
        if (shareItem != null) {
            shareKey = shareItem.key;
            shareCode = shareItem.value;
        } else if (savedInstanceState != null) {
            shareKey = savedInstanceState.getString(STATE_SHARE_KEY);
            shareCode = savedInstanceState.getString(STATE_SHARE_CODE);
        }
        // The base screen closes without a uri: the scanned text stands for the picture until the
        // shared remote's own picture is known.
        if (shareKey != null && TextUtils.isEmpty(getIntent().getStringExtra("uri"))) {
            getIntent().putExtra("uri", shareKey);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_SHARE_KEY, shareKey);
        outState.putString(STATE_SHARE_CODE, shareCode);
    }

    @Override
    protected void loadImage(String uri) {
        if (shareKey == null || !uri.equals(shareKey)) {
            super.loadImage(uri);
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject data = new JSONObject();
            data.put("uid", accountInfo.uid);
            data.put("pwd", accountInfo.pwd);
            data.put("share_code", shareCode);
            GatewayRequestHelper.requestAsync(false,
                    app.permission.GatewayRequestHelper.buildRequestChecked("app.cloudcode.device.share.query", data, false),
                    new RequestHelper.RequestCallback() {
                        @Override
                        public void onResult(ApiResponse response) {
                            if (response.isSuccess()) {
                                response.result = DeviceBase.parse(DeviceControllerObject.class, response.body);
                            }
                        }

                        @Override
                        public void onComplete(ApiResponse response) {
                            if (isFinishing()) {
                                return;
                            }
                            if (!response.isSuccess() || !(response.result instanceof DeviceControllerObject)) {
                                progressView.setVisibility(View.GONE);
                                failAndFinish(response.message, false);
                                return;
                            }
                            sharedDevice = (DeviceControllerObject) response.result;
                            DebugLog.debugPrint(TAG, "shared device " + sharedDevice.getDisplayName());
                            invalidateOptionsMenu();
                            if (TextUtils.isEmpty(sharedDevice.deviceImage)) {
                                progressView.setVisibility(View.GONE);
                            } else {
                                DeviceShareCodeResultImageViewActivity.super.loadImage(sharedDevice.deviceImage);
                            }
                        }
                    });
        } catch (JSONException e) {
            progressView.setVisibility(View.GONE);
            failAndFinish(e.getMessage(), false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (sharedDevice != null) {
            menu.add(0, R.id.menu_add, 0, R.string.menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add && sharedDevice != null) {
            ICLICKAddDeviceHelper.addDeviceWithEmptyLabel(this, sharedDevice);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
