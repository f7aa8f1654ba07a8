/*
 * Configures a device's keys, choosing the typed-code panel or an edit-mode panel depending on the
 * device's protocol type. onCreate fills currentDevice by looking up queryDevice's label if the
 * superclass left it null. When a device controller is added or updated, the event handler
 * refreshes queryDevice and starts a sync of that controller through startSyncToICLICK, except for
 * protocol 5500 devices. updateDeviceController just closes the hosting activity.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import app.command.StudyCodeCodec;
import app.device.command.DeviceInfo;
import app.device.command.DeviceControllerObject;
import event.DeviceChangeEvent;
import app.pelriro.PelriRoHelper;
import app.util.DebugLog;

import android.os.Bundle;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoStudyCodeModeFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment_forCWP;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PelriRoCWPConfigFragment extends PelriRoStudyCodeModeFragment {
    @Override
    protected void createPanelFragment() {
        // The value 5500 selects the typed-code panel. Any other protocol type uses the edit-mode panel.
        int protocolType = StudyCodeCodec.getProtocolType(queryDevice);
        if (protocolType == 5500) {
            panel = new CWPOtherRemotePanelFragment();
            panel.setArguments(getArguments());
        } else {
            panel = new DeviceKeyWithStudyEditModePanelFragment_forCWP();
            panel.setArguments(getArguments());
        }
        // Both branches get the same arguments and are registered with this fragment as their
        // study manager.
        panelFragment = panel;
        panelFragment.setStudyManager(this);
    }

    protected StudyCodeModePanelFragment panel;

    @Override
    public void updateDeviceController(DeviceControllerObject device) {
        DebugLog.debugPrint("PelriRoCWPConfigBaseFragment", "commitFinish "+getClass().getSimpleName());
        // The update is not applied here; the commit ends configuration and the hosting activity
        // is finished.
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup by queryDevice's label happens only when currentDevice is still null after
        // super.onCreate.
        if (currentDevice == null) {
            currentDevice = PelriRoHelper.findDeviceByMac(queryDevice.getBxkLabel());
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(DeviceChangeEvent event) {
        switch (event.eventId) {
            case R.id.model_update_device_controller:
            case R.id.model_add_device_controller:
                if (event.data instanceof DeviceControllerObject) {
                    DeviceControllerObject device = (DeviceControllerObject) event.data;
                    // protocolIndex is a string, so 5500 is compared as text; events for such
                    // devices stop here and start no sync.
                    if (String.valueOf(5500).equals(device.protocolIndex)) {
                        return;
                    }
                    DebugLog.debugPrint("PelriRoCWPConfigBaseFragment", "onFunDeviceListChanged model_add_device_controller model_update_device_controller " + device.getDisplayName());
                    // Matching by id keeps queryDevice at the latest copy of the device being
                    // configured; events for other devices still go on to the sync below.
                    if (device.id == queryDevice.id) {
                        queryDevice = device;
                    }

                    DebugLog.debugPrint("PelriRoCWPConfigBaseFragment", "onFunDeviceListChanged startSyncToiCLICK");
                    iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), device, null, null);
                }
                break;
        }
    }
}
