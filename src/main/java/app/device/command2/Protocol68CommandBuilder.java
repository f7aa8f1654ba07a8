package app.device.command2;

/**
 * Protocol 68 (ProtocolDevice, answered by Modbus068ElectricMeterParser): the electric meter readings, 62 bytes. The tree holds no register map of this device: the block starts at register 0 and is as long as the reply the parser reads.
 */
public class Protocol68CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, 0, 31);
        return this.buildFrame(true);
    }
}
