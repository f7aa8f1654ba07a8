/*
 * Locates the current remote and asks it for its status. Once the BLE service binds, a Bluetooth
 * device the helper already knows is connected directly; otherwise a scan runs until a result
 * matches the remote's MAC. After the connection is up, updateStatus sends an iclick_cmd_other
 * packet with flag 7, and the reply, handled in logReceivedData, sets the final status text. The
 * rescan button sends the command again; destroying the fragment resets the device and unbinds the
 * service.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.DebugLog;

import app.bluetooth.BleManager;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;

import bridge.BridgeMessage;

import iclick.remote.ICLickRemoteHelper;

/**
 * 显示iCLICK遥控查找Fragment
 *
 */
public class iCLICKRemoteFindFragment extends iCLICKBaseFragment {

	private ProgressBar progressBar;
	private TextView statusText;
	private Button closeButton, rescanButton, retryButton, cancelButton;
	private LinearLayout layoutGroup;

	@Override
	protected void onDeviceConnectionChanged(boolean connected) {
		super.onDeviceConnectionChanged(connected);
		if (!connected) {
			statusText.setText(R.string.iclick_remote_find_status_058e);
		} else {
			statusText.setText(R.string.iclick_remote_find_status_0586);
		}
	}

	@Override
	protected void onConnectionEstablished() {
		super.onConnectionEstablished();
		progressBar.setVisibility(View.GONE);
		rescanButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		updateStatus();
	}

	private void updateStatus() {
	    // The text here shows only whether sendCommand accepted the packet, and the reply handled
	    // in logReceivedData replaces it later; a false return shows the same text as a failed
	    // reply.
	    boolean ret = sendCommand(ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.iclick_cmd_other, 7, ""));
	    if (ret) {
		    statusText.setText(R.string.iclick_remote_find_status_0806);
	    } else {
		    statusText.setText(R.string.iclick_remote_find_status_0807);
	    }
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		statusText = (TextView) view.findViewById(R.id.status_text);
		layoutGroup = (LinearLayout) view.findViewById(R.id.layout_group);
		rescanButton = (Button) view.findViewById(R.id.rescan_button);
		rescanButton.setOnClickListener(this);
		closeButton = (Button) view.findViewById(R.id.ok_button);
		closeButton.setOnClickListener(this);
		cancelButton = (Button) view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
		retryButton = (Button) view.findViewById(R.id.retry_button);
		retryButton.setOnClickListener(this);

		// At first only cancel is visible; a connection or the end of a scan reveals the other
		// buttons.
		rescanButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root view gets no layout params from a container.
		return inflater.inflate(R.layout.iclick_remote_find, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindBleService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The reset runs before unbinding, so it still happens while the service is bound.
		onDeviceReset();
		unbindBleService();
	}

	@Override
	protected void logReceivedData(BridgeMessage message) {
		// Only replies to the status command are handled here: id iclick_cmd_other with flag 7,
		// then judged by isCommandSuccess against flag 7.
		if (message.rssiValue == R.id.iclick_cmd_other && message.commandFlag == 7){
			DebugLog.debugPrint("iCLICKRemoteFindFragment", "onReceive fullStringData=" + message.fullStringData);
			if(ICLickRemoteHelper.isCommandSuccess(message.fullStringData, 7)) {
                progressBar.setVisibility(View.GONE);
				statusText.setText(R.string.iclick_remote_find_status_0808);
            } else {
				progressBar.setVisibility(View.GONE);
				statusText.setText(R.string.iclick_remote_find_status_0807);
			}
		}
	}

	@Override
	protected void showScanProgress() {
		progressBar.setVisibility(View.VISIBLE);
		statusText.setText(R.string.iclick_remote_find_status_05cb);
	}

	@Override
	protected void hideScanProgress() {
		progressBar.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		rescanButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		statusText.setText(R.string.iclick_remote_find_status_0813);
	}

	@Override
	protected void onBleServiceConnected() {
		super.onBleServiceConnected();
		// A device the helper already knows skips scanning: any running scan is stopped and the
		// connection starts at once; otherwise a scan starts.
		BluetoothDevice bluetoothDevice = ICLickRemoteHelper.findBluetoothDevice(currentRemote);
		if (bluetoothDevice != null) {
			statusText.setText(R.string.iclick_remote_find_status_0587);
			scanCallback.stopScan();
			connectLeDevice(bluetoothDevice, null);
		} else {
			toggleScan(true);
		}
	}

	@Override
	public void onLeScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
	    if (BleManager.matchesAddress(device, currentRemote.mac)) {
			scanCallback.stopScan();
			// Scan results arrive off the main thread, so the views are changed and the connect
			// is made on the UI thread.
			statusText.post(() -> {
				retryButton.setVisibility(View.GONE);
				statusText.setText(R.string.iclick_remote_find_status_0587);
				connectLeDevice(device, null);
			});
        }
    }

	@Override
	protected void showConnectingDialog(boolean show) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Sends the status command again to the remote that is already connected.
			case R.id.rescan_button://自检更新
				updateStatus();
				break;
			case R.id.ok_button:
				BaseDialogFragment.dismissHostFragment(this);
				break;
			case R.id.cancel_button:
				// Scanning stops before the host closes, so no scan is left running behind it.
				scanCallback.stopScan();
				BaseDialogFragment.dismissHostFragment(this);
				break;
			case R.id.retry_button:
                retryButton.setVisibility(View.GONE);
				toggleScan(true);
				break;
		}
	}
}
