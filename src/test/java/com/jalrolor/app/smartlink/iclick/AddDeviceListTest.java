/*
 * Robolectric tests of the add-device list: openList hosts AddDeviceQuickGuildFragment, and each
 * test signs in, taps one entry, and follows each activity it starts through IclickUser.openNext
 * or the shadow application's started-intent queue. Results are checked in dialogs, in the JSON
 * extra of the started intent, in cloud rows, or in frames the BleRemote receives. The scan and
 * decode helpers act out the QR scanner: they open it from the menu or a button, rebuild it from
 * the intent it was started with, and feed it a decoded label. Because decode pops the scanner's
 * intent, the next started activity afterwards is the page the label opened.
 */
package com.jalrolor.app.smartlink.iclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.QADKScanCodeActivity;
import app.device.command.DeviceKey;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyEditPanelFragment_forTuYa;
import standin.BleRemote;
import iclick.remote.ICLickRemoteHelper;
import standin.StandIns;

/**
 * Job 13: the list of add-device flows. With the home's one remote it becomes the current remote and
 * the IR entry opens the IR add guide; without a remote the entry only tells the user so. Scanned RF and
 * bridge labels open their new device with its keys; a TuYa remote is saved with its keys.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddDeviceListTest {

    /**
     * Host the list fragment and idle once, so its first layout and posted work are done before a
     * test taps an entry.
     */
    private static FragmentHostActivity openList(Application app) {
        Intent intent = new Intent(app, FragmentHostActivity.class)
                .putExtra("extra_className", AddDeviceQuickGuildFragment.class.getName());
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    @Test
    public void irEntryTakesTheHomeRemoteAndOpensTheIrGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            openList(app).findViewById(R.id.button_ir).performClick();

            // Tapping the IR entry alone has set the current remote to the one remote signIn was
            // given.
            assertEquals("accf23000001", ICLickRemoteHelper.currentRemote.mac);
            FragmentHostActivity guide = IclickUser.openNext(app, FragmentHostActivity.class);
            assertEquals(View.VISIBLE, guide.findViewById(R.id.scene_not_ac).getVisibility());
            assertEquals(View.GONE, guide.findViewById(R.id.scene_ac).getVisibility());
        }
    }

    @Test
    public void withoutARemoteTheUserIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts);
            FragmentHostActivity list = openList(app);
            list.findViewById(R.id.button_ir).performClick();
            ShadowLooper.idleMainLooper();

            // No activity was started; the entry only shows a dialog, read next.
            assertNull(Shadows.shadowOf(app).getNextStartedActivity());
            android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(2131887539), message.getText().toString());
        }
    }

    /**
     * IR -> test codes -> scan: a motor label of an index no motor has is refused; a DY motor, a drying rack and a 432
     * remote label open their new device's add page with the keys of their tables, a JW motor's too, whose key the
     * remote then sends.
     */
    @Test
    public void scannedLabelsOpenTheirDevicesWithTheirKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            openList(app).findViewById(R.id.button_ir).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.button_test_code).performClick();
            FragmentHostActivity codes = IclickUser.openNext(app, FragmentHostActivity.class);
            // The first label is expected to be refused, so the dialog asserted next holds the
            // refusal message, not a started page.
            scan(app, codes, "SUPERROOM:R7-2-6-3-01:5A3C1");
            assertEquals(app.getString(2131888691), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

            // Each row holds the label suffix, the expected key count, and the expected name of
            // the last key. For example, "6-2-01:9E8D7C6B" is scanned as
            // "SUPERROOM:R7-2-6-2-01:9E8D7C6B", and its page intent must carry 6 keys, the last
            // named "Stop".
            String[][] labels = {{"6-2-01:9E8D7C6B", "6", "Stop"}, {"18-0-01:4F2A", "10", "Stop"}, {"385-0-01:7B6A59", "2", "Open"}, {"6-1-01:5A3C1", "3", "Key 3"}};
            // Kept after the loop: the last label's intent ("6-1-01:5A3C1") is the one opened as a
            // page below.
            Intent add = null;
            for (String[] label : labels) {
                scan(app, codes, "SUPERROOM:R7-2-" + label[0]);
                // getNextStartedActivity pops the queue; decode already took the scanner's intent,
                // so this is the add page's intent.
                add = Shadows.shadowOf(app).getNextStartedActivity();
                JSONArray keys = new JSONArray(new JSONObject(add.getStringExtra("Intents:extra_json_query")).getString("ykmessageStr"));
                // The label is the assertion message, so a failure names which label gave the
                // wrong count.
                assertEquals(label[0], Integer.parseInt(label[1]), keys.length());
                assertEquals(label[2], keys.getJSONObject(keys.length() - 1).getString("key_name"));
            }
            IclickUser.bindServices(app);
            FragmentHostActivity page = Robolectric.buildActivity(FragmentHostActivity.class, add).setup().get();
            // Set before waiting, so the remote answers when the page's BLE scan runs.
            IclickUser.advertiseWhenScanned(remote);
            // Waits for key1 and for no DialogFragment among the page's fragments, so the tap
            // below is not made while one is open.
            IclickUser.waitForBle(() -> page.findViewById(R.id.key1) != null && page.getSupportFragmentManager().getFragments().stream()
                    .noneMatch(f -> f instanceof androidx.fragment.app.DialogFragment));
            View key = page.findViewById(R.id.key1);
            key.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.request_test_code).performClick();
            // The frame the remote must get is "12;0/0:" followed by the first value of the key's
            // DeviceKey tag and a trailing comma.
            String frame = "12;0/0:" + ((DeviceKey) key.getTag()).values.get(0).value + ",";
            IclickUser.waitForBle(() -> remote.received().contains(frame));
        }
    }

    /** The app's QR scanner, opened from the page's scan menu item, reads {@code label}. */
    private static void scan(Application app, android.app.Activity page, String label) {
        // Granted before the menu tap, so the camera permission is already held when the scanner
        // is opened.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Shadows.shadowOf(page).clickMenuItem(R.id.action_scan_add);
        ShadowLooper.idleMainLooper();
        decode(app, label);
    }

    /** The scanner the app opened reads {@code label}. */
    private static void decode(Application app, String label) {
        // Only create() runs; the test calls onDecoded itself with the decoded label instead of
        // using the camera.
        QADKScanCodeActivity scanner = Robolectric.buildActivity(QADKScanCodeActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).create().get();
        // The Result carries the label text and the QR_CODE format, with no raw bytes or result
        // points.
        scanner.onDecoded(null, new Result(label, null, null, BarcodeFormat.QR_CODE), null, null);
        ShadowLooper.idleMainLooper();
    }

    /** Mi bridge -> scan: another bridge's label is refused; the Mi bridge's label opens its page with its 18 keys. */
    @Test
    public void aScannedMiBridgeLabelOpensItsPageWithItsKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            openList(app).findViewById(R.id.button_mi).performClick();
            FragmentHostActivity guide = IclickUser.openNext(app, FragmentHostActivity.class);
            Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
            guide.findViewById(R.id.ota_scan_button).performClick();
            // This label differs from the accepted one below only in the field after FA9 (FF
            // instead of 0), and it is refused with the bridge hint.
            decode(app, "SUPERROOM:R7-2-FA9-FF-01:A1B2C3");
            assertEquals(app.getString(R.string.choose_wifi_bridge_hint1), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            guide.findViewById(R.id.ota_scan_button).performClick();
            decode(app, "SUPERROOM:R7-2-FA9-0-01:A1B2C3");

            Intent add = Shadows.shadowOf(app).getNextStartedActivity();
            // The intent's JSON query carries the bridge's keys as a JSON array string in
            // ykmessageStr.
            assertEquals(18, new JSONArray(new JSONObject(add.getStringExtra("Intents:extra_json_query")).getString("ykmessageStr")).length());
            IclickUser.bindServices(app);
            FragmentHostActivity page = Robolectric.buildActivity(FragmentHostActivity.class, add).setup().get();
            // The tag is set after the view appears, so the wait needs both before the DeviceKey
            // can be read.
            IclickUser.waitFor(() -> page.findViewById(R.id.key1) != null && page.findViewById(R.id.key1).getTag() != null);
            assertEquals("Key 1", ((DeviceKey) page.findViewById(R.id.key1).getTag()).name);
        }
    }

    /** TuYa/bridge -> TuYa: the TuYa remote's page, past its guide, shows its key panel; saved, the remote and its keys reach the cloud. */
    @Test
    public void aTuyaRemoteIsSavedWithItsKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // One room named "Hall" is given with the remote.
            IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")}, IclickUser.remote("Hall remote", "accf23000001"));
            openList(app).findViewById(R.id.button_tuya).performClick();
            ShadowLooper.idleMainLooper();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            IclickUser.bindServices(app);
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            page.findViewById(R.id.button_next).performClick();
            // The panel may first be missing or a different fragment, so the wait checks its type
            // and that it is visible.
            IclickUser.waitForBle(() -> panel(page) instanceof DeviceKeyEditPanelFragment_forTuYa && panel(page).isVisible());

            panel(page).getView().findViewById(R.id.button_save).performClick();
            JSONObject tuya = new JSONObject().put("protocol_type", "4005");
            // Waits until a saved controller row has protocol_type "4005"; the same query is then
            // run again to read that row's keys.
            IclickUser.waitForBle(() -> !hosts.cloud.state().find("device.controller", null, tuya, "protocol_type").isEmpty());
            String keys = hosts.cloud.state().find("device.controller", null, tuya, "protocol_type").get(0).getString("ykmessageStr");
            // The saved keys must hold this exact frame string.
            assertTrue(keys, keys.contains("55AA0200000006000501040001"));
        }
    }

    /**
     * Looks up the panel by numeric container id in the content fragment's child FragmentManager;
     * it yields null while no fragment is in that container.
     */
    private static androidx.fragment.app.Fragment panel(FragmentHostActivity page) {
        return page.getContentFragment().getChildFragmentManager().findFragmentById(2131298106);
    }

}
