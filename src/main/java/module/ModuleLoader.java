/*
 * Collects plugin classes from the application's manifest meta-data into one process-wide list.
 * load() scans the meta-data once, checks that each named class is a Plugin, and stores the class
 * objects in the Bundle's key order. getPlugins() hands out a read-only copy. Both methods share
 * the list under the instance lock, so load() has to run before getPlugins() returns anything.
 */
package module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.MainHandler;
import app.plugin.Plugin;
import app.plugin.PluginException;
import app.util.DebugLog;

/**
 * Finds the app's plugins (app.plugin.Plugin): each application meta-data entry whose value is
 * "app.plugin" names a plugin class. load() reads them once; AppBootstrap creates them in the order
 * of their dependencies.
 */
public class ModuleLoader {
    public static final String PLUGIN_META_VALUE = "app.plugin";
    private static final ModuleLoader INSTANCE = new ModuleLoader();

    private final List<Class<? extends Plugin<?>>> plugins = new ArrayList<>();
    private boolean loaded;

    public static ModuleLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void load() {
        if (loaded) {
            return;
        }
        // loaded is set before the scan, so a later call returns at once even if this one threw
        // part way and kept only some plugins.
        loaded = true;
        Context context = MainHandler.getInstance();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return;
            }
            for (String key : metaData.keySet()) {
                if (PLUGIN_META_VALUE.equals(metaData.getString(key))) {
                    // The meta-data key itself is the class name, and Class.forName also
                    // initializes that class.
                    Class<?> clazz = Class.forName(key);
                    if (!Plugin.class.isAssignableFrom(clazz)) {
                        throw new PluginException(key + " is no app.plugin.Plugin");
                    }
                    @SuppressWarnings("unchecked")
                    Class<? extends Plugin<?>> plugin = (Class<? extends Plugin<?>>) clazz;
                    plugins.add(plugin);
                }
            }
            DebugLog.debugPrint("ModuleLoader", "load() plugins=" + plugins.size());
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new PluginException(e);
        }
    }

    public synchronized List<Class<? extends Plugin<?>>> getPlugins() {
        // Copying under the lock means callers never see later additions and cannot change the
        // stored list.
        return Collections.unmodifiableList(new ArrayList<>(plugins));
    }
}
