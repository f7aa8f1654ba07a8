/*
 * Builds checksummed frames and write commands for FaultStatus devices. setReadFrame,
 * setWriteCommand and buildBlockWriteFrame fill the shared buffer (0xAA, the address kept in byte
 * 1, a length byte, two address bytes, then a count or data) and record the body length.
 * buildFrame then appends a checksum byte and a 0x66 tail. Switch, mode and speed start from the
 * current statusCode2, change only their own bits and write register 1.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.FaultStatus;
import app.util.ByteUtils;

public class FrameCommandBuilder extends EmptyCommandBuilder {

    public FrameCommandBuilder() {
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState state, int speed) {
        FaultStatus faultStatus = (FaultStatus) state;
        // The cast throws ClassCastException for any other DeviceState. Clearing the low three
        // bits keeps the rest: statusCode2 0x85 with speed 2 gives 0x82, and mode rewrites these
        // same three bits.
        return createWriteResult(R.id.command_wind_speed, 1, (faultStatus.statusCode2 & -8) | speed);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        FaultStatus faultStatus = (FaultStatus)state;
        int value = faultStatus.statusCode2&~0x7;
        return createWriteResult(R.id.command_work_mode, 1, value|mode);
    }


    /**
     * set帧地址
     */
    @Override
    public BaseFrameBuilder setAddress(int address) {
        buffer[1] = (byte) address;
        return this;
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        if (state instanceof FaultStatus) {
            FaultStatus faultStatus = (FaultStatus) state;
            int result = faultStatus.statusCode2;
            // On sets bit 7 and clears bit 6; off clears bits 7 and 8 and leaves bit 6 as it was:
            // 0x40 turned on becomes 0x80.
            if (on) {
                result |= 0x80;
                result &= ~0x40;
            } else {
                result &= ~0x180;
            }
            return createWriteResult(R.id.command_switch, 1, result);
        }
        return null;
    }

    @Override
    public int getAddress() {
        return buffer[1];
    }

    @Override
    public byte[] buildBlockWriteFrame(int startAddress, int register, int length, int[] values) {
        /*
        0:头
        1:设备地址
        2:长度
        3:结束地址
        4:结束地址
        5+:数据
         */
        buffer[0] = (byte)0xAA;
        buffer[1] = (byte)getAddress();
        buffer[2] = (byte)(length+4);
        buffer[3] = (byte)startAddress;
        buffer[4] = (byte)register;
        int position = 5;
        for(int j = 0;j<length;j++){
            // Each value is cast to a byte, so only its low eight bits are sent; values must hold
            // at least length entries.
            buffer[position] = (byte)values[j];
            ++position;
        }
        setLength(position);
        return buildFrame(true);
    }

    @Override
    public CommandList.Command createWriteResult(int commandId, int register, int data) {
        return createWriteResultWithValue(
                commandId,
                1,
                register,
                data
        );
    }

    @Override
    public BaseFrameBuilder setWriteCommand(int startAddress, int register, int count) {
        buffer[0] = (byte)0xAA;
        buffer[2] = (byte)5;
        buffer[3] = (byte)startAddress;
        buffer[4] = (byte)register;
        buffer[5] = (byte)count;

        setLength(6);
        return this;
    }

    @Override
    public BaseFrameBuilder setReadFrame(int startAddress, int register, int count) {
        buffer[0] = (byte)0xAA;
        buffer[2] = (byte)5;
        buffer[3] = (byte)startAddress;
        buffer[4] = (byte)register;
        buffer[5] = (byte)count;

        int position = 6;
        setLength(position);
        return this;
    }

    @Override
    public byte[] buildFrame(boolean useCRC) {
        int length = position;
        // Two extra slots follow the body: the checksum at index length and the 0x66 tail, so a
        // 6-byte body gives an 8-byte frame.
        byte[] frame = new byte[length + 2];
        System.arraycopy(buffer, 0, frame, 0, length);
        frame[length + 1] = (byte)0x66;                    // 帧尾

        if (useCRC){
            // sumChecksum skips byte 0 and the last two slots, so the still-empty checksum slot is
            // never summed; only element 1 of shortToBytes is stored, and without useCRC the slot
            // stays 0.
            frame[length] = ByteUtils.shortToBytes(sumChecksum(frame))[1]; // checksum
        }

        return frame;
    }

    /**
     * Sums the body bytes of a frame: from byte 1 up to, but not including, the checksum and the
     * tail, its last two bytes.
     */
    public static int sumChecksum(byte[] data) {
        int sum = 0;
        for (int i = 1; i < data.length - 2; i++) {
            // Masking counts each byte as 0..255: for a body AA 01 05 03 00 0A the sum is
            // 1+5+3+0+10 = 19.
            sum += (data[i] & 0xff);
        }
        return sum;
    }

    /**
     * 设置读取帧（公共方法 给子类重写）
     */
    @Override
    public byte[] buildPacket(int param, int address){
        setReadFrame(
                address,
                0x00,
                0x0A
        );
        return buildFrame(true);
    }
}
