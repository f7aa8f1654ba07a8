/*
 * Progress dialog that sends one device-info command and reports the outcome through a
 * DeviceInfoCallback. onStart posts timeoutTask with a delay on the application object, and the
 * task sends the command. The EventBus handler matches results by commandId and resends on failed
 * attempts up to a limit. Otherwise it calls onSuccess or onFailure and dismisses itself.
 * setCommand must be called before the dialog starts, and onDestroy removes the pending task so no
 * send follows the dialog's end.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.heatpump.DeviceRegistry;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.view.View;

import app.device.command.CommandList;

import callback.DeviceInfoCallback;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;

import event.ControllerResultEvent;


import app.util.DebugLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 获取设备信息时显示的进度提示框
 */
public class GetDeviceInfoDialogFragment extends QADKProgressDialogFragment {

    /**
     * With attemptCount starting at 1 and the test attemptCount <= maxRetryCount, a failing
     * command is resent three times, four sends in all, before onFailure.
     */
    private static int maxRetryCount = 3;
    private int attemptCount = 1;
    private CommandList.Command command;
    private DeviceInfoCallback resultCallback;

    public void setResultCallback(DeviceInfoCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setCommand(CommandList.Command command) {
        this.command = command;
        // This id is how controllerResultReceiveEvent tells its own results apart; events with
        // other ids are ignored.
        this.command.commandId = R.id.view_data_loading;
    }

    protected void sendCommand() {
        CommandList.CommandEvent.send(command);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void controllerResultReceiveEvent(ControllerResultEvent event) {
        CommandList.Command command = event.command;
        if (command.commandId == R.id.view_data_loading) {
            // A retryDelay of -1 means the response is inspected. Any other value counts as a
            // failed attempt and, once retries run out, is passed to errorMessage.
            if (command.retryDelay == -1) {
                //命令发送结果回调
                if (resultCallback != null) {
                    // First byte 0x01 means success with extraInfo as the data; any other byte
                    // becomes error text via DeviceRegistry. With no raw bytes no callback runs,
                    // but the dialog is still dismissed.
                    if (event.response.rawBytes != null) {
                        if (event.response.rawBytes[0] == 0x01) {
                            DebugLog.debugPrint("GetDeviceInfoDialogFragment", "controllerResultReceiveEvent 获取到设备信息 " + event.response.extraInfo);
                            resultCallback.onSuccess(event.response.extraInfo);
                        } else {
                            resultCallback.onFailure(DeviceRegistry.getErrorText(getContext(), event.response.rawBytes[0]));
                        }
                    }
                }
            } else {
                if (attemptCount <= maxRetryCount) {
                    attemptCount++;
                    // Logs the number of the attempt about to be sent, for example 2 on the first
                    // retry.
                    DebugLog.debugPrint("GetDeviceInfoDialogFragment", "controllerResultReceiveEvent 尝试第" + attemptCount + "次获取设备信息");
                    sendCommand();
                    return;
                } else {
                    if (resultCallback != null) {
                        resultCallback.onFailure(CommandList.Command.errorMessage(getContext(), event.command.retryDelay));
                    }
                }
            }
            // Reached after every final outcome, including a null callback or missing bytes; the
            // retry path returns before this.
            dismissHostFragment(this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        SmartLinkApplication.current().removeCallbacks(timeoutTask);
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // isAdded stops a send after the fragment has left its host.
            if (isAdded()) {
                sendCommand();
            }
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // With no arguments, or with the key missing or -1, the command goes out 2000 ms after
        // start; otherwise it goes out after the given delay in milliseconds.
        long sendDelay = -1;
        if (getArguments() != null) {
            sendDelay = getArguments().getLong("GetDeviceInfoDialogFragment:extra+send_delay", -1);
        }
        // Reset on each start so a restarted dialog gets the full retry budget.
        attemptCount = 1;
        if (sendDelay == -1) {
            SmartLinkApplication.current().postDelayed(timeoutTask, 2000L);
        } else {
            //延后发送
            SmartLinkApplication.current().postDelayed(timeoutTask, sendDelay);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionListener(new QADKProgressDialogFragment.ActionListener() {
            @Override
            public void onAction(int which) {
                // When the action listener reports -1 the dialog is dismissed without calling
                // resultCallback.
                if (which == -1) {
                    BaseDialogFragment.dismissHostFragment(GetDeviceInfoDialogFragment.this);
                }
            }
        });
        setMessage2(getString(R.string.action_get_device_info));
        setButtonTexts(null, getString(android.R.string.cancel), null);
    }
}
