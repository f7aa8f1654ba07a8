/*
 * Brand list fragment for the xiaolei request. It loads records for category.protocolType and,
 * when one is chosen, either hands it to the parent handling or fetches its IR codes and opens the
 * key edit panel. onBrandSelected needs a current AddressInfo whose id is not -1.
 * fetchIrCodesAndOpenPanel sends xygj.iclick.ir.get; onResult replaces response.result with a
 * sorted JSONArray of DeviceKey JSON, and onComplete sends response.result as ykmessageStr to
 * DeviceKeyEditPanelFragment. onClick routes the study buttons either straight to
 * ICLICKAddDeviceHelper.goToStudyCode or through the secondary panel to pick a study device first.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;
import app.command.GatewayRequestHelper;

import app.device.command.BrandRecord;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;

import app.address.AddressInfo;

import account.AccountInfo;

import account.AccountManager;

import iclick.remote.ICLickRemoteHelper;

import app.device.edit.ICLICKAddDeviceHelper;
import app.util.RequestHelper;

import dialog.DialogHelper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyEditPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.device2.DeviceListSnapshot;

import app.common.toast.SmartLinkApplication;


import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class iCLICKChooseXiaoleiListFragment extends iCLICKChoosePinnedPinpaiListFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_xiaolei;
    }

    /**
     * Runs off the UI thread and blocks on requestSync; any exception becomes code -1 with the
     * application's error message.
     */
    @Override
    protected Object loadInBackground() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", account.uid);
            obj.put("pwd", account.pwd);
            obj.put("protocol_type", category.protocolType);
            apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.xiaolei.get", obj));
            if (apiResponse.isSuccess()) {
                int count = apiResponse.dataArray.length();
                List<BrandRecord> devices = new ArrayList<>(count);
                // One JSONObject is reused for every record. device_pinpai is written only when a
                // record has "brand" or "device_pinpai", so a record with neither keeps the value
                // left by the record before it.
                obj = new JSONObject();
                for (int i = 0; i < count; i++) {
                    JSONObject object = apiResponse.dataArray.getJSONObject(i);
                    BrandRecord device = new BrandRecord();
                    obj.put("protocol_type", object.optString("protocol_type", ""));
                    obj.put("protocol_index", object.optString("protocol_index", ""));
                    obj.put("device_name", object.optString("name", ""));
                    obj.put("device_setname", object.optString("name", ""));
                    if (object.has("brand")) {
                        obj.put("device_pinpai", object.optString("brand", "").trim());
                    } else if (object.has("device_pinpai")) {
                        obj.put("device_pinpai", object.optString("device_pinpai", "").trim());
                    }

                    // A record without its own icon uses the category's deviceIcon.
                    String iconUrl = object.optString("device_icon", "");
                    if (TextUtils.isEmpty(iconUrl)) {
                        iconUrl = category.deviceIcon;
                    }
                    obj.put("device_icon", iconUrl);

                    obj.put("pinpai_index", object.optString("brandIndex", "").trim());
                    obj.put("record_id", object.optString("recordId", ""));
                    obj.put("AviableDeviceId",  object.optString("recordId", ""));
                    obj.put("pinpai_index",  object.optString("recordId", ""));
                    // b_type defaults to DeviceKey.B_TYPE_NORMAL when the record has none.
                    obj.put("b_type", object.optInt("b_type", DeviceKey.B_TYPE_NORMAL));

                    device.loadFromJson(obj);
                    // Records for which isBrandAllowed returns false are dropped, so the list can
                    // be shorter than count.
                    if (isBrandAllowed(device)) {
                        devices.add(device);
                    }
                }
                DeviceListSnapshot snapshot = new DeviceListSnapshot();
                snapshot.devices = devices;
                // Unlike the pinned pinpai list above, the timestamp is set while the snapshot is
                // built in the background.
                snapshot.sequenceId = new Date().getTime();
                apiResponse.result = snapshot;
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResponse.code = -1;
            apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
        }
        return apiResponse;
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        // The third study button is added to the same onClick routing as the other study buttons.
        view.findViewById(R.id.btn_third_study).setOnClickListener(this);
    }

    @Override
    protected void onBrandSelected(BrandRecord obj) {
        // Without a current address whose id is not -1, nothing is opened and the user is shown
        // device_kongzhi_need_home_selected.
        if (AddressInfo.current != null && AddressInfo.current.id != -1) {
            if (obj.brandType == DeviceKey.B_TYPE_NORMAL ||
            obj.brandType != DeviceKey.B_TYPE_IR) {
                super.onBrandSelected(obj);
            } else {
                fetchIrCodesAndOpenPanel(obj);
            }
        } else {
            DialogHelper.show(getActivity(), getString(R.string.device_kongzhi_need_home_selected));
        }
    }

    private void fetchIrCodesAndOpenPanel(BrandRecord obj) {
        // The dialog opened with this id is removed with the same id in onComplete, on success and
        // on failure.
        showDialog(10008);
        try {
            // Credentials are read from AccountManager's current account at the time of the
            // request.
            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            JSONObject object = new JSONObject();
            object.put("uid", accountInfo.uid);
            object.put("pwd", accountInfo.pwd);
            object.put("protocol_type", obj.protocolType);
            object.put("protocol_index", obj.protocolIndex);
            object.put("recordId", obj.recordId);
            // template_id comes from the category of ICLickRemoteHelper.currentRemote at the time
            // of the request.
            object.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
            GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.ir.get", object), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    removeDialog(10008);
                    if (response.isSuccess()) {
                        Integer.valueOf(obj.protocolType).intValue();
                        // The new record copies fields from the selected brand; setName is taken
                        // from deviceName.
                        BrandRecord newDevice = new BrandRecord();
                        newDevice.deviceName = obj.deviceName;
                        newDevice.setName = obj.deviceName;
                        newDevice.protocolType = obj.protocolType;
                        newDevice.brand = obj.brand;
                        newDevice.deviceIcon = obj.deviceIcon;
                        newDevice.recordId = obj.recordId;
                        newDevice.protocolIndex = obj.protocolIndex;
                        newDevice.pinpaiIndex = obj.pinpaiIndex;

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("device_name", newDevice.deviceName);
                            jsonObject.put("device_setname", newDevice.setName);
                            jsonObject.put("protocol_type", newDevice.protocolType);
                            jsonObject.put("device_pinpai", newDevice.brand);
                            jsonObject.put("device_icon", newDevice.deviceIcon);
                            // newDevice.pinpaiIndex is copied from the selected brand.
                            jsonObject.put("pinpai_index", newDevice.pinpaiIndex);
                            jsonObject.put("record_id", obj.recordId);
                            jsonObject.put("protocol_index", newDevice.protocolIndex);
                            jsonObject.put("device_protocol_category", 7);
                            jsonObject.put("device_protocol", 0);
                            // bxk_label is sent only when a RoomObject instance exists.
                            if (RoomObject.instance != null) {
                                jsonObject.put("bxk_label", RoomObject.instance.getFullName());
                            }
                            // AddressInfo.current is read again here, when the response arrives,
                            // not when the brand was selected.
                            jsonObject.put("home_id", AddressInfo.current.id);
                            jsonObject.put("isStudy", false);
                            jsonObject.put("device_mac", "");
                            jsonObject.put("iclick_bt_mac", "");
                            jsonObject.put("device_type", "20");
                            // The key list that onResult puts into response.result is passed on as
                            // its JSON text.
                            jsonObject.put("ykmessageStr", response.result.toString());
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_AddSmartDeviceControllerObject_type", 1);
                            bundle.putString("Intents:extra_title", newDevice.setName);
                            bundle.putString("Intents:extra_json_query", jsonObject.toString());
                            bundle.putInt("Intents:extra_theme", R.style.RuntimePermissionTheme_NoActionBar_FullScreen);
                            DeviceKeyEditPanelFragment.launch(iCLICKChooseXiaoleiListFragment.this.getContext(), bundle);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the server message is shown and no panel is opened.
                        DialogHelper.show(getContext(), response.message);
                    }
                }
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        JSONObject json = response.json;
                        List<DeviceKey> keyList;
                        // protocol_type 1 is parsed together with the current remote's generation;
                        // any other value, including a missing one read as -1, is parsed by type.
                        if (json.optInt("protocol_type", -1) == 1) {
                            int remoteGeneration = ICLickRemoteHelper.getRemoteGeneration(ICLickRemoteHelper.currentRemote);
                            keyList = DeviceKey.fromJsonWithRemote(json, remoteGeneration);
                        } else {
                            keyList = DeviceKey.fromJsonWithType(json, json.optInt("protocol_type", -1));
                        }

                        JSONArray jsonArray = new JSONArray();
                        // Keys are sorted before serialization, so the array keeps the order
                        // sortKeys gives.
                        DeviceKey.sortKeys(keyList);
                        for (DeviceKey deviceKey : keyList) {
                            jsonArray.put(deviceKey.toJson());
                        }
                        response.result = jsonArray;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id: the two panel layouts hide themselves, the study buttons pick
        // a study type, and the study-device buttons finish a choice made earlier.
        int what = view.getId();
        if (what == R.id.layout_primary_panel) {
            primaryPanel.setVisibility(View.GONE);
        } else if (what == R.id.btn_first_study || what == R.id.btn_second_study || what == R.id.btn_third_study) {
            primaryPanel.setVisibility(View.GONE);
            // Expects the chosen BrandRecord to have been stored in primaryPanel's tag before the
            // panel was shown.
            BrandRecord deviceObj = (BrandRecord) primaryPanel.getTag();
            int studyIrType = -1;
            if (what == R.id.btn_first_study) {
                studyIrType = StudyCodeModePanelFragment.STUDY_TYPE_FIRST;
            } else if (what == R.id.btn_second_study) {
                studyIrType = StudyCodeModePanelFragment.STUDY_TYPE_SECOND;
            } else if (what == R.id.btn_third_study) {
                studyIrType = StudyCodeModePanelFragment.STUDY_TYPE_THIRD;
            }
            // With no study device, the chosen type and record are held in pendingStudyType and
            // secondaryPanel's tag until a study device is picked.
            if (hasNoStudyDevice()) {
                pendingStudyType = studyIrType;
                secondaryPanel.setTag(deviceObj);
                secondaryPanel.setVisibility(View.VISIBLE);
            } else {
                ICLICKAddDeviceHelper.goToStudyCode(getActivity(), studyDeviceId, studyIrType, false, deviceObj);
            }
        } else if (what == R.id.layout_secondary_panel) {
            secondaryPanel.setVisibility(View.GONE);
        } else if (what == R.id.studyDevice_iCLICK || what == R.id.studyDevice_PelriRo) {
            secondaryPanel.setVisibility(View.GONE);
            BrandRecord deviceObj = (BrandRecord) secondaryPanel.getTag();
            // The clicked view id is passed as the device argument, and pendingStudyType wins over
            // studyType when set. Example: first-study, then studyDevice_iCLICK calls
            // goToStudyCode with R.id.studyDevice_iCLICK and STUDY_TYPE_FIRST.
            ICLICKAddDeviceHelper.goToStudyCode(getActivity(), what, pendingStudyType != -1 ? pendingStudyType : studyType, false, deviceObj);
        }
    }


    protected boolean isStudyAllowed() {
        return false;
    }
}
