/*
 * Runs automatic study of a set-top box's channel number keys, with one
 * IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment serving as both the auto-study panel and
 * the current study panel. start launches this fragment inside AdjustPanFragmentHostActivity by
 * naming its class in the arguments. Selecting a device begins number-key study on the panel, and
 * a type 15 study reply that reports an error restarts study instead of reaching the parent
 * handler.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import com.jalrolor.app.smartlink.R;
import android.content.Context;
import android.os.Bundle;

import com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles.IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import app.device.command.DeviceControllerObject;
import event.DeviceChangeEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import iclick.remote.ICLickRemoteHelper;
import bridge.BridgeMessage;
import app.util.DebugLog;

public class SuperiCLICKStbChannelsNumberKeyStudyModeFragment extends SuperiCLICKAutoStudyCodeModeFragment {

    public static void start(Context packageContext, Bundle args) {
        // A null bundle is replaced by a new one; a bundle that is passed in is changed in place.
        if (args == null) {
            args = new Bundle();
        }
        args.putString("extra_className", SuperiCLICKStbChannelsNumberKeyStudyModeFragment.class.getName());
        AdjustPanFragmentHostActivity.startFragment(packageContext, args);
    }

    @Override
    protected void createPanelFragment() {
        autoStudyPanel = new IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment();
        autoStudyPanel.setArguments(args);
        autoStudyPanel.setStudyManager(this);
        studyPanel = autoStudyPanel;
    }

    @Override
    public boolean onDeviceSelected(DeviceControllerObject deviceInfo) {
        ((IRStbChannelsNumberKeyAutoStudyCodeModePanelFragment) studyPanel).startNumberKeyStudy();
        return true;
    }

    /**
     * This empty main-thread subscriber means device change events are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onDeviceChanged(DeviceChangeEvent event) {
    }

    @Override
    protected void logReceivedData(BridgeMessage proBuff) {
        // All three conditions must hold; a type 15 reply without an error, for example, still
        // goes to the parent handling.
        if (proBuff.rssiValue == R.id.command_channel_number_key_study_code && proBuff.commandFlag == 15
                && ICLickRemoteHelper.isCommandError(proBuff.fullStringData, 15)) {
            DebugLog.debugPrint("SuperiCLICKStbChannelsNumberKeyStudyModeFragment", "onReceive command_type_study_code 返回错误, 重新进入学习 ");
            studyPanel.onStudyOverTime2();//重新进入学习
            return;
        }
        super.logReceivedData(proBuff);
    }
}
