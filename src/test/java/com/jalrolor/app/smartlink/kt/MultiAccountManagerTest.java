/*
 * Drives the family-account screen under Robolectric, with the StandIns hosts started fresh in
 * each test. openWithSubAccount seeds a main account in the cloud and locally, adds one
 * sub-account row under its uid in "accountmanage", opens MultiAccountManagerFragment and answers
 * its password prompt. Each test then adds, edits, deletes or logs in as that sub-account, and
 * checks the cloud table, the list's item count or the current account. The uid field is set by
 * openWithSubAccount and read afterwards, so that helper must run first. With the looper paused,
 * posted work runs only when the main looper is idled.
 */
package com.jalrolor.app.smartlink.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity;
import com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderListTest;
import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import account.AccountManager;
import app.launch.LaunchHomeHelper;
import app.util.PreferenceHelper;
import app.util.Md5Util;
import standin.StandIns;

/** Job 41: the family-account screen asks for the main account, then lists it first and its sub-accounts from the cloud; its menu adds a sub-account, a sub-account's options log in as it, edit and delete it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MultiAccountManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Cloud uid of the main account, set in openWithSubAccount; sub-account rows are inserted and
     * searched under it.
     */
    private String uid;

    /** The screen as opened from the settings, the main account's password given in its prompt, its list loaded. */
    private FragmentHostActivity openWithSubAccount(StandIns hosts) throws Exception {
        // Stores the password as the upper-case MD5 form of "secret", while the prompt below is
        // given the plain "secret".
        JSONObject user = hosts.cloud.state().createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0);
        uid = user.getString("uid");
        // Saving the account locally gives the screen a current user; the prompt asserted below
        // shows this account's mobile.
        Account.fromJson(user).save(app.getContentResolver(), null);
        // One sub-account row under the main uid; its address "Kitchen" is read back by the edit
        // and login tests.
        hosts.cloud.state().insert("accountmanage", uid, new JSONObject()
                .put("sub_mobile", "13900000001").put("sub_pwd", "a1").put("sub_address", "Kitchen"));

        // The extra names the fragment class for the host activity to show.
        Intent intent = new Intent(app, FragmentHostActivity.class).putExtra("extra_className", MultiAccountManagerFragment.class.getName());
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        // With the looper paused, the prompt's fragment is only added once the main looper is
        // idled; without this, the lookup by tag below finds nothing.
        ShadowLooper.idleMainLooper();
        // The screen is the host's first fragment, and the prompt is a child fragment of it, found
        // by its tag.
        Fragment screen = host.getSupportFragmentManager().getFragments().get(0);
        Fragment ask = screen.getChildFragmentManager().findFragmentByTag("MultiAccountInfo:MultiAccountManage");
        assertNotNull("no account prompt", ask);
        assertEquals("13800000000", ((EditText) ask.requireView().findViewById(R.id.input)).getText().toString());
        ((EditText) ask.requireView().findViewById(R.id.accountPwdInput)).setText("secret");
        ask.requireView().findViewById(R.id.button_confirm).performClick();

        RecyclerView list = host.findViewById(R.id.recyclerView);
        // The adapter may still be null right after the prompt, hence the null check first; more
        // than one item means the main account and at least one sub-account are in.
        IntegratorOrderListTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return host;
    }

    @Test
    public void mainAccountAndItsSubAccountsAreListed() throws Exception {
        try (StandIns hosts = StandIns.startAll(app)) {
            RecyclerView list = openWithSubAccount(hosts).findViewById(R.id.recyclerView);
            // Exactly two rows: the main account first and the single seeded sub-account.
            assertEquals(2, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void newSubAccountIsSavedInTheCloudAndListed() throws Exception {
        try (StandIns hosts = StandIns.startAll(app)) {
            FragmentHostActivity host = openWithSubAccount(hosts);
            shadowOf(host).clickMenuItem(R.string.menu_add);
            // Robolectric only records the form's start, so the form activity is built here from
            // the recorded intent.
            FragmentHostActivity form = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            ((EditText) form.findViewById(R.id.mobile)).setText("13900000002");
            ((EditText) form.findViewById(R.id.password)).setText("b2");
            ((EditText) form.findViewById(R.id.address)).setText("Study");
            form.findViewById(R.id.submit_button).performClick();

            RecyclerView list = host.findViewById(R.id.recyclerView);
            // Waits for the new entry: 2 seeded rows plus 1 added gives 3.
            IntegratorOrderListTest.waitFor(() -> list.getAdapter().getItemCount() > 2);
            assertEquals(3, list.getAdapter().getItemCount());
            // Finds the new row in the cloud by its mobile under the main uid and takes the first
            // match; it must carry the address typed in the form.
            JSONObject saved = hosts.cloud.state().find("accountmanage", uid, new JSONObject().put("sub_mobile", "13900000002"), "sub_mobile").get(0);
            assertEquals("Study", saved.getString("sub_address"));
        }
    }

    /** Taps the sub-account's row (the second, below the main account) and picks an entry of its options. */
    private static void chooseSubAccountOption(RecyclerView list, int option) {
        // The list needs an explicit measure and layout at 1080x1920 before it has child views
        // with bounds that a touch can hit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Child 1 is the sub-account's row, since the main account is listed first.
        View row = list.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 10 px right of and 5 px below the row's top-left corner,
        // send a tap through the list's own touch handling rather than through performClick.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 5, 0));
        // Idling lets the options dialog show, and the option is then clicked by its position in
        // the dialog's list.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        // A second idle runs what the chosen option posts, such as its confirmation dialog or its
        // next activity start.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void subAccountIsEditedUnderItsRecord() throws Exception {
        try (StandIns hosts = StandIns.startAll(app)) {
            FragmentHostActivity host = openWithSubAccount(hosts);
            RecyclerView list = host.findViewById(R.id.recyclerView);
            // Option 1 is the edit entry; the form it starts comes prefilled with the
            // sub-account's address.
            chooseSubAccountOption(list, 1);
            FragmentHostActivity form = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            EditText address = form.findViewById(R.id.address);
            assertEquals("Kitchen", address.getText().toString());
            address.setText("Garden");
            form.findViewById(R.id.submit_button).performClick();

            // The table's only row, the seeded sub-account, must get the new address; an edit that
            // inserted a second row would fail the size check below.
            IntegratorOrderListTest.waitFor(() -> "Garden".equals(hosts.cloud.state().table("accountmanage").get(0).optString("sub_address")));
            assertEquals(1, hosts.cloud.state().table("accountmanage").size());
            assertEquals("Garden", hosts.cloud.state().table("accountmanage").get(0).getString("sub_address"));
            // Waiting for the form to finish before counting shows that the list still holds 2
            // rows after the edit.
            IntegratorOrderListTest.waitFor(form::isFinishing);
            assertEquals(2, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void subAccountIsDeletedAfterItsConfirmation() throws Exception {
        try (StandIns hosts = StandIns.startAll(app)) {
            RecyclerView list = openWithSubAccount(hosts).findViewById(R.id.recyclerView);
            // Option 3 is delete; it opens a confirmation whose positive button is pressed next.
            chooseSubAccountOption(list, 3);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Only the main account's row remains, and the cloud table loses its one sub-account
            // row.
            IntegratorOrderListTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(1, list.getAdapter().getItemCount());
            assertTrue(hosts.cloud.state().table("accountmanage").isEmpty());
        }
    }

    @Test
    public void subAccountLogsInToItsOwnersHomeAndTheHomeOpensAgain() throws Exception {
        try (StandIns hosts = StandIns.startAll(app)) {
            LaunchHomeHelper.instance.launchHome(app, null); // the launcher opened the home page
            // Drains the launcher's recorded start, so the home-page intent checked at the end can
            // only come from the sub-account's login.
            shadowOf(app).getNextStartedActivity();
            FragmentHostActivity host = openWithSubAccount(hosts);
            // Option 0 logs in as the sub-account and starts LoginOrUpdateAccountDialog for a
            // result.
            chooseSubAccountOption(host.findViewById(R.id.recyclerView), 0);
            Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
            // The login dialog, built from that intent, must finish on its own with RESULT_OK.
            Activity dialog = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class, login).setup().get();
            IntegratorOrderListTest.waitFor(dialog::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
            // Robolectric does not deliver the result by itself, so it is handed back to the
            // screen here.
            shadowOf(host).receiveResult(login, Activity.RESULT_OK, null);

            // The current account is now the sub-account's mobile, its address is kept under
            // "key_usr_id_note" in the first-launch preferences, and the home page starts again.
            assertEquals("13900000001", AccountManager.getInstance().getAccount().mobile);
            assertEquals("Kitchen", PreferenceHelper.getInstance().firstLaunchPrefs.getString("key_usr_id_note", null));
            assertEquals(AppHomePageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
