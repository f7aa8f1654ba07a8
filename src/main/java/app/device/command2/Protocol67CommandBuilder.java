package app.device.command2;

/**
 * Protocol 67 (BasicDevice, answered by Modbus067WaterMeterParser): the cumulative flow, one 32-bit value. The tree holds no register map of this device: the block starts at register 0 and is as long as the reply the parser reads.
 */
public class Protocol67CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, 0, 2);
        return this.buildFrame(true);
    }
}
