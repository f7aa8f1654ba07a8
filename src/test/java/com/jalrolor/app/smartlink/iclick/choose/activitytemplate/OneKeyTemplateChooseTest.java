package com.jalrolor.app.smartlink.iclick.choose.activitytemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.permission.LanguageManager;
import app.permission.LanguageManager.LanguageOption;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner.ActivityBrandTemplateJSBridgeConfigFragment;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 18: the quick guide's "smart config" (with the home's remote taken as current) leads to the one-key template
 * categories; a template goes from its example through its device and key pages, where the keys are picked from the
 * learned devices of the user's room, to its save: the scene device reaches the cloud and, with the key it goes on,
 * the remote.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OneKeyTemplateChooseTest {

    @Test
    public void movieSceneIsMadeFromTheRoomsTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            FragmentHostActivity categories = openCategories(app, hosts);
            // No category is tapped here, so the next step goes on with the template checked by
            // default.
            categories.findViewById(R.id.btn_next_step).performClick(); // the movie template is the one checked
            FragmentHostActivity example = IclickUser.openNext(app, FragmentHostActivity.class);
            example.findViewById(R.id.button_next).performClick();
            ShadowLooper.idleMainLooper();
            tapFirstRow(IclickUser.openNext(app, FragmentHostActivity.class), R.id.device_list); // the room: Hall

            // One activity hosts all of a template's steps; each save or cancel moves it on to its
            // next step.
            Activity steps = next(app);
            choose(steps, "TV"); // the display: its power on/off
            save(steps);
            choose(steps, "Curtain"); // the sound: its power is a power-help key, which the power keys leave out
            save(steps);
            choose(steps, "TV"); // the movie source
            save(steps);
            // Cancel leaves a step empty and moves on, so these three steps add no keys to the
            // scene.
            for (int skipped = 0; skipped < 3; skipped++) { // the TV, music and game sources
                steps.findViewById(R.id.activity_template_config_button_cancel).performClick();
                ShadowLooper.idleMainLooper();
            }
            choose(steps, "TV"); // the HDMI hub: the movie source's input, picked from its keys
            // The HDMI1 button asks which of the chosen TV's keys to use, and pick selects HDMI1,
            // whose code is A7.
            steps.findViewById(R.id.button_hdmi1).performClick();
            pick("HDMI1");
            save(steps);

            AdjustPanFragmentHostActivity keys = connected(app, remote);
            keys.findViewById(R.id.activity_button_save).performClick();
            next(app); // the scene's devices go to the remote
            // A packet starting with 14; is awaited as the sign that the scene's key has reached
            // the remote.
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(p -> p.startsWith("14;")));
            JSONObject scene = saved(hosts, "1004");
            assertEquals("Hall", scene.getString("bxk_label"));
            JSONArray made = new JSONArray(scene.getString("ykmessageStr"));
            // mapKeyCode turns the template's key number into the key_code stored on the scene
            // key; that key must carry only A7, the TV's HDMI1 code.
            assertEquals("[A7]", codes(made, k -> k.optInt("key_code") == ActivityTemplateKey16Key17SettingFragment.mapKeyCode(1001)));
            // The curtain's power-help key was built over the fan code C9; since only A1 shows, no
            // curtain code made it in.
            assertEquals("[A1]", codes(made, k -> k.optInt("type") == DeviceKey.TYPE_POWER_HELP)); // the TV's power only
            // The record id is zero-padded to twelve digits by %012d, so a record id of 42 gives
            // id=000000000042 in the packet.
            assertTrue(remote.received().toString(), remote.received().contains("1;Hall_" + scene.getString("device_setname") + "_1004;id="
                    + String.format("%012d", scene.getLong("record_id")) + ",room=Hall;2,7,9,"));
            // The key packet points at the scene device by its record id and device type, not by
            // an IR code.
            assertTrue(remote.received().contains("14;17;" + DeviceKey.TYPE_DEVICE + "/0:" + scene.getLong("record_id") + ","));
        }
    }

    @Test
    public void environmentSceneIsMadeFromTheRoomsAirConditionerAndCurtain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            FragmentHostActivity categories = openCategories(app, hosts);
            categories.findViewById(R.id.scene_living_room).performClick();
            categories.findViewById(R.id.btn_next_step).performClick();

            Activity steps = next(app);
            // The help dialog is read through ShadowDialog's latest dialog and dismissed, so that
            // the next pick reads the device list instead.
            steps.findViewById(R.id.help).performClick(); // the help shows on the first tap
            ShadowLooper.idleMainLooper();
            android.app.Dialog help = ShadowDialog.getLatestDialog();
            assertTrue(help != null && help.isShowing());
            help.dismiss();
            steps.findViewById(R.id.first).performClick();
            pick("Hall AC");
            // The second title asks for the first curtain, so its open and close keys join the air
            // conditioner's keys.
            steps.findViewById(R.id.title_second).performClick(); // the first curtain's keys
            pick("Curtain");
            // Two saves are needed: one per step of this template.
            save(steps);
            save(steps);

            saveInRoomHall(app, remote);
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(p -> p.startsWith("14;")));
            JSONObject scene = saved(hosts, "1005");
            assertEquals("Hall", scene.getString("bxk_label"));
            JSONArray made = new JSONArray(scene.getString("ykmessageStr"));
            // The Stop code C3 is absent, so only the curtain's open and close keys are taken
            // along with both air conditioner keys.
            assertEquals("[B1, B2, C1, C2]", codes(made, k -> true)); // the air conditioner's keys, the curtain's open and close
            // The key with key_code 18 carries the curtain's open code C1.
            assertEquals("[C1]", codes(made, k -> k.optInt("key_code") == 18));
            assertTrue(remote.received().contains("14;34;" + DeviceKey.TYPE_DEVICE + "/0:" + scene.getLong("record_id") + ","));
        }
    }

    @Test
    public void lightSceneIsMadeFromTwoOfTheRoomsDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            FragmentHostActivity categories = openCategories(app, hosts);
            categories.findViewById(R.id.scene_media).performClick();
            categories.findViewById(R.id.btn_next_step).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.button_confirm).performClick(); // the example
            ShadowLooper.idleMainLooper();

            Activity steps = next(app);
            steps.findViewById(R.id.button_five).performClick(); // the main light: its shortcut, power and key
            pick("TV");
            save(steps);
            steps.findViewById(R.id.button_one).performClick(); // one more
            pick("Hall AC");
            save(steps);
            save(steps);

            saveInRoomHall(app, remote);
            // This template sends two key packets, one for the TV's key and one for the scene
            // device, so the wait counts them.
            IclickUser.waitForBle(() -> remote.received().stream().filter(p -> p.startsWith("14;")).count() == 2);
            JSONObject scene = saved(hosts, "1006");
            JSONArray made = new JSONArray(scene.getString("ykmessageStr"));
            // Both chosen devices' power codes, A1 and B1, end up on the key whose key_index maps
            // from 2.
            assertEquals("[A1, B1]", codes(made, k -> k.optInt("key_index") == ActivityTemplateKey16Key17SettingFragment.mapKeyCode(2))); // all on
            assertTrue(remote.received().toString(), remote.received().contains("14;16;" + DeviceKey.TYPE_IR + "/0:A1,"));
            assertTrue(remote.received().contains("14;32;" + DeviceKey.TYPE_DEVICE + "/0:" + scene.getLong("record_id") + ","));
        }
    }

    @Test
    public void brandSceneFromThePortalPageGoesToTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            FragmentHostActivity categories = openCategories(app, hosts);
            // The language is switched before the brand category is tapped, so the brand templates
            // are shown.
            LanguageManager.getInstance().selectLanguage(LanguageOption.SIMPLIFIED_CHINESE); // the brand templates are offered in Chinese
            categories.findViewById(R.id.scene_third_parther).performClick();
            categories.findViewById(R.id.btn_next_step).performClick();
            tapFirstRow(IclickUser.openNext(app, FragmentHostActivity.class), R.id.device_list); // the room: Hall

            Activity portal = next(app);
            ActivityBrandTemplateJSBridgeConfigFragment page = (ActivityBrandTemplateJSBridgeConfigFragment)
                    ((FragmentHostActivity) portal).getSupportFragmentManager().getFragments().get(0);
            // The room's TV is copied as JSON from the controller list, the way the portal page
            // would return a remote.
            JSONObject tv = new JSONObject(ControllerManager.getInstance().getAllDevicesCopy().stream()
                    .filter(d -> "TV".equals(d.getAliasOrName())).findFirst().get().json);
            DeviceKey click = key(16, "TV on", "A1");
            // Setting keyCode 16 puts the click key where the 14;16; packet below expects it.
            click.keyCode = 16;
            // setData feeds the page a result with code 1, the TV as the only remote and a
            // media_click shortcut holding the TV key's JSON.
            page.setData("ActivityResult", new JSONObject().put("code", 1).put("msg", "").put("data", new JSONObject()
                    .put("remotes", new JSONArray().put(tv)).put("shortcuts", new JSONObject().put("media_click", click.toJson().toString())))
                    .toString()); // what the portal page hands back for the room's TV

            AdjustPanFragmentHostActivity keys = connected(app, remote);
            keys.findViewById(R.id.button_save).performClick();
            next(app); // the TV goes to the remote
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(p -> p.startsWith("14;")));
            assertTrue(remote.received().toString(), remote.received().stream().anyMatch(p -> p.startsWith("1;Hall_TV_")));
            assertTrue(remote.received().contains("14;16;" + DeviceKey.TYPE_IR + "/0:A1,"));
        }
    }

    @Test
    public void brandPageWithNoRemotesStillOpensTheSettingPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            FragmentHostActivity categories = openCategories(app, hosts);
            LanguageManager.getInstance().selectLanguage(LanguageOption.SIMPLIFIED_CHINESE);
            categories.findViewById(R.id.scene_third_parther).performClick();
            categories.findViewById(R.id.btn_next_step).performClick();
            tapFirstRow(IclickUser.openNext(app, FragmentHostActivity.class), R.id.device_list); // the room: Hall

            FragmentHostActivity portal = (FragmentHostActivity) next(app);
            ActivityBrandTemplateJSBridgeConfigFragment page = (ActivityBrandTemplateJSBridgeConfigFragment)
                    portal.getSupportFragmentManager().getFragments().get(0);
            page.setData("ActivityResult", new JSONObject().put("code", 1).put("msg", "")
                    .put("data", new JSONObject().put("remotes", new JSONArray())).toString()); // no remotes in the room
            // commitNow removes the page at once, so what follows runs after its fragment is gone.
            portal.getSupportFragmentManager().beginTransaction().remove(page).commitNow(); // the finished page is gone before the sync ends
            assertTrue(next(app) instanceof AdjustPanFragmentHostActivity); // the setting page opens all the same
        }
    }

    @Test
    public void bluetoothEntryMergesKeysOfTheRoomsDevicesIntoANewRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            FragmentHostActivity categories = openCategories(app, hosts);
            categories.findViewById(R.id.scene_bluetooth).performClick();
            // The BLE category, with no iCLICK BLE device found, leads to a key merge chooser
            // instead of a template.
            categories.findViewById(R.id.btn_next_step).performClick(); // no iCLICK BLE device: the key merge chooser

            FragmentHostActivity chooser = IclickUser.openNext(app, FragmentHostActivity.class);
            // The chooser's list fills asynchronously, so the test waits until it has rows before
            // reading them.
            IclickUser.waitFor(() -> ((RecyclerView) chooser.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
            RecyclerView rows = (RecyclerView) Hub.firstRow(chooser).getParent(); // the room's first device, the TV: its keys
            List<String> names = new ArrayList<>();
            // Row texts are collected so that each key can be clicked by its position in the list
            // below.
            for (int i = 0; i < rows.getChildCount(); i++) {
                names.add(((TextView) rows.getChildAt(i)).getText().toString());
            }
            assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Power", "HDMI1"))); // its learned keys are listed
            for (String key : new String[] {"Power", "HDMI1"}) {
                rows.getChildAt(names.indexOf(key)).performClick();
                ShadowLooper.idleMainLooper();
            }
            // The chooser moves on through its menu's next item instead of a button.
            chooser.onMenuItemSelected(0, new RoboMenuItem(R.string.button_next));

            Activity editor = next(app); // the merged keys on a new remote's key page
            IclickUser.advertiseWhenScanned(remote);
            Fragment page = ((FragmentHostActivity) editor).getSupportFragmentManager().getFragments().get(0);
            // The editor is ready when one child panel has a view and no dialog fragment, such as
            // a connecting dialog, is left on the host.
            IclickUser.waitForBle(() -> page.getChildFragmentManager().getFragments().stream().anyMatch(f -> f.getView() != null)
                    && ((FragmentHostActivity) editor).getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
            Fragment panel = page.getChildFragmentManager().getFragments().get(0);
            // This first save on a remote with no name opens the name dialog instead of saving.
            panel.getView().findViewById(R.id.button_save).performClick(); // unnamed: its name first
            ShadowLooper.idleMainLooper();
            // The name dialog is found by the tag the panel gives it.
            QADKInputDialogFragment name = (QADKInputDialogFragment) page.getChildFragmentManager().findFragmentByTag("iCLICKRemotePanelFragment:");
            ((EditText) name.getView().findViewById(com.melritor.app.kit.R.id.input)).setText("Movie keys");
            name.getView().findViewById(com.melritor.app.kit.R.id.button_confirm).performClick();
            ShadowLooper.idleMainLooper();
            panel.getView().findViewById(R.id.button_save).performClick();

            IclickUser.waitForBle(editor::isFinishing); // saved: the new remote goes to the user's remote
            // The merged remote is looked up in the cloud by the name given to it.
            JSONObject saved = hosts.cloud.state().find("device.controller", null, new JSONObject().put("device_setname", "Movie keys"), "device_setname").get(0);
            assertEquals("21", saved.getString("protocol_type"));
            // The new remote holds just the two merged TV codes, Power A1 and HDMI1 A7, in that
            // order.
            assertEquals("[A1, A7]", codes(new JSONArray(saved.getString("ykmessageStr")), k -> true));
            IclickUser.openNext(app, iCLICKCopyDeviceToRemoteActivity.class); // the copy to the remote, confirmed
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(p -> p.startsWith("1;") && p.contains("Movie keys")));
        }
    }

    /** The key page, once connected to the remote: save, its room (Hall) asked first; the scene's devices then go to the remote. */
    private static void saveInRoomHall(Application app, BleRemote remote) throws Exception {
        // After the save, the positive button of the dialog asks for the room, and the first row
        // of the room list, Hall, is tapped; the last next builds the screen that sends the
        // devices.
        AdjustPanFragmentHostActivity keys = connected(app, remote);
        keys.findViewById(R.id.activity_button_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tapFirstRow(next(app), R.id.device_list);
        next(app);
    }

    /** Signs in (room Hall with a TV, an air conditioner and a curtain learned) and opens the template categories. */
    static FragmentHostActivity openCategories(Application app, StandIns hosts) throws Exception {
        // This single fan key serves as the inner key of the curtain's power-help key.
        List<DeviceKey> fan = java.util.Collections.singletonList(key(0, "Fan", "C9"));
        // Signs in with one room, Hall, its remote, and three learned devices. Each device's keys
        // are built with key(), so the Power, HDMI1 and Open codes are A1, A7 and C1.
        IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")},
                IclickUser.remote("Hall remote", "accf23000001").put("device_protocol_category", 6),
                learned("TV", "2", key(1, "Power", "A1"), key(2, "Vol+", "A2"), key(3, "Vol-", "A3"), key(4, "Mute", "A4"),
                        key(5, "Up", "A5"), key(6, "OK", "A6"), key(7, "HDMI1", "A7")),
                learned("Hall AC", "1", key(1, "Power", "B1"), key(2, "Cool", "B2")),
                learned("Curtain", "6", DeviceKey.create(app, 0, "Power help", fan, 10, java.util.Collections.singletonList(0), 8, null),
                        key(1, "Open", "C1"), key(2, "Close", "C2"), key(3, "Stop", "C3")));
        // The quick guide's smart config entry takes the home's current remote, which the
        // assertion below checks by name.
        IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_smartconfig).performClick();
        // the remote the scenes go on: the home's one remote is taken (the learned devices are no remotes)
        DeviceControllerObject taken = ICLickRemoteHelper.currentRemote;
        assertEquals("Hall remote", taken == null ? null : taken.getAliasOrName());
        FragmentHostActivity menu = IclickUser.openNext(app, FragmentHostActivity.class);
        menu.findViewById(R.id.newLanButton).performClick();
        return IclickUser.openNext(app, FragmentHostActivity.class);
    }

    /** The scene device the cloud keeps under the template's protocol index. */
    private static JSONObject saved(StandIns hosts, String protocolIndex) {
        // orElseThrow fails the test with an AssertionError when no cloud device has the protocol
        // index.
        return hosts.cloud.state().table("iclick").stream().filter(d -> protocolIndex.equals(d.optString("protocol_index")))
                .findFirst().orElseThrow(AssertionError::new);
    }

    /** The codes (not the index values) of the keys that match, in order. */
    private static String codes(JSONArray keys, java.util.function.Predicate<JSONObject> match) throws Exception {
        // Only the values whose type is not TYPE_INDEX are listed; List.toString then gives a form
        // such as [A1, B1] for the tests to compare.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++) {
            if (match.test(keys.getJSONObject(i))) {
                JSONArray values = keys.getJSONObject(i).getJSONArray("key_value");
                for (int v = 0; v < values.length(); v++) {
                    if (values.getJSONObject(v).getInt("type") != DeviceKey.TYPE_INDEX) {
                        out.add(values.getJSONObject(v).getString("value"));
                    }
                }
            }
        }
        return out.toString();
    }

    private static void save(Activity steps) {
        // The looper is drained before the click so the step is ready for it, and after, so the
        // move to the next step has run.
        ShadowLooper.idleMainLooper();
        steps.findViewById(R.id.activity_template_config_button_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject learned(String name, String protocolType, DeviceKey... keys) throws Exception {
        JSONArray codes = new JSONArray();
        for (DeviceKey k : keys) {
            codes.put(k.toJson());
        }
        // Every learned device is stored in room Hall as device type 20, category 7, and its keys
        // are written as a JSON string in ykmessageStr.
        return new JSONObject().put("device_type", "20").put("device_setname", name).put("device_name", name)
                .put("protocol_type", protocolType).put("device_protocol_category", 7).put("bxk_label", "Hall")
                .put("ykmessageStr", codes.toString());
    }

    private static DeviceKey key(int index, String name, String code) {
        // Each test key holds a single IR value, the code given.
        DeviceKey key = new DeviceKey(index, name);
        DeviceKey.KeyValue value = new DeviceKey.KeyValue();
        value.type = DeviceKey.TYPE_IR;
        value.value = code;
        key.values.add(value);
        return key;
    }

    /** The step's "choose device" and the device named in the list it shows. */
    private static void choose(Activity steps, String device) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        // The choose button opens the device dialog that pick reads.
        steps.findViewById(R.id.activity_template_config_button_choose).performClick();
        pick(device);
    }

    /** The item of the dialog list shown last that holds the text. */
    private static void pick(String item) {
        ShadowLooper.idleMainLooper();
        // Only the last dialog shown is searched, so any earlier dialog must be closed first.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first item whose text contains the name wins, so Hall AC would also match AC;
            // performItemClick is given no view.
            if (list.getAdapter().getItem(i).toString().contains(item)) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A name that no item holds fails the test with the name in its message.
        throw new AssertionError(item + " not listed");
    }

    /** The screen the app starts next (from a background step too), opened in the host it names. */
    private static Activity next(Application app) throws InterruptedException {
        // The start may come from a background step, so the test waits until one is queued before
        // taking it.
        IclickUser.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // An intent with no component is built in a FragmentHostActivity; otherwise the class it
        // names is loaded.
        Class<? extends Activity> host = intent.getComponent() == null ? FragmentHostActivity.class : classOf(intent);
        Activity a = Robolectric.buildActivity(host, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A class that cannot be found fails the test as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The key page, once it is connected to the remote. */
    private static AdjustPanFragmentHostActivity connected(Application app, BleRemote remote) throws InterruptedException {
        AdjustPanFragmentHostActivity keys = (AdjustPanFragmentHostActivity) next(app);
        IclickUser.advertiseWhenScanned(remote);
        // The key page shows dialog fragments while it links to the remote, so it is counted as
        // connected once none is left.
        IclickUser.waitForBle(() -> keys.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
        return keys;
    }

    /** A tap on the first row of a list, as a finger does. */
    private static void tapFirstRow(Activity host, int list) throws InterruptedException {
        RecyclerView rows = host.findViewById(list);
        IclickUser.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The list is measured and laid out in a 1000 by 1000 box so that its rows exist and have
        // positions to touch.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        View row = rows.getChildAt(0);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and then an up 50 ms later, both 10 px in and 5 px down inside the first row,
        // make up one tap.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 5, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 5, 0));
        ShadowLooper.idleMainLooper();
    }
}
