/*
 * Parses Modbus 485 controller replies into a HeatPumpStatus. The parser reads from the status's
 * own rawBytes buffer and writes the decoded values back into the same object. It returns that
 * object, or null when nothing is decoded. Which block of fields is decoded depends on
 * command.retryLimit. A value of 3 yields mode, fan speed and temperatures, and 4 yields water
 * temperatures, the error code and the compressor bits.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpStatus;
import app.util.ByteUtils;
import app.util.DebugLog;

public class ControllerStatusQueryParser extends AbstractModbus485ControllerParser {
    public ControllerStatusQueryParser() {
    }

    @Override
    public boolean isQueryFunction(int functionCode) {
        // In Modbus, codes 3 and 4 are the read holding registers and read input registers
        // requests, and 6 and 16 below are the write single and write multiple registers requests.
        return functionCode == 3 || functionCode == 4;
    }

    @Override
    public boolean isSetFunction(int functionCode) {
        return functionCode == 6 || functionCode == 16;
    }

    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState status) {
        // Null comes back when the status is not a HeatPumpStatus or when retryLimit is neither 3
        // nor 4; in those cases the status is left untouched.
        if (status instanceof HeatPumpStatus) {
            HeatPumpStatus heatPumpStatus = (HeatPumpStatus) status;
            if (command.retryLimit == 3) {
                int modeValue = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 0);
                // Fan speed and model type are two-bit fields cut from the same word at offset 0,
                // at bit positions 6 and 0, and the whole word is also kept in modeValue.
                heatPumpStatus.fanSpeed = ByteUtils.extractTwoBits(modeValue, 6);
                heatPumpStatus.modelType = ByteUtils.extractTwoBits(modeValue, 0);
                heatPumpStatus.modeValue = modeValue;
                heatPumpStatus.coolingTemp = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 2);
                heatPumpStatus.coolingTempOther = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 4);
                // Only this branch sets stateValid; the retryLimit 4 branch sets hasFullState
                // instead.
                heatPumpStatus.stateValid = true;

                DebugLog.debugPrint("Modbus485_032_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态");
                return heatPumpStatus;
            } else if (command.retryLimit == 4) {
                // Water temperatures are in tenths, so a raw value of 455 becomes 45.5.
                heatPumpStatus.entryWaterTemp = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 0) * 0.1f;
                heatPumpStatus.leaveWaterTemp = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 2) * 0.1f;
                heatPumpStatus.errorCode = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 4);
                // Bits 0 to 3 of this word are the four compressors, bit 4 is heatingMode and bit
                // 5 is heartState.
                int statusBits = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 6);
                heatPumpStatus.compressor1 = ByteUtils.extractBit(statusBits, 0);
                heatPumpStatus.compressor2 = ByteUtils.extractBit(statusBits, 1);
                heatPumpStatus.compressor3 = ByteUtils.extractBit(statusBits, 2);
                heatPumpStatus.compressor4 = ByteUtils.extractBit(statusBits, 3);
                heatPumpStatus.heatingMode = ByteUtils.extractBit(statusBits, 4);
                heatPumpStatus.heartState = ByteUtils.extractBit(statusBits, 5);
                heatPumpStatus.hasFullState = true;
                // The whole raw buffer is kept as hex with no separator, next to the decoded
                // fields.
                heatPumpStatus.fullStateHex = ByteUtils.bytesToHex(heatPumpStatus.rawBytes, "");

                DebugLog.debugPrint("Modbus485_032_ControllerParser", "parseQueryFunctionCommand: 查询04返回全部状态");
                return heatPumpStatus;
            }
        }

        return null;
    }
}
