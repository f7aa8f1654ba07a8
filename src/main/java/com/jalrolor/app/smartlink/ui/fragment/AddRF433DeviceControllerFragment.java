/*
 * Adds an RF433 light through a gateway picked from a spinner of existing type-4 controllers,
 * taking an RF address and, for protocols that pass isInRange41To45, a keymap. Data can come from
 * typed input, from "extra_scan_params" in the fragment arguments, or from a QR code scanned via
 * btn_scan and returned as a ScanCodeEvent on the EventBus. Both scan paths end in applyScanData.
 * Saving stores the chosen spinner item in selectedOption, checks the inputs, then calls
 * updateConfigAsync. buildRequestJson reads selectedOption, the RF address field and the shared
 * device fields to form the request.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.DeviceList;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo2;

import app.address.AddressInfo;

import app.heatpump.ConfigState;

import dialog.DialogHelper;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.QADKScanCodeActivity;

import java.util.List;

import app.command.ControllerManager;
import app.command.SmartDeviceQrParser;

import event.ScanCodeEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 
 * 433版 
 */
public class AddRF433DeviceControllerFragment extends AbstractAddDeviceFragment {
	private DeviceList spinnerHelper;
	private EditText rfAddressEdit;
	private AppCompatSpinner deviceSpinner;
	/**
	 * Set only when save is clicked. buildRequestJson reads its value as the gateway MAC, so it
	 * must be set before the request is built.
	 */
	private DeviceList.SpinnerItem selectedOption;
	/**
	 * Filled in onCreate with one item per type-4 controller, in list order. onViewCreated binds
	 * it to the spinner, so it relies on onCreate having run first.
	 */
	private DeviceList.SpinnerItem[] options;
	private View rfAddressContainer;
	private View keymapContainer;
	private EditText keymapEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View addView = inflater.inflate(R.layout.fragment_add_device_rf433, container, false);
		return addView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here pairs with the unregister in onDestroy, so scan events reach this
		// fragment for its whole life and not only while its view exists.
		EventBus.getDefault().register(this);
		spinnerHelper = new DeviceList(getActivity());
		List<DeviceControllerObject> controllerObjects = ControllerManager.getInstance().getDevicesByType(4);
		options = new DeviceList.SpinnerItem[controllerObjects.size()];
		DeviceList.SpinnerItem spinnerItem = null;
		int count = 0;
		for (DeviceControllerObject deviceControllerObject : controllerObjects) {
			spinnerItem = new DeviceList.SpinnerItem();
			spinnerItem.value = deviceControllerObject.mac;
			// For example, alias "Hall" shows as "Hall-" followed by the MAC. The item value keeps
			// only the MAC, which later becomes device_mac.
			spinnerItem.displayText = deviceControllerObject.getAliasOrName() + "-" + deviceControllerObject.mac;
			options[count] = spinnerItem;
			count++;
		}
		setHasOptionsMenu(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		deviceSpinner = (AppCompatSpinner)view.findViewById(R.id.rf_device);
		spinnerHelper.setItems(deviceSpinner, options, device.mac);
		rfAddressContainer = view.findViewById(R.id.rf_address_container);
		rfAddressEdit = (EditText)view.findViewById(R.id.rf_address);
		view.findViewById(R.id.btn_save).setOnClickListener(this);
		view.findViewById(R.id.btn_scan).setOnClickListener(this);
		// With no type-4 controllers the spinner has no items. The dialog only warns, and the form
		// stays open.
		if (options.length == 0) {//绑定RF灯的主机必须事先存在，否则没有数据，则提示你先绑定灯
			DialogHelper.showMessage(getContext(), getString(R.string.add_rflight_need_rfhost));
		}
		keymapContainer = view.findViewById(R.id.keymap_container);
		keymapEdit = (EditText)view.findViewById(R.id.keymap);
		// The keymap row is shown only for protocols accepted by isInRange41To45. scanCodeEvent
		// repeats this check when a scan changes the protocol.
		if (DeviceControllerObject.isInRange41To45(device.protocol)) {
			keymapContainer.setVisibility(View.VISIBLE);
		} else {
			keymapContainer.setVisibility(View.GONE);
		}
		// Assumes the fragment was given arguments; a null Bundle would throw here.
		String scanResult = getArguments().getString("extra_scan_params");
		if (!TextUtils.isEmpty(scanResult)) {
			DebugLog.logMessage("AddRF433DeviceControllerFragment", "onViewCreated 有扫描数据 extra_scan_params=" + scanResult);
			applyScanData(scanResult);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void scanCodeEvent(ScanCodeEvent event) {
		// Events from any other source, a code that does not parse, and a protocolCategory other
		// than 4 all fall through to the error dialog.
		if (event.source == R.id.btn_scan) {
			// This local shadows the field. The parsed object only supplies protocol and tag, and
			// this.device is the one that gets updated.
			DeviceControllerObject device = SmartDeviceQrParser.parseQrcode(event.content);
			if (device!= null && device.protocolCategory == 4) {
				if (device.protocol != this.device.protocol) {
					DebugLog.logMessage("AddRF433DeviceControllerFragment", "scanCodeEvent 识别到一个新协议灯光设备，old_device_protocol =" + this.device.protocol + ", new_device_protocol =" + device.protocol);
					this.device.protocol = device.protocol;
					keymapContainer.setVisibility(DeviceControllerObject.isInRange41To45(device.protocol) ? View.VISIBLE : View.GONE);
				}
				applyScanData((String) device.tag);
				return;
			}
		}
		DialogHelper.showMessage(getActivity(), getString(R.string.error_no_AYM_device_controller_found));
	}
	
	// 扫码数据格式为 "四位RF地址-keymap"
	private void applyScanData(String userSourceTag) {
		// Only a two-part value whose first part is exactly 4 characters is applied; anything else
		// leaves the fields unchanged. For example, "ABCD-01" sets address ABCD and keymap 01, and
		// "ABCD-01-02" splits into three parts and is ignored. "ABCD-" gives one part because
		// split drops trailing empty strings. The input must not be null.
		String[] tags = userSourceTag.split("-");
		if (tags.length == 2) {
			if (tags[0].length() == 4) {
				rfAddressEdit.setText(tags[0]);
				// The keymap is stored on device even when its row is hidden, and buildRequestJson
				// sends it whatever the protocol.
				device.keymap = tags[1];
				if (DeviceControllerObject.isInRange41To45(device.protocol)) {
					int value = ConfigState.parseFirstValue(device.keymap);
					keymapEdit.setText(ConfigState.getStringResId(value));
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_scan://扫码获取参数数据
				QADKScanCodeActivity.requestCameraAndScan(getActivity(), null, R.id.btn_scan);
				break;
			case R.id.btn_save:
				selectedOption = DeviceList.getSelectedItem(deviceSpinner);
				// An invalid item stops the save silently, with no message, unlike the
				// empty-address case below.
				if (!spinnerHelper.isValidItem(selectedOption)) {
					break;
				}
				// The trim makes whitespace-only input count as empty, and buildRequestJson trims
				// the same way when sending.
				if (TextUtils.isEmpty(rfAddressEdit.getText().toString().trim())) {
					SmartLinkApplication.current().showMessage(R.string.error_no_valid_rf_address);
					break;
				}
				
				// A failed name or room check returns here, so updateConfigAsync never runs with
				// invalid input.
				if (!validateName(getString(R.string.light_name))) {
					return;
				}
				
				if (!validateRoom(getString(R.string.light_room))) {
					return;
				}
				
				updateConfigAsync();
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	
	@Override
	protected JSONObject buildRequestJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// This is the MAC of the gateway controller chosen in the spinner, not the light's own.
		jsonObject.put("device_mac", selectedOption.value);//网关设备
		jsonObject.put("uid", userInfo.uid);
		jsonObject.put("pwd", userInfo.pwd);
		jsonObject.put("home_id", AddressInfo.current.homeId);
		jsonObject.put("record_id", device.id);
		// Both modbus fields are sent as empty strings for this RF form.
		jsonObject.put("modbus_address","");
		jsonObject.put("modbus_machineno","");
		jsonObject.put("device_protocol_category", device.protocolCategory);
		jsonObject.put("device_protocol", device.protocol);
		jsonObject.put("device_type", device.deviceType);
		jsonObject.put("device_name", device.deviceName);
		jsonObject.put("device_setname", getNameInput());
		jsonObject.put("device_RFAddress",rfAddressEdit.getText().toString().trim());
		jsonObject.put("bxk_label", getRoomInput());//房间标识，输入内容

		// Only DeviceInfo2 supplies recordId and icon. Other devices send AviableDeviceId as ""
		// and no device_icon key at all.
		if (device instanceof DeviceInfo2) {
			DeviceInfo2 deviceInfo2 = (DeviceInfo2) device;
			jsonObject.put("AviableDeviceId", deviceInfo2.recordId);
			jsonObject.put("device_icon", deviceInfo2.icon);
		} else {
			jsonObject.put("AviableDeviceId", "");
		}
		jsonObject.put("keymap", device.keymap);
		// The field object goes under "para", next to the method name.
		JSONObject requestData = new JSONObject();
		requestData.put("method", "xygj.device.controller.add485.v2");
		requestData.put("para", jsonObject);
		return requestData;
	}
}
