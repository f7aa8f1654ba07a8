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

/**
 * Screen that lists every way to add a device; most entries first make sure a current remote is
 * chosen, then open the matching add flow.
 */
@Deprecated
public class AddDeviceQuickGuildFragment extends QADKFragment implements View.OnClickListener {

    private PermissionHelper permissionHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492976, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = menu.add(0, 2131887910, 0, 2131887910);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setIcon(2131231284);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 2131887910) {
            final String[] items = getResources().getStringArray(2130903043);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(2131887910);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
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
        view.findViewById(2131296636).setOnClickListener(this);
        view.findViewById(2131296736).setOnClickListener(this);
        view.findViewById(2131296739).setOnClickListener(this);
        view.findViewById(2131296808).setOnClickListener(this);
        view.findViewById(2131296642).setOnClickListener(this);
        view.findViewById(2131296813).setOnClickListener(this);
        view.findViewById(2131296878).setOnClickListener(this);
        view.findViewById(2131296753).setOnClickListener(this);
        view.findViewById(2131296876).setOnClickListener(this);
        view.findViewById(2131296596).setOnClickListener(this);
        view.findViewById(2131296770).setOnClickListener(this);
        view.findViewById(2131296819).setOnClickListener(this);
        view.findViewById(2131296972).setVisibility(View.VISIBLE);
        view.findViewById(2131296973).setVisibility(View.VISIBLE);
        view.findViewById(2131296654).setOnClickListener(this);
        view.findViewById(2131296871).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked id is kept in a field so that handlePendingAction can run it later, after
        // the user picks a remote in the chooser dialog.
        pendingActionId = v.getId();
        // These two entries run without a selected remote; every other entry first goes through
        // ensureDeviceSelected.
        if (pendingActionId == 2131296770 ||
                pendingActionId == 2131296813
        ) {
            handlePendingAction();
        } else {
            // When this returns false, a chooser or a no-device dialog is showing, and the action
            // stays pending until onDeviceChosen runs it.
            if (!ensureDeviceSelected()) {
                return;
            }
            handlePendingAction();
        }
    }

    // 等待执行的点击项，未选中设备时先记下，选中设备后再执行
    private int pendingActionId = -1;
    /**
     * A choice from the 2131296878 dialog that is neither 0 nor 1 is stored here; the next run of
     * that entry consumes it and resets it to -1 instead of showing the dialog again.
     */
    private int pendingChoice = -1;
    /**
     * Runs the entry stored in pendingActionId and then resets it to -1; an unknown id does
     * nothing but reset.
     */
    protected void handlePendingAction() {
        switch (pendingActionId) {
            case 2131296770: {
                Bundle args = new Bundle();
                SupportedSmartDeviceControllerChooseFragment.launch(getContext(), args);
                break;
            }
            case 2131296808: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(2131886601));
                args.putString("extra_className", AddRFDeviceQuickGuildFragment.class.getName());
                args.putInt("Intents:extra_theme", 2131952926);
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case 2131296596: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(2131886586));
                args.putString("extra_className", Add2_4GDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case 2131296636: {
                openCameraScanner();
                break;
            }
            case 2131296739: {
                Bundle args = new Bundle();
                args.putInt("extra_ir_device_type", 1);
                args.putString("Intents:extra_title", getString(2131886595));
                args.putString("extra_className", AddIRDeviceQuickGuildFragment.class.getName());
                args.putInt("Intents:extra_theme", 2131952926);
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case 2131296736: {
                Bundle args = new Bundle();
                args.putInt("extra_ir_device_type", -2);
                args.putString("Intents:extra_title", getString(2131886597));
                args.putString("extra_className", AddIRDeviceQuickGuildFragment.class.getName());
                args.putInt("Intents:extra_theme", 2131952926);
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case 2131296654: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(2131889410));
                args.putString("extra_className", Add2_4GCCDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case 2131296753: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(2131886608));
                args.putInt("BridgeModuleHelper:extra_bridge_type", 0);
                args.putString("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case 2131296876: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(2131886612));
                args.putInt("BridgeModuleHelper:extra_bridge_type", 2);
                args.putString("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case 2131296878: {
                // A stored choice skips the dialog. Choice 0 goes to goToTuYa, 1 opens the bridge
                // flow with type 1, and any other value is only cleared.
                if (pendingChoice != -1) {
                    if (pendingChoice == 0) {
                        ICLICKAddDeviceHelper.goToTuYa(getContext());
                    } else if (pendingChoice == 1) {
                        Bundle args = new Bundle();
                        args.putString("Intents:extra_title", getString(2131886613));
                        args.putInt("BridgeModuleHelper:extra_bridge_type", 1);
                        args.putString("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
                        FragmentHostActivity.start(getActivity(), args);
                    }
                    // The choice is cleared before returning so that the following click shows the
                    // dialog again.
                    pendingChoice = -1;
                    return;
                }
                // Only choice 0 needs a selected remote, so the selection check runs inside the
                // listener and not before the dialog.
                new AlertDialogBuilder(getContext()).setItems(2130903065, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0 ) {
                            if (!AddDeviceQuickGuildFragment.this.ensureDeviceSelected()) {
                                return;
                            }
                            ICLICKAddDeviceHelper.goToTuYa(getContext());
                        } else if (which ==1) {
                            Bundle args = new Bundle();
                            args.putString("Intents:extra_title", getString(2131886748));
                            args.putInt("BridgeModuleHelper:extra_bridge_type", 1);
                            args.putString("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
                            FragmentHostActivity.start(getActivity(), args);
                        } else {
                            pendingChoice = which;
                        }
                    }
                }).setNegativeButton(android.R.string.cancel)
                        .setCancelable(true)
                        .setTitle(2131889422)
                        .show();
                // This returns rather than breaks, so pendingActionId keeps this id while the
                // dialog is open; the check inside the listener may need it later.
                return;
            }
            case 2131296642: {
                // The BLE flow opens only for a non-classic current remote; otherwise the current
                // remote is cleared so the next selection check asks again, and a toast is shown.
                if (ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote)) {
                    Bundle args = new Bundle();
                    args.putString("Intents:extra_title", getString(2131886589));
                    args.putString("extra_className", AddBLEDeviceQuickGuildFragment.class.getName());
                    FragmentHostActivity.start(getActivity(), args);
                } else {
                    ICLickRemoteHelper.currentRemote = null;
                    SmartLinkApplication.current().showToast(getActivity(), getString(2131888155));
                }
                break;
            }
            case 2131296871: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(2131886611));
                // Bridge types used by this screen: 0, 2, 1 for the second dialog choice, and 255
                // here.
                args.putInt("BridgeModuleHelper:extra_bridge_type", 255);
                args.putString("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
                FragmentHostActivity.start(getActivity(), args);
                break;
            }
            case 2131296819: {
                Bundle args = new Bundle();
                args.putString("Intents:extra_title", getString(2131889137));
                args.putString("extra_className", FromModelLibFindCommonDeviceBrandListFragment.class.getName());
                args.putInt("Intents:extra_theme", 2131952926);
                FragmentHostActivity.start(getActivity(), args);
                break;
            }

        }
        // The reset is reached only through break; the two branches of case 2131296878 that return
        // leave the id pending.
        pendingActionId = -1;
    }


    /**
     * 调用摄像头来扫描二维码内容
     */
    private void openCameraScanner() {
        // With the camera permission already granted the scanner starts at once; otherwise it
        // starts only after every requested permission comes back granted.
        if (permissionHelper.checkPermission(getContext(), Manifest.permission.CAMERA)) {
            Bundle args = new Bundle();
            args.putInt("Intents:extra_theme", 2131952926);
            args.putInt("extra_scan_task_from", 2131297935);
            CloudCodeRemoteCaptureActivity.start(getContext(), args);
        } else {
            permissionHelper.requestPermissions(new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> permissionResult) {
                    String lackPermission = null;
                    // Finds the first denied permission; an empty result map counts as all
                    // granted.
                    Iterator iterator = permissionResult.keySet().iterator();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        if (!permissionResult.get(name)) {
                            lackPermission = name;
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(lackPermission)) {
                        //权限开启ok
                        Bundle args = new Bundle();
                        args.putInt("Intents:extra_theme", 2131952926);
                        args.putInt("extra_scan_task_from", 2131297935);
                        CloudCodeRemoteCaptureActivity.start(AddDeviceQuickGuildFragment.this.getContext(), args);
                    } else {
                        PermissionHelper.showPermissionDialog(AddDeviceQuickGuildFragment.this.getActivity(), getString(2131888462), null);
                    }
                }
            });
        }
    }

    /**
     * Returns true when a current remote is already set and no switch is flagged. With exactly one
     * home remote, that remote becomes current automatically. With none, or with several, a dialog
     * is shown and false is returned.
     */
    protected boolean ensureDeviceSelected() {
        if (ICLickRemoteHelper.currentRemote == null || ICLickRemoteHelper.remoteSwitched) {
            // Passing an empty type appears to ask for the home remotes of every type.
            final List<DeviceControllerObject> remotes = ICLickRemoteHelper.getHomeRemotesByType("");
            String[] remoteNames = new String[remotes.size()];
            int itemCount = 0;
            for (DeviceControllerObject qadkClientNode : remotes) {
                String deviceInfo = ICLickRemoteHelper.getDeviceInfo(qadkClientNode);
                if (!TextUtils.isEmpty(deviceInfo)) {
                    DeviceInfo deviceInfoObject = ICLickRemoteHelper.parseDeviceInfo(deviceInfo);
                    // The label is the alias with the model and feature text in brackets, or only
                    // the alias when the remote has no device info.
                    remoteNames[itemCount] = qadkClientNode.getAliasOrName() + "(" + deviceInfoObject.model + ICLickRemoteHelper.getFeatureText(deviceInfoObject.feature) + ")";
                } else {
                    remoteNames[itemCount] = qadkClientNode.getAliasOrName();
                }
                itemCount++;
            }

            if (remotes.size() <= 0) {
                showNoDeviceDialog();
                return false;
            } else if (remotes.size() == 1){
                ICLickRemoteHelper.setCurrentRemote(remotes.get(0));
            } else {
                // The dialog cannot be dismissed by touching outside it; cancelling it finishes
                // the hosting activity.
                new AlertDialogBuilder(getActivity())
                        .setTitle(2131889428)
                        .setCancelable(false)
                        .setNegativeButton(2131887873)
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
     * Sets the chosen remote as current, then runs the action that was waiting on the selection.
     */
    private void onDeviceChosen(List<DeviceControllerObject> remotes, DialogInterface dialog, int which) {
        ICLickRemoteHelper.setCurrentRemote(remotes.get(which));
        handlePendingAction();
    }

    /**
     * Shows the no-device message; cancelling it finishes the hosting activity, so this screen
     * never stays open without a device.
     */
    protected void showNoDeviceDialog() {
        new AlertDialogBuilder(getActivity())
                .setTitle(2131887539)
                .setCancelable(false)
                .setOnCancelListener(new AlertDialogBuilder.DialogListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        super.onCancel(dialog);
                        getActivity().finish();
                    }
                })
                .showMessage(getString(2131887539), getString(2131887873));
    }
}
