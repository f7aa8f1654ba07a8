package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.IndoorTempState;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * Parses two indoor air-conditioner replies whose layouts differ; mode and wind speed sit at
 * different offsets in each.
 */
public class AcStatusParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof IndoorTempState))
            return null;
        IndoorTempState imodbus484Controller = (IndoorTempState) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto: { //查询空调状态
                imodbus484Controller.fanSpeed = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 0);
                imodbus484Controller.modelType = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 2);
                imodbus484Controller.fanSetting = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 4);
                // Tenths of a degree, read unsigned, so raw 255 becomes 25.5.
                imodbus484Controller.setTemp = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 6) * 0.1f;
                imodbus484Controller.faStatus = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 8);

                imodbus484Controller.stateValid = true;
                DebugLog.debugPrint("Modbus485_091_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                        + " workMode=" + imodbus484Controller.modelType
                        + " ,systemSwitchStatus=" + imodbus484Controller.fanSpeed
                        + " ,windSpeed=" + imodbus484Controller.fanSetting
                        + ", tag=" + command.tag);
                return imodbus484Controller;
            }
            case R.id.command_query_04h_status: { //查询空调04状态
                // The flags are set before the parse, so they are already true even if a read
                // below throws part way.
                imodbus484Controller.enabled = true;
                // Unsigned tenths, so a negative indoor temperature is not represented.
                imodbus484Controller.indoorTemp = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 0) * 0.1f;
                imodbus484Controller.backWindTemp = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 2) * 0.1f;
                imodbus484Controller.modelType = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 4);
                imodbus484Controller.fanSetting = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 6);
                imodbus484Controller.indoorTempSensorFlag = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 8);
                imodbus484Controller.fullStated = true;

                DebugLog.debugPrint("Modbus485_091_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回04H全部状态"
                        + " workMode=" + imodbus484Controller.modelType
                        + " ,windSpeed=" + imodbus484Controller.fanSetting
                        + " ,indoorTemp=" + imodbus484Controller.indoorTemp
                        + ", tag=" + command.tag);
                return imodbus484Controller;
            }
            default:
                break;
        }
        return null;
    }
}
