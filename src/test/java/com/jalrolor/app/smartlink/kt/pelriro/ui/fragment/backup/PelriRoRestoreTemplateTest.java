/*
 * Hands a cloud backup answer, with one scene named "Evening", to BackupRestoreHelper. The restore
 * page it starts is opened, and "restore online" is chosen from its save menu. Two tests share
 * restoreOnline. One keeps the LAN address stored by Hub's set-up. The other wipes every stored
 * copy of it, so the restore must learn the address from the cloud's islan answer. Both check the
 * started SyncDataToPelriRoDialogActivity, the scene in the static
 * PelriRoOneKeyRecoveryFragment.recoveryInfo and the stored LAN flag. recoveryInfo is static and
 * outlives the test, so it is reset in a finally block.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupMenu;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.PelriRoOneKeyRecoveryFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import app.command.BackupRestoreHelper;
import app.command.ControllerManager;
import app.util.ApiResponse;

/** Job 11: a hub backup opens the restore page; "restore online" on a hub in the LAN starts the one-key recovery with the backup. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoRestoreTemplateTest {

    @Test
    public void onlineRestoreStartsTheRecoveryOnTheHub() throws Exception {
        restoreOnline(false);
    }

    /** A hub the phone holds no LAN address for (no lan_host): the cloud's islan answer (same LAN) lets the restore go on. */
    @Test
    public void onlineRestoreAsksTheCloudWhetherTheHubIsInTheLan() throws Exception {
        restoreOnline(true);
    }

    /**
     * lanUnknown chooses whether the LAN address stored by Hub's constructor is removed before the
     * restore starts.
     */
    private static void restoreOnline(boolean lanUnknown) throws Exception {
        try (Hub hub = new Hub(0)) {
            if (lanUnknown) {
                // All three stores are cleared, the preference, the cache and the per-MAC config,
                // so none can supply the address and the islan query is the only way the last
                // assertion can pass.
                hub.app.getSharedPreferences("develop_config", 0).edit().putString("lan_host", "").commit();
                ControllerManager.getInstance().staticLocalTcpServerConfigCache.clear();
                ControllerManager.getInstance().setLocalTcpServerConfigByMac(hub.hosts.gateway.mac(), null);
            }
            JSONArray items = new JSONArray().put(new JSONObject().put("key_name", "On")
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("code", "A1B2"))));
            // ykmessageStr holds the key list as a serialized string nested inside the scene, the
            // shape the recovery parses back into scenes.
            String data = new JSONObject().put("Scenes", new JSONArray().put(new JSONObject().put("scene_name", "Evening").put("ykmessageStr", items.toString())))
                    .put("IfThens", new JSONArray()).toString();
            // the cloud's answer to the backup page's pick (PelriRoBackupAndRecoveryTest gets here through the page)
            ApiResponse backup = new ApiResponse();
            backup.code = 1;
            // The data object has the same shape that PelriRoBackupAndRecoveryTest seeds in
            // device.backup.
            backup.data = new JSONObject().put("guid", "B1").put("category", "PelriRo").put("data", data);
            BackupRestoreHelper.restorePelriRoOrIclick(hub.app, backup, hub.device().json);
            // The page is built from the intent that restorePelriRoOrIclick started; nextStarted
            // also removes it from the queue.
            FragmentHostActivity page = Robolectric.buildActivity(FragmentHostActivity.class, hub.nextStarted()).setup().get();
            // Paused looper mode: the page's posted set-up runs only on this idle, before its save
            // button is used.
            ShadowLooper.idleMainLooper();

            page.findViewById(R.id.button_save).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The menu listener is called directly, since the shadow popup receives no tap.
            Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.restore_data_online));
            Hub.waitFor(() -> Shadows.shadowOf(hub.app).peekNextStartedActivity() != null);
            Intent sync = hub.nextStarted();
            try {
                assertEquals(SyncDataToPelriRoDialogActivity.class.getName(), sync.getComponent().getClassName());
                assertEquals(R.id.command_recovery_data, sync.getIntExtra("SyncDataToPelriRoDialogActivity:extra_from", 0));
                assertEquals("Evening", PelriRoOneKeyRecoveryFragment.recoveryInfo.scenes.get(0).sceneName);
                // the recovery sends its files to the hub's LAN address
                assertTrue(ControllerManager.getInstance().getLocalTcpServerConfig(hub.hosts.gateway.mac()).isInLan);
            } finally {
                // Cleared even when an assertion fails, so the static scene list does not leak
                // into the other test.
                PelriRoOneKeyRecoveryFragment.recoveryInfo = null;
            }
        }
    }
}
