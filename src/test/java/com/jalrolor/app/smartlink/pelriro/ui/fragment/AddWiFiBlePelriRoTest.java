/*
 * Checks that picking the AI hub from the hub category page leads to the BLE-assisted add page,
 * and that its scan button starts a BLE scan filtered by hub names. The room light button shows a
 * list dialog whose third item is clicked. The started intent is built into a new host activity,
 * whose scan button starts the scan page. The expected names come from
 * PelriRoHelper.getHubNames(6).
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.pelriro.PelriRoHelper;
import com.jalrolor.app.smartlink.ui.fragment.BleDeviceScanFragment;

/** Job 3: the AI hub (light category, third entry) opens the BLE-assisted add page; its Wi-Fi button starts the BLE scan for the AI hub's names. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddWiFiBlePelriRoTest {

    @Test
    public void aiHubAddStartsTheBleScan() throws Exception {
        try (Hub hub = new Hub(0)) {
            Intent intent = new Intent(hub.app, FragmentHostActivity.class)
                    .putExtra("extra_className", PelriRoManageFragment.ChoosePelriRoCategoryFragment.class.getName());
            FragmentHostActivity page = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            page.findViewById(R.id.button_room_light).performClick();
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
            ShadowLooper.idleMainLooper();
            Intent add = hub.nextStarted();
            assertEquals(AddWiFiBlePelriRoDeviceControllerFragment.class.getName(), add.getStringExtra("extra_className"));

            // Started activities are only recorded, so the add page is built from the captured
            // intent.
            FragmentHostActivity addPage = Robolectric.buildActivity(FragmentHostActivity.class, add).setup().get();
            addPage.findViewById(R.id.bt_scan_add).performClick();
            Intent scan = hub.nextStarted();
            assertEquals(BleDeviceScanFragment.class.getName(), scan.getStringExtra("extra_className"));
            // The scan gets its name filter as extra_search_name and is compared with the helper's
            // value for type 6, not with a literal.
            assertEquals(PelriRoHelper.getHubNames(6), scan.getStringExtra("extra_search_name"));
        }
    }
}
