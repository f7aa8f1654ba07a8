/*
 * Seeds the test cloud with one scene for the hub's room and opens the room scene grid with the
 * same extras the room card passes. It then taps the grid's first tile, which leads to a confirm
 * dialog. Accepting the dialog sends a frame to the gateway, and the test reads that frame and the
 * toast that reports the hub's answer. The Hub helper is closed by try-with-resources when the
 * test ends, whether it passes or throws.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.scene;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.command.ControllerManager;
import app.device.command.QueryParams;
import app.device.command.RoomObject;

/** Job 27: the room's scene grid (the room card's scene page) shows the room's scenes as tiles; a tap runs the scene on its hub (55FF02), which answers "done". */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomSceneControlTest {

    @Test
    public void sceneTileRunsTheSceneOnItsHub() throws Exception {
        try (Hub hub = new Hub(0)) {
            JSONArray items = new JSONArray().put(new JSONObject().put("key_name", "On")
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("code", "A1B2"))));
            // The scene's device_mac is the gateway's own, and its label Hall and home_id 7 match
            // the room the grid is opened for below.
            hub.hosts.cloud.state().insert("iclick.scene", hub.uid, new JSONObject().put("home_id", 7).put("label", "Hall")
                    .put("scene_name", "Evening").put("scene_id", "s1").put("device_mac", hub.hosts.gateway.mac()).put("ykmessageStr", items.toString()));

            // what the room card (RoomSceneCardView.openRoomSceneControl) hands over
            RoomObject room = ControllerManager.getInstance().getAllRoomObjectList().get(0);
            Bundle extras = new Bundle();
            QueryParams params = new QueryParams();
            params.includeRoomOnly = true;
            params.room = room.getFullName();
            extras.putString("extra_choose_params", params.toJson().toString());
            extras.putInt("RoomScene:extra_show_scene_mode", 1);
            extras.putString("extra_RoomObject_json_query", room.json);
            extras.putString("extra_className", RoomSceneControlFragment.class.getName());
            FragmentHostActivity host = hub.open(extras);
            View tile = Hub.firstRow(host);
            assertEquals("Evening", ((TextView) tile.findViewById(android.R.id.text1)).getText().toString());

            // Counting frames first lets the assertion read the first frame sent after the tap,
            // whatever opening the grid sent before.
            int before = hub.hosts.gateway.received().size();
            tile.performClick();
            // In paused looper mode the tap's dialog is only shown once the main looper runs its
            // queued tasks, so getLatestDialog would miss it without this idle.
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Hub.waitFor(() -> hub.hosts.gateway.received().size() > before);
            byte[] frame = hub.hosts.gateway.received().get(before);
            // Byte 2 holds 0x02, the last byte of the 55FF02 command the class note names.
            assertEquals(0x02, frame[2]);
            String done = hub.app.getString(com.jalrolor.app.smartlink.R.string.super_repeater_error_01); // the hub's "done", not an error
            // String.valueOf turns the toast's CharSequence, or a missing toast, into a String, so
            // equals can match it against the resource text.
            Hub.waitFor(() -> done.equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
            assertEquals(done, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }
}
