package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import app.device.command.DeviceKey;
import app.command.ControllerManager;
import app.device.command.QueryParams;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import event.DeviceChangeEvent;
import standin.StandIns;

/**
 * Job 17: the scene and key chooser. A room's tab lists its devices; the first device's keys show beside
 * it, and the key picked comes back to the caller (a hub rule, a key 16/17 setting) as a device key.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SceneAndDeviceKeyChooseTest {
    /**
     * Set only by onChosen. It stays null until an event with the key-chooser id arrives, so the
     * final assertions throw a NullPointerException if nothing was delivered.
     */
    private DeviceKey chosen;

    @Subscribe
    public void onChosen(DeviceChangeEvent event) {
        // Events with any other id are ignored, so unrelated device changes on the bus cannot
        // overwrite the captured key.
        if (event.eventId == R.id.model_choose_iclick_device_key) {
            chosen = (DeviceKey) event.data;
        }
    }

    /**
     * Builds one key in the JSON form the device stores: an index, a name and a single IR value
     * holding the given code, serialized through DeviceKey.toJson.
     */
    private static JSONObject key(int index, String name, String code) throws Exception {
        DeviceKey key = new DeviceKey(index, name);
        DeviceKey.KeyValue value = new DeviceKey.KeyValue();
        value.type = DeviceKey.TYPE_IR;
        value.value = code;
        key.values.add(value);
        return key.toJson();
    }

    @Test
    public void pickedKeyComesBackToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // The keys travel as a JSON array turned into a string under ykmessageStr, with Power
            // at index 1 and Mute at index 2. bxk_label matches the single room given to signIn.
            JSONObject tv = new JSONObject().put("device_type", "20").put("device_setname", "TV").put("device_name", "TV")
                    .put("protocol_type", "2").put("device_protocol_category", 7).put("bxk_label", "Hall")
                    .put("ykmessageStr", new JSONArray().put(key(1, "Power", "A1B2")).put(key(2, "Mute", "C3D4")).toString());
            IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")}, tv);
            EventBus.getDefault().register(this);
            Bundle args = new Bundle();
            // The chooser reads its mode from a JSON string in the bundle under
            // extra_choose_params.
            args.putString("extra_choose_params", new JSONObject().put("chooseModeParam", 1).put("includeDevice", true).toString());
            SceneAndDeviceKeyChooseFragment.launch(app, args);
            FragmentHostActivity chooser = IclickUser.openNext(app, FragmentHostActivity.class);
            // The list fills asynchronously, so the test waits until the adapter has rows before
            // reading the first one.
            IclickUser.waitFor(() -> ((RecyclerView) chooser.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);

            View mute = Hub.firstRow(chooser); // the first key listed
            // The first row is expected to show Mute, not Power, even though Power has the lower
            // index.
            assertEquals("Mute", ((TextView) mute).getText().toString());
            mute.performClick();
            // The main looper is paused, so work posted by the click runs only when the looper is
            // idled.
            ShadowLooper.idleMainLooper();
            // The confirm is sent as the OK menu item, and the captured key depends on it. The
            // idle after it lets the posted work run before the assertions.
            chooser.onMenuItemSelected(0, new org.robolectric.fakes.RoboMenuItem(android.R.string.ok));
            ShadowLooper.idleMainLooper();

            assertEquals("Mute", chosen.name);
            // The IR code comes back intact: C3D4 is the code given to Mute in key(2, ...).
            assertEquals("C3D4", chosen.values.get(0).value);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
