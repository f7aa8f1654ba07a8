/*
 * Chooses one environment device for a room from the controller's device list. listEnvDevices
 * keeps only devices whose protocol passes isEnvProtocol. findIndoorEnvDevice then searches that
 * list in up to three passes. The first pass takes devices with the room's exact label. The second
 * takes devices whose label shares the room's first dash-separated segment. The last pass uses the
 * whole list. Each candidate list goes to pickEnvDevice, and the search stops at the first
 * non-null pick. pickEnvDevice ranks devices by protocol code and prefers an exact match with the
 * requested code.
 */
package app.command;

import app.device.command.DeviceControllerObject;
import app.util.DebugLog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomEnvHelper {
    /**
     * Returns a new list in the source list's order. The order matters because pickEnvDevice keeps
     * the last device it sees in each protocol group.
     */
    public static List<DeviceControllerObject> listEnvDevices() {
        List<DeviceControllerObject> allDevices = ControllerManager.getInstance().getAllDevicesCopy();
        // The capacity of 10 is only a starting size; the list grows past it as needed.
        List<DeviceControllerObject> envDevices = new ArrayList<>(10);
        for (DeviceControllerObject device : allDevices) {
            if (isEnvProtocol(device.protocol)) {
                envDevices.add(device);
            }
        }
        return envDevices;
    }

    /**
     * Returns null when no pass finds a device. When onlyRoom is true, the search stops after the
     * exact-room pass.
     */
    public static DeviceControllerObject findIndoorEnvDevice(String roomName, int expect_device_prototol, boolean onlyRoom) {
        // A value of -1 means no preference and is replaced by 66, which is also the top-ranked
        // group in pickEnvDevice. Because of this, pickEnvDevice never receives -1 from this
        // method.
        if (expect_device_prototol == -1) {
            expect_device_prototol = 66;
        }
        DebugLog.logMessage("RoomEnvHelper", "findIndoorEnvSmartDeviceControllerObject() 查找 " + roomName + "房间所使用的环境设备, expect_device_prototol=" + expect_device_prototol + ", onlyRoom=" + onlyRoom);
        List<DeviceControllerObject> envList = listEnvDevices();
        DebugLog.logMessage("RoomEnvHelper", "findIndoorEnvSmartDeviceControllerObject 当前家共有环境设备个数 " + envList.size());
        // With no environment devices at all, the method skips every pass and goes straight to the
        // final log and null.
        if (envList.size() > 0) {
            List<DeviceControllerObject> candidates = new ArrayList<>(envList.size());
            // A null or empty roomName skips the room and floor passes, so only the whole-home
            // pass runs.
            if (!TextUtils.isEmpty(roomName)) {
                DebugLog.logMessage("RoomEnvHelper", "findIndoorEnvSmartDeviceControllerObject 首先在当前房间找");
                for (DeviceControllerObject device : envList) {
                    // Expects every environment device to have a non-null bxkLabel. The comparison
                    // is exact and case-sensitive.
                    if (device.bxkLabel.equals(roomName)) {
                        candidates.add(device);
                    }
                }
                DeviceControllerObject envDevice = pickEnvDevice(candidates, expect_device_prototol);
                if (envDevice != null) {
                    DebugLog.logMessage("RoomEnvHelper", "findIndoorEnvSmartDeviceControllerObject 当前房间找到 " + envDevice.getDisplayName());
                    return envDevice;
                }
                DebugLog.logMessage("RoomEnvHelper", "findIndoorEnvSmartDeviceControllerObject 当前房间没找到");
                // Cleared so the floor pass starts empty. Devices from the room pass are added
                // again when they also share the floor prefix.
                candidates.clear();
                if (onlyRoom) {
                    return null;
                }
                // For example, "2F-Bedroom" gives the prefix "2F". A name with no dash gives the
                // whole name as the prefix.
                String[] roomParts = roomName.split("-");
                DebugLog.logMessage("RoomEnvHelper", "findIndoorEnvSmartDeviceControllerObject 尝试在当前楼层找 " + roomParts[0]);
                for (DeviceControllerObject device : envList) {
                    String[] labelParts = device.bxkLabel.split("-");
                    // Keeps a device when its label's first segment equals the room's. With prefix
                    // "2F", "2F-Kitchen" is kept and "3F-Kitchen" is not. A label such as "--"
                    // splits into an empty array and is skipped.
                    if (!(labelParts.length == 0 || !labelParts[0].equals(roomParts[0]))) {
                        candidates.add(device);
                    }
                }
                envDevice = pickEnvDevice(candidates, expect_device_prototol);
                if (envDevice != null) {
                    DebugLog.logMessage("RoomEnvHelper", "findIndoorEnvSmartDeviceControllerObject 当前楼层找到 " + envDevice.getDisplayName());
                    return envDevice;
                }
                DebugLog.logMessage("RoomEnvHelper", "findIndoorEnvSmartDeviceControllerObject 当前楼层没找到");
            }
            candidates.clear();
            DebugLog.logMessage("RoomEnvHelper", "findIndoorEnvSmartDeviceControllerObject 尝试在当前家找");
            // Searches envList itself rather than the cleared candidates list.
            DeviceControllerObject envDevice = pickEnvDevice(envList, expect_device_prototol);
            if (envDevice != null) {
                DebugLog.logMessage("RoomEnvHelper", "findIndoorEnvSmartDeviceControllerObject 当前家找到 " + envDevice.getDisplayName());
                return envDevice;
            }
        }
        DebugLog.logMessage("RoomEnvHelper", "findIndoorEnvSmartDeviceControllerObject 当前家没有找到任何可用环境设备");
        return null;
    }

    /**
     * When nothing matches expectProtocol, groups are ranked 66, then 30/61, then 70/109, then 14,
     * then 64, then 12/15, then 69. Codes outside these groups are ignored. An empty list returns
     * null.
     */
    public static DeviceControllerObject pickEnvDevice(List<DeviceControllerObject> list, int expectProtocol) {
        Iterator<DeviceControllerObject> it = list.iterator();
        DeviceControllerObject picked = null;
        DeviceControllerObject byProtocol66 = null;
        DeviceControllerObject byProtocol30or61 = null;
        DeviceControllerObject byProtocol70or109 = null;
        DeviceControllerObject byProtocol14 = null;
        DeviceControllerObject byProtocol64 = null;
        DeviceControllerObject byProtocol12or15 = null;
        DeviceControllerObject byProtocol69 = null;
        DeviceControllerObject exactMatch;
        while (true) {
            if (!it.hasNext()) {
                exactMatch = null;
                break;
            }
            DeviceControllerObject next = it.next();
            // An exact match ends the loop at once. Later devices are never examined, and devices
            // already placed in groups are discarded. Example: codes [30, 66, 61] with expect 61
            // returns the third device. With expect 70, it returns the 66 device.
            if (expectProtocol != -1 && next.protocol == expectProtocol) {
                exactMatch = next;
                break;
            }
            int protocol = next.protocol;
            // Each later device of a group overwrites the earlier one, so within a group the last
            // device in list order is the one kept.
            if (protocol == 30 || protocol == 61) {
                byProtocol30or61 = next;
            } else if (protocol == 66) {
                byProtocol66 = next;
            } else if (protocol == 64) {
                byProtocol64 = next;
            } else if (protocol == 14) {
                byProtocol14 = next;
            } else if (protocol == 12 || protocol == 15) {
                byProtocol12or15 = next;
            } else if (protocol == 69) {
                byProtocol69 = next;
            } else if (protocol == 70 || protocol == 109) {
                byProtocol70or109 = next;
            }
        }
        // An exact protocol match wins; otherwise the last device of the highest-ranked group is used
        if (exactMatch != null) {
            picked = exactMatch;
        } else if (byProtocol66 != null) {
            picked = byProtocol66;
        } else if (byProtocol30or61 != null) {
            picked = byProtocol30or61;
        } else if (byProtocol70or109 != null) {
            picked = byProtocol70or109;
        } else if (byProtocol14 != null) {
            picked = byProtocol14;
        } else if (byProtocol64 != null) {
            picked = byProtocol64;
        } else if (byProtocol12or15 != null) {
            picked = byProtocol12or15;
        } else if (byProtocol69 != null) {
            picked = byProtocol69;
        }
        if (picked != null) {
            DebugLog.logMessage("RoomEnvHelper", "findEnvDevice indoorEnvSmartDeviceControllerObject= " + picked.getDisplayName());
        } else {
            DebugLog.logMessage("RoomEnvHelper", "findEnvDevice indoorEnvSmartDeviceControllerObject= null");
        }
        return picked;
    }

    /**
     * The codes listEnvDevices keeps are 12, 15, 30, 61, 64, 66, 70 and 109.
     */
    public static boolean isEnvProtocol(int protocol) {
        return protocol == 30 || protocol == 64 || protocol == 66 || protocol == 61 || protocol == 12 || protocol == 15 || protocol == 70 || protocol == 109;
    }
}
