/*
 * Every call reads 2 from 514, ignoring both arguments.
 */
package app.device.command2;

public class ResetCommandBuilder extends app.device.command2.BaseFrameBuilder{
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadRegister(514, 2);
        return this.buildFrame(true);
    }
}
