/*
 * Fills a ModbusLevelController from response data already held in its rawBytes, with the command
 * id choosing the register layout: command_query_auto decodes the main status block and sets
 * stateValid, while command_query_auto_2 reads one register and sets fullStated. Any other command
 * id, or a state of another type, returns null, and each path leaves the other path's fields as
 * they were.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusLevelController;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * 对ESCON 098 AC Modbus485 Controller 的响应字符串进行解析
 */
public class Modbus485EsconAcParser extends AbstractModbus485ControllerParser {

    @Override
    public DeviceState parseFunctionData(CommandList.Command associateCommand, DeviceState state) {
        if (state instanceof ModbusLevelController) {
            ModbusLevelController device = (ModbusLevelController) state;

            int commandId = associateCommand.commandId;

            // This layout reads byte offsets 0, 2, 4 and 8, so rawBytes needs at least 10 bytes;
            // offset 6 is skipped.
            if (R.id.command_query_auto == commandId) {
                //风机速度
                device.fanSpeed = ByteUtils.readShortBigEndian(device.rawBytes, 0);

                // Unlike setTemp below, this register is not passed through toSigned16, and
                // neither value is scaled, so a raw 24 simply becomes 24.0.
                device.indoorTemp = ByteUtils.readShortBigEndian(device.rawBytes, 2) * 1.0f;
                device.enabled = true;
                //设置温度
                device.setTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 4)) * 1.0f;

                device.modelType = ByteUtils.readShortBigEndian(device.rawBytes, 8);

                device.stateValid = true;
                DebugLog.debugPrint("Modbus485_ESCON_098_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                        + " workMode=" + device.modelType
                        + " ,systemSwitchStatus=" + device.fanSpeed
                        + " ,indoorSettedTemp=" + device.setTemp
                        + ", tag=" + associateCommand.tag);
                return device;
            } else if (R.id.command_query_auto_2 == commandId) {
                device.fanSetting = ByteUtils.readShortBigEndian(device.rawBytes, 0);
                device.fullStated = true;
                DebugLog.debugPrint("Modbus485_ESCON_098_AC_ControllerParser", "parseFullStatusResponse: 查询返回command_query_auto_2状态" +
                        " windSpeed=" + device.fanSetting
                );
                return device;
            }
        }
        return null;
    }
}
