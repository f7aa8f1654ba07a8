/*
 * Request event sent on the default EventBus for either a device or a command, with a rightNow
 * flag. postCommand sets only command, and postDeviceNow and postDevice set only device. None of
 * these factories fills the devices or commands lists, so those lists stay null unless code
 * elsewhere assigns them. toString describes the event using the first non-null of device, devices
 * and command, checked in that order.
 */
package event;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;

import java.util.List;

public class DeviceRequestEvent {
    public static void postCommand(CommandList.Command command, boolean rightNow) {
        DeviceRequestEvent deviceRequestEvent = new DeviceRequestEvent();
        deviceRequestEvent.command = command;
        deviceRequestEvent.rightNow = rightNow;
        org.greenrobot.eventbus.EventBus.getDefault().post(deviceRequestEvent);
    }

    public static void postDeviceNow(DeviceControllerObject deviceInfo, boolean rightNow) {
        DeviceRequestEvent deviceRequestEvent = new DeviceRequestEvent();
        deviceRequestEvent.device = deviceInfo;
        deviceRequestEvent.rightNow = rightNow;
        org.greenrobot.eventbus.EventBus.getDefault().post(deviceRequestEvent);
    }

    public DeviceControllerObject device;
    public List<DeviceControllerObject> devices;
    public CommandList.Command command;
    public List<CommandList.Command> commands;
    public boolean rightNow = false;

    public static void postDevice(DeviceControllerObject deviceInfo, boolean rightNow) {
        // Same as postDeviceNow, so both names produce the same event shape.
        postDeviceNow(deviceInfo, rightNow);
    }

    @Override
    public String toString() {
        // With device set and rightNow true the output is
        // "ReCheckDeviceRequestEvent[device=<display name>,rightNow=true]"; the commands list
        // never appears in the text.
        StringBuilder sb = new StringBuilder();
        DeviceControllerObject deviceInfo = this.device;
        if (deviceInfo != null) {
            sb.append("ReCheckDeviceRequestEvent[");
            sb.append("device=");
            sb.append(deviceInfo.getDisplayName());
            sb.append(",rightNow=");
            sb.append(this.rightNow);
            sb.append("]");
        } else {
            List<DeviceControllerObject> list = this.devices;
            if (list != null) {
                sb.append("ReCheckDeviceRequestEvent[");
                sb.append("deviceListSize=");
                sb.append(list.size());
                sb.append(",rightNow=");
                sb.append(this.rightNow);
                sb.append("]");
            } else {
                CommandList.Command command = this.command;
                if (command != null) {
                    sb.append("ReCheckDeviceRequestEvent[");
                    sb.append("command=");
                    sb.append(command.tag);
                    sb.append(",rightNow=");
                    sb.append(this.rightNow);
                    sb.append("]");
                }
            }
        }
        // When device, devices and command are all null, the result is an empty string.
        return sb.toString();
    }
}
