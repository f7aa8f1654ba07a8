/*
 * Drives the app from sign-in to a remote's key page and checks both what the page shows and what
 * reaches the remote over BLE. The signed-in remote carries a stored key list. The remote list's
 * manage button opens the devices page, which connects once the remote advertises, and its back
 * button opens the key page. Saving there is checked twice: by the order of the command-14 packets
 * the remote logged, and by the dialog message shown at the end.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 8: from a remote's "devices" page, key 16's page shows the key stored with the remote; saving writes the four
 * key settings to the remote one after the other and ends with the done message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Key16Key17SettingTest {

    @Test
    public void storedKey16IsShownAndSavedToTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            // One stored key, code 16, with a single value of type 1, param 2 and data AB; the
            // final push check expects exactly these three fields back.
            JSONArray keys = new JSONArray().put(new JSONObject().put("key_code", 16).put("key_name", "TV on").put("label", "TV on")
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 1).put("param", 2).put("data", "AB"))));
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001").put("ykmessageStr", keys.toString()));
            RemoteListTest.rows(RemoteListTest.openList(app)).findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.button_manage).performClick();
            FragmentHostActivity devices = IclickUser.openNext(app, FragmentHostActivity.class);
            // Must come before the wait, so the remote answers the page's scan; otherwise the
            // connection wait has nothing to find.
            IclickUser.advertiseWhenScanned(remote);
            View prev = devices.findViewById(R.id.btn_prev);
            IclickUser.waitForBle(() -> prev.getVisibility() == View.VISIBLE); // connected

            prev.performClick();
            AdjustPanFragmentHostActivity page = IclickUser.openNext(app, AdjustPanFragmentHostActivity.class);
            TextView short16 = page.findViewById(R.id.removeKey16KeyView);
            assertTrue(short16.getText().toString().contains("TV on"));

            page.findViewById(R.id.actionbar_rightview).performClick();
            String done = app.getString(2131888181);
            // A dialog must exist, be showing and have a message view before its text can be
            // compared, hence the chained checks.
            IclickUser.waitForBle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                    && done.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));

            // the four pushes in turn: short and long presses of keys 16 and 17, each after the remote took the one before
            List<String> pushes = remote.received().stream().filter(p -> p.startsWith("14;")).map(p -> p.split(";")[1]).collect(Collectors.toList());
            // Each packet is split on semicolons and only its second field kept, so any extra,
            // missing or reordered push fails this.
            assertEquals(Arrays.asList("16", "17", "32", "34"), pushes);
            // Traced: type 1, param 2 and data AB from the stored key give 1/2:AB, with a trailing
            // comma.
            assertTrue(remote.received().contains("14;16;1/2:AB,"));
            assertEquals(done, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        }
    }
}
