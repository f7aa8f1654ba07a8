package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.device.command.DeviceControllerObject;
import standin.StandIns;

/** Sharing one device (as a room's device list opens it) with another user's number: the cloud gets the share, the list shows the user. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareDevicesFragmentTest {

    @Test
    public void aDeviceIsSharedWithAnotherNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            loginWith(app, hosts, device("accf23000001", "1", 2, 1, "AC"));
            DeviceControllerObject ac = stored("accf23000001");
            Bundle args = new Bundle();
            args.putString("Intents:extra_json_query", ac.json);
            args.putString("extra_className", ShareDevicesFragment.class.getName());
            args.putInt("Intents:extra_type", R.id.model_share_remoter_device);
            FragmentHostActivity share = open(app, args);
            ListView users = share.findViewById(R.id.list);

            ((EditText) share.findViewById(R.id.phone)).setText("13900000002");
            share.findViewById(R.id.submit).performClick();
            idleUntil(() -> users.getAdapter().getCount() > 0);

            JSONObject sent = hosts.cloud.state().table("user.participation").get(0);
            assertEquals("remoter", sent.getString("dimen"));
            assertEquals(ac.id, sent.getLong("sid"));
            assertEquals(1, users.getAdapter().getCount());
        }
    }
}
