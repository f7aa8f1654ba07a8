package app.device.command2;

/**
 * Protocol 66 (SensorReadings, answered by Modbus066ControllerParser): the sensor readings, 58 bytes. The tree holds no register map of this device: the block starts at register 0 and is as long as the reply the parser reads.
 */
public class Protocol66CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, 0, 29);
        return this.buildFrame(true);
    }
}
