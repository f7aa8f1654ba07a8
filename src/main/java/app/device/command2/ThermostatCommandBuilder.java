/*
 * Builds thermostat writes with createWriteResult: switch to 8, speed to 7, mode to 9 and
 * brightness to 6, plus a second on/off to 11 through CommandFactory.buildCommand. Only the
 * periodical read is supported.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.ac.panel.CommandFactory;
import app.device.command.CommandList;
import app.heatpump.DeviceState;

public class ThermostatCommandBuilder extends EmptyCommandBuilder implements CommandFactory {

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        return this.createWriteResult(R.id.command_system_switch, 8, open ? 1 : 0);
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState state, int speed) {
        CommandList.Command command = this.createWriteResult(R.id.command_set_speed, 7, speed);
        command.resultCode = speed;
        return command;
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return this.createWriteResult(R.id.command_set_mode, 9, mode);
    }

    @Override
    public CommandList.Command buildCommand(DeviceState state, boolean open) {
        // This on/off uses its own command id and target 11, separate from target 8 used by
        // buildSwitchCommand.
        return this.createWriteResult(R.id.command_system_switch_koto, 11, open ? 1 : 0);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float brightness) {
        // The brightness is truncated: 21.5 writes 21.
        CommandList.Command command = this.createWriteResult(R.id.command_set_brightness, 6, (int) brightness);
        command.progress = brightness;
        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        if (commandId == R.id.command_periodical) {
            // The caller's packetType becomes the function code for reading 22 from 1; other ids
            // return null.
            this.setReadFrame(packetType, 1, 22);
            return this.buildFrame(true);
        }

        return null;
    }
}
