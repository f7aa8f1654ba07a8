package transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.DebugLog;

/**
 * The UDP channel to a Wi-Fi module's AT console (port 48899 on an HF module): text datagrams out,
 * one reply datagram in. Sends run on their own thread, so a screen may call send() from its main
 * thread; receive() blocks and belongs on a worker thread.
 */
public class CommandFactory {
    private final String host;
    private final int port;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile DatagramSocket socket;

    public CommandFactory(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public synchronized boolean open() {
        if (socket == null) {
            try {
                socket = new DatagramSocket();
            } catch (IOException e) {
                DebugLog.debugPrint("CommandFactory", "open() " + e);
            }
        }
        return socket != null;
    }

    /** Queues one datagram for the module; false when the channel is closed. */
    public boolean send(final String text) {
        final DatagramSocket s = socket;
        if (s == null) {
            return false;
        }
        sender.execute(() -> {
            try {
                byte[] data = text.getBytes(StandardCharsets.UTF_8);
                s.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            } catch (IOException e) {
                DebugLog.debugPrint("CommandFactory", "send() " + e);
            }
        });
        return true;
    }

    /** The next reply of the module, or null when none came within timeoutMillis. */
    public String receive(int timeoutMillis) {
        DatagramSocket s = socket;
        if (s == null) {
            return null;
        }
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            s.setSoTimeout(timeoutMillis);
            s.receive(packet);
            return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            DebugLog.debugPrint("CommandFactory", "receive() " + e);
            return null;
        }
    }

    public synchronized void close() {
        DatagramSocket s = socket;
        socket = null;
        // Closing after the queued sends keeps a last "AT+Q" from being cut off.
        sender.execute(() -> {
            if (s != null) {
                s.close();
            }
        });
    }
}
