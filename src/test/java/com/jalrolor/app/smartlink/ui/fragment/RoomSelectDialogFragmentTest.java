/*
 * Opens the room picker from an add screen and checks that it lists the logged-in home's two rooms
 * and that picking one fills the room field. The login, the add screen and the idle loop all come
 * from UiTestSupport.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.addScreenOfChooserRow;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** The shared room picker, as an add screen opens it: it lists the home's rooms and the picked one fills the room field. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomSelectDialogFragmentTest {

    @Test
    public void thePickedRoomFillsTheRoomField() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Logs in with a home holding the rooms Kitchen and Hall and one device; the picker
            // should list just those two.
            loginWith(app, hosts, new String[]{"Kitchen", "Hall"}, device("accf23000009", "3", 3, 0, "Gateway"));
            FragmentHostActivity add = addScreenOfChooserRow(app, 1);
            add.findViewById(R.id.button_select_room).performClick();
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog rooms = (AlertDialog) ShadowDialog.getLatestDialog();
            // The list must hold exactly the two rooms, in either order, so the assertion checks
            // that both names appear across the two items.
            assertEquals(2, rooms.getListView().getAdapter().getCount());
            String first = String.valueOf(rooms.getListView().getAdapter().getItem(0));
            String second = String.valueOf(rooms.getListView().getAdapter().getItem(1));
            assertTrue(first + "/" + second, (first + second).contains("Kitchen") && (first + second).contains("Hall"));
            // Clicks position 1, and the field must then show that item's text, whichever room it
            // is.
            rooms.getListView().performItemClick(null, 1, 1);
            // The field is filled asynchronously, so wait until it matches before asserting.
            idleUntil(() -> ((EditText) add.findViewById(R.id.bxk_label)).getText().toString().equals(second));

            assertEquals(second, ((EditText) add.findViewById(R.id.bxk_label)).getText().toString());
        }
    }
}
