/*
 * Runs a cloud-code test step that first shows a panel chosen by device type. On Next, that panel
 * is moved into panel_content, and onEnterModeCleared fires 200 ms later. If no remote is ready,
 * nextClicked stays true through device selection and connection, so onConnectionEstablished does
 * the same swap. Picking a device replaces the panel with a study/edit panel, and back presses are
 * handled by that panel.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.DebugLog;

import handler.BackKeyHandler;

import callback.DeviceCallback;

import app.device.command.DeviceControllerObject;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;

import app.command.CodeUtils;

public class SuperiCLICKCloudCodeTestModeFragment extends SuperiCLICKEditStudyCodeModeFragment implements BackKeyHandler {
    private boolean nextClicked = false;
    /**
     * Set only in onDeviceSelected, and it is the only panel handleBackPressed looks at.
     */
    private StudyCodeModePanelFragment studyEditPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.supericlick_cloudcode_test_fragment, viewGroup, false);
        return rootView;
    }

    @Override
    protected void createPanelFragment() {
        // Device type 1 gets the confirm-code panel, and all other types get
        // CloudCodeModePanelFragment.
        if (CodeUtils.getDeviceType(remoteParams) == 1) {
            studyPanel = new DeviceKeyWithStudyEditModePanelFragment.ACDeviceConfirmCodePanelFragment();
        } else {
            studyPanel = new CloudCodeModePanelFragment();
        }
        studyPanel.setArguments(args);
        studyPanel.setStudyManager(this);
    }

    @Override
    public boolean onDeviceSelected(DeviceControllerObject newDevice) {
        DeviceKeyWithStudyEditModePanelFragment updateStudyEditPanel;
        updateStudyEditPanel = new DeviceKeyWithStudyEditModePanelFragment();
        // The outgoing panel is detached from this manager before the new panel takes its place.
        studyPanel.setStudyManager(null);
        Bundle bundle = new Bundle(args);
        bundle.putString("Intents:extra_json_query", newDevice.json);
        getActivity().setTitle(R.string.KeyInputEditAndNoConnectFragment_SubNotice);
        updateStudyEditPanel.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.panel_content, updateStudyEditPanel).commit();
        studyEditPanel = updateStudyEditPanel;
        studyPanel = studyEditPanel;
        studyPanel.setStudyManager(this);
        return true;
    }

    @Override
    protected void onBleServiceConnected() {

    }

    @Override
    protected void onConnectionEstablished() {
        DebugLog.debugPrint("SuperiCLICKCloudCodeTestModeFragment", "onBluetoothDeviceReady nextClicked=" + nextClicked);
        // Does anything only if Next was pressed while the remote was not ready, and the flag is
        // reset afterwards.
        if (nextClicked) {
            // Views in the container are removed before the panel is put into panel_content.
            panelContainer.removeAllViews();
            getChildFragmentManager().beginTransaction().replace(R.id.panel_content, studyPanel).commit();
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    studyPanel.onEnterModeCleared();
                }
            }, 200L);
            nextClicked = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            DebugLog.debugPrint("SuperiCLICKCloudCodeTestModeFragment", "onClick nextClicked " + nextClicked);
            nextClicked = true;
            // The current remote is cleared on each Next press, before readiness is checked.
            currentRemote = null;
            // When not ready, the user picks a device and the connect dialog follows. The swap is
            // left to onConnectionEstablished.
            if (!isRemoteReady()) {
                showRemoteListDialog(null, new DeviceCallback() {
                    @Override
                    public void onDeviceSelected(DeviceControllerObject result) {
                        showFindAndConnectDialog(result);
                    }
                });
            } else {
                panelContainer.removeAllViews();
                getChildFragmentManager().beginTransaction().replace(R.id.panel_content, studyPanel).commit();
                SmartLinkApplication.current().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        studyPanel.onEnterModeCleared();
                    }
                }, 200L);
                nextClicked = false;
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Study mode is cancelled first, then an open edit panel is closed. Each of these uses up
        // the back press; otherwise false lets it go on.
        if (studyEditPanel != null) {
            if (studyEditPanel instanceof DeviceKeyWithStudyEditModePanelFragment) {
                if (((DeviceKeyWithStudyEditModePanelFragment) studyEditPanel).isInStudyMode()) {
                    ((DeviceKeyWithStudyEditModePanelFragment) studyEditPanel).cancelStudy2();
                    return true;
                }
                if (((DeviceKeyWithStudyEditModePanelFragment) studyEditPanel).isEditPanelShown()) {
                    ((DeviceKeyWithStudyEditModePanelFragment) studyEditPanel).setEditPanelShown(false, true);
                    return true;
                }
            }
        }

        return false;
    }
}
