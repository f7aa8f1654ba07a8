/*
 * Decodes an air-quality sensor response from a DefaultMeterState's rawBytes into concentrations,
 * humidity and temperature. Each reading is a 16-bit value built from two unsigned bytes at
 * offsets 0 to 13 and scaled by a fixed formula. The same state object is returned, marked valid.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DefaultMeterState;
import app.heatpump.DeviceState;
import app.util.ByteUtils;
import app.util.DebugLog;

/** Modbus 485 (030) controller parser */
public class BleManager extends AbstractModbus485ControllerParser {
    /**
     * Returns null for any state that is not a DefaultMeterState; otherwise it fills and returns
     * the passed object.
     */
    @Override
    public DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState imStateAnalytical) {
        if (!(imStateAnalytical instanceof DefaultMeterState)){
            return null;
        }
        DefaultMeterState defaultFanState = (DefaultMeterState)imStateAnalytical;
        // The value is the high byte times 256 plus the low byte, so bytes 0x01 0xF4 give 500.
        defaultFanState.co2Concentration  = (ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 0) * 256 +ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 1)) * 1.0f ;
        // The raw value is multiplied by 0.0001 and then by 1.233, so 1000 gives 0.1233.
        defaultFanState.tvocConcentration  = (ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 2) * 256 + ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 3)) * 1.0f * 0.0001f * 1.233f ;
        // The leading 1.0f makes the division floating point, so 2240 gives 0.3 rather than an
        // integer quotient of 0.
        defaultFanState.formaldehydeConcentration  =(ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 4) * 256 + ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 5))  * 1.0f  * 30 / 224000;
        // Stored without scaling.
        defaultFanState.pm10Concentration  = ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 6) * 256 +  ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 7) ;
        // The raw value over 65536 is spread across 125, then 9 is added; 32768 gives 62.5 + 9 =
        // 71.5.
        defaultFanState.relativeHumidity  = (float)((ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 8) * 256 + ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 9)) * 125 / Math.pow(2, 16) + 9) ;
        // The raw value over 65536 is spread across 175.72, then the offset is subtracted; 32768
        // gives 87.86 - 51.85 = 36.01.
        defaultFanState.ambientTemperature  = (float)((ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 10) * 256 +  ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 11))* 175.72 / Math.pow(2, 16) +  -51.849998474121094);
        // Stored without scaling, like the value at bytes 6-7.
        defaultFanState.pm1Concentration  =  (ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 12) * 256 +  ByteUtils.unsignedByteAt(defaultFanState.rawBytes, 13) );
        defaultFanState.stateValid = true;
        DebugLog.debugPrint("Modbus485_030_ControllerParser","parseQueryFunctionCommand: 查询返回全部状态");
        return defaultFanState;
    }
}
