/*
 * Runs IR auto-study on an IRAutoStudyCodeModePanelFragment and, once a device is picked, swaps in
 * a DeviceKeyWithStudyEditModePanelFragment in the same container. The inherited panelFragment
 * field names the panel that receives study callbacks. onDeviceSelected points it at the new key
 * panel, and the back-stack listener points it back to irStudyPanel once the child back stack is
 * empty. The test-code button re-attaches the current panel and clears the IR panel's enter mode
 * shortly after. Timeouts do nothing while the IR panel is current.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import study.StudyController;

import app.device.command.DeviceControllerObject;

import dialog.DialogHelper;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.IRAutoStudyCodeModePanelFragment;

public class PelriRoAutoStudyCodeModeFragment extends PelriRoStudyCodeModeFragment implements StudyController {
    private FrameLayout panelContainer;
    /**
     * Kept apart from panelFragment so it can be reattached as study manager target after the key
     * panel pops.
     */
    private IRAutoStudyCodeModePanelFragment irStudyPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_super_repeater_auto_study_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        panelContainer = (FrameLayout) view.findViewById(R.id.super_repeater_panel_container);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.btn_test_code).setOnClickListener(this);
        // Back from the device key panel returns to the IR panel, which drives the studies again.
        getChildFragmentManager().addOnBackStackChangedListener(() -> {
            if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                irStudyPanel.setStudyManager(this);
                panelFragment = irStudyPanel;
            }
        });
    }

    @Override
    protected void createPanelFragment() {
        irStudyPanel = new IRAutoStudyCodeModePanelFragment();
        irStudyPanel.setArguments(getArguments());
        irStudyPanel.setStudyManager(this);
        panelFragment = irStudyPanel;
    }

    /**
     * The key panel gets a copy of this fragment's arguments in which Intents:extra_json_query
     * holds the chosen device's JSON. That is the same key the base fragment reads in onCreate to
     * find its device.
     */
    @Override
    public boolean onDeviceSelected(DeviceControllerObject deviceControllerObject) {
        // The old IR panel is detached from this manager so it stops driving studies while the
        // device key panel shows.
        irStudyPanel.setStudyManager(null);
        //选择了要学习的设备,那么,使用新的面板显示
        Bundle bundle = new Bundle(getArguments());
        bundle.putString("Intents:extra_json_query", deviceControllerObject.json);
        getActivity().setTitle(R.string.title_device_key_panel_fragment);
        DeviceKeyWithStudyEditModePanelFragment panelFragment = new DeviceKeyWithStudyEditModePanelFragment();
        panelFragment.setArguments(bundle);
        panelFragment.setStudyManager(this);

        // Added to the back stack so back returns to the IR panel; panelFragment is repointed so
        // study callbacks reach the new panel, and the back-stack listener points them back.
        getChildFragmentManager().beginTransaction().replace(R.id.super_repeater_panel_container, panelFragment).addToBackStack("PelriRo:DeviceKeyEditPanelFragment").commit();
        this.panelFragment = panelFragment;
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_test_code) {
            if (currentDevice == null) {
                DialogHelper.show(getContext(), getString(R.string.message_no_super_learning));
                return;
            }
            // The container's views are removed before the transaction re-attaches the current
            // panel.
            panelContainer.removeAllViews();
            getChildFragmentManager().beginTransaction().replace(R.id.super_repeater_panel_container, panelFragment).commit();
            // commit runs asynchronously, so clearing the IR panel's enter mode is deferred by 200
            // ms. It targets irStudyPanel even while the key panel is current.
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    irStudyPanel.onEnterModeCleared();
                }
            }, 200L);
        } else if (id == R.id.back) {
            // Back finishes the whole activity, not just the key panel.
            getActivity().finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onTimeout(long expectedEndTimeMillis) {
        // Superclass timeout handling applies only while the key panel is current.
        if (panelFragment == irStudyPanel) {
            //空操作
            return;
        }
        super.onTimeout(expectedEndTimeMillis);
    }

}
