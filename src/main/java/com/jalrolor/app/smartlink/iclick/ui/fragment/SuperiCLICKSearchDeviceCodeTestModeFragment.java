package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.command.StudyCodeCodec;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;

/**
 * 用来查码的
 *
 */
public class SuperiCLICKSearchDeviceCodeTestModeFragment extends SuperiCLICKCloudCodeTestModeFragment {

    @Override
    protected void createPanelFragment() {
        // Protocol type 1 selects the air conditioner confirm panel, as in the match flow.
        if (StudyCodeCodec.getProtocolType(remoteParams) == 1) {
            //这应该是一个空调遥控
            studyPanel = new DeviceKeyWithStudyEditModePanelFragment.ACDeviceConfirmCodePanelFragment();
        } else {
            //应该是个普通的红外设备
            studyPanel = new SearchDeviceCodeModePanelFragment();
        }

        studyPanel.setArguments(args);
        studyPanel.setStudyManager(this);
    }

}
