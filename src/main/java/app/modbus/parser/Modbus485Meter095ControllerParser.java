/*
 * Decodes power-meter reads whose registers hold 32-bit floats. readInt takes four bytes and
 * Float.intBitsToFloat reinterprets the bits.
 */
package app.modbus.parser;

import app.R;
import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.StandardDevice;
import app.util.ByteUtils;
import app.util.DebugLog;

public class Modbus485Meter095ControllerParser extends AbstractModbus485ControllerParser{
    @Override
    public DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState deviceState) {
        if (deviceState instanceof  StandardDevice) {
            StandardDevice meter = (StandardDevice) deviceState;
            int commandID = commandObject.commandId;
            // This command yields one float at offset 0 and sets stateValid, so the base parser
            // stores the frame as fullStateHexString.
            if (commandID == R.string.command_query_auto) {
                // 查询返回累计电量
                meter.energy = Float.intBitsToFloat(ByteUtils.readInt(meter.rawBytes, 0));
                meter.stateValid = true;
                DebugLog.debugPrint("Modbus485_095_dianbiao_ControllerParser", "parseFullStatusResponse: 查询返回command_query_auto状态 energy=" + meter.energy);
                return deviceState;
            } else if (commandID == R.string.command_query_auto_2) {
                meter.voltage = Float.intBitsToFloat(ByteUtils.readInt(meter.rawBytes, 0) );
                meter.current = Float.intBitsToFloat(ByteUtils.readInt(meter.rawBytes, 4) );
                meter.activePower = Float.intBitsToFloat(ByteUtils.readInt(meter.rawBytes, 8));

                meter.voltageAux = Float.intBitsToFloat(ByteUtils.readInt(meter.rawBytes, 20));
                meter.currentAux = Float.intBitsToFloat(ByteUtils.readInt(meter.rawBytes, 28));
                meter.fullStated = true;
                DebugLog.debugPrint("Modbus485_095_dianbiao_ControllerParser", "parseFullStatusResponse: 查询返回command_query_auto_2状态 dianya=" + meter.voltage + " ,dianliu=" + meter.current);
                return deviceState;
            }
        }
        return null;
    }
}
