/*
 * Walks from the hub list through settings to the backup web page and checks both directions of
 * its JS bridge. Before that, it seeds one gateway preference and one cloud backup with guid "B1".
 * getData("getDeviceInfo") makes the app query the hub and evaluate the answer back into the
 * WebView. setData("recoveryData") fetches the backup and starts the restore page. The restore
 * page is then driven through "restore online", the recovery activity is built and left to finish
 * itself, and confirming its dialog closes the settings screen opened at the start.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.backup;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.PelriRoTemplateCodeModeFragment;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.JsBridgeBrowserFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;


/**
 * Job 10: hub list -> settings -> backup: the page's "getDeviceInfo" bridge call queries the hub's preference list
 * (55FF77) and hands the hub's answer to the page; its "recoveryData" call fetches the picked backup from the cloud
 * and opens the hub's restore page with it; restored online, the recovery done and confirmed, the hub's settings close.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoBackupAndRecoveryTest {

    @Test
    public void deviceInfoReachesThePageAndARecoveryOpensTheRestorePage() throws Exception {
        // Port 9999 is the fixed port the recovery sends its files to, per Hub's constructor.
        try (Hub hub = new Hub(9999)) {
            hub.hosts.gateway.setPreference(2, new byte[]{0x0A, 0x0B, 0x0C, 0x0D});
            String data = new JSONObject().put("Scenes", new JSONArray()).put("IfThens", new JSONArray()).put("preferences", "").toString();
            // Stored under the hub account's uid with guid "B1", the pid that setData passes
            // below.
            hub.hosts.cloud.state().insert("device.backup", hub.uid, new JSONObject().put("guid", "B1").put("category", "PelriRo").put("data", data));

            FragmentHostActivity settings = hub.openFromList(R.id.button_setting);
            settings.findViewById(R.id.configure_2_4g_backup_recovery_panel).performClick();
            FragmentHostActivity host = hub.open(hub.nextStarted().getExtras());
            // The browser fragment sits one level down, as the first child fragment of the host's
            // first fragment.
            Fragment page = host.getSupportFragmentManager().getFragments().get(0);
            JsBridgeBrowserFragment browser = (JsBridgeBrowserFragment) page.getChildFragmentManager().getFragments().get(0);
            WebView web = UiTestSupport.find(browser.getView(), WebView.class);
            ShadowWebView shadow = Shadows.shadowOf(web);
            // Robolectric's WebView loads nothing and fires no page callbacks, so onPageFinished
            // is called by hand to let the bridge treat the page as loaded.
            shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());

            // the page asks for the hub's settings: the hub's list (one item: id 2, 4 bytes) goes back to the page
            browser.getData("getDeviceInfo");
            // The answer needs a round trip to the gateway, so the test polls instead of reading
            // at once.
            Hub.waitFor(() -> shadow.getLastEvaluatedJavascript() != null);
            assertNotNull(shadow.getLastEvaluatedJavascript());
            // The expected hex traces as one item (01), id 02, length 04, then the four bytes set
            // on the gateway. Upper-casing makes the match ignore hex case, and the escaped quotes
            // show the JSON arrives as a quoted string inside the script.
            assertTrue(shadow.getLastEvaluatedJavascript(),
                    shadow.getLastEvaluatedJavascript().toUpperCase().contains("\\\"DATA\\\":\\\"0102040A0B0C0D\\\""));

            // setData answers "ok" at once while the cloud fetch and the page start happen later,
            // hence the wait that follows.
            assertEquals("ok", browser.setData("recoveryData", "{\"pid\":\"B1\"}"));
            Hub.waitFor(() -> Shadows.shadowOf(hub.app).peekNextStartedActivity() != null);
            Intent restore = hub.nextStarted();
            assertEquals(PelriRoTemplateCodeModeFragment.class.getName(), restore.getStringExtra("extra_className"));
            // The restore page is the template code mode fragment, told by this extra which inner
            // fragment to host.
            assertEquals(PelriRoRestoreTemplateFragment.class.getName(), restore.getStringExtra("PelriRoTemplateCodeModeFragment:extra_set_class_name"));
            assertEquals(hub.device().json, restore.getStringExtra("extra_super_repeater_json_string"));

            // restore online, the recovery done, OK: the hub's settings close
            FragmentHostActivity restorePage = hub.open(restore.getExtras());
            restorePage.findViewById(R.id.button_save).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The menu listener is invoked directly, since the shadow popup is recorded but no tap
            // reaches it.
            Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.restore_data_online));
            Hub.waitFor(() -> Shadows.shadowOf(hub.app).peekNextStartedActivity() != null);
            SyncDataToPelriRoDialogActivity recovery = Robolectric.buildActivity(SyncDataToPelriRoDialogActivity.class, hub.nextStarted()).setup().get();
            // The recovery activity finishes itself when done; only after that is its confirmation
            // dialog the latest dialog.
            Hub.waitFor(recovery::isFinishing);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Hub.waitFor(settings::isFinishing);
        }
    }
}
