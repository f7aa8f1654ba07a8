package com.jalrolor.app.smartlink;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

import account.AccountManager;
import app.address.AddressInfo;
import app.bluetooth.BleManager;
import iclick.remote.ICLickRemoteHelper;
import app.command.ControllerManager;
import app.command.StaticIpManager;
import app.skin.SkinManager;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.ProductionEnvDataSource;

/**
 * Robolectric creates this in place of the manifest's iCLICKApplication (the "Test" + name rule). A real
 * process runs the application's init once; the tests run it once per test in one JVM, so the EventBus
 * default that the previous test's init installed is cleared first. Everything else is the app's own init.
 */
public class TestiCLICKApplication extends iCLICKApplication {
    @Override
    public void onCreate() {
        try {
            // The skin manager is one per process too: drop the previous tests' activities from it.
            Field subject = SkinManager.class.getDeclaredField("skinSubject");
            subject.setAccessible(true);
            ((java.util.Observable) subject.get(SkinManager.getInstance())).deleteObservers();
            Field current = SkinManager.class.getDeclaredField("currentActivity");
            current.setAccessible(true);
            current.set(SkinManager.getInstance(), null);
            // And the account manager's listeners (screens of the previous tests).
            Field listeners = AccountManager.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((java.util.List<?>) listeners.get(AccountManager.getInstance())).clear();
            // The BLE manager's scan state and listeners (a scan a previous test left running), and the
            // current home and remote the previous test's screens chose.
            Field scanning = BleManager.class.getDeclaredField("scanning");
            scanning.setAccessible(true);
            scanning.set(BleManager.getInstance(), false);
            for (String list : new String[]{"leScanListeners", "devices", "lastScanTimes"}) {
                Field f = BleManager.class.getDeclaredField(list);
                f.setAccessible(true);
                Object v = f.get(BleManager.getInstance());
                synchronized (v) {
                    if (v instanceof java.util.Map) {
                        ((java.util.Map<?, ?>) v).clear();
                    } else {
                        ((java.util.List<?>) v).clear();
                    }
                }
            }
            AddressInfo.current = null;
            ICLickRemoteHelper.currentRemote = null;
            // The file provider's roots, cached per authority, lie in the previous test's files dir (a firmware handed to DFU).
            Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            fileRoots.setAccessible(true);
            synchronized (fileRoots.get(null)) {
                ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
            }
            // The static IP table keeps the entries it loaded from the previous test's prefs: load anew.
            Field entries = StaticIpManager.class.getDeclaredField("entries");
            entries.setAccessible(true);
            ((java.util.Map<?, ?>) entries.get(StaticIpManager.getInstance())).clear();
            Field loaded = StaticIpManager.class.getDeclaredField("loaded");
            loaded.setAccessible(true);
            loaded.setBoolean(StaticIpManager.getInstance(), false);
            // The device/room/state caches and the LAN addresses (gateway ports) of the previous tests' stores.
            ControllerManager.getInstance().resetCaches(false);
            ControllerManager.getInstance().clearStaticLocalTcpServerConfigs();
            // The command builders cached per device record id (a previous test's device with the same id and another protocol).
            Field builders = app.device.command2.ProtocolFactory.class.getDeclaredField("builderCache");
            builders.setAccessible(true);
            builders.set(null, new app.device.command2.ProtocolFactory.LruBuilderCache(200));
            // The factory settings' printer connection (a previous test's printer stand-in): a fresh holder.
            ProductionEnvDataSource.getInstance().disconnect();
            Field production = ProductionEnvDataSource.class.getDeclaredField("instance");
            production.setAccessible(true);
            production.set(null, production.getType().getDeclaredConstructor().newInstance());
            // The IR test panel's test codes, kept per device type for an hour (a previous test's codes).
            Field testCodes = com.jalrolor.app.smartlink.yzk.ui.fragment.IRTestCodeModePanelFragment.class.getDeclaredField("cacheMap");
            testCodes.setAccessible(true);
            ((java.util.Map<?, ?>) testCodes.get(null)).clear();
            // The integrator's orders, customers and goods that the previous tests' screens cached.
            com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderRepository.Companion.getOrCreate().clearCache();
            com.jalrolor.app.smartlink.kt.integrator.IntegratorSkuRepository.Companion.getRepository().clearSkus();
            // The third-party cloud (protocol 115) logins kept per platform account and per device record id.
            oauth.AuthTokenStore.registeredProviders.clear();
            Field cloudApis = app.command.ThirdPartyCloudDeviceHelper.class.getDeclaredField("apiCache");
            cloudApis.setAccessible(true);
            ((java.util.Map<?, ?>) cloudApis.get(app.command.ThirdPartyCloudDeviceHelper.getInstance())).clear();
            // The scene chooser loads the cloud scenes again only 30 min after its last load (a previous test's): load anew.
            scene.ChooseViewModel.lastLoadTime = -1;
            // The device library's categories, kept per data set for a while (a previous test's categories): load anew.
            for (String cache : new String[]{"dataListMap", "dataTimeMap"}) {
                Field f = com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDeviceFragment.DaleiFragment.class.getDeclaredField(cache);
                f.setAccessible(true);
                ((java.util.Map<?, ?>) f.get(null)).clear();
            }
            // The model library's brand list, kept until it expires (a previous test's brands): load anew.
            Field brands = com.jalrolor.app.smartlink.iclick.choose.iclickdevice.FromModelLibFindCommonDeviceBrandListFragment.class.getDeclaredField("brandCache");
            brands.setAccessible(true);
            brands.set(null, new app.permission.ExpiringValue<>());
            // The STB channel page's channels, kept per device id (a previous test's device of the same id).
            Field channels = com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles.IRStbChannelsMainFragment.class.getDeclaredField("fragmentCache");
            channels.setAccessible(true);
            ((java.util.Map<?, ?>) channels.get(null)).clear();
            // The home page a previous test's launch picked, and its update service left up with the new-version dialog.
            com.melritor.app.kit.ui.activity.AbstractHomePageActivity.setHomePageClassName(null);
            com.melritor.app.kit.update.UpdateService.running = false;
            // The add-a-device session (a previous test's device library still open) and the brand lists kept per category.
            study.StudyController.getInstance().close();
            Field pinpai = com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDevicePinpaiListFragment.class.getDeclaredField("cacheMap");
            pinpai.setAccessible(true);
            ((java.util.Map<?, ?>) pinpai.get(null)).clear();
            // The IR guide's categories kept per entry, and a tested category's brand list kept per category.
            for (String cache : new String[]{"categoryCache", "categoryTime"}) {
                Field f = com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDaleiFragment.class.getDeclaredField(cache);
                f.setAccessible(true);
                ((java.util.Map<?, ?>) f.get(null)).clear();
            }
            Field pinned = com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChoosePinnedPinpaiListFragment.class.getDeclaredField("snapshotCache");
            pinned.setAccessible(true);
            ((java.util.Map<?, ?>) pinned.get(null)).clear();
            // The stand-ins a previous test left running (its set-up failed before its close): their fixed ports are free again.
            standin.StandIns.closeLeftOver();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Last, as the resets above (and a previous test's threads) may touch the default EventBus. EventBus.getDefault()
        // makes a default under this lock, so such a thread now waits until the app's init has installed its own.
        synchronized (EventBus.class) {
            try {
                Field field = EventBus.class.getDeclaredField("defaultInstance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }
}
