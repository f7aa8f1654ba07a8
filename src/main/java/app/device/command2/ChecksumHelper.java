package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.StatusDisplay;

/**
 * Frames of protocol 37: 8 bytes `02 06 addr cmd v1 v0 00 crc8`, crc8 over the first 7 bytes (the CRC-8 of
 * BaseFrameBuilder.crc8, the one the replies `02 06 addr 00 .. crc8` are checked with). Every setting goes in the
 * one set frame (command 06), which carries the whole setting: see {@link #buildSetFrame}.
 */
public class ChecksumHelper extends EmptyCommandBuilder {
    public static final int HEAD = 0x02;
    public static final int LENGTH = 0x06;

    public static int computeCrc(byte[] bytes) {
        return crc8(bytes);
    }

    public static int calculateCrc(byte[] bytes) {
        return crc8(bytes);
    }

    /** The checksum of the AA..66 frames (protocol 14): the low byte of the sum of all body bytes (those between AA and the checksum). */
    public static int sumChecksum(byte[] body) {
        int sum = 0;
        for (byte b : body) {
            sum += b & 0xff;
        }
        return sum & 0xff;
    }

    /**
     * A frame to the bus address of this builder: command and a 16-bit value (the packet type). The full-state query
     * (command_query_auto) asks with command 00, the command of the status frame the unit answers.
     */
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        byte[] frame = new byte[8];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) LENGTH;
        frame[2] = (byte) getAddress();
        frame[3] = (byte) (commandId == R.id.command_query_auto ? 0 : commandId);
        frame[4] = (byte) (packetType >> 8);
        frame[5] = (byte) packetType;
        frame[6] = 0;
        byte[] checked = new byte[7];
        System.arraycopy(frame, 0, checked, 0, 7);
        frame[7] = (byte) crc8(checked);
        return frame;
    }

    /**
     * Lock/temperature set frame of the protocol 37 panel: the power mode code the panel picked, the display's
     * set temperature (primaryValue, whole degrees).
     */
    public CommandList.Command buildCommand(StatusDisplay display, int modeCode) {
        if (display == null || display.primaryValue == Float.MIN_VALUE) {
            return null;
        }
        return buildSetFrame(R.id.command_set_temp, status(display) & 0xf0, modeCode, display.primaryValue);
    }

    /** On/off: bit 7 of the status is set while the unit is off (the panel sends "on" when it is set). */
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        StatusDisplay display = (StatusDisplay) state;
        return buildSetFrame(R.id.command_switch, (status(display) & 0x70) | (on ? 0 : 0x80), 0, display.primaryValue);
    }

    /** The state the swing row shows (StatusDisplay.getState, bits 4-6 of the status). */
    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        StatusDisplay display = (StatusDisplay) state;
        return buildSetFrame(R.id.command_work_mode, (status(display) & 0x80) | ((mode & 0x07) << 4), 0, display.primaryValue);
    }

    /** The set temperature the dial picked. */
    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float temperature) {
        StatusDisplay display = (StatusDisplay) state;
        return buildSetFrame(R.id.command_set_temp, status(display) & 0xf0, 0, temperature);
    }

    private static int status(StatusDisplay display) {
        return Math.max(display.stateIndex, 0);
    }

    /**
     * The set frame, command 06: v1 the status to take, its high nibble as the status byte the unit reports (bits
     * 4-6 the swing state, bit 7 off) and in its low nibble the power mode code (1/2 for mode 0/1, 0 keeps the
     * mode); v0 the set temperature in whole degrees. The command carries the id of the setting it makes, by which
     * the unit's answer (its status) is taken into the device's state.
     */
    private CommandList.Command buildSetFrame(int commandId, int high, int modeCode, float temperature) {
        CommandList.Command command = buildCommand(0x06, ((high | (modeCode & 0x0f)) << 8) | (Math.round(temperature) & 0xff));
        command.commandId = commandId;
        command.progress = temperature;
        command.isSetCommand = true;
        command.retryLimit = -1;
        return command;
    }
}
