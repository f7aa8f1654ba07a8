/*
 * Writes switch and mode to register 0xF000, sending 2 for on and 1 for off, and polls with one
 * fixed read for every query id. Its setReadFrame override puts the device type into byte 2 and
 * only the low byte of the start address into byte 3, and setReadRegister reaches that override
 * too.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import com.jalrolor.app.smartlink.R;

public class ModeCommands extends EmptyCommandBuilder {

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        return createWriteResult(R.id.command_switch, 0xF000, on ? 2 : 1);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return createWriteResult(R.id.command_work_mode, 0xF000, mode);
    }

    @Override
    public byte[] buildPacket(int commandId, int retryCount) {
        // setReadRegister calls the overridden setReadFrame below, so this frame carries
        // deviceType in byte 2 and 6 in byte 3.
        setReadRegister(6, 5);
        return buildFrame(true);
    }

    @Override
    public CommandList.Command buildCommand(int commandId, int retryCount) {
        return super.buildCommand(commandId, retryCount);
    }

    @Override
    public CommandList.Command createWriteResult(int resultId, int commandId, int isSet) {
        return super.createWriteResult(resultId, commandId, isSet);
    }

    @Override
    public BaseFrameBuilder setReadFrame(int readCommand, int startAddress, int length) {
        // position is not reset here, so the frame length is what the constructor or the last
        // write left, 6 unless a block write lengthened it.
        setFunctionCode(readCommand);
        buffer[2] = (byte) getDeviceType();
        buffer[3] = (byte) startAddress;
        setWordCount(length);
        return this;
    }
}
