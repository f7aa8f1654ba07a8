/*
 * Shared base for these fragments. It resolves which gateway device commands go to, sends commands
 * through the superclass with error dialogs on failure, and routes gateway replies to three result
 * hooks that subclasses override. controllerResultReceiveEvent filters events by command type and
 * id. It then calls onCommandExecuteSuccess when the status byte is 0x01 and onCommandExecuteFail
 * for other statuses, or onCommandFail when retryDelay is not -1. The class also builds study and
 * test commands and shows a device picker. currentDevice must be set, by onCreate or
 * setCurrentDevice, before sendCommand will send anything.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.DebugLog;

import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.heatpump.DeviceState;
import app.heatpump.DeviceRegistry;

import app.controller.CommandException;
import app.controller.ControllerTcpService;

import dialog.DialogHelper;

import callback.DeviceCallback;

import app.common.toast.SmartLinkApplication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.HomeDevicesCheckFragment;

import event.ControllerResultEvent;

import dialog.AlertDialogBuilder;

import java.util.List;

import app.command.StudyCodeCodec;
import app.command.ControllerManager;
import app.command.CommandFactory;

public class PelriRoBaseFragment extends HomeDevicesCheckFragment implements View.OnClickListener {
    /**
     * Parsed from the argument JSON in onCreate; the device lookups there are driven by its mac
     * and label.
     */
    protected DeviceControllerObject queryDevice;
    /**
     * 当前设备的设备属性
     */
    protected DeviceControllerObject currentDevice = null;
    /**
     * 设备列表
     */
    protected List<DeviceControllerObject> deviceList;


    protected DeviceControllerObject getCurrentDevice() {
        return currentDevice;
    }

    /**
     * With no current device a dialog is shown and false is returned without calling the
     * superclass. On CommandException a dialog appears only for set commands or commands whose
     * flagZ is false. Its text is the exception message, or, when that is empty, the text for its
     * error code.
     */
    @Override
    public boolean sendCommand(Command command) {
        if (currentDevice == null) {
            DialogHelper.show(getContext(), getString(R.string.message_no_super_learning));
            return false;
        }
        try {
            return super.sendCommand(command);
        } catch (CommandException e) {
            DebugLog.debugPrint("PelriRoBaseFragment", "onSendCommand SendData2Exception " + e.getMessage());
            e.printStackTrace();
            if (command.isSetCommand || !command.flagZ) {
                if (TextUtils.isEmpty(e.getMessage())) {
                    SmartLinkApplication.current().showDialogMessage(getActivity(), Command.errorMessage(getContext(), e.getErrorCode()));
                } else {
                    SmartLinkApplication.current().showDialogMessage(getActivity(), e.getMessage());
                }
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * isRunning acts as an already-reported flag: the first call sets it and shows the error, and
     * later calls for the same command show nothing. Set commands with flagZ true stay silent.
     * Non-set commands show a message whatever flagZ is.
     */
    public void onCommandExecuteFail(Command command, DeviceState deviceState) {
        if (command.isSetCommand) {//设置指令
            if (!command.flagZ) {
                if (!command.isRunning()) {
                    command.setRunning(true);
                    DialogHelper.show(getContext(), DeviceRegistry.getErrorText(getContext(), deviceState.rawBytes[0]));
                }
            }
        } else {
            if (!command.isRunning()) {
                command.setRunning(true);
                SmartLinkApplication.current().showMessage(DeviceRegistry.getErrorText(getContext(), deviceState.rawBytes[0]));
            }
        }
    }

    /**
     * Only set commands with flagZ false announce success, and only once per command through the
     * same isRunning guard.
     */
    public void onCommandExecuteSuccess(Command command, DeviceState deviceState) {
        if (command.isSetCommand) {//设置指令
            if (!command.flagZ) {
                if (!command.isRunning()) {
                    command.setRunning(true);
                    SmartLinkApplication.current().showResMessage(R.string.message_command_send_success);
                }
            }
        }
    }

    /**
     * Same once-only guard: set commands get a dialog and others a message. A true flagZ silences
     * both kinds.
     */
    public void onCommandFail(Command command, DeviceState deviceState) {
        if (command.isSetCommand) {//设置指令
            if (!command.flagZ) {
                if (!command.isRunning()) {
                    command.setRunning(true);
                    DialogHelper.show(getContext(), Command.errorMessage(getContext(), command.retryDelay));
                }
            }
        } else {
            if (!command.flagZ) {
                if (!command.isRunning()) {
                    command.setRunning(true);
                    SmartLinkApplication.current().showMessage(Command.errorMessage(getContext(), command.retryDelay));
                }
            }
        }
    }

    /**
     * The type and id tags are what controllerResultReceiveEvent matches on to route the reply
     * back to the hooks. Because isSetCommand is false, base-class failures appear as messages
     * rather than dialogs.
     */
    public boolean sendStudyCode(int studyCodeIndex) {
        final Command cmd = CommandFactory.buildRequestStudyCodeCommand(studyCodeIndex);
        cmd.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        cmd.commandId = R.id.command_id_study_code;
        cmd.isSetCommand = false;
        cmd.expiryOffset = 18000L;
        cmd.updateFrom(currentDevice);
        return sendCommand(cmd);
    }

    public void setCurrentDevice(DeviceControllerObject deviceControllerObject) {
        currentDevice = deviceControllerObject;
    }

    /**
     * The sub-device list is fetched once and cached in deviceList, so later calls reuse it. An
     * empty list shows a dialog and never calls the callback. The dialog cannot be cancelled, and
     * Close reports null to the callback.
     */
    protected void showDevicePicker(final DeviceCallback callback) {
        if (deviceList == null) {
            deviceList = ControllerManager.getInstance().getSubDeviceList();
        }
        // Names are filled in list order, so the item position clicked maps straight back through
        // deviceList.get(item).
        String[] allDevicenames = new String[deviceList.size()];
        int i = 0;
        for (DeviceControllerObject codeScanned : deviceList) {
            allDevicenames[i] = codeScanned.getDisplayName();
            i++;
        }
        if (deviceList.size() == 0) {
            DialogHelper.show(getContext(), getString(R.string.message_no_device_to_studied));
        } else {
            new AlertDialogBuilder(getActivity())
                    .setTitle(R.string.title_choice_studied_device)
                    .setCancelable(false)
                    .setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onDeviceSelected(null);
                            }
                        }
                    })
                    .setItems(allDevicenames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            DeviceControllerObject selectedDeviceControllerObject = deviceList.get(item);
                            if (callback != null) {
                                callback.onDeviceSelected(selectedDeviceControllerObject);
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void controllerResultReceiveEvent(ControllerResultEvent event) {
        super.controllerResultReceiveEvent(event);
        // Events are ignored while the fragment is detached or not ready, so no hook runs without
        // a context.
        if (!isAdded()) {
            return;
        }
        if (!isReadyForResult()) {
            return;
        }
        Command cmd = event.command;
        if (cmd.iconResId == R.id.command_type_ir_or_rf433_to_gateway) {
            int cmdId = cmd.commandId;
            if (cmdId == R.id.command_sync_home_scene || cmdId == R.id.command_sync_home_scene_package || cmdId == R.id.command_id_study_code || cmdId == R.id.command_clear || cmdId == R.id.command_query_device_info || cmdId == R.id.command_query_auto || cmdId == R.id.command_auto_rule_enable || cmdId == R.id.command_type_set_rf433_power || cmdId == R.id.command_id_test_code || cmdId == R.id.command_auto_rule_delete || cmdId == R.id.command_read_params || cmdId == R.id.command_set_params || cmdId == R.id.command_test_params || cmdId == R.id.command_sync_device_info || cmdId == R.id.command_switch_ble_remote || cmdId == R.id.command_list_remote_key) {
                // -1 marks a reply that arrived; any other value is treated as a command with no
                // result.
                if (cmd.retryDelay == -1) {
                    //成功返回
                    if (event.response instanceof DeviceRegistry) {
                        DeviceState deviceState = event.response;
                        // Status 0x01 means success. A 0x00 goes to onCommandExecuteFail, which in
                        // the actions fragment fails the pending study.
                        if (deviceState.rawBytes[0] == (byte) 0x01) {
                            onCommandExecuteSuccess(cmd, deviceState);
                        } else {
                            //命令执行失败
                            DebugLog.debugPrint("PelriRoBaseFragment", "onCommandExecuteFail " + event.command);
                            onCommandExecuteFail(event.command, event.response);
                        }
                    }
                } else {
                    DebugLog.debugPrint("PelriRoBaseFragment", "onCommandFail " + event.command);
                    onCommandFail(event.command, event.response);
                }
            }

        }

    }


    /**
     * Marked as a set command, so base-class failures show as dialogs; its replies reach
     * onCommandExecuteSuccess or onCommandExecuteFail under command_id_test_code.
     */
    public boolean sendTestCode(DeviceKey key) {
        final Command cmd = CommandFactory.buildSceneKeyCommand(key);
        cmd.isSetCommand = true;
        cmd.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        cmd.commandId = R.id.command_id_test_code;
        cmd.expiryOffset = -2L;
        cmd.updateFrom(currentDevice);
        return sendCommand(cmd);
    }

    /**
     * The device is looked up in this order: by MAC among known gateways, then built from the
     * query when the protocol type is 4009, then from a JSON argument, then by code label. The
     * first match wins.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryDevice = new DeviceControllerObject();
        if (getArguments() != null) {
            // Without arguments queryDevice stays freshly constructed, and the later lookups use
            // its unset fields.
            queryDevice.readFromJsonString(getArguments().getString("Intents:extra_json_query", ""));
        }
        if (!TextUtils.isEmpty(queryDevice.mac)) {
            currentDevice = ControllerManager.getInstance().findSmartDeviceGatewayObject(queryDevice.mac);
            if (currentDevice == null) {
                if (4009 == StudyCodeCodec.getProtocolType(queryDevice)) {
                    currentDevice = new DeviceControllerObject();
                    currentDevice.readFromJsonString(queryDevice.json);
                    currentDevice.protocol = 64;
                }
            }
        }
        if (currentDevice == null) {
            //这里支持从参数传入一个当前设备值
            Bundle extra = getArguments();
            if (extra != null) {
                String data = extra.getString("extra_super_repeater_json_string", "");
                if (!TextUtils.isEmpty(data)) {
                    currentDevice = new DeviceControllerObject();
                    currentDevice.readFromJsonString(data);
                }

            }
        }
        if (currentDevice == null) {
            //如果上面都没有找到，那么，再按编码查找一次
            currentDevice = ControllerManager.getInstance().findSmartDeviceByCode(queryDevice.getBxkLabel());
        }

    }

    @Override
    protected void onCenterServiceConnected(ControllerTcpService controllerTcpService) {
        // Device checking is disabled before the superclass handles the connection.
        controllerTcpService.requestDisableCheckDevice2();
        super.onCenterServiceConnected(controllerTcpService);
    }

    /**
     * Subclasses that pass unhandled clicks to super.onClick end here with no action.
     */
    @Override
    public void onClick(View v) {
    }
}
