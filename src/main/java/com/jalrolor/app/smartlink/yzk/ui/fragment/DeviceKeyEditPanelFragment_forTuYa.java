/*
 * A Tuya remote key-edit panel built on the study-mode panel. It inflates its own layout, shows
 * the more button and hides the RF433 and RF315 study options and the add-RF button. The config
 * button starts a Tuya study session using a packet built for the current iCLICK remote's
 * Bluetooth device. loadTuyaKeys builds a default key list from a string array resource.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.DebugLog;

import controller.TuyaStudyController;

import app.device.command.CommandFrame;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import iclick.remote.ICLickRemoteHelper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnorix.core.view.CheckedTextView;

import java.util.ArrayList;
import java.util.List;
import com.jalrolor.app.smartlink.R;

/**
 * 涂鸦遥控器编辑面板
 *
 */
public class DeviceKeyEditPanelFragment_forTuYa extends DeviceKeyWithStudyEditModePanelFragment {
    private View firstOptionView;
    private View studyButton;

    /**
     * Each array entry must be "int:a:b:c"; a missing field throws ArrayIndexOutOfBounds and a
     * non-numeric first field throws NumberFormatException. The int is the key's type and its
     * panel slot, the second field its name (the panel places keys by keyIndex and saves only
     * named ones; CommandFrame keeps the field as uid, which nothing reads).
     */
    public static List<DeviceKey> loadTuyaKeys(Context context) {
        List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(100);
        String[] keyCodeArray = context.getResources().getStringArray(R.array.yzk_device_key_edit_panel_fragment_for_tu_ya_items_0010);
        for (String address : keyCodeArray) {
            String[] sp = address.split(":");
            int x = Integer.valueOf(sp[0]);
            CommandFrame key = new CommandFrame(x, sp[1], sp[2], sp[3]);
            key.keyIndex = x;
            key.name = sp[1];
            deviceKeys.add(key);
        }
        return deviceKeys;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        firstOptionView = rootView.findViewById(R.id.button_save);
        studyButton = rootView.findViewById(R.id.button_config);
        // Clicks on the config button come to this class's onClick, which starts the study
        // session.
        studyButton.setOnClickListener(this);
        rootView.findViewById(R.id.button_more).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSyncServerSuccess(DeviceControllerObject successObject) {
        DebugLog.debugPrint("DeviceKeyEditPanelFragment_forTuYa", "onSyncServerSuccess " + successObject.getDisplayName());
        super.onSyncServerSuccess(successObject);
    }

    @Override
    protected void configureActionDialog(Dialog dialog, CheckedTextView v) {
        super.configureActionDialog(dialog, v);
        // Both views must exist in the action dialog's layout, or findViewById returns null and
        // setVisibility throws.
        dialog.findViewById(R.id.get_rf433_study_code).setVisibility(View.GONE);
        dialog.findViewById(R.id.get_rf315_study_code).setVisibility(View.GONE);
    }

    @Override
    protected void initKeyList(View rootView) {
        super.initKeyList(rootView);
        View linearLayoutAC = rootView.findViewById(R.id.button_add_rf);
        // The add-RF button may be absent from the layout, so it is hidden only when found.
        if (null != linearLayoutAC) {
            linearLayoutAC.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_config) {
            // A study session starts only when studyManager is a TuyaStudyController; otherwise
            // the config button does nothing.
            if (studyManager instanceof TuyaStudyController) {
                ((TuyaStudyController) studyManager).startStudy(deviceConfig, ICLickRemoteHelper.buildPacket(ICLickRemoteHelper.findBluetoothDevice(ICLickRemoteHelper.currentRemote), R.id.command_id_network_config, 23, "1;"));
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tuya_code_mode_panel_layout, container, false);
    }
}
