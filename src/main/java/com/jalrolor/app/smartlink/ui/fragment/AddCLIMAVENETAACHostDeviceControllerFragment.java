/*
 * Builds the form for adding a device behind an existing RS485 host controller, with the host
 * picked from the controllers currently reported as active. Four spinners form a cascade of
 * series, type, loop count and compressor count, fed from the XY_ClimType.json asset. Each level
 * stores its chosen options array in the next spinner's tag, and the next listener indexes into
 * it. onClick validates the host, the Modbus address, the name and the room, and saves the chosen
 * host for buildRequestJson. buildRequestJson sends that host's MAC instead of device.mac,
 * together with the four spinner values.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.AssetReader;
import app.util.DeviceList;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo2;

import app.address.AddressInfo;

import dialog.DialogHelper;

import app.command.ControllerManager;
import app.command.ModbusAddressParser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import com.jalrolor.app.smartlink.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增CLIMAVNETAAC主设备, rs485
 */
public class AddCLIMAVENETAACHostDeviceControllerFragment extends AbstractAddDeviceFragment implements View.OnClickListener {
    private EditText modbusAddressInput;
    private AppCompatSpinner climTypeSpinner;
    /**
     * Despite the name, these items list the active controllers: the value is the controller MAC
     * and the text is alias-or-name, a dash and the MAC.
     */
    private DeviceList.SpinnerItem[] climTypes;
    private DeviceList climTypeHelper;
    /**
     * Set in onClick and read by buildRequestJson for device_mac, so a request must be built only
     * after a successful confirm.
     */
    private DeviceList.SpinnerItem selectedClimType;
    private AppCompatSpinner seriesSpinner, typeSpinner,loopSpinner, compressorSpinner;

    /**
     * Root of the cascade data; it stays null if the asset cannot be read or parsed, and the
     * series spinner is then never filled.
     */
    private JSONArray climTypeData;

    /**
     * A null or empty array clears the adapter, which also leaves the next level unfilled. Each
     * element must be an object with a "data" string; for [{"data":"A"},{"data":"B"}] the spinner
     * shows A and B in that order. On a JSON error no new adapter is set and the previous one
     * stays.
     */
    private void fillSpinner(AppCompatSpinner spinner, JSONArray optionsArray) {
        if (optionsArray == null || optionsArray.length() == 0) {
            spinner.setAdapter(null);
            return;
        }
        try {
            int length = optionsArray.length();
            String[] optionsString = new String[length];
            for (int i = 0; i < length; i++) {
                JSONObject optionObj = optionsArray.getJSONObject(i);
                optionsString[i] = optionObj.getString("data");
            }
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, optionsString);
            spinner.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.direct_input:
                selectedClimType = DeviceList.getSelectedItem(climTypeSpinner);
                // The host, address and unparsable-address checks return without any message; only
                // the name and room checks pass message text.
                if (!climTypeHelper.isValidItem(selectedClimType)) {
                    return;
                }

                String modbusAddress = modbusAddressInput.getText().toString().trim();
                if (TextUtils.isEmpty(modbusAddress)) {
                    return;
                }
                // An empty parse result stops the submit here. buildRequestJson parses the field
                // again instead of reusing this value.
                modbusAddress = ModbusAddressParser.parseAddress(modbusAddress);
                if (TextUtils.isEmpty(modbusAddress)) {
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
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        climTypeHelper = new DeviceList(this.getActivity());
        ControllerManager controllerManager = ControllerManager.getInstance();
        List<DeviceControllerObject> activeDevices = controllerManager.getActiveDeviceList();
        // The array is sized from the list once, so it reflects the controllers active when the
        // fragment is created.
        climTypes = new DeviceList.SpinnerItem[activeDevices.size()];
        int index = 0;
        for (DeviceControllerObject controller : activeDevices) {
            DeviceList.SpinnerItem item = new DeviceList.SpinnerItem();
            item.value = controller.mac;
            item.displayText = controller.getAliasOrName() + "-" + controller.mac;
            climTypes[index++] = item;
        }
        setHasOptionsMenu(false);
        try {
            // Both exceptions are only logged; climTypeData then stays null.
            final String json = AssetReader.readText(getActivity().getAssets().open("XY_ClimType.json"));
            if (!TextUtils.isEmpty(json)) {
                climTypeData = new JSONArray(json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_clima_v_ne_taac_device_controller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        climTypeSpinner = (AppCompatSpinner) view.findViewById(R.id.clim_type_spinner);
        // Fills the host spinner and also passes the device's current MAC to the helper.
        climTypeHelper.setItems(climTypeSpinner, climTypes, device.mac);

        modbusAddressInput = (EditText) view.findViewById(R.id.modbus_address_input);
        modbusAddressInput.setText(device.modbusAddress);

        view.findViewById(R.id.direct_input).setOnClickListener(this);
        //没有可选的主控制器时给出提示
        if (climTypes.length == 0) {
            DialogHelper.showMessageDialog(getContext(), getString(R.string.no_clim_controller_tips));
        }

        seriesSpinner = (AppCompatSpinner) view.findViewById(R.id.series_spinner);
        typeSpinner = (AppCompatSpinner) view.findViewById(R.id.type_spinner);
        compressorSpinner = (AppCompatSpinner) view.findViewById(R.id.compressor_spinner);
        loopSpinner = (AppCompatSpinner) view.findViewById(R.id.loop_spinner);


        seriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position i indexes climTypeData directly, because fillSpinner keeps the
                    // array order; the item's options become the type list.
                    JSONObject item = climTypeData.getJSONObject(i);
                    JSONArray optionsArray = item.getJSONArray("options");
                    //保存这个数据，给型号用
                    typeSpinner.setTag(optionsArray);
                    fillSpinner(typeSpinner, optionsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The tag must have been set by the series listener before this runs; each
                    // type item's options become the loop list.
                    JSONArray optionsArray = (JSONArray) typeSpinner.getTag();
                    JSONObject item = optionsArray.getJSONObject(i);
                    optionsArray = item.getJSONArray("options");
                    loopSpinner.setTag(optionsArray);
                    fillSpinner(loopSpinner, optionsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        loopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    JSONArray optionsArray = (JSONArray) loopSpinner.getTag();
                    JSONObject item = optionsArray.getJSONObject(i);
                    // At this level options are plain strings, not objects with "data", so they
                    // are read with getString and not passed through fillSpinner.
                    JSONArray number = item.getJSONArray("options");
                    int length = number.length();
                    String[] optionsString = new String[length];
                    for (int j = 0; j < length; j++) {
                        optionsString[j] = number.getString(j);
                    }
                    ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, optionsString);
                    compressorSpinner.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Nothing happens on selection; buildRequestJson reads the compressor spinner directly.
        compressorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The listeners are attached before the series spinner is filled, so selections reported
        // for it can cascade down the chain.
        if (climTypeData != null) {
            fillSpinner(seriesSpinner, climTypeData);
        }
    }

    @Override
    protected JSONObject buildRequestJson() throws JSONException {
        String modbus = ModbusAddressParser.parseAddress(modbusAddressInput.getText().toString().trim());
        JSONObject params = new JSONObject();
        // The MAC of the chosen host controller, set in onClick, is sent as device_mac.
        params.put("device_mac", selectedClimType.value);
        params.put("uid", userInfo.uid);
        params.put("pwd", userInfo.pwd);
        params.put("home_id", AddressInfo.current.homeId);
        params.put("record_id", device.recordId);
        params.put("modbus_address", modbus);
        params.put("modbus_machineno", "");
        params.put("device_protocol_category", device.protocolCategory);
        params.put("device_protocol", device.protocol);
        params.put("device_type", device.deviceType);
        params.put("device_name", device.deviceName);
        params.put("device_setname", getNameInput());
        params.put("device_RFAddress", "");
        params.put("bxk_label", getRoomInput());

        // Only a DeviceInfo2 contributes a record id and an icon; other devices send an empty
        // AviableDeviceId and no device_icon key.
        if (device instanceof DeviceInfo2) {
            DeviceInfo2 deviceInfo2 = (DeviceInfo2) device;
            params.put("AviableDeviceId", deviceInfo2.recordId);
            params.put("device_icon", deviceInfo2.icon);
        } else {
            params.put("AviableDeviceId", "");
        }
        // Each of the four cascade spinners must hold a selection here, since getSelectedItem() is
        // called on it without a check.
        params.put("mainframe_series", seriesSpinner.getSelectedItem().toString());
        params.put("mainframe_type", typeSpinner.getSelectedItem().toString());
        params.put("loop_number", loopSpinner.getSelectedItem().toString());
        params.put("compressor_number", compressorSpinner.getSelectedItem().toString());

        JSONObject dataObj = new JSONObject();
        dataObj.put("method", "xygj.device.controller.add485.v2");
        dataObj.put("para", params);
        return dataObj;
    }
}
