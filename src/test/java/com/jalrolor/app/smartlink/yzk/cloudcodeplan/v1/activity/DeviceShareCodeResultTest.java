package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import account.Account;
import app.device.command.KeyValueItem;
import app.util.Md5Util;
import standin.StandIns;

/**
 * A scanned remote share code is looked up in the cloud (stand-in); a code that names no shared
 * remote closes the result screen, and the scanned item is used only once.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceShareCodeResultTest {

    @Test
    public void aCodeThatNamesNoSharedRemoteClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject json = hosts.cloud.state().createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0);
            Account.fromJson(json).save(app.getContentResolver(), null);
            KeyValueItem item = new KeyValueItem();
            item.key = "yzk://remote/device/share/AB12";
            item.value = "AB12";
            DeviceShareCodeResultImageViewActivity.pendingItem = item;

            DeviceShareCodeResultImageViewActivity screen = Robolectric.buildActivity(
                    DeviceShareCodeResultImageViewActivity.class, new Intent(app, DeviceShareCodeResultImageViewActivity.class)).setup().get();
            assertNull(DeviceShareCodeResultImageViewActivity.pendingItem);
            for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(screen.isFinishing());
        }
    }
}
