/*
 * Builds frames with two protocol builders and compares them with frames assembled byte by byte in
 * the test. For protocol 39, a mode change must rewrite only the mode bits of the unit's status
 * word in a Modbus write-single-register frame with CRC. For protocol 62, a read must produce a
 * DL/T 645 frame with its preamble, reversed address, control code, offset data, sum and end byte.
 */
package app.device.command2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.heatpump.InnerUnitStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Frames the gateway gets for protocol 39 units and protocol 62 meters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolFramesTest {

    @Test
    public void protocol39ModeChangeRewritesOnlyTheModeBitsOfTheUnitWord() {
        Protocol39CommandBuilder builder = new Protocol39CommandBuilder();
        builder.setAddressText("01");
        builder.setCode("03");
        InnerUnitStatus unit = new InnerUnitStatus();
        // The word holds the power bit at 14, the mode from bit 9, the fan from bit 5 and the
        // temperature code in the low bits.
        unit.innerCode = (1 << 14) | (2 << 9) | (3 << 5) | 10; // on, mode 2, fan 3, 25 degrees

        byte[] frame = builder.buildModeCommand(unit, 4).rawBytes;

        // This matches the input word with only the mode field changed, from 2 to 4.
        int word = (1 << 14) | (4 << 9) | (3 << 5) | 10;
        // The frame body is slave 01, function 06 (write single register), register 0x0002, and
        // then the word high byte first.
        byte[] body = {0x01, 0x06, 0x00, 0x02, (byte) (word >> 8), (byte) word};
        int crc = BaseFrameBuilder.crc16(body);
        // The CRC is appended low byte first, after the six body bytes.
        assertArrayEquals(new byte[]{0x01, 0x06, 0x00, 0x02, (byte) (word >> 8), (byte) word,
                (byte) crc, (byte) (crc >> 8)}, frame);
    }

    @Test
    public void protocol62ReadIsADlt645FrameWithItsSum() {
        Protocol62CommandBuilder builder = new Protocol62CommandBuilder();
        builder.setAddressText("000012345678");

        byte[] frame = builder.buildPacket(2131297111, 3);

        // The expected head has four FE preamble bytes, then 68. The address "000012345678"
        // follows in reversed byte order, then a second 68, control 11 and length 04. Last come
        // four data bytes that each carry the DL/T 645 offset of 0x33.
        byte[] head = {(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, 0x68, 0x78, 0x56, 0x34, 0x12, 0x00, 0x00,
                0x68, 0x11, 0x04, 0x33, 0x33, 0x33, 0x33};
        for (int i = 0; i < head.length; i++) {
            assertEquals("byte " + i, head[i], frame[i]);
        }
        // The sum starts at index 4, the first 68, so the FE preamble is left out. The byte cast
        // reduces it modulo 256.
        int sum = 0;
        for (int i = 4; i < head.length; i++) {
            sum += head[i] & 0xFF;
        }
        assertEquals((byte) sum, frame[head.length]);
        // The frame ends with the 0x16 end byte, which follows the sum.
        assertEquals(0x16, frame[frame.length - 1]);
    }
}
