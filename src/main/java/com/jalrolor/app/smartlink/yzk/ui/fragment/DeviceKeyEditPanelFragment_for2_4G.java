/*
 * A 2.4G remote key-edit panel that keeps the device address in an Address24g built in onCreate.
 * submitConfig refuses to go on until a 4-character address has been entered through a dialog. It
 * then writes the address JSON under "2.4g" in the keymap and passes on to the parent's submit.
 * toJsonArrayWithPages returns an empty array while there is no address. onCreate must run before
 * either method, since both dereference key24gState.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.DebugLog;

import controller.KeyEditor;

import app.device.command.Address24g;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.alnorix.core.view.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class DeviceKeyEditPanelFragment_for2_4G extends iCLICKRemotePanelFragment {

    protected KeyEditor keyEditor;

    /**
     * A null bundle is replaced; "extra_className" tells AdjustPanFragmentHostActivity to create
     * this fragment.
     */
    public static void launch(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("extra_className", DeviceKeyEditPanelFragment_for2_4G.class.getName());
        AdjustPanFragmentHostActivity.startFragment(context, bundle);
    }

    @Override
    protected void submitConfig() {
        // Without an address, the method shows the dialog and returns. Confirming a valid address
        // calls submitConfig again, which then passes this check and submits.
        if (!key24gState.hasAddress()) {
            // The dialog is created once and reused, so later prompts keep the same listener and
            // text settings.
            if (addressInputDialog == null) {
                addressInputDialog = new QADKInputDialogFragment();
                addressInputDialog.setAllowEmpty(false);
                addressInputDialog.setHint(getString(R.string.yzk_device_key_edit_panel_fragment_for2_4_g_text_0319));
                addressInputDialog.setTitle(getString(R.string.yzk_device_key_edit_panel_fragment_for2_4_g_title_0318));
                addressInputDialog.setNote(getString(R.string.yzk_device_key_edit_panel_fragment_for2_4_g_text_0317));
                addressInputDialog.setOnConfirmListener(new QADKInputDialogFragment.OnConfirmListener() {

                    @Override
                    public void onConfirm(String result, boolean changed) {
                        // Only exactly four characters are accepted. An entry of "12345" or ""
                        // shows the error toast, and nothing is stored or submitted.
                        if (android.text.TextUtils.isEmpty(result) || result.length() != 4) {
                            SmartLinkApplication.current().showErrorToast(R.string.yzk_device_key_edit_panel_fragment_for2_4_g_text_0319);
                            return;
                        }
                        try {
                            //将设备端输入的地址保存下来
                            key24gState.setAddress(result);
                            // configJson is rebuilt now that an address exists, including page
                            // keys; before this point toJsonArrayWithPages would have returned an
                            // empty array.
                            configJson = toJsonArrayWithPages(true).toString();
                            DeviceKeyEditPanelFragment_for2_4G.this.submitConfig();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            SmartLinkApplication.current().showErrorToast(R.string.yzk_device_key_edit_panel_fragment_for2_4_g_text_0319);
                        }
                    }
                });
            }
            if (key24gState.hasAddress()) {
                addressInputDialog.setDefaultText(key24gState.getAddress());
            } else {
                // A first prompt offers "0001" as its default text.
                addressInputDialog.setDefaultText("0001");
            }
            addressInputDialog.show2(getChildFragmentManager(), "DeviceKeyEditPanelFragment_for2_4G:device2_4G_addressInputDialogFragment");
            return;
        }

        // If keymap is empty or not valid JSON, a new object is used. Otherwise its other entries
        // are kept and only "2.4g" is replaced.
        JSONObject keymapJsonObject = null;
        if (!android.text.TextUtils.isEmpty(deviceConfig.keymap)) {
            try {
                keymapJsonObject = new JSONObject(deviceConfig.keymap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (keymapJsonObject == null) {
            keymapJsonObject = new JSONObject();
        }
        try {
            keymapJsonObject.put("2.4g", key24gState.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            SmartLinkApplication.current().showError(getActivity(), SmartLinkApplication.current().getExceptionMessage(e));
            return;
        }
        // The keymap must be updated before the parent's submitConfig, so the address goes out
        // with the configuration.
        deviceConfig.keymap = keymapJsonObject.toString();
        super.submitConfig();
    }

    /**
     * Null until onCreate; set from the keymap when one exists, otherwise empty.
     */
    private Address24g key24gState = null;
    private QADKInputDialogFragment addressInputDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Address24g.fromJson is given the whole keymap string.
        if (deviceConfig != null && !android.text.TextUtils.isEmpty(deviceConfig.keymap)) {
            //解析地址
            key24gState = Address24g.fromJson(deviceConfig.keymap);
        } else {
            key24gState = new Address24g();
        }
    }

    @Override
    protected void onSyncServerSuccess(DeviceControllerObject successObject) {
        DebugLog.debugPrint("DeviceKeyEditPanelFragment_for2_4G", "onSyncServerSuccess " + successObject.getDisplayName());

        // A non-null keyEditor takes the saved device; otherwise the parent handler runs, the
        // iCLICK sync starts and the activity finishes.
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
        // Key views must carry a DeviceKey tag. Outside swap mode, keys without values ignore
        // taps.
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

    @Override
    protected void onPanelCreated() {
        super.onPanelCreated();
        if (rootContainer != null) {
            Snackbar.make(rootContainer, getString(R.string.tip_how_to_modify_device_key_info_with_study), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * 生成json放回数组形式
     * 可选是否包含page的按键
     */
    @Override
    public JSONArray toJsonArrayWithPages(boolean containPage) {
        if (!key24gState.hasAddress()) {
            return new JSONArray();
        }
        JSONArray array = new JSONArray();
        List<DeviceKey> allKeys = new ArrayList<DeviceKey>(100);
        // Keys that have values come first, then page keys when containPage is true; sortKeys
        // fixes the final order anyway.
        allKeys.addAll(collectNonEmptyKeys());

        //是否加入翻页
        if (containPage) {
            allKeys.addAll(pageKeys);
        }

        // Only for sid -1 is the address appended to each plain (ungrouped) key value, as the 2.4G
        // device list does, e.g. value "A1" with address "0001" becomes "A10001". The key objects
        // themselves change, so repeated calls append again.
        if (deviceConfig.id == -1) {
            for (DeviceKey deviceKey : allKeys) {
                for (DeviceKey.KeyValue keyValue : deviceKey.values) {
                    if (keyValue.group == DeviceKey.defaultGroup) {
                        //在value末尾追加他的地址
                        keyValue.value = keyValue.value + key24gState.getAddress();
                    }
                }
            }
        }

        // Sorting happens after any address suffix is added, so the serialized order comes from
        // sortKeys and not from the order of collection.
        DeviceKey.sortKeys(allKeys);
        for (DeviceKey key : allKeys) {
            array.put(key.toJson());
        }
        return array;
    }
}
