/*
 * Runs the quick-config test page end to end against a BLE remote: signing in, opening the page
 * from the quick-config menu, confirming the copy dialog, and then ending the page. The shared
 * helper copiedFromTheTestPage leaves two activities finished in turn: the copy screen, and then,
 * after an ActivityResult, the clear screen. Each test reads the commands the remote received and
 * filters them by prefix: "1;" for the copies, "5;" for the clears, each in the order the remotes
 * were given. The second test rebuilds the clear screen and checks that a recreated instance
 * closes at once.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.kt.QuickConfigNavigationFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 10 (device group sync, clearing synced test data): the quick-config test page hands over its test remotes;
 * confirmed, they are copied to the connected remote one after the other, and when the page finishes they are
 * cleared from the remote again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuickConfigTestDataSyncTest {

    @Test
    public void testRemotesAreCopiedToTheRemoteAndClearedAtTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The BLE remote's address matches the MAC accf23000001 of the remote that the helper
        // signs in with.
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            ActivityUserQuickConfigTemplateJSBridgeConfigFragment bridge =
                    copiedFromTheTestPage(app, hosts, remote, new JSONArray().put(learned(101, "TV")).put(learned(102, "Fan")));
            // The copies are collected before the clear runs; the clear commands are filtered
            // separately afterwards by their own prefix.
            List<String> copied = remote.received().stream().filter(s -> s.startsWith("1;")).collect(Collectors.toList());

            // A plain ActivityResult with empty data ends the page, and that ending is what starts
            // the clear screen.
            bridge.setData("ActivityResult", new JSONObject().put("code", 1).put("data", new JSONObject()).toString());
            iCLICKCopyDeviceToRemoteActivity clear = IclickUser.openNext(app, iCLICKCopyDeviceToRemoteActivity.class);
            IclickUser.waitForBle(clear::isFinishing);
            List<String> cleared = remote.received().stream().filter(s -> s.startsWith("5;")).collect(Collectors.toList());

            // The full received list serves as the message, so a wrong count shows every command
            // the remote got.
            assertEquals(remote.received().toString(), 2, copied.size());
            assertTrue(copied.get(0), copied.get(0).contains("TV"));
            assertTrue(copied.get(1), copied.get(1).contains("Fan"));
            assertEquals(remote.received().toString(), 2, cleared.size());
            assertTrue(cleared.get(0), cleared.get(0).contains("TV"));
            assertTrue(cleared.get(1), cleared.get(1).contains("Fan"));
        }
    }

    /** The quick-config menu's test page, opened signed in, hands these remotes on; the copy to the remote is confirmed and done. */
    private static ActivityUserQuickConfigTemplateJSBridgeConfigFragment copiedFromTheTestPage(Application app, StandIns hosts, BleRemote remote,
            JSONArray remotes) throws Exception {
        // Signing in with a remote whose MAC matches the BLE remote lets the copy screen find it.
        IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001"));
        IclickUser.bindServices(app);
        FragmentHostActivity menu = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                .putExtra("extra_className", QuickConfigNavigationFragment.class.getName())).setup().get();
        menu.findViewById(R.id.forTestButton).performClick();
        // Runs the click's posted work, so the test page has been started before openNext looks
        // for it.
        ShadowLooper.idleMainLooper();
        FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
        ActivityUserQuickConfigTemplateJSBridgeConfigFragment bridge =
                (ActivityUserQuickConfigTemplateJSBridgeConfigFragment) page.getSupportFragmentManager().getFragments().get(0);
        // The handover uses the action "ActivityResult1", with the remotes under data.remotes; the
        // plain "ActivityResult" is kept for ending the page.
        bridge.setData("ActivityResult1", new JSONObject().put("code", 1).put("data", new JSONObject().put("remotes", remotes)).toString());
        // The confirm dialog appears asynchronously, so the wait lasts until it is showing and its
        // positive button exists.
        IclickUser.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        iCLICKCopyDeviceToRemoteActivity copy = IclickUser.openNext(app, iCLICKCopyDeviceToRemoteActivity.class);
        // The remote advertises only once it is scanned for, which lets the copy screen connect.
        IclickUser.advertiseWhenScanned(remote);
        // Finishing the copy screen marks the copy as done; the caller reads the remote's received
        // commands after this returns.
        IclickUser.waitForBle(copy::isFinishing);
        return bridge;
    }

    /** A learned remote of the page's test data, with one learned key. */
    private static JSONObject learned(long id, String name) throws Exception {
        // Exactly one key, Power, at index 1 with one value, so each remote gives one copy command
        // and one clear command.
        JSONArray keys = new JSONArray().put(new JSONObject().put("key_name", "Power").put("key_index", 1)
                .put("key_value", new JSONArray().put(new JSONObject().put("value", "3000AABBCCDDEEFF11"))));
        // record_id and device_name differ per remote; the assertions tell the copy and clear
        // commands apart by name.
        return new JSONObject().put("record_id", id).put("device_type", "20").put("device_protocol_category", 2).put("device_name", name)
                .put("bxk_label", "1F-Hall").put("ykmessageStr", keys.toString());
    }

    @Test
    public void clearPageBroughtBackAfterItsListWasTakenCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            ActivityUserQuickConfigTemplateJSBridgeConfigFragment bridge =
                    copiedFromTheTestPage(app, hosts, remote, new JSONArray().put(learned(101, "TV")));

            bridge.setData("ActivityResult", new JSONObject().put("code", 1).put("data", new JSONObject()).toString());
            // The clear screen is built from the intent that the page's ending started, so it
            // receives the same list.
            ActivityController<iCLICKCopyDeviceToRemoteActivity> clear =
                    Robolectric.buildActivity(iCLICKCopyDeviceToRemoteActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
            clear.recreate(); // turned: the page is made again, its list already handed over
            // Because the list was already taken on the first creation, the recreated screen is
            // expected to finish straight away.
            assertTrue(clear.get().isFinishing());
        }
    }
}
