package com.jalrolor.app.smartlink.iclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import androidx.fragment.app.DialogFragment;
import org.robolectric.Robolectric;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.device.edit.ICLICKAddDeviceHelper;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 13g (TV bridge): my device library -> accessories -> TV bridge lists the cloud's 2.4G bridge devices; a
 * protocol-4005 one asks for the bridge's 2.4G address and opens the new device's key page with the address appended
 * to each key's code (its first 8 characters).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TvBridgeAddTest {

    @Test
    public void addressGoesIntoTheNewDevicesKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            // The one key's code is "0123456789"; keeping its first 8 characters "01234567" and
            // appending the typed "03A1B2C3" gives the "0123456703A1B2C3" checked at the end.
            JSONArray keys = new JSONArray().put(new JSONObject().put("key_name", "Power")
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("code", "0123456789"))));
            // Protocol type 4005 is what makes the row ask for an address once tapped.
            hosts.cloud.state().insert("device.24code.data", null, new JSONObject().put("device_name", "TV box")
                    .put("device_type", "20").put("protocol_type", "4005").put("ykmessageStr", keys.toString()));
            // Home, then manage third-party devices, then btn_yz, then the TV option: each click
            // starts the next host activity, which openNext pops from the started-activity queue
            // and builds.
            IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_managethirdpartdevice).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.btn_yz).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.choose_yz_tv_option).performClick();
            FragmentHostActivity list = IclickUser.openNext(app, FragmentHostActivity.class);

            // firstRow waits until the list has a row; the row is then tapped with raw touch
            // events, because these lists take taps through a gesture listener and performClick
            // would not reach them.
            View row = Hub.firstRow(list);
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            // Down and up at the same point 50 ms apart, 10 px right and 5 px below the row's
            // top-left, so the point lies inside the row.
            long t = SystemClock.uptimeMillis();
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 5, 0));
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 5, 0));
            // Lets the tap's posted handling run so the address dialog exists before it is read.
            ShadowLooper.idleMainLooper();
            Dialog address = ShadowDialog.getLatestDialog();
            ((EditText) address.findViewById(R.id.input)).setText("03A1B2C3");
            address.findViewById(R.id.button_confirm).performClick();

            // A one-element array lets the lambda store the intent it found; the page starts after
            // the confirm, so it is polled for instead of read once.
            Intent[] page = new Intent[1];
            IclickUser.waitFor(() -> (page[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
            String query = page[0].getStringExtra("Intents:extra_json_query");
            // The query is the assertion message, so a failure shows the codes the app actually
            // built.
            assertTrue(query, new JSONObject(query).getString("ykmessageStr").contains("0123456703A1B2C3"));
        }
    }

    /**
     * Job 13f (central hub): accessories -> central hub: the guide reads the hub's 2.4G code and port, lists the cloud's
     * 2.4G devices and opens the picked one's key page with the code in its keymap and in its keys' codes (behind the
     * hub's header and the port).
     */
    @Test
    public void theCentralHubGuidesCodeGoesIntoTheNewDevicesKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            // The xiaolei row is joined to the ble row through recordId "b1"; the ble row gives
            // the hub key "Power" the code "01234567".
            hosts.cloud.state().insert("iclick.xiaolei", null, new JSONObject().put("name", "Hub light")
                    .put("protocol_type", "4015").put("protocol_index", "4005").put("recordId", "b1"));
            hosts.cloud.state().insert("iclick.ble", null, new JSONObject().put("recordId", "b1").put("power", "Power:01234567"));
            IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_managethirdpartdevice).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.btn_yz).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.choose_add_central_hub_wf_btn).performClick();
            FragmentHostActivity guide = IclickUser.openNext(app, FragmentHostActivity.class);
            ((EditText) guide.findViewById(R.id.code_input)).setText("03A1B2C3");
            ((RadioGroup) guide.findViewById(R.id.code_input_port_radiogroup)).check(R.id.code_input_port_radiobutton_port2);
            // The typed code and the port 2 radio button are set before commit, which reads both.
            guide.findViewById(R.id.code_input_commit_button).performClick();
            // Idling lets the commit's work run so the list of 2.4G devices can fill before a row
            // is tapped.
            ShadowLooper.idleMainLooper();

            IclickUser.tapFirstRow(guide);
            Intent[] page = new Intent[1];
            IclickUser.waitFor(() -> (page[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
            JSONObject device = new JSONObject(page[0].getStringExtra("Intents:extra_json_query"));
            assertTrue(device.toString(), device.getString("keymap").contains("03A1B2C3"));
            // The expected string ends with the ble row's power code "01234567" followed by the
            // typed code "03A1B2C3"; the part before them is compared literally.
            assertTrue(device.toString(), device.getString("ykmessageStr").contains("001442000055ff80020123456703A1B2C3"));
        }
    }

    /**
     * Job 13e (CEC peripheral): accessories -> CEC peripheral: after the intro page the guide takes the peripheral's
     * 8-character code and opens the add page of the one cloud device that code names; saved, that new device is
     * copied to the user's remote over BLE and the add page closes; the finish guide then shows the device's guide picture
     * and its "done" ends the add.
     */
    @Test
    public void theCecGuidesDeviceIsSavedAndCopiedToTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")}, IclickUser.remote("Hall remote", "accf23000001")); // one room: the new device goes there
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0)); // the remote the user works with
            hosts.cloud.state().insert("scan.qrcode", null, new JSONObject().put("qrcode", "SUPERROOM:221107-02-0fa9-07-01:1234ABCD")
                    .put("device_name", "CEC box").put("device_type", "20").put("protocol_type", "4005")
                    .put("device_config_guild", hosts.cloud.baseUrl() + "/files/guide.png")
                    .put("ykmessageStr", new JSONArray().put(new JSONObject().put("key_name", "Power").put("key_index", 1)
                            .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("code", "01234567")))).toString()));
            // An 8 x 8 PNG is served as the guide picture, so the finish page's image view has
            // something it can decode.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            hosts.cloud.putFile("/files/guide.png", png.toByteArray());
            IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_managethirdpartdevice).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.btn_yz).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.choose_add_peripheral_cec_btn).performClick();
            FragmentHostActivity guide = IclickUser.openNext(app, FragmentHostActivity.class);
            // The start button leaves the intro page; only then are the code field and next button
            // used.
            guide.findViewById(R.id.start_button).performClick();
            ((EditText) guide.findViewById(R.id.code_edit)).setText("1234ABCD");
            guide.findViewById(R.id.next_button).performClick();

            Intent[] next = new Intent[1];
            IclickUser.waitFor(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
            assertEquals("CEC box", new JSONObject(next[0].getStringExtra("Intents:extra_json_query")).getString("device_name"));
            // The intent was already popped from the queue by the wait above, so the page is built
            // from it here; openNext would pop the intent after it instead.
            FragmentHostActivity page = Robolectric.buildActivity(FragmentHostActivity.class, next[0]).setup().get();
            ShadowLooper.idleMainLooper();
            // Opening the add page starts a BLE connection, so the remote advertises only once the
            // app's scan is registered.
            IclickUser.advertiseWhenScanned(remote); // the page connects to the remote
            // Save is pressed only after every dialog fragment is gone, so the connect dialog
            // cannot swallow the tap.
            IclickUser.waitForBle(() -> page.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
            page.findViewById(R.id.button_save).performClick();
            IclickUser.waitForBle(page::isFinishing); // saved: the add page closes and hands the new device to the copy
            JSONObject named = new JSONObject().put("device_name", "CEC box");
            // Exactly one cloud controller named "CEC box": a save that ran twice would leave two
            // rows here.
            assertEquals(1, hosts.cloud.state().find("device.controller", null, named, "device_name").size());

            // Opens the copy page the save started, accepts its dialog, waits for the done status
            // and checks the remote received a "1;" command naming the device.
            IclickUser.confirmCopyToRemote(app, remote, "CEC box");
            // copied: the finish guide shows the device's guide picture, and "done" ends the add
            FragmentHostActivity finish = IclickUser.openNext(app, FragmentHostActivity.class);
            ImageView picture = finish.findViewById(R.id.device_icon);
            IclickUser.waitFor(() -> picture.getDrawable() != null);
            finish.findViewById(R.id.button_done).performClick();
            assertTrue(finish.isFinishing());
        }
    }

    /**
     * Job 13e (CEC bridge guide): the bridge's edit page -> menu "guide" shows the bridge's CEC devices as the diagram's nodes;
     * its save opens the edit page with an input key for each device, whose save copies the bridge to the remote.
     */
    @Test
    public void theCecBridgesGuideShowsItsDevicesAndItsSaveReachesTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            // The CEC tree has the TV at logical address 00 as root and the player (logical 04,
            // physical 1000) as its one child.
            JSONObject player = new JSONObject().put("logical_address", "04").put("physical_address", "1000").put("vendor_id", "").put("osd_name", "Player");
            JSONObject tv = new JSONObject().put("logical_address", "00").put("physical_address", "0000").put("vendor_id", "")
                    .put("osd_name", "Lounge TV").put("child", new JSONArray().put(player));
            // The bridge's keymap holds its 2.4G address "02A1B2C3" and that tree; its one key
            // uses "value" rather than "code".
            IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")}, IclickUser.remote("Hall remote", "accf23000001"),
                    new JSONObject().put("device_setname", "CEC bridge").put("device_type", "20").put("protocol_type", "4013").put("protocol_index", "7")
                            .put("keymap", new JSONObject().put("2.4g", new JSONObject().put("address", "02A1B2C3")).put("ccConfigTree", tv).toString())
                            .put("ykmessageStr", new JSONArray().put(new JSONObject().put("key_name", "Power").put("key_index", 1)
                                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("value", "01234567")))).toString()));
            List<DeviceControllerObject> devices = ControllerManager.getInstance().getAllDevicesCopy();
            // Both devices are picked by display name, so nothing here relies on the order
            // getAllDevicesCopy returns them in.
            ICLickRemoteHelper.setCurrentRemote(devices.stream().filter(d -> "Hall remote".equals(d.getDisplayName())).findFirst().get());
            IclickUser.bindServices(app);
            // Opens the bridge's edit page directly, skipping the home-page navigation the other
            // tests walk through.
            ICLICKAddDeviceHelper.goToDeviceEditFragment(app, devices.stream().filter(d -> "CEC bridge".equals(d.getDisplayName())).findFirst().get(), null);
            FragmentHostActivity edit = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote);
            // Waits until the connect dialog has gone, so the menu click below reaches the page
            // and not a dialog.
            IclickUser.waitForBle(() -> edit.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));

            Shadows.shadowOf(edit).clickMenuItem(R.string.menu_device_guild);
            FragmentHostActivity diagram = IclickUser.openNext(app, FragmentHostActivity.class);
            // The TV's one child appears in the first level-2 slot, with its OSD name as the
            // node's text.
            assertEquals("Player", ((TextView) diagram.findViewById(R.id.level2_slot_1)).getText().toString());
            Shadows.shadowOf(diagram).clickMenuItem(R.string.action_save);
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            IclickUser.waitFor(diagram::isFinishing);
            FragmentHostActivity keys = IclickUser.openNext(app, FragmentHostActivity.class);
            // The new query must hold the player's physical address "1000" and the bridge's
            // address "02A1B2C3", which shows the diagram's device became an input key.
            assertTrue(keys.getIntent().getStringExtra("Intents:extra_json_query").contains("1000860002A1B2C3"));
            IclickUser.waitForBle(() -> keys.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
            keys.findViewById(R.id.button_save).performClick(); // saved to the cloud: the page offers the copy to the remote
            // The save first goes to the cloud; the copy offer appears only after that returns, so
            // the showing alert dialog is polled for.
            IclickUser.waitForBle(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // peek leaves the started intent queued, so confirmCopyToRemote can pop it through
            // openNext.
            IclickUser.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
            IclickUser.confirmCopyToRemote(app, remote, "CEC bridge");
        }
    }
}
