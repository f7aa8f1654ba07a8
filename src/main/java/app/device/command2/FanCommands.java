/*
 * Sends switch and mode as function 5 writes to addresses 16 and 17, with on sent as 65280 and off
 * as 0. Every query id gets the same frame, a function 1 read of 4 items from address 16.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import com.jalrolor.app.smartlink.R;

public class FanCommands extends EmptyCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        return createWriteResultWithValue(R.id.command_switch, 5, 16, on ? 65280 : 0);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return createWriteResultWithValue(R.id.command_work_mode, 5, 17, mode);
    }

    @Override
    public byte[] buildPacket(int commandId, int retryCount) {
        setReadFrame(1, 16, 4);
        return buildFrame(true);
    }
}
