package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.device.command.DeviceKey;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 16: a macro key, from the edit page of a learned TV ("more" -> "macro"). The macro's key chooser lists
 * the TV's learned keys; the chosen key becomes a row, and "complete" gives one key named as typed that sends
 * the rows' codes, which the page's save takes to the cloud: into the TV's record, so the TV stays one device.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeyMacroConfigTest {

    @Test
    public void chosenKeysBecomeOneMacro() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            LearnedDeviceEditPage tv = LearnedDeviceEditPage.open(app, hosts, remote, new JSONObject().put("device_mac", "accf23000005")
                    .put("device_name", "TV").put("device_setname", "TV"), LearnedDeviceEditPage.learned(1, "Power", "3000AABBCCDDEEFF11"),
                    LearnedDeviceEditPage.learned(2, "Mute", "3000112233445566AA"), LearnedDeviceEditPage.learned(3, "Vol+", "3000998877665544BB"));
            KeyMacroConfigFragment dialog = openMacroDialog(tv);
            RecyclerView own = dialog.getView().findViewById(R.id.scene_list);
            assertEquals(3, own.getAdapter().getItemCount()); // the dialog's own list: the TV's keys
            dialog.getView().findViewById(R.id.iclick_local_camera).performClick();
            FragmentHostActivity chooser = IclickUser.openNext(app, FragmentHostActivity.class);
            java.util.List<String> listed = LearnedDeviceEditPage.choose(chooser, "TV", "Mute");
            assertTrue(listed.toString(), listed.containsAll(Arrays.asList("Power", "Mute", "Vol+"))); // the TV's learned keys
            IclickUser.waitFor(chooser::isFinishing); // the chooser hands the keys back from its worker, then closes
            assertTrue(chooser.isFinishing());
            tv.controller.pause().resume(); // the edit page is back
            ShadowLooper.idleMainLooper();

            RecyclerView rows = dialog.getView().findViewById(R.id.device_list);
            assertEquals(1, rows.getAdapter().getItemCount());
            ((EditText) dialog.getView().findViewById(R.id.key_name_input)).setText("Movie");
            dialog.getView().findViewById(R.id.complete).performClick();
            ShadowLooper.idleMainLooper();
            tv.page.findViewById(R.id.button_save).performClick();
            IclickUser.waitForBle(() -> LearnedDeviceEditPage.cloudKeys(hosts, "accf23000005").length() == 4);
            JSONArray keys = LearnedDeviceEditPage.cloudKeys(hosts, "accf23000005");
            assertEquals(4, keys.length());
            assertEquals("Movie", keys.getJSONObject(3).getString("key_name"));
            assertEquals("3000112233445566AA", keys.getJSONObject(3).getJSONArray("key_value").getJSONObject(0).getString("value"));

            // saved once: the cloud and the app (the room's list) keep the one TV
            assertEquals(1, hosts.cloud.state().find("device.controller", null, new JSONObject().put("device_mac", "accf23000005"), "device_mac").size());
            IclickUser.waitFor(() -> tvs().stream().anyMatch(d -> d.ykMessage.contains("Movie")));
            assertEquals(1, tvs().size());
        }
    }

    /** A learned key that holds two codes is one row in the macro's key chooser. */
    @Test
    public void aKeyWithTwoCodesIsListedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            JSONObject power = LearnedDeviceEditPage.learned(1, "Power", "3000AABBCCDDEEFF11");
            power.getJSONArray("key_value").put(LearnedDeviceEditPage.learned(1, "Power", "3000AABBCCDDEEFF22").getJSONArray("key_value").get(0));
            LearnedDeviceEditPage tv = LearnedDeviceEditPage.open(app, hosts, remote, new JSONObject().put("device_mac", "accf23000005")
                    .put("device_name", "TV").put("device_setname", "TV"), power, LearnedDeviceEditPage.learned(2, "Mute", "3000112233445566AA"));
            KeyMacroConfigFragment dialog = openMacroDialog(tv);
            dialog.getView().findViewById(R.id.iclick_local_camera).performClick();
            FragmentHostActivity chooser = IclickUser.openNext(app, FragmentHostActivity.class);
            java.util.List<String> listed = LearnedDeviceEditPage.choose(chooser, "TV", "Mute");
            assertEquals(listed.toString(), 1, listed.stream().filter(l -> l.endsWith("Power")).count());
            IclickUser.waitFor(chooser::isFinishing);
        }
    }

    /** The chooser's learned IR AC (a base code): its keys are listed with the four fixed ones, and a picked one becomes the macro's row. */
    @Test
    public void anIrAcsKeysAreListedWithItsFixedOnesAndAPickedOneIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            DeviceKey base = new DeviceKey(1, "Mode");
            DeviceKey.KeyValue code = new DeviceKey.KeyValue();
            code.type = DeviceKey.TYPE_CODE;
            code.format = DeviceKey.FORMAT_BASE_CODE;
            code.value = "300100001A02" + "00".repeat(26);
            base.values.add(code);
            JSONObject ac = new JSONObject().put("device_mac", "accf23000006").put("device_name", "AC").put("device_setname", "AC")
                    .put("device_type", "20").put("device_protocol_category", 2).put("protocol_index", "1").put("bxk_label", "1F-Kitchen")
                    .put("ykmessageStr", new JSONArray().put(base.toJson()).toString());
            LearnedDeviceEditPage tv = LearnedDeviceEditPage.open(app, hosts, remote, new JSONObject[]{ac}, new JSONObject().put("device_mac", "accf23000005")
                    .put("device_name", "TV").put("device_setname", "TV"), LearnedDeviceEditPage.learned(1, "Power", "3000AABBCCDDEEFF11"));
            KeyMacroConfigFragment dialog = openMacroDialog(tv);
            dialog.getView().findViewById(R.id.iclick_local_camera).performClick();
            FragmentHostActivity chooser = IclickUser.openNext(app, FragmentHostActivity.class);
            java.util.List<String> listed = LearnedDeviceEditPage.choose(chooser, "AC", "Power on");
            assertEquals(Arrays.asList("1F-Kitchen--AC", "Clean", "Mode", "Purge", "Power off", "Power on"), listed); // its code's key and its four fixed keys, each its own word (the list sorts by name)
            IclickUser.waitFor(chooser::isFinishing);
            assertTrue(chooser.isFinishing());
            tv.controller.pause().resume();
            ShadowLooper.idleMainLooper();
            assertEquals(1, dialog.getView().<RecyclerView>findViewById(R.id.device_list).getAdapter().getItemCount());
        }
    }

    /** The edit page's macro button: the macro dialog it opens. */
    private static KeyMacroConfigFragment openMacroDialog(LearnedDeviceEditPage tv) {
        tv.panel.getView().findViewById(R.id.button_add_macro).performClick();
        ShadowLooper.idleMainLooper();
        return (KeyMacroConfigFragment) tv.panel.getChildFragmentManager()
                .findFragmentByTag("DeviceKeyWithStudyEditPanelFragment:KeyMacroConfigFragment");
    }

    private static java.util.List<app.device.command.DeviceControllerObject> tvs() {
        java.util.List<app.device.command.DeviceControllerObject> tvs = app.command.ControllerManager.getInstance().getAllDevicesCopy();
        tvs.removeIf(d -> !"accf23000005".equalsIgnoreCase(d.mac));
        return tvs;
    }
}
