/*
 * Runs a page that learns remote-control key codes and tests them. Tapping Next waits for the
 * remote to be ready, then swaps in a child study panel that calls back into startStudy, testKey,
 * sendKey, interceptStudy and exitStudy. The key being learned lives in pendingKey, where keyIndex
 * -1 means nothing is in progress; success, failure, timeout and write-failure handlers reset it,
 * usually after handing the panel a code or null. Commands go to the connected remote through
 * sendCommand, with replies parsed in logReceivedData. For remotes matching
 * PelriRoHelper.isPelriRo, and for sub-devices, commands are posted through
 * CommandList.CommandEvent and their outcomes return as ControllerResultEvent. A non-cancelable
 * guide dialog stays open while a code is awaited.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.BeepVibrator;
import app.util.DateTimeUtils;
import app.util.DebugLog;
import app.util.PreferenceHelper;

import app.bluetooth.GattEvent;

import handler.BackKeyHandler;

import study.StudyController;
import callback.DeviceCallback;
import study.KeyDispatch;

import app.device.command.CommandList;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.address.DeviceBase;

import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;

import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import dialog.DialogHelper;

import dialog.AlertDialogBuilder;

import app.common.toast.SmartLinkApplication;

import app.pelriro.PelriRoHelper;

import app.command.ControllerManager;
import app.command.CommandFactory;

import event.ControllerResultEvent;
import event.PendingStudyKey;

import event.DeviceChangeEvent;

import bridge.BridgeMessage;

import app.transport.LocalTcpServerConfig;

import iclick.remote.ICLickRemoteHelper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.DeviceVideoGuideFragment;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.alnorix.core.view.CheckedTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 学习 + 测试混合模式 Fragment
 *
 * 功能包括：
 *  学码、测试按键
 *
 */
public class SuperiCLICKStudyCodeModeFragment extends iCLICKSimpleConfigFragment
        implements StudyController, BackKeyHandler {

    /**
     * Created in onCreate by createPanelFragment and placed in panel_container by showStudyPanel;
     * every study result reaches the panel through its onStudyCodeGet.
     */
    protected StudyCodeModePanelFragment studyPanel;
    protected ViewGroup panelContainer;
    /**
     * This is the fragment's own arguments bundle; onCreate adds the device type to it before
     * handing the same bundle to the panel.
     */
    protected Bundle args; // 从 Activity 传递进来的参数
    // 点击“下一步”后变为 true，BLE 连接就绪后自动切换到学码面板
    protected boolean nextClicked = false;
    // 待学码的按键（keyIndex 和学码类型）
    protected PendingStudyKey pendingKey = new PendingStudyKey();
    /**
     * Built on the first showStudyDialog call and reused afterwards, so its dismiss listener is
     * attached only once.
     */
    private iCLICKStudyingOriginalRemoteGuideDialogFragment guideDialog;
    /**
     * Stays null until canSend fills it; while it is null, requestStudy sends nothing for a key
     * when no device has been selected.
     */
    private List<Long> deviceIds;
    /**
     * Holds the key view tapped when the video guide opened, so clearSelectedKey can replay that
     * tap on the panel once the guide finishes.
     */
    private CheckedTextView guideTargetView = null;
    /**
     * While true, interceptStudy returns false without checking the display interval.
     */
    private boolean guideShowing = false;

    /**
     * Target of scene-key commands; ControllerResultEvent results are ignored unless their sid
     * matches this device's id, so all results are dropped while it is null.
     */
    private DeviceControllerObject selectedDevice = null;

    // 将引导前点击的按键交回学码面板处理
    private void clearSelectedKey() {
        // This runs from a runnable posted 500 ms after the guide finishes, so the fragment may
        // already be detached; replaying the tap then would touch a panel with no host.
        if (isAdded()) {
            studyPanel.onStudyButtonClick(guideTargetView);
            guideTargetView = null;
        }
    }

    // 显示学码面板
    private void showPanelIfAdded() {
        // Also runs from a delayed post, so the fragment may already be detached.
        if (isAdded()) {
            showStudyPanel();
        }
    }

    // 发送设备学码指令
    private boolean startStudyCommand(int studyType) {
        // The payload starts with the study type's decimal digits; KEY_STUDY_A and KEY_STUDY_B
        // each append their own fixed suffix, and any other type sends the digits alone.
        String ctrlString = String.valueOf(studyType);
        if (studyType == DeviceKey.KEY_STUDY_A) {
            ctrlString += "55aa020204,";
        } else if (studyType == DeviceKey.KEY_STUDY_B) {
            ctrlString += "55aa020206,";
        }

        // Flag 15 is the same flag logReceivedData checks on study replies, so the two must stay
        // in step.
        Command command = ICLickRemoteHelper.buildPacket(
                getConnectedDevice(),
                R.id.command_type_study_code,
                15,
                ctrlString);
        // Uses the same expiry as the gateway study request built in beginStudyKey.
        command.expiryOffset = 18000L;
        command.cipher.enabled = true;
        // The guide dialog opens only after a successful send; startStudy clears the key and
        // reports the failure when the send fails.
        boolean sent = sendCommand(command);
        if (sent) {
            showStudyDialog(studyType);
        }
        // Runs on both outcomes, so a failed send does not leave the command marked as current.
        clearCurrentCommand();
        return sent;
    }

    @Override
    public boolean isReady() {
        // Delegates to the same readiness check that startStudy, sendWithRetry and requestTestCode
        // use before sending.
        return ensureRemoteReady();
    }

    protected void resetCurrentKey() {
        // Only keyIndex is cleared; studyType keeps its last value until the next study request
        // overwrites it.
        pendingKey.keyIndex = -1;
    }

    protected void showStudyPanel() {
        // The Next and back buttons bound in bindClickListeners sit inside this container, so
        // clearing it removes the intro controls before the panel replaces them.
        panelContainer.removeAllViews();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.panel_container, studyPanel)
                .commit();
        // 延迟 200ms 再显示提示语
        SmartLinkApplication.current().postDelayed(new Runnable() {
            @Override
            public void run() {
                studyPanel.showEnterModeMessage(getString(R.string.enter_remote_study_mode));
            }
        }, 200L);
        // Cleared so that a later reconnect in onConnectionEstablished does not commit the panel a
        // second time.
        nextClicked = false;
    }

    // 绑定返回和下一步按钮的点击事件
    protected void bindClickListeners(View container) {
        // Either button may be absent from the layout; both taps go to this fragment's onClick.
        View btn_go_back = container.findViewById(R.id.btn_go_back);
        if (btn_go_back != null) {
            btn_go_back.setOnClickListener(this);
        }

        View btn_next = container.findViewById(R.id.btn_next);
        if (btn_next != null) {
            btn_next.setOnClickListener(this);
        }
    }

    /**
     * 创建学码面板 Fragment，子类可覆写。
     */
    protected void createPanelFragment() {
        // The panel must exist before onViewCreated and before any callback, because many methods
        // here call studyPanel without a null check.
        studyPanel = new StudyCodeModePanelFragment();
        studyPanel.setArguments(args);
        // Registers this fragment as the panel's controller, so the panel's study, test and exit
        // requests come back here.
        studyPanel.setStudyManager(this);
    }

    // 判断是否存在待学码的按键
    protected boolean hasPendingKey() {
        // -1 is the "no key" marker used throughout; any other index means a study result is
        // awaited or was recorded with type -1.
        return pendingKey.keyIndex != -1;
    }

    /**
     * Called from controllerResultReceiveEvent when a delivered response's first byte is not 1. A
     * study command closes the guide, reports null to the panel and clears the key; other commands
     * show the device's error text from rawBytes[0].
     */
    protected void onCommandExecuteFail(Command command, DeviceState state) {
        if (command.commandId == R.id.command_type_study_code) {
            showStudyDialog(-1);
            // The retry delay is turned into the user-facing reason text.
            String message = Command.errorMessage(getContext(), command.retryDelay);
            // The panel is told before keyIndex is reset, because the index is needed for the
            // report.
            studyPanel.onStudyCodeGet(pendingKey.keyIndex, null);
            pendingKey.keyIndex = -1;
            SmartLinkApplication.current().showToast(message);
        } else if (command.isSetCommand) {
            // Setting the running flag makes later reports for the same command object skip the
            // dialog, so the error appears only once.
            if (!command.silent && !command.isRunning()) {
                command.setRunning(true);
                DialogHelper.showMessage(getContext(), DeviceRegistry.getErrorText(
                        getContext(), state.rawBytes[0]));
            }
        } else {
            // Non-set commands show a toast instead of a dialog, guarded by the same show-once
            // flag.
            if (!command.isRunning()) {
                command.setRunning(true);
                SmartLinkApplication.current().showErrorToast(DeviceRegistry.getErrorText(
                        getContext(), state.rawBytes[0]));
            }
        }
    }

    protected void onCommandExecuteSuccess(Command command, DeviceState state) {
        // A test-code success is announced only for set commands that are not silent and have not
        // yet been reported.
        if (command.commandId == R.id.command_id_test_code) {
            if (command.isSetCommand && !command.silent && !command.isRunning()) {
                command.setRunning(true);
                SmartLinkApplication.current().showMessageRes(R.string.remote_test_success);
            }
        } else if (command.commandId == R.id.command_type_study_code) {
            // A late reply that arrives after the key was cleared by a timeout, failure or
            // dismissal is only logged.
            if (pendingKey.keyIndex != -1) {
                showStudyDialog(-1);
                DeviceKey.KeyValue value = new DeviceKey.KeyValue();
                // The reply's second byte must equal the requested study type. If it does not, for
                // example when type 2 is requested but the reply byte is 3, no code is reported,
                // yet the key is still cleared below.
                if (state.rawBytes[1] == pendingKey.studyType) {
                    value.studyType = pendingKey.studyType;
                    value.type = DeviceKey.TYPE_STUDY_CODE;
                    // The whole response, as hex, is stored as the learned code.
                    value.value = state.fullStateHexString;
                    studyPanel.onStudyCodeGet(pendingKey.keyIndex, value);
                }
                pendingKey.keyIndex = -1;
            } else {
                DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onCommandExecuteSuccess 没有在学习的按键, return "+ (state != null ? state.fullStateHexString :""));
            }
        }
    }

    /**
     * Handles results whose retryDelay is not -1. It follows the same branches as
     * onCommandExecuteFail, but the text comes from the retry delay rather than from device bytes,
     * and the non-set branch also honours the silent flag.
     */
    protected void onCommandFail(Command command, DeviceState state) {
        if (command.commandId == R.id.command_type_study_code) {
            String message = Command.errorMessage(getContext(), command.retryDelay);
            studyPanel.onStudyCodeGet(pendingKey.keyIndex, null);
            pendingKey.keyIndex = -1;
            SmartLinkApplication.current().showToast(message);
        } else if (command.isSetCommand) {
            if (!command.silent && !command.isRunning()) {
                command.setRunning(true);
                DialogHelper.showMessage(getContext(), Command.errorMessage(getContext(), command.retryDelay));
            }
        } else {
            if (!command.silent && !command.isRunning()) {
                command.setRunning(true);
                SmartLinkApplication.current().showErrorToast(Command.errorMessage(getContext(), command.retryDelay));
            }
        }
    }

    /**
     * Makes one send attempt. It returns false when the remote is not ready or another command is
     * still pending, and true only when sendCommand succeeds.
     */
    protected boolean sendWithRetry(Command command) {
        if (ensureRemoteReady()) {
            // If this check fails, nothing is sent and no failure dialog appears.
            if (!checkNoPendingCommand(false)) {
                return false;
            }
            boolean sent = sendCommand(command);
            if (command.isSetCommand) {
                // Set commands vibrate before the result is known, so the user gets feedback even
                // when the send fails.
                vibrateFeedback(300L);
            }
            if (sent) {
                return true;
            }

            if (command.isSetCommand) {
                DialogHelper.showMessage(getContext(), getString(R.string.send_command_fail_please_try_again));
            }
        }
        return false;
    }

    // 开始设备学码（type 为 -1 时仅记录按键，不发送学码命令）
    public boolean beginStudyKey(int keyIndex, int type) {
        if (type == -1) {
            pendingKey.keyIndex = keyIndex;
            return true;
        }
        pendingKey.studyType = type;
        pendingKey.keyIndex = keyIndex;
        Command command = CommandFactory.buildRequestStudyCodeCommand(type);
        // controllerResultReceiveEvent accepts only these two ids, so changing either one would
        // make the study result be dropped.
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        command.commandId = R.id.command_type_study_code;
        // As a non-set command, a failure with a retry delay takes the study branch of
        // onCommandFail; startStudy has already made currentRemote the selectedDevice so that the
        // result's device filter can match.
        command.isSetCommand = false;
        command.expiryOffset = 18000L;
        command.updateFrom(currentRemote);
        CommandList.CommandEvent.send(command);
        // Returns true without waiting, because the command has only been queued.
        return true;
    }

    @Override
    public boolean supportsKey(DeviceKey key) {
        // Delegates to KeyDispatch; dispatchKeyAction may still override the result for
        // device-type keys.
        return KeyDispatch.dispatch(this, key);
    }

    // 分派普通场景按键命令
    protected void dispatchKeyAction(DeviceControllerObject controller, DeviceKey key) {
        // A null controller, for example when a stored device id no longer resolves, sends nothing
        // and shows no message.
        if (controller == null) {
            return;
        }
        boolean supported = supportsKey(key);
        // Only the first value is examined, so the key must carry at least one value.
        DeviceKey.KeyValue keyValue = key.values.get(0);
        // For device-type keys, support depends on the hub kind and overrides KeyDispatch: the
        // Wi-Fi key needs a Wi-Fi hub and the BLE key needs a BLE hub.
        if (keyValue.type == DeviceKey.TYPE_DEVICE) {
            if (keyValue.intValue == DeviceKey.DEVICE_WIFI) {
                supported = PelriRoHelper.isWifiHub(controller);
            } else if (keyValue.intValue == DeviceKey.DEVICE_BLE) {
                supported = PelriRoHelper.isBleHub(controller);
            }
        }

        if (supported) {
            // Tagged as a test-code set command, so its result passes the filter in
            // controllerResultReceiveEvent and a success shows the test-success toast.
            Command command = CommandFactory.buildSceneKeyCommand(key);
            command.isSetCommand = true;
            command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
            command.commandId = R.id.command_id_test_code;
            command.updateFrom(controller);
            CommandList.CommandEvent.send(command);
        } else {
            SmartLinkApplication.current().showMessageRes(R.string.remote_key_function_is_not_support);
        }
    }

    /**
     * Type -1 closes the guide dialog; any other value sets its panel mode and shows it. Because
     * the dialog is not cancelable, only this method or code calling dismiss can close it.
     */
    protected void showStudyDialog(int type)
    {
        if(guideDialog == null)
        {
            guideDialog = new iCLICKStudyingOriginalRemoteGuideDialogFragment();
            guideDialog.setCancelable(false);
            // On dismissal, a key still marked pending is reported to the panel as null, treating
            // the dismissal as a cancelled study.
            guideDialog.setDismissListener(new AlertDialogBuilder.DialogListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Callers that report a result first reset keyIndex to -1, so this check keeps
                    // an already reported key from being reported again as null.
                    if(pendingKey.keyIndex != -1)
                        studyPanel.onStudyCodeGet(pendingKey.keyIndex, null);
                    pendingKey.keyIndex = -1;
                    guideDialog.dismissAllowingStateLoss();
                }
            });
        }
        if(type == -1)
        {
            guideDialog.dismissAllowingStateLoss();
        }
        else
        {
            guideDialog.setPanelMode(type);
            // Shown in the child fragment manager under a fixed tag.
            guideDialog.show(getChildFragmentManager(), "SuperiCLICKStudyCodeModeFragment:iCLICKStudyingOriginalRemoteGuideDialogFragment");
        }
    }

    @Override
    public boolean onDeviceSelected(DeviceControllerObject controller) {
        // Returns false and takes no action on selection.
        return false;
    }

    protected void vibrateFeedback(long duration) {
        BeepVibrator.getInstance().vibrate(duration);
    }

    // 将此设备所有的子设备缓存到 deviceIds, 从而开始学码和测试按键时有设备选择提示
    @Override
    public boolean canSend(DeviceKey key) {
        // PelriRo remotes cannot send keys through this route.
        if (PelriRoHelper.isPelriRo(currentRemote)) {
            return false;
        }
        // The sub-device list is read only once; later calls reuse the cached ids.
        if (deviceIds == null) {
            List<DeviceControllerObject> list = ControllerManager.getInstance().getSubDeviceList();
            deviceIds = new ArrayList<>(list.size());
            for (DeviceBase deviceBase : list) {
                deviceIds.add(deviceBase.id);
            }
        }

        // Returns true only when at least one sub-device exists.
        return !deviceIds.isEmpty();
    }

    @Override
    protected void onDeviceConnectionChanged(boolean connected) {
        super.onDeviceConnectionChanged(connected);
        // A lost connection on a remote that supports direct connection reopens the
        // find-and-connect dialog.
        if (!connected && supportsDirectConnect()) {
            showFindAndConnectDialog(currentRemote);
        }
    }

    @Override
    protected void onConnectionEstablished() {
        super.onConnectionEstablished();
        DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onBluetoothDeviceReady nextClicked=" + nextClicked);
        // If Next was tapped before the remote connected, the panel is shown now that the
        // connection is ready.
        if (nextClicked) {
            showStudyPanel();
        }
    }

    @Override
    protected void logReceivedData(BridgeMessage message) {
        // message.rssiValue is compared against command R.id values to decide which reply this is;
        // nothing is handled once the fragment is detached.
        if (isAdded()) {
            if (message.rssiValue == R.id.command_type_study_code) {
                // The index is copied before the reset below, because the later calls still need
                // it.
                int keyIndex = pendingKey.keyIndex;
                if (keyIndex == -1) {
                    DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onReceive command_type_study_code 没有在学习的按键");
                    return;
                }
                // Resetting before showStudyDialog(-1) keeps the dismiss listener from reporting
                // this key a second time.
                pendingKey.keyIndex = -1;
                showStudyDialog(-1);
                // Replies with any flag other than 15 still clear the key and close the dialog,
                // but the panel gets no callback.
                if (message.commandFlag == 15) {

                    if (ICLickRemoteHelper.isCommandError(message.fullStringData, 15)) {
                        DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onReceive command_type_study_code 返回错误 ");
                        // This error is reported only while the panel is still in study mode; the
                        // two error paths below report it regardless.
                        if (studyPanel.isInStudyMode()) {
                            studyPanel.onStudyCodeGet(keyIndex, null);
                            SmartLinkApplication.current().showMessageRes(R.string.remote_study_code_get_error);
                        }
                    } else if (message.fullStringData.startsWith("15;")) {
                        String[] code = message.fullStringData.substring(3).split(":", 2);
                        // A reply with no colon splits into one part and falls through to the
                        // error report.
                        if (code.length == 2) {
                            DeviceKey.KeyValue value = new DeviceKey.KeyValue();
                            value.studyType = pendingKey.studyType;
                            value.type = DeviceKey.TYPE_STUDY_CODE;
                            value.value = code[1];
                            studyPanel.onStudyCodeGet(keyIndex, value);
                            return;
                        }
                        DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onReceive command_type_study_code 返回错误 ");
                        studyPanel.onStudyCodeGet(keyIndex, null);
                        SmartLinkApplication.current().showMessageRes(R.string.remote_study_code_get_error);
                    } else {
                        DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onReceive command_type_study_code 返回错误 ");
                        studyPanel.onStudyCodeGet(keyIndex, null);
                        SmartLinkApplication.current().showMessageRes(R.string.remote_study_code_get_error);
                    }
                }
            } else if (message.rssiValue == R.id.command_id_test_code) {
                // Test replies use flag 12; on success the panel is also moved back into study
                // mode.
                if (message.commandFlag == 12) {
                    DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onReceive command_type_test_code fullStringData=" + message.fullStringData);
                    if (ICLickRemoteHelper.isCommandSuccess(message.fullStringData, 12)) {
                        SmartLinkApplication.current().showMessageRes(R.string.remote_test_success);
                        studyPanel.onStudyModeStart();
                    } else {
                        SmartLinkApplication.current().showMessageRes(R.string.remote_test_error);
                    }
                }
            } else if (message.rssiValue == R.id.command_id_sync_test_code_iclick) {
                // Sync replies use flag 17 and only produce a toast.
                if (message.commandFlag == 17) {
                    DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onReceive command_type_sync_test_code_iclick fullStringData=" + message.fullStringData);
                    if (ICLickRemoteHelper.isCommandSuccess(message.fullStringData, 17)) {
                        SmartLinkApplication.current().showMessageRes(R.string.sync_to_iclick_success);
                    } else {
                        SmartLinkApplication.current().showMessageRes(R.string.sync_to_iclick_error_msg);
                    }
                }
            }
        }
    }

    // 学码超时：清理学码状态并关闭对话框
    @Override
    protected void onDataTimeout(BridgeMessage message) {
        // Only study timeouts are handled here; any other command falls through to the parent
        // class.
        if (message.rssiValue == R.id.command_type_study_code) {
            if (pendingKey.keyIndex != -1) {
                DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onReceiveOvertime " + "requestStudyCodeEvent " + message.device.getName());
                int keyIndex = pendingKey.keyIndex;
                pendingKey.keyIndex = -1;
                // A timeout is reported through onStudyOverTime2 instead of a null code, so the
                // panel can show a timeout message.
                studyPanel.onStudyOverTime2();
                showStudyDialog(-1);
            }
        } else {
            super.onDataTimeout(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void controllerResultReceiveEvent(ControllerResultEvent event) {
        // The filters below run in order; an event dropped by any of them leaves pendingKey
        // unchanged.
        DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "controllerResultReceiveEvent " + event.command.tag);
        if (!isAdded()) {
            return;
        }
        // Results that arrive while the page is paused are discarded, not queued.
        if (!isResumed()) {
            return;
        }
        // Only results for the device chosen in requestStudy or startStudy are handled.
        if (selectedDevice == null || event.command.sid != selectedDevice.id) {
            return;
        }
        if (event.command.iconResId != R.id.command_type_ir_or_rf433_to_gateway) {
            return;
        }
        if (event.command.commandId != R.id.command_id_test_code
                && event.command.commandId != R.id.command_type_study_code) {
            return;
        }
        // A retryDelay of -1 marks a response that was delivered; any other value is a failure
        // whose delay feeds the error text.
        if (event.command.retryDelay == -1) {
            // Only DeviceRegistry responses are examined; a first byte of 1 means the device
            // carried out the command.
            if (event.response instanceof DeviceRegistry) {
                if (event.response.rawBytes[0] == 1) {
                    onCommandExecuteSuccess(event.command, event.response);
                } else {
                    DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onCommandExecuteFail " + event.command);
                    onCommandExecuteFail(event.command, event.response);
                }
            }
        } else {
            DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onCommandFail " + event.command);
            onCommandFail(event.command, event.response);
        }
    }

    @Override
    public void updateDeviceController(DeviceControllerObject controller) {
        // Any controller update closes the hosting activity.
        getActivity().finish();
    }

    @Override
    public boolean startStudy(int keyIndex, int studyType) {
        // PelriRo remotes skip the readiness and pending checks and use the gateway route;
        // selectedDevice is set first so that the result filter accepts the reply.
        if (PelriRoHelper.isPelriRo(currentRemote)) {
            selectedDevice = currentRemote;
            return beginStudyKey(keyIndex, studyType);
        }
        if (ensureRemoteReady()) {
            // The pending-command check is run here with true, while the test paths pass false.
            if (!checkNoPendingCommand(true)) {
                return false;
            }
            // Type -1 only records the key, and the next requestTestCode sends encrypted because
            // of it.
            if (studyType == -1) {
                pendingKey.keyIndex = keyIndex;
                return true;
            }
            pendingKey.studyType = studyType;
            pendingKey.keyIndex = keyIndex;
            // On success, startStudyCommand has already opened the guide dialog.
            boolean sent = startStudyCommand(studyType);
            if (!sent) {
                // The key is cleared so the panel is not left waiting for a reply that will never
                // come.
                pendingKey.keyIndex = -1;
                DialogHelper.showMessage(getContext(), getString(R.string.send_command_fail_please_try_again));
            }
            return sent;
        }
        return false;
    }

    @Override
    protected void onDeviceReset() {
        // Adds no handling beyond the parent's reset.
        super.onDeviceReset();
    }

    // 未选定设备时先选择要发送的子设备，再发送按键命令
    @Override
    public void testKey(DeviceKey key) {
        // Test presses go straight to the connected remote, or to the gateway for PelriRo remotes.
        requestTestCode(key);
    }

    @Override
    public void sendKey(DeviceKey key) {
        // Scene-key presses go through the sub-device selection in requestStudy.
        requestStudy(key);
    }

    public boolean requestStudy(final DeviceKey key) {
        // With no device selected, one cached id is chosen automatically and several open a
        // chooser; if canSend has not filled deviceIds yet, nothing is sent.
        if (selectedDevice == null) {
            if (deviceIds != null) {
                if (deviceIds.size() == 1) {
                    selectedDevice = ControllerManager.getInstance().findSmartDeviceControllerObject(deviceIds.get(0));
                    dispatchKeyAction(selectedDevice, key);
                } else {
                    // 设备选择
                    String[] devices = new String[deviceIds.size()];
                    // Labels are filled in deviceIds order, so the dialog's "which" index maps
                    // straight back to deviceIds.
                    int index = 0;
                    for (Long deviceId : deviceIds) {
                        DeviceControllerObject controller = ControllerManager.getInstance().findSmartDeviceControllerObject(deviceId);
                        if (controller != null) {
                            // A device with no local TCP config is labelled offline.
                            LocalTcpServerConfig config = ControllerManager.getInstance().getLocalTcpServerConfig(controller.mac);
                            devices[index] = controller.getDisplayName() + " ("
                                    + (getString(config == null || config.isOffline ? R.string.device_offline : R.string.device_online)) + ")";
                        } else {
                            // A placeholder keeps positions aligned when an id no longer resolves.
                            devices[index] = "--";
                        }
                        index++;
                    }
                    new AlertDialogBuilder(getActivity())
                            .setTitle(R.string.send_to_device)
                            .setCancelable(false)
                            .setNegativeButton(R.string.cancel, null)
                            .setItems(devices, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Long deviceId = deviceIds.get(which);
                                    // The choice is kept in selectedDevice, so later presses skip
                                    // this dialog.
                                    selectedDevice = ControllerManager.getInstance().findSmartDeviceControllerObject(deviceId);
                                    dispatchKeyAction(selectedDevice, key);
                                }
                            }).show();
                }
            }
        } else {
            dispatchKeyAction(selectedDevice, key);
        }
        // Returns true even when nothing was sent or the chooser is still open.
        return true;
    }

    public boolean requestTestCode(DeviceKey key) {
        // PelriRo remotes send the key as a scene command through the gateway instead of the
        // direct packet.
        if (PelriRoHelper.isPelriRo(currentRemote)) {
            dispatchKeyAction(currentRemote, key);
            return true;
        }
        if (ensureRemoteReady()) {
            if (!checkNoPendingCommand(false)) {
                return false;
            }
            DeviceKey.KeyValue keyValue = key.values.get(0);
            // The single-key packet is built for the currently connected device.
            Command testCommand = ICLickRemoteHelper.buildSingleKeyCommand(
                    getConnectedDevice(),
                    key);
            // If the panel recorded a key with type -1 first, that record is cleared and this
            // command goes encrypted. For example, startStudy(k, -1) followed by testKey sends one
            // encrypted test.
            if (hasPendingKey()) {
                resetCurrentKey();
                testCommand.cipher.enabled = true;
            }
            boolean sent = sendCommand(testCommand);
            // Vibrates even when the send fails.
            vibrateFeedback(300L);
            if (!sent) {
                DialogHelper.showMessage(getContext(), getString(R.string.send_command_fail_please_try_again));
            }
            return sent;
        } else {
            // A remote that is not ready is only logged; no message reaches the user.
            DebugLog.logMessage("SuperiCLICKStudyCodeModeFragment", "requestTestCode checkiCLICKRemoteHasReady() false");
        }
        return false;
    }

    @Override
    protected void handleWriteFailure(GattEvent event) {
        // A failed write during a study reports null to the panel and closes the guide, so the
        // user is not left at the waiting dialog.
        super.handleWriteFailure(event);
        if (pendingKey.keyIndex != -1) {
            DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onWriteFailed " + "requestStudyCodeEvent");
            int keyIndex = pendingKey.keyIndex;
            pendingKey.keyIndex = -1;
            studyPanel.onStudyCodeGet(keyIndex, null);
            showStudyDialog(-1);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the host handle back normally; subclasses change this by overriding
        // shouldInterceptBack.
        return shouldInterceptBack();
    }

    public boolean shouldInterceptBack() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) {
            DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onClick nextClicked " + nextClicked);
            // The flag is set before the readiness check so that onConnectionEstablished shows the
            // panel once a chosen remote connects; choosing no remote closes the activity.
            nextClicked = true;
            if (!isRemoteReady()) {
                showRemoteListDialog(null, new DeviceCallback() {
                    @Override
                    public void onDeviceSelected(DeviceControllerObject controller) {
                        if (controller != null) {
                            showFindAndConnectDialog(controller);
                        } else {
                            getActivity().finish();
                        }
                    }
                });
            } else {
                showStudyPanel();
            }
        } else {
            // Other buttons, including btn_go_back, are handled by the parent class.
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires non-null arguments; the device type is written into the same bundle that the
        // panel receives.
        args = getArguments();
        args.putInt("extra_study_device_type", R.id.studyDevice_iCLICK);
        // Must follow the arguments setup, because the panel is given args here.
        createPanelFragment();
        // Paired with unbindBleService in onDestroy.
        bindBleService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_and_test_mode_for_superirepeater, container, false);
        // 根据学码类型调整控件显隐
        Bundle args = getArguments();
        int defaultType = StudyCodeModePanelFragment.STUDY_TYPE_FIRST;
        int studyType = args.getInt("extra_study_type", defaultType);
        // The first study type shows the tips and hides pids, the second and third do the
        // opposite, and any other type leaves the layout defaults.
        if (studyType == defaultType) {
            view.findViewById(R.id.public_layout_tips).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pids).setVisibility(View.GONE);
        } else if (studyType == StudyCodeModePanelFragment.STUDY_TYPE_SECOND
                || studyType == StudyCodeModePanelFragment.STUDY_TYPE_THIRD) {
            view.findViewById(R.id.public_layout_tips).setVisibility(View.GONE);
            view.findViewById(R.id.pids).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the service bound in onCreate.
        unbindBleService();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(DeviceChangeEvent event) {
        // Both this method and onVideoGuideFinishEvent subscribe to DeviceChangeEvent, so EventBus
        // delivers every such event to both, and the eventId decides which one acts.
        if (event.eventId == R.id.model_add_device_controller ||
                event.eventId == R.id.model_update_device_controller) {
            Object obj = event.data;
            if (obj instanceof DeviceControllerObject) {
                DeviceControllerObject controller = (DeviceControllerObject) obj;
                DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment",
                        "onDeviceChanged model_add_device_controller model_update_device_controller " + controller.getDisplayName());
                // remoteParams is replaced only when the device ids match, but a sync is started
                // below for any added or updated controller.
                if (controller.deviceId.equals(remoteParams.deviceId)) {
                    remoteParams = controller;
                }
                DebugLog.debugPrint("SuperiCLICKStudyCodeModeFragment", "onDeviceChanged startSyncToiCLICK");
                iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), controller, currentRemote, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoGuideFinishEvent(DeviceChangeEvent event) {
        int type = event.eventId;
        if (type == R.id.command_type_study_code) {
            if (guideTargetView != null) {
                // R.id.command_type_study_code is the id that interceptStudy passes to startGuide.
                // After 500 ms the saved tap is replayed, and only when the guide was opened from
                // a key.
                SmartLinkApplication.current().postDelayed(this::clearSelectedKey, 500L);
            }
        } else if (type == R.id.btn_next) {
            // The btn_next id doubles as the event id that shows the panel after the guide.
            SmartLinkApplication.current().postDelayed(this::showPanelIfAdded, 500L);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        panelContainer = (ViewGroup) view.findViewById(R.id.panel_container);
        // The buttons are looked up inside panel_container, the same container showStudyPanel
        // later clears.
        bindClickListeners(panelContainer);
        onInitViews(view);
    }

    /** Called once the page's views exist; subclasses put their panel in place here. */
    protected void onInitViews(View view) {
    }

    // 距上次显示满足间隔时打开学码视频引导
    @Override
    public boolean interceptStudy(int type, CheckedTextView view) {
        // Returning true tells the panel that the tap was taken over by the guide; the tap is
        // replayed later by clearSelectedKey. PelriRo remotes never open the guide.
        if (PelriRoHelper.isPelriRo(currentRemote)) {
            return false;
        }
        if (guideShowing) {
            return false;
        }

        if ((type == DeviceKey.KEY_GUIDE_A || type == DeviceKey.KEY_GUIDE_B)) {
            // Reads the last display time under the key from lastDisplayTimeKey, or -1 if nothing
            // is stored.
            final long oldTimestamp = PreferenceHelper.getInstance().defaultPrefs.getLong(
                    DeviceVideoGuideFragment.lastDisplayTimeKey("key_id_study_guild_display_time"), -1L);

            // The guide opens only when the current time and the stored time are at least one day
            // apart, as judged by DateTimeUtils.
            boolean show = DateTimeUtils.isAtLeastOneDayApart(new Date().getTime(), oldTimestamp);
            if (show) {
                guideShowing = true;
                guideTargetView = (CheckedTextView) view;
                String remoteSourceUrl =
                        "https://www.vendor.example/" +
                                "instroduce/v3.html?";
                // Passes R.id.command_type_study_code, the id that onVideoGuideFinishEvent watches
                // for to replay the saved tap.
                DeviceVideoGuideFragment.startGuide(getContext(), remoteSourceUrl,
                        "key_id_study_guild_display_time", 0,
                        false, R.id.command_type_study_code, null);
            }
            return show;
        } else {
            return false;
        }
    }

    @Override
    public void exitStudy() {
        // Leaving study mode closes the whole hosting activity, not just this page.
        getActivity().finish();
    }
}
