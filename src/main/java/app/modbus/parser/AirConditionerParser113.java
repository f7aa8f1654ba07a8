/*
 * Decodes model 113 air conditioner replies into a ModbusFlagController in place, choosing the
 * layout from the query command id. The auto_2 reply carries indoor readings and a flag word and
 * sets fullStated. The plain auto reply carries switch, fan and set-temperature values and sets
 * stateValid. Any other combination returns null without changes.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusFlagController;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * 装置模型：113 空调
 */
public class AirConditionerParser113 extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState state) {
        //查询返回功能
        if (state instanceof ModbusFlagController) {
            ModbusFlagController result = (ModbusFlagController) state;
            if (command.commandId == R.id.command_query_auto_2) { //isFullStated2 全部状态
                // Indoor temperature is in tenths, so 215 gives 21.5. indoorDataValid is raised
                // right after it, while indoor humidity on the next line is stored unscaled.
                result.indoorTemp = 0.1f * ByteUtils.readShortBigEndian(result.rawBytes,0);
                result.indoorDataValid = true;
                result.indoorHumidity = ByteUtils.readShortBigEndian(result.rawBytes,2);
                result.auxTemp = 0.1f * ByteUtils.readShortBigEndian(result.rawBytes,4);
                // Outdoor humidity, unlike indoor humidity, is scaled by 0.1. Offset 8 is not
                // read.
                result.outdoorHumidity = 0.1f * ByteUtils.readShortBigEndian(result.rawBytes,6);
                result.flagBits = ByteUtils.readShortBigEndian(result.rawBytes,10);
                result.fullStated = true;
                DebugLog.debugPrint("Modbus485_113_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回isFullStated2全部状态"
                        +" indoorHumidity="+result.indoorHumidity+" ,indoorTemp="+result.indoorTemp
                        +" ,outdoorHumidity="+result.outdoorHumidity
                        +" ,fault="+result.flagBits
                        +", "+"tag="+command.tag);
                return result;
            }
            if (command.commandId == R.id.command_query_auto) { //全部状态
                result.fanSpeed = ByteUtils.readShortBigEndian(result.rawBytes,0);
                result.fanSetting = ByteUtils.readShortBigEndian(result.rawBytes,2);
                result.switchState = ByteUtils.readShortBigEndian(result.rawBytes,4);
                result.outdoorTemp = ByteUtils.readShortBigEndian(result.rawBytes,6)*0.1f;
                // Offsets 8 through 50 are skipped. The set temperature sits at byte 52 in tenths,
                // so 260 gives 26.0.
                result.setTemp = ByteUtils.readShortBigEndian(result.rawBytes,52)*0.1f;
                result.modelType = ByteUtils.readShortBigEndian(result.rawBytes,54);
                result.stateValid = true;
                DebugLog.debugPrint("Modbus485_113_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                        + " workMode="+result.modelType
                        +" ,systemSwitchStatus="+result.fanSpeed
                        +" ,windSpeed="+result.fanSetting
                        +" ,indoorSettedTemp="+result.setTemp
                        +", "+"tag="+command.tag);
                return result;
            }
        }
        // Null means that either the state type or the command id did not match.
        return null;
    }
}
