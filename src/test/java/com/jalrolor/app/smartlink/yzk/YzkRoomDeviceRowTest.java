package com.jalrolor.app.smartlink.yzk;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.themefavor.MyDeviceLibraryNavigationFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.RemoteDeviceShareFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.command.ControllerManager;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import app.device.command.DeviceKey;
import standin.StandIns;

/**
 * A room's devices screen (quick guide -> device library -> smart devices -> the kitchen), acting on one device
 * row: delete it, rename it, clone it to another room, share a learned remote as a QR code, open a
 * learned remote's edit page, make a learned remote a 2.4G device (the address typed in the row menu's 2.4G dialog),
 * send a learned remote's IR keys as RF433 (each key's 14 code digits, whatever its stored length),
 * copy a Wi-Fi AC's keys to the user's remote (a device with none is told so); keep an
 * RS485 remote's keys, and a key's code and frame when it is edited again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkRoomDeviceRowTest {

    @Test
    public void deleteFromTheRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = kitchenWithTwoDevices(hosts, app);
            Activity room = openKitchen(app);
            // Row 0 of tab 0 is the learned remote; its delete button asks for confirmation in an
            // AlertDialog, whose positive button is clicked next.
            row(room, 0).findViewById(R.id.button_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idles so the cloud delete and the list refresh both finish before the checks.
            YzkUser.idle(20);
            // The cloud record must be gone, and the list must then be empty, since tab 0 held
            // only this device.
            assertTrue(devices(user, "TV remote").isEmpty());
            assertEquals(0, ((RecyclerView) room.findViewById(R.id.listView)).getAdapter().getItemCount());
        }
    }

    @Test
    public void renameAndRoomFromTheRowMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = kitchenWithTwoDevices(hosts, app);
            Activity room = openKitchen(app);
            // The heater's row menu item for editing opens a dialog that shows the device's room
            // and an editable name.
            menuOfRow(room, 1, R.id.menu_edit);
            TextView roomName = ShadowDialog.getLatestDialog().findViewById(R.id.room_tv);
            // The room shown is the heater's bxk_label as seeded by kitchenWithTwoDevices.
            assertEquals("1F-Kitchen", roomName.getText().toString());
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.device_name_edit)).setText("Radiator");
            // OK saves the new name; the idle that follows lets the cloud update and the list
            // refresh run.
            ShadowDialog.getLatestDialog().findViewById(R.id.set_ok).performClick();
            YzkUser.idle(20);
            assertEquals(1, devices(user, "Radiator").size());
            // row lays the list out again, so the text read here comes from the refreshed adapter.
            assertEquals("Radiator", ((TextView) row(room, 1).findViewById(android.R.id.text1)).getText().toString());
        }
    }

    @Test
    public void cloneToAnotherRoomFromTheRowMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = kitchenWithTwoDevices(hosts, app);
            Activity room = openKitchen(app);
            // The clone item opens a dialog with a room picker and a connect button.
            menuOfRow(room, 1, R.id.button_clone_device_to_another_room);
            android.app.Dialog clone = ShadowDialog.getLatestDialog();
            clone.findViewById(R.id.button_select_room).performClick();
            YzkUser.idle(5);
            AlertDialog rooms = (AlertDialog) ShadowDialog.getLatestDialog();
            // Two rooms exist but one is offered, and picking it gives the copy the 2F-Bedroom
            // label, so the kitchen, where the heater already is, is left out.
            assertEquals(1, rooms.getListView().getAdapter().getCount());
            // Item 0 is the only room in the list, the bedroom.
            rooms.getListView().performItemClick(null, 0, 0);
            clone.findViewById(R.id.button_connect).performClick();
            YzkUser.idle(20);
            List<JSONObject> heaters = devices(user, "Heater");
            // The original and its copy share the name, so there are two Heater records, and the
            // second one is the copy.
            assertEquals(2, heaters.size());
            // The copy must carry the bedroom's label, not the kitchen's.
            assertEquals("2F-Bedroom", heaters.get(1).getString("bxk_label"));
            // the app keeps the cloud's copy: the bedroom now holds a "Heater" (as its row names it)
            assertTrue(ControllerManager.getInstance().getAllDevices().stream()
                    .anyMatch(d -> "2F-Bedroom".equals(d.bxkLabel) && "Heater".equals(d.getAliasOrName())));
        }
    }

    @Test
    public void shareALearnedRemoteAsQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            kitchenWithTwoDevices(hosts, app);
            Activity room = openKitchen(app);
            // The share item on row 0 (the learned remote) starts a fragment host for
            // RemoteDeviceShareFragment.
            menuOfRow(room, 0, R.id.button_share);
            Intent share = shadowOf(app).getNextStartedActivity();
            assertEquals(RemoteDeviceShareFragment.class.getName(), share.getStringExtra("extra_className"));
            // The generous idle count gives the page time to build the code before the image is
            // read.
            Activity page = YzkUser.open(share, 40);
            ImageView qr = page.findViewById(R.id.qr_code);
            // A bitmap on the QR view shows the code was drawn; any drawable that is not a
            // BitmapDrawable fails the cast.
            assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        }
    }

    @Test
    public void aLearnedRemotesRowOpensItsEditPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            kitchenWithTwoDevices(hosts, app);
            Activity room = openKitchen(app);
            // A click on the row itself, not on one of its buttons, starts the edit page, with the
            // device's JSON as the query extra.
            row(room, 0).performClick();
            Intent edit = shadowOf(app).getNextStartedActivity();
            assertEquals(SuperiCLICKEditStudyCodeModeFragment.class.getName(), edit.getStringExtra("extra_className"));
            // The query extra carries this row's device, checked by its name.
            assertEquals("TV remote", new JSONObject(edit.getStringExtra("Intents:extra_json_query")).getString("device_name"));
            com.jalrolor.app.smartlink.iclick.IclickUser.bindServices(app); // the page binds the BLE service
            Activity page = YzkUser.open(edit, 5);
            // The container exists only once the key panel layout has been inflated.
            assertNotNull(page.findViewById(R.id.studyCodeModePanelFragment_container));
        }
    }

    @Test
    public void aLearnedRemoteMadeA2_4gDeviceHasItsChannelGroupKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            kitchenWithTwoDevices(hosts, app);
            Activity room = openKitchen(app);
            // the new 2.4G device's page holds the address's channel group key under its own name
            String keys = keysMadeA2_4gDevice(app, room);
            // The group key's name is read from the app's string resource, so the check holds in
            // any locale.
            assertTrue(keys, keys.contains("\"key_name\":\"" + app.getString(R.string.two_four_g_key_group) + "\""));
        }
    }

    @Test
    public void aBleRemoteWithKeysInSlots3To10KeepsItsPowerKeyAsA2_4gDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Builds eight BLE control keys in slots 3 to 10, none in slots 1 and 2, each with the
            // value 0102.
            org.json.JSONArray keys = new org.json.JSONArray();
            for (int i = 3; i <= 10; i++) {
                keys.put(new JSONObject().put("key_name", "key " + i).put("key_index", i).put("key_value", new org.json.JSONArray()
                        .put(new JSONObject().put("type", DeviceKey.TYPE_CONTROL).put("command", DeviceKey.COMMAND_BLE).put("value", "0102"))));
            }
            // The row's power key is not among these keys; the check below expects the new device
            // to hold one anyway.
            Activity room = kitchenWithRemote(app, hosts, keys);
            // the power key (named after the remote) is in the new device beside its eight keys
            String copied = keysMadeA2_4gDevice(app, room);
            // The power key's name joins the room label and the device name with two dashes.
            assertTrue(copied, copied.contains("\"key_name\":\"1F-Kitchen--TV remote\""));
        }
    }

    @Test
    public void irKeysSentAsRf433TakeTheFourteenCodeDigitsAfterThePrefix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            org.json.JSONArray keys = new org.json.JSONArray();
            String[] values = {"000011223344556677", "00001122334455667799"}; // an 18- and a 20-character IR value, the same 14 code digits
            for (int i = 0; i < 2; i++) {
                // Each key is named after its value's length and stored in slots 1 and 2 as an IR
                // control key.
                keys.put(new JSONObject().put("key_name", values[i].length() + " chars").put("key_index", i + 1).put("key_value", new org.json.JSONArray()
                        .put(new JSONObject().put("type", DeviceKey.TYPE_CONTROL).put("command", DeviceKey.COMMAND_IR).put("value", values[i]))));
            }
            Activity room = kitchenWithRemote(app, hosts, keys);
            // The row's IR-to-RF433 item asks for confirmation first; the next line accepts it.
            menuOfRow(room, 0, R.id.button_ir_2_rf433);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent page = null;
            // getNextStartedActivity returns null until the new remote's page is started, so this
            // polls up to 250 idle steps.
            for (int i = 0; i < 250 && page == null; i++) {
                YzkUser.idle(1);
                page = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(page);
            // the new RF433 remote's page: each key's frame ends with 55 3000 and the 14 code digits
            org.json.JSONArray copied = new org.json.JSONArray(new JSONObject(page.getStringExtra("Intents:extra_json_query")).getString("ykmessageStr"));
            // Both IR keys must be converted, the 20-character one included.
            assertEquals(copied.toString(), 2, copied.length());
            for (int i = 0; i < 2; i++) {
                String frame = copied.getJSONObject(i).getJSONArray("key_value").getJSONObject(0).getString("value");
                // Worked through: 000011223344556677 and 00001122334455667799 both give
                // 11223344556677 after the four-character prefix, so the extra trailing 99 of the
                // longer value is dropped.
                assertTrue(copied.toString(), frame.endsWith("553000" + "11223344556677"));
            }
        }
    }

    @Test
    public void aWifiAcCopiedToTheRemoteTakesItsNamedKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            // Signs in with two rooms, the user's Hall remote, a heater with protocol category 2
            // and a Wi-Fi AC with category 1; the heater and the AC are in the kitchen.
            IclickUser.signIn(app, hosts, new JSONObject[]{new JSONObject().put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"),
                            new JSONObject().put("floor", "2F").put("name", "Bedroom").put("room_id", "r2")},
                    IclickUser.remote("Hall remote", "accf23000001"), new JSONObject().put("device_mac", "accf23000006").put("device_type", "1")
                            .put("device_protocol_category", 2).put("device_protocol", 1).put("device_name", "Heater").put("bxk_label", "1F-Kitchen"),
                    new JSONObject().put("device_mac", "accf23000009").put("device_type", "1")
                            .put("device_protocol_category", 1).put("device_protocol", 2).put("device_name", "Wi-Fi AC").put("bxk_label", "1F-Kitchen"));
            // The current remote is set before the kitchen opens, so a copy has a target.
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().stream()
                    .filter(d -> "Hall remote".equals(d.getAliasOrName())).findFirst().get()); // the remote the user works with
            IclickUser.bindServices(app);
            Activity room = openKitchen(app);
            // row(room, 1) selects tab 1, whose row 0 is the heater.
            row(room, 1).findViewById(R.id.button_copy).performClick(); // the heater on a gateway has no keys to copy: told so
            assertEquals(app.getString(2131887489), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            ((RecyclerView) room.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.button_copy).performClick();
            // The click just before this, on child 1 of tab 1 (the Wi-Fi AC), started the copy
            // activity opened here; the dialog that follows is confirmed.
            IclickUser.openNext(app, iCLICKCopyDeviceToRemoteActivity.class);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            IclickUser.advertiseWhenScanned(remote);
            // Waits until the remote receives a command that starts with 1;.
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(c -> c.startsWith("1;")));
            // its keys power on, power off, manual, heating, cooling, mode and options, each named (a key without a name is left out)
            assertTrue(remote.received().toString(), remote.received().stream().anyMatch(c -> c.startsWith("1;") && c.endsWith(";2,3,4,5,6,9,10,")));
        }
    }

    /** An RS485 remote's edit page: two gate keys (a code with its CRC appended) saved; the reopened page shows them, its address kept; its more screen adds a key. */
    @Test
    public void anRs485RemotesKeysAreThereWhenItsPageReopens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = kitchenWithAnRs485Gate(hosts, app);
            Activity page = editPageOfTheRow(app);
            // Fills slots key1 and key2 through their edit dialogs, with a name and a code for
            // each.
            int[] slots = {R.id.key1, R.id.key2};
            String[][] keys = {{"Open", "010600010001"}, {"Close", "010600010000"}};
            for (int i = 0; i < 2; i++) {
                page.findViewById(slots[i]).performClick();
                android.app.Dialog edit = ShadowDialog.getLatestDialog();
                ((EditText) edit.findViewById(R.id.key_name_edit)).setText(keys[i][0]);
                ((EditText) edit.findViewById(R.id.code_edit)).setText(keys[i][1]);
                // Appends the CRC to the typed code before OK, so the saved code is the code with
                // its CRC.
                edit.findViewById(R.id.add_crc16_code).performClick();
                edit.findViewById(R.id.set_ok).performClick();
            }
            page.findViewById(R.id.button_save).performClick();
            // Idles so the save reaches the cloud before the record is read.
            YzkUser.idle(30);
            JSONObject saved = devices(user, "Gate").get(0);
            // The address is read from the saved keymap's rf485 object rather than fixed, so the
            // frame check follows whatever address the page gave.
            String address = new JSONObject(saved.getString("keymap")).getJSONObject("rf485").getString("address");
            // The second key's frame holds 5540, the address and the id 0002.
            assertTrue(saved.getString("ykmessageStr"), saved.getString("ykmessageStr").contains("5540" + address + "0002"));

            Activity reopened = editPageOfTheRow(app);
            // Key views carry their DeviceKey as the tag, so the reopened page's second slot gives
            // the stored Close key.
            DeviceKey close = (DeviceKey) reopened.findViewById(R.id.key2).getTag();
            assertEquals("Close", close.name);
            // After reopening, the frame still holds the same address and id, so the address is
            // kept.
            assertTrue(close.values.get(0).value, close.values.get(0).value.contains("5540" + address + "0002"));

            // its more screen: a key added through its dialog (name, code with the CRC appended) gets the address and the next id
            reopened.findViewById(R.id.device_screen).performClick();
            Activity screen = YzkUser.open(shadowOf(app).getNextStartedActivity(), 5);
            // The more screen fills in its keys after it opens, so the test waits for key1 to
            // exist.
            IclickUser.waitFor(() -> screen.findViewById(R.id.key1) != null);
            screen.findViewById(R.id.key1).performClick();
            android.app.Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.key_name_input)).setText("Stop");
            ((EditText) add.findViewById(R.id.key_value_input)).setText("010600010002");
            // The CRC-16 Modbus button appends the checksum to the typed code before confirm.
            add.findViewById(R.id.button_crc_16_modbus).performClick();
            add.findViewById(R.id.button_confirm).performClick();
            DeviceKey stop = (DeviceKey) screen.findViewById(R.id.key1).getTag();
            assertEquals("Stop", stop.name);
            // Worked value: 010600010002 with its CRC appended reads 010600010002 followed by
            // 59cb, kept as rs485Action in the value's extra.
            assertEquals("010600010002" + "59cb", stop.values.get(0).extra.getString("rs485Action"));
            // After the two saved keys the next id is 0003, sent with the same address.
            assertTrue(stop.values.get(0).value, stop.values.get(0).value.contains("5540" + address + "0003"));
        }
    }

    /** An RS485 remote's key edited again on its edit page: the dialog shows the key's code, and OK keeps the key's frame (its id). */
    @Test
    public void anRs485KeyEditedAgainKeepsItsCodeAndFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            kitchenWithAnRs485Gate(hosts, app);
            // Starts from an empty Gate, so key1 gets its first code here.
            Activity page = editPageOfTheRow(app);
            TextView open = page.findViewById(R.id.key1);
            open.performClick();
            android.app.Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.key_name_edit)).setText("Open");
            ((EditText) edit.findViewById(R.id.code_edit)).setText("010600010001");
            // No CRC button this time, so the code is kept exactly as typed.
            edit.findViewById(R.id.set_ok).performClick();
            // The frame is taken after the first OK, so the edit can be compared with it.
            String frame = ((DeviceKey) open.getTag()).values.get(0).value;

            open.performClick(); // a named key with a code: its actions, "edit"
            // The key's action dialog offers edit; that opens the same edit dialog again.
            ShadowDialog.getLatestDialog().findViewById(R.id.button_edit).performClick();
            android.app.Dialog again = ShadowDialog.getLatestDialog();
            // The edit dialog is filled with the key's stored code.
            assertEquals("010600010001", ((EditText) again.findViewById(R.id.code_edit)).getText().toString());
            again.findViewById(R.id.set_ok).performClick();
            // OK without changes must give the same frame string, so the key keeps its id.
            assertEquals(frame, ((DeviceKey) open.getTag()).values.get(0).value);
        }
    }

    /** The kitchen's first row opened: its edit page with the key panel. */
    /** The user's kitchen (a bedroom beside it) opened with one learned remote, "TV remote", holding {@code keys}. */
    private static Activity kitchenWithRemote(Application app, StandIns hosts, org.json.JSONArray keys) throws Exception {
        // Seeds home 7 with the kitchen and the bedroom, then a learned remote whose key list is
        // the given array as JSON text.
        YzkUser user = YzkUser.create(hosts);
        user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
        user.add("room", new JSONObject().put("home_id", "7").put("floor", "2F").put("name", "Bedroom").put("room_id", "r2"));
        JSONObject stored = user.add("device.controller", new JSONObject().put("device_mac", "accf23000005").put("device_type", "20")
                .put("device_name", "TV remote").put("ykmessageStr", keys.toString()).put("device_protocol_category", 2)
                .put("device_protocol", 1).put("bxk_label", "1F-Kitchen"));
        // Copies the record_id that add filled in into deviceinfo_userinfo_id; this happens before
        // login loads the devices.
        stored.put("deviceinfo_userinfo_id", stored.getLong("record_id"));
        user.login(app);
        // Returns the opened kitchen, where row 0 of tab 0 is this remote.
        return openKitchen(app);
    }

    private static Activity editPageOfTheRow(Application app) throws Exception {
        // Each call opens the kitchen anew, so a second call shows what the cloud and the app hold
        // after a save.
        row(openKitchen(app), 0).performClick();
        com.jalrolor.app.smartlink.iclick.IclickUser.bindServices(app); // the page binds the BLE service
        // The row click started the edit page, which is opened from the application's queue of
        // started activities.
        Activity page = YzkUser.open(shadowOf(app).getNextStartedActivity(), 5);
        // The key panel fills in after the page opens, so this waits until key1 exists.
        com.jalrolor.app.smartlink.iclick.IclickUser.waitFor(() -> page.findViewById(R.id.key1) != null);
        return page;
    }

    /** Home 7 with the kitchen (an RS485 remote "Gate"), an empty bedroom and the user's remote; logged in, that remote current. */
    private static YzkUser kitchenWithAnRs485Gate(StandIns hosts, Application app) throws Exception {
        YzkUser user = YzkUser.create(hosts);
        user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
        user.add("room", new JSONObject().put("home_id", "7").put("floor", "2F").put("name", "Bedroom").put("room_id", "r2"));
        // Gate starts with the key list [], so all of its slots are empty.
        JSONObject gate = user.add("device.controller", new JSONObject().put("device_mac", "accf23000007").put("device_type", "20")
                .put("device_name", "Gate").put("protocol_type", "4012").put("device_protocol_category", 2).put("device_protocol", 1).put("bxk_label", "1F-Kitchen").put("ykmessageStr", "[]"));
        gate.put("deviceinfo_userinfo_id", gate.getLong("record_id"));
        // The user's Hall remote is added in home 7 too, so it is loaded at login.
        user.add("device.controller", com.jalrolor.app.smartlink.iclick.IclickUser.remote("Hall remote", "accf23000001").put("home_id", "7"));
        user.login(app);
        // The remote is looked up by its MAC after login, because only then does ControllerManager
        // hold it.
        iclick.remote.ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().stream()
                .filter(d -> "accf23000001".equals(d.mac)).findFirst().get()); // the remote the user works with
        return user;
    }

    /** Home 7 with the kitchen (a learned remote, a heater on a gateway) and an empty bedroom; logged in. */
    private static YzkUser kitchenWithTwoDevices(StandIns hosts, Application app) throws Exception {
        YzkUser user = YzkUser.create(hosts);
        user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
        user.add("room", new JSONObject().put("home_id", "7").put("floor", "2F").put("name", "Bedroom").put("room_id", "r2"));
        // The learned remote has one power key with the value 0102 and the heater has no keys;
        // both then get category 2, protocol 1 and the kitchen label.
        for (JSONObject device : new JSONObject[]{
                new JSONObject().put("device_mac", "accf23000005").put("device_type", "20").put("device_name", "TV remote")
                        .put("ykmessageStr", "[{\"key_name\":\"power\",\"key_value\":[{\"value\":\"0102\"}]}]"),
                new JSONObject().put("device_mac", "accf23000006").put("device_type", "1").put("device_name", "Heater")}) {
            JSONObject stored = user.add("device.controller", device.put("device_protocol_category", 2).put("device_protocol", 1)
                    .put("bxk_label", "1F-Kitchen"));
            // Sets deviceinfo_userinfo_id from the record_id that add filled in, before login
            // loads the devices.
            stored.put("deviceinfo_userinfo_id", stored.getLong("record_id"));
        }
        user.login(app);
        return user;
    }

    public static Activity openKitchen(Application app) throws Exception {
        // Opens the device library in a fragment host, the starting point for reaching a room.
        Activity library = YzkUser.open(new Intent(app, FragmentHostActivity.class)
                .putExtra("extra_className", MyDeviceLibraryNavigationFragment.class.getName()), 3);
        // The smart-devices button starts the room chooser.
        library.findViewById(R.id.btn_smart_device3).performClick();
        Activity chooser = YzkUser.open(shadowOf(app).getNextStartedActivity(), 15);
        RecyclerView rooms = chooser.findViewById(R.id.device_list);
        // The chooser list is laid out by hand in a 1000x1000 box so that child 0, the kitchen,
        // exists.
        rooms.measure(0, 0);
        rooms.layout(0, 0, 1000, 1000);
        android.view.View kitchen = rooms.getChildAt(0);
        // A tap is sent as a down and an up event 50 ms apart, 10 and 5 pixels inside the
        // kitchen's item, so the list's touch handling sees a click.
        long t = android.os.SystemClock.uptimeMillis();
        rooms.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, kitchen.getLeft() + 10, kitchen.getTop() + 5, 0));
        rooms.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, kitchen.getLeft() + 10, kitchen.getTop() + 5, 0));
        // One idle step lets the tap start the room's activity before it is taken from the queue.
        YzkUser.idle(1);
        return YzkUser.open(shadowOf(app).getNextStartedActivity(), 20);
    }

    /** Row 0 of tab 0 is the learned remote; "row 1" is row 0 of tab 1 (the heater). */
    public static android.view.View row(Activity room, int tab) throws InterruptedException {
        TabLayout tabs = room.findViewById(R.id.tabLayout);
        // Switches tab only when needed, then idles so the list is bound to the new tab's devices.
        if (tabs.getSelectedTabPosition() != tab) {
            tabs.getTabAt(tab).select();
            YzkUser.idle(20);
        }
        RecyclerView list = room.findViewById(R.id.listView);
        // Laid out in a 1000x1000 box so the first child exists; the first row of the chosen tab
        // is always the one returned.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getChildAt(0);
    }

    private static void menuOfRow(Activity room, int tab, int item) throws InterruptedException {
        // The row's more button opens a popup window holding a list of menu items.
        row(room, tab).findViewById(R.id.button_more).performClick();
        YzkUser.idle(1);
        // Finds the ListView inside the content of the latest popup window.
        android.widget.ListView items = UiTestSupport.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), android.widget.ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are MenuItems matched by id; if no item has that id, nothing is clicked and
            // the test fails at a later step.
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
                // The click passes the menu id as the row id, as a tap on that item would.
                items.performItemClick(null, i, item);
            }
        }
        // Idles so the dialog or activity that the item opens is there for the caller.
        YzkUser.idle(5);
    }

    private static List<JSONObject> devices(YzkUser user, String name) throws Exception {
        return user.cloud.find("device.controller", user.uid, new JSONObject().put("device_name", name), "device_name");
    }

    /** The first row made a 2.4G device at address 0300A1B2 from its menu: the key list of the new device's page. */
    private static String keysMadeA2_4gDevice(Application app, Activity room) throws Exception {
        // The row's BLE-to-2.4G item opens a dialog asking for an address.
        menuOfRow(room, 0, R.id.button_ble_2_2_4g);
        android.app.Dialog address = ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.input)).setText("0300A1B2");
        // Confirms 0300A1B2 as the address for the new 2.4G device.
        address.findViewById(R.id.button_confirm).performClick();
        Intent page = null;
        // Polls up to 250 idle steps, because the new device's page starts only after the
        // conversion has finished.
        for (int i = 0; i < 250 && page == null; i++) {
            YzkUser.idle(1);
            page = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(page);
        // Returns the new page's ykmessageStr key list as raw JSON text, which the callers search
        // for substrings.
        return new JSONObject(page.getStringExtra("Intents:extra_json_query")).getString("ykmessageStr");
    }
}
