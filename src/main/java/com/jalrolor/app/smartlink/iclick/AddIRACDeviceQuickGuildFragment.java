/*
 * Guides the user through adding an air-conditioner infrared device. The layout is shared with the
 * general IR guide, but here the AC section is always shown. Match-code and test-code each build
 * the category JSON from StudyJsonFactory.create(1), save it when StudyController is enabled, and
 * open the next screen. The fragment stays registered on EventBus from onCreate to onDestroy, so
 * that a DeviceSelectEvent tagged with the study-code state opens study-code mode for the selected
 * record.
 */
package com.jalrolor.app.smartlink.iclick;

import app.device.command.BrandRecord;
import app.util.DebugLog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseXiaoleiListFragment_AC;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKMatchCodeModeFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import app.command.DeviceAddRouter;

import study.StudyJsonFactory;

import study.StudyController;

import app.device.edit.ICLICKAddDeviceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event.DeviceSelectEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AddIRACDeviceQuickGuildFragment extends QADKFragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must match the unregister in onDestroy; while registered, onDeviceSelectEvent receives
        // events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_ir_device_quick_guild_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The test-code and study-code buttons get this listener too, but onClick has no case for
        // their ids, so clicking them does nothing here.
        view.findViewById(R.id.button_test_code).setOnClickListener(this);
        view.findViewById(R.id.button_study_code).setOnClickListener(this);
        view.findViewById(R.id.button_ac_match_code).setOnClickListener(this);
        view.findViewById(R.id.button_ac_test_code).setOnClickListener(this);
        View firstView = view.findViewById(R.id.scene_not_ac);
        View secondView = view.findViewById(R.id.scene_ac);
        // The AC section is forced visible and the non-AC section hidden, whatever arguments were
        // passed.
        secondView.setVisibility(View.VISIBLE);
        firstView.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ac_match_code: {
                // A null JSON result skips the whole branch, so nothing is saved or launched.
                JSONObject installedDaleiJsonObject = StudyJsonFactory.create(1);
                if (installedDaleiJsonObject != null) {
                    // A failed save only prints its stack trace; the match-code screen still
                    // opens.
                    if (StudyController.getInstance().isEnabled()) {
                        try {
                            StudyController.getInstance().save(installedDaleiJsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Bundle args = new Bundle();
                        BrandRecord setup = new BrandRecord();
                        // If reading the record throws JSONException, the catch below runs and no
                        // screen opens.
                        setup.readFromJson(installedDaleiJsonObject);
                        setup.json = installedDaleiJsonObject.toString();
                        args.putString("Intents:extra_title", getString(R.string.iclick_addir_device_quick_guild_title_05a1));
                        args.putInt("extra_AddSmartDeviceControllerObject_type", 1);
                        args.putInt("extra_study_type", StudyCodeModePanelFragment.STUDY_TYPE_FIRST);
                        args.putString("extra_className", SuperiCLICKMatchCodeModeFragment.class.getName());
                        DeviceAddRouter.launchHostActivity(getActivity(), setup, args);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.button_ac_test_code: {
                // When study mode is enabled and bound, its selected record goes straight to the
                // code test, and the category chooser below is skipped.
                if (StudyController.getInstance().isEnabled() && StudyController.getInstance().isBound()) {
                    ICLICKAddDeviceHelper.goToTestCode(getActivity(), R.id.studyDevice_iCLICK, StudyController.getInstance().selectedRecord);
                    return;
                }
                JSONObject dalei = StudyJsonFactory.create(1);
                if (null != dalei) {
                    if (StudyController.getInstance().isEnabled()) {
                        try {
                            StudyController.getInstance().save(dalei);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Bundle args = new Bundle();
                    args.putString("Intents:extra_title", getString(R.string.yzk_cloud_code_remote_touch_image_view_title_05df));
                    // The chooser receives the category as a JSON string. The value passed as
                    // DaleiFragment:extra_from is the general test-code button id, not the AC one.
                    args.putString("iCLICKAddDeviceHelper:extra_dalei_json", dalei.toString());
                    args.putInt("extra_AddSmartDeviceControllerObject_type", 1);
                    args.putInt("DaleiFragment:extra_from", R.id.button_test_code);
                    args.putString("extra_className", iCLICKChooseXiaoleiListFragment_AC.class.getName());
                    FragmentHostActivity.start(getActivity(), args);
                }


                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSelectEvent(DeviceSelectEvent event) {
        // Only events tagged with the study-code state are handled. The device is cast to
        // BrandRecord, so the poster must send that type for this state.
        if (event.state == R.id.model_ir_study_code) {
            DebugLog.debugPrint("AddIRACDeviceQuickGuildFragment", "onDeviceSelectEvent " + event.device.getAliasOrName());
            ICLICKAddDeviceHelper.goToStudyCode(getActivity(), R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_FIRST, false, (BrandRecord) event.device);
        }
    }
}
