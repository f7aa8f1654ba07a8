/*
 * Builds a fixed 7-byte frame without a checksum: bytes 0 and 6 are constant, byte 1 is the
 * function code, bytes 2-3 a 16-bit value, byte 4 a sub-code and byte 5 a parameter. createResult2
 * is the only method here that produces a command, since buildPacket and buildCommand return null.
 * The value set through setValue or setValueText is read back into the command's channel.
 */
package app.device.command2;

import android.text.TextUtils;
import app.device.command.CommandList;
import app.util.ByteUtils;

public class ShortFrameBuilder extends BaseCommandBuilder {

    public ShortFrameBuilder() {
        setLength(7);
        // Bytes 0 and 6 are set only here; no setter touches them.
        buffer[0] = -3;
        buffer[6] = -33;
        setFunctionCode(1);
        setParam(96);
    }

    @Override
    public byte[] buildPacket(int commandId, int param) {
        return null;
    }

    @Override
    public CommandList.Command buildCommand(int commandId, int param) {
        return null;
    }

    public byte[] buildFrame() {
        // Copies the first position bytes, 7 unless setLength changed it, with no CRC or header.
        int len = position;
        byte[] data = new byte[len];
        System.arraycopy(buffer, 0, data, 0, len);
        return data;
    }

    public CommandList.Command createResult2(int commandId, int subCode) {
        // Locks the buffer so setting the sub-code and copying the frame happen together; subCode
        // is also stored as resultCode.
        synchronized (buffer) {
            setSubCode(subCode);
            byte[] bytes = buildFrame();
            CommandList.Command command = new CommandList.Command();
            command.rawBytes = bytes;
            command.commandId = commandId;
            command.isSetCommand = true;
            command.legacyFlag = true;
            command.channel = getPayloadValue();
            command.resultCode = subCode;
            return command;
        }
    }

    public int getPayloadValue() {
        // Reads bytes 2-3 high byte first as an unsigned value: 0x12 and 0x34 give 0x1234, which
        // is 4660.
        return ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);
    }

    public void setLength(int len) {
        position = len;
    }

    public ShortFrameBuilder setValue(int addr) {
        byte[] addrBytes = ByteUtils.shortToBytes(addr);
        buffer[2] = addrBytes[0];
        buffer[3] = addrBytes[1];
        return this;
    }

    public ShortFrameBuilder setValueText(String addr) {
        // Keeps only the first four characters; null or empty text leaves bytes 2-3 unchanged.
        if (addr != null && addr.length() > 4) {
            addr = addr.substring(0, 4);
        }

        if (!TextUtils.isEmpty(addr)) {
            setValue(ByteUtils.parseHexInt(addr));
        }
        return this;
    }

    public ShortFrameBuilder setSubCode(int type) {
        buffer[4] = (byte) type;
        return this;
    }

    public ShortFrameBuilder setParam(int param) {
        buffer[5] = (byte) param;
        return this;
    }

    public ShortFrameBuilder setFunctionCode(int functionCode) {
        buffer[1] = (byte) functionCode;
        return this;
    }
}
