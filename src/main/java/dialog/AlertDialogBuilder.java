/*
 * Wraps one AlertDialog.Builder and keeps a single DialogListener that the buttons and the
 * dialog's cancel, dismiss and show events report to. Every button setter wraps its optional
 * per-button OnClickListener through buttonClick, which runs that listener and then
 * DialogListener.dispatch. create() builds the dialog and links cancel, dismiss and show to the
 * listener, but only if one is set by then. The show variants add a message and an OK positive
 * button, show the dialog at once and return the AlertDialog instead of the builder.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A fluent builder of message dialogs over AlertDialog.Builder: the buttons report to one
 * DialogListener (positive, negative, neutral, cancel, dismiss, show).
 */
public class AlertDialogBuilder {

    /** Callbacks of a dialog; every one is empty by default. Callers name the buttons differently, each name is called. */
    public static class DialogListener {
        /**
         * Subclasses override only the hooks they need. For one positive press, dispatch calls
         * onClick, onDialogAction, onConfirm, onPositive, onPositiveClick and
         * onPositiveButtonClick, in that order.
         */
        public void onConfirm(DialogInterface dialog) {}
        public void onPositive(DialogInterface dialog) {}
        public void onPositiveClick(DialogInterface dialog) {}
        public void onPositiveButtonClick(DialogInterface dialog) {}
        public void onNegative(DialogInterface dialog) {}
        public void onNegativeClick(DialogInterface dialog) {}
        public void onNegativeButtonClick(DialogInterface dialog) {}
        public void onNeutral(DialogInterface dialog) {}
        public void onNeutralClick(DialogInterface dialog) {}
        public void onAlternate(DialogInterface dialog) {}
        public void onCancel(DialogInterface dialog) {}
        public void onDismiss(DialogInterface dialog) {}
        public void onShow(DialogInterface dialog) {}
        /** Any button. */
        public void onClick(DialogInterface dialog) {}
        public void onDialogAction(DialogInterface dialog) {}
        /** A button (which = DialogInterface.BUTTON_*): runs the hooks of that button. */
        public void onClick(DialogInterface dialog, int which) { dispatch(dialog, which); }

        /**
         * Any which value that is not one of the three BUTTON constants gets only onClick and
         * onDialogAction. buttonClick calls this method directly, so an override of
         * onClick(dialog, which) is never reached from this builder's buttons.
         */
        void dispatch(DialogInterface dialog, int which) {
            onClick(dialog);
            onDialogAction(dialog);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onConfirm(dialog);
                onPositive(dialog);
                onPositiveClick(dialog);
                onPositiveButtonClick(dialog);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                onNegative(dialog);
                onNegativeClick(dialog);
                onNegativeButtonClick(dialog);
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                onNeutral(dialog);
                onNeutralClick(dialog);
                onAlternate(dialog);
            }
        }
    }

    /** A listener of one button. */
    public interface ButtonListener {
        void onClick(DialogInterface dialog);
    }

    private final Context context;
    private final AlertDialog.Builder builder;
    private DialogListener listener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The per-button listener runs before the DialogListener hooks. The listener field is read at
     * click time, so a listener set after the button was added still gets its presses.
     */
    private DialogInterface.OnClickListener buttonClick(final DialogInterface.OnClickListener extra) {
        return (dialog, which) -> {
            if (extra != null) {
                extra.onClick(dialog, which);
            }
            if (listener != null) {
                listener.dispatch(dialog, which);
            }
        };
    }

    public AlertDialogBuilder setTitle(CharSequence title) { builder.setTitle(title); return this; }
    public AlertDialogBuilder setTitle(int title) { builder.setTitle(title); return this; }
    public AlertDialogBuilder setMessage(CharSequence message) { builder.setMessage(message); return this; }
    public AlertDialogBuilder setMessage(int message) { builder.setMessage(message); return this; }
    /** Shows the message (with an OK button) at once; the listener (may be null) gets the dialog's hooks. */
    public AlertDialog setMessage(CharSequence message, DialogListener l) { this.listener = l; return show(message); }
    public AlertDialogBuilder setView(View view) { builder.setView(view); return this; }
    public AlertDialogBuilder setCancelable(boolean cancelable) { builder.setCancelable(cancelable); return this; }
    public AlertDialogBuilder setIcon(int icon) { builder.setIcon(icon); return this; }

    /**
     * Every button overload goes through buttonClick, so the DialogListener sees a press even when
     * no per-button listener is given.
     */
    public AlertDialogBuilder setPositiveButton(CharSequence text) { builder.setPositiveButton(text, buttonClick(null)); return this; }
    public AlertDialogBuilder setPositiveButton(int text) { builder.setPositiveButton(text, buttonClick(null)); return this; }
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) { builder.setPositiveButton(text, buttonClick(l)); return this; }
    public AlertDialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener l) { builder.setPositiveButton(text, buttonClick(l)); return this; }
    public AlertDialogBuilder setNegativeButton(CharSequence text) { builder.setNegativeButton(text, buttonClick(null)); return this; }
    public AlertDialogBuilder setNegativeButton(int text) { builder.setNegativeButton(text, buttonClick(null)); return this; }
    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) { builder.setNegativeButton(text, buttonClick(l)); return this; }
    public AlertDialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener l) { builder.setNegativeButton(text, buttonClick(l)); return this; }
    public AlertDialogBuilder setNeutralButton(CharSequence text) { builder.setNeutralButton(text, buttonClick(null)); return this; }
    public AlertDialogBuilder setNeutralButton(int text) { builder.setNeutralButton(text, buttonClick(null)); return this; }
    public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener l) { builder.setNeutralButton(text, buttonClick(l)); return this; }
    public AlertDialogBuilder setNegativeText(CharSequence text) { return setNegativeButton(text); }

    /**
     * Item listeners are passed on unwrapped, so tapping an item never reaches the DialogListener.
     */
    public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener l) { builder.setItems(items, l); return this; }
    public AlertDialogBuilder setItems(int items, DialogInterface.OnClickListener l) { builder.setItems(items, l); return this; }

    /**
     * A checked index of -1 starts the list with no item selected.
     */
    public AlertDialogBuilder setSingleChoiceItems(int items, DialogInterface.OnClickListener l) { builder.setSingleChoiceItems(items, -1, l); return this; }
    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checked, DialogInterface.OnClickListener l) { builder.setSingleChoiceItems(items, checked, l); return this; }

    /**
     * The four setters below all store this one field, so the last call wins whichever name it
     * used.
     */
    public AlertDialogBuilder setDialogListener(DialogListener listener) { this.listener = listener; return this; }
    public AlertDialogBuilder setListener(DialogListener listener) { return setDialogListener(listener); }
    public AlertDialogBuilder setOnDismissListener(DialogListener listener) { return setDialogListener(listener); }
    public AlertDialogBuilder setOnCancelListener(DialogListener listener) { return setDialogListener(listener); }

    /**
     * The listener is copied here, so a listener set after create() gets button presses but not
     * cancel, dismiss or show.
     */
    public AlertDialog create() {
        AlertDialog dialog = builder.create();
        final DialogListener l = listener;
        if (l != null) {
            dialog.setOnCancelListener(l::onCancel);
            dialog.setOnDismissListener(l::onDismiss);
            dialog.setOnShowListener(l::onShow);
        }
        return dialog;
    }

    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

    /** A message with an OK button. */
    public AlertDialog show(CharSequence message) {
        // Setting the positive button here replaces any positive button and per-button listener
        // set before.
        return setMessage(message).setPositiveButton(android.R.string.ok).show();
    }

    public AlertDialog showMessage(CharSequence message) {
        return show(message);
    }

    /** A message under a title (none for null) with an OK button. */
    public AlertDialog show(CharSequence message, CharSequence title) {
        // A null title leaves any title set earlier in place.
        if (title != null) {
            setTitle(title);
        }
        return show(message);
    }

    public AlertDialog showMessage(CharSequence message, CharSequence title) {
        return show(message, title);
    }
}
