/*
 * Receives the address confirmed in the address chooser, copies its admin code into the match
 * fragment's parameters, and reruns the image match on the last capture's image path.
 */
package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment;

import app.address.AddressInfo;

import com.melritor.app.kit.ui.fragment.AddressChooseDialogFragment;

class AddressSelectListener implements AddressChooseDialogFragment.OnAddressConfirmedListener {
    final LocationOptionListener listener;
    AddressSelectListener(LocationOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAddressConfirmed(AddressInfo address) {
        listener.fragment.matchParams.adminCode = address.adminCode;
        // Reads the static lastResult, so a capture response with json must be stored there before
        // an address is confirmed.
        listener.fragment.queryImageMatch(listener.fragment.matchParams,
                RemoterImageScanMatchResultFragment.lastResult.json.optString("image_path"));
    }
}
