/*
 * Turns the first two big-endian 16-bit registers of a BaudRate state into decimal values by
 * dividing each by 10, and returns null for any other state type.
 */
package app.modbus.parser;

import app.device.command.CommandList.Command;
import app.heatpump.BaudRate;
import app.heatpump.DeviceState;
import app.util.ByteUtils;

//放大10倍的整数值，解析时除以10
public class Modbus485TenthsParser extends AbstractModbus485ControllerParser {

    @Override
    public DeviceState parseFunctionData(Command command, DeviceState deviceState) {
        if (deviceState instanceof BaudRate) {
            BaudRate baudRate = (BaudRate) deviceState;
            // Example: a raw 1234 gives 123.4, and the register at offset 2 is scaled the same
            // way.
            baudRate.tenthsValue1 = ((float) ByteUtils.readShortBigEndian(baudRate.rawBytes, 0)) * 1.0f / 10.0f;
            baudRate.tenthsValue2 = ((float) ByteUtils.readShortBigEndian(baudRate.rawBytes, 2)) * 1.0f / 10.0f;
            baudRate.stateValid = true;
            return baudRate;
        }
        return null;
    }
}
