/*
 * Tests the privacy-mode path. offlineHome seeds a cloud account with one home, one room, an AI
 * hub, an iCLICK remote, a learned TV and a hub scene. It then runs the welcome activity, logs in
 * with the privacy-mode button, completes the sign-in activity started for a result, and returns
 * the intent for the offline home. The tests check four things. A later start of the welcome
 * activity goes straight back to the offline home. The home shows the room, hub, remote and scene,
 * and opens the room devices and settings. The learned TV's key page shows its key with no
 * next-step button. An account change while the home is stopped shows in its hub panel after
 * restart.
 */
package com.jalrolor.app.smartlink.kt.offlineuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.iCLICKWelcomeActivity;
import com.jalrolor.app.smartlink.iclick.themefavor.iCLICKSettingsFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomDeviceCategoryManageActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import account.AccountManager;
import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.util.Md5Util;
import standin.StandIns;

/**
 * Job 42: the privacy-mode login sends the user to the offline home (and so does the next start), which shows the current AI hub, the
 * iCLICK remote and the hub's room scenes; the room's learned remote opens its key page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfflineHomePageTest {

    @Test
    public void privacyModeLoginOpensTheOfflineHomeWithHubRemoteAndScenes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // The hub's MAC comes from the gateway host, matching the seeded hub row, and the home
            // shows it after "MAC:".
            String hubMac = hosts.gateway.mac();
            Intent home = offlineHome(app, hosts);
            // the next start of the app keeps the offline home
            Robolectric.buildActivity(iCLICKWelcomeActivity.class, new Intent().putExtra(WelcomeActivity.EXTRA_GO_HOME_DELAY, 0L)).setup();
            ShadowLooper.idleMainLooper();
            // After the privacy-mode login, the next start goes directly to
            // OfflineHomePageActivity, where offlineHome's first start went to the login host.
            assertEquals(OfflineHomePageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // Called before each home is built in these tests.
            IclickUser.bindServices(app);
            OfflineHomePageActivity page = Robolectric.buildActivity(OfflineHomePageActivity.class, home).setup().get();
            // Judged by the texts asserted below, the view with id setting shows the hub and the
            // one with id purchase shows the remote.
            View hub = page.findViewById(R.id.setting);
            View remote = page.findViewById(R.id.purchase);
            ShadowLooper.idleMainLooper();
            // Each text comes from the seeded rows: the room name, the hub's device_name, and the
            // remote's device_name.
            assertEquals("Hall", ((TextView) page.findViewById(R.id.room_name)).getText().toString());
            assertEquals("AI Hub", ((TextView) hub.findViewById(android.R.id.text1)).getText().toString());
            assertEquals("MAC:" + hubMac, ((TextView) hub.findViewById(R.id.tv_mac)).getText().toString());
            assertEquals("Bedside remote", ((TextView) remote.findViewById(android.R.id.text1)).getText().toString());

            RecyclerView scenes = page.findViewById(R.id.content).findViewById(R.id.recyclerView);
            // Scenes load asynchronously. After rows appear, an explicit measure and layout
            // creates the child views so the first scene's name can be read.
            Hub.waitFor(() -> scenes.getAdapter() != null && scenes.getAdapter().getItemCount() > 0);
            scenes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            scenes.layout(0, 0, 1080, 1920);
            assertEquals("Evening", ((TextView) scenes.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

            // the one room's devices, and the settings from the toolbar
            page.findViewById(R.id.btn_room_setup).performClick();
            assertEquals(YzkRoomDeviceCategoryManageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            shadowOf(page).clickMenuItem(R.string.app_setting);
            assertEquals(iCLICKSettingsFragment.class.getName(), shadowOf(app).getNextStartedActivity().getStringExtra("extra_className"));
        }
    }

    @Test
    public void aLearnedRemotesKeyPageShowsItsKeysWithoutANextStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Intent home = offlineHome(app, hosts);
            IclickUser.bindServices(app);
            // The home is built and its room-setup button clicked in one chain; the room activity
            // is then built from the intent that click started.
            Robolectric.buildActivity(OfflineHomePageActivity.class, home).setup().get().findViewById(R.id.btn_room_setup).performClick();
            Activity room = Robolectric.buildActivity(YzkRoomDeviceCategoryManageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            RecyclerView devices = room.findViewById(R.id.listView);
            IclickUser.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() > 0);
            for (int i = 0; i < 20; i++) { // the room's devices settle
                Thread.sleep(20);
                // Twenty turns of 20 ms sleep plus looper time, about 400 ms, let updates after
                // the first load land before the rows are laid out and clicked.
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            devices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            devices.layout(0, 0, 1080, 1920);
            devices.getChildAt(0).performClick(); // the learned TV
            // The learned TV opens the study-code key page inside a fragment host.
            Intent edit = shadowOf(app).getNextStartedActivity();
            assertEquals(SuperiCLICKEditStudyCodeModeFragment.class.getName(), edit.getStringExtra("extra_className"));

            FragmentHostActivity keys = Robolectric.buildActivity(FragmentHostActivity.class, edit).setup().get();
            // The hosted page is the first fragment. Its key panel is a child fragment attached
            // later, so the test waits for that container before reading it.
            Fragment page = keys.getSupportFragmentManager().getFragments().get(0);
            Hub.waitFor(() -> page.getChildFragmentManager().findFragmentById(R.id.studyCodeModePanelFragment_container) != null);
            View panel = page.getChildFragmentManager().findFragmentById(R.id.studyCodeModePanelFragment_container).getView();
            // key1 shows the name of the seeded key whose key_index is 1 in the TV's ykmessageStr.
            assertEquals("Power", ((TextView) panel.findViewById(R.id.key1)).getText().toString());
            assertNull(keys.findViewById(R.id.btn_next)); // the key panel is in place: no step moves it
        }
    }

    /** An account change while the offline home is in the background: back on it, its hub panel shows the hub as loaded anew. */
    @Test
    public void anAccountChangeReloadsTheHubPanelWhenTheHomeComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Intent home = offlineHome(app, hosts);
            IclickUser.bindServices(app);
            ActivityController<OfflineHomePageActivity> page = Robolectric.buildActivity(OfflineHomePageActivity.class, home).setup();
            ShadowLooper.idleMainLooper();
            // Pausing and stopping leave the home in the background while the account and hub
            // change.
            page.pause().stop();
            // the account stored anew (as a login from the settings does), its hub now named otherwise
            DeviceControllerObject hub = new DeviceControllerObject();
            // The hub is rebuilt from the current hub's JSON with only its name replaced, and is
            // stored before the account is set again. A reload caused by the account change
            // therefore reads the new name.
            hub.loadFromJson(OfflineUserManager.INSTANCE.getCurrentAihubDevice().json.replace("AI Hub", "Study hub"));
            ControllerManager.getInstance().addOrUpdateSmartDevice(hub);
            AccountManager.getInstance().setUserInfo(AccountManager.getInstance().getAccountInfo());
            ShadowLooper.idleMainLooper();

            // Back in the foreground, the panel must show the new name, so it cannot simply keep
            // the text it showed before.
            page.restart().start().resume();
            ShadowLooper.idleMainLooper();
            View panel = page.get().findViewById(R.id.setting);
            assertEquals("Study hub", ((TextView) panel.findViewById(android.R.id.text1)).getText().toString());
        }
    }

    /** The user's privacy-mode login (home 7 with its Hall: an AI hub, an iCLICK remote, a learned TV, a hub scene): the home it opens. */
    private static Intent offlineHome(Application app, StandIns hosts) throws Exception {
        String hubMac = hosts.gateway.mac();
        // The account is created with the upper-case MD5 of the same plain password the login form
        // is filled with below.
        String pwd = Md5Util.md5("secret").toUpperCase();
        String uid = hosts.cloud.state().createAccount("13800000000", pwd, 0).getString("uid");
        // The home row carries home_id 7 as a number and the room row carries it as the string
        // "7"; both rows refer to home 7.
        hosts.cloud.state().insert("user.home", uid, new JSONObject().put("home_id", 7).put("home_name", "Flat"));
        hosts.cloud.state().insert("room", uid, new JSONObject().put("home_id", "7").put("name", "Hall").put("room_id", "3"));
        // The hub uses the gateway's MAC and is labelled with the room's name. The remote has its
        // own MAC and no room label. The TV has no MAC and holds its learned keys in ykmessageStr.
        // The scene names the hub's MAC and the room label.
        hosts.cloud.state().insert("device.controller", uid, new JSONObject().put("device_mac", hubMac).put("device_type", "3")
                .put("device_protocol_category", 1).put("device_protocol", 64).put("protocol_index", "9")
                .put("device_name", "AI Hub").put("bxk_label", "Hall").put("home_id", 7));
        hosts.cloud.state().insert("device.controller", uid, new JSONObject().put("device_mac", "C0FFEE000001").put("device_type", "20")
                .put("device_protocol_category", 6).put("device_name", "Bedside remote").put("home_id", 7));
        hosts.cloud.state().insert("device.controller", uid, new JSONObject().put("device_type", "20").put("device_protocol_category", 2)
                .put("device_name", "TV").put("bxk_label", "Hall").put("home_id", 7)
                .put("ykmessageStr", "[{\"key_name\":\"Power\",\"key_index\":1,\"key_value\":[{\"type\":1,\"value\":\"A1\"}]}]"));
        hosts.cloud.state().insert("iclick.scene", uid, new JSONObject().put("home_id", 7).put("label", "Hall")
                .put("scene_name", "Evening").put("scene_id", "s1").put("device_mac", hubMac).put("ykmessageStr", "[]"));

        // The network and Wi-Fi permissions are granted before the welcome and login activities
        // run.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
        // With zero delay, the welcome screen starts the login host, which is built from the next
        // started intent.
        Robolectric.buildActivity(iCLICKWelcomeActivity.class, new Intent().putExtra(WelcomeActivity.EXTRA_GO_HOME_DELAY, 0L)).setup();
        ShadowLooper.idleMainLooper();
        FragmentHostActivity login = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) login.findViewById(R.id.main_login_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.main_login_password)).setText("secret");
        ((CheckBox) login.findViewById(R.id.privacy_agreement_checkbox)).setChecked(true);
        // The account, the password and the privacy-agreement checkbox are all set before the
        // privacy-mode button is pressed.
        login.findViewById(R.id.login_privacy_mode_btn).performClick();

        // The button starts a sign-in activity for a result. Its class is taken from the intent
        // and built by reflection, then the test waits until it finishes itself.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Activity dialog = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(signIn.getComponent().getClassName()), signIn).setup().get();
        Hub.waitFor(dialog::isFinishing);
        // Robolectric does not deliver the result on its own, so RESULT_OK is handed back to the
        // login screen, which then starts the offline home.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflineHomePageActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

}
