/*
 * Uses the caller's param as the read function code, reading 12 items from address 0; buildCommand
 * stores the same value as retryLimit.
 */
package app.device.command2;

public class ReadCommand extends BaseFrameBuilder {
    @Override
    public byte[] buildPacket(int commandId, int param) {
        setReadFrame(param, 0, 12);
        return buildFrame(true);
    }
}
