package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import app.device.command.DeviceKey;
import app.device.command.QueryParams;
import com.jalrolor.app.smartlink.R;

/**
 * Job 16: a 2.4G combination key, as the key panel's more menu opens it. Only the remote's keys whose
 * code starts "0200" are offered; a key picked with a modifier checked gives a key named as typed whose
 * code carries the modifier's bit in place of the "00" byte, and OK before a key is picked gives nothing.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Ble2_4gCombinationKeyTest {

    private static JSONObject key(String name, String code) {
        DeviceKey key = new DeviceKey(1, name);
        DeviceKey.KeyValue value = new DeviceKey.KeyValue();
        value.type = DeviceKey.LINK_LOCAL; // a type the panel asks the chooser for
        value.value = code;
        key.values.add(value);
        return key.toJson();
    }

    @Test
    public void pickedKeyWithModifierBecomesOneKey() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        JSONArray keys = new JSONArray().put(key("A", "0200040000")).put(key("Shift A", "0202040000")).put(key("Vol", "A1B2"));
        Bundle args = new Bundle();
        args.putString("Intents:extra_json_query", new JSONObject().put("record_id", 5).put("device_setname", "Keyboard")
                .put("ykmessageStr", keys.toString()).toString());
        QueryParams params = new QueryParams();
        params.bParam = QueryParams.unsetIntMin; // as the panel's more menu asks
        params.extraJson = new JSONObject().put("bParamList", new JSONArray().put(DeviceKey.LINK_DELAY_TIMER).put(DeviceKey.LINK_LOCAL));
        args.putString("extra_choose_params", params.toJson().toString());
        Ble2_4gCombinationKeyFragment dialog = new Ble2_4gCombinationKeyFragment();
        dialog.setArguments(args);
        final DeviceKey[] given = new DeviceKey[1];
        dialog.setListener(k -> given[0] = k);
        dialog.show(host.getSupportFragmentManager(), "combination");
        ShadowLooper.idleMainLooper();

        RecyclerView rows = dialog.getView().findViewById(R.id.qadkRecyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        ((EditText) dialog.getView().findViewById(R.id.key_name)).setText("Combo");
        dialog.getView().findViewById(R.id.ok).performClick();
        assertNull(given[0]);

        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.getView().findViewById(R.id.key2).performClick();
        dialog.getView().findViewById(R.id.ok).performClick();
        assertEquals("Combo", given[0].name);
        assertEquals("0202040000", given[0].values.get(0).value);
    }
}
