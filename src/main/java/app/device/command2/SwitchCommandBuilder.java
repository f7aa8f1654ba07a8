/*
 * Builds on/off, mode and brightness writes with createWriteResult, plus frames for two reads with
 * function code 3.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpBase;
import app.heatpump.HeatPumpStatus2;

public class SwitchCommandBuilder extends EmptyCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        // On writes 1 and off writes 0 to target 1.
        return this.createWriteResult(R.id.command_system_switch, 1, open ? 1 : 0);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return this.createWriteResult(R.id.command_set_mode, 89, mode);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float brightness) {
        CommandList.Command command = null;
        HeatPumpBase status;

        // Brightness is sent only for HeatPumpStatus2: mode index 1 writes it to 12 and index 4 to
        // 13, while any other index or state returns null.
        if (state instanceof HeatPumpStatus2) {
            status = (HeatPumpStatus2) state;
            if (status.getModeIndex() == 1) {
                command = super.createWriteResult(R.id.command_set_brightness, 12, (int) brightness);
            } else if (status.getModeIndex() == 4) {
                command = super.createWriteResult(R.id.command_set_brightness, 13, (int) brightness);
            }
        }

        // progress is set only when a command was built.
        if (command != null) {
            command.progress = brightness;
        }

        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        if (commandId == R.id.command_periodical) {
            this.setReadFrame(3, 1, 89);
            packetType = 3;
        } else if (commandId == R.id.command_status1) {
            // '耀' is U+8000, so status1 reads 33 from 32768.
            this.setReadFrame(3, '耀', 33);
            packetType = 3;
        }

        byte[] frame = null;
        // The known ids force packetType to 3; other ids with packetType -1 return null.
        if (packetType != -1) {
            frame = this.buildFrame(true);
        }

        return frame;
    }
}
