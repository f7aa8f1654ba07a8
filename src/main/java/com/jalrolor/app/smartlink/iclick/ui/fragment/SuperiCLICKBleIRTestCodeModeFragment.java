/*
 * Runs a test-code study flow for a remote reached over BLE or 2.4G, choosing the panel from the
 * from argument. The panel is placed as soon as the view exists and study mode is entered 200 ms
 * later, and when the BLE service connects the user is asked to pick a remote to find and connect.
 * The next button clears currentRemote and either prompts for a remote again or re-places the
 * panel; a later connection only logs, so nextClicked is never acted on.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import com.jalrolor.app.smartlink.R;
import app.util.DebugLog;

import callback.DeviceCallback;

import app.device.command.DeviceControllerObject;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.yzk.ui.fragment.BleIRTestCodeModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Com2_4gIRTestCodeModePanelFragment;

public class SuperiCLICKBleIRTestCodeModeFragment extends SuperiCLICKStudyCodeModeFragment {
    private BleIRTestCodeModePanelFragment blePanel;
    private boolean nextClicked = false;
    @Override
    protected void createPanelFragment() {
        // Defaults to from_ble when the argument is missing; only the exact value from_2_4g
        // selects the 2.4G panel, a subclass of the BLE one.
        String from = getArguments().getString("cloudcodeplan.v1:from", "from_ble");
        if ("from_2_4g".equals(from)) {
            blePanel = new Com2_4gIRTestCodeModePanelFragment();
        } else {
            blePanel = new BleIRTestCodeModePanelFragment();
        }
        blePanel.setArguments(args);
        blePanel.setStudyManager(this);
        studyPanel = blePanel;
    }

    @Override
    public boolean onDeviceSelected(DeviceControllerObject dco) {
        // Accepts the device without changing panels.
        return true;
    }

    @Override
    protected void onConnectionEstablished() {
        DebugLog.debugPrint("SuperiCLICKBleIRTestCodeModeFragment", "onBluetoothDeviceReady nextClicked=" + nextClicked);
    }

    @Override
    protected void onBleServiceConnected() {
        // The selection goes to showFindAndConnectDialog as is, even when null.
        showRemoteListDialog(null, new DeviceCallback() {
            @Override
            public void onDeviceSelected(DeviceControllerObject deviceControllerObject) {
                showFindAndConnectDialog(deviceControllerObject);
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_next) {
            DebugLog.debugPrint("SuperiCLICKBleIRTestCodeModeFragment", "onClick nextClicked " + nextClicked);
            nextClicked = true;
            // currentRemote is cleared before isRemoteReady is checked.
            currentRemote = null;
            if (!isRemoteReady()) {
                showRemoteListDialog(null, new DeviceCallback() {
                    @Override
                    public void onDeviceSelected(DeviceControllerObject deviceControllerObject) {
                        showFindAndConnectDialog(deviceControllerObject);
                    }
                });
                return;
            } else {
                // Any progress dialog is dismissed before the panel is re-placed and study mode is
                // re-entered after 200 ms.
                dismissProgressDialog();
                panelContainer.removeAllViews();
                getChildFragmentManager().beginTransaction().replace(R.id.codestudy_container, studyPanel).commit();
                SmartLinkApplication.current().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        studyPanel.onEnterModeCleared();
                    }
                }, 200);
                nextClicked = false;
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iclick_super_repeater_ble, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Placed without waiting for next; startStudy runs 200 ms later, after the asynchronous
        // commit.
        panelContainer.removeAllViews();
        getChildFragmentManager().beginTransaction().replace(R.id.codestudy_container, studyPanel).commit();
        SmartLinkApplication.current().postDelayed(()->{
            startStudy();
        }, 200);
    }

    /**
     * Only enters study mode on the current panel.
     */
    private void startStudy() {
        studyPanel.onEnterModeCleared();
    }

}
