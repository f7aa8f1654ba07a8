/*
 * Uploads a rule's binary data to a gateway sub-device and then binds the rule on the server, as
 * two steps tracked in syncStep. When the controller service connects, startSyncData builds the
 * bytes on a worker thread and picks a route: a LAN TCP client or a cloud client. It sends the
 * bytes as file type 2, named by the record id. Progress and completion arrive through a
 * PanelCallback and are posted to the UI thread. On result 0 the fragment moves to step 2, and
 * bindRalviMex calls the server, stores the returned rule locally and posts a DeviceChangeEvent.
 * The retry button re-runs whichever step syncStep holds.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import app.util.ApiResponse;
import account.AccountManager;
import app.util.DebugLog;
import app.util.RequestHelper.RequestCallback;

import app.device.command.RalviMex;

import app.address.DeviceBase;

import app.transport.LocalTcpServerConfig;

import app.controller.ControllerTcpService;

import app.common.toast.SmartLinkApplication;

import app.command.ControllerManager;
import app.command.DevelopConfigManager;
import app.command.CommandFactory;

import account.Account;
import account.AccountManager;

import dialog.DialogHelper;

import event.DeviceChangeEvent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoBaseFragment;

import java.io.ByteArrayInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.edit.PanelCallback;
import app.device.edit.ErrorCodeException;
import app.device.edit.BigFileTransmissionClient;
import app.device.edit.BigFileTransmitter;
import app.device.edit.BigFileTransmissionTCPClient;
import app.command.GatewayRequestHelper;

import org.greenrobot.eventbus.EventBus;

public class SyncIfThenDataToPelriRoFragment extends PelriRoBaseFragment {
	private static final String FRAGMENT_TAG = "SyncIfThenDataToPelriRoFragment";

	/**
	 * Rule being synced. It is loaded from the arguments in onCreate and replaced by the server's
	 * saved copy after a successful bind.
	 */
	private RalviMex ralviMex;
	protected ProgressBar progressBar;
	protected TextView statusText;
	protected Button doneButton;
	protected Button cancelButton;
	protected Button retryButton;
	/**
	 * Set in onDestroy and read on the transfer thread, so transfer callbacks stop touching the UI
	 * once the fragment is gone.
	 */
	private boolean destroyed = false;

	/**
	 * Built once on the worker thread and kept, so a retry resends the same bytes.
	 */
	private byte[] syncBytes;
	/**
	 * Either a LAN TCP client or a cloud client, assigned on the worker thread. It is closed after
	 * the transfer finishes or in onDestroy.
	 */
	private BigFileTransmitter connection;

	/**
	 * 1 同步数据, 等待终端接受完成
	 * 2 绑定智能规则,
	 */
	private int syncStep = 1;

	private void startSyncData() {
		// Without a logged-in account, nothing is built or sent, and the no-network message is
		// shown.
		if (!AccountManager.getInstance().isLoggedIn()) {
			showStatus(getString(R.string.dialog_no_network_message));
			return;
		}
		// The initial progress layout is applied only before the bytes exist, that is, on the
		// first attempt.
		if (syncBytes == null) {
			statusText.setText(R.string.iclick_scene_and_device_key_choose_progress_0891);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(false);
			doneButton.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
		}
		// Building the bytes and all network I/O run off the main thread. Every view change goes
		// back through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (syncBytes == null) {
					syncBytes = CommandFactory.buildRalviMexData2(ralviMex);
				}
				// If the fragment has been detached by the time the bytes are built, nothing is
				// sent.
				if (isAdded()) {
					SmartLinkApplication.current().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(0);
							statusText.setText(R.string.iclick_abstract_sync_data_to_remote_status_08ae);
						}
					});

					// Routing depends on the local TCP config for the device's mac. With no config
					// there is no route at all, and sync_no_route is shown.
					LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(currentDevice.mac);
					if (localTcpServerConfig != null) {
						//手机在本地局域网, 并且局域网的子网网关也在同一个局域网, 那么直接发送到子网网关
						boolean isSendToLan = localTcpServerConfig.isInLan;
						boolean isAllowWan = true;
						// In develop mode, flags override routing. Example: isInLan false,
						// allowLan true, allowWan false gives forceUse true, so LAN is used
						// anyway. With allowLan false, LAN is never used, and if allowWan is also
						// false the no-route branch below is taken. Outside develop mode
						// isAllowWan stays true, so any non-LAN case goes to the cloud.
						if (DevelopConfigManager.getInstance().getBoolean("develop_mode_enable", false)) {
							boolean allowLan = DevelopConfigManager.getInstance().getBoolean("connect_lan_allow", true);
							isAllowWan = DevelopConfigManager.getInstance().getBoolean("connect_cloud_allow", true);
							DebugLog.debugPrint(FRAGMENT_TAG, "isAllowSendToLan allowLan=" + allowLan + ", allowWan=" + isAllowWan);
							isSendToLan = isSendToLan && allowLan;

							boolean forceUse = !isSendToLan && allowLan && !isAllowWan;
							if (forceUse) {
								DebugLog.debugPrint(FRAGMENT_TAG, "isAllowSendToLan force allow");
								isSendToLan = true;
							}
						}

						if (isSendToLan) {
							// An override in "host:port" form is split on ":". Without one, the
							// device's localIp is used with port 9999.
							String LAN_HOST_IP_CONFIG =  ControllerTcpService.getLanHostConfig();
							if (!TextUtils.isEmpty(LAN_HOST_IP_CONFIG)) {
								String[] strs = LAN_HOST_IP_CONFIG.split(":");
								connection = new BigFileTransmissionTCPClient(strs[0], Integer.valueOf(strs[1]));
							} else {
								connection = new BigFileTransmissionTCPClient(localTcpServerConfig.localIp, 9999);
							}
						} else {
							// When cloud use is disallowed and LAN was not chosen, the thread ends
							// without opening any connection.
							if (!isAllowWan) {
								SmartLinkApplication.current().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showStatus(getString(R.string.sync_no_route));
									}
								});
								return;
							}

							String CLOUD_UDP_SERVER_ADDRESS_CONFIG = ControllerTcpService.getCloudUdpServiceAddress();
							// The cloud address uses the same "host:port" form. The client session
							// is tied to currentDevice.
							String[] strs = CLOUD_UDP_SERVER_ADDRESS_CONFIG.split(":");
							BigFileTransmissionClient client = new BigFileTransmissionClient(strs[0], Integer.valueOf(strs[1]));
							client.setSession("YZK", currentDevice);

							connection = client;
						}

						// These callbacks run on the transfer's own thread, which is why each one
						// checks destroyed before posting UI work.
						PanelCallback listener = new PanelCallback() {
							@Override
							public void onProgressChanged(final int progress) {
								DebugLog.debugPrint(FRAGMENT_TAG, "syncData() progressChanged " + progress);
								if (destroyed) {
									return;
								}
								SmartLinkApplication.current().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isAdded()) {
											updateProgress(progress);
										}
									}
								});
							}

							@Override
							public void onConnectionChanged(boolean connected) {
								System.out.println("syncData() onConnect " + connected);
							}

							@Override
							public void onTransferFinished(final int result) {
								if (destroyed) {
									return;
								}
								SmartLinkApplication.current().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										handleSyncFinish(result);
									}
								});
								// The listener is cleared and the connection closed after every
								// finish, whatever the result, so a retry builds a new connection.
								connection.setListener(null);
								connection.close();
							}

							private void handleSyncFinish(int result) {
								if (isAdded()) {
									// Result 0 advances to the bind step. Code 10 gets the
									// rule-rejected message, and any other code is mapped by
									// ErrorCodeException.
									if (result == 0) {
										DebugLog.debugPrint(FRAGMENT_TAG, "syncData() finish");
										syncStep = 2;
										bindRalviMex();
									} else {
										DebugLog.debugPrint(FRAGMENT_TAG, "syncData() finish() error "+ ErrorCodeException.getErrorMessage(getContext(), result));
										if (result == 10) {
											showStatus(getString(R.string.sync_rule_error_rejected));
										} else {
											showStatus(ErrorCodeException.getErrorMessage(getContext(), result));
										}
									}
								}
							}
						};
						connection.setListener(listener);

						// If open fails, a connect-failed status is shown and nothing is sent.
						if (connection.open()) {
							connection.sendFile(2, String.valueOf(ralviMex.getRecordId()), syncBytes.length, new ByteArrayInputStream(syncBytes));
						} else {
							SmartLinkApplication.current().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (isAdded()) {
										showStatus(getString(R.string.sync_connect_failed));
									}
								}
							});
						}
					} else {
						SmartLinkApplication.current().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									showStatus(getString(R.string.sync_no_route));
								}
							}
						});
					}
				}
			}

		}).start();
	}

	/**
	 * Error state: hides the progress bar and done button, and shows retry and cancel so the user
	 * can re-run the current step.
	 */
	protected void showStatus(String string) {
		statusText.setText(string);
		progressBar.setVisibility(View.INVISIBLE);
		doneButton.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	protected void updateProgress(int progress) {
		progressBar.setProgress(progress);
	}

	/**
	 * Posts the rule.bind request with the account's uid, pwd and the rule's record_id. Because
	 * syncStep is already 2 here, a retry repeats only this request, not the upload.
	 */
	private void bindRalviMex() {
		Account account = AccountManager.getInstance().getCurrentAccount();
		DebugLog.debugPrint(FRAGMENT_TAG, "update " + ralviMex.ruleName);
		try {
			JSONObject queryObject = new JSONObject();
			queryObject.put("method", "xygj.auto.rule.bind");
			JSONObject jsonPara = new JSONObject();
			jsonPara.put("uid",  account.uid);
			jsonPara.put("pwd", account.pwd);
			jsonPara.put("record_id", ralviMex.recordId);
			queryObject.put("para", jsonPara);
			DebugLog.debugPrint(FRAGMENT_TAG, "update doInBackground record_id " + ralviMex.recordId);
			GatewayRequestHelper.requestAsync(false, queryObject, new RequestCallback() {

				@Override
				public void onResult(ApiResponse result) {
					// On success, the returned data is parsed into a rule, given the account uid,
					// inserted through the content resolver and broadcast. Parse errors are only
					// printed, and ralviMex is then left unchanged.
					if (result.isSuccess()) {
						try {
							RalviMex savedRule = DeviceBase.fromJsonChecked(RalviMex.class, result.data);
							savedRule.uid = account.uid;
							DebugLog.debugPrint(FRAGMENT_TAG, "update doInBackground saveInDatebase " + savedRule.insert(getContext().getContentResolver(), null));

							DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
							deviceChangeEvent.eventId = R.id.auto_rule_change;
							deviceChangeEvent.data = savedRule;
							deviceChangeEvent.source = SyncIfThenDataToPelriRoFragment.class.getName();
							EventBus.getDefault().post(deviceChangeEvent);
							ralviMex = savedRule;

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onComplete(ApiResponse result) {
					// onComplete drives the UI from the response's success flag alone. On failure
					// the message is shown both as status text and in a dialog.
					if (result.isSuccess()) {
						DebugLog.debugPrint(FRAGMENT_TAG, "同步完成, 更新has_bind完成");
						progressBar.setVisibility(View.INVISIBLE);
						statusText.setText(R.string.sync_done);
						doneButton.setVisibility(View.VISIBLE);
						retryButton.setVisibility(View.GONE);
						cancelButton.setVisibility(View.GONE);
					} else {
						cancelButton.setVisibility(View.VISIBLE);
						statusText.setText(result.message);
						progressBar.setVisibility(View.INVISIBLE);
						retryButton.setVisibility(View.VISIBLE);
						DialogHelper.showMessage(getActivity(), result.message);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sync_scene_to_super_repeater, container, false);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// destroyed is set before closing, so in-flight callbacks return early. The close itself
		// runs on a new thread because it may block on the network.
		destroyed = true;
		if (connection != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					connection.setListener(null);
					connection.close();
				}
			}).start();

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		// The progress bar is determinate, with a range of 0 to 100. Initially only cancel is
		// visible.
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);
		statusText = (TextView) view.findViewById(R.id.status_text);
		doneButton = (Button) view.findViewById(R.id.button_done);
		doneButton.setOnClickListener(this);
		cancelButton = (Button) view.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);
		retryButton = (Button) view.findViewById(R.id.button_reset);
		retryButton.setOnClickListener(this);
		
		doneButton.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(final View v) {
		int id = v.getId();
		// Cancel and done both just finish the activity. Retry dispatches on syncStep.
		if (id == R.id.button_cancel) {
			getActivity().finish();
		} else if (id == R.id.button_done) {
			getActivity().finish();
		} else if (id == R.id.button_reset) {
			if (syncStep == 2) {
				bindRalviMex();
			} else if (syncStep == 1) {
				startSyncData();
			}
		}else {
			super.onClick(v);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rule comes from the JSON in the arguments. If no current device is set yet, the
		// sub-device is looked up by the rule's deviceMac.
		ralviMex = new RalviMex();
		ralviMex.loadFromJson(getArguments().getString("RalviMexObject:extra_json_query", ""));
		if (currentDevice == null) {
			setCurrentDevice(ControllerManager.getInstance().findSubDeviceByMac(ralviMex.deviceMac));
		}
	}

	@Override
	protected void onCenterServiceConnected(ControllerTcpService service) {
		super.onCenterServiceConnected(service);
		// Each service connection starts a sync attempt, so currentDevice must already be resolved
		// in onCreate.
		startSyncData();
	}
}
