/*
 * Builds write and read commands for HeatPumpStatus devices: switch and mode rewrite bits of
 * modeValue for register 0, the set temperature goes to register 1 or 2 by modelType, and queries
 * pick a read frame by command id. Each write returns null for any other state type.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpStatus;

public class Protocol32CommandBuilder extends EmptyCommandBuilder {
    public Protocol32CommandBuilder() {
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean isOn) {
        int value = 0;
        if(state instanceof HeatPumpStatus) {
            value = ((HeatPumpStatus)state).modeValue;
            // Bits 6 and 7 are cleared and exactly one is set again: modeValue 0x43 turned on
            // gives 0x83, turned off 0x43.
            value &= ~0x0C0;
            if(isOn) {
                value |= 0x80;
            }
            else {
                value |= 0x40;
            }

            return createWriteResult(R.id.command_switch, 0, value);
        }

        return null;
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int val) {
        CommandList.Command command = null;
        int value = 0;
        if(state instanceof HeatPumpStatus) {
            // -0x4 clears the low two bits: modeValue 0x81 with val 2 gives 0x82, and resultCode
            // keeps the requested mode.
            value = ((HeatPumpStatus)state).modeValue & -0x4;
            command = this.createWriteResult(R.id.command_work_mode, 0, value | val);
            command.resultCode = val;
        }

        return command;
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float val) {
        CommandList.Command command = null;
        if(state instanceof HeatPumpStatus) {
            switch(((HeatPumpStatus)state).modelType) {
                case 1: {
                    // The cast truncates, so 21.7 is written as 21 while progress keeps 21.7; a
                    // modelType other than 1 or 2 yields null.
                    command = super.createWriteResult(R.id.command_set_temp, 1, ((int)val));
                    break;
                }
                case 2: {
                    command = super.createWriteResult(R.id.command_set_temp, 2, ((int)val));
                    break;
                }
            }
        }

        if(command != null) {
            command.progress = val;
        }

        return command;
    }

    @Override
    public byte[] buildPacket(int commanId, int param) {
        if(R.id.command_query_auto == commanId) {
            this.setReadFrame(3, 0, 3);
        }
        else if(R.id.command_query_04h_status_for_protocol_032 == commanId) {
            this.setReadFrame(4, 0, 4);
        }

        // An id other than the two queries sets no read frame, so buildFrame uses the buffer as
        // last left.
        return this.buildFrame(true);
    }

}
