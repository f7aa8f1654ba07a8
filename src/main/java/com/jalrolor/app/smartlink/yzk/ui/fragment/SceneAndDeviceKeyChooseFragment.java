/*
 * Lets the user pick either a scene or a device key, with one tab per choice, each backed by a
 * child fragment that gets a copy of this fragment's arguments. The choose parameters are read
 * from the arguments on create. An EventBus subscription, held from onCreate to onDestroy,
 * finishes the activity when a key is chosen or unselected while chooseMode is 1. The first tab,
 * added as selected, shows the scene chooser and hides the device chooser.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.device.command.QueryParams;
import app.util.DebugLog;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.SceneChooseFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.google.android.material.tabs.TabLayout;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择情景模式和设备按键
 */
public class SceneAndDeviceKeyChooseFragment extends QADKFragment {

    /**
     * Parsed from the extra_choose_params argument, with an empty string when it is missing;
     * onKeyGet reads its chooseMode.
     */
    private QueryParams chooseParams;

    /**
     * A null args is replaced by a new Bundle. The caller's title is kept if present, and the
     * class name tells the host activity which fragment to create.
     */
    public static void launch(Context context, Bundle args) {
        if (null == args) {
            args = new Bundle();
        }
        if (!args.containsKey("Intents:extra_title")) {
            args.putString("Intents:extra_title", context.getString(R.string.msg_choose_device_keys));
        }
        args.putString("extra_className", SceneAndDeviceKeyChooseFragment.class.getName());
        FragmentHostActivity.startFragment(context, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chooseParams = QueryParams.fromJson(getArguments().getString("extra_choose_params", ""));
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_device_and_scene_choose, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so finishing the activity here happens on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent e) {
        int id = e.eventId;
        //单选模式下场景和设备按键都结束页面
        if (id == R.id.scene_key_choose || id == R.id.scene_key_unselected) {
            // Mode 1 is the single-choice case named in the log line; in other modes the page
            // stays open after a choice.
            if (chooseParams.chooseMode == 1) {
                DebugLog.debugPrint("SceneAndDeviceKeyChooseFragment", "onKeyGet CHOOSE_MODE_SINGLE finish self");
                getActivity().finish();
            }
        }
    }

    /**
     * The child fragments are kept in fields, so a later onViewCreated reuses them instead of
     * creating new ones.
     */
    private SceneChooseFragment sceneChooser;
    private iCLICKDeviceChooseFragment deviceChooser;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (deviceChooser == null) {
             deviceChooser = new iCLICKDeviceChooseFragment();
            // Each child gets its own copy of the arguments, so changes made by one child are not
            // seen by the other or by this fragment.
            Bundle args = new Bundle(getArguments());
             deviceChooser.setArguments(args);
        }
        if(sceneChooser == null) {
            sceneChooser = new SceneChooseFragment();
            Bundle args = new Bundle(getArguments());
            sceneChooser.setArguments(args);
        }

        // Both children sit in the same container; the tab listener then shows one and hides the
        // other.
        getChildFragmentManager().beginTransaction().replace(R.id.container, deviceChooser).add(R.id.container, sceneChooser).commit();
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab);
        // The listener is added before the tabs, so adding the first tab as selected already calls
        // onTabSelected with position 0.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //选中Tab
                int pos = tab.getPosition();
                // Position 0 is the scene tab and position 1 the device-key tab, matching the
                // order in which the tabs are added below.
                if (pos == 0) {
                    getChildFragmentManager().beginTransaction().show(sceneChooser).hide(deviceChooser).commit();
                } else if (pos == 1) {
                    getChildFragmentManager().beginTransaction().show(deviceChooser).hide(sceneChooser).commit();

                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(R.string.tab_title_choose_scene);
        // Adding this tab as selected sets up the start state: the scene chooser is shown and the
        // device chooser is hidden.
        tabLayout.addTab(tab, true);

        tab = tabLayout.newTab();
        tab.setText(R.string.tab_title_choose_screen_key);
        tabLayout.addTab(tab, false);


    }

}
