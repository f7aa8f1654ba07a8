package com.jalrolor.app.smartlink.yzk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Adding an IR air conditioner (quick guide -> device library -> smart devices -> the AC category -> a brand -> the AC
 * guide's "test codes"), then testing its codes (protocol 1, the IR-AC panel): once "next" has connected the
 * remote, "send" has the remote emit the shown candidate's AC frame (command 12); "more keys" pages through the
 * codes of the candidate's class (class_index after its 3-digit group), and its power key sends the shown code's frame.
 * The remote's "12;OK" shows its success and the match / no-match buttons; a code that did nothing ("no match") fails
 * the test, and the code picked on "more keys" instead is confirmed and saved to the cloud by its key page; "more
 * keys" left by its back button or its pick skipped on the confirm panel, a match saves the main panel's code.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IrAcTestCodeSendTest {

    @Test
    public void sendAndMoreKeysHaveTheRemoteEmitAcFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            FragmentHostActivity page = openTestCodePage(app, hosts, remote, "Gree");
            page.findViewById(R.id.no_match_button).performClick(); // the shown code did nothing: the test says it failed
            assertEquals(View.VISIBLE, page.findViewById(R.id.result_panel).getVisibility());
            page.findViewById(R.id.no_button).performClick();
            View moreKeys = pageToTheSecondCode(page, remote);
            moreKeys.findViewById(R.id.btn_more_keys_save).performClick(); // the more-keys pick is confirmed
            assertSaved(app, hosts, page, "Gree", "8", "D4E5F6"); // the more-keys pick, not the main panel's code
        }
    }

    @Test
    public void aMatchAfterMoreKeysWasLeftSavesTheMainPanelsCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            FragmentHostActivity page = openTestCodePage(app, hosts, remote, "Gree");
            pageToTheSecondCode(page, remote).findViewById(R.id.btn_more_keys_back).performClick();
            page.findViewById(R.id.match_button).performClick(); // the only key matched: the main panel's code is confirmed
            assertSaved(app, hosts, page, "Gree", "7", "A1B2C3");
        }
    }

    @Test
    public void aMatchAfterTheMoreKeysPickWasSkippedSavesTheMainPanelsCode() throws Exception {
        skipTheMoreKeysPickThenMatch("Gree");
    }

    @Test
    public void aMatchAfterTheMoreKeysPickWasSkippedSavesTheMainPanelsCodeForAnotherBrand() throws Exception {
        skipTheMoreKeysPickThenMatch("Midea");
    }

    private static void skipTheMoreKeysPickThenMatch(String brand) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            FragmentHostActivity page = openTestCodePage(app, hosts, remote, brand);
            pageToTheSecondCode(page, remote).findViewById(R.id.btn_more_keys_save).performClick();
            page.findViewById(R.id.skip_button).performClick(); // the more-keys pick is not saved
            page.findViewById(R.id.match_button).performClick(); // the main panel's code worked: it is confirmed
            assertSaved(app, hosts, page, brand, "7", "A1B2C3");
        }
    }

    /** The AC test-code page through the app's own openers, its first code sent and answered by the remote. */
    private static FragmentHostActivity openTestCodePage(Application app, StandIns hosts, BleRemote remote, String brand) throws Exception {
        hosts.cloud.state().insert("iclick.code", null, new JSONObject().put("protocol_type", 1).put("protocol_index", "7")
                .put("one", "电源:03A1B2C3").put("class_index", "001COOL"));
        hosts.cloud.state().insert("iclick.code", null, new JSONObject().put("protocol_type", 1).put("protocol_index", "8")
                .put("one", "电源:03D4E5F6").put("class_index", "002COOL"));
        hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("protocol_type", "1")
                .put("device_name", "AC").put("short_name", "AC").put("filter", "brand"));
        hosts.cloud.state().insert("iclick.pinpai", null, new JSONObject().put("protocol_type", "1").put("brand", brand));
        IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")}, IclickUser.remote("Hall remote", "accf23000001")); // one room: the new device goes there
        IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_managethirdpartdevice).performClick();
        IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.btn_smart_device1).performClick();
        FragmentHostActivity library = IclickUser.openNext(app, FragmentHostActivity.class);
        IclickUser.tapFirstRow(library); // the AC category: its brands
        ShadowLooper.idleMainLooper();
        IclickUser.tap(IclickUser.shownRow(library, R.id.recyclerView, brand)); // a brand: the AC guide
        IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.button_ac_test_code).performClick();
        FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
        page.findViewById(R.id.btn_next).performClick();
        IclickUser.advertiseWhenScanned(remote);
        String power = app.getString(R.string.power_button);
        IclickUser.waitForBle(() -> page.findViewById(R.id.key_name_text) != null
                && power.contentEquals(((TextView) page.findViewById(R.id.key_name_text)).getText()));

        page.findViewById(R.id.send_image_button).performClick();
        IclickUser.waitForBle(() -> remote.received().stream().anyMatch(c -> c.startsWith("12;")));
        assertTrue(remote.received().toString(), remote.received().stream().anyMatch(c -> c.startsWith("12;") && c.contains(":300100071902010001010204a1b2c3ff")));
        View match = page.findViewById(R.id.match_button);
        IclickUser.waitForBle(() -> match.getVisibility() == View.VISIBLE); // the remote's "12;OK": match / no match
        assertTrue(ShadowToast.showedToast(app.getString(R.string.remote_test_success)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_match_button).getVisibility());
        return page;
    }

    /** "More keys" paged to the other class's code, whose power key the remote emits. */
    private static View pageToTheSecondCode(FragmentHostActivity page, BleRemote remote) throws Exception {
        page.findViewById(R.id.btn_more_keys).performClick();
        View moreKeys = page.findViewById(R.id.panel_more_default_keys);
        moreKeys.findViewById(R.id.btn_next).performClick();
        moreKeys.findViewById(R.id.btn_power).performClick();
        IclickUser.waitForBle(() -> remote.received().stream().anyMatch(c -> c.startsWith("12;") && c.contains("d4e5f6")));
        return moreKeys;
    }

    /** Confirmed, then saved by the key page of the tested code: the cloud's device holds that code. */
    private static void assertSaved(Application app, StandIns hosts, FragmentHostActivity page, String brand, String protocolIndex, String code) throws Exception {
        page.findViewById(R.id.confirm_save_button).performClick();
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.button_save).performClick();
        IclickUser.waitForBle(page::isFinishing); // saved: the page closes
        JSONObject saved = hosts.cloud.state().find("device.controller", null, new JSONObject().put("device_setname", brand), "device_setname").get(0);
        assertEquals(protocolIndex, saved.getString("protocol_index"));
        assertTrue(saved.getString("ykmessageStr"), saved.getString("ykmessageStr").contains(code));
    }
}
