package app.plugin;

import android.content.Context;

import java.util.List;

/**
 * A plugin that contributes via {@link #createInstance(Context)} an instance of specified type.
 */
public interface Plugin<T> {

    /**
     * Create the instance of specified type.
     */
    T createInstance(Context context);

    /**
     * The dependencies this plugin depends on for creating its result instances.
     */
    List<Class<? extends Plugin<?>>>getDependencies();
}
