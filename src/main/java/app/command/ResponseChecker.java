/*
 * Counts a state as a reply only when it is non-null and fresh.
 */
package app.command;

import app.heatpump.DeviceState;

/**
 * Description 判断是否接收到设备的回复
 */
@Deprecated
public class ResponseChecker {
    public static boolean isValidResponse(DeviceState ds) {
        return ds != null && ds.isFresh();
    }
}
