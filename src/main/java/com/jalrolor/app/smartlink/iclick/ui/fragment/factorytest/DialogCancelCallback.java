package com.jalrolor.app.smartlink.iclick.ui.fragment.factorytest;

import dialog.AlertDialogBuilder;

import android.content.DialogInterface;

import app.production.ProductionInfoState;

class DialogCancelCallback extends AlertDialogBuilder.DialogListener {
    final iCLICKFactoryTestFragment fragment;
    final ProductionInfoState productionInfo;

    DialogCancelCallback(iCLICKFactoryTestFragment fragment, ProductionInfoState productionInfo) {
        this.fragment = fragment;
        this.productionInfo = productionInfo;
    }

    @Override
    public void onConfirm(DialogInterface dialog) {
        super.onConfirm(dialog);
        // The "try again" button runs the state's retry action, which handleFactoryResult checks
        // is non-null before using this callback; cancel only closes the dialog.
        productionInfo.getRetry().invoke();
    }
}
