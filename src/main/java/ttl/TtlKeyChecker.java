package ttl;

import app.device.command.DeviceKey;

/** Tells the keys of a TTL serial module ("TTLModuleKey"): UART keys whose code kind is "ttl". */
public final class TtlKeyChecker {

    public static final String NAME_TTL = "ttl";

    private TtlKeyChecker() {
    }

    public static boolean isTtlKey(DeviceKey key) {
        return key != null && key.isUartKey() && NAME_TTL.equalsIgnoreCase(key.getKeyValue(0).name);
    }
}
