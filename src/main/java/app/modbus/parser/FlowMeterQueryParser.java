/*
 * Reads a flow total from the first four bytes of a BatteryStatus reply, divides it by 100, stores
 * it and marks the status valid; any other status type yields null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.BatteryStatus;
import app.heatpump.DeviceState;
import app.util.ByteUtils;
import app.util.DebugLog;

public class FlowMeterQueryParser extends AbstractModbus485ControllerParser {
    public FlowMeterQueryParser() {
    }

    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState status) {
        if (status instanceof BatteryStatus) {
            BatteryStatus batteryStatus = (BatteryStatus) status;
            // The int is cast to float before the division, so a raw 123456 keeps its fraction as
            // 1234.56.
            batteryStatus.flow = (float) ByteUtils.readInt(batteryStatus.rawBytes, 0) * 1.0f / 100.0f;
            DebugLog.debugPrint("Modbus485_033_shuibiao_ControllerParser", "parseQueryFunctionCommand: flow=" + String.format("%.2f", batteryStatus.flow));
            batteryStatus.stateValid = true;

            DebugLog.debugPrint("Modbus485_033_shuibiao_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态");
            return batteryStatus;
        }

        return null;
    }
}
