/*
 * Runs the device-screen key editing step. It picks a screen edit panel from the protocol type of
 * remoteParams and places it in its container at init, without adding it to the back stack. This
 * step has no options menu.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceScreenKeyEditPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceScreenKeyEditPanelFragment_forRF485;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceScreenKeyEditPanelFragment_forZuhe;

import app.command.StudyCodeCodec;

public class SuperiCLICKDeviceScreenEditFragment extends SuperiCLICKEditStudyCodeModeFragment {
    @Override
    protected void createPanelFragment() {
        // Protocol 21 and protocol 4012 each get a dedicated panel, and every other value uses the
        // default screen panel.
        int deviceType = StudyCodeCodec.getProtocolType(remoteParams);
        if (deviceType == 21) {
            panelFragment = new DeviceScreenKeyEditPanelFragment_forZuhe();
        } else if (deviceType == 4012) {
            panelFragment = new DeviceScreenKeyEditPanelFragment_forRF485();
        } else {
            panelFragment = new DeviceScreenKeyEditPanelFragment();
        }
        panelFragment.setArguments(args);
        panelFragment.setStudyManager(this);

        studyPanel = panelFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the options menu off for this step.
        setHasOptionsMenu(false);
    }

    @Override
    protected void onInitViews(View rootView) {
        // The panel is placed on init and is never added to the back stack. This assumes
        // createPanelFragment has already run, because studyPanel must be set here.
        getChildFragmentManager().beginTransaction().replace(R.id.studyCodeModePanelFragment_container, studyPanel).commit();
    }
}
