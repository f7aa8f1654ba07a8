/*
 * Robolectric tests, with the main looper paused, drive a hub's detail screen hosted in a
 * FragmentHostActivity that Hub opens from the hub device's JSON and the detail fragment's class
 * name. The first test reads the fragment in the tab container before and after selecting the
 * second tab, then presses the config button and inspects the Intent that Hub records as started.
 * The second test opens the RF433 power list, checks its size, picks an entry and hands Hub the
 * frame expected at the hub. Each test builds its own Hub inside try-with-resources, so it is
 * closed even when an assertion fails.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenListFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.RoomSceneListFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 6: the hub detail opens on its room-scene tab, the second tab shows the hub's rules, the sync button opens the one-key sync; the RF433 power picker offers levels 0-2 and the picked one reaches the hub. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoDetailTest {

    /**
     * Returns the first fragment hosted in R.id.container_id of any top-level fragment's child
     * manager, or null if none has one. A null result makes the instanceof assertions below fail
     * instead of throwing.
     */
    private static Fragment tabContent(FragmentHostActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            Fragment c = f.getChildFragmentManager().findFragmentById(R.id.container_id);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void tabsShowScenesThenRules() throws Exception {
        // Hub(0) is the same setup each test in these files starts from; everything the tests
        // read, such as the device JSON, comes from this instance.
        try (Hub hub = new Hub(0)) {
            Bundle extras = new Bundle();
            extras.putString("Intents:extra_json_query", hub.device().json);
            // The host activity builds the fragment named by extra_className, so this string picks
            // the screen under test.
            extras.putString("extra_className", PelriRoDetailFragment_v2.class.getName());
            FragmentHostActivity host = hub.open(extras);
            assertTrue(tabContent(host) instanceof RoomSceneListFragment);

            TabLayout tabs = host.findViewById(R.id.tab_layout);
            // Index 1 is the second tab. The paused looper runs the resulting fragment transaction
            // only on idleMainLooper, so the container is read after idling.
            tabs.getTabAt(1).select();
            ShadowLooper.idleMainLooper();
            assertTrue(tabContent(host) instanceof PelriRoIfThenListFragment);

            // The click starts the sync screen as an activity, and Hub returns the next Intent
            // that was started.
            host.findViewById(R.id.button_config).performClick();
            android.content.Intent sync = hub.nextStarted();
            assertEquals(SyncDataToPelriRoDialogActivity.class.getName(), sync.getComponent().getClassName());
            // getIntExtra falls back to 0 when the extra is missing, and that can never equal a
            // resource id, so a missing "from" extra fails here.
            assertEquals(R.id.command_sync_data, sync.getIntExtra("SyncDataToPelriRoDialogActivity:extra_from", 0));
        }
    }

    @Test
    public void thePickedRf433PowerReachesTheHub() throws Exception {
        try (Hub hub = new Hub(0)) {
            Bundle extras = new Bundle();
            extras.putString("Intents:extra_json_query", hub.device().json);
            extras.putString("extra_className", PelriRoDetailFragment_v2.class.getName());
            FragmentHostActivity host = hub.open(extras);
            host.findViewById(R.id.rf433_button).performClick();
            ShadowLooper.idleMainLooper();
            // The picker is the latest AlertDialog, and its list must offer exactly three entries.
            android.widget.ListView levels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(3, levels.getAdapter().getCount());
            // Clicks position 2, the last entry, with id 2. The frame given to keyFrame next is
            // the one the hub is expected to receive for that pick.
            levels.performItemClick(null, 2, 2);
            hub.keyFrame(new byte[]{0x55, (byte) 0xaa, 0x03, 0x01, 0x06, 0x02});
        }
    }
}
