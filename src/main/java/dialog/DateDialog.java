package dialog;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker of the share and warranty-card screens. The callers pass the month counted from 1
 * (Calendar.MONTH + 1); the listener gets the picker's month counted from 0, as Calendar wants it.
 */
public class DateDialog extends DatePickerDialog {
    public DateDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month - 1, dayOfMonth);
    }
}
