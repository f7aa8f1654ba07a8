/*
 * Decodes an air-quality sensor's readings for the query-auto command from the reply data in a
 * SensorReading's rawBytes, updating that object in place and returning it; other commands or
 * device types return null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.SensorReading;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class Modbus109ControllerParser extends AbstractModbus485ControllerParser {

    private static final String TAG = "Modbus485_109_ControllerParser";

    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState device)
    {
        //传感器控制器
        if (device instanceof SensorReading)
        {
            SensorReading controller = (SensorReading) device;

            switch (command.commandId){
                case R.id.command_query_auto: // query-state command
                    return parseQueryFunctionCommand(controller,command);

            }
        }

        return null;

    }



    private SensorReading parseQueryFunctionCommand(SensorReading controller, CommandList.Command command) {
        // Eight registers are read from offsets 0 to 15, so fewer than 16 data bytes returns null
        // without touching any field or setting stateValid.
        if (controller.rawBytes.length < 16) {
            return null;
        }
        controller.ambientTemperature = ByteUtils.readShortBigEndian(controller.rawBytes, 0);
        controller.relativeHumidity = ByteUtils.readShortBigEndian(controller.rawBytes, 2);
        controller.pm10Concentration = ByteUtils.readShortBigEndian(controller.rawBytes, 4);

        controller.co2Concentration = ByteUtils.readShortBigEndian(controller.rawBytes, 6);
        // TVOC and formaldehyde are scaled by 1.7 / 1000, so a raw 100 becomes 0.17; the other six
        // readings are kept as raw register values.
        controller.tvocConcentration = ByteUtils.readShortBigEndian(controller.rawBytes, 8) * 1.7f / 1000f;

        controller.pm25Concentration = ByteUtils.readShortBigEndian(controller.rawBytes, 10);
        controller.pm1Concentration = ByteUtils.readShortBigEndian(controller.rawBytes, 12);
        controller.formaldehydeConcentration = ByteUtils.readShortBigEndian(controller.rawBytes, 14) * 1.7f / 1000f;
        // stateValid is set only after all eight readings are stored.
        controller.stateValid = true;
        DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回设定状态 indoorTemp= " + controller.ambientTemperature +
                ", indoorHumidity= " + controller.relativeHumidity +
                ", indoorPM2_5= " + controller.pm10Concentration +
                ", indoorPM10= " + controller.pm1Concentration +
                ",tag="+command.tag);
        return controller;
    }

}
