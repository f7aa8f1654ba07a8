/*
 * Decodes a flow meter reply into an ErrorStatus. The reply carries instant flow, total flow and
 * error bits, all read from rawBytes and written back into the same object. The instant flow and
 * the fractional part of the total are word-swapped 32-bit values reinterpreted as IEEE-754 float
 * bits. Any status that is not an ErrorStatus yields null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ErrorStatus;
import app.util.ByteUtils;
import app.util.DebugLog;

public class InstantFlowQueryParser extends AbstractModbus485ControllerParser {
    public InstantFlowQueryParser() {
    }

    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState status) {
        if (status instanceof ErrorStatus) {
            ErrorStatus errorStatus = (ErrorStatus) status;
            // The four bytes at offset 0 are read with their two 16-bit words swapped, then turned
            // into a float by bit reinterpretation, not by numeric conversion.
            errorStatus.instantFlow = Float.intBitsToFloat(ByteUtils.readIntWordSwapped(errorStatus.rawBytes, 0));
            DebugLog.debugPrint("Modbus485_034_ControllerParser", "parseQueryFunctionCommand: instant_flow=" + String.format("%.2f", errorStatus.instantFlow));
            // Total flow: integer part plus a float fraction
            float flow1 = ByteUtils.readIntWordSwapped(errorStatus.rawBytes, 16) + Float.intBitsToFloat(ByteUtils.readIntWordSwapped(errorStatus.rawBytes, 20));
            // For example, an integer part of 1500 plus a fraction float of 0.25 gives 1500.25.
            // The integer is widened to float for the sum, so totals above 2^24 lose their lowest
            // digits.
            errorStatus.flow = flow1;
            DebugLog.debugPrint("Modbus485_034_ControllerParser", "parseQueryFunctionCommand: flow=" + String.format("%.2f", flow1));
            // The word at offset 142 is stored whole in errorBits and is not split into separate
            // flags here.
            errorStatus.errorBits = ByteUtils.readShortBigEndian(errorStatus.rawBytes, 142);
            errorStatus.stateValid = true;

            DebugLog.debugPrint("Modbus485_034_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态");
            return errorStatus;
        }

        return null;
    }
}
