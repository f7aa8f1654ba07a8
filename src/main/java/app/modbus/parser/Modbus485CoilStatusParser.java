/*
 * Decodes Modbus read-coils replies into a SimpleState: createResponse hands the reply string and
 * session to the shared full-status routine with function code 1, and parseFunctionData then maps
 * two coil bits of the first data byte onto fields of that state. Only function 1 counts as a
 * query here, and only function 5 as a set; any other state type gives null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.SimpleState;
import app.util.ByteUtils;

public class Modbus485CoilStatusParser
        extends AbstractModbus485ControllerParser {

    @Override
    public DeviceState createResponse(String responseString, long sessionId) {
        return parseFullStatusResponseImpl(1, responseString, sessionId);
    }

    @Override
    public boolean isQueryFunction(int function) {
        return 1 == function;
    }

    @Override
    public boolean isSetFunction(int function) {
        return 5 == function;
    }

    @Override
    public DeviceState parseFunctionData(CommandList.Command associateCommand, DeviceState state) {
        if (state instanceof SimpleState) {
            SimpleState fullStatus = (SimpleState) state;
            // 按位解析01H返回的线圈状态
            int result01H = ByteUtils.unsignedByteAt(fullStatus.rawBytes, 0);
            // Each bit is stored as 0xFF00 or 0, the same on and off values that Modbus function
            // 05 writes to a single coil.
            if (ByteUtils.extractBit(result01H, 0) == 1) {
                fullStatus.fanSpeed = 0xff00;
            } else {
                fullStatus.fanSpeed = 0;
            }
            if (ByteUtils.extractBit(result01H, 1) == 1) {
                fullStatus.modelType = 0xff00;
            } else {
                fullStatus.modelType = 0;
            }

            fullStatus.stateValid = true;
            return fullStatus;
        }
        return null;
    }
}
