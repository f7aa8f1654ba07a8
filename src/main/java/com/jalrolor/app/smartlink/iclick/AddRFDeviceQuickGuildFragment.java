/*
 * Offers the entry points for adding an RF device: two custom learning buttons, two RF panel
 * buttons and a remote-list button, each leading to its own add flow. Every click first goes
 * through handleStudyClick. While StudyController reports study mode, that method takes over the
 * learning and panel buttons and registers a fresh BrandRecord as the study device before
 * navigating. Otherwise onClick launches the chooser or panel directly. The fragment listens on
 * EventBus between onCreate and onDestroy, so onDeviceSelectEvent can turn a device picked with
 * the state hot_button or rf_new_add into a learning screen.
 */
package com.jalrolor.app.smartlink.iclick;

import app.util.DebugLog;

import app.device.command.BrandRecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDaleiFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseXiaoleiListFragment_rf;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.ThreadMode;

import iclick.remote.ICLickRemoteHelper;

import app.device.edit.ICLICKAddDeviceHelper;

import org.greenrobot.eventbus.EventBus;

import event.DeviceSelectEvent;

import org.greenrobot.eventbus.Subscribe;

import study.StudyController;

public class AddRFDeviceQuickGuildFragment extends QADKFragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and removal in onDestroy must stay paired. Without registration
        // onDeviceSelectEvent never receives events, and without removal the bus keeps referencing
        // this fragment after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_quick_rf_guild, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.rf_study_ir_bt).setOnClickListener(this);
        view.findViewById(R.id.rf_study_bt).setOnClickListener(this);
        view.findViewById(R.id.rf_bt).setOnClickListener(this);
        view.findViewById(R.id.rf315_bt).setOnClickListener(this);
        View oldRemoteBt = view.findViewById(R.id.old_remote_bt);
        View guideTipsTv = view.findViewById(R.id.guide_tips_tv);

        oldRemoteBt.setOnClickListener(this);
        //默认这两个通知都显示
        oldRemoteBt.setVisibility(View.VISIBLE);
        guideTipsTv.setVisibility(View.VISIBLE);
        // Both views start visible. Only an explicit false under the show-special-entry key hides
        // them; a bundle lacking the key leaves them shown because the default is true.
        if (getArguments() != null) {
            boolean isShowSpecialEntry = getArguments().getBoolean("AddRFDeviceQuickGuildFragment:extra_show_special_entry", true);
            oldRemoteBt.setVisibility(isShowSpecialEntry ? View.VISIBLE : View.GONE);
            guideTipsTv.setVisibility(isShowSpecialEntry ? View.VISIBLE : View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        // In study mode, handleStudyClick consumes the four learning and panel buttons.
        // old_remote_bt is never handled there, so it always falls through to the switch below.
        if (handleStudyClick(v)) {
            return;
        }
        switch (v.getId()) {
            //自定义RF学习
            case R.id.rf_study_bt:
                Bundle rfStudyBundle = new Bundle();
                // extra_from is set to rf_new_add, one of the two ids that onDeviceSelectEvent
                // accepts as event state. RFstudy is passed to the chooser as its category filter
                // parameter.
                rfStudyBundle.putInt("DaleiFragment:extra_from", R.id.rf_new_add);
                rfStudyBundle.putInt("iCLICKAddDeviceHelper:extra_studyDeviceId", R.id.studyDevice_iCLICK);
                rfStudyBundle.putInt("extra_study_type", StudyCodeModePanelFragment.STUDY_TYPE_SECOND);
                rfStudyBundle.putString("DaleiFragment:extra_category_filter_param", "RFstudy");
                iCLICKChooseDaleiFragment.launch(getActivity(), rfStudyBundle);
                break;
            //自定义RF学习
            case R.id.rf_study_ir_bt:
                Bundle rfIrStudyBundle = new Bundle();
                rfIrStudyBundle.putInt("DaleiFragment:extra_from", R.id.rf_new_add);
                rfIrStudyBundle.putInt("iCLICKAddDeviceHelper:extra_studyDeviceId", R.id.studyDevice_iCLICK);
                // Same extras as the rf_study_bt case, except the study type is STUDY_TYPE_THIRD
                // instead of STUDY_TYPE_SECOND.
                rfIrStudyBundle.putInt("extra_study_type", StudyCodeModePanelFragment.STUDY_TYPE_THIRD);
                rfIrStudyBundle.putString("DaleiFragment:extra_category_filter_param", "RFstudy");
                iCLICKChooseDaleiFragment.launch(getActivity(), rfIrStudyBundle);
                break;
            //rf类面板
            case R.id.rf_bt:
                // Builds the record the RF panel opens with. Icon and protocol type both come from
                // the value 4000, and device name and set name share one string resource.
                BrandRecord rfDevice = new BrandRecord();
                rfDevice.deviceIcon = ICLickRemoteHelper.getDeviceIconUrl(4000);
                rfDevice.deviceName = getString(R.string.iclick_addrf_device_quick_guild_text_0565);
                rfDevice.setName = getString(R.string.iclick_addrf_device_quick_guild_text_0565);
                rfDevice.protocolType = String.valueOf(4000);
                ICLICKAddDeviceHelper.goToRfPanel(getActivity(), rfDevice);
                break;
            //rf315类面板
            case R.id.rf315_bt:
                BrandRecord rf315Device = new BrandRecord();
                rf315Device.deviceIcon = ICLickRemoteHelper.getDeviceIconUrl(4000);
                rf315Device.deviceName = getString(R.string.iclick_addrf_device_quick_guild_text_0565);
                rf315Device.setName = getString(R.string.iclick_addrf_device_quick_guild_text_0565);
                rf315Device.protocolType = String.valueOf(4000);
                // Unlike goToRfPanel, this call takes a third argument, which is passed as null
                // here.
                ICLICKAddDeviceHelper.goToRf315Panel(getActivity(), rf315Device, null);
                break;
            //遥控器类匹配
            case R.id.old_remote_bt:
                iCLICKChooseXiaoleiListFragment_rf.launchRfList(getActivity(), null);
                break;
        }
    }

    /**
     * Returns true only when study mode is on and the view is one of the four handled buttons,
     * which tells onClick to stop. For any other view, or outside study mode, it returns false
     * without side effects.
     */
    protected boolean handleStudyClick(View v) {
        boolean processed = false;
        if (StudyController.getInstance().isStudyMode()) {
            switch (v.getId()) {
                //自定义RF学习
                case R.id.rf_study_bt:
                    processed = true;
                    BrandRecord customRfStudyDevice = new BrandRecord();
                    // The empty record is registered with StudyController and then passed to
                    // goToStudyCode as that same instance, so the controller and the learning
                    // screen share one object.
                    StudyController.getInstance().setStudyDevice(customRfStudyDevice);
                    ICLICKAddDeviceHelper.goToStudyCode(getActivity(), R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_SECOND, false, customRfStudyDevice);
                    break;
                // RF IR 学习
                case R.id.rf_study_ir_bt:
                    processed = true;
                    BrandRecord rfIrStudyDevice = new BrandRecord();
                    StudyController.getInstance().setStudyDevice(rfIrStudyDevice);
                    ICLICKAddDeviceHelper.goToStudyCode(getActivity(), R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_THIRD, false, rfIrStudyDevice);
                    break;
                case R.id.rf_bt:
                    processed = true;
                    BrandRecord rfStudyDevice = new BrandRecord();
                    rfStudyDevice.deviceIcon = ICLickRemoteHelper.getDeviceIconUrl(4000);
                    rfStudyDevice.deviceName = getString(R.string.iclick_addrf_device_quick_guild_text_0565);
                    rfStudyDevice.setName = getString(R.string.iclick_addrf_device_quick_guild_text_0565);
                    rfStudyDevice.protocolType = String.valueOf(4000);
                    // Unlike the normal rf_bt path in onClick, this path also sets the record as
                    // the study device before the panel opens.
                    StudyController.getInstance().setStudyDevice(rfStudyDevice);
                    ICLICKAddDeviceHelper.goToRfPanel(getActivity(), rfStudyDevice);
                    break;
                case R.id.rf315_bt:
                    processed = true;
                    BrandRecord rf315StudyDevice = new BrandRecord();
                    rf315StudyDevice.deviceIcon = ICLickRemoteHelper.getDeviceIconUrl(4000);
                    rf315StudyDevice.deviceName = getString(R.string.iclick_addrf_device_quick_guild_text_0565);
                    rf315StudyDevice.setName = getString(R.string.iclick_addrf_device_quick_guild_text_0565);
                    rf315StudyDevice.protocolType = String.valueOf(4000);
                    StudyController.getInstance().setStudyDevice(rf315StudyDevice);
                    ICLICKAddDeviceHelper.goToRf315Panel(getActivity(), rf315StudyDevice, null);
                    break;
            }
        }
        return processed;
    }

    /**
     * Delivered on the main thread. Events with any state other than the two listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSelectEvent(DeviceSelectEvent event) {
        switch (event.state) {
            case R.id.hot_button:
            case R.id.rf_new_add:
                DebugLog.debug("AddRFDeviceQuickGuildFragment", "onDeviceSelectEvent " + event.device.getDisplayName());
                // event.device must be a BrandRecord because it is cast without a check; a device
                // of another type throws ClassCastException here. The learning screen opens with
                // STUDY_TYPE_FIRST whichever of the two states arrived.
                ICLICKAddDeviceHelper.goToStudyCode(getActivity(), R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_FIRST, false, (BrandRecord) event.device);
                break;
        }
    }
}
