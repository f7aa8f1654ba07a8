/*
 * A study-mode key-edit panel variant. In a key's action dialog it hides the test-code request
 * option when the key is composite and its first value is of study type; onCreate only calls the
 * parent.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.device.command.DeviceKey;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.alnorix.core.view.CheckedTextView;
import com.jalrolor.app.smartlink.R;

public class DeviceKeyWithStudyEditModePanelFragment_forCWP extends DeviceKeyWithStudyEditModePanelFragment {

    @Override
    protected void configureActionDialog(Dialog dialog, CheckedTextView v) {
        super.configureActionDialog(dialog, v);

        DeviceKey key = (DeviceKey) v.getTag();
        // The view's tag must be a DeviceKey. getKeyValue(0) is evaluated only for composite keys.
        if (key.isComposite() && key.getKeyValue(0).type == DeviceKey.TYPE_STUDY) {
            //学习型屏蔽按键学习
            dialog.findViewById(R.id.request_test_code).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
