/*
 * Decodes a model 114 environment sensor reply into a SensorReading in place. It reads a level
 * from the low three bits of one word, then humidity and temperature. Each of those two is checked
 * against the 0x8000 marker before being scaled by 0.1 as a signed value.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.SensorReading;
import app.util.ByteUtils;
import app.util.DebugLog;

/**
 * 装置模型：114 环境传感器
 * 温度或湿度为 0x8000 时表示无效值
 */
public class EnvironmentSensorParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState state) {
        //查询返回功能
        if (state instanceof SensorReading) {
            SensorReading result = (SensorReading) state;
            // Only the low three bits count; they are taken as a share of 6 and cut to a whole
            // percentage, so bits 011 give 3/6*100 = 50.
            result.sensorType = (int)((ByteUtils.readShortBigEndian(state.rawBytes,2)&7) * 1.0f / 6 * 100); //电量
            int indoorTemperature = ByteUtils.readShortBigEndian(state.rawBytes,4);
            int indoorHumidity = ByteUtils.readShortBigEndian(state.rawBytes,6);
            if(indoorHumidity==0x8000) {
                DebugLog.logMessage("Modbus485_114_env_ControllerParser", "parseQueryFunctionCommand 返回全状态 indoorHumidity=0x8000, "+command.tag);
                // An invalid humidity is reported as 99.9 rather than left at its earlier value.
                result.relativeHumidity = 99.9f;
            }
            else {
                result.relativeHumidity = 0.1f * ByteUtils.toSigned16(indoorHumidity);
            }
            result.stateValid=true;
            // The marker check uses the value before signing, and an invalid temperature stores 0
            // as the reading.
            if (indoorTemperature == 0x8000) {
                result.indoorHumidityRaw = 0x8000;
                result.ambientTemperature=0;
            }
            else {
                result.ambientTemperature = 0.1f * ByteUtils.toSigned16(indoorTemperature);
            }
            DebugLog.debugPrint("Modbus485_114_env_ControllerParser", "parseQueryFunctionCommand 返回全状态 battery="+result.sensorType+", indoorTemp="+result.ambientTemperature+", indoorHumidity="+result.relativeHumidity);
            return result;
        }
        return null;
    }
}
