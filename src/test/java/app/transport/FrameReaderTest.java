/*
 * Feeds FrameReader.readFrame from fake ReadableByteChannels that hand out prepared chunks,
 * sharing one ByteBuffer across calls. The first test splits a Modbus reply and a protocol-37
 * frame across chunk borders, so bytes left over after one frame must stay in the buffer for the
 * next call. The second puts two frames in a single chunk, and the channel throws on any further
 * read. Both frames must therefore be cut from the buffered bytes alone.
 */
package app.transport;

import static org.junit.Assert.assertArrayEquals;

import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayDeque;
import java.util.Arrays;

import app.device.command2.ChecksumHelper;

import org.junit.Test;

/** The LAN reader cuts a gateway's byte stream into frames, whatever chunks the socket hands it. */
public class FrameReaderTest {

    @Test
    public void modbusReplyAndProtocol37FrameAreCutAcrossChunkBorders() throws Exception {
        // This is a Modbus 03 reply from slave 01: a byte count of 4, two registers (0x000A and
        // 0x0014), then the two CRC bytes.
        byte[] modbus = {0x01, 0x03, 0x04, 0x00, 0x0A, 0x00, 0x14, 0x5A, 0x3C};
        byte[] p37 = {0x02, 0x06, 0x01, 0x00, 0x00, 0x7B, 0x00, 0};
        // The protocol-37 frame's last byte is its check value over the first seven bytes, taken
        // from ChecksumHelper and cut to a byte.
        p37[7] = (byte) ChecksumHelper.computeCrc(Arrays.copyOf(p37, 7));
        ArrayDeque<byte[]> chunks = new ArrayDeque<>();
        chunks.add(Arrays.copyOfRange(modbus, 0, 4));                       // too short to judge
        // This chunk finishes the Modbus frame and also carries the first 3 bytes of the next
        // frame. Those bytes must be kept for the second readFrame call.
        chunks.add(concat(Arrays.copyOfRange(modbus, 4, 9), Arrays.copyOfRange(p37, 0, 3)));
        chunks.add(Arrays.copyOfRange(p37, 3, 8));
        // The channel returns -1, end of stream, once the chunks run out.
        ReadableByteChannel channel = new ReadableByteChannel() {
            public int read(ByteBuffer dst) {
                byte[] c = chunks.poll();
                if (c == null) return -1;
                dst.put(c);
                return c.length;
            }
            public boolean isOpen() { return true; }
            public void close() { }
        };
        // The same buffer goes to both calls, because it holds the bytes that remain after the
        // first frame is cut.
        ByteBuffer buffer = ByteBuffer.allocate(1024);

        assertArrayEquals(modbus, FrameReader.readFrame(false, channel, buffer));
        assertArrayEquals(p37, FrameReader.readFrame(false, channel, buffer));
    }

    @Test
    public void twoFramesInOneChunkAreBothCutWithoutWaitingForMoreData() throws Exception {
        // The first frame is an 8-byte function 06 echo with its CRC. The second is a 7-byte
        // function 03 reply holding one register.
        byte[] first = {0x01, 0x06, 0x00, 0x02, 0x00, (byte) 0xF1, 0x29, (byte) 0x9E};
        byte[] second = {0x01, 0x03, 0x02, 0x00, (byte) 0xF1, 0x79, (byte) 0xD0};
        ArrayDeque<byte[]> chunks = new ArrayDeque<>();
        chunks.add(concat(first, second));                                  // the gateway's ack and reply in one read
        // Throwing once the chunks run out means a further read fails the test. readFrame has to
        // return each frame from the bytes it already holds.
        ReadableByteChannel channel = new ReadableByteChannel() {          // as the app's socket: a read waits, then times out
            public int read(ByteBuffer dst) throws SocketTimeoutException {
                byte[] c = chunks.poll();
                if (c == null) throw new SocketTimeoutException();
                dst.put(c);
                return c.length;
            }
            public boolean isOpen() { return true; }
            public void close() { }
        };
        ByteBuffer buffer = ByteBuffer.allocate(1024);

        assertArrayEquals(first, FrameReader.readFrame(false, channel, buffer));
        assertArrayEquals(second, FrameReader.readFrame(false, channel, buffer));
    }

    /**
     * This returns a new array with a's bytes followed by b's.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
