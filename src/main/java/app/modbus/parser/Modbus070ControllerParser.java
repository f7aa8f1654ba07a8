/*
 * Maps the big-endian words of a LevelReading payload to level limits, the current level and
 * air-quality readings, then logs the formatted temperature and humidity. Other state types return
 * null.
 */
package app.modbus.parser;

import app.device.command.CommandList.Command;
import app.heatpump.DeviceState;
import app.heatpump.LevelReading;
import app.util.ByteUtils;
import app.util.DebugLog;

public class Modbus070ControllerParser extends AbstractModbus485ControllerParser {
    private static final String TAG = "Modbus485_070_ControllerParser";
    @Override
    public DeviceState parseFunctionData(Command command, DeviceState resultObject) {
        if (resultObject instanceof LevelReading) {
            LevelReading state = (LevelReading) resultObject;

            // The level values come from offsets 4, 6 and 8; bytes 0–3 and 10–17 are not read.
            state.minLevel           = (ByteUtils.readShortBigEndian(state.rawBytes, 4));

            state.maxLevel           = (ByteUtils.readShortBigEndian(state.rawBytes, 6));

            state.currentLevel       = (ByteUtils.readShortBigEndian(state.rawBytes, 8));

            state.pm25Concentration            = (ByteUtils.readShortBigEndian(state.rawBytes, 18));
            state.co2Concentration            = (ByteUtils.readShortBigEndian(state.rawBytes, 20));
            state.tvocConcentration            = (ByteUtils.readShortBigEndian(state.rawBytes, 22));
            // Only temperature is scaled, to tenths, so raw 235 gives 23.5. Humidity at 26–27 is
            // stored raw, so rawBytes must be at least 28 bytes.
            state.ambientTemperature            = (ByteUtils.readShortBigEndian(state.rawBytes, 24)) * 1.0f/10;
            state.relativeHumidity            = (ByteUtils.readShortBigEndian(state.rawBytes, 26));
            state.stateValid = true;
            DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回全部状态 温度 " + state.formatAmbientTemperature(true)
                    + ", 湿度 " + state.formatRelativeHumidity(true));
            return state;
        }
        return null;
    }
}
