/*
 * Covers two separate behaviours of the screen base classes. The first hosts EmptyFragment's
 * placeholder in FragmentHostActivity, casts it to QADKFragment, and shows then dismisses the
 * progress dialog by DIALOG_PROGRESS. The second initializes AccountManager, installs a type-1
 * account, and changes the owner uid of the static AddressInfo.current to check admin status and
 * edit rights, clearing it at the end.
 */
package kit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.EmptyFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import account.Account;
import account.AccountManager;
import app.address.AddressInfo;
import app.util.SessionManager;

/**
 * The screens' wait dialog (showDialog/dismissDialog with id 10008) and the account rules the
 * screens check: a factory account is an admin, and a home someone else owns is not editable.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitDialogAndRightsTest {

    @Test
    public void waitDialogShowsAndCloses() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("extra_className", EmptyFragment.PlaceholderFragment.class.getName());
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        // The cast depends on the placeholder fragment being a QADKFragment.
        QADKFragment screen = (QADKFragment) host.getContentFragment();

        screen.showDialog(QADKFragment.DIALOG_PROGRESS);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());

        screen.dismissDialog(QADKFragment.DIALOG_PROGRESS);
        // Idling lets the dismissal's posted work run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
    }

    @Test
    public void factoryAccountIsAdminButCannotEditAnotherOwnersHome() throws Exception {
        AccountManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Before any account is set, the session reports no admin.
        assertFalse(SessionManager.getInstance().isAdmin());

        // Type 1 is the factory account the test expects isAdmin to accept; uid u1 is reused for
        // the ownership checks below.
        Account factory = Account.fromJson(new JSONObject().put("uid", "u1").put("type", 1).put("mobile", "13800000000"));
        AccountManager.getInstance().setUserInfo(factory);
        assertTrue(SessionManager.getInstance().isAdmin());

        AddressInfo home = new AddressInfo();
        home.uid = "someone-else";
        AddressInfo.current = home;
        // With a null argument, the result follows AddressInfo.current's uid: false for another
        // owner, and true once it equals the account's u1.
        assertFalse(AccountManager.getInstance().hasEditPermission(null));
        home.uid = "u1";
        assertTrue(AccountManager.getInstance().hasEditPermission(null));
        // AddressInfo.current is static, so it is cleared here to keep the home from carrying into
        // other tests.
        AddressInfo.current = null;
    }
}
