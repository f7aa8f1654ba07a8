/*
 * Lets the user view and change the settings of one remote over Bluetooth, and opens its firmware
 * update, backup, factory reset, delete, and hub copy or migration screens. The remote's details
 * arrive as a DeviceInfo event on the main thread. Their paramsConfig string decides which setting
 * rows appear and what each row shows, by way of applyConfigValue. Each edit stores a key, the old
 * value and the new value in the pending fields, then sends it through sendConfigValue. The
 * pending change stays open until logReceivedData gets a reply, which applies the new value or
 * restores the old one, or until onDataTimeout restores the old one. Server calls for deleting a
 * remote or clearing points go through GatewayRequestHelper, and other screens open through
 * FragmentHostActivity, which is told the fragment class name under extra_className.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import account.AccountManager;
import app.device2.SmartHomeApi;
import app.common.toast.SmartLinkApplication;
import bridge.BridgeMessage;
import callback.DeviceCallback;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;
import app.device.command.DeviceKey;
import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import app.address.DeviceBase;
import event.DeviceChangeEvent;
import event.DeviceRecoveryStatusEvent;
import event.OtaStatusEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.command.GatewayRequestHelper;
import app.device.edit.ICLICKAddDeviceHelper;
import app.ui.holder.CardViewHolder;
import account.AccountInfo;
import app.command.ControllerManager;
import app.command.SafeCodeTable;
import iclick.remote.ICLickRemoteHelper;
import app.util.ApiResponse;
import app.util.DateTimeUtils;
import app.util.DebugLog;
import app.util.FragmentArguments;
import app.util.RequestHelper;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ota.dfu.iCLICKDfuFragment;
import com.jalrolor.app.smartlink.iclick.ota.dfu.iCLICKGetDeviceInfoFragment;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.iclick.ui.fragment.backup.iCLICKRemoteBackupAndRecoveryFragment;
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub.SuperiCLICKHubDetailFragment;
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.DataMigrationToHubDialogFragment;
import com.jalrolor.app.smartlink.ui.fragment.RF433PowerSettingDialogFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on the parent config fragment, which supplies currentRemote, remoteParams,
 * findRemoteDialog, the connected device, sendCommand and the progress helpers. This class adds
 * the setting rows, their dialogs and the pending-change bookkeeping that ties a sent setting to
 * its reply.
 */
public class iCLICKRemoteConfigFragment extends iCLICKSimpleConfigFragment {
    /**
     * Shows the remote's alias or name. deviceChangeEvent refreshes it when the same record is
     * updated elsewhere.
     */
    protected TextView deviceNameText;
    /**
     * Hidden in onViewCreated. deviceChangeEvent still sets its image when the current remote
     * changes.
     */
    private ImageView deviceIconView;
    /**
     * Besides its text, its tag holds the last DeviceInfo with a non-empty info field. The OTA and
     * beta-code paths read that tag to know an update can start.
     */
    private TextView otaNameText;
    private TextView otaMacText;
    private View otaContainer;

    /**
     * Every setting below has a row that is made visible only when paramsConfig lists its key,
     * plus a value label. On/off settings also have a switch, and that switch gets switchListener
     * only inside applyConfigValue, so it sends nothing until its key has been applied once.
     */
    private View powerSavingRow;
    private SwitchCompat powerSavingSwitch;
    private TextView powerSavingValue;

    private View trackballAutoLockRow;
    private SwitchCompat trackballAutoLockSwitch;
    private TextView trackballAutoLockValue;

    private View trackballDirectionRow;
    private SwitchCompat trackballDirectionSwitch;
    private TextView trackballDirectionValue;


    private View bleKeepAliveRow;
    private SwitchCompat bleKeepAliveSwitch;
    private TextView bleKeepAliveValue;

    private View wakeupHomeRow;
    private TextView wakeupHomeValue;

    private View mouseSpeedRow;
    private TextView mouseSpeedValue;

    private View backlightRow;
    private SwitchCompat backlightSwitch;
    private TextView backlightValue;

    private View langRow;
    private TextView langValue;

    /**
     * The bar shows the inverse of the device value: the remote's sensitivity is max minus
     * progress, with max 160.
     */
    private View wakeupSensitivityRow;
    private SeekBar wakeupSensitivityBar;
    private TextView wakeupSensitivityValue;

    private View lockScreenTimeRow;
    private TextView lockScreenTimeValue;
    /**
     * Raw lock-screen values, loaded from a string array on first use. The raw value is what gets
     * sent; the dialog labels add the unit string after it.
     */
    private String[] lockScreenOptions;

    private View backRow;
    private SwitchCompat backSwitch;
    private TextView backValue;

    private View batteryIndicatorRow;
    private SwitchCompat batteryIndicatorSwitch;
    private TextView batteryIndicatorValue;

    private View floorIndicatorRow;
    private SwitchCompat floorIndicatorSwitch;
    private TextView floorIndicatorValue;

    private View rf433ChannelRow;
    private TextView rf433ChannelValue;

    private View rf433NumberRow;
    private TextView rf433NumberValue;

    private View systemTimeRow;
    private TextView systemTimeValue;

    /**
     * Parent of every setting row. It stays hidden until a DeviceInfo event either lists
     * parameters or marks a model whose feature contains "pl".
     */
    private View configPanel;
    private View plRow;


    /**
     * True at start, so the first onStart or service connection opens the device-info dialog. It
     * is cleared before the dialog opens so the dialog is requested only once, and it is set again
     * by recovery status 1, by setNeedsDeviceInfo and by a successful migration.
     */
    private boolean needsDeviceInfo = true;
    /**
     * The setting change in flight: key, value to restore on failure, and value to apply on
     * success. An old value of "--ignore--restore" means there is nothing to restore. All three
     * are reset to empty once the change succeeds, fails or times out, and an empty key means no
     * change is open.
     */
    private String pendingKey = "";
    private String pendingOldValue = "";
    private String pendingNewValue = "";

    /**
     * Null until the first wake-up list reply arrives. After that it is kept for the fragment's
     * life, with the DEFAULT entry at index 0, so later clicks skip the request.
     */
    protected List<CardViewHolder.ParsedName> firmwareItems;
    /**
     * Built on first use from two parallel string arrays: display names, and the codes sent to the
     * remote.
     */
    private SafeCodeTable channelOptions;

    /**
     * Non-null while the device-info dialog exists. The cancel and dismiss events reset it to null
     * so the next showGetDeviceInfoDialog builds a new one.
     */
    private QADKDialogFragment deviceInfoDialog;


    /**
     * Set when the bind dialog is created; the dismiss event clears it, so a later reset click can
     * open another.
     */
    private QADKDialogFragment bindDialog;


    private View backupButton;
    protected ShapeableImageView deviceImage;

    private View betaCodeButton;
    /**
     * Created on the first beta-code click and reused after that; its text and listener are set
     * again each time it opens.
     */
    private QADKInputDialogFragment betaCodeDialog = null;
    private View helpButton;
    private View copyDeviceButton;
    private View syncDataButton;

    private View syncButton;

    private View migrateHubButton;

    /**
     * Set only when paramsConfig is empty and the feature contains "pl". When true,
     * POWER_SAVING_MODE goes out as a power command instead of a raw "KEY;VALUE" string.
     */
    private boolean powerSavingSupported;

    /**
     * Created on the first power-button click with its confirm listener, reused later, and
     * dismissed in onDestroy if still added.
     */
    private RF433PowerSettingDialogFragment powerSettingDialog;

    /**
     * Shared by all on/off switches. The switch id picks the setting key. The old value is always
     * the opposite of the new one, because a switch that just turned on was off before.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.trackball_auto_lock_switch) {
                // Example: turning the auto-lock switch on gives pendingNewValue "ON" and
                // pendingOldValue "OFF", so a failure flips the switch back off through
                // applyConfigValue.
                pendingKey = "TRACKBALL_AUTO_LOCK";
                pendingNewValue = isChecked ? "ON" : "OFF";
                pendingOldValue = isChecked ? "OFF" : "ON";
                sendConfigValue(pendingKey, pendingNewValue);

            } else if (id == R.id.trackball_direction_switch) {
                pendingKey = "TRACKBALL_DIRECTION";
                pendingNewValue = isChecked ? "ON" : "OFF";
                pendingOldValue = isChecked ? "OFF" : "ON";
                sendConfigValue(pendingKey, pendingNewValue);

            } else if (id == R.id.power_saving_switch) {
                pendingKey = "POWER_SAVING_MODE";
                pendingOldValue = isChecked ? "OFF" : "ON";
                pendingNewValue = isChecked ? "ON" : "OFF";
                sendConfigValue(pendingKey, pendingNewValue);
            } else if (id == R.id.ble_keep_alive_switch) {
                pendingKey = "BLE_KEEP_ALIVE";
                pendingOldValue = isChecked ? "OFF" : "ON";
                pendingNewValue = isChecked ? "ON" : "OFF";
                sendConfigValue(pendingKey, pendingNewValue);

            } else if (id == R.id.backlight_switch) {
                pendingKey = "BACKLIGHT";
                pendingOldValue = isChecked ? "OFF" : "ON";
                pendingNewValue = isChecked ? "ON" : "OFF";
                sendConfigValue(pendingKey, pendingNewValue);
            } else if (id == R.id.back_switch) {
                pendingKey = "BACK";
                pendingOldValue = isChecked ? "OFF" : "ON";
                pendingNewValue = isChecked ? "ON" : "OFF";
                sendConfigValue(pendingKey, pendingNewValue);
            } else if (id == R.id.battery_indicator_switch) {
                pendingKey = "BATTERY_INDICATOR";
                pendingOldValue = isChecked ? "OFF" : "ON";
                pendingNewValue = isChecked ? "ON" : "OFF";
                sendConfigValue(pendingKey, pendingNewValue);

            } else if (id == R.id.floor_indicator_switch) {
                pendingKey = "FLOOR_INDICATOR";
                pendingOldValue = isChecked ? "OFF" : "ON";
                pendingNewValue = isChecked ? "ON" : "OFF";
                sendConfigValue(pendingKey, pendingNewValue);
            }
        }
    };

    /**
     * Opens the firmware update screen for the given device info in a new host activity.
     */
    protected void startOtaUpdate(DeviceInfo deviceInfo) {
        try {
            // The info is parsed back from its own JSON, so modelName below is set on the parsed
            // object and not on the one stored in the OTA label's tag.
            DeviceInfo info = DeviceInfo.parse(deviceInfo.toJson().toString());

            Bundle args = new Bundle();
            // Reuses every argument this fragment got, so the update screen sees the same remote.
            // With no arguments, only the remote's JSON is passed.
            if (getArguments() == null) {
                args.putString("EXTRA_iCLICK_JSON", currentRemote.json);
            } else {
                args.putAll(getArguments());
            }
            args.putString("extra_className", iCLICKDfuFragment.class.getName());
            // The update screen's model name is the model and the feature text joined by one
            // space, the same text shown in the OTA label.
            info.modelName = info.model + " " + ICLickRemoteHelper.getFeatureText(info.feature);
            args.putString("OtaDeviceInfo:extra_json_string", info.toJson().toString());
            args.putString("Intents:extra_title", getString(R.string.title_device_update));
            FragmentHostActivity.launch(getContext(), args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the clear-points request for this remote's MAC address, using the signed-in account's
     * uid and pwd. The user sees a toast on success and the server's message on failure.
     */
    private void resetRemoteBenefit(DeviceControllerObject remote) {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject queryObject = new JSONObject();
            queryObject.put("method", "app.condition.test.clearpoints");

            JSONObject paraObject = new JSONObject();

            paraObject.put("uid", accountInfo.uid);
            paraObject.put("pwd", accountInfo.pwd);
            paraObject.put("device_mac", remote.mac);


            queryObject.put("para", paraObject);
            DebugLog.debugPrint("iCLICKRemoteConfigFragment", "resetRemoteBenefit doInBackground method " + queryObject.optString("method"));

            // The progress shown here is dismissed only in onComplete, whether the call succeeds
            // or fails.
            showProgress("");
            GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        SmartLinkApplication.current().showToast(R.string.msg_op_successed);
                    } else {
                        DialogHelper.showMessage(getActivity(), response.message);
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    response.isSuccess();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes the remote's record on the server, identified by home_id and record_id. On success
     * it also drops the remote locally and closes the host activity.
     */
    private void deleteRemote(DeviceControllerObject remote) {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject queryObject = new JSONObject();
            queryObject.put("method", "xygj.iclick.delete.remote");

            JSONObject paraObject = new JSONObject();

            paraObject.put("uid", accountInfo.uid);
            paraObject.put("pwd", accountInfo.pwd);

            paraObject.put("home_id", remote.homeId);
            paraObject.put("record_id", remote.recordId);


            queryObject.put("para", paraObject);
            DebugLog.debugPrint("iCLICKRemoteConfigFragment", "deleteRemote doInBackground method " + queryObject.optString("method"));

            // Progress stays up until onComplete. On success the server message is shown as a
            // toast and the activity finishes; on failure the message is shown in a dialog.
            showProgress("");
            GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        SmartLinkApplication.current().showToast(response.message);
                        getActivity().finish();
                    } else {
                        DialogHelper.showMessage(getActivity(), response.message);
                    }
                }

                // Local cleanup sits here, apart from the UI reaction in onComplete, and runs only
                // on success. A failed delete therefore leaves the controller list, the Bluetooth
                // link and the helper's current remote as they were.
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {

                        try {
                            // Any exception during cleanup is caught and only printed, so one
                            // failing step skips the steps after it without reaching the caller.
                            ControllerManager.getInstance().removeSmartDeviceControllerObject(remote);
                            //发送删除设备的消息
                            DeviceChangeEvent event = new DeviceChangeEvent();
                            // Other screens listening for model_delete_hub receive the deleted
                            // remote as event data.
                            event.data = remote;
                            event.eventId = R.id.model_delete_hub;
                            EventBus.getDefault().post(event);

                            // A Bluetooth device is looked up for the remote; if one is found, it
                            // is disconnected.
                            BluetoothDevice bluetoothDevice = ICLickRemoteHelper.findBluetoothDevice(remote);
                            if (bluetoothDevice != null) {
                                DebugLog.debugPrint("iCLICKRemoteConfigFragment", "closeLeDevice CLoseBluetoothDeviceEvent device " + bluetoothDevice.toString());
                                disconnectDevice(bluetoothDevice);
                            }
                            // Clears the helper's current remote, since the remote no longer
                            // exists.
                            ICLickRemoteHelper.setCurrentRemote(null);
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

    /**
     * Starts a firmware update that carries the entered beta code. It does nothing when the code
     * is empty, or when no DeviceInfo has been stored in the OTA label's tag yet.
     */
    private void handleBetaCode(String betaCode, boolean isValid) {
        if (!TextUtils.isEmpty(betaCode)) {
            Object tag = otaNameText.getTag();
            if (tag instanceof DeviceInfo) {
                DeviceInfo deviceInfo = (DeviceInfo) tag;
                try {
                    DeviceInfo info = DeviceInfo.parse(deviceInfo.toJson().toString());

                    // Unlike startOtaUpdate, this copies this fragment's arguments as
                    // FragmentArguments returns them, with no fallback to the remote's JSON.
                    Bundle args = new Bundle(FragmentArguments.getArgs(this));
                    args.putString("extra_className", iCLICKDfuFragment.class.getName());
                    info.modelName = info.model + " " + ICLickRemoteHelper.getFeatureText(info.feature);
                    // The beta code travels inside the device info JSON, not as a separate
                    // argument.
                    info.otaBetaCode = betaCode;
                    args.putString("OtaDeviceInfo:extra_json_string", info.toJson().toString());
                    args.putString("Intents:extra_title", getString(R.string.title_device_update));
                    FragmentHostActivity.launch(getContext(), args);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * One handler for every clickable row and button. Ids it does not know go to the parent's
     * onClick.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.logout) {
            DialogHelper.showConfirm(getContext(), getString(R.string.iclick_remote_manage_confirm_0284),
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            super.onConfirm(dialog);
                            deleteRemote(currentRemote);
                        }
                    });

        } else if (id == R.id.cancel_toast) {
            SmartLinkApplication.current().cancelToast();

        } else if (id == R.id.rf433_power_button) {
            // Each remote-changing action starts with this account check. Without an account, only
            // a message is shown and nothing is sent.
            if (!AccountManager.getInstance().hasAccount(null)) {
                DialogHelper.showMessage(getActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_0966));
                return;
            }
            // ensureRemoteReady gates every command path. When it returns false, the branch does
            // nothing more here.
            if (ensureRemoteReady()) {
                // The dialog and its listener are made once; the index the user picks goes
                // straight to sendRf433Power.
                if (powerSettingDialog == null) {
                    powerSettingDialog = new RF433PowerSettingDialogFragment();
                    powerSettingDialog.setConfirmListener(new RF433PowerSettingDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialogInterface, int which) {
                            sendRf433Power(which);
                        }
                    });
                }
                powerSettingDialog.show(getChildFragmentManager(), "iCLICKRemoteConfigFragmentRF433PowerSettingDialogFragment");
            }

        } else if (id == R.id.factory_reset_row) {
            if (!AccountManager.getInstance().hasAccount(null)) {
                DialogHelper.showMessage(getActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_0966));
                return;
            }
            if (ensureRemoteReady()) {
                // The factory reset command is sent only after the user confirms.
                DialogHelper.showConfirm(getActivity(), getString(R.string.iclick_remote_config_confirm_07b7),
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                super.onConfirm(dialog);
                                sendClearCommand();
                            }
                        });
            }
        } else if (id == R.id.reset_button) {
            // A new bind dialog opens only when none exists.
            // onQADKDialogFragmentDismissFinishEvent sets bindDialog back to null when it closes.
            if (bindDialog == null) {
                Bundle args = FragmentArguments.getArgs(this);
                args.putString("EXTRA_iCLICK_JSON", currentRemote.json);
                args.putBoolean("extra:applyWindowBackgroundMaterialShape", true);
                bindDialog = QADKDialogFragment.newInstance2(getFragmentManager(), "iCLICKRemoteConfigFragment", iCLICKRemoteBindFragment.class,
                        FragmentArguments.getArgs(this), false);
            }
        } else if (id == R.id.ota_container) {//OTA固件
            // The tag is a DeviceInfo only after onOtaDeviceInfoEvent received a non-empty info,
            // so a click before that does nothing.
            Object tag = otaNameText.getTag();
            if (tag instanceof DeviceInfo) {
                DeviceInfo deviceInfo = (DeviceInfo) tag;
                startOtaUpdate(deviceInfo);
            }

        } else if (id == R.id.ota_beta_code_button) {
            if (betaCodeDialog == null) {
                betaCodeDialog = new QADKInputDialogFragment();
                betaCodeDialog.setAllowEmpty(false);
                betaCodeDialog.setTitle(getString(R.string.iclick_remote_config_title_03bd));
            }
            // The text is cleared on every opening, and the listener is set again each time, so
            // the reused dialog always forwards to handleBetaCode.
            betaCodeDialog.setDefaultText("");
            betaCodeDialog.setOnConfirmListener((value, isValid) -> {
                handleBetaCode(value, isValid);
            });
            betaCodeDialog.show(getChildFragmentManager(), "iCLICKRemoteConfigFragment:oteBetaCodeInputDialogFragment");
        } else if (id == R.id.wakeup_home_row) {
            if (ensureRemoteReady()) {
                // The first click asks the remote for its list; the reply handler opens the
                // dialog. Later clicks use the cached list.
                if (firmwareItems == null) {
                    requestWakeupHomeList();
                } else {
                    showWakeupHomeDialog();
                }
            }

        } else if (id == R.id.mouse_speed_row) {
            if (ensureRemoteReady()) {
                // The old value is the number currently shown, so a failed send puts the same text
                // back.
                pendingKey = "MOUSE_SPEED";
                pendingOldValue = mouseSpeedValue.getText().toString();
                QADKInputDialogFragment fragment = new QADKInputDialogFragment();
                fragment.setNote(getString(R.string.iclick_remote_config_note_04f1));
                fragment.setHint("1-100");
                fragment.setAllowEmpty(false);
                fragment.setInputType(InputType.TYPE_CLASS_NUMBER);
                fragment.setDefaultText(pendingOldValue);
                fragment.setCancelOptions(false, true);
                fragment.setOnConfirmListener(new QADKInputDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(String value, boolean isValid) {
                        if (isValid) {
                            try {
                                // Input is limited to digits, but a number too large for int still
                                // throws NumberFormatException. That exception is caught, and
                                // nothing is sent.
                                int speed = Integer.valueOf(value);
                                // Example: "0" or "150" shows the range toast and leaves the
                                // pending key set but sends nothing; "50" sends "MOUSE_SPEED;50".
                                if (speed < 1 || speed > 100) {
                                    SmartLinkApplication.current().showToast(R.string.iclick_remote_config_toast_04f0);
                                    return;
                                }
                                pendingNewValue = value;
                                DebugLog.debugPrint("iCLICKRemoteConfigFragment", "CONFIG_PARAM_MOUSE_SPEED set " + pendingNewValue);
                                sendConfigValue(pendingKey, pendingNewValue);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
                fragment.show(getParentFragmentManager(), "iCLICKRemoteConfigFragmentMouseSpeedInputDialogFragment");
            }

        } else if (id == R.id.lang_row) {
            // The language choice goes out as a code, not as the label the user picked.
            if (ensureRemoteReady()) {
                String[] languages = new String[]{getString(R.string.language_cn),
                        getString(R.string.language_en)};
                new AlertDialogBuilder(getActivity()).
                        setTitle(R.string.input_type_please_choose).
                        setItems(languages, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                pendingKey = "LANG";
                                // The tag holds the language code last applied, or "" from
                                // onViewCreated, so a rollback restores the code rather than the
                                // label.
                                pendingOldValue = langValue.getTag().toString();
                                // List order matches the two labels above: index 0 sends "ZH" and
                                // index 1 sends "EN".
                                switch (which) {
                                    case 0:
                                        pendingNewValue = "ZH";
                                        break;
                                    case 1:
                                        pendingNewValue = "EN";
                                        break;
                                }
                                DebugLog.debugPrint("iCLICKRemoteConfigFragment", "CONFIG_PARAM_LANG set " + pendingNewValue);
                                sendConfigValue(pendingKey, pendingNewValue);
                            }
                        }).
                        show();
            }


        } else if (id == R.id.lock_screen_time_row) {
            // Uses the same lazily loaded array that applyConfigValue also loads on first use.
            if (lockScreenOptions == null) {
                lockScreenOptions = getResources().getStringArray(R.array.iclick_remote_config_options_0047);
            }
            int n = lockScreenOptions.length;
            String minute = getResources().getString(R.string.unit_second);
            String[] choices = new String[n];
            for (int i = 0; i < n; i++) {
                // Each label is the raw option followed by the unit string, while the value sent
                // below is the raw option alone.
                choices[i] = lockScreenOptions[i] + minute;
            }
            new AlertDialogBuilder(getActivity())
                    .setTitle(R.string.input_type_please_choose)
                    .setItems(choices, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pendingKey = "LOCK_SCREEN_TIME";
                            // No rollback is needed here: the lock-time label changes only when
                            // the success reply applies the new value.
                            pendingOldValue = "--ignore--restore";
                            pendingNewValue = lockScreenOptions[which];
                            DebugLog.debugPrint("iCLICKRemoteConfigFragment", "CONFIG_PARAM_LOCK_SCREEN_TIME set " + pendingNewValue);
                            sendConfigValue(pendingKey, pendingNewValue);
                        }
                    })
                    .show();

        } else if (id == R.id.reset_max_flow_button) {
            ICLICKAddDeviceHelper.goToTuYa(getContext());

        } else if (id == R.id.iclick_sync_data) {
            // Progress is dismissed in onRemoteQueried, which also handles a response that arrives
            // after the fragment is detached.
            showProgressDialog("");
            SmartHomeApi.fetchSmartHomeProtocol(1, null, response -> {
                onRemoteQueried(response);
            });

        } else if (id == R.id.rf433_ch_layout) {
            if (ensureRemoteReady()) {
                getChannelOptions();
                new AlertDialogBuilder(getActivity()).setTitle(R.string.title_device_2_4g_ch_point)
                        .setItems(getChannelOptions().names, (dialog, which) -> {
                            onChannelSelected(dialog, which);
                        })
                        .show();
            }

        } else if (id == R.id.backup_info_button) {//远程备份恢复
            // Same argument rule as startOtaUpdate: keep this fragment's arguments, or fall back
            // to the remote's JSON.
            Bundle args = new Bundle();
            if (getArguments() == null) {
                args.putString("EXTRA_iCLICK_JSON", currentRemote.json);
            } else {
                args.putAll(getArguments());
            }
            args.putString("Intents:extra_title", getString(R.string.msg_loading));
            args.putInt("Intents:extra_theme", R.style.AppKitTheme_Base_NoActionBar);
            args.putString("extra_className", iCLICKRemoteBackupAndRecoveryFragment.class.getName());
            FragmentHostActivity.launch(getContext(), args);

        } else if (id == R.id.system_time_layout) {
            if (ensureRemoteReady()) {
                // Sends the phone's current time as epoch milliseconds, for example
                // "SYSTEM_TIME;1700000000000". On success, applyConfigValue formats that number as
                // a date and time.
                pendingKey = "SYSTEM_TIME";
                // The time label changes only on success, so there is nothing to restore.
                pendingOldValue = "--ignore--restore";
                pendingNewValue = String.valueOf(new Date().getTime());
                DebugLog.debugPrint("iCLICKRemoteConfigFragment", "CONFIG_TIME set " + pendingNewValue);
                sendConfigValue(pendingKey, pendingNewValue);
            }


        } else if (id == R.id.rf433_number_layout) {
            if (ensureRemoteReady()) {
                // Key and marker are set before the dialog opens, because onRf433TimesSelected
                // fills in only the new value.
                pendingKey = "RF433_NUMBER";
                pendingOldValue = "--ignore--restore";
                new AlertDialogBuilder(getActivity()).setTitle(R.string.iclick_remote_config_title_0664)
                        .setSingleChoiceItems(R.array.iclick_remote_config_options_0064, (dialog, which) -> {
                            onRf433TimesSelected(dialog, which);
                        })
                        .show();
            }

        } else if (id == R.id.copy_device_row) {
            if (!AccountManager.getInstance().hasAccount(null)) {
                DialogHelper.showMessage(getActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_0966));
                return;
            }
            if (!ensureRemoteReady()) {
                return;
            }
            Bundle args = new Bundle();
            // Tells the copy screen that its data source is the sync-data command.
            args.putInt("iCLICKCopyDeviceToRemoteActivity:extra_sync_data_from",
                    R.id.command_sync_data);
            iCLICKCopyDeviceToRemoteActivity.startSyncDevice(getContext(), currentRemote, args);
        } else if (id == R.id.sync_data_row) {
            if (!AccountManager.getInstance().hasAccount(null)) {
                DialogHelper.showMessage(getActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_0966));
                return;
            }
            // Candidate targets are the home's other remotes that are hubs. The current remote is
            // left out by record id.
            List<DeviceControllerObject> remoteList = ICLickRemoteHelper.getHomeRemotes();
            List<DeviceControllerObject> pelriRoList = new ArrayList<>(remoteList.size());
            for (DeviceControllerObject o : remoteList) {
                if (o.recordId == currentRemote.recordId) {
                    continue;
                } else if (ICLickRemoteHelper.isHubRemote(o)) {
                    pelriRoList.add(o);
                }
            }
            // The readiness check runs only when at least one target exists. With none, a message
            // is shown instead.
            if (pelriRoList.size() > 0) {
                if (!ensureRemoteReady()) {
                    return;
                }
                // Names are built in list order, so the dialog's index maps straight back to
                // pelriRoList in onCopyTargetSelected.
                String[] items = new String[pelriRoList.size()];
                int index = 0;
                for (DeviceControllerObject o : pelriRoList) {
                    items[index] = o.getDisplayName();
                    ++index;
                }
                new AlertDialogBuilder(getActivity()).
                        setTitle(R.string.title_iclick_hub_choose_dialog).
                        setCancelable(false).
                        setPositiveButton(R.string.button_close).
                        setItems(items, (dialog, which) -> {
                            onCopyTargetSelected(pelriRoList, dialog, which);
                        }).
                        show();

            } else {
                DialogHelper.showMessage(getContext(), getString(R.string.iclick_remote_config_message_059a));
            }
        } else if (id == R.id.migrate_hub_row) {
            if (!AccountManager.getInstance().hasAccount(null)) {
                DialogHelper.showMessage(getActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_0966));
                return;
            }
            // Collects the same candidates as the sync branch: the other hub remotes in the home.
            List<DeviceControllerObject> remoteList = ICLickRemoteHelper.getHomeRemotes();
            List<DeviceControllerObject> pelriRoList = new ArrayList<>(remoteList.size());
            for (DeviceControllerObject o : remoteList) {
                if (o.recordId == currentRemote.recordId) {
                    continue;
                } else if (ICLickRemoteHelper.isHubRemote(o)) {
                    pelriRoList.add(o);
                }
            }
            // Unlike the sync branch, migration opens without a readiness check on the remote.
            if (pelriRoList.size() > 0) {
                HubMigrationDialogFragment fragment = new HubMigrationDialogFragment();
                // The dialog gets the candidate list through a field and the current remote's
                // query JSON through arguments. Its result comes back to onMigrateQueried.
                fragment.pelriRoList = pelriRoList;

                fragment.setFinishCallback(this::onMigrateQueried);
                Bundle args = new Bundle();
                args.putString("Intents:extra_json_query", remoteParams.json);
                fragment.setArguments(args);
                fragment.show(getChildFragmentManager(), "iCLICKRemoteConfigFragment:DataMigrationToPelriRoDialogFragment");
            } else {
                DialogHelper.showMessage(getContext(), getString(R.string.iclick_remote_config_message_059a));
            }

        } else {
            super.onClick(v);
        }
    }

    /**
     * Sends the factory reset packet: clear id, flag 18, empty payload. The reply is matched in
     * logReceivedData by that id and flag.
     */
    private void sendClearCommand() {
        DebugLog.debugPrint("iCLICKRemoteConfigFragment", "sendClearCommand()");
        Command command = ICLickRemoteHelper.buildPacket(getConnectedDevice(),
                R.id.command_id_clear, 18,
                "");
        command.isSetCommand = true;

        // Progress appears only after the command is accepted for sending; a refused send shows a
        // message and waits for nothing.
        if (!sendCommand(command)) {
            DialogHelper.showMessage(getContext(), getString(R.string.msg_command_send_fail));
            return;
        }
        showProgress(getString(R.string.msg_command_send_success_wait_result));
    }

    /**
     * Sends one setting to the remote. When the remote is not ready, nothing is sent: the UI is
     * set back to the old value (unless the old value is the no-restore marker) and the pending
     * change is cleared. When a send is refused, the toast is shown and the pending change is
     * rolled back and cleared the same way.
     */
    private void sendConfigValue(String key, String value) {
        // When the remote is ready, the setting is sent. When it is not, the else branch below
        // undoes the pending change.
        if (ensureRemoteReady()) {
            // Only a remote marked power-saving-capable gets the dedicated power command, with
            // "ON" mapped to true. Every other key, including POWER_SAVING_MODE on other remotes,
            // takes the raw path.
            if (Objects.equals(key, "POWER_SAVING_MODE") && powerSavingSupported) {
                if (!sendCommand(ICLickRemoteHelper.buildPowerCommand(getConnectedDevice(), value.equals("ON")))) {
                    SmartLinkApplication.current().showToast(R.string.msg_command_send_fail);
                    if (!"--ignore--restore".equalsIgnoreCase(pendingOldValue)) {
                        applyConfigValue(pendingKey, pendingOldValue);
                    }
                    pendingKey = "";
                    pendingOldValue = "";
                    pendingNewValue = "";
                    return;
                }
                showProgress(getString(R.string.iclick_remote_config_progress_08b9));
            } else {
                // The raw payload is the key and value joined by a semicolon, for example
                // "BACKLIGHT;OFF".
                if (!sendCommand(ICLickRemoteHelper.buildRawCommand(getConnectedDevice(), key + ";" + value))) {
                    SmartLinkApplication.current().showToast(R.string.msg_command_send_fail);
                    if (!"--ignore--restore".equalsIgnoreCase(pendingOldValue)) {
                        applyConfigValue(pendingKey, pendingOldValue);
                    }
                    pendingKey = "";
                    pendingOldValue = "";
                    pendingNewValue = "";
                    return;
                }
                // This progress is dismissed by the set-params reply or by its timeout.
                showProgress(getString(R.string.iclick_remote_config_progress_08b9));
            }
        } else {
            if (!"--ignore--restore".equalsIgnoreCase(pendingOldValue)) {
                applyConfigValue(pendingKey, pendingOldValue);
            }
            pendingKey = "";
            pendingOldValue = "";
            pendingNewValue = "";
        }
    }

    /**
     * Asks the remote for its wake-up list: wake-up id, flag 11, not a set command. The reply is
     * handled in logReceivedData.
     */
    private void requestWakeupHomeList() {
        final Command command = ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_id_wakeup_home,
                11, "");
        command.isSetCommand = false;
        command.isSetCommand = false;

        // The send waits 300 ms. isAdded is checked first, because the fragment may have gone by
        // the time the delayed task runs.
        SmartLinkApplication.current().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                if (!sendCommand(command)) {
                    SmartLinkApplication.current().showToast(R.string.iclick_remote_config_toast_081e);
                } else {
                    showProgress(getString(R.string.iclick_copy_device_to_remote_status_081f));
                }
            }
        }, 300L);
    }

    /**
     * Lists the cached wake-up entries by display name and sends the raw form of the one the user
     * picks.
     */
    private void showWakeupHomeDialog() {
        String[] names = new String[firmwareItems.size()];
        int size = firmwareItems.size();
        for (int i = 0; i < size; i++) {
            names[i] = firmwareItems.get(i).name;
        }
        new AlertDialogBuilder(getActivity()).
                setTitle(R.string.title_iclick_wakeup_home_config).
                setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingKey = "WAKEUP_HOME";
                        // The old value is the displayed name and the new value is the raw entry.
                        // On success the raw entry is parsed back to a name, so the label always
                        // holds a name.
                        pendingOldValue = wakeupHomeValue.getText().toString();
                        pendingNewValue = firmwareItems.get(which).raw;
                        DebugLog.debugPrint("iCLICKRemoteConfigFragment", "CONFIG_PARAM_WAKEUP_HOME set " + pendingNewValue);
                        sendConfigValue(pendingKey, pendingNewValue);
                    }
                }).
                setNegativeButton(android.R.string.cancel).
                show();
    }

    /**
     * Opens the device-info dialog once the Bluetooth service connects, but only if a view exists
     * and the info is still needed.
     */
    @Override
    protected void onBleServiceConnected() {
        super.onBleServiceConnected();
        if (getView() != null && needsDeviceInfo) {
            DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onServiceConnected() showGetDeviceInfoDialog");
            // Clearing the flag first stops onStart from opening a second dialog for the same
            // request.
            needsDeviceInfo = false;
            showGetDeviceInfoDialog();
        }
    }

    /**
     * Lets callers ask for the device-info dialog again at the next onStart or service connection.
     */
    protected void setNeedsDeviceInfo(boolean needsDeviceInfo) {
        this.needsDeviceInfo = needsDeviceInfo;
    }

    /**
     * Only logs. Device details come later, from the device-info dialog's DeviceInfo event.
     */
    @Override
    protected void onConnectionEstablished() {
        DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onBluetoothDeviceReady()");
    }

    /**
     * Does nothing while a dialog is already referenced. The cancel and dismiss events clear the
     * reference so a later call can build a new one.
     */
    protected void showGetDeviceInfoDialog() {
        if (deviceInfoDialog == null) {
            Bundle args = new Bundle();
            // Same argument rule as startOtaUpdate: keep this fragment's arguments, or fall back
            // to the remote's JSON.
            if (getArguments() == null) {
                args.putString("EXTRA_iCLICK_JSON", currentRemote.json);
            } else {
                args.putAll(getArguments());
            }
            args.putInt("Intents:extra_dialog_theme", R.style.AppKitTheme_Base_AlertDialog);
            args.putInt("extra_dialog_style", 2);
            deviceInfoDialog = QADKDialogFragment.newInstance2(getChildFragmentManager(), "iCLICKRemoteConfigFragment:iCLICKGetDeviceInfoFragment",
                    iCLICKGetDeviceInfoFragment.class,
                    args,
                    false);
        }
    }

    /**
     * Lazily builds the name/code table. applyConfigValue looks up names by numeric code, and
     * onChannelSelected takes the code at a list index.
     */
    protected SafeCodeTable getChannelOptions() {
        if (channelOptions == null) {
            channelOptions = new SafeCodeTable(getResources().getStringArray(R.array.iclick_remote_config_options_003b),
                    getResources().getStringArray(R.array.iclick_remote_config_options_003c));
        }
        return channelOptions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here and unbinding in onDestroy spans the whole fragment lifetime, not just the
        // view's.
        bindBleService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iclick_remote_config_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindBleService();
        // dismissAllowingStateLoss avoids the exception a plain dismiss can throw after the state
        // is saved.
        if (powerSettingDialog != null && powerSettingDialog.isAdded()) {
            powerSettingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Status 1 sets the flag again, so the next onStart or service connection fetches fresh device
     * info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceRecoveryStatusEvent(DeviceRecoveryStatusEvent event) {
        DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onDeviceRecoveryStatusEvent");
        if (event.status == 1) {
            needsDeviceInfo = true;
        }
    }

    /**
     * Forgets whichever tracked dialog was canceled, either the parent's find-remote dialog or the
     * device-info dialog, so each can be opened again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogCancelEvent(BaseDialogFragment.CancelEvent event) {
        BaseDialogFragment dialogFragment = event.dialogFragment;
        if (dialogFragment == findRemoteDialog) {
            DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onDialogCancelEvent findAndConnectDialogFragment");
            findRemoteDialog = null;
        } else if (dialogFragment == deviceInfoDialog) {
            DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onDialogCancelEvent getDeviceInfoDialogFragment");
            deviceInfoDialog = null;
        }
    }

    /**
     * Fills the screen from the remote's details. It runs on the main thread for every DeviceInfo
     * posted on the event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaDeviceInfoEvent(DeviceInfo deviceInfo) {
        DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onOtaDeviceInfoEvent " + deviceInfo.info);
        // The placeholder stays if info is empty; in that case nothing else changes, the remote is
        // not marked ready, and the OTA container stays hidden.
        otaNameText.setText(R.string.iclick_remote_config_text_07fe);
        otaMacText.setText(R.string.iclick_remote_config_text_07fe);
        if (!TextUtils.isEmpty(deviceInfo.info)) {
            setRemoteReady(true);
            // The record id, plus the connected device's name and address, are written into the
            // info before it is stored as the OTA tag, so the update screen gets them too.
            deviceInfo.sid = currentRemote.recordId;
            BluetoothDevice device = getConnectedDevice();
            deviceInfo.name = device.getName();
            deviceInfo.mac = device.getAddress();

            otaMacText.setText(deviceInfo.versionName);
            otaNameText.setText(deviceInfo.model + " " + ICLickRemoteHelper.getFeatureText(deviceInfo.feature));
            otaNameText.setTag(deviceInfo);

            otaContainer.setVisibility(View.VISIBLE);
            // Each feature check only shows its button. None of them hide a button, so a button
            // shown earlier stays shown.
            if (ICLickRemoteHelper.isClassicTuyaKey(deviceInfo.feature)) {
                helpButton.setVisibility(View.VISIBLE);
            }
            if (ICLickRemoteHelper.isMlpModel(deviceInfo.feature)) {
                syncButton.setVisibility(View.VISIBLE);
            }

            // Only hub features show the copy, sync and migrate rows; their click listeners are
            // attached only here.
            if (ICLickRemoteHelper.isHubKey(deviceInfo.feature)) {
                copyDeviceButton.setVisibility(View.VISIBLE);
                copyDeviceButton.setOnClickListener(this);
                syncDataButton.setVisibility(View.VISIBLE);
                syncDataButton.setOnClickListener(this);
                migrateHubButton.setVisibility(View.VISIBLE);
                migrateHubButton.setOnClickListener(this);
            }

            // With no parameter list, the panel appears only for features containing "pl". Those
            // remotes show just the power-saving control path, with the pl row hidden.
            if (TextUtils.isEmpty(deviceInfo.paramsConfig)) {
                boolean plModel = deviceInfo.feature.contains("pl");
                configPanel.setVisibility(plModel ? View.VISIBLE : View.GONE);
                if (plModel) {
                    plRow.setVisibility(View.GONE);
                    powerSavingSupported = deviceInfo.feature.contains("pl");
                }
            } else {
                configPanel.setVisibility(View.VISIBLE);
                // The format is "KEY=VALUE" pairs split by ";". For example,
                // "MOUSE_SPEED=50;LANG=EN" shows the mouse-speed row with 50 and the language row
                // with the English label. Unknown keys are skipped.
                String[] options = deviceInfo.paramsConfig.split(";");
                for (String option : options) {
                    final String[] optionsNameAndValue = option.split("=");
                    if (optionsNameAndValue[0].equals("POWER_SAVING_MODE")) {
                        powerSavingRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("TRACKBALL_AUTO_LOCK")) {
                        trackballAutoLockRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("TRACKBALL_DIRECTION")) {
                        trackballDirectionRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("BLE_KEEP_ALIVE")) {
                        bleKeepAliveRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("WAKEUP_HOME")) {
                        wakeupHomeRow.setVisibility(View.VISIBLE);
                        // Wake-up home values are shown by name: an unparsable value shows
                        // "DEFAULT", a parsable one its parsed name.
                        CardViewHolder.ParsedName parsedName = CardViewHolder.ParsedName.parse(optionsNameAndValue[1]);
                        applyConfigValue(optionsNameAndValue[0], parsedName == null ? "DEFAULT" : parsedName.name);
                    } else if (optionsNameAndValue[0].equals("MOUSE_SPEED")) {
                        mouseSpeedRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("BACKLIGHT")) {
                        backlightRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("LANG")) {
                        langRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("WAKEUP_SENSITIVITY")) {
                        wakeupSensitivityRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("LOCK_SCREEN_TIME")) {
                        lockScreenTimeRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("BACK")) {
                        backRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("BATTERY_INDICATOR")) {
                        batteryIndicatorRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("2_4G_CH_POINT")) {
                        rf433ChannelRow.setVisibility(View.VISIBLE);
                        getChannelOptions();
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("SYSTEM_TIME")) {
                        systemTimeRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("FLOOR_INDICATOR")) {
                        floorIndicatorRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    } else if (optionsNameAndValue[0].equals("RF433_NUMBER")) {
                        rf433NumberRow.setVisibility(View.VISIBLE);
                        applyConfigValue(optionsNameAndValue[0], optionsNameAndValue[1]);
                    }
                }
            }

        }
    }

    /**
     * Closes this screen once the OTA update reports status 1, so the user returns to a fresh
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaStatusEvent(OtaStatusEvent event) {
        if (event.source == R.id.model_ota_update) {
            if (event.status == 1) {
                getActivity().finish();
            }
        }
    }

    /**
     * Clears the reference to whichever tracked dialog was dismissed, so a later click or call can
     * create a new one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQADKDialogFragmentDismissFinishEvent(BaseDialogFragment.DismissEvent event) {
        BaseDialogFragment dialogFragment = event.dialogFragment;
        if (dialogFragment == bindDialog) {
            bindDialog = null;
        } else if (dialogFragment == deviceInfoDialog) {
            DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onDialogDismissEvent getDeviceInfoDialogFragment");
            deviceInfoDialog = null;
        }
    }

    /**
     * Routes remote replies by command id. The id is read from message.rssiValue, and commandFlag
     * tells which request a reply belongs to.
     */
    @Override
    protected void logReceivedData(BridgeMessage message) {
        int command = message.rssiValue;
        if (command == R.id.command_id_wakeup_home) {
            dismissProgressDialog();
            if (message.commandFlag == 11) {
                DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onReceive fullStringData=" + message.fullStringData);
                // Only the "11;" prefix is removed; the rest is a comma list of entries.
                if (message.fullStringData.startsWith("11;")) {
                    String content = message.fullStringData.substring(3);
                    // An empty list shows a message built with the count 0 and leaves
                    // firmwareItems unset, so the next click asks again.
                    if (content.length() > 0) {
                        String[] items = content.split(",");
                        List<CardViewHolder.ParsedName> parsedNames = new ArrayList<>(items.length);
                        for (String item : items) {
                            // Entries that fail to parse are dropped without notice.
                            final CardViewHolder.ParsedName parsedName = CardViewHolder.ParsedName.parse(item);
                            if (parsedName != null) {
                                parsedNames.add(parsedName);
                            }
                        }
                        // A built-in DEFAULT entry always goes first, so a list of two parsed
                        // entries becomes three choices with DEFAULT at index 0.
                        CardViewHolder.ParsedName builtinParsedName = new CardViewHolder.ParsedName();
                        builtinParsedName.name = "DEFAULT";
                        builtinParsedName.raw = "DEFAULT";
                        parsedNames.add(0, builtinParsedName);
                        firmwareItems = parsedNames;
                        showWakeupHomeDialog();
                    } else {
                        SmartLinkApplication.current().showMessageDialog(getActivity(), getString(R.string.iclick_remote_config_message_081d, 0));
                    }
                }
            }
        } else if (command == R.id.command_id_clear) {
            // Only flag 18, the clear request's flag, ends the reset wait here.
            if (message.commandFlag == 18) {
                dismissProgressDialog();
                DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onReceive command_id_clear fullStringData=" + message.fullStringData);

                if (ICLickRemoteHelper.isCommandSuccess(message.fullStringData, 18)) {
                    SmartLinkApplication.current().showToast(R.string.iclick_remote_config_toast_0821);
                } else {
                    SmartLinkApplication.current().showToast(R.string.iclick_remote_config_toast_0820);
                }
            }
        } else if (command == R.id.command_id_start_set_rf433_power) {
            // Power replies are judged with flag 12 and, unlike the other branches, are handled
            // whatever commandFlag carries.
            DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onReceive 设置射频发射功率完成");
            dismissProgressDialog();
            if (ICLickRemoteHelper.isCommandSuccess(message.fullStringData, 12)) {// OK
                SmartLinkApplication.current().showToast(getString(R.string.iclick_remote_config_toast_0821));
            } else {//FAILED
                showToast(getString(R.string.iclick_remote_config_toast_0820));
            }
        } else if (command == R.id.command_set_params) {
            DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onReceive command_set_params fullStringData=" + message.fullStringData);
            int resultCode = message.commandFlag;
            // Both flags 24 and 25 count as set-params replies; other flags are ignored and leave
            // the progress shown.
            if (resultCode == 24 || resultCode == 25) {
                dismissProgressDialog();
                // An undefined reply is checked before success and only shows a message dialog.
                if (ICLickRemoteHelper.isCommandUndefined(message.fullStringData, message.commandFlag)) {
                    SmartLinkApplication.current().showMessageDialog(getActivity(), getString(R.string.yzk_device_key_with_study_edit_mode_panel_message_0566));
                } else if (ICLickRemoteHelper.isCommandSuccess(message.fullStringData, message.commandFlag)) {
                    SmartLinkApplication.current().showToast(getString(R.string.iclick_remote_config_toast_0821));
                    if (!TextUtils.isEmpty(pendingKey)) {
                        // The sent raw wake-up entry is turned back into its display name before
                        // it is applied, matching what the row shows on load.
                        if ("WAKEUP_HOME".equals(pendingKey)) {
                            CardViewHolder.ParsedName parsedName = CardViewHolder.ParsedName.parse(pendingNewValue);
                            pendingNewValue = parsedName == null ? "DEFAULT" : parsedName.name;
                        }
                        applyConfigValue(pendingKey, pendingNewValue);
                        pendingKey = "";
                        pendingOldValue = "";
                        pendingNewValue = "";
                    }
                } else {
                    // On failure the old value is restored unless it is the no-restore marker;
                    // either way the pending change is cleared.
                    showToast(getString(R.string.iclick_remote_config_toast_0820));
                    if (!TextUtils.isEmpty(pendingKey)) {
                        if (!"--ignore--restore".equalsIgnoreCase(pendingOldValue)) {
                            applyConfigValue(pendingKey, pendingOldValue);
                        }

                        pendingKey = "";
                        pendingOldValue = "";
                        pendingNewValue = "";
                    }
                }
            }
        }


    }

    /**
     * Only timeouts for these six commands end the progress display. The cases below add extra
     * cleanup for two of them.
     */
    @Override
    protected void onDataTimeout(BridgeMessage message) {
        int command = message.rssiValue;
        if (command == R.id.command_id_sync_mode
                || command == R.id.command_id_rc_remote_control
                || command == R.id.command_id_wakeup_home
                || command == R.id.command_id_start_set_rf433_power
                || command == R.id.command_id_clear
                || command == R.id.command_set_params) {
            dismissProgressDialog();
            showToast(null);
            // A sync-mode timeout hides the firmware row.
            if (command == R.id.command_id_sync_mode) {
                if (otaContainer != null) {
                    otaContainer.setVisibility(View.GONE);
                }
            } else if (command == R.id.command_set_params) {
                // A set-params timeout is treated like a failed reply: restore unless marked, then
                // clear.
                if (!TextUtils.isEmpty(pendingKey)) {
                    if (!"--ignore--restore".equalsIgnoreCase(pendingOldValue)) {
                        applyConfigValue(pendingKey, pendingOldValue);
                    }

                    pendingKey = "";
                    pendingOldValue = "";
                    pendingNewValue = "";
                }
            }
        }
    }

    /**
     * Keeps the displayed remote current when another screen adds or updates the same record.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        if (event.eventId == R.id.model_add_iclick_remote || event.eventId == R.id.model_update_iclick_remote) {
            if (event.data instanceof DeviceControllerObject) {
                DebugLog.debugPrint("iCLICKRemoteConfigFragment", "deviceChangeEvent model_add_iclick_remote model_update_iclick_remote");
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) event.data;
                // Only an event whose record id matches the current remote is taken.
                if (currentRemote != null && deviceControllerObject.recordId == currentRemote.recordId) {
                    currentRemote = deviceControllerObject;
                    // The helper's static current remote is replaced too, so code that reads it
                    // sees the same object.
                    ICLickRemoteHelper.currentRemote = deviceControllerObject;
                    if (deviceNameText != null) {
                        deviceNameText.setText(deviceControllerObject.getAliasOrName());
                    }
                    if (deviceIconView != null) {
                        deviceIconView.setImageResource(ICLickRemoteHelper.getColorRes(currentRemote.deviceIcon));
                    }
                }
            }
        }
    }

    /**
     * Opens the device-info dialog on the first start, or on the first start after the flag is set
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (needsDeviceInfo) {
            needsDeviceInfo = false;
            DebugLog.debugPrint("iCLICKRemoteConfigFragment", "onStart() showGetDeviceInfoDialog");
            showGetDeviceInfoDialog();
        }
    }

    /**
     * Binds the views, attaches listeners and sets the initial visibility. The setting rows get
     * their values only when a DeviceInfo event arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceImage = view.findViewById(android.R.id.icon);
        deviceImage.setImageResource(ICLickRemoteHelper.getRemoteIconRes(currentRemote));

        otaNameText = view.findViewById(R.id.ota_device_model);
        otaNameText.setText("");

        otaMacText = view.findViewById(R.id.ota_version_name);
        otaMacText.setText("");

        deviceNameText = view.findViewById(R.id.device_name);
        deviceIconView = view.findViewById(R.id.device_icon);
        deviceNameText.setText(currentRemote.getAliasOrName());

        deviceIconView.setVisibility(View.GONE);

        view.findViewById(R.id.rf433_power_button).setOnClickListener(this);
        view.findViewById(R.id.logout).setOnClickListener(this);
        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        // The long-press benefit reset exists only when the signed-in account's name equals this
        // literal. Other accounts get no long-press action.
        if (accountInfo != null && accountInfo.name.equals("13900000000")) {
            view.findViewById(R.id.logout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogHelper.showConfirm(getContext(), getString(R.string.iclick_remote_config_confirm_0285),
                            new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    super.onConfirm(dialog);
                                    resetRemoteBenefit(currentRemote);
                                }
                            });
                    return true;
                }
            });
        }
        view.findViewById(R.id.factory_reset_row).setOnClickListener(this);

        otaContainer = view.findViewById(R.id.ota_container);
        otaContainer.setOnClickListener(this);
        // Hidden until a DeviceInfo event with non-empty info fills it.
        otaContainer.setVisibility(View.GONE);

        view.findViewById(R.id.reset_button).setOnClickListener(this);

        betaCodeButton = view.findViewById(R.id.ota_beta_code_button);
        betaCodeButton.setOnClickListener(this);
        betaCodeButton.setVisibility(View.GONE);

        plRow = view.findViewById(R.id.pl_row);
        plRow.setVisibility(View.GONE);

        configPanel = view.findViewById(R.id.config_panel);
        // Kept hidden here; onOtaDeviceInfoEvent decides whether it shows.
        configPanel.setVisibility(View.GONE);

        powerSavingRow = configPanel.findViewById(R.id.power_saving_row);
        powerSavingValue = powerSavingRow.findViewById(R.id.power_saving_value);
        powerSavingSwitch = powerSavingRow.findViewById(R.id.power_saving_switch);

        trackballAutoLockRow = configPanel.findViewById(R.id.trackball_auto_lock_row);
        trackballAutoLockValue = trackballAutoLockRow.findViewById(R.id.trackball_auto_lock_value);
        trackballAutoLockSwitch = trackballAutoLockRow.findViewById(R.id.trackball_auto_lock_switch);

        bleKeepAliveRow = configPanel.findViewById(R.id.ble_keep_alive_row);
        bleKeepAliveValue = bleKeepAliveRow.findViewById(R.id.ble_keep_alive_value);
        bleKeepAliveSwitch = bleKeepAliveRow.findViewById(R.id.ble_keep_alive_switch);

        wakeupHomeRow = configPanel.findViewById(R.id.wakeup_home_row);
        wakeupHomeRow.setOnClickListener(this);
        wakeupHomeValue = configPanel.findViewById(R.id.wakeup_home_value);

        mouseSpeedRow = configPanel.findViewById(R.id.mouse_speed_row);
        mouseSpeedRow.setOnClickListener(this);
        mouseSpeedValue = configPanel.findViewById(R.id.mouse_speed_value);

        backlightRow = configPanel.findViewById(R.id.backlight_row);
        backlightValue = backlightRow.findViewById(R.id.backlight_value);
        backlightSwitch = backlightRow.findViewById(R.id.backlight_switch);

        langRow = configPanel.findViewById(R.id.lang_row);
        langRow.setOnClickListener(this);
        langValue = langRow.findViewById(R.id.lang_value);
        // Starts as "", so reading the tag for a language rollback works before any language value
        // has been applied.
        langValue.setTag("");


        wakeupSensitivityRow = configPanel.findViewById(R.id.wakeup_sensitivity_row);
        wakeupSensitivityValue = wakeupSensitivityRow.findViewById(R.id.wakeup_sensitivity_value);
        wakeupSensitivityBar = wakeupSensitivityRow.findViewById(R.id.wakeup_sensitivity_bar);
        // With max 160, device value 40 is progress 120 and shows 75%.
        wakeupSensitivityBar.setMax(160);
        wakeupSensitivityBar.setProgress(0);
        wakeupSensitivityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 80 of 160 gives 50.0, shown as "50%".
                float value = (progress * 100.0f) / wakeupSensitivityBar.getMax();
                wakeupSensitivityValue.setText(String.format("%.0f%%", value));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The device value for the position when the touch starts is kept, so a drag that
                // ends where it started sends nothing.
                pendingOldValue = String.valueOf(wakeupSensitivityBar.getMax() - seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: progress moves from 100 to 120. The old value is "60" and the new one
                // is "40", so "WAKEUP_SENSITIVITY;40" is sent.
                if (!pendingOldValue.equals(String.valueOf(wakeupSensitivityBar.getMax() - seekBar.getProgress()))) {
                    // the remote expects the inverse of the bar position
                    pendingNewValue = String.valueOf(wakeupSensitivityBar.getMax() - seekBar.getProgress());
                    pendingKey = "WAKEUP_SENSITIVITY";
                    DebugLog.debugPrint("iCLICKRemoteConfigFragment", "CONFIG_PARAM_WAKEUP_SENSITIVITY set " + pendingNewValue);
                    sendConfigValue(pendingKey, pendingNewValue);
                }
            }
        });

        lockScreenTimeRow = configPanel.findViewById(R.id.lock_screen_time_row);
        lockScreenTimeRow.setOnClickListener(this);
        lockScreenTimeValue = lockScreenTimeRow.findViewById(R.id.lock_screen_time_value);

        backRow = configPanel.findViewById(R.id.back_row);
        backValue = backRow.findViewById(R.id.back_value);
        backSwitch = backRow.findViewById(R.id.back_switch);

        batteryIndicatorRow = configPanel.findViewById(R.id.battery_indicator_row);
        batteryIndicatorValue = batteryIndicatorRow.findViewById(R.id.battery_indicator_value);
        batteryIndicatorSwitch = batteryIndicatorRow.findViewById(R.id.battery_indicator_switch);

        floorIndicatorRow = configPanel.findViewById(R.id.floor_indicator_row);
        floorIndicatorValue = configPanel.findViewById(R.id.floor_indicator_value);
        floorIndicatorSwitch = configPanel.findViewById(R.id.floor_indicator_switch);

        helpButton = view.findViewById(R.id.reset_max_flow_button);
        helpButton.setVisibility(View.GONE);
        helpButton.setOnClickListener(this);

        syncButton = view.findViewById(R.id.iclick_sync_data);
        syncButton.setVisibility(View.GONE);
        syncButton.setOnClickListener(this);

        rf433ChannelRow = configPanel.findViewById(R.id.rf433_ch_layout);
        rf433ChannelValue = rf433ChannelRow.findViewById(R.id.rf433_ch_value);
        rf433ChannelRow.setOnClickListener(this);

        systemTimeRow = configPanel.findViewById(R.id.system_time_layout);
        systemTimeValue = systemTimeRow.findViewById(R.id.system_time_value);
        systemTimeRow.setOnClickListener(this);

        trackballDirectionRow = configPanel.findViewById(R.id.trackball_direction_row);
        trackballDirectionValue = trackballDirectionRow.findViewById(R.id.trackball_direction_value);
        trackballDirectionSwitch = trackballDirectionRow.findViewById(R.id.trackball_direction_switch);

        backupButton = view.findViewById(R.id.backup_info_button);
        backupButton.setVisibility(View.GONE);
        backupButton.setOnClickListener(this);

        // Only this remote type gets the backup and restore button.
        if (ICLickRemoteHelper.isNonClassicNonHub(currentRemote)) {
            backupButton.setVisibility(View.VISIBLE);
        }

        rf433NumberRow = configPanel.findViewById(R.id.rf433_number_layout);
        rf433NumberValue = configPanel.findViewById(R.id.rf433_number_value);
        rf433NumberRow.setOnClickListener(this);


        // No listeners are attached here; onOtaDeviceInfoEvent adds them when the feature is a
        // hub.
        copyDeviceButton = view.findViewById(R.id.copy_device_row);
        syncDataButton = view.findViewById(R.id.sync_data_row);

        migrateHubButton = view.findViewById(R.id.migrate_hub_row);

    }

    /**
     * The old value is the code in the channel label's tag, which applyConfigValue sets. The new
     * one is the code at the picked index.
     */
    private void onChannelSelected(DialogInterface dialog, int which) {
        pendingKey = "2_4G_CH_POINT";
        pendingOldValue = rf433ChannelValue != null ? rf433ChannelValue.getTag().toString() : "";
        pendingNewValue = getChannelOptions().codeAt(which);
        DebugLog.debugPrint("iCLICKRemoteConfigFragment", "CONFIG_2_4G_CH_POINT set " + pendingNewValue);
        sendConfigValue(pendingKey, pendingNewValue);
    }


    /**
     * List index 0, 1 and 2 send "4", "6" and "8". The key and no-restore marker were already set
     * when the dialog opened.
     */
    private void onRf433TimesSelected(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                pendingNewValue = "4";
                break;
            case 1:
                pendingNewValue = "6";
                break;
            case 2:
                pendingNewValue = "8";
                break;
        }
        DebugLog.debugPrint("iCLICKRemoteConfigFragment", "rf433_times_layout set " + pendingNewValue);
        sendConfigValue(pendingKey, pendingNewValue);
    }


    /**
     * Builds a one-key code command from a fixed prefix plus a two-digit level chosen by the
     * dialog index; for example, index 1 makes the value end in "01".
     */
    private void sendRf433Power(int which) {
        DeviceKey deviceKey = new DeviceKey();
        DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
        keyValue.key = DeviceKey.KEY_CODE;
        keyValue.type = DeviceKey.TYPE_CODE;
        keyValue.value = "55AA030106";

        if (which == 0) {
            keyValue.value = keyValue.value + "00";
        } else if (which == 1) {
            keyValue.value = keyValue.value + "01";
        } else if (which == 2) {
            keyValue.value = keyValue.value + "02";
        }

        deviceKey.values.add(keyValue);

        Command command = ICLickRemoteHelper.buildSingleKeyCommand(getConnectedDevice(), deviceKey);
        command.isSetCommand = true;
        // Setting this id routes the reply to the power branch of logReceivedData and its timeout
        // to onDataTimeout.
        command.commandId = R.id.command_id_start_set_rf433_power;

        // A refused send shows a toast and opens no progress; otherwise progress waits for the
        // power reply.
        if (!sendCommand(command)) {
            SmartLinkApplication.current().showToast(R.string.msg_command_send_fail);
            return;
        }
        showProgress(getString(R.string.iclick_remote_config_progress_082f));
    }

    /**
     * Opens the copy screen from the current remote to the picked hub, which is passed by its MAC
     * address.
     */
    private void onCopyTargetSelected(List<DeviceControllerObject> pelriRoList, DialogInterface dialog, int which) {
        DeviceControllerObject targetRemote = pelriRoList.get(which);
        Bundle args = new Bundle();
        args.putString("iCLICKAbstractSyncDataToRemoteFragment:extra_target_device", targetRemote.mac);
        args.putInt("iCLICKCopyDeviceToRemoteActivity:extra_sync_data_from",
                R.id.command_sync_data);
        iCLICKCopyDeviceToRemoteActivity.startSyncDevice(getContext(), currentRemote, args);
    }

    /**
     * The isAdded check drops responses that arrive after the fragment has left its activity.
     */
    private void onRemoteQueried(ApiResponse response) {
        if (isAdded()) {
            dismissProgressDialog();
            if (response.isSuccess()) {
                // On success the result is used as a remote. Its JSON, plus fixed type values,
                // opens the bridge config screen.
                DeviceBase targetRemote = (DeviceControllerObject) response.result;
                Bundle params = new Bundle();
                params.putString("Intents:extra_json_query", targetRemote.json);
                params.putInt("extra_AddSmartDeviceControllerObject_type", 1);
                params.putInt("BridgeModuleHelper:extra_bridge_type", 102);
                params.putString("extra_className", SuperiCLICKBridgeConfigFragment.class.getName());
                FragmentHostActivity.launch(getContext(), params);
            } else {
                SmartLinkApplication.current().showToast(response.message);
            }
        }
    }

    /**
     * On success, the device-info flag is set again and the activity always finishes. The hub
     * detail screen opens first only when the result is a remote. A failure does nothing.
     */
    private void onMigrateQueried(ApiResponse response) {
        if (response.isSuccess()) {
            setNeedsDeviceInfo(true);
            if (response.result instanceof DeviceControllerObject) {
                DeviceControllerObject targetRemote = (DeviceControllerObject) response.result;
                // The migrated hub becomes the helper's current remote before its detail screen
                // opens.
                ICLickRemoteHelper.currentRemote = targetRemote;
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(R.string.title_if_then));
                args.putString("Intents:extra_json_query", targetRemote.json);
                args.putString("EXTRA_iCLICK_JSON", targetRemote.json);
                args.putString("extra_className", SuperiCLICKHubDetailFragment.class.getName());
                FragmentHostActivity.launch(getActivity(), args);
            }
            getActivity().finish();
        }
    }


    /**
     * Shows a setting value in its row without sending anything. Keys it does not know are
     * ignored.
     */
    protected void applyConfigValue(String key, String value) {
        if (key.equals("TRACKBALL_AUTO_LOCK")) {
            boolean isOn = value.equalsIgnoreCase("ON");
            trackballAutoLockValue.setText(isOn ? R.string.switch_text_on : R.string.switch_text_off);
            // The listener is detached around setChecked so a programmatic change does not look
            // like a user toggle and send again. Attaching it afterwards is also what first makes
            // the switch active.
            trackballAutoLockSwitch.setOnCheckedChangeListener(null);
            trackballAutoLockSwitch.setChecked(isOn);
            trackballAutoLockSwitch.setOnCheckedChangeListener(switchListener);
        } else if (key.equals("TRACKBALL_DIRECTION")) {
            boolean isOn = value.equalsIgnoreCase("ON");
            trackballDirectionValue.setText(isOn ? R.string.switch_text_on : R.string.switch_text_off);
            trackballDirectionSwitch.setOnCheckedChangeListener(null);
            trackballDirectionSwitch.setChecked(isOn);
            trackballDirectionSwitch.setOnCheckedChangeListener(switchListener);
        } else if (key.equals("POWER_SAVING_MODE")) {
            boolean isOn = value.equalsIgnoreCase("ON");
            powerSavingValue.setText(isOn ? R.string.switch_text_on : R.string.switch_text_off);
            powerSavingSwitch.setOnCheckedChangeListener(null);
            powerSavingSwitch.setChecked(isOn);
            powerSavingSwitch.setOnCheckedChangeListener(switchListener);
        } else if (key.equals("BLE_KEEP_ALIVE")) {
            boolean isOn = value.equalsIgnoreCase("ON");
            bleKeepAliveValue.setText(isOn ? R.string.switch_text_on : R.string.switch_text_off);
            bleKeepAliveSwitch.setOnCheckedChangeListener(null);
            bleKeepAliveSwitch.setChecked(isOn);
            bleKeepAliveSwitch.setOnCheckedChangeListener(switchListener);
        } else if (key.equals("WAKEUP_HOME")) {
            wakeupHomeValue.setText(value);
        } else if (key.equals("MOUSE_SPEED")) {
            mouseSpeedValue.setText(value);
        } else if (key.equals("BACKLIGHT")) {
            boolean isOn = value.equalsIgnoreCase("ON");
            backlightValue.setText(isOn ? R.string.switch_text_on : R.string.switch_text_off);
            backlightSwitch.setOnCheckedChangeListener(null);
            backlightSwitch.setChecked(isOn);
            backlightSwitch.setOnCheckedChangeListener(switchListener);
        } else if (key.equals("LANG")) {
            // The tag keeps the raw code for rollback. Only ZH and EN change the label; any other
            // code keeps the old text.
            langValue.setTag(value);
            if (value.equals("ZH")) {
                langValue.setText(getString(R.string.language_cn));
            } else if (value.equals("EN")) {
                langValue.setText(getString(R.string.language_en));
            }
        } else if (key.equals("WAKEUP_SENSITIVITY")) {
            // Stored inverted: device value 40 sets progress 160 - 40 = 120, and the label shows
            // 75%.
            int sensitivity = Integer.valueOf(value);
            wakeupSensitivityBar.setProgress(wakeupSensitivityBar.getMax() - sensitivity);
            float percent = (wakeupSensitivityBar.getProgress() * 100.0f) / wakeupSensitivityBar.getMax();
            wakeupSensitivityValue.setText(String.format("%.0f%%", percent));
        } else if (key.equals("LOCK_SCREEN_TIME")) {
            if (lockScreenOptions == null) {
                lockScreenOptions = getResources().getStringArray(R.array.iclick_remote_config_options_0047);
            }
            // The label is the raw value plus the unit string, matching the dialog's labels.
            lockScreenTimeValue.setText(value + getString(R.string.unit_second));
        } else if (key.equals("BACK")) {
            boolean isOn = value.equalsIgnoreCase("ON");
            backValue.setText(isOn ? R.string.switch_text_on : R.string.switch_text_off);
            backSwitch.setOnCheckedChangeListener(null);
            backSwitch.setChecked(isOn);
            backSwitch.setOnCheckedChangeListener(switchListener);
        } else if (key.equals("BATTERY_INDICATOR")) {
            boolean isOn = value.equalsIgnoreCase("ON");
            batteryIndicatorValue.setText(isOn ? R.string.switch_text_on : R.string.switch_text_off);
            batteryIndicatorSwitch.setOnCheckedChangeListener(null);
            batteryIndicatorSwitch.setChecked(isOn);
            batteryIndicatorSwitch.setOnCheckedChangeListener(switchListener);
        } else if (key.equals("2_4G_CH_POINT")) {
            // The name is looked up by the numeric code, and the raw code goes in the tag so
            // onChannelSelected can use it as the old value.
            rf433ChannelValue.setText(getChannelOptions().nameOf(Integer.valueOf(value)));
            rf433ChannelValue.setTag(value);
        } else if (key.equals("SYSTEM_TIME")) {
            // The value is epoch milliseconds, formatted with the app's shared date-time format.
            systemTimeValue.setText(DateTimeUtils.dateTimeFormat.format(new Date(Long.valueOf(value))));
        } else if (key.equals("FLOOR_INDICATOR")) {
            boolean isOn = value.equalsIgnoreCase("ON");
            floorIndicatorValue.setText(isOn ? R.string.switch_text_on : R.string.switch_text_off);
            floorIndicatorSwitch.setOnCheckedChangeListener(null);
            floorIndicatorSwitch.setChecked(isOn);
            floorIndicatorSwitch.setOnCheckedChangeListener(switchListener);
        } else if (key.equals("RF433_NUMBER")) {
            // "4" shows the default label; "6" and "8" show as numbers.
            if (value.equals("4")) {
                rf433NumberValue.setText(R.string.text_default);
            } else {
                rf433NumberValue.setText(value);
            }

        }
    }

    /**
     * The migration dialog picking one of the home's other hubs. A named public static class:
     * androidx adds no anonymous fragment ("must be a public static class").
     */
    public static class HubMigrationDialogFragment extends DataMigrationToHubDialogFragment {
        /**
         * The candidate hubs, assigned by the parent fragment before show; empty if never
         * assigned.
         */
        List<DeviceControllerObject> pelriRoList = new ArrayList<>();

        /**
         * Lets the user choose one target hub and reports it to the callback. A cancel reports
         * null, so the caller always gets an answer.
         */
        @Override
        public void showRemoteSelector(DeviceCallback callback) {
            String[] items = new String[pelriRoList.size()];
            int index = 0;
            for (DeviceControllerObject o : pelriRoList) {
                items[index] = o.getDisplayName();
                ++index;
            }
            new AlertDialogBuilder(getActivity()).
                    setTitle(R.string.title_iclick_hub_choose_dialog).
                    setCancelable(false).
                    setPositiveButton(R.string.button_close).
                    setItems(items, (dialog, which) -> {
                        // The list index maps straight into pelriRoList, because the names were
                        // built in the same order.
                        callback.onDeviceSelected(pelriRoList.get(which));
                    }).
                    setOnCancelListener(new AlertDialogBuilder.DialogListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            super.onCancel(dialog);
                            // null tells the caller that no hub was chosen.
                            callback.onDeviceSelected(null);
                        }
                    }).
                    show();
        }
    }
}
