/*
 * A guide screen shown for one iCLICK remote, offering a scan button and two buttons that start
 * the category chooser. onCreate rebuilds the remote from JSON passed in the arguments. The two
 * chooser buttons store that remote, and the iCLICK study mode, in shared static fields before
 * launching iCLICKChooseDaleiFragment. They also pass a copy of this fragment's arguments, tagged
 * with which button was pressed.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.userguild;

import app.device.command.DeviceControllerObject;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDaleiFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import iclick.remote.ICLickRemoteHelper;

@Deprecated
public class iCLICKDeviceAddGuildFragment extends QADKFragment implements View.OnClickListener {
    private DeviceControllerObject device;

    /**
     * A null bundle is replaced with an empty one. A title supplied by the caller is kept,
     * otherwise the default title is used. The class name is always overwritten so the host opens
     * this fragment.
     */
    public static void launchAddGuild(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", context.getString(R.string.icick_add_guild_title));
        }
        bundle.putString("extra_className", iCLICKDeviceAddGuildFragment.class.getName());
        FragmentHostActivity.launch(context, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icick_add_guild_btn:
                //扫一扫
                Bundle bundle = new Bundle();
                // The capture activity is given a no-title dialog theme and the home model id as
                // its scan source.
                bundle.putInt("Intents:extra_theme", com.jalrolor.app.smartlink.R.style.Theme_QKCustomDialog_No_Title);
                bundle.putInt("extra_scan_task_from", R.id.model_home);
                CloudCodeRemoteCaptureActivity.start(getContext(), bundle);
                break;
            case R.id.icick_choose_guild_btn:
                // The arguments are copied so that adding the "extra_from" key does not change
                // this fragment's own arguments. Bundle's copy constructor is shallow.
                Bundle chooseArgs = new Bundle(getArguments());
                // The device is null when no iCLICK JSON was passed in, and that null is stored as
                // the current remote too.
                ICLickRemoteHelper.currentRemote = device;
                iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;

                // The two chooser branches differ only in the button id recorded here, which the
                // chooser can read to tell them apart.
                chooseArgs.putInt("DaleiFragment:extra_from", R.id.icick_choose_guild_btn);
                iCLICKChooseDaleiFragment.launch(getContext(), chooseArgs);


                break;
            case R.id.icick_tv_guild_btn:
                Bundle tvGuideArgs = new Bundle(getArguments());
                ICLickRemoteHelper.currentRemote = device;
                iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
                tvGuideArgs.putInt("DaleiFragment:extra_from", R.id.icick_tv_guild_btn);
                iCLICKChooseDaleiFragment.launch(getContext(), tvGuideArgs);


                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty "EXTRA_iCLICK_JSON" leaves device null. Otherwise a new
        // DeviceControllerObject is filled from the JSON.
        String iClickJson = getArguments().getString("EXTRA_iCLICK_JSON", "");
        if (!TextUtils.isEmpty(iClickJson)) {
            device = new DeviceControllerObject();
            device.loadFromJson(iClickJson);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.icick_add_guild_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three guide buttons route through onClick.
        view.findViewById(R.id.icick_add_guild_btn).setOnClickListener(this);
        view.findViewById(R.id.icick_tv_guild_btn).setOnClickListener(this);
        view.findViewById(R.id.icick_choose_guild_btn).setOnClickListener(this);
    }


}
