package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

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
import app.address.AddressInfo;
import app.common.toast.ApiUrls;
import app.permission.GatewayRequestHelper;
import app.util.ApiResponse;
import app.util.Md5Util;
import app.util.RequestHelper;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Homes as a logged-in user manages them (settings -> home manager): a home without a name is
 * refused; a named one is saved in the cloud and is in the homes list when it opens, and tapping it makes it the
 * current home and closes the list.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeManagerTest {

    private static FragmentHostActivity open(Application app, Bundle extras) {
        Intent intent = new Intent(app, FragmentHostActivity.class).putExtras(extras);
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void namedHomeIsSavedListedAndSelected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            hosts.cloud.state().createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0);
            JSONObject info = new JSONObject().put("mobile", "13800000000").put("pwd", Md5Util.md5("secret").toUpperCase());
            ApiResponse login = RequestHelper.requestSync("https://app.example/api/gateway.ashx", false,
                    ApiUrls.buildEncryptedQuery(GatewayRequestHelper.buildRequest("xygj.user.login_v2", info).toString(), false));
            Account.fromJson(login.data.getJSONObject("account")).save(app.getContentResolver(), null);
            assertTrue(AccountManager.getInstance().isLoggedIn());

            HomeManagerFragment.startNewHome(app);
            FragmentHostActivity form = open(app, shadowOf(app).getNextStartedActivity().getExtras());
            form.findViewById(R.id.home_save_button).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(!form.isFinishing());

            ((EditText) form.findViewById(R.id.home_name_input)).setText("Beach house");
            form.findViewById(R.id.home_save_button).performClick();
            waitFor(form::isFinishing);
            assertTrue(form.isFinishing());

            Bundle list = new Bundle();
            list.putString("extra_className", HomeManagerFragment.class.getName());
            FragmentHostActivity listHost = open(app, list);
            RecyclerView rows = listHost.findViewById(R.id.recyclerView);
            waitFor(() -> rows.getAdapter().getItemCount() == 1);
            assertEquals(1, rows.getAdapter().getItemCount());
            rows.measure(1080, 1920);
            rows.layout(0, 0, 1080, 1920);
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("Beach house", AddressInfo.current.name);
            assertTrue(listHost.isFinishing());
        }
    }
}
