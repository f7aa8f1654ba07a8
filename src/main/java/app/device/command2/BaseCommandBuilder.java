/*
 * Base for builders that turn a command id into a CommandList.Command: subclasses supply the raw
 * frame through buildPacket and buildCommand wraps it. Subclasses such as ModeCommandBuilder write
 * frames into buffer, so buildCommand holds its lock while a frame is built.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

public abstract class BaseCommandBuilder implements CommandBuilder {
    protected int position = 0;
    /**
     * Scratch space for frame assembly, also the lock object used by buildCommand.
     */
    protected byte[] buffer = new byte[1024];

    public BaseCommandBuilder() {
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        // Builders that support switching must override this; otherwise calling it throws.
        throw new RuntimeException("Subclass not implement this method!");
    }

    public CommandList.Command buildCommand(int nCommandID, int packetCommandType) {
        synchronized (this.buffer) {
            byte[] frame = this.buildPacket(nCommandID, packetCommandType);
            CommandList.Command command = new CommandList.Command();
            command.rawBytes = frame;
            command.commandId = nCommandID;
            command.isSetCommand = false;
            // The packet type is stored as retryLimit.
            command.retryLimit = packetCommandType;
            return command;
        }
    }

    public abstract byte[] buildPacket(int commandId, int packetType);
}
