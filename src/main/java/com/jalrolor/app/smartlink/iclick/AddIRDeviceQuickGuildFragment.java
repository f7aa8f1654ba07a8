/*
 * Guides the user through adding an infrared device by test-code, study-code or, for air
 * conditioners, match-code. The extra_ir_device_type argument decides whether the AC or the non-AC
 * section of the shared layout is shown. The AC buttons build the category JSON from
 * StudyJsonFactory.create(1) and open either the match-code screen or the AC sub-category list.
 * The other two buttons open the category chooser with a filter and an origin id. Between onCreate
 * and onDestroy the fragment listens on EventBus: a study-code selection event opens study-code
 * mode for the chosen record.
 */
package com.jalrolor.app.smartlink.iclick;

import app.device.command.BrandRecord;
import app.util.DebugLog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDaleiFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseXiaoleiListFragment_AC;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKMatchCodeModeFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import app.command.DeviceAddRouter;

import study.StudyJsonFactory;

import app.device.edit.ICLICKAddDeviceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event.DeviceSelectEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AddIRDeviceQuickGuildFragment extends QADKFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; events posted after destruction do not reach
        // this fragment.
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
        view.findViewById(R.id.button_test_code).setOnClickListener(this);
        view.findViewById(R.id.button_study_code).setOnClickListener(this);
        view.findViewById(R.id.button_ac_match_code).setOnClickListener(this);
        view.findViewById(R.id.button_ac_test_code).setOnClickListener(this);
        View firstView = view.findViewById(R.id.scene_not_ac);
        View secondView = view.findViewById(R.id.scene_ac);
        // A missing value defaults to -2. The parent menu passes 1 for AC and -2 otherwise.
        int deviceType = getArguments().getInt("extra_ir_device_type", -2);
        // Any value other than -2 or 1 leaves both sections as the layout declares them.
        if (deviceType == -2) {
            secondView.setVisibility(View.GONE);
            firstView.setVisibility(View.VISIBLE);
        } else if (deviceType == 1) {
            secondView.setVisibility(View.VISIBLE);
            firstView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ac_match_code: {
                // Unlike the AC-only guide, this branch does not save the category through
                // StudyController before launching.
                JSONObject installedDaleiJsonObject = StudyJsonFactory.create(1);
                if (installedDaleiJsonObject != null) {
                    try {
                        Bundle args = new Bundle();
                        BrandRecord setup = new BrandRecord();
                        // A JSONException while reading the record is caught below, and nothing is
                        // launched.
                        setup.readFromJson(installedDaleiJsonObject);
                        setup.json = installedDaleiJsonObject.toString();
                        args.putString("Intents:extra_title", getString(R.string.iclick_addir_device_quick_guild_title_05a1));
                        args.putInt("Intents:extra_theme", R.style.iCLICK);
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

                // A null category JSON means the sub-category list is not opened.
                JSONObject installedDaleiJsonObject = StudyJsonFactory.create(1);
                if (installedDaleiJsonObject != null) {
                    Bundle args = new Bundle();
                    args.putString("Intents:extra_title", getString(R.string.yzk_cloud_code_remote_touch_image_view_title_05df));
                    args.putString("iCLICKAddDeviceHelper:extra_dalei_json", installedDaleiJsonObject.toString());
                    args.putInt("Intents:extra_theme", R.style.iCLICK);
                    args.putInt("extra_AddSmartDeviceControllerObject_type", 1);
                    args.putInt("DaleiFragment:extra_from", R.id.button_test_code);
                    args.putString("extra_className", iCLICKChooseXiaoleiListFragment_AC.class.getName());
                    FragmentHostActivity.start(getActivity(), args);
                }
                break;
            }
            // Opens the category chooser filtered for testing, with the test-code button id as its
            // origin.
            case R.id.button_test_code: {
                Bundle args = new Bundle();
                args.putInt("Intents:extra_theme", R.style.iCLICK);
                args.putInt("DaleiFragment:extra_from", R.id.button_test_code);
                args.putInt("iCLICKAddDeviceHelper:extra_studyDeviceId", R.id.studyDevice_iCLICK);
                args.putString("DaleiFragment:extra_category_filter_param", "IRtest");
                iCLICKChooseDaleiFragment.launch(getActivity(), args);
                break;
            }
            case R.id.button_study_code: {
                Bundle args = new Bundle();
                args.putInt("Intents:extra_theme", R.style.iCLICK);
                // The origin id is the same state that onDeviceSelectEvent filters on below.
                args.putInt("DaleiFragment:extra_from", R.id.model_ir_study_code);
                args.putInt("iCLICKAddDeviceHelper:extra_studyDeviceId", R.id.studyDevice_iCLICK);
                args.putInt("extra_study_type", StudyCodeModePanelFragment.STUDY_TYPE_FIRST);
                // This differs from the test branch only in filter text, origin id and the added
                // study type.
                args.putString("DaleiFragment:extra_category_filter_param", "IRstudy");
                iCLICKChooseDaleiFragment.launch(getActivity(), args);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSelectEvent(DeviceSelectEvent event) {
        // Events with any other state are ignored. The device is cast to BrandRecord before study
        // mode opens, with false as the fourth argument.
        if (event.state == R.id.model_ir_study_code) {
            DebugLog.debugPrint("AddIRDeviceQuickGuildFragment", "onDeviceSelectEvent " + event.device.getAliasOrName());
            ICLICKAddDeviceHelper.goToStudyCode(getActivity(), R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_FIRST, false, (BrandRecord) event.device);
        }
    }

}
