/*
 * Guides the user through copying one device controller's keys onto a chosen remote over a bridge
 * connection. onCreate parses the keys from remoteParams and binds the service. Once the service
 * connects, a remote is picked and checked, then found and connected; onConnectionEstablished then
 * either asks for a name or sends the copy command. Each reply arrives in logReceivedData, keyed
 * by command id, and decides the next step: finishing, retrying, or chaining a channel index query
 * into an index-source sync and then a channel sync. The finished, copyDone and searchDone flags
 * decide what the primary button does in onClick.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.DebugLog;

import callback.DeviceCallback;
import callback.SyncResultCallback;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.common.toast.SmartLinkApplication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;

import event.CopyDeviceFinishEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.command.StudyCodeCodec;
import app.command.ControllerManager;

import bridge.BridgeMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import iclick.remote.ICLickRemoteHelper;

import app.ui.holder.CardViewHolder;

import account.AccountManager;

import account.AccountInfo;

import ir.prinorix.IrKey;

import dialog.DialogHelper;

public class iCLICKCopyDeviceToRemoteFragment extends iCLICKSimpleConfigFragment {
    protected ProgressBar progressBar;
    protected TextView statusText;
    protected Button primaryButton;
    protected Button closeButton;
    protected Button extraButton;
    protected Button ordersButton;
    protected View syncPanel;
    protected View namePanel;

    private EditText nameInput;
    /**
     * Filled by loadKeys. It stays null if the key JSON cannot be parsed at all.
     */
    protected List<DeviceKey> syncKeys = null;
    /**
     * While false, a lost connection closes the activity and the primary button resends the copy.
     */
    protected boolean finished = false;

    private SyncResultCallback<DeviceControllerObject> callback;

    /**
     * Set when a copy or quick-menu reply succeeds. After that, the primary button just closes the
     * screen.
     */
    private boolean copyDone = false;
    /**
     * Set once a search reply with the expected prefix arrives. A later retry then resends the
     * floor pages instead of searching again.
     */
    private boolean searchDone = false;
    /**
     * Remotes parsed from the last non-empty search reply, sorted by NameComparator.
     */
    private List<CardViewHolder.ParsedName> foundRemotes;
    /**
     * Stays -1 until loadKeys reads it from remoteParams. It selects the command built in
     * sendCopyCommand2.
     */
    private int protocolType = -1;

    /**
     * Sends a query with flag 11 and an empty payload. isSetCommand is false, so this is a read,
     * and its reply is parsed in the query branch of logReceivedData.
     */
    private void requestRemoteSearch() {
        primaryButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(R.string.iclick_copy_device_to_remote_status_081f);

        CommandList.Command command = ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_id_query_iclick_inner_device, 11, "");
        command.isSetCommand = false;
        command.expiryOffset = 20 * 1000;
        if (!sendCommand(command)) {
            progressBar.setVisibility(View.GONE);
            primaryButton.setText(R.string.menu_retry);
            statusText.setText(R.string.iclick_copy_device_to_remote_status_0828);
            primaryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the remotes found by the search as one floor-pages command, marked as a set command.
     * foundRemotes must be non-empty, which the search branch checks before calling.
     */
    private void sendCopyToRemotes() {
        primaryButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(R.string.iclick_copy_device_to_remote_status_0838);

        CommandList.Command command = null;
        command = ICLickRemoteHelper.buildFloorPagesCommand(getConnectedDevice(), foundRemotes);

        command.isSetCommand = true;
        command.expiryOffset = 20 * 1000;
        if (!sendCommand(command)) {
            progressBar.setVisibility(View.GONE);
            primaryButton.setText(R.string.menu_retry);
            statusText.setText(R.string.iclick_copy_device_to_remote_status_0828);
            primaryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds syncKeys from the JSON array in remoteParams.ykMessage and records the protocol type
     * that sendCopyCommand2 uses later.
     */
    protected void loadKeys() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(remoteParams.ykMessage);
            int length = jsonArray.length();
            syncKeys = new ArrayList<DeviceKey>(length);
            protocolType = StudyCodeCodec.getProtocolType(remoteParams);
            if (protocolType == 0) {
                // Only the first key is copied, and only when it holds a single special value
                DeviceKey keyp = DeviceKey.fromJson(jsonArray.getJSONObject(0));
                List<DeviceKey.KeyValue> keyValues = keyp.values;
                if (keyValues != null && keyValues.size() == 1 && keyp.values.get(0).valueType == DeviceKey.SPECIAL_KEY_TYPE) {
                    syncKeys.add(keyp);
                }
            } else {
                for (int i = 0; i < length; i++) {
                    DeviceKey key = DeviceKey.fromJson(jsonArray.getJSONObject(i));
                    List<DeviceKey.KeyValue> keyValues = key.values;
                    // Keys with a null or empty value list carry nothing to copy and are left out.
                    if (keyValues == null || keyValues.size() == 0) {
                        DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "skip empty keyValueList key " + key.name);
                    } else {
                        syncKeys.add(key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "find keys " + (syncKeys != null ? syncKeys.size() : 0));
        // This runs from onCreate, so a device without copyable keys closes the screen before any
        // view or connection exists.
        if (syncKeys == null || syncKeys.size() == 0) {
            SmartLinkApplication.current().showToast(R.string.iclick_copy_device_to_remote_toast_0819);
            getActivity().finish();
        } else {
            DeviceKey.sortKeys(syncKeys);
        }

    }

    /**
     * Reports the copied controller and the target remote to whoever registered through
     * setCallback. Does nothing when none did.
     */
    protected void notifyCallback() {
        if (callback != null) {
            callback.onComplete(remoteParams, currentRemote);
        }
    }

    /**
     * Shows progress and sends the command that starts copying to currentRemote. Its reply drives
     * the next step in logReceivedData.
     */
    protected void sendCopyCommand2() {
        primaryButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(R.string.iclick_copy_device_to_remote_status_0836);


        int buttonsLevel = ICLickRemoteHelper.getRemoteLevel(currentRemote);
        DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "sendCopyCommand supportSyncedMaxKeyIndex=" + buttonsLevel);

        // Only keys whose keyIndex is at most the remote's level are sent. For example, level 20
        // keeps key 20 and drops key 21.
        List<DeviceKey> supportedKeys = new ArrayList<DeviceKey>(syncKeys.size());
        for (DeviceKey key : syncKeys) {
            if (key.keyIndex <= buttonsLevel) {
                supportedKeys.add(key);
            }
        }

        DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "sendCopyCommand() syncKeys size " + supportedKeys.size());
        CommandList.Command command = null;
        // Protocol 4003 starts with a channel index query instead of a key sync. The full syncKeys
        // list is sent later by the channel command, without the level filter.
        if (protocolType == 0) {
            command = ICLickRemoteHelper.buildSyncCommand(getConnectedDevice(), remoteParams, supportedKeys);
        } else if (protocolType == 4003) {
            command = ICLickRemoteHelper.buildChannelIndexQueryCommand(getConnectedDevice(), remoteParams);
        } else {
            command = ICLickRemoteHelper.buildSyncCommand(getConnectedDevice(), remoteParams, supportedKeys);
        }
        finished = false;
        // Each command here expires after 20 * 1000. A missed reply then reaches onDataTimeout,
        // which offers a retry.
        command.expiryOffset = 20 * 1000;
        if (!sendCommand(command)) {
            progressBar.setVisibility(View.GONE);
            primaryButton.setText(R.string.menu_retry);
            statusText.setText(R.string.iclick_copy_device_to_remote_status_0828);
            primaryButton.setVisibility(View.VISIBLE);
        }
    }

    public void setCallback(SyncResultCallback<DeviceControllerObject> callback) {
        this.callback = callback;
    }

    /**
     * Called once the remote connection is ready. It sends at once when remoteParams already has a
     * valid name, and otherwise shows the name panel so next_step can supply one.
     */
    protected void updateSyncPanel() {
        progressBar.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        // With no keys, loadKeys has already asked the activity to finish, so nothing is sent.
        if (syncKeys == null || syncKeys.size() == 0) {
            return;
        }

        if (isNameValid(remoteParams.setName)) {
            if (namePanel != null) {
                namePanel.setVisibility(View.GONE);
            }
            syncPanel.setVisibility(View.VISIBLE);
            sendCopyCommand2();
        } else {
            if (namePanel != null) {
                namePanel.setVisibility(View.VISIBLE);
            }
            syncPanel.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDeviceConnectionChanged(boolean isConnected) {
        super.onDeviceConnectionChanged(isConnected);
        // A disconnect before a successful copy closes the screen. After success, the done state
        // stays visible.
        if (!isConnected && !finished) {
            getActivity().finish();
        }
    }

    @Override
    protected void onConnectionEstablished() {
        DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "onBluetoothDeviceReady()");
        updateSyncPanel();
    }

    @Override
    protected void logReceivedData(BridgeMessage message) {
        // message.rssiValue carries the command id of the reply, and each branch below handles one
        // step of the copy chain.
        if (message.rssiValue == R.id.command_id_set_iclick_inner_device) {
            progressBar.setVisibility(View.GONE);
            DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "onReceive fullStringData=" + message.fullStringData);
            if (ICLickRemoteHelper.isCommandSuccess(message.fullStringData, message.commandFlag)) {
                copyDone = true;
                statusText.setText(R.string.iclick_copy_device_to_remote_status_0835);
                finished = true;
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.menu_done);
                closeButton.setVisibility(View.GONE);

                CopyDeviceFinishEvent.post(remoteParams, currentRemote, "");
                notifyCallback();
            } else {
                String error = ICLickRemoteHelper.parseCommandError(message.fullStringData, message.commandFlag);
                if ("NameOverData".equalsIgnoreCase(error)) {
                    statusText.setText(getString(R.string.iclick_copy_device_to_remote_status_0834) + "," + getString(R.string.iclick_copy_device_to_remote_status_03f2));
                } else if ("TotalOverData".equalsIgnoreCase(error)) {
                    // TotalOverData returns before the retry button is shown. Only the orders
                    // button is offered, and the progress bar was already hidden above.
                    statusText.setText(getString(R.string.iclick_copy_device_to_remote_status_03f3));
                    ordersButton.setVisibility(View.VISIBLE);
                    return;
                } else if ("DiskMemFull".equalsIgnoreCase(error)) {
                    statusText.setText(getString(R.string.iclick_copy_device_to_remote_status_0834) + "," + getString(R.string.iclick_copy_device_to_remote_status_03f1));
                } else if ("UNDEFINE".equalsIgnoreCase(error)) {
                    statusText.setText(getString(R.string.iclick_copy_device_to_remote_status_0834) + "," + getString(R.string.yzk_device_key_with_study_edit_mode_panel_message_0566));
                } else {
                    statusText.setText(R.string.iclick_copy_device_to_remote_status_0834);
                }
                progressBar.setVisibility(View.GONE);
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.menu_retry);
                closeButton.setVisibility(View.VISIBLE);
            }
        } else if (message.rssiValue == R.id.command_id_query_iclick_inner_index_source_device) {
            progressBar.setVisibility(View.GONE);
            // The remote already has an index source, so the channel keys can be sent directly.
            if (ICLickRemoteHelper.isCommandSuccess(message.fullStringData, 21)) {
                DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "onReceive command_type_set_iclick_inner_index_source_device 开始同步频道");
                CommandList.Command command = ICLickRemoteHelper.buildChannelCommand(getConnectedDevice(), remoteParams, syncKeys);
                command.expiryOffset = 20 * 1000;
                if (!sendCommand(command)) {
                    primaryButton.setText(R.string.menu_retry);
                    statusText.setText(R.string.iclick_copy_device_to_remote_status_0828);
                    primaryButton.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText(R.string.iclick_copy_device_to_remote_status_0832);
                }
            } else if (ICLickRemoteHelper.isCommandUndefined(message.fullStringData, 21)) {
                statusText.setText(R.string.msg_unsupport_operation);
                primaryButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            } else {
                // Look for a stored controller matching the current one to take its digit keys from
                DeviceControllerObject controllerObject = null;
                List<DeviceControllerObject> devices = ControllerManager.getInstance().getAllDevicesCopy();
                for (DeviceControllerObject item : devices) {
                    // A match needs the extra-payload check plus an equal bxkLabel, and
                    // remoteParams.deviceName must equal the stored alias or name. The first match
                    // wins.
                    if (StudyCodeCodec.needsExtraPayload(item)) {
                        if (item.bxkLabel.equals(remoteParams.bxkLabel) && remoteParams.deviceName.equals(item.getAliasOrName())) {
                            controllerObject = item;
                            break;
                        }
                    }
                }
                if (controllerObject != null) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        List<DeviceKey> keyList = new ArrayList<>(10);
                        // An empty ykMessage, or a JSON error, skips the sync and falls through to
                        // the retry message below.
                        if (!TextUtils.isEmpty(controllerObject.ykMessage)) {
                            jsonArray = new JSONArray(controllerObject.ykMessage);
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                DeviceKey keyI = DeviceKey.fromJson(jsonArray.getJSONObject(i));
                                // Only digit keys are kept for the index source. They get their
                                // code types applied before being written back as JSON.
                                if (IrKey.KeyTypeUtil.isDigitKey(keyI)) {
                                    keyList.add(keyI);
                                }
                            }
                            IrKey.KeyTypeUtil.applyCodeTypes(keyList);
                            jsonArray = new JSONArray();
                            for (DeviceKey item : keyList) {
                                jsonArray.put(item.toJson());
                            }
                            // Builds a new controller from the matched one's JSON. It gets a name
                            // suffix, protocol 4002 and the digit-key list, and that controller is
                            // what gets synced.
                            JSONObject deviceJson = new JSONObject(controllerObject.json);
                            deviceJson.put("device_setname", remoteParams.deviceName + SmartLinkApplication.current().getString(R.string.iclick_copy_device_to_remote_image_0221));
                            deviceJson.put("protocol_type", 4002);
                            deviceJson.put("ykmessageStr", jsonArray.toString());
                            controllerObject = new DeviceControllerObject();
                            controllerObject.loadFromJson(deviceJson);

                            DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "onReceive command_type_set_iclick_inner_index_source_device 开始同步频道索引源");
                            CommandList.Command command = ICLickRemoteHelper.buildSyncCommand(getConnectedDevice(), controllerObject, keyList);
                            // Relabels the sync so its reply comes back under the index-source set
                            // id. That reply is handled by the next branch, which then sends the
                            // channel command.
                            command.commandId = R.id.command_id_set_iclick_inner_index_source_device;
                            command.expiryOffset = 20 * 1000;
                            if (!sendCommand(command)) {
                                primaryButton.setText(R.string.menu_retry);
                                statusText.setText(R.string.iclick_copy_device_to_remote_status_0828);
                                primaryButton.setVisibility(View.VISIBLE);
                            } else {
                                statusText.setText(R.string.iclick_copy_device_to_remote_status_0833);
                            }
                            // Returning here skips the failure message, which is reached only when
                            // no index source could be built or sent.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                primaryButton.setText(R.string.menu_retry);
                statusText.setText(R.string.iclick_copy_device_to_remote_status_0829);
                primaryButton.setVisibility(View.VISIBLE);

            }
        } else if (message.rssiValue == R.id.command_id_set_iclick_inner_index_source_device) {
            progressBar.setVisibility(View.GONE);
            // A successful index-source sync continues with the same channel command as the direct
            // path above.
            if (ICLickRemoteHelper.isCommandSuccess(message.fullStringData, 1)) {
                DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "onReceive command_type_set_iclick_inner_index_source_device 开始同步频道");
                CommandList.Command command = ICLickRemoteHelper.buildChannelCommand(getConnectedDevice(), remoteParams, syncKeys);
                command.expiryOffset = 20 * 1000;
                if (!sendCommand(command)) {
                    primaryButton.setText(R.string.menu_retry);
                    statusText.setText(R.string.iclick_copy_device_to_remote_status_0828);
                    primaryButton.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText(R.string.iclick_copy_device_to_remote_status_0832);
                }
            } else {
                primaryButton.setText(R.string.menu_retry);
                statusText.setText(R.string.iclick_copy_device_to_remote_status_0834);
                primaryButton.setVisibility(View.VISIBLE);
            }
        } else if (R.id.command_id_query_iclick_inner_device == message.rssiValue) {
            // Only replies with flag 11 whose data starts with "11;" are processed. Any other
            // reply on this id is ignored.
            if (message.commandFlag == 11) {
                DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "onReceive fullStringData=" + message.fullStringData);
                if (message.fullStringData.startsWith("11;")) {
                    searchDone = true;
                    // Entries are separated by ',' and look like index/part_part_part
                    String data = message.fullStringData.substring(3);
                    if (data.length() > 0) {
                        String[] entries = data.split(",");
                        List<CardViewHolder.ParsedName> items = new ArrayList<CardViewHolder.ParsedName>(entries.length);
                        for (String entry : entries) {
                            try {
                                CardViewHolder.ParsedName item = new CardViewHolder.ParsedName();
                                String[] parts = entry.split("/");
                                item.index = Integer.valueOf(parts[0]);
                                if (parts.length == 2) {
                                    String[] nameParts = parts[1].split("_");
                                    if (nameParts.length >= 3) {
                                        item.name = nameParts[0] + "_" + nameParts[1];
                                        items.add(item);
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        Collections.sort(items, new CardViewHolder.NameComparator());
                        foundRemotes = items;
                        DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "onReceive 找到遥控器个数 " + items.size());
                    }

                    // An empty reply leaves foundRemotes as it was. If nothing was ever found, the
                    // flow ends in the done state without sending floor pages.
                    if (foundRemotes != null && foundRemotes.size() > 0) {
                        sendCopyToRemotes();
                    } else {
                        primaryButton.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.iclick_copy_device_to_remote_status_0835);
                        primaryButton.setText(R.string.menu_done);
                        closeButton.setVisibility(View.GONE);

                        notifyCallback();
                    }

                }
            }
        } else if (R.id.command_id_set_quick_query_menu == message.rssiValue) {
            DebugLog.debugPrint("iCLICKCopyDeviceToRemoteFragment", "onReceive 找到快速检索菜单完成");
            // Success here is checked with flag 22. The quick-menu result ends the flow either as
            // done or with a retry offer.
            if (ICLickRemoteHelper.isCommandSuccess(message.fullStringData, 22)) {
                copyDone = true;
                primaryButton.setVisibility(View.VISIBLE);
                statusText.setText(R.string.iclick_copy_device_to_remote_status_0835);
                primaryButton.setText(R.string.menu_done);
                closeButton.setVisibility(View.GONE);

                notifyCallback();
            } else {
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.menu_retry);
                statusText.setText(R.string.iclick_copy_device_to_remote_status_0834);
            }
        }
    }

    /**
     * Any command that gets no reply within its expiry ends up here, and the user can retry from
     * the primary button.
     */
    @Override
    protected void onDataTimeout(BridgeMessage message) {
        progressBar.setVisibility(View.GONE);
        statusText.setText(R.string.iclick_copy_device_to_remote_status_080b);
        primaryButton.setText(R.string.menu_retry);
        primaryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Any non-empty name passes. Subclasses can override this to skip the naming step.
     */
    protected boolean isNameValid(String name) {
        return !TextUtils.isEmpty(name);
    }

    @Override
    protected void onBleServiceConnected() {
        // A null selection closes the screen. Otherwise the selected controller becomes
        // currentRemote and the find-and-connect dialog opens.
        showRemoteListDialog(null, new DeviceCallback() {
            @Override
            public void onDeviceSelected(DeviceControllerObject controller) {
                if (controller != null) {
                    // Special devices must pass two remote checks. If either fails, a message is
                    // shown and the activity closes when it is dismissed.
                    if (StudyCodeCodec.isSpecialDevice(remoteParams)) {
                        if (!ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote)) {
                            DialogHelper.showMessage(getActivity(), getString(R.string.iclick_copy_device_to_remote_message_081b), new DialogHelper.DialogCallback() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    super.onDismiss(dialog);
                                    getActivity().finish();
                                }
                            });
                            return;
                        }
                        if (!ICLickRemoteHelper.canSyncToIclick(remoteParams, ICLickRemoteHelper.currentRemote)) {
                            DialogHelper.showMessage(getActivity(), getString(R.string.iclick_copy_device_to_remote_message_07a7), new DialogHelper.DialogCallback() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    super.onDismiss(dialog);
                                    getActivity().finish();
                                }
                            });
                            return;
                        }
                    }
                    currentRemote = controller;
                    showFindAndConnectDialog(currentRemote);
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
            case R.id.close:
            case R.id.remote_close:
                // Each close path stops the scan before finishing, so scanning does not continue
                // after the screen is gone.
                scanCallback.stopScan();
                getActivity().finish();
                break;
            case R.id.quick_detect:
                // The primary button's action depends on state. Before finished it resends the
                // copy; after a successful copy it closes; otherwise it resends the floor pages if
                // a search already ran, or starts the search.
                if (finished) {
                    if (copyDone) {
                        getActivity().finish();
                    } else {
                        if (searchDone) {
                            sendCopyToRemotes();
                        } else {
                            requestRemoteSearch();
                        }
                    }
                } else {
                    sendCopyCommand2();
                }
                break;
            case R.id.next_step:
                // The name is trimmed before the check. The input filter set in onViewCreated
                // limits it to 3 characters.
                String name = nameInput.getText().toString().trim();
                if (isNameValid(name)) {
                    remoteParams.setName = name;
                    // If the remote is not connected yet, the find-and-connect dialog runs first,
                    // and onConnectionEstablished then calls updateSyncPanel, which sends the
                    // copy.
                    if (isRemoteReady()) {
                        namePanel.setVisibility(View.GONE);
                        syncPanel.setVisibility(View.VISIBLE);
                        sendCopyCommand2();
                    } else {

                        showFindAndConnectDialog(currentRemote);
                    }
                } else {
                    SmartLinkApplication.current().showToast(R.string.iclick_copy_device_to_remote_toast_0580);
                }
                break;
            // Shown after a TotalOverData failure. It opens the orders page in an in-app browser,
            // built from account data and the device id, then closes this screen.
            case R.id.orders: {
                AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
                String url = "https://www.shop.example/yzk/customer/orders.aspx?uid=" + accountInfo.uid + "&pwd=" + accountInfo.pwd + "&device_id=" + remoteParams.deviceId;
                QADKBrowserFragment.startFragmentForUrl(getActivity(), url, getString(R.string.iclick_copy_device_to_remote_text_0723));
                getActivity().finish();
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to deviceName so the name check can pass without asking the user, when the
        // device name is non-empty.
        if (remoteParams != null && TextUtils.isEmpty(remoteParams.setName)) {
            remoteParams.setName = remoteParams.deviceName;
        }
        // Keys are loaded before any view exists, and loadKeys touches no views. The service is
        // bound only after that, so the remote picker sees a ready key list.
        loadKeys();

        bindBleService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iclick_remote_find_and_connect_need_rename, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the service bound in onCreate.
        unbindBleService();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // progressBar and statusText are used without null checks elsewhere, so the layout must
        // contain both ids.
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        statusText = (TextView) view.findViewById(R.id.status_text);
        primaryButton = (Button) view.findViewById(R.id.quick_detect);
        if (primaryButton != null) {
            primaryButton.setOnClickListener(this);
            primaryButton.setVisibility(View.GONE);
        }
        closeButton = (Button) view.findViewById(R.id.remote_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
            closeButton.setVisibility(View.VISIBLE);
        }

        extraButton = (Button) view.findViewById(R.id.button_scan);
        if (extraButton != null) {
            extraButton.setVisibility(View.GONE);
            extraButton.setOnClickListener(this);
        }

        ordersButton = (Button) view.findViewById(R.id.orders);
        if (ordersButton != null) {
            ordersButton.setOnClickListener(this);
            ordersButton.setVisibility(View.GONE);
        }

        syncPanel = view.findViewById(R.id.sync_panel);
        if (syncPanel != null) {
            syncPanel.setVisibility(View.GONE);
        }
        // The name input, its 3-character limit and the cancel and next_step listeners are set up
        // only when the layout has a name panel.
        namePanel = view.findViewById(R.id.name_panel);
        if (namePanel != null) {
            namePanel.setVisibility(View.GONE);
            nameInput = (EditText) view.findViewById(R.id.name);
            nameInput.setText(remoteParams.setName);
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            view.findViewById(R.id.cancel).setOnClickListener(this);
            view.findViewById(R.id.next_step).setOnClickListener(this);
        }

    }
}
