/*
 * Decodes the auto-query reply for a ModbusSwitchController into a status word, running and set
 * values, and a command code. Replies shorter than 14 bytes, other state types and other command
 * ids return null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusSwitchController;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class SettingStateParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {

        if (!(responseState instanceof ModbusSwitchController))
            return null;
        ModbusSwitchController switchController = (ModbusSwitchController) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto:
                //设定状态查询返回
            {
                byte[] data = switchController.rawBytes;
                // This check fails before any field is written, so a short reply leaves the
                // previous values in place.
                if (data.length < 14) {
                    return null;
                }
                switchController.statusWord = ByteUtils.readShortBigEndian(data, 0);
                // The low six bits are compared with 0x37: 0x1237 gives 1, and 0x1230 gives 0.
                switchController.selectedValue = (switchController.statusWord & 0x3F) == 0x37 ? 1 : 0;

                // Tenths: a raw 500 gives 50.0, and maxValue below uses the same scale.
                switchController.minValue = ByteUtils.readShortBigEndian(switchController.rawBytes, 2) * 0.1f;   // 电机频率

                switchController.commandCode = ByteUtils.readShortBigEndian(switchController.rawBytes, 4);

                switchController.maxValue = ByteUtils.readShortBigEndian(switchController.rawBytes, 6) * 0.1f;   //电机设定频率

                switchController.stateValid = true;
                // The status word and the command code are logged in hex, as ETA and CMD.
                DebugLog.debugPrint("Modbus485_083_ControllerParser", "parseQueryFunctionCommand: 查询返回设定状态 "
                        + "running_frequency= " + switchController.minValue
                        + ", set_frequency= " + switchController.maxValue
                        + ", ETA= " + Integer.toHexString(switchController.statusWord)
                        + ", CMD= " + Integer.toHexString(switchController.commandCode)
                        + ",tag=" + command.tag);
                return switchController;
            }
            default:
                break;
        }
        return null;
    }
}
