/*
 * Walks the device info card through display, two edits and a delete. The device is seeded with
 * modbus_address 0C, which the edit form shows as decimal 12, and each save must write 0C back.
 * The edit screen opens as the next activity started from the card. After both edits, the card's
 * location text is checked to see that the label typed in the first edit reached it. The delete
 * goes through a confirmation dialog and removes the device from both the cloud and local storage.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.next;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The device info card (as a room's device menu opens it): it shows the device, its edit reaches the cloud and shows (the address kept as stored), delete removes it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BxkViewFragmentTest {

    @Test
    public void cardShowsEditsAndDeletesTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            loginWith(app, hosts, device("accf23000001", "1", 2, 1, "Hall AC").put("modbus_address", "0C"));
            // launchWithDeleteOption starts the card for the stored device; next then builds the
            // activity it started.
            BxkViewFragment.launchWithDeleteOption(app, stored("accf23000001"), null, true);
            FragmentHostActivity card = next(app);
            assertEquals("Hall AC", ((TextView) card.findViewById(R.id.device_name_text)).getText().toString());

            // The first pass changes the label and contact and also tries an empty address; the
            // second saves the form as it opens, to show that an unchanged save keeps the address
            // too.
            for (int save = 0; save < 2; save++) {                  // saved twice, the address (0C, shown 12) as it is shown
                assertTrue(shadowOf(card).clickMenuItem(R.string.device_edit));
                FragmentHostActivity edit = next(card);
                View form = edit.getContentFragment().getView();
                EditText address = form.findViewById(R.id.device_address);
                // 0x0C is 12 in decimal, so the form shows "12" on both passes, including after
                // the first save.
                assertEquals("12", address.getText().toString());
                if (save == 0) {
                    // The screen must refuse the empty address with a toast and keep the edit
                    // screen open for the retry below.
                    address.setText("");                            // an empty address refused
                    form.findViewById(R.id.confirm_btn).performClick();
                    assertEquals(app.getString(R.string.message_input_device_address), ShadowToast.getTextOfLatestToast());
                    address.setText("12");
                    ((EditText) form.findViewById(R.id.label)).setText("Study");
                    ((EditText) form.findViewById(R.id.contact_name)).setText("Bob");
                }
                form.findViewById(R.id.confirm_btn).performClick();
                idleUntil(edit::isFinishing);
                // After each save the cloud still holds 0C, so the form's decimal 12 was written
                // back as hex.
                assertEquals("0C", hosts.cloud.state().table("device.controller").get(0).getString("modbus_address"));
            }
            // The contact name typed on the first pass survives the second save.
            assertEquals("Bob", hosts.cloud.state().table("device.controller").get(0).getString("contact_name"));
            String location = ((TextView) card.findViewById(R.id.location_text)).getText().toString();
            // The location text is the control_location string formatted with the new label; the
            // contains check reports the actual text on failure.
            assertEquals(app.getString(R.string.control_location, "Study"), location);
            assertTrue(location, location.contains("Study"));

            shadowOf(card).clickMenuItem(R.string.action_delete);
            // The confirmation dialog is posted to the paused main looper, so the looper must be
            // idled before the dialog can be fetched.
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(card::isFinishing);
            assertTrue(card.isFinishing());
            // Confirming the delete empties the cloud table and removes the device from local
            // storage.
            assertTrue(hosts.cloud.state().table("device.controller").isEmpty());
            assertNull(stored("accf23000001"));
        }
    }
}
