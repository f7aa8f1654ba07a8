package app.device.command2;

/**
 * Every id reads 97 registers using function code 0.
 */
public class StatusQueryCommand extends BaseFrameBuilder {
    @Override
    public byte[] buildPacket(int commandId, int retryCount) {
        setReadRegister(0, 97);
        return buildFrame(true);
    }
}
