/*
 * A guide screen opened inside FragmentHostActivity that sends the user to the iCLICK remote and
 * PelriRo flows. onCreate reads and then clears a first-open preference flag. onViewCreated uses
 * that flag to choose between three intro buttons and two hint items. The hint items are shown
 * only when iCLICK home remotes or sub-devices exist. deviceChangeEvent keeps those hints current
 * as devices are added or updated, and onClick sends each button to its target screen. onCreate
 * must run before onViewCreated, which the fragment lifecycle guarantees, so that firstOpen is set
 * when the view is built.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.userguild;

import app.util.DebugLog;
import app.util.PreferenceHelper;

import app.device.command.DeviceControllerObject;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteManageFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoDetailFragment_v2;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoManageFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeDevicesCheckFragment;
import com.jalrolor.app.smartlink.ui.fragment.SupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkHomePageActivity;
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;

import app.command.ControllerManager;
import app.command.StudyCodeCodec;

import event.DeviceChangeEvent;

import app.pelriro.PelriRoHelper;

import iclick.remote.ICLickRemoteHelper;

import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class UserGuildEntryFragment extends HomeDevicesCheckFragment implements View.OnClickListener {
    View pelriRoHintView;
    View iclickHintView;
    private boolean firstOpen = false;

    /**
     * The caller's bundle is merged last, so any key it carries replaces the defaults. For
     * example, passing "Intents:extra_title" replaces the string-resource title, and passing
     * "extra_className" would even change which fragment is hosted.
     */
    public static void launchEntry(Context context, Bundle bundle) {
        Bundle args = new Bundle();
        args.putString("extra_className", UserGuildEntryFragment.class.getName());
        args.putString("Intents:extra_title", context.getString(R.string.guild_entry_fragment_title));
        if (bundle != null) {
            args.putAll(bundle);
        }
        FragmentHostActivity.launch(context, args);
    }

    /**
     * EventBus delivers this on the main thread, which is why it can change view visibility
     * directly. The hint views it touches are the ones found in onViewCreated.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        // Four repeater event ids share one branch and three iCLICK ids share the other. Any other
        // id is ignored.
        switch (event.eventId) {
            case R.id.model_update_super_repeater:
            case R.id.model_add_super_repeater:
            case R.id.model_update_super_repeater11:
            case R.id.model_update_super_repeater12:
                if (event.data instanceof DeviceControllerObject) {
                    DeviceControllerObject device = (DeviceControllerObject) event.data;
                    if (PelriRoHelper.isPelriRo(device)) {
                        DebugLog.debugPrint("UserGuildEntryFragment", "deviceChangeEvent " + device.getDisplayName());
                        // Visibility depends on whether the whole sub-device list is non-empty,
                        // not only on the device in the event.
                        if (ControllerManager.getInstance().getSubDeviceList().size() > 0) {
                            pelriRoHintView.setVisibility(View.VISIBLE);
                        } else {
                            pelriRoHintView.setVisibility(View.GONE);
                        }
                        // Only an add event, not an update, opens the detail page for the new
                        // device. Its JSON is passed under both the repeater key and the query
                        // key.
                        if (event.eventId == R.id.model_add_super_repeater) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Intents:extra_title", device.getDisplayName());
                            bundle.putString("extra_super_repeater_json_string", device.json);
                            bundle.putString("Intents:extra_json_query", device.json);
                            bundle.putString("extra_className", PelriRoDetailFragment_v2.class.getName());
                            FragmentHostActivity.launch(getActivity(), bundle);
                        }
                    }
                }
                break;
            case R.id.model_add_iclick_remote:
            case R.id.model_update_iclick_remote:
            case R.id.model_update_iclick_remote11:
                if (event.data instanceof DeviceControllerObject) {
                    DeviceControllerObject device = (DeviceControllerObject) event.data;
                    // iCLICK events change the hint only for devices that
                    // StudyCodeCodec.isSpecialModeSix accepts.
                    if (StudyCodeCodec.isSpecialModeSix(device)) {
                        DebugLog.debugPrint("UserGuildEntryFragment", "deviceChangeEvent iCLICK " + device.getDisplayName());
                        if (ICLickRemoteHelper.getHomeRemotes().size() > 0) {
                            iclickHintView.setVisibility(View.VISIBLE);
                        } else {
                            iclickHintView.setVisibility(View.GONE);
                        }
                    }
                }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_help_btn:
                // Inside YzkHomePageActivity the main view is rebuilt in place. In any other host
                // a home page is launched and this fragment's host is dismissed, so the guide does
                // not stay behind it.
                if (getActivity() instanceof YzkHomePageActivity) {
                    ((YzkHomePageActivity) getActivity()).initMainView();
                } else {
                    AbstractHomePageActivity.launch(getActivity(), "");
                    BaseDialogFragment.dismissHostFragment(UserGuildEntryFragment.this);
                }
                break;
            case R.id.help_device_btn:
                // The device chooser gets an empty argument bundle.
                Bundle args = new Bundle();
                SupportedSmartDeviceControllerChooseFragment.launch(getContext(), args);
                break;
            case R.id.help_iclick_remote_control_btn:
                iCLICKRemoteAddGuildFragment.launchAddDevice(getContext(), null);
                break;
            case R.id.help_super_repeater_open_btn:
                PelriRoHelper.openCategoryPage(getActivity(), null);
                break;
            case R.id.help_super_repeater_btn: {
                // The slide-in and slide-out animation options are packed under
                // "extra_transition_bundle" for the launched screen to use.
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.slide_in_right_pop_cus, R.anim.slide_out_left_pop_cus);
                Bundle transitionArgs = new Bundle();
                transitionArgs.putBundle("extra_transition_bundle", compat.toBundle());
                PelriRoManageFragment.launch(getActivity(), transitionArgs, 0);
                break;
            }
            case R.id.help_iclick_remote_btn:
                iCLICKDeviceAddGuildFragment.launchAddGuild(getActivity(), new Bundle());
                break;
            // Before the manage screen opens, the shared static study-device id is set to the
            // iCLICK value, so any screen that reads that field afterwards sees it.
            case R.id.help_manage_iclick_remote_btn: {
                /**
                 * 新增或者学习iCLICk遥控器
                 */
                iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;

                ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.slide_in_right_pop_cus, R.anim.slide_out_left_pop_cus);
                Bundle transitionArgs = new Bundle();
                transitionArgs.putBundle("extra_transition_bundle", compat.toBundle());
                iCLICKRemoteManageFragment.launch(getActivity(), transitionArgs);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading with a default of true makes the very first read return true. The flag is then
        // written back as false with a synchronous commit. After that, every later creation,
        // including one after a configuration change, reads false.
        firstOpen = PreferenceHelper.getInstance().firstLaunchPrefs.getBoolean("key_first_open", true);
        if (firstOpen) {
            PreferenceHelper.getInstance().firstLaunchPrefs.edit().putBoolean("key_first_open", false).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached to the container here because the fragment manager attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.guild_entry_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Only delegates to the base class, and no extra cleanup is done here.
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The device, help and study-code buttons start hidden. They become visible only on first
        // open, further down.
        View helpDeviceBtn = view.findViewById(R.id.help_device_btn);
        helpDeviceBtn.setOnClickListener(this);
        View helpHelpBtn = view.findViewById(R.id.help_help_btn);
        helpHelpBtn.setOnClickListener(this);
        View helpStudycodeBtn = view.findViewById(R.id.help_studycode_btn);
        helpDeviceBtn.setVisibility(View.GONE);
        helpHelpBtn.setVisibility(View.GONE);
        helpStudycodeBtn.setVisibility(View.GONE);

        view.findViewById(R.id.help_iclick_remote_control_btn).setOnClickListener(this);
        view.findViewById(R.id.help_super_repeater_open_btn).setOnClickListener(this);

        view.findViewById(R.id.help_manage_iclick_remote_btn).setOnClickListener(this);
        view.findViewById(R.id.help_iclick_remote_btn).setOnClickListener(this);

        // The iCLICK manage item is shown only when at least one home remote exists.
        iclickHintView = view.findViewById(R.id.help_manage_iclick_remote_item);
        if (ICLickRemoteHelper.getHomeRemotes().size() > 0) {
            iclickHintView.setVisibility(View.VISIBLE);
        } else {
            iclickHintView.setVisibility(View.GONE);
        }
        view.findViewById(R.id.help_super_repeater_btn).setOnClickListener(this);

        // The repeater item is shown only when the controller has at least one sub-device.
        pelriRoHintView = view.findViewById(R.id.help_super_repeater_item);
        if (ControllerManager.getInstance().getSubDeviceList().size() > 0) {
            pelriRoHintView.setVisibility(View.VISIBLE);
        } else {
            pelriRoHintView.setVisibility(View.GONE);
        }


        // On first open this block overrides the count-based choices above. It shows the three
        // intro buttons and hides both hint items, so it has to stay after them.
        if (firstOpen) {
            helpStudycodeBtn.setVisibility(View.VISIBLE);
            helpHelpBtn.setVisibility(View.VISIBLE);
            helpDeviceBtn.setVisibility(View.VISIBLE);
            pelriRoHintView.setVisibility(View.GONE);
            iclickHintView.setVisibility(View.GONE);
        }
    }
}
