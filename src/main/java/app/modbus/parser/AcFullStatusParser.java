package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.DisplayCodeState;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * Parses an air-conditioner full-state reply made of single bytes, some of them masked to nibbles.
 */
public class AcFullStatusParser  extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof DisplayCodeState))
            return null;
        DisplayCodeState imodbus484Controller = (DisplayCodeState) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto: { //查询空调全部状态
                // Takes the high nibble shifted down, so 0x35 gives 3.
                imodbus484Controller.fanSetting = (ByteUtils.unsignedByteAt(imodbus484Controller.rawBytes, 0) & 0xF0) >> 4;  // 风速
                imodbus484Controller.fanSpeed = ByteUtils.unsignedByteAt(imodbus484Controller.rawBytes,1) & 0x01; // 机组开关机 bit0
                imodbus484Controller.modeCode = ByteUtils.unsignedByteAt(imodbus484Controller.rawBytes,2) & 0xFF; // 模式代码
                imodbus484Controller.modelType = ByteUtils.unsignedByteAt(imodbus484Controller.rawBytes,3) & 0x0F;   // 模式

                int a4 = ByteUtils.unsignedByteAt(imodbus484Controller.rawBytes,4) & 0xFF; // 制热设定温度
                int a5 = ByteUtils.unsignedByteAt(imodbus484Controller.rawBytes,5) & 0xFF;
                // Two bytes act as decimal digit pairs: 2 and 55 give 255, which becomes 25.5.
                imodbus484Controller.setTemp = (a4 * 100 + a5) * 1.0f/10;   // 制热设定温度

                a4 = ByteUtils.unsignedByteAt(imodbus484Controller.rawBytes,6) & 0xFF;
                a5 = ByteUtils.unsignedByteAt(imodbus484Controller.rawBytes,7) & 0xFF;
                imodbus484Controller.firstCode = a4;   // 首次代号显示
                // Both code bytes go into firstCode, so only byte 7 survives.
                imodbus484Controller.firstCode = a5;   // 第二次代号显示

                a4 = ByteUtils.unsignedByteAt(imodbus484Controller.rawBytes,8) & 0xFF; // 机内温度
                a5 = ByteUtils.unsignedByteAt(imodbus484Controller.rawBytes,9) & 0xFF;
                imodbus484Controller.enabled = true;
                imodbus484Controller.indoorTemp = (a4 * 100 + a5) * 1.0f / 10;
                // Only the low byte of the word at offset 10 is kept.
                imodbus484Controller.alarmFlag = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 10) & 0xFF;

                imodbus484Controller.stateValid = true;
                DebugLog.debugPrint("Modbus485_093_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                        + " workMode=" + imodbus484Controller.modelType
                        + " ,systemSwitchStatus=" + imodbus484Controller.fanSpeed
                        + " ,windSpeed=" + imodbus484Controller.fanSetting
                        + ", tag=" + command.tag);
                return imodbus484Controller;
            }
            default:
                break;
        }
        return null;
    }
}
