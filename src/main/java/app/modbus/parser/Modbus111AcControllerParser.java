/*
 * Decodes a pump controller's state from the reply data in a ModbusPumpController's rawBytes,
 * choosing one of two layouts by command id: query-auto and query-auto-2 read different register
 * blocks into the same object. Each parser updates the controller in place and returns it; any
 * other command or device type returns null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusPumpController;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class Modbus111AcControllerParser extends AbstractModbus485ControllerParser {

    private static final String TAG = "Modbus485_111_AC_ControllerParser";

    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState device)
    {
        if (device instanceof ModbusPumpController)
        {
            ModbusPumpController controller = (ModbusPumpController) device;

            switch (command.commandId){
                case R.id.command_query_auto: // query-state command
                    return parseQueryFunctionCommand(controller,command);
                case R.id.command_query_auto_2: // second query-state command
                    return parseQueryFunctionCommand2(controller,command);

            }
        }

        return null;

    }


    /**
     * Reads five registers at offsets 0 to 9; only setTemp is scaled, in tenths, so a raw 180
     * gives 18.0, and stateValid marks this block as decoded.
     */
    private ModbusPumpController parseQueryFunctionCommand( ModbusPumpController controller, CommandList.Command command) {
        controller.setTemp = ByteUtils.readShortBigEndian(controller.rawBytes, 0) * 0.1f;
        controller.extraTemp4 = ByteUtils.readShortBigEndian(controller.rawBytes, 2);
        controller.fanSetting = ByteUtils.readShortBigEndian(controller.rawBytes, 4);
        controller.modelType = ByteUtils.readShortBigEndian(controller.rawBytes, 6);
        controller.fanSpeed = ByteUtils.readShortBigEndian(controller.rawBytes, 8);

        controller.stateValid = true;

        DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回全部状态 workMode=" + controller.modelType +
                " ,systemSwitchStatus=" + controller.fanSpeed +
                " ,windSpeed=" + controller.fanSetting +
                " ,indoorSettedTemp=" + controller.setTemp +
                ", tag=" + command.tag);

        return controller;
    }

    private ModbusPumpController parseQueryFunctionCommand2(ModbusPumpController controller, CommandList.Command command)
    {
        // The second block has indoorTemp in tenths at offset 0, skips offsets 4 and 5, and reads
        // through offset 11, so it needs at least 12 data bytes.
        controller.indoorTemp = ByteUtils.readShortBigEndian(controller.rawBytes, 0) * 0.1f;
        controller.enabled = true;

        controller.extraTemp2 = ByteUtils.readShortBigEndian(controller.rawBytes, 2);
        controller.mode = ByteUtils.readShortBigEndian(controller.rawBytes, 6);
        controller.enabledFlag = ByteUtils.readShortBigEndian(controller.rawBytes, 8);
        controller.faultFlag = ByteUtils.readShortBigEndian(controller.rawBytes, 10);

        // This block sets fullStated rather than stateValid, so each query's result carries its
        // own completion flag.
        controller.fullStated = true;

        DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回isFullStated2全部状态 indoorHumidity=" + controller.extraTemp2 +
                " ,fa1=" + controller.mode +
                " ,fa2=" + controller.enabledFlag +
                " ,indoorTemp=" + controller.indoorTemp +
                ", tag=" + command.tag);

        return controller;
    }
}
