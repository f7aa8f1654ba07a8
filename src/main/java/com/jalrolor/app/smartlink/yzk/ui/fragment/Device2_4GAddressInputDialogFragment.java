/*
 * An input dialog for a 2.4G address that pre-fills the last saved entry and stores each confirmed
 * entry in firstLaunchPrefs. Arguments can turn saving off, change the preference key, replace the
 * note and give an initial value. The base confirm listener is refused, so results reach callers
 * only through the callback, which receives BUTTON_POSITIVE. Empty input is not allowed by
 * default.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.PreferenceHelper;

import app.device.edit.TwoFourGHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.jalrolor.app.smartlink.R;

/**
 * 2.4g地址输入界面,输入时保存到本地记住;
 *
 */
public class Device2_4GAddressInputDialogFragment extends QADKInputDialogFragment {

    //记住用户上次输入以便下次显示出来
    private boolean saveLatestInput = true;
    /**
     * Preference key used for both reading and writing; the save-key argument in onCreate can
     * replace it.
     */
    private String latestInputKey = "KEY_2_4g_address_last";

    /**
     * Always throws, so this dialog can never take the base OnConfirmListener; onClick reports
     * through callback instead.
     */
    @Override
    public QADKInputDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        throw new RuntimeException("Please call setOnInputCallback(OnInputCallback2 callback)");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveLatestInput = getArguments() != null? getArguments().getBoolean("Device2_4GAddressInputDialogFragment:extra_save_latest_input_auto", saveLatestInput): saveLatestInput;

        latestInputKey = getArguments() != null ? getArguments().getString("Device2_4GAddressInputDialogFragment:extra_save_latest_input_auto_key", latestInputKey) : latestInputKey;

        setAllowEmpty(false);
        setHint(getString(R.string.yzk_device2_4_g_address_input_dialog_text_04e9));

        if (getArguments() != null && getArguments().containsKey("Device2_4GAddressInputDialogFragment:extra_message")) {
            setNote(getArguments().getString("Device2_4GAddressInputDialogFragment:extra_message"));
        } else {
            setNote(TwoFourGHelper.buildDescription(requireActivity(), getString(R.string.tip_device_2_4g_address_input)));
        }

        String inputValue = getArguments() != null ? getArguments().getString("Device2_4GAddressInputDialogFragment:extra_input_init_value", "") : "";
        // A saved preference value takes priority over the argument's initial value, which is only
        // a fallback. With "0001" saved and "0002" passed, the field shows "0001". The saved value
        // is read even when saving is turned off.
        String input = PreferenceHelper.getInstance().firstLaunchPrefs.getString(latestInputKey, inputValue);
        if (!android.text.TextUtils.isEmpty(input)) {
            setDefaultText(input);
        } else {
            setDefaultText("");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_confirm) {
            final String input = inputView.getText().toString().trim();
            if (!isInputValid(input)) {
                return;
            }
            //再根据是否允许为空和validator对象的校验来决定是否调用拦截器
            if (!android.text.TextUtils.isEmpty(input) || allowEmpty) {
                // A validator that returns true stops confirmation: nothing is saved, no callback
                // runs and the dialog stays open. The second argument tells whether the input
                // differs from the default text.
                if (validator != null && validator.validate(input, !input.equals(defaultText))) {
                } else {
                    //保存到本地
                    if (saveLatestInput) {
                        // commit() writes synchronously before the callback runs, so the callback
                        // sees the new value in the preferences.
                        PreferenceHelper.getInstance().firstLaunchPrefs.edit().putString(latestInputKey, input).commit();
                    }

                    if (callback != null) {
                        // When a callback is set, the dialog does not dismiss itself here;
                        // dismissing is left to the callback.
                        callback.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dismissIfShown();
                    }
                }
            }
        } else {
            super.onClick(v);
        }
    }
}
