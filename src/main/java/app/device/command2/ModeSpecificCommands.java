/*
 * Serves several register layouts from one class, picked by the variant given to the constructor;
 * variants 97, 98, 100 and 101 have their own register numbers. Switch, mode, speed and
 * temperature become single-register writes, some variants return null for actions they lack, and
 * queries depend on both variant and id. Its query frames go through buildFrame(false), so the
 * plain path appends no CRC.
 */
package app.device.command2;

import android.text.TextUtils;
import app.device.command.CommandList;
import app.heatpump.DeviceState;
import com.jalrolor.app.smartlink.R;

public class ModeSpecificCommands extends EmptyCommandBuilder implements ExtendedCommandBuilder {
    /**
     * Fixed at construction; every action method branches on it.
     */
    private int variant;

    public ModeSpecificCommands(int variant) {
        this.variant = variant;
    }

    @Override
    public BaseFrameBuilder setAddressText(String addr) {
        // Null or empty text selects address 64 instead of leaving byte 0 unchanged.
        if (TextUtils.isEmpty(addr)) {
            setAddress(64);
            return this;
        }
        return super.setAddressText(addr);
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState device, boolean on) {
        CommandList.Command cmd;
        int i = this.variant;
        // Variants 97 and 98 use register 0, 100 uses 30 and 101 uses 60; 99 and any unlisted
        // variant get null.
        if (i == 98) {
            cmd = createWriteResult(R.id.command_switch, 0, on ? 1 : 0);
        } else if (i == 99) {
            cmd = null;
        } else if (i == 100) {
            cmd = createWriteResult(R.id.command_switch, 30, on ? 1 : 0);
        } else if (i == 97) {
            cmd = createWriteResult(R.id.command_switch, 0, on ? 1 : 0);
        } else if (i != 101) {
            cmd = null;
        } else {
            cmd = createWriteResult(R.id.command_switch, 60, on ? 1 : 0);
        }
        return cmd;
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState device, int speed) {
        // Every variant other than 98, 99 included, writes speed to register 2.
        if (this.variant == 98) {
            return createWriteResult(R.id.command_wind_speed, 13, speed);
        }
        return createWriteResult(R.id.command_wind_speed, 2, speed);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState device, int mode) {
        CommandList.Command command;
        // Unlisted variants, 99 included, fall back to register 1 like 97.
        int i = this.variant;
        if (i == 98) {
            command = createWriteResult(R.id.command_work_mode, 4, mode);
        } else if (i == 97) {
            command = createWriteResult(R.id.command_work_mode, 1, mode);
        } else if (i == 100) {
            command = createWriteResult(R.id.command_work_mode, 29, mode);
        } else if (i == 101) {
            command = createWriteResult(R.id.command_work_mode, 62, mode);
        } else {
            command = createWriteResult(R.id.command_work_mode, 1, mode);
        }
        return command;
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState device, float brightness) {
        CommandList.Command cmd;
        cmd = null;
        // Only 98 and 97 produce a command; the value is truncated without scaling, so 22.7 is
        // sent as 22, and other variants return null.
        if (this.variant == 98) {
            cmd = createWriteResult(R.id.command_set_temp, 2, (int) brightness);
            cmd.progress = brightness;
        } else if (this.variant == 97) {
            cmd = createWriteResult(R.id.command_set_temp, 6, (int) brightness);
            cmd.progress = brightness;
        }
        return cmd;
    }

    @Override
    public byte[] buildPacket(int commandId, int param) {
        // An id or variant with no match leaves the buffer as the previous frame set it, and that
        // frame is still returned.
        if (this.variant == 98) {
            if (commandId == R.id.command_query_auto) {
                setReadRegister(0, 5);
            } else if (commandId == R.id.command_query_auto_2) {
                setReadRegister(13, 1);
            }
        } else if (this.variant == 101) {
            if (commandId == R.id.command_query_auto) {
                setReadRegister(60, 8);
            } else if (commandId == R.id.command_query_auto_2) {
                setReadRegister(0, 49);
            }
        } else if (this.variant == 100) {
            if (commandId == R.id.command_query_auto_2) {
                setReadRegister(0, 21);
            } else if (commandId == R.id.command_query_auto) {
                setReadRegister(29, 5);
            }
        } else if (this.variant == 97 && commandId == R.id.command_query_auto) {
            setReadRegister(0, 7);
        }
        // With needCrc false the plain frame is the 6 bytes alone; a type 1 target still gets the
        // header frame.
        return buildFrame(false);
    }
}
