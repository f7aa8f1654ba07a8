/*
 * A Robolectric test, with the main looper paused, follows a learned TV from its room card to the
 * hub's remote panel. It checks that pressing the panel's key sends the TV's stored code to the
 * hub and shows the success toast. It then renames the TV through the panel's Edit menu: a name
 * containing ";" is refused, and a valid name is saved and shown on the panel. rename() drives the
 * edit page's name dialog for both attempts.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.service.iCLICKBluetoothLeService;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomOverviewControlActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.command.ControllerManager;

/** Job 39: a learned TV's card in the hub's room opens the hub remote panel; a key of the panel reaches the hub as its code (55FF01) and the panel shows the hub's "done"; renamed from its menu Edit, the panel shows the new name. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoRemoteControlPanelTest {

    @Test
    public void aKeyOfTheTvPanelReachesTheHub() throws Exception {
        // The TV's ykmessageStr holds one key, "Power", at key_index 1 with code A1B2C3. That is
        // why key1 below shows "Power" and why the hub should receive bytes a1 b2 c3.
        JSONObject tv = new JSONObject().put("device_mac", "accf23000009").put("device_type", "20").put("device_protocol_category", 2)
                .put("protocol_type", "2").put("device_name", "Hall TV").put("bxk_label", "Hall")
                .put("ykmessageStr", "[{\"key_name\":\"Power\",\"key_index\":1,\"key_value\":[{\"type\":7,\"code\":\"A1B2C3\"}]}]");
        // Hub(0, tv) adds the TV next to the hub, so the first room listed by ControllerManager is
        // the one the TV's card is in.
        try (Hub hub = new Hub(0, tv)) {
            Intent roomIntent = new Intent(hub.app, YzkRoomOverviewControlActivity.class)
                    .putExtra("Intents:extra_json_query", ControllerManager.getInstance().getAllRoomObjectList().get(0).json);
            Activity room = Robolectric.buildActivity(YzkRoomOverviewControlActivity.class, roomIntent).setup().get();
            ShadowLooper.idleMainLooper();
            RecyclerView cards = room.findViewById(R.id.common_recycleview);
            // measure(0, 0) passes an UNSPECIFIED spec of size 0. The 1000x3000 layout then
            // creates enough cards for getChildAt(1), the second card, to exist.
            cards.measure(0, 0);
            cards.layout(0, 0, 1000, 3000);
            cards.getChildAt(1).performClick();
            Intent panelIntent = hub.nextStarted();
            assertEquals(PelriRoRemoteControlPanelModeFragment.class.getName(), panelIntent.getStringExtra("extra_className"));

            // The panel is opened from the started Intent's own extras, so it receives exactly
            // what the room card handed over.
            FragmentHostActivity panel = hub.open(panelIntent.getExtras());
            assertEquals("Power", ((android.widget.TextView) panel.findViewById(R.id.key1)).getText().toString());
            panel.findViewById(R.id.key1).performClick();
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the hub host's test-code delay
            // The stored code A1B2C3 must reach the hub as the three bytes a1 b2 c3.
            assertNotNull(hub.keyFrame(new byte[]{(byte) 0xa1, (byte) 0xb2, (byte) 0xc3}));
            String done = hub.app.getString(R.string.success_command_execute); // the panel's own handler: the hub's "done"
            Hub.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(done));
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast(done));

            // its menu Edit: the TV renamed (a name with ";" refused) and saved; the panel shows the new name
            panel.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new org.robolectric.fakes.RoboMenuItem(2131887904));
            Intent ble = new Intent(hub.app, iCLICKBluetoothLeService.class); // the edit page binds the BLE service too
            // Maps the BLE service Intent to a binder from a service Robolectric created, so the
            // edit page's bindService call gets connected.
            org.robolectric.Shadows.shadowOf(hub.app).setComponentNameAndServiceForBindServiceForIntent(ble, ble.getComponent(),
                    Robolectric.buildService(iCLICKBluetoothLeService.class).create().get().onBind(ble));
            // The menu item started the edit page, and it is opened from that Intent's extras.
            FragmentHostActivity edit = hub.open(hub.nextStarted().getExtras());
            // The first rename contains ";" and must be refused with its toast, leaving the name
            // field at "Hall TV". The second, valid rename is the one saved.
            rename(edit, "Den;TV");
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast(hub.app.getString(2131888089)));
            assertEquals("Hall TV", ((android.widget.TextView) edit.findViewById(R.id.device_name)).getText().toString());
            rename(edit, "Den TV");
            edit.findViewById(R.id.button_save).performClick();
            // Saving finishes the edit page. The panel's name view is then polled until it shows
            // "Den TV".
            Hub.waitFor(edit::isFinishing);
            android.widget.TextView name = panel.findViewById(R.id.device_name);
            Hub.waitFor(() -> "Den TV".contentEquals(name.getText()));
        }
    }

    /**
     * Taps the name view and idles so the input dialog fragment is added. It then finds the dialog
     * by tag in the first fragment's child manager, types the name and confirms. The final idle
     * runs the confirm's posted work before the caller checks the result.
     */
    private static void rename(FragmentHostActivity edit, String name) {
        edit.findViewById(R.id.device_name).performClick();
        ShadowLooper.idleMainLooper();
        QADKInputDialogFragment dialog = (QADKInputDialogFragment) edit.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("iCLICKRemotePanelFragment:"); // the edit page's name dialog
        ((EditText) dialog.getView().findViewById(com.melritor.app.kit.R.id.input)).setText(name);
        dialog.getView().findViewById(com.melritor.app.kit.R.id.button_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }
}
