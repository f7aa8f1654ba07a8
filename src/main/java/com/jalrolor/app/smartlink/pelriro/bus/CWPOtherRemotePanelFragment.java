/*
 * Lets the user define remote keys by typing a hex code directly, within the study-code panel
 * inherited from StudyCodeModePanelFragment. A click on a key view is routed by onClick. While
 * swapMode is on, the click goes to selectKey. A key without a name or without values opens the
 * name-and-code dialog, and a named key with values opens a shared action dialog. The action
 * dialog's buttons go through dispatchActionClick, which may reopen the name dialog, clear the
 * key, start selecting for sync, or test it. The name dialog can save the typed code as the key's
 * single value, test it through a reused scratch key, or append a CRC16 to it.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import app.device.command.DeviceKey;
import app.device.command2.BaseFrameBuilder;
import app.util.ByteUtils;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.google.android.material.snackbar.Snackbar;
import com.alnorix.core.view.CheckedTextView;

public class CWPOtherRemotePanelFragment extends StudyCodeModePanelFragment {

    @Override
    protected void showKeyActionDialog(CheckedTextView v) {
        DeviceKey tag = (DeviceKey) v.getTag();
        // Kept in a field because the action dialog and its listener are built once and reused;
        // the listener reads this field, so it acts on the key most recently opened rather than
        // the one present when the dialog was created.
        selectedItem = v;
        // The dialog view is inflated and its five buttons are wired only when no dialog exists
        // yet; later calls just show it again.
        if (dialog == null) {
            View vv = LayoutInflater.from(getContext()).inflate(R.layout.dialog_key_action, null, false);
            dialog = new AlertDialog.Builder(getContext()).setView(vv).create();
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes first, then the click is routed by button id to
                    // dispatchActionClick together with the stored key view.
                    dialog.dismiss();
                    dispatchActionClick(view, selectedItem);
                }
            };

            vv.findViewById(R.id.btn_rename).setOnClickListener(onClickListener);
            vv.findViewById(R.id.btn_clear).setOnClickListener(onClickListener);
            vv.findViewById(R.id.btn_sync).setOnClickListener(onClickListener);
            vv.findViewById(R.id.btn_test).setOnClickListener(onClickListener);
            vv.findViewById(R.id.btn_update).setOnClickListener(onClickListener);
        }
        dialog.show();
        // Runs after show() because the buttons are looked up through the dialog itself, and an
        // AlertDialog installs its content view only once it is shown.
        configureActionDialog(dialog, selectedItem);
    }

    @Override
    protected void showKeyNameDialog(CheckedTextView v) {

        DeviceKey tag = (DeviceKey) v.getTag();
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_key_name, null, false);
        final AlertDialog nameDialog = new AlertDialog.Builder(getContext()).setView(dialogView).create();
        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.name);
        final EditText codeEdit = (EditText) dialogView.findViewById(R.id.code);

        // The fields are prefilled from the key, and the code field shows only the first value of
        // the key.
        nameEdit.setText(tag.name);
        if (tag.hasKeyValues()) {
            codeEdit.setText(tag.values.get(0).value);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.btn_save) {
                    String code = codeEdit.getText().toString().trim();
                    String name = nameEdit.getText().toString().trim();
                    // Saving needs both a non-empty name and a non-empty code; if either is blank,
                    // nothing happens and the dialog stays open.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code)) {
                        DeviceKey tag = (DeviceKey) v.getTag();
                        tag.name = name;
                        // All existing values are dropped and replaced by one default-format value
                        // holding the typed text, then bindKey refreshes the view with the updated
                        // key.
                        tag.values.clear();
                        DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                        keyValue.format = DeviceKey.DEFAULT_FORMAT;
                        keyValue.type = DeviceKey.DEFAULT_TYPE;
                        keyValue.value = code;
                        tag.values.add(keyValue);
                        bindKey(v, tag);
                        nameDialog.dismiss();
                    }
                } else if (id == R.id.btn_test) {
                    String code = codeEdit.getText().toString().trim();
                    // Testing leaves the key itself untouched: the shared pendingRemote copy gets
                    // the key's id and name plus the typed code in its first value (created once
                    // if missing), so an unsaved code can be tried.
                    DeviceKey tag = (DeviceKey) v.getTag();
                    if (!TextUtils.isEmpty(code)) {
                        if (!pendingRemote.hasKeyValues()) {
                            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                            keyValue.format = DeviceKey.DEFAULT_FORMAT;
                            keyValue.type = DeviceKey.DEFAULT_TYPE;
                            pendingRemote.values.add(keyValue);
                        }
                        pendingRemote.keyId = tag.keyId;
                        pendingRemote.name = tag.name;
                        pendingRemote.values.get(0).value = code;
                        testStudyCode(pendingRemote);
                    }
                } else if (id == R.id.btn_complete_crc) {
                    String code = codeEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        // The typed hex is converted to bytes, checksummed with crc16, narrowed to
                        // a 16-bit short and split by shortToBytes; the two bytes are appended as
                        // hex, index 1 first and then index 0, and the field is updated with the
                        // longer code.
                        byte[] data = ByteUtils.hexToBytes(code);
                        short crc16 = (short) BaseFrameBuilder.crc16(data);
                        byte[] crcData = ByteUtils.shortToBytes(crc16);
                        code = code + ByteUtils.toHex(crcData[1]) + ByteUtils.toHex(crcData[0]);
                        codeEdit.setText(code);
                    }
                }
            }
        };

        dialogView.findViewById(R.id.btn_save).setOnClickListener(onClickListener);
        dialogView.findViewById(R.id.btn_test).setOnClickListener(onClickListener);
        dialogView.findViewById(R.id.btn_complete_crc).setOnClickListener(onClickListener);
        nameDialog.show();
    }


    /**
     * Scratch key reused by every test from the name dialog, so testing a typed code never changes
     * the real key's data.
     */
    private DeviceKey pendingRemote = new DeviceKey();

    @Override
    protected void dispatchActionClick(View v, CheckedTextView selectedItem) {
        int id = v.getId();
        if (id == R.id.btn_rename) {
            showKeyNameDialog(selectedItem);
        } else if (id == R.id.btn_clear) {
            clearKey(selectedItem);
        } else if (id == R.id.btn_sync) {
            // Turns on the selection mode shared with the superclass; while it is on, onClick
            // sends later key taps to selectKey instead of opening dialogs.
            swapMode = true;
            Snackbar.make(getView(), getString(R.string.msg_select_keys), Snackbar.LENGTH_SHORT).show();
            selectKey(selectedItem);
        } else if (id == R.id.btn_test) {
            // Tests the key's stored values directly, unlike the name dialog's test, which uses
            // the typed code.
            testStudyCode((DeviceKey) selectedItem.getTag());
        } else {
            super.dispatchActionClick(v, selectedItem);
        }
    }

    private CheckedTextView selectedItem = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cwp_other_panel, container, false);
    }

    private AlertDialog dialog = null;

    @Override
    protected void configureActionDialog(Dialog dialog, CheckedTextView selectedItem) {
        // All four buttons start hidden; sync, rename and clear come back only for a named key,
        // while test stays hidden in this panel and btn_update keeps whatever visibility the
        // layout gives it.
        dialog.findViewById(R.id.btn_sync).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_test).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_rename).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_clear).setVisibility(View.GONE);
        DeviceKey tag = (DeviceKey) selectedItem.getTag();
        if (!TextUtils.isEmpty(tag.name)) {
            dialog.findViewById(R.id.btn_sync).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btn_rename).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btn_clear).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CheckedTextView) {
            if (swapMode) {
                selectKey((CheckedTextView) v);
            } else {
                DeviceKey tag = (DeviceKey) v.getTag();
                // An unnamed key, or a named key with no values, goes to the name dialog so a code
                // can be entered; only a key that has both reaches the action dialog.
                if (TextUtils.isEmpty(tag.name)) {
                    showKeyNameDialog((CheckedTextView) v);
                } else {
                    if (!tag.hasKeyValues()) {
                        showKeyNameDialog((CheckedTextView) v);
                    } else {
                        //有学习码，就要区分是否同步到遥控器，就需要弹框
                        showKeyActionDialog((CheckedTextView) v);
                    }
                }
            }
        } else {
            super.onClick(v);
        }
    }
}
