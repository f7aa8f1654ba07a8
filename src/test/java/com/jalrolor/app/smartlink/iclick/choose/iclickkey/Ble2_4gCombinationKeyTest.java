package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import static org.junit.Assert.assertEquals;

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

import app.device.command.DeviceKey;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 16: a 2.4G combination key, from the edit page of a 2.4G device (protocol 4005: "more" -> "combination
 * key"). Only the device's keys whose code starts "0200" are offered; a key picked with a modifier checked
 * gives a key named as typed whose code carries the modifier's bit in place of the "00" byte, saved to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Ble2_4gCombinationKeyTest {

    /** A key as the 2.4G model list makes it from the cloud's "name:code" text. */
    private static JSONObject key(int index, String name, String code) {
        DeviceKey key = new DeviceKey(index, name);
        DeviceKey.KeyValue value = new DeviceKey.KeyValue();
        value.value = code;
        key.values.add(value);
        return key.toJson();
    }

    @Test
    public void pickedKeyWithModifierBecomesOneKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            LearnedDeviceEditPage keyboard = LearnedDeviceEditPage.open(app, hosts, remote, new JSONObject().put("device_mac", "accf23000006")
                    .put("device_name", "Keyboard").put("device_setname", "Keyboard").put("protocol_type", "4005"),
                    key(1, "A", "0200040000"), key(2, "Shift A", "0202040000"));
            keyboard.panel.getView().findViewById(R.id.button_add_combination_key).performClick();
            ShadowLooper.idleMainLooper();
            Ble2_4gCombinationKeyFragment dialog = (Ble2_4gCombinationKeyFragment) keyboard.panel.getChildFragmentManager()
                    .findFragmentByTag("DeviceKeyWithStudyEditPanelFragment:Ble2_4gCombinationKeyFragment");
            RecyclerView rows = dialog.getView().findViewById(R.id.qadkRecyclerView);
            assertEquals(1, rows.getAdapter().getItemCount()); // "A"; "Shift A" already has a modifier

            ((EditText) dialog.getView().findViewById(R.id.key_name)).setText("Combo");
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 1000);
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            dialog.getView().findViewById(R.id.key2).performClick();
            dialog.getView().findViewById(R.id.ok).performClick();
            ShadowLooper.idleMainLooper();

            keyboard.page.findViewById(R.id.button_save).performClick();
            IclickUser.waitForBle(() -> LearnedDeviceEditPage.cloudKeys(hosts, "accf23000006").length() == 3);
            JSONArray keys = LearnedDeviceEditPage.cloudKeys(hosts, "accf23000006");
            assertEquals(3, keys.length());
            assertEquals("Combo", keys.getJSONObject(2).getString("key_name"));
            assertEquals("0202040000", keys.getJSONObject(2).getJSONArray("key_value").getJSONObject(0).getString("value"));
        }
    }
}
