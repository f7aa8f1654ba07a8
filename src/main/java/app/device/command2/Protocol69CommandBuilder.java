package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

/**
 * Protocol 69 (ProbeReadings, answered by RegisterStatusParser): the probe readings, 56 bytes. The tree holds no register map of this device: the block starts at register 0 and is as long as the reply the parser reads.
 * The humidity panel's commands write single registers of that block (function 6), each where the parser reads the value back:
 * on/off at register 23 (selectedCode), the work mode at register 26 (modeCode), and the panel's numbered command
 * (getCommand: 1 then 0 from the humidity panel, 1-100 from the humidity dialog) at register 5, in tenths as the parser reads it.
 */
public class Protocol69CommandBuilder extends EmptyCommandBuilder implements CommandProvider {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, 0, 28);
        return this.buildFrame(true);
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        return createWriteResult(R.id.command_291291bc_2, 23, open ? 1 : 0);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return createWriteResult(R.id.command_291291bc_a, 26, mode);
    }

    @Override
    public CommandList.Command getCommand(int index) {
        CommandList.Command command = createWriteResult(R.id.command_291291bc_0, 5, index * 10);
        command.resultCode = index;
        return command;
    }
}
