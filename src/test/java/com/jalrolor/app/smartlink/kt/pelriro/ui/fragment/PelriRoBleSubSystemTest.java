package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoRemoteControlPanelModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.jalrolor.app.smartlink.iclick.ui.fragment.RemoteInnerDevicesTest.answer;
import static com.jalrolor.app.smartlink.iclick.ui.fragment.RemoteInnerDevicesTest.learned;
import static com.jalrolor.app.smartlink.iclick.ui.fragment.RemoteInnerDevicesTest.tapIcon;

/**
 * Job 9: the hub settings' BLE sub-system item opens the sub-system page, which asks the hub for its BLE sub-system (55FF84 frame)
 * and shows its inner remotes; a card's edit icon opens its device's hub panel (a card whose device the account lacks: told so),
 * its delete icon, confirmed, sends the hub the card's name and the card goes (cancelled, nothing is sent).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoBleSubSystemTest {

    private static byte[] bleFrame(List<byte[]> frames) {
        for (byte[] f : frames) {
            if (f.length >= 3 && (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0xff && (f[2] & 0xff) == 0x84) {
                return f;
            }
        }
        return null;
    }

    /** Whether the hub got a 55FF84 frame carrying this text. */
    private static boolean sent(Hub hub, String text) {
        return hub.hosts.gateway.received().stream().anyMatch(f -> f.length > 6 && (f[2] & 0xff) == 0x84 && new String(f, 5, f.length - 6).equals(text));
    }

    @Test
    public void subSystemPageListsItsRemotesWhoseCardsEditAndDelete() throws Exception {
        try (Hub hub = new Hub(0, learned("Hall", "TV", "accf23000002"), learned("Hall", "Fan", "accf23000003"))) {
            hub.hosts.gateway.setBleSubSystem(";pl-A-V1.0-1;ble_mac=AABBCCDDEEFF;Hall_TV_2,Hall_Fan_2,Den_Lamp_2");
            String wifiHub = new JSONObject(hub.device().json).put("protocol_index", "10").toString(); // the row is offered on Wi-Fi hubs
            Bundle extras = new Bundle();
            extras.putString("extra_super_repeater_json_string", wifiHub);
            extras.putString("Intents:extra_json_query", wifiHub);
            extras.putInt("Intents:extra_theme", R.style.AppTheme_PelriRoConfig);
            extras.putString("extra_className", PelriRoConfigFragmentV2.class.getName());
            FragmentHostActivity settings = hub.open(extras);
            // the settings page first asks the hub for its info behind a progress dialog; its row is tapped once that has closed
            androidx.fragment.app.FragmentManager settingsDialogs = settings.getContentFragment().getChildFragmentManager();
            Hub.waitFor(() -> settingsDialogs.findFragmentByTag("PelriRoConfigFragment:PelriRoGetDeviceInfoDialogFragment") == null);
            settings.findViewById(R.id.configure_dtu_ble_subsystem_panel).performClick();
            Intent page = hub.nextStarted();
            assertEquals(PelriRoBleSubSystemManageFragment.class.getName(), page.getStringExtra("extra_className"));

            FragmentHostActivity subSystem = Robolectric.buildActivity(FragmentHostActivity.class, page).setup().get();
            Hub.waitFor(() -> bleFrame(hub.hosts.gateway.received()) != null);
            assertNotNull(bleFrame(hub.hosts.gateway.received()));
            String three = hub.app.getString(R.string.hint_iclick_cardholder_item_count, 3);
            Hub.waitFor(() -> three.equals(ShadowToast.getTextOfLatestToast()));
            RecyclerView cards = subSystem.findViewById(R.id.recyclerview);

            for (String name : new String[]{"TV", "Fan"}) { // edit: past the tip, the device's panel on the hub
                tapIcon(cards, name.equals("TV") ? 0 : 1, R.id.action_two);
                answer(DialogInterface.BUTTON_POSITIVE);
                Intent panel = hub.nextStarted();
                assertEquals(PelriRoRemoteControlPanelModeFragment.class.getName(), panel.getStringExtra("extra_className"));
                assertEquals(name, new JSONObject(panel.getStringExtra("Intents:extra_json_query")).getString("device_setname"));
            }
            tapIcon(cards, 2, R.id.action_two); // the lamp is no device of the account
            assertTrue(IclickUser.dialogSays(hub.app.getString(R.string.hint_iclick_cardholder_device_not_found)));

            tapIcon(cards, 0, R.id.action_one);
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(sent(hub, "Hall_TV_2"));
            for (String name : new String[]{"Hall_TV_2", "Hall_Fan_2"}) { // the first card each time
                tapIcon(cards, 0, R.id.action_one);
                answer(DialogInterface.BUTTON_POSITIVE);
                int left = name.equals("Hall_TV_2") ? 2 : 1;
                Hub.waitFor(() -> cards.getAdapter().getItemCount() == left);
                assertTrue(sent(hub, name));
            }
        }
    }
}
