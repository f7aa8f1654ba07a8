/*
 * Fetches device information from a connected iCLICK remote and hands it to the rest of the app.
 * When the inherited find-and-connect flow reports a ready connection, it sends a get-device-info
 * command with flag 26, which also asks for a params config, or flag 16. Replies arrive through
 * logReceivedData. A valid reply becomes a DeviceInfo posted on the EventBus, and the fragment
 * closes. A 26 request the remote rejects falls back to 16, and the fields receivedCommand26 and
 * hasExtraDetail carry that fallback into the 16 reply.
 */
package com.jalrolor.app.smartlink.iclick.ota.dfu;

import com.jalrolor.app.smartlink.R;
import app.device.command.CommandList;
import app.device.command.DeviceInfo;
import app.util.DebugLog;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteFindAndConnectFragment;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;

import event.BleDeviceConnectCancelEvent;

import bridge.BridgeMessage;

import iclick.remote.ICLickRemoteHelper;

import org.greenrobot.eventbus.EventBus;

public class iCLICKGetDeviceInfoFragment extends iCLICKRemoteFindAndConnectFragment {

	private boolean includeParamsConfig = false;
	private CommandList.Command command;
	private boolean receivedCommand26 = false;
	private boolean hasExtraDetail = false;

	protected void closeFragment(boolean callbackCancel) {
		// The close-BLE argument defaults to false, so the connection stays open for the next
		// screen unless the caller asks otherwise.
		if (getArguments().getBoolean("iCLICKBaseFragment:extra_close_ble_com_after_finish", false)) {
			closeConnectedDeviceForExit();
		}
		// Only a user cancel passes true; successful replies pass false so the scan dialog is not
		// told to cancel.
		if (callbackCancel && scanDialog != null) {
			scanDialog.cancelDialog();
		}

		BaseDialogFragment.dismissHostFragment(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The model decides the default: any model containing "classic" gets the plain flag-16
		// request, other non-empty models get flag 26, and an empty model leaves it false.
		String remoteModel = ICLickRemoteHelper.getRemoteModel(currentRemote);
		if (!TextUtils.isEmpty(remoteModel)) {
			includeParamsConfig = !remoteModel.contains("classic") && !remoteModel.contains("classic-tuya");
		}
		// A caller-supplied argument overrides the model-derived value, which only serves as the
		// default.
		includeParamsConfig = getArguments().getBoolean("iCLICKBaseFragment:extra_include_params_config", includeParamsConfig);
	}
	@Override
	protected void onConnectionEstablished() {
		DebugLog.debugPrint("iCLICKGetDeviceInfoFragment", "onBluetoothDeviceReady()");

		refreshDeviceInfo();
	}

	private void refreshDeviceInfo() {
		statusText.setText(R.string.jalrolor_text_main_step_msg_ota_get_device_info);
		// The command is built once and reused on retries; it is cleared only when the remote
		// rejects flag 26, so the next build uses flag 16.
		if (command == null) {
			command = ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_id_get_device_info, includeParamsConfig ? 26 : 16, "");
			command.isSetCommand = false;
		}
		// When the send cannot even start, the retry and cancel buttons are shown instead of
		// waiting for a timeout.
		if (!sendCommand(command)) {
			progressBar.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			statusText.setText(R.string.ble_device_connect_failed_and_exit);
		}
	}

	@Override
	protected void onDataTimeout(BridgeMessage newDataObject) {
		// rssiValue is compared with the command id here, so timeouts of other commands are
		// ignored.
		if (newDataObject.rssiValue == R.id.command_id_get_device_info) {
			statusText.setText(R.string.jalrolor_text_main_step_msg_ota_get_device_info_failed_and_retry);
			progressBar.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void logReceivedData(BridgeMessage newDataObject) {
		if (newDataObject.rssiValue == R.id.command_id_get_device_info) {
			if (newDataObject.commandFlag == 16) {
				DebugLog.debugPrint("iCLICKGetDeviceInfoFragment", "onReceive fullStringData=" + newDataObject.fullStringData);
				if (newDataObject.fullStringData.startsWith("16;")) {
					DeviceInfo deviceInfo = ICLickRemoteHelper.parseDeviceInfo(newDataObject.fullStringData.substring(3));
					if (!TextUtils.isEmpty(deviceInfo.model)) {
						deviceInfo.sid = currentRemote.id;
						// After a rejected 26 request falls back to 16, the 16 reply is marked as
						// not supporting params config, so receivers can tell it apart from a
						// config that was never asked for.
						if (receivedCommand26 && !hasExtraDetail) {
							deviceInfo.paramsConfig = "device_params_config Not supported";
						}
						BluetoothDevice bluetoothDevice = getConnectedDevice();
						deviceInfo.name = bluetoothDevice.getName();
						deviceInfo.mac = bluetoothDevice.getAddress();
						EventBus.getDefault().post(deviceInfo);
						closeFragment(false);
						return;
					}
				}
			} else if(newDataObject.commandFlag == 26) {
				//与commandFlag=16返回的数据是一样的，后面新增了paramsConfig参数
				receivedCommand26 = true;
				hasExtraDetail = false;
				// A remote that does not know command 26 is asked again with flag 16, and the
				// fallback is remembered in includeParamsConfig for later retries.
				if (ICLickRemoteHelper.isCommandUndefined(newDataObject.fullStringData, 26)) {
					DebugLog.debugPrint("iCLICKGetDeviceInfoFragment", "onReceive commandFlag_26 isCommandUndefine, reset includeParamsConfig=false, fullStringData=" + newDataObject.fullStringData);
					includeParamsConfig = false;
					command = null;
					refreshDeviceInfo();
					return;
				}
				if (newDataObject.fullStringData.startsWith("26;")) {
					String payload = newDataObject.fullStringData.substring(3);
					// The split stops after the first ';': "26;A;B;C" gives the payload "A;B;C",
					// parsed as "A" with params config "B;C".
					String[] parts = payload.split(";", 2);
					DeviceInfo deviceInfo;
					if (parts.length == 1) {
						deviceInfo = ICLickRemoteHelper.parseDeviceInfo(payload);
					} else {
						deviceInfo = ICLickRemoteHelper.parseDeviceInfo(parts[0]);
						hasExtraDetail = true;
						deviceInfo.paramsConfig = parts[1];
					}
					if (!TextUtils.isEmpty(deviceInfo.model)) {
						deviceInfo.sid = currentRemote.id;

						BluetoothDevice bluetoothDevice = getConnectedDevice();
						deviceInfo.name = bluetoothDevice.getName();
						deviceInfo.mac = bluetoothDevice.getAddress();
						EventBus.getDefault().post(deviceInfo);
						closeFragment(false);
						return;
					}
				}
			}
			// Reached for any get-device-info reply that does not produce a model: a wrong prefix,
			// an empty model or another flag.
			statusText.setText(R.string.ble_device_connect_failed_and_exit);
			progressBar.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.stop_when_click: {
				scanCallback.stopScan();
				closeFragment(true);
				BleDeviceConnectCancelEvent.post(R.id.stop_when_click, currentRemote);
				break;
			}
			case R.id.search_again_when_click:{
				// There is no break outside the if, so when the remote is not ready this case
				// falls through to the parent handler.
				if (isRemoteReady()) {
					refreshDeviceInfo();
					break;
				}
			}
			default: {
				super.onClick(v);
				break;
			}
		}
	}
}
