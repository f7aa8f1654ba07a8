/*
 * Keeps a process-wide view of the default network by registering one callback with
 * ConnectivityManager. The callback rewrites connected and wifi on each change. Both fields are
 * volatile, so other threads can read them.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.util.DebugLog;

/**
 * Follows the phone's default network (ConnectivityManager callback): whether one is up and
 * whether it is Wi-Fi, which the LAN gateway needs.
 */
public class NetworkStateMonitor {
    private static final NetworkStateMonitor INSTANCE = new NetworkStateMonitor();

    private volatile boolean connected;
    private volatile boolean wifi;
    private boolean registered;

    public static NetworkStateMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (registered) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        // registered is set only after a manager was found, so a call that got no manager can
        // succeed when repeated later.
        registered = true;
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                connected = true;
                // Each capability update rewrites wifi from the current network's transports, so a
                // move from Wi-Fi to mobile data clears it.
                wifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                DebugLog.debugPrint("NetworkStateMonitor", "network up wifi=" + wifi);
            }

            @Override
            public void onLost(Network network) {
                connected = false;
                wifi = false;
                DebugLog.debugPrint("NetworkStateMonitor", "network lost");
            }
        });
    }
}
