/*
 * Builds short message, confirm and input dialogs, all through the nine-argument show. That method
 * first checks canShow. If the context is not a live activity, it shows only the message as a
 * toast and returns null; otherwise it passes to AlertDialogBuilder only the parts that were
 * given. The message helpers supply the system OK label as the single button. The confirm helpers
 * add the system Cancel label as the negative button. Many public names are plain aliases that
 * forward to those two groups, so callers must null-check the returned dialog.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.MainHandler;

/**
 * Short message, error and confirm dialogs. A context that is no live activity gets a toast
 * instead of a dialog (and the call returns null).
 */
public class DialogHelper {

    /** Hears the buttons of a dialog shown here (see AlertDialogBuilder.DialogListener). */
    public static class DialogCallback extends AlertDialogBuilder.DialogListener {
    }

    /**
     * SimpleDialogListener and DialogButtonListener add nothing to DialogCallback, so any of the
     * three can be passed wherever a DialogCallback is expected.
     */
    public static class SimpleDialogListener extends DialogCallback {
    }

    public static class DialogButtonListener extends DialogCallback {
    }

    /**
     * Passes only for an Activity that is not finishing; an application or service context, or
     * null, fails here and sends every helper to the toast fallback.
     */
    private static boolean canShow(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    /** The one builder behind every helper; a null text leaves that part out. */
    public static AlertDialog show(Context context, CharSequence title, CharSequence message, View view,
                                   CharSequence positive, CharSequence negative, CharSequence neutral,
                                   boolean cancelable, AlertDialogBuilder.DialogListener callback) {
        // In the fallback the title, view, buttons and callback are dropped and the callback never
        // fires; a null message shows nothing at all.
        if (!canShow(context)) {
            if (message != null) {
                MainHandler.getInstance().showToast(message);
            }
            return null;
        }
        // Cancelable and the listener are set before any content, and only once canShow has
        // passed, so no builder is made for a dead activity.
        AlertDialogBuilder builder = new AlertDialogBuilder(context).setCancelable(cancelable).setDialogListener(callback);
        // The title is skipped when null or empty, but the message, view and button texts are
        // skipped only when null, so an empty message or button text is still passed to the
        // builder.
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        if (view != null) builder.setView(view);
        if (positive != null) builder.setPositiveButton(positive);
        if (negative != null) builder.setNegativeButton(negative);
        if (neutral != null) builder.setNeutralButton(neutral);
        // The dialog is returned as the builder's show gives it, so callers can dismiss it later.
        return builder.show();
    }

    /**
     * ok and cancel read the platform's own android.R.string labels, so the buttons follow the
     * system language rather than app resources.
     */
    private static String ok(Context context) {
        return context.getString(android.R.string.ok);
    }

    private static String cancel(Context context) {
        return context.getString(android.R.string.cancel);
    }

    // ---- messages (OK only) ----

    public static AlertDialog showMessage(Context context, CharSequence message) {
        // Every message overload is cancelable and has only the positive OK button, so a callback
        // can only hear that button or a cancel.
        return show(context, null, message, null, ok(context), null, null, true, null);
    }

    public static AlertDialog showMessage(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, null, ok(context), null, null, true, null);
    }

    public static AlertDialog showMessage(Context context, CharSequence message, DialogCallback callback) {
        return show(context, null, message, null, ok(context), null, null, true, callback);
    }

    /**
     * These one-line names all forward to showMessage unchanged; showError, showAlert and showInfo
     * look identical to a plain message.
     */
    public static AlertDialog show(Context context, CharSequence message) { return showMessage(context, message); }
    public static AlertDialog show(Context context, CharSequence title, CharSequence message) { return showMessage(context, title, message); }
    public static AlertDialog showError(Context context, CharSequence message) { return showMessage(context, message); }
    public static AlertDialog showAlert(Context context, CharSequence message) { return showMessage(context, message); }
    public static AlertDialog showInfo(Context context, CharSequence message) { return showMessage(context, message); }
    public static AlertDialog showTip(Context context, CharSequence message, DialogCallback callback) { return showMessage(context, message, callback); }
    public static AlertDialog showNoteDialog(Context context, CharSequence message, DialogCallback callback) { return showMessage(context, message, callback); }
    public static AlertDialog showMessageDialog(Context context, CharSequence message) { return showMessage(context, message); }
    public static AlertDialog showErrorDialog(Context context, CharSequence message) { return showMessage(context, message); }

    /**
     * Caller-chosen texts and cancelable flag; passing null for negative gives a one-button
     * dialog.
     */
    public static AlertDialog showAlert(Context context, CharSequence title, CharSequence message, CharSequence positive,
                                        CharSequence negative, boolean cancelable, DialogCallback callback) {
        return show(context, title, message, null, positive, negative, null, cancelable, callback);
    }

    /**
     * Unlike the dialog helpers, this skips canShow and always goes to the toast.
     */
    public static void showToast(Context context, CharSequence message) {
        MainHandler.getInstance().showToast(context, message);
    }

    /** A message under a title with two buttons (positive, negative). */
    /** A two-button dialog that the back key closes only when {@code cancelable}. */
    public static AlertDialog showDialog(Context context, CharSequence title, CharSequence message, CharSequence positive,
                                         CharSequence negative, boolean cancelable, DialogCallback callback) {
        // Same arguments and result as the showAlert overload with cancelable.
        return show(context, title, message, null, positive, negative, null, cancelable, callback);
    }

    /** Two buttons, the negative one's text first (FindNewVersionDialogActivity: update = negative, exit = positive). */
    public static AlertDialog show(Context context, CharSequence title, CharSequence message, CharSequence negative,
                                   CharSequence positive, DialogCallback callback) {
        // The signature takes negative before positive but hands them to show in positive,
        // negative order: show(ctx, t, m, "Update", "Exit", cb) makes "Exit" the positive and
        // "Update" the negative button, and the dialog is always cancelable.
        return show(context, title, message, null, positive, negative, null, true, callback);
    }

    // ---- confirm (OK and Cancel) ----

    public static AlertDialog showConfirmDialog(Context context, CharSequence message, DialogCallback callback) {
        // Confirm helpers put OK on the positive and Cancel on the negative button and are always
        // cancelable.
        return show(context, null, message, null, ok(context), cancel(context), null, true, callback);
    }

    public static AlertDialog showConfirmDialog(Context context, CharSequence title, CharSequence message, DialogCallback callback) {
        return show(context, title, message, null, ok(context), cancel(context), null, true, callback);
    }

    public static AlertDialog showConfirmDialog(Context context, CharSequence message, CharSequence positive,
                                                CharSequence negative, DialogCallback callback) {
        // Caller texts replace OK and Cancel; a null text drops that button.
        return show(context, null, message, null, positive, negative, null, true, callback);
    }

    public static AlertDialog showConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence positive,
                                                CharSequence negative, DialogCallback callback) {
        return show(context, title, message, null, positive, negative, null, true, callback);
    }

    public static AlertDialog showConfirm(Context context, CharSequence message, DialogCallback callback) {
        // showConfirm and the three showDialog overloads below forward to the showConfirmDialog of
        // the same shape, adding nothing.
        return showConfirmDialog(context, message, callback);
    }

    public static AlertDialog showConfirm(Context context, CharSequence title, CharSequence message, DialogCallback callback) {
        return showConfirmDialog(context, title, message, callback);
    }

    public static AlertDialog showConfirm(Context context, CharSequence title, CharSequence message, CharSequence positive,
                                          CharSequence negative, DialogCallback callback) {
        return showConfirmDialog(context, title, message, positive, negative, callback);
    }

    public static AlertDialog showDialog(Context context, CharSequence message, DialogCallback callback) {
        return showConfirmDialog(context, message, callback);
    }

    public static AlertDialog showDialog(Context context, CharSequence title, CharSequence message, DialogCallback callback) {
        return showConfirmDialog(context, title, message, callback);
    }

    public static AlertDialog showDialog(Context context, CharSequence title, CharSequence message, CharSequence positive,
                                         CharSequence negative, DialogCallback callback) {
        return showConfirmDialog(context, title, message, positive, negative, callback);
    }

    /** A confirm dialog around an input view. */
    public static AlertDialog showInputDialog(Context context, CharSequence title, CharSequence message, View input,
                                              CharSequence positive, CharSequence negative, DialogCallback callback) {
        // The input view goes to the builder together with the message, and the dialog is
        // cancelable; read the view's value in the callback.
        return show(context, title, message, input, positive, negative, null, true, callback);
    }

    /** As above; cancelable = whether a tap outside or the back key closes it. */
    public static AlertDialog showInputDialog(Context context, CharSequence title, CharSequence message, View input,
                                              CharSequence positive, CharSequence negative, DialogCallback callback, boolean cancelable) {
        // Same as above, but the caller decides whether the dialog may be cancelled.
        return show(context, title, message, input, positive, negative, null, cancelable, callback);
    }
}
