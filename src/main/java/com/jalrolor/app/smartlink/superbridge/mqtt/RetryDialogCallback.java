/*
 * Keeps a fragment and a MAC so that confirming the offline-tips dialog runs queryDeviceState
 * again for that device, while cancelling only does the default handling.
 */
package com.jalrolor.app.smartlink.superbridge.mqtt;

import dialog.DialogHelper;

import android.content.DialogInterface;

class RetryDialogCallback extends DialogHelper.DialogCallback {
    final String mac;
    final MQTTBridgeDeviceConfigFragment fragment;
    RetryDialogCallback(MQTTBridgeDeviceConfigFragment fragment, String mac) {
        this.fragment = fragment;
        this.mac = mac;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onPositive(DialogInterface dialog) {
        super.onPositive(dialog);
        fragment.queryDeviceState(mac);
    }

}
