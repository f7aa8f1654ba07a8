/*
 * Walks the phone through moving a device's Wi-Fi module from its own hotspot onto the network the
 * phone was using when the screen opened. The user picks one of the hotspots whose SSID matches
 * the expected one and confirms. The phone then joins that hotspot, gets the module's address from
 * saved info or a UDP broadcast, enters command mode over a UDP socket and sends AT commands for
 * station mode, SSID, key and restart. After the phone returns to its earlier network, a second
 * broadcast scanner waits for the module's reply and then calls updateConfigAsync. Two timers
 * posted on the application handler bound the configuration and restart waits; responseBuffer is
 * the lock and mailbox shared by the sending thread and the response callback, and savedApInfo
 * restores the phone's network on every outcome.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.BaseAsyncTask;
import app.util.DebugLog;
import app.util.DeviceList;
import app.util.WifiHelper;

import event.WifiEvent;

import app.device.command.DeviceInfo2;
import app.device.command.NumberedItem;
import device.SavedWifiState;
import app.device.command.SocketConfig;

import app.address.AddressInfo;

import transport.UdpBroadcastScanner;
import transport.UdpCommandSocket;

import wifi.WifiModeController;
import app.wifi.WifiCallback;
import app.wifi.WifiUtils;

import app.common.toast.AccessPoint;
import common.AccessPointConnector;
import app.common.toast.SmartLinkApplication;
import app.common.toast.WifiScanHandler;

import app.command.ModbusAddressParser;

import app.permission.GatewayRequestHelper;

import dialog.DialogHelper;

import widget.ProgressDialogHelper;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * progressDialog, updating, userInfo, device, tcpConfig, validateName, validateRoom, getNameInput
 * and getRoomInput are not declared here and come from AbstractAddDeviceFragment.
 */
public class AddAPHFWifiDeviceControllerFragment extends AbstractAddDeviceFragment implements View.OnClickListener {
	private static final String TAG = "AddAPHFWifiDeviceControllerFragment";
	/**
	 * 控制配网超时, 1分钟
	 */
	private static final int CONFIG_AP_TIMEOUT = 60 * 1000;
	/**
	 * 等待设备重启超时, 1分钟
	 */
	private static final int WAIT_DEVICE_RESTART_TIMEOUT = 60 * 1000;
	/**
	 * 等待命令响应超时, 2秒钟
	 */
	private static final int CMD_RESPONSE_TIMEOUT = 2 * 1000;
	/**
	 * Used both as Handler message codes and as cmdModeState values: 1 after command mode was
	 * entered, 2 after entering failed.
	 */
	private static final int MODE_UDP = 1;
	private static final int MODE_TCP = 2;
	/**
	 * Read from the fragment arguments in onCreate; updateAccessPoints keeps only scan results
	 * whose unquoted SSID equals this value.
	 */
	protected String apSsid = "";
	protected String apModuleName = "";
	/**
	 * When non-empty, updateAccessPoints also requires the BSSID to equal this string exactly, so
	 * only one hotspot can match.
	 */
	protected String deviceMac = "";
	private Bundle arguments3;
	protected AppCompatSpinner apSpinner;
	protected DeviceList apSpinnerAdapter;
	protected WifiHelper wifiHelper;
	//扫描到的所有热点信息
	private List<AccessPoint> accessPointList;
	/**
	 * Paused while configuration runs and restarted by both timeout runnables and by a Wi-Fi
	 * enabled event.
	 */
	private WifiScanHandler accessPointScanner;
	//将扫描结果中的热点信息根据条件过滤（保留设备SSID的热点），用于spinner显示
	protected List<AccessPoint> matchedAccessPoints = new ArrayList<AccessPoint>(20);
	//保存用户选择的一个热点，用于配网
	protected AccessPoint selectedAccessPoint;
	protected AccessPointConnector connectionHelper;
	/**
	 * Captured in onCreate before any network switch; restoreState is called after every switch
	 * result, on both timeouts and in onStop.
	 */
	private SavedWifiState savedApInfo;
	//保存当前手机连接网络的相关信息（如RSSI）
	private WifiInfo connectionInfo;
	/**
	 * Keeps the last non-null state, so RSSI events, which pass null, still update access points
	 * with a real state.
	 */
	private NetworkInfo.DetailedState lastDetailedState;
	private WifiModeController cmdModeController;
	/**
	 * Lock for sendAtCommand's wait and onMessage's notifyAll, and holder for the single latest
	 * "+ok" or "+ERR" reply.
	 */
	private StringBuffer responseBuffer = new StringBuffer();
	/**
	 * onMessage ignores replies that arrive 2000 ms or more after this time.
	 */
	private long lastCommandTime;
	/**
	 * While true, reconnecting to the device hotspot does not restart module discovery;
	 * closeUdpSocket clears it.
	 */
	private boolean inCmdMode;
	private int cmdModeState;
	private int failedTimes;
	protected ProgressDialog waitingDeviceDialog;
	private boolean reconnectEnabled = true;
	/**
	 * Cleared by the connect thread in onClick and set again only by dismissWaitingDialogs. While
	 * false, updateAccessPoints returns null, a DISCONNECTED event leaves the socket open, and
	 * reconnection to the saved network starts staUdpScanner.
	 */
	private boolean accessPointScanEnabled = true;
	/**
	 * The scan result for the BSSID the phone was on in onCreate; its SSID and security go into
	 * the AT commands, and if it stays null switchModule2Sta returns -3.
	 */
	private ScanResult savedScanResult;
	/**
	 * udpScanner finds the module while the phone is on the device hotspot; staUdpScanner detects
	 * the restarted module once the phone is back on its earlier network.
	 */
	private UdpBroadcastScanner udpScanner;
	private UdpBroadcastScanner staUdpScanner;
	protected EditText ssidEdit;
	protected EditText passwordEdit;
	protected Button confirmButton;
	/**
	 * 配网超时后，停止扫描并提示用户。
	 */
	private Runnable configApTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			DebugLog.logError(TAG, "configApTimeoutRun: run");
			udpScanner.stop();
			dismissWaitingDialogs();
			accessPointScanner.start2();
			// Puts the phone back on the network captured in onCreate, after the scan was stopped
			// and the dialogs closed.
			savedApInfo.restoreState();
			DialogHelper.showMessage(getActivity(), getString(R.string.error_config_ap_timeout));
		}
	};
	//等待设备重启Runnable
	private Runnable waitDeviceRestartTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			DebugLog.logError(TAG, "waitDeviceRestartTimeoutRun: run");
			udpScanner.stop();
			dismissWaitingDialogs();
			accessPointScanner.start2();
			savedApInfo.restoreState();
			DialogHelper.showMessage(getActivity(), getString(R.string.error_wait_device_restart_timeout));
		}
	};
	/**
	 * The local address is set in onCreate; the remote address is set from moduleInfoList entry 0
	 * just before command mode is entered.
	 */
	private UdpCommandSocket udpSocket;
	private BroadcastReceiver wifiReceiver;
	/**
	 * Created in onCreate, so it runs on that thread's looper; both command cases push the
	 * blocking socket work onto new threads.
	 */
	private Handler messageHandler;
	/**
	 * 模块命令模式的回调
	 */
	private WifiCallback cmdModeListener;
	//从设备热点获取到的模块信息
	private List<NumberedItem> moduleInfoList;
	/**
	 * Clears inCmdMode first, so the next connection to the device hotspot runs discovery again
	 * even if the socket was already closed.
	 */
	private void closeUdpSocket() {
		inCmdMode = false;
		if (udpSocket != null && !udpSocket.isClosed()) {
			DebugLog.debugPrint(TAG, "Close udp socket");
			// The exit command is sent only when the last command-mode entry succeeded.
			if (cmdModeState == 1) {
				// Exit command mode.
				udpSocket.send("AT+Q\r");
			}
			udpSocket.close();
		}
	}
	/**
	 * 启用指定的WIFI网络，并重连
	 * @param netId network id.
	 */
	private void enableNetworkAndReconnect(int netId) {
		// -1 is what WifiManager uses for "no network id", so nothing is enabled for an unsaved
		// access point.
		if (netId != -1) {
			// Passing true disables the other configured networks, so the phone moves to this one.
			wifiHelper.wifiManager.enableNetwork(netId, true);
			wifiHelper.wifiManager.reconnect();
			updateAccessPoints();
		}
	}
	//连接指定的AP
	private void connectToAccessPoint(final AccessPoint connectedAP, final String password) {
		DebugLog.debugPrint(TAG, "connectSecurityAP- " + connectedAP);
		final WifiConfiguration configuration = AccessPointConnector.buildWifiConfiguration(connectedAP, password);
		if (configuration == null) {
			if (connectedAP != null) {
				enableNetworkAndReconnect(connectedAP.getNetworkId());
			}
			return;
		}
		// A known id means the network is already saved, so it is updated instead of added twice.
		if (configuration.networkId != -1) {
			if (connectedAP != null) {
				wifiHelper.wifiManager.updateNetwork(configuration);
				saveConfigAndReconnect();
			}
			return;
		}
		// addNetwork returns -1 on failure, in which case nothing else happens and the
		// configuration timeout will fire.
		int netId = wifiHelper.wifiManager.addNetwork(configuration);
		if (netId != -1) {
			wifiHelper.wifiManager.enableNetwork(netId, false);
			configuration.networkId = netId;
			enableNetworkAndReconnect(netId);
		}
	}


	//保存WIFI配置并刷新热点列表
	private void saveConfigAndReconnect() {
		wifiHelper.wifiManager.saveConfiguration();
		updateAccessPoints();
	}
	/**
	 * 广播查找设备模块信息。
	 */
	private void broadcastFindApDevice() {
		DebugLog.debugPrint(TAG, "sendUdpToFindApDevice");
		udpScanner.start();
		udpScanner.scan(apModuleName);
	}
	//通过AT指令把模块切换到STA模式并重启模块
	private void switchModule2Sta(final ScanResult targetAP, final String password) {
		new BaseAsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... voids) {
				DebugLog.debugPrint(TAG, "switchModule2STA: 尝试切换模块到STA模式，mac=" + selectedAccessPoint.getBssid());
				StringBuffer commandResult = new StringBuffer();
				//尝试用AT指令切换模块到STA模式:1.测试AT指令的响应  2.设置WIFI工作模式  3.设置要连接的AP的SSID  4.设置SSID密码
				if (!sendAtCommand("AT+\r", commandResult)) {
					//重新进入命令模式
					synchronized (responseBuffer) {
						DebugLog.debugPrint(TAG, "Try to enter into cmd mode again");
						failedTimes = 0;
						responseBuffer.setLength(0);
						cmdModeController.enter();
						try {
							responseBuffer.wait(15 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (responseBuffer.toString().trim().equals("")) {
						DebugLog.logMessage(TAG, "Enter into cmd mode failed");
						return -1;
					}
				}
				// sendAtCommand appends to the buffer, so it is emptied before each command to
				// keep the "+ERR" comparison exact.
				commandResult.setLength(0);
				if (!sendAtCommand("AT+WMODE=STA\r\n", commandResult)) {
					DebugLog.logMessage(TAG, "Failed: send AT+WMODE=STA");
					// sendAtCommand appends exactly "+ERR" on an error reply, so equals is enough;
					// an error here is shown as an unknown-password message.
					if (commandResult.toString().equals("+ERR")) {
						return -2;
					}
					return -3;
				}
				commandResult.setLength(0);
				if (savedScanResult == null) {
					return -3;
				}
				if (!sendAtCommand(WifiUtils.buildWssidCommand(savedScanResult.SSID), commandResult)) {
					DebugLog.logMessage(TAG, "Failed: send AT+WSSSID=%s");
					if (commandResult.toString().equals("+ERR")) {
						return -2;
					}
					return -3;
				}
				commandResult.setLength(0);
				if (!sendAtCommand(WifiUtils.getSecurityCommand(savedScanResult, password), commandResult)) {
					DebugLog.logMessage(TAG, "Failed: send AT+WSKEY=%s");
					if (commandResult.toString().equals("+ERR")) {
						return -2;
					}
					return -3;
				}
				// The restart command is sent without waiting for a reply, and its result is
				// ignored.
				sendAtCommand("AT+Z\r", null);
				//等待模块处理重启指令
				try {
					Thread.sleep(300L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer localError) {
				// The progress dialog closes for every result, including null.
				progressDialog.dismiss();
				if (localError != null) {
					// Any finished attempt cancels the configuration timeout; only success then
					// arms the 60 s restart timeout.
					SmartLinkApplication.current().removeCallbacks(configApTimeoutRunnable);
					switch (localError) {
						case 0:
							DebugLog.debugPrint(TAG, "switchModule2STA RESULT_SUCCESS closeActions()");
							closeUdpSocket();
							SmartLinkApplication.current().removeCallbacks(configApTimeoutRunnable);
							SmartLinkApplication.current().removeCallbacks(waitDeviceRestartTimeoutRunnable);
							//给足够长的时间让设备重启完毕
							SmartLinkApplication.current().postDelayed(waitDeviceRestartTimeoutRunnable, WAIT_DEVICE_RESTART_TIMEOUT);
							waitingDeviceDialog.show();
							break;
						case -1:
							DialogHelper.showMessage(getActivity(), getString(R.string.smartlink_error_enter_cmd_failed));
							dismissWaitingDialogs();
							break;
						case -2:
							DialogHelper.showMessage(getActivity(), getString(R.string.smartlink_error_unknow_password));
							dismissWaitingDialogs();
							break;
						case -3:
							DialogHelper.showMessage(getActivity(), getString(R.string.smartlink_error_send_command_failed));
							dismissWaitingDialogs();
							break;
					}
				}
				// Runs on success too: going back to the earlier network is what lets onWifiEvent
				// start staUdpScanner.
				savedApInfo.restoreState();
			}
		}.execute();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		arguments3 = getArguments();
		// Wraps each broadcast in a WifiEvent and handles it on the main thread; registered in
		// onViewCreated and unregistered in onDestroyView.
		wifiReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				WifiEvent eventProxy = new WifiEvent();
				eventProxy.action = intent.getAction();
				eventProxy.intent = intent;
				onWifiEvent(eventProxy);
			}
		};
		apSpinnerAdapter = new DeviceList(getActivity());
		apSsid = arguments3.getString("extra_ap_ssid");
		apModuleName = arguments3.getString("extra_ap_scan_module_name");
		deviceMac = arguments3.getString("");
		DebugLog.debugPrint(TAG, "onCreate apSsid=" + apSsid + ", apScanModuleName=" + apModuleName + ", device_mac=" + deviceMac);
		wifiHelper = WifiHelper.getInstance();
		udpScanner = new UdpBroadcastScanner(SmartLinkApplication.current()) {
			/**
			 * 收到设备回复的广播包后，解析并保存模块信息
			 * @param packet
			 */
			@Override
			public void onReceived(DatagramPacket packet) {
				super.onReceived(packet);
				DebugLog.debugPrint(TAG, "ScanBroadcast: onReceived(DatagramPacket packet)");
				// Packets that arrive after the fragment is detached are dropped.
				if(getActivity() != null) {
					// The list is replaced on each packet, so at most the latest decoded item is
					// kept.
					moduleInfoList = new ArrayList<NumberedItem>();
					NumberedItem item = WifiUtils.decodePacket(getActivity(), packet, apModuleName);
					if (item != null) {
						//保存了模块信息之后，我们就手动停止UDP的接收
						udpScanner.stop();
						DebugLog.debugPrint(TAG, "ScanBroadcast: onReceived save the module info in local file:" + item);
						//下次就不需要再发现了
						ModbusAddressParser.saveModuleInfo(getActivity(), apSsid, item);
						moduleInfoList.add(item);
						// Any pending MODE_TCP message is dropped so only the entry attempt runs.
						messageHandler.removeMessages(MODE_TCP);
						messageHandler.sendEmptyMessage(MODE_UDP);
					} else {
						DebugLog.debugPrint(TAG, "ScanBroadcast: onReceived not find any module info");
					}
				}
			}

			@Override
			public void onReceived(List<DatagramPacket> packet) {
				DebugLog.debugPrint(TAG, "ScanBroadcast: onReceived(List<DatagramPacket> packets)");
				// A batch of packets only stops the scanner; none of them is decoded.
				udpScanner.stop();
			}
		};

		staUdpScanner = new UdpBroadcastScanner(SmartLinkApplication.current()) {
			@Override
			public void onReceived(DatagramPacket packet) {
				DebugLog.debugPrint(TAG, "StaScanBroadcast: onReceived");
				NumberedItem item = WifiUtils.decodePacket(getActivity(), packet, apModuleName);
				//只要能收到，就代表模块已经重新启动
				String bssid = selectedAccessPoint.getBssid().replaceAll(":", "");
				if (item != null && item.getName().equalsIgnoreCase(bssid)) {
					staUdpScanner.stop();
					SmartLinkApplication.current().removeCallbacks(waitDeviceRestartTimeoutRunnable);
					// The dialogs and the update are run on the main thread because this callback
					// is not assumed to be on it.
					SmartLinkApplication.current().post(() -> { dismissWaitingDialogs(); updateConfigAsync(); });
				}
			}
		};
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				switch(message.what) {
					case MODE_UDP:
						DebugLog.debugPrint(TAG, "MSG_ENTER_CMD try to enter cmd mode");
						(new Thread() {
							@Override
							public void run() {
								//设置模块地址并进入命令模式
								udpSocket.setRemoteAddress(moduleInfoList.get(0).getMac());
								udpSocket.connect();
								failedTimes = 0;
								// The outcome arrives in cmdModeListener.onScanFinished.
								cmdModeController.enter();
							}
						}).start();
						return;

					// Sends the exit command, waits 300 ms and tries entering again; if the send
					// fails, Wi-Fi is switched off, then on again after 600 ms, and reassociated.
					case MODE_TCP:
						DebugLog.logError(TAG, "MSG_RETRY_ENTER_CMD mFailedTimes = " + failedTimes);
						(new Thread() {
							@Override
							public void run() {
								if (udpSocket.send("AT+Q\r")) {
									try {
										Thread.sleep(300L);
									} catch (InterruptedException interruptedexception) {
									}
									cmdModeController.enter();
								} else {
									wifiHelper.wifiManager.setWifiEnabled(false);
									try {
										Thread.sleep(600L);
									} catch (InterruptedException interruptedexception1) {
									}
									wifiHelper.wifiManager.setWifiEnabled(true);
									wifiHelper.wifiManager.reassociate();
								}
							}
						}).start();
						return;

					case 3:
						wifiHelper.wifiManager.setWifiEnabled(true);
						return;

					default:
						return;
				}
			}
		};

        accessPointList = new ArrayList<AccessPoint>();
		//实际调用Framework的扫描函数
		wifiHelper.wifiManager.startScan();
		//保存当前连接的WIFI相关信息
		savedApInfo = new SavedWifiState(getActivity());
		savedApInfo.captureState();
		List<ScanResult> scanResults;
		ScanResult scanResult = null;
		scanResults = wifiHelper.wifiManager.getScanResults();
		String bssid = savedApInfo.getBssid();
		// BSSIDs are compared with quotes stripped; if the saved BSSID is not in the cached
		// results, savedScanResult stays null.
		if(bssid != null && scanResults != null){//with saved config.
			for (int i=0; i<scanResults.size(); i++) {
				if (ModbusAddressParser.stripQuotes(scanResults.get(i).BSSID).equals(
						ModbusAddressParser.stripQuotes(bssid))) {
					scanResult = scanResults.get(i);
					break;
				}
			}
			if(scanResult != null){
				savedScanResult = scanResult;
			}
		}

		accessPointScanner = new WifiScanHandler(getActivity());
		connectionHelper = new AccessPointConnector(getActivity()) {
			@Override
			public void onConnect(AccessPoint access) {
				// The password is read when the connection starts, not when the button is pressed.
				final String password = passwordEdit.getText().toString().trim();
				connectToAccessPoint(access, password);
			}
		};
		cmdModeListener = new WifiCallback() {
			// 进入命令模式后，会调用到该方法
			@Override
			public void onScanFinished(boolean state) {
				inCmdMode = state;
				DebugLog.debugPrint(TAG, "onEnterCMDMode:" + state);
				// Command-mode success becomes 1 and failure 2, which decides whether
				// closeUdpSocket sends the exit command.
				cmdModeState = state ? MODE_UDP : MODE_TCP;
				if (state){
					//在onCreate中，已经把当前连接的热点信息保存到savedScanResult变量了
					String password = passwordEdit.getText().toString().trim();
					// Entering command mode immediately starts the switch to station mode with the
					// current password field.
					switchModule2Sta(savedScanResult, password);
				}
			}

			@Override
			public void onConnectChanged(boolean flag) {

			}

			@Override
			public void onResult(boolean isSucc, SocketConfig socketconfig) {
				DebugLog.debugPrint(TAG, "onExitCMDMode:" + isSucc);
				// Any value other than MODE_UDP keeps closeUdpSocket from sending the exit command
				// again.
				cmdModeState = isSucc ? 3 : 4;
			}

			@Override
			public void onPowerChanged(boolean flag) {

			}
			//接收模块的应答信息
			@Override
			public void onMessage(String msg) {
				DebugLog.debugPrint(TAG, "onResponse:" + msg);
				String res = msg.trim();
				//只有当模块的应答信息为+ok或+ERR才包含真正需要操作的信息
				if (res.equals("+ok") || res.startsWith("+ERR")) {
					if (System.currentTimeMillis() - lastCommandTime < CMD_RESPONSE_TIMEOUT) {
						// notifyAll wakes the thread waiting in sendAtCommand, which then reads
						// this single reply.
						synchronized (responseBuffer) {
							responseBuffer.setLength(0);
							responseBuffer.append(res);
							responseBuffer.notifyAll();
						}

					}
				}
			}

			@Override
			public void onReady(boolean args) {
				// ignore.
			}

			@Override
			public void onError(String error) {
				// ignore.
			}
		};
		udpSocket = new UdpCommandSocket();
        udpSocket.setLocalAddress(ModbusAddressParser.getLocalAddress(getActivity()));
		// The controller writes through udpSocket, and its callbacks go to cmdModeListener.
		cmdModeController = new WifiModeController(udpSocket);
		cmdModeController.setListener(cmdModeListener);

	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		return layoutinflater.inflate(R.layout.fragment_smartlink_add_aphf_device_controller, viewgroup, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated.
		getActivity().unregisterReceiver(wifiReceiver);

	}

	@Override
	public void onStop() {
		// Closes the socket, dialogs and both scanners, puts the phone back on its earlier network
		// and cancels both timers, so nothing fires after the fragment stops.
		super.onStop();
		closeUdpSocket();
		dismissWaitingDialogs();
		staUdpScanner.stop();
		udpScanner.stop();
		savedApInfo.restoreState();
		SmartLinkApplication.current().removeCallbacks(configApTimeoutRunnable);
		SmartLinkApplication.current().removeCallbacks(waitDeviceRestartTimeoutRunnable);
	}
	/**
	 * Resets accessPointScanEnabled first. cancel also runs each dialog's OnCancelListener, which
	 * closes the socket, stops the scanners and clears updating.
	 */
	private void dismissWaitingDialogs(){
		accessPointScanEnabled = true;
		if (progressDialog.isShowing()) {
			DebugLog.logError(TAG, "configApTimeoutRun: dismiss mWaitingDialog");
			progressDialog.cancel();
			progressDialog.dismiss();
		}
		if (waitingDeviceDialog.isShowing()) {
			DebugLog.logError(TAG, "configApTimeoutRun: dismiss mWaitingDeviceDialog");
			waitingDeviceDialog.cancel();
			waitingDeviceDialog.dismiss();
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		apSpinner = (AppCompatSpinner) view.findViewById(R.id.aphf_device_ap_list);
		apSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				//选择设备AP热点后，覆盖本地保存的模块信息
				NumberedItem item = new NumberedItem();
				// Any selection overwrites the saved module info for apSsid with an item whose
				// index is Integer.MIN_VALUE.
				item.setIndex(Integer.MIN_VALUE);
				ModbusAddressParser.saveModuleInfo(getActivity(), apSsid, item);

				DeviceList.SpinnerItem selectedItem = DeviceList.getItemAt(apSpinner, i);
				// The position is used as an index into matchedAccessPoints, which
				// updateAccessPoints turns into spinner items in the same order.
				if (apSpinnerAdapter.isValidItem(selectedItem)) {
					selectedAccessPoint = matchedAccessPoints.get(i);
				} else {
					selectedAccessPoint = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		// Canceling the progress dialog, by the user or by dismissWaitingDialogs, closes the
		// command socket and stops discovery.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DebugLog.debugPrint(TAG, " mWaitingDialog onCancel");
				closeUdpSocket();
				udpScanner.stop();
				updating = false;
			}
		});
		waitingDeviceDialog = ProgressDialogHelper.create(getActivity());
		waitingDeviceDialog.setMessage(getString(R.string.wait_device_restart_message));
		waitingDeviceDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Canceling the restart wait only stops the restart scan; the restart timer keeps running
		// until onStop.
		waitingDeviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DebugLog.debugPrint(TAG, " mWaitingDeviceDialog onCancel");
				// Stop to broadcast, and don't send UDP commands.
				staUdpScanner.stop();
				updating = false;
			}
		});

		ssidEdit = (EditText) view.findViewById(R.id.aphf_device_controller_ssid);
		passwordEdit = (EditText) view.findViewById(R.id.aphf_device_controller_password);
		confirmButton = (Button) view.findViewById(R.id.btn_add_device_controller_confirm);
		// Pre-filled with the current SSID; this field is sent as "ssid" in the request.
		ssidEdit.setText(WifiHelper.getInstance().getCurrentSsid());
		confirmButton.setOnClickListener(this);
		// These actions feed onWifiEvent: Wi-Fi state, supplicant and network state, saved network
		// ids, scan results and RSSI.
		IntentFilter filter = new IntentFilter(
				"android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		filter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
		filter.addAction("android.net.wifi.SCAN_RESULTS");
		filter.addAction("android.net.wifi.RSSI_CHANGED");
		getActivity().registerReceiver(wifiReceiver, filter);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_device_controller_confirm) {
			if (selectedAccessPoint == null) {
				DialogHelper.showMessage(getActivity(), getString(R.string.tip_choose_ap));
			} else if (TextUtils.isEmpty(ssidEdit.getText().toString().trim())) {
				SmartLinkApplication.current().showToast(getString(R.string.error_input_ap_ssid));
			} else if (!checkSsidPasswordInput()) {

			} else if (!validateName(getString(R.string.tip_input_device_name))) {

			} else if (!validateRoom(getString(R.string.tip_select_device_place))) {

			} else {
				// Posted before any work starts, so a stall at any later step ends in
				// configApTimeoutRunnable after 60 s.
				SmartLinkApplication.current().postDelayed(configApTimeoutRunnable, CONFIG_AP_TIMEOUT);//1分钟内
				//配网期间暂停扫描
				accessPointScanner.pause2();
				progressDialog.show();
				updating = true;
				(new Thread() {
					@Override
					public void run() {
						// Cleared on the worker thread just before connecting, so
						// updateAccessPoints stops changing the lists during configuration.
						accessPointScanEnabled = false;
						connectionHelper.connect(selectedAccessPoint);
					}
				}).start();
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Passes when the parsed security is null or "open,none". Otherwise the password must be
	 * non-empty, and for "wep" getWepKeyType must not return -1; each failure shows a dialog and
	 * returns false.
	 */
	protected boolean checkSsidPasswordInput() {
		DebugLog.debugPrint(TAG, "checkSsidPasswordInput");
		String password = passwordEdit.getText().toString();
		String capabilities = ModbusAddressParser.parseSecurity(selectedAccessPoint
				.getScanResult().capabilities);
		if (capabilities == null) {

		} else if (!capabilities.equals("open,none")) {
			if (password.length() == 0) {
				DialogHelper.showDialog(getActivity(), getString(R.string.tip_input_title),getString(R.string.error_input_ap_password,selectedAccessPoint.getSsid()), null, null, null);
				return false;
			} else if (capabilities.equals("wep")) {
				int wepType = ModbusAddressParser.getWepKeyType(password);
				System.out.println("wepType: " + wepType);
				if (wepType == -1) {
					DialogHelper.showDialog(getActivity(), getString(R.string.tip_input_title),
							getString(R.string.toast_wep_run1), null, null, null);
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Sends each Wi-Fi broadcast to list refresh, access-point state updates, module discovery on
	 * the device hotspot, or the restart check on the earlier network.
	 */
	public void onWifiEvent(WifiEvent event) {
		String action = event.action;
		DebugLog.debugPrint(TAG, "onWifiEvent " + action);
		if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
			int state = ((Intent) event.intent).getIntExtra(
					WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			// When Wi-Fi is off, the list is cleared and confirm is disabled until an enabled
			// event arrives.
			if (state == WifiManager.WIFI_STATE_ENABLED) {
				accessPointScanner.start2();
				updateAccessPoints();
				confirmButton.setEnabled(true);
			} else {
				// Disable access point selection.
				accessPointScanner.pause2();
				accessPointList.clear();
				confirmButton.setEnabled(false);
			}
		} else if ("android.net.wifi.SCAN_RESULTS".equals(action)) {
			updateAccessPoints();
		} else if ("android.net.wifi.NETWORK_IDS_CHANGED".equals(action)) {
			updateAccessPoints();
		} else if ("android.net.wifi.supplicant.STATE_CHANGE"
				.equals(action)) {
			// The supplicant state is mapped to a DetailedState, so it goes through the same
			// handling as network state changes.
			DetailedState state = WifiInfo
					.getDetailedStateOf((SupplicantState) ((Intent) event.intent)
							.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
			handleNetworkStateChange(state);
		} else if ("android.net.wifi.STATE_CHANGE".equals(action)) {
			NetworkInfo info = (NetworkInfo) ((Intent) event.intent)
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			DetailedState state = info.getDetailedState();
			DebugLog.debugPrint(TAG, state.name());
			String ssid = AccessPoint.unquote(wifiHelper.wifiManager.getConnectionInfo().getSSID());
			if (state == NetworkInfo.DetailedState.CONNECTED
					&& !TextUtils.isEmpty(ssid)) {

				DebugLog.debugPrint(TAG, ssid + " is connected.");
				// On the device hotspot, discovery starts only when command mode is not active:
				// saved module info is used if present, otherwise a broadcast is sent.
				if (ssid.equals(apSsid)) {
					if (!inCmdMode) {
						//连接到设备热点后，先读取本地保存的模块信息
						NumberedItem item = ModbusAddressParser.loadModuleInfo(getActivity(), apSsid);
						if (item != null) {
							if(moduleInfoList == null){
								moduleInfoList = new ArrayList<NumberedItem>();
								moduleInfoList.add(item);
							} else {
								// Inserted at index 0 because the MODE_UDP handler always uses the
								// first entry.
								moduleInfoList.add(0, item);
							}
							messageHandler.removeMessages(MODE_TCP);
							messageHandler.sendEmptyMessage(MODE_UDP);
						} else {
							DebugLog.debugPrint(TAG, "Start to broadcast to find module info...");
							broadcastFindApDevice();
						}
					}
				} else if (!accessPointScanEnabled
						&& selectedAccessPoint != null && ssid.equals(
						ModbusAddressParser.stripQuotes(savedApInfo.getSsid()))) {
					//1,模块重启后自己连回去了
					DebugLog.debugPrint(TAG, "恢复连接到重启模块前的网络，开始检查模块是否重启，mac=" + selectedAccessPoint.getBssid());
					staUdpScanner.start();
					staUdpScanner.scan(apModuleName);
				}
			} else if (accessPointScanEnabled
					&& state == DetailedState.DISCONNECTED) {

				closeUdpSocket();
			}

			// Runs for every network state, whatever branch was taken above.
			handleNetworkStateChange(state);
		} else if ("android.net.wifi.RSSI_CHANGED".equals(action)) {
			handleNetworkStateChange(null);
		}
	}

	/**
	 * Updates each known access point with the current connection info and the last known state.
	 * On CONNECTED, DISCONNECTED or FAILED it also refreshes the list and enables saved networks
	 * again.
	 */
	private void handleNetworkStateChange(DetailedState detailedState) {
		if (wifiHelper.wifiManager.isWifiEnabled()) {
			connectionInfo = wifiHelper.wifiManager.getConnectionInfo();
			if (detailedState != null) {
				lastDetailedState = detailedState;
			}

			final int count = accessPointList.size();
			for (int i = count - 1; i >= 0; i--) {
				AccessPoint accessPoint = accessPointList.get(i);
				accessPoint.update(connectionInfo, lastDetailedState);
			}
			if (!reconnectEnabled) {
				return;
			}
			if (detailedState == DetailedState.CONNECTED
					|| detailedState == DetailedState.DISCONNECTED
					|| detailedState == DetailedState.FAILED) {
				updateAccessPoints();
				disableOtherNetworks();
			}
		}
	}

	/**
	 * 重新启用其它已保存的网络（不断开当前连接）
	 */
	private void disableOtherNetworks() {
		final int count = accessPointList.size();
		for (int i = count - 1; i >= 0; i--) {
			WifiConfiguration config = accessPointList.get(i)
					.getConfiguration();
			if ((config != null) && (config.status != 2)) {
				wifiHelper.wifiManager.enableNetwork(config.networkId,
						false);
			}
		}
	}

	/**
	 * Makes up to two attempts, each waiting up to 2000 ms: "+ok" returns true and "+ERR" returns
	 * false, appending that token to the buffer passed in when it is not null. The restart command
	 * is not waited for, so it is written twice and returns true; any other command with no reply
	 * returns false.
	 */
	protected boolean sendAtCommand(String cmd, StringBuffer what) {
		int retry = 0;
		boolean sent = false;
		for (;;) {
			if (retry >= 2) {
				return sent;
			}
			synchronized (responseBuffer) {
				responseBuffer.setLength(0);
				if (cmdModeController != null) {
					// Set inside the lock and just before writing, so onMessage's 2000 ms window
					// starts at this write.
					lastCommandTime = System.currentTimeMillis();
					cmdModeController.write(cmd);
				}
				if ("AT+Z\r".equals(cmd)) {
					//重启指令不等待应答
					sent = true;
				} else {
					try {
						// wait releases the lock, which lets onMessage store the reply and notify.
						responseBuffer.wait(CMD_RESPONSE_TIMEOUT);
						//即使等待超时，也判断是否有应答数据
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					// Read even after a timeout, in case the reply arrived without waking the
					// wait.
					String result = responseBuffer.toString().trim();
					if (result.equals("+ok")) {
						if (what != null) {
							what.append("+ok");
						}
						return true;
					}
					if (result.startsWith("+ERR")) {
						if (what != null) {
							what.append("+ERR");
						}
						return false;
					}
				}
				retry++;
			}
		}
	}

	/**
	 * Rebuilds the full and matched lists from the cached scan results and posts the spinner items
	 * to the main thread; returns null without changing anything while configuration runs.
	 */
	protected synchronized List<AccessPoint> updateAccessPoints() {
		if (!accessPointScanEnabled) {
			return null;
		}
		DebugLog.debugPrint(TAG, "updateAccessPoints");
		List<AccessPoint> list = new ArrayList<AccessPoint>();
		List<ScanResult> scanResults = wifiHelper.wifiManager.getScanResults();

		matchedAccessPoints.clear();

		if (scanResults != null) {
			final int size = scanResults.size();
			for (int i = 0; i < size; i++) {
				final ScanResult scanResult = scanResults.get(i);
				// Networks with an empty SSID and ad-hoc networks marked "[IBSS]" are skipped.
				if (scanResult.SSID == null
						|| scanResult.SSID.length() == 0
						|| scanResult.capabilities.contains("[IBSS]")) {
					continue;
				}
				final AccessPoint accessPoint = new AccessPoint(
						getActivity(), scanResult);
				//1。加入到所有的热点列表
				list.add(accessPoint);
				//2。加入到过滤后的热点列表
				if (AccessPoint.unquote(scanResult.SSID).equals(apSsid)) {
					if(!TextUtils.isEmpty(deviceMac)){
						if(deviceMac.equals(accessPoint.getBssid())){
							matchedAccessPoints.add(accessPoint);
							DebugLog.debugPrint(TAG, "find aPAccessPoint " + accessPoint);
						}
					} else{
						matchedAccessPoints.add(accessPoint);
						DebugLog.debugPrint(TAG, "find aPAccessPoint " + accessPoint);
					}
				}
			}
		}

		accessPointList.clear();
		accessPointList.addAll(list);
		final DeviceList.SpinnerItem[] items = new DeviceList.SpinnerItem[matchedAccessPoints
				.size()];
		int i = 0;
		for (AccessPoint ap : matchedAccessPoints) {
			// The value and the displayed text are both the BSSID; the current selection's BSSID
			// is passed so the spinner can keep it selected.
			DeviceList.SpinnerItem item = new DeviceList.SpinnerItem();
			item.value = ap.getBssid();
			item.displayText = ap.getBssid();
			items[i] = item;
			i++;
		}
		SmartLinkApplication.current().post(new Runnable() {
			@Override
			public void run() {
				apSpinnerAdapter.setItems(apSpinner, items,
						selectedAccessPoint != null ? selectedAccessPoint.getBssid() : "");
			}
		});

		return list;
	}

	@Override
	protected JSONObject buildRequestJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		String device_mac = selectedAccessPoint.getBssid().replaceAll(":", "").toLowerCase();//请求必须是小写
		//读取之前保存的模块信息
		NumberedItem item = ModbusAddressParser.loadModuleInfo(getActivity(), apSsid);
		jsonObject.put("device_mac", device_mac);
		jsonObject.put("uid", userInfo.uid);
		jsonObject.put("pwd", userInfo.pwd);
		jsonObject.put("record_id", device.recordId);
		jsonObject.put("localip", item.getMac());
		jsonObject.put("ssid", ssidEdit.getText().toString().trim());
		jsonObject.put("home_id", AddressInfo.current.homeId);
		String deviceName = getNameInput();
		if (!TextUtils.isEmpty(deviceName)) {
			jsonObject.put("device_setname", deviceName);
		}
		jsonObject.put("bxk_label", getRoomInput());
		// Only DeviceInfo2 supplies AviableDeviceId, taken from its recordId; other devices send
		// "".
		if(device instanceof DeviceInfo2){
			DeviceInfo2 info2 = (DeviceInfo2) device;
			jsonObject.put("AviableDeviceId", info2.recordId);
			jsonObject.put("device_icon", info2.icon);
		} else {
			jsonObject.put("AviableDeviceId", "");
			jsonObject.put("device_icon", device.icon);
		}

		// The same address and MAC are stored in tcpConfig, so later use of tcpConfig matches the
		// request.
		tcpConfig.localIp = item.getMac();
		tcpConfig.deviceMac = device_mac;

		return GatewayRequestHelper.buildRequestChecked("xygj.device.controller.addwifi", jsonObject, false);
	}
}
