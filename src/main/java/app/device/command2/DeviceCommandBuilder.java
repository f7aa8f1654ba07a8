/*
 * Builds commands that carry a DeviceInfo instead of raw bytes; setDevice must be called before
 * buildCommand, or it returns null.
 */
package app.device.command2;

import app.device.command.CommandList;
import cloud.velraria.DeviceInfo;

public class DeviceCommandBuilder extends app.device.command2.BaseFrameBuilder {
    private DeviceInfo device;

    public DeviceCommandBuilder() {
    }

    public DeviceInfo getDevice() {
        return this.device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    @Override
    public CommandList.Command buildCommand(int commandId, int packetType) {

        if (this.getDevice() == null) {
            return null;
        } else {
            // rawBytes is left unset; the device object travels in extraPayload, and packetType is
            // stored as retryLimit.
            CommandList.Command command = new CommandList.Command();
            command.commandId = commandId;
            command.retryLimit = packetType;
            command.isSetCommand = false;
            command.extraPayload = this.getDevice();
            return command;
        }
    }
}
