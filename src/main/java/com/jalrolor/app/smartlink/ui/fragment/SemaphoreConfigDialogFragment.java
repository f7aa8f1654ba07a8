/*
 * Lets the user enter a semaphore address and value, each as four hex digits, and posts them as a
 * DeviceChangeEvent with id model_semaphore_change_event. An optional 8-character argument fills
 * both fields: its first four characters become the address and the last four the value. On OK,
 * invalid input returns early and keeps the dialog open; valid input is posted on EventBus and the
 * dialog closes.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.util.DebugLog;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

import event.DeviceChangeEvent;

import bean.SemaphoreConfig;

import org.greenrobot.eventbus.EventBus;

/**
 * 配置信号量模块的信号量
 *
 */
public class SemaphoreConfigDialogFragment extends QADKDialogFragment implements View.OnClickListener {

	private EditText addressEdit;
	private EditText valueEdit;
	/**
	 * This one object is filled on each OK and sent as the event's data.
	 */
	private SemaphoreConfig config = new SemaphoreConfig();
	private String address;
	private String value;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelButton:
			dismiss();
			break;
		case R.id.okButton:
			config.address = addressEdit.getText().toString().trim();
			config.value = valueEdit.getText().toString().trim();
			// Length is checked after trim, so " 0001 " passes as "0001".
			if(config.address.length() != 4 || config.value.length() != 4) {
				return;
			}
			try {
				Integer value = Integer.valueOf(config.address, 16);
				// Example: "0009" gives 9 and is accepted, while "000A" gives 10 and is rejected.
				if(value > 9) {
					return;
				}
				// Parsed only to reject non-hex input; the trimmed strings, not numbers, are what
				// get posted.
				Integer.valueOf(config.value, 16);
			} catch (NumberFormatException e) {
				return;
			}
			DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
			deviceChangeEvent.eventId = R.id.model_semaphore_change_event;
			deviceChangeEvent.data = config;
			DebugLog.debugPrint("QADKDialogFragment", "addrress " + config.address + ", value="+config.value);
			EventBus.getDefault().post(deviceChangeEvent);
			dismiss();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(1, R.style.Theme_DialogFragment_Defualt);
		// getArguments() must not be null, so the fragment has to be created with an arguments
		// Bundle.
		String value_ = getArguments().getString("SemaphoreConfigDialogFragment:extra_value", "");
		if(!TextUtils.isEmpty(value_) && value_.length() == 8) {
			// Example: "00051234" gives address "0005" and value "1234"; any other length leaves
			// both fields empty.
			address = value_.substring(0, 4);
			value = value_.substring(4);;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_semaphore_config_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		addressEdit = (EditText)view.findViewById(R.id.addressEdit);
		valueEdit = (EditText)view.findViewById(R.id.valueEdit);
		if(!TextUtils.isEmpty(address)) {
			addressEdit.setText(address);
		}
		if(!TextUtils.isEmpty(value)) {
			valueEdit.setText(value);
		}
		View okButton = view.findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		View cancelButton = view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
	}
}
