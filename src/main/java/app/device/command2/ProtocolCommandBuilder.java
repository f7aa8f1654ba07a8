/*
 * Builds CRC-16 frames in a shared buffer: header in bytes 0..1, message type 2, sequence 3,
 * command code 4..8, function code 9, payload length 10..11, payload from 12, with position
 * counting payload bytes. Each frame is built in the same order: set the type, advance the
 * sequence, set the function code, reset position, append address-and-data records, then
 * buildFrame writes the length, copies everything and appends the CRC. The methods that return a
 * Command hold the buffer lock across those steps.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.ac.panel.CommandFactory;
import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.TemperatureRegister;
import app.util.ByteUtils;

public class ProtocolCommandBuilder extends  EmptyCommandBuilder implements CommandFactory {

    /**
     * CRC-16，多项式 0x1021
     */
    public static int crc16Xmodem(byte[] data) {
        // Starts from 0 and feeds each byte's bits most significant first, with no final XOR; the
        // standard test string "123456789" gives 0x31C3.
        int crc = 0;
        for (int index = 0; index < data.length; ++index) {
            byte b = data[index];

            for (int i = 0; i < 8; ++i) {
                boolean bit = (b >> (7 - i) & 0x01) == 1;
                boolean c15 = (crc >> 15 & 0x01) == 1;
                // The shift lets crc grow past 16 bits; only bit 15 is tested, and the final mask
                // drops the rest.
                crc <<= 1;

                if (c15 ^ bit) {
                    crc ^= 0x1021;
                }
            }
        }

        return crc & 0x0ffff;
    }

    public ProtocolCommandBuilder() {
        // With these defaults bytes 0..8 are filled, so each frame needs only its type, sequence,
        // function code and payload.
        setHeader(null);
        setCommandCode(null);
    }

    public ProtocolCommandBuilder appendWord(int data) {
        byte[] value = ByteUtils.shortToBytes(data);

        buffer[12 + position] = value[0];
        buffer[12 + position + 1] = value[1];

        position += 2;
        return this;
    }

    /**
     * Writes one record, a two-byte address and then the data: appendData(0x1000, {1}) moves
     * position on by 3.
     */
    public ProtocolCommandBuilder appendData(int address, byte[] data) {
        byte[] value = ByteUtils.shortToBytes(address);
        buffer[12 + position] = value[0];
        buffer[12 + position + 1] = value[1];
        position += 2;

        int length = data.length;
        System.arraycopy(data, 0, buffer, 12 + position, length);
        position += length;
        return this;
    }

    public CommandList.Command buildCommandWith(int id, int address, byte[] data, int resultValue) {
        // Holding the lock keeps one frame's sequence, header and payload from mixing with another
        // call on the same builder.
        synchronized (buffer) {
            byte[] raw;
            setMessageType(0);
            incrementSequence();
            setFunctionCode(0xa1);

            resetLength();
            appendData(address, data);

            raw = buildFrame(true);

            CommandList.Command command = new CommandList.Command();
            command.rawBytes = raw;
            command.commandId = id;
            command.isSetCommand = true;
            // retryLimit repeats the 0xA1 function code written into byte 9.
            command.retryLimit = 0xa1;
            command.resultCode = resultValue;

            return command;
        }
    }

    public CommandList.Command buildCommandFor(DeviceState unit, int data) {
        // Only the low eight bits of data are sent: 0x105 sends 0x05 while resultCode keeps 0x105.
        byte[] value = new byte[]{(byte) data};

        return buildCommandWith(R.id.command_system_mode, 0x5010, value, data);
    }

    public void resetLength() {
        position = 0;
    }

    public ProtocolCommandBuilder incrementSequence() {
        // The byte is read as unsigned, so next counts up to 0xFE and then
        // wraps to 1.
        int next = (buffer[3] & 0xFF) + 1;
        if (next >= 0x0FF) {
            next = 1;
        }

        buffer[3] = (byte) next;
        return this;
    }

    public ProtocolCommandBuilder setCommandCode(byte[] data) {
        if (data == null) {
            // The five default bytes fill offsets 4..8; an array longer than five would run over
            // the function code at 9.
            data = new byte[]{0x00, (byte) 0x91, 0x01, 01, 0x10};
        }

        System.arraycopy(data, 0, buffer, 4, data.length);
        return this;
    }

    public ProtocolCommandBuilder setMessageType(int value) {
        buffer[2] = (byte) value;
        return this;
    }

    @Override
    public ProtocolCommandBuilder setFunctionCode(int data) {
        buffer[9] = (byte) data;
        return this;
    }

    public ProtocolCommandBuilder setHeader(byte[] data) {
        if (data == null) {
            data = new byte[]{0x55, (byte) 0xFF};
        } else {
            if (data.length > 2) {
                throw new RuntimeException("Header must be 2 byte");
            }
        }
        System.arraycopy(data, 0, buffer, 0, data.length);
        return this;
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        byte[] data = new byte[1];
        if (on) {
            data[0] = 0x01;
        } else {
            data[0] = 0x00;
        }
        return buildCommandWith(R.id.command_switch, 0x1000, data, on?1:0);
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState state, int speed) {
        return buildCommandWith(R.id.command_wind_speed, 0x100a, new byte[]{(byte) speed}, speed);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return buildCommandWith(R.id.command_work_mode, 0x1013, new byte[]{(byte) mode}, mode);
    }

    @Override
    public CommandList.Command buildCommand(DeviceState state, boolean on) {
        int value;
        if (on) {
            value = 2;
        } else {
            value = 0;
        }
        // On sends 2 and off 0 to address 0x1001.
        return buildCommandWith(R.id.command_set_screen_lock, 0x1001, new byte[]{(byte) value}, value);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState airConditioningStatus, float waterTemperature) {
        synchronized (buffer) {
            byte[] raw;
            setMessageType(0);
            incrementSequence();
            setFunctionCode(0xa1);

            resetLength();
            // Two records share one frame: 0x1005 with 1, then 0xF1 with the encoded temperature,
            // so the payload is 3 bytes, plus 2, plus the encoding's length. resultCode is not set
            // here.
            appendData(0x1005, new byte[]{1});
            appendData(0xF1, TemperatureRegister.encodeTemperature(waterTemperature));

            raw = buildFrame(true);

            CommandList.Command command = new CommandList.Command();
            command.rawBytes = raw;
            command.commandId = R.id.command_set_temp;
            command.isSetCommand = true;
            command.progress = waterTemperature;
            command.retryLimit = 0xa1;

            return command;
        }
    }

    @Override
    public byte[] buildPacket(int param, int address) {
        setMessageType(0);
        incrementSequence();
        // The address argument becomes the function code, and the payload is the single word
        // 0xFFFF, so the length field is 2 and the frame is 16 bytes.
        setFunctionCode(address);

        resetLength();
        appendWord(0xFFFF);

        return buildFrame(true);
    }

    @Override
    public CommandList.Command buildCommand(int id, int address) {
        synchronized (buffer) {
            byte[] raw;
            raw = buildPacket(id, address);

            CommandList.Command command = new CommandList.Command();
            command.rawBytes = raw;
            command.commandId = id;
            command.isSetCommand = false;
            // retryLimit equals the function code that buildPacket put in byte 9.
            command.retryLimit = address;

            return command;
        }
    }

    @Override
    public byte[] buildFrame(boolean ignore) {
        int length = position;
        // crcOffset is both the header-plus-payload size and where the CRC starts: a 3-byte
        // payload puts it at 15 and gives a 17-byte frame.
        int crcOffset = 12 + length;
        // The length goes into bytes 10..11 before the copy, so it is part of what the CRC covers.
        setLength(length);

        byte[] result = new byte[crcOffset];
        System.arraycopy(buffer, 0, result, 0, crcOffset);
        if (ignore) {
            // The CRC covers every byte before it, header included; with the flag false the frame
            // ends at crcOffset with no CRC.
            int crc = crc16Xmodem(result);

            result = new byte[crcOffset + 2];
            System.arraycopy(buffer, 0, result, 0, crcOffset);

            byte[] value = ByteUtils.shortToBytes(crc);
            System.arraycopy(value, 0, result, crcOffset, value.length);
        }

        return result;
    }

    @Override
    public void setLength(int size) {
        // The field counts payload bytes only, not the 12-byte header or the CRC.
        byte[] length = ByteUtils.shortToBytes(size);

        buffer[10] = length[0];
        buffer[11] = length[1];
    }
}
