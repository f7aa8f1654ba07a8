/*
 * Every call reads 1 from 0, ignoring the command id and packet type.
 */
package app.device.command2;

public class ToggleCommandBuilder extends app.device.command2.BaseFrameBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadRegister(0, 1);

        return this.buildFrame(true);
    }
}
