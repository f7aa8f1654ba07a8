/*
 * Shows and edits the serial-data listen rule for the current device: a list of actions, each
 * pairing an even-length data condition with a device key or scene. Rules load first from the
 * local content provider, and only when none are found is a synchronous gateway query made in
 * loadDataInBackground, whose parsed rule is written locally and handed to onRefreshResult. Adding
 * and editing share one input dialog and the key chooser, whose EventBus result fills the entry
 * held in editingEntry. Saving and deleting use async gateway requests; onComplete reads what
 * onResult put into the response, so the code expects onResult to run first. Server-side deletion
 * is only reached after a device command from sendListenCommand reports success in
 * controllerResultReceiveEvent.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import account.AccountInfo;
import action.PendingDeleteAction;

import app.common.toast.SmartLinkApplication;
import event.ControllerResultEvent;
import app.address.AddressInfo;
import app.address.ColumnNames;
import app.address.DeviceBase;
import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import event.DeviceChangeEvent;
import app.command.CommandFactory;
import app.command.GatewayRequestHelper;
import app.device.command.CommandList;
import app.device.command.DeviceKey;
import app.device.command.QueryParams;
import app.device.command.SceneRecord;
import app.device.command.UartListenRule;
import refresh.RecyclerAdapters;
import account.AccountManager;
import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.PreferenceHelper;
import app.util.RequestHelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.SceneAndDeviceKeyChooseFragment;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoRefreshBaseFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UartListenRuleDetailFragment extends PelriRoRefreshBaseFragment implements View.OnClickListener{

	/**
	 * Created in onCreate; its items are the exact list serialized by saveRules.
	 */
	protected RuleAdapter adapter;
	/**
	 * Rule loaded from the database or server; null before any load finds one and after a
	 * successful delete. saveRules sends its recordId, or -1 when it is null.
	 */
	private UartListenRule currentRule;
	/**
	 * Adapter index of the entry being edited, or -1 when a new entry is being added; reset to -1
	 * after confirm or cancel.
	 */
	private int editPosition = -1;
	/**
	 * Entry under edit, shared by the input dialog listeners and onKeyGet; null outside an edit.
	 */
	private UartListenRule.RuleAction editingEntry;
	private QADKInputDialogFragment valueInputDialog;
	/**
	 * The chooser receives the negation of this flag, so the first launch passes false and every
	 * later launch passes true.
	 */
	private boolean restoreLastState = true;
	/**
	 * Conditions already accepted during setRuleEntries, used to drop duplicate conditions;
	 * cleared at the start of each call.
	 */
	private HashSet<String> seenKeys = new HashSet<String>();
	private Button saveButton, addMenuButton;
	PopupMenu popupMenu;
	/**
	 * Set by confirming an edit or deleting a row, cleared only by a successful save; while false
	 * the save button does nothing.
	 */
	boolean hasChanges = false;
	/**
	 * Created by each sendListenCommand and consumed by the matching command result, which decides
	 * between deleting and only showing a toast.
	 */
	private PendingDeleteAction pendingDeleteAction;

	/**
	 * Deletes the rule on the server by its recordId and, on success, clears the list and
	 * currentRule. Nothing is sent when the adapter is empty.
	 */
	private void deleteRule() {
		if (adapter.getItemCount() > 0) {
			try {
				AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
				JSONObject contactJson = new JSONObject();
				contactJson.put("uid", accountInfo.uid);
				contactJson.put("pwd", accountInfo.pwd);
				contactJson.put("record_id", currentRule.recordId);
				// The progress dialog is dismissed in onComplete on both success and failure.
				showNonCancelableProgress("");
				GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("app.user.uart.listen.rule.delete", contactJson, false), new RequestHelper.RequestCallback() {
					@Override
					public void onComplete(ApiResponse apiResponse) {
						dismissProgressDialog();
						if (apiResponse.isSuccess() ) {
							currentRule = null;
							adapter.clear();
							SmartLinkApplication.current().showToast(R.string.rule_delete_success);
						} else {
							DialogHelper.showError(getContext(), apiResponse.message);
						}
					}

					@Override
					public void onResult(ApiResponse apiResponse) {
						// Removes the local copy of the rule through the content resolver; an
						// exception here is only logged and leaves the response unchanged.
						if (apiResponse.isSuccess( )) {
							try {
								ContentResolver contentResolver = SmartLinkApplication.current().getContentResolver();
								int count = currentRule.delete(contentResolver);
								DebugLog.debugPrint("UartListenRuleDetailFragment", "doDelete() deleted# "+count);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the whole adapter list as one rule for the current device and home, with rule_type 0
	 * as used by the query. With zero items nothing is sent and hasChanges keeps its value.
	 */
	private void saveRules() {
		int itemCount = adapter.getItemCount();

		if (itemCount > 0) {
			try {
				AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
				JSONObject contactJson = new JSONObject();
				contactJson.put("uid", accountInfo.uid);
				contactJson.put("pwd", accountInfo.pwd);
				// A -1 record_id is sent when no rule has been loaded or saved yet.
				if (currentRule != null) {
					contactJson.put("record_id", currentRule.recordId);
				} else {
					contactJson.put("record_id", -1);
				}
				contactJson.put("home_id", currentDevice.homeId);
				contactJson.put("device_mac", currentDevice.mac);
				contactJson.put("rule_type", 0);
				JSONArray jsonArray = new JSONArray();

				for (int i=0; i<itemCount; i++) {
					UartListenRule.RuleAction item = adapter.getItem(i);
					JSONObject jsonObject = item.toJson();
					jsonArray.put(jsonObject);
				}
				// The actions go as a JSON string, not as a nested array.
				contactJson.put("rule", jsonArray.toString());

				showNonCancelableProgress("");
				GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("app.user.uart.listen.rule.add", contactJson, false), new RequestHelper.RequestCallback() {
					@Override
					public void onComplete(ApiResponse apiResponse) {
						dismissProgressDialog();
						if (apiResponse.isSuccess( )) {
							// Adopting the rule onResult parsed means the next save carries its
							// recordId instead of -1.
							currentRule = (UartListenRule) apiResponse.result;
							hasChanges = false;
						} else {
							DialogHelper.showError(getContext(), apiResponse.message);
						}
					}

					@Override
					public void onResult(ApiResponse apiResponse) {
						if (apiResponse.isSuccess( )) {
							try {
								// Parses the returned rule, writes it to the database and stores
								// it for onComplete. If parsing or writing throws, code becomes -1
								// and message the error text, so the response carries the failure.
								UartListenRule ruleObject = DeviceBase.fromJson(UartListenRule.class, apiResponse.data);
								ContentResolver contentResolver = SmartLinkApplication.current().getContentResolver();
								DebugLog.debugPrint("UartListenRuleDetailFragment", "doSave() UartListenRuleObject.saveInDatebase() "+ruleObject.writeToDatabase(contentResolver, null));
								apiResponse.result = ruleObject;
							} catch (Exception e) {
								apiResponse.code = - 1;
								apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
								e.printStackTrace();
							}
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the scene-and-key chooser limited to the current device's mac, with scenes included
	 * and three key parameters requested in bParamList. Its result comes back through onKeyGet.
	 */
	private void openKeyChooser() {
		try {
			Bundle context = new Bundle();
			QueryParams params = new QueryParams();

			params.includeScene = true;

			JSONArray bParamList = new JSONArray();
			bParamList.put(DeviceKey.PARAM_DEVICE);
			bParamList.put(DeviceKey.PARAM_KEY);
			bParamList.put(DeviceKey.PARAM_CODE);

			params.extraJson = new JSONObject();
			params.extraJson.put("bParamList", bParamList);
			params.deviceMac = currentDevice.mac;
			context.putString("extra_choose_params", params.toJson().toString());
			context.putString("Intents:extra_title", getString(R.string.key_choose_title));
			// Example: first call passes !true = false and clears the flag; each later call passes
			// !false = true.
			context.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !restoreLastState);
			SceneAndDeviceKeyChooseFragment.launch(getContext(), context);
			if (restoreLastState) {
				restoreLastState = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a set command built from currentRule to the device and remembers in
	 * pendingDeleteAction what to do once it succeeds. Does nothing when no rule is loaded.
	 */
	private void sendListenCommand(boolean delete) {
		if (currentRule == null) {
			return;
		}
		pendingDeleteAction = new PendingDeleteAction();
		pendingDeleteAction.deleteFromDevice = delete;
		CommandList.Command currentCommand = CommandFactory.buildDeviceIdCommand(currentRule);
		currentCommand.updateFrom(currentDevice);
		currentCommand.sid = currentDevice.id;
		currentCommand.tag = currentDevice.getDisplayName()+":"+currentRule.ruleType;
		currentCommand.isSetCommand = true;
		currentCommand.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
		// Both menu choices use the same command id, so the result handler tells them apart only
		// through pendingDeleteAction.deleteFromDevice.
		currentCommand.commandId = R.id.command_bus_listen_delete;
		currentCommand.paused = true;
		// The progress tip is shown only when sendCommand accepts the command; onCommandFailed and
		// onCommandError dismiss it.
		if (sendCommand(currentDevice, currentCommand)) {
			showProgress(getString(R.string.bus_command_tip));
		}
	}

	/**
	 * Hands the rule JSON and the device JSON to the sync dialog activity, tagged with the id of
	 * where the sync was started.
	 */
	private void startSyncToPelriRo(UartListenRule ruleObject) {
		Bundle resultBundle = new Bundle();
		resultBundle.putString("UartListenRuleObject:extra_json_query", ruleObject.json);
		resultBundle.putString("extra_super_repeater_json_string", currentDevice.json);
		resultBundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.iclick_rule_sync_to_pelriro);
		SyncDataToPelriRoDialogActivity.launch(getContext(), resultBundle);
	}

	/**
	 * The dialog is built once and reused. Its listeners read the fields at confirm time, so
	 * callers must set editingEntry and editPosition before calling this.
	 */
	private void showValueInputDialog() {
		if (valueInputDialog == null) {
			valueInputDialog = new QADKInputDialogFragment();
			valueInputDialog.setCancelOptions(false, true);
			valueInputDialog.setTitle(getString(R.string.bus_serial_data));
			valueInputDialog.setHint(getString(R.string.rule_condition_hint_value));
			valueInputDialog.setNote(getString(R.string.rule_condition_care_value));
			//不允许为空
			valueInputDialog.setAllowEmpty(false);
			valueInputDialog.setConfirmText(getString(android.R.string.ok));
			valueInputDialog.setNeutralText(getString(R.string.operation_chooser_key));
			valueInputDialog.setOnConfirmListener(new QADKInputDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm(String output, boolean checked) {
					// Only even-length input is accepted: "A1B2" (length 4) passes, "A1B" (length
					// 3) shows the odd-length toast.
					if (output.length()%2 == 0) {
						// A null editingEntry shows the empty-value toast and nothing changes.
						if (editingEntry != null) {
							hasChanges = true;
							editingEntry.condition = output;
							valueInputDialog.clearShownFlag();
							// -1 appends a new row; any other value replaces the row at that
							// index.
							if (editPosition != -1) {
								adapter.replaceItem(editPosition, editingEntry);
							} else {
								adapter.add2(editingEntry);
							}
							editingEntry = null;
							editPosition = -1;
						} else {
							SmartLinkApplication.current().showToast(R.string.text_bus_listen_editor_value_empty);
						}
					} else {
						SmartLinkApplication.current().showToast(R.string.text_bus_listen_editor_value_not_odd);
					}
				}
			});
			valueInputDialog.setCallback(new DialogHelper.DialogButtonListener() {
				@Override
				public void onNegative(DialogInterface dialog) {
					super.onNegative(dialog);
					editingEntry = null;
					editPosition = -1;
				}

				@Override
				public void onPositive(DialogInterface dialog) {
				}

				@Override
				public void onNeutral(DialogInterface dialog) {
					// editingEntry stays set while the chooser is open, so the key picked there is
					// written into it by onKeyGet.
					openKeyChooser();
				}
			});
		}
		// Prefills only when editing an existing row with a non-empty condition; new entries start
		// blank.
		if (editPosition != -1 && !TextUtils.isEmpty(editingEntry.condition) ) {
			valueInputDialog.setDefaultText(editingEntry.condition);
		} else {
			valueInputDialog.setDefaultText("");
		}
		valueInputDialog.show2(getChildFragmentManager(), "UartListenRuleDetailFragment"+":"+"uartListenValueInputDialogFragment");
	}
	
	/**
	 * emptyView may be null, in which case nothing is toggled.
	 */
	protected void updateEmptyView() {
		if (emptyView != null) {
			if (adapter.getItemCount() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Uses only the first rule found for this account, the current home and the device mac. When
	 * none is found, currentRule and the list are left as they were.
	 */
	protected void loadRulesFromDatabase() {
		AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
		List<UartListenRule> uartListenRules = UartListenRule.queryRules(getContext().getContentResolver(), accountInfo.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
		if (uartListenRules.size() > 0 ) {
			currentRule = uartListenRules.get(0);
			setRuleEntries(uartListenRules.get(0).getActions());
		}
	}

	/**
	 * Keeps the first entry for each condition and drops later ones. Example: conditions AA, BB,
	 * AA give the two rows AA and BB.
	 */
	protected void setRuleEntries(List<UartListenRule.RuleAction> onEntries) {
		List<UartListenRule.RuleAction> listAdapterItems = new ArrayList<UartListenRule.RuleAction>(100);
		seenKeys.clear();
		for (UartListenRule.RuleAction entry : onEntries) {
			if (seenKeys.contains(entry.condition)) {
				continue;
			}
			seenKeys.add(entry.condition);
			listAdapterItems.add(entry);
		}
		adapter.replaceItems(listAdapterItems);
		updateEmptyView();
	}

	@Override
	protected int getContentLayout() {
		return R.layout.uart_listen_rule_detail_fragment;
	}

	@Override
	protected void onViewsReady() {
		super.onViewsReady();
		//第一次启动告诉用户规则是啥意思
		if (PreferenceHelper.getInstance().getFirstLaunchBoolean("key_UartListenRuleDetailFragment_first_launch", true)) {
			PreferenceHelper.getInstance().putFirstLaunchBoolean("key_UartListenRuleDetailFragment_first_launch", false);
			AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
			builder.showMessage(getString(R.string.rule_help_message), null);
		}
	}

	/**
	 * On success the server rule replaces currentRule and the list. On failure only the progress
	 * dialog is dismissed and the list stays as it was.
	 */
	@Override
	protected void onRefreshResult(Object data) {
		super.onRefreshResult(data);
		dismissProgressDialog();
		if (data instanceof ApiResponse) {
			ApiResponse apiResponse = (ApiResponse) data;
			if (apiResponse.isSuccess()) {
				currentRule = (UartListenRule) apiResponse.result;
				List<UartListenRule.RuleAction> actions = currentRule.getActions();
				setRuleEntries(actions);
			}
		}
	}

	@Override
	protected Object loadDataInBackground() {
		try {
			AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
			JSONObject deviceActionJson = new JSONObject();
			deviceActionJson.put("uid", accountInfo.uid);
			deviceActionJson.put("pwd", accountInfo.pwd);
			deviceActionJson.put("device_mac", currentDevice.mac);
			deviceActionJson.put("rule_type", 0);
			showNonCancelableProgress("");
			ApiResponse apiResponse = GatewayRequestHelper.requestSync(false, GatewayRequestHelper.buildRequestChecked("app.user.uart.listen.rule.query", deviceActionJson, false));
			if (apiResponse.isSuccess()) {
				try {
					UartListenRule ruleObject = DeviceBase.fromJson(UartListenRule.class, apiResponse.data);
					ContentValues values = new ContentValues();
					// These values go to writeToDatabase together with the rule, placing the
					// account uid in the column at index 10 of ColumnNames.COLUMNS.
					values.put(ColumnNames.COLUMNS[10], accountInfo.uid);
					ContentResolver contentResolver = SmartLinkApplication.current().getContentResolver();
					DebugLog.debugPrint("UartListenRuleDetailFragment", "refreshInBackground() UartListenRuleObject.saveInDatebase() "+ruleObject.writeToDatabase(contentResolver, values));
					apiResponse.result = ruleObject;
				} catch (Exception e) {
					apiResponse.code = -1;
					apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
					e.printStackTrace();
				}
			}
			return apiResponse;
		} catch (JSONException e) {
			e.printStackTrace();
			ApiResponse apiResponse = new ApiResponse();
			apiResponse.code = -1;
			apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
			return apiResponse;
		}
	}

	@Override
	protected void setupRecyclerView(View rootView, QADKRecyclerView qadkRecyclerView) {
		super.setupRecyclerView(rootView, qadkRecyclerView);
		qadkRecyclerView.initLinearLayout(1, -1, 1, Color.parseColor("#4e4e4e"));
		qadkRecyclerView.setAdapter(adapter);
		RecyclerAdapters.attachRefreshLayout(qadkRecyclerView, swipeRefreshLayout);
		if (AddressInfo.current == null) {
			swipeRefreshLayout.setEnabled(false);
		}
		// Local rules are loaded first; a server refresh runs only if the database gave no
		// entries.
		loadRulesFromDatabase();

		saveButton = (Button) rootView.findViewById(R.id.save_rules);
		saveButton.setOnClickListener(this);

		addMenuButton = (Button) rootView.findViewById(R.id.add_condition);
		addMenuButton.setOnClickListener(this);
		rootView.findViewById(R.id.sync_to_pelriro).setOnClickListener(this);
		rootView.findViewById(R.id.add_condition).setOnClickListener(this);
		rootView.findViewById(R.id.btn_help).setOnClickListener(this);
		rootView.findViewById(R.id.button_import).setOnClickListener(this);
		rootView.findViewById(R.id.button_export).setOnClickListener(this);
		if (adapter.getItemCount() == 0) {
			refresh();
		}
	}

	@Override
	public void controllerResultReceiveEvent(ControllerResultEvent event) {
		DebugLog.debugPrint("UartListenRuleDetailFragment", "controllerResultReceiveEvent "+event.command.tag);
		if (isAdded()) {
			CommandList.Command command = event.command;
			if (command.iconResId == R.id.command_type_ir_or_rf433_to_gateway && command.isSetCommand && command.retryDelay == -1 &&
					event.response instanceof DeviceRegistry) {
				DeviceRegistry monitoredStatus = (DeviceRegistry) event.response;
				if (monitoredStatus.rawBytes != null && monitoredStatus.rawBytes.length > 0) {
					byte returnCinfirm = monitoredStatus.rawBytes[0];
					//返回首字节为1或6时视为删除命令已完成
					if ((returnCinfirm == 1 || returnCinfirm == 6)
							&& command.commandId == R.id.command_bus_listen_delete) {
						DebugLog.debugPrint("UartListenRuleDetailFragment", "controllerResultReceiveEvent command_bus_listen_delete success");
						dismissProgressDialog();
						// Without a pending action the progress is still dismissed but nothing
						// else happens.
						if (pendingDeleteAction != null) {
							if (pendingDeleteAction.deleteFromDevice) {
								deleteRule();
							} else {
								SmartLinkApplication.current().showToast(R.string.bus_command_paused);
							}
							pendingDeleteAction = null;
						}
						return;
					}
				}
			}
		}
		super.controllerResultReceiveEvent(event);
	}

	@Override
	public void onCommandFailed(CommandList.Command command, DeviceState monitoredStatus) {
		dismissProgressDialog();
		super.onCommandFailed(command, monitoredStatus);
	}

	@Override
	public void onCommandError(CommandList.Command command, DeviceState monitoredStatus) {
		dismissProgressDialog();
		super.onCommandError(command, monitoredStatus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.save_rules:
				if (hasChanges) {
					saveRules();
				}
				break;
			case R.id.sync_to_pelriro:
				if (currentRule != null) {
					startSyncToPelriRo(currentRule);
				}
				break;
			case R.id.add_condition:
				// The popup is built once; its item ids are the string resource ids, with stop in
				// group 0 listed before start in group 1.
				if (popupMenu == null) {
					popupMenu = new PopupMenu(getContext(), v);
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.string.uart_listen_start:
									sendListenCommand(true);
									break;
								case R.string.uart_listen_stop:
									sendListenCommand(false);
									break;
								default:
									break;
							}
							return false;
						}
					});

					popupMenu.getMenu().add(0, R.string.uart_listen_stop, 0, R.string.uart_listen_stop);
					popupMenu.getMenu().add(1, R.string.uart_listen_start, 1, R.string.uart_listen_start);
				}
				popupMenu.show();
				break;
			case R.id.btn_help:
				AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
				builder.showMessage(getString(R.string.rule_help_message), null);
				break;
			case R.id.delete_condition:
				final RuleViewHolder ruleViewHolder = (RuleViewHolder) v.getTag();
				// The position is taken when the dialog opens and removed on confirm.
				final int position = ruleViewHolder.getAdapterPosition();
				DialogHelper.showConfirm(getActivity(), getString(R.string.option_delete), new DialogHelper.DialogCallback() {
					@Override
					public void onPositive(DialogInterface dialog) {
						super.onPositive(dialog);
						adapter.removeItem(position);
						hasChanges = true;
					}
				});
				break;
			case R.id.edit_condition:
				final RuleViewHolder editedHolder = (RuleViewHolder) v.getTag();
				editPosition = editedHolder.getAdapterPosition();
				// editingEntry is the same object the adapter holds, so values filled in by
				// onKeyGet apply to the listed row directly; confirm then replaces it at the same
				// index.
				editingEntry = editedHolder.boundEntry;
				showValueInputDialog();
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The adapter must exist before setupRecyclerView attaches it and loads rows into it.
		adapter = new RuleAdapter(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem item = menu.add(0, R.id.menu_item_add, 0, R.string.menu_rule_add);
		item.setIcon(R.drawable.jalrolor_add_button_image);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onKeyGet(DeviceChangeEvent event) {
		if (event.eventId == R.id.model_choose_iclick_device_key) {
			DebugLog.debugPrint("UartListenRuleDetailFragment", "onKeyGet model_choose_iclick_device_key");
			List<DeviceKey> keys = null;
			if (event.data instanceof List<?>) {
				keys = (List<DeviceKey>) event.data;
			} else if (event.data instanceof DeviceKey) {
				keys = new ArrayList<DeviceKey>(1);
				keys.add((DeviceKey) event.data);
			}

			if (keys != null && keys.size() == 1) {
				for (DeviceKey key : keys ) {
					editingEntry.deviceName = key.device.getDisplayName();
					editingEntry.actionName = key.name;
					editingEntry.deviceId = key.device.id;
					editingEntry.actionType = 0;
					editingEntry.code = CommandFactory.buildOneKeyData(key.values.get(0));
				}
			}
		} else if (event.eventId == R.id.model_choose_iclick_scene_key) {
			DebugLog.debugPrint("UartListenRuleDetailFragment", "onKeyGet model_choose_iclick_scene_key model_tap_iclick_scene_key");
			SceneRecord sceneRecord = (SceneRecord) event.data;
			if (!TextUtils.isEmpty(sceneRecord.label)) {
				// Example: a label "Home" gives "Home--" followed by the scene string.
				editingEntry.deviceName = sceneRecord.label+"--"+getString(R.string.scene);
			} else {
				editingEntry.deviceName = getString(R.string.scene);
			}
			editingEntry.actionName = sceneRecord.sceneName;
			editingEntry.deviceId = -1;
			editingEntry.actionType = 1;
			editingEntry.code = String.valueOf(sceneRecord.getDeviceId());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts a fresh entry with editPosition -1, so confirming appends it.
		if (item.getItemId() == R.id.menu_item_add) {
			editPosition = -1;
			editingEntry = new UartListenRule.RuleAction();
			showValueInputDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		// Paired with onStop, so the center service is bound only while the fragment is started.
		super.onStart();
		bindCenterServiceIfSignedIn();
	}

	@Override
	public void onStop() {
		super.onStop();
		unbindCenterServiceIfSignedIn();
	}

	/**
	 * Uses the inflater of the activity passed in onCreate; rows are bound by RuleViewHolder.
	 */
	public class RuleAdapter extends RecyclerBaseAdapter<UartListenRule.RuleAction> {
		LayoutInflater inflater;

		public RuleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return new RuleViewHolder(inflater.inflate(R.layout.uart_listen_rule_item_detail_fragment, viewGroup, false));
		}
	}

	/**
	 * Keeps the bound entry so onClick can reach both the entry and its adapter position through
	 * the icon's tag.
	 */
	public class RuleViewHolder extends QADKRecyclerView.BaseViewHolder<UartListenRule.RuleAction> {
		private UartListenRule.RuleAction boundEntry;
		public TextView titleText, subtitleText;
		public ImageView deleteView, editView;
		public View divider;

		public RuleViewHolder(View view) {
			super(view);
			this.titleText = (TextView) view.findViewById(android.R.id.text1);
			this.subtitleText = (TextView) view.findViewById(android.R.id.text2);
			this.deleteView = (ImageView) view.findViewById(R.id.delete_condition);
			this.editView = (ImageView) view.findViewById(R.id.edit_condition);
			this.divider = view.findViewById(R.id.divider_line);
		}

		@Override
		public void bindData(UartListenRule.RuleAction item) {
			// The title shows the raw condition, the subtitle the entry's own text form.
			super.bindData(item);
			boundEntry = item;
			titleText.setText(item.condition);
			subtitleText.setText(item.toString());
			deleteView.setTag(this);
			editView.setTag(this);
			deleteView.setOnClickListener(UartListenRuleDetailFragment.this);
			editView.setOnClickListener(UartListenRuleDetailFragment.this);
		}
	}
}
