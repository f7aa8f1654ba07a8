/*
 * Checks both directions of the backup page's bridge between its web page and the app. The remote
 * holds a name under 36 and a backlight parameter, and the cloud holds one backup, b1, for the
 * user. The test reaches the backup page through the remote list and the settings page, but only
 * once settings shows the firmware version read over BLE. A getDeviceInfo request from the page
 * must come back as a JavaScript call that carries the data string. A recoveryData request naming
 * the backup must then start the restore page.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment.backup;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.RemoteListTest;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.JsBridgeBrowserFragment;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 12: from a remote's settings, the backup page's web side asks for the remote's configuration
 * (read over BLE and handed back to the page), and a restore fetches the chosen backup from the
 * cloud and opens the restore page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteBackupRestoreTest {

    @Test
    public void configurationGoesToThePageAndABackupIsRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "zs_0001")) {
            remote.put(36, "Kid's lamp"); // an apostrophe reaches the page whole
            // zs B V2.0 is the firmware that the settings page's version field must show before
            // the test moves on.
            remote.setFirmware("zs", "B", "V2.0", 2).setParam("BACKLIGHT", "ON");
            // signIn returns the user, and its uid keys the backup row inserted next.
            String uid = IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001")).uid;
            JSONObject saved = new JSONObject().put("remotes", new JSONArray().put(IclickUser.remote("Hall", "accf23000001")))
                    .put("preferences", "BACKLIGHT=ON");
            // The backup's data is the saved JSON in string form, holding the remote list and the
            // preference line.
            hosts.cloud.state().insert("device.backup", uid, new JSONObject().put("guid", "b1").put("category", "iCLICK").put("data", saved.toString()));

            RecyclerView rows = RemoteListTest.rows(RemoteListTest.openList(app));
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_setting).performClick();
            FragmentHostActivity config = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote);
            android.widget.TextView version = config.findViewById(R.id.ota_version_name);
            // Waiting for V2.0 in the version field makes sure the BLE read has finished before
            // backup_info_button is clicked.
            IclickUser.waitForBle(() -> "V2.0".contentEquals(version.getText()));
            config.findViewById(R.id.backup_info_button).performClick();
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);

            // The backup fragment hosts the browser as its first child fragment, and the WebView
            // is searched for inside that browser's view.
            Fragment backup = page.getSupportFragmentManager().getFragments().get(0);
            JsBridgeBrowserFragment browser = (JsBridgeBrowserFragment) backup.getChildFragmentManager().getFragments().get(0);
            WebView web = UiTestSupport.find(browser.getView(), WebView.class);
            ShadowWebView shadow = Shadows.shadowOf(web);
            // The page load is finished by hand through the client's onPageFinished, using the
            // last loaded URL. That URL must carry the remote's mac as device_mac.
            shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
            assertTrue(shadow.getLastLoadedUrl().contains("device_mac=accf23000001"));

            // The page's getDeviceInfo call is made directly with an empty argument, and the reply
            // is awaited as evaluated JavaScript.
            browser.getData("getDeviceInfo", "");
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS); // the page sends after 300 ms
            IclickUser.waitForBle(() -> shadow.getLastEvaluatedJavascript() != null);
            // the script's two string arguments, as the page's function gets them
            String script = shadow.getLastEvaluatedJavascript();
            // The script text after the first ( is read as JSON tokens: the method name string,
            // then the comma skipped by nextClean, then a string that itself holds a JSON object.
            // In that object, the name and the parameter each end with a comma, giving Kid's
            // lamp,BACKLIGHT=ON, with the apostrophe kept.
            org.json.JSONTokener args = new org.json.JSONTokener(script.substring(script.indexOf('(') + 1));
            assertEquals("getDeviceInfo", args.nextValue());
            args.nextClean();
            assertEquals("Kid's lamp,BACKLIGHT=ON,", new JSONObject((String) args.nextValue()).getString("data"));

            // recoveryData names the backup by pid b1, the guid stored above. The test then polls
            // until an activity start is recorded.
            browser.setData("recoveryData", "{\"pid\":\"b1\"}");
            // A one-element array lets the lambda store the started intent, since a lambda cannot
            // assign a local variable.
            Intent[] next = new Intent[1];
            IclickUser.waitForBle(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
            assertNotNull(next[0]);
            // the key-page host opened with the restore template page (iCLICKRecoveryTemplateKey16Key17SettingFragment.launch)
            assertEquals(iCLICKRecoveryTemplateKey16Key17SettingFragment.class.getName(),
                    next[0].getStringExtra("SuperiCLICKKey16Key17CodeModeFragment:extra_set_class_name"));
        }
    }
}
