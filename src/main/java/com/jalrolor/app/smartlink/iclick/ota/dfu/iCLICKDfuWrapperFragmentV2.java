/*
 * Hosts the DFU screen in a container and decides where the device's OTA info comes from. If the
 * arguments select mode 0 and carry no OTA info JSON, a dialog running iCLICKGetDeviceInfoFragment
 * is opened and the wrapper waits for a DeviceInfo on the EventBus. Otherwise the info in the
 * arguments is parsed at once. Either way, showDfuFragment places a new iCLICKDfuFragment in the
 * content layout, given the original arguments plus the info as JSON. Back presses are passed to
 * that child, so a running upload shows its cancel dialog instead of leaving the screen.
 */
package com.jalrolor.app.smartlink.iclick.ota.dfu;

import app.util.DebugLog;

import handler.BackKeyHandler;

import app.device.command.DeviceInfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import org.greenrobot.eventbus.EventBus;

public class iCLICKDfuWrapperFragmentV2 extends QADKFragment implements BackKeyHandler {

    public iCLICKDfuWrapperFragmentV2() {
    }

    private QADKDialogFragment deviceInfoDialog;
    private iCLICKDfuFragment dfuFragment;

    private void showDfuFragment(DeviceInfo otaDeviceInfo) {
        try {
            dfuFragment = new iCLICKDfuFragment();
            // In debug mode 1 the version code is forced to 1 and the info string is rewritten to
            // end in it; createChecker in iCLICKDfuFragment appends that string to the update URL.
            int debug_ota_mode = getArguments().getInt("extra_debug_ota", 0);
            if (debug_ota_mode == 1) {
                otaDeviceInfo.versionCode = 1;
                // Example: "X1-105" becomes "X1-1" and "X1_105" becomes "X1_1"; a separator only
                // at index 0 leaves the string as it is, and a string with neither separator gets
                // version name "V0.1" instead.
                if (otaDeviceInfo.info.contains("-")) {
                    int index = otaDeviceInfo.info.lastIndexOf("-");
                    if (index > 0) {
                        otaDeviceInfo.info = otaDeviceInfo.info.substring(0, index) + "-" + otaDeviceInfo.versionCode;
                    }
                } else if (otaDeviceInfo.info.contains("_")) {
                    int index = otaDeviceInfo.info.lastIndexOf("_");
                    if (index > 0) {
                        otaDeviceInfo.info = otaDeviceInfo.info.substring(0, index) + "_" + otaDeviceInfo.versionCode;
                    }
                } else {
                    otaDeviceInfo.versionName = "V0.1";
                }
            }
            // The child gets a copy of every wrapper argument, so keys such as "extra_dfu_mode"
            // and "EXTRA_iCLICK_JSON" reach iCLICKDfuFragment.onCreate.
            Bundle arguments = new Bundle(getArguments());
            arguments.putString("OtaDeviceInfo:extra_json_string", otaDeviceInfo.toJson().toString());
            dfuFragment.setArguments(arguments);
            // replace drops any earlier DFU fragment, so each call starts with fresh state.
            getChildFragmentManager().beginTransaction().replace(R.id.dfu_content_layout, dfuFragment).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        //用于接收获取到的设备信息,进行升级
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qadk_ota_wrapper_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogCancelEvent(BaseDialogFragment.CancelEvent event) {
        // Cancelling the device-info dialog leaves the screen entirely, because no DFU can run
        // without that info.
        if (event.dialogFragment == deviceInfoDialog) {
            DebugLog.debugPrint(iCLICKDfuWrapperFragmentV2.class.getSimpleName(), "onDialogCancelEvent getDeviceInfoDialogFragment");
            deviceInfoDialog = null;
            getActivity().finish();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogDismissEvent(BaseDialogFragment.DismissEvent event) {
        // A plain dismiss only forgets the dialog, which lets showDeviceInfoDialog open a new one
        // later.
        if (event.dialogFragment == deviceInfoDialog) {
            DebugLog.debugPrint(iCLICKDfuWrapperFragmentV2.class.getSimpleName(), "onDialogDismissEvent getDeviceInfoDialogFragment");
            deviceInfoDialog = null;
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaDeviceInfoEvent(DeviceInfo otaDeviceInfo) {
        DebugLog.debugPrint(iCLICKDfuWrapperFragmentV2.class.getSimpleName(), "onOtaDeviceInfoEvent " + otaDeviceInfo.info);
        showDfuFragment(otaDeviceInfo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View dfuView = view.findViewById(R.id.dfu_content_layout);
        dfuView.setBackgroundResource(R.color.card_bg_color);
        // Any mode value other than 1 counts as 0, matching the same check in
        // iCLICKDfuFragment.onCreate.
        int ota_type = getArguments().getInt("extra_dfu_mode", 0) == 1 ? 1 : 0;
        String ota_info = getArguments().getString("OtaDeviceInfo:extra_json_string", "");
        if (ota_type == 0 && TextUtils.isEmpty(ota_info)) {
            showDeviceInfoDialog();
        } else {
            DeviceInfo deviceInfo = DeviceInfo.parse(getArguments().getString("OtaDeviceInfo:extra_json_string"));
            showDfuFragment(deviceInfo);
        }
    }

    private void showDeviceInfoDialog() {
        if (deviceInfoDialog == null) {
            Bundle deviceInfoArguments = new Bundle(getArguments());
            // Marks the child to close its BLE link when it finishes, and themes the dialog the
            // same way as the scan dialog.
            deviceInfoArguments.putBoolean("iCLICKBaseFragment:extra_close_ble_com_after_finish", true);
            deviceInfoArguments.putInt("Intents:extra_dialog_theme", R.style.IClick_Dialog_Theme);
            deviceInfoDialog = QADKDialogFragment.newInstance2(getChildFragmentManager(), iCLICKDfuWrapperFragmentV2.class.getSimpleName() + ":" + iCLICKGetDeviceInfoFragment.class.getSimpleName(), iCLICKGetDeviceInfoFragment.class, deviceInfoArguments, false);
        }
    }

    @Override
    public boolean handleBack() {
        // Returns true when the back press is consumed because an update is busy and the cancel
        // dialog has been shown.
        return cancelInstallIfBusy();
    }

    @Override
    public boolean cancelInstallIfBusy() {
        // Before a DFU fragment exists, nothing can be busy, so back is left to the default
        // handling.
        if (dfuFragment != null) {
            return dfuFragment.cancelInstallIfBusy();
        }
        return false;
    }
}
