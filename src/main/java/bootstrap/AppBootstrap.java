/*
 * Holds one shared bootstrap that must get a context through init() before start() does anything,
 * and whose start() runs its plugin walk only once. Each created object is cached by plugin class,
 * so a plugin that several others need is built on the first request and reused afterwards. Cycles
 * are found with an in-progress set that start() makes fresh for each top-level plugin.
 */
package bootstrap;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.plugin.Plugin;
import app.plugin.PluginException;
import app.util.DebugLog;
import app.util.SoundPlayer;
import module.ModuleLoader;

/**
 * Starts the app's plugins once the application is installed: each plugin that ModuleLoader found
 * is created after the plugins it depends on, once; a dependency cycle is an error.
 */
public class AppBootstrap {
    private static final AppBootstrap INSTANCE = new AppBootstrap();

    private Context context;
    private boolean started;
    /**
     * Created objects keyed by plugin class; start() logs its size as the created count.
     */
    private final Map<Class<?>, Object> instances = new HashMap<>();

    public static AppBootstrap getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // The application context is preferred so the held context is not tied to the calling
        // activity; the given context is kept only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The sound pool that the application's init loads its sounds into.
        SoundPlayer.getInstance().initialize(this.context);
    }

    public synchronized void start() {
        if (started || context == null) {
            return;
        }
        started = true;
        for (Class<? extends Plugin<?>> plugin : ModuleLoader.getInstance().getPlugins()) {
            create(plugin, new HashSet<Class<?>>());
        }
        DebugLog.debugPrint("AppBootstrap", "start() created=" + instances.size());
    }

    private Object create(Class<? extends Plugin<?>> pluginClass, Set<Class<?>> creating) {
        if (instances.containsKey(pluginClass)) {
            return instances.get(pluginClass);
        }
        // add() returns false when this class is already being built higher up the same walk: if A
        // needs B and B needs A, A is added, then B, and B's request for A fails here.
        if (!creating.add(pluginClass)) {
            throw new PluginException("plugin dependency cycle at " + pluginClass.getName());
        }
        try {
            // The plugin class needs a no-argument constructor; a reflection failure is rethrown
            // as PluginException.
            Plugin<?> plugin = pluginClass.getDeclaredConstructor().newInstance();
            if (plugin.getDependencies() != null) {
                for (Class<? extends Plugin<?>> dependency : plugin.getDependencies()) {
                    create(dependency, creating);
                }
            }
            Object instance = plugin.createInstance(context);
            instances.put(pluginClass, instance);
            // The class leaves the in-progress set only after its object is stored.
            creating.remove(pluginClass);
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new PluginException(e);
        }
    }
}
