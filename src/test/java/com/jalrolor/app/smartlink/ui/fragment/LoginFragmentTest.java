/*
 * Drives the login screen end to end against the StandIns hosts and a BLE remote. A short number
 * is refused with a toast, then a correct login runs through a result activity. The test then
 * reads the stored homes, copies a bus heater's keys to the hall remote over BLE, and checks the
 * options key built for a bus indoor unit. The cloud rows seeded first (home 7, rooms, bus rules,
 * devices) are the only data every later step reads.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import app.address.AddressInfo;
import app.address.DeviceBase;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import app.command.ControllerManager;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.yzk.YzkRoomDeviceRowTest;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import app.util.Md5Util;
import standin.StandIns;

/** Log in from the login screen: a short number is refused with its message; a real login stores the account's homes and bus rules, from which a bus heater's keys are built and copied to the remote; a bus indoor unit's options key counts only the ids it carries. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginFragmentTest {

    /**
     * Polls for up to 200 × 25 ms, about 5 s, idling the paused main looper on each pass so posted
     * work runs. It stops early once the activity is finishing and does not fail on timeout; the
     * assertion that follows catches that case.
     */
    private static void idleUntil(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void shortNumberIsRefusedAndLoginStoresTheHomes() throws Exception {
        // Everything in the try block uses the StandIns hosts and the remote, and both are closed
        // when it exits, even on failure.
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.bleOn(app);
            // The password is stored as the uppercase MD5 hex of "secret", the same text the test
            // types later.
            JSONObject account = hosts.cloud.state().createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0);
            hosts.cloud.state().insert("user.home", account.getString("uid"), new JSONObject().put("home_id", 7).put("home_name", "Flat"));
            // Bus rules 1 and 2 carry device_protocol 1 and 2. The heater inserted below uses
            // protocol 2, so it matches rule 2.
            for (int index = 1; index <= 2; index++) { // the account's bus rules
                hosts.cloud.state().insert("user.buscwp", account.getString("uid"), new JSONObject().put("protocol_index", index)
                        .put("protocol_name", "Bus " + index).put("device_protocol", index));
            }
            // Both rooms sit on floor 1F of home 7, so the home holds a Kitchen and a Bedroom.
            for (int room = 1; room <= 2; room++) {
                hosts.cloud.state().insert("room", account.getString("uid"), new JSONObject().put("home_id", 7).put("floor", "1F")
                        .put("name", room == 1 ? "Kitchen" : "Bedroom").put("room_id", "" + room));
            }
            // The hall remote's mac is what the filter further down uses to pick it as the current
            // remote.
            hosts.cloud.state().insert("device.controller", account.getString("uid"), IclickUser.remote("Hall remote", "accf23000001").put("home_id", 7));
            hosts.cloud.state().insert("device.controller", account.getString("uid"), new JSONObject().put("home_id", 7).put("device_mac", "accf23000006") // a heater on a bus
                    .put("device_type", "1").put("device_protocol_category", 2).put("device_protocol", 2).put("modbus_address", "0A").put("device_name", "Heater").put("bxk_label", "1F-Kitchen"));
            // This third rule has device_protocol 39, the protocol of the indoor unit inserted
            // next, so that unit also has a rule to build from.
            hosts.cloud.state().insert("user.buscwp", account.getString("uid"), new JSONObject().put("protocol_index", 3).put("protocol_name", "Bus 3").put("device_protocol", 39));
            hosts.cloud.state().insert("device.controller", account.getString("uid"), new JSONObject().put("home_id", 7).put("device_mac", "accf23000007") // an indoor unit on a bus
                    .put("device_type", "1").put("device_protocol_category", 2).put("device_protocol", 39).put("modbus_address", "0B").put("device_name", "Indoor unit").put("bxk_label", "1F-Kitchen"));

            // start only launches the host activity; the test takes the started intent and builds
            // the activity itself.
            LoginFragment.start(app, null);
            Intent screen = shadowOf(app).getNextStartedActivity();
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, screen).setup().get();
            // In paused looper mode the fragment's views are not attached until the looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            EditText tel = host.findViewById(R.id.main_login_account);
            EditText password = host.findViewById(R.id.main_login_password);
            ((CheckBox) host.findViewById(R.id.privacy_agreement_checkbox)).setChecked(true);

            // A five-digit number fails the number check, so the click only shows the toast
            // checked below and starts no activity.
            tel.setText("12345");
            password.setText("secret");
            host.findViewById(R.id.login_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.input_correct_tel_number), ShadowToast.getTextOfLatestToast());

            // The same number with spaces passes the check, so this click starts an activity for a
            // result instead of toasting.
            tel.setText("138 0000 0000");
            host.findViewById(R.id.login_button).performClick();
            Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
            assertNotNull(login);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> dialogClass = (Class<? extends Activity>) Class.forName(login.getComponent().getClassName());
            Activity dialog = Robolectric.buildActivity(dialogClass, login).setup().get();
            // The login runs asynchronously against the cloud host; wait until the activity
            // finishes before reading its result.
            idleUntil(dialog);

            assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
            // The result has to be delivered back to the host by hand, and the idle after it lets
            // the host handle it before the homes are queried.
            shadowOf(host).receiveResult(login, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            // Rows are queried by the account's uid and the address type; the first row must be
            // home 7, named Flat.
            Cursor homes = DeviceBase.queryCursor(app.getContentResolver(), account.getString("uid"), AddressInfo.TYPE_NAME);
            assertTrue(homes.moveToNext());
            assertEquals("Flat", DeviceBase.fromCursor(homes, AddressInfo.class).name);
            homes.close();
            // its bus rules build the heater's keys, copied from its room's row to the remote
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().stream()
                    .filter(d -> "accf23000001".equals(d.mac)).findFirst().get());
            IclickUser.bindServices(app);
            shadowOf(app).clearNextStartedActivities(); // the home page the login goes on to
            Activity kitchen = YzkRoomDeviceRowTest.openKitchen(app);
            // Row 1 of the kitchen list is the row whose copy button sends the heater's keys.
            YzkRoomDeviceRowTest.row(kitchen, 1).findViewById(R.id.button_copy).performClick();
            // Opens the copy screen that the click started; the positive button of its dialog then
            // confirms the copy.
            IclickUser.openNext(app, iCLICKCopyDeviceToRemoteActivity.class);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            IclickUser.advertiseWhenScanned(remote);
            // Waits until the remote has received a command beginning with "1;"; the next
            // assertion prints everything received if the sequence ";2,3," is absent.
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(c -> c.startsWith("1;")));
            assertTrue(remote.received().toString(), remote.received().stream().anyMatch(c -> c.startsWith("1;") && c.contains(";2,3,")));
            // the indoor unit's options key: its length byte counts the mode ids that follow it (01 07 03 04 06)
            ((RecyclerView) kitchen.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.button_copy).performClick();
            // The copy click starts an activity whose extra holds the device's JSON, so the key
            // list is checked from that intent.
            JSONObject unit = new JSONObject(shadowOf(app).getNextStartedActivity().getStringExtra("Intents:extra_json_query"));
            assertEquals("Indoor unit", unit.getString("device_name"));
            JSONArray keys = new JSONArray(unit.getString("ykmessageStr"));
            // The options key is the first value of the last entry in the ykmessageStr array.
            String options = keys.getJSONObject(keys.length() - 1).getJSONArray("key_value").getJSONObject(0).getString("value");
            assertTrue(options, options.endsWith("02050107030406"));
        }
    }
}
