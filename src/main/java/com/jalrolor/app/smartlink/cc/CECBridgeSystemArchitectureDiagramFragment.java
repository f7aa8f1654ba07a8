/*
 * Replaces the diagram's upload step for a CEC bridge. After confirmation, a background thread
 * reads the device's stored keys, drops some coded node keys and appends one input key per
 * collected node. It then sorts the keys, opens the edit screen with the resulting JSON and
 * finishes this activity. getExtraNodes builds the node keys from the inherited collectNodes and
 * the current address.
 */
package com.jalrolor.app.smartlink.cc;

import app.device.command.DeviceKey;
import app.device.edit.TwoFourGHelper;

import dialog.AlertDialogBuilder;

import app.common.toast.SmartLinkApplication;

import android.content.DialogInterface;

import com.jalrolor.app.smartlink.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CECBridgeSystemArchitectureDiagramFragment extends CCSystemArchitectureDiagramFragment {

    @Override
    protected void uploadDevices() {
        // The confirm dialog can't be cancelled by back or outside taps; only its OK button starts
        // the rebuild.
        new AlertDialogBuilder(getActivity()).setCancelable(false).setMessage(R.string.cec_bridge_message_1).setNegativeButton(android.R.string.cancel).setPositiveButton(android.R.string.ok).setDialogListener(new AlertDialogBuilder.DialogListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                super.onConfirm(dialog);

                showProgressDialog("");
                // The JSON work runs on a plain thread, and every UI step is posted back through
                // postOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<DeviceKey> deviceKeys = new ArrayList<>(100);
                            // Assumes ykMessage holds a JSON array and that fromJsonArray returns
                            // one key per element, since both lists are read by the same index. On
                            // JSONException the loading dialog is dismissed and nothing opens.
                            final JSONArray keys = new JSONArray(CECBridgeSystemArchitectureDiagramFragment.this.device.ykMessage);
                            final List<DeviceKey> actions = DeviceKey.fromJsonArray(keys);

                            int length = keys.length();
                            for (int i = 0; i < length; i++) {
                                DeviceKey deviceKey = actions.get(i);
                                // Only the first value of each key is checked.
                                DeviceKey.KeyValue keyValue = deviceKey.getKeyValue(0);
                                // Only a code value of 16 characters with "02" at index 8–9 is
                                // tested, reading chars 0–3 as an address and chars 4–7 as an id.
                                // With id "8600" the key is dropped unless the address starts with
                                // "fff"; with "3600" it is dropped unless the address is "0000" or
                                // starts with "fff". For example, "10008600" + "02" + six more
                                // chars is dropped, while "ffff8600" + "02" + six more chars is
                                // kept; every other key is kept.
                                if (keyValue.type == DeviceKey.TYPE_CODE && keyValue.value.length() == 16 && keyValue.value.substring(8, 10).equals("02")) {
                                    String address = keyValue.value.substring(0, 4).toLowerCase();
                                    String controllerId = keyValue.value.substring(4, 8);
                                    boolean flag = false;
                                    if (controllerId.equals("8600")) {
                                        if (!address.startsWith("fff")) {
                                            flag = true;
                                        }
                                    } else if (controllerId.equals("3600")) {
                                        if (!address.equals("0000") && !address.equals("ffff") && !address.startsWith("fff")) {
                                            flag = true;
                                        }
                                    }

                                    if (flag) {
                                        continue;
                                    }
                                }

                                deviceKeys.add(deviceKey);
                            }

                            // Node keys are added after filtering, so they are never dropped, and
                            // sortKeys then orders the kept and added keys together.
                            deviceKeys.addAll(getExtraNodes());

                            DeviceKey.sortKeys(deviceKeys);

                            final JSONArray result = new JSONArray();
                            for (DeviceKey deviceKey : deviceKeys) {
                                result.put(deviceKey.toJson());
                            }

                            SmartLinkApplication.current().postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the fragment was detached in the meantime, nothing is
                                    // opened and the activity is not finished.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    dismissProgressDialog();

                                    openEditScreen(result.toString());
                                    getActivity().finish();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SmartLinkApplication.current().postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                }).start();

            }
        }).show();
    }

    /**
     * Builds one key per node returned by collectNodes, in iteration order; an empty node list
     * gives an empty list.
     */
    protected List<DeviceKey> getExtraNodes() {
        List<com.jalrolor.app.smartlink.cc.CecDevice> cecDevices = collectNodes();
        String address = getAddressInfo().getAddress();

        ArrayList<DeviceKey> deviceKeys = new ArrayList<>(20);
        Iterator<com.jalrolor.app.smartlink.cc.CecDevice> iterator = cecDevices.iterator();
        int autoIndex = 100;
        while (iterator.hasNext()) {
            com.jalrolor.app.smartlink.cc.CecDevice cecDevice = iterator.next();
            // Each node's input-source key (its physical address, "8600", the 2.4G address), numbered
            // from 100 as the CC diagram numbers the keys it builds.
            DeviceKey key = new DeviceKey();
            key.keyIndex = autoIndex;
            autoIndex += 1;
            key.name = getString(R.string.cc_codelib_input) + " " + cecDevice.getDisplayName();
            DeviceKey.KeyValue value = new DeviceKey.KeyValue();
            value.keyType = DeviceKey.KEY_TYPE;
            // keyCode is the helper's default code for the address, read as hex; for example, "1f"
            // gives 31.
            value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(address), 16);
            // For example, physical address "1000" and address "a1b2c3d4" give the value
            // "10008600a1b2c3d4".
            value.value = cecDevice.physicalAddress + "8600" + address;
            key.values.add(value);
            deviceKeys.add(key);
        }

        return deviceKeys;
    }
}
