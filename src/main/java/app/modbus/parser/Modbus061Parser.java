/*
 * Turns a DefaultMeterState payload of at least 14 bytes into air-quality readings. Each reading
 * comes from a big-endian byte pair at offsets 0 through 13, high byte times 256 plus low byte.
 * Any other state type yields null.
 */
package app.modbus.parser;

import app.device.command.CommandList.Command;
import app.heatpump.DefaultMeterState;
import app.heatpump.DeviceState;
import app.util.DebugLog;
import app.util.ByteUtils;

/** Modbus485 061 空气质量模块的响应解析 */
public class Modbus061Parser extends BleManager {
    @Override
    public DeviceState parseFunctionData(Command command, DeviceState state){
        if(state instanceof DefaultMeterState){
            DefaultMeterState device = (DefaultMeterState)state;
            device.co2Concentration =  ByteUtils.unsignedByteAt(device.rawBytes,(0)) * 256 + ByteUtils.unsignedByteAt(device.rawBytes,(1));
            // TVOC and formaldehyde are rescaled from the raw pair. For example, a formaldehyde
            // pair of 0x0100 = 256 gives 256 × 30 / 224000 ≈ 0.0343.
            device.tvocConcentration = (ByteUtils.unsignedByteAt(device.rawBytes,(2)) * 256 + ByteUtils.unsignedByteAt(device.rawBytes,(3))) * 1.0f * 0.0001f * 1.233f;
            device.formaldehydeConcentration = (ByteUtils.unsignedByteAt(device.rawBytes,(4)) * 256 + ByteUtils.unsignedByteAt(device.rawBytes,(5))) * 1.0f * 30f / 224000f;
            device.pm10Concentration = ByteUtils.unsignedByteAt(device.rawBytes,(6)) * 256 + ByteUtils.unsignedByteAt(device.rawBytes,(7));

            // Humidity is raw × 125 / 65536 + 9, and temperature is raw × 175.72 / 65536 − 51.85.
            // For example, raw 0x8000 = 32768 gives humidity 62.5 + 9 = 71.5 and temperature 87.86
            // − 51.85 = 36.01.
            device.relativeHumidity =(float) ((ByteUtils.unsignedByteAt(device.rawBytes,(8)) * 256 + ByteUtils.unsignedByteAt(device.rawBytes,(9))) * 125 / Math.pow(2, 16) + 9.0);//湿度计算公式
            device.ambientTemperature = (float) ((ByteUtils.unsignedByteAt(device.rawBytes,(10)) * 256 + ByteUtils.unsignedByteAt(device.rawBytes,(11))) * 175.72 / Math.pow(2, 16) - 51.85f);
            device.pm1Concentration = ByteUtils.unsignedByteAt(device.rawBytes,(12)) * 256 + ByteUtils.unsignedByteAt(device.rawBytes,(13));
            device.stateValid = true;
            DebugLog.debugPrint("Modbus485_061_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态");
            return  device;
        }
        else
            return null;
    }
}
