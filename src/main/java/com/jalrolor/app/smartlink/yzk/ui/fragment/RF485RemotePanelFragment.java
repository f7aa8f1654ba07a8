/*
 * Edits a remote-control panel whose keys send RS485 actions through RF433 frames, keeping an
 * Rf485Config with a device address and a running maxKeyId in the device keymap. onCreate reads
 * the config and gives a new device a random address; the key dialog gives each key a stable
 * keyId, drawn from maxKeyId, and builds the frame from the address and that id. Saving writes the
 * config back into the keymap under "rf485" before the superclass handles the save click. Key taps
 * go to swapping, to the name/code dialog or to the action dialog, depending on the mode and on
 * whether the key is named and has values.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.ByteUtils;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.Rf485Config;

import app.command.RF433Helper;

import app.device.command2.BaseFrameBuilder;

import androidx.appcompat.app.AlertDialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.alnorix.core.view.CheckedTextView;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RF485RemotePanelFragment extends DeviceKeyWithStudyEditModePanelFragment {

    /**
     * Shared by the key dialog and the screen editor: the dialog advances maxKeyId, and the save
     * click serializes the config.
     */
    private Rf485Config remoteConfig;
    @Override
    protected void openScreenEditor() {
        // The same config object is handed to the screen-key editor through its static field
        // before the superclass opens it.
        DeviceScreenKeyEditPanelFragment_forRF485.idCounter = remoteConfig;
        super.openScreenEditor();
    }

    @Override
    protected void onPanelCreated() {
        super.onPanelCreated();
    }

    /**
     * Scratch key reused on every study send; it gets a single RS485 code value the first time and
     * afterwards only has its index, name and code overwritten.
     */
    private DeviceKey pendingKey = new DeviceKey();
    @Override
    protected void showKeyNameDialog(final CheckedTextView button) {
        DeviceKey deviceKey = (DeviceKey) button.getTag();
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.item_device_rfcode_rs485_edit, null, false);

        final AlertDialog d = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setCancelable(false)
                .create();

        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.key_name_edit);
        final EditText codeEdit = (EditText) dialogView.findViewById(R.id.code_edit);
        nameEdit.setText(deviceKey.name);
        if (deviceKey.hasKeyValues()) {
            DeviceKey.KeyValue storedValue = deviceKey.values.get(0);
            // The action text is shown from the "rs485Action" extra when an extra exists,
            // otherwise from the raw value.
            codeEdit.setText(storedValue.extra != null ? storedValue.extra.optString("rs485Action", storedValue.value) : storedValue.value);
        }

        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        d.dismiss();
                        break;
                    case R.id.set_ok:
                        String rf433code = codeEdit.getText().toString().trim();
                        String name = nameEdit.getText().toString().trim();
                        // Both name and action must be non-empty, otherwise the OK click does
                        // nothing and the dialog stays open.
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(rf433code)) {
                            DeviceKey btnDeviceKey = (DeviceKey) button.getTag();
                            btnDeviceKey.name = name;


                            // The old extra is captured before values.clear() so the key keeps its
                            // keyId.
                            JSONObject oldExtra = btnDeviceKey.hasKeyValues() ? btnDeviceKey.values.get(0).extra : null;
                            btnDeviceKey.values.clear();
                            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                            keyValue.extra = oldExtra;
                            keyValue.protocol = DeviceKey.PROTOCOL_RF433;
                            keyValue.type = DeviceKey.TYPE_ACTION;
                            // A stored keyId from the previous value is reused; only a key without
                            // one allocates the next id from maxKeyId.
                            if (keyValue.extra == null) {
                                keyValue.extra = new JSONObject();
                            }
                            try {
                                // For example, with maxKeyId at 3 a key without an id gets keyId 4
                                // and maxKeyId becomes 4; a key that already has 4 keeps it.
                                int keyId = keyValue.extra.optInt("keyId", -1);
                                if (keyId == -1) {
                                    keyId = ++remoteConfig.maxKeyId;
                                    keyValue.extra.put("keyId", keyId);
                                }
                                keyValue.extra.put("rs485Action", rf433code);

                                // frame: "5540" + address + key id
                                String cmd = "5540" + remoteConfig.address + ByteUtils.toPaddedHex4(keyId);
                                keyValue.value = RF433Helper.buildRfFrame(cmd, false);

                                btnDeviceKey.values.add(keyValue);

                                // The dialog is dismissed even if the JSON step failed, in which
                                // case the key is left with its values cleared and nothing is
                                // rebound.
                                bindKey(button, btnDeviceKey);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            d.dismiss();
                        }
                        break;
                    case R.id.set_code:
                        String code = codeEdit.getText().toString().trim();
                        DeviceKey btnDeviceKey = (DeviceKey) button.getTag();
                        if (TextUtils.isEmpty(code)) {
                            return;
                        }

                        // Only the first send creates the RS485 code value; later sends reuse it
                        // and replace only the code.
                        if (!pendingKey.hasKeyValues()) {
                            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                            keyValue.protocol = DeviceKey.PROTOCOL_RS485;
                            keyValue.type = DeviceKey.TYPE_CODE;
                            pendingKey.values.add(keyValue);
                        }
                        pendingKey.keyIndex = btnDeviceKey.keyIndex;
                        pendingKey.name = btnDeviceKey.name;
                        pendingKey.values.get(0).value = code;
                        studyManager.sendKey(pendingKey);

                        break;

                    case R.id.add_crc16_code:
                        code = codeEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(code)) {
                            // Computes crc16 over the bytes parsed from the hex text and appends
                            // the byte at index 1 of the shortToBytes result, then the byte at
                            // index 0, before moving the cursor to the end.
                            byte[] crc16 = ByteUtils.shortToBytes(BaseFrameBuilder.crc16(ByteUtils.hexToBytes(code)));
                            codeEdit.setText(code + ByteUtils.toHex(crc16[1]) + ByteUtils.toHex(crc16[0]));
                            codeEdit.setSelection(codeEdit.getText().toString().length());
                        }
                        break;
                }

            }


        };
        View cancelView =  dialogView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(onClickListener);
        View okView =  dialogView.findViewById(R.id.set_ok);
        okView.setOnClickListener(onClickListener);
        View codeView =  dialogView.findViewById(R.id.set_code);
        codeView.setOnClickListener(onClickListener);
        View crc16Button =  dialogView.findViewById(R.id.add_crc16_code);
        crc16Button.setOnClickListener(onClickListener);
        // The study-send button is hidden, so this dialog only offers cancel, OK and the CRC
        // append.
        codeView.setVisibility(View.GONE);
        d.show();
    }

    @Override
    protected void onSyncServerSuccess(DeviceControllerObject deviceConfig) {
        super.onSyncServerSuccess(deviceConfig);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_save) {

            try {
                JSONObject keymap;
                // Other entries already in the keymap are kept; only the "rf485" entry is
                // replaced. A keymap that fails to parse is only logged, and the superclass save
                // is then not reached.
                if (!TextUtils.isEmpty(deviceConfig.keymap)) {
                    keymap = new JSONObject(deviceConfig.keymap);
                } else {
                    keymap = new JSONObject();
                }
                keymap.put("rf485", remoteConfig.toJson());

                deviceConfig.keymap = keymap.toString();
                super.onClick(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Key buttons carry their DeviceKey as the tag; an unnamed key, or a named key without
        // values, opens the name dialog, and a named key with values opens the action dialog.
        if (view instanceof CheckedTextView) {
            if (swapMode) {
                onKeyTapped((CheckedTextView) view);
            } else {
                DeviceKey key = (DeviceKey) view.getTag();
                if (!TextUtils.isEmpty(key.name)) {

                    if (!key.hasKeyValues()) {
                        showKeyNameDialog((CheckedTextView) view);
                    } else {
                        showKeyActionDialog((CheckedTextView) view);
                    }

                } else {
                    showKeyNameDialog((CheckedTextView) view);
                }
            }
            return;
        }
        super.onClick(view);
    }

    private boolean hasDevice = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasDevice = deviceConfig.id > 0;

        // Reads the config from the saved keymap; a device that has no address yet gets a new one
        // and its key ids start from 0.
        remoteConfig = Rf485Config.fromJson(deviceConfig.keymap);
        // first use: assign a random 12-digit hex address
        if (!remoteConfig.hasAddress()) {
            // Takes the first 12 hex characters of a random UUID with the dashes removed.
            remoteConfig.setAddress(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 12));
            remoteConfig.setMaxKeyId(0);

        }
    }
}
