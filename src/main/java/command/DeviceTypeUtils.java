package command;

import app.command.StudyCodeCodec;
import app.device.command.DeviceControllerObject;
import iclick.remote.ICLickRemoteHelper;

/** Device kinds the hub's BLE sub-system screen picks from. */
public final class DeviceTypeUtils {
    private DeviceTypeUtils() {
    }

    /** An iCLICK (BLE) remote that is not itself a hub: the kind a hub can hold as an inner BLE remote. */
    public static boolean isBleRemote(DeviceControllerObject device) {
        return device != null && StudyCodeCodec.isSpecialModeSix(device) && !ICLickRemoteHelper.isHubRemote(device);
    }
}
