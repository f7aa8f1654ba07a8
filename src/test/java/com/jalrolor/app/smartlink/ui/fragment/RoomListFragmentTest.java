package com.jalrolor.app.smartlink.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.device.command.RoomObject;
import app.util.Md5Util;
import session.UserDataManager;
import standin.StandIns;

/** After a login, the drawer lists the current home's rooms, and a room lists its own controllable devices. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomListFragmentTest {

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ListView open(Application app, Bundle extras, int listId) throws InterruptedException {
        Intent intent = new Intent(app, FragmentHostActivity.class).putExtras(extras);
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        idle(20);
        return host.findViewById(listId);
    }

    @Test
    public void roomsOfTheHomeAndDevicesOfARoomAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            String pwd = Md5Util.md5("secret").toUpperCase();
            String uid = hosts.cloud.state().createAccount("13800000000", pwd, 0).getString("uid");
            hosts.cloud.state().insert("user.home", uid, new JSONObject().put("home_id", 7).put("home_name", "Flat"));
            hosts.cloud.state().insert("room", uid, new JSONObject().put("home_id", "7").put("name", "Kitchen").put("room_id", "r1"));
            hosts.cloud.state().insert("room", uid, new JSONObject().put("home_id", "8").put("name", "Garage").put("room_id", "r2"));
            hosts.cloud.state().insert("device.controller", uid, new JSONObject().put("device_mac", "accf23000001").put("device_type", "1")
                    .put("device_protocol_category", 2).put("device_protocol", 1).put("device_name", "AC").put("bxk_label", "Kitchen"));
            hosts.cloud.state().insert("device.controller", uid, new JSONObject().put("device_mac", "accf23000002").put("device_type", "3")
                    .put("device_protocol_category", 3).put("device_protocol", 0).put("device_name", "Gateway").put("bxk_label", "Kitchen"));

            Activity login = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class,
                    AbstractLoginOrUpdateAccountDialog.createIntent(app, true, "13800000000", pwd)).setup().get();
            for (int i = 0; i < 200 && !login.isFinishing(); i++) {
                idle(1);
            }
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            UserDataManager.getInstance().refreshAfterLogin();

            Bundle roomList = new Bundle();
            roomList.putString("extra_className", RoomListFragment.class.getName());
            ListView rooms = open(app, roomList, R.id.listView);
            assertEquals(1, rooms.getAdapter().getCount());
            RoomObject kitchen = (RoomObject) rooms.getAdapter().getItem(0);
            assertEquals("Kitchen", kitchen.name);

            Bundle deviceList = RoomDeviceListFragment.newInstance(kitchen, null).getArguments();
            deviceList.putString("extra_className", RoomDeviceListFragment.class.getName());
            ListView devices = open(app, deviceList, R.id.listview);
            assertEquals(1, devices.getAdapter().getCount());
            devices.measure(0, 0);
            devices.layout(0, 0, 1000, 1000);
            assertTrue(((TextView) devices.getChildAt(0).findViewById(R.id.text1)).getText().toString().contains("AC"));
        }
    }
}
