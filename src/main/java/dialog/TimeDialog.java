/*
 * 24-hour time picker that can hide its minute part. setIndicatorVisibility stores a visibility
 * and applies it to the platform's "minute" and "divider" views, looked up by name in the android
 * package. show applies it again after the dialog is shown.
 */
package dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 24-hour time picker of the timer and share screens. setIndicatorVisibility hides the minute part
 * where only whole hours are picked (share times).
 */
public class TimeDialog extends TimePickerDialog {
    /**
     * VISIBLE by default, so nothing is hidden until setIndicatorVisibility is called.
     */
    private int indicatorVisibility = View.VISIBLE;

    public TimeDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute) {
        super(context, listener, hourOfDay, minute, true);
    }

    public void setIndicatorVisibility(int visibility) {
        indicatorVisibility = visibility;
        applyIndicatorVisibility();
    }

    @Override
    public void show() {
        super.show();
        // Applied again after super.show, so a visibility set before showing reaches the views of
        // the shown dialog.
        applyIndicatorVisibility();
    }

    private void applyIndicatorVisibility() {
        Resources system = Resources.getSystem();
        for (String name : new String[] {"minute", "divider"}) {
            // getIdentifier gives 0 for an unknown name; such a name, or a view missing from the
            // layout, is skipped, so the picker stays unchanged.
            int id = system.getIdentifier(name, "id", "android");
            View part = id == 0 ? null : findViewById(id);
            if (part != null) {
                part.setVisibility(indicatorVisibility);
            }
        }
    }
}
