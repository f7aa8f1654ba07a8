package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowToast;
import org.greenrobot.eventbus.EventBus;

import com.jalrolor.app.smartlink.iclick.AddIRDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKTestCodeModeFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import app.util.ByteUtils;
import com.jalrolor.app.smartlink.superbridge.ip.IPBridgeConfigFragment;
import event.ScanCodeEvent;
import standin.GatewayServer;
import app.command.ControllerManager;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 13c: my device library's "smart device" entry opens the device library chooser with the cloud's categories; a
 * category's brand list shows its brands (a general brand in a grid above them), a picked brand goes on to its
 * code test and the list's search finds a brand; the AC guide reached without a brand lists the AC brands to pick from;
 * the IR guide's test codes lead through a category to its brand list, whose search finds a brand too, and a curtain list's
 * learn-only brand to its learn panel, which learns that brand (a tested brand opens its code test); an IP category's brand
 * lists its models, a model's output dialog asks the cloud for its code at a 2.4G address and opens the config page of the
 * bridge scanned there, which shows its version, writes an IP port's address to it and offers its published firmware.
 * a UART category's brand -> model -> 2.4G address (a short one refused) makes the model's device (RS232 models without a
 * Modbus address, an RS485 one with the model's, a TTL one at its fixed address 03070001).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceLibraryTest {

    @Test
    public void libraryListsTheCloudCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            category(hosts, "2", "TV");
            FragmentHostActivity library = openLibrary(app);
            assertEquals(app.getString(R.string.iclick_add_devide_by_options), library.getTitle().toString());
            assertEquals("TV", ((TextView) Hub.firstRow(library).findViewById(android.R.id.text1)).getText().toString());
        }
    }

    @Test
    public void tvBrandsAreShownAndAPickedBrandGoesToItsCodeTest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            category(hosts, "2", "TV");
            brand(hosts, "2", "Sony", false);
            brand(hosts, "2", "Philips", false);
            brand(hosts, "2", "Sony", true);
            FragmentHostActivity library = openLibrary(app);
            IclickUser.tapFirstRow(library); // the TV category: its brands
            ShadowLooper.idleMainLooper();

            IclickUser.tap(IclickUser.shownRow(library, R.id.recyclerView, "Sony"));
            assertEquals("Sony", codeTestBrand(app));
            IclickUser.tap(IclickUser.shownRow(library, R.id.device_list, "Sony")); // the general brand: the brand of its name
            assertEquals("Sony", codeTestBrand(app));

            // the action bar's search opens a search box; a typed name leaves the brands that match it
            searchLeavesOnlyPhilips(library, R.string.menu_search, R.id.recyclerView);
        }
    }

    @Test
    public void aGeneralAcBrandLeadsToTheGuidesChooserOfTheAcBrands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            category(hosts, "1", "AC");
            brand(hosts, "1", "Gree", false);
            brand(hosts, "1", "Any AC", true);
            FragmentHostActivity library = openLibrary(app);
            IclickUser.tapFirstRow(library); // the AC category: its brands
            ShadowLooper.idleMainLooper();
            IclickUser.shownRow(library, R.id.recyclerView, "Gree");
            IclickUser.tap(IclickUser.shownRow(library, R.id.device_list, "Any AC")); // no brand of that name: the AC guide
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.button_ac_test_code).performClick();

            FragmentHostActivity chooser = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.tap(IclickUser.shownRow(chooser, R.id.recyclerView, "Gree"));
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.button_ac_test_code).performClick();
            assertEquals("GREE", codeTestBrand(app).toUpperCase());
        }
    }

    @Test
    public void aTestedCategorysBrandListFindsABrandBySearchAndLearnsALearnOnlyBrand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            IclickUser.openHome(app); // the home picked
            hosts.cloud.state().insert("iclick.category", null,
                    new JSONObject().put("category_id", "2").put("category_name", "TV").put("filter", "IRtest"));
            hosts.cloud.state().insert("iclick.category", null,
                    new JSONObject().put("category_id", "6").put("category_name", "Curtain").put("filter", "IRtest"));
            brand(hosts, "2", "Sony", false);
            brand(hosts, "2", "Philips", false);
            for (String[] b : new String[][]{{"Dooya", "20"}, {"Aok", "20"}, {"Somfy", "6"}}) { // learn-only ("other" kind), tested kind
                hosts.cloud.state().insert("iclick.xiaolei", null, new JSONObject().put("name", b[0]).put("brand", b[0])
                        .put("protocol_type", b[1]).put("protocol_index", "0").put("recordId", b[0]));
            }
            // add list -> IR -> test codes: the categories whose codes can be tested; TV: its brands
            View testCodes = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", AddIRDeviceQuickGuildFragment.class.getName())).setup().get()
                    .findViewById(R.id.button_test_code);
            testCodes.performClick();
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.tap(IclickUser.shownRow(page, R.id.recyclerView, "TV"));
            ShadowLooper.idleMainLooper();
            IclickUser.shownRow(page, R.id.p_listView, "Sony");

            searchLeavesOnlyPhilips(page, R.string.action_bar_search_title, R.id.p_listView);
            // a wider query searches all the brands again, not the last results
            ((SearchView) find(page.getWindow().getDecorView(), v -> v instanceof SearchView && v.isShown())).setQuery("s", false);
            RecyclerView tvBrands = page.findViewById(R.id.p_listView);
            IclickUser.waitFor(() -> tvBrands.getAdapter().getItemCount() == 2);

            // Curtain: no learn button before a brand; a learn-only brand's panel learns that brand, a tested one opens its codes
            testCodes.performClick();
            FragmentHostActivity curtains = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.tap(IclickUser.shownRow(curtains, R.id.recyclerView, "Curtain"));
            ShadowLooper.idleMainLooper();
            View third = curtains.findViewById(R.id.btn_third_study);
            assertFalse(third.isShown());
            IclickUser.tap(IclickUser.shownRow(curtains, R.id.p_listView, "Aok"));
            assertTrue(third.isShown());
            curtains.findViewById(R.id.layout_primary_panel).performClick(); // tapped beside its buttons: closed, nothing learnt
            IclickUser.tap(IclickUser.shownRow(curtains, R.id.p_listView, "Somfy"));
            assertEquals("Somfy", codeTestBrand(app));
            assertFalse(third.isShown());
            IclickUser.tap(IclickUser.shownRow(curtains, R.id.p_listView, "Dooya"));
            curtains.findViewById(R.id.btn_second_study).performClick();
            assertEquals("Dooya " + StudyCodeModePanelFragment.STUDY_TYPE_SECOND, learnt(app));
            IclickUser.tap(IclickUser.shownRow(curtains, R.id.p_listView, "Aok"));
            third.performClick();
            assertEquals("Aok " + StudyCodeModePanelFragment.STUDY_TYPE_THIRD, learnt(app));
        }
    }

    @Test
    public void anIpBridgeModelsCodeIsAskedAndItsBridgeIsConfigured() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); GatewayServer bridge = new GatewayServer("fe00000000a1", 0).start()) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("protocol_type", "4100").put("device_name", "IP")
                    .put("short_name", "IP").put("filter", "ip"));
            hosts.cloud.state().insert("iclick.pinpai", null, new JSONObject().put("protocol_type", "4100").put("brand", "Acme").put("brand_id", "77"));
            for (String model : new String[]{"PJ-1", "PJ-2"}) {
                hosts.cloud.state().insert("ip.model", null, new JSONObject().put("brand_id", "77").put("brand", "Acme").put("model", model)
                        .put("protocol_type", "4100").put("uart", "").put("port", "8080").put("control", "01").put("useMaping", "0").put("Desc", "Projector"));
            }
            FragmentHostActivity library = openLibrary(app);
            IclickUser.tapFirstRow(library); // the IP category: its brands; Acme: its models
            ShadowLooper.idleMainLooper();
            IclickUser.tap(IclickUser.shownRow(library, R.id.recyclerView, "Acme"));
            FragmentHostActivity models = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.tap(IclickUser.shownRow(models, R.id.recyclerView, "PJ-2"));
            ShadowLooper.idleMainLooper();
            View output = models.getContentFragment().getChildFragmentManager()
                    .findFragmentByTag("IPDeviceModelListFragment:device2_4G_addressInputDialogFragment").getView();
            EditText address = output.findViewById(R.id.input);
            address.setText("0A1B2C3"); // one digit short: refused
            output.findViewById(R.id.ipoutput_btn_send).performClick();
            assertEquals(app.getString(R.string.help_2_4g_addressInput_invalid), ShadowToast.getTextOfLatestToast());
            address.setText("0A1B2C3D");
            output.findViewById(R.id.ipoutput_btn_send).performClick(); // the cloud's code for that address and port: its add page
            IclickUser.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
            JSONObject code = new JSONObject(Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("Intents:extra_json_query"));
            assertEquals("PJ-2 0A1B2C3D", code.getString("model") + " " + code.getString("rf2_4g_address"));

            IclickUser.tap(IclickUser.shownRow(models, R.id.recyclerView, "PJ-2"));
            ShadowLooper.idleMainLooper();
            output.findViewById(R.id.ipoutput_btn_next).performClick(); // the bridge's config page, on a scanned bridge
            FragmentHostActivity config = IclickUser.openNext(app, FragmentHostActivity.class);
            hosts.cloud.addGateway(bridge);
            bridge.setPreference(1, new byte[]{12, 15, 7}); // model 12, V1.5, code 7
            app.getSharedPreferences("develop_config", 0).edit().putString("lan_host", "127.0.0.1:" + bridge.port()).commit();
            ScanCodeEvent scanned = new ScanCodeEvent();
            scanned.source = IPBridgeConfigFragment.class.getName().hashCode();
            scanned.content = bridge.mac();
            EventBus.getDefault().post(scanned);
            IclickUser.waitFor(() -> config.findViewById(R.id.list_status) != null
                    && "V1.5".contentEquals(((TextView) config.findViewById(R.id.list_status)).getText())); // the bridge's version, read from it

            ((EditText) config.findViewById(R.id.et_ip_com_input)).setText("192.168.1.20");
            config.findViewById(R.id.btn_ip_com_set).performClick(); // IP-COM 1 (b1): c0a80114, port 8080, control 01
            IclickUser.waitFor(() -> bridge.received().stream().anyMatch(f -> ByteUtils.bytesToHex(f, "").toLowerCase().startsWith("55ff780008b1c0a801141f9001")));

            hosts.cloud.publishRelease("0c0f07", 8, "fixes", new byte[]{0x50, 0x4b, 3, 4});
            config.findViewById(R.id.btn_ota).performClick();
            IclickUser.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
            FragmentHostActivity firmware = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.waitFor(() -> firmware.findViewById(R.id.release_version_checkBox) != null
                    && ((TextView) firmware.findViewById(R.id.release_version_checkBox)).getText().toString().contains("8"));
        }
    }

    @Test
    public void aUartBrandsModelWithItsAddressMakesItsDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("protocol_type", "232").put("device_name", "Projector")
                    .put("short_name", "Projector").put("filter", "uart"));
            brand(hosts, "232", "Epson", false);
            brand(hosts, "232", "BenQ", false);
            for (String model : new String[]{"W1070", "W2000", "W3000", "W5000"}) { // two RS232 models (no Modbus address), an RS485 one, a TTL one
                hosts.cloud.state().insert("uart.model", null, new JSONObject().put("brand", "BenQ").put("protocol_type", "232").put("model", model)
                        .put("record_id", "7").put("uart", model.equals("W3000") ? "RS485" : model.equals("W5000") ? "TTL" : "RS232").put("brand_id", "code-" + model)
                        .put("address", "01").put("baud_rate", "9600").put("cds", "8-N-1"));
                hosts.cloud.state().insert("uart.code", null, new JSONObject().put("code_id", "code-" + model).put("device_type", "20")
                        .put("device_name", "BenQ " + model).put("protocol_type", "4005").put("ykmessageStr", "[{\"key_name\":\"Power\"}]"));
            }
            FragmentHostActivity library = openLibrary(app);
            IclickUser.tapFirstRow(library); // the UART category: its brands
            ShadowLooper.idleMainLooper();
            IclickUser.tap(IclickUser.shownRow(library, R.id.recyclerView, "BenQ"));
            FragmentHostActivity models = IclickUser.openNext(app, FragmentHostActivity.class);
            for (String model : new String[]{"W1070", "W2000", "W3000"}) {
                IclickUser.tap(IclickUser.shownRow(models, R.id.recyclerView, model));
                ShadowLooper.idleMainLooper();
                typeAddress(app, "0307AB"); // too short: refused, the dialog stays; then 0307AB01
                IclickUser.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
                JSONObject device = new JSONObject(Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("Intents:extra_json_query"));
                assertEquals("BenQ " + model + " 0307AB01 " + (model.equals("W3000") ? "01" : "no Modbus address"), device.getString("device_name")
                        + " " + device.getString("rf2_4g_address") + " " + device.optString("modbus_address", "no Modbus address"));
            }
            // the TTL model's address field is fixed (disabled) at 03070001: its OK makes the device with it
            IclickUser.tap(IclickUser.shownRow(models, R.id.recyclerView, "W5000"));
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
            IclickUser.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
            assertEquals("03070001", new JSONObject(Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("Intents:extra_json_query"))
                    .getString("rf2_4g_address"));
        }
    }

    @Test
    public void aCustomUartRemoteGetsTwoKeysOneTestedOnTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("protocol_type", "48").put("device_name", "Serial")
                    .put("short_name", "Serial").put("filter", "other_uart"));
            IclickUser.tapFirstRow(openLibrary(app)); // the custom UART remote's page
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote);
            IclickUser.waitForBle(() -> page.findViewById(R.id.button_add) != null
                    && page.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));

            page.findViewById(R.id.button_add).performClick(); // the remote's 2.4G address first
            ShadowLooper.idleMainLooper();
            typeAddress(app, "0307AB0G"); // no hex: refused, the dialog stays; then 0307AB01
            ShadowLooper.idleMainLooper();

            android.app.Dialog key = uartKey("Power", "A1B2", 7, 0); // 115200, 8-O-1: params 80
            key.findViewById(R.id.button_neutral).performClick(); // Test: the key's frame through the remote
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(c -> c.toUpperCase().contains("800000A1B20307AB01")));
            key.findViewById(R.id.button_confirm).performClick();
            page.findViewById(R.id.button_add).performClick();
            ShadowLooper.idleMainLooper();
            uartKey("Mute", "C3D4", 3, 2).findViewById(R.id.button_confirm).performClick(); // 9600, 8-N-1: params 42
            ShadowLooper.idleMainLooper();
            IclickUser.shownRow(page, R.id.recyclerView, "A1B2 (115200 8-O-1)"); // each key with its code, baud and format
            IclickUser.shownRow(page, R.id.recyclerView, "C3D4 (9600 8-N-1)");

            page.findViewById(R.id.button_next).performClick(); // the new remote with its two keys to the user's remote
            android.app.Activity copy = IclickUser.openNext(app, iCLICKCopyDeviceToRemoteActivity.class);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            ((EditText) copy.findViewById(R.id.name)).setText("Projector"); // the new remote's name, asked for by the copy page
            copy.findViewById(R.id.next_step).performClick();
            android.widget.TextView status = copy.findViewById(R.id.status_text);
            IclickUser.waitForBle(() -> app.getString(2131888181).contentEquals(status.getText())); // the remote took it
            assertTrue(remote.received().toString(), remote.received().stream().anyMatch(c -> c.startsWith("1;") && c.endsWith(";3,4,7,"))); // two keys, the address key
        }
    }

    /** The UART key dialog shown last, filled in: name, hex code, baud and format rows. */
    private static android.app.Dialog uartKey(String name, String code, int baud, int format) {
        android.app.Dialog key = ShadowDialog.getLatestDialog();
        ((EditText) key.findViewById(R.id.key_name)).setText(name);
        key.findViewById(R.id.hex).performClick();
        ((EditText) key.findViewById(R.id.input)).setText(code);
        ((android.widget.Spinner) key.findViewById(R.id.baud)).setSelection(baud);
        ((android.widget.Spinner) key.findViewById(R.id.parity)).setSelection(format);
        return key;
    }

    /** The action bar's search item opens a search box; "phi" typed in it leaves Philips alone in the brand list. */
    /** The address dialog on top: a wrong address is refused with its message, then 0307AB01 is taken. */
    private static void typeAddress(Application app, String wrong) {
        android.app.Dialog address = ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.input)).setText(wrong);
        address.findViewById(R.id.button_confirm).performClick();
        assertEquals(app.getString(2131886874), ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.input)).setText("0307AB01");
        address.findViewById(R.id.button_confirm).performClick();
    }

    private static void searchLeavesOnlyPhilips(FragmentHostActivity page, int searchItem, int list) throws Exception {
        find(page.getWindow().getDecorView(), v -> v instanceof ActionMenuItemView
                && ((ActionMenuItemView) v).getItemData().getItemId() == searchItem).performClick();
        ShadowLooper.idleMainLooper();
        ((SearchView) find(page.getWindow().getDecorView(), v -> v instanceof SearchView && v.isShown())).setQuery("phi", false);
        RecyclerView brands = page.findViewById(list);
        IclickUser.waitFor(() -> brands.getAdapter().getItemCount() == 1);
        IclickUser.shownRow(page, list, "Philips");
    }

    private static void category(StandIns hosts, String type, String name) throws Exception {
        hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("protocol_type", type).put("device_name", name)
                .put("short_name", name).put("filter", "brand"));
    }

    private static void brand(StandIns hosts, String type, String name, boolean general) throws Exception {
        hosts.cloud.state().insert("iclick.pinpai", null, new JSONObject().put("protocol_type", type).put("brand", name)
                .put("general", general));
    }

    /** Home -> quick guide "third-party device" -> my device library -> smart devices. */
    private static FragmentHostActivity openLibrary(Application app) {
        IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_managethirdpartdevice).performClick();
        IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.btn_smart_device1).performClick();
        return IclickUser.openNext(app, FragmentHostActivity.class);
    }

    /** The brand and the way of the learning the app opened next (its guide, then the iCLICK learning page). */
    private static String learnt(Application app) throws Exception {
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SuperiCLICKEditStudyCodeModeFragment.class.getName(), next.getStringExtra("Intents:extra_redirect"));
        return new JSONObject(next.getStringExtra("Intents:extra_json_query")).getString("device_pinpai") + " " + next.getIntExtra("extra_study_type", -1);
    }

    /** The brand of the code test the app opened next. */
    private static String codeTestBrand(Application app) throws Exception {
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SuperiCLICKTestCodeModeFragment.class.getName(), next.getStringExtra("extra_className"));
        return new JSONObject(next.getStringExtra("Intents:extra_json_query")).getString("device_pinpai");
    }

    private static View find(View v, java.util.function.Predicate<View> wanted) {
        if (wanted.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
