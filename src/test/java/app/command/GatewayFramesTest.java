package app.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.transport.TcpClient;
import socket.SocketCallback;
import standin.StandIns;

/** The MQTT bridge setup: 55FF74 writes the broker into the gateway over LAN TCP, 55FF75 reads it back. */
@RunWith(RobolectricTestRunner.class)
public class GatewayFramesTest {

    @Test
    public void brokerWrittenBy74IsReadBackBy75() throws Exception {
        try (StandIns hosts = StandIns.startAll(RuntimeEnvironment.getApplication())) {
            LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
            TcpClient client = new TcpClient("127.0.0.1", hosts.gateway.port());
            client.setListener(new SocketCallback() {
                public void onReceive(byte[] data, int length) {
                    // Only the first length bytes of data belong to this reply, so the copy trims
                    // the array to them before queuing.
                    replies.add(Arrays.copyOf(data, length));
                }
            });
            assertTrue(client.open());
            try {
                byte[] set = CommandFactory.buildMqttBrokerParamSetCommand("127.0.0.1", "1883", "usr", "pw123").rawBytes;
                // The 9, 4, 3 and 5 match the lengths of the host, port, user and password texts.
                // The 3 leading bytes and the final checksum byte frame the packet.
                assertEquals(3 + 2 + 4 + 9 + 4 + 3 + 5 + 1, set.length);
                assertTrue(client.sendBytes(set));
                byte[] ack = replies.poll(5, TimeUnit.SECONDS);
                assertNotNull(ack);
                // Byte 2 is the command code, so the acknowledgement carries 0x74 in that
                // position.
                assertEquals(0x74, ack[2] & 0xff);
                assertArrayEquals(set, hosts.gateway.received().get(0));

                assertTrue(client.sendBytes(CommandFactory.buildUartStatusCommand().rawBytes));
                byte[] read = replies.poll(5, TimeUnit.SECONDS);
                assertNotNull(read);
                assertEquals(0x75, read[2] & 0xff);
                // This compares everything between the 3-byte header and the final checksum byte.
                // The written and read frames may differ only in their command code and checksum.
                assertArrayEquals(Arrays.copyOfRange(set, 3, set.length - 1), Arrays.copyOfRange(read, 3, read.length - 1));
                // The checksum covers every byte except the last one. Both sides are masked to
                // 0..255 because Java bytes are signed.
                assertEquals(CommandFactory.checksum(Arrays.copyOf(read, read.length - 1)) & 0xff, read[read.length - 1] & 0xff);
            } finally {
                client.close();
            }
        }
    }
}
