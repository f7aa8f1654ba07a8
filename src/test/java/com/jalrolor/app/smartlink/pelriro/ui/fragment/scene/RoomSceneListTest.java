package com.jalrolor.app.smartlink.pelriro.ui.fragment.scene;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Job 25: the hub's scenes in its room (hub detail tab) come from the cloud; a scene's sync button opens the hub sync dialog for that scene. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomSceneListTest {

    @Test
    public void roomSceneIsListedAndSyncedToTheHub() throws Exception {
        try (Hub hub = new Hub(0)) {
            JSONArray items = new JSONArray().put(new JSONObject().put("key_name", "On")
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("code", "A1B2"))));
            hub.hosts.cloud.state().insert("iclick.scene", hub.uid, new JSONObject().put("home_id", 7).put("label", "Hall")
                    .put("scene_name", "Evening").put("scene_id", "s1").put("device_mac", hub.hosts.gateway.mac()).put("ykmessageStr", items.toString()));

            // the arguments the hub detail gives its room-scene tab
            Bundle extras = new Bundle();
            extras.putInt("RoomScene:extra_show_scene_mode", 3);
            extras.putString("Intents:extra_json_query", hub.device().json);
            extras.putString("extra_super_repeater_json_string", hub.device().json);
            extras.putString("extra_className", RoomSceneListFragment.class.getName());
            FragmentHostActivity host = hub.open(extras);
            View row = Hub.firstRow(host);
            assertEquals("Evening", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

            row.findViewById(R.id.button_sync).performClick();
            Intent sync = hub.nextStarted();
            assertEquals(SyncDataToPelriRoDialogActivity.class.getName(), sync.getComponent().getClassName());
            // the dialog then runs SyncSceneToPelriRoFragment (its file to the hub: SyncSceneToPelriRoFragmentTest)
            assertEquals(R.id.command_sync_home_scene, sync.getIntExtra("SyncDataToPelriRoDialogActivity:extra_from", 0));
            assertEquals("Evening", new JSONObject(sync.getStringExtra("Intents:extra_json_query")).getString("scene_name"));
        }
    }
}
