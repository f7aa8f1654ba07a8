package com.jalrolor.app.smartlink.pelriro.ui.fragment.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import app.command.ControllerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 22 (a mistake it checks): a new rule saved with a name but no condition is refused with its message; nothing reaches the cloud.
 * A BLE-kind hub's rule: its UART action takes a new frame; edited twice, it stays one rule with the last frame.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoIfThenDetailTest {

    @Test
    public void aRuleWithoutConditionIsNotSaved() throws Exception {
        try (Hub hub = new Hub(0)) {
            // what the rule list's "new rule" item hands over
            Bundle extras = new Bundle();
            extras.putString("Intents:extra_json_query", hub.device().json);
            extras.putString("RalviMexObject:extra_json_query", new JSONObject().put("device_mac", hub.hosts.gateway.mac()).put("home_id", 7).toString());
            extras.putString("extra_className", PelriRoIfThenDetailFragment.class.getName());
            FragmentHostActivity host = hub.open(extras);
            ((EditText) host.findViewById(R.id.auto_rule_if_then_name_edittext)).setText("Night");

            Shadows.shadowOf(host).clickMenuItem(R.string.menu_save);
            ShadowLooper.idleMainLooper();
            assertEquals(hub.app.getString(R.string.if_then_condition_required), ShadowToast.getTextOfLatestToast());
            assertTrue(hub.hosts.cloud.state().table("auto.rule").isEmpty());
        }
    }

    /**
     * A BLE-kind hub's (type 10) rule with a UART action: the action's "enter the code" editor refuses an odd-length code; the new frame is
     * in the rule saved; the rule opened and saved again with another frame is still one rule, carrying that frame.
     */
    @Test
    public void aBleHubRulesUartActionTakesANewFrame() throws Exception {
        JSONObject bleHub = new JSONObject().put("device_mac", "a0b1c2d3e4f5").put("device_type", "3").put("device_protocol_category", 1)
                .put("device_protocol", 64).put("protocol_index", "10").put("device_name", "AI Hub 2").put("bxk_label", "Hall");
        try (Hub hub = new Hub(0, 1, bleHub)) {
            String rule = new JSONObject().put("conditions", new JSONArray().put(new JSONObject().put("c", 0).put("time", "2024.05.06 07:08:09")))
                    .put("actions", new JSONArray().put(new JSONObject().put("e", 7).put("code", "040003A1B2C3").put("action_name", "Curtain"))).toString();
            hub.hosts.cloud.state().insert("auto.rule", hub.uid, new JSONObject().put("home_id", 7).put("rule_name", "Open")
                    .put("enbale", 1).put("device_mac", "a0b1c2d3e4f5").put("rule", rule));
            Bundle extras = new Bundle(); // what the hub page's rules tab hands its list
            extras.putString("Intents:extra_json_query", ControllerManager.getInstance().findSubDeviceByMac("a0b1c2d3e4f5").json);
            extras.putString("extra_super_repeater_json_string", extras.getString("Intents:extra_json_query"));
            extras.putString("extra_className", PelriRoIfThenListFragment.class.getName());
            FragmentHostActivity list = hub.open(extras);
            FragmentHostActivity editor = openRule(hub, list);

            View uart = uartActionEditor(editor);
            ((EditText) uart.findViewById(R.id.input)).setText("D4E5F");
            uart.findViewById(R.id.button_confirm).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(hub.app.getString(R.string.hex_number_format_error), ShadowToast.getTextOfLatestToast());
            saveFrame(editor, uart, "D4E5F6");
            assertTrue(hub.hosts.cloud.state().table("auto.rule").toString(), hub.hosts.cloud.state().table("auto.rule").toString().contains("D4E5F6"));

            FragmentHostActivity again = openRule(hub, list);                     // edited again: still one rule, with the last frame
            saveFrame(again, uartActionEditor(again), "0A0B0C");
            assertEquals(1, hub.hosts.cloud.state().table("auto.rule").size());
            assertTrue(hub.hosts.cloud.state().table("auto.rule").toString(), hub.hosts.cloud.state().table("auto.rule").get(0).toString().contains("0A0B0C"));
        }
    }

    /** The rule list's first rule tapped: its editor. */
    private static FragmentHostActivity openRule(Hub hub, FragmentHostActivity list) throws InterruptedException {
        Hub.firstRow(list).findViewById(R.id.rule_detail_view).performClick();
        return hub.open(hub.nextStarted().getExtras());
    }

    /** The editor's first action tapped, "enter the code" picked: the UART key editor's view, set to hex. */
    private static View uartActionEditor(FragmentHostActivity editor) throws InterruptedException {
        Hub.firstRow(editor, R.id.auto_rule_if_then_action_list).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // enter the code
        ShadowLooper.idleMainLooper();
        View uart = ((DialogFragment) editor.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PelriRoIfThenDetailFragment)
                .findFirst().get().getChildFragmentManager().findFragmentByTag("PelriRoIfThenDetailFragment:UARTKeyEditDialogFragment")).requireView();
        uart.findViewById(R.id.hex).performClick();
        return uart;
    }

    /** The hex frame typed and confirmed, the rule saved (the editor closes once the cloud took it). */
    private static void saveFrame(FragmentHostActivity editor, View uart, String frame) throws InterruptedException {
        ((EditText) uart.findViewById(R.id.input)).setText(frame);
        uart.findViewById(R.id.button_confirm).performClick();
        Shadows.shadowOf(editor).clickMenuItem(R.string.menu_save);
        Hub.waitFor(editor::isFinishing);
    }
}
