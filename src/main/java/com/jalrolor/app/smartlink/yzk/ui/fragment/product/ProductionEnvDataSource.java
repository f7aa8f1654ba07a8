/*
 * Process-wide store for production settings, backed by a private SharedPreferences file, plus the
 * code that sends print jobs to a TCP printer and factory requests to the gateway. init must run
 * first, since context and preferences stay null until it does. The active flag and the model name
 * and code arrays are held in memory; every other setting is read from preferences on each call.
 * printJson picks the printer host, reuses or reopens a TcpClient on a background thread and
 * reports through a TextCallback, while the gateway methods report through ResultCallback.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.product;

import account.AccountInfo;
import account.AccountManager;
import callback.TextCallback;
import app.command.GatewayRequestHelper;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceInfo;
import event.DeviceChangeEvent;
import app.permission.LanguageManager;
import app.transport.TcpClient;
import socket.SocketCallback;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalrolor.app.smartlink.R;

import java.util.Observable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductionEnvDataSource {
    /**
     * Each gateway method calls onSuccess from the request's onComplete and onFailure from
     * onResult; if building the request throws, onSuccess gets an ApiResponse whose message is the
     * exception text.
     */
    public interface ResultCallback {
        void onSuccess(ApiResponse response);
        void onFailure(ApiResponse response);
    }
    /**
     * Cached copy of the "active" preference; setActive updates both.
     */
    private boolean active = false;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Parallel arrays indexed by the saved model position; loaded by init and reloaded on a
     * language change.
     */
    private String[] modelNames = null;
    private String[] modelCodes = null;
    /**
     * When non-empty, printJson uses this host:port instead of the saved printer_host;
     * setPrinterHost, or an empty argument to overridePrinterHost, clears it.
     */
    private String printerHostOverride = "";
    private TcpClient connection;
    /**
     * The host:port string the current connection was opened with, compared in printJson to decide
     * on reuse.
     */
    private String connectionHost;

    private static ProductionEnvDataSource instance = new ProductionEnvDataSource();

    /**
     * Closing runs on its own thread so the calling thread is not held up; a null connection is
     * ignored.
     */
    private void closeConnectionAsync(final TcpClient connection) {
        if (connection != null) {
            new Thread(() -> {
                closeConnection(connection);
            }).start();
        }
    }

    public static ProductionEnvDataSource getInstance() {
        return instance;
    }

    private void loadSettings() {
        active = preferences.getBoolean("active", false);
        loadModelArrays();
    }

    private void loadModelArrays() {
        modelNames = context.getResources().getStringArray(R.array.production_model_names);
        modelCodes = context.getResources().getStringArray(R.array.production_model_codes);
    }

    /**
     * Tells apart update events posted by postUpdateEvent, which tag them with this class's name.
     * hash.
     */
    public static boolean isOwnEvent(DeviceChangeEvent event) {
        return ProductionEnvDataSource.class.getName().equals(event.source);
    }


    /**
     * The listener is removed before closing so the old client's callbacks no longer reach a
     * caller's TextCallback.
     */
    private static void closeConnection(TcpClient connection) {
        connection.setListener(null);
        connection.close();
    }

    /**
     * An empty string tells the callback the send worked; any other text is the failure message.
     */
    private void sendJsonAndReply(JSONObject json, TextCallback callback) {
        final boolean ok = connection.send(json.toString());
        callback.onResult(ok ? "" : context.getString(R.string.prod_send_fail));
    }

    /**
     * Runs on language changes so the model names and codes follow the new locale's resources.
     */
    private void onSettingsChanged(Observable observable, Object o) {
        loadModelArrays();
    }

    /**
     * The tag set here is what isOwnEvent compares against.
     */
    public void postUpdateEvent() {
        DeviceChangeEvent event = new DeviceChangeEvent();
        event.source = ProductionEnvDataSource.class.getName();
        EventBus.getDefault().post(event);
    }

    public void printJson(final JSONObject json, final TextCallback callback) {
        DebugLog.debugPrint("ProductionEnvDataSource", "printJson " + json.toString());
        // With no override, the saved host is read with an empty default, unlike getPrinterHost,
        // so if nothing was saved the split below gives one part and the invalid-address message
        // is returned.
        final String host = TextUtils.isEmpty(printerHostOverride) ? getString("printer_host", "") : printerHostOverride;
        final String[] hostParts = host.split(":");
        // Exactly one colon is required: "host:80" passes, while "host" or a value with two colons
        // fails.
        if (hostParts.length != 2) {
            callback.onResult(context.getString(R.string.prod_invalid_ip));
            return;
        }
        final int port;
        try {
            // A non-numeric port such as "abc" is reported the same way as a malformed host.
            port = Integer.parseInt(hostParts[1]);
        } catch (NumberFormatException e) {
            callback.onResult(context.getString(R.string.prod_invalid_ip));
            return;
        }

        // Reuse the open connection when it still points at the same printer host and port
        if (connection != null && !connection.isSocketClosed() && host.equals(connectionHost)) {
            // The reused connection is written from a fresh thread, keeping network I/O off the
            // caller's thread.
            new Thread(() -> sendJsonAndReply(json, callback)).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locks the instance so that two print requests opening connections at once
                    // replace connection and connectionHost one after the other.
                    synchronized (ProductionEnvDataSource.this) {
                        // The previous client is closed on its own thread before the new one
                        // replaces it.
                        closeConnectionAsync(connection);
                        DebugLog.debugPrint("ProductionEnvDataSource", "tryConnectTcpServer() open()");
                        // Port was checked as numeric before this thread started.
                        connection = new TcpClient(hostParts[0], port);
                        connectionHost = host;
                        connection.setLogTag("ProductionEnvDataSource");
                        connection.setListener(new SocketCallback() {
                            @Override
                            public void onReceive(byte[] buffer, int size) {

                            }

                            @Override
                            public void onConnect(boolean success) {
                                // Connect success or failure goes to onDone or onError; the send
                                // result follows through onResult only if the connection opened.
                                if (success) {
                                    callback.onDone();
                                } else {
                                    callback.onError();
                                }
                            }
                        });
                        connection.open();
                        // When open fails, no onResult call is made, so the caller hears only
                        // through onError.
                        if (connection.isConnected()) {
                            final boolean ok = connection.send(json.toString());
                            callback.onResult(ok ? "" : context.getString(R.string.prod_send_fail));
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Only the QR code field is filled; title and MAC are empty and the count comes from the saved
     * print count.
     */
    public void printQrCode(String code, final TextCallback callback) throws JSONException {
        printJson(buildPrintJson("", code, ""), callback);
    }

    public void saveInt(String key, int value) {
        // commit writes synchronously, so the value is stored before the method returns.
        preferences.edit().putInt(key, value).commit();
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Sends the current account's uid and pwd with the device MAC and name; gwId is sent as the
     * model and overwrite as allow_register.
     */
    public void registerDevice(String mac, String gwId, String name, boolean overwrite, final ResultCallback callback) {
        try {
            final JSONObject object = new JSONObject();
            final AccountInfo info = AccountManager.getInstance().getAccountInfo();
            object.put("uid", info.uid);
            object.put("pwd", info.pwd);
            object.put("device_mac", mac);
            object.put("name", name);
            object.put("model", gwId);
            object.put("allow_register", overwrite);
            final JSONObject reqObject = GatewayRequestHelper.buildRequest("app.device.controller.wifi.register", object);

            GatewayRequestHelper.requestAsync(false, reqObject, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    callback.onSuccess(apiResponse);
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    callback.onFailure(apiResponse);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            final ApiResponse response = new ApiResponse();
            response.message = SmartLinkApplication.current().getExceptionMessage(e);
            callback.onSuccess(response);
        }
    }

    public void setActive(boolean b) {
        active = b;
        preferences.edit().putBoolean("active", b).commit();
    }

    /**
     * Must be called before any other method; each call adds another language observer.
     */
    public void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("production_env", Context.MODE_PRIVATE);
        loadSettings();
        LanguageManager.getInstance().getObservable().addObserver((observable, o) -> onSettingsChanged(observable, o));
    }

    public void setModel(int position) {
        saveInt("model", position);
    }

    public void setPrintCount(int count) {
        saveInt("print_count", count);
    }

    public void setPrintTitle(boolean isChecked) {
        // Stored as 1 or 0; isPrintTitle treats a missing value as 1, so the title is printed by
        // default.
        saveInt("print_title", isChecked ? 1 : 0);
    }

    public void setPrinterHost(String host, String port) {
        printerHostOverride = "";
        saveString("printer_host", host + ":" + port);
    }

    public void overridePrinterHost(String host, String port) {
        // Both parts must be non-empty to set an override; the fragment passes two empty strings
        // on destroy to clear it.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
            printerHostOverride = host + ":" + port;
        } else {
            printerHostOverride = "";
        }
    }

    public void updateFactoryModel(final String bleMac, String model, final ResultCallback callback) {
        try {
            final JSONObject queryObject = new JSONObject();
            // The request names its gateway method under "method" and carries its arguments under
            // "para".
            queryObject.put("method", "xygj.iclick.factory.info.update");
            final JSONObject params = new JSONObject();
            params.put("ble_address", bleMac);
            params.put("model", model);
            queryObject.put("para", params);
            DebugLog.debugPrint("ProductionEnvDataSource", "updateFactoryModelInfo doInBackground queryObject " + queryObject.toString());
            GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    callback.onSuccess(apiResponse);
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    callback.onFailure(apiResponse);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            final ApiResponse response = new ApiResponse();
            response.message = SmartLinkApplication.current().getExceptionMessage(e);
            callback.onSuccess(response);
        }
    }

    public void addFactoryInfo(DeviceInfo device, final ResultCallback callback) {
        try {
            final JSONObject queryObject = new JSONObject();
            queryObject.put("method", "xygj.iclick.factory.info.add");
            final JSONObject params = new JSONObject();
            params.put("version_name", device.versionName);
            params.put("version_code", device.versionCode);
            // Colons are stripped from the MAC, so "AA:BB:CC" becomes "AABBCC".
            params.put("ble_address", device.mac.replaceAll(":", ""));
            // paramsConfig, when non-empty, is appended to info after a semicolon.
            if (!TextUtils.isEmpty(device.paramsConfig)) {
                params.put("device_info", device.info + ";" + device.paramsConfig);
            } else {
                params.put("device_info", device.info);
            }
            queryObject.put("para", params);
            DebugLog.debugPrint("ProductionEnvDataSource", "updateFactoryInfo doInBackground queryObject " + queryObject.toString());
            GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    callback.onSuccess(apiResponse);
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    callback.onFailure(apiResponse);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            final ApiResponse response = new ApiResponse();
            response.message = SmartLinkApplication.current().getExceptionMessage(e);
            callback.onSuccess(response);
        }
    }


    /**
     * The print count is always taken from the saved preference, not passed in.
     */
    public JSONObject buildPrintJson(String title, String qrcode, String macAddress) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("qrcode", qrcode);
        json.put("mac", macAddress);
        json.put("count", getInstance().getPrintCount());
        return json;
    }

    public void disconnect() {
        // Closes asynchronously, like the reconnect path in printJson.
        closeConnectionAsync(connection);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getModelName() {
        // Null when production mode is inactive; otherwise the saved model position indexes
        // modelNames.
        return active ? modelNames[getModel()] : null;
    }

    public int getModel() {
        return getInt("model", 0);
    }

    public String getModelLabel() {
        // Shows "--" when inactive; otherwise the saved model position indexes modelCodes.
        return active ? modelCodes[getModel()] : "--";
    }

    public int getPrintCount() {
        return getInt("print_count", 1);
    }

    public String getPrinterHost() {
        // Unlike printJson's lookup, this has a fallback host, which the config screen shows when
        // nothing was saved.
        return getString("printer_host", "192.168.1.5:54321");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPrintTitle() {
        return getInt("print_title", 1) == 1;
    }
}
