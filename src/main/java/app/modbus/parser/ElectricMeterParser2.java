/*
 * Decodes an electric meter reply into a ControlFrame in place for any command. It reads
 * accumulated energy, the configured baud rate, per-phase voltage, current and active power, and a
 * power factor. States of any other type return null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.ControlFrame;
import app.heatpump.DeviceState;
import app.util.ByteUtils;
import app.util.DebugLog;

/**
 * 装置模型：电表
 */
public class ElectricMeterParser2  extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState state) {
        if (state instanceof ControlFrame) {
            ControlFrame result = (ControlFrame) state;
            // Energy comes from readInt at offset 0 in hundredths: 123456 gives 1234.56.
            result.energy = 0.01f * ByteUtils.readInt(result.rawBytes,0);
            // A single byte, not a word. Codes 1 to 4 map to 9600, 4800, 2400 and 1200; any other
            // code leaves baudRate at its earlier value.
            int baudrate = ByteUtils.unsignedByteAt(result.rawBytes,27);//当前的波特率
            if (baudrate == 0x01) {
                result.baudRate = 9600;
            }
            else if (baudrate == 0x02) {
                result.baudRate = 4800;
            }
            else if (baudrate == 0x03) {
                result.baudRate = 2400;
            }
            else if (baudrate == 0x04) {
                result.baudRate = 1200;
            }
            // The phase values start at byte 132, with voltages in tenths (2205 gives 220.5) and
            // currents in hundredths (512 gives 5.12).
            result.voltageA = 0.1f * ByteUtils.readShortBigEndian(result.rawBytes,132);
            result.voltageB = 0.1f * ByteUtils.readShortBigEndian(result.rawBytes,134);
            result.voltageC = 0.1f * ByteUtils.readShortBigEndian(result.rawBytes,136);
            result.currentA = 0.01f * ByteUtils.readShortBigEndian(result.rawBytes,138);
            result.currentB = 0.01f * ByteUtils.readShortBigEndian(result.rawBytes,140);
            result.currentC = 0.01f * ByteUtils.readShortBigEndian(result.rawBytes,142);
            result.activePowerA = 0.1f * ByteUtils.readShortBigEndian(result.rawBytes,144);
            result.activePowerB = 0.1f * ByteUtils.readShortBigEndian(result.rawBytes,146);
            result.activePowerC = 0.1f * ByteUtils.readShortBigEndian(result.rawBytes,148);
            // Power factor is in thousandths, so 985 gives 0.985. Offsets 150 to 164 are not read.
            result.powerFactor = 0.001f * ByteUtils.readShortBigEndian(result.rawBytes,166);
            result.stateValid=true;
            DebugLog.debugPrint("Modbus485_007_dianbiao_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态");
            return result;
        }
        return null;
    }
}
