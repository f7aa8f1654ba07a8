package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.device.command.DeviceKey;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 16: a multi-function key, from the edit page of a learned TV ("more" -> "multi-function"). The first
 * slot's chooser lists the TV's learned keys; the picked key and a name give one key whose value is
 * "type/mode:code%%" with the picked key's code; the page's save takes it to the cloud, and the saved key
 * reopens in the multi-function page with its slot filled.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MultiFunctionKeyConfigTest {

    @Test
    public void pickedKeyAndNameGoToTheCloudAndReopen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            LearnedDeviceEditPage tv = LearnedDeviceEditPage.open(app, hosts, remote, new JSONObject().put("device_mac", "accf23000005")
                    .put("device_name", "TV").put("device_setname", "TV"), LearnedDeviceEditPage.learned(1, "Power", "3000AABBCCDDEEFF11"),
                    LearnedDeviceEditPage.learned(2, "Mute", "3000112233445566AA"), LearnedDeviceEditPage.learned(3, "Vol+", "3000998877665544BB"));
            tv.panel.getView().findViewById(R.id.button_add_multi_fun).performClick();
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            page.findViewById(R.id.tv_first_device).performClick();
            FragmentHostActivity chooser = IclickUser.openNext(app, FragmentHostActivity.class);
            java.util.List<String> listed = LearnedDeviceEditPage.choose(chooser, "TV", "Power");
            assertTrue(listed.toString(), listed.containsAll(Arrays.asList("Power", "Mute", "Vol+"))); // the TV's learned keys

            ((EditText) page.findViewById(R.id.et_scene_name)).setText("Both");
            page.findViewById(R.id.tv_done_button).performClick();
            ShadowLooper.idleMainLooper();
            tv.page.findViewById(R.id.button_save).performClick();
            IclickUser.waitForBle(() -> LearnedDeviceEditPage.cloudKeys(hosts, "accf23000005").length() == 4);
            JSONArray keys = LearnedDeviceEditPage.cloudKeys(hosts, "accf23000005");
            assertEquals(4, keys.length());
            JSONObject made = keys.getJSONObject(3);
            assertEquals("Both", made.getString("key_name"));
            JSONObject value = made.getJSONArray("key_value").getJSONObject(0);
            assertEquals(DeviceKey.TYPE_STUDY_CODE + "/0:3000AABBCCDDEEFF11%%", value.getString("value"));
            assertEquals("Power;", value.getJSONObject("extra").getString("macroKeyNames"));

            // the saved key reopens in its page: key list -> the key -> "rename"
            RecyclerView list = tv.panel.getView().findViewById(R.id.recyclerView2);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
            android.view.View keyRow = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
            keyMenu(keyRow, 1); // "test": the remote sends the key
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(s -> s.startsWith("12;")));
            assertTrue(remote.received().toString(), remote.received().contains("12;0/" + DeviceKey.TYPE_MULTI_FUN + ":"
                    + DeviceKey.TYPE_STUDY_CODE + "/0:3000AABBCCDDEEFF11%%,"));
            keyMenu(keyRow, 0); // "rename" of this key opens its page again
            FragmentHostActivity reopened = IclickUser.openNext(app, FragmentHostActivity.class);
            assertEquals("Power", ((TextView) reopened.findViewById(R.id.tv_first_device_name)).getText().toString());
        }
    }

    private static void keyMenu(android.view.View key, int item) {
        key.performClick();
        android.widget.ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        ShadowLooper.idleMainLooper();
    }
}
