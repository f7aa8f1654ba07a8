/*
 * Decodes temperature-probe payloads into a TempProbeStatus, choosing the layout from the command
 * id. The 01h and 02h status queries keep the first payload byte and the hex text, the 04h query
 * reads one temperature, and the automatic query reads a block of registers. Values held in tenths
 * are divided by 10. Any other state type, a null command or an unknown id gives null.
 */
package app.modbus.parser;

import app.R;
import app.device.command.CommandList.Command;
import app.heatpump.DeviceState;
import app.heatpump.TempProbeStatus;
import app.util.ByteUtils;
import app.util.DebugLog;

public class Modbus485Parser016 extends AbstractModbus485ControllerParser {

    @Override
    public DeviceState parseFunctionData(Command command, DeviceState deviceState) {
        if (deviceState instanceof TempProbeStatus) {
            TempProbeStatus tempProbeStatus = (TempProbeStatus) deviceState;
            if (command == null) {
                return null;
            }
            int commandId = command.commandId;
            if (commandId == R.id.command_query_01h_status) {
                tempProbeStatus.hasState1 = true;
                // The 01h and 02h replies fill separate fields, each with its own has-flag.
                tempProbeStatus.state1Hex = deviceState.hexText;
                tempProbeStatus.state1 = ByteUtils.unsignedByteAt(deviceState.rawBytes, 0);
                DebugLog.debugPrint("Modbus485_016_ControllerParser", "parseQueryFunctionCommand 返回result01H_status " + ByteUtils.toPaddedHex2(tempProbeStatus.state1));
                return tempProbeStatus;
            } else if (commandId == R.id.command_query_02h_status) {
                tempProbeStatus.hasState2 = true;
                tempProbeStatus.state2Hex = deviceState.hexText;
                tempProbeStatus.state2 = ByteUtils.unsignedByteAt(deviceState.rawBytes, 0);
                DebugLog.debugPrint("Modbus485_016_ControllerParser", "parseQueryFunctionCommand 返回result02H_status " + ByteUtils.toPaddedHex2(tempProbeStatus.state2));
                return tempProbeStatus;
            } else if (commandId == R.id.command_query_04h_status) {
                tempProbeStatus.enabled = true;
                // The register holds tenths of a degree, so 235 becomes 23.5.
                tempProbeStatus.indoorTemp = (((float) ByteUtils.readShortBigEndian(deviceState.rawBytes, 0)) * 1.0f) / 10.0f;
                DebugLog.debugPrint("Modbus485_016_ControllerParser", "parseQueryFunctionCommand 返回result04H_status indoorTemp=" + tempProbeStatus.indoorTemp);
                return tempProbeStatus;
            } else if (commandId == R.id.command_query_auto) {
                // Reads big-endian 16-bit registers at byte offsets 0, 2, 4, 6, 10, 14 and 16, so
                // the payload needs at least 18 bytes. Offsets 8 and 12 are skipped, and only
                // offsets 4 and 10 are divided by 10.
                tempProbeStatus.fanSpeed = ByteUtils.readShortBigEndian(deviceState.rawBytes, 0);
                tempProbeStatus.modelType = ByteUtils.readShortBigEndian(deviceState.rawBytes, 2);
                tempProbeStatus.setTemp = (((float) ByteUtils.readShortBigEndian(deviceState.rawBytes, 4)) * 1.0f) / 10.0f;
                tempProbeStatus.fanSetting = ByteUtils.readShortBigEndian(deviceState.rawBytes, 6);
                tempProbeStatus.extraTemp5 = (((float) ByteUtils.readShortBigEndian(deviceState.rawBytes, 10)) * 1.0f) / 10.0f;
                tempProbeStatus.unusedCount = ByteUtils.readShortBigEndian(deviceState.rawBytes, 14);
                tempProbeStatus.runFlag = ByteUtils.readShortBigEndian(deviceState.rawBytes, 16);
                // Only the automatic query marks the state valid; the single-register queries
                // return it without setting stateValid.
                tempProbeStatus.stateValid = true;
                return tempProbeStatus;
            }
        }
        return null;
    }
}
