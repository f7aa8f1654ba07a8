package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import app.device.command.DeviceKey;
import app.device.command.QueryParams;
import com.jalrolor.app.smartlink.R;
import event.DeviceChangeEvent;

/**
 * Job 16: a macro key. The keys the key chooser hands back become rows; a key whose code would
 * push the macro past its 1000-byte budget is refused; "complete" gives one key named as typed
 * that sends the rows' codes in order, and without a name nothing is given.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeyMacroConfigTest {

    private static DeviceKey key(String name, String code) {
        DeviceKey key = new DeviceKey(1, name);
        DeviceKey.KeyValue value = new DeviceKey.KeyValue();
        value.type = DeviceKey.TYPE_IR;
        value.value = code;
        key.values.add(value);
        return key;
    }

    @Test
    public void chosenKeysBecomeOneMacroInOrder() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);

        Bundle args = new Bundle();
        args.putString("Intents:extra_json_query", "{\"record_id\":5,\"device_setname\":\"TV\"}");
        args.putString("extra_choose_params", new QueryParams().toJson().toString());
        KeyMacroConfigFragment dialog = new KeyMacroConfigFragment();
        dialog.setArguments(args);
        final DeviceKey[] given = new DeviceKey[1];
        dialog.setKeyChooseCallback(k -> given[0] = k);
        dialog.show(host.getSupportFragmentManager(), "macro");
        ShadowLooper.idleMainLooper();

        StringBuilder tooLong = new StringBuilder();
        while (tooLong.length() < 2000) {
            tooLong.append("FF");
        }
        DeviceChangeEvent chosen = new DeviceChangeEvent();
        chosen.eventId = R.id.model_choose_iclick_device_key;
        chosen.data = Arrays.asList(key("Power", "A1B2"), key("Mute", "C3D4E5"), key("Huge", tooLong.toString()));
        EventBus.getDefault().post(chosen);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        RecyclerView rows = dialog.getView().findViewById(R.id.device_list);
        assertEquals(2, rows.getAdapter().getItemCount());

        dialog.getView().findViewById(R.id.complete).performClick();
        assertNull(given[0]);

        ((EditText) dialog.getView().findViewById(R.id.key_name_input)).setText("Movie");
        dialog.getView().findViewById(R.id.complete).performClick();
        assertEquals("Movie", given[0].name);
        assertEquals(2, given[0].values.size());
        assertEquals("A1B2", given[0].values.get(0).value);
        assertEquals("C3D4E5", given[0].values.get(1).value);
    }
}
