/*
 * Decodes a coil or discrete-input read into two switch states. The first data byte is used as a
 * bit field, and commandObject.deviceType is the index of the first bit. For example, a deviceType
 * of 2 reads bits 2 and 3.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusSwitchController2;
import app.util.ByteUtils;

public class Modbus485BitStatusParser extends AbstractModbus485ControllerParser{
    @Override
    public DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState deviceState) {
        if (deviceState instanceof ModbusSwitchController2) {
            ModbusSwitchController2 controller = (ModbusSwitchController2) deviceState;

            int status = ByteUtils.unsignedByteAt(deviceState.rawBytes, 0) & 0xFF;
            controller.switch1State = ByteUtils.extractBit(status, commandObject.deviceType);
            controller.switch2State = ByteUtils.extractBit(status, commandObject.deviceType + 1);
            // Runs after both switch bits are set, so the controller's derived state reflects the
            // new pair.
            controller.updateActiveState();

            controller.stateValid = true;
            return controller;
        }
        // Returns null for any other device type, so the base parser returns no state for those reads.
        return null;
    }
}
