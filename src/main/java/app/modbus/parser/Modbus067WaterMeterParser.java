/*
 * Reads one 32-bit cumulative flow value from the start of BasicDevice.rawBytes and scales it by
 * 0.01, so raw 123456 becomes 1234.56. States that are not a BasicDevice return null.
 */
package app.modbus.parser;

import app.device.command.CommandList.Command;
import app.heatpump.BasicDevice;
import app.heatpump.DeviceState;
import app.util.ByteUtils;
import app.util.DebugLog;

public class Modbus067WaterMeterParser extends AbstractModbus485ControllerParser {
    private static final String TAG = "Modbus485_067_shuibiao_ControllerParser";
    @Override
    public DeviceState parseFunctionData(Command command, DeviceState resultObject) {
        if (resultObject instanceof BasicDevice) {
            BasicDevice state = (BasicDevice) resultObject;
            // 累计流量，精度0.01
            int cumulativeFlow = ByteUtils.readInt(state.rawBytes,0);
            state.flow = cumulativeFlow * 0.01f;
            // instantFlow is stored as -1, because this payload yields only the cumulative value.
            state.instantFlow = -1;

            DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: instant_flow=" + state.instantFlow + ",flow=" + String.format("%.2f", state.flow));

            state.stateValid = true;
            DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回全部状态");
            return state;
        }
        return null;
    }
}
