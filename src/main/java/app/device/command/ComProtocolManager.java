package app.device.command;

import java.util.HashMap;
import java.util.Map;

/**
 * The connection target (address, port as id, link type) known for each device MAC, kept by lower-case MAC.
 */
public class ComProtocolManager {
    private static final Map<String, ConnectionTarget> targets = new HashMap<String, ConnectionTarget>();

    private static String key(String mac) {
        return mac == null ? "" : mac.toLowerCase();
    }

    public static synchronized void addConnection(String mac, ConnectionTarget target) {
        targets.put(key(mac), target);
    }

    public static synchronized ConnectionTarget findConnection(String mac) {
        return targets.get(key(mac));
    }

    public static ConnectionTarget findTarget(String mac) {
        return findConnection(mac);
    }

    /** Forgets the MAC's target; with a target given, only when that is the one kept. */
    public static synchronized void removeConnection(String mac, ConnectionTarget target) {
        if (target == null || targets.get(key(mac)) == target) {
            targets.remove(key(mac));
        }
    }
}
