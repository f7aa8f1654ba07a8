package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles.IRStbChannelsMainFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import standin.StandIns;

/**
 * A set-top box remote's favourite channels (as the STB/TV chooser opens them): the channels kept
 * in the cloud are listed; adding one before the remote has its ten number keys gets the code's
 * message instead of the add dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkStbChannelsTest {

    @Test
    public void listsTheCloudChannelsAndAsksForNumberKeysFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = YzkUser.create(hosts);
            user.add("device.controller", new JSONObject().put("device_mac", "accf23000003").put("device_type", "1")
                    .put("device_protocol_category", 2).put("device_protocol", 1).put("device_name", "STB").put("ykmessageStr", "[]"));
            user.login(app);
            DeviceControllerObject stb = ControllerManager.getInstance().getAllDevicesCopy().get(0);
            user.add("remote.channel.collections", new JSONObject().put("home_id", "7").put("device_id", String.valueOf(stb.id))
                    .put("name", "News").put("key_indexes", "13"));

            Bundle args = new Bundle();
            args.putString("Intents:extra_json_query", stb.json);
            IRStbChannelsMainFragment.start(app, args);
            Activity channels = YzkUser.open(shadowOf(app).getNextStartedActivity(), 30);
            RecyclerView list = channels.findViewById(R.id.recycler_view);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("News", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

            shadowOf(channels).clickMenuItem(R.id.menu_add);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.super_iclick_channel_at_least_3_index), message.getText().toString());
        }
    }
}
