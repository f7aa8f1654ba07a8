/*
 * Decodes a FilterStatus payload from big-endian words at fixed offsets, for full-status queries
 * and also when no command is given. Any other command id or state type returns null, and the
 * state is left unchanged.
 */
package app.modbus.parser;

import app.device.command.CommandList.Command;
import app.heatpump.DeviceState;
import app.heatpump.FilterStatus;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class Modbus071ControllerParser extends AbstractModbus485ControllerParser {
    private static final String TAG = "Modbus485_071_ControllerParser";
    @Override
    public DeviceState parseFunctionData(Command command, DeviceState resultObject) {
        if (resultObject instanceof FilterStatus) {
            FilterStatus state = (FilterStatus) resultObject;
            // 全状态查询命令，或无命令时
            if (command == null || command.commandId == R.id.command_query_auto) {
                // The words at 0, 8, 10, 12 and 14 are stored raw; bytes 2–7 and 16–29 are not
                // read.
                state.value0 = ByteUtils.readShortBigEndian(state.rawBytes,0);
                state.value8 = (ByteUtils.readShortBigEndian(state.rawBytes,8));
                state.value10 = (ByteUtils.readShortBigEndian(state.rawBytes,10));
                state.filterFlags = (ByteUtils.readShortBigEndian(state.rawBytes,12));
                state.value14 = (ByteUtils.readShortBigEndian(state.rawBytes,14));

                state.indoorTemp = ByteUtils.readShortBigEndian(state.rawBytes, 30);
                // dataFlag is set alongside the temperature words. The last word read is at 38–39,
                // so rawBytes must be at least 40 bytes.
                state.dataFlag = true;
                state.setTemp  = ByteUtils.readShortBigEndian(state.rawBytes, 32);
                state.filterState = ByteUtils.readShortBigEndian(state.rawBytes, 38);

                state.stateValid = true;
                // filterFlags is logged in binary so that each bit can be read.
                DebugLog.debugPrint(TAG, "返回全状态 indoorTemp=" + state.indoorTemp + ", indoorSettedTemp=" + state.setTemp + ", modbusAddress=" + state.filterState + ", result06H=" + Integer.toBinaryString(state.filterFlags));
                return state;
            }
        }
        return null;
    }
}
