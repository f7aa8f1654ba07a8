package com.jalrolor.app.smartlink.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import app.address.AddressInfo;
import app.address.DeviceBase;
import app.device.command.DeviceCache;
import app.util.Md5Util;
import standin.StandIns;

/** Log in from the login screen: a short number is refused with its message; a real login stores the account's homes and bus rules. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginFragmentTest {

    private static void idleUntil(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void shortNumberIsRefusedAndLoginStoresTheHomes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject account = hosts.cloud.state().createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0);
            hosts.cloud.state().insert("user.home", account.getString("uid"), new JSONObject().put("home_id", 7).put("home_name", "Flat"));
            for (int index = 1; index <= 2; index++) { // the account's bus rules
                hosts.cloud.state().insert("user.buscwp", account.getString("uid"), new JSONObject().put("protocol_index", index)
                        .put("protocol_name", "Bus " + index).put("device_protocol", 70 + index));
            }

            LoginFragment.start(app, null);
            Intent screen = shadowOf(app).getNextStartedActivity();
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, screen).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            EditText tel = host.findViewById(R.id.main_login_account);
            EditText password = host.findViewById(R.id.main_login_password);
            ((CheckBox) host.findViewById(R.id.privacy_agreement_checkbox)).setChecked(true);

            tel.setText("12345");
            password.setText("secret");
            host.findViewById(R.id.login_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.input_correct_tel_number), ShadowToast.getTextOfLatestToast());

            tel.setText("138 0000 0000");
            host.findViewById(R.id.login_button).performClick();
            Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
            assertNotNull(login);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> dialogClass = (Class<? extends Activity>) Class.forName(login.getComponent().getClassName());
            Activity dialog = Robolectric.buildActivity(dialogClass, login).setup().get();
            idleUntil(dialog);

            assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
            Cursor homes = DeviceBase.queryCursor(app.getContentResolver(), account.getString("uid"), AddressInfo.TYPE_NAME);
            assertTrue(homes.moveToNext());
            assertEquals("Flat", DeviceBase.fromCursor(homes, AddressInfo.class).name);
            homes.close();
            // and its bus rules, which build a bus device's keys
            assertEquals("Bus 2", DeviceCache.getInstance().findByUid(72).protocolName);
        }
    }
}
