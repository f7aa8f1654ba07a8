package com.jalrolor.app.smartlink.pelriro.ui.fragment.scene;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoActionsStudyCodeModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * Job 25: the hub's scenes in its room (hub detail tab) come from the cloud; a scene's sync button opens the hub sync
 * dialog for that scene. Job 29: its edit button opens the scene editor with the scene; a new name is saved to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomSceneListTest {

    /** The cloud's scene "Evening" of the hub's room, listed as the hub detail's room-scene tab shows it; its row. */
    private static View eveningRow(Hub hub) throws Exception {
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
        return Hub.firstRow(host);
    }

    @Test
    public void roomSceneIsListedAndSyncedToTheHub() throws Exception {
        try (Hub hub = new Hub(0)) {
            View row = eveningRow(hub);
            assertEquals("Evening", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            row.findViewById(R.id.button_sync).performClick();
            Intent sync = hub.nextStarted();
            assertEquals(SyncDataToPelriRoDialogActivity.class.getName(), sync.getComponent().getClassName());
            // the dialog then runs SyncSceneToPelriRoFragment (its file to the hub: SyncSceneToPelriRoFragmentTest)
            assertEquals(R.id.command_sync_home_scene, sync.getIntExtra("SyncDataToPelriRoDialogActivity:extra_from", 0));
            assertEquals("Evening", new JSONObject(sync.getStringExtra("Intents:extra_json_query")).getString("scene_name"));
        }
    }

    @Test
    public void editedSceneIsSaved() throws Exception {
        try (Hub hub = new Hub(0)) {
            eveningRow(hub).findViewById(R.id.button_edit).performClick();
            Intent intent = hub.nextStarted();
            assertEquals(PelriRoActionsStudyCodeModeFragment.class.getName(), intent.getStringExtra("extra_className"));

            FragmentHostActivity editor = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            Hub.waitFor(() -> editor.findViewById(R.id.scene_name) != null);
            EditText name = editor.findViewById(R.id.scene_name);
            assertEquals("Evening", name.getText().toString());
            name.setText("Night");
            Shadows.shadowOf(editor).clickMenuItem(R.string.action_button_save);
            Hub.waitFor(editor::isFinishing);
            assertEquals("Night", hub.hosts.cloud.state().table("iclick.scene").get(0).getString("scene_name"));
        }
    }
}
