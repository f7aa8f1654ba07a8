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
 * Job 16: a power-help key, as the key panel's more menu opens it. Only the remote's keys of the types
 * the panel asks for are offered; a picked key goes into the key named as typed, with the index keys
 * (10: checked, 8: pinned) holding its position, and confirm before a key is picked gives nothing.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PowerHelpKeyConfigTest {

    private static JSONObject key(String name, int type, String code) {
        DeviceKey key = new DeviceKey(1, name);
        DeviceKey.KeyValue value = new DeviceKey.KeyValue();
        value.type = type;
        value.value = code;
        key.values.add(value);
        return key.toJson();
    }

    @Test
    public void pickedKeyBecomesPowerHelpKey() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        JSONArray keys = new JSONArray().put(key("Power", DeviceKey.LINK_TIMER, "A1B2")).put(key("Vol", DeviceKey.LINK_LOCAL, "C3D4"));
        Bundle args = new Bundle();
        args.putString("Intents:extra_json_query", new JSONObject().put("record_id", 5).put("device_setname", "TV")
                .put("ykmessageStr", keys.toString()).toString());
        QueryParams params = new QueryParams();
        params.bParam = QueryParams.unsetIntMin; // as the panel's more menu asks
        params.extraJson = new JSONObject().put("bParamList", new JSONArray()
                .put(DeviceKey.LINK_MULTI_FUNCTION).put(DeviceKey.LINK_TIMER).put(DeviceKey.LINK_DEVICE_SCENE));
        args.putString("extra_choose_params", params.toJson().toString());
        PowerHelpKeyConfigFragment dialog = new PowerHelpKeyConfigFragment();
        dialog.setArguments(args);
        final DeviceKey[] given = new DeviceKey[1];
        dialog.setKeyChooseCallback(k -> given[0] = k);
        dialog.show(host.getSupportFragmentManager(), "powerHelp");
        ShadowLooper.idleMainLooper();

        RecyclerView rows = dialog.getView().findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getItemCount());
        ((EditText) dialog.getView().findViewById(R.id.scene_head_name_edit)).setText("TV on");
        dialog.getView().findViewById(R.id.confirm_btn).performClick();
        assertNull(given[0]);

        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.getView().findViewById(R.id.confirm_btn).performClick();
        assertEquals("TV on", given[0].name);
        assertEquals(3, given[0].values.size());
        assertEquals("A1B2", given[0].values.get(0).value);
        assertEquals(10, given[0].values.get(1).index);
        assertEquals("00", given[0].values.get(1).value);
        assertEquals(8, given[0].values.get(2).index);
        assertEquals("00", given[0].values.get(2).value);
    }
}
