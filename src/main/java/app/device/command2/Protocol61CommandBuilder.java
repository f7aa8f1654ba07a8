package app.device.command2;

/**
 * Protocol 61 (DefaultMeterState, answered by Modbus061Parser): the air-quality readings (CO2, TVOC, HCHO, PM10, humidity, temperature, PM1), 14 bytes. The tree holds no register map of this device: the block starts at register 0 and is as long as the reply the parser reads.
 */
public class Protocol61CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, 0, 7);
        return this.buildFrame(true);
    }
}
