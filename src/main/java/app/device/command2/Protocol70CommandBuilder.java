package app.device.command2;

/**
 * Protocol 70 (LevelReading, answered by Modbus070ControllerParser): the level readings, 28 bytes. The tree holds no register map of this device: the block starts at register 0 and is as long as the reply the parser reads.
 */
public class Protocol70CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, 0, 14);
        return this.buildFrame(true);
    }
}
