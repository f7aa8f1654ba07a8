/*
 * Decodes a flow reading payload already held in FlagStatus.rawBytes into instant flow, cumulative
 * flow and status flags. Cumulative flow is scaled by a unit code stored next to it. Instant flow
 * is kept unscaled. Any state that is not a FlagStatus returns null.
 */
package app.modbus.parser;

import app.device.command.CommandList.Command;
import app.heatpump.DeviceState;
import app.heatpump.FlagStatus;
import app.util.ByteUtils;
import app.util.DebugLog;

public class Modbus063WaterMeterParser extends AbstractModbus485ControllerParser {
    private static final String TAG = "Modbus485_063_shuibiao_ControllerParser";
    @Override
    public DeviceState parseFunctionData(Command command, DeviceState resultObject) {
        // rawBytes must hold at least 40 bytes, because the flag word is read at offsets 38–39.
        if (resultObject instanceof FlagStatus) {
            FlagStatus state = (FlagStatus) resultObject;
            // 瞬时流量
            int instantFlow          = ByteUtils.readIntWordSwapped(state.rawBytes, 0);
            // 低字节的低4位代表单位
            int instantFlowUnit      = ByteUtils.readShortBigEndian(state.rawBytes, 4);
            // The instant flow unit word is only logged; instantFlow is stored as the raw integer
            // turned into a float.
            DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: instant_flow_unit=" + Integer.toHexString(instantFlowUnit));

            state.instantFlow =(instantFlow * 1.0f);

            // Cumulative flow occupies bytes 12–15 in the same word-swapped layout, and its unit
            // word sits at 16–17.
            int cumulativeFlow       = ByteUtils.readIntWordSwapped(state.rawBytes, 12);
            // 低字节的低4位代表单位
            int flowUnit = ByteUtils.readShortBigEndian(state.rawBytes, 16);
            DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: flow_unit=" + Integer.toHexString(flowUnit));
            // The whole 16-bit unit word is compared, not only its low bits. 0xC13 to 0xC16 scale
            // by 0.001, 0.01, 0.1 and 1, so raw 12345 with 0xC14 gives 123.45. Any other code
            // leaves state.flow unassigned by this method.
            if (flowUnit == 0xc13) {
                state.flow = cumulativeFlow * 0.001f;
            } else if (flowUnit == 0xc14) {
                state.flow = cumulativeFlow * 0.01f;
            } else if (flowUnit == 0xc15) {
                state.flow = cumulativeFlow * 0.1f;
            } else if (flowUnit == 0xc16) {
                state.flow = cumulativeFlow * 1.0f;
            }

            DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: instant_flow=" + instantFlow + ",flow=" + String.format("%.2f", state.flow));

            // 状态标志_报警标志
            state.flags  = ByteUtils.readShortBigEndian(state.rawBytes, 38);
            DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: errorCode="+Integer.toHexString(state.flags));

            state.stateValid = true;
            DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回全部状态");
            return state;
        }
        return null;
    }
}
