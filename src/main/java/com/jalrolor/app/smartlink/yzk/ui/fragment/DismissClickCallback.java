/*
 * After the normal dismiss handling, clicks the owning panel fragment's name view if it is bound;
 * in that fragment this opens the rename dialog unless a key swap is pending.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import dialog.DialogHelper;

import android.content.DialogInterface;

class DismissClickCallback extends DialogHelper.DialogCallback {
    final iCLICKRemotePanelFragment owner;

    DismissClickCallback(iCLICKRemotePanelFragment iCLICKRemotePanelFragment) {
        this.owner = iCLICKRemotePanelFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (this.owner.panelNameView != null) {
            this.owner.panelNameView.performClick();
        }
    }
}
