package ir.prinorix;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** IR code frames as the learned/stored hex codes are sent: variant bit and 8-bit sum. */
public class IrFrameTest {

    @Test
    public void frameCarriesLowByteOfSumAtIndexNine() {
        // byte 2 == 4 flips bit 5 of byte 5 (0x01 -> 0x21) before the sum is taken.
        byte[] frame = IrKey.encodeFrame("a1b204ff0001", true);
        assertArrayEquals(new byte[]{(byte) 0xa1, (byte) 0xb2, 0x04, (byte) 0xff, 0x00, 0x21, 0, 0, 0, (byte) 0x77}, frame);
    }

    @Test
    public void storedCodeGetsItsChecksumAppended() {
        assertArrayEquals(new byte[]{(byte) 0xff, 0x02, 0x01}, ChecksumUtil.hexToBytes("ff02", true));
        assertArrayEquals(new byte[]{(byte) 0xff, 0x02}, ChecksumUtil.hexToBytes("ff02", false));
    }
}
