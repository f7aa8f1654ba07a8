/*
 * Hosts a key-16/17 settings panel for an iCLICK remote inside a study-mode fragment and relays
 * traffic between that panel and the connected device. createPanelFragment picks the panel class
 * from the fragment arguments, falling back to the default settings fragment, and onInitViews
 * depends on studyPanel having been set there. Text, prompt and sync requests are built with
 * ICLickRemoteHelper and handed to sendCommand, while received and timed-out messages go back to
 * the panel. When the BLE service connects, the user is asked to pick a remote unless the panel is
 * the brand-template hub type.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import com.jalrolor.app.smartlink.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner.ActivityBrandTemplateKey16Key17AndHubSettingFragment;
import com.jalrolor.app.smartlink.iclick.themefavor.iCLICKKey16Key17SettingFragment;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import event.DeviceChangeEvent;
import iclick.remote.ICLickRemoteHelper;
import bridge.BridgeMessage;
import callback.DeviceCallback;
import callback.DeviceChangeListener;
import callback.StudyCallback;
import app.util.DebugLog;

public class SuperiCLICKKey16Key17CodeModeFragment extends SuperiCLICKStudyCodeModeFragment implements com.jalrolor.app.smartlink.iclick.themefavor.iCLICKKey16Key17SettingFragment.SyncCallback, DeviceChangeListener, StudyCallback {

    /**
     * Same object as studyPanel once createPanelFragment has run, kept with its concrete type so
     * replies and timeouts can be forwarded to it; it is null before that.
     */
    private iCLICKKey16Key17SettingFragment settingFragment;

    @Override
    protected void onInitViews(View root) {
        super.onInitViews(root);
        getChildFragmentManager().beginTransaction().replace(R.id.layout_container, studyPanel).commit();
    }

    @Override
    protected void createPanelFragment() {
        if (getArguments() != null) {
            // The extra holds a fully qualified class name, which is created through its
            // no-argument constructor and cast to iCLICKKey16Key17SettingFragment.
            String fragmentSetClassName = getArguments().getString("SuperiCLICKKey16Key17CodeModeFragment:extra_set_class_name");
            if (!TextUtils.isEmpty(fragmentSetClassName)) {
                // The three caught reflection failures only print a stack trace and leave
                // settingFragment null, so the default panel below is used.
                try {
                    settingFragment = (iCLICKKey16Key17SettingFragment) Class.forName(fragmentSetClassName).newInstance();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Also covers missing arguments or an empty class name; with no extra, a plain
        // iCLICKKey16Key17SettingFragment is created.
        if (settingFragment == null) {
            settingFragment = new iCLICKKey16Key17SettingFragment();
        }
        // The panel gets the inherited args bundle, not the result of getArguments().
        settingFragment.setArguments(args);

        settingFragment.setStudyManager(this);
        // The settings panel also becomes the panel that onInitViews puts into
        // layout_container.
        studyPanel = settingFragment;
    }

    @Override
    public boolean onSubmitText(String inputText) {
        // The result is whatever sendCommand reports for the raw packet built for the connected
        // device.
        return sendCommand(ICLickRemoteHelper.buildRawCommand(getConnectedDevice(),
                inputText));
    }

    @Override
    public boolean showPromptDialog(String message) {
        // The message argument is not used; the packet carries command_control_prompt2, code 0x25
        // and an empty payload.
        CommandList.Command hintnCommand = ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.command_control_prompt2, 0x25, "");
        hintnCommand.isSetCommand = true;
        // As a set command with an expiry offset of 15000 ms, the prompt is given 15 seconds.
        hintnCommand.expiryOffset = 15000L;
        return sendCommand(hintnCommand);
    }

    @Override
    protected void onConnectionEstablished() {
        studyPanel.onStudyModeExit();//退出学习状态
    }

    @Override
    public boolean sendSyncData(String data) {
        // Replies for the panel arrive through logReceivedData and onDataTimeout, which forward
        // them to settingFragment.
        return sendCommand(ICLickRemoteHelper.buildPacket(getConnectedDevice(), R.id.model_iclick_remote_sync, 0x0e, data));
    }

    @Override
    public void logReceivedData(BridgeMessage proBuff) {
        // Every received message is passed on unfiltered, and the parent's handling is not called.
        settingFragment.onSyncReceived(proBuff);
    }

    @Override
    public void onDataTimeout(BridgeMessage proBuff) {
        settingFragment.onSyncFailed(proBuff);
    }

    @Override
    protected void onBleServiceConnected() {
        super.onBleServiceConnected();
        // The brand-template hub panel skips the remote picker and only logs.
        if (settingFragment instanceof ActivityBrandTemplateKey16Key17AndHubSettingFragment) {

            DebugLog.debugPrint("SuperiCLICKKey16Key17CodeModeFragment", "onServiceConnected ActivityBrandTemplateKey16Key17AndHubSettingFragment");
        } else {
            showRemoteListDialog(null, new DeviceCallback() {
                @Override
                public void onDeviceSelected(DeviceControllerObject deviceInfo) {

                    // A null selection finishes the host activity instead of opening the connect
                    // dialog.
                    if (deviceInfo != null) {
                        showFindAndConnectDialog(deviceInfo);
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain layout_container, which onInitViews replaces with the panel.
        return inflater.inflate(R.layout.fragment_yzk_24g_model, container, false);
    }

    @Override
    public void onDeviceChanged(DeviceChangeEvent event) {
        // Add and update events are only logged; any other event id is ignored.
        switch (event.eventId) {
            case R.id.model_add_device_controller:
            case R.id.model_update_device_controller:
                DebugLog.debugPrint("SuperiCLICKKey16Key17CodeModeFragment", "onDeviceChanged model_add_device_controller model_update_device_controller");
                break;
        }
    }

}
