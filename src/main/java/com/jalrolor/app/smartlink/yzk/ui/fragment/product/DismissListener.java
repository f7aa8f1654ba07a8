/*
 * Dialog listener that, after the base class's dismiss handling, runs the retry action held by the
 * ProductionInfoState it was built with.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.product;

import android.content.DialogInterface;

import app.production.ProductionInfoState;
import dialog.AlertDialogBuilder;

class DismissListener extends AlertDialogBuilder.DialogListener {
    final ProductionEnvConfigFragment fragment;
    final ProductionInfoState state;

    DismissListener(ProductionEnvConfigFragment fragment, ProductionInfoState productionInfoState) {
        this.fragment = fragment;
        this.state = productionInfoState;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // handleState attaches this listener only when getRetry() is non-null.
        state.getRetry().invoke();
    }
}
