/*
 * Decodes a sensor payload held in SensorReadings.rawBytes into a level, a run of 16-bit readings
 * and air-quality values. Most fields are big-endian words at fixed even offsets. The block at
 * bytes 30–41 is built from high and low bytes, and each value has its own conversion formula. Any
 * other state type returns null.
 */
package app.modbus.parser;

import app.device.command.CommandList.Command;
import app.heatpump.DeviceState;
import app.heatpump.SensorReadings;
import app.util.ByteUtils;
import app.util.DebugLog;

public class Modbus066ControllerParser extends AbstractModbus485ControllerParser {
    private static final String TAG = "Modbus485_066_ControllerParser";
    @Override
    public DeviceState parseFunctionData(Command command, DeviceState resultObject) {
        if (resultObject instanceof SensorReadings) {
            SensorReadings state = (SensorReadings) resultObject;

            int level0              = ByteUtils.unsignedByteAt(state.rawBytes, 0);
            int level1              = ByteUtils.unsignedByteAt(state.rawBytes, 1);
            state.level             = level0;
            state.dataValid = true;
            // Level comes from byte 0 alone, and a zero is stored as 1, so level is at least 1
            // after this.
            if(state.level == 0){
                state.level = 1;
            }
            // The words at 2 and 6 are in tenths, so raw 253 gives 25.3. The other words up to
            // offset 24 are stored unscaled. Bytes 14–15 and 18–19 are not read.
            state.value2             = 0.1f* ByteUtils.readShortBigEndian(state.rawBytes, 2);
            state.value4             = (ByteUtils.readShortBigEndian(state.rawBytes, 4));
            state.value6             = 0.1f*(ByteUtils.readShortBigEndian(state.rawBytes, 6));
            state.value8             = (ByteUtils.readShortBigEndian(state.rawBytes, 8));
            state.value10            = (ByteUtils.readShortBigEndian(state.rawBytes, 10));
            state.reading12          = (ByteUtils.readShortBigEndian(state.rawBytes, 12));
            state.unitMode = (ByteUtils.readShortBigEndian(state.rawBytes, 16));
            state.value20            = (ByteUtils.readShortBigEndian(state.rawBytes, 20));

            state.zoneCode            = (ByteUtils.readShortBigEndian(state.rawBytes, 22));
            state.typeCode           = (ByteUtils.readShortBigEndian(state.rawBytes, 24));

            // 高字节*256+低字节
            int dataLowByte  = ByteUtils.unsignedByteAt(state.rawBytes, 31);
            int dataHighByte = ByteUtils.unsignedByteAt(state.rawBytes, 30);
            // ppm is the big-endian word kept unscaled; for example, bytes 04 B0 give 1200.
            state.ppm                  = (dataHighByte * 256 + dataLowByte) * 1.0f;

            // 甲醛值 = 高字节 * 256 + 低字节
            dataLowByte  = ByteUtils.unsignedByteAt(state.rawBytes, 33);
            dataHighByte = ByteUtils.unsignedByteAt(state.rawBytes, 32);
            // Dividing by 10 and then multiplying by 0.001 scales by 0.0001, so raw 50 gives
            // 0.005. TVOC below uses the same scale.
            state.formaldehyde         = (dataHighByte * 256 + dataLowByte) * 1.0f / 10 * 0.001f;

            // TVOC = 高字节 * 256 + 低字节
            dataLowByte  = ByteUtils.unsignedByteAt(state.rawBytes, 35);
            dataHighByte = ByteUtils.unsignedByteAt(state.rawBytes,34);
            state.tvoc                 = (dataHighByte * 256 + dataLowByte) * 1.0f / 10 * 0.001f;

            // PM2.5 = 高字节 * 256 + 低字节
            dataLowByte  = ByteUtils.unsignedByteAt(state.rawBytes,37);
            dataHighByte = ByteUtils.unsignedByteAt(state.rawBytes,36);
            // PM2.5 is the raw word with no scaling.
            state.pm25                 = (dataHighByte * 256 + dataLowByte);

            // 湿度 = 原始值 * 125 / 2的16次方 - 6
            dataLowByte  = ByteUtils.unsignedByteAt(state.rawBytes, 39);
            dataHighByte = ByteUtils.unsignedByteAt(state.rawBytes, 38);
            // Raw 0x8000 = 32768 gives 32768 * 125 / 65536 - 6 = 56.5. The product is an int
            // computed before the division by the double 2^16, and it cannot overflow for 16-bit
            // input.
            state.humidity = (float)((dataHighByte * 256 + dataLowByte) * 125/Math.pow(2,16)+(-6));

            // 温度 = 原始值 * 175.72 / 2的16次方 - 46.85
            dataLowByte  = ByteUtils.unsignedByteAt(state.rawBytes, 41);
            dataHighByte = ByteUtils.unsignedByteAt(state.rawBytes, 40);
            // Raw 0x6666 = 26214 gives 26214 * 175.72 / 65536 - 46.85, about 23.44.
            state.temperature = (float)((dataHighByte * 256 + dataLowByte) * 175.72/Math.pow(2,16)+(-46.85f));

            // The last eight words at 42–57 are stored raw, so rawBytes must be at least 58 bytes
            // long.
            state.reading42            = ByteUtils.readShortBigEndian(state.rawBytes, 42);
            state.reading44            = ByteUtils.readShortBigEndian(state.rawBytes, 44);
            state.reading46            = ByteUtils.readShortBigEndian(state.rawBytes, 46);
            state.reading48            = ByteUtils.readShortBigEndian(state.rawBytes, 48);
            state.reading50            = ByteUtils.readShortBigEndian(state.rawBytes, 50);
            state.reading52            = ByteUtils.readShortBigEndian(state.rawBytes, 52);
            state.reading54            = ByteUtils.readShortBigEndian(state.rawBytes, 54);
            state.reading56            = ByteUtils.readShortBigEndian(state.rawBytes, 56);

            state.stateValid = true;
            DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回全部状态");
            return state;
        }
        return null;
    }
}
