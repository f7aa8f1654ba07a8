package app.command;

import app.device.command.DeviceControllerObject;

import android.text.TextUtils;

/**
 * Kind codes of an iCLICK record, read from its fields (base of ICLickRemoteHelper).
 */
public class CodeUtils {
    /** The device kind code: the record's protocol index (1 air conditioner, 4010/4011 BLE remotes, 5500 bus, ...); 0 when unset. */
    public static int getDeviceType(DeviceControllerObject remote) {
        return StudyCodeCodec.parseProtocolIndex(remote);
    }

    /** The sub kind: the record's protocol type as a number; 0 when unset. */
    public static int getSubType(DeviceControllerObject remote) {
        return StudyCodeCodec.parseProtocolIndexString(remote.protocolType);
    }

    /** A remote whose protocol type (the "extend value") is 4010 or 4011, the BLE remotes with a special key slot. */
    public static boolean isSpecialDevice(DeviceControllerObject remote) {
        return StudyCodeCodec.isSpecialDevice(remote);
    }

    /**
     * The bridge type of a bridge device: its protocol index (2 network bridge, 4 MQTT bridge, 101 Tuya,
     * 102 Mijia, 128 and up UART), -1 when the index is empty or not a number.
     */
    public static int getBridgeType(String protocolIndex) {
        if (TextUtils.isEmpty(protocolIndex)) {
            return -1;
        }
        try {
            return Integer.parseInt(protocolIndex.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** One of the home's iCLICK remotes: a type "20" record of protocol category 6. */
    public static boolean isHomeRemote(DeviceControllerObject remote) {
        return StudyCodeCodec.isSpecialModeSix(remote);
    }

    /** A device of the home's iCLICK remotes that the user made (learned or taken from a code library): a type "20" record that is not an iCLICK remote itself (protocol category 6). */
    public static boolean isCustomRemote(DeviceControllerObject remote) {
        return "20".equals(remote.deviceType) && !isHomeRemote(remote);
    }

    /** The key kind number a key name carries after its separator (21 IR, 5 RF433, 6 infrared, 1 macro); -1 when none. */
    public static int getKeyType(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return -1;
        }
        try {
            return Integer.parseInt(suffix.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The names of the keys a remote of this protocol type is matched by, joined by "/" (the name
     * field of the protocol table StudyCodeCodec loads); "" when the type is not in the table.
     */
    public static String getKeyNames(String protocolType) {
        String names = StudyCodeCodec.getSecondaryName(StudyCodeCodec.parseProtocolIndexString(protocolType));
        return names == null ? "" : names;
    }
}
