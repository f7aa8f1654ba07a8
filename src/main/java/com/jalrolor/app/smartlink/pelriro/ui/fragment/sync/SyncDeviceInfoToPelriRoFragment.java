/*
 * Builds a device-description payload, optionally including the device's learned key values, sends
 * it to the gateway as one wrapped command, and reflects the command's outcome on the sync screen.
 * startSync builds the payload only once and caches it in syncDataBytes, so calling it again
 * resends the same bytes. startSync2 tags the command with command_sync_device_info. The success
 * and failure callbacks react only to that id, so results of other commands leave this screen
 * alone. onCreate can replace currentDevice from a JSON argument before any sync starts.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import app.util.DebugLog;

import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.heatpump.DeviceState;
import app.heatpump.DeviceRegistry;

import app.controller.CommandException;

import app.command.CommandFactory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import iclick.remote.ICLickRemoteHelper;

import app.device.edit.BigFileTransmissionTCPClient;
import com.jalrolor.app.smartlink.R;

public class SyncDeviceInfoToPelriRoFragment extends AbstractSyncDataToPelriRoFragment {

	private static final String FRAGMENT_TAG = "SyncDeviceInfoToPelriRoFragment";

	/**
	 * Encoded payload. It stays null until the first startSync call and is reused on later calls.
	 */
	private byte[] syncDataBytes;
	
	@Override
	protected void startSync() {
		DebugLog.debugPrint(FRAGMENT_TAG, "prepareSyncData() irAndRF433Gateway=" + currentDevice);
		// Only the first call shows the preparing state and builds the payload. Later calls go
		// straight to sending the cached bytes.
		if (syncDataBytes == null) {
			statusText.setText(R.string.sync_device_info_preparing);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
			backButton.setVisibility(View.GONE);
			syncButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);

			syncDataBytes = loadSyncData();
		}
		if (syncDataBytes == null || syncDataBytes.length == 0) {
			showStatus(getString(R.string.msg_empty_text));
		}  else {
			startSync2();
		}
	}
	
	@Override
	protected byte[] loadSyncData() {
		try {
			List<DeviceKey> keyValueList;

			// Key values are included only when this argument flag is set. Otherwise an empty list
			// is used, and the payload carries device info alone.
			if (getArguments().getBoolean("SyncDeviceInfoToPelriRoFragment:extra_include_key_info")) {
				// ykMessage is parsed as a JSON array of key objects. Malformed text throws
				// JSONException, which the catch below rethrows unchecked.
				JSONArray queryObject = new JSONArray(queryDevice.ykMessage);
				keyValueList = new ArrayList<DeviceKey>(queryObject.length());
				for (int i = 0; i < queryObject.length(); i++) {
					DeviceKey key = DeviceKey.fromJson(queryObject.getJSONObject(i));
					// Keys without values are dropped. So are keys whose index is 100 or more: a
					// key with keyIndex 99 is kept and one with 100 is skipped.
					if (!key.hasKeyValues()) {
						DebugLog.debugPrint(FRAGMENT_TAG, "skip empty keyValueList key " + key.name);
						continue;
					}
					if (key.keyIndex >= 100) {
						DebugLog.debugPrint(FRAGMENT_TAG, "skip key_index>=100 keyValueList key " + key.name);
						continue;
					}
					keyValueList.add(key);
				}
			} else {
				keyValueList = Collections.emptyList();
			}

			StringBuilder deviceKeyInfo = ICLickRemoteHelper.buildKeyInfo(queryDevice, keyValueList, true);
			// The prefix "1;" is prepended, and when there are no keys a trailing comma is
			// appended. The text is then encoded as GB18030.
			if (!keyValueList.isEmpty()) {
				return ("1;" + deviceKeyInfo).getBytes("GB18030");
			} else {
				return ("1;" + deviceKeyInfo + ",").getBytes("GB18030");
			}
		} catch (Exception e) {
			// Any JSON or encoding failure becomes unchecked, so it propagates out of startSync
			// instead of showing a status.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void installSyncData(BigFileTransmissionTCPClient connection, byte[] bytes) {
		throw new RuntimeException("Stub");
	}

	/**
	 * Leaves only the back button visible and posts CopyInnerDeviceSyncEvent with the source
	 * device, the target device and an empty string.
	 */
	@Override
	protected void notifySyncComplete() {
		super.notifySyncComplete();
		DebugLog.debugPrint(FRAGMENT_TAG, "syncDataFinishSuccess()");
		progressBar.setVisibility(View.INVISIBLE);
		statusText.setText(R.string.sync_done);
		backButton.setVisibility(View.VISIBLE);
		syncButton.setVisibility(View.GONE);
		doneButton.setVisibility(View.GONE);
		event.CopyInnerDeviceSyncEvent.post(queryDevice, currentDevice, "");
	}

	/**
	 * Wraps the cached bytes as a set command that expires after an offset of 6000 and is bound to
	 * currentDevice through updateFrom. The progress and status text are reset only when
	 * sendCommand accepts the command.
	 */
	protected void startSync2() {
		Command command = CommandFactory.BleSubSystem.wrapCommand(syncDataBytes);
		command.isSetCommand = true;
		command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
		command.commandId = R.id.command_sync_device_info;
		command.expiryOffset = 6000L;
		command.flagZ = true;
		command.updateFrom(currentDevice);

		if (sendCommand(command)) {
			progressBar.setProgress(0);
			statusText.setText(R.string.iclick_abstract_sync_data_to_remote_status_08ae);
		}
	}

	@Override
	public void onCommandExecuteSuccess(Command command, DeviceState bleExecuteSuccessResult) {
		super.onCommandExecuteSuccess(command, bleExecuteSuccessResult);
		// Success of the sync command resets the progress bar to 0.
		if (command.commandId == R.id.command_sync_device_info) {
			updateProgress(0);
		}
	}

	/**
	 * 命令执行失败
	 */
	@Override
	public void onCommandExecuteFail(Command command,  DeviceState bleExecuteFailedResult) {
		super.onCommandExecuteFail(command, bleExecuteFailedResult);
		if (command.commandId == R.id.command_sync_device_info) {
			// The first byte of the failure result is mapped to a message by DeviceRegistry.
			showStatus(DeviceRegistry.getErrorText(getContext(), bleExecuteFailedResult.rawBytes[0]));
		}
	}
	@Override
	public void onCommandFail(Command command, DeviceState result) {
		super.onCommandFail(command, result);
		if (command.commandId == R.id.command_sync_device_info) {
			// Unlike an execution failure, this message is derived from the command's retryDelay
			// value.
			showStatus(Command.errorMessage(getContext(), command.retryDelay));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-empty device JSON in the arguments replaces currentDevice with a freshly loaded
		// controller object. Without it, the inherited value stays.
		String jsonString = getArguments().getString("extra_super_repeater_json_string", "");
		if (!TextUtils.isEmpty(jsonString)) {
			currentDevice = new DeviceControllerObject();
			currentDevice.loadFromJson(jsonString);
		}
	}
	@Override
	public boolean sendCommand(Command command) {
		// Returns false when the service is not bound, or when sendCommand2 throws a
		// RuntimeException. In the second case the exception message is shown as the status.
		if (centerControlService != null) {
			try {
				return centerControlService.sendCommand2(command);
			} catch (RuntimeException e) {
				e.printStackTrace();
				showStatus(e.getMessage());
				return false;
			}
		}
		return false;
	}
}
