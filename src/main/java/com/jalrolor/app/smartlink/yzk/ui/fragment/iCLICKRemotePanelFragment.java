/*
 * Edits a remote's key panel and saves it as a device configuration. Keys live in 18 on-panel
 * slots and in two off-panel lists: page keys and keys for extra screens. onCreate parses the
 * arguments into deviceConfig and splits its stored keys into mainKeys, pageKeys and screenKeys.
 * onViewCreated binds the slot views and lays the keys out. Taps, long presses and an action
 * dialog select, swap, rename, clear, copy or move keys by changing the DeviceKey tags on the
 * views. Saving rebuilds the key JSON from the views and lists, checks the name, keys and room,
 * submits asynchronously and posts a DeviceChangeEvent.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.ApiResponse;
import app.util.BeepVibrator;
import app.util.DebugLog;

import app.command.ControllerManager;
import app.command.StudyCodeCodec;
import app.common.toast.ErrorHandler;
import app.common.toast.SmartLinkApplication;
import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;
import helper.ByteUtil;
import app.device.edit.ICLICKAddDeviceHelper;
import app.permission.LanguageManager;

import account.Account;
import account.AccountManager;

import event.DeviceChangeEvent;

import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import speech.SpeechListener;
import speech.SpeechManager;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import event.DeviceScreenKeyChangeEvent;
import event.RoomChangeEvent;

import ir.prinorix.IrKey;
import iclick.remote.ICLickRemoteHelper;
import ttl.TtlKeyChecker;
import widget.PanelDialog;

import org.greenrobot.eventbus.EventBus;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.alnorix.core.view.CheckedTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import com.jalrolor.app.smartlink.R;

public class iCLICKRemotePanelFragment extends QADKFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * String array loaded from resources in onCreate; buildKeyDescription reads indices 0 to 5, so
     * the array needs at least six entries.
     */
    private String[] keyTypeNames;
    /**
     * True while a key is selected and the next key tap should swap with it. selectKey and the
     * swap action set it; cancelSelection, swapKeys and resetKeyViews clear it.
     */
    protected boolean swapMode = false;
    protected BrandRecord brandRecord;
    protected CheckedTextView key1View;
    protected CheckedTextView key2View;
    protected CheckedTextView key3View;
    protected CheckedTextView key4View;
    protected CheckedTextView key5View;
    protected CheckedTextView key6View;
    protected CheckedTextView key7View;
    protected CheckedTextView key8View;
    protected CheckedTextView key9View;
    protected CheckedTextView key10View;
    protected CheckedTextView key11View;
    protected CheckedTextView key12View;
    protected CheckedTextView key13View;
    protected CheckedTextView key14View;
    protected CheckedTextView key15View;
    protected CheckedTextView key16View;
    protected CheckedTextView key17View;
    protected CheckedTextView key18View;
    /**
     * The 18 slot views in field order key1View..key18View, filled by bindKeyViews; index i pairs
     * with defaultKeys[i]. Each view's tag holds the DeviceKey it shows, and collectNonEmptyKeys
     * reads those tags when saving.
     */
    protected List<CheckedTextView> keyViews = new ArrayList<>(39);
    /**
     * Placeholder keys with indices 1 to 18 and empty names, built in onCreate and bound to the
     * slots before the real keys are placed.
     */
    protected List<DeviceKey> defaultKeys = new ArrayList<>(39);
    /**
     * One animator shared by every slot; setBlinking retargets it to whichever key should blink.
     */
    private AnimatorSet blinkAnimator;
    /**
     * Layout params captured at the start of a swap, so the transition listener can give each view
     * its own params back afterwards.
     */
    ViewGroup.LayoutParams targetLayoutParams;
    ViewGroup.LayoutParams sourceLayoutParams;
    /**
     * Keys that sit neither on the panel nor on an extra screen; new entries get indices from
     * adjustLastMaxKeyIndex, which start above 100.
     */
    protected List<DeviceKey> pageKeys = new ArrayList<>(39);
    /**
     * Keys assigned to extra screens; the screen editor's result event replaces the whole list.
     */
    protected List<DeviceKey> screenKeys = new ArrayList<>(39);
    /**
     * Keys on the 18 panel slots: filled from the config on load, later cleared and rebuilt from
     * the view tags by collectNonEmptyKeys.
     */
    protected List<DeviceKey> mainKeys = new ArrayList<>(39);
    /**
     * Every key of the device. It is parsed from the config in onCreate and then rebuilt by
     * buildJsonArray from the screen and page lists, plus the panel keys when collected.
     */
    public List<DeviceKey> allKeys = new ArrayList<>(39);
    protected ViewGroup rootContainer;
    protected String className = iCLICKRemotePanelFragment.class.getName();
    protected String defaultTitle = "";
    protected String fromSource = "";
    /**
     * Derived from deviceConfig in onCreate and -1 until then. Values 0 and 1 block key editing
     * and long press in this class; buildJsonArray may rewrite it from the BLE keys it finds.
     */
    protected int protocolType = -1;
    protected Account accountInfo;
    protected ViewGroup keyContainer;
    /**
     * The view with id button_delete, hidden when a swap ends; onKeyClick treats a click on it as
     * moving the selected key to the page list.
     */
    protected ImageView selectionIcon;
    protected TextView panelNameView;
    protected TextView moreScreenView;
    protected ImageView modeImageView;
    protected BeepVibrator vibrator;
    protected SharedPreferences preferences;
    protected Bundle fragmentArgs;
    /**
     * Input dialogs are created on first use and reused, so their listeners and texts are reset on
     * each show.
     */
    protected QADKInputDialogFragment titleDialog;
    protected QADKInputDialogFragment keyNameDialog;
    protected QADKInputDialogFragment keyValueDialog;

    /**
     * The config being edited. After a successful save it is replaced by the server's result, so a
     * new device's id of -1 gives way to the saved id.
     */
    protected DeviceControllerObject deviceConfig;
    /**
     * Key JSON captured by checkAndSave before the room check; submitConfig sends this snapshot
     * even when the room chooser delays submission.
     */
    protected String configJson;
    /**
     * Built on the first long press or empty-slot tap and reused afterwards; actionTargetView
     * records which slot it acts on.
     */
    protected Dialog actionDialog;
    protected CheckedTextView actionTargetView = null;
    /**
     * First key chosen for a swap; targetKeyView is the second. resetKeyViews sets both back to
     * null.
     */
    protected CheckedTextView sourceKeyView;

    protected CheckedTextView targetKeyView;
    protected SpeechSynthesizer speechSynthesizer;
    /**
     * Read from the current remote in onCreate. Value 2 shows slots 16 to 18, remaps slots 3 to 10
     * in bindKeyViews and turns key indices 40 to 99 into extra-screen keys.
     */
    protected int layoutMode = 1;
    /**
     * Cached highest page-key index, where -1 means not computed yet; the synchronized methods
     * below read and write it under the instance lock.
     */
    private int lastMaxKeyIndex = -1;

    /**
     * Record which flow registered this fragment on EventBus, so each event handler and onDestroy
     * unregister only a registration they own.
     */
    private boolean addKeyToPageRegistered = false;
    private boolean roomChooseRegistered = false;

    /**
     * Returns the last 8 characters of the first key value, or an empty string when the key has no
     * values. A first value shorter than 8 characters throws StringIndexOutOfBoundsException.
     * Example: a 12-character value yields its final 8.
     */
    private String getKeyCodeSuffix(DeviceKey deviceKey) {
        if (deviceKey.hasKeyValues()) {
            String value = deviceKey.getKeyValue(0).value;
            return value.substring(value.length() - 8);
        }
        return "";
    }

    /**
     * Parses the stored key JSON and returns true at the first key whose first value has type
     * TYPE_IR and subtype IR_STUDY. Only the first value of each key is checked. An empty message
     * returns false, and so does a parse error, which is logged.
     */
    public static boolean hasIrStudyKey(DeviceControllerObject deviceControllerObject) {
        if (!TextUtils.isEmpty(deviceControllerObject.ykMessage)) {
            try {
                JSONArray jSONArray = new JSONArray(deviceControllerObject.ykMessage);
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    DeviceKey deviceKey = DeviceKey.fromJson(jSONArray.getJSONObject(i));
                    if (deviceKey.hasKeyValues()) {
                        DeviceKey.KeyValue keyValue = deviceKey.getKeyValue(0);
                        if (keyValue.type == DeviceKey.TYPE_IR && keyValue.subType == DeviceKey.IR_STUDY) {
                            DebugLog.debugPrint("iCLICKRemotePanelFragment", "hasIrStudyKey true " + deviceKey);
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DebugLog.debugPrint("iCLICKRemotePanelFragment", "hasIrStudyKey false");
        return false;
    }

    /**
     * Callback of submitConfig. On success it posts a DeviceChangeEvent and then adopts the
     * returned config. The add-or-update event id must read deviceConfig.id before that
     * replacement, because -1 marks a device not yet stored on the server.
     */
    private void handleSaveResult(ApiResponse apiResponse) {
        dismissProgressDialog();
        if (apiResponse.isSuccess()) {
            DeviceControllerObject deviceControllerObject = (DeviceControllerObject) apiResponse.result;
            DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
            deviceChangeEvent.data = deviceControllerObject;
            deviceChangeEvent.source = this.className;
            deviceChangeEvent.eventId = this.deviceConfig.id == -1L ? R.id.model_add_device_controller : R.id.model_update_device_controller;
            DebugLog.debugPrint("iCLICKRemotePanelFragment", "saveConfig 通知 RefreshEventResult事件 " + deviceControllerObject.getDisplayName());
            EventBus.getDefault().post(deviceChangeEvent);
            deviceConfig = deviceControllerObject;
            DebugLog.debugPrint("iCLICKRemotePanelFragment", "saveConfig 通知onSyncServerSuccess");
            onSyncServerSuccess(deviceConfig);
        } else if (apiResponse.code == -2) {
            DialogHelper.showMessage(getContext(), apiResponse.message, new DismissClickCallback(this));
        } else {
            DialogHelper.showMessage(getContext(), apiResponse.message);
        }
    }

    /**
     * Shared click handler for every action-dialog button: it closes the dialog first, then routes
     * the button id together with the slot that opened the dialog.
     */
    private void onActionDialogClick(View view) {
        actionDialog.dismiss();
        dispatchActionClick(view, actionTargetView);
    }

    /**
     * Builds the note shown in the key name and value dialogs. First comes a type line: a fixed
     * label plus a keyTypeNames entry, with RF keys adding their info and a line with the code
     * suffix. An alias line follows when the alias differs from the name. Checks run in the order
     * mode, RF, IR, AC, scene, power, so a key matching several gets the first. Example: an RF key
     * with info gives "label type0 info", newline, "label suffix", newline.
     */
    protected String buildKeyDescription(DeviceKey deviceKey) {
        StringBuilder stringBuilder = new StringBuilder();
        if (deviceKey.hasKeyValues()) {
            String rfInfo;
            if (deviceKey.isModeKey()) {
                stringBuilder.append(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_066c));
                stringBuilder.append(" ");
                stringBuilder.append(this.keyTypeNames[1]);
            } else if (deviceKey.isRfKey()) {
                stringBuilder.append(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_066c));
                stringBuilder.append(" ");
                stringBuilder.append(this.keyTypeNames[0]);
                rfInfo = ByteUtil.getRfInfo(deviceKey, true);
                if (!TextUtils.isEmpty(rfInfo)) {
                    stringBuilder.append(" ");
                    stringBuilder.append(rfInfo);
                }
                stringBuilder.append("\n");
                stringBuilder.append(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_062c));
                stringBuilder.append(" ");
                stringBuilder.append(getKeyCodeSuffix(deviceKey));
            } else if (deviceKey.isIrKey()) {
                stringBuilder.append(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_066c));
                stringBuilder.append(" ");
                stringBuilder.append(this.keyTypeNames[2]);
            } else if (deviceKey.isAcKey()) {
                stringBuilder.append(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_066c));
                stringBuilder.append(" ");
                stringBuilder.append(this.keyTypeNames[3]);
            } else if (deviceKey.isSceneKey()) {
                stringBuilder.append(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_066c));
                stringBuilder.append(" ");
                stringBuilder.append(this.keyTypeNames[4]);
            } else if (deviceKey.isPowerKey()) {
                stringBuilder.append(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_066c));
                stringBuilder.append(" ");
                stringBuilder.append(this.keyTypeNames[5]);
            }
            // Separates the type block from the alias line; added only when one of the type
            // branches wrote something.
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
        }
        if (!TextUtils.isEmpty(deviceKey.alias) && !deviceKey.alias.equals(deviceKey.name)) {
            stringBuilder.append(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_0457, deviceKey.alias));
        }
        return stringBuilder.toString();
    }

    /**
     * Save entry point. It copies the trimmed name into the config, opens the rename dialog for an
     * empty name and rejects the default title. It then requires at least one key with values,
     * snapshots the key JSON, and either submits or asks for a room first.
     */
    protected void checkAndSave() {
        this.deviceConfig.setName = this.panelNameView.getText().toString().trim();
        if (this.deviceConfig.setName.length() == 0) {
            showPanelNameDialog();
        } else if (this.deviceConfig.setName.equals(this.defaultTitle)) {
            DialogHelper.showMessage(getContext(), getString(R.string.yzk_i_c_l_i_c_k_remote_panel_message_05b7));
        } else if (hasValidKeys()) {
            this.configJson = toJsonArray().toString();
            // hasRoomLabel may fill in the only room as a side effect before this check passes.
            if (hasRoomLabel()) {
                submitConfig();
            } else {
                // Without a room, dismissing this dialog registers on EventBus and opens the room
                // chooser; onRoomChoose then stores the room and submits the JSON captured above.
                new AlertDialogBuilder(getActivity()).setMessage(R.string.yzk_i_c_l_i_c_k_remote_panel_message_088c).setNegativeButton(getString(17039360)).setPositiveButton(getString(17039370)).setListener(new AlertDialogBuilder.DialogListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        super.onDismiss(dialogInterface);
                        // The flag is set only when this flow does the registering, so
                        // onRoomChoose leaves a registration made by the screen editor in place.
                        if (!EventBus.getDefault().isRegistered(iCLICKRemotePanelFragment.this)) {
                            iCLICKRemotePanelFragment.this.roomChooseRegistered = true;
                            EventBus.getDefault().register(iCLICKRemotePanelFragment.this);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("RoomChooseFragment:extra_action_id", 9);
                        RoomChooseFragment.launch(iCLICKRemotePanelFragment.this.getActivity(), bundle);
                    }
                }).show();
            }
        } else {
            DialogHelper.showMessage(getContext(), getString(R.string.yzk_device_key_with_study_edit_mode_panel_message_05a6));
        }
    }

    /**
     * Rebuilds mainKeys from the slot views' tags, keeping keys that have a name and at least one
     * value, and returns mainKeys itself rather than a copy. As a side effect, IR study values
     * without "_" are replaced in place by StudyCodeCodec.encodeStudyCodes. A value already
     * containing "_" is left unchanged.
     */
    public List<DeviceKey> collectNonEmptyKeys() {
        this.mainKeys.clear();
        Iterator<CheckedTextView> it = this.keyViews.iterator();
        while (it.hasNext()) {
            CheckedTextView checkedTextView = it.next();
            if (checkedTextView.getTag() instanceof DeviceKey) {
                DeviceKey deviceKey = (DeviceKey) checkedTextView.getTag();
                if (TextUtils.isEmpty(deviceKey.name)) {
                    DebugLog.debugPrint("iCLICKRemotePanelFragment", "skip key with empty key_name");
                } else if (deviceKey.values == null || deviceKey.values.size() == 0) {
                    DebugLog.debugPrint("iCLICKRemotePanelFragment", "skip key with empty keyValueList");
                } else {
                    for (DeviceKey.KeyValue keyValue : deviceKey.values) {
                        if (keyValue.type == DeviceKey.TYPE_IR) {
                            int subType = keyValue.subType;
                            if ((subType == DeviceKey.IR_STUDY || subType == DeviceKey.IR_STUDY_V2) && !keyValue.value.contains("_")) {
                                keyValue.value = StudyCodeCodec.encodeStudyCodes(keyValue.value);
                            }
                        }
                    }
                    this.mainKeys.add(deviceKey);
                }
            }
        }
        return this.mainKeys;
    }

    /**
     * Shows a progress dialog, then sends deviceConfig with the configJson snapshot;
     * handleSaveResult dismisses the progress dialog before looking at the response.
     */
    protected void submitConfig() {
        showProgressDialog("");
        iCLICKRemotePanelFragment fragment = this;
        ICLICKAddDeviceHelper.requestCreateOrUpdateDeviceAsync(getContext(), this.deviceConfig, this.configJson, apiResponse -> fragment.handleSaveResult(apiResponse));
    }

    /**
     * Full key JSON: panel keys, screen keys and page keys.
     */
    public JSONArray toJsonArray() {
        return toJsonArrayWithPages(true);
    }

    /**
     * Points actionTargetView at the slot and builds the dialog on first use, with one listener
     * for all 15 buttons. It shows the dialog, then configureActionDialog picks the buttons
     * visible for this key on every call.
     */
    protected void showKeyActionDialog(CheckedTextView checkedTextView) {
        DeviceKey deviceKey = (DeviceKey) checkedTextView.getTag();
        this.actionTargetView = checkedTextView;
        if (this.actionDialog == null) {
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.device_key_more_options, null, false);
            this.actionDialog = new PanelDialog(getContext());
            this.actionDialog.setContentView(inflate);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iCLICKRemotePanelFragment.this.onActionDialogClick(view);
                }
            };
            inflate.findViewById(R.id.button_edit).setOnClickListener(listener);
            inflate.findViewById(R.id.button_macro).setOnClickListener(listener);
            inflate.findViewById(R.id.get_study_code).setOnClickListener(listener);
            inflate.findViewById(R.id.button_delete).setOnClickListener(listener);
            inflate.findViewById(R.id.button_swap).setOnClickListener(listener);
            inflate.findViewById(R.id.button_cancel).setOnClickListener(listener);
            inflate.findViewById(R.id.button_replace).setOnClickListener(listener);
            inflate.findViewById(R.id.get_ir_study_code).setOnClickListener(listener);
            inflate.findViewById(R.id.get_rf433_study_code).setOnClickListener(listener);
            inflate.findViewById(R.id.get_rf315_study_code).setOnClickListener(listener);
            inflate.findViewById(R.id.request_test_code).setOnClickListener(listener);
            inflate.findViewById(R.id.request_remote_test_code).setOnClickListener(listener);
            inflate.findViewById(R.id.button_add).setOnClickListener(listener);
            inflate.findViewById(R.id.button_delete_only).setOnClickListener(listener);
            inflate.findViewById(R.id.button_copy).setOnClickListener(listener);
            this.actionDialog.show();
        } else {
            this.actionDialog.show();
        }
        configureActionDialog(this.actionDialog, this.actionTargetView);
    }

    /**
     * Always collects panel and screen keys; the flag decides only whether page keys go into the
     * JSON.
     */
    public JSONArray toJsonArrayWithPages(boolean includeMainKeys) {
        return buildJsonArray(true, true, includeMainKeys);
    }

    /**
     * Optionally stops current speech, then speaks non-empty text. Only one replacement runs: if
     * the text contains "+", each "+" is replaced and any "-" is kept; otherwise each "-" is
     * replaced. Nothing happens when no synthesizer exists.
     */
    protected void speakText(boolean stopCurrent, String text) {
        if (this.speechSynthesizer != null) {
            if (stopCurrent) {
                this.speechSynthesizer.stop();
            }
            if (!TextUtils.isEmpty(text)) {
                if (text.contains("+")) {
                    text = text.replace("+", "\u52a0");
                } else if (text.contains("-")) {
                    text = text.replace("-", "\u51cf");
                }
                this.speechSynthesizer.speak(text);
            }
        }
    }

    /**
     * Serializes keys and reconciles the protocol type with BLE keys. keyList holds the panel keys
     * when collectKeys is set, plus screen and page keys as the flags allow. allKeys always gets
     * the screen and page keys, plus the panel keys when collected. Both lists are sorted with
     * DeviceKey.sortKeys, and only keys with values become JSON. A call also rewrites IR study
     * values and may change protocolType, deviceConfig.protocolType and deviceConfig.deviceIcon.
     */
    public JSONArray buildJsonArray(boolean collectKeys, boolean includePageKeys, boolean includeMainKeys) {
        JSONArray jSONArray = new JSONArray();
        this.allKeys.clear();
        List<DeviceKey> keyList = new ArrayList<>(100);
        if (collectKeys) {
            keyList.addAll(collectNonEmptyKeys());
        }
        this.allKeys.addAll(keyList);
        if (includePageKeys && this.screenKeys.size() > 0) {
            keyList.addAll(this.screenKeys);
        }
        this.allKeys.addAll(this.screenKeys);
        if (includeMainKeys) {
            keyList.addAll(this.pageKeys);
        }
        this.allKeys.addAll(this.pageKeys);
        DeviceKey.sortKeys(keyList);
        DeviceKey.sortKeys(this.allKeys);
        for (DeviceKey deviceKey : keyList) {
            if (deviceKey.hasKeyValues()) {
                jSONArray.put(deviceKey.toJson());
            }
        }
        // Distinct BLE addresses (last 4 chars) decide which BLE protocol type the device needs
        Set<String> bleAddresses = new HashSet<>(this.allKeys.size());
        // Looks only at each key's first value and stops once two distinct suffixes are found,
        // since the decision below distinguishes none, one, and two or more. Each address needs at
        // least 4 characters. Example: suffixes "A1B2", "A1B2", "C3D4" give a set of size 2 and
        // end the loop.
        for (DeviceKey deviceKey : this.allKeys) {
            if (deviceKey.hasKeyValues()) {
                DeviceKey.KeyValue keyValue = deviceKey.values.get(0);
                if (keyValue.type == DeviceKey.TYPE_BLE && keyValue.subType == DeviceKey.BLE_ADDRESS) {
                    String address = keyValue.value;
                    address = address.substring(address.length() - 4);
                    if (!bleAddresses.contains(address)) {
                        DebugLog.debugPrint("iCLICKRemotePanelFragment", "saveConfig() find bleAddress " + address);
                        bleAddresses.add(address);
                    }
                }
            }
            if (bleAddresses.size() >= 2) {
                break;
            }
        }
        // For special devices, two or more addresses force 4011 and exactly one forces 4010; other
        // devices with any address are forced to 4011. Each rewrite also refreshes the icon URL,
        // and nothing changes when no BLE address was found.
        if (StudyCodeCodec.isSpecialDevice(this.deviceConfig)) {
            if (bleAddresses.size() >= 2) {
                if (this.protocolType != 4011) {
                    DebugLog.e("iCLICKRemotePanelFragment", "saveConfig() a BleHidDevice includes more than two ble hid keys, reset protocol_type=iCLICK_dalei_category_ble_4011");
                    this.protocolType = 4011;
                    this.deviceConfig.protocolType = String.valueOf(this.protocolType);
                    this.deviceConfig.deviceIcon = ICLickRemoteHelper.getDeviceIconUrl(this.protocolType);
                }
            } else if (bleAddresses.size() == 1 && this.protocolType != 4010) {
                DebugLog.e("iCLICKRemotePanelFragment", "saveConfig() a BleHidDevice includes only one ble hid keys, reset protocol_type=iCLICK_dalei_category_ble_4010");
                this.protocolType = 4010;
                this.deviceConfig.protocolType = String.valueOf(this.protocolType);
                this.deviceConfig.deviceIcon = ICLickRemoteHelper.getDeviceIconUrl(this.protocolType);
            }
        } else if (bleAddresses.size() > 0) {
            DebugLog.e("iCLICKRemotePanelFragment", "saveConfig() a non-BleHidDevice includes ble hid keys, reset protocol_type=iCLICK_dalei_category_ble_4011");
            this.deviceConfig.protocolType = String.valueOf(4011);
            this.protocolType = 4011;
            this.deviceConfig.deviceIcon = ICLickRemoteHelper.getDeviceIconUrl(this.protocolType);
        }
        return jSONArray;
    }

    /**
     * Slots 1 and 2 count as fixed; onKeyTapped refuses a swap that would move a locked key into
     * one of them.
     */
    protected boolean isMovableKey(CheckedTextView checkedTextView) {
        int position = ((DeviceKey) checkedTextView.getTag()).keyIndex;
        return (position == 1 || position == 2) ? false : true;
    }

    /**
     * Clears the current swap pair; see resetKeyViews.
     */
    protected void resetSelectedKeys() {
        resetKeyViews(this.sourceKeyView, this.targetKeyView);
    }

    /**
     * Vibrates only when the "key_vibrate_enable" preference is on; it counts as on when unset.
     */
    protected void vibrate(long duration) {
        if (this.preferences.getBoolean("key_vibrate_enable", true)) {
            this.vibrator.vibrate(duration);
        }
    }

    /**
     * Returns both views to normal size, elevation and unchecked state, hides the selection icon
     * and forgets the swap pair. When the first view is non-null the second must be too, because
     * it is unchecked without a null check. Pivots are re-centred so the scale reset applies
     * around the middle.
     */
    protected void resetKeyViews(CheckedTextView checkedTextView, CheckedTextView otherView) {
        if (this.selectionIcon != null) {
            this.selectionIcon.setVisibility(View.GONE);
        }
        this.swapMode = false;
        if (checkedTextView != null) {
            checkedTextView.setChecked(false);
            otherView.setChecked(false);
            checkedTextView.setPivotX((float) (checkedTextView.getWidth() / 2));
            checkedTextView.setPivotY((float) (checkedTextView.getHeight() / 2));
            checkedTextView.setScaleX(1.0f);
            checkedTextView.setScaleY(1.0f);
            ViewCompat.setElevation(checkedTextView, 0.0f);
        }
        if (otherView != null) {
            otherView.setPivotX((float) (otherView.getWidth() / 2));
            otherView.setPivotY((float) (otherView.getHeight() / 2));
            otherView.setScaleX(1.0f);
            otherView.setScaleY(1.0f);
            ViewCompat.setElevation(otherView, 0.0f);
        }
        this.sourceKeyView = null;
        this.targetKeyView = null;
    }

    /**
     * Unlike resetKeyViews, this touches only the source view, and the shrink is animated by a
     * ChangeBounds transition on the key container.
     */
    protected void cancelSelection() {
        if (this.swapMode) {
            this.swapMode = false;
        }
        if (this.selectionIcon != null && this.selectionIcon.getVisibility() == 0) {
            this.selectionIcon.setVisibility(View.GONE);
        }
        if (this.sourceKeyView != null) {
            androidx.transition.TransitionManager.beginDelayedTransition(this.keyContainer, new androidx.transition.ChangeBounds());
            this.sourceKeyView.setChecked(false);
            this.sourceKeyView.setPivotX((float) (this.sourceKeyView.getWidth() / 2));
            this.sourceKeyView.setPivotY((float) (this.sourceKeyView.getHeight() / 2));
            this.sourceKeyView.setScaleX(1.0f);
            this.sourceKeyView.setScaleY(1.0f);
            ViewCompat.setElevation(this.sourceKeyView, 0.0f);
            this.sourceKeyView = null;
        }
    }

    /**
     * Marks the view as the swap source: it is scaled to 1.2 around its centre, raised to
     * elevation 10 and checked, with the change animated. The next tap on another key swaps with
     * it.
     */
    protected void selectKey(CheckedTextView checkedTextView) {
        this.swapMode = true;
        this.sourceKeyView = checkedTextView;
        androidx.transition.TransitionManager.beginDelayedTransition(this.keyContainer, new androidx.transition.ChangeBounds());
        this.sourceKeyView.setPivotX((float) (this.sourceKeyView.getWidth() / 2));
        this.sourceKeyView.setPivotY((float) (this.sourceKeyView.getHeight() / 2));
        this.sourceKeyView.setScaleX(1.2f);
        this.sourceKeyView.setScaleY(1.2f);
        ViewCompat.setElevation(this.sourceKeyView, 10.0f);
        this.sourceKeyView.setChecked(true);
    }

    /**
     * Exchanges the keys of the source view and the tapped view with an animation. Before the
     * transition the two views trade ids and layout params, so ChangeBounds moves each into the
     * other's place. When the transition ends or is cancelled, ids and params are traded back and
     * the DeviceKeys are exchanged instead. Each view thus returns to its own slot showing the
     * other key. Two keys without values are not animated; the selection is only cleared.
     */
    protected void swapKeys(CheckedTextView checkedTextView) {
        this.selectionIcon.setVisibility(View.GONE);
        this.targetKeyView = checkedTextView;
        this.swapMode = false;
        final CheckedTextView sourceView = this.sourceKeyView;
        final DeviceKey sourceKey = (DeviceKey) sourceView.getTag();
        final DeviceKey targetKey = (DeviceKey) this.targetKeyView.getTag();
        if (sourceKey.values.size() == 0 && targetKey.values.size() == 0) {
            resetSelectedKeys();
            return;
        }
        // Captured before the params are traded below, so these hold each view's original params
        // for the listener to restore.
        this.targetLayoutParams = this.targetKeyView.getLayoutParams();
        this.sourceLayoutParams = this.sourceKeyView.getLayoutParams();
        Transition transition = new ChangeBounds();
        // Once the transition stops, both views take each other's id, layout params and key slot
        transition.addListener(new Transition.TransitionListener() {

            @Override
            public void onTransitionEnd(Transition t) {
                // End path: column is swapped as well as position.
                int targetId = checkedTextView.getId();
                int sourceId = sourceView.getId();
                checkedTextView.setId(sourceId);
                sourceView.setId(targetId);
                checkedTextView.setLayoutParams(iCLICKRemotePanelFragment.this.targetLayoutParams);
                sourceView.setLayoutParams(iCLICKRemotePanelFragment.this.sourceLayoutParams);
                // keyIndex and column travel with the slot rather than the key. Example: a source
                // key at index 3 and a target at 7 end with the target key, now index 3, in the
                // source view, and the source key, now index 7, in the tapped view.
                int position = targetKey.keyIndex;
                int column = targetKey.column;
                targetKey.keyIndex = sourceKey.keyIndex;
                targetKey.column = sourceKey.column;
                sourceKey.keyIndex = position;
                sourceKey.column = column;
                // bindKey refreshes text and background from the new tag; resetKeyViews then
                // shrinks both views and clears the swap pair.
                iCLICKRemotePanelFragment.this.bindKey(sourceView, targetKey);
                iCLICKRemotePanelFragment.this.bindKey(checkedTextView, sourceKey);
                iCLICKRemotePanelFragment.this.resetKeyViews(sourceView, checkedTextView);
            }

            @Override
            public void onTransitionStart(Transition t) {
            }

            @Override
            public void onTransitionCancel(Transition t) {
                int targetId = checkedTextView.getId();
                int sourceId = sourceView.getId();
                checkedTextView.setId(sourceId);
                sourceView.setId(targetId);
                checkedTextView.setLayoutParams(iCLICKRemotePanelFragment.this.targetLayoutParams);
                sourceView.setLayoutParams(iCLICKRemotePanelFragment.this.sourceLayoutParams);
                int position = targetKey.keyIndex;
                int column = targetKey.column;
                targetKey.keyIndex = sourceKey.keyIndex;
                targetKey.column = sourceKey.column;
                sourceKey.keyIndex = position;
                sourceKey.column = column;
                iCLICKRemotePanelFragment.this.bindKey(sourceView, targetKey);
                iCLICKRemotePanelFragment.this.bindKey(checkedTextView, sourceKey);
                iCLICKRemotePanelFragment.this.resetKeyViews(sourceView, checkedTextView);
            }

            @Override
            public void onTransitionPause(Transition t) {
            }

            @Override
            public void onTransitionResume(Transition t) {
            }
        });
        // The transition starts before the property changes below, so it captures both states and
        // animates between them.
        TransitionManager.beginDelayedTransition(this.keyContainer, transition);
        // A temporary trade, reversed by the listener above.
        int targetId = this.targetKeyView.getId();
        int sourceId = this.sourceKeyView.getId();
        this.targetKeyView.setId(sourceId);
        this.sourceKeyView.setId(targetId);
        // The tapped view is highlighted like the source while it moves.
        ViewCompat.setElevation(this.targetKeyView, 10.0f);
        this.targetKeyView.setPivotX((float) (this.targetKeyView.getWidth() / 2));
        this.targetKeyView.setPivotY((float) (this.targetKeyView.getHeight() / 2));
        this.targetKeyView.setScaleX(1.2f);
        this.targetKeyView.setScaleY(1.2f);
        this.targetKeyView.setChecked(true);
        this.targetKeyView.setLayoutParams(this.sourceLayoutParams);
        this.sourceKeyView.setLayoutParams(this.targetLayoutParams);
    }

    /**
     * Scans the slot tags. If any key is named like the default title, it shows a message and
     * returns false at once. Otherwise it returns true when at least one key has a value. Example:
     * slots holding 0, 2 and 0 values with ordinary names give true.
     */
    protected boolean hasValidKeys() {
        boolean found;
        Iterator<CheckedTextView> it = this.keyViews.iterator();
        boolean foundSoFar = false;
        while (true) {
            found = foundSoFar;
            if (!it.hasNext()) {
                break;
            }
            CheckedTextView next = it.next();
            if (next.getTag() instanceof DeviceKey) {
                DeviceKey deviceKey = (DeviceKey) next.getTag();
                if (deviceKey.name.equals(this.defaultTitle)) {
                    DialogHelper.showMessage(getContext(), getString(R.string.yzk_i_c_l_i_c_k_remote_panel_message_081a));
                    return false;
                } else if (deviceKey.values.size() > 0) {
                    found = true;
                }
            }
            foundSoFar = found;
        }
        return found;
    }

    /**
     * Fills an empty room label from the only room, but only for a logged-in, valid account with
     * exactly one room; zero or several rooms leave it empty. Returns whether the config now has a
     * label, so false sends checkAndSave to the room chooser.
     */
    protected boolean hasRoomLabel() {
        if (TextUtils.isEmpty(this.deviceConfig.bxkLabel) && AccountManager.getInstance().isLoggedIn() && ErrorHandler.isAccountValid(AccountManager.getInstance().getCurrentAccount())) {
            List<RoomObject> roomList = ControllerManager.getInstance().getAllRoomObjectList();
            if (roomList.size() == 1) {
                roomList.get(0).applyNameTo(this.deviceConfig);
                DebugLog.debugPrint("iCLICKRemotePanelFragment", "checkRoomLabel() setFloorAndRoom " + this.deviceConfig.getBxkLabel());
            }
        }
        return !TextUtils.isEmpty(this.deviceConfig.getBxkLabel());
    }

    /**
     * Routes every click this fragment listens to. The screen button always works; for protocol
     * types 0 and 1 only the name and save views respond. While a swap is pending, save and name
     * taps cancel it instead of saving or renaming. The selection icon, id button_delete, moves
     * the selected key to the page list.
     */
    public void onKeyClick(View view) {
        if (view == null) {
            DebugLog.e("iCLICKRemotePanelFragment", "defaultOnClick view==null");
            return;
        }
        int id = view.getId();
        if (id == R.id.device_screen) {
            openScreenEditor();
        } else if (isKnownProtocol(this.protocolType) || view.getId() == R.id.device_name || view.getId() == R.id.button_save) {
            if (id == R.id.button_save) {
                if (this.swapMode) {
                    cancelSelection();
                } else {
                    checkAndSave();
                }
            } else if (id == R.id.button_delete) {
                moveKeyToPage(this.sourceKeyView);
                cancelSelection();
            } else if (id == R.id.device_name) {
                if (this.swapMode) {
                    cancelSelection();
                } else {
                    showPanelNameDialog();
                }
            } else if (view instanceof CheckedTextView) {
                // During a swap any key tap goes to onKeyTapped. Otherwise a named key starts a
                // selection and an empty slot opens the action dialog.
                if (this.swapMode) {
                    onKeyTapped((CheckedTextView) view);
                } else if (!TextUtils.isEmpty(((DeviceKey) view.getTag()).name)) {
                    onKeyTapped((CheckedTextView) view);
                } else {
                    showKeyActionDialog((CheckedTextView) view);
                }
            }
        }
    }

    /**
     * The dialog is created once and kept; each call refreshes its default text from the name
     * view. A confirmed name updates both the view and deviceConfig.setName. The default title, or
     * a name matching DeviceKey.INVALID_NAME_PATTERN, is rejected with a warning or toast and
     * changes nothing.
     */
    protected void showPanelNameDialog() {
        if (this.titleDialog == null) {
            this.titleDialog = new QADKInputDialogFragment();
            this.titleDialog.setTitle(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_title_05e1));
            this.titleDialog.setOnConfirmListener(new QADKInputDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm(String str, boolean confirmed) {
                    if (iCLICKRemotePanelFragment.this.defaultTitle.equals(str)) {
                        SmartLinkApplication.current().showWarning(R.string.yzk_i_c_l_i_c_k_remote_panel_title_05e1);
                    } else if (confirmed) {
                        if (DeviceKey.INVALID_NAME_PATTERN.matcher(str).find()) {
                            SmartLinkApplication.current().showToast(iCLICKRemotePanelFragment.this.getActivity(), R.string.yzk_i_c_l_i_c_k_remote_panel_toast_07d9);
                            return;
                        }
                        iCLICKRemotePanelFragment.this.panelNameView.setText(str);
                        iCLICKRemotePanelFragment.this.deviceConfig.setName = str;
                    }
                }
            });
        }
        this.titleDialog.setDefaultText(this.panelNameView.getText().toString().trim());
        this.titleDialog.show2(getFragmentManager(), "iCLICKRemotePanelFragment:");
    }

    /**
     * Subclass hook; in this class protocol type never hides the extra-screen button.
     */
    protected boolean canShowMoreScreen(int protocolType) {
        return true;
    }

    /**
     * False only for protocol types 0 and 1; onKeyClick then ignores everything but the name, save
     * and screen buttons.
     */
    protected boolean isKnownProtocol(int protocolType) {
        return (protocolType == 1 || protocolType == 0) ? false : true;
    }

    /**
     * Same rule applied to long presses, kept separate so subclasses can override each on its own.
     */
    protected boolean isLongPressAllowed(int protocolType) {
        return (protocolType == 1 || protocolType == 0) ? false : true;
    }

    /**
     * Returns an empty string before the view is bound.
     */
    public String getPanelName() {
        return this.panelNameView == null ? "" : this.panelNameView.getText().toString().trim();
    }

    /**
     * Returns the page-index cache, recomputing it from pageKeys first when reset is true.
     */
    protected synchronized int getLastMaxKeyIndex(boolean reset) {
        if (reset) {
            this.lastMaxKeyIndex = -1;
        }
        initLastMaxKeyIndex();
        return this.lastMaxKeyIndex;
    }

    /**
     * Creates the synthesizer in TtsMode.MIX through SpeechManager; the listener only calls the
     * base finish handling. onDestroy releases the result.
     */
    protected SpeechSynthesizer createSpeechSynthesizer() {
        return SpeechManager.getInstance().initSynthesizer(TtsMode.MIX, new SpeechListener() {

            @Override
            public void onSpeechFinish(String str) {
                super.onSpeechFinish(str);
            }
        });
    }

    /**
     * Registers for the editor's result before launching it, then sends all keys as JSON;
     * onDeviceScreenKeyChangeEvent receives the new screen and page lists. Building the JSON may
     * also adjust the protocol type.
     */
    protected void openScreenEditor() {
        if (!EventBus.getDefault().isRegistered(this)) {
            this.addKeyToPageRegistered = true;
            EventBus.getDefault().register(this);
        }
        JSONArray keysJson = buildJsonArray(true, true, true);
        ICLICKAddDeviceHelper.goToMoreScreenEdit(getActivity(), R.id.studyDevice_iCLICK, ICLickRemoteHelper.currentRemote, this.deviceConfig, keysJson.toString());
    }

    /**
     * Hides all 15 action buttons; configureActionDialog then shows the subset that applies.
     */
    protected void hideActionButtons(Dialog dialog) {
        dialog.findViewById(R.id.button_edit).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_macro).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_swap).setVisibility(View.GONE);
        dialog.findViewById(R.id.get_ir_study_code).setVisibility(View.GONE);
        dialog.findViewById(R.id.get_rf433_study_code).setVisibility(View.GONE);
        dialog.findViewById(R.id.get_rf315_study_code).setVisibility(View.GONE);
        dialog.findViewById(R.id.get_study_code).setVisibility(View.GONE);
        dialog.findViewById(R.id.request_test_code).setVisibility(View.GONE);
        dialog.findViewById(R.id.request_remote_test_code).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_replace).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_delete).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_delete_only).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_add).setVisibility(View.GONE);
        dialog.findViewById(R.id.button_copy).setVisibility(View.GONE);
    }

    /**
     * Moves the cached highest page index up or down by one and returns the new value. Example:
     * page keys at 101 and 105 give 105, so the first increment returns 106 and the next 107.
     */
    protected synchronized int adjustLastMaxKeyIndex(boolean increment) {
        initLastMaxKeyIndex();
        if (increment) {
            this.lastMaxKeyIndex++;
        } else {
            this.lastMaxKeyIndex--;
        }
        DebugLog.debugPrint("iCLICKRemotePanelFragment", "increaseLastMaxKeyIndex lastMaxKeyIndex = " + this.lastMaxKeyIndex);
        return this.lastMaxKeyIndex;
    }

    @Override
    protected void onFirstResume() {
        // Shows an optional notification from the arguments 200 ms after the first resume, posted
        // through the application.
        super.onFirstResume();
        Bundle arguments = getArguments();
        if (arguments != null) {
            final String notification = arguments.getString("DeviceZuheComposePanelFragment:extra_notification", "");
            if (!TextUtils.isEmpty(notification)) {
                SmartLinkApplication.current().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SmartLinkApplication.current().showNotification(iCLICKRemotePanelFragment.this.getActivity(), notification);
                    }
                }, 200L);
            }
        }
    }

    /**
     * Called from onViewCreated for unsaved devices; spreads page keys over default extra screens.
     * It does nothing when LanguageManager reports Traditional or Simplified Chinese, when the
     * device came from a share code, or when screen keys already exist. It also stops when 15 or
     * more panel keys are IR study keys.
     */
    protected void initDefaultScreens() {
        if (LanguageManager.getInstance().isTraditionalChinese() || LanguageManager.getInstance().isSimplifiedChinese()) {
            DebugLog.debugPrint("iCLICKRemotePanelFragment", "initDefaultScreens() ignore, App lang is chinese");
        } else if (TextUtils.isEmpty(this.deviceConfig.fromShareCode) && this.screenKeys.size() == 0) {
            int screen = 0;
            int studyKeyCount = 0;
            for (DeviceKey deviceKey : this.mainKeys) {
                if (deviceKey.hasKeyValues() && deviceKey.getKeyValue(0).type == DeviceKey.TYPE_IR && deviceKey.getKeyValue(0).subType == DeviceKey.IR_STUDY) {
                    studyKeyCount++;
                }
            }
            if (studyKeyCount >= 15) {
                DebugLog.debugPrint("iCLICKRemotePanelFragment", "initDefaultScreens() ignore, findStudyKeyCount=" + studyKeyCount);
                return;
            }
            // Works on a sorted copy; keys returned by IrKey.KeyTypeUtil.filterValid go to screen
            // 1 and leave both pageKeys and the copy.
            List<DeviceKey> remainingKeys = new ArrayList<>(this.pageKeys);
            DeviceKey.sortKeys(remainingKeys);
            List<DeviceKey> validKeys = IrKey.KeyTypeUtil.filterValid(remainingKeys);
            if (validKeys.size() > 0) {
                this.pageKeys.removeAll(validKeys);
                remainingKeys.removeAll(validKeys);
                // Place keys labelled "0".."9" on the first screen, layout depends on the layout mode
                for (DeviceKey deviceKey : validKeys) {
                    // Each digit name maps to a fixed slot on screen 1, in a different order for
                    // layout mode 2. A filtered key with any other name keeps its keyIndex but
                    // still joins screenKeys. Example: key "1" gets slot 7 in mode 2 and slot 3
                    // otherwise.
                    if (this.layoutMode == 2) {
                        if (deviceKey.name.equals("0")) {
                            deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 1);
                        } else if (deviceKey.name.equals("1")) {
                            deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 7);
                        } else if (deviceKey.name.equals("2")) {
                            deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 8);
                        } else if (deviceKey.name.equals("3")) {
                            deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 3);
                        } else if (deviceKey.name.equals("4")) {
                            deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 4);
                        } else if (deviceKey.name.equals("5")) {
                            deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 2);
                        } else if (deviceKey.name.equals("6")) {
                            deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 9);
                        } else if (deviceKey.name.equals("7")) {
                            deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 10);
                        } else if (deviceKey.name.equals("8")) {
                            deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 5);
                        } else if (deviceKey.name.equals("9")) {
                            deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 6);
                        }
                    } else if (deviceKey.name.equals("0")) {
                        deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 1);
                    } else if (deviceKey.name.equals("1")) {
                        deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 3);
                    } else if (deviceKey.name.equals("2")) {
                        deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 4);
                    } else if (deviceKey.name.equals("3")) {
                        deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 7);
                    } else if (deviceKey.name.equals("4")) {
                        deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 8);
                    } else if (deviceKey.name.equals("5")) {
                        deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 2);
                    } else if (deviceKey.name.equals("6")) {
                        deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 5);
                    } else if (deviceKey.name.equals("7")) {
                        deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 6);
                    } else if (deviceKey.name.equals("8")) {
                        deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 9);
                    } else if (deviceKey.name.equals("9")) {
                        deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(1, 10);
                    }
                }
                this.screenKeys.addAll(validKeys);
                screen = 1;
            }
            // Runs only when no filtered keys were found. Up to 10 remaining keys fill screen 1,
            // starting at slot 1 when there are at least 3 and at slot 3 otherwise. Example: 2
            // keys land in slots 3 and 4; 5 keys in slots 1 to 5.
            if (screen == 0 && remainingKeys.size() > 0) {
                int nextScreen = screen + 1;
                List<DeviceKey> firstScreenKeys = new ArrayList<>(10);
                Iterator<DeviceKey> it = remainingKeys.iterator();
                while (it.hasNext()) {
                    DeviceKey deviceKey = it.next();
                    it.remove();
                    firstScreenKeys.add(deviceKey);
                    this.pageKeys.remove(deviceKey);
                    if (firstScreenKeys.size() == 10) {
                        break;
                    }
                }
                int slot = firstScreenKeys.size() >= 3 ? 1 : 3;
                for (DeviceKey deviceKey : firstScreenKeys) {
                    deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(nextScreen, slot);
                    slot++;
                }
                this.screenKeys.addAll(firstScreenKeys);
                screen = nextScreen;
            }
            // The next screen takes up to 8 more keys in slots 3 to 10; any keys beyond that stay
            // in pageKeys. Example: 25 keys and no filtered ones give 10 on screen 1, 8 on screen
            // 2 and 7 left as page keys.
            if (remainingKeys.size() > 0) {
                screen += 1;
                List<DeviceKey> nextScreenKeys = new ArrayList<>(10);
                Iterator<DeviceKey> it = remainingKeys.iterator();
                while (it.hasNext()) {
                    DeviceKey deviceKey = it.next();
                    it.remove();
                    nextScreenKeys.add(deviceKey);
                    this.pageKeys.remove(deviceKey);
                    if (nextScreenKeys.size() == 8) {
                        break;
                    }
                }
                int slot = 3;
                for (DeviceKey deviceKey : nextScreenKeys) {
                    deviceKey.keyIndex = DeviceScreenKeyEditPanelFragment.computeKeyId(screen, slot);
                    slot++;
                }
                this.screenKeys.addAll(nextScreenKeys);
            }
            // Subclasses are notified only when at least one key was moved to a screen.
            if (screen > 0) {
                onKeysChanged();
            }
        }
    }

    /**
     * Parses the stored key JSON only when allKeys is empty, then sorts keys with values into the
     * three lists by index; keys without values enter none of them. It appends without clearing
     * the lists. In layout mode 2, indices 40 to 99 are screen keys, other indices above 18 are
     * page keys and the rest are panel keys. Other modes have no screen range: above 15 is a page
     * key. Example: in mode 2, index 45 is a screen key, 120 a page key and 12 a panel key; in
     * mode 1, 45 is a page key.
     */
    protected void loadKeysFromConfig() {
        if ((this.allKeys == null || this.allKeys.size() == 0) && !TextUtils.isEmpty(this.deviceConfig.ykMessage)) {
            try {
                JSONArray jSONArray = new JSONArray(this.deviceConfig.ykMessage);
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    this.allKeys.add(DeviceKey.fromJson(jSONArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // On a parse error, the keys read so far stay in allKeys.
                e.printStackTrace();
            }
        }
        for (DeviceKey deviceKey : this.allKeys) {
            if (deviceKey.hasKeyValues()) {
                if (this.layoutMode == 2) {
                    // Positions 40..99 belong to the extra screens
                    if (deviceKey.keyIndex < 40 || deviceKey.keyIndex >= 100) {
                        if (deviceKey.keyIndex > 18) {
                            this.pageKeys.add(deviceKey);
                        } else {
                            this.mainKeys.add(deviceKey);
                        }
                    } else {
                        this.screenKeys.add(deviceKey);
                    }
                } else if (deviceKey.keyIndex > 15) {
                    this.pageKeys.add(deviceKey);
                } else {
                    this.mainKeys.add(deviceKey);
                }
            }
        }
    }

    /**
     * Finds the 18 slot views, all of which must exist because each is dereferenced. Default keys
     * are bound first, then the real panel keys are placed. In layout mode 2, fields key3View to
     * key6View take views key7 to key10 and key7View to key10View take key3 to key6, so slot n can
     * sit on a differently named view.
     */
    protected void bindKeyViews(View view) {
        this.key1View = (CheckedTextView) view.findViewById(R.id.key1);
        this.key2View = (CheckedTextView) view.findViewById(R.id.key2);
        if (this.layoutMode == 2) {
            this.key3View = (CheckedTextView) view.findViewById(R.id.key7);
            this.key4View = (CheckedTextView) view.findViewById(R.id.key8);
            this.key5View = (CheckedTextView) view.findViewById(R.id.key9);
            this.key6View = (CheckedTextView) view.findViewById(R.id.key10);
            this.key7View = (CheckedTextView) view.findViewById(R.id.key3);
            this.key8View = (CheckedTextView) view.findViewById(R.id.key4);
            this.key9View = (CheckedTextView) view.findViewById(R.id.key5);
            this.key10View = (CheckedTextView) view.findViewById(R.id.key6);
        } else {
            this.key3View = (CheckedTextView) view.findViewById(R.id.key3);
            this.key4View = (CheckedTextView) view.findViewById(R.id.key4);
            this.key5View = (CheckedTextView) view.findViewById(R.id.key5);
            this.key6View = (CheckedTextView) view.findViewById(R.id.key6);
            this.key7View = (CheckedTextView) view.findViewById(R.id.key7);
            this.key8View = (CheckedTextView) view.findViewById(R.id.key8);
            this.key9View = (CheckedTextView) view.findViewById(R.id.key9);
            this.key10View = (CheckedTextView) view.findViewById(R.id.key10);
        }
        this.key11View = (CheckedTextView) view.findViewById(R.id.key11);
        this.key12View = (CheckedTextView) view.findViewById(R.id.key12);
        this.key13View = (CheckedTextView) view.findViewById(R.id.key13);
        this.key14View = (CheckedTextView) view.findViewById(R.id.key14);
        this.key15View = (CheckedTextView) view.findViewById(R.id.key15);
        this.key16View = (CheckedTextView) view.findViewById(R.id.key16);
        this.key17View = (CheckedTextView) view.findViewById(R.id.key17);
        this.key18View = (CheckedTextView) view.findViewById(R.id.key18);
        this.keyViews.add(this.key1View);
        this.keyViews.add(this.key2View);
        this.keyViews.add(this.key3View);
        this.keyViews.add(this.key4View);
        this.keyViews.add(this.key5View);
        this.keyViews.add(this.key6View);
        this.keyViews.add(this.key7View);
        this.keyViews.add(this.key8View);
        this.keyViews.add(this.key9View);
        this.keyViews.add(this.key10View);
        this.keyViews.add(this.key11View);
        this.keyViews.add(this.key12View);
        this.keyViews.add(this.key13View);
        this.keyViews.add(this.key14View);
        this.keyViews.add(this.key15View);
        this.keyViews.add(this.key16View);
        this.keyViews.add(this.key17View);
        this.keyViews.add(this.key18View);
        // keyViews and defaultKeys share their order, so slot i starts with the placeholder of
        // index i+1; this fragment handles both click and long click on every slot.
        int i = 0;
        for (CheckedTextView checkedTextView : this.keyViews) {
            checkedTextView.setBackgroundResource(R.drawable.yzk_device_screen_key_edit_panel_image_0186);
            bindKey(checkedTextView, this.defaultKeys.get(i));
            checkedTextView.setOnClickListener(this);
            checkedTextView.setOnLongClickListener(this);
            i++;
        }
        // Real panel keys then replace the placeholders by keyIndex.
        placeMainKeys();
    }

    /**
     * Mode 2 gets one icon and every other mode the other.
     */
    protected void updateModeIcon(int mode) {
        if (this.modeImageView != null) {
            if (mode == 2) {
                this.modeImageView.setImageResource(R.drawable.yzk_i_c_l_i_c_k_remote_panel_image_02b6);
            } else {
                this.modeImageView.setImageResource(R.drawable.yzk_i_c_l_i_c_k_remote_panel_image_02b5);
            }
        }
    }

    /**
     * Computes the cache only when it is -1: the highest keyIndex among page keys, never below
     * 100. Example: no page keys give 100; keys at 99 and 103 give 103.
     */
    protected synchronized void initLastMaxKeyIndex() {
        if (this.lastMaxKeyIndex == -1) {
            this.lastMaxKeyIndex = 100;
            Iterator<DeviceKey> it = this.pageKeys.iterator();
            while (it.hasNext()) {
                DeviceKey deviceKey = it.next();
                if (deviceKey.keyIndex > this.lastMaxKeyIndex) {
                    this.lastMaxKeyIndex = deviceKey.keyIndex;
                }
            }
            DebugLog.debugPrint("iCLICKRemotePanelFragment", "initLastMaxKeyIndex 找到最大的 lastMaxKeyIndex = " + this.lastMaxKeyIndex);
        } else {
            DebugLog.debugPrint("iCLICKRemotePanelFragment", "initLastMaxKeyIndex 找到缓存的最大 lastMaxKeyIndex = " + this.lastMaxKeyIndex);
        }
    }

    /**
     * Wires the top-level controls to this fragment's onClick. The selection icon starts
     * invisible, and the extra-screen button stays hidden until onViewCreated decides. Slot
     * binding runs next, and onPanelCreated last, once every view is set.
     */
    protected void bindViews(View view) {
        this.keyContainer = (ViewGroup) view.findViewById(R.id.sceneRoot);
        this.selectionIcon = (ImageView) view.findViewById(R.id.button_delete);
        if (this.selectionIcon != null) {
            this.selectionIcon.setOnClickListener(this);
            this.selectionIcon.setVisibility(View.INVISIBLE);
        }
        this.panelNameView = (TextView) view.findViewById(R.id.device_name);
        if (this.panelNameView != null) {
            this.panelNameView.setText(this.deviceConfig.getAliasOrName());
            this.panelNameView.setOnClickListener(this);
        }
        this.moreScreenView = (TextView) view.findViewById(R.id.device_screen);
        if (this.moreScreenView != null) {
            this.moreScreenView.setVisibility(View.GONE);
        }
        this.modeImageView = (ImageView) view.findViewById(R.id.icon);
        updateModeIcon(this.layoutMode);
        View findViewById = view.findViewById(R.id.button_save);
        if (findViewById != null) {
            findViewById.setOnClickListener(this);
        }
        bindKeyViews(view);
        onPanelCreated();
    }

    /** The panel's views are bound; subclasses finish their setup here. */
    protected void onPanelCreated() {
    }

    /**
     * Edits the key's first value directly. The dialog is reused, so its confirm listener is
     * replaced on each call to target the current key. For TTL keys, a neutral label is set and
     * the cancel callback hands the key to dispatchKeyAction, which throws in this class unless a
     * subclass overrides it.
     */
    protected void showKeyValueDialog(final CheckedTextView checkedTextView, String str) {
        final DeviceKey deviceKey = (DeviceKey) checkedTextView.getTag();
        if (this.keyValueDialog == null) {
            this.keyValueDialog = new QADKInputDialogFragment();
            this.keyValueDialog.setTitle(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_title_05e4));
            this.keyValueDialog.setCancelOptions(false, true);
        }
        DeviceKey tagKey = (DeviceKey) checkedTextView.getTag();
        StringBuilder stringBuilder = new StringBuilder();
        String description = buildKeyDescription(tagKey);
        if (!TextUtils.isEmpty(description)) {
            stringBuilder.append(description);
        }
        this.keyValueDialog.setOnConfirmListener(new QADKInputDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(String value, boolean confirmed) {
                // Only the first value is replaced; other values stay as they are.
                if (confirmed) {
                    deviceKey.getKeyValue(0).value = value;
                }
            }
        });
        if (deviceKey.hasKeyValues()) {
            this.keyValueDialog.setDefaultText(deviceKey.getKeyValue(0).value);
        } else {
            this.keyValueDialog.setDefaultText("");
        }
        if (stringBuilder.length() > 0) {
            this.keyValueDialog.setNote(stringBuilder.toString());
        }
        // Cleared on each call, so a label set for an earlier TTL key does not carry over.
        this.keyValueDialog.setNeutralText("");
        if (TtlKeyChecker.isTtlKey(tagKey)) {
            this.keyValueDialog.setNeutralText(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_0716));
            this.keyValueDialog.setCallback(new DialogHelper.DialogCallback() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    super.onCancel(dialogInterface);
                    iCLICKRemotePanelFragment.this.dispatchKeyAction("TTLModuleKey", checkedTextView);
                }
            });
        }
        this.keyValueDialog.show2(getFragmentManager(), "iCLICKRemotePanelFragment");
    }

    /**
     * Renames a key in place and refreshes its text, with the same name checks as the panel title.
     * The note shows the key description above a fixed hint. A repeatable first value gets a
     * neutral label and a cancel callback that copies the value. TTL keys get the TTL label and
     * callback instead, set later so they win when both apply.
     */
    protected void showKeyNameDialog(final CheckedTextView checkedTextView) {
        final DeviceKey deviceKey = (DeviceKey) checkedTextView.getTag();
        if (this.keyNameDialog == null) {
            this.keyNameDialog = new QADKInputDialogFragment();
            this.keyNameDialog.setTitle(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_title_05e3));
            this.keyNameDialog.setCancelOptions(false, true);
        }
        this.keyNameDialog.setOnConfirmListener(new QADKInputDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(String str, boolean confirmed) {
                if (iCLICKRemotePanelFragment.this.defaultTitle.equals(str)) {
                    SmartLinkApplication.current().showWarning(R.string.yzk_i_c_l_i_c_k_remote_panel_title_05e3);
                } else if (confirmed) {
                    if (DeviceKey.INVALID_NAME_PATTERN.matcher(str).find()) {
                        SmartLinkApplication.current().showToast(iCLICKRemotePanelFragment.this.getActivity(), R.string.yzk_i_c_l_i_c_k_remote_panel_toast_07d9);
                        return;
                    }
                    deviceKey.name = str;
                    iCLICKRemotePanelFragment.this.setKeyText(checkedTextView, deviceKey);
                }
            }
        });
        StringBuilder stringBuilder = new StringBuilder();
        String description = buildKeyDescription(deviceKey);
        if (!TextUtils.isEmpty(description)) {
            stringBuilder.append(description);
        }
        if (stringBuilder.length() > 0) {
            // A blank line between description and hint, added only when a description exists.
            stringBuilder.append("\n\n");
        }
        stringBuilder.append(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_04f3));
        this.keyNameDialog.setNeutralText("");
        if (deviceKey.hasKeyValues() && DeviceKey.isRepeatable(deviceKey.getKeyValue(0))) {
            this.keyNameDialog.setNeutralText(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_0588));
            this.keyNameDialog.setCallback(new DialogHelper.DialogCallback() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    super.onCancel(dialogInterface);
                    iCLICKRemotePanelFragment.this.copyKeyValue(checkedTextView);
                }
            });
        }
        if (TtlKeyChecker.isTtlKey(deviceKey)) {
            this.keyNameDialog.setNeutralText(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_0716));
            this.keyNameDialog.setCallback(new DialogHelper.DialogCallback() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    super.onCancel(dialogInterface);
                    iCLICKRemotePanelFragment.this.dispatchKeyAction("TTLModuleKey", checkedTextView);
                }
            });
        }
        this.keyNameDialog.setNote(stringBuilder.toString());
        this.keyNameDialog.setDefaultText(deviceKey.name);
        this.keyNameDialog.show2(getFragmentManager(), "iCLICKRemotePanelFragment");
    }

    /**
     * Hook: whether onCreate sorts the loaded keys.
     */
    protected boolean shouldSortOnLoad() {
        return true;
    }

    /**
     * Hook called after keys move between lists; it does nothing in this class.
     */
    public void onKeysChanged() {
    }

    /**
     * Routes an action-dialog button for the chosen slot. Delete moves the key to the page list,
     * delete-only empties it in place, and copy appends a duplicate to the page list. Swap starts
     * a selection with a 1000 ms hint, replace and add go to subclass hooks, and cancel does
     * nothing.
     */
    protected void dispatchActionClick(View view, CheckedTextView checkedTextView) {
        int id = view.getId();
        if (id == R.id.button_rename) {
            showKeyNameDialog(checkedTextView);
        } else if (id == R.id.button_delete) {
            // Cancelling first resets any pending swap source, so its enlarged state is not left
            // behind.
            cancelSelection();
            moveKeyToPage(checkedTextView);
        } else if (id == R.id.button_swap) {
            this.swapMode = true;
            Snackbar.make(this.keyContainer, getString(R.string.tip_how_to_swap_device_key), 1000).show();
            selectKey(checkedTextView);
        } else if (id == R.id.button_replace) {
            onKeyExtraClick(checkedTextView);
        } else if (id == R.id.button_cancel) {
        } else {
            if (id == R.id.button_edit) {
                renameKey(checkedTextView, "panel");
            } else if (id == R.id.button_add) {
                onKeyExtraAction(checkedTextView);
            } else if (id == R.id.button_delete_only) {
                cancelSelection();
                clearKey(checkedTextView);
            } else if (id == R.id.button_copy) {
                duplicateKey(checkedTextView, "panel");
            }
        }
    }

    /**
     * Overridable success hook, run after the config was replaced and the change event posted.
     */
    protected void onSyncServerSuccess(DeviceControllerObject deviceControllerObject) {
        DebugLog.debugPrint("iCLICKRemotePanelFragment", "onSyncServerSuccess " + deviceControllerObject.getDisplayName());
        SmartLinkApplication.current().showSuccess(R.string.msg_save_successed);
    }

    /**
     * Cancel is always offered. Swap, edit, delete and delete-only appear only for keys with a
     * name; the other buttons stay hidden unless a subclass shows them.
     */
    protected void configureActionDialog(Dialog dialog, CheckedTextView checkedTextView) {
        hideActionButtons(dialog);
        dialog.findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(((DeviceKey) checkedTextView.getTag()).name)) {
            dialog.findViewById(R.id.button_swap).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.button_edit).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.button_delete_only).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starting sets the key's background level to 3 and fades its alpha from 1 to 0 repeatedly in
     * 300 ms steps; the background must be a LevelListDrawable. Each start retargets the shared
     * animator to the given key. Stopping cancels the animator and animates alpha back to 1,
     * leaving the background level as it was.
     */
    protected void setBlinking(CheckedTextView checkedTextView, boolean blinking) {
        if (blinking) {
            if (this.blinkAnimator == null) {
                ValueAnimator ofFloat = ObjectAnimator.ofFloat(checkedTextView, "alpha", new float[]{1.0f, 0.0f});
                ofFloat.setRepeatCount(-1);
                ofFloat.setRepeatMode(2);
                this.blinkAnimator = new AnimatorSet();
                this.blinkAnimator.playTogether(ofFloat);
                this.blinkAnimator.setDuration(300L);
            }
            ((LevelListDrawable) checkedTextView.getBackground()).setLevel(3);
            this.blinkAnimator.setTarget(checkedTextView);
            this.blinkAnimator.start();
            return;
        }
        if (this.blinkAnimator != null) {
            this.blinkAnimator.cancel();
        }
        checkedTextView.animate().alpha(1.0f).start();
    }

    @Override
    public void onClick(View view) {
        onKeyClick(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Prepares the model before any view exists. layoutMode must be set before
        // loadKeysFromConfig, and protocolType is derived only after the config is loaded from the
        // "Intents:extra_json_query" argument.
        super.onCreate(bundle);
        this.keyTypeNames = getResources().getStringArray(R.array.yzk_i_c_l_i_c_k_remote_panel_items_006e);
        this.layoutMode = ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote);
        this.speechSynthesizer = createSpeechSynthesizer();
        this.defaultKeys.add(new DeviceKey(1, ""));
        this.defaultKeys.add(new DeviceKey(2, ""));
        this.defaultKeys.add(new DeviceKey(3, ""));
        this.defaultKeys.add(new DeviceKey(4, ""));
        this.defaultKeys.add(new DeviceKey(5, ""));
        this.defaultKeys.add(new DeviceKey(6, ""));
        this.defaultKeys.add(new DeviceKey(7, ""));
        this.defaultKeys.add(new DeviceKey(8, ""));
        this.defaultKeys.add(new DeviceKey(9, ""));
        this.defaultKeys.add(new DeviceKey(10, ""));
        this.defaultKeys.add(new DeviceKey(11, ""));
        this.defaultKeys.add(new DeviceKey(12, ""));
        this.defaultKeys.add(new DeviceKey(13, ""));
        this.defaultKeys.add(new DeviceKey(14, ""));
        this.defaultKeys.add(new DeviceKey(15, ""));
        this.defaultKeys.add(new DeviceKey(16, ""));
        this.defaultKeys.add(new DeviceKey(17, ""));
        this.defaultKeys.add(new DeviceKey(18, ""));
        this.vibrator = BeepVibrator.getInstance();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.accountInfo = AccountManager.getInstance().getCurrentAccount();
        this.fragmentArgs = getArguments();
        if (this.fragmentArgs == null) {
            this.fragmentArgs = new Bundle();
        }
        this.fromSource = this.fragmentArgs.getString("iCLICKRemotePanelFragment:extra_from", "");
        this.defaultTitle = getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_05a4);
        // Type 1 edits a BrandRecord, also kept in brandRecord; otherwise a plain config is used.
        if (this.fragmentArgs.getInt("extra_AddSmartDeviceControllerObject_type", 0) == 1) {
            BrandRecord brandRecord = new BrandRecord();
            this.brandRecord = brandRecord;
            this.deviceConfig = brandRecord;
        } else {
            this.deviceConfig = new DeviceControllerObject();
        }
        if (this.deviceConfig != null) {
            this.deviceConfig.loadFromJson(this.fragmentArgs.getString("Intents:extra_json_query"));
        }
        this.protocolType = StudyCodeCodec.getProtocolType(this.deviceConfig);
        // allKeys is still empty here, so the stored JSON is parsed.
        loadKeysFromConfig();
        // Subclasses keep the stored order by overriding shouldSortOnLoad.
        if (this.allKeys.size() > 0 && shouldSortOnLoad()) {
            DeviceKey.sortKeys(this.allKeys);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.iclick_key_panel_layout, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        // Releases the synthesizer and unregisters from EventBus only when one of this fragment's
        // flows registered it.
        super.onDestroy();
        if (this.speechSynthesizer != null) {
            this.speechSynthesizer.release();
        }
        if ((this.roomChooseRegistered || this.addKeyToPageRegistered) && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            this.roomChooseRegistered = false;
            this.addKeyToPageRegistered = false;
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScreenKeyChangeEvent(DeviceScreenKeyChangeEvent deviceScreenKeyChangeEvent) {
        // Result of the screen editor, handled only when the event's count equals
        // model_device_screen_key. Its added keys become screenKeys and its removed keys become
        // pageKeys, replacing both lists. The screen button's background shows level 2 when screen
        // keys exist and 1 otherwise.
        if (deviceScreenKeyChangeEvent.count == R.id.model_device_screen_key) {
            DebugLog.debugPrint("iCLICKRemotePanelFragment", "onDeviceScreenKeyChangeEvent model_device_screen_key");
            if (this.addKeyToPageRegistered && EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
                this.addKeyToPageRegistered = false;
            }
            this.screenKeys.clear();
            if (deviceScreenKeyChangeEvent.added != null && deviceScreenKeyChangeEvent.added.size() > 0) {
                this.screenKeys.addAll(deviceScreenKeyChangeEvent.added);
            }
            if (!(this.moreScreenView == null || !(this.moreScreenView.getBackground() instanceof LevelListDrawable))) {
                LevelListDrawable levelListDrawable = (LevelListDrawable) this.moreScreenView.getBackground();
                if (this.screenKeys.size() > 0) {
                    levelListDrawable.setLevel(2);
                } else {
                    levelListDrawable.setLevel(1);
                }
            }
            this.pageKeys.clear();
            if (!(deviceScreenKeyChangeEvent.removed == null || deviceScreenKeyChangeEvent.removed.size() <= 0)) {
                this.pageKeys.addAll(deviceScreenKeyChangeEvent.removed);
            }
            onKeysChanged();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Always consumes the long press; the action dialog opens only for a key with values, and
        // never for protocol types 0 and 1.
        if (!isLongPressAllowed(this.protocolType)) {
            return true;
        }
        if ((view instanceof CheckedTextView) && (view.getTag() instanceof DeviceKey) && ((DeviceKey) view.getTag()).hasKeyValues()) {
            showKeyActionDialog((CheckedTextView) view);
        }
        return true;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomChoose(RoomChangeEvent roomChangeEvent) {
        // Result of the room chooser opened by checkAndSave, ignored once the fragment is no
        // longer added. It stores the room name and home on the config, unregisters if this flow
        // registered, and submits 300 ms later.
        if (roomChangeEvent.state == R.id.event_room_choose && isAdded()) {
            DebugLog.debugPrint("iCLICKRemotePanelFragment", "onRoomChoose event_room_choose " + roomChangeEvent.profile.getFullName() + ", this=" + getClass().getName());
            if (this.roomChooseRegistered && EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
                this.roomChooseRegistered = false;
            }
            this.deviceConfig.bxkLabel = roomChangeEvent.profile.getFullName();
            this.deviceConfig.homeId = roomChangeEvent.profile.homeId;
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iCLICKRemotePanelFragment.this.submitConfig();
                }
            }, 300L);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Binds the views, then sets up the extra-screen button. On a remote accepted by
        // isFullModernRemote that allows screens, unsaved devices get default screens and the
        // button shows level 2 when screen keys exist. Otherwise an unsaved device's screen keys
        // cannot be shown, so screen and page keys are merged into pageKeys with consecutive
        // indices from 100.
        super.onViewCreated(view, bundle);
        bindViews(view);
        this.rootContainer = (ViewGroup) view.findViewById(R.id.snackBarContainer);
        // Falls back to the key container when the layout has no snackBarContainer.
        if (this.rootContainer == null) {
            this.rootContainer = this.keyContainer;
        }
        if (this.moreScreenView != null) {
            if (ICLickRemoteHelper.isFullModernRemote(ICLickRemoteHelper.currentRemote) && canShowMoreScreen(this.protocolType)) {
                this.moreScreenView.setVisibility(View.VISIBLE);
                this.moreScreenView.setOnClickListener(this);
                // An id below 0 marks a device not yet saved.
                if (this.deviceConfig.id < 0L) {
                    initDefaultScreens();
                }
                if (this.moreScreenView.getBackground() instanceof LevelListDrawable) {
                    LevelListDrawable levelListDrawable = (LevelListDrawable) this.moreScreenView.getBackground();
                    if (this.screenKeys.size() > 0) {
                        levelListDrawable.setLevel(2);
                    } else {
                        levelListDrawable.setLevel(1);
                    }
                }
            } else if (this.deviceConfig.id < 0L && this.screenKeys.size() > 0) {
                DebugLog.w("iCLICKRemotePanelFragment", "onViewCreated() new device has moreScreen and un-supportDeviceScreen, need to translate keys from more screens into more keys");
                // Example: 3 screen keys and 2 page keys become page keys 100 to 104, screen keys
                // first.
                List<DeviceKey> movedKeys = new ArrayList<>(39);
                int position = 100;
                for (DeviceKey deviceKey : this.screenKeys) {
                    deviceKey.keyIndex = position;
                    movedKeys.add(deviceKey);
                    position++;
                }
                this.screenKeys.clear();
                for (DeviceKey deviceKey : this.pageKeys) {
                    deviceKey.keyIndex = position;
                    movedKeys.add(deviceKey);
                    position++;
                }
                this.pageKeys.clear();
                this.pageKeys.addAll(movedKeys);
                onKeysChanged();
            }
        }
        // Slots 16 to 18 show only in layout mode 2; INVISIBLE keeps their space in the other
        // modes.
        if (this.key16View != null && this.key17View != null && this.key18View != null) {
            if (this.layoutMode == 2) {
                this.key16View.setVisibility(View.VISIBLE);
                this.key17View.setVisibility(View.VISIBLE);
                this.key18View.setVisibility(View.VISIBLE);
                if (this.modeImageView != null) {
                    this.modeImageView.setImageResource(R.drawable.yzk_i_c_l_i_c_k_remote_panel_image_02b6);
                }
            } else {
                this.key16View.setVisibility(View.INVISIBLE);
                this.key17View.setVisibility(View.INVISIBLE);
                this.key18View.setVisibility(View.INVISIBLE);
                if (this.modeImageView != null) {
                    this.modeImageView.setImageResource(R.drawable.yzk_i_c_l_i_c_k_remote_panel_image_02b5);
                }
            }
        }
    }

    protected void onKeyExtraAction(CheckedTextView checkedTextView) {
    }

    /**
     * Hook for named key actions such as the TTL one; this class has no handler and throws.
     */
    protected void dispatchKeyAction(String str, CheckedTextView checkedTextView) {
        throw new RuntimeException("Stub! Not find " + str + " handler");
    }

    /**
     * Second tap of a swap. Tapping the same view cancels, and a swap that would move a locked key
     * into slot 1 or 2 is refused with a toast. Otherwise the keys swap. With nothing selected, a
     * view tagged with a key becomes the selection.
     */
    protected void onKeyTapped(CheckedTextView checkedTextView) {
        if (this.sourceKeyView != null) {
            if (this.sourceKeyView == checkedTextView) {
                cancelSelection();
                return;
            }
            DeviceKey tappedKey = (DeviceKey) checkedTextView.getTag();
            DeviceKey selectedKey = (DeviceKey) this.sourceKeyView.getTag();
            if ((tappedKey.isLocked() && !isMovableKey(this.sourceKeyView)) || (selectedKey.isLocked() && !isMovableKey(checkedTextView))) {
                SmartLinkApplication.current().showToast(getActivity(), R.string.yzk_device_key_with_study_edit_mode_panel_message_02a3);
                return;
            } else {
                swapKeys(checkedTextView);
                return;
            }
        }
        if (checkedTextView.getTag() instanceof DeviceKey) {
            selectKey(checkedTextView);
        }
    }

    /**
     * Copies a key with values into pageKeys under the next page index and notifies subclasses;
     * the slot keeps the original key.
     */
    protected void duplicateKey(CheckedTextView keyView, String source) {
        DeviceKey deviceKey = (DeviceKey) keyView.getTag();
        if (deviceKey.hasKeyValues()) {
            DeviceKey copy = new DeviceKey();
            deviceKey.copyTo(copy);
            copy.keyIndex = adjustLastMaxKeyIndex(true);
            this.pageKeys.add(copy);
            onKeysChanged();
            SmartLinkApplication.current().showToast(getActivity(), R.string.yzk_i_c_l_i_c_k_remote_panel_toast_07c8);
        }
    }

    /**
     * Passes the first value's text to the application's copyText; the key must have at least one
     * value.
     */
    protected void copyKeyValue(CheckedTextView keyView) {
        DeviceKey deviceKey = (DeviceKey) keyView.getTag();
        SmartLinkApplication.current().copyText("iCLICKRemotePanelFragment", deviceKey.getKeyValue(0).value);
    }

    /**
     * Empties the tagged key object in place, name and values, so the slot keeps its index; unlike
     * moveKeyToPage, the key's content is kept nowhere.
     */
    protected void clearKey(CheckedTextView keyView) {
        DeviceKey deviceKey = (DeviceKey) keyView.getTag();
        deviceKey.name = "";
        deviceKey.values.clear();
        bindKey(keyView, deviceKey);
    }

    /**
     * Hook for the edit button; in this class it only opens the rename dialog.
     */
    protected void renameKey(CheckedTextView checkedTextView, String str) {
        showKeyNameDialog(checkedTextView);
    }

    /**
     * setTag must come before updateKeyBackground, which reads the key from the tag.
     */
    protected void bindKey(CheckedTextView checkedTextView, DeviceKey deviceKey) {
        setKeyText(checkedTextView, deviceKey);
        checkedTextView.setTag(deviceKey);
        updateKeyBackground(checkedTextView);
    }

    /**
     * Only keys below index 100, on the panel or a screen, can move. The slot gets a new DeviceKey
     * carrying the old index, and the moved key takes the next page index. Example: with the cache
     * at 105 the key moves to 106. collectNonEmptyKeys later leaves it out of mainKeys, since no
     * view holds it.
     */
    protected void moveKeyToPage(CheckedTextView keyView) {
        DeviceKey deviceKey = (DeviceKey) keyView.getTag();
        if (deviceKey.keyIndex < 100) {
            DeviceKey emptyKey = new DeviceKey();
            emptyKey.keyIndex = deviceKey.keyIndex;
            deviceKey.keyIndex = adjustLastMaxKeyIndex(true);
            bindKey(keyView, emptyKey);
            this.pageKeys.add(deviceKey);
            onKeysChanged();
            SmartLinkApplication.current().showSuccess(R.string.yzk_i_c_l_i_c_k_remote_panel_text_08a1);
        }
    }

    /**
     * BLE name or label keys with an alias show a short alias before the name. Example: alias
     * "Room:TV" with name "Power" shows "TV(Power)". An alias part longer than 3 characters, or
     * one equal to the name, falls back to the plain name.
     */
    protected void setKeyText(CheckedTextView checkedTextView, DeviceKey deviceKey) {
        if (deviceKey.hasKeyValues()) {
            DeviceKey.KeyValue keyValue = deviceKey.getKeyValue(0);
            int type = keyValue.type;
            if ((type == DeviceKey.TYPE_BLE && keyValue.subType == DeviceKey.BLE_NAME || type == DeviceKey.TYPE_BLE && keyValue.subType == DeviceKey.BLE_LABEL) && !TextUtils.isEmpty(deviceKey.alias)) {
                // A short alias (text after the last ':') is shown together with the label
                int lastIndexOf = deviceKey.alias.lastIndexOf(":");
                String shortAlias;
                if (lastIndexOf != -1) {
                    shortAlias = deviceKey.alias.substring(lastIndexOf + 1).trim();
                } else {
                    shortAlias = deviceKey.alias;
                }
                if (shortAlias.length() <= 3 && !shortAlias.equals(deviceKey.name)) {
                    checkedTextView.setText(shortAlias + "(" + deviceKey.name + ")");
                    return;
                }
            }
        }
        checkedTextView.setText(deviceKey.name);
    }

    /**
     * Hook for the replace button.
     */
    protected void onKeyExtraClick(CheckedTextView checkedTextView) {
    }

    /**
     * Background level comes from the first value: 1 for no values, 4 for the special type or the
     * home and menu subtypes, 5 for the digit subtype and 2 otherwise. Level 3 belongs to
     * setBlinking. The subtype checks do not depend on the type.
     */
    protected void updateKeyBackground(CheckedTextView checkedTextView) {
        DeviceKey deviceKey = (DeviceKey) checkedTextView.getTag();
        if (checkedTextView.getBackground() instanceof LevelListDrawable) {
            LevelListDrawable levelListDrawable = (LevelListDrawable) checkedTextView.getBackground();
            if (deviceKey.values == null || deviceKey.values.size() <= 0) {
                levelListDrawable.setLevel(1);
            } else if (deviceKey.values.get(0).type == DeviceKey.TYPE_SPECIAL || deviceKey.values.get(0).subType == DeviceKey.SPECIAL_HOME || deviceKey.values.get(0).subType == DeviceKey.SPECIAL_MENU) {
                levelListDrawable.setLevel(4);
            } else if (deviceKey.values.get(0).subType == DeviceKey.SPECIAL_DIGIT) {
                levelListDrawable.setLevel(5);
            } else {
                levelListDrawable.setLevel(2);
            }
        }
    }

    /**
     * Rebinds the slot whose current key has the same index; indices above 18 are off-panel and
     * ignored. Only the first match is updated.
     */
    public void updateKeyView(DeviceKey deviceKey) {
        if (deviceKey.keyIndex <= 18) {
            for (CheckedTextView checkedTextView : this.keyViews) {
                if ((checkedTextView.getTag() instanceof DeviceKey) && ((DeviceKey) checkedTextView.getTag()).keyIndex == deviceKey.keyIndex) {
                    bindKey(checkedTextView, deviceKey);
                    return;
                }
            }
        }
    }

    /**
     * Maps keyIndex 1 to 18 onto the matching field and skips other indices and keys without
     * values. In layout mode 2, fields 3 to 10 point at swapped views, as bindKeyViews set them
     * up.
     */
    protected void placeMainKeys() {
        for (DeviceKey deviceKey : this.mainKeys) {
            if (deviceKey.hasKeyValues()) {
                CheckedTextView checkedTextView = deviceKey.keyIndex == 1 ? this.key1View : deviceKey.keyIndex == 2 ? this.key2View : deviceKey.keyIndex == 3 ? this.key3View : deviceKey.keyIndex == 4 ? this.key4View : deviceKey.keyIndex == 5 ? this.key5View : deviceKey.keyIndex == 6 ? this.key6View : deviceKey.keyIndex == 7 ? this.key7View : deviceKey.keyIndex == 8 ? this.key8View : deviceKey.keyIndex == 9 ? this.key9View : deviceKey.keyIndex == 10 ? this.key10View : deviceKey.keyIndex == 11 ? this.key11View : deviceKey.keyIndex == 12 ? this.key12View : deviceKey.keyIndex == 13 ? this.key13View : deviceKey.keyIndex == 14 ? this.key14View : deviceKey.keyIndex == 15 ? this.key15View : deviceKey.keyIndex == 16 ? this.key16View : deviceKey.keyIndex == 17 ? this.key17View : deviceKey.keyIndex == 18 ? this.key18View : null;
                if (checkedTextView != null) {
                    bindKey(checkedTextView, deviceKey);
                }
            }
        }
    }

    /**
     * Puts the 18 placeholder keys back on the slots in order.
     */
    protected void restoreDefaultKeys() {
        int i = 0;
        for (CheckedTextView keyView : this.keyViews) {
            int next = i + 1;
            bindKey(keyView, this.defaultKeys.get(i));
            i = next;
        }
    }
}
