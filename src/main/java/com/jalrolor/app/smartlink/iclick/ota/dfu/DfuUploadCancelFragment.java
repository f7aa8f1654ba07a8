/*
 * Builds an AlertDialog whose two buttons and whose cancel path each send one local broadcast with
 * an integer action code. send() is the only way a choice leaves this class. Without an attached
 * context nothing is sent.
 */
package com.jalrolor.app.smartlink.iclick.ota.dfu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrolor.app.smartlink.R;

/**
 * Asked while a firmware upload is paused for cancelling: stop aborts the upload, continue (or
 * backing out of the dialog) resumes it. Both go to the DFU service as its broadcast actions.
 */
public class DfuUploadCancelFragment extends DialogFragment {
    /**
     * The action and extra names, and the codes below, must match what the receiving DFU service
     * registers for and compares against, or the broadcast changes nothing.
     */
    static final String BROADCAST_ACTION = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION";
    static final String EXTRA_ACTION = "no.nordicsemi.android.dfu.extra.EXTRA_ACTION";
    static final int ACTION_RESUME = 1;
    static final int ACTION_ABORT = 2;

    public static DfuUploadCancelFragment newInstance() {
        return new DfuUploadCancelFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.iclick_dfu_cancel_message)
                .setPositiveButton(R.string.iclick_dfu_cancel_stop, (dialog, which) -> send(ACTION_ABORT))
                .setNegativeButton(R.string.iclick_dfu_cancel_continue, (dialog, which) -> send(ACTION_RESUME))
                .create();
    }

    /**
     * Back or an outside tap cancels the dialog; this is treated as continue, so leaving the
     * dialog without choosing resumes the upload.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        send(ACTION_RESUME);
    }

    private void send(int action) {
        Context context = getContext();
        // A detached fragment has no context, and the choice is dropped instead of throwing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(EXTRA_ACTION, action);
        // LocalBroadcastManager delivers only inside this process, to receivers registered with
        // the same manager.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
