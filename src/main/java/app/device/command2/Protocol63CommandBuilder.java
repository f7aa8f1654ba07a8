package app.device.command2;

/**
 * Protocol 63 (FlagStatus, answered by Modbus063WaterMeterParser): the water meter readings, 40 bytes. The tree holds no register map of this device: the block starts at register 0 and is as long as the reply the parser reads.
 */
public class Protocol63CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, 0, 20);
        return this.buildFrame(true);
    }
}
