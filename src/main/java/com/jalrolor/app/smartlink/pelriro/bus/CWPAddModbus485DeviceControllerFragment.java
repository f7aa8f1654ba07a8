/*
 * Adapts the Modbus 485 add-device screen so that it registers a bus CWP rule as a device.
 * onCreate reads the rule from the "extra_BusCWPObject" argument. getSupportedDevices offers the
 * controller found by the device's MAC and also records the room whose full name matches the
 * device label. updateConfigAsync builds the device JSON from the form and the current account. It
 * adds a key list generated from the rule, the typed address and that room, then reloads the
 * device from the JSON, adds it, and closes the activity. The port selector is hidden and the
 * submit button gets its own title.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import app.address.AddressInfo;
import app.command.ControllerManager;
import app.command.DeviceKeyListBuilder;
import app.device.command.BusCwpRule;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;
import app.device.edit.ICLICKAddDeviceHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.AbstractAddDeviceFragment;
import com.jalrolor.app.smartlink.ui.fragment.AddModbus485DeviceControllerFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.AccountInfo;

import app.util.DebugLog;

public class CWPAddModbus485DeviceControllerFragment extends AddModbus485DeviceControllerFragment {

    /**
     * Stays null when the argument is missing or empty, and is passed to
     * DeviceKeyListBuilder.buildCommandList as it is.
     */
    private BusCwpRule cwpObject;
    /**
     * 与设备房间标签名称相同的房间
     */
    private RoomObject labelRoom;

    @Override
    protected boolean isEditable() {
        return false;
    }

    @Override
    protected void updateConfigAsync() {
        DebugLog.debugPrint("CWPAddModbus485DeviceControllerFragment", "updateConfigAsync() deviceChangeEvent");
        try {
            final AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", accountInfo.uid);
            jsonObject.put("pwd", accountInfo.pwd);
            jsonObject.put("home_id", AddressInfo.current.homeId);
            // Most fields come from the device object, but device_setname and bxk_label are taken
            // from the user's inputs below.
            jsonObject.put("record_id", device.recordId);
            jsonObject.put("device_mac", device.mac);
            jsonObject.put("device_pinpai", device.brand);
            jsonObject.put("protocol_index", device.protocolIndex);
            jsonObject.put("isStudy", device.isStudy);
            jsonObject.put("device_name", device.deviceName);
            jsonObject.put("device_setname", getNameInput());
            jsonObject.put("device_icon", device.deviceIcon);
            jsonObject.put("device_type", device.deviceType);
            jsonObject.put("bxk_label", getRoomInput());
            jsonObject.put("iclick_bt_mac", device.btMac);
            // The address field must hold a decimal integer, or Integer.valueOf throws; labelRoom is
            // null unless getSupportedDevices matched a room by name.
            List<DeviceKey> allDeviceKey = DeviceKeyListBuilder.buildCommandList(cwpObject, Integer.valueOf(addressEdit.getText().toString().trim()), labelRoom, -1);
            JSONArray jsonArray = new JSONArray();
            for (DeviceKey deviceKey : allDeviceKey) {
                jsonArray.put(deviceKey.toJson());
            }
            jsonObject.put("ykmessageStr", jsonArray.toString());
            jsonObject.put("protocol_type", device.protocolType);
            jsonObject.put("keymap", device.keymap);
            jsonObject.put("device_protocol_category", device.protocolCategory);
            jsonObject.put("device_protocol", device.protocol);
            // The stored modbus_address is the typed text after normalizeRawField, while the key
            // list above uses the same text parsed as a decimal integer.
            jsonObject.put("modbus_address", AbstractAddDeviceFragment.normalizeRawField(device, addressEdit.getText().toString().trim()));
            // The device is reloaded from jsonObject, so addDevice passes its key list and address on.
            device.initFromJson(jsonObject);

            // The activity is finished as soon as addDevice returns.
            ICLICKAddDeviceHelper.addDevice(getContext(), device);
            getActivity().finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<DeviceControllerObject> getSupportedDevices() {
        // The list holds at most this one controller, and is empty when no sub-device has the
        // device's MAC.
        DeviceControllerObject deviceControllerObject = ControllerManager.getInstance().findSubDeviceByMac(device.mac);
        List<DeviceControllerObject> devices = new ArrayList<>();
        if (deviceControllerObject != null) {
            devices.add(deviceControllerObject);
        }
        // Side effect: sets labelRoom to the first room whose full name equals the device's label;
        // labelRoom keeps its earlier value when nothing matches.
        List<RoomObject> roomObjects = ControllerManager.getInstance().getAllRoomObjectList();
        for (RoomObject roomObject : roomObjects) {
            //通过房间名称来查找对应的位置
            if (roomObject.getFullName().equals(device.getBxkLabel())) {
                labelRoom = roomObject;
                break;
            }
        }
        return devices;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // arguments is read through the superclass field here. The rule is created only when the
        // JSON string is not empty.
        String cwp_json = arguments.getString("extra_BusCWPObject", "");
        if (!TextUtils.isEmpty(cwp_json)) {
            cwpObject = new BusCwpRule();
            cwpObject.loadFromJson(cwp_json);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The port container is hidden when the layout provides it, because the bus rule does not
        // use a port choice.
        if (portContainer!=null) {
            portContainer.setVisibility(View.GONE);
        }
        Button button = view.findViewById(R.id.button_submit);
        // The title is changed only if the inherited layout has a submit button.
        if (button != null) {
            button.setText(R.string.title_activity_modbus485_bus_cwp_config);
        }
    }
}
