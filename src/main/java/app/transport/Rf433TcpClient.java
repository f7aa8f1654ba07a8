/*
 * Subclass of TcpClient for RF433 devices. Each readPacket call returns whatever bytes one channel
 * read produced, with no frame parsing. sendBytes holds each send back until at least minIdleMs
 * has passed since the previous send ended.
 */
package app.transport;

import app.util.DebugLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Date;

/**
 * RF433 TCP 客户端。
 * <p>
 * 增加发送频率控制（minIdleMs）。
 */
public class Rf433TcpClient extends TcpClient {

    private long lastSendTime2 = -1;
    private Object lock2 = new Object();

    /** 两次发送之间的最小间隔（毫秒） */
    private long minIdleMs = 200L;

    public Rf433TcpClient(String host, int port) {
        super(host, port);
    }

    /**
     * 433 设备以 ReadableByteChannel 方式读取数据。
     */
    @Override
    protected byte[] readPacket(ReadableByteChannel inputChannel, boolean verbose) throws IOException {
        // A count of 0 or -1 gives null, so end of stream does not throw here. The base receive
        // loop just keeps polling until its timeouts or connected flag end it.
        int count = inputChannel.read(readBuffer);
        if (count > 0) {
            ((Buffer) readBuffer).flip();
            byte[] packet = new byte[count];
            readBuffer.get(packet, 0, packet.length);
            ((Buffer) readBuffer).clear();
            return packet;
        }
        return null;
    }

    /**
     * 等待距上次发送满足最小间隔后再发送。
     */
    @Override
    public synchronized boolean sendBytes(byte[] data) {
        // 等待发送间隔满足
        synchronized (lock2) {
            try {
                while (true) {
                    long now = new Date().getTime();
                    // lastSendTime2 starts at -1, so the first send passes at once. Otherwise it
                    // polls in 100 ms waits. For example, if the last send ended at t and now is
                    // t+150, one 100 ms wait follows and the check passes at t+250.
                    if (now - lastSendTime2 < minIdleMs) {
                        lock2.wait(100L);
                    } else {
                        DebugLog.debugPrint("RF433TcpClient", "waitIdle done");
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the send still goes ahead.
                e.printStackTrace();
            }
        }

        // super.sendBytes sleeps readTimeoutMs after a write, and lastSendTime2 is stamped only
        // after that, even when the send failed.
        boolean result = super.sendBytes(data);

        synchronized (lock2) {
            lastSendTime2 = new Date().getTime();
        }

        return result;
    }
}
