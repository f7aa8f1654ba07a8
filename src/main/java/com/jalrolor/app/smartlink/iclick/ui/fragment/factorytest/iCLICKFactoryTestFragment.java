/*
 * Drives a factory test screen for a connected remote. It shows the device's model, feature text
 * and version, fills a key panel with test keys, and sends setup commands over the connection it
 * inherits from the study-code base fragment. Production info flows through
 * ProductionEnvViewModel, whose live state is rendered by handleFactoryResult. Saving runs as a
 * chain held in the mode field: the copy button starts a sync, each CopyDeviceFinishEvent advances
 * it, and once shortcut-key packets are in flight, each success reply in logReceivedData triggers
 * the next syncToRemote call. A scanned device is parked in pendingDevice and turned into a fresh
 * panel in onStart, and FactoryTestModePanelFragment narrows the inherited panel to factory
 * actions.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment.factorytest;

import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.PreferenceHelper;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;
import app.device.command.DeviceKey;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import app.common.toast.SmartLinkApplication;
import listener.OnActionListener;

import app.command.StudyCodeCodec;
import app.device.edit.TwoFourGHelper;
import app.production.ProductionEnvViewModel;
import app.production.ProductionInfoState;
import app.production.PrintableProductionInfoData;

import event.DeviceChangeEvent;
import event.OtaStatusEvent;
import event.ScanCodeEvent;

import iclick.remote.ICLickRemoteHelper;

import bridge.BridgeMessage;
import event.CopyDeviceFinishEvent;
import event.RoomChangeEvent;
import app.launch.LaunchHomeHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ota.dfu.iCLICKDfuWrapperFragmentV2;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKStudyCodeModeFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteConfigFragment;
import com.jalrolor.app.smartlink.ui.fragment.QRCodeShowDialogFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;
import com.alnorix.core.view.CheckedTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class iCLICKFactoryTestFragment extends SuperiCLICKStudyCodeModeFragment {
	private static final String TAG = "iCLICKFactoryTestFragment";
	/**
	 * Step of the save chain. It goes from MODE_SAVE_NORMAL to REMOTE2 after the first copy
	 * finishes, then to REMOTE3 after the second. REMOTE32, REMOTE4 and REMOTE42 follow, one on
	 * each success reply to a flag 14 packet, and the chain returns to NORMAL after the last.
	 * Cancelling the progress dialog also resets it to NORMAL.
	 */
	private int mode = MODE_SAVE_NORMAL;
	private static final int MODE_SAVE_NORMAL = 1;
	private static final int MODE_SAVE_iCLICK_REMOTE2 = 2;
	private static final int MODE_SAVE_iCLICK_REMOTE3 = 3;
	private static final int MODE_SAVE_iCLICK_REMOTE4 = 4;
	private static final int MODE_SAVE_iCLICK_REMOTE32 = 5;
	private static final int MODE_SAVE_iCLICK_REMOTE42 = 6;
	/**
	 * Starts true and is cleared by applyAddress24G and by a scan that needs an extra payload.
	 * While it is false, a finished normal copy shows an info dialog instead of starting the
	 * MODE_SAVE_iCLICK_REMOTE2 copy.
	 */
	private boolean remoteSavePending = true;;
	private TextView statusText;
	/**
	 * Parsed in onCreate from the arguments, with an empty string as fallback. onViewCreated reads
	 * its info, feature, model and version fields, and onFirstResume hands it to the view model.
	 */
	private DeviceInfo otaDeviceInfo;
	private QADKProgressDialogFragment progressDialog;
	/**
	 * Scanned device waiting for onStart to rebuild the panel from it; it is cleared there once
	 * handled.
	 */
	private DeviceControllerObject pendingDevice;
	/**
	 * First valid key of the device parameters whose first value has the category the receiver
	 * needs. Its values form the payload of every syncToRemote packet, and while it is null
	 * syncToRemote sends nothing.
	 */
	private DeviceKey shortcutKey;
	private ProductionEnvViewModel viewModel;
	/**
	 * Created once on first use and reused; its default text and validator are set again on each
	 * show.
	 */
	private QADKInputDialogFragment addressInputDialog = null;
	private FactoryTestModePanelFragment modePanel;
	private boolean panelAttached = false;
	/**
	 * Fragment tag for the address input dialog in the child fragment manager.
	 */
	protected static final String DIALOG_INPUT_2_4G_ADDRESS = "iCLICKFactoryTestFragment:device2_4G_addressInputDialogFragment";

	@Override	
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setHasOptionsMenu(true);
		// getArguments() must be non-null here, since getString is called on it directly.
		otaDeviceInfo = DeviceInfo.parse(getArguments().getString("OtaDeviceInfo:extra_json_string", ""));
		// The progress dialog is built once and shown by syncToRemote. Only the third button text
		// is set and the listener reacts to BUTTON_NEGATIVE, so cancelling aborts the save chain
		// by resetting mode. Later flag 14 replies then match no branch.
		this.progressDialog = new QADKProgressDialogFragment();
		this.progressDialog.setButtonTexts(null, null, getString(android.R.string.cancel));
		this.progressDialog.setCancelable(false);
		this.progressDialog.setActionListener(new QADKProgressDialogFragment.ActionListener() {
			@Override
			public void onAction(int buttonWhich) {
				if (buttonWhich == DialogInterface.BUTTON_NEGATIVE) {
					mode = MODE_SAVE_NORMAL;
					progressDialog.dismissAllowingStateLoss();
				}
			}
		});
		this.viewModel = new ViewModelProvider(this).get(ProductionEnvViewModel.class);
		// Every state emitted by the view model is routed to handleFactoryResult; observing with
		// this fragment as owner ties delivery to the fragment's lifecycle.
		this.viewModel.getLiveState().observe(this, state -> handleFactoryResult(state));
	}

	/**
	 * Checks error first, then info, then loading, so a state that carries both an error and info
	 * shows only the error. An error with a retry action gets a try-again dialog driven by
	 * DialogCancelCallback; otherwise it gets a plain message. In both cases clearError is called
	 * on the view model afterwards.
	 */
	private void handleFactoryResult(ProductionInfoState state) {
		if (state.getError() != null) {
			dismissProgressDialog();
			if (state.getRetry() != null) {
				new AlertDialogBuilder(requireActivity()).setMessage(state.getError().getMessage())
						.setPositiveButton(R.string.button_try_again)
						.setNegativeButton(android.R.string.cancel)
						.setListener(new DialogCancelCallback(this, state))
						.setCancelable(false)
						.show();
			} else {
				SmartLinkApplication.current().showMessageDialog(requireActivity(), state.getError().getMessage());
			}
			viewModel.clearError();
		} else if (state.getInfo() != null) {
			dismissProgressDialog();
			SmartLinkApplication.current().showMessageDialog(requireActivity(), state.getInfo().getMessage());
			// Info is shown once and then resetState is called on the view model.
			viewModel.resetState();
		} else if (state.isLoading()) {
			showProgressDialog(getString(R.string.production_loading_info));
		} else if (state.getError() != null) {
			showProgressDialog(getString(R.string.dialog_message_get_factory_info_fail));
		}
	}

	@Override
	protected void createPanelFragment() {
        // Builds the panel that onViewCreated puts into the container; onStart may later replace
        // it with one built for a scanned device. The panel calls back into this fragment as its
        // study manager.
        modePanel = new FactoryTestModePanelFragment();
        modePanel.setArguments(args);
        modePanel.setStudyManager(this);
        panelAttached = true;
	}

	@Override
	protected void onConnectionEstablished() {
		DebugLog.debugPrint(TAG,"onBluetoothDeviceReady");
	}

	@Override
	protected void onFirstResume() {
		super.onFirstResume();
		// Sends the parsed device info to the view model; its loading, info and error states then
		// come back through handleFactoryResult.
		this.viewModel.addOrUpdateFactoryInfo(otaDeviceInfo);
	}

	@Override
	protected void logReceivedData(BridgeMessage msg) {
		// Replies are handled only while attached, since the handlers need a context and show
		// dialogs. Every path except the clear reply with flag 18 also passes the message on to
		// super.logReceivedData.
		if (isAdded()) {
			// The command id is read from msg.rssiValue and compared with resource ids.
			int commandId = msg.rssiValue;
			if (commandId == R.id.command_id_clear) {
				// Reply to the packet sent by button_shortcut with flag 18; the early return skips
				// the super call for this reply.
				if (msg.commandFlag == 18) {
					DebugLog.debugPrint(TAG, "onReceive command_id_clear fullStringData="+msg.fullStringData);
					if (ICLickRemoteHelper.isCommandSuccess(msg.fullStringData, 18)) {
						SmartLinkApplication.current().showToast(R.string.dialog_body_factory_disable_shortcut_key_ok);
					} else {
						SmartLinkApplication.current().showToast(R.string.dialog_body_factory_disable_shortcut_key_fail);
					}
					return;
				}
			} else if (commandId == R.id.command_id_set_toucn_map_config_64) {
				DebugLog.debugPrint(TAG,"onReceive fullStringData="+msg.fullStringData);
				// A success reply to a flag 14 packet moves the chain one step and sends the next
				// packet: REMOTE3 to REMOTE32, REMOTE32 to REMOTE4, and REMOTE4 to REMOTE42. After
				// REMOTE42 the chain ends in MODE_SAVE_NORMAL with a success alert. In
				// MODE_SAVE_NORMAL, for example after the progress dialog was cancelled, a success
				// reply does nothing.
				if (ICLickRemoteHelper.isCommandSuccess(msg.fullStringData, 14)) {
					if (mode == MODE_SAVE_iCLICK_REMOTE3) {
						mode = MODE_SAVE_iCLICK_REMOTE32;
						syncToRemote();
					} else if (mode == MODE_SAVE_iCLICK_REMOTE32) {
						mode = MODE_SAVE_iCLICK_REMOTE4;
						syncToRemote();
					} else if (mode == MODE_SAVE_iCLICK_REMOTE4) {
						mode = MODE_SAVE_iCLICK_REMOTE42;
						syncToRemote();
					} else if (mode == MODE_SAVE_iCLICK_REMOTE42) {
						progressDialog.dismissIfShown();
						mode = MODE_SAVE_NORMAL;
						DialogHelper.showAlert(getContext(), getString(R.string.dialog_body_factory_sync2remote_button_ok));
					}
				} else {
					// Resending is wired to onConfirm (try again), and it reuses the current
					// mode, so the failed step is repeated.
					DialogHelper.showConfirmDialog(getContext(), getString(R.string.dialog_body_factory_sync2remote_button_fail), getString(R.string.button_try_again), getString(android.R.string.cancel), new DialogHelper.DialogCallback(){
						@Override
						public void onConfirm(DialogInterface dialog) {
							super.onConfirm(dialog);
							syncToRemote();
						}
						@Override
						public void onCancel(DialogInterface dialog) {
							super.onCancel(dialog);
						}
					});
				}
			} else if (commandId == R.id.command_set_params) {
				DebugLog.debugPrint(TAG,"onReceive command_set_params fullStringData="+msg.fullStringData);
				// Flags 24 and 25 close the progress dialog opened by setLanguageParam. The
				// undefined-command check runs before the success check, so an unsupported command
				// is reported as such rather than as a failure.
				if (msg.commandFlag == 24
					|| msg.commandFlag == 25
				) {
					dismissProgressDialog();
					if (ICLickRemoteHelper.isCommandUndefined(msg.fullStringData, msg.commandFlag)) {
						SmartLinkApplication.current().showMessageDialog(getActivity(), getString(R.string.dialog_body_command_not_supported));
					}else if (ICLickRemoteHelper.isCommandSuccess(msg.fullStringData, msg.commandFlag)) {
						SmartLinkApplication.current().showInfo(getString(R.string.dialog_body_set_language_ok));
					} else {
						showToast(getString(R.string.dialog_body_set_language_fail));
					}
				}
			}
		}
		super.logReceivedData(msg);
	}


	@Override
	protected void onBleServiceConnected() {
		super.onBleServiceConnected();
		// ensureRemoteReady is called as soon as the BLE service connects; its result is ignored
		// here, unlike in onClick where it gates each action.
		ensureRemoteReady();
	}
	/**
	 * 固定值的假SET按键
	 */
	private DeviceKey addressKey;
	/**
	 * Returns a macro key of type 15 named Set that wraps one SET key. The inner key is created
	 * once and kept in addressKey, and each call rewrites its single value to the fixed prefix
	 * followed by addressHex. For address 12345678 the value becomes 1e0200ffff12345678.
	 */
	public DeviceKey buildAddressKey(String addressHex) {
		if (addressKey == null) {
			addressKey = new DeviceKey();
			addressKey.type = 15;
			addressKey.name = "2.4Set";
			DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
			keyValue.protocol = DeviceKey.PROTOCOL_SET;
			keyValue.category = DeviceKey.CATEGORY_KEY;
			addressKey.values.add(keyValue);
		}
		DeviceKey.KeyValue keyValue = addressKey.getKeyValue(0);
		keyValue.value = "1e0200ffff"+addressHex;
		List<DeviceKey> keys = new ArrayList<>(1);
		
		
		keys.add(addressKey);
		DeviceKey keyObject = DeviceKey.createMacroKey(15, "Set", keys);
		DebugLog.debugPrint(TAG,"getSet2_4gAddressKeyObject add SetAddressKey "+keyObject);
		return keyObject;
    }
	private static final String KEY_factory_2_4g_address_last = "KEY_factory_2_4g_address_last";

	/**
	 * Validator for the 2.4G address dialog: it returns true when the input is rejected and false
	 * once the keys are added. Empty input, input shorter than 8 characters or input that
	 * hexToBytes cannot parse is rejected with a toast and adds nothing, because the hex check
	 * runs before any key is built.
	 */
	private boolean applyAddress24G(String input, boolean allowEmpty) {
		if (TextUtils.isEmpty(input) || input.length() < 8) {
			SmartLinkApplication.current().showToast(R.string.dialog_text_need_input_friendlyname);
			return true;
		}
		try {
			//检查是否符合16进制格式,否则报NumberFormatException异常
			ByteUtils.hexToBytes(input);
			
			
			// The accepted address is stored before the keys are added, so showAddressInputDialog
			// offers it as the default next time; commit writes synchronously.
			SharedPreferences prefs = PreferenceHelper.getInstance().defaultPrefs;
			prefs.edit().putString(KEY_factory_2_4g_address_last, input).commit();
			//先添加设置2.4G地址的SET按键
			DeviceKey keyObject = buildAddressKey(input);
			// Each key below is appended to modePanel in order, and every add redraws the panel.
			// Each value is a fixed prefix plus the raw input; for example, 01E90000 plus 12345678
			// gives 01E9000012345678 for the VOL+ key.
			modePanel.addKey(keyObject);
			
			//添加VOL+,VOL-按键
			DeviceKey volUpKey = new DeviceKey();
			volUpKey.type = 3;
			volUpKey.name = "24VOL+";
			DeviceKey.KeyValue volUpValue = new DeviceKey.KeyValue();
			volUpValue.protocol = DeviceKey.PROTOCOL_RF;
			volUpValue.category = DeviceKey.CATEGORY_KEY;
			volUpValue.value = "01E90000" + input;
			volUpKey.values.add(volUpValue);
			modePanel.addKey(volUpKey);

			DeviceKey volDownKey = new DeviceKey();
			volDownKey.type = 4;
			volDownKey.name = "24VOL-";
			DeviceKey.KeyValue volDownValue = new DeviceKey.KeyValue();
			volDownValue.protocol = DeviceKey.PROTOCOL_RF;
			volDownValue.category = DeviceKey.CATEGORY_KEY;
			volDownValue.value = "01EA0000" + input;
			volDownKey.values.add(volDownValue);
			modePanel.addKey(volDownKey);
			
			//添加IR VOL+,VOL-按键
			DeviceKey irVolUpKey = new DeviceKey();
			irVolUpKey.type = 5;
			irVolUpKey.name = "24IR VOL+";
			DeviceKey.KeyValue irVolUpValue = new DeviceKey.KeyValue();
			irVolUpValue.protocol = DeviceKey.PROTOCOL_RF;
			irVolUpValue.category = DeviceKey.CATEGORY_KEY;
			irVolUpValue.value = "00003000640e0086000000" + input;
			irVolUpKey.values.add(irVolUpValue);
			modePanel.addKey(irVolUpKey);

			DeviceKey irVolDownKey = new DeviceKey();
			irVolDownKey.type = 6;
			irVolDownKey.name = "24IR VOL-";
			DeviceKey.KeyValue irVolDownValue = new DeviceKey.KeyValue();
			irVolDownValue.protocol = DeviceKey.PROTOCOL_RF;
			irVolDownValue.category = DeviceKey.CATEGORY_KEY;
			irVolDownValue.value = "00003000640f0186000000" + input;
			irVolDownKey.values.add(irVolDownValue);
			modePanel.addKey(irVolDownKey);
			
			// Both RS232 keys share this head. An address of exactly 8 characters starting with
			// 0308 uses 0018, and any other address uses 0014. For 03081234 the 9600 key value is
			// 0018420000960003081234; for 12345678 it is 0014420000960012345678.
			String command_head = "0014";
			//8位且以0308开头的地址使用另一个RS232命令头部
			if (input.startsWith("0308") && input.length() == 8) {
				command_head = "0018";
			}

			//添加RS232 9600 n81按键
			DeviceKey rs232At9600Key = new DeviceKey();
			rs232At9600Key.type = 9;
			rs232At9600Key.name = "24RS 96n81";
			DeviceKey.KeyValue rs232At9600Value = new DeviceKey.KeyValue();
			rs232At9600Value.protocol = DeviceKey.PROTOCOL_RF;
			rs232At9600Value.category = DeviceKey.CATEGORY_KEY;
			rs232At9600Value.value = command_head + "4200009600" + input;
			rs232At9600Key.values.add(rs232At9600Value);
			modePanel.addKey(rs232At9600Key);
			
			//添加RS232 115200 o81按键
			DeviceKey rs232At115200Key = new DeviceKey();
			rs232At115200Key.type = 7;
			rs232At115200Key.name = "24RS 115o81";
			DeviceKey.KeyValue rs232At115200Value = new DeviceKey.KeyValue();
			rs232At115200Value.protocol = DeviceKey.PROTOCOL_RF;
			rs232At115200Value.category = DeviceKey.CATEGORY_KEY;
			rs232At115200Value.value = command_head + "800000115200" + input;
			rs232At115200Key.values.add(rs232At115200Value);
			modePanel.addKey(rs232At115200Key);
			
			// The group from TwoFourGHelper is optional; when it returns null, no group key is
			// added.
			DeviceKey group = TwoFourGHelper.createKeyGroup(getContext(), input, 10);
			if (group != null) {
				modePanel.addKey(group);
			}
			// Clearing this flag makes a later normal copy finish show the 2.4G info dialog
			// instead of starting the MODE_SAVE_iCLICK_REMOTE2 copy.
			remoteSavePending = false;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			SmartLinkApplication.current().showToast(R.string.dialog_text_need_input_friendlyname);
			return true;
		}
		
		SmartLinkApplication.current().showInfo("new 2.4G Address: "+input);
		return false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only the config screen entry is added here, and it is always shown as an action.
		menu.add(Menu.NONE, R.string.menu_debug_load_config_fragment, Menu.NONE, R.string.menu_debug_load_config_fragment).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When the remote is not ready, the OTA item falls through to the other checks and finally
		// to super.onOptionsItemSelected. The copied bundle passes the remote's JSON under two
		// keys, together with the DFU fragment class name for FragmentHostActivity.
		if (item.getItemId() == R.string.menu_title_ota) {
			if (isRemoteReady()) {
				Bundle b = new Bundle(fragmentArgs);
				b.putString("Intents:extra_title", getString(R.string.menu_title_ota));
				b.putString("Intents:extra_json_query", currentRemote.json);
				b.putString("EXTRA_iCLICK_JSON", currentRemote.json);
				b.putInt("extra_debug_ota", 1);
				b.putString("extra_className", iCLICKDfuWrapperFragmentV2.class.getName());
			    FragmentHostActivity.start(getActivity(), b);
				return true;
			}
		}
		// The language item is consumed even when the remote is not ready. Choosing index 0 sends
		// ZH and any other index sends EN.
		if (item.getItemId() == R.string.menu_title_set_text) {
			if (isRemoteReady()) {
				String[] items = new String[]{getString(R.string.dialog_text_set_language_zh), getString(R.string.dialog_text_set_language_en)};
				new AlertDialogBuilder(getActivity())
				.setTitle(R.string.action_set_language)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String lang = "ZH";
						if (which == 0) {
							lang = "ZH";
						} else {
							lang = "EN";
						}
						DebugLog.debugPrint(TAG, "CONFIG_PARAM_LANG set "+lang);
						setLanguageParam("LANG", lang);
					}
				}).show();
			}
			return true;
		}
		// Opens the config fragment without a readiness check, so currentRemote must be non-null
		// here.
		if (item.getItemId() == R.string.menu_debug_load_config_fragment) {
			Bundle b = new Bundle(fragmentArgs);
			b.putString("Intents:extra_title", getString(R.string.title_remote_config));
			b.putString("Intents:extra_json_query", currentRemote.json);
			b.putString("EXTRA_iCLICK_JSON", currentRemote.json);
			b.putString("extra_className", iCLICKRemoteConfigFragment.class.getName());
		    FragmentHostActivity.start(getActivity(), b);
			return true;
		}
		// The 2.4G item opens the chooser and then still continues to super.onOptionsItemSelected.
		if (item.getItemId() == R.string.menu_title_2_4_g_setup) {
			showAddressMenu();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the address dialog, prefilled with the last accepted address from preferences or with
	 * empty text. Confirming runs applyAddress24G, whose result decides acceptance. The number
	 * input type only shapes the keyboard, while applyAddress24G still checks the hex format.
	 */
	private void showAddressInputDialog() {
		if (addressInputDialog == null) {
			addressInputDialog = new QADKInputDialogFragment();
			addressInputDialog.setAllowEmpty(false);
			addressInputDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
			addressInputDialog.setHint(getString(R.string.nav_text_enter_2_4_g_address));
			addressInputDialog.setNote(getString(R.string.dialog_body_factory_setup_hint));
		}
		SharedPreferences prefs = PreferenceHelper.getInstance().defaultPrefs;
		String defaultAddress = prefs.getString(KEY_factory_2_4g_address_last, "");
		if (!TextUtils.isEmpty(defaultAddress)) {
			addressInputDialog.setDefaultText(defaultAddress);
		} else {
			addressInputDialog.setDefaultText("");
		}
		addressInputDialog.setValidator((input, allowEmpty)-> applyAddress24G(input ,allowEmpty));
		addressInputDialog.setConfirmText(getString(R.string.qrcode_activity_action_confirm));
		addressInputDialog.show(getChildFragmentManager(), DIALOG_INPUT_2_4G_ADDRESS);
	
	}
	
	/**
	 * Only the first entry of the method array opens the input dialog; the other entries just
	 * close the chooser.
	 */
	private void showAddressMenu() {
		new AlertDialogBuilder(getActivity()).setTitle(R.string.dialog_title_2_4_g_setup)
		.setItems(R.array.dialog_array_debug_address_input_method, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					showAddressInputDialog();
				}
			}
		}).setCancelable(false).setNegativeButton(getString(android.R.string.cancel), null).show();
	}
	
	
	/**
	 * Builds the sync bundle from a fixed JSON literal: its data array is moved under an IfThens
	 * key and passed as the data to sync to currentRemote. A parse failure is only logged, and no
	 * activity is started.
	 */
	private void openRuleCopyActivity() {
		try {
			Bundle b = new Bundle();
			b.putInt("iCLICKCopyDeviceToRemoteActivity:extra_sync_data_from", R.id.command_sync_data);
			JSONObject json = new JSONObject("{\"code\":\"1\",\"msg\":\"\",\"data\":[{\"record_id\":3464,\"uid\":\"0123456789abcdef0123456789abcdef\",\"home_id\":\"3835\",\"device_mac\":\"f8b02ff52c4b\",\"rule\":\"{\\\"record_id\\\":0,\\\"conditions\\\":[{\\\"device_id\\\":-1,\\\"c\\\":3,\\\"d\\\":1,\\\"time\\\":\\\"\\\",\\\"code\\\":\\\"300001CE3122DD0000\\\",\\\"device_name\\\":\\\"默认\\\",\\\"device_icon\\\":\\\"\\\",\\\"condition_name\\\":\\\"监听值\\\"}],\\\"actions\\\":[{\\\"device_id\\\":62142,\\\"e\\\":0,\\\"code\\\":\\\"0/1:55AA1d0306000119039A037B01400000000000000000010E242AC30018fd7240\\\",\\\"device_name\\\":\\\"负一楼-测试大厅--其他射频\\\",\\\"device_icon\\\":\\\"https://img.example/iclick/image/6_0/30.png\\\",\\\"action_name\\\":\\\"键B\\\"},{\\\"device_id\\\":71659,\\\"e\\\":0,\\\"code\\\":\\\"0/0:30000138c7807f0000\\\",\\\"device_name\\\":\\\"负一楼-测试大厅--ACME网络盒子标准\\\",\\\"device_icon\\\":\\\"https://img.example/iclick/image/6_0/4.png\\\",\\\"action_name\\\":\\\"上\\\"}]}\",\"enbale\":1,\"create_time\":1694675461000,\"rule_id\":25,\"rule_name\":\"测试1\",\"update_time\":\"2023-09-14T15:11:01.3\",\"has_bind\":1,\"did\":3464},{\"record_id\":3465,\"uid\":\"0123456789abcdef0123456789abcdef\",\"home_id\":\"3835\",\"device_mac\":\"f8b02ff52c4b\",\"rule\":\"{\\\"record_id\\\":0,\\\"conditions\\\":[{\\\"device_id\\\":62142,\\\"c\\\":1,\\\"d\\\":0,\\\"time\\\":\\\"\\\",\\\"code\\\":\\\"55AA1d0306000119039A037B01400000000000000000010E242AC30018fd7280\\\",\\\"device_name\\\":\\\"负一楼-测试大厅--其他射频\\\",\\\"device_icon\\\":\\\"https://img.example/iclick/image/6_0/30.png\\\",\\\"condition_name\\\":\\\"键A\\\"}],\\\"actions\\\":[{\\\"device_id\\\":62142,\\\"e\\\":0,\\\"code\\\":\\\"0/1:55AA1d0306000119039A037B01400000000000000000010E242AC30018fd72c0\\\",\\\"device_name\\\":\\\"负一楼-测试大厅--其他射频\\\",\\\"device_icon\\\":\\\"https://img.example/iclick/image/6_0/30.png\\\",\\\"action_name\\\":\\\"键C\\\"},{\\\"device_id\\\":71659,\\\"e\\\":0,\\\"code\\\":\\\"0/0:30000138c7807f0000\\\",\\\"device_name\\\":\\\"负一楼-测试大厅--ACME网络盒子标准\\\",\\\"device_icon\\\":\\\"https://img.example/iclick/image/6_0/4.png\\\",\\\"action_name\\\":\\\"上\\\"}]}\",\"enbale\":1,\"create_time\":1694675383000,\"rule_id\":26,\"rule_name\":\"测试2\",\"update_time\":\"2023-09-14T15:09:43.77\",\"has_bind\":1,\"did\":3465}]}");
			JSONArray data = json.getJSONArray("data");
			json = new JSONObject();
			json.put("IfThens", data);
			b.putString("iCLICKHubOneKeySyncFragment:extra_need_sync_data", json.toString());
			iCLICKCopyDeviceToRemoteActivity.startSyncDevice(getContext(), currentRemote, b);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Copies the panel to the remote as a normal save. Resetting mode means the next
			// CopyDeviceFinishEvent starts the chain from MODE_SAVE_NORMAL. An empty panel name
			// stops here with an alert.
			case R.id.button_copy:
				if (!ensureRemoteReady()) {
					return;
				}
				mode = MODE_SAVE_NORMAL;
				Bundle b = new Bundle();
				b.putBoolean("iCLICKCopyDeviceToRemoteFragment:extra_exit_after_finish", true);
				String setName = modePanel.getPanelName();
				if (TextUtils.isEmpty(setName)) {
					DialogHelper.showAlert(getContext(), getString(R.string.waiter_text_panel_setname_need_input));
					return;
				}
				// The panel keys and name are written into remoteParams. A JSON failure is only
				// logged, and the sync still starts with the unchanged params.
				try {
					JSONArray keys = modePanel.toJsonArray();
					JSONObject jsonObject = new JSONObject(remoteParams.json);
					jsonObject.put("ykmessageStr", keys.toString());
					jsonObject.put("device_setname", setName);
					remoteParams.loadFromJson(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), remoteParams, currentRemote, b);
				break;
			case R.id.button_shortcut:
				if (ensureRemoteReady()) {
					// Sends the clear command with flag 18 and an empty payload; its reply is
					// reported in logReceivedData. The device vibrates for 300 ms whether or not
					// the send worked.
					CommandList.Command cmd =ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_id_clear, 18, "");
					cmd.isSetCommand = true;
					boolean sendResult = sendCommand(cmd);
					vibrateFeedback(300L);
					 if (!sendResult) {
						 DialogHelper.showAlert(getContext(), getString(R.string.dialog_text_iCLICK_send_command_fail));
					 }
				}
				break;
			case R.id.button_task:
				// The connection is closed only when the service is bound, but the activity is
				// finished either way.
				if (bleService != null) {
					DebugLog.debugPrint(TAG,"onBackPressed() closeCurrentConnectedLeDeviceAndWaitFinish");
					getConnectedDevice();
					closeConnectedDeviceForExit();
				}
				getActivity().finish();
				break;
			case R.id.button_import:
				CloudCodeRemoteCaptureActivity.startWithCameraPermission(getActivity(), R.id.model_get_control_from_qrcode_scan, true);
				break;
			case R.id.button_set_address:
				showAddressInputDialog();
				break;
			// The QR label uses the upper-cased MAC. With an active production session, the label
			// comes from the view model and its action reports the print back with the printer
			// name; otherwise the QR holds just the MAC.
			case R.id.button_print_label:
				String mac = currentRemote.mac.toUpperCase();
				QRCodeShowDialogFragment f;
				if (viewModel.isActive()) {
					PrintableProductionInfoData infoData = viewModel.buildPrintData(null, mac, mac);
					f = QRCodeShowDialogFragment.createWithTitle(infoData.getTitle(), infoData.getQrcode(), infoData.getBottom());
					f.setActionListener(new OnActionListener() {
						@Override
						public void onAction(View actionView) {
							viewModel.updateFactoryModelInfo(mac, viewModel.getPrinterName(), infoData.toJson());
						}
					});
				} else {
					f = QRCodeShowDialogFragment.create(mac);
				}
				f.show(requireActivity().getSupportFragmentManager(), "iCLICKFactoryTestFragment:QRCodeShowDialogFragment");
				break;
			case R.id.factory_test_button_open_rule_copy:
				openRuleCopyActivity();
				break;
			case R.id.factory_test_button_back:
				LaunchHomeHelper.instance.launchHome(getContext(), null);
				break;
					
			default:
				super.onClick(v);
		}
	}
	
	/**
	 * Only the LANG name sends anything, and the raw command is name;value, for example LANG;EN.
	 * The progress dialog opened on a successful send is closed by the flag 24 or 25 reply in
	 * logReceivedData.
	 */
	private void setLanguageParam(String name, String value) {
		if (name.equals("LANG")) {
			CommandList.Command cmdObject = ICLickRemoteHelper.buildRawCommand(getConnectedDevice(), name + ";" + value);
			boolean sendResult = sendCommand(cmdObject);
			if (!sendResult) {
				SmartLinkApplication.current().showToast(R.string.dialog_text_iCLICK_send_command_fail);
			} else {
				showProgressDialog(getString(R.string.dialog_body_set_language_ing));
			}
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_factory_test, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		statusText = view.findViewById(R.id.factory_test_device_status_text);
		statusText.setText(R.string.factory_test_status_default_title);
		// The status text is replaced only when the device info carries info text. For example,
		// model M, feature text X and version 1.0 give MX,1.0.
		if (!TextUtils.isEmpty(otaDeviceInfo.info)) {
		    String model = otaDeviceInfo.model;
		    String type = ICLickRemoteHelper.getFeatureText(otaDeviceInfo.feature);
		    String version = otaDeviceInfo.versionName;
			statusText.setText(model+type+","+version);
		}
		view.findViewById(R.id.button_task).setOnClickListener(this);
		view.findViewById(R.id.button_copy).setOnClickListener(this);
		view.findViewById(R.id.button_shortcut).setOnClickListener(this);
		view.findViewById(R.id.button_import).setOnClickListener(this);
		view.findViewById(R.id.button_set_address).setOnClickListener(this);
		view.findViewById(R.id.button_print_label).setOnClickListener(this);
		View button_back = view.findViewById(R.id.factory_test_button_back);
		button_back.setOnClickListener(this);
		View vStudyTest = view.findViewById(R.id.factory_test_button_open_rule_copy);
		vStudyTest.setOnClickListener(this);
		// Hub keys show the rule copy button and hide the back button.
		if (ICLickRemoteHelper.isHubKey(otaDeviceInfo.feature)) {
			vStudyTest.setVisibility(View.VISIBLE);
			button_back.setVisibility(View.GONE);
		}
		// If the feature contains classic-tuya, the first valid key whose first value is
		// CATEGORY_CLASSIC is taken; otherwise the first valid CATEGORY_NORMAL key is taken. If
		// none matches, shortcutKey stays null and syncToRemote will send nothing.
		boolean classicTuyaReceiver = otaDeviceInfo.feature.contains("classic-tuya");
		shortcutKey = null;
		try {
			
		    JSONArray ykMessage = new JSONArray(remoteParams.ykMessage);
		    List<DeviceKey> keys = DeviceKey.parseList(ykMessage);
			
			for (DeviceKey deviceKey : keys) {
				if (classicTuyaReceiver) {
					if (deviceKey.isValid() && deviceKey.values.get(0).category == DeviceKey.CATEGORY_CLASSIC) {
						shortcutKey = deviceKey;
						break;
					}
				}else {
					if (deviceKey.isValid() && deviceKey.values.get(0).category == DeviceKey.CATEGORY_NORMAL) {
						shortcutKey = deviceKey;
						break;
					}
				}
			}
		} catch (JSONException e) {
			// Unparseable key JSON in remoteParams is rethrown unchecked, so the error propagates
			// out of onViewCreated.
			throw new RuntimeException(e);
		}
		// modePanel must already exist from createPanelFragment; old views are removed before the
		// child transaction puts the panel into the container.
		panelContainer.removeAllViews();
		getChildFragmentManager().beginTransaction()
		.replace(R.id.activity_factory_panel_container, modePanel)
		.commit();
		// onEnterModeCleared runs 200 ms later because a fragment commit is asynchronous and the
		// panel needs time to attach.
		SmartLinkApplication.current().postDelayed(new Runnable() {
			@Override
			public void run() {
				modePanel.onEnterModeCleared();
			}
		},200);
		
	}

	@Override
	public void onDeviceChanged(DeviceChangeEvent event) {
		// Device changes are only logged; the panel is not rebuilt for them.
		if (event.data instanceof DeviceControllerObject) {
			DeviceControllerObject device = (DeviceControllerObject) event.data;
			DebugLog.debugPrint(TAG, "onDeviceChanged deviceChangeEvent ignore "+device.getDisplayName());
		}
	}

	
	
	
	
	/**
	 * Only scanned devices that need an extra payload are parked. The panel is rebuilt from them
	 * in onStart once this fragment starts again, and clearing remoteSavePending keeps a later
	 * normal copy from starting the two-way chain.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScanCodeEvent(ScanCodeEvent event){
		DebugLog.logError(TAG, "onScanCodeEvent "+event.content);
		if (event.data instanceof DeviceControllerObject) {
			DeviceControllerObject scanedDeviceObject = (DeviceControllerObject) event.data;
			if (StudyCodeCodec.needsExtraPayload(scanedDeviceObject)) {
				pendingDevice = scanedDeviceObject;
				remoteSavePending = false;//需要在onStart()方法及时保存码值
			}
		}
	}	

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds the panel for the parked device, with record_id 1 and a fixed label written
		// into remoteParams; the panel gets a copy of args with the new JSON as its query.
		// pendingDevice is cleared only after the rebuild, and a JSON error is rethrown before
		// that line, leaving it set.
		if (pendingDevice != null) {
			try {
				DeviceControllerObject scanedDeviceObject = pendingDevice;
				JSONObject json = new JSONObject(scanedDeviceObject.json);
				
				json.put("record_id", 1);
				json.put("bxk_label", "1F-Factory");
				remoteParams.loadFromJson(json);
				Bundle args = new Bundle(this.args);
				args.putString("Intents:extra_json_query", remoteParams.json);
		        modePanel = new FactoryTestModePanelFragment();
				modePanel.setArguments(args);
				modePanel.setStudyManager(this);
		        panelAttached = true;
				panelContainer.removeAllViews();
				getChildFragmentManager().beginTransaction()
				.replace(R.id.activity_factory_panel_container, modePanel)
				.commit();
				SmartLinkApplication.current().postDelayed(new Runnable() {
					@Override
					public void run() {
						modePanel.onEnterModeCleared();
					}
				},200);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			
			pendingDevice = null;
		}
		
	}
	/**
	 * Factory variant of the key panel: tapping a key sends its code for testing instead of
	 * editing it, and the action sheet is cut down to study and replace entries.
	 */
	public static class FactoryTestModePanelFragment extends DeviceKeyWithStudyEditModePanelFragment {
		/** Adds a test key to the panel's page and redraws it. */
		public void addKey(DeviceKey key) {
			// pageKeys is inherited, and onKeysChanged redraws the panel after each single add.
			pageKeys.add(key);
			onKeysChanged();
		}

		@Override
		public void onRoomChoose(RoomChangeEvent event) {
			// Room choice events are only logged; the panel does not react to them.
			if (event.state == R.id.event_room_choose) {
				DebugLog.debugPrint(iCLICKFactoryTestFragment.TAG, "onRoomChoose ignore event_room_choose "+event.profile.getDisplayName());
			}
		}

		@Override
		protected void bindViews(View view) {
			super.bindViews(view);
			View vSubMenu = view.findViewById(R.id.dialog_device_panel_list_view_submenu_title);
			vSubMenu.setVisibility(View.GONE);
			view.findViewById(R.id.dialog_device_panel_list_view_space).setVisibility(View.GONE);
			// INVISIBLE hides the name view but keeps its space, while the two views above are
			// removed from layout with GONE.
			if (panelNameView != null) {
				panelNameView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected void requestStudyCode(CheckedTextView keyView) {
			// While a study is running, taps within 5000 ms of its start are ignored; after that,
			// a tap starts a new study on the tapped key.
			if (inStudyMode) {
				long currentTime = new Date().getTime();
				if (currentTime-studyStartTime < 5000) {
					return;//忽略快速点击
				}
			}
			DeviceKey item = (DeviceKey) keyView.getTag();
			boolean needShowWaiterDialog = studyManager.needShowWaiterDialog(item.type, studyType);
			
			// When the study manager reports that no waiter dialog is needed, the code is taken at
			// once with a null payload. Otherwise the previously selected key stops blinking, the
			// tapped key blinks, and the study timeout is set to -1.
			if (!needShowWaiterDialog) {
				onStudyCodeGet(item.type, null);
			} else {
				inStudyMode = true;
				if (selectedView != null) {
					setBlinking(selectedView, false);
					updateKeyBackground(selectedView);
				}
				studyStartTime = new Date().getTime();
				selectedView = keyView;
				setBlinking(keyView,true);
				setStudyTimeoutMillis(-1L);
			}
		}
		@Override
		protected void configureActionDialog(Dialog sheet, CheckedTextView keyView) {
			// Starts from the base sheet, then shows the IR, 433 and 315 study entries and the
			// replace entry, and hides the rest. Edit and both delete entries come back only for a
			// named key, and the test entry only for a valid key.
			super.configureActionDialog(sheet, keyView);
			DeviceKey deviceKey = (DeviceKey) keyView.getTag();
			//工厂测试面板只保留部分按键操作入口
			sheet.findViewById(R.id.get_ir_study_code).setVisibility(View.VISIBLE);
			sheet.findViewById(R.id.get_rf433_study_code).setVisibility(View.VISIBLE);
			sheet.findViewById(R.id.get_rf315_study_code).setVisibility(View.VISIBLE);
			sheet.findViewById(R.id.get_study_code).setVisibility(View.GONE);
			sheet.findViewById(R.id.button_replace).setVisibility(View.VISIBLE);
			sheet.findViewById(R.id.button_edit).setVisibility(View.GONE);
			sheet.findViewById(R.id.button_delete).setVisibility(View.GONE);
			sheet.findViewById(R.id.request_test_code).setVisibility(View.GONE);
			sheet.findViewById(R.id.button_delete_only).setVisibility(View.GONE);
			
			if (!TextUtils.isEmpty(deviceKey.name)) {
				sheet.findViewById(R.id.button_edit).setVisibility(View.VISIBLE);
				sheet.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);
				sheet.findViewById(R.id.button_delete_only).setVisibility(View.VISIBLE);
			}

			if (deviceKey.isValid()) {
				sheet.findViewById(R.id.request_test_code).setVisibility(View.VISIBLE);
			}

		}	
		@Override
		public void onClick(View v) {
			// A key tap during study cancels the study rather than testing the key. Outside study,
			// swap mode passes the tap to onKeyTapped, and a key with at least one value is sent
			// as a test; all other taps go to super.
			if (inStudyMode && v instanceof CheckedTextView && v.getTag() instanceof DeviceKey) {
				cancelStudy2();
			} else if (v instanceof CheckedTextView && v.getTag() instanceof DeviceKey) {
				DeviceKey item = (DeviceKey) v.getTag();
				if (swapMode) {
					onKeyTapped((CheckedTextView) v);
				} else if (!inStudyMode && item.values.size() > 0) {
					testStudyCode(item);
				} else {
					super.onClick(v);
				}
			} else {
				super.onClick(v);
			}
		}
	}

	/**
	 * Drives the start of the save chain. In MODE_SAVE_NORMAL with remoteSavePending set, it
	 * switches to REMOTE2 and 300 ms later copies a second device built from remoteParams with
	 * record_id plus 1 and the set name plus 2, so record 7 named Panel becomes record 8 named
	 * Panel2. When that copy finishes in REMOTE2, it moves to REMOTE3 and 300 ms later sends the
	 * first shortcut packet.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void oniCLICKCopyInnerDeviceFinishEvent(CopyDeviceFinishEvent event) {
		DebugLog.debugPrint(TAG, "oniCLICKCopyInnerDeviceFinishEvent isAdded="+isAdded());
		if (isAdded()) {
			if (mode == MODE_SAVE_iCLICK_REMOTE2) {
				mode = MODE_SAVE_iCLICK_REMOTE3;
				SmartLinkApplication.current().postDelayed(new Runnable() {
					@Override
					public void run() {
						syncToRemote();
					}
				}, 300);
			} else if (mode == MODE_SAVE_NORMAL) {
				// With remoteSavePending cleared, the chain stops after the normal copy and only
				// an info dialog is shown.
				if (!remoteSavePending) {
					SmartLinkApplication.current().showMessageDialog(getActivity(), getString(R.string.dialog_text_factory_mode_2_4_test_info));
					DebugLog.debugPrint(TAG,"oniCLICKCopyInnerDeviceFinishEvent MODE_SAVE_NORMAL finish");
					return ;
				}
				DebugLog.debugPrint(TAG,"oniCLICKCopyInnerDeviceFinishEvent MODE_SAVE_NORMAL finish, start MODE_SAVE_iCLICK_REMOTE2");
				mode = MODE_SAVE_iCLICK_REMOTE2;
				SmartLinkApplication.current().postDelayed(new Runnable() {
					@Override
					public void run() {
						Bundle b = new Bundle();
						b.putBoolean("iCLICKCopyDeviceToRemoteFragment:extra_exit_after_finish", true);
						b.putBoolean("extra_show_confirm_dialog", false);
						try {
							JSONObject jsonObject = new JSONObject(remoteParams.json);
							jsonObject.put("record_id", remoteParams.recordId + 1L);
							jsonObject.put("device_setname", remoteParams.setName+"2");
							DeviceControllerObject twoWayDevice = new DeviceControllerObject();
							twoWayDevice.loadFromJson(jsonObject);
							iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), twoWayDevice, currentRemote, b);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 300);
			}
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onOtaStatusEvent(OtaStatusEvent event) {
		// Status 1 from the DFU done source finishes the hosting activity.
		if (event.source == R.id.broadcap_dfu_state_done && event.status == 1) {//收到这个事件通知立刻关闭页面
			getActivity().finish();
		} 
	}

	@Override
	public boolean onBackPressed() {
		// The connection is closed before the base back handling runs, but only when the service
		// is bound.
		if (bleService != null) {
			DebugLog.debugPrint(TAG,"onBackPressed() closeCurrentConnectedLeDeviceAndWaitFinish");
			closeConnectedDeviceForExit();
		}
		return super.onBackPressed();
	}

	/**
	 * Sends one flag 14 packet for the current mode, showing the progress dialog if needed. The
	 * payload is a mode code followed by each shortcutKey value as protocol/category:value with a
	 * trailing comma. REMOTE3 sends 16, REMOTE32 sends 32, REMOTE4 sends 17 and REMOTE42 sends 34.
	 * For one value with protocol P, category C and value V in REMOTE3, the payload is 16;P/C:V,
	 * and in any other mode it is empty.
	 */
	private void syncToRemote() {
		if (shortcutKey == null) {
			DebugLog.debugPrint(TAG, "sync2iCLICKRemote() shortcutKey == null, ignore ");
			return;
		}
		// The isVisible check avoids showing the same dialog fragment twice as the chain advances
		// step by step.
		if (!progressDialog.isVisible()) {
			progressDialog.show(getChildFragmentManager(), TAG);
		}
		DebugLog.debugPrint(TAG, "sync2iCLICKRemote() mode = "+mode);
		StringBuilder builder = new StringBuilder();
		if (mode == MODE_SAVE_iCLICK_REMOTE3) {
			progressDialog.setMessage2(getString(R.string.factory_test_progress_text, "16"));
			builder.append("16");
			builder.append(";");
			for (DeviceKey.KeyValue keyValue : shortcutKey.values) {
				builder.append(keyValue.protocol);
				builder.append('/');
				builder.append(keyValue.category);
				builder.append(":");
				builder.append(keyValue.value);
				builder.append(",");
			}
		} else if (mode == MODE_SAVE_iCLICK_REMOTE4) {
			progressDialog.setMessage2(getString(R.string.factory_test_progress_text, "17"));
			builder.append("17");
			builder.append(";");
			for (DeviceKey.KeyValue keyValue : shortcutKey.values) {
				builder.append(keyValue.protocol);
				builder.append('/');
				builder.append(keyValue.category);
				builder.append(":");
				builder.append(keyValue.value);
				builder.append(",");
			}
		} else if (mode == MODE_SAVE_iCLICK_REMOTE32) {
			progressDialog.setMessage2(getString(R.string.dialog_body_factory_sync2remote_button_progress, "16"));
			builder.append("32");
			builder.append(";");
			for (DeviceKey.KeyValue keyValue : shortcutKey.values) {
				builder.append(keyValue.protocol);
				builder.append('/');
				builder.append(keyValue.category);
				builder.append(":");
				builder.append(keyValue.value);
				builder.append(",");
			}
		} else if (mode == MODE_SAVE_iCLICK_REMOTE42) {
			progressDialog.setMessage2(getString(R.string.dialog_body_factory_sync2remote_button_progress, "17"));
			builder.append("34");
			builder.append(";");
			for (DeviceKey.KeyValue keyValue : shortcutKey.values) {
				builder.append(keyValue.protocol);
				builder.append('/');
				builder.append(keyValue.category);
				builder.append(":");
				builder.append(keyValue.value);
				builder.append(",");
			}
		}
		boolean sendResult = sendCommand(ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_id_set_toucn_map_config_64, 14, builder.toString()));
		// A failed send closes the progress dialog and leaves mode unchanged, so a retry repeats
		// this same step.
		if (!sendResult) {
			progressDialog.dismissIfShown();
			// On this retry dialog the confirm (try again) callback is the one that resends;
			// cancel only closes the dialog.
			DialogHelper.showConfirmDialog(getContext(), getString(R.string.dialog_body_factory_sync2remote_send_fail), getString(R.string.button_try_again), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
				@Override
				public void onConfirm(DialogInterface dialog) {
					super.onConfirm(dialog);
					syncToRemote();
				}
				@Override
				public void onCancel(DialogInterface dialog) {
					super.onCancel(dialog);
				}
			});
		}
	
	}

}
