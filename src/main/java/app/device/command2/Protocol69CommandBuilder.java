package app.device.command2;

/**
 * Protocol 69 (ProbeReadings, answered by RegisterStatusParser): the probe readings, 56 bytes. The tree holds no register map of this device: the block starts at register 0 and is as long as the reply the parser reads.
 */
public class Protocol69CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, 0, 28);
        return this.buildFrame(true);
    }
}
