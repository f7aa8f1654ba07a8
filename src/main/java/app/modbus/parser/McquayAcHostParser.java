/*
 * Decodes Mcquay host replies into a HeatPumpState2 in place, using both a function code and the
 * command id to pick the layout. isQueryFunction adds code 4 to the accepted query codes. Code 3
 * with the auto query fills the main status block and sets stateValid. Code 4 fills either the
 * 32001 block or the 35000 block, and each sets its own Full flag and a hex copy of the raw bytes.
 * Unmatched combinations fall through to null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpState2;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * 装置模型：Mcquay 空调主机
 * 除默认的查询功能码外，还支持 4 读输入寄存器
 */
public class McquayAcHostParser extends AbstractModbus485ControllerParser {
    /**
     * Adds function code 4 to whatever codes the base class already accepts.
     */
    @Override
    public boolean isQueryFunction(int functionCode) {
        return super.isQueryFunction(functionCode) || functionCode == 4;
    }

    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState state) {
        //查询返回功能
        if (state instanceof HeatPumpState2) {
            HeatPumpState2 result = (HeatPumpState2) state;
            // The function code is taken from command.retryLimit. Only 3 and 4 select a branch;
            // any other value skips the switch and returns null.
            int functionCode = command.retryLimit;
            switch (functionCode) {
                case 3:
                {
                    int commandID = command.commandId;
                    if(commandID == R.id.command_query_auto) { //40001
                        result.fanSpeed = ByteUtils.readShortBigEndian(result.rawBytes,0);
                        result.modelType = ByteUtils.readShortBigEndian(result.rawBytes,2);
                        // A mode of 0 is replaced by 1, so this field is never 0 after this line.
                        if (result.modelType == 0) result.modelType = 1;
                        // Temperatures here are in tenths (215 gives 21.5), while the three
                        // setpoints at 14, 16 and 18 are stored as read. Offset 8 is skipped.
                        result.indoorTemp = ByteUtils.readShortBigEndian(result.rawBytes,4) * 1.0f / 10;
                        result.entryWaterTemp = ByteUtils.readShortBigEndian(result.rawBytes,6) * 1.0f / 10;
                        result.statusCode3 = ByteUtils.readShortBigEndian(result.rawBytes,10);
                        result.modeCode = ByteUtils.readShortBigEndian(result.rawBytes,12);
                        result.heatingSetpoint = ByteUtils.readShortBigEndian(result.rawBytes,14);
                        result.coolingSetpoint = ByteUtils.readShortBigEndian(result.rawBytes,16);
                        result.dhwSetpoint = ByteUtils.readShortBigEndian(result.rawBytes,18);
                        result.fanSpeed2 = ByteUtils.readShortBigEndian(result.rawBytes,20);
                        result.pumpSpeed = ByteUtils.readShortBigEndian(result.rawBytes,22);
                        result.valveState = ByteUtils.readShortBigEndian(result.rawBytes,24);
                        result.compressorFrequency = ByteUtils.readShortBigEndian(result.rawBytes,26);
                        result.fanSetting2 = ByteUtils.readShortBigEndian(result.rawBytes,28);
                        result.outletPumpMode = ByteUtils.readShortBigEndian(result.rawBytes,30);
                        result.heatingMode2 = ByteUtils.readShortBigEndian(result.rawBytes,32);
                        result.coolingMode = ByteUtils.readShortBigEndian(result.rawBytes,34);
                        result.dhwMode = ByteUtils.readShortBigEndian(result.rawBytes,36);
                        result.timerHour = ByteUtils.readShortBigEndian(result.rawBytes,38);
                        result.timerMinute = ByteUtils.readShortBigEndian(result.rawBytes,40);
                        // The cooling temperatures go back to tenths scaling. The remaining words,
                        // through byte 54, are mode, level and timer values stored as read.
                        result.coolingTemp = ByteUtils.readShortBigEndian(result.rawBytes,42) * 1.0f / 10;
                        result.coolingTempOther = ByteUtils.readShortBigEndian(result.rawBytes,44) * 1.0f / 10;
                        result.quietModeLevel = ByteUtils.readShortBigEndian(result.rawBytes,46);
                        result.energyModeLevel = ByteUtils.readShortBigEndian(result.rawBytes,48);
                        result.floorHeatingMode = ByteUtils.readShortBigEndian(result.rawBytes,50);
                        result.heatingMode = ByteUtils.readShortBigEndian(result.rawBytes,52);
                        result.remoteStartEnabled = ByteUtils.readShortBigEndian(result.rawBytes,54);
                        result.stateValid = true;
                        DebugLog.debugPrint("Modbus485_005_Mcquay_ACHost_ControllerParser", "parseQueryFunctionCommand: 查询返回40001全部状态");
                        return result;
                    }
                    // A code-3 reply for any other command breaks out of the switch and ends in
                    // null.
                    break;
                }
                case 4:
                {
                    //读输入寄存器
                    int commandID = command.commandId;
                    if (commandID == R.id.command_query_32001_input_register_for_protocol_005) { //32001
                        // The first three words are kept as raw bit fields. The three temperatures
                        // after them are in tenths, so 75 gives 7.5.
                        result.register32001Bits = ByteUtils.readShortBigEndian(result.rawBytes,0);
                        result.register32002Bits  = ByteUtils.readShortBigEndian(result.rawBytes,2);
                        result.register32003Bits = ByteUtils.readShortBigEndian(result.rawBytes,4);
                        result.ambientTemperature = ByteUtils.readShortBigEndian(result.rawBytes,6) * 1.0f / 10;
                        result.inletTemperature   = ByteUtils.readShortBigEndian(result.rawBytes,8) * 1.0f / 10;
                        result.outletTemperature  = ByteUtils.readShortBigEndian(result.rawBytes,10) * 1.0f / 10;
                        // The Full flag and the hex dump of the whole buffer give this input block
                        // its own completeness marker, separate from stateValid and from the 35000
                        // block.
                        result.register32001Full = true;
                        result.register32001Hex = ByteUtils.bytesToHex(result.rawBytes, "");
                        DebugLog.debugPrint("Modbus485_005_Mcquay_ACHost_ControllerParser", "parseQueryFunctionCommand: 查询返回32001全部状态");
                        return result;
                    }
                    if (commandID == R.id.command_query_35000_input_register_for_protocol_005) { //35000
                        // This block starts reading at byte 8, so its first four words are not
                        // read.
                        result.register35004Bits  = ByteUtils.readShortBigEndian(result.rawBytes,8);
                        // Logs the word in padded hex along with its bit 6, labelled as the water
                        // temperature control bit.
                        DebugLog.debugPrint("Modbus485_005_Mcquay_ACHost_ControllerParser", "input_register_35004_struction = " +
                                ByteUtils.toPaddedHex8(result.register35004Bits) +", water temp control bit " + (int) ByteUtils.extractBit(result.register35004Bits, 6));
                        // Offsets 10, 12 and 14 are skipped, so the next read is at 16.
                        result.register35008Bits = ByteUtils.readShortBigEndian(result.rawBytes,16);
                        result.register35009Bits  = ByteUtils.readShortBigEndian(result.rawBytes,18);
                        result.register35010Bits   = ByteUtils.readShortBigEndian(result.rawBytes,20);
                        result.register35011Bits   = ByteUtils.readShortBigEndian(result.rawBytes,22);
                        result.register35012Bits  = ByteUtils.readShortBigEndian(result.rawBytes,24);
                        result.register35013Bits   = ByteUtils.readShortBigEndian(result.rawBytes,26);
                        // Set only after all seven words of this block have been read, just as for
                        // the 32001 block.
                        result.register35000Full = true;
                        result.register35000Hex = ByteUtils.bytesToHex(result.rawBytes, "");
                        DebugLog.debugPrint("Modbus485_005_Mcquay_ACHost_ControllerParser", "parseQueryFunctionCommand: 查询返回35000全部状态");
                        return result;
                    }
                    break;
                }
            }
        }
        // Reached for a wrong state type, a function code other than 3 or 4, or a command id that
        // matches none of the three queries.
        return null;
    }

}
