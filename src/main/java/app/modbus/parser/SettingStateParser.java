package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusSwitchController;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * Parses the reply to the setting-state query into a ModbusSwitchController; any other state type
 * or command id yields null.
 */
public class SettingStateParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {

        if (!(responseState instanceof ModbusSwitchController))
            return null;
        ModbusSwitchController imodbus485Controller = (ModbusSwitchController) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto:
                //设定状态查询返回
            {
                byte[] data = imodbus485Controller.rawBytes;
                // Bytes 0..7 are read below but 14 bytes are required; a shorter reply leaves the
                // state untouched and returns null.
                if (data.length < 14) {
                    return null;
                }
                imodbus485Controller.statusWord = ByteUtils.readShortBigEndian(data, 0);
                // Only the low six bits count: 0x37 means on, so 0x0037 and 0xFFB7 both give 1,
                // while 0x0036 gives 0.
                imodbus485Controller.selectedValue = (imodbus485Controller.statusWord & 0x3F) == 0x37 ? 1 : 0;

                // Register is in tenths of a hertz, so a raw 500 becomes 50.0.
                imodbus485Controller.minValue = ByteUtils.readShortBigEndian(imodbus485Controller.rawBytes, 2) * 0.1f;   // 电机频率

                imodbus485Controller.commandCode = ByteUtils.readShortBigEndian(imodbus485Controller.rawBytes, 4);

                imodbus485Controller.maxValue = ByteUtils.readShortBigEndian(imodbus485Controller.rawBytes, 6) * 0.1f;   //电机设定频率

                imodbus485Controller.stateValid = true;
                DebugLog.debugPrint("Modbus485_083_ControllerParser", "parseQueryFunctionCommand: 查询返回设定状态 "
                        + "running_frequency= " + imodbus485Controller.minValue
                        + ", set_frequency= " + imodbus485Controller.maxValue
                        + ", ETA= " + Integer.toHexString(imodbus485Controller.statusWord)
                        + ", CMD= " + Integer.toHexString(imodbus485Controller.commandCode)
                        + ",tag=" + command.tag);
                return imodbus485Controller;
            }
            default:
                break;
        }
        return null;
    }
}
