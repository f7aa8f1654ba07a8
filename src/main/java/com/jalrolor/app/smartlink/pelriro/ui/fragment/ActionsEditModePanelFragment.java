/*
 * Lets a user add and edit rule actions and conditions from a bottom-sheet panel, then hands each
 * finished item to the subclass through saveActionItem or saveConditionItem. A click or
 * startActionEdit/startConditionEdit stores one pending item and opens a chooser, dialog or
 * code-study session for its type. Chooser results arrive on the main thread as DeviceChangeEvent
 * in onKeyGet. Dialog validators and listeners and saveStudyCode handle the other paths. Each
 * handler fills in a clone of the pending item, or the item itself, and clears the pending field
 * so a late or repeated result is not applied twice.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.ByteUtils;

import app.util.DebugLog;

import app.device.command.RalviMex;
import app.device.command.Attribute;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.QueryParams;
import app.device.command.SceneRecord;

import app.common.toast.SmartLinkApplication;

import app.command.CommandFactory;

import app.pelriro.PelriRoHelper;

import dialog.AlertDialogBuilder;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event.StringPair;

import dialog.DialogHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.SceneAndDeviceKeyChooseFragment;
import com.jalrolor.app.smartlink.superbridge.uart.UARTKeyEditDialogFragment;
import com.jalrolor.app.smartlink.superbridge.uart.AbstractUARTDeviceKeyObjectHelper;
import com.jalrolor.app.smartlink.superbridge.uart.UARTKeyHelperFactory;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenTimeConditionEditFragment;
import com.jalrolor.app.smartlink.ui.fragment.SemaphoreConfigDialogFragment;
import com.jalrolor.app.smartlink.ui.fragment.TimeDelayChooseDialogFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.alnorix.core.view.CheckedTextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActionsEditModePanelFragment extends StudyCodeModePanelFragment {

	/**
	 * Shared key that showKeyStatePanel reuses for every study session; its name and keyType are
	 * reset on each call.
	 */
	DeviceKey chooseKeyState = new DeviceKey();

	/**
	 * A lazily built single-value hex key. Raw hex input is placed into it so
	 * CommandFactory can wrap it as key data.
	 */
	private DeviceKey actionKeyTemplate;
	/**
	 * Built on first use and then reused; only its default text changes between shows.
	 */
	private QADKInputDialogFragment uartListenValueDialog;
	/**
	 * On/off chooser, created once by showOnOffChooser and shown again on later calls.
	 */
	private AlertDialog actionChooserDialog;
	private QADKInputDialogFragment uartActionInputDialog;
	/**
	 * Created once by showTestAndRenameDialog; each later call only changes its target and default
	 * text.
	 */
	TestAndRenameDialogFragment testAndRenameDialog;

	protected View actionPanelContent;

	private BottomSheetBehavior bottomSheetBehavior;
	/**
	 * Condition waiting for a chooser, dialog or study result; startActionEdit clears it so only
	 * one kind of item is pending at a time.
	 */
	private RalviMex.RalviMexCondition pendingConditionItem;
	/**
	 * Action waiting for a result; startConditionEdit clears it, and each handler sets it to null
	 * once the result has been applied.
	 */
	private RalviMex.RalviMexAction pendingActionItem;

	protected View bottomSheetView;
	/**
	 * Becomes false after the first chooser launch, so later launches ask the chooser to restore
	 * its last state.
	 */
	protected boolean isFirstChooserLaunch = true;
	/**
	 * Filled lazily by getDeviceModel and read directly by the chooser launches for mac and
	 * bxkLabel.
	 */
	private DeviceControllerObject cachedDeviceModel;

	/**
	 * Key editor, key state and helper for the 2.4G UART path, each created on first use in
	 * showUart24GKeyEditDialog.
	 */
	private UARTKeyEditDialogFragment uart24GKeyEditDialog;
	private DeviceKey uart24GKeyState;
	private AbstractUARTDeviceKeyObjectHelper uart24GHelper;

	/**
	 * Optional view; every use checks it for null, so layouts without it still work.
	 */
	private View emptyHintView;
	/**
	 * Checked view that showKeyStatePanel tags with chooseKeyState and passes to requestStudyCode.
	 */
	private CheckedTextView stateCheckedView;

	/**
	 * Starts the lazily created helpers and key states as null so the show methods build them on
	 * first use.
	 */
	public ActionsEditModePanelFragment() {
		cachedDeviceModel = null;
		uartKeyHelper = null;
		testCodeKeyState = null;
		uart24GHelper = null;
		uart24GKeyState = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for onKeyGet events for the whole fragment lifetime; onDestroy unregisters to
		// match.
		EventBus.getDefault().register(this);
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called at most once per instance through getDeviceModel, which caches the result.
	 */
	protected abstract DeviceControllerObject createDeviceModel();

	/**
	 * Receives each finished action; every action path in this class ends here.
	 */
	protected abstract boolean saveActionItem(RalviMex.RalviMexAction action);

	/**
	 * Receives each finished condition from onKeyGet, the UART listen validator, saveStudyCode or
	 * the rename validator.
	 */
	protected abstract boolean saveConditionItem(RalviMex.RalviMexCondition condition);

	/**
	 * Dispatches on eventId; each branch only acts when the matching pending item is set, so
	 * results with nothing pending are dropped.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onKeyGet(final DeviceChangeEvent event) {
		if (event.eventId == R.id.model_choose_time) {
			Attribute attribute = (Attribute) event.data;
			if (pendingActionItem != null) {
				// Working on a clone and clearing the pending field first means a second event for
				// the same pick finds nothing pending and is ignored.
				RalviMex.RalviMexAction action = pendingActionItem.clone();
				pendingActionItem = null;
				action.deviceName = attribute.label;
				// The chosen delay in attribute.flag is divided by 500, then written as the hex of
				// a short with no separator; a flag of 3000 becomes 6 before that conversion.
				action.code = ByteUtils.bytesToHex(ByteUtils.shortToBytes(attribute.flag / 500), "");
				DebugLog.debugPrint("ActionsEditModePanelFragment", "onKeyGet onTimeAddEvent model_choose_time "+action.code);

				saveActionItem(action);
			}

		} else if (event.eventId == R.id.model_choose_iclick_device_key) {
		    DebugLog.debugPrint("ActionsEditModePanelFragment", "onKeyGet model_choose_iclick_device_key");
			List<DeviceKey> deviceKeys = null;
			// The chooser may send a list or a single key; a single key is wrapped so both cases
			// read element 0.
			if (event.data instanceof List) {
				deviceKeys =(List<DeviceKey>) event.data;
			} else if (event.data instanceof DeviceKey) {
				deviceKeys = new ArrayList<DeviceKey>(1);
				deviceKeys.add((DeviceKey) event.data);
			}
			// Empty or unrecognised data returns here, before either pending item is cleared, so
			// the user can pick again.
			if (deviceKeys == null || deviceKeys.size() < 1) {
				return;
			}
			if (pendingActionItem != null) {
				RalviMex.RalviMexAction action = pendingActionItem.clone();
				pendingActionItem = null;
				DeviceKey targetDeviceKey = deviceKeys.get(0);
				// Display fields are blanked first so nothing from the template action survives if
				// a field is not set again below.
				action.deviceIcon = "";
				action.deviceName = "";
				action.index = -1;
				action.actionName = "";
				action.code = "";
				// An action of type 2 gets the fixed exist_and_action label in place of the key's
				// own name.
				if (action.type == 2) {
					action.deviceId = targetDeviceKey.device.id;
					action.code = encodeKeyCode(targetDeviceKey);
					action.deviceName = targetDeviceKey.device.getDisplayName();
					action.deviceIcon = targetDeviceKey.device.deviceIcon;
					action.actionName = getString(R.string.exist_and_action);
				} else {
					action.actionName = targetDeviceKey.name;
					action.deviceName = targetDeviceKey.device.getDisplayName();
					action.deviceIcon = targetDeviceKey.device.deviceIcon;
					action.deviceId = targetDeviceKey.device.id;
					action.code = encodeKeyCode(targetDeviceKey);
				}
				saveActionItem(action);
			} else if (pendingConditionItem != null) {
				DeviceKey targetDeviceKey = deviceKeys.get(0);
				RalviMex.RalviMexCondition condition = pendingConditionItem.clone();
				pendingConditionItem = null;
				// Only status keys can become conditions; other keys are logged and dropped, and
				// the pending condition is already cleared.
				if (targetDeviceKey.isStatusKey()) {
					DeviceControllerObject deviceController = targetDeviceKey.device;

					// Type 3 keeps a blank icon and also stores the parsed device type in
					// conditionValue; other types take the device icon.
					if (condition.conditionType == 3) {
						condition.deviceName = deviceController.getDisplayName();
						condition.deviceIcon = "";
						condition.deviceId = deviceController.id;
						condition.conditionName = targetDeviceKey.name;
						condition.code = targetDeviceKey.values.get(0).value;
						condition.conditionValue = RalviMex.RalviMexCondition.parseDeviceType(targetDeviceKey);
					} else {
						condition.deviceName = deviceController.getDisplayName();
						condition.deviceIcon = deviceController.deviceIcon;
						condition.deviceId = deviceController.id;
						condition.conditionName = targetDeviceKey.name;
						condition.code = targetDeviceKey.values.get(0).value;
					}
					DebugLog.logError("ActionsEditModePanelFragment", "onKeyGet model_choose_iclick_device_key waitRalviMexConditionItemObject value="+targetDeviceKey.values.get(0).value);
					saveConditionItem(condition);
				} else {
					DebugLog.logError("ActionsEditModePanelFragment", "onKeyGet model_choose_iclick_device_key \u4e0d\u652f\u6301\u7684b\u7801");
				}
			}
		} else if (event.eventId == R.id.auto_rule_choose_condition) {
			DebugLog.debugPrint("ActionsEditModePanelFragment", "onKeyGet auto_rule_choose_condition");
			if (pendingConditionItem != null) {
				RalviMex.RalviMexCondition condition = pendingConditionItem.clone();
				pendingConditionItem = null;
				// Only time conditions (type 0) are handled here; any other type has its pending
				// condition cleared without a save.
				if (condition.conditionType == 0) {
					Bundle result = (Bundle) event.data;
					String conditionName = getResources().getString(R.string.time_piece);
					condition.time = result.getString("IfThen:extra_time", "");
					// A flag of 0 leaves the plain time label, 1 adds the repeat-once text, and
					// larger values list the weekdays whose bits are set.
					int flag = result.getInt("IfThen:extra_flag", 0);
					condition.conditionValue = flag;
					if (flag == 1) {
						conditionName = conditionName + "(" + getResources().getString(R.string.time_repeat_once) + ")";
					} else if (flag > 1) {
						String[] weekDays = getActivity().getResources().getStringArray(R.array.week_days);
						StringBuilder builder = new StringBuilder();
						//第1到第7位对应数组中的每一项
						for (int i = 0; i < 7; i++) {
							if (ByteUtils.extractBit(condition.conditionValue, i + 1) == 1) {
								builder.append(weekDays[i]);
								builder.append(" ");
							}
						}
						// Each matching day is followed by a space, so the label ends as the day
						// names, a trailing space and the closing parenthesis.
						conditionName = conditionName + "(" + builder.toString() + ")";
					}
					condition.conditionName = conditionName;
					saveConditionItem(condition);
				}
			}
		} else if (event.eventId == R.id.model_choose_iclick_scene_key) {
		    DebugLog.debugPrint("ActionsEditModePanelFragment", "onKeyGet model_choose_iclick_scene_key model_tap_iclick_scene_key");
			SceneRecord sceneRecord = (SceneRecord) event.data;

			if (pendingActionItem != null) {
				RalviMex.RalviMexAction action = pendingActionItem.clone();
				pendingActionItem = null;
				action.actionName = sceneRecord.sceneName;
				// The scene is stored by its device id in decimal, so an id of 42 becomes the code
				// "42".
				action.code = String.valueOf(sceneRecord.getDeviceId());
				if (!TextUtils.isEmpty(sceneRecord.label)) {
					action.deviceName = sceneRecord.label + "--" + getString(R.string.string_scene);
				} else {
					action.deviceName = getString(R.string.string_scene);
				}
				saveActionItem(action);
			}
		} else if (event.eventId == R.id.model_choose_semaphore) {
			if (event.data instanceof StringPair) {
				StringPair stringPair = (StringPair) event.data;
				if (pendingActionItem != null) {
					RalviMex.RalviMexAction action = pendingActionItem.clone();
					pendingActionItem = null;
					// Code and name join the pair differently; a pair ("A", "3") gives code "A3"
					// and name "A:3".
					action.code = stringPair.first + stringPair.second;
					action.deviceName = stringPair.first +":" + stringPair.second;
					saveActionItem(action);
				}
			}
		} else if (event.eventId == R.id.model_choose_iclick_multi_checked_keys) {
		    DebugLog.debugPrint("ActionsEditModePanelFragment", "onKeyGet model_choose_iclick_multi_checked_keys");
			// Every selected key or scene is saved as its own action, each cloned from the same
			// pending template.
			if (event.data instanceof List) {
				List<Object> deviceKeys =(List<Object>) event.data;

				for (Object k : deviceKeys) {
					if (k instanceof DeviceKey) {
						DeviceKey key = (DeviceKey) k;
						// Each iteration reads pendingActionItem, which is cleared only after the
						// whole loop has run.
						RalviMex.RalviMexAction action = pendingActionItem.clone();
						action.deviceIcon = "";
						action.deviceName = "";
						action.index = -1;
						action.code = "";


						action.actionName = key.name;
						action.deviceName = key.device.getDisplayName();
						action.deviceIcon = key.device.deviceIcon;
						action.deviceId = key.device.id;
						action.code = encodeKeyCode(key);
						saveActionItem(action);
					} else if (k instanceof SceneRecord) {
						SceneRecord sceneRecord = (SceneRecord) k;
						DeviceKey key = CommandFactory.buildScene2iCLICKKeyObject2(sceneRecord);
						key.name = getString(R.string.action_bar_title_scene_choose)+" "+key.name;
						RalviMex.RalviMexAction action = pendingActionItem.clone();
						action.actionName = sceneRecord.sceneName;
						action.code = String.valueOf(sceneRecord.getDeviceId());
						if (!TextUtils.isEmpty(sceneRecord.label)) {
							action.deviceName = sceneRecord.label + "--" + getString(R.string.string_scene);
						} else {
							action.deviceName = getString(R.string.string_scene);
						}
						saveActionItem(action);
					}
				}
				// Cleared once at the end so every element above could clone the same template.
				pendingActionItem = null;
			}

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Caches the device model before any start method runs, because those methods read
		// cachedDeviceModel fields directly.
		cachedDeviceModel = getDeviceModel();
		ensureActionKeyTemplate();

		bottomSheetView = view.findViewById(R.id.bottom_sheet);

		try {
			// BottomSheetBehavior.from throws IllegalArgumentException when the view has no
			// bottom-sheet behavior in a CoordinatorLayout; the null check below then falls back
			// to plain visibility.
			bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (bottomSheetBehavior != null) {
			// With a behavior, the sheet is hidden through its state while the view itself stays
			// visible so the behavior can slide it in later.
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
			bottomSheetView.setVisibility(View.VISIBLE);
		} else {
			bottomSheetView.setVisibility(View.GONE);
		}
		// The sheet and each of its action buttons route to onClick in this class.
		bottomSheetView.setOnClickListener(this);
		bottomSheetView.findViewById(R.id.action_delay).setOnClickListener(this);
		bottomSheetView.findViewById(R.id.action_device).setOnClickListener(this);
		bottomSheetView.findViewById(R.id.action_io).setOnClickListener(this);
		bottomSheetView.findViewById(R.id.action_and).setOnClickListener(this);
		bottomSheetView.findViewById(R.id.action_ext).setOnClickListener(this);
		bottomSheetView.findViewById(R.id.action_off).setOnClickListener(this);
		bottomSheetView.findViewById(R.id.action_wireless_semaphore).setOnClickListener(this);
		bottomSheetView.findViewById(R.id.action_uart).setOnClickListener(this);

		emptyHintView = view.findViewById(R.id.empty_hint_view);
		if (emptyHintView !=null) {
			emptyHintView.setVisibility(View.GONE);
		}
		// Must be set before showKeyStatePanel runs, since that method tags and studies this view
		// without a null check.
		stateCheckedView = view.findViewById(R.id.id_checkedtextview);
	}

	/**
	 * Builds one hex code value on first call; later calls keep the same object, so callers
	 * overwrite values.get(0).value each time.
	 */
	protected void ensureActionKeyTemplate() {
		if (actionKeyTemplate == null) {
			actionKeyTemplate = new DeviceKey();
			actionKeyTemplate.values = new ArrayList<DeviceKey.KeyValue>(1);
			DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
			keyValue.category = DeviceKey.CATEGORY_CODE;
			keyValue.type = DeviceKey.VALUE_TYPE_HEX;
			actionKeyTemplate.values.add(keyValue);
		}
	}
	/**
	 * Stores the item as the pending action, clears any pending condition, then opens the chooser
	 * or dialog for its type; types not listed below do nothing.
	 */
	protected void startActionEdit(RalviMex.RalviMexAction item) {
		pendingActionItem = item;
		pendingConditionItem = null;
		int actionType = item.type;
		if (actionType == 1) {
			try {
				Bundle bundle = new Bundle();
				QueryParams params1 = new QueryParams();
				// The later assignments win: includeScene ends true and includeDevice false, so
				// this chooser offers scenes, scoped to the device mac and room.
				params1.includeScene = false;
				params1.from = R.id.auto_rule_choose_action;
				params1.includeDevice = false;
				params1.includeScene = true;
				params1.deviceMac = cachedDeviceModel.mac;
				params1.room = cachedDeviceModel.bxkLabel;
				bundle.putString("extra_choose_params", params1.toJson().toString());
				bundle.putString("Intents:extra_title", getString(R.string.action_bar_title_linked_iclick_device_choose));
				// False on the first launch and true afterwards, so the chooser starts fresh only
				// the first time.
				bundle.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !isFirstChooserLaunch);
				SceneAndDeviceKeyChooseFragment.launch(getContext(), bundle);
				if (isFirstChooserLaunch) {
					isFirstChooserLaunch = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (actionType == 2) {
			try {
				Bundle bundle = new Bundle();
				QueryParams params1 = new QueryParams();

				params1.from = R.id.auto_rule_choose_action;
				params1.includeDevice = true;
				params1.includeScene = false;
				params1.includeDevicePowerHelp = false;
				// The chooser is limited to keys whose parameter is PARAM_AND_REMOTE or
				// PARAM_AND_LOCAL.
				JSONArray params = new JSONArray();
				params.put(DeviceKey.PARAM_AND_REMOTE);
				params.put(DeviceKey.PARAM_AND_LOCAL);
				params1.extraJson = new JSONObject();
				params1.extraJson.put("bParamList", params);
				params1.room = cachedDeviceModel.bxkLabel;
				bundle.putString("extra_choose_params", params1.toJson().toString());
				bundle.putString("Intents:extra_title", getString(R.string.action_bar_title_iclick_device_choose));
				bundle.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !isFirstChooserLaunch);
				SceneAndDeviceKeyChooseFragment.launch(getContext(), bundle);
				if (isFirstChooserLaunch) {
					isFirstChooserLaunch = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (actionType == 5) {
			// item.code is read as hex for the current value (the default "0001" gives 1), with a
			// step of 500 and a range of 0 to 180000.
			TimeDelayChooseDialogFragment.newInstanceWithRange(new Bundle(), 500, Integer.valueOf(item.code, 16), 0, 180000).show2(getFragmentManager(), "ActionsEditModePanelFragment_timeDelayChooseDialogFragment");
		} else if (actionType == 6) {
            DebugLog.debugPrint("ActionsEditModePanelFragment", "startActionEdit e_semaphore");
			Bundle bundle = new Bundle();
			// The current code is passed so the semaphore dialog can pre-fill it.
			bundle.putString("SemaphoreConfigDialogFragment:extra_value", item.code);
			SemaphoreConfigDialogFragment semaphoreConfigDialogFragment = new SemaphoreConfigDialogFragment();
			semaphoreConfigDialogFragment.setArguments(bundle);
			semaphoreConfigDialogFragment.show2(getFragmentManager(), "ActionsEditModePanelFragment_semaphoreConfigDialogFragment");
		} else if (actionType == 7) {
            DebugLog.debugPrint("ActionsEditModePanelFragment", "startActionEdit e_uart");
			showUart24GActionInput(item);
        } else if(actionType == 0) {
            startDefaultActionEdit(item);
		} else if (actionType == 4) {
			showOnOffChooser();
		}

	}
	
	/**
	 * 开，关选择面板
	 */
	private void showOnOffChooser() {
		// The listener is attached once but reads pendingActionItem at click time, so it always
		// fills whichever action is pending then.
		if (actionChooserDialog == null) {
			actionChooserDialog = new AlertDialog.Builder(getContext())
			.setItems(R.array.on_off_actions, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// Item 0 saves code "01" and item 1 saves "00"; the pending item is edited
						// in place rather than cloned.
						pendingActionItem.actionName = getString(R.string.static_on);
						pendingActionItem.code = "01";
					} else if (which == 1) {
						pendingActionItem.actionName = getString(R.string.static_off);
						pendingActionItem.code = "00";
					}
					saveActionItem(pendingActionItem);
					pendingActionItem = null;
				}
			}).create();
		}
		actionChooserDialog.show();
	}
	

	/**
	 * Lets the user either type or edit a UART key or study one from the device.
	 */
	protected void showUartActionChooser(final RalviMex.RalviMexAction item) {
		new AlertDialogBuilder(getContext())
		.setTitle(R.string.title_dialog_action_uart)
		.setItems(R.array.uart_actions, (dialog, which) -> handleUartActionChoice(item, dialog, which))
		.setNegativeButton(android.R.string.cancel, null)
		.show();
	}

	private void handleUartActionChoice(RalviMex.RalviMexAction item, DialogInterface dialog, int which) {
		// Item 1 starts a UART study marked -3, which saveStudyCode turns into an action; item 0
		// opens the UART key editor.
		if (which == 1) {
            showKeyStatePanel(DeviceKey.PARAM_UART, -3);
		} else if (which == 0) {
			showUartKeyEditDialog(item);
		}
	}

	/**
	 * Same choice as handleUartActionChoice, except item 0 opens the 2.4G key editor.
	 */
	private void handleUart24GActionChoice(RalviMex.RalviMexAction item, DialogInterface dialog, int which) {
		if (which == 1) {
			showKeyStatePanel(DeviceKey.PARAM_UART, -3);
		} else if (which == 0) {
			showUart24GKeyEditDialog(item);
		}
	}
	
	/**
	 * Returns false here; while it does, showUart24GActionInput shows the plain hex input and
	 * startDefaultActionEdit always opens the device chooser.
	 */
	public boolean isTestCodeSupported(DeviceControllerObject deviceModel) {
		return false;
	}

	/**
	 * Stores the condition as pending, clears any pending action, and opens the editor for its
	 * type; types outside 0 to 3 do nothing.
	 */
	protected void startConditionEdit(final RalviMex.RalviMexCondition item) {
		pendingActionItem = null;
		pendingConditionItem = item;
		int conditionType = item.conditionType;
		if (conditionType == 1) {
			try {
				Bundle bundle = new Bundle();
				QueryParams params1 = new QueryParams();
				// Restricts the chooser to status keys; onKeyGet rejects any non-status key that
				// still comes back.
				params1.bParam = DeviceKey.PARAM_STATUS;
				params1.from = R.id.auto_rule_choose_action;
				params1.includeDevice = true;
				params1.includeScene = false;
				params1.extraJson = new JSONObject();
				try {
					params1.extraJson.put("identifier", "RalviMexConditionItemObject");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				params1.room = cachedDeviceModel.bxkLabel;
				bundle.putString("extra_choose_params", params1.toJson().toString());
				bundle.putString("Intents:extra_title", getString(R.string.action_bar_title_iclick_device_choose));
				bundle.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !isFirstChooserLaunch);
				SceneAndDeviceKeyChooseFragment.launch(getContext(), bundle);
				if (isFirstChooserLaunch) {
					isFirstChooserLaunch = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (conditionType == 0) {
			// Copies the fragment's own arguments into the launch bundle and adds the title and
			// class to host.
			Bundle bundle = new Bundle(getArguments());
			bundle.putString("Intents:extra_title", getString(R.string.time_piece));
			// The saved time and flag are passed only for an existing condition whose time is set.
			if (!TextUtils.isEmpty(item.time)) {
				bundle.putString("IfThen:extra_time", item.time);
                bundle.putInt("IfThen:extra_flag", item.conditionValue);
			}
			bundle.putString("extra_className", PelriRoIfThenTimeConditionEditFragment.class.getName());
			FragmentHostActivity.launch(getContext(), bundle);
		} else if (conditionType == 2) {
			showUartListenValueInput(item);
        } else if (conditionType == 3) {
            showConditionChooserDialog(item);
        }

	}
	
	/**
	 * 选择某个条件
	 * @param item
	 */
	private void showConditionChooserDialog(final RalviMex.RalviMexCondition item) {
		 new AlertDialogBuilder(getContext())
		.setTitle(R.string.please_choose_linked_action)
		.setItems(R.array.static_alarm_data, (dialog, which) -> handleConditionChoice(dialog, which))
		.setNegativeButton(android.R.string.cancel, null)
		.show();
	}

	/**
	 * Item 1 studies an alarm code marked -4, but only when studyManager is ready; item 0 opens a
	 * chooser limited to PARAM_ALARM keys.
	 */
	private void handleConditionChoice(DialogInterface dialog, int which) {
		if (which == 1) {
			if (studyManager.isReady()) {
				showKeyStatePanel(DeviceKey.PARAM_ALARM, -4);
			}
		} else if (which == 0) {
			try {
				Bundle bundle = new Bundle();
				QueryParams params1 = new QueryParams();
				params1.from = R.id.auto_rule_choose_action;
				params1.includeDevice = true;
				params1.includeScene = false;
				params1.includeDevicePowerHelp = false;
				JSONArray params = new JSONArray();
				params.put(DeviceKey.PARAM_ALARM);
				params1.extraJson = new JSONObject();
				params1.extraJson.put("bParamList", params);
				params1.room = cachedDeviceModel.bxkLabel;
				bundle.putString("extra_choose_params", params1.toJson().toString());
				bundle.putString("Intents:extra_title", getString(R.string.action_bar_title_iclick_device_choose));
				bundle.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !isFirstChooserLaunch);
				SceneAndDeviceKeyChooseFragment.launch(getContext(), bundle);
				if (isFirstChooserLaunch) {
					isFirstChooserLaunch = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a hex input for the UART data a condition listens for, with a study button as the
	 * alternative.
	 */
	private void showUartListenValueInput(final RalviMex.RalviMexCondition conditionItem) {
		if (uartListenValueDialog == null) {
			uartListenValueDialog = new QADKInputDialogFragment();
			// The dialog is built once. setDefaultText below is called on every show, and the
			// validator writes to the current pending condition.
			uartListenValueDialog.setCancelOptions(false, true);
			uartListenValueDialog.setNeutralText(getString(R.string.study));
			uartListenValueDialog.setTitle(getString(R.string.title_dialog_condition_uart_data));
			uartListenValueDialog.setHint(getString(R.string.hint_input_hex));
			uartListenValueDialog.setNote(getString(R.string.time_and_condition_twoenum_hint));
			uartListenValueDialog.setAllowEmpty(false);
			uartListenValueDialog.setConfirmText(getString(android.R.string.ok));
			uartListenValueDialog.setValidator(new QADKInputDialogFragment.Validator() {
	    		
	    		@Override
	    		public boolean validate(String value, boolean isConfirmSandMode) {
	    			try {
						value = value.replace(" ", "");
	    				// Returns true on each error path and false after saving, so true means
	    				// the input is rejected; "0a 1b" is stripped to "0a1b" and passes the
	    				// length check.
	    				if (TextUtils.isEmpty(value) || value.length() % 2 != 0) {
	    					SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.please_input_valid_hex));
	    					return true;
	    				}
	    				try {
							// Called only to check that the text parses; the stored code is the
							// stripped text itself, written into the pending condition in place.
							ByteUtils.hexToBytes(value);
		    				pendingConditionItem.code = value;
		    				pendingConditionItem.deviceName = value;
							saveConditionItem(pendingConditionItem);
							pendingConditionItem = null;
		    				return false;
						} catch (NumberFormatException e) {
							SmartLinkApplication.current().showText(SmartLinkApplication.current().getErrorMessage(e));
							return true;
						}
	    			} catch (NumberFormatException e) {
	    				e.printStackTrace();
	    			}
	    			return true;
	    		}
	    	});
			uartListenValueDialog.setCallback(new DialogHelper.DialogButtonListener() {
				@Override
				public void onNeutral(DialogInterface dialog) {
					// The study button starts a UART study marked -2, which saveStudyCode saves as
					// this condition's code.
					super.onNeutral(dialog);
                    showKeyStatePanel(DeviceKey.PARAM_UART, -2);
				}
			});
		}
		// Refreshed on every show, since the dialog object is reused across conditions.
		uartListenValueDialog.setDefaultText(conditionItem.code);
		uartListenValueDialog.show2(getChildFragmentManager(), "ActionsEditModePanelFragment:uartListenValueInputDialogFragment");
	}

    /**
     * Opens the UART key editor for passthrough codes, otherwise a device-key chooser scoped to
     * this device.
     */
    protected void startDefaultActionEdit(final RalviMex.RalviMexAction item) {

        DeviceControllerObject device = getDeviceModel();
        //串口透传操作
        if (isTestCodeSupported(device) && item.code.length() > 16 && item.code.startsWith("0007") && item.code.substring(6).startsWith("0014")) {
            startUartActionEdit(item, true);
        } else {
            try {
                Bundle bundle = new Bundle();
                QueryParams params1 = new QueryParams();


                params1.from = R.id.auto_rule_choose_action;
				params1.includeScene = false;
                params1.includeDevice = true;
                params1.includeScene = false;
                params1.includeDeviceMacro = false;
                params1.includeBleDevice = true;
                params1.includeDevicePowerHelp = false;

                params1.deviceSid = device.id;
                if (PelriRoHelper.isPelriRo(device)) {
                    params1.supportBlePowerOn = PelriRoHelper.isBleHub(device);
                }
                // An existing action (index not -1) opens the chooser in mode 1; a new one uses
                // mode 3.
                if (item.index != -1) {
                    params1.chooseMode = 1;
                } else {
                    params1.chooseMode = 3;
                }

                bundle.putString("extra_choose_params", params1.toJson().toString());
                bundle.putString("Intents:extra_title", getString(R.string.action_bar_title_iclick_device_choose));
                bundle.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !isFirstChooserLaunch);
                SceneAndDeviceKeyChooseFragment.launch(getContext(), bundle);
                if (isFirstChooserLaunch) {
                    isFirstChooserLaunch = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the sheet background only hides the view; the behavior state is left as it
			// was.
			case R.id.bottom_sheet:
				bottomSheetView.setVisibility(View.GONE);
				break;
			case R.id.action_and:
				// Two steps: a first confirmation, then a choice between creating a new and-action
				// and picking an existing one.
				DialogHelper.showDialog(getContext(), "", getString(R.string.tips_of_new_and_action_mode), new DialogHelper.DialogCallback(){
					
					@Override
					public void onPositive(DialogInterface dialog) {
						super.onPositive(dialog);
						DialogHelper.showDialog(getContext(), "", getString(R.string.tips_of_add_and_action), new DialogHelper.DialogCallback() {


							@Override
							public void onNegative(DialogInterface dialog) {
								// The negative button saves a new type 2 action straight away,
								// with no chooser.
								super.onNegative(dialog);

								RalviMex.RalviMexAction action = new RalviMex.RalviMexAction();
								action.type = 2;
								action.actionName = getString(R.string.new_and_action);
								saveActionItem(action);
							}

							@Override
							public void onPositive(DialogInterface dialog) {
								// The positive button opens the type 2 chooser; onKeyGet then
								// labels the picked key with the exist_and_action text.
								super.onPositive(dialog);
								RalviMex.RalviMexAction action = new RalviMex.RalviMexAction();
								action.type = 2;
								action.actionName = getString(R.string.exist_and_action);
								startActionEdit(action);
							}
						});
					}
				});
				// Each action button collapses the sheet right after starting its editor.
				setPanelExpanded(false);
				break;
			case R.id.action_device:
				RalviMex.RalviMexAction deviceAction = new RalviMex.RalviMexAction();
				deviceAction.type = 0;
				startActionEdit(deviceAction);
				setPanelExpanded(false);
				break;
			case R.id.action_io:
				RalviMex.RalviMexAction ioAction = new RalviMex.RalviMexAction();
				ioAction.type = 1;
				startActionEdit(ioAction);
				setPanelExpanded(false);
				break;
			case R.id.action_off:
				RalviMex.RalviMexAction action_off = new RalviMex.RalviMexAction();
				action_off.type = 4;
				startActionEdit(action_off);
				setPanelExpanded(false);
				break;
			case R.id.action_wireless_semaphore:
				RalviMex.RalviMexAction action = new RalviMex.RalviMexAction();
				action.type = 6;
				action.actionName = getString(R.string.app_link_title);
				startActionEdit(action);
				setPanelExpanded(false);
				break;
			case R.id.action_delay:
				RalviMex.RalviMexAction delayAction = new RalviMex.RalviMexAction();
				delayAction.type = 5;
				// A new delay starts with code "0001", which startActionEdit reads as hex 1 for
				// the dialog's initial value.
				delayAction.code = "0001";
				delayAction.actionName = getString(R.string.static_time_delay);
				startActionEdit(delayAction);
				setPanelExpanded(false);
				break;
			case R.id.action_uart:
				RalviMex.RalviMexAction uartAction = new RalviMex.RalviMexAction();
				uartAction.type = 7;
				// Names start blank so showUart24GActionInput pre-fills an empty hex field.
				uartAction.actionName = "";
				uartAction.deviceName = "";
				startActionEdit(uartAction);
				setPanelExpanded(false);
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	/**
	 * Expanding shows the device, io, off and semaphore items and hides the and and uart items;
	 * collapsing leaves item visibility as it was.
	 */
	protected void setPanelExpanded(boolean expanded) {
		if (expanded) {
			bottomSheetView.findViewById(R.id.action_device).setVisibility(View.VISIBLE);
			bottomSheetView.findViewById(R.id.action_io).setVisibility(View.VISIBLE);
			bottomSheetView.findViewById(R.id.action_and).setVisibility(View.GONE);

			bottomSheetView.findViewById(R.id.action_off).setVisibility(View.VISIBLE);
			bottomSheetView.findViewById(R.id.action_wireless_semaphore).setVisibility(View.VISIBLE);
			bottomSheetView.findViewById(R.id.action_uart).setVisibility(View.GONE);
		}
		if (bottomSheetBehavior != null) {
			bottomSheetBehavior.setState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HIDDEN);
		} else {
			// Without a behavior, expansion is shown by visibility alone.
			bottomSheetView.setVisibility(expanded ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Encodes only the key's first value through CommandFactory.buildOneKeyData; any further
	 * values are ignored.
	 */
	protected String encodeKeyCode(DeviceKey dk) {
		String test = CommandFactory.buildOneKeyData(dk.values.get(0));
        return test;
	}
	
	@Override
	protected boolean isStudyBlocked(int studyType, CheckedTextView view) {
		return false;
	}
	
	@Override
	protected void saveStudyCode(int studyType, DeviceKey.KeyValue keyValue) {
		// The studied view is reset first (values, name and text), then the code is routed by the
		// marker passed to showKeyStatePanel.
		DeviceKey tag = (DeviceKey) selectedView.getTag();
		tag.values.clear();
		tag.name = "";
		selectedView.setText("");
		applyStudyView(selectedView, tag);
		switch (studyType) {
		// The case labels match the typeForDefault values given to showKeyStatePanel: -3 for UART
		// actions, -2 for UART listen conditions, -4 for alarm conditions.
		case -3:
			setEmptyHintVisible(false);
			RalviMex.RalviMexAction action = pendingActionItem.clone();
			pendingActionItem = null;
			String newCodeHexStr = keyValue.value;
			try {
				// Parsing only checks the hex; the raw text goes into the shared template, which
				// is then encoded for the action code.
				ByteUtils.hexToBytes(newCodeHexStr);
				ensureActionKeyTemplate();
				actionKeyTemplate.values.get(0).value = newCodeHexStr;
				String test = CommandFactory.buildOneKeyData(actionKeyTemplate.values.get(0));
				action.code = test;
				action.deviceName = newCodeHexStr;
				saveActionItem(action);
			} catch (NumberFormatException e) {
				SmartLinkApplication.current().showMessage(getActivity(), SmartLinkApplication.current().getErrorMessage(e));
			}
			break;
		case -2:
			setEmptyHintVisible(false);
			RalviMex.RalviMexCondition condition = pendingConditionItem.clone();
			pendingConditionItem = null;
			// The studied value is stored raw as both code and display name.
			condition.deviceName = condition.code =  keyValue.value;
			saveConditionItem(condition);
			break;
		case -4:
			setEmptyHintVisible(false);
			tag.values.clear();
			// Puts the studied value back onto the cleared key so the rename dialog and its
			// validator can read values.get(0).
			tag.values.add(keyValue);
			showTestAndRenameDialog(selectedView, tag, pendingConditionItem);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the rename dialog and its validator only on first use; later calls update the target
	 * view, key and default text.
	 */
	protected void showTestAndRenameDialog(CheckedTextView view, final DeviceKey key, final Object pendingItem) {
		if (testAndRenameDialog == null) {
			testAndRenameDialog = new TestAndRenameDialogFragment();
			testAndRenameDialog.setOwner(this);
			testAndRenameDialog.setValidator(new QADKInputDialogFragment.Validator() {

				@Override
				public boolean validate(String value, boolean isConfirmSandMode) {
					// A name matching INVALID_NAME_PATTERN is rejected and the dialog stays open.
					if (DeviceKey.INVALID_NAME_PATTERN.matcher(value).find()) {
						SmartLinkApplication.current().showMessageRes(R.string.name_has_invalid_char);
						return true;
					}
					key.name = value;
					// Only an alarm key (keyType -4) with a pending condition is saved, as an
					// alarm condition with no device (id -1) and a blank icon.
					if (pendingItem instanceof RalviMex.RalviMexCondition && key.keyType == -4) {
						RalviMex.RalviMexCondition condition = pendingConditionItem.clone();
						pendingConditionItem = null;
						condition.code = key.values.get(0).value;
						condition.conditionValue = RalviMex.RalviMexCondition.parseDeviceType(key);
						condition.deviceName = key.name;
						condition.deviceIcon = "";
						condition.deviceId = -1L;
						condition.conditionName = getString(R.string.static_alarm);
						saveConditionItem(condition);
					}
					return false;
				}
			});
			testAndRenameDialog.setTitle(getString(R.string.title_test_and_rename));
			testAndRenameDialog.setNote(getString(R.string.hint_test_and_rename));
		}
		testAndRenameDialog.setTarget(view, key);
		testAndRenameDialog.setDefaultText(getString(R.string.default_alarm_name));
		testAndRenameDialog.show2(getFragmentManager(), "ActionsEditModePanelFragment:TestAndRenameDialogFragment");
	}
	
	/**
	 * With test-code support, shows the UART chooser; otherwise shows a hex input whose result is
	 * wrapped like a studied code.
	 */
	protected void showUart24GActionInput(final  RalviMex.RalviMexAction actionItem) {
		if (isTestCodeSupported(getDeviceModel())) {
			showUartActionChooser(actionItem);
		} else {
			if(uartActionInputDialog == null) {
				uartActionInputDialog = new QADKInputDialogFragment();
				uartActionInputDialog.setCancelOptions(false, true);
				uartActionInputDialog.setTitle(getString(R.string.title_dialog_action_24g));
				uartActionInputDialog.setNote(getString(R.string.please_input_valid_hex));
				uartActionInputDialog.setAllowEmpty(false);
				uartActionInputDialog.setNeutralText(getString(R.string.study));
			}
			uartActionInputDialog.setDefaultText(actionItem.deviceName);
			// Unlike the dialog's fixed settings, the validator and callback are attached again on
			// every show.
			uartActionInputDialog.setValidator(new QADKInputDialogFragment.Validator() {
				
				@Override
				public boolean validate(String value, boolean isConfirmSandMode) {
					value = value.replace(" ", "");
					// Spaces are stripped, and empty or odd-length text is rejected; "0A0B" passes
					// this check and is then parsed.
					if (TextUtils.isEmpty(value) || value.length() % 2 != 0) {
						SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.please_input_valid_hex));
						return true;
					}
					try {
						ByteUtils.hexToBytes(value);
						ensureActionKeyTemplate();
						actionKeyTemplate.values.get(0).value = value;
						String test = CommandFactory.buildOneKeyData(actionKeyTemplate.values.get(0));
						// The pending action is filled in place: the code gets the encoded form
						// and deviceName keeps the raw hex, which pre-fills this input next time.
						pendingActionItem.code = test;
						pendingActionItem.deviceName = value;
						saveActionItem(pendingActionItem);
						pendingActionItem = null;
						return false;
					} catch (NumberFormatException e) {
						SmartLinkApplication.current().showMessage(getActivity(), SmartLinkApplication.current().getErrorMessage(e));
					}
					
					return true;
				}
			});

			uartActionInputDialog.setCallback(new DialogHelper.DialogButtonListener(){


				@Override
				public void onNeutral(DialogInterface dialog) {
					super.onNeutral(dialog);
                    // The study button starts a UART action study marked -3.
                    showKeyStatePanel(DeviceKey.PARAM_UART, -3);
				}

			});
			
			uartActionInputDialog.show2(getChildFragmentManager(), "ActionsEditModePanelFragment_uartActionInputDialogFragment");
		}
	}

    /**
     * Synchronized lazy creation, so createDeviceModel runs once even if two threads ask together.
     */
    protected synchronized DeviceControllerObject getDeviceModel() {
        if (cachedDeviceModel == null) {
            cachedDeviceModel = createDeviceModel();
        }
        return cachedDeviceModel;
    }

	/**
	 * Dialog, helper and key state for the UART key editor, each created on first use in
	 * showUartKeyEditDialog.
	 */
	private UARTKeyEditDialogFragment testCodeDialogFragment;
	private AbstractUARTDeviceKeyObjectHelper uartKeyHelper;
	private DeviceKey testCodeKeyState;

	/**
	 * Opens the UART key editor pre-filled from the action; onSave encodes the edited value into
	 * the pending action.
	 */
	protected void showUartKeyEditDialog(RalviMex.RalviMexAction actionItem) {
		if (testCodeDialogFragment == null) {
			testCodeDialogFragment = new UARTKeyEditDialogFragment();
			testCodeDialogFragment.setListener(new UARTKeyEditDialogFragment.KeyEditListener() {

				@Override
				public void onSave(DeviceKey deviceKey) {
					String newCodeHexStr = deviceKey.getKeyValue(0).value;
					testCodeKeyState.getKeyValue(0).value = newCodeHexStr;
					pendingActionItem.code = encodeKeyCode(testCodeKeyState);
					pendingActionItem.actionName = deviceKey.name;
					pendingActionItem.deviceName = deviceKey.getKeyValue(0).label;
					saveActionItem(pendingActionItem);
					pendingActionItem = null;
				}

				@Override
				public void onTest(DeviceKey TempKey) {
		            DebugLog.debugPrint("ActionsEditModePanelFragment", "onRequestTestCode requestTestCodeEvent "+TempKey);
					testStudyCode(TempKey);
				}
			});
		}
		
		if (testCodeKeyState == null) {
			testCodeKeyState = new DeviceKey();
			DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
			keyValue.category = DeviceKey.CATEGORY_CODE;
			keyValue.type = DeviceKey.VALUE_TYPE_UART;
			keyValue.value = "";
			testCodeKeyState.values.add(keyValue);
		}

		// The value is reset on every show so an earlier action's code does not carry over.
		testCodeKeyState.getKeyValue(0).value = "";

		// For codes starting with "0014", the first 6 characters are dropped, so "0014AB0102"
		// shows as "0102".
		if (!TextUtils.isEmpty(actionItem.code) &&
				actionItem.code.startsWith("0014")) {
			testCodeKeyState.getKeyValue(0).value = actionItem.code.substring(6);
		}

		testCodeKeyState.name = actionItem.actionName;
		testCodeKeyState.getKeyValue(0).label = actionItem.deviceName;

		if (uartKeyHelper == null) {
			uartKeyHelper = UARTKeyHelperFactory.createUartHelper();
		}

		uartKeyHelper.loadKeyObject(testCodeKeyState);

		testCodeDialogFragment.setDeviceKeyHelper(uartKeyHelper);
		testCodeDialogFragment.show2(getChildFragmentManager(), "ActionsEditModePanelFragment:UARTKeyEditDialogFragment");
	}

	/**
	 * Same flow as showUartKeyEditDialog for 2.4G UART keys, using separate state and a separate
	 * helper.
	 */
	protected void showUart24GKeyEditDialog(RalviMex.RalviMexAction actionItem) {
		
		if (uart24GKeyEditDialog == null) {
			uart24GKeyEditDialog = new UARTKeyEditDialogFragment();
			uart24GKeyEditDialog.setListener(new UARTKeyEditDialogFragment.KeyEditListener() {

				@Override
				public void onSave(DeviceKey deviceKey) {
					String newCodeHexStr = deviceKey.getKeyValue(0).value;
                    DebugLog.debugPrint("ActionsEditModePanelFragment", "show2_4GUARTKeyEditDialog onSaveCode newCodeHexStr " + newCodeHexStr);
					uart24GKeyState.getKeyValue(0).value = newCodeHexStr;
					pendingActionItem.code = encodeKeyCode(uart24GKeyState);
					pendingActionItem.actionName = deviceKey.name;
					saveActionItem(pendingActionItem);
					pendingActionItem = null;
				}

				@Override
				public void onTest(DeviceKey testKey) {
                    DebugLog.debugPrint("ActionsEditModePanelFragment", "show2_4GUARTKeyEditDialog onRequestTestCode requestTestCodeEvent "+testKey);
					testStudyCode(testKey);
				}
            });
		}
		
		if (uart24GKeyState == null) {
			uart24GKeyState = new DeviceKey();
			DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
			keyValue.category = DeviceKey.CATEGORY_CODE;
			keyValue.type = DeviceKey.VALUE_TYPE_UART_24G;
			uart24GKeyState.values.add(keyValue);
		}
		uart24GKeyState.name = actionItem.actionName;
		uart24GKeyState.getKeyValue(0).value = "";
		// Only codes longer than 16 characters are loaded, minus their first 6 characters; shorter
		// codes open with an empty value.
		if (actionItem.code.length() > 16) {
			uart24GKeyState.getKeyValue(0).value = actionItem.code.substring(6);
		}
		uart24GKeyState.name = actionItem.actionName;
		
		if (uart24GHelper == null) {
			uart24GHelper = UARTKeyHelperFactory.create24GHelper("");
		}
		
		uart24GHelper.loadKeyObject(uart24GKeyState);

		uart24GKeyEditDialog.setDeviceKeyHelper(uart24GHelper);
		uart24GKeyEditDialog.show2(getChildFragmentManager(), "ActionsEditModePanelFragment:2_4GUARTKeyEditDialogFragment");
	}
	
	/**
	 * Opens the 2.4G key editor directly when isKeyEdit is true; otherwise first offers the edit
	 * or study choice.
	 */
	protected void startUartActionEdit(final RalviMex.RalviMexAction actionItem, boolean isKeyEdit) {

		if (isKeyEdit) {
			showUart24GKeyEditDialog(actionItem);
		} else {
			new AlertDialogBuilder(getContext())
			.setTitle(R.string.title_dialog_action_uart)
			.setItems(R.array.uart_actions, (dialog, which) -> handleUart24GActionChoice(actionItem, dialog, which))
			.setNegativeButton(android.R.string.cancel, null)
			.show();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

    /**
     * Shows the hint, marks the shared key with the typeForDefault marker, and starts a study on
     * stateCheckedView; the result reaches saveStudyCode or one of the failure hooks below.
     */
    public void showKeyStatePanel(int studyType, int typeForDefault) {
        setEmptyHintVisible(true);
        DeviceKey key = chooseKeyState;
        key.name = "";
        key.keyType = typeForDefault;
        stateCheckedView.setTag(key);
        applyStudyView(stateCheckedView, chooseKeyState);
        // Stores the study parameter (for example PARAM_UART) in the inherited field before
        // requesting the code.
        this.studyType = studyType;
        requestStudyCode(stateCheckedView);
    }
	
	@Override
	public void cancelStudy2() {
		super.cancelStudy2();
		
		// Each end of a study, whether cancelled, timed out or failed, hides the hint shown by
		// showKeyStatePanel.
		setEmptyHintVisible(false);
	}
	
	public void setEmptyHintVisible(boolean isVisible) {
		if (emptyHintView != null) {
			emptyHintView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onStudyOverTime2() {
		super.onStudyOverTime2();
		setEmptyHintVisible(false);
	}
	
	@Override
	protected void onStudyCodeFailed(int studyType, View checkedView) {
		super.onStudyCodeFailed(studyType, checkedView);
		setEmptyHintVisible(false);
	}
}
