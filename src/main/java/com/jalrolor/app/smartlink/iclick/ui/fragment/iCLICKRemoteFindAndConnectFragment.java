/*
 * Scan variant that connects to the current remote instead of only reporting it. A matching scan
 * result, or the cached device found by the inherited onBleServiceConnected, goes to
 * onDeviceScanned here, which stops scanning and starts the connection; the host closes once the
 * connection is established. Only the current remote's MAC is matched, with no DFU branch.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.DebugLog;

import app.bluetooth.BleManager;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;

import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.jalrolor.app.smartlink.R;

/**
 * 需要立即连接蓝牙设备时调用此界面，
 * 此界面焦点重点在于连接
 *
 */
public class iCLICKRemoteFindAndConnectFragment extends iCLICKRemoteScanFragment {

	@Override
	protected void onDeviceConnectionChanged(boolean connected) {
		super.onDeviceConnectionChanged(connected);
		if (connected) {
			statusText.setText(R.string.iclick_remote_find_status_0586);
		}
	}

	@Override
	protected void onConnectionEstablished() {
		super.onConnectionEstablished();
		DebugLog.debugPrint("iCLICKRemoteFindAndConnectFragment", "onBluetoothDeviceReady()");
        progressBar.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        BaseDialogFragment.dismissHostFragment(this);
	}

	private void connectIfAdded(BluetoothDevice device) {
		if (isAdded()) {
			onDeviceScanned(device);
		}
	}

	@Override
	public void onLeScanResult(final BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Results arrive off the main thread, so the connect is posted to the UI thread, and it is
		// skipped if the fragment is no longer added by the time it runs.
		if (BleManager.matchesAddress(device, currentRemote.mac)) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(() -> connectIfAdded(device));
			}
		}
	}

	@Override
	protected void setRemoteReady(boolean ready) {
		super.setRemoteReady(ready);
		// A remote that is not ready shows retry and cancel; retry uses the inherited handler and
		// scans again.
		if (!ready) {
			// 未就绪，可以尝试重新扫描
			progressBar.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
			statusText.setText(R.string.iclick_remote_find_and_connect_status_0812);
		}
	}

	@Override
	protected void onDeviceScanned(BluetoothDevice bluetoothDevice) {
		scanCallback.stopScan();
		retryButton.setVisibility(View.GONE);
		statusText.setText(R.string.iclick_remote_find_status_0587);
		connectLeDevice(bluetoothDevice, null);
	}
}
