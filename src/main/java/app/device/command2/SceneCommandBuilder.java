package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

public class SceneCommandBuilder extends BaseFrameBuilder implements CommandBuilder {

    public CommandList.Command buildChannelSwitchCommand(DeviceState state, boolean open) {
        return this.createWriteResultWithValue(R.id.command_system_switch, 5, this.getDeviceType(), open ? '\uff00' : '\u0000');
    }

    public CommandList.Command buildNextChannelSwitchCommand(DeviceState state, boolean open) {
        return this.createWriteResultWithValue(R.id.command_system_switch_sub, 5, this.getDeviceType() + 1, open ? '\uff00' : '\u0000');
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        return this.buildNextChannelSwitchCommand(state, open);
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        if (commandId == R.id.command_periodical) {
            this.setReadFrame(packetType, 0, 1);
            return this.buildFrame(true);
        } else {
            return null;
        }
    }
}
