/*
 * Builds single-register writes for heat pumps whose setpoint register depends on
 * HeatPumpState2.modelType and on electric heat. Switch and mode always use registers 0 and 1, and
 * the speed command is always null. Queries read 28 holding registers or one of two input-register
 * blocks.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpState2;
import com.jalrolor.app.smartlink.R;

public class ConditionalCommands extends EmptyCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean param) {
        return createWriteResult(R.id.command_switch, 0, param ? 1 : 0);
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState device, int param) {
        return null;
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int param) {
        return createWriteResult(R.id.command_work_mode, 1, param);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState device, float param) {
        HeatPumpState2 dev;
        CommandList.Command cmd = null;
        // Any other DeviceState subtype leaves dev null, so the method returns null.
        if (device instanceof HeatPumpState2) {
            dev = (HeatPumpState2) device;
        } else {
            dev = null;
        }
        if (dev != null) {
            if (dev.modelType == 1) {
                int commandId = R.id.command_set_temp;
                int addr;
                // Electric heat writes to register 21 or 22 instead of 2 or 3. The value is
                // multiplied by 10 and then truncated.
                if (dev.usesElectricHeat()) {
                    addr = 21;
                } else {
                    addr = 2;
                }
                cmd = super.createWriteResult(commandId, addr, (int) (param * 10));
            } else if (dev.modelType == 2 || dev.modelType == 3) {
                int commandId = R.id.command_set_temp;
                int addr = dev.usesElectricHeat() ? 22 : 3;
                cmd = super.createWriteResult(commandId, addr, (int) (param * 10));
            }
        }
        if (cmd != null) {
            cmd.progress = param;
        }
        return cmd;
    }

    @Override
    public byte[] buildPacket(int commandId, int functionCode) {
        // The caller's param arrives as functionCode; each matched id overwrites it locally, which
        // leaves the retryLimit that buildCommand takes from its own param unchanged.
        if (commandId == R.id.command_query_auto) {
            setReadFrame(3, 0, 28);
            functionCode = 3;
        } else if (commandId == R.id.command_query_35000_input_register_for_protocol_005) {
            setReadFrame(4, 4999, 14);
            functionCode = 4;
        } else if (commandId == R.id.command_query_32001_input_register_for_protocol_005) {
            setReadFrame(4, 2000, 11);
            functionCode = 4;
        }
        // For an unmatched id a frame is still built unless the caller passed -1, and it then
        // holds whatever the buffer last contained.
        if (functionCode != -1) {
            return buildFrame(true);
        }
        return null;
    }
}
