/*
 * Decodes an Escon gateway full-status reply into a DeviceGroupController in place. Only the plain
 * auto query is handled; any other command or state type returns null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceGroupController;
import app.heatpump.DeviceState;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class EsconGatewayParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState state) {
        if (state instanceof DeviceGroupController) {
            DeviceGroupController esconAc = (DeviceGroupController) state;
            if (command.commandId == R.id.command_query_auto) { //全部状态
                esconAc.fanSpeed = ByteUtils.readShortBigEndian(esconAc.rawBytes, 0);
                esconAc.modelType = ByteUtils.readShortBigEndian(esconAc.rawBytes, 2);
                // The set temperature at byte 12 is signed and in whole degrees, not tenths, and
                // toSigned16 runs before the float conversion. Offsets 4 to 10 are not read.
                esconAc.setTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(esconAc.rawBytes, 12)) * 1.0f;
                esconAc.stateValid = true;
                DebugLog.debugPrint("Modbus485_ESCON_097_Gateway_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                        + " workMode=" + esconAc.modelType
                        + " ,systemSwitchStatus=" + esconAc.fanSpeed
                        + " ,indoorSettedTemp=" + esconAc.setTemp
                        + ", " + "tag=" + command.tag);
                return esconAc;
            }
        }
        return null;

    }

}
