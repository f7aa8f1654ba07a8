/*
 * Runs a test screen that captures the user's device code: it mounts a GetUserDeviceCodeFragment
 * as the study panel and starts study mode on it shortly after. A remote is chosen from a list
 * when the BLE service connects, and again on a click while no remote is ready.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import handler.BackKeyHandler;

import app.device.command.DeviceControllerObject;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;

import callback.DeviceCallback;

public class SuperiCLICKGetUserCodeTestModeFragment extends SuperiCLICKStudyCodeModeFragment implements BackKeyHandler {
    @Override
    protected void onInitViews(View view) {
        // Clears the panel container's views before the panel fragment is placed in it.
        panelContainer.removeAllViews();
        //底部添加按键面板
        getChildFragmentManager().beginTransaction().replace(R.id.studyCodeModePanelFragment_container, studyPanel).commit();
        // Study mode starts 200 ms after the commit is queued, not at once.
        SmartLinkApplication.current().postDelayed(new Runnable() {
            @Override
            public void run() {
                studyPanel.onStudyModeStart();
            }
        }, 200);
    }

    @Override
    protected void createPanelFragment() {
        studyPanel = new GetUserDeviceCodeFragment();
        studyPanel.setArguments(args);
        studyPanel.setStudyManager(this);
    }

    /**
     * Does nothing on connection; study mode is started from onInitViews instead.
     */
    @Override
    protected void onConnectionEstablished() {
    }

    @Override
    protected void onBleServiceConnected() {
        showRemoteListDialog(null, new DeviceCallback() {
            @Override
            public void onDeviceSelected(DeviceControllerObject selected) {
                showFindAndConnectDialog(selected);
            }
        });
    }

    @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.remote_device_with_study_panel_layout, container, false);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Clicks reach the superclass only while a remote is ready; otherwise a remote is picked
        // and connected.
        if (!isRemoteReady()) {
            showRemoteListDialog(null, new DeviceCallback() {
                @Override
                public void onDeviceSelected(DeviceControllerObject selected) {
                    showFindAndConnectDialog(selected);
                }
            });
            return;
        }
        super.onClick(v);
    }
}
