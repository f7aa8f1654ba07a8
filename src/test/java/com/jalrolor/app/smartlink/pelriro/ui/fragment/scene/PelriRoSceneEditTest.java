package com.jalrolor.app.smartlink.pelriro.ui.fragment.scene;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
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

/** Job 29: a hub scene's edit button opens the scene editor with the scene; a new name is saved to the cloud. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoSceneEditTest {

    @Test
    public void editedSceneIsSaved() throws Exception {
        try (Hub hub = new Hub(0)) {
            JSONArray items = new JSONArray().put(new JSONObject().put("key_name", "On")
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("code", "A1B2"))));
            hub.hosts.cloud.state().insert("iclick.scene", hub.uid, new JSONObject().put("home_id", 7).put("label", "Hall")
                    .put("scene_name", "Evening").put("scene_id", "s1").put("device_mac", hub.hosts.gateway.mac()).put("ykmessageStr", items.toString()));
            Bundle extras = new Bundle();
            extras.putInt("RoomScene:extra_show_scene_mode", 3);
            extras.putString("Intents:extra_json_query", hub.device().json);
            extras.putString("extra_super_repeater_json_string", hub.device().json);
            extras.putString("extra_className", RoomSceneListFragment.class.getName());
            FragmentHostActivity list = hub.open(extras);
            View row = Hub.firstRow(list);
            row.findViewById(R.id.button_edit).performClick();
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
