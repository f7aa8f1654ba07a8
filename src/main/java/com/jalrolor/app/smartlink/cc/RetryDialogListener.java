/*
 * Callback for the offline prompt. Confirming repeats the online check for the same MAC on the
 * same fragment; cancelling runs only the base callback's handling.
 */
package com.jalrolor.app.smartlink.cc;

import android.content.DialogInterface;

import dialog.DialogHelper;

class RetryDialogListener extends DialogHelper.DialogCallback {
    final Add2_4GCCDeviceQuickGuildFragment fragment;
    final String mac;

    RetryDialogListener(Add2_4GCCDeviceQuickGuildFragment fragment, String mac) {
        this.fragment = fragment;
        this.mac = mac;
    }

    @Override
    public void onNegative(DialogInterface dialogInteface) {
        super.onNegative(dialogInteface);
    }

    @Override
    public void onPositive(DialogInterface dialogInteface) {
        super.onPositive(dialogInteface);
        fragment.fetchDeviceInfo(mac);
    }
}
