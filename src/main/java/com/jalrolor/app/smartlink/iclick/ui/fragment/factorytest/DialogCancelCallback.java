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
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancel here means the "try again" choice and runs the state's retry action, which
        // handleFactoryResult checks is non-null before using this callback.
        productionInfo.getRetry().invoke();
    }
}
