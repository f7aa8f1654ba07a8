/*
 * Logs in through LoginOrUpdateAccountDialog against a cloud seeded with one device and one room.
 * It pumps the main looper until the dialog finishes with RESULT_OK, then reads back what login
 * stored. ControllerManager must hold exactly that device, its ykMessage must parse into the key
 * Power with code 0102030405, it must be the latest used device, and the room table for the uid
 * must yield Hall.
 */
package com.jalrolor.app.smartlink.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;

import app.address.DeviceBase;
import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;
import app.util.Md5Util;
import standin.StandIns;

/** Login keeps what the cloud returns in the local store: the account's devices with their keys, its rooms, and a device to open first. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginStoresDevicesTest {

    @Test
    public void devicesKeysAndRoomsFromTheCloudAreStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // The upper-case MD5 hex of the plain password is both stored in the cloud and passed
            // to createIntent, so the two match.
            String pwd = Md5Util.md5("secret").toUpperCase();
            String uid = hosts.cloud.state().createAccount("13800000002", pwd, 0).getString("uid");
            // The keys go to the cloud as a JSON string under ykmessageStr; after login they are
            // read back from device.ykMessage.
            JSONArray keys = new JSONArray().put(new JSONObject().put("key_name", "Power")
                    .put("key_value", new JSONArray().put(new JSONObject().put("code", "0102030405"))));
            hosts.cloud.state().insert("device.controller", uid, new JSONObject().put("device_name", "Hall AC")
                    .put("device_type", "1").put("device_protocol_category", 2).put("device_protocol", 2)
                    .put("device_mac", "accf23000002").put("home_id", "7").put("ykmessageStr", keys.toString()));
            hosts.cloud.state().insert("room", uid, new JSONObject().put("name", "Hall").put("home_id", "7"));

            // setup() runs create, start and resume, so the dialog starts logging in with these
            // credentials right away.
            Activity dialog = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class,
                    AbstractLoginOrUpdateAccountDialog.createIntent(app, true, "13800000002", pwd)).setup().get();
            // Waits up to 200 rounds of 25 ms, about 5 s, for the dialog to finish.
            for (int i = 0; i < 200 && !dialog.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

            List<DeviceControllerObject> devices = ControllerManager.getInstance().getAllDevices();
            // Exactly one device: the single cloud record, with no duplicate added by login.
            assertEquals(1, devices.size());
            DeviceControllerObject device = devices.get(0);
            assertEquals("Hall AC", device.deviceName);
            List<DeviceKey> stored = DeviceKey.parseList(new JSONArray(device.ykMessage));
            assertEquals("Power", stored.get(0).name);
            assertEquals("0102030405", stored.get(0).values.get(0).value);
            // Compared by id: the only stored device is the one chosen to open first.
            assertEquals(device.id, ControllerManager.getInstance().getLatestUsedDevice().id);

            // Rooms are queried by the uid and RoomObject's typeName, and the first row must be
            // Hall.
            Cursor rooms = DeviceBase.queryCursor(app.getContentResolver(), uid, new RoomObject().typeName);
            assertTrue(rooms.moveToNext());
            assertEquals("Hall", DeviceBase.fromCursor(rooms, RoomObject.class).name);
            rooms.close();
        }
    }
}
