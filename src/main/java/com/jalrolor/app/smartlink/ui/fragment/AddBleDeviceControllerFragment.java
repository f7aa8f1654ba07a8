/*
 * Lets the user attach a Bluetooth controller by typing its Bluetooth address or by opening a scan
 * page, then builds the add request. A DeviceChangeEvent carrying a BluetoothDevice fills the
 * device name and the address field. The confirm button checks address, name and room in that
 * order and only then calls the inherited updateConfigAsync. buildRequestJson wraps the device
 * fields, the user's credentials and the current home in a method/para object. The fragment stays
 * registered on the EventBus from onCreate to onDestroy, so events posted while the scan page is
 * in front still reach it.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.device.command.DeviceInfo2;

import app.address.AddressInfo;

import app.common.toast.SmartLinkApplication;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import event.DeviceChangeEvent;

/**
 * 蓝牙控制器新增fragment，只需要B地址输入
 */
public class AddBleDeviceControllerFragment extends AbstractAddDeviceFragment {
    protected EditText addressInput;
    protected Button confirmButton;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.direct_input:
                // MAC与缓存的不一致时清除本地IP
                if (!TextUtils.isEmpty(tcpConfig.deviceMac) && !device.mac.equalsIgnoreCase(tcpConfig.deviceMac)) {
                    tcpConfig.localIp = "";
                }
                // The trimmed field text is stored before the empty check, so a blank entry leaves
                // device.btMac empty.
                device.btMac = addressInput.getText().toString().trim();
                if (TextUtils.isEmpty(device.btMac)) {
                    SmartLinkApplication.current().showToast(R.string.device_address_c_is_null);
                    return;
                }
                if (!validateName(getString(R.string.device_name_is_null))) {
                    return;
                }
                if (!validateRoom(getString(R.string.device_room_is_null))) {
                    return;
                }
                updateConfigAsync();
                break;
            case R.id.bt_scan_add:
                // The bundle starts as a copy of this fragment's arguments, so the scan page
                // receives the same extras plus its title and the class to host.
                Bundle bundle = new Bundle(getArguments());
                bundle.putString("Intents:extra_title", getString(R.string.device_attach_guide_title_ble));
                bundle.putString("extra_className", BleDeviceScanFragment.class.getName());
                FragmentHostActivity.startWithFragment(getActivity(), bundle);
                break;
                default:
                    super.onClick(view);
                    break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy cover the whole fragment lifetime, not
        // just while the view is visible.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_ble_device_controller, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(DeviceChangeEvent event) {
        // Any other event id, or data that is not a BluetoothDevice, is ignored.
        if (event.eventId == R.id.confirm_device_info) {
            if (event.data instanceof BluetoothDevice) {
                BluetoothDevice aviableDevice = (BluetoothDevice) event.data;
                device.deviceName = aviableDevice.getName();
                // The address is normalised by stripping colons and lowercasing, so
                // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
                device.btMac = aviableDevice.getAddress().trim().replaceAll(":", "").toLowerCase();
                addressInput.setText(device.btMac);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addressInput = view.findViewById(R.id.bt_mac_input);
        // The field is prefilled from the device, which keeps a value set by an earlier scan event
        // or passed in with the device.
        addressInput.setText(device.btMac);
        confirmButton = view.findViewById(R.id.direct_input);
        confirmButton.setOnClickListener(this);
        view.findViewById(R.id.bt_scan_add).setOnClickListener(this);
    }

    @Override
    protected JSONObject buildRequestJson() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("device_mac", device.mac);
        params.put("uid", userInfo.uid);
        params.put("pwd", userInfo.pwd);
        params.put("home_id", AddressInfo.current.homeId);
        params.put("record_id", device.recordId);
        params.put("modbus_address", device.modbusAddress);
        params.put("bianbi", device.bianbi);
        params.put("modbus_machineno", device.modbusMachineNo);
        params.put("device_protocol_category", device.protocolCategory);
        params.put("device_icon", device.deviceIcon);
        params.put("device_protocol", device.protocol);
        params.put("device_type", device.deviceType);
        params.put("device_name", device.deviceName);
        // The set name and room label come from the inherited inputs that validateName and
        // validateRoom checked in onClick.
        params.put("device_setname", getNameInput());
        params.put("device_RFAddress", "");
        params.put("bxk_label", getRoomInput());
        params.put("uart_port", device.uartPort);
        params.put("iclick_bt_mac", device.btMac);
        params.put("keymap", device.keymap);
        // Only a DeviceInfo2 supplies a record id for AviableDeviceId; any other device sends an
        // empty string.
        if (device instanceof DeviceInfo2) {
            DeviceInfo2 deviceInfo2 = (DeviceInfo2) device;
            params.put("AviableDeviceId", deviceInfo2.recordId);
        } else {
            params.put("AviableDeviceId", "");
        }
        if (!TextUtils.isEmpty(device.deviceIcon)) {
            params.put("device_icon", device.deviceIcon);
        } else {
            params.put("device_icon", device.icon);
        }
        JSONObject dataObj = new JSONObject();
        dataObj.put("method", "xygj.device.controller.addble");
        dataObj.put("para", params);
        return dataObj;
    }
}
