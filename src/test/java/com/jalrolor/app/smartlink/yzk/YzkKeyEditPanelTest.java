/*
 * Builds a remote as JSON in the shape the key edit panel reads and launches the panel with it.
 * The test then checks the shown name, the keys in their slots, and the dialog a long press opens.
 * No hosts are started: the keys come only from the JSON in the bundle.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyEditPanelFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The key edit panel as the IR brand list opens it for a new remote (its keys from the cloud):
 * the remote's name and its keys in their slots; a long press on a key offers that key's actions.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkKeyEditPanelTest {

    @Test
    public void keysInTheirSlotsAndAKeysActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each key's key_index picks its slot, checked below as key1 and key2; key_value holds an
        // array of objects with a value string.
        JSONArray keys = new JSONArray()
                .put(new JSONObject().put("key_name", "Power").put("key_index", 1)
                        .put("key_value", new JSONArray().put(new JSONObject().put("value", "0102"))))
                .put(new JSONObject().put("key_name", "Mute").put("key_index", 2)
                        .put("key_value", new JSONArray().put(new JSONObject().put("value", "0304"))));
        // The keys travel as a string under ykmessageStr, not as a nested array; record_id is -1.
        JSONObject remote = new JSONObject().put("device_name", "TV").put("device_setname", "Living TV").put("protocol_type", "4001")
                .put("device_type", "20").put("device_protocol_category", 7).put("record_id", -1).put("ykmessageStr", keys.toString());
        Bundle args = new Bundle();
        // Type 1, together with the title and the JSON query, is what the panel is launched with
        // here.
        args.putInt("extra_AddSmartDeviceControllerObject_type", 1);
        args.putString("Intents:extra_title", "Living TV");
        args.putString("Intents:extra_json_query", remote.toString());
        DeviceKeyEditPanelFragment.launch(app, args);
        Activity panel = YzkUser.open(shadowOf(app).getNextStartedActivity(), 5);

        // The name view shows device_setname ("Living TV"), not device_name ("TV").
        assertEquals("Living TV", ((TextView) panel.findViewById(R.id.device_name)).getText().toString());
        TextView power = panel.findViewById(R.id.key1);
        assertEquals("Power", power.getText().toString());
        assertEquals("Mute", ((TextView) panel.findViewById(R.id.key2)).getText().toString());

        // After the long press, idling lets the actions dialog show; its edit button must be
        // visible.
        power.performLongClick();
        YzkUser.idle(2);
        Dialog actions = ShadowDialog.getLatestDialog();
        assertTrue(actions.isShowing());
        assertEquals(View.VISIBLE, actions.findViewById(R.id.button_edit).getVisibility());
    }
}
