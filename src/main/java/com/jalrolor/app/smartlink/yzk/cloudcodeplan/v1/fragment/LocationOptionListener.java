/*
 * Handles the two-item option list shown when a protocol type 3 category is chosen. Item 0 asks
 * the match fragment for a device location, and item 1 opens an address chooser whose confirmation
 * continues in AddressSelectListener. Both routes aim to set the fragment's admin code and rerun
 * the match.
 */
package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment;

import android.content.DialogInterface;

import com.melritor.app.kit.ui.fragment.AddressChooseDialogFragment;

class LocationOptionListener implements DialogInterface.OnClickListener {
    final RemoterImageScanMatchResultFragment fragment;
    LocationOptionListener(RemoterImageScanMatchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // 4000 is the location request code, the same value onStart uses when it retries a
                // pending request.
                fragment.requestLocation(4000);
                break;
            case 1:
                // The chooser is created once and kept on the fragment, so its listener is
                // attached only when it is first created.
                if (fragment.addressDialog == null) {
                    fragment.addressDialog = new AddressChooseDialogFragment();
                    fragment.addressDialog.setOnAddressConfirmedListener(
                            new AddressSelectListener(this));
                }
                fragment.addressDialog.show(fragment.getChildFragmentManager(), "iCLICKRemoteMatchResultFragment:AddressChooseDialogFragment");
                break;
        }
    }
}
