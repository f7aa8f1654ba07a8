package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import account.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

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

import account.Account;
import app.address.AddressInfo;
import app.address.DeviceBase;
import com.jalrolor.app.smartlink.ui.fragment.AddHFWifiDeviceControllerFragmentTest;
import com.jalrolor.app.smartlink.pelriro.Hub;
import session.UserDataManager;
import standin.HfModuleServer;

/**
 * Jobs 1, 2 and 4: the hub list's add button opens the hub category page (login required); a Wi-Fi hub opens the
 * smart-link add screen, whose "next" hands the phone's Wi-Fi name and the typed password to the module.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoHubAddTest {
    /**
     * The Robolectric application that every Intent, content resolver and shadow lookup in these
     * tests goes through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() creates, starts, resumes and shows the activity. Idling then runs the work the list
     * posted on the paused main looper, so the returned screen has already settled.
     */
    private FragmentHostActivity openHubList() {
        Intent intent = new Intent(app, FragmentHostActivity.class).putExtra("extra_className", PelriRoManageFragment.class.getName());
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    @Test
    public void addingAHubNeedsALogin() {
        FragmentHostActivity hubList = openHubList();
        // The logout runs after the list is built, so the check covers the add button's own login
        // gate and not the list's startup.
        AccountManager.getInstance().logout(); // the job's premise: nobody is logged in
        hubList.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog());
        // getNextStartedActivity returns null when nothing was started, so this proves the login
        // dialog stopped the navigation.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void hubCategoryLeadsToTheSmartLinkAddScreen() throws Exception {
        // Saves an account and a home with home_id 7 for uid u1 to the content resolver.
        // refreshAfterLogin then loads them, and the assertion confirms the current home is 7
        // before the UI steps start.
        Account.fromJson(new JSONObject().put("uid", "u1").put("pwd", "p").put("mobile", "13800000000").put("type", 0))
                .save(app.getContentResolver(), null);
        DeviceBase.fromJson(AddressInfo.class, "{\"uid\":\"u1\",\"home_id\":7,\"home_name\":\"Flat\"}").save(app.getContentResolver(), null);
        UserDataManager.getInstance().refreshAfterLogin();
        assertEquals(7, AddressInfo.current.homeId);

        // With someone logged in, the add button starts the category page instead of showing the
        // login dialog.
        openHubList().findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        Intent category = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PelriRoManageFragment.ChoosePelriRoCategoryFragment.class.getName(), category.getStringExtra("extra_className"));

        // The category Intent is built into a real activity so its super-repeater button can be
        // pressed.
        FragmentHostActivity page = Robolectric.buildActivity(FragmentHostActivity.class, category).setup().get();
        page.findViewById(R.id.button_super_repeater).performClick();
        ShadowLooper.idleMainLooper();
        Intent add = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(add);
        assertEquals(AddPelriRoDeviceControllerFragment.class.getName(), add.getStringExtra("extra_className"));
        // The add screen must receive a non-empty title extra.
        assertTrue(add.getStringExtra("Intents:extra_title").length() > 0);

        // The phone is put on Wi-Fi first so the add screen can fill the SSID field ("HomeNet"
        // below). The module server listens on port 48899 and is closed by try-with-resources,
        // even when an assertion fails.
        AddHFWifiDeviceControllerFragmentTest.phoneOnWifi(app);
        try (HfModuleServer module = new HfModuleServer(48899, "ACCF23445566", "HF-LPB100").start()) {
            FragmentHostActivity smartLink = Robolectric.buildActivity(FragmentHostActivity.class, add).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals("HomeNet", ((EditText) smartLink.findViewById(R.id.connected_wifi_ssid)).getText().toString());
            ((EditText) smartLink.findViewById(R.id.wifi_password)).setText("pass1234");
            ((EditText) smartLink.findViewById(R.id.set_name_input)).setText("Repeater");
            ((EditText) smartLink.findViewById(R.id.bxk_label)).setText("Hall");
            smartLink.findViewById(R.id.btn_next).performClick();
            // "next" talks to the module off the main thread, so the test waits until WSSSID
            // arrives. Only then is WSKEY read, which must be the fixed prefix "WPA2PSK,AES,"
            // followed by the typed password, e.g. pass1234 becomes "WPA2PSK,AES,pass1234".
            Hub.waitFor(() -> "HomeNet".equals(module.param("WSSSID")));
            assertEquals("WPA2PSK,AES,pass1234", module.param("WSKEY"));
        }
    }
}
