/*
 * Builds frames with one-byte fields in the shared buffer: the address and count bytes are written
 * directly, and each block-write value takes a single byte. Switch, mode and brightness go out as
 * one-value block writes to 100, 101 and 102, and every read asks for 36 from 0.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.DeviceStatusInfo;

public class ModeCommandBuilder extends EmptyCommandBuilder {
    @Override
    public BaseFrameBuilder setWordCount(int count) {
        // The count occupies one byte at index 3, so counts above 255 keep only their low byte.
        this.buffer[3] = (byte)count;
        return this;
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        if (state instanceof DeviceStatusInfo) {
            // The current switchCode is kept so that only bit 0 changes: 6 opened becomes 7, and 7
            // closed becomes 6.
            DeviceStatusInfo info = (DeviceStatusInfo)state;
            int switchCode;
            // bit 0 of the switch code holds the on/off state
            if (open) {
                switchCode = info.switchCode | 1;
            } else {
                // 254 clears bit 0 and also drops any bits above bit 7.
                switchCode = info.switchCode & 254;
            }

            CommandList.Command command = this.createBlockWriteResult(R.id.command_system_switch, 100, 1, new int[]{switchCode});
            // resultCode keeps the code that was sent.
            command.resultCode = switchCode;
            return command;
        } else {
            return null;
        }
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        CommandList.Command command = this.createBlockWriteResult(R.id.command_set_mode, 101, 1, new int[]{mode});
        command.resultCode = mode;
        return command;
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float brightness) {
        CommandList.Command command = this.createBlockWriteResult(R.id.command_set_brightness, 102, 1, new int[]{(int)brightness});
        if (command != null) {
            command.progress = brightness;
        }

        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadRegister(0, 36);
        byte[] frame = this.buildFrame(true);

        return frame;
    }

    @Override
    public CommandList.Command createBlockWriteResultFull(int commandId, int functionCode, int address, int reserved, int[] values) {
        byte[] frame = this.buildBlockWriteFrame(functionCode, address, reserved, values);
        CommandList.Command command = new CommandList.Command();
        command.rawBytes = frame;
        command.commandId = commandId;
        // Marked as a set command with legacyFlag, and the function code is stored as retryLimit.
        command.isSetCommand = true;
        command.legacyFlag = true;
        command.retryLimit = functionCode;
        return command;
    }

    @Override
    public byte[] buildBlockWriteFrame(int functionCode, int address, int reserved, int[] values) {
        this.setFunctionCode(functionCode);
        int count = values.length;
        this.buffer[2] = (byte)address;
        this.buffer[3] = (byte)count;
        int index = 4;

        for(int i = 0; i < count; ++i) {
            // Each value is cast to a byte, so 300 is sent as 44.
            this.buffer[index] = (byte)values[i];
            ++index;
        }

        // The length is four header bytes plus one per value: three values give 7.
        this.setLength(index);
        return this.buildFrame(true);
    }

    @Override
    public BaseFrameBuilder setReadFrame(int functionCode, int address, int count) {
        this.setFunctionCode(functionCode);
        // Only the low byte of the address is kept: 300 becomes 44.
        this.buffer[2] = (byte)address;
        this.setWordCount(count);
        // A read frame ends at index 3, after the address and count bytes.
        this.setLength(4);
        return this;
    }
}
