/*
 * Loads a category's air-conditioner brand list from a single gateway response that carries two
 * arrays, "normal" and "general". Both become BrandRecords: the normal ones are the snapshot's
 * devices and go through updatePinnedIndex, and the general ones are attached as backupDevices.
 * After the parent has handled a successful load, onLoadResult replaces deviceAdapter's items with
 * that general list.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;

import app.device.command.BrandRecord;

import app.address.DeviceBase;

import app.device2.DeviceListSnapshot;

import app.common.toast.SmartLinkApplication;

import app.command.GatewayRequestHelper;


import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空调品牌列表
 */
@Deprecated
public class iCLICKChooseXiaoleiListFragment_AC extends iCLICKChooseACDevicePinpaiListFragment_withGeneral {
    /**
     * super runs first so the parent can process the snapshot, then the general records are put
     * into deviceAdapter.
     */
    @Override
    protected void onLoadResult(Object loader) {
        super.onLoadResult(loader);
        if (loader instanceof ApiResponse) {
            ApiResponse response = (ApiResponse)loader;
            DeviceListSnapshot snapshot = (DeviceListSnapshot) response.result;
            if (response.isSuccess()) {
                deviceAdapter.replaceItems(snapshot.backupDevices);
            }
        }
    }

    @Override
    protected Object loadInBackground() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", account.uid);
            jsonObject.put("pwd", account.pwd);
            jsonObject.put("protocol_type", categoryObject.protocolType);

            apiResponse = GatewayRequestHelper.requestSync(false, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.ac.pinpai.get_v6", jsonObject));

            if (apiResponse.isSuccess()) {
                // The data object must hold a "normal" array; if it is missing, length() throws
                // and the catch turns the response into code -1.
                JSONArray recordJsonArray = apiResponse.data.optJSONArray("normal");
                JSONObject recordJsonObject;
                int size = recordJsonArray.length();
                List list = new ArrayList<>(size);
                // A single JSONObject is reused for every record of both arrays. Each pass puts
                // the same ten keys, so every value is overwritten before loadFromJson reads it
                // and nothing carries over.
                JSONObject jsonItemObject = new JSONObject();

                for (int i=0; i<size; i++) {
                    recordJsonObject = recordJsonArray.getJSONObject(i);
                    DeviceBase record = new BrandRecord();

                    jsonItemObject.put("protocol_count", recordJsonObject.optInt("protocol_count", 0));
                    jsonItemObject.put("protocol_type", recordJsonObject.optString("protocol_type", ""));
                    jsonItemObject.put("protocol_index", recordJsonObject.optString("protocol_index", ""));

                    // Normal records take their name from the category and the trimmed,
                    // upper-cased brand as device_pinpai; " acme " becomes "ACME", while
                    // device_setname keeps the raw brand.
                    jsonItemObject.put("device_name", categoryObject.deviceName);
                    jsonItemObject.put("device_setname", recordJsonObject.optString("brand", ""));
                    jsonItemObject.put("device_pinpai", recordJsonObject.optString("brand", "").trim().toUpperCase());
                    String brandIcon = recordJsonObject.optString("device_icon", "");
                    if (TextUtils.isEmpty(brandIcon)) {
                        brandIcon = categoryObject.deviceIcon;
                    }
                    jsonItemObject.put("device_icon", brandIcon);
                    jsonItemObject.put("record_id", recordJsonObject.optString("recordId", ""));
                    jsonItemObject.put("AviableDeviceId", recordJsonObject.optString("recordId", ""));
                    jsonItemObject.put("pinpai_index", recordJsonObject.optString("recordId", ""));
                    record.loadFromJson(jsonItemObject);
                    list.add(record);
                }
                DeviceListSnapshot snapshot = new DeviceListSnapshot();
                snapshot.devices = list;
                snapshot.sequenceId = new Date().getTime();

                apiResponse.result = snapshot;
                // The pinned index is computed from the normal list only, before the general array
                // is read.
                updatePinnedIndex(snapshot);


                // A missing "general" array throws here after result is already set, and the catch
                // still marks the whole response as failed.
                recordJsonArray = apiResponse.data.optJSONArray("general");
                size = recordJsonArray.length();
                list = new ArrayList<>(size);
                for (int i=0; i<size; i++) {
                    recordJsonObject = recordJsonArray.getJSONObject(i);
                    DeviceBase record = new BrandRecord();
                    jsonItemObject.put("protocol_count", recordJsonObject.optInt("protocol_count", 0));
                    jsonItemObject.put("protocol_type", recordJsonObject.optString("protocol_type", ""));
                    jsonItemObject.put("protocol_index", recordJsonObject.optString("protocol_index", ""));

                    // General records use the brand as the name and keep its case, only trimmed.
                    jsonItemObject.put("device_name", recordJsonObject.optString("brand", ""));
                    jsonItemObject.put("device_setname", recordJsonObject.optString("brand", ""));
                    jsonItemObject.put("device_pinpai", recordJsonObject.optString("brand", "").trim());
                    String brandIcon = recordJsonObject.optString("device_icon", "");
                    if (TextUtils.isEmpty(brandIcon)) {
                        brandIcon = categoryObject.deviceIcon;
                    }
                    jsonItemObject.put("device_icon", brandIcon);
                    jsonItemObject.put("record_id", recordJsonObject.optString("recordId", ""));
                    jsonItemObject.put("AviableDeviceId", recordJsonObject.optString("recordId", ""));
                    jsonItemObject.put("pinpai_index", recordJsonObject.optString("recordId", ""));
                    record.loadFromJson(jsonItemObject);
                    list.add(record);
                }
                snapshot.backupDevices = list;
            }
        } catch (Exception e) {
            // Any exception overwrites the code with -1 and the message with describeError's text.
            e.printStackTrace();
            apiResponse.code = -1;
            apiResponse.message = SmartLinkApplication.current().describeError(e);
        }
        return apiResponse;
    }
}
