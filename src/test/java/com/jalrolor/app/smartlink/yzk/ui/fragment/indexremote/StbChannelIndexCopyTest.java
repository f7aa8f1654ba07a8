package com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles.IRStbChannelsMainFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 36 (STB favourite channels): a checked channel copied to a remote becomes an index remote whose edit page,
 * once the remote is connected, saves the channel as a key at its slot (3) with the channel's digit codes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StbChannelIndexCopyTest {

    @Test
    public void aCopiedChannelIsSavedAsAKeyOfTheIndexRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            // Each digit d gets key index 20 + d and one value, "3000AA0" followed by d. For
            // example, digit 7 gives index 27 and value "3000AA07". The array becomes the STB's
            // ykmessageStr.
            JSONArray digits = new JSONArray();
            for (int d = 0; d < 10; d++) {
                DeviceKey key = new DeviceKey(20 + d, String.valueOf(d));
                DeviceKey.KeyValue value = new DeviceKey.KeyValue();
                value.value = "3000AA0" + d;
                key.values.add(value);
                digits.put(key.toJson());
            }
            // signIn returns the user, and its uid scopes the channel row inserted below. The
            // second device is the STB, with device_type 20 and protocol_type 4002.
            String uid = IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"), new JSONObject().put("device_mac", "accf23000003")
                    .put("device_type", "20").put("protocol_type", "4002").put("device_setname", "STB").put("ykmessageStr", digits.toString())).uid;
            DeviceControllerObject stb = null;
            // The device whose mac is the remote's becomes the current remote. Any other device is
            // kept as stb; with only these two signed in, that is the STB.
            for (DeviceControllerObject d : ControllerManager.getInstance().getAllDevicesCopy()) {
                if ("accf23000001".equals(d.mac)) {
                    ICLickRemoteHelper.setCurrentRemote(d);
                } else {
                    stb = d;
                }
            }
            // The channel row points at the STB through device_id and asks for key index "12".
            hosts.cloud.state().insert("remote.channel.collections", uid, new JSONObject()
                    .put("home_id", "7").put("device_id", String.valueOf(stb.id)).put("name", "News").put("key_indexes", "12"));
            IclickUser.bindServices(app);
            Bundle args = new Bundle();
            // The STB's own JSON is the query the channel screen starts from.
            args.putString("Intents:extra_json_query", stb.json);
            IRStbChannelsMainFragment.start(app, args);
            FragmentHostActivity channels = IclickUser.openNext(app, FragmentHostActivity.class);
            RecyclerView list = channels.findViewById(R.id.recycler_view);
            // Rows appear only after the cloud's channels arrive, so the checkbox step below needs
            // this wait.
            IclickUser.waitForBle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0); // the cloud's channels
            channels.findViewById(R.id.action_bulk).performClick();
            // A RecyclerView creates no child views until it is measured and laid out. Without
            // this step getChildAt(0) would return null.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
            channels.findViewById(R.id.action_copy).performClick();
            // "copy" opens a list dialog of remotes. The loop finds the row labelled "Hall
            // remote", and that row is clicked with its index as both position and id.
            AlertDialog remotes = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView names = remotes.getListView();
            int hall = 0;
            while (!"Hall remote".equals(names.getAdapter().getItem(hall).toString())) {
                hall++;
            }
            names.performItemClick(names.getAdapter().getView(hall, null, names), hall, hall);

            FragmentHostActivity edit = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote);
            Fragment page = edit.getSupportFragmentManager().getFragments().get(0);
            // The edit page counts as connected once its add button exists and neither the page's
            // child manager nor the activity's manager still holds a dialog fragment.
            IclickUser.waitForBle(() -> edit.findViewById(R.id.button_add_to_iCLICK) != null // connected: the find dialog is gone
                    && page.getChildFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment)
                    && edit.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
            edit.findViewById(R.id.button_add_to_iCLICK).performClick();

            // The add button starts an activity whose query extra carries the saved remote.
            Intent copy = Shadows.shadowOf(app).getNextStartedActivity();
            JSONObject saved = new JSONObject(copy.getStringExtra("Intents:extra_json_query"));
            // The first saved key is the copied channel. It must keep the channel's name, sit at
            // slot 3, and return "0304" from getValue.
            JSONObject channel = new JSONArray(saved.getString("ykmessageStr")).getJSONObject(0);
            assertEquals("News", channel.getString("key_name"));
            assertEquals(3, channel.getInt("key_index"));
            assertEquals("0304", DeviceKey.fromJson(channel).getValue());
        }
    }
}
