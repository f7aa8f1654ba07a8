package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusHeaterController;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * Parses an extended air-conditioner state; offsets 2, 8, 18 and 22..37 are skipped.
 */
public class AcExtendedStatusParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof ModbusHeaterController))
            return null;
        ModbusHeaterController imodbus484Controller = (ModbusHeaterController) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto: { //查询空调拓展状态
                imodbus484Controller.enabled = true;
                // Unsigned tenths, so raw 215 becomes 21.5.
                imodbus484Controller.indoorTemp = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 0) * 0.1f;
                imodbus484Controller.switch1State = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 4);
                imodbus484Controller.switch2State = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 6);
                imodbus484Controller.fanSetting = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 10);  // 风机
                imodbus484Controller.fanSetting = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 12);  // 风量调节
                imodbus484Controller.fanSpeed = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 14);
                imodbus484Controller.modelType = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 16);  // 模式

                imodbus484Controller.extendedFlags = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 20);  // 拓展控制
                // The read at offset 38 needs a reply of at least 40 bytes.
                imodbus484Controller.defaultMode = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 38);  // 系统工作模式

                imodbus484Controller.stateValid = true;
                DebugLog.debugPrint("Modbus485_094_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                        + " workMode=" + imodbus484Controller.modelType
                        + " ,systemSwitchStatus=" + imodbus484Controller.fanSpeed
                        + " ,windSpeed=" + imodbus484Controller.fanSetting
                        + " ,systemWorkMode=" + imodbus484Controller.defaultMode);
                return imodbus484Controller;
            }
            default:
                break;
        }
        return null;
    }
}
