/*
 * Moves a device to another gateway chosen from the active device list, then brings local storage,
 * the device manager and listeners up to date. onCreate builds spinner options from
 * ControllerManager's active devices, skipping any whose mac equals the current device's.
 * onViewCreated fills the spinner and wires the submit button. Submitting reads the selection,
 * shows a progress dialog and sends buildRequestJson through GatewayRequestHelper. onResult
 * applies the returned data and posts a replace-gateway event. onComplete closes the dialog, then
 * either finishes the activity or shows the error message.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.ApiResponse;
import app.util.DeviceList;
import app.util.RequestHelper;

import app.device.command.DeviceControllerObject;

import app.address.AddressInfo;
import app.address.DeviceBase;

import app.transport.LocalTcpServerConfig;

import app.util.DebugLog;

import event.DeviceChangeEvent;

import dialog.DialogHelper;

import app.common.toast.SmartLinkApplication;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatSpinner;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class ChangeHFWifiDeviceControllerFragment extends AbstractAddDeviceFragment implements View.OnClickListener {

    /**
     * Fills the spinner, reads its selection and judges whether an option is valid.
     */
    private DeviceList spinnerHelper;
    private AppCompatSpinner gatewaySpinner;
    /**
     * Built once in onCreate; it excludes every device whose mac equals the current device's.
     */
    private DeviceList.SpinnerItem[] gatewayOptions;
    /**
     * Set on each submit and read later by buildRequestJson and onResult, so both use the gateway
     * that was actually sent.
     */
    private DeviceList.SpinnerItem selectedGateway;

    /**
     * Same pattern as the other launchers: the device JSON is added only when a device is given,
     * and the caller's options are merged last.
     */
    public static void launch(Context activity, DeviceControllerObject val, Bundle options) {
        Bundle extras = new Bundle();
        extras.putString("Intents:extra_title", activity.getString(R.string.change_gateway_title));
        extras.putString("extra_className", ChangeHFWifiDeviceControllerFragment.class.getName());

        if (val != null) {
            extras.putString("Intents:extra_json_query", val.json);
        }
        if (options != null) {
            extras.putAll(options);
        }
        FragmentHostActivity.startFragment(activity, extras);
    }


    @Override
    public void onClick(View view) {
        // Only submit is handled here. A selection that DeviceList.isValidItem rejects makes the
        // tap do nothing.
        if (view.getId() == R.id.submit_button) {
            selectedGateway = DeviceList.getSelectedItem(gatewaySpinner);
            if (!spinnerHelper.isValidItem(selectedGateway)) {
                return;
            }
            requestChangeGateway();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinnerHelper = new DeviceList(getActivity());
        //从设备管理池获取设备列表
        List<DeviceControllerObject> deviceControllerObjectList = ControllerManager.getInstance().getActiveDeviceList();
        // Presized to the full list, although the loop may skip entries.
        List<DeviceList.SpinnerItem> gatewaySpinnerItemList = new ArrayList<DeviceList.SpinnerItem>(deviceControllerObjectList.size());
        for (DeviceControllerObject deviceControllerObject : deviceControllerObjectList) {
            DeviceList.SpinnerItem spinnerItem = new DeviceList.SpinnerItem();
            // Relies on the inherited device being set by the time super.onCreate returns.
            if (deviceControllerObject.mac.equals(device.mac)) {
                //不显示当前网关设备，只显示除当前网关设备外的所有网关
                continue;
            }
            spinnerItem.value = deviceControllerObject.mac; //value保存mac地址
            spinnerItem.data = deviceControllerObject;//关联设备对象
            spinnerItem.displayText = deviceControllerObject.getAliasOrName() + "-" + deviceControllerObject.mac;//显示的是设备名称+ mac
            gatewaySpinnerItemList.add(spinnerItem);
        }
        // Stored as an array because DeviceList.setItems takes the options in that form.
        gatewayOptions = gatewaySpinnerItemList.toArray(new DeviceList.SpinnerItem[gatewaySpinnerItemList.size()]);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_hfwifi_device_controller_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gatewaySpinner = view.findViewById(R.id.gateway_spinner);
        // The spinner is filled only when at least one other gateway exists. The current device's
        // mac is passed as the value to preselect.
        if (gatewayOptions.length > 0) {
            spinnerHelper.setItems(gatewaySpinner, gatewayOptions, device.mac);//默认显示当前设备
        }

        view.findViewById(R.id.submit_button).setOnClickListener(this);
    }

    @Override
    protected JSONObject buildRequestJson() throws JSONException {
        // Holds the credentials from the inherited userInfo, the current home, the device id and
        // both macs. For example, moving from gateway A to B sends device_mac A and new_device_mac
        // B.
        JSONObject ac = new JSONObject();
        ac.put("uid", userInfo.uid);
        ac.put("pwd", userInfo.pwd);
        ac.put("home_id", AddressInfo.current.homeId);
        ac.put("deviceinfo_userinfo_id", device.id);
        ac.put("device_mac", device.mac);
        ac.put("new_device_mac", ((DeviceControllerObject)selectedGateway.data).mac);

        JSONObject requestJson = new JSONObject();
        // The method name and the parameters are wrapped in the method/para envelope that
        // GatewayRequestHelper sends.
        requestJson.put("method", "app.device.controller.gateway.change");
        requestJson.put("para", ac);
        return requestJson;
    }

    private void requestChangeGateway() {

        // The same dialog id is dismissed in onComplete.
        showDialog(10008);
        try {
            GatewayRequestHelper.requestAsync(false, buildRequestJson(), new RequestHelper.RequestCallback() {

                @Override
                public void onComplete(ApiResponse serviceResultObject) {
                    dismissDialog(10008);
                    // On success the toast shows the server message, and then the host activity is
                    // closed.
                    if (serviceResultObject.isSuccess()) {
                        SmartLinkApplication.current().showToast(serviceResultObject.message);
                        //finish此fragment当前所在的activity
                        getActivity().finish();
                    } else {
                        DialogHelper.showMessage(getActivity(), serviceResultObject.message);
                    }

                }

                // Handles the data side of the response, while onComplete handles the UI; a failed
                // response changes nothing locally.
                @Override
                public void onResult(ApiResponse serviceResultObject) {
                    //将更新的设备保存到本地数据库，修改device对象的网关mac，然后发送通知
                    if (serviceResultObject.isSuccess()) {
                        try {
                            //将更新的设备集合数据json提取出来
                            List<DeviceControllerObject> newSmartDeviceControllerObjectList = DeviceBase.parseList(DeviceControllerObject.class, serviceResultObject.data.getJSONArray("device"));
                            //更新设备基础信息
                            int update = DeviceBase.saveList(newSmartDeviceControllerObjectList, SmartLinkApplication.current().getContentResolver(), null);
                            DebugLog.logMessage("ChangeHFWifiDeviceControllerFragment", "changeGateWayRequest deviceChangeEvent model_replace_gateway_device_controller 返回 newSmartDeviceControllerObjectList " + newSmartDeviceControllerObjectList.size() + ", update " + update);

                            //此设备所属的网关mac，更新成新网关选择的网关mac
                            String newMac = ((DeviceControllerObject)selectedGateway.data).mac;
                            String oldMac = device.mac;
                            //更改device对象对应的网关mac地址
                            device.mac = newMac;
                            //改变device管理池对应的网关mac地址
                            ControllerManager.getInstance().changeDeviceMac(oldMac, newMac, false);

                            // The LAN TCP settings returned for the new gateway are stored under
                            // the new mac and then saved.
                            LocalTcpServerConfig localTcpServerConfig = LocalTcpServerConfig.fromScanJson(serviceResultObject.data.getJSONObject("lanTcpConfig"));
                            //为设备对应的mac保存一个本地tcp服务对象，这个对象根据服务返回的结果
                            ControllerManager.getInstance().setLocalTcpServerConfigByMac(newMac, localTcpServerConfig);
                            //保存本地tcp服务配置
                            ControllerManager.getInstance().saveLocalTcpServerConfig();

                            DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                            deviceChangeEvent.target = oldMac;
                            deviceChangeEvent.eventId = R.id.model_replace_gateway_device_controller;
                            deviceChangeEvent.data = device;
                            DebugLog.logMessage("ChangeHFWifiDeviceControllerFragment", "changeGateWayRequest deviceChangeEvent 通知 model_replace_gateway_device_controller 事件 " + device.getDisplayName());
                            // Listeners get the old mac (target) to find the entry under its former mac. The
                            // payload already carries the new one.
                            EventBus.getDefault().post(deviceChangeEvent);
                        } catch (JSONException e) {
                            // A missing or malformed key ends the update here, after whichever of
                            // the earlier steps already ran.
                            e.printStackTrace();
                        }

                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
