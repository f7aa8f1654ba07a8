package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

import java.io.ByteArrayOutputStream;

/**
 * Protocol 62 electric meters (SystemSwitchStatus, Modbus062ControllerParser), spoken in the
 * DL/T 645-2007 framing the parser reads: FE FE FE FE 68 A0..A5 68 C L DATA CS 16, the address as
 * 12 BCD digits low byte first, every data byte + 0x33, CS the byte sum from the first 68.
 * Queries read (C = 11h) one data identifier: the meter's readings block for command_query_auto and
 * the part-B word for command_query_part_b_for_protocol_062; command_switch sends the relay control
 * (C = 1Ch, 1Bh close / 1Ah trip). The tree names no identifiers: the readings block is asked as
 * 00 00 00 00 and part B as 00 00 00 01.
 */
public class Protocol62CommandBuilder extends EmptyCommandBuilder {
    private String meterAddress = "";

    /** The meter's 12-digit address (all AA = broadcast when empty). */
    @Override
    public BaseFrameBuilder setAddressText(String addr) {
        meterAddress = addr == null ? "" : addr.trim();
        return this;
    }

    private byte[] addressBytes() {
        byte[] a = new byte[6];
        if (meterAddress.isEmpty()) {
            java.util.Arrays.fill(a, (byte) 0xAA);
            return a;
        }
        String digits = meterAddress;
        while (digits.length() < 12) {
            digits = "0" + digits;
        }
        digits = digits.substring(digits.length() - 12);
        for (int i = 0; i < 6; i++) {
            // low byte first
            int p = 10 - 2 * i;
            a[i] = (byte) Integer.parseInt(digits.substring(p, p + 2), 16);
        }
        return a;
    }

    byte[] frame(int control, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(32);
        out.write(0x68);
        byte[] a = addressBytes();
        out.write(a, 0, a.length);
        out.write(0x68);
        out.write(control);
        out.write(data.length);
        for (byte b : data) {
            out.write((b + 0x33) & 0xFF);
        }
        byte[] body = out.toByteArray();
        int sum = 0;
        for (byte b : body) {
            sum += b & 0xFF;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream(body.length + 6);
        for (int i = 0; i < 4; i++) {
            frame.write(0xFE);
        }
        frame.write(body, 0, body.length);
        frame.write(sum & 0xFF);
        frame.write(0x16);
        return frame.toByteArray();
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        // data identifier DI0..DI3, low byte first
        byte[] di = commandId == R.id.command_query_part_b_for_protocol_062 ? new byte[]{1, 0, 0, 0} : new byte[]{0, 0, 0, 0};
        return frame(0x11, di);
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        // password (4), operator (4), N1 close/trip, N2, then the validity time
        byte[] data = new byte[16];
        data[8] = (byte) (open ? 0x1B : 0x1A);
        byte[] validUntil = {0x59, 0x59, 0x23, 0x31, 0x12, (byte) 0x99}; // ss mm hh DD MM YY, BCD
        System.arraycopy(validUntil, 0, data, 10, 6);
        CommandList.Command command = new CommandList.Command();
        command.rawBytes = frame(0x1C, data);
        command.commandId = R.id.command_switch;
        command.isSetCommand = true;
        command.resultCode = open ? 1 : 0;
        return command;
    }
}
