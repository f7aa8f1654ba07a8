/*
 * A quick-guide screen whose entries each start a separate flow: adding devices, setting up keys
 * for the current remote, editing scenes on a sub-device, and opening help or forum pages. Several
 * flows depend on the shared ICLickRemoteHelper.currentRemote. ensureRemoteSelected sets it first,
 * either silently when the home has exactly one remote or through a chooser that resumes the IR
 * flow itself. chooseBluetoothDevice offers the key-merge screen, and also, when special custom
 * remotes exist, copying one of them as a new device. chooseSceneToEdit picks one sub-device from
 * ControllerManager and opens the scene editor with its label and JSON.
 */
package com.jalrolor.app.smartlink.iclick;

import com.jalrolor.app.smartlink.R;
import app.device.command.DeviceInfo;
import app.device.command.DeviceControllerObject;
import app.permission.LanguageManager;
import app.util.DebugLog;
import app.command.ControllerManager;
import app.command.StudyCodeCodec;
import app.device.edit.ICLICKAddDeviceHelper;
import iclick.remote.ICLickRemoteHelper;
import account.AccountManager;
import guide.GuideLauncher;
import dialog.DialogHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.SceneAndDeviceKeyChooseBatchReturnFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteManageFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoManageFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.LuntanAccountFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.SceneEditFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UserQuickGuildFragment extends QADKFragment implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yzk_fragment_user_guild, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//手动添加设备
		view.findViewById(R.id.translator_add).setOnClickListener(this);
		// Every guide entry uses this fragment as its listener, and onClick switches on the view
		// id.
		view.findViewById(R.id.wifi_add).setOnClickListener(this);
		view.findViewById(R.id.ir_control).setOnClickListener(this);
		view.findViewById(R.id.bluetooth_module).setOnClickListener(this);
		view.findViewById(R.id.scene_control).setOnClickListener(this);
		view.findViewById(R.id.bluetooth_add).setOnClickListener(this);
		
		view.findViewById(R.id.studycode_control).setOnClickListener(this);

		view.findViewById(R.id.super_relay_add).setOnClickListener(this);
		
		view.findViewById(R.id.to_be_connected_remote).setOnClickListener(this);
		
		
		view.findViewById(R.id.superirclick_help).setOnClickListener(this);
		view.findViewById(R.id.goodplay_recommend).setOnClickListener(this);
		view.findViewById(R.id.how_to_use_app).setOnClickListener(this);
		view.findViewById(R.id.how_to_use_device).setOnClickListener(this);
		view.findViewById(R.id.fragment_account_bbs).setOnClickListener(this);
	}

	/**
	 * Most branches launch a hosted screen described by a Bundle holding a title, a class name and
	 * a theme. translator_add and the forum entry stop with a login message when no account is
	 * logged in.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.wifi_add: {
				Bundle bundle = new Bundle();
				bundle.putString("Intents:extra_title", getString(R.string.yzk_add_device));
				bundle.putString("extra_className", AddDeviceQuickGuildFragment.class.getName());
				bundle.putInt("Intents:extra_theme", R.style.QADKAppTheme);
				FragmentHostActivity.start(getActivity(), bundle);
				break;
			}
			case R.id.translator_add:
				if (!AccountManager.getInstance().isLoggedIn()) {
					DialogHelper.showMessage(getActivity(), getString(R.string.error_classifytemplate_no_login));
					return;
				}
				iCLICKRemoteManageFragment.iCLICKRemoteAddFragment.launchAddDevice(getContext(), null);
				break;
			case R.id.ir_control: {
				// A false result means either the no-remote dialog or a remote chooser is showing.
				// The chooser's pick calls chooseBluetoothDevice itself, so the flow continues
				// exactly once.
				if (ensureRemoteSelected(view.getId())) {
					chooseBluetoothDevice();
				}
				break;
			}
			case R.id.studycode_control: {
				Bundle args = new Bundle();
				iCLICKRemoteManageFragment.launch(getActivity(), args);
				break;
			}
			case R.id.bluetooth_module:
				GuideLauncher.launch(getActivity(), null);
				break;
			case R.id.scene_control: {
				chooseSceneToEdit();
				break;
			}
			case R.id.super_relay_add: {
				Bundle args = new Bundle();
				PelriRoManageFragment.launch(getActivity(), args, R.style.QADKAppTheme);
				break;
			}
			case R.id.to_be_connected_remote: {
				// This static field is set before the room chooser starts, so any code that reads
				// it later sees the iCLICK study device id. Action id 2 is passed to
				// RoomChooseFragment in its arguments.
				iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;

				Bundle args = new Bundle();
				args.putInt("RoomChooseFragment:extra_action_id", 2);
				args.putString("Intents:extra_title", getString(R.string.iclick_quick_guild_action_to_be_connected_remote));
				RoomChooseFragment.launch(getActivity(), args);
				break;
			}
			case R.id.how_to_use_device:{
				// Each help page gets the display language appended as the lang query value and
				// opens in the in-app browser with its own title.
				String url = "https://www.vendor.example/ins/GaoShouJinJie.html?lang=" + LanguageManager.getInstance().getDisplayName();
				QADKBrowserFragment.startFragmentForUrl(getContext(), url, getString(R.string.iclick_quick_guild_action_how_to_use_device));
				break;
			}
			case R.id.how_to_use_app:{
				String url = "https://www.vendor.example/ins/howtouse.html?lang=" + LanguageManager.getInstance().getDisplayName();
				QADKBrowserFragment.startFragmentForUrl(getContext(), url, getString(R.string.iclick_quick_guild_action_how_to_use_app));
				break;
			}
			case R.id.superirclick_help:{
				String url = "https://www.vendor.example/instroduce/GetStart.html?lang=" + LanguageManager.getInstance().getDisplayName();
				QADKBrowserFragment.startFragmentForUrl(getContext(), url, getString(R.string.iclick_quick_guild_action_start_use));
				break;
			}
			case R.id.goodplay_recommend:{
				String url = "https://www.vendor.example/instroduce/questionAnswers.html?lang=" + LanguageManager.getInstance().getDisplayName();
				QADKBrowserFragment.startFragmentForUrl(getContext(), url, getString(R.string.iclick_quick_guild_action_question_help));
				break;
			}
			case R.id.fragment_account_bbs:{
				// Same login check as translator_add. When logged in, the forum account screen is
				// hosted with the app theme.
				if (!AccountManager.getInstance().isLoggedIn()) {
					DialogHelper.showMessage(getContext(), getString(R.string.error_classifytemplate_no_login));
					return;
				}
				Bundle args = new Bundle();
				args.putInt("Intents:extra_theme", R.style.QADKAppTheme);
				args.putString("extra_className", LuntanAccountFragment.class.getName());
				args.putString("Intents:extra_title", getString(R.string.yzk_account_bbs));
				FragmentHostActivity.start(getContext(), args);
				break;
			}
		}
	}

	/**
	 * Narrows the custom remotes to those that StudyCodeCodec.isSpecialDevice accepts. With none,
	 * it goes directly to the key-merge chooser for the current remote. Otherwise it first offers
	 * the ir_custom_code_options list, where index 0 leads to that same chooser and index 1 lists
	 * the special remotes by display name.
	 */
	private void chooseBluetoothDevice() {
		List allTempBluetoothDeviceList = ICLickRemoteHelper.getCustomRemotes();
		// 100 is only the starting capacity; the list grows as needed.
		List bluetoothIclickDeviceList = new ArrayList(100);
		Iterator iterator = allTempBluetoothDeviceList.iterator();

		while (iterator.hasNext()) {
			DeviceControllerObject allBluetoothiCLICKDeviceList = (DeviceControllerObject) iterator.next();
			if (StudyCodeCodec.isSpecialDevice(allBluetoothiCLICKDeviceList)) {
				bluetoothIclickDeviceList.add(allBluetoothiCLICKDeviceList);
			}
		}
		// Logs how many special remotes survived the filter.
		DebugLog.debugPrint("UserQuickGuildFragment", "allBluetoothiCLICKDeviceList " + bluetoothIclickDeviceList.size());
		if (bluetoothIclickDeviceList.size() > 0) {
			(new AlertDialog.Builder(getActivity())).setTitle(R.string.yzk_tips).setItems(R.array.ir_custom_code_options, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						Bundle args = new Bundle();
						args.putString("SceneAndDeviceKeyChooseFragment:EXTRA_NOTIFICATION", getString(R.string.toast_choose_devie_for_key_merge));
						SceneAndDeviceKeyChooseBatchReturnFragment.launch(getActivity(), args, ICLickRemoteHelper.currentRemote);
					} else if (which == 1) {
						// items and bluetoothIclickDeviceList share the same order, so which in
						// the inner dialog indexes the list directly.
						String[] items = new String[bluetoothIclickDeviceList.size()];
						int index = 0;
						Iterator iterator = bluetoothIclickDeviceList.iterator();

						while (iterator.hasNext()) {
							DeviceControllerObject pelriRoDevice = (DeviceControllerObject) iterator.next();
							items[index++] = pelriRoDevice.getDisplayName();
						}

						(new AlertDialog.Builder(getActivity())).setTitle(R.string.dialog_choose_bluetooth_device_study).setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DeviceControllerObject object = (DeviceControllerObject) bluetoothIclickDeviceList.get(which);

								try {
									// The chosen remote's JSON is parsed, record_id is set to -1
									// and bxk_label to an empty string, and the result is read
									// into a new DeviceControllerObject for ICLICKAddDeviceHelper.
									// A parse failure is printed and nothing is added.
									DeviceControllerObject device = new DeviceControllerObject();
									JSONObject jsonObject = new JSONObject(object.json);
									jsonObject.put("record_id", -1);
									jsonObject.put("bxk_label", "");
									device.readFromJson(jsonObject);
									ICLICKAddDeviceHelper.addDevice(getContext(), device);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
					}
				}

			}).setNegativeButton(android.R.string.cancel, null).show();
		} else {
			// This is the same launch as option 0 above, used when there is nothing to copy.
			Bundle args = new Bundle();
			args.putString("SceneAndDeviceKeyChooseFragment:EXTRA_NOTIFICATION", getString(R.string.toast_choose_devie_for_key_merge));
			SceneAndDeviceKeyChooseBatchReturnFragment.launch(getActivity(), args, ICLickRemoteHelper.currentRemote);
		}
	}

	/**
	 * No sub-devices shows an alert and stops. Exactly one opens the editor directly. More than
	 * one opens a non-cancelable chooser. The editor bundle always carries the label wrapped as
	 * scene JSON, the action_sync_to_gateway action and the device's own JSON.
	 */
	private void chooseSceneToEdit() {
		final List iclickSuperRepeaters = ControllerManager.getInstance().getSubDeviceList();
		if (iclickSuperRepeaters.size() == 0) {
			DialogHelper.showAlert(this.getContext(), this.getString(R.string.error_not_iclick_super_repeater_controller_found));
			return;
		}

		if (iclickSuperRepeaters.size() == 1) {
			try {
				Bundle bundle = new Bundle();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("label", ((DeviceControllerObject) iclickSuperRepeaters.get(0)).bxkLabel);
				bundle.putString("extra_scene_json_query", jsonObject.toString());
				bundle.putString("extra_action", "action_sync_to_gateway");
				bundle.putString("extra_super_repeater_json_string", ((DeviceControllerObject) iclickSuperRepeaters.get(0)).json);
				SceneEditFragment.openSceneEditor(this.getContext(), bundle);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Because the dialog below is non-cancelable, tapping an item or Cancel are the only
			// ways to close it.
			String[] items = new String[iclickSuperRepeaters.size()];
			int i = 0;
			for (Object pelriRo : iclickSuperRepeaters) {
				items[i] = ((DeviceControllerObject) pelriRo).getDisplayName();
				++i;
			}

			(new AlertDialog.Builder(this.getContext())).setTitle(R.string.dialog_choose_scene_controller_for_bind).setCancelable(false).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which indexes iclickSuperRepeaters, since items was filled from it in the
					// same order.
					DeviceControllerObject repeater = (DeviceControllerObject) iclickSuperRepeaters.get(which);

					try {
						Bundle bundle = new Bundle();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("label", repeater.bxkLabel);
						bundle.putString("extra_scene_json_query", jsonObject.toString());
						bundle.putString("extra_action", "action_sync_to_gateway");
						bundle.putString("extra_super_repeater_json_string", repeater.json);
						SceneEditFragment.openSceneEditor(UserQuickGuildFragment.this.getContext(), bundle);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).show();
		}
	}

	/**
	 * Returns true when the caller can go on now. That happens when a current remote exists and
	 * remoteSwitched is false, or when the home has exactly one remote, which becomes current.
	 * Returns false when no remote exists or a chooser is shown. After a pick, only ir_control
	 * resumes its flow; other view ids just get the remote set.
	 */
	protected boolean ensureRemoteSelected(final int viewId) {
		if (ICLickRemoteHelper.currentRemote == null || ICLickRemoteHelper.remoteSwitched) {
			final List remotes = ICLickRemoteHelper.getHomeRemotesByType("");
			String[] items = new String[remotes.size()];
			int i = 0;
			for (Object obj : remotes) {
				DeviceControllerObject remote = (DeviceControllerObject) obj;
				// A remote with device info is labelled as alias or name, then model and feature
				// text in parentheses; for example, "Hall" with model M and feature text "" gives
				// "Hall(M)". A remote without info shows only the alias or name.
				String info = ICLickRemoteHelper.getDeviceInfo(remote);
				if (!TextUtils.isEmpty(info)) {
					DeviceInfo deviceInfo = ICLickRemoteHelper.parseDeviceInfo(info);
					items[i] = remote.getAliasOrName() + "(" + deviceInfo.model + ICLickRemoteHelper.getFeatureText(deviceInfo.feature) + ")";
				} else {
					items[i] = remote.getAliasOrName();
				}
				++i;
			}
			// items is built before this check, so zero remotes yields an empty array that is
			// never shown.
			if (remotes.size() <= 0) {
				showNoRemoteDialog();
				return false;
			} else if (remotes.size() == 1) {
				ICLickRemoteHelper.setCurrentRemote((DeviceControllerObject) remotes.get(0));
				return true;
			} else {
				(new AlertDialog.Builder(getActivity())).setTitle(R.string.dialog_title_choose_iclick_device).setCancelable(false).setNegativeButton(R.string.dlg_negative_button_title_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ICLickRemoteHelper.setCurrentRemote((DeviceControllerObject) remotes.get(which));
						if (viewId == R.id.ir_control) {
							chooseBluetoothDevice();
						}
					}
				}).show();
				// false while the chooser is pending; the pick itself continues the flow.
				return false;
			}
		}
		return true;
	}

	/**
	 * The dialog has only a title and a Cancel button. Since it is non-cancelable, that button is
	 * the only way to close it.
	 */
	protected void showNoRemoteDialog() {
		(new AlertDialog.Builder(getActivity())).setTitle(R.string.dialog_title_notice_iclick_remote_not_found).setCancelable(false).setNegativeButton(R.string.dlg_negative_button_title_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

}
