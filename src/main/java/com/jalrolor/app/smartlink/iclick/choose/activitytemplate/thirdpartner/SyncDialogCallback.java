/*
 * Listens to the quick-config sync confirmation dialog. The positive button starts a group copy to
 * iCLICK of the fragment's syncState.clear, read at click time; cancel only runs the default
 * handling.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner;

import dialog.AlertDialogBuilder;

import android.content.DialogInterface;

import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;

class SyncDialogCallback extends AlertDialogBuilder.DialogListener {

    final ActivityUserQuickConfigTemplateJSBridgeConfigFragment fragment;
    SyncDialogCallback(ActivityUserQuickConfigTemplateJSBridgeConfigFragment f) {
        this.fragment = f;
    }


    @Override
    public void onNegativeClick(DialogInterface dialog) {
        super.onNegativeClick(dialog);
    }

    @Override
    public void onPositiveClick(DialogInterface dialog) {
        super.onPositiveClick(dialog);
        iCLICKCopyDeviceToRemoteActivity.startSyncDeviceGroup(fragment.getActivity(), fragment.syncState.clear, null, null);
    }
}
