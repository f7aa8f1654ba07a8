package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.InnerUnitStatus;

/**
 * Protocol 39 indoor units (InnerUnitStatus, Modbus039Parser). One holding register per unit packs
 * the unit's state as Modbus039Parser reads it: bits 14-15 on/off, bits 9-13 mode, bits 5-8 fan
 * setting, bits 0-4 set temperature - 15. The query (command_query_auto) reads that word, the part-B
 * query (function 4) the indoor temperature in tenths; set commands write the word back with one
 * field changed. The unit is picked by its hex code (1-based); mode 1 takes the code as given. The
 * frames go to the units' gateway at slave 1, where CommandList.updateFrom reads protocol 39 replies.
 */
public class Protocol39CommandBuilder extends EmptyCommandBuilder {
    public String code;
    public int mode;

    public void setCode(String code) {
        this.code = code;
        setAddress(1);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private int unitRegister() {
        return Integer.valueOf(code, 16) - 1;
    }

    private static int word(DeviceState state) {
        return state instanceof InnerUnitStatus ? ((InnerUnitStatus) state).innerCode & 0xFFFF : 0;
    }

    private CommandList.Command writeField(int commandId, DeviceState state, int shift, int bits, int value) {
        int mask = ((1 << bits) - 1) << shift;
        int packed = (word(state) & ~mask) | ((value << shift) & mask);
        return createWriteResult(commandId, unitRegister(), packed);
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        return writeField(R.id.command_system_switch, state, 14, 2, open ? 1 : 0);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return writeField(R.id.command_set_mode, state, 9, 5, mode);
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState state, int speed) {
        return writeField(R.id.command_set_speed, state, 5, 4, speed);
    }

    /** The set temperature (ProtocolFactory.buildSetTempCommand). */
    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float temperature) {
        CommandList.Command command = writeField(R.id.command_set_temp, state, 0, 5, Math.round(temperature) - 15);
        command.progress = temperature;
        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, unitRegister(), 1);
        return this.buildFrame(true);
    }
}
