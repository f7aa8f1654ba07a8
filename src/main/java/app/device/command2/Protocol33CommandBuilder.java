package app.device.command2;

/**
 * Protocol 33 (BatteryStatus, answered by FlowMeterQueryParser): the accumulated flow, one 32-bit value. The tree holds no register map of this device: the block starts at register 0 and is as long as the reply the parser reads.
 */
public class Protocol33CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadFrame(packetType, 0, 2);
        return this.buildFrame(true);
    }
}
