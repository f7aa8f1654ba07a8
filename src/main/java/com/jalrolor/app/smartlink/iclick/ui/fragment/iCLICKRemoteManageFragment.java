/*
 * Lists the remote controllers of the current home, shows which are connected over BLE, and opens
 * other screens for each row by copying the remote's JSON into an argument bundle and launching a
 * host activity. The list is built from the home's remotes and the BLE manager's connected
 * devices. It is then kept up to date by GATT events, EventBus device-change events and a gateway
 * delete request. The nested chooser fragment records a category and opens the nested add
 * fragment. The add fragment shows a guide for that category, then scans and checks each found
 * address with the gateway before listing it for binding.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.address.DeviceBase;
import app.bluetooth.BleManager;
import app.bluetooth.GattEvent;
import app.command.ControllerManager;
import app.command.FabScrollController;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;
import app.device.edit.GatewayRequestHelper;
import app.ui.holder.ExpandableViewHolder;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DensityUtil;
import app.util.PreferenceHelper;
import app.util.RequestHelper;

import dialog.DialogHelper;

import account.AccountManager;

import account.AccountInfo;

import bridge.BridgeMessage;
import app.click.ClickGattUuids;

import event.DeviceChangeEvent;


import iclick.remote.ICLickRemoteHelper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ota.dfu.iCLICKDfuFragment;
import com.jalrolor.app.smartlink.iclick.ota.dfu.iCLICKDfuWrapperFragmentV2;
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub.SuperiCLICKHubDetailFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class iCLICKRemoteManageFragment extends iCLICKBaseFragment {

	/**
	 * Assigned in onViewCreated; may still be null when setMenuVisibility runs, which is why that
	 * method checks it.
	 */
	private QADKRecyclerView recyclerView;
	/**
	 * Built once in onCreate with a null initial list; rows are filled by refreshList after the
	 * permission result and then changed in place by events and deletes.
	 */
	private RecyclerBaseAdapter<DeviceControllerObject> adapter;
	/**
	 * Each stays non-null while its dialog is open, so a second tap on the same button opens
	 * nothing; onQADKDialogFragmentDismissFinishEvent resets them.
	 */
	private QADKDialogFragment renameDialog, callDialog;
	/**
	 * Keyed by remote mac: true means connected, false disconnected, and a missing key is bound as
	 * collapsed. It is cleared and rebuilt in refreshList and updated per GATT event.
	 */
	private HashMap<String, Boolean> connectedStates = new HashMap<>(20);

	/**
	 * Shared by every expandable row; each row button carries its ExpandableViewHolder as tag, and
	 * the current adapter position of that holder selects the remote, so the right item is used
	 * even after inserts or removals above it.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.button_call) {
				// Guard so that only one call dialog exists at a time; without it quick double
				// taps would stack dialogs.
				if (callDialog == null) {
					RecyclerView.ViewHolder holder = (ExpandableViewHolder) v.getTag();
					DebugLog.debugPrint("iCLICKRemoteManageFragment", "onClick button_call adapterPosition=" + holder.getAdapterPosition() + ", LayoutPosition=" + holder.getLayoutPosition());
					final DeviceBase remote = adapter.getItem(holder.getAdapterPosition());

					Bundle fragmentArgs = new Bundle();
					// The same remote JSON goes under both keys because the launched screens read
					// one or the other.
					fragmentArgs.putString("Intents:extra_json_query", remote.json);
					fragmentArgs.putString("EXTRA_iCLICK_JSON", remote.json);

					//使用QADKDialogFragment加载
					callDialog = QADKDialogFragment.newInstance2(getFragmentManager(), "iCLICKRemoteManageFragment", iCLICKRemoteFindFragment.class, fragmentArgs, false);
				}
			} else if (id == R.id.button_rename) {
				if (renameDialog == null) {
					RecyclerView.ViewHolder holder = (ExpandableViewHolder) v.getTag();
					DebugLog.debugPrint("iCLICKRemoteManageFragment", "onClick button_rename adapterPosition=" + holder.getAdapterPosition() + ", LayoutPosition=" + holder.getLayoutPosition());
					DeviceBase remote = adapter.getItem(holder.getAdapterPosition());
					// The key is written into this fragment's own arguments bundle, and that same
					// bundle object is the one handed to the dialog below.
					Bundle fragmentArgs = getArguments();
					fragmentArgs.putString("EXTRA_iCLICK_JSON", remote.json);
					fragmentArgs.putBoolean("extra:applyWindowBackgroundMaterialShape", true);

					renameDialog = QADKDialogFragment.newInstance2(getFragmentManager(), "iCLICKRemoteManageFragment", iCLICKRemoteBindFragment.class,
							getArguments(), false);
				}
			} else if (id == R.id.button_delete) {
				final ExpandableViewHolder holder = (ExpandableViewHolder) v.getTag();
				DebugLog.debugPrint("iCLICKRemoteManageFragment", "onClick button_delete adapterPosition=" + holder.getAdapterPosition() + ", LayoutPosition=" + holder.getLayoutPosition());
				// The remote is looked up only inside the positive callback, using the holder
				// position at that moment, so a list change while the dialog is open still
				// resolves to the row the holder now shows.
				DialogHelper.showConfirm(getContext(), iCLICKRemoteManageFragment.this.getString(R.string.iclick_remote_manage_confirm_0284), new DialogHelper.DialogCallback() {
					@Override
					public void onPositiveClick(DialogInterface dialog) {
						super.onPositiveClick(dialog);
						DeviceControllerObject remote = adapter.getItem(holder.getAdapterPosition());
						deleteRemote(remote);
					}
				});
			} else if (id == R.id.button_setting) {
				// Cleared so that if this fragment's view is created again after the settings
				// screen, onViewCreated sets the adapter at once instead of replaying the delayed
				// entry animation.
				needsLayoutAnimation = false;
				final ExpandableViewHolder holder = (ExpandableViewHolder) v.getTag();
				DeviceControllerObject currentDevice = adapter.getItem(holder.getAdapterPosition());
				// The helper's current remote is set before launching, so the next screen can rely
				// on it as well as on the JSON arguments.
				ICLickRemoteHelper.setCurrentRemote(currentDevice);
				// A copy of this fragment's arguments, so the keys added here do not leak back
				// into this fragment's own bundle.
				Bundle fragmentArgs = new Bundle(getArguments());
				// The title depends on the remote kind: hub remotes get the hub title, all others
				// the plain title.
				if (ICLickRemoteHelper.isHubRemote(currentDevice)) {
					fragmentArgs.putString("Intents:extra_title", getString(R.string.title_iclick_hub));
				} else {
					fragmentArgs.putString("Intents:extra_title", getString(R.string.title_iclick));
				}
				fragmentArgs.putString("Intents:extra_json_query", currentDevice.json);
				fragmentArgs.putInt("Intents:extra_theme", R.style.AppKitTheme_Base_TransparentSystemUi_DeviceSettings);
				fragmentArgs.putString("EXTRA_iCLICK_JSON", currentDevice.json);
				fragmentArgs.putString("extra_className", iCLICKRemoteConfigFragment.class.getName());
				FragmentHostActivity.launch(getActivity(), fragmentArgs);
			} else if (id == R.id.button_disconnect) {
				final ExpandableViewHolder holder = (ExpandableViewHolder) v.getTag();
				final DeviceControllerObject remote = adapter.getItem(holder.getAdapterPosition());
				// Disconnecting clears the helper's current remote first; the BLE close runs only
				// if the helper can map the remote to a BluetoothDevice, otherwise the dialog just
				// closes.
				DialogHelper.showConfirmDialog(getContext(), getString(R.string.iclick_remote_manage_confirm_0276),
						getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
					@Override
					public void onNegativeClick(DialogInterface dialog) {
						super.onNegativeClick(dialog);
					}

					@Override
					public void onPositiveClick(DialogInterface dialog) {
						super.onPositiveClick(dialog);
						DebugLog.debugPrint("iCLICKRemoteManageFragment", "disconnect setDefaultRemote null");
						ICLickRemoteHelper.setCurrentRemote(null);
						BluetoothDevice bluetoothDevice = ICLickRemoteHelper.findBluetoothDevice(remote);
						if (bluetoothDevice != null) {
							DebugLog.debugPrint("iCLICKRemoteManageFragment", "closeLeDevice CLoseBluetoothDeviceEvent device " + bluetoothDevice.toString());
							disconnectDevice(bluetoothDevice);
						}
					}
				});
			} else if (id == R.id.button_manage) {
				final ExpandableViewHolder holder = (ExpandableViewHolder) v.getTag();
				final DeviceControllerObject remote = adapter.getItem(holder.getAdapterPosition());

				ICLickRemoteHelper.setCurrentRemote(remote);
				Bundle fragmentArgs = new Bundle(getArguments());
				fragmentArgs.putString("Intents:extra_title", remote.getAliasOrName());
				fragmentArgs.putString("Intents:extra_json_query", remote.json);
				fragmentArgs.putString("EXTRA_iCLICK_JSON", remote.json);
				fragmentArgs.putString("extra_className", iCLICKRemoteInnerDeviceManageFragment.class.getName());
				FragmentHostActivity.launch(getActivity(), fragmentArgs);
			} else if (id == R.id.button_shortcut) {
				final ExpandableViewHolder holder = (ExpandableViewHolder) v.getTag();
				final DeviceControllerObject remote = adapter.getItem(holder.getAdapterPosition());
				ICLickRemoteHelper.setCurrentRemote(remote);
				Bundle fragmentArgs = new Bundle(getArguments());
				fragmentArgs.putString("Intents:extra_json_query", remote.json);
				fragmentArgs.putString("EXTRA_iCLICK_JSON", remote.json);
				fragmentArgs.putString("Intents:extra_title", getString(R.string.iclick_remote_manage_title_01a6));
				fragmentArgs.putString("extra_className", SuperiCLICKKey16Key17CodeModeFragment.class.getName());
				// This screen uses the adjust-pan host activity, unlike the other row actions.
				AdjustPanFragmentHostActivity.launch(getActivity(), fragmentArgs);
			} else if (id == R.id.button_scene) {
				final ExpandableViewHolder holder = (ExpandableViewHolder) v.getTag();
				final DeviceControllerObject remote = adapter.getItem(holder.getAdapterPosition());

				ICLickRemoteHelper.setCurrentRemote(remote);
				Bundle fragmentArgs = new Bundle(getArguments());
				fragmentArgs.putString("Intents:extra_title", getString(R.string.title_if_then));
				fragmentArgs.putString("Intents:extra_json_query", remote.json);
				fragmentArgs.putString("EXTRA_iCLICK_JSON", remote.json);
				fragmentArgs.putString("extra_className", SuperiCLICKHubDetailFragment.class.getName());
				FragmentHostActivity.launch(getActivity(), fragmentArgs);
			} else if (id == R.id.ota_checking_status) {
				final ExpandableViewHolder holder = (ExpandableViewHolder) v.getTag();
				final DeviceControllerObject remote = adapter.getItem(holder.getAdapterPosition());
				// A one-time preference flag: on the first OTA tap the flag is cleared and a
				// confirm dialog is shown, and OK launches the update screen; every later tap
				// launches it directly with the same arguments.
				if (PreferenceHelper.getInstance().getFirstLaunchBoolean("first_tip_for_dfu_iCLICK", true)) {
					PreferenceHelper.getInstance().putFirstLaunchBoolean("first_tip_for_dfu_iCLICK", false);
					DialogHelper.showConfirmDialog(getContext(), getString(R.string.iclick_remote_manage_confirm_0410),
							getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
						@Override
							public void onNegativeClick(DialogInterface dialog) {
								super.onNegativeClick(dialog);
							}

							@Override
							public void onPositiveClick(DialogInterface dialog) {
								super.onPositiveClick(dialog);
								Bundle fragmentArgs = new Bundle(getArguments());
								fragmentArgs.putString("Intents:extra_title", getString(R.string.title_device_update));
								fragmentArgs.putString("Intents:extra_json_query", remote.json);
								fragmentArgs.putString("EXTRA_iCLICK_JSON", remote.json);
								fragmentArgs.putInt("extra_debug_ota", 0);
								fragmentArgs.putString("extra_className", iCLICKDfuWrapperFragmentV2.class.getName());
								FragmentHostActivity.launch(getActivity(), fragmentArgs);
							}
						});
				} else {
					Bundle fragmentArgs = new Bundle(getArguments());
					fragmentArgs.putString("Intents:extra_title", getString(R.string.title_device_update));
					fragmentArgs.putString("Intents:extra_json_query", remote.json);
					fragmentArgs.putString("EXTRA_iCLICK_JSON", remote.json);
					fragmentArgs.putInt("extra_debug_ota", 0);
					fragmentArgs.putString("extra_className", iCLICKDfuWrapperFragmentV2.class.getName());
					FragmentHostActivity.launch(getActivity(), fragmentArgs);
				}
			}
		}
	};

	/**
	 * Sends the delete request for one remote, identified by home_id and record_id with the
	 * account uid and pwd, and shows a progress dialog until the request completes. On success the
	 * remote is dropped from the ControllerManager, a delete event is posted, and any open BLE
	 * link to it is closed. A JSONException while building the request skips the request and the
	 * progress dialog entirely.
	 */
	private void deleteRemote(final DeviceControllerObject remote) {
		JSONObject jsonObject = null;
		try {
			// Assumes an account is loaded; its uid and pwd go into the request parameters.
			AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
			jsonObject = new JSONObject();
			jsonObject.put("method", "xygj.iclick.delete.remote");
			JSONObject jsonQueryParam = new JSONObject();
			jsonQueryParam.put("uid", accountInfo.uid);
			jsonQueryParam.put("pwd", accountInfo.pwd);
			jsonQueryParam.put("home_id", remote.homeId);
			jsonQueryParam.put("record_id", remote.recordId);
			jsonObject.put("para", jsonQueryParam);
			DebugLog.debugPrint("iCLICKRemoteManageFragment", "deleteRemote doInBackground queryObject method=" + jsonObject.optString("method"));
			showProgressDialog("");
			GatewayRequestHelper.requestAsync(false, jsonObject, new RequestHelper.RequestCallback() {
				@Override
				public void onResult(ApiResponse response) {
					if (response.isSuccess()) {
						try {
							ControllerManager.getInstance().removeSmartDeviceControllerObject(remote);
							// Finds the row whose recordId matches, e.g. rows with recordIds 7, 9,
							// 12 and a remote with 9 give position 1; -1 means not listed.
							int position = -1;
							int size = adapter.getItemCount();
							for (int i = 0; i < size; i++) {
								DeviceControllerObject device = adapter.getItem(i);
								if (device.recordId == remote.recordId) {
									position = i;
									break;
								}
							}
							if (position >= 0) {
								// The position is handed to onComplete through the response's
								// result field; when nothing matched, result is left as the
								// request set it.
								response.result = position;
							}
							DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
							deviceChangeEvent.data = remote;
							// This posts the same action value that onDeviceChanged treats as a
							// removal; onComplete then removes the row only if it is still there.
							deviceChangeEvent.eventId = R.id.model_delete_iclick_remote;
							EventBus.getDefault().post(deviceChangeEvent);
							BluetoothDevice bluetoothDevice = ICLickRemoteHelper.findBluetoothDevice(remote);
							if (bluetoothDevice != null) {
								DebugLog.debugPrint("iCLICKRemoteManageFragment", "closeLeDevice CLoseBluetoothDeviceEvent device " + bluetoothDevice.toString());
								disconnectDevice(bluetoothDevice);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onComplete(ApiResponse response) {
					// Runs whether or not the request succeeded, so the progress dialog never
					// stays open.
					dismissProgressDialog();
					if (response.isSuccess()) {
						SmartLinkApplication.current().showToast(response.message);

						// With an Integer position the single row is removed if it still holds
						// this recordId; otherwise the whole list is reloaded from the helper's
						// home remotes.
						if (response.result != null && response.result instanceof Integer) {
							// the removal event may have taken the row out already
							if ((Integer) response.result < adapter.getItemCount() && adapter.getItem((Integer) response.result).recordId == remote.recordId)
							adapter.removeItem((Integer) response.result);
							DebugLog.logMessage("iCLICKRemoteManageFragment", "deleteRemote complete remove position " + (Integer) response.result);
						} else {
							DebugLog.logMessage("iCLICKRemoteManageFragment", "deleteRemote complete re-changeData()");
							List<DeviceControllerObject> remotes = ICLickRemoteHelper.getHomeRemotes();
							adapter.replaceItems(remotes);
						}
					} else {
						// A failed request leaves the list untouched and shows the server message.
						DialogHelper.showMessage(getActivity(), response.message);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//监听远程控制器的状态变化
	@Override
	public void onBluetoothDeviceGattEvent(GattEvent event) {
		if (exiting) {
			DebugLog.logMessage("iCLICKRemoteManageFragment", "onBluetoothDeviceGattEvent isFinishing == true, ignore");
			return;
		}

		// 1: connected, 2: disconnected
		switch (event.type) {
			case 1:
			case 2:
				// index counts only non-matching rows, so after the loop it equals the position of
				// the matched row and can be passed to notifyItemChanged.
				int index = 0;
				DebugLog.debugPrint("iCLICKRemoteManageFragment", "onBluetoothDeviceGattEvent ACTION_GATT_CONNECTED ACTION_GATT_DISCONNECTED " + event.deviceInfo.device);
				DeviceControllerObject ddo = null;
				List<DeviceControllerObject> list = adapter.getItems();
				for (DeviceControllerObject deviceBase : list) {
					// Only the first matching row is updated; the match is by BLE address, not by
					// record id.
					if(BleManager.getInstance().matchesAddress(event.deviceInfo.device, deviceBase.mac)) {
						connectedStates.put(deviceBase.mac, event.type == 1);
						ddo = deviceBase;
						break;
					}
					index++;
				}
				if (ddo != null) {
					DebugLog.debugPrint("iCLICKRemoteManageFragment", "onBluetoothDeviceGattEvent find " + ddo.getDisplayName() + ", notifyItemChanged " + index);
					adapter.notifyItemChanged(index);
				} else if (event.type == 1) {
					DebugLog.debugPrint("iCLICKRemoteManageFragment", "onBluetoothDeviceGattEvent find new " + event.deviceInfo.device + ", notifyDataSetChanged ");
					connectedStates.put(event.deviceInfo.device.getAddress().trim().replaceAll(":", "").toLowerCase(), event.type == 1);
				}
				break;
			default:
				break;

		}
		super.onBluetoothDeviceGattEvent(event);
	}

	/**
	 * Rebuilds the list and the connection map together. connectedStates is cleared first, so
	 * stale flags from removed remotes vanish. Each connected device marks the first remote whose
	 * mac it matches; remotes with no match get no entry and are bound as collapsed.
	 */
	private void refreshList() {
		List<DeviceControllerObject> remotes = ICLickRemoteHelper.getHomeRemotes();
		List<BluetoothDevice> connectedDevices = BleManager.getInstance().getConnectedDevices();
		connectedStates.clear();
		if (connectedDevices != null) {
			for (BluetoothDevice device : connectedDevices) {
				for (DeviceControllerObject remote : remotes) {
				    if(BleManager.getInstance().matchesAddress(device, remote.mac)) {
						connectedStates.put(remote.mac, true);
						break;
					}
				}
			}
		}
		// Replaced after the map is filled, so the rebind reads the new connection flags.
		adapter.replaceItems(remotes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Adapter with per-row view types: rows whose recordId is zero or negative become add rows
		// (type 2); all others become expandable remote rows (type 1), e.g. recordId 0 gives an
		// add row and recordId 15 a remote row.
		adapter = new RecyclerBaseAdapter<DeviceControllerObject>(null) {

			@Override
			public int getItemViewType(int position) {
				DeviceControllerObject remote = getItem(position);
				if (remote.recordId <= 0L) {
					return 2;
				}
				return 1;
			}

			@Override
			public QADKRecyclerView.BaseViewHolder<DeviceControllerObject> onCreateViewHolder(ViewGroup parent, int viewType) {
				QADKRecyclerView.BaseViewHolder<DeviceControllerObject> viewHolder = null;
				// Type 0 has a holder here, but getItemViewType above only returns 1 or 2.
				if (viewType == 0) {
					viewHolder = iCLICKRemoteManageFragment.this.new NameViewHolder(LayoutInflater.from(iCLICKRemoteManageFragment.this.getContext()).inflate(R.layout.iclick_tab_device_manager_subitem_layout, parent, false));
				} else if (viewType == 1) {
					viewHolder = new ExpandableViewHolder(LayoutInflater.from(iCLICKRemoteManageFragment.this.getContext()).inflate(R.layout.iclick_remote_manage_item, parent, false));
					// Only the expandable rows receive itemClickListener; the other row types wire
					// their own click handlers in onBindViewHolder.
					viewHolder.setClickListener(itemClickListener);
				} else if (viewType == 2) {
					viewHolder = iCLICKRemoteManageFragment.this.new AddViewHolder(LayoutInflater.from(iCLICKRemoteManageFragment.this.getContext()).inflate(R.layout.iclick_add_remote_subitem_layout, parent, false));
				}
				return viewHolder;
			}

			@Override
			public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);
				// The type is recomputed from the item rather than taken from the holder, so
				// handlers follow the item now at this position.
				int type = getItemViewType(position);
				if (type == 0) {
					holder.itemView.setOnClickListener(v -> onAddRoomClick(v));
				} else if (type == 2) {
					final AddViewHolder addViewHolder = (AddViewHolder) holder;
					addViewHolder.addButton.setOnClickListener(v -> onAddCategoryClick(v));
				} else if (type == 1) {
					final ExpandableViewHolder d = (ExpandableViewHolder) holder;
					final DeviceControllerObject device = getItem(position);
					d.titleView.setOnLongClickListener(v -> copyMacToClipboard(device, v));
					Boolean connected = connectedStates.get(device.mac);
					// Expansion mirrors the connection flag: a connected remote shows expanded,
					// and an unknown or disconnected one collapsed.
					d.setExpanded(connected != null ? connected : false);
					// A long press on the icon asks for confirmation and then opens the DFU screen
					// in DFU mode with a DeviceInfo built from the stored device info.
					d.iconView.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										DialogHelper.showConfirm(getActivity(), iCLICKRemoteManageFragment.this.getString(R.string.iclick_remote_manage_confirm_027a), new DialogHelper.DialogCallback() {
											@Override
											public void onPositiveClick(DialogInterface dialog) {
												super.onPositiveClick(dialog);
												try {
													Bundle fragmentArgs = new Bundle();
													fragmentArgs.putString("Intents:extra_title", getString(R.string.title_device_update));
													fragmentArgs.putString("Intents:extra_json_query", device.json);
													fragmentArgs.putString("EXTRA_iCLICK_JSON", device.json);
													fragmentArgs.putInt("extra_dfu_mode", 1);
													DeviceInfo deviceInfo = ICLickRemoteHelper.parseDeviceInfo(ICLickRemoteHelper.getDeviceInfo(device));
													deviceInfo.mac = device.mac;
													// The device is addressed by its own mac and record
													// id, with the fixed target name used for the DFU
													// screen.
													deviceInfo.name = "DfuTarg";
													deviceInfo.sid = device.recordId;
													// With no stored info string, fixed defaults are
													// filled in. Otherwise the model name is composed
													// from model and feature text, and versionCode is
													// forced to 0.
													if(TextUtils.isEmpty(deviceInfo.info)) {
														deviceInfo.versionCode = 0;
														deviceInfo.versionName = "V0.1";
														deviceInfo.model = "i2";
														deviceInfo.feature = "classic";
														deviceInfo.modelCode = "";
														deviceInfo.modelName ="i2" + " " + ICLickRemoteHelper.getFeatureText("classic");
													} else {
														deviceInfo.modelName = deviceInfo.model + " " + ICLickRemoteHelper.getFeatureText(deviceInfo.feature);
														deviceInfo.versionCode = 0;
														// The suffix after the last '-' (checked first) or
														// else the last '_' is replaced by the version code,
														// e.g. "abc-12" becomes "abc-0" and "x_y_3" becomes
														// "x_y_0". A separator at index 0 leaves the info
														// unchanged.
														if (deviceInfo.info.contains("-")) {
															int index = deviceInfo.info.lastIndexOf("-");
															if (index > 0) {
																deviceInfo.info = deviceInfo.info.substring(0, index) + "-" + deviceInfo.versionCode;
															}
														} else if (deviceInfo.info.contains("_")) {
															int index = deviceInfo.info.lastIndexOf("_");
															if (index > 0) {
																deviceInfo.info = deviceInfo.info.substring(0, index) + "_" + deviceInfo.versionCode;
															}
														}
													}

													fragmentArgs.putString("OtaDeviceInfo:extra_json_string", deviceInfo.toJson().toString());
													fragmentArgs.putString("extra_className", iCLICKDfuFragment.class.getName());
													FragmentHostActivity.launch(getActivity(), fragmentArgs);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
										return true;
								}
							});
				}
			}

			// Opens the room chooser with action id 2 only for a logged-in account; otherwise a
			// login message is shown.
			private void onAddRoomClick(View v) {
				if(AccountManager.getInstance().isLoggedIn()) {
					Bundle extras = new Bundle();
					extras.putInt("RoomChooseFragment:extra_action_id", 2);
					RoomChooseFragment.launch(getActivity(), extras);
				} else {
					DialogHelper.showMessage(getActivity(), getString(R.string.msg_need_login_please));
				}
			}

			// Same login gate as onAddRoomClick, but opens the category chooser with default
			// extras.
			private void onAddCategoryClick(View v) {
				if(AccountManager.getInstance().isLoggedIn()) {
					iCLICKChooseRemoteCategoryFragment.launchCategoryChooser(getContext(), null);
				} else {
					DialogHelper.showMessage(getActivity(), getString(R.string.msg_need_login_please));
				}
			}

			// Copies the mac in upper case, e.g. "aabbccddeeff" becomes "AABBCCDDEEFF", and
			// returns true so the long press is consumed.
			private boolean copyMacToClipboard(DeviceControllerObject device, View v) {
				DebugLog.debugPrint("iCLICKRemoteManageFragment", "copyToClipboard deviceMac " + device.mac.toUpperCase());
				SmartLinkApplication.current().copyToClipboard(device.mac.toUpperCase());
				return true;
			}
		};
		// The BLE service is bound here and unbound in onDestroy. The list is first filled only
		// when the permission request reports a grant.
		bindBleService();
		requestBlePermissions(5003);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.simple_recycler_view_with_fab, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (QADKRecyclerView) view.findViewById(R.id.recyclerView);
		FloatingActionButton floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
		floatingActionButton.setVisibility(View.VISIBLE);
		// The floating button opens the category chooser without the login check used by the add
		// row and the menu.
		floatingActionButton.setOnClickListener(v -> openCategoryChooser(v));
		// Vertical padding of 16dp with clipping off lets the first and last rows scroll into the
		// padding.
		recyclerView.setPadding(0, DensityUtil.dpToPx(getContext(), 16.0F), 0, DensityUtil.dpToPx(getContext(), 16.0F));
		recyclerView.setClipToPadding(false);
		recyclerView.initLinearLayout(1, -1, 16, -1);
		new FabScrollController().bindScrollListener(recyclerView, floatingActionButton);
		// On the first view, the adapter is attached 200 ms later so the bottom-up layout
		// animation plays on the initial rows; later views attach it at once.
		if (needsLayoutAnimation) {
			LayoutAnimationController layoutAnimation = AnimationUtils.loadLayoutAnimation(this.getActivity(), R.anim.layout_animation_from_bottom);
			recyclerView.setLayoutAnimation(layoutAnimation);
			SmartLinkApplication.current().postDelayed(new Runnable() {

				@Override
				public void run() {
					recyclerView.setAdapter(adapter);
					recyclerView.scheduleLayoutAnimation();
				}
			}, 200L);
		} else {
			recyclerView.setAdapter(adapter);
		}
	}

	private void openCategoryChooser(View v) {
		iCLICKChooseRemoteCategoryFragment.launchCategoryChooser(getContext(), null);
	}

	/**
	 * Starts this screen in a FragmentHostActivity, using a new bundle when extras is null and
	 * filling in the default title only when the caller gave none.
	 */
	public static void launch(Context context, Bundle extras) {
		if (extras == null) {
			extras = new Bundle();
		}
		if (!extras.containsKey("Intents:extra_title")) {
			extras.putString("Intents:extra_title", context.getString(R.string.title_iclick));
		}
		extras.putString("extra_className", iCLICKRemoteManageFragment.class.getName());
		FragmentHostActivity.launch(context, extras);
	}

	/**
	 * Read only by onViewCreated; set to false when the settings screen is opened.
	 */
	private boolean needsLayoutAnimation = true;

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Each time the fragment's menu becomes visible the row animation is replayed, but only
		// once the view exists.
		if (menuVisible) {
			if (recyclerView != null) {
				recyclerView.scheduleLayoutAnimation();
				recyclerView.requestLayout();
			}
		}
		DebugLog.debugPrint("iCLICKRemoteManageFragment", "setMenuVisibility() " + menuVisible);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindBleService();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceChanged(DeviceChangeEvent event) {
		if (event.eventId == R.id.model_add_iclick_remote || event.eventId == R.id.model_update_iclick_remote) {
			if (event.data instanceof DeviceControllerObject) {
				DebugLog.debugPrint("iCLICKRemoteManageFragment", "onDeviceChanged model_add_iclick_remote model_update_iclick_remote");
				DeviceBase remote = (DeviceControllerObject) event.data;
				if (event.eventId == R.id.model_add_iclick_remote) {
					((RecyclerBaseAdapter) adapter).addItem(0, remote);
				} else if (event.eventId == R.id.model_update_iclick_remote) {
					// If no row has the updated recordId, the list is left unchanged.
					int position = 0;
					for (DeviceControllerObject device : adapter.getItems()) {
						if (device.recordId == remote.recordId) {
							((RecyclerBaseAdapter) adapter).replaceItem(position, remote);
							break;
						}
						position++;
					}
				}
			}
		} else if (event.eventId == R.id.model_delete_iclick_remote) {
			if (event.data instanceof DeviceControllerObject) {
				DeviceControllerObject remote = (DeviceControllerObject) event.data;
				DebugLog.debugPrint("iCLICKRemoteManageFragment", "onDeviceChanged model_delete_iclick_remote " + remote.getDisplayName());

				int removePosition = 0;
				DeviceBase removeDevice = null;
				for (DeviceControllerObject device : adapter.getItems()) {
					if (device.recordId == remote.recordId) {
						removeDevice = device;
						break;
					}
					removePosition++;
				}
				// A delete for a record that is not listed is a no-op, which lets deleteRemote's
				// later onComplete find the row already gone.
				if (removeDevice != null) {
					adapter.removeItem(removePosition);
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The help item uses the help string resource as its menu item id, and
		// onOptionsItemSelected matches on that id.
		MenuItem menuItem = menu.add(Menu.NONE, R.string.menu_help, 1, R.string.menu_help);
		menuItem.setIcon(R.drawable.iclick_remote_manage_icon_0234);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.menu_help) {
			DialogHelper.showMessage(getContext(), getString(R.string.iclick_remote_manage_message_040f));
			return true;
		} else if (item.getItemId() == R.string.menu_add) {
			if (AccountManager.getInstance().isLoggedIn()) {
				iCLICKChooseRemoteCategoryFragment.launchCategoryChooser(getContext(), null);
			} else {
				DialogHelper.showMessage(getActivity(), getString(R.string.msg_need_login_please));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onQADKDialogFragmentDismissFinishEvent(BaseDialogFragment.DismissEvent event) {
		BaseDialogFragment baseFragment = event.dialogFragment;
		if (baseFragment == renameDialog) {
			renameDialog = null;
		} else if (baseFragment == callDialog) {
			callDialog = null;
		}
	}

	@Override
	protected void handlePermissionResult(int requestCode, boolean granted) {
		// A grant, for any request code, loads the list; a denial goes to the base handling and
		// leaves the list empty.
		if (granted) {
			refreshList();
		} else {
			super.handlePermissionResult(requestCode, false);
		}
	}

	@Override
	protected void logReceivedData(BridgeMessage message) {
		super.logReceivedData(message);
	}

	/**
	 * Holder for the type 0 layout; shows the item's alias or name in the base holder's text view.
	 */
	private class NameViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject> {

		public NameViewHolder(View baseView) {
			super(baseView);
		}

		@Override
		public void bindItem(DeviceControllerObject item) {
			super.bindItem(item);
			textView.setText(item.getAliasOrName());
		}
	}

	/**
	 * Holder for add rows: it shows the item's alias or name, and its add button is wired in
	 * onBindViewHolder to open the category chooser.
	 */
	private class AddViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject> {

		public View addButton;

		public AddViewHolder(View baseView) {
			super(baseView);
			addButton = baseView.findViewById(R.id.button_add);
		}

		@Override
		public void bindItem(DeviceControllerObject item) {
			super.bindItem(item);
			textView.setText(item.getAliasOrName());
		}
	}

	/**
	 * Lets the user pick one of four categories and passes the chosen category's layout id to the
	 * add screen. The four radio buttons are kept exclusive by hand through selectedRadio, and
	 * tapping a category container checks its radio.
	 */
	public static class iCLICKChooseRemoteCategoryFragment extends QADKFragment implements View.OnClickListener {
		private CompoundButton selectedRadio;
		private RadioButton categoryRadioA, categoryRadioB, categoryRadioC, categoryRadioD;
		// radio button id -> category layout id
		private static HashMap<Integer, Integer> categoryByRadioId = new HashMap<>();

		static {
			categoryByRadioId.put(R.id.iclick_pl_checkBox, R.id.iclick_pl);
			categoryByRadioId.put(R.id.iclick_zs_checkBox, R.id.iclick_zs);
			categoryByRadioId.put(R.id.iclick_classic_checkBox, R.id.iclick_classic);
			categoryByRadioId.put(R.id.iclick_hub_checkBox, R.id.iclick_hub);
		}

		/**
		 * Same pattern as launch: a default title is set only when absent, then the host activity
		 * is started with this class name.
		 */
		public static void launchCategoryChooser(Context context, Bundle extras) {
			if (extras == null) {
				extras = new Bundle();
			}
			if (!extras.containsKey("Intents:extra_title")) {
				extras.putString("Intents:extra_title", context.getString(R.string.title_choose_iclick_category));
			}
			extras.putString("extra_className", iCLICKChooseRemoteCategoryFragment.class.getName());
			FragmentHostActivity.launch(context, extras);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.iclick_choose_remoter_category, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			view.findViewById(R.id.iclick_pl).setOnClickListener(this);
			view.findViewById(R.id.iclick_zs).setOnClickListener(this);
			view.findViewById(R.id.iclick_classic).setOnClickListener(this);
			view.findViewById(R.id.iclick_hub).setOnClickListener(this);
			view.findViewById(R.id.button_next).setOnClickListener(this);

			// Shared listener that unchecks the previously selected radio when another is checked.
			// The uncheck fires the listener again with isChecked false, which is ignored, so
			// there is no loop.
			CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (selectedRadio != buttonView) {
							selectedRadio.setChecked(false);
						}
						selectedRadio = buttonView;
					}
				}
			};

			categoryRadioA = (RadioButton) view.findViewById(R.id.iclick_pl_checkBox);
			categoryRadioB = (RadioButton) view.findViewById(R.id.iclick_zs_checkBox);
			categoryRadioC = (RadioButton) view.findViewById(R.id.iclick_classic_checkBox);
			categoryRadioD = (RadioButton) view.findViewById(R.id.iclick_hub_checkBox);

			categoryRadioA.setOnCheckedChangeListener(onCheckedChangeListener);
			categoryRadioB.setOnCheckedChangeListener(onCheckedChangeListener);
			categoryRadioC.setOnCheckedChangeListener(onCheckedChangeListener);
			categoryRadioD.setOnCheckedChangeListener(onCheckedChangeListener);

			// The first category is the starting selection, so Next always finds a mapping even if
			// the user taps nothing.
			selectedRadio = categoryRadioA;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_next: {
					Bundle extras = new Bundle();
					// Looks up the category container id for the selected radio, e.g. the classic
					// radio maps to the classic container id, which the add screen turns into the
					// classic guide layout.
					extras.putInt("extra_iclick_category", categoryByRadioId.get(selectedRadio.getId()).intValue());
					iCLICKRemoteAddFragment.launchAddDevice(getContext(), extras);
					// The chooser activity is closed so back from the add screen does not return
					// here.
					getActivity().finish();//要退出选择
				}
				break;
				case R.id.iclick_pl:
					categoryRadioA.setChecked(true);
					break;
				case R.id.iclick_zs:
					categoryRadioB.setChecked(true);
					break;
				case R.id.iclick_classic:
					categoryRadioC.setChecked(true);
					break;
				case R.id.iclick_hub:
					categoryRadioD.setChecked(true);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Scans for remotes after the user leaves the category guide, asks the gateway about each new
	 * address, and lists the results for binding. Addresses are tracked in checkingMacs so each
	 * one is checked once per scan. Tapping bind stops the scan and opens the bind dialog.
	 */
	public static class iCLICKRemoteAddFragment extends iCLICKBaseFragment implements RecyclerBaseAdapter.OnItemClickListener {
		private QADKRecyclerView recyclerView;
		private RecyclerBaseAdapter<DeviceControllerObject> adapter;
		private QADKDialogFragment bindDialog;
		/**
		 * Mirrors the scan state reported through showLoadingDialog and drives which menu items
		 * show.
		 */
		private boolean scanning = false;
		/**
		 * Set once the user taps the guide's start button; until then every scan menu item stays
		 * hidden.
		 */
		private boolean selectionMode = false;
		private ViewStub emptyStub;
		private View emptyLayout;
		/**
		 * Addresses already sent for checking in the current scan, kept so later advertisements
		 * from the same device are dropped. Cleared when a new scan starts from the menu.
		 */
		protected List<String> checkingMacs = new ArrayList<>(30);

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
			(adapter = new RecyclerBaseAdapter<DeviceControllerObject>() {

				@Override
				public QADKRecyclerView.BaseViewHolder<DeviceControllerObject> onCreateViewHolder(ViewGroup parent, int viewType) {
					QADKRecyclerView.BaseViewHolder<DeviceControllerObject> viewHolder = iCLICKRemoteAddFragment.this.new DeviceViewHolder(LayoutInflater.from(iCLICKRemoteAddFragment.this.getContext()).inflate(R.layout.iclick_remote_manage_scanning_item, parent, false));
					viewHolder.setClickListener(iCLICKRemoteAddFragment.this);
					return viewHolder;
				}

				// Only this single-argument add skips an address already listed; the positional
				// inserts in onLeScanResult rely on checkingMacs instead.
				@Override
				public void addItem(DeviceControllerObject deviceControllerObject) {
					// skip devices whose mac is already listed
					boolean exists = false;
					for (DeviceControllerObject d : items) {
						if (d.mac.equals(deviceControllerObject.mac)) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						super.addItem(deviceControllerObject);
					}
				}
			}).setOnItemClickListener(this);
		}

		// Gatt events are ignored on this screen
		@Override
		public void onBluetoothDeviceGattEvent(GattEvent event) {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.iclick_remoter_bind, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			recyclerView = (QADKRecyclerView) view.findViewById(R.id.recyclerView);
			recyclerView.initLinearLayout(1, -1, 16, -1);
			recyclerView.setAdapter(adapter);

			emptyStub = (ViewStub) view.findViewById(R.id.viewStub);
			// The category container id from the chooser picks the guide layout; an unknown or
			// missing category keeps the stub's own layout resource.
			int savedDeviceCategory = getArguments().getInt("extra_iclick_category", 0);
			if (savedDeviceCategory == R.id.iclick_pl) {
				emptyStub.setLayoutResource(R.layout.iclick_remoter_bind_pl_guild);
			} else if (savedDeviceCategory == R.id.iclick_zs) {
				emptyStub.setLayoutResource(R.layout.iclick_remoter_bind_zs_guild);
			} else if (savedDeviceCategory == R.id.iclick_classic) {
				emptyStub.setLayoutResource(R.layout.iclick_remoter_bind_lpp_guild);
			} else if (savedDeviceCategory == R.id.iclick_hub) {
				emptyStub.setLayoutResource(R.layout.iclick_remoter_bind_hub_guild);
			}
			emptyLayout = emptyStub.inflate();
			if (emptyLayout != null) {
				// The guide's button starts scanning and switches into selection mode.
				emptyLayout.findViewById(R.id.button_next).setOnClickListener(v -> onStartScanClicked(v));
			}
			emptyLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}

		private void onStartScanClicked(View v) {
			selectionMode = true;
			emptyLayout.setVisibility(View.GONE);
			toggleScan(true);
		}

		@Override
		public void onLeScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
			final DeviceControllerObject remote = new DeviceControllerObject();
			String ret[] = ClickGattUuids.splitDeviceName(device);
			if (ret.length != 2 && ret.length != 3) {
				return;
			} else {
				remote.mac = device.getAddress().replaceAll(":", "").toLowerCase();
				remote.setName = device.getName();
				remote.deviceIcon = "";
			}
			if (checkingMacs.contains(remote.mac)) {
				DebugLog.debugPrint("iCLICKRemoteAddFragment", "onLeScan device is in checkingRemotes, name=" + device.getName());
				return;
			}
			checkingMacs.add(remote.mac);
			try {
				JSONObject jsonQueryParam = new JSONObject();
				jsonQueryParam.put("uid", appConfig.uid);
				jsonQueryParam.put("pwd", appConfig.pwd);
				jsonQueryParam.put("device_mac", remote.mac);
				JSONObject jsonObject = app.permission.GatewayRequestHelper.buildRequestChecked("xygj.iclick.check.remote", jsonQueryParam, false);
				GatewayRequestHelper.requestAsync(false, jsonObject, new RequestHelper.RequestCallback() {

					@Override
					public void onComplete(ApiResponse response) {
						// Response code 2 marks the row with recordId -1 and puts it at the top.
						// Code 1 stores the returned phone and marks the row with recordId -2. Any
						// other code adds nothing.
						if (response.code == 2) {
							remote.recordId = -1L;
							adapter.addItem(0, remote);
						} else if (response.code == 1) {
							remote.contactPhone = response.data.optString("phone");
							// insert after the leading unbound remotes
							int index = 0;
							for (DeviceControllerObject tmp : adapter.getItems()) {
								if (tmp.recordId == -1L) {
									index++;
								} else {
									break;
								}
							}
							DebugLog.debugPrint("iCLICKRemoteAddFragment", "onLeScan find has binded remote " + remote.getDisplayName());
							// recordId -2 makes DeviceViewHolder show the phone text and hide the
							// bind button.
							remote.recordId = -2L;
							adapter.addItem(index, remote);
						}
						// The list replaces the guide once the first row arrives, and only if it
						// is not already visible.
						if (adapter.getItemCount() > 0) {
							if (recyclerView.getVisibility() != View.VISIBLE) {
								emptyLayout.setVisibility(View.GONE);
								recyclerView.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onResult(ApiResponse response) {
						DebugLog.debugPrint("iCLICKRemoteAddFragment", "onLeScan check device, bound status " + response.code + ", name=" + device.getName());
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onDeviceChanged(DeviceChangeEvent event) {
			if (event.eventId == R.id.model_add_iclick_remote || event.eventId == R.id.model_update_iclick_remote) {
				if (event.data instanceof DeviceControllerObject) {
					DebugLog.debugPrint("iCLICKRemoteAddFragment", "onDeviceChanged model_add_iclick_remote model_update_iclick_remote");
					DeviceControllerObject remote = (DeviceControllerObject) event.data;
					List<DeviceControllerObject> devices = adapter.getItems();
					if (devices != null) {
						int deletePostion = -1;
						int size = devices.size();
						for (int i = 0; i < size; i++) {
							DeviceControllerObject device = devices.get(i);
							if (device.mac.equals(remote.mac)) {
								deletePostion = i;
							}
						}
						DebugLog.debugPrint("iCLICKRemoteAddFragment", "onDeviceChanged model_add_iclick_remote model_update_iclick_remote deletePosition " + deletePostion);
						if (deletePostion >= 0) {
							adapter.removeItem(deletePostion);
						}
					}
				}
			}
		}

		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			if (selectionMode) {
				if (!scanning) {
					menu.findItem(R.id.menu_stop).setVisible(false);
					menu.findItem(R.id.menu_scan).setVisible(true);
					MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
					refreshItem.setActionView(null);
					refreshItem.setVisible(false);
				} else {
					menu.findItem(R.id.menu_stop).setVisible(true);
					menu.findItem(R.id.menu_scan).setVisible(false);
					MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
					refreshItem.setVisible(true);
				}
			} else {
				menu.findItem(R.id.menu_stop).setVisible(false);
				menu.findItem(R.id.menu_scan).setVisible(false);
				menu.findItem(R.id.menu_refresh).setVisible(false);
			}
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.ble_scan_menu, menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// A new scan clears both the checked addresses and the rows, so devices seen before
			// are checked again.
			if (item.getItemId() == R.id.menu_scan) {
				checkingMacs.clear();
				toggleScan(true);
				adapter.clear();
				return true;
			} else if (item.getItemId() == R.id.menu_stop) {
				toggleScan(false);
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onBindDialogFinish(BaseDialogFragment.DismissEvent event) {
			if (event.dialogFragment == bindDialog) {
				if (adapter.getItemCount() == 0) {
					DebugLog.debugPrint("iCLICKRemoteAddFragment", "onBindDialogFinish");
					getActivity().finish();
				}
			}
		}

		@Override
		protected void showLoadingDialog(boolean loading) {
			DebugLog.debugPrint("iCLICKRemoteAddFragment", "showScanDeviceProgressDialog " + loading);
			scanning = loading;
			if (getActivity() != null) {
				getActivity().invalidateOptionsMenu();
			}
		}

		@Override
		public void onItemClick(View v, int adapterPosition) {
			DebugLog.debugPrint("iCLICKRemoteAddFragment", "onItemClickListener adapterPosition=" + adapterPosition + ", LayoutPosition=" + ((DeviceViewHolder) recyclerView.getChildViewHolder(v)).getLayoutPosition());
		}

		public static void launchAddDevice(Context context, Bundle extras) {
			if (extras == null) {
				extras = new Bundle();
			}
			if (!extras.containsKey("Intents:extra_title")) {
				extras.putString("Intents:extra_title", context.getString(R.string.title_device_bind));
			}
			extras.putString("extra_className", iCLICKRemoteAddFragment.class.getName());
			FragmentHostActivity.launch(context, extras);
		}

		/**
		 * A bind tap stops the scan and opens the bind dialog with a JSON of the device's mac and
		 * set name. Other clicks go to the base class.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button_bind) {
				RecyclerView.ViewHolder deviceViewHolder = (DeviceViewHolder) v.getTag();
				DebugLog.debugPrint("iCLICKRemoteAddFragment", "onClick button_bind adapterPosition=" + deviceViewHolder.getAdapterPosition() + ", LayoutPosition=" + deviceViewHolder.getLayoutPosition());
				DeviceControllerObject remote = adapter.getItem(deviceViewHolder.getAdapterPosition());
				toggleScan(false);
				try {
					// As in the main screen's rename, the bind dialog receives this fragment's own
					// argument bundle with the JSON added.
					Bundle fragmentArgs = getArguments();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("device_mac", remote.mac);
					jsonObject.put("device_setname", remote.setName);
					fragmentArgs.putString("EXTRA_iCLICK_JSON", jsonObject.toString());
					fragmentArgs.putBoolean("extra:applyWindowBackgroundMaterialShape", true);
					bindDialog = QADKDialogFragment.newInstance2(getFragmentManager(), "iCLICKRemoteAddFragment", iCLICKRemoteBindFragment.class, fragmentArgs, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}
			super.onClick(v);
		}

		/**
		 * Row of the scan list. The holder is stored as the tag of both the row and the bind
		 * button, so onClick can recover the adapter position from the clicked view.
		 */
		public class DeviceViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject> {
			public View bindButton;
			public TextView macText;
			public TextView statusText;
			public ImageView icon;

			public DeviceViewHolder(View baseView) {
				super(baseView);
				icon = (ImageView) baseView.findViewById(android.R.id.icon);
				bindButton = baseView.findViewById(R.id.button_bind);
				macText = (TextView) baseView.findViewById(R.id.device_mac);
				statusText = (TextView) baseView.findViewById(R.id.device_note);
			}

			@Override
			public void bindItem(DeviceControllerObject item) {
				super.bindItem(item);
				bindButton.setOnClickListener(this);
				String deviceInfoJson = ICLickRemoteHelper.getDeviceInfo(item);
				textView.setText(item.getAliasOrName());
				// With stored device info, the title also shows the model and feature text;
				// otherwise only the alias or name is shown.
				if (!TextUtils.isEmpty(deviceInfoJson)) {
					DeviceInfo deviceInfo = ICLickRemoteHelper.parseDeviceInfo(deviceInfoJson);
					textView.setText(item.getAliasOrName() + "(" + deviceInfo.model +" " + ICLickRemoteHelper.getFeatureText(deviceInfo.feature) + ")");
				}

				int iconResId = ICLickRemoteHelper.getRemoteIconRes(item);
				icon.setImageResource(iconResId);

				itemView.setTag(this);
				bindButton.setTag(this);
				bindButton.setVisibility(View.GONE);
				statusText.setVisibility(View.GONE);
				// Rows marked -2 show the stored phone and no bind button; all other rows,
				// including -1, show the bind button.
				if (item.recordId == -2L) {
					statusText.setVisibility(View.VISIBLE);
					statusText.setText(item.contactPhone);
					bindButton.setVisibility(View.GONE);
				} else {
					bindButton.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
				}

				// The mac line is hidden when the address is empty and otherwise formatted through
				// the string resource.
				if (TextUtils.isEmpty(item.mac)) {
					macText.setVisibility(View.GONE);
				} else {
					macText.setVisibility(View.VISIBLE);
					macText.setText(macText.getResources().getString(R.string.iclick_remote_manage_text_043a, item.mac));
				}
			}
		}
	}
}
