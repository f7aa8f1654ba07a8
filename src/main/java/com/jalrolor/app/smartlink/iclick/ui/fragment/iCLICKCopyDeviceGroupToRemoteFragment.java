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

public class iCLICKCopyDeviceGroupToRemoteFragment extends iCLICKCopyDeviceToRemoteFragment {
    private int deviceIndex = 0;
    private List<DeviceControllerObject> devices;

    @Override
    protected void loadKeys() {
        remoteParams = devices.get(deviceIndex);
        super.loadKeys();
    }

    @Override
    protected void sendCopyCommand2() {
        primaryButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getString(2131887193, deviceIndex + 1, devices.size()));

        int buttonsLevel = ICLickRemoteHelper.getRemoteLevel(currentRemote);
        DebugLog.debugPrint("iCLICKCopyDeviceGroupToRemoteFragment", "sendCopyCommand supportSyncedMaxKeyIndex=" + buttonsLevel);

        List<DeviceKey> syncKeys2 = new ArrayList<>(syncKeys.size());
        for (DeviceKey key : syncKeys) {
            if (key.keyIndex <= buttonsLevel) {
                syncKeys2.add(key);
            }
        }

        DebugLog.debugPrint("iCLICKCopyDeviceGroupToRemoteFragment", "sendCopyCommand() syncKeys size " + syncKeys2.size());
        CommandList.Command command;
        if (StudyCodeCodec.isSpecialDevice(remoteParams)) {
            command = ICLickRemoteHelper.buildSyncCommand(getConnectedDevice(), remoteParams, syncKeys2);
        } else {
            command = ICLickRemoteHelper.buildSyncCommand(getConnectedDevice(), remoteParams, syncKeys2);
        }
        finished = false;
        command.expiryOffset = 20 * 1000;
        if (!sendCommand(command)) {
            progressBar.setVisibility(View.GONE);
            primaryButton.setText(2131887937);
            statusText.setText(2131888168);
            primaryButton.setVisibility(View.VISIBLE);
        }
    }

    public void setDevices(List<DeviceControllerObject> devices) {
        this.devices = devices;
    }

    @Override
    protected void logReceivedData(BridgeMessage message) {
        if (2131297080 == message.rssiValue) {
            DebugLog.debugPrint("iCLICKCopyDeviceGroupToRemoteFragment", "onReceive fullStringData=" + message.fullStringData);
            if (ICLickRemoteHelper.isCommandSuccess(message.fullStringData, message.commandFlag)) {
                if (deviceIndex < devices.size() - 1) {
                    deviceIndex++;
                    loadKeys();
                    sendCopyCommand2();
                } else {
                    progressBar.setVisibility(View.GONE);
                    statusText.setText(2131888181);
                    finished = true;
                    primaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setText(2131887901);
                    closeButton.setVisibility(View.GONE);
                    notifyCallback();
                    CopyDeviceFinishEvent.post(remoteParams, currentRemote, "");
                }
            } else {
                String error = ICLickRemoteHelper.parseCommandError(message.fullStringData, message.commandFlag);
                if ("NameOverData".equalsIgnoreCase(error)) {
                    statusText.setText(getString(2131888180) + "," + getString(2131887090));
                } else if ("TotalOverData".equalsIgnoreCase(error)) {
                    statusText.setText(getString(2131888180) + "," + getString(2131887091));
                    ordersButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    return;
                } else if ("DiskMemFull".equalsIgnoreCase(error)) {
                    statusText.setText(getString(2131888180) + "," + getString(2131887089));
                } else if ("UNDEFINE".equalsIgnoreCase(error)) {
                    statusText.setText(getString(2131888180) + "," + getString(2131887462));
                } else {
                    statusText.setText(2131888180);
                }
                progressBar.setVisibility(View.GONE);
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(2131887937);
            }
        } else {
            super.logReceivedData(message);
        }
    }

    @Override
    protected boolean isNameValid(String name) {
        return true;
    }
}
