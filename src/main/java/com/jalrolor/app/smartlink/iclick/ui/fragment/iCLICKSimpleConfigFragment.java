/*
 * Base-fragment variant that leaves every scan and dialog hook empty, ignores scan results and
 * reports direct connect as not supported.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import android.bluetooth.BluetoothDevice;

public class iCLICKSimpleConfigFragment extends iCLICKBaseFragment {

	@Override
	public void onLeScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
	}

	@Override
	protected void showScanProgress() {
	}

	@Override
	protected void hideScanProgress() {
	}

	protected boolean supportsDirectConnect() {
		return false;
	}

	@Override
	protected void showConnectingDialog(boolean show) {}

	@Override
	protected void showLoadingDialog(boolean show) {}
}
