/*
 * Reports a null selection to the wrapped DeviceCallback when the remote chooser's Close button is
 * pressed, while dismissal adds nothing.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.offlineuser

import callback.DeviceCallback
import dialog.AlertDialogBuilder
import android.content.DialogInterface

internal class RemoteSelectionDialogListener(private val callback: DeviceCallback) : AlertDialogBuilder.DialogListener() {
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onNegative(dialog: DialogInterface) {
        super.onNegative(dialog)
        callback.onDeviceSelected(null)
    }
}
