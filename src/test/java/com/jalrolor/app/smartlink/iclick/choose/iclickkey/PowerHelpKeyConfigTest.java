package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 16: a power-help key, from the edit page of a learned TV ("more" -> "expand key"). The dialog lists
 * the TV's learned keys; a picked key goes into the new key named as typed, with its code and the index keys
 * (10: checked, 8: pinned) holding its position; the page's save takes it to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PowerHelpKeyConfigTest {

    @Test
    public void pickedKeyBecomesPowerHelpKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            LearnedDeviceEditPage tv = LearnedDeviceEditPage.open(app, hosts, remote, new JSONObject().put("device_mac", "accf23000005")
                    .put("device_name", "TV").put("device_setname", "TV"), LearnedDeviceEditPage.learned(1, "Power", "3000AABBCCDDEEFF11"),
                    LearnedDeviceEditPage.learned(2, "Mute", "3000112233445566AA"), LearnedDeviceEditPage.learned(3, "Vol+", "3000998877665544BB"));
            tv.panel.getView().findViewById(R.id.button_add_expand_key).performClick();
            ShadowLooper.idleMainLooper();
            PowerHelpKeyConfigFragment dialog = (PowerHelpKeyConfigFragment) tv.panel.getChildFragmentManager()
                    .findFragmentByTag("DeviceKeyWithStudyEditPanelFragment:KeyMacroConfigFragment");
            assertNotNull(dialog);
            RecyclerView rows = dialog.getView().findViewById(R.id.list);
            IclickUser.waitFor(() -> rows.getAdapter().getItemCount() == 3);
            assertEquals(3, rows.getAdapter().getItemCount()); // the TV's learned keys

            ((EditText) dialog.getView().findViewById(R.id.scene_head_name_edit)).setText("TV on");
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 1000);
            rows.findViewHolderForAdapterPosition(0).itemView.performClick(); // "Mute" (the list is sorted)
            dialog.getView().findViewById(R.id.confirm_btn).performClick();
            ShadowLooper.idleMainLooper();

            tv.page.findViewById(R.id.button_save).performClick();
            IclickUser.waitForBle(() -> LearnedDeviceEditPage.cloudKeys(hosts, "accf23000005").length() == 4);
            JSONArray keys = LearnedDeviceEditPage.cloudKeys(hosts, "accf23000005");
            assertEquals(4, keys.length()); // the TV's keys and the new one
            JSONObject made = keys.getJSONObject(keys.length() - 1);
            assertEquals("TV on", made.getString("key_name"));
            JSONArray values = made.getJSONArray("key_value");
            assertEquals("3000112233445566AA", values.getJSONObject(0).getString("value"));
            assertEquals(10, values.getJSONObject(1).getInt("index"));
            assertEquals(8, values.getJSONObject(2).getInt("index"));
        }
    }
}
