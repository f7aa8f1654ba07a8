package com.jalrolor.app.smartlink.yzk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.command.CommandFactory;
import app.device.command.DeviceKey;
import app.device.command.SceneRecord;
import app.util.PreferenceHelper;
import event.DeviceChangeEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.SceneAndDeviceKeyChooseFragment;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/**
 * Job 37: the 2.4G address dialog. A scene picked in the key chooser needs a 2.4G address when the caller
 * converts scenes; the address typed in the dialog is kept for next time and the room's scenes are then listed; the scene
 * picked comes back to the caller with that address (a 2.4G key).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Device2_4GAddressInputDialogTest {

    @Test
    public void enteredAddressIsKeptAndTheScenesShow() throws Exception {
        try (Hub hub = new Hub(0)) {
            JSONArray items = new JSONArray().put(new JSONObject().put("key_name", "On")
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("code", "A1B2"))));
            hub.hosts.cloud.state().insert("iclick.scene", hub.uid, new JSONObject().put("home_id", 7).put("label", "Hall")
                    .put("scene_name", "Evening").put("scene_id", "s1").put("device_mac", hub.hosts.gateway.mac()).put("ykmessageStr", items.toString()));
            Bundle args = new Bundle();
            args.putString("extra_choose_params", new JSONObject().put("chooseModeParam", 1).put("includeScene", true)
                    .put("supportScene2_4gConvert", true).toString());
            SceneAndDeviceKeyChooseFragment.launch(hub.app, args);
            FragmentHostActivity chooser = IclickUser.openNext(hub.app, FragmentHostActivity.class);
            IclickUser.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

            // "enter an address" of the question, then the address in the 2.4G dialog
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.input)).setText("0A1B2C3D");
            input.findViewById(R.id.button_confirm).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals("0A1B2C3D", PreferenceHelper.getInstance().firstLaunchPrefs.getString("KEY_central_gateway_2_4g_address_last", null));
            View row = Hub.firstRow(chooser);
            TextView label = row instanceof TextView ? (TextView) row : row.findViewById(android.R.id.text1);
            assertEquals("Evening", label.getText().toString());

            // the scene picked: the caller's edit page builds a 2.4G key with the address from the record it gets
            EventBus.getDefault().register(this);
            row.performClick();
            chooser.onMenuItemSelected(0, new org.robolectric.fakes.RoboMenuItem(android.R.string.ok));
            ShadowLooper.idleMainLooper();
            DeviceKey key = CommandFactory.buildScene2iCLICKKeyObject2(chosen);
            assertTrue(key.is24G());
            assertTrue(key.values.get(0).value, key.values.get(0).value.endsWith("0A1B2C3D"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    private SceneRecord chosen;

    @Subscribe
    public void onChosen(DeviceChangeEvent event) {
        if (event.eventId == R.id.model_choose_iclick_scene_key) {
            chosen = (SceneRecord) event.data;
        }
    }
}
