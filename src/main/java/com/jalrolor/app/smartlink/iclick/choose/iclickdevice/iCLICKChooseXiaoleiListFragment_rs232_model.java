/*
 * Lists the RS-232 protocol records of one brand and turns a picked record into a new controlled
 * device. loadInBackground fetches the brand's records, and a click first makes sure a repeater is
 * chosen in the static selectedDevice. It then loads that record's key list through
 * loadKeyDetails, caching it in keyCache, and startProtocolSync launches
 * SyncDataToPelriRoDialogActivity with the keys that have values. When a DeviceChangeEvent with
 * the command_sync_rs232_device id arrives, onRS232ProtocolSyncFinish builds the device JSON from
 * selectedItem, selectedDevice and the cached keys and passes it to
 * ICLICKAddDeviceHelper.addDevice.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.DebugLog;
import callback.DeviceCallback;
import app.util.RequestHelper;

import app.device.command.BrandInfo;
import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.common.toast.SmartLinkApplication;

import app.command.GatewayRequestHelper;


import app.device2.DeviceTextHolder;

import app.address.DeviceBase;

import app.pelriro.PelriRoHelper;

import app.device.edit.ICLICKAddDeviceHelper;

import iclick.remote.ICLickRemoteHelper;

import event.DeviceChangeEvent;

import account.AccountInfo;

import account.AccountManager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class iCLICKChooseXiaoleiListFragment_rs232_model extends iCLICKSimpleChooseXiaoleiListFragment<BrandRecord> {
    /**
     * Static, so the chosen repeater outlives this fragment instance; once it is set,
     * onItemClicked skips the chooser for every later click and every later instance in the
     * process.
     */
    public static DeviceControllerObject selectedDevice;

    private BrandInfo brandInfo;
    private BrandRecord selectedItem;
    /**
     * Key lists per record, keyed by the record id parsed to Integer; loadKeyDetails fills it and
     * startProtocolSync and the event handler read it.
     */
    private HashMap<Integer, List<KeyEntry>> keyCache = new HashMap<>();

    /**
     * Chooser callback: a null device shows the no-device toast and leaves selectedDevice as it
     * was, so the next click opens the chooser again.
     */
    private void onDeviceChosen(BrandRecord record, DeviceControllerObject device) {
        if (device == null) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.device_setting_nodevice));
        } else {
            selectedDevice = device;
            loadKeyDetails(record);
        }
    }

    /**
     * A cached list skips the network and goes straight to startProtocolSync; otherwise an async
     * request is sent, and onComplete reads the list that onResult stores in response.result.
     */
    private void loadKeyDetails(final BrandRecord record) {
        // recordId is a String, so a non-numeric id throws NumberFormatException here, outside the
        // try below.
        List<KeyEntry> keys = keyCache.get(Integer.valueOf(record.recordId));
        if (keys != null) {
            startProtocolSync(record);
        } else {
            showNonCancelableProgress("");
            try {
                AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("uid", accountInfo.uid);
                jsonParams.put("pwd", accountInfo.pwd);
                jsonParams.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
                jsonParams.put("record_id", record.recordId);
                GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequest("app.get.232.detail.byrecordid", jsonParams), new RequestHelper.RequestCallback() {
                    @Override
                    public void onComplete(ApiResponse response) {
                        dismissProgressDialog();
                        if (response.isSuccess()) {
                            // Unchecked cast; if onResult could not parse the body, result may be
                            // null, which is cached but makes startProtocolSync do nothing, and
                            // the next click fetches again because get returns null.
                            List<KeyEntry> keys = (List<KeyEntry>) response.result;
                            keyCache.put(Integer.valueOf(record.recordId), keys);
                            startProtocolSync(record);
                        } else {
                            SmartLinkApplication.current().showToast(getActivity(), response.message);
                        }
                    }

                    @Override
                    public void onResult(ApiResponse response) {
                        if (response.isSuccess()) {
                            // Each element must carry k, v, key_index and key_id; e.g.
                            // {"k":"Power","v":"AA01","key_index":-1,"key_id":3} becomes one
                            // KeyEntry. A malformed element is skipped by the inner catch and the
                            // rest are kept.
                            List<KeyEntry> keys = new ArrayList<>(100);
                            try {
                                String jsonString = response.data.optString("json");
                                JSONArray jsonArray = new JSONArray(jsonString);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        KeyEntry keyEntry = new KeyEntry();
                                        keyEntry.key = jsonObject.getString("k");
                                        keyEntry.value = jsonObject.getString("v");
                                        keyEntry.keyIndex = jsonObject.getInt("key_index");
                                        keyEntry.keyId = jsonObject.getInt("key_id");
                                        keys.add(keyEntry);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Set only when the whole "json" string parses as an array; a
                                // missing field gives "" from optString, the JSONArray constructor
                                // throws, and result is left unset.
                                response.result = keys;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the record in selectedItem for the later sync event; sends only entries with a
     * non-empty value, and launches nothing if none remain.
     */
    private void startProtocolSync(BrandRecord record) {
        selectedItem = record;
        List<KeyEntry> keys = keyCache.get(Integer.valueOf(record.recordId));
        if (keys != null && keys.size() > 0) {
            Bundle extras = new Bundle();
            JSONArray keyJson = new JSONArray();
            for (KeyEntry entry : keys) {
                if (TextUtils.isEmpty(entry.value)) continue;
                try {
                    JSONObject object = new JSONObject();
                    object.put("key_id", entry.keyId);
                    object.put("key_value", entry.value);
                    keyJson.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String jsonString = keyJson.toString();
            DebugLog.debugPrint("iCLICKChooseXiaoleiListFragment_rs232_model", "startSyncRS232Protocol " + jsonString);
            if (keyJson.length() > 0) {
                // selectedDevice is non-null here because both click paths set it before
                // loadKeyDetails runs.
                extras.putString("extra_super_repeater_json_string", selectedDevice.json);
                extras.putString("extra_rs232_protocol_data", jsonString);
                extras.putString("extra_rs232_protocol_id", record.recordId);
                // The same id that onRS232ProtocolSyncFinish filters DeviceChangeEvent on.
                extras.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_rs232_device);
                SyncDataToPelriRoDialogActivity.launch(getContext(), extras);
            }
        }
    }


    /**
     * Runs the brand query synchronously and maps each returned element to a BrandRecord whose set
     * name and name are the category name and whose tag is baud_rate and cds joined by one space.
     * A missing field in any element throws, and every exception becomes an ApiResponse with code
     * -1 and a readable message, so onLoadResult shows an error dialog instead of a partial list.
     */
    @Override
    protected Object loadInBackground() {
        // app.get.232.detail
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("uid", accountInfo.uid);
            jsonParams.put("pwd", accountInfo.pwd);
            jsonParams.put("brand", brandInfo.id);// 品牌id
            jsonParams.put("filter", 1);
            jsonParams.put("protocol_type", brandInfo.categoryId);// 协议分类
            ApiResponse response = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("app.get.232.detail", jsonParams));
            if (response.isSuccess()) {
                int arrayLength = response.dataArray.length();
                List<BrandRecord> deviceList = new ArrayList<>(arrayLength);
                for (int i = 0; i < arrayLength; i++) {
                    JSONObject singleJson = response.dataArray.getJSONObject(i);
                    JSONObject jsonObject = new JSONObject();
                    String model = singleJson.getString("model");
                    jsonObject.put("device_setname", brandInfo.categoryName);
                    jsonObject.put("device_name", brandInfo.categoryName);
                    jsonObject.put("device_model", model);
                    jsonObject.put("device_pinpai", singleJson.getString("brand"));
                    jsonObject.put("record_id", singleJson.getString("record_id"));
                    jsonObject.put("protocol_type", brandInfo.categoryId);
                    // record_id is kept as a string in the record JSON, which is why later code
                    // parses it with Integer.valueOf.
                    BrandRecord deviceControllerObject = (BrandRecord) DeviceBase.fromJson(BrandRecord.class, jsonObject);
                    String baud_rate = singleJson.getString("baud_rate");
                    String cds = singleJson.getString("cds");
                    deviceControllerObject.tag = baud_rate + " " + cds;
                    deviceList.add(deviceControllerObject);
                }
                response.result = deviceList;
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse errorResponse = new ApiResponse();
            errorResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
            errorResponse.code = -1;
            return errorResponse;
        }
    }

    @Override
    protected QADKRecyclerView.BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
        return DeviceTextHolder.createTextViewHolder(context, parent);
    }

    /**
     * brandInfo must be parsed here before loadInBackground runs, because the query reads its id
     * and category; the EventBus registration is paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        String json = getArguments().getString("com.jalrolor.app.smartlink.model:DevicePinpaiObject");
        brandInfo = BrandInfo.fromJson(json);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. event.data is parsed as an integer and used both to look up
     * keyCache and as protocol_index, and selectedItem comes from the last startProtocolSync call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRS232ProtocolSyncFinish(DeviceChangeEvent event) {
        if (event.eventId == R.id.command_sync_rs232_device) {
            DebugLog.debugPrint("iCLICKChooseXiaoleiListFragment_rs232_model", "onRS232ProtocolSyncFinish command_sync_rs232_device " + event.data);
            int index = Integer.valueOf(event.data.toString());
            List<KeyEntry> keys = keyCache.get(index);
            try {
                JSONObject jsonObject = new JSONObject(selectedItem.json);
                JSONArray ykMessage = new JSONArray();

                List<DeviceKey> dkeys = new ArrayList<>(100);
                // Entries with a negative keyIndex get sequential indexes starting at 100, e.g.
                // two such entries become 100 and 101, while non-negative indexes are kept as
                // given.
                int autoId = 100;// auto keyIndex
                for (KeyEntry entry : keys) {
                    if (TextUtils.isEmpty(entry.value)) continue;

                    DeviceKey deviceKey = new DeviceKey();
                    if (entry.keyIndex < 0) {
                        deviceKey.keyIndex = autoId++;
                    } else {
                        deviceKey.keyIndex = entry.keyIndex;
                    }
                    deviceKey.keyId = entry.keyId;
                    deviceKey.name = entry.key;
                    DeviceKey.KeyValue value = new DeviceKey.KeyValue();
                    value.type = DeviceKey.KEY_TYPE;
                    value.mode = DeviceKey.KEY_MODE;
                    // Concatenates the repeater MAC without its first four characters (for
                    // "ABCD1234" that is "1234") with ByteUtils.toPaddedHex2 of the category code,
                    // toPaddedHex8 of the record id and toPaddedHex2 of the key id, in that order.
                    value.value = selectedDevice.mac.substring(4) + ByteUtils.toPaddedHex2(PelriRoHelper.getCategoryCode(selectedDevice)) + ByteUtils.toPaddedHex8(Integer.valueOf(selectedItem.recordId)) + ByteUtils.toPaddedHex2(entry.keyId);
                    deviceKey.values.add(value);

                    dkeys.add(deviceKey);
                }
                // Sorting before serialising makes the ykmessageStr order follow
                // DeviceKey.sortKeys, not the order the server returned.
                DeviceKey.sortKeys(dkeys);
                for (DeviceKey deviceKey : dkeys) {
                    ykMessage.put(deviceKey.toJson());
                }
                // With no usable keys, ykmessageStr is left out of the JSON entirely rather than
                // written as an empty array.
                if (ykMessage.length() > 0) {
                    jsonObject.put("ykmessageStr", ykMessage.toString());
                }

                jsonObject.put("device_protocol_category", 2);// rs232
                jsonObject.put("device_protocol", 0);
                jsonObject.put("protocol_type", brandInfo.categoryId);
                jsonObject.put("protocol_index", index);
                jsonObject.put("bxk_label", "");
                // record_id is blanked for the stored device; the record is identified by
                // protocol_index and by the key values built above.
                jsonObject.put("record_id", "");
                jsonObject.put("isStudy", false);
                jsonObject.put("device_mac", selectedDevice.mac);
                jsonObject.put("iclick_bt_mac", "");
                jsonObject.put("device_type", "20");

                // The device is loaded from selectedItem's JSON merged with the overrides above,
                // so later puts replace any same-named fields from the record.
                DeviceControllerObject deviceControllerObject = new DeviceControllerObject();
                deviceControllerObject.loadFromJson(jsonObject);

                ICLICKAddDeviceHelper.addDevice(getContext(), deviceControllerObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One key from the detail response; an entry with an empty value has no code and is skipped
     * both when sending to the sync activity and when building device keys.
     */
    private class KeyEntry {
        public String key;
        public String value;
        public int keyId = 0;// 按键id
        public int keyIndex = 0;// 手机ycmessage中的id
    }

    /**
     * The base class has already rejected the click if no valid current address exists. With no
     * repeater yet, this opens a chooser limited to super repeaters of legacy type and continues
     * in onDeviceChosen; otherwise it loads keys for the already chosen repeater.
     */
    @Override
    protected void onItemClicked(BrandRecord record) {
        if (selectedDevice == null) {
            // choose
            List<DeviceControllerObject> deviceList = new ArrayList<>(10);
            List<DeviceControllerObject> devices = PelriRoHelper.listSuperRepeaters();
            for (DeviceControllerObject device : devices) {
                if (PelriRoHelper.isLegacyType(device)) {
                    deviceList.add(device);
                }
            }
            PelriRoHelper.chooseDevice(getContext(), getString(R.string.dialog_title_choose_renxiang_popup_controller), deviceList, new DeviceCallback() {
                @Override
                public void onDeviceSelected(DeviceControllerObject t) {
                    onDeviceChosen(record, t);
                }
            });
        } else {
            loadKeyDetails(record);
        }
    }
}
