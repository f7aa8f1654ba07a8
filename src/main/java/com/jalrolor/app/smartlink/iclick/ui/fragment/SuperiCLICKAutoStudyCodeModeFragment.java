/*
 * Runs a study flow that starts on an auto-study panel and switches to a key-edit panel once a
 * device is chosen. The next button shows the study panel at once when the remote is ready;
 * otherwise the user picks and connects a remote, and nextClicked carries the pending switch until
 * onConnectionEstablished completes it. Study-code replies that report an error restart study
 * instead of being logged, and data timeouts reach the parent handler only once the auto panel has
 * been replaced.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import com.jalrolor.app.smartlink.R;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;

import app.common.toast.SmartLinkApplication;

import bridge.BridgeMessage;

import callback.DeviceCallback;

import iclick.remote.ICLickRemoteHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.IRAutoStudyCodeModePanelFragment;

public class SuperiCLICKAutoStudyCodeModeFragment extends SuperiCLICKStudyCodeModeFragment {
    /**
     * Kept apart from studyPanel so onDataTimeout can tell whether the auto panel is still the
     * current one.
     */
    protected IRAutoStudyCodeModePanelFragment autoStudyPanel;
    private boolean nextClicked = false;

    @Override
    protected void createPanelFragment() {
        autoStudyPanel = new IRAutoStudyCodeModePanelFragment();
        autoStudyPanel.setArguments(args);
        autoStudyPanel.setStudyManager(this);
        studyPanel = autoStudyPanel;
    }

    @Override
    public boolean onDeviceSelected(DeviceControllerObject dco) {
        // The auto panel is detached from this manager before the edit panel takes over.
        autoStudyPanel.setStudyManager(null);
        // A copy of args gets the chosen device's JSON, so args itself is unchanged.
        final Bundle bundle = new Bundle(args);
        bundle.putString("Intents:extra_json_query", dco.json);
        getActivity().setTitle(R.string.yzk_device_code_set_title);
        DeviceKeyWithStudyEditModePanelFragment panel = new DeviceKeyWithStudyEditModePanelFragment();
        panel.setArguments(bundle);
        panel.setStudyManager(this);
        // The back stack entry lets Back pop the edit panel off again.
        getChildFragmentManager().beginTransaction().replace(R.id.codestudy_container, panel).addToBackStack("PelriRo:DeviceKeyEditPanelFragment").commit();
        // From here studyPanel differs from autoStudyPanel, so timeouts go to the parent handler.
        studyPanel = panel;
        return true;
    }

    //自动学习面板显示时不处理超时
    @Override
    protected void onDataTimeout(bridge.BridgeMessage localId) {
        if (studyPanel == autoStudyPanel) return;
        super.onDataTimeout(localId);
    }

    @Override
    protected void onConnectionEstablished() {
        DebugLog.debugPrint("SuperiCLICKAutoStudyCodeModeFragment", "onBluetoothDeviceReady nextClicked=" + nextClicked);
        // Acts only when next was tapped before the remote was ready, repeating the ready branch
        // of onClick and then clearing the flag.
        if (nextClicked) {
            panelContainer.removeAllViews();
            getChildFragmentManager().beginTransaction().replace(R.id.codestudy_container, studyPanel).commit();
            // commit runs asynchronously, so entering study mode waits 200 ms after the panel is
            // placed.
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    studyPanel.onEnterModeCleared();
                }
            }, 200);
            nextClicked = false;
        }
    }

    @Override
    protected void logReceivedData(BridgeMessage me) {
        // A study-code reply with flag 15 whose payload ICLickRemoteHelper reports as an error
        // restarts study through onStudyOverTime2; every other message is logged as usual.
        if (me.rssiValue == R.id.command_type_study_code //学习
                && me.commandFlag == 15
                && ICLickRemoteHelper.isCommandError(me.fullStringData, 15)) { //判断是否返回错误字段
            DebugLog.debugPrint("SuperiCLICKAutoStudyCodeModeFragment", "onReceive command_type_study_code 返回错误, 重新进入学习 ");
            studyPanel.onStudyOverTime2();
        } else {
            super.logReceivedData(me);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_next) {
            DebugLog.debugPrint("SuperiCLICKAutoStudyCodeModeFragment", "onClick nextClicked " + nextClicked);
            nextClicked = true;
            // nextClicked stays true here so onConnectionEstablished finishes the switch once the
            // chosen remote connects; choosing no remote closes the screen.
            if (!isRemoteReady()) {
                showRemoteListDialog(null, new DeviceCallback() {
                    @Override
                    public void onDeviceSelected(DeviceControllerObject deviceControllerObject) {
                        if (deviceControllerObject == null) {
                            getActivity().finish();
                        } else {
                            showFindAndConnectDialog(deviceControllerObject);
                        }
                    }
                });
                return;
            } else {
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
        } else if (id == R.id.cancel_btn) {
            getActivity().finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iclick_super_repeater_autostudy_mode, container, false);
    }
}
