package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.device.command.DeviceKey;
import com.jalrolor.app.smartlink.R;
import event.DeviceChangeEvent;

/**
 * Job 16: a multi-function key, as the key panel opens it. A key picked in the chooser for the first slot
 * and a name give one key whose value is "keyType/keyMode:keyCode%%" and whose extra names the slot
 * keys; it goes back to the panel as a key update and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MultiFunctionKeyConfigTest {

    public static class Sent {
        final List<DeviceChangeEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(DeviceChangeEvent event) {
            events.add(event);
        }
    }

    @Test
    public void pickedKeyAndNameGoBackAsOneKey() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("Intents:extra_json_query", new JSONObject().put("record_id", 5).put("device_setname", "TV").toString())
                .putExtra("extra_className", MultiFunctionKeyConfigFragment.class.getName());
        Activity page = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Sent sent = new Sent();
        EventBus.getDefault().register(sent);
        try {
            page.findViewById(R.id.tv_first_device).performClick();
            DeviceKey picked = new DeviceKey(3, "Power");
            DeviceKey.KeyValue value = new DeviceKey.KeyValue();
            value.keyType = 1;
            value.keyMode = 2;
            value.keyCode = 160;
            value.value = "A0";
            picked.values.add(value);
            DeviceChangeEvent pick = new DeviceChangeEvent();
            pick.eventId = R.id.model_choose_iclick_device_key; // as the chooser hands a key back
            pick.data = picked;
            EventBus.getDefault().post(pick);
            ShadowLooper.idleMainLooper();

            ((EditText) page.findViewById(R.id.et_scene_name)).setText("Both");
            page.findViewById(R.id.tv_done_button).performClick();
            DeviceChangeEvent back = sent.events.get(sent.events.size() - 1);
            assertEquals(R.id.model_update_iclick_device_key, back.eventId);
            DeviceKey key = (DeviceKey) back.data;
            assertEquals("Both", key.name);
            assertEquals("1/2:160%%", key.values.get(0).value);
            assertEquals("Power;", key.values.get(0).extra.getString("macroKeyNames"));
            assertTrue(page.isFinishing());
        } finally {
            EventBus.getDefault().unregister(sent);
        }
    }
}
