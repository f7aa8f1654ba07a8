/*
 * Fills a ModbusMultiModeController from response data already in its rawBytes, with the command
 * id picking the register layout. command_query_auto_2 decodes the mode, flag and air- and
 * water-temperature registers and sets fullStated. command_query_auto reads the mode, the fan
 * value and the two set temperatures and sets stateValid. Any other command id or state type
 * returns null, and each path leaves the other path's fields untouched.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusMultiModeController;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class Modbus485EsconXinfengAhuParser extends AbstractModbus485ControllerParser {

    @Override
    public DeviceState parseFunctionData(CommandList.Command associateCommand, DeviceState state) {
        if (state instanceof ModbusMultiModeController) {
            ModbusMultiModeController device = (ModbusMultiModeController) state;

            int commandId = associateCommand.commandId;

            if (R.id.command_query_auto_2 == commandId) {
                // The last read starts at offset 40, so this layout needs at least 42 bytes;
                // offsets 4, 12 and 20 to 26 are skipped.
                device.valueA = ByteUtils.readShortBigEndian(device.rawBytes, 0);
                device.valueB = ByteUtils.readShortBigEndian(device.rawBytes, 2);
                device.modeC = ByteUtils.readShortBigEndian(device.rawBytes, 6);
                device.valueD = ByteUtils.readShortBigEndian(device.rawBytes, 8);
                device.modeA = ByteUtils.readShortBigEndian(device.rawBytes, 10);
                device.modeB = ByteUtils.readShortBigEndian(device.rawBytes, 14);
                //进风温度、出风温度
                device.entryWindTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 16)) * 0.1f;
                device.leaveWindTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 18)) * 0.1f;
                device.flagE = ByteUtils.readShortBigEndian(device.rawBytes, 28);
                device.flagF = ByteUtils.readShortBigEndian(device.rawBytes, 30);
                device.flagG = ByteUtils.readShortBigEndian(device.rawBytes, 32);
                device.flagH = ByteUtils.readShortBigEndian(device.rawBytes, 34);
                device.flagI = ByteUtils.readShortBigEndian(device.rawBytes, 36);
                //物业供水温度、回水温度
                device.scaleA = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 38)) * 0.1f;
                device.scaleB = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 40)) * 0.1f;

                device.fullStated = true;
                DebugLog.debugPrint("Modbus485_ESCON_100_xinfeng_AHU_ControllerParser", "parseQueryFunctionCommand: 查询返回command_query_auto_2全部状态"
                        + " entry_wind_temp=" + device.entryWindTemp
                        + " ,leave_wind_temp=" + device.leaveWindTemp
                        + " ,wuye_gongshui_temp=" + device.scaleA
                        + " ,wuye_huishui_temp=" + device.scaleB
                        + ", tag=" + associateCommand.tag);
                return device;
            } else if (R.id.command_query_auto == commandId) {
                // Here offset 0 is modelType and offset 2 is fanSpeed, unlike the other Escon
                // parsers, which read fanSpeed from offset 0; this layout needs 8 bytes.
                device.modelType = ByteUtils.readShortBigEndian(device.rawBytes, 0);
                device.fanSpeed = ByteUtils.readShortBigEndian(device.rawBytes, 2);
                //制冷设定温度、制热设定温度
                device.coldSetTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 4)) * 0.1f;
                device.hotSetTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 6)) * 0.1f;
                // Only stateValid is set here; fullStated comes from the command_query_auto_2
                // branch.
                device.stateValid = true;
                DebugLog.debugPrint("Modbus485_ESCON_100_xinfeng_AHU_ControllerParser", "parseQueryFunctionCommand: 查询返回command_query_auto状态"
                        + " workMode=" + device.modelType
                        + " ,systemSwitchStatus=" + device.fanSpeed
                        + " ,cold_set_temp=" + device.coldSetTemp
                        + " ,hot_set_temp=" + device.hotSetTemp
                        + ", tag=" + associateCommand.tag);
                return device;
            }
        }
        return null;
    }
}
