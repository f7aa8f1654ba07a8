/*
 * Finds the current remote, or an optional DFU bootloader device, over Bluetooth LE and reports it
 * to the rest of the app without connecting. onCreate picks the remote (one set by the caller,
 * otherwise the helper's current remote unless a switch has happened) and reads the bootloader
 * device from the arguments. When the BLE service binds, a cached device is reported at once;
 * otherwise a scan runs. A match posts a BleDeviceScannedEvent keyed by the hash of the concrete
 * class name, flagged for DFU when it is the bootloader, and then closes the host. When a
 * QADKDialogFragment hosts this screen, OK and cancel act through that dialog.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.DebugLog;

import app.bluetooth.BleManager;

import app.device.command.DeviceControllerObject;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

import event.BleDeviceConnectCancelEvent;
import event.BleDeviceScannedEvent;

import iclick.remote.ICLickRemoteHelper;

/*
 * 显示iCLICK遥控地扫描Fragment
 */
public class iCLICKRemoteScanFragment extends iCLICKBaseFragment implements QADKDialogFragment.OnDialogFragmentAttachedListener {
	/**
	 * Set only when "EXTRA_BLE_DFU_BOOTLOADER_JSON" is non-empty; a scan result that matches its
	 * MAC takes the DFU path.
	 */
	public DeviceControllerObject dfuDevice;
	/**
	 * Hosting dialog, supplied through onDialogFragmentAttached; while it is null, the buttons
	 * close the host directly.
	 */
	protected QADKDialogFragment scanDialog;
	protected ProgressBar progressBar;
	protected TextView statusText;
	protected Button closeButton, cancelButton, retryButton;

	@Override
	public void onDialogFragmentAttached(QADKDialogFragment dialogFragment) {
		scanDialog = dialogFragment;
	}

	@Override
	protected void onDeviceConnectionChanged(boolean connected) {
		super.onDeviceConnectionChanged(connected);
		// A disconnect returns the screen to its retry state; a connect leaves the UI to
		// subclasses.
		if (!connected) {
			statusText.setText(R.string.iclick_remote_find_status_058e);
			progressBar.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLeScanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
		// The current remote is checked first, so when both macs match the normal path wins over
		// DFU. Scan results arrive off the main thread, so the views are changed on the UI thread.
		if (BleManager.matchesAddress(bluetoothDevice, currentRemote.mac)) {
			scanCallback.stopScan();
			retryButton.post(() -> {
				retryButton.setVisibility(View.GONE);
				onDeviceScanned(bluetoothDevice);
			});
		} else if (dfuDevice != null && BleManager.matchesAddress(bluetoothDevice, dfuDevice.mac)) {
			scanCallback.stopScan();
			retryButton.post(() -> {
				retryButton.setVisibility(View.GONE);
				onDfuDeviceScanned(bluetoothDevice);
			});
		}
	}

	@Override
	protected void onScanFailed(String error) {
		progressBar.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		statusText.setText(error);
	}

	@Override
	protected void showScanProgress() {
		progressBar.setVisibility(View.VISIBLE);
		statusText.setText(R.string.iclick_remote_scan_status_05cc);
		DebugLog.debugPrint("iCLICKRemoteScanFragment", "onScanStarted 正在scan "+ currentRemote.mac);
	}

	@Override
	protected void hideScanProgress() {
		progressBar.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		statusText.setText(R.string.iclick_remote_find_status_0813);
	}

	@Override
	protected void onBleServiceConnected() {
		super.onBleServiceConnected();
		// A device the helper already knows is reported as scanned with no scan at all, so this
		// screen closes right after the service binds.
		BluetoothDevice bluetoothDevice = ICLickRemoteHelper.findBluetoothDevice(currentRemote);
		if (bluetoothDevice != null) {
			onDeviceScanned(bluetoothDevice);
		} else {
			toggleScan(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok_button:
				// With an attached dialog, OK calls its clearShownFlag; without one, OK dismisses
				// the host.
				if (scanDialog != null) {
					scanDialog.clearShownFlag();
				} else {
					BaseDialogFragment.dismissHostFragment(this);
				}
				break;
			case R.id.cancel_button:
				scanCallback.stopScan();
				if (scanDialog != null) {
					scanDialog.cancelDialog();
				} else {
					BaseDialogFragment.dismissHostFragment(this);
				}
				// Marks the remote as switched, so later onCreate calls of this class stop
				// defaulting to the helper's current remote; the cancel event carries the remote
				// that was being searched for.
				ICLickRemoteHelper.remoteSwitched = true;
				BleDeviceConnectCancelEvent.post(R.id.cancel_button, currentRemote);
				break;
			case R.id.retry_button:
                retryButton.setVisibility(View.GONE);
                statusText.setText(R.string.iclick_remote_scan_status_05cc);
                toggleScan(true);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper's current remote is taken only when no remote was set beforehand and no
		// switch has happened.
		if (currentRemote != null || ICLickRemoteHelper.remoteSwitched) {
			//外部设置了当前连接设备，或者已经切换遥控器了
		} else {
			//使用当前连接的设备
			currentRemote = ICLickRemoteHelper.currentRemote;
		}
		String deviceString = getArguments().getString("EXTRA_BLE_DFU_BOOTLOADER_JSON", "");
		if (!TextUtils.isEmpty(deviceString)) {
			dfuDevice = new DeviceControllerObject();
			dfuDevice.loadFromJson(deviceString);
		}
		setHasOptionsMenu(true);
		bindBleService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.iclick_remote_find_and_connect, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindBleService();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		statusText = (TextView) view.findViewById(R.id.status_text);
		closeButton = (Button) view.findViewById(R.id.ok_button);
		closeButton.setOnClickListener(this);
		cancelButton = (Button) view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
		retryButton = (Button) view.findViewById(R.id.retry_button);
		retryButton.setOnClickListener(this);

		closeButton.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		statusText.setText(R.string.iclick_remote_scan_status_05cc);
	}

	@Override
	protected void showConnectingDialog(boolean show) {
	    //不支持，仅打印日志
		DebugLog.debugPrint("iCLICKRemoteScanFragment", "showConnectDeviceProgressDialog "+show);
	}

	@Override
	protected void showLoadingDialog(boolean show) {
        //不支持，仅打印日志
        DebugLog.debugPrint("iCLICKRemoteScanFragment", "showConnectDeviceProgressDialog "+show);
    }

	/**
	 * Posts the found device under the hash of getClass().getName(), so a listener must expect the
	 * concrete class; iCLICKRemoteFindAndConnectFragment overrides this method to connect instead
	 * of posting.
	 */
	protected void onDeviceScanned(BluetoothDevice bluetoothDevice) {
		DebugLog.debugPrint("iCLICKRemoteScanFragment", "onDeviceScanned " + bluetoothDevice.toString());
		scanCallback.stopScan();
		retryButton.setVisibility(View.GONE);
		BleDeviceScannedEvent.postState(getClass().getName().hashCode(), bluetoothDevice);
		BaseDialogFragment.dismissHostFragment(this);
	}

	//DFU搜索到目标设备，通知下一步进行ota
	protected void onDfuDeviceScanned(BluetoothDevice bluetoothDevice) {
		DebugLog.debugPrint("iCLICKRemoteScanFragment", "onDfuDeviceScanned " + bluetoothDevice.toString());
		scanCallback.stopScan();
		retryButton.setVisibility(View.GONE);
		// Differs from onDeviceScanned only by the true flag on the posted event.
		BleDeviceScannedEvent.postStateWithFlag(getClass().getName().hashCode(), bluetoothDevice, true);
		BaseDialogFragment.dismissHostFragment(this);
	}
}
