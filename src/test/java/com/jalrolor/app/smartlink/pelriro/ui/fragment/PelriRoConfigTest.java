package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ByteUtils;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.PelriRoConfigFragmentV2;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 7: the hub settings (opened from the hub list) clear the hub's scenes with a 55FF07 frame over the gateway link; they rename the hub, list the account's other hubs to sync to and delete the hub. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoConfigTest {

    private static byte[] clearFrame(List<byte[]> frames) {
        for (byte[] f : frames) {
            if (f.length >= 4 && (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0xff && f[2] == 0x07) {
                return f;
            }
        }
        return null;
    }

    /** What the hub list's settings button opens. */
    private static FragmentHostActivity openSettings(Hub hub) {
        Bundle extras = new Bundle();
        extras.putString("extra_super_repeater_json_string", hub.device().json);
        extras.putString("Intents:extra_json_query", hub.device().json);
        extras.putInt("Intents:extra_theme", R.style.AppTheme_PelriRoConfig);
        extras.putString("extra_className", PelriRoConfigFragmentV2.class.getName());
        return hub.open(extras);
    }

    @Test
    public void clearReachesTheHub() throws Exception {
        try (Hub hub = new Hub(0)) {
            FragmentHostActivity host = openSettings(hub);
            host.findViewById(R.id.btn_clear).performClick();
            Hub.waitFor(() -> clearFrame(hub.hosts.gateway.received()) != null);
            assertNotNull(clearFrame(hub.hosts.gateway.received()));
        }
    }

    /**
     * From the hub list: a hub without serial port options shows no serial read; a rename (an empty name refused) shows
     * in the settings' title, twice; "sync all data" then lists the account's two other hubs only; delete, once
     * cancelled, removes the hub from the cloud and from the hub list the settings return to.
     */
    @Test
    public void otherHubsAreListedAndTheHubIsDeleted() throws Exception {
        try (Hub hub = new Hub(0, hub("a0b0c0d0e001", "Hub B"), hub("a0b0c0d0e002", "Hub C"))) {
            Bundle extras = new Bundle();
            extras.putString("extra_className", PelriRoManageFragment.class.getName());
            FragmentHostActivity hubs = hub.open(extras);
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            View row = Hub.firstRow(hubs);
            assertEquals("AI Hub", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
            row.findViewById(R.id.button_setting).performClick();
            FragmentHostActivity host = hub.open(hub.nextStarted().getExtras());
            Hub.waitFor(() -> host.findViewById(R.id.device_config_panel).getVisibility() == View.VISIBLE); // once the hub answered
            assertFalse(host.findViewById(R.id.btn_params2).isShown());

            TextView title = host.findViewById(R.id.text_device_name);
            rename(host, "");
            assertEquals(hub.app.getString(R.string.rename_and_room_invalidate_name), ShadowToast.getTextOfLatestToast()); // refused
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
            ShadowLooper.idleMainLooper();
            for (String name : new String[]{"Attic hub", "Loft hub"}) {
                rename(host, name);
                Hub.waitFor(() -> title.getText().toString().equals("Hall--" + name));
                assertEquals("Hall--" + name, title.getText().toString());
            }

            host.findViewById(R.id.btn_device_sync_data_all).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog others = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(2, others.getListView().getAdapter().getCount());
            assertTrue(others.getListView().getAdapter().getItem(0).toString().endsWith("Hub B"));
            assertTrue(others.getListView().getAdapter().getItem(1).toString().endsWith("Hub C"));
            others.dismiss();

            host.findViewById(R.id.btn_delete).performClick();
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(3, hub.hosts.cloud.state().table("device.controller").size()); // cancelled: it stays
            host.findViewById(R.id.btn_delete).performClick();
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Hub.waitFor(host::isFinishing);
            assertEquals(2, hub.hosts.cloud.state().table("device.controller").size());
            assertTrue(hub.hosts.cloud.state().find("device.controller", null, new JSONObject().put("device_mac", hub.hosts.gateway.mac()), "device_mac").isEmpty());
            RecyclerView list = hubs.findViewById(R.id.recyclerView);
            Hub.waitFor(() -> list.getAdapter().getItemCount() == 2);
            assertEquals("Hub B", ((TextView) Hub.firstRow(hubs).findViewById(R.id.device_name)).getText().toString());
        }
    }

    /** The settings' rename: the name typed into its dialog, then OK. */
    private static void rename(FragmentHostActivity host, String name) {
        host.findViewById(R.id.btn_rename).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.device_name_edit)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.set_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject hub(String mac, String name) throws Exception {
        return new JSONObject().put("device_mac", mac).put("device_type", "3").put("device_protocol_category", 1)
                .put("device_protocol", 64).put("protocol_index", "9").put("device_name", name).put("bxk_label", "Hall");
    }

    /** The serial "set" of the hub's 2.4G/UART panel: a port that is no number sends nothing; the typed port, baud and parity go to the hub. */
    @Test
    public void serialSettingsReachTheHub() throws Exception {
        try (Hub hub = new Hub(0)) {
            FragmentHostActivity host = openSettings(hub);
            Hub.waitFor(() -> host.findViewById(R.id.device_config_panel).getVisibility() == android.view.View.VISIBLE); // once the hub answered
            EditText port = host.findViewById(R.id.configure_2_4g_com_port_entry);
            port.setText("x");
            host.findViewById(R.id.btn_config_2_4g_send).performClick();
            port.setText("2");
            ((Spinner) host.findViewById(R.id.configure_2_4g_baud_rate_entry)).setSelection(7); // 115200
            ((Spinner) host.findViewById(R.id.configure_2_4g_data_format_entry)).setSelection(0); // 8-O-1: parity 0
            host.findViewById(R.id.btn_config_2_4g_send).performClick();
            Hub.waitFor(() -> serialFrames(hub).size() > 0);
            assertEquals(1, serialFrames(hub).size());
        }
    }

    /** The hub's 2.4G channel point (its preference 4) shows as that channel: the last one, channel 4. */
    @Test
    public void theHubsChannelPointIsShown() throws Exception {
        try (Hub hub = new Hub(0)) {
            hub.hosts.gateway.setPreference(4, new byte[]{4});
            FragmentHostActivity host = openSettings(hub);
            TextView channel = host.findViewById(R.id.btn_config_2_4g_ch_point_value);
            Hub.waitFor(() -> channel.getText().length() > 0); // once the hub answered
            assertEquals(hub.app.getResources().getStringArray(R.array.super_repeater_channel_names)[3], channel.getText().toString());
        }
    }

    /** The frames that carry port 2, 115200 baud and parity 0 (02 0001C200 00). */
    private static List<byte[]> serialFrames(Hub hub) {
        List<byte[]> out = new java.util.ArrayList<>();
        for (byte[] f : hub.hosts.gateway.received()) {
            if (ByteUtils.bytesToHex(f, "").toUpperCase().contains("020001C20000")) {
                out.add(f);
            }
        }
        return out;
    }
}
