package com.jalrolor.app.smartlink.iclick.themefavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import account.AccountManager;
import app.common.toast.SmartLinkApplication;
import app.util.ByteUtils;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.hxd.developmentkit.HxdCodeConvertStudyCodeFragment;
import com.jalrolor.app.smartlink.hxd.developmentkit.HxdStudyCodeTestFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import standin.StandIns;

/** The settings tab's account rows and kit: the name is changed (and kept after a restart), a picked picture becomes the avatar, the HXD kit shows its tabs and stops its learning at once. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTabTest {

    /**
     * Every caller gets a fresh sign-in. The tab switch needs a looper idle because the paused
     * looper holds the fragment change.
     */
    private static AppHomePageActivity settingsTab(Application app, StandIns hosts) throws Exception {
        IclickUser.signIn(app, hosts);
        AppHomePageActivity page = IclickUser.openHome(app);
        page.findViewById(R.id.tab_setting).performClick();
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** Picks "gallery" in the picture-source dialog and hands back a small picture as the gallery would. */
    public static void pickFromGallery(Activity host) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Choosing the gallery starts an activity for result; idling lets that start happen before
        // it is read.
        ShadowLooper.idleMainLooper();
        File picture = new File(host.getCacheDir(), "picked.png");
        // An 8 by 8 RGB image is written as a PNG to the cache, so the returned URI points at a
        // real, decodable file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The result answers the exact intent the app started, as the gallery would, with the file
        // URI as its data.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void renamedAccountReachesTheCloudAndTheHeaderAndKeepsItsNameAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            AppHomePageActivity page = settingsTab(app, hosts);
            // The name row opens an input dialog, and the idle makes it the latest dialog.
            page.findViewById(R.id.modifyNameLayout).performClick();
            ShadowLooper.idleMainLooper();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).setText("Grace");
            ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
            TextView name = page.findViewById(R.id.nameText);
            // The header updates asynchronously, so the test waits until it shows the new name.
            IclickUser.waitFor(() -> "Grace".contentEquals(name.getText()));
            assertEquals("Grace", name.getText().toString());
            assertEquals("Grace", hosts.cloud.state().account(AccountManager.getInstance().getCurrentAccount().uid).getString("name"));

            // the next start loads the saved account as the app's init does; its settings tab shows the new name
            AccountManager.getInstance().init(app);
            // A new home page is opened after the re-init, so its header is read from the reloaded
            // account.
            AppHomePageActivity again = IclickUser.openHome(app);
            again.findViewById(R.id.tab_setting).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("Grace", ((TextView) again.findViewById(R.id.nameText)).getText().toString());
        }
    }

    @Test
    public void pickedPictureBecomesTheShownAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            AppHomePageActivity page = settingsTab(app, hosts);
            // The login row opens the picture-source dialog that pickFromGallery answers.
            page.findViewById(R.id.loginLayout).performClick();
            ShadowLooper.idleMainLooper();
            pickFromGallery(page);
            Account account = AccountManager.getInstance().getCurrentAccount();
            CachedAspectRatioImageView avatar = page.findViewById(R.id.avatarView);
            // Upload and load are asynchronous; the view reports isCached once its image is in
            // place.
            IclickUser.waitFor(avatar::isCached);
            assertTrue("the avatar was not loaded", avatar.isCached());
            // The shown URL, the cloud record's avatarUrl and the account's avatarUrl must all be
            // one value.
            assertEquals(hosts.cloud.state().account(account.uid).getString("avatarUrl"), avatar.url);
            assertEquals(avatar.url, account.avatarUrl);
        }
    }

    @Test
    public void hxdKitShowsItsTwoTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            settingsTab(app, hosts).findViewById(R.id.hae_kit).performClick();
            FragmentHostActivity kit = IclickUser.openNext(app, FragmentHostActivity.class);
            TabLayout tabs = kit.findViewById(R.id.tablayout);
            assertEquals(2, tabs.getTabCount());
            // The panes live in the content fragment's child manager. The first tab shows the
            // convert pane, and selecting tab 1 swaps in the test pane.
            androidx.fragment.app.FragmentManager panes = kit.getContentFragment().getChildFragmentManager();
            assertEquals(HxdCodeConvertStudyCodeFragment.class, panes.findFragmentById(R.id.content_container).getClass());
            tabs.getTabAt(1).select();
            ShadowLooper.idleMainLooper();
            assertEquals(HxdStudyCodeTestFragment.class, panes.findFragmentById(R.id.content_container).getClass());
        }
    }

    /** The kit's code table on the SD card, with one code and its two learned codes (null: still to learn). */
    private static void codeTable(String studyCode1, String studyCode2) {
        // The database sits in the app's external hxd folder and is created if missing.
        // try-with-resources closes it before the kit runs.
        try (SQLiteDatabase table = SQLiteDatabase.openOrCreateDatabase(SmartLinkApplication.current().getExternalFile("hxd", "hxd2study.db"), null)) {
            // match_key and time stay null in this seed; only the code and the two learned codes
            // are set.
            table.execSQL("create table hxd (_id integer primary key, code text, study_code1 text, study_code2 text, match_key text, time text)");
            // The learned codes are bound as parameters so that null can be stored for a code
            // still to learn.
            table.execSQL("insert into hxd (code, study_code1, study_code2) values ('0X010X020X030X040X050X060X07', ?, ?)", new Object[]{studyCode1, studyCode2});
        }
    }

    /** The kit opened from the settings tab, its sender and learner connected, learning started. */
    private static FragmentHostActivity kitLearning(Application app, StandIns hosts) throws Exception {
        StandIns.pointApp(app, hosts);
        settingsTab(app, hosts).findViewById(R.id.hae_kit).performClick();
        FragmentHostActivity kit = IclickUser.openNext(app, FragmentHostActivity.class);
        ((EditText) kit.findViewById(R.id.editText_send_ip)).setText("127.0.0.1");
        ((EditText) kit.findViewById(R.id.editText_study_ip)).setText("127.0.0.1");
        kit.findViewById(R.id.btn_send_ip_start).performClick();
        kit.findViewById(R.id.btn_study_ip_start).performClick();
        TextView log = kit.findViewById(R.id.text_log);
        // Learning is started only after the log shows both connection messages.
        IclickUser.waitForBle(() -> log.getText().toString().contains("发送端连接成功") && log.getText().toString().contains("接收端连接成功"));
        kit.findViewById(R.id.btn_getStudyCodeStart).performClick();
        return kit;
    }

    @Test
    public void hxdKitStopPressedWhileAKeyGoesOutEndsLearningWithoutWaitingForTheTimeout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeded before kitLearning so that the table is in place when learning starts.
        codeTable(null, null); // one code still to learn
        try (StandIns hosts = StandIns.start(9999)) { // the kit dials port 9999 of the sender and of the learner
            FragmentHostActivity kit = kitLearning(app, hosts);
            // Stop is pressed as soon as the sender gets the code's key command (the send holds 100 ms after writing)
            long end = System.currentTimeMillis() + 10000;
            while (hosts.gateway.received().stream().noneMatch(f -> ByteUtils.bytesToHex(f, "").toLowerCase().contains("3000010607020304"))) {
                assertTrue("the key command was not sent", System.currentTimeMillis() < end);
                // Idling the main looper inside the loop keeps the kit's posted work running while
                // the test waits.
                ShadowLooper.shadowMainLooper().idle();
                Thread.sleep(2);
            }
            // checkbox_1 stays hidden while learning runs and shows again when it ends.
            assertEquals(View.GONE, kit.findViewById(R.id.checkbox_1).getVisibility()); // learning runs
            kit.findViewById(R.id.btn_stop).performClick();
            // the clock stands still: learning must end on the stop, not on the record's 6 s timeout
            IclickUser.waitForBle(() -> kit.findViewById(R.id.checkbox_1).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void hxdKitWithEveryCodeLearnedEndsLearningAndGivesTheChoicesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        codeTable("aa", "bb"); // learned twice already; neither box is ticked
        try (StandIns hosts = StandIns.start(9999)) {
            FragmentHostActivity kit = kitLearning(app, hosts);
            TextView log = kit.findViewById(R.id.text_log);
            // With both learned codes already set, learning ends by itself. The log message and
            // the returning checkbox both mark that end.
            IclickUser.waitForBle(() -> log.getText().toString().contains("所有码已学习完毕") && kit.findViewById(R.id.checkbox_1).getVisibility() == View.VISIBLE);
            // Once learning has ended, the stop button is hidden.
            assertEquals(View.GONE, kit.findViewById(R.id.btn_stop).getVisibility());
        }
    }
}
