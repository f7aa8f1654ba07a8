package app.device.command2;

/**
 * Protocol 34 (ErrorStatus, answered by InstantFlowQueryParser): instant and total flow plus the error bits, 144 bytes. The tree holds no register map of this device: the block starts at register 0 and is as long as the reply the parser reads.
 */
public class Protocol34CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, 0, 72);
        return this.buildFrame(true);
    }
}
