/*
 * Remote key-edit panel opened through AdjustPanFragmentHostActivity by launch. For protocol types
 * 0, 1 and 5003 it shows a hint Snackbar. Outside swap mode, taps reach only keys that have
 * values. After a successful server save, a non-null keyEditor takes the device; otherwise the
 * parent handler runs, the iCLICK sync starts and the host activity finishes.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.DebugLog;

import controller.KeyEditor;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.google.android.material.snackbar.Snackbar;
import com.alnorix.core.view.CheckedTextView;
import com.jalrolor.app.smartlink.R;

/**
 * 遥控器编辑面板
 *
 */
public class DeviceKeyEditPanelFragment extends iCLICKRemotePanelFragment {

    /**
     * A null bundle is replaced with a new one. The class name stored under "extra_className"
     * tells the host activity which fragment to create.
     */
    public static void launch(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("extra_className", DeviceKeyEditPanelFragment.class.getName());
        AdjustPanFragmentHostActivity.startFragment(context, bundle);
    }

    @Override
    protected void onPanelCreated() {
        super.onPanelCreated();

        if (protocolType == 1 || protocolType == 0 || protocolType == 5003) {
            if (rootContainer != null) {
                Snackbar.make(rootContainer, getString(R.string.tip_how_to_modify_device_key_info_for_ac), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * When non-null, onSyncServerSuccess passes the saved device to it and skips the
     * sync-and-finish path.
     */
    protected KeyEditor keyEditor;

    @Override
    protected void onSyncServerSuccess(DeviceControllerObject successObject) {
        DebugLog.debugPrint("DeviceKeyEditPanelFragment", "onSyncServerSuccess " + successObject.getDisplayName());

        if (keyEditor != null) {
            keyEditor.onDeviceSaved(successObject);
        } else {
            super.onSyncServerSuccess(successObject);
            iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), deviceConfig, null, null);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Key views must carry a DeviceKey tag. In normal mode a key without values ignores the
        // tap, while swap mode accepts any key.
        if (v instanceof CheckedTextView) {
            if (swapMode) {
                onKeyTapped((CheckedTextView) v);
            } else if (((DeviceKey) v.getTag()).hasKeyValues()) {
                onKeyTapped((CheckedTextView) v);
            }
        } else {
            super.onClick(v);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.study_code_mode_panel_layout, container, false);
    }
}
