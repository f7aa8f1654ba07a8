/*
 * Takes a caller through the steps needed before Bluetooth LE use, carrying an integer cmd from
 * step to step. requestBlePermissions first checks that location services are on when they are
 * required, then asks for runtime permissions. On grant, notifyBlePermissionsAvailable leads to
 * requestBluetoothEnable, which either opens the system enable screen or reports success at once;
 * both paths end in handlePermissionResult. A cmd parked while the user visits location settings
 * is retried on the next resume.
 */
package com.melritor.app.kit.ui.fragment;

import app.util.DebugLog;

import app.bluetooth.BleManager;

import app.permission.LocationUtil;

import app.permission.PermissionHelper;

import dialog.AlertDialogBuilder;

import dialog.DialogHelper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.melritor.app.kit.R;
import com.melritor.app.okpermission.PermissionRequest;

import java.util.List;

public class QADKBlePermissionFragment extends QADKFragment {
    /**
     * Holds the cmd to retry after a visit to location settings; -1 means nothing is waiting.
     */
    private int pendingCmd = -1;

    /**
     * 是否需要android 12 的蓝牙权限必须请求系统的定位权限
     */
    protected boolean needsLocation() {
        // Override to return true when location permission and an enabled location service are
        // needed even on Android 12 and later.
        return false;
    }

    /**
     * 检查蓝牙权限结果
     *
     * @param cmd     传入的权限标识符
     * @param granted 权限结果，true表示权限已获取，false表示权限被拒绝
     */
    protected void handlePermissionResult(int cmd, boolean granted) {
        // By default only a refusal acts: it closes the parent dialog or finishes the activity.
        if (!granted) {
            if (getParentFragment() instanceof DialogFragment) {
                ((DialogFragment) getParentFragment()).dismiss();
            } else {
                getActivity().finish();
            }
        }
    }

    /** 12001 while the Bluetooth enable screen is up. */
    private int activityRequestType = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the cmd given to startActivityForResult, and RESULT_OK counts as
        // Bluetooth turned on.
        if (activityRequestType == 12001) {
            handlePermissionResult(requestCode, resultCode == Activity.RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!BleManager.getInstance().isBleSupported()) {
            new AlertDialogBuilder(getActivity()).setMessage(R.string.ble_not_supported).setCancelable(false).setPositiveButton(getActivity().getString(android.R.string.ok)).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int toCheckCmd = pendingCmd;
        if (toCheckCmd > 0) {
            // Cleared before the retry so a later resume does not repeat it; only a positive cmd
            // is retried, and it is dropped if location is still off. Example: confirming the
            // prompt for cmd 3 stores 3, and returning with location on calls
            // requestBlePermissions(3) once.
            pendingCmd = -1;
            if (LocationUtil.isLocationEnabled(getActivity())) {
                // 检查蓝牙权限
                DebugLog.debugPrint("QADKBlePermissionFragment", "onResume 定位服务开启，从新检查权限 " + toCheckCmd);
                requestBlePermissions(toCheckCmd);
            }
        }
    }

    protected void notifyBlePermissionsAvailable(int cmd) {
        DebugLog.debugPrint("QADKBlePermissionFragment", "blePermissionsAvailable cmd=" + cmd);
        requestBluetoothEnable(cmd);
    }

    private void onBlePermissionsGranted(int cmd) {
        notifyBlePermissionsAvailable(cmd);
    }

    private void onBlePermissionsDenied(int cmd, List<String> deniedList) {
        // The denied list is not used; this path shows a permission dialog, never the
        // location-settings prompt.
        showBlePermissionsDenied(cmd, false);
    }

    protected void showBlePermissionsDenied(int cmd, boolean locationServiceDisableReason) {
        DebugLog.debugPrint("QADKBlePermissionFragment", "blePermissionsDenied cmd=" + cmd + ",locationServiceDisableReason=" + locationServiceDisableReason);
        if (locationServiceDisableReason) {
            DialogHelper.showConfirmDialog(getActivity(), getString(R.string.need_enable_location_sources), getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    pendingCmd = cmd;
                    PermissionHelper.openLocationSettings(QADKBlePermissionFragment.this.getContext());
                }
            });
        } else if (!needsLocation() && LocationUtil.Android12Check.isAndroid12OrLater()) {
            PermissionHelper.showPermissionDialogWithDetail(getActivity(),
                    getString(R.string.need_bluetooth_permission), null, true);
        } else {
            PermissionHelper.showPermissionDialogWithDetail(getActivity(),
                    getString(R.string.need_bluetooth_permission_with_location), null, true);
        }
    }

    protected void requestBlePermissions(final int cmd) {
        // Location services matter when needsLocation is true or the device is below Android 12.
        // Example: on Android 11 with location off, this shows the settings prompt and returns.
        if ((needsLocation() || !LocationUtil.Android12Check.isAndroid12OrLater())
                && !LocationUtil.isLocationEnabled(getActivity())) {
            showBlePermissionsDenied(cmd, true);
            return;
        }
        new PermissionRequest().with(this)
                .onGranted(() -> onBlePermissionsGranted(cmd))
                .onDenied(deniedList -> onBlePermissionsDenied(cmd, deniedList))
                .request(PermissionHelper.getPermissions(needsLocation()), PermissionHelper.getBluetoothPermissionLabel(requireContext(), needsLocation()), PermissionHelper.getBluetoothRationale(requireContext(), needsLocation()));
    }

    protected void requestBluetoothEnable(final int cmd) {
        if (!BleManager.getInstance().isBluetoothEnabled()) {
            // Routes the next activity result to handlePermissionResult instead of super.
            activityRequestType = 12001;
            Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(btIntent, cmd);
        } else {
            handlePermissionResult(cmd, true);
        }
    }

}
