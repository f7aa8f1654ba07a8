/*
 * Adds a check for one write acknowledgement to the base error check and decodes two query replies
 * into SystemSwitchState. checkComError picks out an 8-byte function 0x06 frame for register
 * 0x5001 with a valid CRC16 and returns its data word. Every other frame goes to the superclass.
 * parseFunctionData reads frequency words for full-status queries and a single register word for
 * the 1001 register query.
 */
package app.modbus.parser;

import app.device.command.CommandList.Command;
import app.device.command2.BaseFrameBuilder;
import app.heatpump.DeviceState;
import app.heatpump.SystemSwitchState;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class Modbus076ControllerParser extends AbstractModbus485ControllerParser {
    private static final String TAG = "Modbus485_076_ControllerParser";

    @Override
    public int checkComError(Command command, byte[] data) {
        // data needs at least 4 bytes, because the function byte and the address are read before
        // the length test.
        int function = ByteUtils.unsignedByte(data[1]);
        int dataAddr = ByteUtils.readShortBigEndian(data, 2);
        if (function == 0x06 && dataAddr == 0x5001 && 8 == data.length) {
            // CRC16 covers bytes 0–5, and the sent CRC at 6–7 is read low byte first. Only a match
            // returns the word at 4–5.
            byte[] dataToCRCBytes = new byte[6];
            System.arraycopy(data, 0, dataToCRCBytes, 0, dataToCRCBytes.length);
            int computeCRC = BaseFrameBuilder.crc16(dataToCRCBytes);
            // 低字节在前，高字节在后
            int dataCRC = ByteUtils.readShortLittleEndian(data, 6);
            if (computeCRC == dataCRC) {
                DebugLog.debugPrint(TAG, "checkComError: crc校验成功 computeCRC=" + Integer.toHexString(computeCRC) + ", dataCRC=" + Integer.toHexString(dataCRC) + ", tag= " + (command != null ? (command.tag + "#" + command.sid) : ""));
                // 返回数据里面，错误代码在第5位置
                int errorCode = ByteUtils.readShortBigEndian(data, 4);
                DebugLog.debugPrint(TAG, "checkComError: func = 06, dataAddr = 5001" + ", errorCode=" + errorCode);
                return errorCode;
            }
        }
        // A frame that is not this exact reply, or whose CRC does not match, falls back to the
        // superclass check.
        return super.checkComError(command, data);
    }

    @Override
    public DeviceState parseFunctionData(Command command, DeviceState resultObject) {
        // command must be non-null, because its commandId is read for every SystemSwitchState.
        if (resultObject instanceof SystemSwitchState) {
            SystemSwitchState state = (SystemSwitchState) resultObject;

            // 全状态查询命令
            if (command.commandId == R.id.command_query_auto) {
                // 当前频率
                int runningFrequency = ByteUtils.readShortBigEndian(state.rawBytes, 0);
                // 设定频率
                int setFrequency     = ByteUtils.readShortBigEndian(state.rawBytes,2);

                // Both frequency words are in hundredths, so raw 5000 gives 50.00. Running
                // frequency is stored in minValue and set frequency in maxValue.
                state.minValue = (float)(runningFrequency * 0.01f);
                state.maxValue = (float)(setFrequency * 0.01f);
                // Only a 28-byte payload carries the two analog words at 24–27. They are scaled by
                // 0.01 and logged but not stored.
                if (state.rawBytes.length == 28) {
                    // 模拟量
                    int ai1 = ByteUtils.readShortBigEndian(state.rawBytes,24);
                    int ai2 = ByteUtils.readShortBigEndian(state.rawBytes,26);
                    float faultCode0 = ai1 * 0.01f;
                    float faultCode1 = ai2 * 0.01f;
                    DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回 running_frequency= " + state.minValue
                            + ", set_frequency= " + state.maxValue + ", 模拟量AI1= " + faultCode0 + ", 模拟量AI2=" + faultCode1);
                } else {
                    DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回 running_frequency= " + state.minValue + ", set_frequency= " + state.maxValue);
                }
                state.stateValid = true;
                return state;
            // 1001 寄存器查询命令
            } else if(command.commandId == R.id.command_query_1001_register_for_protocol_076) {
                // The register reply needs at least two bytes; a shorter payload returns null, and
                // statusRead is not set.
                if (state.rawBytes.length < 2) {
                    return null;
                }
                state.selectedValue = ByteUtils.readShortBigEndian(state.rawBytes, 0);
                state.statusRead = true;
                // The full state hex string is copied into fullStateHex along with the register
                // value.
                state.fullStateHex = state.fullStateHexString;
                DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: command_query_1001_register_for_protocol_076 systemSwitchStatus= " + state.selectedValue);
                return state;
            }
        }
        return null;
    }
}
