/*
 * Registers a second controller both in the test cloud and in ControllerManager, then opens the
 * hub detail for the first controller. It walks the migrate flow: a confirm dialog, then a chooser
 * whose first item is picked. The test then checks the single move record the cloud stored, keyed
 * by the old and new device ids, and the detail page started for the new hub.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoDetailFragment_v2;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.address.DeviceBase;
import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;

/** Job 12: the hub detail's migrate button asks the cloud to move this hub's data to the chosen other hub, then opens that hub. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DataMigrationToPelriRoTest {

    @Test
    public void dataMovesToTheOtherHub() throws Exception {
        try (Hub hub = new Hub(0)) {
            // insert returns the stored row with its record_id, read later as the expected
            // new_device_sid.
            JSONObject second = hub.hosts.cloud.state().insert("device.controller", hub.uid, new JSONObject().put("device_mac", "accf23000002")
                    .put("device_type", "3").put("device_protocol", 64).put("device_name", "New Hub").put("bxk_label", "Hall").put("home_id", 7));
            // Adding it to ControllerManager as well makes it a choice in the chooser; picking
            // position 0 below relies on it being listed first.
            ControllerManager.getInstance().addOrUpdateSmartDevice(DeviceBase.fromJson(DeviceControllerObject.class, second));
            DeviceControllerObject old = hub.device();

            Bundle extras = new Bundle();
            extras.putString("Intents:extra_json_query", old.json);
            extras.putString("extra_className", PelriRoDetailFragment_v2.class.getName());
            FragmentHostActivity host = hub.open(extras);
            host.findViewById(R.id.button_data_migration).performClick();
            // Each idle lets the paused main looper show the next dialog before getLatestDialog
            // reads it: first the confirm, then the chooser.
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
            chooser.getListView().performItemClick(null, 0, 0);

            // The old detail page finishes when the migration ends, so the cloud table is read
            // only after that.
            Hub.waitFor(host::isFinishing);
            List<JSONObject> moves = hub.hosts.cloud.state().table("pelriro.data");
            assertEquals(1, moves.size());
            assertEquals(old.id, moves.get(0).getLong("old_device_sid"));
            assertEquals(second.getLong("record_id"), moves.get(0).getLong("new_device_sid"));
            Intent next = hub.nextStarted();
            assertEquals(PelriRoDetailFragment_v2.class.getName(), next.getStringExtra("extra_className"));
            // The title joins the new hub's bxk_label and device_name with two dashes: Hall and
            // New Hub give Hall--New Hub.
            assertEquals("Hall--New Hub", next.getStringExtra("Intents:extra_title"));
        }
    }
}
