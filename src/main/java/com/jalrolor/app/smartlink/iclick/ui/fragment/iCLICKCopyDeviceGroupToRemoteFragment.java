/*
 * Copies a list of device controllers onto one remote in sequence, reusing the single-device copy
 * screen it extends. setDevices must be called before the parent's onCreate, because that calls
 * loadKeys, which reads devices at deviceIndex. Each successful set-device reply advances
 * deviceIndex, reloads keys for the next device and sends again. After the last device succeeds,
 * the done state is shown, the callback runs and a finish event is posted. Every other reply type
 * is passed to the parent.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import android.view.View;

import app.util.DebugLog;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import event.CopyDeviceFinishEvent;

import java.util.ArrayList;
import java.util.List;

import app.command.StudyCodeCodec;

import bridge.BridgeMessage;

import iclick.remote.ICLickRemoteHelper;
import com.jalrolor.app.smartlink.R;

public class iCLICKCopyDeviceGroupToRemoteFragment extends iCLICKCopyDeviceToRemoteFragment {
    /**
     * Position of the device being copied. It only grows, from 0 up to devices.size() - 1.
     */
    private int deviceIndex = 0;
    private List<DeviceControllerObject> devices;

    @Override
    protected void loadKeys() {
        // Makes the current device the parent's remoteParams before the parent parses its key
        // JSON. If that device yields no keys, the parent shows a toast and finishes the activity.
        remoteParams = devices.get(deviceIndex);
        super.loadKeys();
    }

    @Override
    protected void sendCopyCommand2() {
        primaryButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The position shown is 1-based. For example, deviceIndex 0 with 3 devices shows 1 of 3.
        statusText.setText(getString(R.string.iclick_copy_device_group_to_remote_status_0459, deviceIndex + 1, devices.size()));

        int buttonsLevel = ICLickRemoteHelper.getRemoteLevel(currentRemote);
        DebugLog.debugPrint("iCLICKCopyDeviceGroupToRemoteFragment", "sendCopyCommand supportSyncedMaxKeyIndex=" + buttonsLevel);

        List<DeviceKey> supportedKeys = new ArrayList<>(syncKeys.size());
        for (DeviceKey key : syncKeys) {
            // Drops keys the remote cannot hold. With a remote level of 20, a key at index 25 is
            // skipped and one at index 20 is kept.
            if (key.keyIndex <= buttonsLevel) {
                supportedKeys.add(key);
            }
        }

        DebugLog.debugPrint("iCLICKCopyDeviceGroupToRemoteFragment", "sendCopyCommand() syncKeys size " + supportedKeys.size());
        CommandList.Command command;
        if (StudyCodeCodec.isSpecialDevice(remoteParams)) {
            command = ICLickRemoteHelper.buildSyncCommand(getConnectedDevice(), remoteParams, supportedKeys);
        } else {
            command = ICLickRemoteHelper.buildSyncCommand(getConnectedDevice(), remoteParams, supportedKeys);
        }
        // Resetting finished means a disconnect during this device's copy closes the activity,
        // through the parent's connection handler.
        finished = false;
        command.expiryOffset = 20 * 1000;
        // On send failure the retry button appears. Because finished is false, pressing it resends
        // the same deviceIndex.
        if (!sendCommand(command)) {
            progressBar.setVisibility(View.GONE);
            primaryButton.setText(R.string.menu_retry);
            statusText.setText(R.string.iclick_copy_device_to_remote_status_0828);
            primaryButton.setVisibility(View.VISIBLE);
        }
    }

    public void setDevices(List<DeviceControllerObject> devices) {
        this.devices = devices;
    }

    @Override
    protected void logReceivedData(BridgeMessage message) {
        // message.rssiValue carries the command id here. Only set-device replies are handled in
        // this override.
        if (R.id.command_id_set_iclick_inner_device == message.rssiValue) {
            DebugLog.debugPrint("iCLICKCopyDeviceGroupToRemoteFragment", "onReceive fullStringData=" + message.fullStringData);
            if (ICLickRemoteHelper.isCommandSuccess(message.fullStringData, message.commandFlag)) {
                // With 3 devices, successes at indices 0 and 1 move on to the next device, and the
                // success at index 2 ends the run.
                if (deviceIndex < devices.size() - 1) {
                    deviceIndex++;
                    loadKeys();
                    sendCopyCommand2();
                } else {
                    progressBar.setVisibility(View.GONE);
                    statusText.setText(R.string.iclick_copy_device_to_remote_status_0835);
                    // copyDone in the parent is never set on this path. Pressing the Done button
                    // therefore makes the parent's onClick start the remote search instead of
                    // closing.
                    finished = true;
                    primaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setText(R.string.menu_done);
                    closeButton.setVisibility(View.GONE);
                    notifyCallback();
                    CopyDeviceFinishEvent.post(remoteParams, currentRemote, "");
                }
            } else {
                String error = ICLickRemoteHelper.parseCommandError(message.fullStringData, message.commandFlag);
                if ("NameOverData".equalsIgnoreCase(error)) {
                    statusText.setText(getString(R.string.iclick_copy_device_to_remote_status_0834) + "," + getString(R.string.iclick_copy_device_to_remote_status_03f2));
                } else if ("TotalOverData".equalsIgnoreCase(error)) {
                    statusText.setText(getString(R.string.iclick_copy_device_to_remote_status_0834) + "," + getString(R.string.iclick_copy_device_to_remote_status_03f3));
                    // TotalOverData returns early. The retry button stays hidden and only the
                    // orders button is offered.
                    ordersButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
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
            }
        } else {
            super.logReceivedData(message);
        }
    }

    @Override
    protected boolean isNameValid(String name) {
        // Accepts any name, so the parent's updateSyncPanel always sends straight away and never
        // shows the name panel.
        return true;
    }
}
