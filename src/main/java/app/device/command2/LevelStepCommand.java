/*
 * Every query, whatever its id, reads 4 holding registers from (deviceType - 1) * 4 + 4, so
 * deviceType 3 starts at register 12.
 */
package app.device.command2;

public class LevelStepCommand extends BaseFrameBuilder {
    @Override
    public byte[] buildPacket(int commandId, int retryCount) {
        setReadRegister((this.deviceType - 1) * 4 + 4, 4);
        return buildFrame(true);
    }
}
