/*
 * Shows three ways to add a remote (infrared, BLE and RF) and routes each button to its setup
 * flow. Infrared starts code study with a fresh BrandRecord that is also stored in
 * StudyController. BLE requires the current iCLICK remote to be a non-classic device and may pass
 * a BLE code along. RF opens an RF quick guide inside a generic fragment host.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import com.jalrolor.app.smartlink.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.toast.SmartLinkApplication;
import app.device.command.BrandRecord;
import app.device.edit.ICLICKAddDeviceHelper;
import iclick.remote.ICLickRemoteHelper;
import study.StudyController;

import com.jalrolor.app.smartlink.iclick.AddBLEDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.AddRFDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

/**
 * 添加设备分类列表
 *  btn_infrared_remote_add
 *  btn_ble_remote_add
 *  btn_rf_remote_add
 */
public class AppStudyRemoteNavigationFragment extends QADKFragment implements View.OnClickListener {
    public AppStudyRemoteNavigationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; the click listeners are set in
        // onViewCreated.
        View view = inflater.inflate(R.layout.themefavor_study_remote_navigation, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_infrared_remote_add).setOnClickListener(this);
        view.findViewById(R.id.btn_ble_remote_add).setOnClickListener(this);
        view.findViewById(R.id.btn_rf_remote_add).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_infrared_remote_add: {
                // The same new record goes to StudyController and to goToStudyCode, so both work
                // on one object during first-time study.
                BrandRecord brandRecord = new BrandRecord();
                StudyController.getInstance().setRecord(brandRecord);
                ICLICKAddDeviceHelper.goToStudyCode(getActivity(), R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_FIRST, false, brandRecord);
                break;
            }
            case R.id.btn_ble_remote_add: {
                // BLE adding is allowed only when the current remote is non-classic. Otherwise the
                // current remote is cleared and a message shown, which makes the home page's
                // selectHomeDevice ask for a remote again.
                if (ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Intents:extra_title", getString(R.string.iclick_remoteai_match_result_title_01fd));
                    // The code key is set only when StudyController has a BLE code. A code that is
                    // empty or shorter than six characters, such as a four-character one, is
                    // replaced by the fixed default.
                    if (StudyController.getInstance().hasBleCode()) {
                        if (TextUtils.isEmpty(StudyController.getInstance().bleCode) || StudyController.getInstance().bleCode.length() < 6) {
                            bundle.putString("AddBLEDeviceQuickGuildFragment:EXTRA:BLE_CODE_ID", "000000");
                        } else {
                            bundle.putString("AddBLEDeviceQuickGuildFragment:EXTRA:BLE_CODE_ID", StudyController.getInstance().bleCode);
                        }
                    }
                    // FragmentHostActivity is told which fragment to show by class name.
                    bundle.putString("extra_className", AddBLEDeviceQuickGuildFragment.class.getName());
                    FragmentHostActivity.start(getActivity(), bundle);
                } else {
                    ICLickRemoteHelper.currentRemote = null;
                    SmartLinkApplication.current().showToast(getActivity(), getString(R.string.iclick_copy_device_to_remote_message_081b));
                }
                break;
            }
            case R.id.btn_rf_remote_add: {
                Bundle bundle = new Bundle();
                bundle.putString("Intents:extra_title", getString(R.string.iclick_app_study_remote_navigation_title_0209));
                // The RF guide's special entry is turned off for this route.
                bundle.putBoolean("AddRFDeviceQuickGuildFragment:extra_show_special_entry", false);
                bundle.putString("extra_className", AddRFDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.start(getActivity(), bundle);
                break;
            }
        }
    }
}
