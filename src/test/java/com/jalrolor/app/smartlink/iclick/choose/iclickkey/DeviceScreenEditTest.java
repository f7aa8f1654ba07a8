/*
 * Tests the screens page that a learned TV's edit page opens with its screens button. Each test
 * uses LearnedDeviceEditPage to sign in and open the TV's edit page. It then clicks the screens
 * button, waits until the new activity shows no DialogFragment, and finds
 * DeviceScreenKeyEditPanelFragment in its content fragment's container. From there one test pages
 * between screens and sends a listed key to the remote, and the other filters the list with the
 * search view and deletes the one row left.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceScreenKeyEditPanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * A learned device's "Screens" page, from its edit page's screens button: its screens show the device's
 * screen keys, paged forward and back, its list the keys without a panel slot, and a listed key's "test" goes to the remote;
 * a key searched for in the list and deleted is that key.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceScreenEditTest {

    /**
     * Five keys are set up, and three of them carry a key_id: Netflix at 40, Guide at 52 and Apps
     * at 63. The assertions expect those three on screens and only Mute in the list.
     */
    @Test
    public void theScreensPageShowsTheKeysAndSendsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Try-with-resources closes the remote and then the hosts, even when an assertion fails.
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            LearnedDeviceEditPage tv = LearnedDeviceEditPage.open(app, hosts, remote, new JSONObject().put("device_mac", "accf23000005")
                    .put("device_name", "TV").put("device_setname", "TV"), LearnedDeviceEditPage.learned(1, "Power", "3000AABBCCDDEEFF11"),
                    LearnedDeviceEditPage.learned(20, "Mute", "3000112233445566AA"),
                    LearnedDeviceEditPage.learned(40, "Netflix", "3000998877665544BB").put("key_id", 40),
                    LearnedDeviceEditPage.learned(52, "Guide", "3000998877665544CC").put("key_id", 52),   // screen 2, slot 3
                    LearnedDeviceEditPage.learned(63, "Apps", "3000998877665544DD").put("key_id", 63));   // screen 3, slot 4
            // The click starts a new activity, which openNext builds and returns.
            tv.panel.getView().findViewById(R.id.device_screen).performClick();
            FragmentHostActivity screens = IclickUser.openNext(app, FragmentHostActivity.class);
            // Reading the panel before every DialogFragment is gone could find the page still
            // unready, so this waits for that first.
            IclickUser.waitForBle(() -> screens.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
            // A missing fragment gives a NullPointerException on first use, and a different one
            // gives a ClassCastException here.
            DeviceScreenKeyEditPanelFragment panel = (DeviceScreenKeyEditPanelFragment) screens.getContentFragment().getChildFragmentManager()
                    .findFragmentById(R.id.studyCodeModePanelFragment_container);
            // screens 1, 2, 3 and back: each keeps its own key
            for (Object[] step : new Object[][]{{R.id.button_next, R.id.key7, "Guide"}, {R.id.button_next, R.id.key8, "Apps"},
                    {R.id.button_prev, R.id.key7, "Guide"}, {R.id.button_prev, R.id.key1, "Netflix"}}) {
                // Each step is {button, key view, expected label}. The steps run in order from the
                // page's current screen: next, next, prev, prev reaches screens 2, 3, 2 and then
                // 1. Reordering them changes which screen each check reads.
                panel.getView().findViewById((int) step[0]).performClick();
                assertEquals(step[2], ((TextView) panel.getView().findViewById((int) step[1])).getText().toString());
            }

            // The list is measured and laid out by hand so that findViewHolderForAdapterPosition
            // returns bound holders. The 5000 height lets every row bind.
            RecyclerView list = panel.getView().findViewById(R.id.recyclerView2);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
            assertEquals(1, list.getAdapter().getItemCount());
            // The row's itemView is the TextView itself, so its text is the key's label.
            android.view.View mute = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Mute", ((TextView) mute).getText().toString());
            mute.performClick();
            // Tapping the row shows an AlertDialog; the latest dialog is that key's menu.
            android.widget.ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1); // "test"
            // With the looper PAUSED, work posted by the click runs only once the main looper is
            // idled.
            ShadowLooper.idleMainLooper();
            // The test waits for any message starting with "12;" and then asserts that one of them
            // carries Mute's code. The failure message lists everything the remote received.
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(s -> s.startsWith("12;")));
            assertTrue(remote.received().toString(), remote.received().stream().anyMatch(s -> s.startsWith("12;") && s.contains("3000112233445566AA")));
        }
    }

    /** The screens page's list searched for one of its two keys: that key's "delete" deletes it, the other stays. */
    @Test
    public void aKeyDeletedFromTheSearchedListIsThatKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            // None of these keys carries a key_id; the list is expected to hold two of them.
            LearnedDeviceEditPage tv = LearnedDeviceEditPage.open(app, hosts, remote, new JSONObject().put("device_mac", "accf23000005")
                    .put("device_name", "TV").put("device_setname", "TV"), LearnedDeviceEditPage.learned(1, "Power", "3000AABBCCDDEEFF11"),
                    LearnedDeviceEditPage.learned(20, "Mute", "3000112233445566AA"), LearnedDeviceEditPage.learned(21, "Exit", "3000112233445566BB"));
            tv.panel.getView().findViewById(R.id.device_screen).performClick();
            FragmentHostActivity screens = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.waitForBle(() -> screens.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
            DeviceScreenKeyEditPanelFragment panel = (DeviceScreenKeyEditPanelFragment) screens.getContentFragment().getChildFragmentManager()
                    .findFragmentById(R.id.studyCodeModePanelFragment_container);
            RecyclerView list = panel.getView().findViewById(R.id.recyclerView2);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
            assertEquals(2, list.getAdapter().getItemCount());
            // The labels are read from the list rather than assumed, so the test does not depend
            // on how the list orders them.
            String first = ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString();
            String second = ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString();

            ((SearchView) Shadows.shadowOf(screens).getOptionsMenu().findItem(R.id.menu_search_more_keys).getActionView()).setQuery(second, false);
            // The query is set without submitting, and the adapter is expected to filter down to
            // one row.
            IclickUser.waitFor(() -> list.getAdapter().getItemCount() == 1);
            // The adapter changed, so the list must be laid out again before its holders are read.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
            android.view.View found = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(second, ((TextView) found).getText().toString());
            found.performClick();
            android.widget.ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Delete is taken to be the menu's last item, whatever the number of items.
            int delete = menu.getAdapter().getCount() - 1;
            menu.performItemClick(menu.getAdapter().getView(delete, null, menu), delete, delete);
            ShadowLooper.idleMainLooper();

            // The remaining row must be the first label. This shows the deleted key was the
            // searched one, not whatever sat at position 0 before the filter.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(first, ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        }
    }
}
