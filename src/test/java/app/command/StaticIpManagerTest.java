/*
 * Checks how StaticIpManager resolves a device MAC to a LAN address. Entries are saved with an
 * "ip:port" text and split into ip and port on lookup. An unknown MAC gives null until develop
 * mode is switched on with a lan_host. After that, a MAC with no saved entry also resolves to that
 * host.
 */
package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Finding a device's LAN address: a saved static entry, or the develop-mode lan_host for every MAC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StaticIpManagerTest {

    @Test
    public void savedEntryIsFoundByMacAndDevelopHostWinsOverIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Both singletons are initialised with the application context before any entry is saved
        // or looked up.
        DevelopConfigManager.getInstance().init(context);
        StaticIpManager manager = StaticIpManager.getInstance();
        manager.init(context);

        manager.setEntry("a1b2c3d4e5f6", new StaticIpManager.StaticIpEntry("A1B2C3D4E5F6", "127.0.0.1:7898"));
        StaticIpManager.StaticIpEntry saved = manager.getEntryByMac("A1B2C3D4E5F6");
        assertEquals("127.0.0.1", saved.ip);
        assertEquals(7898, saved.port);
        // With develop mode still off, a MAC that has no entry gives null.
        assertNull(manager.getEntryByMac("000000000000"));

        DevelopConfigManager.getInstance().putBoolean3("develop_mode_enable", true);
        DevelopConfigManager.getInstance().putString2("lan_host", "127.0.0.1:9999");
        StaticIpManager.StaticIpEntry develop = manager.getEntryByMac("000000000000");
        assertEquals("127.0.0.1", develop.ip);
        assertEquals(9999, develop.port);
    }
}
