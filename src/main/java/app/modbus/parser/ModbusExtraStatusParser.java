/*
 * Decodes three registers from the response data in a BaudRate state's rawBytes and marks the
 * state valid; any other state type yields null. The last read starts at offset 22, so rawBytes
 * needs at least 24 bytes.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.BaudRate;
import app.heatpump.DeviceState;
import app.util.ByteUtils;

/**
 * 对查询Modbus状态字符串进行解析
 */
public class ModbusExtraStatusParser extends AbstractModbus485ControllerParser {

    public ModbusExtraStatusParser() {
    }

    @Override
    public DeviceState parseFunctionData(CommandList.Command associateCommand, DeviceState state) {
        if (state instanceof BaudRate) {
            BaudRate baudRate = (BaudRate) state;

            baudRate.baudRateIndex = ByteUtils.readShortBigEndian(baudRate.rawBytes, 6);
            // 寄存器值 / 10
            baudRate.index = ByteUtils.readShortBigEndian(baudRate.rawBytes, 20) * 1.0f / 10;
            baudRate.subIndex = ByteUtils.readShortBigEndian(baudRate.rawBytes, 22) * 1.0f / 10;
            baudRate.stateValid = true;
            return baudRate;
        }
        return null;
    }
}
