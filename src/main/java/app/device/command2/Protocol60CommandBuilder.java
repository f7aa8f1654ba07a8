package app.device.command2;

/**
 * Protocol 60 (WaterTempStatus, answered by Modbus060Parser): the water temperatures (read with function 4), 28 bytes. The tree holds no register map of this device: the block starts at register 0 and is as long as the reply the parser reads.
 */
public class Protocol60CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, 0, 14);
        return this.buildFrame(true);
    }
}
