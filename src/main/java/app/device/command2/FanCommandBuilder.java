/*
 * Builds on/off and mode writes to target 64 and brightness writes to target 65 for heat-pump
 * states, plus frames for a periodic read and a coil-status read.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpStatus3;
import app.heatpump.HeatPumpTempBase;

public class FanCommandBuilder extends EmptyCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        // States other than HeatPumpStatus3 return null.
        if (state instanceof HeatPumpStatus3) {
            if(!open) {
                // Off always writes 0.
                return this.createWriteResult(R.id.command_switch, 64, 0);
            }
            HeatPumpStatus3 pump=(HeatPumpStatus3) state;
            // A known workMode, meaning anything but -1, is reused on switch-on.
            if(pump.workMode!=-1) {
                return this.createWriteResult(R.id.command_switch, 64, pump.workMode);
            }

            // With no workMode, the set temperature chooses the value: 18 gives 1 and 24 gives 2,
            // while exactly 20 still gives 1.
            if(pump.getCurrentSetTemp()<=20) {
                return this.createWriteResult(R.id.command_switch, 64, 1);
            }else{
                return this.createWriteResult(R.id.command_switch, 64, 2);
            }
        }

        return null;
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        if (state instanceof HeatPumpStatus3) {
            return this.createWriteResult(R.id.command_set_mode, 64, mode);
        }

        return null;
    }


    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float brightness) {
        CommandList.Command command = null;
        if (state instanceof HeatPumpTempBase) {
            // The brightness is truncated before scaling, so 22.7 becomes 22 and writes 220;
            // states that are not HeatPumpTempBase leave command null.
            command = super.createWriteResult(R.id.command_set_brightness, 65, ((int) brightness) * 10);
        }
        if (command != null) {
            command.progress = brightness;
        }
        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        if (commandId == R.id.command_periodical) {
            // Function code 3 reads 0x45 (69) from 0x05, taking the parameters as
            // ModeCommandBuilder names them; coil status uses code 1, the Modbus read-coils code,
            // for 0x88 (136) from 0.
            setReadFrame(0x3,0x05,0x45);
        }else if(commandId== R.id.command_coil_status){
            setReadFrame(0x01,0x00,0x88);
        }
        byte[] frame = this.buildFrame(true);

        return frame;
    }
}
