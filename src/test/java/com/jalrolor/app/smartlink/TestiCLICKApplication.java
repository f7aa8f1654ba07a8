package com.jalrolor.app.smartlink;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * Robolectric creates this in place of the manifest's iCLICKApplication (the "Test" + name rule). A real
 * process runs the application's init once; the tests run it once per test in one JVM, so the EventBus
 * default that the previous test's init installed is cleared first. Everything else is the app's own init.
 */
public class TestiCLICKApplication extends iCLICKApplication {
    @Override
    public void onCreate() {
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
