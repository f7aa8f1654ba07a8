/*
 * Decodes Modbus register replies for an air-conditioning host into an HvacUnitStatus whose
 * rawBytes already hold the data. The retryLimit and commandId of the command together pick one of
 * three layouts. These are a block of setpoints and temperatures in tenths, a part C block of
 * status words and loads, or a single byte of function-code-01 status bits. Each layout writes its
 * own fields and its own completion flag into the passed state and returns it. An unmatched
 * command or a state of another type yields null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HvacUnitStatus;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/// Modbus 485 AC host (019) controller parser
public class CloudApi extends AbstractModbus485ControllerParser {
    /// Parses the register data of a query response
    /// @param commandObject the query command
    /// @param imStateAnalytical state holding the raw register bytes
    /// @return the filled state, or null if the command is not handled
    @Override
    public DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState imStateAnalytical) {
        // Returns the same null as an unmatched command, so the caller cannot tell the two cases
        // apart.
        if (!(imStateAnalytical instanceof HvacUnitStatus)){
            return null;
        }
        HvacUnitStatus hvacUnitStatus = (HvacUnitStatus)imStateAnalytical;
        // Both values must match. The same commandId with another retryLimit falls through to the
        // final null.
        if(commandObject.retryLimit == 3 && commandObject.commandId == R.id.command_query_auto) {
            // 0xfc88 marks a missing value, others are tenths
            hvacUnitStatus.coolSetpoint = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 0) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 0) * 1.0f / 10;
            // Each word is compared before scaling: 0xfc88 yields -1, otherwise a raw 250 yields
            // 25.0.
            hvacUnitStatus.heatSetpoint = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 2) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 2) * 1.0f / 10;
            hvacUnitStatus.recoverySetpoint = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 4) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 4) * 1.0f / 10;
            // Bytes 6-9 are skipped. The block resumes at offset 10 and continues every two bytes
            // up to offset 36.
            hvacUnitStatus.evaporatorInTemp = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 10) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 10) * 1.0f / 10;
            hvacUnitStatus.evaporatorOutTemp = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 12) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 12) * 1.0f / 10;
            hvacUnitStatus.condenserInTemp = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 14) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 14) * 1.0f / 10;
            hvacUnitStatus.condenserOutTemp = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 16) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 16) * 1.0f / 10;
            hvacUnitStatus.recoveryInTemp = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 18) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 18) * 1.0f / 10;
            hvacUnitStatus.recoveryOutTemp = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 20) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 20) * 1.0f / 10;
            // The eight reserved values at offsets 22 to 36 follow the same missing-marker and
            // tenths rule.
            hvacUnitStatus.reservedFloat5 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 22) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 22) * 1.0f / 10;
            hvacUnitStatus.reservedFloat6 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 24) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 24) * 1.0f / 10;
            hvacUnitStatus.reservedFloat7 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 26) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 26) * 1.0f / 10;
            hvacUnitStatus.reservedFloat8 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 28) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 28) * 1.0f / 10;
            hvacUnitStatus.reservedFloat9 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 30) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 30) * 1.0f / 10;
            hvacUnitStatus.reservedFloat10 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 32) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 32) * 1.0f / 10;
            hvacUnitStatus.reservedFloat11 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 34) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 34) * 1.0f / 10;
            hvacUnitStatus.reservedFloat12 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 36) == 0xfc88 ? -1 * 1.0f : ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 36) * 1.0f / 10;
            // Only this branch sets stateValid; the part C and 01H branches set their own
            // completion flags instead.
            hvacUnitStatus.stateValid = true;
            DebugLog.debugPrint("Modbus485_019_ACHost_ControllerParser","parseQueryFunctionCommand: 查询返回全部状态");
        } else if (commandObject.retryLimit == 3 && commandObject.commandId == R.id.command_query_part_c_for_protocol_019) {
            // part C state
            hvacUnitStatus.unitConfigStatus1 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 0);
            // Bytes 4-7 are not decoded; the model type comes next at offset 8.
            hvacUnitStatus.unitConfigStatus2 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 2);

            // The model type and the four compressor words are consecutive at offsets 8 to 16.
            hvacUnitStatus.modelType = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 8);
            hvacUnitStatus.compressorStatus1 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 10);
            hvacUnitStatus.compressorStatus2 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 12);
            hvacUnitStatus.compressorStatus3 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 14);
            hvacUnitStatus.compressorStatus4 = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 16);
            // The alarm code is at offset 44, followed by the three load words six bytes apart at
            // 50, 56 and 62. The bytes between them are not read.
            hvacUnitStatus.alarmCode = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 44);
            hvacUnitStatus.chillerLoad = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 50);

            hvacUnitStatus.heatpumpLoad  = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 56);

            hvacUnitStatus.recoveryLoad   = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 62);
            // The hex copy covers all of rawBytes with no separator, so it also holds the words
            // that were not decoded.
            hvacUnitStatus.partCFull = true;
            hvacUnitStatus.partCStateHex = ByteUtils.bytesToHex(hvacUnitStatus.rawBytes,"");
            DebugLog.debugPrint("Modbus485_019_ACHost_ControllerParser","parseQueryFunctionCommand: 查询返回PartC全部状态");
        }  else if (commandObject.retryLimit == 1 && commandObject.commandId == R.id.command_query_01h_status) {
            // function code 01: status bits in the first byte
            hvacUnitStatus.inputRegisterStructure = ByteUtils.unsignedByteAt(hvacUnitStatus.rawBytes,0);
            // Takes bit 0 of the unsigned first byte. The log line below prints the same value
            // under another label.
            hvacUnitStatus.fanSpeed = ByteUtils.extractBit(hvacUnitStatus.inputRegisterStructure, 0);
            DebugLog.debugPrint("Modbus485_019_ACHost_ControllerParser","parseQueryFunctionCommand: 查询返回01H全部状态 systemSwitchStatus="+hvacUnitStatus.fanSpeed);
            // The response is marked complete even though only its first byte was read.
            hvacUnitStatus.inputRegisterFull = true;
            hvacUnitStatus.inputRegisterStateHex = ByteUtils.bytesToHex(hvacUnitStatus.rawBytes,"");
        } else {
            // Unmatched commands return here without changing the state.
            return null;
        }
        return hvacUnitStatus;
    }
}
