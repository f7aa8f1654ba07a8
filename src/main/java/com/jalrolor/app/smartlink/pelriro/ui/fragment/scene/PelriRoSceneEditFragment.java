/*
 * A scene-edit screen built on SceneEditFragment_v2 for devices that PelriRoHelper recognises. The
 * static launch method assembles the arguments and starts the host activity. The two overrides
 * narrow when test codes are offered and hide several rows of the inherited panel layout.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.scene;

import app.device.command.DeviceControllerObject;
import app.pelriro.PelriRoHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoActionsStudyCodeModeFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.SceneEditFragment_v2;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

public class PelriRoSceneEditFragment extends SceneEditFragment_v2{
    public static void launch(Context context, Bundle args) {
        // The caller's bundle is copied first, so the title and class-name entries added below
        // land only in the copy.
        Bundle actionArgs = new Bundle(args);
        // A title the caller already supplied is kept, and the string resource is only a fallback.
        if (!actionArgs.containsKey("Intents:extra_title")) {
            actionArgs.putString("Intents:extra_title", context.getString(R.string.title_sync_alarm_data));
        }
        // The host activity is given two class names: the actions fragment under one key and this
        // panel class under another.
        actionArgs.putString("extra_className", PelriRoActionsStudyCodeModeFragment.class.getName());
        actionArgs.putString("extra_panel_class_name", PelriRoSceneEditFragment.class.getName());
        FragmentHostActivity.start(context, actionArgs);
    }

    @Override
    public boolean isTestCodeSupported(DeviceControllerObject deviceControllerObject) {
        // Test codes are offered only when the helper identifies the given device as PelriRo.
        return PelriRoHelper.isPelriRo(deviceControllerObject);
    }

    @Override
    protected void setPanelExpanded(boolean visible) {
        // The base class sets up the panel first. The three dividers and the test_159700 row are
        // then hidden whether the panel opens or closes. test_8561 is made visible only when
        // expanding for a valid model, and collapsing leaves it as it was.
        super.setPanelExpanded(visible);
        contentView.findViewById(R.id.remote_code_divider_1).setVisibility(View.GONE);
        contentView.findViewById(R.id.remote_code_divider_2).setVisibility(View.GONE);
        contentView.findViewById(R.id.remote_code_divider_3).setVisibility(View.GONE);
        contentView.findViewById(R.id.test_159700).setVisibility(View.GONE);
        if (visible) {
            if (PelriRoHelper.isValidPelriRo(getDeviceModel())) {
                contentView.findViewById(R.id.test_8561).setVisibility(View.VISIBLE);
            }
        }
    }
}
