package widget;

import android.app.ProgressDialog;
import android.content.Context;

/** The wait dialog of the gateway/Wi-Fi screens: an indeterminate spinner that a tap outside does not close. */
public class ProgressDialogHelper {
    private ProgressDialogHelper() {
    }

    public static ProgressDialog create(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
