package com.jalrolor.app.smartlink.pelriro.ui.fragment.scene;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 26: the whole-home scene list (opened from the home page's scene card) lists the home's scenes; a tap runs the scene on its hub. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyHomeSceneListTest {

    @Test
    public void homeSceneRunsOnItsHub() throws Exception {
        try (Hub hub = new Hub(0)) {
            JSONArray items = new JSONArray().put(new JSONObject().put("key_name", "On")
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("code", "A1B2"))));
            hub.hosts.cloud.state().insert("iclick.scene", hub.uid, new JSONObject().put("home_id", 7).put("scene_name", "Leave")
                    .put("scene_id", "s2").put("device_mac", hub.hosts.gateway.mac()).put("ykmessageStr", items.toString()));

            MyHomeSceneListFragment.launch(hub.app, null);
            Intent intent = hub.nextStarted();
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            View row = Hub.firstRow(host);
            assertEquals("Leave", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

            int before = hub.hosts.gateway.received().size();
            row.performClick();
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Hub.waitFor(() -> hub.hosts.gateway.received().size() > before);
            byte[] frame = hub.hosts.gateway.received().get(before);
            assertEquals(0x55, frame[0] & 0xff);
        }
    }
}
