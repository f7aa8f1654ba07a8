/*
 * Shows an air-conditioner IR panel inside the parent full-key controller screen. The panel's code
 * is loaded from the first key whose single value is a mode file. Each panel press becomes a
 * DeviceKey that is sent through the bound gateway. The sent key code is kept in pendingKeyCode
 * and matched against the command's sendState when a result event arrives. Panel state is saved on
 * destroy and restored after a confirmed save.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.common.toast.SmartLinkApplication;
import app.command.CommandFactory;
import app.controller.CommandException;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import dialog.DialogHelper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import ir.prinorix.AcIrCode;
import ir.prinorix.AcPanelController;
import ir.zendebex.IrAcPanelBase;
import ir.zendebex.IrAcPanelView;

import event.ControllerResultEvent;

public class RoomIRACS1ControllerPanelFragment extends iCLICKDeviceFullKeyControllerFragment implements AcPanelController.PanelListener  {
    private IrAcPanelBase panelController;
    private IrAcPanelView irPanelView;
    /**
     * Key code of the last command sent, or -1 when none is waiting; used to ignore results that
     * belong to other commands.
     */
    private int pendingKeyCode = -1;

    /**
     * The light device's JSON becomes the screen's query. The gateway JSON is added only when a
     * gateway device is given. args may be null.
     */
    public static void start(Context context, DeviceControllerObject lightDevice, DeviceControllerObject irOrControlDevice, Bundle args){
        if (null == args) {
            args = new Bundle();
        }
        if(!args.containsKey("Intents:extra_title")){
            args.putString("Intents:extra_title", lightDevice.getAliasOrName());
        }
        args.putString("Intents:extra_json_query", lightDevice.json);
        if (irOrControlDevice != null) {
            args.putString("extra_irAndRF433Gateway", irOrControlDevice.json);
        }
        args.putString("extra_className", RoomIRACS1ControllerPanelFragment.class.getName());
        FragmentHostActivity.startFragment(context, args);
    }
    @Override
    protected void initViews(View view) {
        irPanelView = new IrAcPanelView(getContext());
        irPanelView.setIRAcPanelViewOnKeyPressed(this);
        FrameLayout main = (FrameLayout)view.findViewById(R.id.main);
        main.addView(irPanelView);
        panelController.attachView(irPanelView);
    }

    @Override
    public boolean sendKey(DeviceKey deviceKey) {
        int keyCode = deviceKey.keyType;
        if (keyCode == -1) {
            SmartLinkApplication.current().showToast("无效按键");
            return false;
        }
        // pendingKeyCode is set before the gateway check, so a press without a gateway still
        // replaces the pending code.
        pendingKeyCode = keyCode;
        vibrate(300L);
        if (gateway == null) {
            DialogHelper.showError(getContext(), getString(R.string.error_need_bind_dgw_first));
            return false;
        }
        CommandList.Command command = CommandFactory.buildSceneKeyCommand(deviceKey);
        // sendState carries the key code to the result event, where it is compared with
        // pendingKeyCode.
        command.sendState = pendingKeyCode;
        boolean result = false;
        try {

            result = sendControlCommand(command);
        } catch (CommandException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public void controllerResultReceiveEvent(ControllerResultEvent e) {
        // Only gateway IR/RF433 commands whose sendState equals the pending key are handled, and a
        // match clears pendingKeyCode.
        super.controllerResultReceiveEvent(e);
        CommandList.Command _command = e.command;
        if (_command.commandId == R.id.command_send_ir_or_rf433_to_gateway) {
            //场景
            boolean isMatched = _command.sendState == pendingKeyCode;
            if (isMatched) {
                pendingKeyCode = -1;
                // A retryDelay of -1 takes the result path; any other value is turned into the
                // error message by CommandList.Command.errorMessage.
                if (_command.retryDelay == -1) {
                    if (_command.isSetCommand) {
                        byte[] resultBuffer = e.response.rawBytes;
                        if (resultBuffer != null && resultBuffer.length > 0) {
                            // For set commands, a first response byte of 1 counts as saved and
                            // restores the panel state. An empty or null buffer shows nothing.
                            boolean executeResult = (resultBuffer[0] == 1);
                            if (executeResult) {
                                panelController.restoreState();
                                SmartLinkApplication.current().showToastRes(R.string.saved_tips);
                            } else {
                                DialogHelper.showError(getContext(), getString(R.string.control_failed_to_save_tips));
                            }
                        }
                    }
                } else {
                    DialogHelper.showError(getContext(), CommandList.Command.errorMessage(getContext(), _command.retryDelay));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // keys and device are read after super.onCreate, which must have set them.
        super.onCreate(savedInstanceState);
        panelController = new IrAcPanelBase(getContext());
        String exampleFile = "";
        for (DeviceKey deviceKey : this.keys) {
            // The search stops at the first key with a real key type and one mode value in file
            // format; its value names the code file.
            if (deviceKey.keyType  != -1 && deviceKey.values.size() == 1) {
                DeviceKey.KeyValue modeKey = deviceKey.values.get(0);
                if (modeKey.type == DeviceKey.TYPE_MODE && deviceKey.values.get(0).format == DeviceKey.FORMAT_FILE) {
                    exampleFile = deviceKey.values.get(0).value;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(exampleFile)) {
            // The code is fetched or created for this device's id together with the file.
            AcIrCode acCode = AcIrCode.getOrCreate(device.getIdString(), exampleFile);
            panelController.setCode(acCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_iracsl_control_panel, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // State is saved on destroy and brought back by restoreState after a confirmed save.
        panelController.saveState();
    }

    @Override
    public void onEvent(int id, Object value) {
        // Only id 46 carries an Integer value and goes through buildKeyChecked; every other id is
        // built with its default key.
        if (id == 46) {
            sendKey(panelController.buildKeyChecked(id, (Integer)value, true));
        } else {
            sendKey(panelController.buildKeyDefault(id, true));
        }
    }
}
