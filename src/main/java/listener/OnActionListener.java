package listener;

import android.view.View;

/** Click on the action button of a dialog (QRCodeShowDialogFragment): the clicked view. */
public interface OnActionListener {
    void onAction(View view);
}
