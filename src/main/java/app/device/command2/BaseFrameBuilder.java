/*
 * Builds fixed-layout serial request frames in a shared byte buffer and wraps them into
 * CommandList.Command objects for subclasses that map device actions to registers. A frame is
 * filled by setAddress, setReadFrame, setWriteCommand or buildBlockWriteFrame, each of which
 * writes buffer bytes and sets position, the number of bytes that form the frame. buildFrame then
 * copies those bytes and either appends a CRC-16 or, for a connection target of type 1 found by
 * profileKey, puts a 6-byte length header in front. The command factories lock on buffer so that
 * filling and copying a frame happen as one step.
 */
package app.device.command2;

import android.text.TextUtils;
import app.device.command.CommandList;
import app.device.command.ComProtocolManager;
import app.device.command.ConnectionTarget;
import app.util.ByteUtils;

/**
 * Modbus RTU-ish frame builder.
 *
 * Frame layout:
 * [addr][func][word addr][word count][crc].
 */
public class BaseFrameBuilder extends BaseCommandBuilder {

    /**
     * Copied into every command built here; several subclasses also derive register offsets from
     * it. It stays 0 until setDeviceType or setDeviceTypeText is called.
     */
    public int deviceType;

    /**
     * Key that buildFrame passes to ComProtocolManager.findTarget to choose between plain and
     * header framing.
     */
    protected String profileKey = "";

    public BaseFrameBuilder() {
        // Starts with the 6-byte layout of address, function, two register-address bytes and two
        // count bytes.
        setLength(6);
    }

    /**
     * Parses the hex text to bytes and appends the CRC-16 of those bytes, placing the two CRC
     * bytes in the reverse of the order ByteUtils.shortToBytes returns them, the same rule
     * buildPlainFrame uses.
     */
    public static byte[] encodeWithCrc(String hex) {
        byte[] data = ByteUtils.hexToBytes(hex);
        byte[] crc = ByteUtils.shortToBytes(crc16(data));
        byte[] out = new byte[data.length + 2];
        System.arraycopy(data, 0, out, 0, data.length);
        out[data.length + 0] = crc[1];
        out[data.length + 1] = crc[0];
        return out;
    }

    /**
     * Computes the Modbus RTU CRC-16: start at 0xFFFF, fold each byte into the low 8 bits, then
     * shift right eight times, XOR-ing with 0xA001 whenever the bit shifted out was 1. An empty
     * array returns 0xFFFF, and the result always fits in 16 bits.
     */
    public static int crc16(byte[] data) {
        int crc16 = 0xFFFF;
        int len = data.length;
        int i = 0;
        while (i < len) {
            crc16 = (crc16 & 0xFF00) | ((crc16 & 0x00FF) ^ (data[i] & 0xFF));
            int j = 0;
            while (j < 8) {
                if ((1 & crc16) > 0) {
                    crc16 = (crc16 >> 1) ^ 0xA001;
                } else {
                    crc16 = crc16 >> 1;
                }
                j++;
            }
            i++;
        }
        return crc16;
    }

    /**
     * Computes an 8-bit checksum starting from 0, taking each byte's bits from the lowest up; when
     * the incoming bit differs from the register's low bit, the register is XORed with 0x18,
     * shifted right and given its top bit. Empty input returns 0 and every result lies in 0 to
     * 255.
     */
    public static int crc8(byte[] bytes) {
        int crc = 0;
        for (int i = 0; i < bytes.length; i++) {
            int extract = (crc ^ (bytes[i] & 0xFF)) & 0xFF;
            int sum = 0;
            for (int j = 0; j < 8; j++) {
                if (((sum ^ extract) & 0x01) != 0) {
                    sum = ((sum ^ 0x18) >> 1) | 0x80;
                } else {
                    sum >>= 1;
                }
                extract >>= 1;
            }
            crc = sum & 0xFF;
        }
        return crc & 0xFF;
    }

    /**
     * The byte cast keeps only the low 8 bits of functionCode.
     */
    public BaseFrameBuilder setFunctionCode(int functionCode) {
        buffer[1] = (byte) functionCode;
        return this;
    }

    /**
     * Function code 6 writes one register.
     */
    public BaseFrameBuilder setWriteRegister(int registerAddress, int value) {
        return setWriteCommand(6, registerAddress, value);
    }

    /**
     * Writes function, register address in bytes 2-3 and value in bytes 4-5, then resets position
     * to 6 so that a longer block-write frame still in the buffer is not sent again. Example:
     * register 2 and value 225 give 6 bytes, 8 after buildFrame adds the CRC.
     */
    public BaseFrameBuilder setWriteCommand(int functionCode, int registerAddress, int value) {
        setFunctionCode(functionCode);
        byte[] addr = ByteUtils.shortToBytes(registerAddress);
        buffer[2] = addr[0];
        buffer[3] = addr[1];
        setWordCountRaw(ByteUtils.shortToBytes(value));
        setLength(6);
        return this;
    }

    public BaseFrameBuilder setWordCount(int wordCount) {
        byte[] value = ByteUtils.shortToBytes(wordCount);
        buffer[4] = value[0];
        buffer[5] = value[1];
        return this;
    }

    /**
     * Copies the first two array bytes into bytes 4-5 as given; an array shorter than two throws.
     */
    public BaseFrameBuilder setWordCountRaw(byte[] bytes) {
        buffer[4] = bytes[0];
        buffer[5] = bytes[1];
        return this;
    }

    public BaseFrameBuilder setAddress(int addr) {
        // Values above 1000 lose 1000 once, so 1005 becomes 5; the byte cast then keeps the low 8
        // bits, so 300 is stored as 44.
        if (addr > 1000) {
            addr -= 1000;
        }

        buffer[0] = (byte) addr;
        return this;
    }

    /**
     * Only the first two characters are used, so "0A3" is read as "0A"; null or empty text leaves
     * byte 0 unchanged.
     */
    public BaseFrameBuilder setAddressText(String addr) {
        if (addr != null && addr.length() > 2) {
            addr = addr.substring(0, 2);
        }

        if (!TextUtils.isEmpty(addr)) {
            setAddress(ByteUtils.parseHexInt(addr));
        }
        return this;
    }

    public BaseFrameBuilder setDeviceType(int type) {
        this.deviceType = type;
        return this;
    }

    /**
     * Same two-character rule as setAddressText; null or empty text leaves deviceType unchanged.
     */
    public BaseFrameBuilder setDeviceTypeText(String type) {
        if (type != null && type.length() > 2) {
            type = type.substring(0, 2);
        }

        if (!TextUtils.isEmpty(type)) {
            setDeviceType(ByteUtils.parseHexInt(type));
        }
        return this;
    }

    @Override
    public byte[] buildPacket(int commandId, int param) {
        // Subclasses supply the frame for a query id; this base version throws.
        throw new RuntimeException("SubClass must override this method");
    }

    @Override
    public CommandList.Command buildCommand(int commandId, int param) {
        // Locks the buffer so buildPacket's writes and the copy into the packet cannot interleave
        // with another thread building a command on this builder.
        synchronized (buffer) {
            byte[] packet = buildPacket(commandId, param);
            CommandList.Command command = new CommandList.Command();
            command.rawBytes = packet;
            command.commandId = commandId;
            command.isSetCommand = false;
            // The same param that buildPacket received is stored as the retry limit.
            command.retryLimit = param;
            command.deviceType = getDeviceType();
            return command;
        }
    }

    /**
     * Builds the final outbound frame.
     *
     * @param needCrc append CRC for plain Modbus frames
     * @return serial frame bytes
     */
    public byte[] buildFrame(boolean needCrc) {
        // The target is looked up on every call, so a changed profileKey takes effect on the next
        // frame.
        ConnectionTarget target = ComProtocolManager.findTarget(profileKey);
        // targets of type 1 take the frame behind a 6-byte header instead of a CRC
        if (target == null || target.type != 1) {
            return buildPlainFrame(needCrc);
        }
        // needCrc plays no part on this path.
        return buildHeaderFrame();
    }

    /**
     * Builds a write-multiple-registers command.
     */
    public CommandList.Command createBlockWriteResultFull(int commandId, int functionCode, int registerAddress, int wordCount, int[] values) {
        // Builds under the buffer lock; the function code is stored as retryLimit and legacyFlag
        // is set as for single writes.
        synchronized (buffer) {
            byte[] packet = buildBlockWriteFrame(functionCode, registerAddress, wordCount, values);
            CommandList.Command command = new CommandList.Command();
            command.rawBytes = packet;
            command.commandId = commandId;
            command.isSetCommand = true;
            command.legacyFlag = true;
            command.retryLimit = functionCode;
            command.deviceType = getDeviceType();
            return command;
        }
    }

    public CommandList.Command createBlockWriteResult(int commandId, int registerAddress, int wordCount, int[] values) {
        // Function 0x10 writes multiple registers.
        return createBlockWriteResultFull(commandId, 0x10, registerAddress, wordCount, values);
    }

    /**
     * Builds a write-multiple-registers frame.
     *
     * @param functionCode Modbus function code
     * @param registerAddress first register address
     * @param markerValue value written to the word-count field
     * @param values values written to the register block
     * @return serial frame bytes
     */
    public byte[] buildBlockWriteFrame(int functionCode, int registerAddress, int markerValue, int[] values) {
        setFunctionCode(functionCode);
        int pos = 2;
        byte[] addr = ByteUtils.shortToBytes(registerAddress);
        buffer[pos++] = addr[0];
        buffer[pos++] = addr[1];

        byte[] count = ByteUtils.shortToBytes(markerValue);
        buffer[pos++] = count[0];
        buffer[pos++] = count[1];

        int valueCount = values.length;
        // Two bytes per value, cast to a byte, so the count wraps once there are more than 127
        // values.
        buffer[pos++] = (byte) (values.length * 2);

        for (int i = 0; i < valueCount; i++) {
            byte[] value = ByteUtils.shortToBytes(values[i]);
            buffer[pos++] = value[0];
            buffer[pos++] = value[1];
        }

        // Example: register 2, marker 1 and values {170} fill bytes 0 to 8, so position becomes 9
        // and the framed result is 11 bytes; position stays at 9 until a single-register frame
        // resets it to 6.
        setLength(pos);
        return buildFrame(true);
    }

    public byte[] buildPlainFrame(boolean needCrc) {
        // Copies the first position bytes; with needCrc the CRC covers exactly those bytes and the
        // array is rebuilt two bytes longer, CRC bytes in reverse of shortToBytes order. Example:
        // a 6-byte read frame becomes 8 bytes.
        int len = position;
        byte[] data = new byte[len];
        System.arraycopy(buffer, 0, data, 0, len);

        if (needCrc) {
            byte[] crc = ByteUtils.shortToBytes(crc16(data));
            data = new byte[len + 2];
            System.arraycopy(buffer, 0, data, 0, len);
            data[len + 0] = crc[1];
            data[len + 1] = crc[0];
        }
        return data;
    }

    public CommandList.Command createWriteResult(int commandId, int addr, int value) {
        return createWriteResultWithValue(commandId, 6, addr, value);
    }

    public CommandList.Command createWriteResultWithValue(int commandId, int func, int addr, int value) {
        synchronized (buffer) {
            // func is stored as retryLimit and the written value as resultCode.
            setWriteCommand(func, addr, value);
            byte[] bytes = buildFrame(true);
            CommandList.Command command = new CommandList.Command();
            command.rawBytes = bytes;
            command.commandId = commandId;
            command.isSetCommand = true;
            command.legacyFlag = true;
            command.retryLimit = func;
            command.resultCode = value;
            command.deviceType = getDeviceType();
            return command;
        }
    }

    /**
     * Bytes 0 to 3 stay zero and bytes 4 and 5 hold the payload length, high byte first. The payload follows from byte 6 and
     * has no CRC.
     */
    public byte[] buildHeaderFrame() {
        // Example: position 6 gives a 12-byte array with bytes[4] = 0 and bytes[5] = 6; bytes 0 to
        // 3 are zero from array initialization.
        int len = position;
        byte[] bytes = new byte[len + 6];
        System.arraycopy(buffer, 0, bytes, 6, len);
        bytes[4] = (byte) (len >> 8);
        bytes[5] = (byte) len;
        return bytes;
    }

    public int getAddress() {
        // Reads byte 0 as unsigned, so an address stored as 200 comes back as 200 rather than a
        // negative number.
        return ByteUtils.unsignedByte(buffer[0]);
    }

    public int getDeviceType() {
        return deviceType;
    }

    public BaseFrameBuilder setReadRegister(int address, int size) {
        return setReadFrame(3, address, size);
    }

    /**
     * Builds a register read frame.
     */
    public BaseFrameBuilder setReadFrame(int readCommand, int startAddress, int length) {
        // Same 6-byte layout as setWriteCommand but with a word count in bytes 4-5. Example:
        // function 3, start 0, count 18 gives 8 bytes once the CRC is added.
        setFunctionCode(readCommand);
        byte[] addr = ByteUtils.shortToBytes(startAddress);
        buffer[2] = addr[0];
        buffer[3] = addr[1];
        setWordCount(length);
        setLength(6);
        return this;
    }

    public void setLength(int len) {
        // position is the number of buffer bytes that buildPlainFrame and buildHeaderFrame copy.
        position = len;
    }

    /** Sets profile key used by framing. */
    public void setProfileKey(String key) {
        this.profileKey = key;
    }
}
