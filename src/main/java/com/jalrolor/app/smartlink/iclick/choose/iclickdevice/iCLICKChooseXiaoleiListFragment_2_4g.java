/*
 * Loads a category's device records for the signed-in account and lets the user pick one. The
 * records are then fetched per key and the user is sent to a setup screen. loadInBackground sends
 * a blocking gateway request, turns each returned record into a BrandRecord through an
 * intermediate JSONObject, keeps those that isItemVisible accepts, and wraps them in a
 * DeviceListSnapshot. A tap goes through onDeviceChosen into submitBleDevice, whose asynchronous
 * callback parses the key list in onResult and builds the setup JSON in onComplete. rfConfig,
 * filled from the fragment arguments in onCreate, decides whether key values get the address
 * appended and which screen opens.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DensityUtil;
import app.util.RequestHelper;

import app.device.command.Address24g;
import app.device.command.BrandRecord;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;

import app.address.AddressInfo;

import app.command.GatewayRequestHelper;
import app.device.edit.TwoFourGHelper;


import app.command.DeviceAddRouter;

import app.common.toast.SmartLinkApplication;

import app.device2.DeviceItemHolder;
import app.device2.DeviceListSnapshot;
import app.device2.TextDeviceAdapter;

import dialog.DialogHelper;

import iclick.remote.ICLickRemoteHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKBridgeConfigFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyEditPanelFragment_for2_4G;
import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class iCLICKChooseXiaoleiListFragment_2_4g extends iCLICKChooseDevicePinpaiListFragment {


    /**
     * Holds the address passed in through the fragment arguments; hasAddress() is checked both
     * when key values are parsed and when choosing the destination screen, so it has to be set
     * before any record is chosen.
     */
    protected Address24g rfConfig = new Address24g();

    @Override
    protected Object loadInBackground() {
        // Created up front so the catch block has an object to mark as failed even when
        // requestSync throws before anything is assigned.
        ApiResponse apiResponse = new ApiResponse();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", account.uid);
            jsonObject.put("pwd", account.pwd);
            // The category's protocol type is the only filter sent besides the credentials, so
            // every record returned belongs to that category.
            jsonObject.put("protocol_type", categoryObject.protocolType);

            // Records are read from apiResponse.dataArray, not apiResponse.data, so the list is
            // expected as a top-level array.
            apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.xiaolei.get", jsonObject));


            if (apiResponse.isSuccess()) {
                // A response without a top-level array makes length() throw here; the catch below
                // turns that into code -1 instead of an empty list.
                int size = apiResponse.dataArray.length();
                JSONObject recordJsonObject;
                List<BrandRecord> list = new ArrayList<BrandRecord>(size);
                // A new JSONObject is built for every record, so keys that are put only sometimes
                // (device_pinpai) never carry over from an earlier record.
                JSONObject jsonItemObject;

                for (int i=0; i<size; i++) {
                    recordJsonObject = apiResponse.dataArray.getJSONObject(i);
                    jsonItemObject = new JSONObject();
                    BrandRecord record = new BrandRecord();
                    jsonItemObject.put("protocol_type", recordJsonObject.optString("protocol_type", ""));
                    jsonItemObject.put("protocol_index", recordJsonObject.optString("protocol_index", ""));
                    jsonItemObject.put("device_name", recordJsonObject.optString("name", ""));
                    jsonItemObject.put("device_setname", recordJsonObject.optString("name", ""));

                    // "brand" wins over "device_pinpai"; if a record has neither key,
                    // device_pinpai is left out of the item JSON entirely.
                    if (recordJsonObject.has("brand")) {
                        jsonItemObject.put("device_pinpai", recordJsonObject.optString("brand", "").trim());
                    } else if (recordJsonObject.has("device_pinpai")) {
                        jsonItemObject.put("device_pinpai", recordJsonObject.optString("device_pinpai", "").trim());
                    }
                    // A missing or empty per-record icon falls back to the category's icon, so
                    // every item has something to show.
                    String brandIcon = recordJsonObject.optString("device_icon", "");
                    if (TextUtils.isEmpty(brandIcon)) {
                        brandIcon = categoryObject.deviceIcon;
                    }
                    jsonItemObject.put("device_icon", brandIcon);

                    jsonItemObject.put("pinpai_index", recordJsonObject.optString("brandIndex", "").trim());
                    jsonItemObject.put("record_id", recordJsonObject.optString("recordId", ""));
                    jsonItemObject.put("AviableDeviceId", recordJsonObject.optString("recordId", ""));
                    jsonItemObject.put("pinpai_index", recordJsonObject.optString("recordId", ""));
                    // b_type falls back to DeviceKey.defaultType when the record lacks it or it is
                    // not an integer.
                    jsonItemObject.put("b_type", recordJsonObject.optInt("b_type", DeviceKey.defaultType));
                    record.loadFromJson(jsonItemObject);
                    // isItemVisible, inherited from the parent list fragment, decides per record
                    // whether it is listed; rejected records are dropped before the snapshot is
                    // built.
                    if (isItemVisible(record)) {
                        list.add(record);
                    }
                }

                DeviceListSnapshot snapshot = new DeviceListSnapshot();
                snapshot.devices = list;
                // The snapshot is stamped with the current time in milliseconds as its sequence
                // id.
                snapshot.sequenceId = new Date().getTime();
                apiResponse.result = snapshot;
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResponse.code = -1;
            apiResponse.message = SmartLinkApplication.current().describeError(e);
        } 
        return apiResponse;
    }

    @Override
    protected void setupRecyclerView(View rootview, QADKRecyclerView recyclerView) {
        super.setupRecyclerView(rootview, recyclerView);
        // The grid gets a transparent divider color, so only spacing separates the cells.
        recyclerView.initGridLayout(1, 2, -1, 8, 8, getResources().getColor(android.R.color.transparent));

        // The anonymous adapter hides the label on every DeviceItemHolder after the normal bind;
        // other holder types are bound by TextDeviceAdapter unchanged.
        listAdapter = new TextDeviceAdapter(getContext()) {

            @Override
            public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                if (holder instanceof DeviceItemHolder) {
                    DeviceItemHolder itemHolder = (DeviceItemHolder) holder;
                    itemHolder.label.setVisibility(View.GONE);
                }
            }
        };

        recyclerView.setAdapter(listAdapter);
        // 12 dp is converted to pixels for the current screen density; with clipToPadding off,
        // items scroll through the padded edge instead of being cut at it.
        int padding = DensityUtil.dpToPx(getContext(), 12.0F);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setClipToPadding(false);
    }

    @Override
    protected void onDeviceChosen(BrandRecord item) {
        // A record can only be added to a home, and onComplete later reads
        // AddressInfo.current.homeId, so with no current address or a homeId of -1 the user gets a
        // message and no request is sent.
        if (AddressInfo.current == null || AddressInfo.current.homeId == -1) {
            DialogHelper.show(getActivity(), getString(R.string.iclick_app_home_page_message_0531));
        } else {
            submitBleDevice(item);
        }
    }

    /**
     * Progress is shown before the request. onResult builds the key JSON array into
     * apiResponse.result, and onComplete then uses that data as ykmessageStr. If an exception is
     * thrown before the request is sent, the progress dialog is not dismissed here.
     */
    private void submitBleDevice(final BrandRecord record) {
        showNonCancelableProgress("");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", account.uid);
            jsonObject.put("pwd", account.pwd);
            jsonObject.put("protocol_type", record.protocolType);
            jsonObject.put("protocol_index", record.protocolIndex);
            jsonObject.put("recordId", record.recordId);
            // template_id is the category of the currently selected remote.
            jsonObject.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
            GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.ble.get", jsonObject), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    // The dialog is dismissed before the success check, so it closes on both the
                    // success and the error branch.
                    dismissProgressDialog();
                    if (apiResponse.isSuccess()) {
                        final BrandRecord newBrand = new BrandRecord();
                        newBrand.deviceName = record.deviceName;
                        newBrand.setName = record.deviceName;
                        newBrand.protocolType = record.protocolType;
                        newBrand.brand = record.brand;
                        newBrand.deviceIcon = record.deviceIcon;
                        newBrand.recordId = record.recordId;
                        newBrand.protocolIndex = record.protocolIndex;

                        try {
                            JSONObject entranceItem = new JSONObject();
                            entranceItem.put("device_name", newBrand.deviceName);
                            entranceItem.put("device_setname", newBrand.setName);
                            entranceItem.put("protocol_type", newBrand.protocolType);
                            entranceItem.put("device_pinpai", newBrand.brand);
                            entranceItem.put("device_icon", newBrand.deviceIcon);
                            entranceItem.put("pinpai_index", newBrand.pinpaiIndex);
                            entranceItem.put("record_id", record.recordId);

                            entranceItem.put("protocol_index", newBrand.protocolIndex);
                            entranceItem.put("device_protocol_category", 8);

                            entranceItem.put("device_protocol", 0);

                            // The room label is written only when a RoomObject instance exists;
                            // otherwise bxk_label is absent.
                            RoomObject bxkLabel = RoomObject.instance;
                            if (bxkLabel != null) {
                                entranceItem.put("bxk_label", bxkLabel.getFullName());
                            }
                            entranceItem.put("home_id", AddressInfo.current.homeId);

                            entranceItem.put("isStudy", false);
                            entranceItem.put("device_mac", "");
                            entranceItem.put("iclick_bt_mac", "");
                            entranceItem.put("device_type", "20");
                            // apiResponse.result here is the sorted key JSONArray built in
                            // onResult, stored as a string.
                            entranceItem.put("ykmessageStr", apiResponse.result.toString());

                            // With an address, the keymap's "2.4g" entry carries rfConfig's JSON.
                            // An existing keymap that fails to parse is replaced by an empty
                            // object, and a failed put leaves keymap out of the item.
                            if (rfConfig.hasAddress()) {
                                JSONObject keyMapJsonObject = null;
                                if (!TextUtils.isEmpty(newBrand.keymap)) {
                                    try {
                                        keyMapJsonObject = new JSONObject(newBrand.keymap);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (keyMapJsonObject == null) {
                                    keyMapJsonObject = new JSONObject();
                                }
                                try {
                                    keyMapJsonObject.put("2.4g", rfConfig.toJson());
                                    entranceItem.put("keymap", keyMapJsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // newBrand is reloaded from entranceItem so the record handed to the
                            // router matches the JSON query placed in the bundle.
                            newBrand.loadFromJson(entranceItem);
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_AddSmartDeviceControllerObject_type", 1);
                            bundle.putString("Intents:extra_title", getString(R.string.iclick_choose_xiaolei_list_fragment_title_05e0));
                            bundle.putString("Intents:extra_json_query", entranceItem.toString());

                            // Routing by protocolIndex: "4007" opens the bridge config screen with
                            // bridge type 101. "4005" or "4006" opens the study-code screen only
                            // when an address is set. Everything else, including "4005" without an
                            // address, opens the key edit panel with the same bundle.
                            if (String.valueOf(4007).equals(newBrand.protocolIndex)) {
                                //涂鸦 tuya
                                bundle.putInt("BridgeModuleHelper:extra_bridge_type", 101);
                                bundle.putString("extra_className", SuperiCLICKBridgeConfigFragment.class.getName());
                                DebugLog.debugPrint("iCLICKChooseXiaoleiListFragment_2_4g", "goTuYa " + entranceItem.toString());


                                DeviceAddRouter.launchHostActivity(getContext(), newBrand, bundle);

                            } else if (String.valueOf(4005).equals(newBrand.protocolIndex) ||
                                    String.valueOf(4006).equals(newBrand.protocolIndex)) {
                                if (rfConfig.hasAddress()) {
                                    bundle.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());


                                    DebugLog.debugPrint("iCLICKChooseXiaoleiListFragment_2_4g", "go2.4G " + entranceItem.toString());

                                    DeviceAddRouter.launchHostActivity(getContext(), newBrand, bundle);
                                } else {

                                    DeviceKeyEditPanelFragment_for2_4G.launch(getContext(), bundle);
                                }
                            } else {
                                DeviceKeyEditPanelFragment_for2_4G.launch(getContext(), bundle);
                            }
                        } catch (JSONException e) {
                            // A JSON error while building the item is only logged: the dialog is
                            // already closed and no screen opens.
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the server's message is shown and no screen opens.
                        DialogHelper.show(getContext(), apiResponse.message);
                    }
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        // The data object maps each known key name to a "name:value" string; keys
                        // missing from it are skipped.
                        JSONObject jsonObject = apiResponse.data;
                        List<DeviceKey> keys = new ArrayList<DeviceKey>(1);

                        jsonObject.optInt("protocol_type", -1);
                        jsonObject.optInt("protocol_index", -1);
                        //产生keycode以后，通过设备生成2.4G地址时，的待用keycode
                        int nextKeyCode = 100;
                        //存放分配的keycode，防止冲突
                        HashMap<Integer, Boolean> allocatedKeyCodes = new HashMap<>(100);
                        // The prefix is stripped so the address appended to key values and the
                        // 8-character check below see the same string; for example "14AB21000003"
                        // becomes "21000003".
                        String rfAddress = rfConfig.getAddress();

                        if (rfAddress.startsWith("14")) {
                            //地址以14开头时去掉前4位
                            rfAddress = rfAddress.substring(4);
                        }


                        for (String keyName : DeviceKey.keyNames) {
                            String keyR = jsonObject.optString(keyName, "");
                            if (TextUtils.isEmpty(keyR)) {
                                DebugLog.debugPrint("iCLICKChooseXiaoleiListFragment_2_4g", "parse skip empty key, keyName=" + keyName);
                                continue;
                            }

                            DeviceKey deviceKey = new DeviceKey();
                            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                            deviceKey.values.add(keyValue);

                            // Only an exact "name:value" pair is used. For example
                            // "Power:1/2/ABCD" gives the name "Power" and the value "1/2/ABCD".
                            // Strings with no colon or with extra colons produce no key.
                            String[] keyArray = keyR.split(":");
                            if (keyArray.length == 2) {
                                deviceKey.name = keyArray[0];

                                // keyIndex and keyCode both come from the fixed code that
                                // keyCodeMap holds for this key name, not from the response.
                                deviceKey.keyIndex = deviceKey.keyCode = DeviceKey.keyCodeMap.get(keyName);

                                keyValue.group = DeviceKey.defaultGroup;
                                keyValue.index = DeviceKey.defaultIndex;
                                keyValue.value = keyArray[1].trim();
                                DebugLog.debugPrint("iCLICKChooseXiaoleiListFragment_2_4g", "parse find KEY key_name=" + deviceKey.name + ", key_value=" + keyArray[1]);

                                // Values of "null" (any case) or empty add no key and reserve no
                                // code, so that code stays free for the help key search.
                                if ("null".equalsIgnoreCase(keyValue.value)) {
                                    continue;
                                }

                                if (TextUtils.isEmpty(keyValue.value)) {
                                    continue;
                                }

                                //检查是否有分组信息
                                if (keyValue.value.contains("/")) {
                                    String[] text = keyValue.value.split("/");
                                    // A three-part value "group/index/value" such as "1/2/ABCD"
                                    // sets group 1, index 2 and value "ABCD", and is kept without
                                    // the address appended. A value with another number of slashes
                                    // falls through and is treated as a plain value.
                                    if (text.length == 3) {
                                        keyValue.group = Integer.valueOf(text[0]);
                                        keyValue.index = Integer.valueOf(text[1]);
                                        keyValue.value = text[2];
                                        allocatedKeyCodes.put(deviceKey.keyCode, true);
                                        keys.add(deviceKey);
                                        continue;
                                    }
                                }
                                // A plain value gets the address appended; "ABCD" with address
                                // "21000003" becomes "ABCD21000003".
                                if (rfConfig.hasAddress()) {
                                    //处理有地址的情况,如果这是一个2.4G指令
                                    keyValue.value = keyValue.value + rfAddress;
                                }
                                // Every parsed key reserves its code, so the 3..10 search skips
                                // codes already in use.
                                allocatedKeyCodes.put(deviceKey.keyCode, true);

                                keys.add(deviceKey);
                            }
                        }

                        //设置2.4G通道点需要一个根据rf地址动态生成的虚拟按键编码
                        if (rfAddress.length() == 8) {
                            String group = rfAddress.substring(0, 2);
                            int groupCode = Integer.valueOf(group, 16);
                            //21 00 00 03
                            if (groupCode >= 3) {
                                //需要分配2.4G设置按键
                                int keyCode = -1;
                                //在3到10之间寻找空出来的位置给2.4G帮助按键
                                for (int i = 3; i <= 10; i++) {
                                    if (allocatedKeyCodes.get(i) == null) {
                                        keyCode = i;
                                        break;
                                    }
                                }
                                if (keyCode == -1) {
                                    //没有合适位置，使用待用keycode
                                    keyCode = nextKeyCode;
                                    nextKeyCode++;
                                }
                                DeviceKey powerHelpKey = TwoFourGHelper.createKeyGroup(getContext(), rfAddress, keyCode);
                                // createKeyGroup can return null, in which case no help key is
                                // added and the code it would have used is simply unused.
                                if (powerHelpKey != null) {
                                    DebugLog.debugPrint("iCLICKChooseXiaoleiListFragment_2_4g", "parse CONFIG_2_4G_CH_POINT_ENABLED create powerHelpKey=" + powerHelpKey);
                                    keys.add(powerHelpKey);
                                }
                            }
                        }

                        // Extra keys under "more" get sequential codes rather than map lookups,
                        // and nextKeyCode advances before the empty and "null" checks. A skipped
                        // entry therefore still uses up a code.
                        if (jsonObject.has("more")) {
                            JSONArray moreJsonArray = jsonObject.optJSONArray("more");
                            if (moreJsonArray != null) {
                                JSONObject jsonItemObject;
                                String text;
                                int size = moreJsonArray.length();


                                for (int i = 0; i < size; i++) {
                                    DeviceKey deviceKey = new DeviceKey();
                                    DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                                    deviceKey.values.add(keyValue);
                                    // Entries that are not JSON objects add nothing and, unlike
                                    // skipped values, do not advance nextKeyCode.
                                    jsonItemObject = moreJsonArray.optJSONObject(i);
                                    if (jsonItemObject != null) {
                                        deviceKey.name = jsonItemObject.optString("key_name", "");
                                        deviceKey.keyIndex = deviceKey.keyCode = nextKeyCode;
                                        nextKeyCode++;


                                        keyValue.group = DeviceKey.defaultGroup;
                                        keyValue.index = DeviceKey.defaultIndex;
                                        // The value comes from hxd_value and follows the same
                                        // rules as the named keys: "null" or empty is skipped,
                                        // group/index/value is split without the address, and
                                        // anything else gets the address appended.
                                        text = jsonItemObject.optString("hxd_value", "");
                                        keyValue.value = text;
                                        DebugLog.debugPrint("iCLICKChooseXiaoleiListFragment_2_4g", "parse find KEY key_name=" + deviceKey.name + ", key_value=" + keyValue.value);
                                        if ("null".equalsIgnoreCase(keyValue.value)) {
                                            continue;
                                        }

                                        if (TextUtils.isEmpty(keyValue.value)) {
                                            continue;
                                        }

                                        //检查是否有分组信息
                                        if (keyValue.value.contains("/")) {
                                            String[] textGroup = keyValue.value.split("/");
                                            if (textGroup.length == 3) {
                                                keyValue.group = Integer.valueOf(textGroup[0]);
                                                keyValue.index = Integer.valueOf(textGroup[1]);
                                                keyValue.value = textGroup[2];

                                                keys.add(deviceKey);
                                                continue;
                                            }
                                        }
                                        if (rfConfig.hasAddress()) {
                                            //处理有地址的情况,如果这是一个2.4G指令
                                            keyValue.value = keyValue.value + rfAddress;
                                        }
                                        keys.add(deviceKey);
                                    }
                                }
                            }
                        }

                        // The hook runs before sorting, so keys a subclass adds or changes are
                        // ordered along with the rest.
                        onKeysParsed(keys, record);
                        JSONArray jsonArray = new JSONArray();

                        DeviceKey.sortKeys(keys);
                        for (DeviceKey key : keys) {
                            jsonArray.put(key.toJson());
                        }
                        // Storing the array on the response is how it reaches onComplete, which
                        // writes it out as ykmessageStr.
                        apiResponse.result = jsonArray;
                    }
                }
            });

        } catch (Exception e) {
            // A failure while building the request is only logged.
            e.printStackTrace();
        }
    }


    /**
     * 子类可用wrap并操作keys数据
     */
    protected void onKeysParsed(List<DeviceKey> keys, BrandRecord record) {

    }

    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument leaves the address as an empty string.
        String rfAddress = getArguments().getString("iCLICKChooseXiaoleiListFragment_2_4g:extra_ble_2_4g_address", "");
        rfConfig.setAddress(rfAddress);

        setHasOptionsMenu(false);
    }
}
