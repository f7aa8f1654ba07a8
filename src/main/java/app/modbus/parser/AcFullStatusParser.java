/*
 * Decodes the auto-query reply for a DisplayCodeState, mostly byte by byte rather than as 16-bit
 * words, with nibble and bit masks picking fields out of single bytes. Other state types and other
 * command ids return null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.DisplayCodeState;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class AcFullStatusParser  extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof DisplayCodeState))
            return null;
        DisplayCodeState acState = (DisplayCodeState) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto: { //查询空调全部状态
                // Takes the high nibble shifted down, so 0x35 gives 3.
                acState.fanSetting = (ByteUtils.unsignedByteAt(acState.rawBytes, 0) & 0xF0) >> 4;  // 风速
                // Only bit 0 of byte 1 is kept, so fanSpeed is 0 or 1 and the other seven bits are
                // ignored.
                acState.fanSpeed = ByteUtils.unsignedByteAt(acState.rawBytes,1) & 0x01; // 机组开关机 bit0
                acState.modeCode = ByteUtils.unsignedByteAt(acState.rawBytes,2) & 0xFF; // 模式代码
                // Low nibble of byte 3, giving 0 to 15.
                acState.modelType = ByteUtils.unsignedByteAt(acState.rawBytes,3) & 0x0F;   // 模式

                int a4 = ByteUtils.unsignedByteAt(acState.rawBytes,4) & 0xFF; // 制热设定温度
                int a5 = ByteUtils.unsignedByteAt(acState.rawBytes,5) & 0xFF;
                // The two bytes are combined in decimal, not as a 16-bit word: bytes 2 and 55 give
                // (200 + 55) / 10 = 25.5.
                acState.setTemp = (a4 * 100 + a5) * 1.0f/10;   // 制热设定温度

                a4 = ByteUtils.unsignedByteAt(acState.rawBytes,6) & 0xFF;
                a5 = ByteUtils.unsignedByteAt(acState.rawBytes,7) & 0xFF;
                acState.firstCode = a4;   // 首次代号显示
                acState.secondCode = a5;   // 第二次代号显示

                a4 = ByteUtils.unsignedByteAt(acState.rawBytes,8) & 0xFF; // 机内温度
                a5 = ByteUtils.unsignedByteAt(acState.rawBytes,9) & 0xFF;
                acState.enabled = true;
                // Same decimal pairing as setTemp, taken from bytes 8 and 9.
                acState.indoorTemp = (a4 * 100 + a5) * 1.0f / 10;
                // Only the low byte of the value at offset 10 is kept, so rawBytes must reach
                // index 11.
                acState.alarmFlag = ByteUtils.readShortBigEndian(acState.rawBytes, 10) & 0xFF;

                acState.stateValid = true;
                DebugLog.debugPrint("Modbus485_093_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                        + " workMode=" + acState.modelType
                        + " ,systemSwitchStatus=" + acState.fanSpeed
                        + " ,windSpeed=" + acState.fanSetting
                        + ", tag=" + command.tag);
                return acState;
            }
            default:
                break;
        }
        return null;
    }
}
