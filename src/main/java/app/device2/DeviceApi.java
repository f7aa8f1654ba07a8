/*
 * Sends gateway requests that carry the current account's credentials to get device listings and
 * BLE device details, and turns the JSON replies into BrandRecord objects stored in
 * ApiResponse.result. Each public method builds a JSONObject with uid and pwd from AccountInfo
 * plus request-specific keys and hands it to a GatewayRequestHelper. The async variants parse
 * inside the request callback's onResult and reach the caller only through onComplete.
 * fetchDevices and fetchDevicesAsync share parseDevices, which renames server fields into the keys
 * BrandRecord.loadFromJson reads. fetchBleAddress uses parseBleKeyMap, which builds a sorted key
 * list and one record for the chosen brand. Failures caught here are reported as code -1 with a
 * message from SmartLinkApplication.
 */
package app.device2;

import com.jalrolor.app.smartlink.R;

import app.address.AddressInfo;
import app.common.toast.SmartLinkApplication;
import app.device.command.BleInfo;
import app.device.command.BrandRecord;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import android.content.Context;
import android.text.TextUtils;

import account.AccountManager;

import iclick.remote.ICLickRemoteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.AccountInfo;

public class DeviceApi {
    /**
     * Asynchronous device list query. Entries in params are written after uid, pwd and
     * protocol_type, so a params key with the same name replaces that value. If building the
     * request throws, for example with no current account, the callback runs at once on the
     * calling thread with code -1.
     */
    public static void fetchDevicesAsync(String protocolType, HashMap<String, String> params, final ResultCallback callback) {
        AccountInfo account = AccountManager.getInstance().getAccount();
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("uid", account.uid);
            requestData.put("pwd", account.pwd);
            // An empty or null protocolType falls back to "4010", sent as a string; a non-empty
            // value is sent unchanged.
            requestData.put("protocol_type", TextUtils.isEmpty(protocolType) ? String.valueOf(4010) : protocolType);
         
            if (params != null) {
                for (String key : params.keySet()) {
                    requestData.put(key, params.get(key));
                }
            }
            // Parsing is done in onResult, while the caller's callback is invoked only from
            // onComplete; the callback sees a parsed result only if the helper calls onResult
            // first.
            app.device.edit.GatewayRequestHelper.requestAsync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.xiaolei.get", requestData), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    callback.onResult(response);
                }

                @Override
                public void onResult(ApiResponse response) {
                    // Only a successful response is parsed. If parseDevices throws, the code
                    // becomes -1 and response.result keeps its previous value, since the
                    // assignment only happens when parseDevices returns.
                    if (response.isSuccess()) {
                        try {
                            response.result = parseDevices(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            response.code = -1;
                            response.message = SmartLinkApplication.current().getErrorMessage(e);
                        }
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse errorResponse = new ApiResponse();
            errorResponse.code = -1;
            errorResponse.message = SmartLinkApplication.current().getErrorMessage(e);
            callback.onResult(errorResponse);
        }
    }

    /**
     * Blocking counterpart of fetchDevicesAsync with the same request keys and parsing; it returns
     * the response instead of calling back, and a failure while building the request yields a
     * fresh response with code -1 and no result.
     */
    public static ApiResponse fetchDevices(String protocolType, HashMap<String, String> params) {
        AccountInfo account = AccountManager.getInstance().getAccount();
        ApiResponse result;
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("uid", account.uid);
            requestData.put("pwd", account.pwd);
            requestData.put("protocol_type", TextUtils.isEmpty(protocolType) ? String.valueOf(4010) : protocolType);
            if (params != null) {
                for (String key : params.keySet()) {
                    requestData.put(key, params.get(key));
                }
            }
            result = app.device.edit.GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.xiaolei.get", requestData));
            if (result.isSuccess()) {
                try {
                    result.result = parseDevices(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.code = -1;
                    result.message = SmartLinkApplication.current().getErrorMessage(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new ApiResponse();
            result.code = -1;
            result.message = SmartLinkApplication.current().getErrorMessage(e);
        }
        return result;
    }

    /**
     * Asks the server for the BLE address and key codes of the device described by brandRecord.
     * brandRecord and AddressInfo.current must be non-null because their fields are read while the
     * request is built; a failure there reaches the callback at once with code -1.
     */
    public static void fetchBleAddress(final Context context, final BrandRecord brandRecord, final ResultCallback callback) {
        try {
            AccountInfo account = AccountManager.getInstance().getAccount();

            JSONObject req = new JSONObject();
            req.put("uid", account.uid);
            req.put("pwd", account.pwd);
            req.put("protocol_type", brandRecord.protocolType);
            req.put("protocol_index", brandRecord.protocolIndex);
            req.put("recordId", brandRecord.recordId);
            req.put("home_id", String.valueOf(AddressInfo.current.homeId));
            // template_id comes from the category of the currently selected remote, while
            // ble_address is added only when a remote is selected, so the request can go out
            // without it.
            req.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));

            if (ICLickRemoteHelper.currentRemote != null) {
                req.put("ble_address", ICLickRemoteHelper.currentRemote.mac);
            }

            // onResult rewrites the response in place through parseBleKeyMap, and onComplete
            // forwards that same response object to the caller.
            app.command.GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequest("xygj.yzk.ble.address.get", req), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    callback.onResult(response);
                }

                @Override
                public void onResult(ApiResponse response) {
                    parseBleKeyMap(context, brandRecord, response);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse errorResponse = new ApiResponse();
            errorResponse.code = -1;
            errorResponse.message = SmartLinkApplication.current().getErrorMessage(e);
            callback.onResult(errorResponse);
        }
    }

    /**
     * Converts each element of response.dataArray into a BrandRecord, keeping server order. An
     * empty array gives an empty list; a non-object element makes getJSONObject throw, which
     * aborts the whole list and is turned into an error response by both callers.
     */
    private static List<BrandRecord> parseDevices(ApiResponse response) throws JSONException {

        int count = response.dataArray.length();
        JSONObject jsonObject;
        List<BrandRecord> list = new ArrayList<>(count);
        // One controller object is reused for every item; device_pinpai is removed for items that
        // lack it, and readJson is expected to copy the values out.
        JSONObject controller = new JSONObject();
        for (int i = 0; i < count; i++) {
            jsonObject = response.dataArray.getJSONObject(i);
            BrandRecord deviceObject = new BrandRecord();

            controller.put("protocol_type", jsonObject.optString("protocol_type", ""));
            controller.put("protocol_index", jsonObject.optString("protocol_index", ""));
            controller.put("device_name", jsonObject.optString("name", ""));
            // device_setname uses short_name, falls back to name and then to an empty string, so
            // an item without short_name shows its full name.
            controller.put("device_setname", jsonObject.optString("short_name", jsonObject.optString("name", "")));

            // brand is preferred over device_pinpai, and whichever is used is trimmed, e.g. " X1 "
            // becomes "X1".
            if (jsonObject.has("brand")) {
                controller.put("device_pinpai", jsonObject.optString("brand", "").trim());
            } else if (jsonObject.has("device_pinpai")) {
                controller.put("device_pinpai", jsonObject.optString("device_pinpai", "").trim());
            } else {
                controller.remove("device_pinpai");
            }

            controller.put("device_icon", jsonObject.optString("device_icon", ""));
            controller.put("pinpai_index", jsonObject.optString("brandIndex", "").trim());

            controller.put("record_id", jsonObject.optString("recordId", ""));
            controller.put("AviableDeviceId", jsonObject.optString("recordId", ""));
            // This put replaces the brandIndex value written a few lines above, so pinpai_index
            // ends up holding recordId, the same value as record_id and AviableDeviceId.
            controller.put("pinpai_index", jsonObject.optString("recordId", ""));
            // b_type falls back to DeviceKey.DEFAULT_B_TYPE when missing or not numeric;
            // isHasChild below is false when hasMore is absent.
            controller.put("b_type", jsonObject.optInt("b_type", DeviceKey.DEFAULT_B_TYPE));

            controller.put("isHasChild", jsonObject.optBoolean("hasMore"));

            deviceObject.loadFromJson(controller);
            list.add(deviceObject);
        }
        return list;
    }

    /**
     * 解析蓝牙电器信息，结果替换到 response 中
     *
     * @param context 上下文对象
     * @param response 网络返回结果
     */
    private static void parseBleKeyMap(Context context, BrandRecord brandRecord, ApiResponse response) {

        // Rewrites response into one BrandRecord for brandRecord, carrying the BLE details and the
        // sorted key list; a failed response is left untouched. Every early exit sets code -1 and
        // leaves response.result unchanged.
        if (response.isSuccess()) {

            BleInfo bleInfo = new BleInfo();
            JSONObject data = response.data;

            // BLE MAC 地址
            bleInfo.setAddress(data.optString("ble_address", ""));
            // Missing vendor, product or protocol become empty strings and disconnect defaults to
            // 0.
            bleInfo.setVendorProduct(data.optString("vendor", ""), data.optString("product", ""), data.optInt("disconnect", 0));
            bleInfo.setProtocol(data.optString("protocol", ""));

            try {
                DebugLog.debugPrint("BleCodeLib", "parse find deviceBleAddressInfo=" + bleInfo.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.debugPrint("BleCodeLib", "parse find deviceBleAddressInfo JSONException " + e.getMessage());
            }
            // Without a BLE address nothing else is parsed; the response becomes a failure with
            // the unknown_ble_device_type message.
            if (!bleInfo.hasAddress()) {
                response.code = -1;
                response.message = context.getString(R.string.unknown_ble_device_type);
                return;
            }
            JSONObject keysObj;
            try {
                // keys is required: getJSONObject throws when it is missing or not an object,
                // which fails the response instead of producing a record with no keys.
                keysObj = data.getJSONObject("keys");
            } catch (JSONException e) {
                e.printStackTrace();
                response.code = -1;
                response.message = SmartLinkApplication.current().getErrorMessage(e);
                return;
            }
            List<DeviceKey> deviceKeys = new ArrayList<>(39);

            int protocolType = keysObj.optInt("protocol_type", -1);
            int protocolIndex = keysObj.optInt("protocol_index", -1);
            DeviceKey deviceKey;
            DeviceKey.KeyValue keyValue;
            int code = -1;  // 命令编码

            // 读取基础指令
            for (String keyName : DeviceKey.KEY_NAMES) {
                // Each basic key is looked up by its fixed name from DeviceKey.KEY_NAMES and is
                // expected as "label:value"; absent or empty entries are skipped before any
                // DeviceKey is created.
                String keyCodeString = keysObj.optString(keyName, "");
                String[] codeArray;
                if (TextUtils.isEmpty(keyCodeString)) {
                    DebugLog.debugPrint("BleCodeLib", "parse skip empty key, keyName=" + keyName);
                    continue;
                }
                deviceKey = new DeviceKey();
                keyValue = new DeviceKey.KeyValue();
                deviceKey.values.add(keyValue);
                // split(":") must yield exactly two parts, otherwise the entry is dropped
                // silently: "Power:12345678" is kept, but "Power" and "Power:" both give one part
                // and are not.
                codeArray = keyCodeString.split(":");
                if (codeArray.length == 2) {
                    deviceKey.name = codeArray[0];
                    // code and keyIndex come from the key's fixed name, not from the label inside
                    // the value, so the label only sets deviceKey.name.
                    code = DeviceKey.KEY_INDEX_MAP.get(keyName);
                    deviceKey.code = code;
                    deviceKey.keyIndex = code;

                    keyValue.mode = DeviceKey.MODE_HEXADECIMAL;
                    keyValue.manufacturer = DeviceKey.MANUFACTURER_DEFAULT;
                    keyValue.value = codeArray[1].trim();
                    DebugLog.debugPrint("BleCodeLib", "parse find KEY key_name=" + deviceKey.name + ", key_value=" + codeArray[1]);
                    // A value of "null" in any case, or one that is empty after trim, skips the
                    // key; it has already been created but is never added to deviceKeys.
                    if ("null".equalsIgnoreCase(keyValue.value) || TextUtils.isEmpty(keyValue.value)) {
                        continue;
                    }
                    // 形如 模式/厂商/编码
                    if (keyValue.value.contains("/")) {
                        String[] infos = keyValue.value.split("/");
                        // Only the three-part form "mode/manufacturer/value" is taken apart, e.g.
                        // "1/2/ABCD" gives mode 1, manufacturer 2 and value "ABCD", and is added
                        // as is, with no padding or address. Any other count of parts falls
                        // through and is treated as a plain hex string, slashes included.
                        if (infos.length == 3) {
                            keyValue.mode = Integer.valueOf(infos[0]);
                            keyValue.manufacturer = Integer.valueOf(infos[1]);
                            keyValue.value = infos[2];

                            deviceKeys.add(deviceKey);
                            continue;
                        }
                    }
                    // An 8-character value is padded with ten zeros to 18 characters before the
                    // address is appended, e.g. "12345678" becomes "123456780000000000" followed
                    // by bleInfo.address; values of other lengths get only the address.
                    if (keyValue.value.length() == 8) {
                        keyValue.value = keyValue.value + "0000000000";
                    }
                    if (bleInfo.hasAddress()) {
                        keyValue.value = keyValue.value + bleInfo.address;
                    }
                    deviceKeys.add(deviceKey);
                }
            }

            // 读取更多指令
            if (keysObj.has("more")) {
                // The optional more array holds extra keys with their own names; they are numbered
                // from 100 upward in array order.
                JSONArray moreArr = keysObj.optJSONArray("more");
                if (moreArr != null) {
                    int moreLen = moreArr.length();
                    JSONObject moreKey;
                    code = 100; // S100 开始
                    for (int i = 0; i < moreLen; i++) {
                        deviceKey = new DeviceKey();
                        keyValue = new DeviceKey.KeyValue();
                        deviceKey.values.add(keyValue);
                        moreKey = moreArr.optJSONObject(i);
                        // A non-object entry is skipped before the counter moves, so it uses no
                        // number.
                        if (moreKey == null) {
                            continue;
                        }
                        deviceKey.name = moreKey.optString("key_name", "");
                        deviceKey.code = code;
                        deviceKey.keyIndex = code;
                        // The counter advances before the value is checked, so an entry with an
                        // empty or "null" hxd_value still uses up a number: entries A, empty, B
                        // get 100, 101 and 102, and only A and B are kept.
                        code++;

                        keyValue.mode = DeviceKey.MODE_HEXADECIMAL;
                        keyValue.manufacturer = DeviceKey.MANUFACTURER_DEFAULT;
                        keyValue.value = moreKey.optString("hxd_value", "");
                        DebugLog.debugPrint("BleCodeLib", "parse find KEY key_name=" + deviceKey.name + ", key_value=" + keyValue.value);

                        if ("null".equalsIgnoreCase(keyValue.value) || TextUtils.isEmpty(keyValue.value)) {
                            continue;
                        }
                        // Same handling as the basic keys: a three-part value keeps its own mode
                        // and manufacturer; anything else is padded when 8 characters long and
                        // then followed by the BLE address.
                        if (keyValue.value.contains("/")) {
                            String[] infos = keyValue.value.split("/");
                            if (infos.length == 3) {
                                keyValue.mode = Integer.valueOf(infos[0]);
                                keyValue.manufacturer = Integer.valueOf(infos[1]);
                                keyValue.value = infos[2];
                                deviceKeys.add(deviceKey);
                                continue;
                            }
                        }
                        if (keyValue.value.length() == 8) {
                            keyValue.value = keyValue.value + "0000000000";
                        }
                        if (bleInfo.hasAddress()) {
                            keyValue.value = keyValue.value + bleInfo.address;
                        }
                        deviceKeys.add(deviceKey);
                    }
                }
            }

            // 排序后转成 JSON 数组
            JSONArray keyArray = new JSONArray();

            // Keys are put into DeviceKey.sortKeys order before serialising, so ykmessageStr
            // follows that order rather than the basic-then-more order of parsing.
            DeviceKey.sortKeys(deviceKeys);
            for (DeviceKey dk : deviceKeys) {
                keyArray.put(dk.toJson());
            }

            try {
                // The new record copies the display and protocol fields of the brandRecord that
                // started the request and adds fixed values for this BLE record; only ykmessageStr
                // and keymap come from the response.
                BrandRecord deviceObject = new BrandRecord();
                JSONObject iotData = new JSONObject();
                iotData.put("device_name", brandRecord.deviceName);
                iotData.put("device_setname", brandRecord.setName);
                iotData.put("protocol_type", brandRecord.protocolType);
                iotData.put("device_pinpai", brandRecord.brand);
                iotData.put("device_icon", brandRecord.deviceIcon);
                iotData.put("pinpai_index", brandRecord.pinpaiIndex);
                iotData.put("record_id", brandRecord.recordId);
                iotData.put("protocol_index", brandRecord.protocolIndex);

                iotData.put("device_protocol_category", 8);
                iotData.put("device_protocol", 0);
                // bxk_label is written only when a current RoomObject exists, while home_id is
                // read from AddressInfo.current, which must be set.
                if (RoomObject.instance != null) {
                    iotData.put("bxk_label", RoomObject.instance.getFullName());
                }
                iotData.put("home_id", AddressInfo.current.homeId);
                iotData.put("isStudy", false);
                iotData.put("device_mac", "");
                iotData.put("iclick_bt_mac", "");
                iotData.put("device_type", "20");
                // The serialised key array is stored as a string, not as a nested array.
                iotData.put("ykmessageStr", keyArray.toString());
                iotData.put("code_id", brandRecord.codeId);
                // 有地址则 更新bleInfo到keymap->ble
                if (bleInfo.hasAddress()) {
                    // deviceObject is a fresh BrandRecord, so any keymap it starts with comes from
                    // BrandRecord's own defaults; a keymap string that fails to parse is replaced
                    // by an empty object.
                    JSONObject keymap = null;
                    if (!TextUtils.isEmpty(deviceObject.keymap)) {
                        try {
                            keymap = new JSONObject(deviceObject.keymap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (keymap == null) {
                        keymap = new JSONObject();
                    }
                    try {
                        // keymap is stored as a JSON string whose ble entry is bleInfo.toJson();
                        // if this step throws, the record is still built, only without keymap.
                        keymap.put("ble", bleInfo.toJson());
                        iotData.put("keymap", keymap.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // 将电器数据替换给Response
                deviceObject.loadFromJson(iotData);
                // On success the new record replaces response.result, and response.code is left as
                // it was.
                response.result = deviceObject;
            } catch (JSONException e) {
                e.printStackTrace();
                response.code = -1;
                response.message = SmartLinkApplication.current().getErrorMessage(e);
            }
        }
    }
}
