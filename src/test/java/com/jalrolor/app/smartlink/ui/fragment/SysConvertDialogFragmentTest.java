/*
 * Checks the radix converter dialog: it starts with hex input, and as text is typed the output
 * shows the value in the other radixes, or "?" when the text is not a number in the current radix.
 * The views are reached by position under the parent of the dialog's single RadioGroup.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The radix converter of the command test screens: a hex value shown in decimal and binary; a non-number gives "?". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SysConvertDialogFragmentTest {

    @Test
    public void hexValueIsShownInTheOtherRadixesAndANonNumberIsMarked() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Shows the dialog in a plain FragmentActivity; the idle lets it create its views.
        SysConvertDialogFragment dialog = SysConvertDialogFragment.newInstance3(null, -1);
        dialog.show(activity.getSupportFragmentManager(), "convert");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = dialog.getDialog();
        // The radio group's parent holds the radix choice at index 0, the input at index 1 and the
        // output at index 2.
        LinearLayout root = (LinearLayout) ((RadioGroup) findRadioGroup(shown)).getParent();
        EditText input = (EditText) root.getChildAt(1);
        TextView output = (TextView) root.getChildAt(2);

        // The output changes as the text changes, with no idle in between: hex ff becomes 255 in
        // decimal and 11111111 in binary.
        input.setText("ff");
        assertEquals("10: 255\n2: 11111111", output.getText().toString());

        ((RadioGroup) root.getChildAt(0)).check(10);
        // After the button with id 10 is checked, 1024 is read as decimal and shown in hex as 400.
        input.setText("1024");
        assertTrue(output.getText().toString().startsWith("16: 400"));

        // "12a" is not a decimal number, so the output is "?".
        input.setText("12a");
        assertEquals("?", output.getText().toString());
    }

    /**
     * Searches the dialog's whole decor view for its RadioGroup.
     */
    private static RadioGroup findRadioGroup(Dialog dialog) {
        return UiTestSupport.find(dialog.getWindow().getDecorView(), RadioGroup.class);
    }
}
