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
        String[] keyCodeArray = context.getResources().getStringArray(2130903056);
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
        firstOptionView = rootView.findViewById(2131296814);
        studyButton = rootView.findViewById(2131296673);
        studyButton.setOnClickListener(this);
        rootView.findViewById(2131296760).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSyncServerSuccess(DeviceControllerObject successObject) {
        DebugLog.debugPrint("DeviceKeyEditPanelFragment_forTuYa", "onSyncServerSuccess " + successObject.getDisplayName());
        super.onSyncServerSuccess(successObject);
    }

    @Override
    protected void configureActionDialog(Dialog dialog, CheckedTextView v) {
        super.configureActionDialog(dialog, v);
        // Two entries of the key action dialog are hidden for this panel.
        dialog.findViewById(2131297539).setVisibility(View.GONE);
        dialog.findViewById(2131297538).setVisibility(View.GONE);
    }

    @Override
    protected void initKeyList(View rootView) {
        super.initKeyList(rootView);
        View linearLayoutAC = rootView.findViewById(2131296628);
        if (null != linearLayoutAC) {
            linearLayoutAC.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == 2131296673) {
            // Learning starts only when the study controller is a TuyaStudyController; otherwise
            // the study button does nothing.
            if (studyManager instanceof TuyaStudyController) {
                ((TuyaStudyController) studyManager).startStudy(deviceConfig, ICLickRemoteHelper.buildPacket(ICLickRemoteHelper.findBluetoothDevice(ICLickRemoteHelper.currentRemote), 2131297076, 23, "1;"));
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
        return inflater.inflate(2131493483, container, false);
    }
}
