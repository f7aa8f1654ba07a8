/*
 * Decodes the reply buffer of a model 111 air conditioner into a ModbusSensorController, choosing
 * one of two byte layouts by the id of the query command that was sent. Both layouts start at
 * offset 0 of the same rawBytes, so only the command id decides what each offset means. The auto_2
 * reply sets fullStated and the plain auto reply sets stateValid, which records which kind of
 * reply has been parsed. Any other state type or command leaves the object untouched and yields
 * null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusSensorController;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * 装置模型：111 空调
 */
public class AirConditionerParser111 extends AbstractModbus485ControllerParser {

    /**
     * Writes the decoded fields into the passed state and returns that same object, so the caller
     * gets back the instance it supplied.
     */
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState state) {
        //查询返回功能
        if (state instanceof ModbusSensorController) {
            ModbusSensorController result = (ModbusSensorController) state;
            if (command.commandId == R.id.command_query_auto_2) { //isFullStated2 全部状态
                result.runningMode = ByteUtils.readShortBigEndian(result.rawBytes,0);
                result.modeIndex = ByteUtils.readShortBigEndian(result.rawBytes,2);
                // Temperatures in this reply are in tenths of a degree: a read of 235 gives 23.5.
                // Offset 12, between setpoint B and temperature D, is not read.
                result.tempSetting = ByteUtils.readShortBigEndian(result.rawBytes,4)*0.1f;
                result.waterTemp = ByteUtils.readShortBigEndian(result.rawBytes,6)*0.1f;
                result.setpointA = ByteUtils.readShortBigEndian(result.rawBytes,8)*0.1f;
                result.setpointB = ByteUtils.readShortBigEndian(result.rawBytes,10)*0.1f;
                result.tempD = ByteUtils.readShortBigEndian(result.rawBytes,14)*0.1f;
                result.tempE = ByteUtils.readShortBigEndian(result.rawBytes,16)*0.1f;
                result.tempF = ByteUtils.readShortBigEndian(result.rawBytes,18)*0.1f;
                result.returnAirTemp = ByteUtils.readShortBigEndian(result.rawBytes,20)*0.1f;
                // Offsets 22 to 40 are skipped, and the status words start at byte 42.
                result.state = ByteUtils.readShortBigEndian(result.rawBytes,42);
                result.fanMode = ByteUtils.readShortBigEndian(result.rawBytes,44);
                result.valveMode = ByteUtils.readShortBigEndian(result.rawBytes,46);
                result.compressorMode = ByteUtils.readShortBigEndian(result.rawBytes,48);
                // Outdoor temperature and the fault word are stored as read, with no 0.1 scaling,
                // unlike the temperatures above.
                result.outdoorTemp = ByteUtils.readShortBigEndian(result.rawBytes,62);
                result.pfcFault = ByteUtils.readShortBigEndian(result.rawBytes,64);
                // Raised only after every field of this layout has been written.
                result.fullStated = true;
                DebugLog.debugPrint("Modbus485_111_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回isFullStated2全部状态 running_mode="+result.runningMode
                        +" ,return_air_temp="+result.returnAirTemp+" ,state="+result.state+" ,pfc_fault="+result.pfcFault
                        +", "+"tag="+command.tag);
                return result;
            }
            // The same offsets mean different things here: byte 0 is fan speed in this reply but
            // running mode in the auto_2 reply.
            if (command.commandId == R.id.command_query_auto) { //全部状态
                result.fanSpeed = ByteUtils.readShortBigEndian(result.rawBytes,0);
                result.modelType = ByteUtils.readShortBigEndian(result.rawBytes,2);
                result.temperatureA = ByteUtils.readShortBigEndian(result.rawBytes,4);
                result.temperatureB = ByteUtils.readShortBigEndian(result.rawBytes,6);
                result.temperatureC = ByteUtils.readShortBigEndian(result.rawBytes,8);
                result.humidityA = ByteUtils.readShortBigEndian(result.rawBytes,10);
                result.humidityB = ByteUtils.readShortBigEndian(result.rawBytes,12);
                result.pressureA = ByteUtils.readShortBigEndian(result.rawBytes,14);
                // Pressure B and offset A pass through toSigned16, while the other words in this
                // block are stored as read.
                result.pressureB = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(result.rawBytes,18));
                result.sampleCount = ByteUtils.readShortBigEndian(result.rawBytes,20);
                result.offsetA = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(result.rawBytes,28));
                result.offsetB = ByteUtils.readShortBigEndian(result.rawBytes,30);
                result.acWaterPumpMode = ByteUtils.readShortBigEndian(result.rawBytes,40);
                result.stateValid = true;
                // The log labels differ from the field names: modelType prints as workMode,
                // fanSpeed as systemSwitchStatus and temperatureA as hot_water_settedTemp.
                DebugLog.debugPrint("Modbus485_111_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                        + " workMode="+result.modelType
                        +" ,systemSwitchStatus="+result.fanSpeed
                        +" ,hot_water_settedTemp="+result.temperatureA
                        +" ,ac_water_pump_mode="+result.acWaterPumpMode
                        +", "+"tag="+command.tag);
                return result;
            }
        }
        // Reached when the state is not a ModbusSensorController or the command id matches neither
        // query; no field has been changed.
        return null;
    }
}
