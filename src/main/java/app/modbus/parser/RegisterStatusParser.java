/*
 * Decodes a ProbeReadings payload from big-endian words at fixed offsets. Most values are scaled
 * by 0.1, while the two flow words, the selected code, the mode code and the type index are stored
 * unscaled. Other state types return null.
 */
package app.modbus.parser;

import app.device.command.CommandList.Command;
import app.heatpump.DeviceState;
import app.heatpump.ProbeReadings;
import app.util.ByteUtils;

public class RegisterStatusParser extends AbstractModbus485ControllerParser {

    @Override
    public DeviceState parseFunctionData(Command command, DeviceState resultObject) {
        if(resultObject instanceof ProbeReadings){
            ProbeReadings state = (ProbeReadings) resultObject;
            // Tenths scaling means raw 253 gives 25.3. Reads start at offset 8 and skip 24–39 and
            // 48–51. The last word read is at 54–55, so rawBytes must be at least 56 bytes.
            state.target             = (float) (0.1f* ByteUtils.readShortBigEndian(state.rawBytes, 8));
            state.setpoint            = (float) (0.1f* ByteUtils.readShortBigEndian(state.rawBytes, 10));
            state.current            = (float) (0.1f* ByteUtils.readShortBigEndian(state.rawBytes, 12));
            state.power            = (float) (0.1f* ByteUtils.readShortBigEndian(state.rawBytes, 14));
            state.waterTemp = (float) (0.1f* ByteUtils.readShortBigEndian(state.rawBytes, 16));
            state.humidity = (float) (0.1f* ByteUtils.readShortBigEndian(state.rawBytes, 18));
            // Both flow words, at 20 and 22, are kept raw, without the 0.1 scale.
            state.primaryFlow            = (ByteUtils.readShortBigEndian(state.rawBytes, 20));
            state.secondaryFlow            = (ByteUtils.readShortBigEndian(state.rawBytes, 22));
            state.dryMatter            = (float) (0.1f* ByteUtils.readShortBigEndian(state.rawBytes, 40));
            state.saltDensity            = (float) (0.1f* ByteUtils.readShortBigEndian(state.rawBytes, 42));
            state.concentration            = (float) (0.1f* ByteUtils.readShortBigEndian(state.rawBytes, 44));
            state.selectedCode  = (ByteUtils.readShortBigEndian(state.rawBytes, 46));
            state.modeCode            = (ByteUtils.readShortBigEndian(state.rawBytes, 52));
            state.typeIndex            = (ByteUtils.readShortBigEndian(state.rawBytes, 54));

            state.stateValid = true;
            return state;
        }
        return null;
    }
}
