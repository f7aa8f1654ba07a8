/*
 * Decodes the reply to the automatic query into a FaultCode by reading big-endian 16-bit registers
 * from the payload at byte offsets 0, 2, 4, 8 and 10. Bytes 6 and 7 are not read. Any other state
 * type or command id gives null. When the first register is zero, the mode comes from the state
 * the ControllerManager holds for the same sid, so a switched-off unit keeps showing its last
 * mode.
 */
package app.modbus.parser;

import app.R;
import app.command.ControllerManager;
import app.device.command.CommandList.Command;
import app.heatpump.DeviceState;
import app.heatpump.FaultCode;
import app.util.ByteUtils;
import app.util.DebugLog;

//美的CCM18空调解析类
public class Modbus485MeidiCcm18AcParser extends AbstractModbus485ControllerParser {

    @Override
    public DeviceState parseFunctionData(Command command, DeviceState deviceState) {
        if (!(deviceState instanceof FaultCode)) {
            return null;
        }
        FaultCode faultCode = (FaultCode) deviceState;
        int i = command.commandId;
        if (i == R.id.command_query_auto) {
            int readShortBigEndian = ByteUtils.readShortBigEndian(faultCode.rawBytes, 0);
            // Zero in the first register marks the unit as off (fanSpeed 0). A nonzero value means
            // on and is itself the mode: for example, 3 gives fanSpeed 1 and modelType 3.
            if (readShortBigEndian == 0) {
                faultCode.fanSpeed = 0;
                DeviceState controllerByKey = ControllerManager.getInstance().getControllerByKey(String.valueOf(command.sid));
                // Mode 4 is the fallback whenever the state stored under this sid is not fresh or
                // is not a FaultCode.
                if (!controllerByKey.isFresh() || !(controllerByKey instanceof FaultCode)) {
                    faultCode.modelType = 4;
                } else {
                    faultCode.modelType = ((FaultCode) controllerByKey).modelType;
                    DebugLog.debugPrint("Modbus485_MEIDI_CCM18_105_AC_ControllerParser", "parseQueryFunctionCommand: 关机了使用上一次的模式 workMode=" + faultCode.modelType);
                }
            } else {
                faultCode.fanSpeed = 1;
                faultCode.modelType = readShortBigEndian;
            }
            // Offsets 2 and 4 go to fanSetting and setTemp as raw integers, with no division by
            // 10.
            faultCode.fanSetting = ByteUtils.readShortBigEndian(faultCode.rawBytes, 2);
            faultCode.setTemp = ByteUtils.readShortBigEndian(faultCode.rawBytes, 4);
            faultCode.enabled = true;
            float readShortBigEndian2 = (float) ByteUtils.readShortBigEndian(faultCode.rawBytes, 8);
            faultCode.indoorTemp = readShortBigEndian2;
            // A reading above 240 has 256 subtracted from it, for example 250 becomes -6.
            if (readShortBigEndian2 > 240.0f) {
                faultCode.indoorTemp = readShortBigEndian2 - 256.0f;
            }
            faultCode.code = ByteUtils.readShortBigEndian(faultCode.rawBytes, 10);
            // The state is marked enabled and valid whatever values the registers held.
            faultCode.stateValid = true;
            DebugLog.debugPrint("Modbus485_MEIDI_CCM18_105_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态 workMode=" + faultCode.modelType + " ,systemSwitchStatus=" + faultCode.fanSpeed + " ,windSpeed=" + faultCode.fanSetting + " ,systemWorkMode=" + faultCode.defaultMode + " ,indoorSettedTemp=" + faultCode.setTemp + " ,indoorTemp=" + faultCode.indoorTemp);
            return faultCode;
        }
        return null;
    }
}
