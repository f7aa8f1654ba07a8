/*
 * Every query, whatever its id, reads 22 holding registers from register 0.
 */
package app.device.command2;

public class PowerOnCommand extends BaseFrameBuilder {
    @Override
    public byte[] buildPacket(int commandId, int retryCount) {
        setReadRegister(0, 22);
        return buildFrame(true);
    }
}
