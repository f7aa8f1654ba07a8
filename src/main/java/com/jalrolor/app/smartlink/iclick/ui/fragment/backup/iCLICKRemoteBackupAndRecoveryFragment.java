/*
 * Embeds a web page in a JS bridge browser, gives it the iCLICK remote's configuration for backup,
 * and restores a backup the page picks. A getDeviceInfo request from the page waits for the remote
 * connection if needed, then sends query 0x24; that reply, even when the command is undefined,
 * triggers query 0x1a, and both payloads go back to the page as one success response. A
 * recoveryData message fetches the backup by id and passes the result to the restore helper.
 * bridgeParams keeps the last bridge key, and every reply uses it as the JS callback name. The BLE
 * service is bound in onCreate and unbound in onDestroy.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment.backup;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import app.util.ApiResponse;
import app.util.DebugLog;

import app.permission.LanguageManager;

import app.common.toast.SmartLinkApplication;

import app.command.BackupRestoreHelper;

import app.device.command.CommandList;

import bridge.BridgeMessage;

import iclick.remote.ICLickRemoteHelper;

import account.AccountInfo;

import account.AccountManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKSimpleConfigFragment;
import com.melritor.app.kit.ui.fragment.JsBridgeBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * iCLICK系列遥控器参与软件的备份与还原功能，读取遥控器的自身配置并交给网页处理。
 */
public class iCLICKRemoteBackupAndRecoveryFragment extends iCLICKSimpleConfigFragment {
    private JsBridgeBrowserFragment browser;
    /**
     * Holds the last key and value received from the page; the key is reused as the callback name
     * for every asynchronous reply.
     */
    private JsBridgeBrowserFragment.StringPair bridgeParams = new JsBridgeBrowserFragment.StringPair();
    /**
     * Payload of the 0x24 reply after its "36;" prefix, or empty when the remote has no such data.
     */
    private String configParams = "";
    /**
     * Payload of the 0x1a reply after its type prefix and first field, or empty when the command
     * is undefined.
     */
    private String preferencesParams = "";

    /**
     * Non-empty while a getDeviceInfo request waits for the remote connection;
     * onConnectionEstablished consumes it.
     */
    private String pendingRequestKey = "";




    /**
     * Produces {"code","msg","data"}; replySuccess uses code 1 with data, replyWithCode puts its
     * text in msg and leaves data empty.
     */
    private String buildResponseJson(int code, String msg, String data) throws JSONException {
        JSONObject jsCallback = new JSONObject();
        jsCallback.put("code", code);
        jsCallback.put("msg", msg);
        jsCallback.put("data", data);
        return jsCallback.toString();
    }

    /**
     * Always returns an empty string; the real answer reaches the page later through callJsFunc2.
     * If the remote is not ready, the pending key stays set so onConnectionEstablished can send
     * the command, and other keys are only recorded.
     */
    private String onBridgeCall(String key, String value) {
        bridgeParams.key = key;
        bridgeParams.value = value;

        if ("getDeviceInfo".equalsIgnoreCase(key)) {
            pendingRequestKey = bridgeParams.key;

            if (ensureRemoteReady()) {
                pendingRequestKey = "";
                sendBackupCommand();
            }
        }
        return "";
    }

    private String handleRecoveryMessage(String key, String value) {
        // The value should be JSON with a pid; if parsing or the pid lookup fails, the raw value
        // is used as the backup id. The reply is "ok" for recoveryData and "fail" for any other
        // key.
        if ("recoveryData".equals(key)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                String uuid = jsonObject.getString("pid");

                prepareRecoveryDataFlow(uuid);
            } catch (JSONException e) {
                e.printStackTrace();
                prepareRecoveryDataFlow(value);
            }
            return "ok";
        }
        return "fail";
    }

    private void onRecoveryResult(ApiResponse response) {
        hideLoading();
        if (response.isSuccess()) {
            BackupRestoreHelper.restorePelriRoOrIclick(getActivity(), response);
        } else {
            SmartLinkApplication.current().showMessageDialog(getActivity(), response.message);
        }
    }

    /**
     * Builds the 0x24 query that expects a reply and sends it after a 300 ms delay, skipping it if
     * the fragment has been detached by then; a failed send shows a timeout message and replies
     * code 0 to the page.
     */
    private void sendBackupCommand() {
        final CommandList.Command command = ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_id_query_iclick_inner_device, 0x24, "");
        command.isSetCommand = false;
        command.expectsReply = true;
        SmartLinkApplication.current().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (!sendCommand(command)) {
                    String errorMessage = getString(R.string.command_response_timeout);
                    SmartLinkApplication.current().showMessage(errorMessage);
                    replyWithCode(bridgeParams.key, 0, errorMessage);
                } else {
                    showProgress("");
                }
            }
        }, 300);
    }

    /**
     * 发送读取主遥控器的按键配置信息
     */
    private void sendQueryPreferencesCommand2() {
        DebugLog.debugPrint("iCLICKRemoteBackupAndRecoveryFragment", "sendQueryPreferencesCommand()");
        CommandList.Command command = ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_id_get_device_info, 0x1a, "");
        command.isSetCommand = false;
        command.expectsReply = true;

        // Unlike the 0x24 query, this one is sent at once, from inside the 0x24 reply handling.
        if (!sendCommand(command)) {
            String
            //错误的超时信息
            errorMessage = getString(R.string.ota_device_info_timeout);
            SmartLinkApplication.current().showMessage(errorMessage);
            replyWithCode(bridgeParams.key, 0, errorMessage);
        } else {
            showProgress("");
        }
    }

    protected void replySuccess(String url, String value) {
        try {
            browser.callJsFunc2(url, buildResponseJson(1, "", value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    protected void replyWithCode(String url, int code, String value) {
        try {
            browser.callJsFunc2(url, buildResponseJson(code, value, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void prepareRecoveryDataFlow(String uuid) {
        DebugLog.debugPrint("iCLICKRemoteBackupAndRecoveryFragment", "prepareRecoveryDataFlow backupID=" + uuid);
        showProgress("");
        BackupRestoreHelper.queryBackup(uuid, response -> onRecoveryResult(response));
    }

    @Override
    protected void onBleServiceConnected() {
        super.onBleServiceConnected();
    }

    @Override
    protected void onConnectionEstablished() {
        DebugLog.debugPrint("iCLICKRemoteBackupAndRecoveryFragment", "onBluetoothDeviceReady()");
        // Acts only when a getDeviceInfo request is pending for the current key, and clears the
        // pending key first so the command is sent once.
        if (!TextUtils.isEmpty(bridgeParams.key) && pendingRequestKey.equalsIgnoreCase(bridgeParams.key)) {
            pendingRequestKey = "";
            sendBackupCommand();
        }
    }

    @Override
    protected void logReceivedData(BridgeMessage message) {
        // rssiValue is matched against the command ids used when the two queries were built.
        if (message.rssiValue == R.id.command_id_query_iclick_inner_device) {
            hideLoading();
            // An undefined 0x24 command is not fatal: the config part stays empty and the 0x1a
            // query still follows.
            if (ICLickRemoteHelper.isCommandUndefined(message.fullStringData, 0x24)) {
                DebugLog.logMessage("iCLICKRemoteBackupAndRecoveryFragment", "onReceive commandFlag_36 isCommandUndefine, reset includeParamsConfig=false, fullStringData=" +message.fullStringData);
                configParams = "";
                sendQueryPreferencesCommand2();
                return;
            }
            if (message.commandFlag == 0x24) {
                //我们只关心系统配置与按键配置数据
                DebugLog.debugPrint("iCLICKRemoteBackupAndRecoveryFragment", "onReceive fullStringData=" + message.fullStringData);
                // 36 is 0x24 in decimal: a bare "36" means no config data, while "36;abc" stores
                // "abc". Other payloads store nothing and send no follow-up query.
                if (message.fullStringData.equals(String.valueOf(0x24))) {
                    configParams = "";
                    sendQueryPreferencesCommand2();
                } else if (message.fullStringData.startsWith("36;")) {
                    configParams = message.fullStringData.substring(3);
                    sendQueryPreferencesCommand2();
                }
            }
        } else if (message.rssiValue == R.id.command_id_get_device_info) {
            hideLoading();
            if (ICLickRemoteHelper.isCommandUndefined(message.fullStringData, 0x1a)) {
                DebugLog.debugPrint("iCLICKRemoteBackupAndRecoveryFragment", "onReceive commandFlag_26 isCommandUndefine, reset includeParamsConfig=false, fullStringData=" +message.fullStringData);
                preferencesParams = "";
            } else if (message.fullStringData.startsWith("26;")) {
                //跳过类型标志
                String[] args = message.fullStringData.substring(3).split(";", 2);
                preferencesParams = args[1];
            }
            // Replies after every 0x1a reply as config, comma, preferences, comma; for example
            // "abc" and "a;b" give "abc,a;b,". If neither branch matched, the previous preferences
            // value is reused.
            replySuccess(bridgeParams.key, configParams + "," + preferencesParams + ",");
        }
    }

    @Override
    protected void onDataTimeout(BridgeMessage message) {
        // A timeout on either query replies code 0 to the page and closes the hosting dialog.
        if (message.rssiValue == R.id.command_id_get_device_info || message.rssiValue == R.id.command_id_query_iclick_inner_device) {
            replyWithCode(bridgeParams.key, 0, getString(R.string.ota_device_info_timeout2));
            hideLoading();
            BaseDialogFragment.dismissHostFragment(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindBleService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iclick_remote_backup_recover, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindBleService();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page URL carries the account uid and pwd, the display language, the iCLICK category
        // and the current remote's MAC as query parameters.
        browser = new JsBridgeBrowserFragment();

        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        String uid = accountInfo.uid;
        String pwd = accountInfo.pwd;
        String language = LanguageManager.getInstance().getDisplayName();
        String mac = currentRemote.mac;

        String url = "https://www.remote-backup.example/bakdata/index.html?uid=" + uid + "&pwd=" + pwd + "&lang=" + language + "&category=iCLICK&device_mac=" + mac;
        // Page calls arrive through the onReceiveMessage bridge function: reads go to
        // onBridgeCall, writes go to handleRecoveryMessage.
        browser.bridgeFunctionName = "onReceiveMessage";

        Bundle bundle = QADKBrowserFragment.createDesktopArguments(url, "", false);
        browser.setArguments(bundle);
        browser.setDataGetter((key, value) -> onBridgeCall(key, value));
        browser.setDataSetter((key, value) -> handleRecoveryMessage(key, value));
        getChildFragmentManager().beginTransaction()
                .replace(R.id.browser, browser)
                .commit();
    }

}
