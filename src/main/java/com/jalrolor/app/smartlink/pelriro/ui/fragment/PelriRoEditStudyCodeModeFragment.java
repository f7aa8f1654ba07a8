/*
 * Runs the study-code editing screen for one device. It picks an edit panel from the device's
 * protocol type and passes requests to learn IR keys, and the results of those commands, between
 * the device and that panel. On request it swaps in a panel that learns the number keys
 * automatically. The inherited panelFragment is always the panel on top, while studyEditPanel
 * keeps the edit panel so it can be restored when the auto-study panel is popped off the child
 * back stack. pendingKey holds the key being learned: startStudy sets its index and code, and the
 * command callbacks use them and reset the index to -1 once a result is delivered.
 * updateDeviceController and onDeviceChanged replace queryDevice, and may refill the panel's keys
 * from the device's ykMessage JSON.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.DebugLog;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.heatpump.DeviceState;
import app.heatpump.DeviceRegistry;

import dialog.DialogHelper;

import app.common.toast.SmartLinkApplication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles.IRStbChannelsMainFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles.IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;

import event.TvChannelsResultEvent;

import event.DeviceChangeEvent;

import ir.prinorix.IrKey;

import app.command.StudyCodeCodec;

import account.AccountInfo;

import account.AccountManager;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the StudyPanelHost of its panels, so the panels call startStudy, startStudyCode and
 * saveDeviceSettings back on this fragment.
 */
public class PelriRoEditStudyCodeModeFragment extends PelriRoStudyCodeModeFragment implements DeviceKeyWithStudyEditModePanelFragment.StudyPanelHost{

	/**
	 * Built once in createPanelFragment and kept apart from panelFragment, so the edit panel is
	 * still reachable while the auto-study panel is on top.
	 */
	protected DeviceKeyWithStudyEditModePanelFragment studyEditPanel;
	@Override
	protected void createPanelFragment() {
		//根据设备的学习码模式决定面板样式
		int studyCodeMode = StudyCodeCodec.getProtocolType(queryDevice);
		if (studyCodeMode == 1) {
			studyEditPanel = new DeviceKeyWithStudyEditModePanelFragment.ACDeviceConfirmCodePanelFragment();
		} else {
			studyEditPanel = new DeviceKeyWithStudyEditModePanelFragment();
		}
		// The panel gets this fragment's arguments and reports back here; panelFragment is what
		// the command callbacks and onBackPressed dispatch on.
		studyEditPanel.setArguments(getArguments());
		studyEditPanel.setStudyManager(this);

		panelFragment = studyEditPanel;
	}

	@Override
	public boolean onDeviceSelected(DeviceControllerObject device) {
		// Handled only while the auto-study panel is on top, and then it returns true even when
		// ykMessage is empty or fails to parse, so the selection is consumed without touching the
		// keys.
		if (panelFragment instanceof IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment) {
			if (!TextUtils.isEmpty(device.ykMessage)) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(device.ykMessage);
					// 39 is only the initial capacity; the list grows to however many entries the
					// JSON array holds.
					List<DeviceKey> keys = new ArrayList<DeviceKey>(39);
					for (int i = 0, count = jsonArray.length(); i < count; i++) {
						keys.add(DeviceKey.fromJson(jsonArray.getJSONObject(i)));
					}
					// The auto-study panel is popped before panelFragment points back at the edit
					// panel, which then receives the parsed keys.
					getChildFragmentManager().popBackStack();
					panelFragment = studyEditPanel;
					studyEditPanel.replaceKeys(keys);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void updateDeviceController(DeviceControllerObject newDevice) {
		// For the same device, the new object is adopted and a dialog asks whether to leave: OK
		// finishes the activity, the exit button only closes the dialog. When queryDevice still
		// has id -1, the screen closes and the new device goes to the sync activity; any other id
		// mismatch is ignored.
		if (newDevice.id == queryDevice.id) {
			queryDevice = newDevice;
			DialogHelper.showConfirmDialog(getContext(), "", getString(R.string.device_topic_updated_success), getString(android.R.string.ok), getString(R.string.button_exit), new DialogHelper.DialogCallback(){
				
				@Override
				public void onConfirm(DialogInterface dialog) {
					super.onConfirm(dialog);
					getActivity().finish();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					super.onCancel(dialog);
				}
				
			});
		} else if (queryDevice.id == -1){
			getActivity().finish();
			iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), newDevice, null, null);
		}
	}

	@Override
	public boolean startStudy(int keyIndex, int keyType) {
		// A keyType of -1 only records the index, sends nothing and reports success. Other types
		// store the code first, so onCommandExecuteSuccess can match it against the reply's second
		// byte, and then send it.
		final boolean sendCodeResult;
		if (currentDevice == null) {
			DialogHelper.showMessage(getContext(), getString(R.string.not_selected_device));
			sendCodeResult = false;
		} else {
			if (keyType == -1) {
				pendingKey.pendingIndex = keyIndex;
				sendCodeResult = true;
			} else {
				pendingKey.code = keyType;
			
			 sendCodeResult = sendStudyCode(keyType);
			if (sendCodeResult) {
				// The index is recorded only after a successful send, so a failed send leaves the
				// previous pendingIndex. Indices of 100 or more also show the edit panel's header,
				// which the command callbacks hide again.
				pendingKey.pendingIndex = keyIndex;
				if (keyIndex >= 100) {
					StudyCodeModePanelFragment panelFragment = this.panelFragment;
					if (panelFragment instanceof DeviceKeyWithStudyEditModePanelFragment) {
						((DeviceKeyWithStudyEditModePanelFragment)panelFragment).setHeaderVisible(true);
					}
				}
			} else {
				DialogHelper.showMessage(getContext(), getString(R.string.studycode_command_send_failure));
			}
			}
		}
		return sendCodeResult;
	}

	@Override
	public void saveDeviceSettings(DeviceControllerObject device) {
		// Saving hands the device to the sync activity rather than storing it here.
		iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), device, null, null);
	}

	@Override
	public void startStudyCode() {
		IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment panel = new IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment();
		panel.setArguments(getArguments());
		panel.setStudyManager(this);
		getActivity().setTitle(R.string.distribute_number_studycode);
		panelFragment = panel;
		// Adding the auto-study panel and removing the edit panel happen in one back-stack
		// transaction, so popBackStack in onBackPressed or onDeviceSelected brings the edit panel
		// back.
		getChildFragmentManager().beginTransaction().add(R.id.all_topic_layout, panelFragment).remove(studyEditPanel).addToBackStack("IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment").commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called.
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Items use string resource ids as their item ids, and onOptionsItemSelected compares
		// against those ids. Only devices with an id above 0 get items; the query item appears for
		// a set of protocol types, and the online-channels item for a subset of that set.
		int studyCodeMode = StudyCodeCodec.getProtocolType(queryDevice);
		if (queryDevice != null && queryDevice.id > 0) {
			if (studyCodeMode == 2 || studyCodeMode == 3 || studyCodeMode == 4 || studyCodeMode == 4010 || studyCodeMode == 4011 || studyCodeMode == 22 || studyCodeMode == 4012 || studyCodeMode == 20 || studyCodeMode == 14) {
				MenuItem item = menu.add(0, R.string.query_go, 0, R.string.query_go);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setVisible(true);
			}
			if (studyCodeMode == 2 || studyCodeMode == 3 || studyCodeMode == 22 || studyCodeMode == 4) {
				menu.add(0, R.string.od_load_online_channels, 1, R.string.od_load_online_channels).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}

	@Override
	public void onDeviceChanged(DeviceChangeEvent deviceEvent) {
		// Only edit events that carry a device with the same id are applied. The key list is
		// replaced only when the event came from the auto-study panel and the parsed keys pass
		// hasAllDigits; otherwise only queryDevice changes.
		if ((deviceEvent.eventId == R.id.menu_device_edit || deviceEvent.eventId == R.id.menu_device_group_edit) && deviceEvent.data instanceof DeviceControllerObject) {
			DeviceControllerObject dbDevice = (DeviceControllerObject) deviceEvent.data;
			if (queryDevice.id == dbDevice.id) {
				//同一个设备
				DebugLog.debugPrint("PelriRoEditStudyCodeModeFragment", "onDeviceChanged " + dbDevice.getDisplayName());
				queryDevice = dbDevice;
				StudyCodeModePanelFragment panelFragment = this.panelFragment;

				if (panelFragment instanceof DeviceKeyWithStudyEditModePanelFragment) {
					DeviceKeyWithStudyEditModePanelFragment studyModePanelFragment = (DeviceKeyWithStudyEditModePanelFragment)panelFragment;
					//检查一下是否为IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment完成后的返回
					if (IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment.class.getName().equals(deviceEvent.source)) {
						if (!TextUtils.isEmpty(dbDevice.ykMessage)) {
							JSONArray jsonArray;
							try {
								jsonArray = new JSONArray(dbDevice.ykMessage);
								List<DeviceKey> keys = new ArrayList<DeviceKey>(39);
								for (int i = 0, count = jsonArray.length(); i < count; i++) {
									keys.add(DeviceKey.fromJson(jsonArray.getJSONObject(i)));
								}
								if (IrKey.KeyTypeUtil.hasAllDigits(keys)) {
									studyModePanelFragment.replaceKeys(keys);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.od_load_online_channels) {
			// Copies this fragment's arguments and adds the device JSON under the query extra
			// before opening the channels screen.
			Bundle args = new Bundle(getArguments());
			args.putString("Intents:extra_json_query", queryDevice.json);

			IRStbChannelsMainFragment.start(getContext(), args);
			return true;
		} else if (item.getItemId() == R.string.query_go) {
			AccountInfo ai = AccountManager.getInstance().getAccount();
			// The page address carries the current account's name and password and the device id
			// as query parameters.
			String url = "https://www.remote-service.example/yzk/customer/orders.aspx?uid=" + ai.name+"&pwd="+ai.pwd+"&device_id="+queryDevice.id;
			QADKBrowserFragment.startFragmentForUrl(getActivity(), url, getString(R.string.iclick_copy_device_to_remote_text_0723));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTVChannelsResultEvent(TvChannelsResultEvent event) {
		// Channel results always go to the edit panel, even while the auto-study panel is on top.
		studyEditPanel.onTVChannelsResultEvent(event);
	}

	@Override
	public void onCommandFail(CommandList.Command command, DeviceState deviceState) {
		// A study reply with no pending key is only logged; deviceState may be null there, so the
		// log falls back to an empty string.
		int id = command.commandId;
		if (id == R.id.deviceStudyCode) {
			if (pendingKey.pendingIndex == -1) {
				String msg = deviceState != null ? deviceState.fullStateHexString : "";
				DebugLog.debugPrint("PelriRoEditStudyCodeModeFragment", "onCommandFail 没有在学习的按键, return " + msg);
				return;
			}
			StudyCodeModePanelFragment panelFragment = this.panelFragment;
			if (panelFragment instanceof DeviceKeyWithStudyEditModePanelFragment) {
				((DeviceKeyWithStudyEditModePanelFragment)panelFragment).setHeaderVisible(false);
			}
			// Only a first reply byte of 0 shows the error text, sends a null result to the panel
			// and clears pendingIndex; other values hide the header but leave the key pending.
			if (deviceState.rawBytes[0] == 0) {
				DialogHelper.showMessage(getContext(), DeviceRegistry.getErrorText(getContext(), deviceState.rawBytes[0]));
				this.panelFragment.onStudyCodeGet(pendingKey.pendingIndex, null);
				pendingKey.pendingIndex = -1;
			}

		} else if (id == R.id.deviceTestStudyCode) {
			DebugLog.debugPrint("PelriRoEditStudyCodeModeFragment", "onCommandExecuteSuccess 测试码执行失败");
			// A failed test send shows a toast whose text comes from the reply's first byte.
			SmartLinkApplication.current().showErrorToast(DeviceRegistry.getErrorText(getContext(), deviceState.rawBytes[0]));
		}
	}

	@Override
	public void onCommandExecuteSuccess(CommandList.Command command, DeviceState deviceState) {
		int id = command.commandId;

		if (id == R.id.deviceStudyCode) {
			if (pendingKey.pendingIndex == -1) {
				String msg = deviceState != null ? deviceState.fullStateHexString : "";
				DebugLog.debugPrint("PelriRoEditStudyCodeModeFragment", "onCommandExecuteSuccess 没有在学习的按键, return " + msg);
				return;
			}
			StudyCodeModePanelFragment panelFragment = this.panelFragment;
			if (panelFragment instanceof DeviceKeyWithStudyEditModePanelFragment) {
				((DeviceKeyWithStudyEditModePanelFragment)panelFragment).setHeaderVisible(false);
			}
			DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
			// The reply counts as the learned code only when its second byte equals
			// pendingKey.code, and the whole state hex string becomes the key's study value.
			// Example: after startStudy(5, 7), a reply whose second byte is 7 delivers index 5 and
			// resets pendingIndex to -1, while any other byte leaves key 5 pending.
			if (deviceState.rawBytes[1] == pendingKey.code) {
				keyValue.keyCode = pendingKey.code;
				keyValue.type = DeviceKey.TYPE_STUDY;
				keyValue.value = deviceState.fullStateHexString;
				this.panelFragment.onStudyCodeGet(pendingKey.pendingIndex, keyValue);
				pendingKey.pendingIndex = -1;
			}

		} else if (id == R.id.deviceTestStudyCode) {
			DebugLog.debugPrint("PelriRoEditStudyCodeModeFragment", "onCommandExecuteSuccess 测试学习码执行成功");
			SmartLinkApplication.current().showToastRes(R.string.command_success);
		}
	}

	@Override
	public void onCommandExecuteFail(CommandList.Command command, DeviceState deviceState) {
		int id = command.commandId;

		if (id == R.id.deviceStudyCode) {
			if (pendingKey.pendingIndex == -1) {
				String msg = deviceState != null ? deviceState.fullStateHexString : "";
				DebugLog.debugPrint("PelriRoEditStudyCodeModeFragment", "onCommandFail 没有在学习的按键, return " + msg);
				return;
			}
			StudyCodeModePanelFragment panelFragment = this.panelFragment;
			if (panelFragment instanceof DeviceKeyWithStudyEditModePanelFragment) {
				((DeviceKeyWithStudyEditModePanelFragment)panelFragment).setHeaderVisible(false);
			}
			IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment numberKeyAutoStudyCodeModePanelFragment;
			// The auto-study panel handles the failure itself through onStudyOverTime2, and
			// pendingIndex stays set. Any other panel gets a null result, the index is cleared,
			// and an error built from the command's retryDelay is shown.
			if (panelFragment instanceof IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment) {
				numberKeyAutoStudyCodeModePanelFragment = (IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment)panelFragment;
				numberKeyAutoStudyCodeModePanelFragment.onStudyOverTime2();
			} else {
				String errorMessage = CommandList.Command.errorMessage(getContext(), command.retryDelay);
				this.panelFragment.onStudyCodeGet(pendingKey.pendingIndex, null);
				pendingKey.pendingIndex = -1;
				SmartLinkApplication.current().showToast(errorMessage);
			}
		} else if (id == R.id.deviceTestStudyCode) {
			DebugLog.debugPrint("PelriRoEditStudyCodeModeFragment", "onCommandExecuteSuccess 测试学习码命令失败");
			// A failed test command shows the same retryDelay-based message and leaves pendingKey
			// untouched.
			String errorMessage = CommandList.Command.errorMessage(getContext(), command.retryDelay);
			SmartLinkApplication.current().showToast(errorMessage);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back first leaves the auto-study panel. That panel's host is cleared before the pop so
		// it can no longer call back, then the edit panel becomes current again, gets this host
		// back, and the title is restored.
		if (panelFragment instanceof IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment) {
			panelFragment.setStudyManager(null);
			getChildFragmentManager().popBackStack();
			panelFragment = studyEditPanel;
			studyEditPanel.setStudyManager(this);
			getActivity().setTitle(R.string.start_studycode);
			return true;
		} else if (panelFragment instanceof DeviceKeyWithStudyEditModePanelFragment) {
			DeviceKeyWithStudyEditModePanelFragment studyModePanelFragment = (DeviceKeyWithStudyEditModePanelFragment) panelFragment;
			// On the edit panel, back cancels an active study first and then closes the edit
			// section. It returns false only when neither applies, leaving back handling to the
			// caller.
			if (studyModePanelFragment.isInStudyMode()) {
				//正在学习，先取消
				studyModePanelFragment.cancelStudy2();
				return true;
			}
			//遥控器编辑模式打开
			if (studyModePanelFragment.isEditPanelShown()) {
				studyModePanelFragment.setEditPanelShown(false, true);
				return true;
			}
		}
		return false;
	}
}
