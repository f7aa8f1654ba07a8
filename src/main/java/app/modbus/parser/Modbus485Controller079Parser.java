/*
 * Decodes a noise-meter reply. Framing and checks come from the inherited createResponseFor, and
 * parseFunctionData reads one big-endian 16-bit value from the start of the data area, scaled by
 * 0.1, into noiseDaytime.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.NoiseReadings;
import app.util.ByteUtils;
import app.util.DebugLog;

/**
 * Modbus协议中的 噪音检测，原始modbus协议返回的数据是大端对齐的：16进制数
 */
public class Modbus485Controller079Parser extends AbstractModbus485ControllerParser {

    private static final String TAG = "Modbus485_079_ControllerParser";


    @Override
    public DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState state) {
        if (state instanceof NoiseReadings) {
            NoiseReadings manager = (NoiseReadings) state;
            // Bytes 0x02 0x58 give 600, stored as 60.0.
            manager.noiseDaytime = ByteUtils.readShortBigEndian(manager.rawBytes, 0) * 0.1F;
            manager.stateValid = true;

            DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回全部状态" + " instant_noise= " + manager.formatNoiseDaytime(true));

            return manager;
        }

        return null;
    }
}
