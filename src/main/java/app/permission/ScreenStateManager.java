/*
 * Tracks whether the screen is on by listening for the system screen-on and screen-off broadcasts,
 * and relays each change to every listener in its list. init registers both receivers on the first
 * call only; later calls are ignored. The listener list is iterated under its own lock, and
 * screenOn starts true and then records the last broadcast received.
 */
package app.permission;

import app.util.DebugLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class ScreenStateManager {
    public static final ScreenStateManager INSTANCE = new ScreenStateManager();
    private boolean screenOn = true;
    private List<ScreenStateListener> listeners = new ArrayList<>(100);
    private Context appContext;

    public static ScreenStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The first context passed is kept and used for both receivers, which are anonymous and never
     * unregistered, so a long-lived context such as the Application fits here.
     */
    public void init(Context context) {
        if(appContext == null) {
            appContext = context;
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    DebugLog.debugPrint("BrightnessManager", "ScreenOn " + intent.getAction());
                    screenOn = true;
                    synchronized (listeners) {
                        for(ScreenStateListener l : listeners) {
                            l.onScreenOn();
                        }
                    }
                }
            }, filter);

            IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    DebugLog.debugPrint("BrightnessManager", "ScreenOff " + intent.getAction());
                    // The flag is updated before listeners are called, so it already reflects the
                    // new state while they run.
                    screenOn = false;
                    synchronized (listeners) {
                        for(ScreenStateListener l : listeners) {
                            l.onScreenOff();
                        }
                    }
                }
            }, filter2);
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();
        void onScreenOff();
    }
}
