/*
 * Variant for RS485 keys. Tapping a key with no name, or with a name but no values, opens a dialog
 * for a name and a hex command; a named key with values is sent straight through studyManager.
 * Confirming stores a value whose frame is built from the shared counter's address and a per-key
 * id. A CRC button appends a CRC-16 over the typed hex bytes.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.ByteUtils;

import app.device.command.Rf485Config;
import app.device.command.DeviceKey;

import app.device.command2.BaseFrameBuilder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alnorix.core.view.CheckedTextView;

import app.command.RF433Helper;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class DeviceScreenKeyEditPanelFragment_forRF485 extends DeviceScreenKeyEditPanelFragment {
    /**
     * Shared by every instance; it must be set before a key is confirmed, because confirm reads
     * its address and bumps maxKeyId for each new id.
     */
    public static Rf485Config idCounter;
	/**
	 * Scratch key for test sends; it gets one send-format value once, and that value's text is
	 * overwritten on each send.
	 */
	private DeviceKey pendingKey = new DeviceKey();

	@Override
	protected void showKeyNameDialog(final CheckedTextView keyView) {
		final DeviceKey deviceKey = (DeviceKey) keyView.getTag();
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.buscwp_device_key_edit, null, false);
		final AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setView(dialogView)
                .setCancelable(false)
                .create();
		final EditText keyNameEdit = (EditText) dialogView.findViewById(R.id.key_name_input);
		final EditText valueEdit = (EditText) dialogView.findViewById(R.id.key_value_input);
		keyNameEdit.setText(deviceKey.name);
		// Prefills with the first stored value, if any.
		if (deviceKey.hasValues()) {
			//显示已有的指令
			valueEdit.setText(deviceKey.values.get(0).value);
		}
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				if (viewId == R.id.button_confirm) {
					//保存当前输入的按键值
					String value = valueEdit.getText().toString().trim();
					String keyName = keyNameEdit.getText().toString().trim();
					// Both fields must be non-empty; otherwise the dialog stays open and nothing
					// changes.
					if (!TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(value) ) {
						DeviceKey deviceKeyToSave = (DeviceKey) keyView.getTag();
						deviceKeyToSave.name = keyName;
						// The old extra is carried over so a re-edited key keeps its stored keyId.
						JSONObject oldExtra = deviceKeyToSave.hasValues() ? deviceKeyToSave.values.get(0).extra : null;
						deviceKeyToSave.values.clear();
						DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
						keyValue.extra = oldExtra;
						keyValue.format = DeviceKey.STORED_FORMAT;
						keyValue.type = DeviceKey.STORED_TYPE;
						if (keyValue.extra == null) {
							keyValue.extra = new JSONObject();
						}

						try {
							// A stored keyId from the previous value is reused; only a key
							// without one takes a new id from the counter.
							int keyId = keyValue.extra.optInt("keyId", -1);
							// Only a key without a stored keyId takes the next id from idCounter,
							// so for the same address the frame of an existing key does not change
							// when it is edited again.
							if (keyId == -1) {
								idCounter.maxKeyId = idCounter.maxKeyId +1;
								keyId = idCounter.maxKeyId;
								keyValue.extra.put("keyId", keyId);
							}
							keyValue.extra.put("rs485Action", value);
							//构造rs485控制指令
							keyValue.value = RF433Helper.buildRfFrame("5540" + idCounter.address + ByteUtils.toPaddedHex4(keyId), false);
							deviceKeyToSave.values.add(keyValue);

							bindKey(keyView, deviceKeyToSave);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}


				} else if (viewId == R.id.request_test_code) {
					//发送输入框里面的数据，但是不保存
                    String value = valueEdit.getText().toString().trim();
					DeviceKey deviceKeyToSave = (DeviceKey) keyView.getTag();
					if (!TextUtils.isEmpty(value)) {
						// Adds the send value only on the first test, then reuses it.
						if (!pendingKey.hasValues()) {
							DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
							keyValue.format = DeviceKey.SEND_FORMAT;
							keyValue.type = DeviceKey.SEND_TYPE;
							pendingKey.values.add(keyValue);
						}
						pendingKey.keyId = deviceKeyToSave.keyId;
						pendingKey.name = deviceKeyToSave.name;
						pendingKey.values.get(0).value = value;
						studyManager.sendKey(pendingKey);
					}

				} else if (viewId == R.id.button_crc_16_modbus) {
					String targetValue = valueEdit.getText().toString().trim();
					if (!TextUtils.isEmpty(targetValue)) {
						// Computes crc16 over the typed hex bytes and appends crcBytes[1] before
						// crcBytes[0].
						byte[] crcBytes = ByteUtils.shortToBytes(BaseFrameBuilder.crc16(ByteUtils.hexToBytes(targetValue)));
						targetValue = targetValue + ByteUtils.toHex(crcBytes[1]) + ByteUtils.toHex(crcBytes[0]);
						valueEdit.setText(targetValue);
						//设置光标在最后
						valueEdit.setSelection(valueEdit.getText().toString().length());
					}

				} else if (viewId == R.id.button_cancel) {
					dialog.dismiss();
				}
			}
		};
		dialogView.findViewById(R.id.button_cancel).setOnClickListener(onClickListener);
		dialogView.findViewById(R.id.button_confirm).setOnClickListener(onClickListener);
		dialogView.findViewById(R.id.request_test_code).setOnClickListener(onClickListener);
		dialogView.findViewById(R.id.button_crc_16_modbus).setOnClickListener(onClickListener);
		dialogView.findViewById(R.id.request_test_code).setVisibility(View.GONE);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Key views are handled here; page, save and other buttons fall through to the parent.
		if (v instanceof CheckedTextView) {
			if (swapMode) {
				onKeyTapped((CheckedTextView)v);
			} else {
				DeviceKey deviceKey = (DeviceKey) v.getTag();
				if (!TextUtils.isEmpty(deviceKey.name)) {
					//如果按键名称不为空
					if (!deviceKey.hasValues()) {
						//没有数据的话，则自定义按键名称
						showKeyNameDialog((CheckedTextView)v);
					} else {
						//发送自定义数据
						studyManager.sendKey((DeviceKey) v.getTag());
					}
				} else {
					//自定义按钮
					showKeyNameDialog((CheckedTextView)v);
				}
			}
		} else {
			super.onClick(v);
		}
	}
}
