/*
 * Decodes a fan controller's full status for the query-auto command from the reply data already
 * stored in the controller's rawBytes; any other command or device type returns null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusFanController;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class Modbus093AcControllerParser extends AbstractModbus485ControllerParser {

    private static final String TAG = "Modbus485_093_AC_ControllerParser";

    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState device)
    {
        if (device instanceof ModbusFanController)
        {
            ModbusFanController controller = (ModbusFanController) device;

            // query-state command
            if (command.commandId == R.id.command_query_auto){
                return parseQueryFunctionCommand(controller, command);
            }
        }

        return null;

    }




    private ModbusFanController parseQueryFunctionCommand(ModbusFanController controller, CommandList.Command command)
    {

        // Offsets are byte positions in rawBytes, two per register, so offset 4 is register 2 and
        // offset 40 is register 20; only indoorTemp is scaled, in tenths, so a raw 235 reads as
        // 23.5.
        controller.fanSpeed = ByteUtils.readShortBigEndian(controller.rawBytes, 4);
        controller.indoorTemp = ByteUtils.readShortBigEndian(controller.rawBytes, 8)* 0.1f;
        controller.enabled = true;

        controller.modelType = ByteUtils.readShortBigEndian(controller.rawBytes, 34);
        controller.fanSetting = ByteUtils.readShortBigEndian(controller.rawBytes, 38);
        controller.setTemp = ByteUtils.readShortBigEndian(controller.rawBytes, 40);

        // stateValid is set once every field above is written; the object returned is the same
        // controller passed in, updated in place.
        controller.stateValid = true;

        DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回全部状态 workMode=" + controller.modelType +
                " ,systemSwitchStatus=" + controller.fanSpeed +
                " ,windSpeed=" + controller.fanSetting +
                " ,indoorSettedTemp=" + controller.setTemp +
                ", tag=" + command.tag);

        return controller;
    }
}
