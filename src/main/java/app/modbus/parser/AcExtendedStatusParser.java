/*
 * Decodes the reply to the auto query for a ModbusHeaterController, reading values at fixed byte
 * offsets of the response's rawBytes into its fields. Any other state type or command id yields
 * null, so callers get null for a reply this parser does not handle.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusHeaterController;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class AcExtendedStatusParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        // A null responseState also fails the instanceof test and returns null.
        if (!(responseState instanceof ModbusHeaterController))
            return null;
        ModbusHeaterController heaterController = (ModbusHeaterController) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto: { //查询空调拓展状态
                heaterController.enabled = true;
                // Offsets step by two and skip 2, 8, 18 and 22 to 36, so rawBytes must hold at
                // least 40 bytes for the read at 38. The temperature is in tenths: a raw 235 gives
                // 23.5.
                heaterController.indoorTemp = ByteUtils.readShortBigEndian(heaterController.rawBytes, 0) * 0.1f;
                heaterController.switch1State = ByteUtils.readShortBigEndian(heaterController.rawBytes, 4);
                heaterController.switch2State = ByteUtils.readShortBigEndian(heaterController.rawBytes, 6);
                heaterController.fanState = ByteUtils.readShortBigEndian(heaterController.rawBytes, 10);  // 风机
                heaterController.fanSetting = ByteUtils.readShortBigEndian(heaterController.rawBytes, 12);  // 风量调节
                heaterController.fanSpeed = ByteUtils.readShortBigEndian(heaterController.rawBytes, 14);
                heaterController.modelType = ByteUtils.readShortBigEndian(heaterController.rawBytes, 16);  // 模式

                heaterController.extendedFlags = ByteUtils.readShortBigEndian(heaterController.rawBytes, 20);  // 拓展控制
                heaterController.defaultMode = ByteUtils.readShortBigEndian(heaterController.rawBytes, 38);  // 系统工作模式

                heaterController.stateValid = true;
                // The log labels differ from the field names: workMode prints modelType,
                // systemSwitchStatus prints fanSpeed and windSpeed prints fanSetting.
                DebugLog.debugPrint("Modbus485_094_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                        + " workMode=" + heaterController.modelType
                        + " ,systemSwitchStatus=" + heaterController.fanSpeed
                        + " ,windSpeed=" + heaterController.fanSetting
                        + " ,systemWorkMode=" + heaterController.defaultMode);
                return heaterController;
            }
            default:
                break;
        }
        return null;
    }
}
