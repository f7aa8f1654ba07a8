/*
 * Form for adding a Modbus 485 device under one of the user's active controllers. onCreate turns
 * the supported controller list into spinner options. onViewCreated binds those options and the
 * address, machine-number and bianbi fields, and shows bianbi only for some protocols of device
 * type 4. onClick checks the port, address, bianbi, machine number, name and room in that order,
 * stores selectedPort and the normalized values on device, then calls updateConfigAsync.
 * buildRequestJson reads those stored values, so it depends on the submit branch having run first.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.address.AddressInfo;
import app.command.ControllerManager;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo2;
import dialog.DialogHelper;
import app.util.DeviceList;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.jalrolor.app.smartlink.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddModbus485DeviceControllerFragment extends AbstractAddDeviceFragment {
    private View machineNoLayout;
    protected EditText addressEdit;
    protected EditText machineNoEdit;
    private TextView machineNoLabel;

    private EditText bianbiEdit;
    private View bianbiLayout;


    private DeviceList portSpinnerHelper;
    private AppCompatSpinner portSpinner;
    /**
     * Built once in onCreate. Each item's value is a controller MAC and its label is alias-mac,
     * for example Hall-a0b1c2.
     */
    private DeviceList.SpinnerItem[] portOptions;
    protected View portContainer;

    public AddModbus485DeviceControllerFragment() {
    }

    /**
     * Overridable source of the controllers offered in the port spinner.
     */
    protected List<DeviceControllerObject> getSupportedDevices() {
        return ControllerManager.getInstance().getActiveDeviceList();
    }
    /**
     * Set in the submit branch of onClick and read by buildRequestJson as device_mac.
     */
    private DeviceList.SpinnerItem selectedPort;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit: {
                selectedPort = DeviceList.getSelectedItem(portSpinner);
                if (!portSpinnerHelper.isValidItem(selectedPort)) {
                    return;
                }
                String address = addressEdit.getText().toString().trim();
                // The normalized address is stored on device before the empty check, so
                // buildRequestJson sends exactly the value that passed the check.
                device.modbusAddress = normalizeRawField(device, address);
                if (TextUtils.isEmpty(device.modbusAddress)) {
                    SmartLinkApplication.current().showMessageRes(R.string.alert_config_485_device_address);
                    return;
                }
                // Bianbi is required only when onViewCreated showed its layout. The value is not
                // stored here; buildRequestJson reads the field again.
                if (bianbiLayout.getVisibility() == View.VISIBLE) {
                    String bianbi = bianbiEdit.getText().toString().trim();
                    if (bianbi.length() == 0) {
                        SmartLinkApplication.current().showToastRes(R.string.modbus485_bianbi_hint);
                        return;
                    }
                }
                String machineNo = machineNoEdit.getText().toString().trim();
                device.modbusMachineNo = normalizeTextField(device, machineNo);
                // An empty machine number is rejected only while its layout is visible: protocol
                // 88 gets its own hint, protocol 3 may leave the field empty, and every other
                // protocol gets the general hint.
                if (machineNoLayout.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(device.modbusMachineNo)) {
                        if (device.protocol == 88) {
                            SmartLinkApplication.current().showToastRes(R.string.modbus485_ksmt_hint);
                            return;
                        } else if (device.protocol != 3) {
                            SmartLinkApplication.current().showToastRes(R.string.modbus485_machineno_hint);
                            return;
                        }
                    }
                }

                if (!validateName(getString(R.string.device_set_name_hint_analog_485))) {
                    return;
                }
                if (!validateRoom(getString(R.string.device_bind_room_hint))) {
                    return;
                }
                updateConfigAsync();
            }
            break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portSpinnerHelper = new DeviceList(getActivity());
        List<DeviceControllerObject> supportDevices = getSupportedDevices();
        // Sized to the list, so each controller gets one slot; an empty list leaves no options,
        // and onViewCreated reports that in a message dialog.
        portOptions = new DeviceList.SpinnerItem[supportDevices.size()];
        int index = 0;
        for (DeviceControllerObject c : supportDevices) {
            DeviceList.SpinnerItem item = new DeviceList.SpinnerItem();
            item.value = c.mac;
            item.displayText = c.getAliasOrName() + "-" +c.mac;
            portOptions[index] = item;
            index ++;
        }
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_modbus_485_device, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        portContainer = view.findViewById(R.id.port_container);

        portSpinner = (AppCompatSpinner) view.findViewById(R.id.port);
        portSpinnerHelper.setItems(portSpinner, portOptions, device.mac);

        addressEdit = (EditText) view.findViewById(R.id.address);
        bindModbusAddress(device, addressEdit);
        machineNoLayout = view.findViewById(R.id.machineno_layout);
        machineNoEdit = (EditText) view.findViewById(R.id.machineno);
        machineNoLabel = (TextView) view.findViewById(R.id.machineno_label);
        bindMachineNoView(device, machineNoLayout, machineNoLabel, machineNoEdit);
        view.findViewById(R.id.submit).setOnClickListener(this);

        // The form is still shown with no controllers, but a message dialog appears on top of it.
        if (portOptions.length == 0) {
            DialogHelper.showMessage(getContext(), getString(R.string.alert_message_for_485_add));
        }
        bianbiLayout = view.findViewById(R.id.bianbi_layout);
        bianbiEdit = (EditText) view.findViewById(R.id.bianbi);
        // Hidden by default and cleared when shown, so bianbi is asked for only with device type 4
        // and protocol 35, 36, 65, 89 or 90.
        bianbiLayout.setVisibility(View.GONE);
        if (device.deviceType.equals("4")) {
            if (device.protocol == 35 || device.protocol == 36
                    || device.protocol == 65 || device.protocol == 89 || device.protocol == 90) {
                bianbiLayout.setVisibility(View.VISIBLE);
                bianbiEdit.setText("");
            }
        }
    }


    /**
     * Builds the add485 request directly as a method and para pair. device_setname is always sent,
     * even when empty, while device_icon is sent only for DeviceInfo2 templates.
     */
    @Override
    protected JSONObject buildRequestJson() throws JSONException {
        JSONObject para = new JSONObject();
        // The MAC of the controller chosen in the spinner goes out as device_mac.
        para.put("device_mac", selectedPort.value);
        para.put("uid", userInfo.uid);
        para.put("pwd", userInfo.pwd);
        para.put("home_id", AddressInfo.current.homeId);
        para.put("record_id", device.id);
        para.put("modbus_address", device.modbusAddress);
        para.put("bianbi", bianbiEdit.getText().toString().trim());
        para.put("modbus_machineno", device.modbusMachineNo);
        para.put("device_protocol_category", device.protocolCategory);
        para.put("device_protocol", device.protocol);
        para.put("device_type", device.deviceType);
        para.put("device_name", device.deviceName);
        para.put("device_setname", getNameInput());
        para.put("device_RFAddress", "");
        para.put("bxk_label", getRoomInput());
        para.put("uart_port", device.uartPort);
        if (device instanceof DeviceInfo2) {
            para.put("AviableDeviceId", ((DeviceInfo2) device).recordId);
            para.put("device_icon", ((DeviceInfo2) device).icon);
        } else {
            para.put("AviableDeviceId", "");
        }
        JSONObject remot = new JSONObject();
        remot.put("method", "xygj.device.controller.add485.v2");
        remot.put("para", para);
        return remot;
    }

}
