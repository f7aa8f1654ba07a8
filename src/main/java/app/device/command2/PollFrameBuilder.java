/*
 * buildPacket builds a setReadRegister(0, 7) read frame with the flag true, whatever arguments it
 * gets.
 */
package app.device.command2;

public class PollFrameBuilder extends BaseFrameBuilder {

    /**
     * 设置读取帧（公共方法 给子类重写）
     */
    @Override
    public byte[] buildPacket(int param, int address) {
        setReadRegister(0,7);
        return buildFrame(true);
    }
}
