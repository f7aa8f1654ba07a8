/*
 * Shows the add-device menu: each button opens a guide screen, a choice dialog or the camera
 * scanner for one kind of device link. Each click is stored in pendingActionId and dispatched by
 * handlePendingAction. First, for most buttons, ensureDeviceSelected makes sure ICLickRemoteHelper
 * has a current remote. If the user must pick from several remotes, the click is parked and
 * replayed from onDeviceChosen once a remote is set. Most screens open through
 * FragmentHostActivity, which is given a Bundle naming the fragment class, title and sometimes a
 * theme. The toolbar help item opens one of two help pages in the in-app browser.
 */
package com.jalrolor.app.smartlink.iclick;

import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;
import app.device.edit.ICLICKAddDeviceHelper;
import app.permission.LanguageManager;
import app.permission.PermissionHelper;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import androidx.activity.result.ActivityResultCallback;

import com.jalrolor.app.smartlink.cc.Add2_4GCCDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.FromModelLibFindCommonDeviceBrandListFragment;
import com.jalrolor.app.smartlink.ui.fragment.SupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import iclick.remote.ICLickRemoteHelper;

import dialog.AlertDialogBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Deprecated
public class AddDeviceQuickGuildFragment extends QADKFragment implements View.OnClickListener {

    /**
     * Created in onCreate, so it exists before any click can reach openCameraScanner.
     */
    private PermissionHelper permissionHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);

        // Without this flag the framework would not call onCreateOptionsMenu, and the help icon
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_device_quick_guild_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The string resource id is reused as the menu item id, and onOptionsItemSelected matches
        // on that same value.
        MenuItem menuItem = menu.add(0, R.string.menu_help, 0, R.string.menu_help);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setIcon(R.drawable.iclick_remote_manage_icon_0234);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to the superclass; this one opens a list dialog built from the
        // options array.
        if (item.getItemId() == R.string.menu_help) {
            final String[] items = getResources().getStringArray(R.array.iclick_add_device_quick_guild_options_0003);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.menu_help);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only indexes 0 and 1 open a page, each with the current language display
                    // name appended as the lang parameter; any other index closes the dialog
                    // without doing anything.
                    if (which == 0) {
                        QADKBrowserFragment.startFragmentForUrl(getContext(), "https://www.device-guide.example/ins/howtouse.html?lang=" + LanguageManager.getInstance().getDisplayName(), items[which]);
                    } else if (which == 1) {
                        QADKBrowserFragment.startFragmentForUrl(getContext(), "https://www.device-guide.example/ins/GaoShouJinJie.html?lang=" + LanguageManager.getInstance().getDisplayName(), items[which]);
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every button is routed to onClick below, which works out the action from the view id.
        view.findViewById(R.id.button_ai).setOnClickListener(this);
        view.findViewById(R.id.button_ir).setOnClickListener(this);
        view.findViewById(R.id.button_ir_ac).setOnClickListener(this);
        view.findViewById(R.id.button_rf).setOnClickListener(this);
        view.findViewById(R.id.button_ble).setOnClickListener(this);
        view.findViewById(R.id.button_rs485).setOnClickListener(this);
        view.findViewById(R.id.button_tuya).setOnClickListener(this);
        view.findViewById(R.id.button_mi).setOnClickListener(this);
        view.findViewById(R.id.button_tmall).setOnClickListener(this);
        view.findViewById(R.id.button_2_4g).setOnClickListener(this);
        view.findViewById(R.id.button_nuantong).setOnClickListener(this);
        view.findViewById(R.id.button_search).setOnClickListener(this);
        // Both containers around the button_cc entry are made visible here whatever their state in
        // the layout.
        view.findViewById(R.id.cc_support_divider_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.cc_support_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.button_cc).setOnClickListener(this);
        view.findViewById(R.id.button_test_bridge).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id is stored before the device check, so a click that is parked behind the remote
        // chooser can still be replayed later.
        pendingActionId = v.getId();
        // These two ids skip the current-remote check. Because the switch in handlePendingAction
        // has no case for button_rs485, that click only clears pendingActionId.
        if (pendingActionId == R.id.button_nuantong ||
                pendingActionId == R.id.button_rs485
        ) {
            handlePendingAction();
        } else {
            // A false result means a dialog was shown instead, either the no-device notice or the
            // remote chooser. In the chooser case, onDeviceChosen runs handlePendingAction later
            // with the stored id.
            if (!ensureDeviceSelected()) {
                return;
            }
            handlePendingAction();
        }
    }

    // 等待执行的点击项，未选中设备时先记下，选中设备后再执行
    private int pendingActionId = -1;
    /**
     * Holds the dialog index that the third-party choice dialog stored. It is -1 when none is
     * stored, and the button_tuya case resets it to -1 after using it.
     */
    private int pendingChoice = -1;
    /**
     * Runs the action for pendingActionId and then clears the id to -1. Most branches just fill a
     * Bundle and start FragmentHostActivity. The button_tuya branch returns early, so it skips
     * that reset.
     */
    protected void handlePendingAction() {
        switch (pendingActionId) {
            case R.id.button_nuantong: {
                Bundle args = new Bundle();
                SupportedSmartDeviceControllerChooseFragment.launch(getContext(), args);
                break;
            }
            case R.id.button_rf: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(R.string.iclick_app_study_remote_navigation_title_0209));
                args.putString("extra_className", AddRFDeviceQuickGuildFragment.class.getName());
                args.putInt("Intents:extra_theme", R.style.iCLICK);
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case R.id.button_2_4g: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(R.string.iclick_add_device_quick_guild_title_01fa));
                args.putString("extra_className", Add2_4GDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case R.id.button_ai: {
                openCameraScanner();
                break;
            }
            case R.id.button_ir_ac: {
                Bundle args = new Bundle();
                // AddIRDeviceQuickGuildFragment reads this value: 1 shows its AC section, and -2
                // (below, for button_ir) shows the non-AC section.
                args.putInt("extra_ir_device_type", 1);
                args.putString("Intents:extra_title", getString(R.string.iclick_add_device_quick_guild_title_0203));
                args.putString("extra_className", AddIRDeviceQuickGuildFragment.class.getName());
                args.putInt("Intents:extra_theme", R.style.iCLICK);
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case R.id.button_ir: {
                Bundle args = new Bundle();
                args.putInt("extra_ir_device_type", -2);
                args.putString("Intents:extra_title", getString(R.string.iclick_add_device_quick_guild_title_0205));
                args.putString("extra_className", AddIRDeviceQuickGuildFragment.class.getName());
                args.putInt("Intents:extra_theme", R.style.iCLICK);
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case R.id.button_cc: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(R.string.title_cc_system_config));
                args.putString("extra_className", Add2_4GCCDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case R.id.button_mi: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(R.string.iclick_add_device_quick_guild_title_0210));
                // The bridge screen is one fragment class reused for several buttons; only this
                // type value and the title change. The values used here are 0, 1, 2 and 255.
                args.putInt("BridgeModuleHelper:extra_bridge_type", 0);
                args.putString("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case R.id.button_tmall: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(R.string.iclick_add_device_quick_guild_title_0214));
                args.putInt("BridgeModuleHelper:extra_bridge_type", 2);
                args.putString("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case R.id.button_tuya: {
                // A stored choice of 0 or 1 is acted on directly and then cleared. Any other
                // stored value is just cleared, with no action.
                if (pendingChoice != -1) {
                    if (pendingChoice == 0) {
                        ICLICKAddDeviceHelper.goToTuYa(getContext());
                    } else if (pendingChoice == 1) {
                        Bundle args = new Bundle();
                        args.putString("Intents:extra_title", getString(R.string.iclick_add_device_quick_guild_title_0215));
                        args.putInt("BridgeModuleHelper:extra_bridge_type", 1);
                        args.putString("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
                        FragmentHostActivity.start(getActivity(), args);
                    }
                    pendingChoice = -1;
                    return;
                }
                // With no stored choice, the user is asked for a method. Index 0 checks the remote
                // again before going to the TuYa flow, and index 1 opens the bridge screen with
                // type 1.
                new AlertDialogBuilder(getContext()).setItems(R.array.iclick_add_device_quick_guild_options_0019, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0 ) {
                            // If this shows the remote chooser, a pick there calls
                            // handlePendingAction. pendingActionId is still button_tuya at that
                            // point, so this dialog is shown again.
                            if (!AddDeviceQuickGuildFragment.this.ensureDeviceSelected()) {
                                return;
                            }
                            ICLICKAddDeviceHelper.goToTuYa(getContext());
                        } else if (which ==1) {
                            Bundle args = new Bundle();
                            args.putString("Intents:extra_title", getString(R.string.iclick_add_device_quick_guild_title_029c));
                            args.putInt("BridgeModuleHelper:extra_bridge_type", 1);
                            args.putString("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
                            FragmentHostActivity.start(getActivity(), args);
                        } else {
                            // Indexes above 1 are only stored. Nothing here calls
                            // handlePendingAction again to act on them.
                            pendingChoice = which;
                        }
                    }
                }).setNegativeButton(android.R.string.cancel)
                        .setCancelable(true)
                        .setTitle(R.string.title_choose_method_contact_3rd_smart_home)
                        .show();
                // Returning here rather than breaking keeps pendingActionId at button_tuya while
                // the dialog is open.
                return;
            }
            case R.id.button_ble: {
                // The BLE guide opens only when the current remote passes isNonClassicDevice.
                if (ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote)) {
                    Bundle args = new Bundle();
                    args.putString("Intents:extra_title", getString(R.string.iclick_remoteai_match_result_title_01fd));
                    args.putString("extra_className", AddBLEDeviceQuickGuildFragment.class.getName());
                    FragmentHostActivity.start(getActivity(), args);
                } else {
                    // Clearing the current remote makes the next ensureDeviceSelected call ask for
                    // a remote again.
                    ICLickRemoteHelper.currentRemote = null;
                    SmartLinkApplication.current().showToast(getActivity(), getString(R.string.iclick_copy_device_to_remote_message_081b));
                }
                break;
            }
            case R.id.button_test_bridge: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(R.string.iclick_add_device_quick_guild_title_0213));
                args.putInt("BridgeModuleHelper:extra_bridge_type", 255);
                args.putString("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case R.id.button_search: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(R.string.text_common_pinpai));
                args.putString("extra_className", FromModelLibFindCommonDeviceBrandListFragment.class.getName());
                args.putInt("Intents:extra_theme", R.style.iCLICK);
                FragmentHostActivity.start(getActivity(), args);
                break;
            }

        }
        // Clearing the id after dispatch stops a later onDeviceChosen from replaying a click that
        // was already handled.
        pendingActionId = -1;
    }


    /**
     * 调用摄像头来扫描二维码内容
     */
    private void openCameraScanner() {
        // Opens the capture activity at once if camera permission is already held; otherwise it
        // asks for the permission and decides in the callback.
        if (permissionHelper.checkPermission(getContext(), Manifest.permission.CAMERA)) {
            Bundle args = new Bundle();
            args.putInt("Intents:extra_theme", R.style.iCLICK);
            args.putInt("extra_scan_task_from", R.id.model_home);
            CloudCodeRemoteCaptureActivity.start(getContext(), args);
        } else {
            permissionHelper.requestPermissions(new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> permissionResult) {
                    // Scans the result map and stops at the first permission that was refused. If
                    // the map is empty or every entry is true, lackPermission stays null.
                    String lackPermission = null;
                    Iterator iterator = permissionResult.keySet().iterator();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        if (!permissionResult.get(name)) {
                            lackPermission = name;
                            break;
                        }
                    }
                    // A null name counts as empty, so the capture activity starts with the same
                    // arguments as in the direct branch above.
                    if (TextUtils.isEmpty(lackPermission)) {
                        //权限开启ok
                        Bundle args = new Bundle();
                        args.putInt("Intents:extra_theme", R.style.iCLICK);
                        args.putInt("extra_scan_task_from", R.id.model_home);
                        CloudCodeRemoteCaptureActivity.start(AddDeviceQuickGuildFragment.this.getContext(), args);
                    } else {
                        // If any requested permission was refused, the scanner is not opened and a
                        // permission dialog is shown instead.
                        PermissionHelper.showPermissionDialog(AddDeviceQuickGuildFragment.this.getActivity(), getString(R.string.need_camera_permission), null);
                    }
                }
            });
        }
    }

    /**
     * Returns true when a current remote is set and no switch has been flagged, or when exactly
     * one remote exists and is made current. It returns false after showing a dialog, because then
     * the caller's action must wait or is dropped.
     */
    protected boolean ensureDeviceSelected() {
        if (ICLickRemoteHelper.currentRemote == null || ICLickRemoteHelper.remoteSwitched) {
            final List<DeviceControllerObject> remotes = ICLickRemoteHelper.getHomeRemotesByType("");
            // Labels are filled in list order, so a dialog index maps straight back to
            // remotes.get(which) in onDeviceChosen.
            String[] remoteNames = new String[remotes.size()];
            int itemCount = 0;
            for (DeviceControllerObject qadkClientNode : remotes) {
                String deviceInfo = ICLickRemoteHelper.getDeviceInfo(qadkClientNode);
                if (!TextUtils.isEmpty(deviceInfo)) {
                    DeviceInfo deviceInfoObject = ICLickRemoteHelper.parseDeviceInfo(deviceInfo);
                    // For example, alias "Hall", model "M2" and feature text "-F" give the label
                    // "Hall(M2-F)". Remotes without device info show only the alias or name.
                    remoteNames[itemCount] = qadkClientNode.getAliasOrName() + "(" + deviceInfoObject.model + ICLickRemoteHelper.getFeatureText(deviceInfoObject.feature) + ")";
                } else {
                    remoteNames[itemCount] = qadkClientNode.getAliasOrName();
                }
                itemCount++;
            }

            // With no remotes, the no-device dialog is shown. Its cancel path finishes the host
            // activity.
            if (remotes.size() <= 0) {
                showNoDeviceDialog();
                return false;
            } else if (remotes.size() == 1){
                // With a single remote there is no dialog: it becomes current and the method falls
                // through to return true.
                ICLickRemoteHelper.setCurrentRemote(remotes.get(0));
            } else {
                // The chooser cannot be dismissed by touching outside it. Its cancel listener
                // finishes the whole host activity rather than returning to the menu.
                new AlertDialogBuilder(getActivity())
                        .setTitle(R.string.title_default_iclick_choose_dialog)
                        .setCancelable(false)
                        .setNegativeButton(R.string.menu_back)
                        .setItems(remoteNames, (dialog, which) -> onDeviceChosen(remotes, dialog, which))
                        .setOnCancelListener(new AlertDialogBuilder.DialogListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                super.onCancel(dialog);
                                getActivity().finish();
                            }
                        })
                        .show();
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the picked remote as current and then replays the click stored in pendingActionId.
     */
    private void onDeviceChosen(List<DeviceControllerObject> remotes, DialogInterface dialog, int which) {
        ICLickRemoteHelper.setCurrentRemote(remotes.get(which));
        handlePendingAction();
    }

    /**
     * The same string serves as the title and the message. Its cancel path closes the host
     * activity, as the remote chooser's does.
     */
    protected void showNoDeviceDialog() {
        new AlertDialogBuilder(getActivity())
                .setTitle(R.string.yzk_yzk_room_device_category_manage_toast_05b3)
                .setCancelable(false)
                .setOnCancelListener(new AlertDialogBuilder.DialogListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        super.onCancel(dialog);
                        getActivity().finish();
                    }
                })
                .showMessage(getString(R.string.yzk_yzk_room_device_category_manage_toast_05b3), getString(R.string.menu_back));
    }
}
