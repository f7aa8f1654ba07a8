/*
 * Adds a device found by a Wi-Fi scan. The MAC comes from the shared device and is shown in
 * macEdit. Save checks only the name, then calls updateConfigAsync. buildRequestJson sends the
 * MAC, protocol, name, room, home and credentials through GatewayRequestHelper.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.address.AddressInfo;

import app.permission.GatewayRequestHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过WIFI扫码添加设备
 */
public class AddScanWifiDeviceControllerFragment extends AbstractAddDeviceFragment implements View.OnClickListener {
	private EditText macEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View addView = inflater.inflate(R.layout.fragment_add_scan_wifi_device, container, false);
		return addView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		macEdit = (EditText)view.findViewById(R.id.device_mac);
		// The field only displays the MAC. buildRequestJson reads device.mac, so edits made here
		// are not sent.
		macEdit.setText(device.mac);
		view.findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				if (!validateName(getString(R.string.light_name))) {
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
		jsonObject.put("device_mac", device.mac);
		jsonObject.put("device_protocol", device.protocol);
		jsonObject.put("device_setname",getNameInput());
		// The room text is read directly and never validated here, so it may be empty.
		jsonObject.put("bxk_label", roomEdit.getText().toString().trim());//房间标识，输入内容
		jsonObject.put("home_id", AddressInfo.current.homeId);
		jsonObject.put("uid", userInfo.uid);
		jsonObject.put("pwd", userInfo.pwd);
		// Building the request also sets tcpConfig's device MAC, so every call to this method
		// changes that shared state.
		tcpConfig.deviceMac = device.mac;
		return GatewayRequestHelper.buildRequest("xygj.device.controller.scan.addwifi", jsonObject);
	}
}
