/*
 * Every call reads 8 from 100, ignoring the command id and packet type.
 */
package app.device.command2;

public class ProbeCommandBuilder extends app.device.command2.BaseFrameBuilder{

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadRegister(100,8);
        return this.buildFrame(true);
    }
}
