/*
 * Shows the 2.4G output dialog in a bare FragmentActivity and presses confirm three times: first
 * with an empty address, then with a padded address while the listener refuses, and last with an
 * output checked while the listener accepts. The listener records the address and the output and
 * returns the refuse flag. The assertions show that a true return keeps the dialog added and a
 * false return dismisses it.
 */
package com.jalrolor.app.smartlink.superbridge.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.jalrolor.app.smartlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The 2.4G address dialog of the room screen's "send an IR remote through a 2.4G bridge": an empty
 * address is refused, the checked output goes with the address, and a refused address keeps it open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RF2_4GIROutputConfigDialogFragmentTest {

    @Test
    public void addressGoesWithTheCheckedOutputAndARefusalKeepsTheDialogOpen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Arrays, because the lambda can only capture effectively final locals; index 0 is the
        // address and index 1 the output.
        final String[] got = new String[2];
        final boolean[] refuse = {true};
        RF2_4GIROutputConfigDialogFragment dialog = new RF2_4GIROutputConfigDialogFragment();
        dialog.setAllowEmpty(false);
        dialog.setDefaultText("");
        dialog.setOnConfirmListener((address, output, changed) -> {
            got[0] = address;
            got[1] = output;
            return refuse[0];
        });
        dialog.show2(activity.getSupportFragmentManager(), "ir");
        // The idle commits show2's fragment transaction, so getView returns the inflated view.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        View confirm = root.findViewById(R.id.button_confirm);

        confirm.performClick();
        // With setAllowEmpty(false) an empty address never reaches the listener, so got[0] stays
        // null.
        assertNull(got[0]);

        ((EditText) root.findViewById(R.id.input)).setText(" 1A2B3C4D ");
        confirm.performClick();
        // The surrounding spaces are trimmed, and with no output checked the output is "".
        assertEquals("1A2B3C4D", got[0]);
        assertEquals("", got[1]);
        assertTrue(dialog.isAdded());

        ((RadioGroup) root.findViewById(R.id.output_group)).check(R.id.output_com1);
        refuse[0] = false;
        confirm.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Checking output_com1 sends "01" along with the address.
        assertEquals("01", got[1]);
        assertFalse(dialog.isAdded());
    }
}
