/*
 * buildPacket builds a setReadRegister(1, 38) read frame with the flag true, whatever arguments it
 * gets.
 */
package app.device.command2;

public class SpecialFrameBuilder extends BaseFrameBuilder {

    /**
     * 设置读取帧（公共方法 给子类重写）
     */
    @Override
    public byte[] buildPacket(int param, int data) {
        setReadRegister(1,38);
        return buildFrame(true);
    }
}
