package com.jalrolor.app.smartlink.yzk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.command.ControllerManager;
import app.device.command.DeviceKey;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddIRDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.AddRFDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * The RF 433 panel the RF guide opens for a new RF remote: its keys are generated codes (one per key
 * the current remote has room for), one in each key slot; a key tested on the remote is confirmed by it and saved
 * with the new remote.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RfGenPanelTest {

    private static Activity openFromTheRfGuide(Application app, StandIns hosts, int entry) throws Exception {
        IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")}, IclickUser.remote("Hall remote", "accf23000001")); // one room: the new device goes there
        ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
        IclickUser.bindServices(app);
        Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                .putExtra("extra_className", AddRFDeviceQuickGuildFragment.class.getName())).setup().get()
                .findViewById(entry).performClick();
        Activity page = IclickUser.openNext(app, AdjustPanFragmentHostActivity.class);
        IclickUser.waitFor(() -> page.findViewById(R.id.key1) != null); // the study host adds the panel once bound to BLE
        return page;
    }

    /** A generated key pressed in the panel ("test" in its key menu) has the connected remote send its code (command 12). */
    @Test
    public void aPressedKeyIsSentByTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            Activity panel = openFromTheRfGuide(app, hosts, R.id.rf_bt);
            IclickUser.advertiseWhenScanned(remote);
            FragmentManager fm = ((FragmentActivity) panel).getSupportFragmentManager();
            IclickUser.waitForBle(() -> fm.getFragments().stream().noneMatch(f -> f instanceof DialogFragment)); // connect dialog closed

            View key = panel.findViewById(R.id.key1);
            key.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.request_test_code).performClick();
            String frame = "12;0/0:" + ((DeviceKey) key.getTag()).values.get(0).value + ","; // the generated RF code
            IclickUser.waitForBle(() -> remote.received().contains(frame));
            assertTrue(remote.received().toString(), remote.received().contains(frame));
            String success = app.getString(R.string.remote_test_success);
            IclickUser.waitForBle(() -> ShadowToast.showedToast(success)); // the remote's "12;OK"

            panel.findViewById(R.id.button_save).performClick(); // the tested key kept: the new RF remote to the cloud
            IclickUser.waitForBle(panel::isFinishing);
            String saved = hosts.cloud.state().find("device.controller", null, new JSONObject().put("protocol_type", "4000"), "protocol_type").get(0).getString("ykmessageStr");
            assertTrue(saved, saved.contains(((DeviceKey) key.getTag()).values.get(0).value));
        }
    }

    @Test
    public void aNewRfRemotesKeysAreGenerated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Activity panel = openFromTheRfGuide(app, hosts, R.id.rf_bt);

            String[] names = app.getResources().getStringArray(R.array.device_rf9_keynames);
            DeviceKey first = (DeviceKey) panel.findViewById(R.id.key1).getTag();
            DeviceKey last = (DeviceKey) panel.findViewById(R.id.key18).getTag();
            assertEquals(names[0], first.name);
            assertEquals(DeviceKey.PROTOCOL_RF433, first.values.get(0).protocol);
            assertEquals(names[17], last.name); // a remote of this firmware has 18 keys
            // the codes of one remote share its random address and differ in the key's data byte
            assertNotEquals(first.values.get(0).value, last.values.get(0).value);
        }
    }

    /** The 315 MHz entry opens the 315 panel: its generated keys are 315 MHz codes. */
    @Test
    public void the315PanelsKeysAre315Codes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Activity panel = openFromTheRfGuide(app, hosts, R.id.rf315_bt);
            assertEquals(DeviceKey.PROTOCOL_RF315, ((DeviceKey) panel.findViewById(R.id.key1).getTag()).values.get(0).protocol);
        }
    }

    /**
     * The IR guide's test codes: a category the app has no panel for is refused; the drying rack's and the 432 remote's
     * categories open their panels with the keys of their tables.
     */
    @Test
    public void theRackAnd432PanelsListTheirKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")}, IclickUser.remote("Hall remote", "accf23000001"));
            IclickUser.bindServices(app);
            hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("category_id", "24").put("category_name", "Drying rack").put("filter", "IRtest"));
            hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("category_id", "901").put("category_name", "RF 432").put("filter", "IRtest"));
            hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("category_id", "1005").put("category_name", "Old remote").put("filter", "IRtest"));
            Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", AddIRDeviceQuickGuildFragment.class.getName())).setup().get()
                    .findViewById(R.id.button_test_code).performClick();
            FragmentHostActivity codes = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.tap(IclickUser.shownRow(codes, R.id.recyclerView, "Old remote")); // a kind the app has no panel for
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(2131888360), ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            String[][] panels = {{"Drying rack", "Key 9", "Stop"}, {"RF 432", "Close", "Open"}};
            for (String[] kind : panels) {
                IclickUser.tap(IclickUser.shownRow(codes, R.id.recyclerView, kind[0]));
                Activity panel = IclickUser.openNext(app, AdjustPanFragmentHostActivity.class);
                IclickUser.waitFor(() -> panel.findViewById(R.id.key1) != null && keyNames(panel).containsAll(java.util.Arrays.asList(kind[1], kind[2])));
            }
        }
    }

    /** The names of the keys in the panel's key slots. */
    private static java.util.List<String> keyNames(Activity panel) {
        iCLICKRemotePanelFragment keys = FragmentManager.findFragment(panel.findViewById(R.id.key1));
        return keys.keyViews.stream().filter(v -> v.getTag() instanceof DeviceKey).map(v -> ((DeviceKey) v.getTag()).name).collect(java.util.stream.Collectors.toList());
    }
}
