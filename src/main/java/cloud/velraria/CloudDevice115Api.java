/*
 * Reads an electrical meter's state from a device cloud: it logs in over HTTPS for a user token,
 * checks the device through the REST API, then talks to it over a cached websocket. getFullStatus
 * drives the whole sequence in a fixed order: ensure login, fetch the device detail (logging in
 * again once on an invalid token), load the last synced energy record through the gateway, open or
 * reuse the websocket, then send login, subscribe, a data point read and two raw requests, and
 * finally add the hourly energy readings onto the synced total. The inner websocket client keeps
 * one reply at a time in a shared buffer, which each send clears and receiveResponse waits on. The
 * userId and access token stored by login are shared by every later call.
 */
package cloud.velraria;

import app.address.DeviceBase;
import app.command.ControllerManager;
import app.command.GatewayRequestHelper;
import app.command.ThirdPartyCloudDeviceHelper;
import app.controller.CommandException;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceRecord;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceState;
import app.heatpump.ElectricalReadings;
import app.transport.WebSocketBridge;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.AssetReader;
import app.util.RequestParams;

import socket.WebSocketListener;

import oauth.AccessToken;
import oauth.AccessTokenBuilder;
import oauth.OAuthApi;
import oauth.AuthServerException;

import account.AccountManager;

import account.AccountInfo;

import java.net.URI;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDevice115Api extends CloudOAuthApi {

    /**
     * Headers for the HTTP login call; getFullStatus builds its own map with these plus the user
     * token and did instead of changing this static one.
     */
    private static RequestParams headers = new RequestParams();
    static {
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("X-Gizwits-Application-Id", "YOUR_GIZWITS_APP_ID");
    }
    /**
     * A websocket whose listener drops text frames into a one-message buffer, so each request is
     * sent and its reply read before the next send.
     */
    private class GizWebSocketClient extends WebSocketBridge {
        /**
         * Holds at most one unread text frame and is also the lock and wait/notify monitor between
         * the socket listener and receiveResponse.
         */
        private StringBuilder buffer = new StringBuilder();
        WebSocketListener listener;

        public GizWebSocketClient(URI serverUri) {
            super(serverUri);
            listener = new WebSocketListener() {
                // Binary frames are ignored; only text frames reach the buffer.
                @Override
                public void onReceive(byte[] bytes, int length) {

                }

                @Override
                public void onConnect(boolean connected) {
                    DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "GWebSocketClient onConnect " + connected);
                }

                @Override
                public void onReceive(String message) {
                    DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "GWebSocketClient onReceive " + message);
                    synchronized (buffer) {
                        // A frame is stored only when the buffer is empty, so a frame arriving
                        // while an earlier one is unread is dropped; notify then wakes a waiting
                        // receiveResponse.
                        if (buffer.length() == 0) {
                            buffer.append(message);
                            buffer.notify();
                        }
                    }
                }
            };
            setListener(listener);
        }

        /**
         * Makes two rounds, each waiting up to 2000 ms when the buffer is empty, so it can block
         * about 4 s. It returns the first frame whose cmd equals the argument or is
         * s2c_invalid_msg; otherwise it returns the last frame that parsed, which may carry
         * another cmd, or null if nothing parseable arrived, so callers check both null and cmd.
         */
        private JSONObject receiveResponse(String cmd) throws InterruptedException {
            JSONObject jsonObject = null;

            synchronized (buffer) {
                for (int i =0; i <= 1; i++) {
                    if (buffer.length() == 0) {
                        buffer.wait(2000);
                    }
                    final String currentString = buffer.toString();
                    if (currentString.length() == 0) {
                        continue;
                    }
                    // Emptying the buffer before parsing lets onReceive store a new frame for the
                    // second round.
                    buffer.setLength(0);
                    try {
                        jsonObject = new JSONObject(currentString);
                        if (cmd.equals(jsonObject.getString("cmd"))) {
                            return jsonObject;
                        }
                        if ("s2c_invalid_msg".equals(jsonObject.getString("cmd"))) {
                            return jsonObject;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return jsonObject;
            }
        }

        /**
         * The buffer is cleared before sending so a stale frame is not taken as the reply, and a
         * reply that arrives quickly is still kept.
         */
        @Override
        public void send(String text) {
            synchronized (buffer) {
                buffer.setLength(0);
            }
            super.send(text);
            DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "GWebSocketClient send " + text);
        }
    }

    private long lastSyncTime = -1;

    /**
     * Set from the login response's uid; while empty, getFullStatus logs in first, and it is sent
     * as uid in the websocket login.
     */
    public String userId = "";

    // 按 wss 地址缓存的 websocket 连接
    private HashMap<String, GizWebSocketClient> webSocketCache = new HashMap<>(20);

    /**
     * When set, supplies home_id and record_id for the sync request instead of a lookup by the
     * device's recordId.
     */
    public DeviceControllerObject home = null;
    /**
     * When set, its pwd and uid go into the sync request; when null, the current account from
     * AccountManager is used.
     */
    public AccountInfo accountInfo = null;
    public CloudDevice115Api(AccessTokenBuilder builder) {
        super(builder);
    }

    /**
     * Any failure, including a JSON error or a response without "token", ends as an AuthServerException
     * carrying only the message text.
     */
    @Override
    public OAuthApi login() throws AuthServerException {
        try {
            JSONObject params = new JSONObject();
            params.put("username", credentials.accountId);
            params.put("password", credentials.accountPwd);
            params.put("lang", "en");
            // The JSON body carries the credentials' account id and password and is posted with
            // the static headers.
            String resultString = AssetReader.readString(AssetReader.post("https://api.gizwits.com/app/login", params.toString(), headers.params));

            AccessToken token = new AccessToken();

            JSONObject resultJson = new JSONObject(resultString);
            // A success response must also carry uid and expire_at; if either is missing,
            // getString or getLong throws a JSONException, which the catch below turns into an
            // AuthServerException.
            if (resultJson.has("token")) {
                userId = resultJson.getString("uid");
                token.accessToken = resultJson.getString("token");
                token.expireAt = resultJson.getLong("expire_at");
                setAccessToken(token);
            } else {
                throw new AuthServerException(resultJson.optInt("error_code", 0), resultJson.optString("error_message", "Failed to authorize"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new AuthServerException(ex.getMessage());
        }
        // Returns this, so the caller keeps working with the same logged-in instance.
        return this;
    }

    /**
     * Joins platform id, client id and account id, so platform p1, client c2 and account a3 give
     * p1_c2_a3; without credentials the parent's key is used.
     */
    @Override
    public String getCacheKey() {
        if (credentials != null) {
            return credentials.platformId + "_" + credentials.clientId + "_" + credentials.accountId;
        }
        return super.getCacheKey();
    }

    /**
     * Failures surface as exceptions: CommandException code 4 for a failed HTTP, gateway or
     * connect step, code 2 for an offline device, AuthServerException from login, and a plain
     * Exception for a failed websocket step.
     */
    @Override
    public DeviceState getFullStatus(DeviceInfo deviceInfo) throws Exception {

        // 先使用 userId 判断是否设置
        if (userId.length() == 0 || getAccessToken() == null) {
            // Logs in only when no uid or token is held yet, so a token the server no longer
            // accepts is handled later by the 9004 branch.
            login();
            afterLogin();
        }
        DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus get device detail.... ");
        RequestParams headers = new RequestParams();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("X-Gizwits-Application-Id", "YOUR_GIZWITS_APP_ID");
        headers.put("X-Gizwits-User-token", getAccessToken().accessToken);
        headers.put("did", deviceInfo.did);


        String currentString = AssetReader.readString(AssetReader.get("https://api.gizwits.com/app/devices/" + deviceInfo.did, headers.params));
        // An empty or missing body counts as a failed request and raises CommandException code 4.
        if (currentString == null || currentString.length() == 0) {
            throw new CommandException(4, "");
        }
        JSONObject deviceInfoJson = new JSONObject(currentString);
        if (deviceInfoJson.has("error_code")) {
            int errorCode = deviceInfoJson.getInt("error_code");
            // 9004 means the token is invalid. The app logs in again once, persists the new
            // token and sends it with the retry.
            if (errorCode == 9004) {
                DebugLog.logMessage("CloudDevice_115_OAuth2_0Api", "getFullStatus get device detail GIZ_OPENAPI_TOKEN_INVALID");
                // 无效的token, 需要重新获取
                login();
                afterLogin();

                ThirdPartyCloudDeviceHelper.getInstance().persistAccessToken(this);
                headers.put("X-Gizwits-User-token", getAccessToken().accessToken);

                //重新获取device info
                DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus re-get device detail....");
                currentString = AssetReader.readString(AssetReader.get("https://api.gizwits.com/app/devices/" + deviceInfo.did, headers.params));
                if (currentString == null || currentString.length() == 0) {
                    throw new CommandException(4, "");
                }
                deviceInfoJson = new JSONObject(currentString);
            }
        }

        // Reached both when the first reply had an error other than 9004 and when the retry still
        // reports an error; either way only code 4 is raised, with no message.
        if (deviceInfoJson.has("error_code")) {
            throw new CommandException(4, "");
        }

        DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus is_online " + deviceInfoJson.getBoolean("is_online"));
        // 设备是否在线
        if (!deviceInfoJson.getBoolean("is_online")) {
            throw new CommandException(2, "");
        }

        // nowCalendar is read once and reused for startTime, the month in the energy request, the
        // current hour and lastUpdateTime; minNow starts at the same moment and is later moved to
        // the sync record's end or two days back.
        Calendar nowCalendar = Calendar.getInstance();
        Calendar minNow = Calendar.getInstance();

        // Starts at zero and becomes the synced total when a record is found; the hourly readings
        // are added on top of it.
        float totalDianLiang = 0;

        DeviceRecord appSyncObject = null;
        try {
            JSONObject request = new JSONObject();
            request.put("method", "app.controlcenter.data.sync.download.latest");
            JSONObject para = new JSONObject();
            // record_id starts as the device's recordId and is overwritten by the home's recordId
            // when home is set.
            para.put("record_id", deviceInfo.recordId);
            if (this.home != null) {
                para.put("home_id", this.home.homeId);
                para.put("record_id", this.home.recordId);
            } else {
                DeviceControllerObject home = ControllerManager.getInstance().findSmartDeviceControllerObject(deviceInfo.recordId);
                para.put("home_id", home.homeId);
            }
            if (accountInfo != null) {
                para.put("pwd", accountInfo.pwd);
                para.put("uid", accountInfo.uid);
            } else {
                AccountInfo defaultAccount = AccountManager.getInstance().getCurrentAccount();
                para.put("pwd", defaultAccount.pwd);
                para.put("uid", defaultAccount.uid);
            }
            para.put("startTime", nowCalendar.getTimeInMillis());

            request.put("para", para);

            ApiResponse response = GatewayRequestHelper.requestSync(false, request);
            // Code 2 leaves appSyncObject null, so energy is counted as if no record existed; any
            // other non-success response stops with code 4 and the gateway's message.
            if (response.code == 2) {
                // 服务器无响应时不使用同步记录
            } else if (response.isSuccess()) {
                appSyncObject = DeviceBase.parseObject(DeviceRecord.class, response.data);
            } else {
                throw new CommandException(4, response.message);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw new CommandException(4, ex.getMessage());
        }
        if (appSyncObject != null) {
            totalDianLiang = Float.valueOf(appSyncObject.totalDianLiang);
            DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus appSyncObject totalDianLiang=" + totalDianLiang);
            // The record's timeEnd becomes the base point from which hourly energy is added.
            minNow.setTimeInMillis(appSyncObject.timeEnd);
        } else {
            // Without a record, the base point lies two days back, which always selects the first
            // summing branch below, so today's hours are added to zero.
            minNow.add(Calendar.DAY_OF_MONTH, -2);
        }

        String wssUrl = "wss://" + deviceInfoJson.getString("host");
        wssUrl += ":" + deviceInfoJson.getInt("wss_port");
        wssUrl += "/ws/app/v1";
        DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus uri=" + wssUrl);


        // A cached client is reused only while its socket is open; a closed one is replaced by a
        // fresh client under the same URL.
        GizWebSocketClient webSocketClient = webSocketCache.get(wssUrl);

        if (webSocketClient != null) {
            DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus find webSocketClient from cache");
            if (!webSocketClient.isOpen()) {
                DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus new GWebSocketClient");
                webSocketClient = new GizWebSocketClient(URI.create(wssUrl));
                webSocketCache.put(wssUrl, webSocketClient);
            }
        } else {
            webSocketClient = new GizWebSocketClient(URI.create(wssUrl));
            webSocketCache.put(wssUrl, webSocketClient);
        }

        boolean isOpen = webSocketClient.isOpen();
        DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus webSocketClient.isOpen " + isOpen);
        if (!isOpen) {
            DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus webSocketClient.connectBlocking");
            // connectBlocking waits for the handshake and returns whether it succeeded; a failure
            // ends in CommandException code 4.
            isOpen = webSocketClient.connectBlocking();
        }
        if (!isOpen) {
            throw new CommandException(4, "");
        }

        // 发送登录请求
        JSONObject loginRequest = new JSONObject("{\"cmd\":\"login_req\",\"data\":{\"appid\":\"YOUR_GIZWITS_APP_ID\",\"uid\":\"YOUR_UID\",\"token\":\"YOUR_TOKEN\",\"p0_type\":\"attrs_v4\",\"heartbeat_interval\":30,\"auto_subscribe\":false}}");
        // Only appid, uid and token in the template are replaced, with appid taking the device's
        // clientId. The login is sent on every call, even over a reused open connection.
        JSONObject data = loginRequest.getJSONObject("data");
        data.put("appid", deviceInfo.clientId);
        data.put("uid", userId);
        data.put("token", getAccessToken().accessToken);
        webSocketClient.send(loginRequest.toString());
        JSONObject response = webSocketClient.receiveResponse("login_res");
        // 返回login_res
        // 或者返回s2c_invalid_msg
        boolean loginSuccess = false;
        // A null reply leaves loginSuccess false; an s2c_invalid_msg counts as success only with
        // error_code 1012, and any other reply is judged by its data.success flag.
        if (response != null) {
            if ("s2c_invalid_msg".equals(response.getString("cmd"))) {
                loginSuccess = response.getJSONObject("data").getInt("error_code") == 1012;

            } else {
                loginSuccess = response.getJSONObject("data").getBoolean("success");
            }
        }
        DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus loginSuccess " + loginSuccess);
        if (!loginSuccess) {
            throw new Exception("login_req fail");
        }

        // 发订阅请求
        JSONObject subscribeRequest = new JSONObject("{\"cmd\":\"subscribe_req\",\"data\":[{\"did\":\"xxxxxxxxxxxx\"}]}");
        // The placeholder did in the template is replaced by the device's did before sending.
        subscribeRequest.getJSONArray("data").getJSONObject(0).put("did", deviceInfo.did);
        webSocketClient.send(subscribeRequest.toString());
        boolean subscribeSuccess = false;
        response = webSocketClient.receiveResponse("subscribe_res");
        if (response == null || "s2c_invalid_msg".equals(response.getString("cmd"))) {
            subscribeSuccess = false;
        } else {
            // Subscribing succeeds when data.success lists at least one entry; a null reply, an
            // s2c_invalid_msg or an empty list throws.
            subscribeSuccess = response.getJSONObject("data").getJSONArray("success").length() != 0;
        }
        if (!subscribeSuccess) {
            throw new Exception("subscribe_req fail");
        }

        // 读数据
        JSONObject readRequest = new JSONObject("{\"cmd\": \"c2s_read\",\"data\": {\"did\": \"xxxxxxxxxxxx\", \"names\": [\"Switch_P1\", \"U_value\", \"I_value_P1\", \"P_value_P1\"] }}");
        // Requests four named data points of this device; the reply is awaited as s2c_noti.
        readRequest.getJSONObject("data").put("did", deviceInfo.did);
        webSocketClient.send(readRequest.toString());
        boolean readSuccess = false;
        JSONObject dianLiuResponse = null;
        // Up to three replies are read: a null reply or s2c_invalid_msg throws at once, a reply
        // for another did is logged and skipped, and the first reply whose data.did matches is
        // kept. This loop checks only the did, not the cmd, and each read can block about 4 s.
        for (int i = 0; i < 3; i++) {
            response = webSocketClient.receiveResponse("s2c_noti");
            if (response == null || "s2c_invalid_msg".equals(response.getString("cmd"))) {
                throw new Exception("c2s_read fail");
            } else {
                JSONObject dataObject = response.getJSONObject("data");
                if (dataObject.optString("did", "").equals(deviceInfo.did)) {
                    dianLiuResponse = response;
                    readSuccess = true;
                    break;
                } else {
                    //有可能返回错误的数据
                    DebugLog.logError("CloudDevice_115_OAuth2_0Api", "getFullStatus 获取数据点返回的did不匹配, 忽略本次的值，期待 " + deviceInfo.did + ",实际返回 " + dataObject.getString("did"));
                }
            }
        }
        if (!readSuccess) {
            DebugLog.logError("CloudDevice_115_OAuth2_0Api", "getFullStatus 获取数据点返回的did不匹配, 抛出异常");
            throw new Exception("c2s_read dianliu fail, did not match");
        }

        // The factory's object for type 115 is cast to ElectricalReadings, which receives every
        // value read below.
        ElectricalReadings deviceState = (ElectricalReadings) ProtocolFactory.createMessage(115);
        JSONObject attrs = dianLiuResponse.getJSONObject("data").getJSONObject("attrs");
        // A true Switch_P1 is stored as 1 and false as 0; U_value and I_value_P1 are narrowed to
        // float.
        deviceState.systemSwitchStatus = attrs.getBoolean("Switch_P1") == true ? 1 : 0;
        deviceState.voltage = (float)attrs.getDouble("U_value");
        deviceState.current = (float)attrs.getDouble("I_value_P1");
        DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus dianliu=" + deviceState.current + ", dianya=" + deviceState.voltage + ",systemSwitchStatus=" + deviceState.systemSwitchStatus);

        // 读功率因数
        JSONObject powerFactorRequest = new JSONObject("{ \"cmd\": \"c2s_raw\", \"data\": { \"did\": \"xxxxxxxxxxxx\",\"raw\": [0, 0, 0, 3, 5, 0, 0, 144,5,5,1,0,0] } }");
        // Only the did is replaced; the template's raw bytes are sent unchanged.
        powerFactorRequest.getJSONObject("data").put("did", deviceInfo.did);
        webSocketClient.send(powerFactorRequest.toString());
        boolean powerFactorSuccess = false;
        JSONObject powerFactorResponse = null;
        // Same three-reply rule as the data point read, but a reply counts only when its cmd is
        // s2c_raw and its did matches.
        for (int i = 0; i < 3; i++) {
            response = webSocketClient.receiveResponse("s2c_raw");
            if (response == null || "s2c_invalid_msg".equals(response.getString("cmd"))) {
                throw new Exception("c2s_raw fail");
            } else {
                JSONObject dataObject = response.getJSONObject("data");
                if ("s2c_raw".equals(response.getString("cmd")) && dataObject.optString("did", "").equals(deviceInfo.did)) {
                    powerFactorResponse = response;
                    powerFactorSuccess = true;
                    break;
                } else {
                    //有可能返回错误的数据
                    DebugLog.logError("CloudDevice_115_OAuth2_0Api", "getFullStatus 获取功率因数等数据点返回的did不匹配, 忽略本次的值，期待 " + deviceInfo.did + ",实际返回 " + dataObject.getString("did"));
                }
            }
        }
        if (!powerFactorSuccess) {
            DebugLog.logError("CloudDevice_115_OAuth2_0Api", "getFullStatus 获取功率因数等数据点返回的did不匹配, 抛出异常");
            throw new Exception("s2c_raw power_factor fail, did not match");
        }
        JSONArray rawArray = powerFactorResponse.getJSONObject("data").getJSONArray("raw");
        // Entry 10 is divided by 100, so 95 gives 0.95.
        deviceState.voltageAux = rawArray.getInt(10) * 1.f / 100;
        // Entries 11 and 12 form a little-endian 16-bit value scaled by 0.1, so 0x2C and 0x01 give
        // 300, which becomes 30.0.
        deviceState.powerFactor = (rawArray.getInt(12) << 8 | rawArray.getInt(11)) * 0.1f;
        // Entries 13 and 14 form the same kind of value scaled by 0.01, so 0x88 and 0x13 give
        // 5000, which becomes 50.0.
        deviceState.currentAux = (rawArray.getInt(14) << 8 | rawArray.getInt(13)) * 0.01f;
        // Both values come from the data point read, not the raw reply: with voltage 220 and
        // current 5, powerAux is 220 × 5 × 0.001 = 1.1, and with voltageAux 0.95, activePower is
        // 1.045.
        deviceState.powerAux = deviceState.voltage * deviceState.current * 0.001f;
        deviceState.activePower = deviceState.voltage * deviceState.current * deviceState.voltageAux * 0.001f;
        DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus power_factor " + deviceState.voltageAux + ", reactive_power=" + deviceState.powerFactor + ",frequency=" + deviceState.currentAux + ",active_power=" + deviceState.activePower + ",apparent_power=" + deviceState.powerAux);

        // 读用电量
        JSONObject dianLiangRequest = new JSONObject("{ \"cmd\": \"c2s_raw\", \"data\": { \"did\": \"xxxxxxxxxxxx\",\"raw\": [0, 0, 0, 3, 5, 0, 0, 144,5,1,20,3,21] } }");
        dianLiangRequest.getJSONObject("data").put("did", deviceInfo.did);
        // A fresh raw array is built and put over the template's, so only these 13 entries are
        // sent: eight leading bytes, three fixed bytes, then nowCalendar's month and day.
        JSONArray raw = new JSONArray();
        raw.put(0);
        raw.put(0);
        raw.put(0);
        raw.put(3);
        raw.put(5);
        raw.put(0);
        raw.put(0);
        raw.put(0x91);

        raw.put(5);
        raw.put(0x1);
        raw.put(0x20);
        // The month is written as BCD digits: November (11) is sent as 0x11.
        raw.put(Integer.valueOf(String.valueOf(nowCalendar.get(Calendar.MONTH) + 1), 16));
        raw.put(nowCalendar.get(Calendar.DAY_OF_MONTH));
        dianLiangRequest.getJSONObject("data").put("raw", raw);
        webSocketClient.send(dianLiangRequest.toString());

        boolean dianLiangSuccess = false;
        JSONObject dianLiangResponse = null;
        // Same acceptance rule as the power factor read: cmd s2c_raw with a matching did within
        // three replies.
        for (int i = 0; i < 3; i++) {
            response = webSocketClient.receiveResponse("s2c_raw");
            if (response == null || "s2c_invalid_msg".equals(response.getString("cmd"))) {
                throw new Exception("c2s_raw fail");
            } else {
                JSONObject dataObject = response.getJSONObject("data");
                if ("s2c_raw".equals(response.getString("cmd")) && dataObject.optString("did", "").equals(deviceInfo.did)) {
                    dianLiangSuccess = true;
                    dianLiangResponse = response;
                    break;
                } else {
                    //有可能返回错误的数据
                    DebugLog.logError("CloudDevice_115_OAuth2_0Api", "getFullStatus 获取用电量等数据点返回的did不匹配, 忽略本次的值，期待 " + deviceInfo.did + ",实际返回 " + dataObject.getString("did"));
                }
            }
        }
        if (!dianLiangSuccess) {
            DebugLog.logError("CloudDevice_115_OAuth2_0Api", "getFullStatus 获取用电量数据点返回的did不匹配, 抛出异常");
            throw new Exception("s2c_raw energy fail, did not match");
        }
        rawArray = dianLiangResponse.getJSONObject("data").getJSONArray("raw");
        final int MAX_HOUR_COUNT = 24;
        float[] hourlyDianLiangList = new float[MAX_HOUR_COUNT];
        // curHour comes from nowCalendar and dataPointHour from the base point minNow; curMinute
        // and dataPointMinute are only logged.
        int curHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = nowCalendar.get(Calendar.MINUTE);

        int dataPointHour = minNow.get(Calendar.HOUR_OF_DAY);
        int dataPointMinute = minNow.get(Calendar.MINUTE);
        DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus curHour=" + curHour + ",curMinute=" + curMinute
                + ",dataPointHour=" + dataPointHour+ ",dataPointMinute=" + dataPointMinute);


        // 每小时用电量为4字节小端序, 从下标13开始
        int startIndex = 13;
        for (int i = 0; i < MAX_HOUR_COUNT; i++) {
            // Hour i reads entries 13+4i to 16+4i, so the array needs at least 109 entries; fewer
            // makes getInt throw a JSONException.
            int data0 = rawArray.getInt(startIndex++);
            int data1 = rawArray.getInt(startIndex++);
            int data2 = rawArray.getInt(startIndex++);
            int data3 = rawArray.getInt(startIndex++);
            // Little-endian with data0 lowest, scaled by 0.001: entries 0xE8, 0x03, 0, 0 give
            // 1000, which becomes 1.0.
            hourlyDianLiangList[i] = (data3 << 24 | data2 << 16 | data1 << 8 | data0) * 0.001f;
        }

        // More than 24 h since the base point, or the base point on an earlier day: today's hours
        // 0..curHour+1 are summed, since the break comes after adding hour curHour+1.
        if (nowCalendar.getTimeInMillis() - minNow.getTimeInMillis() > 1000 * 60 * 60 * 24
                || minNow.get(Calendar.DAY_OF_YEAR) != nowCalendar.get(Calendar.DAY_OF_YEAR)) {
            // 超过1天
            for (int i = 0; i < MAX_HOUR_COUNT; i++) {
                totalDianLiang += hourlyDianLiangList[i];
                DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus add data1, hour=" + i + ", dianLiang=" + hourlyDianLiangList[i]);
                if (i > curHour) {
                    break;
                }
            }
        } else {
            // 1天之内, 从数据点所在小时开始累加
            for (int i = 0; i < MAX_HOUR_COUNT; i++) {
                // Hours before the base hour are skipped, and so is the base hour itself while it
                // is earlier than curHour; later hours are added until one past curHour. Base hour
                // 9 and curHour 12 add hours 10, 11, 12 and 13, while a base hour equal to curHour
                // adds curHour and curHour+1.
                if (i >= dataPointHour) {
                    if (i == dataPointHour && dataPointHour < curHour) {
                        DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus add data2, missingMinute=" + (60 - dataPointMinute) + ", ignore hourData=" + hourlyDianLiangList[i]);
                    } else {
                        DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus add data2, hour=" + i + ", hourData=" + hourlyDianLiangList[i]);
                        totalDianLiang += hourlyDianLiangList[i];
                        if (i > curHour) {
                            break;
                        }
                    }
                }
            }
        }

        // sessionId takes the device's recordId, and energy is the synced base plus the hours
        // added above.
        deviceState.sessionId = deviceInfo.recordId;
        deviceState.energy = totalDianLiang;
        DebugLog.debugPrint("CloudDevice_115_OAuth2_0Api", "getFullStatus final totalDianLiang=" + totalDianLiang);
        deviceState.stateValid = true;
        // The full energy reply text is kept as the raw state, and the update time is the
        // nowCalendar moment captured before the requests.
        deviceState.fullStateHexString = dianLiangResponse.toString();
        deviceState.lastUpdateTime = nowCalendar.getTimeInMillis();

        return deviceState;
    }
}
