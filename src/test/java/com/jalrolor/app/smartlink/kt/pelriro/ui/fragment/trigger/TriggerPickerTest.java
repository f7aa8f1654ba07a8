/*
 * Covers the two trigger pickers of the hub rule editor against cloud tables seeded with one key
 * each. The first test marks the hub as protocol "13" and opens PelriRoIfThenDetailFragment, where
 * the trigger option starts TriggerDeviceKeyListFragment. Picking its first row must write the
 * key's name and code into the editor's first condition. The second test opens
 * TriggerDeviceListFragment directly. Its first model row opens that model's keys, and a pick
 * there finishes both pages. tapFirstRow sends touch events through the RecyclerView, and
 * Hub.firstRow first waits for rows and lays the list out so a row has real coordinates.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenDetailFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.RalviMexIfThenItemDetail;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import app.device.command.RalviMex;

/**
 * Job 23: on a Mi-AI hub the rule editor's trigger option opens the trigger key list (cloud codes); the picked key becomes the
 * rule's condition. The trigger model list opens a model's keys; a pick there closes both pages.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TriggerPickerTest {

    /**
     * Sends a down/up pair to the list rather than calling performClick on the row, so whatever
     * listens on the RecyclerView receives a tap.
     */
    private static void tapFirstRow(FragmentHostActivity host) throws InterruptedException {
        RecyclerView list = host.findViewById(R.id.recyclerView);
        // firstRow measures and lays out the list at 1080 by 1920; without that, getLeft and
        // getTop would be 0 on an unlaid list and the touch point would be meaningless.
        View row = Hub.firstRow(host);
        long t = SystemClock.uptimeMillis();
        // The point lies 10 px right and 5 px down from the row's top-left corner, so it falls
        // inside the row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 5, 0));
        // The UP arrives 50 ms after the DOWN at the same point, which reads as a short tap and
        // not a long press or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 5, 0));
        // The click handling is posted, and paused looper mode runs it only on this idle.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickedTriggerKeyBecomesTheCondition() throws Exception {
        try (Hub hub = new Hub(0)) {
            // Set on the controller object before the editor opens, so the editor reads it when it
            // decides which condition options to show.
            hub.device().protocolIndex = "13"; // the Mi-AI hub kind
            JSONArray keys = new JSONArray().put(new JSONObject().put("key_name", "Door open")
                    .put("key_value", new JSONArray().put(new JSONObject().put("value", "55FF0A01"))));
            // Inserted with a null uid, so the key list belongs to no account.
            hub.hosts.cloud.state().insert("device.machine.xycode", null, new JSONObject().put("device_name", "Door sensor")
                    .put("ykmessageStr", keys.toString()));

            Bundle extras = new Bundle();
            extras.putString("Intents:extra_json_query", hub.device().json);
            // home_id 7 matches the home Hub's constructor creates for the account.
            extras.putString("RalviMexObject:extra_json_query", new JSONObject().put("device_mac", hub.hosts.gateway.mac()).put("home_id", 7).toString());
            extras.putString("extra_className", PelriRoIfThenDetailFragment.class.getName());
            FragmentHostActivity editor = hub.open(extras);
            editor.findViewById(R.id.button_add_condition).performClick();
            editor.findViewById(R.id.conditionOptionMijiaSign).performClick();
            Intent picker = hub.nextStarted();
            assertEquals(TriggerDeviceKeyListFragment.class.getName(), picker.getStringExtra("extra_className"));

            // The picker runs as its own activity while the editor stays alive, and the pick is
            // read back from the editor's views.
            FragmentHostActivity keyList = Robolectric.buildActivity(FragmentHostActivity.class, picker).setup().get();
            tapFirstRow(keyList);
            RalviMexIfThenItemDetail detail = editor.findViewById(R.id.ralviMexItemDetailViewRoot);
            // Index 0 is checked because the editor started with no conditions.
            RalviMex.RalviMexCondition condition = detail.getRalviMexConditions().get(0);
            assertEquals("Door open", condition.conditionName);
            assertEquals("55FF0A01", condition.code);
        }
    }

    @Test
    public void modelListOpensTheModelsKeysAndClosesOnAPick() throws Exception {
        try (Hub hub = new Hub(0)) {
            JSONArray keys = new JSONArray().put(new JSONObject().put("key_name", "Motion")
                    .put("key_value", new JSONArray().put(new JSONObject().put("value", "55FF0B01"))));
            // The model row's keys are serialized into ykmessageStr, the same shape as the first
            // test's table.
            hub.hosts.cloud.state().insert("device.machine.model", null, new JSONObject().put("model", "PIR-1").put("ykmessageStr", keys.toString()));

            // what the rule editor opens for a trigger condition
            Intent intent = new Intent(hub.app, FragmentHostActivity.class).putExtra("extra_className", TriggerDeviceListFragment.class.getName());
            FragmentHostActivity models = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            // Model rows show their text in text1, while key rows below are TextViews themselves,
            // hence the two different lookups.
            assertEquals("PIR-1", ((android.widget.TextView) Hub.firstRow(models).findViewById(android.R.id.text1)).getText().toString());
            tapFirstRow(models);
            Intent keyList = hub.nextStarted();
            assertEquals(TriggerDeviceKeyListFragment.class.getName(), keyList.getStringExtra("extra_className"));

            FragmentHostActivity keysPage = Robolectric.buildActivity(FragmentHostActivity.class, keyList).setup().get();
            assertEquals("Motion", ((android.widget.TextView) Hub.firstRow(keysPage)).getText().toString());
            tapFirstRow(keysPage);
            // Both pages must be finishing after the one pick, which shows that the key list's
            // result also closes the model list.
            assertTrue(keysPage.isFinishing());
            assertTrue(models.isFinishing());
        }
    }
}
