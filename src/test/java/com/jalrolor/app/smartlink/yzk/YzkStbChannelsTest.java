package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddIRDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.Rows;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.edit.ICLICKAddDeviceHelper;
import standin.StandIns;

/**
 * A set-top box remote's favourite channels. The add guide's "test codes" -> set-top box opens the STB/TV chooser,
 * whose row opens the picked box's channels: the ones kept in the cloud are listed; adding one before the remote has
 * its ten number keys gets the code's message instead of the add dialog. From a remote's edit page, "channels" ->
 * add: the typed channel reaches the cloud and is listed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkStbChannelsTest {

    @Test
    public void theStbChooserListsTheCloudChannelsAndAsksForNumberKeysFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = YzkUser.create(hosts);
            // The empty key list is the only thing the second test replaces with real keys.
            user.add("device.controller", new JSONObject().put("device_mac", "accf23000003").put("device_type", "20")
                    .put("protocol_type", "3").put("device_setname", "STB").put("ykmessageStr", "[]"));
            // Inserted without the account's uid, unlike add(). This is the only category, so the
            // tap on row 0 in the category list reaches it.
            user.cloud.insert("iclick.category", null, new JSONObject().put("category_id", "4004").put("category_name", "Set-top box").put("filter", "IRtest"));
            user.login(app);
            // The channel record must carry the id the app gave the device, so it can only be
            // written after login.
            DeviceControllerObject stb = ControllerManager.getInstance().getAllDevicesCopy().get(0);
            user.add("remote.channel.collections", new JSONObject().put("home_id", "7").put("device_id", String.valueOf(stb.id))
                    .put("name", "News").put("key_indexes", "13"));

            // Two rounds give the guide 40 ms of looper time before its test-code button is
            // clicked.
            Activity guide = YzkUser.open(new Intent(app, FragmentHostActivity.class).putExtra("extra_className", AddIRDeviceQuickGuildFragment.class.getName()), 2);
            guide.findViewById(R.id.button_test_code).performClick();
            Activity categories = YzkUser.open(shadowOf(app).getNextStartedActivity(), 10);
            Rows.tap(categories, 0);
            Activity chooser = YzkUser.open(shadowOf(app).getNextStartedActivity(), 5);
            RecyclerView boxes = chooser.findViewById(R.id.list_view);
            // A zero spec is MeasureSpec.UNSPECIFIED. Without this measure and the layout that
            // follows, the list has no children and getChildAt(0) returns null.
            boxes.measure(0, 0);
            boxes.layout(0, 0, 1000, 1000);
            boxes.getChildAt(0).performClick();

            // The chooser hands the picked box to the channels screen as JSON in an extra, so the
            // test checks the MAC before building the screen.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals("accf23000003", new JSONObject(opened.getStringExtra("Intents:extra_json_query")).getString("device_mac"));
            // Thirty rounds, about 600 ms of looper time, let the cloud's channel list load.
            Activity channels = YzkUser.open(opened, 30);
            RecyclerView list = channels.findViewById(R.id.recycler_view);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            // Exactly one row is expected: the single channel record stored for this device.
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("News", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

            // A remote without number keys answers the add menu with a message dialog, so the
            // latest dialog's android.R.id.message holds the refusal text.
            shadowOf(channels).clickMenuItem(R.id.menu_add);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.super_iclick_channel_at_least_3_index), message.getText().toString());
        }
    }

    @Test
    public void aChannelAddedFromTheRemotesEditPageIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Builds ten keys with ids 20 to 29 and names "0" to "9", each with one value, as the
            // JSON array the remote stores in ykmessageStr.
            JSONArray digits = new JSONArray();
            for (int d = 0; d < 10; d++) {
                DeviceKey key = new DeviceKey(20 + d, String.valueOf(d));
                DeviceKey.KeyValue value = new DeviceKey.KeyValue();
                value.value = "3000AA0" + d;
                key.values.add(value);
                digits.put(key.toJson());
            }
            YzkUser user = YzkUser.create(hosts);
            user.add("device.controller", new JSONObject().put("device_mac", "accf23000003").put("device_type", "20")
                    .put("protocol_type", "3").put("device_setname", "STB").put("ykmessageStr", digits.toString()));
            user.login(app);
            // This uses IclickUser's bindServices, not the YzkUser helper of the same name.
            IclickUser.bindServices(app); // the edit page binds the BLE service
            ICLICKAddDeviceHelper.goToDeviceEditFragment(app, ControllerManager.getInstance().getAllDevicesCopy().get(0), null);
            Activity edit = YzkUser.open(shadowOf(app).getNextStartedActivity(), 5);
            // The edit page's channels item is clicked through the id that clickMenuItem is given.
            shadowOf(edit).clickMenuItem(R.string.menu_device_guild_channles);
            Activity channels = YzkUser.open(shadowOf(app).getNextStartedActivity(), 30);

            shadowOf(channels).clickMenuItem(R.id.menu_add);
            // Two rounds let the add dialog appear before getLatestDialog reads it.
            YzkUser.idle(2);
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.input)).setText("Sports");
            ((EditText) add.findViewById(R.id.edittext_channel_keyindexes)).setText("25");
            add.findViewById(R.id.button_confirm).performClick();
            RecyclerView list = channels.findViewById(R.id.recycler_view);
            // Polls at most 200 rounds, about 4 s, and stops as soon as the adapter has a row.
            for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
                YzkUser.idle(1);
            }
            // Row 0 of the table is the new channel, because no channel was stored before the add.
            JSONObject saved = hosts.cloud.state().table("remote.channel.collections").get(0);
            assertEquals("25", saved.getString("key_indexes"));
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            assertEquals("Sports", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        }
    }
}
