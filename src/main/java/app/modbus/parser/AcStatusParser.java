/*
 * Decodes two different query replies into the same IndoorTempState, chosen by command id. The
 * auto query fills run settings and marks stateValid, while the 04H query fills temperatures and
 * marks enabled and fullStated. Both read from offset 0 of rawBytes, and both write modelType and
 * fanSetting, so the later reply wins. Other ids or state types return null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.IndoorTempState;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class AcStatusParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof IndoorTempState))
            return null;
        IndoorTempState acState = (IndoorTempState) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto: { //查询空调状态
                // Values are read every two bytes at offsets 0 to 8, so this reply needs at least
                // 10 bytes.
                acState.fanSpeed = ByteUtils.readShortBigEndian(acState.rawBytes, 0);
                acState.modelType = ByteUtils.readShortBigEndian(acState.rawBytes, 2);
                acState.fanSetting = ByteUtils.readShortBigEndian(acState.rawBytes, 4);
                // Tenths of a degree: a raw 255 gives 25.5.
                acState.setTemp = ByteUtils.readShortBigEndian(acState.rawBytes, 6) * 0.1f;
                acState.faStatus = ByteUtils.readShortBigEndian(acState.rawBytes, 8);

                acState.stateValid = true;
                DebugLog.debugPrint("Modbus485_091_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                        + " workMode=" + acState.modelType
                        + " ,systemSwitchStatus=" + acState.fanSpeed
                        + " ,windSpeed=" + acState.fanSetting
                        + ", tag=" + command.tag);
                return acState;
            }
            case R.id.command_query_04h_status: { //查询空调04状态
                acState.enabled = true;
                // In this layout offset 0 is the indoor temperature, not fanSpeed as in the auto
                // reply; the same scaling applies, so a raw 218 gives 21.8.
                acState.indoorTemp = ByteUtils.readShortBigEndian(acState.rawBytes, 0) * 0.1f;
                acState.backWindTemp = ByteUtils.readShortBigEndian(acState.rawBytes, 2) * 0.1f;
                acState.modelType = ByteUtils.readShortBigEndian(acState.rawBytes, 4);
                acState.fanSetting = ByteUtils.readShortBigEndian(acState.rawBytes, 6);
                acState.indoorTempSensorFlag = ByteUtils.readShortBigEndian(acState.rawBytes, 8);
                // This branch leaves stateValid as it was; only the auto reply sets it.
                acState.fullStated = true;

                DebugLog.debugPrint("Modbus485_091_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回04H全部状态"
                        + " workMode=" + acState.modelType
                        + " ,windSpeed=" + acState.fanSetting
                        + " ,indoorTemp=" + acState.indoorTemp
                        + ", tag=" + command.tag);
                return acState;
            }
            default:
                break;
        }
        return null;
    }
}
