/*
 * Every call reads 25 from 2000, whatever the command id.
 */
package app.device.command2;

public class PlugCommandBuilder extends BaseFrameBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        this.setReadRegister(2000, 25);

        return this.buildFrame(true);
    }
}
