package transport;

import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.command.ModbusAddressParser;
import app.util.DebugLog;
import socket.SocketCallback;
import socket.TcpConnection;

/**
 * UDP socket to one HF Wi-Fi module's AT console (port 48899): the module address is set once its
 * discovery reply is known, then connect() opens the socket and a thread hands each reply to the
 * listener.
 */
public class UdpCommandSocket implements TcpConnection {
    private static final String TAG = "UdpCommandSocket";
    private DatagramSocket socket;
    private String localAddress;
    private String remoteAddress;
    private int remotePort = ModbusAddressParser.HF_UDP_PORT;
    private SocketCallback listener;
    private volatile boolean opened;

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public void setListener(SocketCallback listener) {
        this.listener = listener;
    }

    /** Opens the socket towards the module set by setRemoteAddress; false when it can't. */
    public synchronized boolean connect() {
        close();
        try {
            socket = TextUtils.isEmpty(localAddress) ? new DatagramSocket()
                    : new DatagramSocket(new InetSocketAddress(InetAddress.getByName(localAddress), 0));
            socket.connect(InetAddress.getByName(remoteAddress), remotePort);
        } catch (Exception e) {
            DebugLog.logError(TAG, "connect " + remoteAddress + " failed: " + e);
            close();
            socket = null;
            return false;
        }
        opened = true;
        final DatagramSocket receiving = socket;
        new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (opened && !receiving.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    receiving.receive(packet);
                } catch (Exception e) {
                    break;
                }
                SocketCallback l = listener;
                if (l != null) {
                    byte[] data = new byte[packet.getLength()];
                    System.arraycopy(buffer, 0, data, 0, data.length);
                    l.onReceive(data, data.length);
                }
            }
        }, TAG).start();
        return true;
    }

    @Override
    public boolean open() {
        return connect();
    }

    @Override
    public synchronized boolean send(String text) {
        if (socket == null || socket.isClosed()) {
            return false;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length));
            return true;
        } catch (Exception e) {
            DebugLog.logError(TAG, "send failed: " + e);
            return false;
        }
    }

    public synchronized boolean isClosed() {
        return socket == null || socket.isClosed();
    }

    @Override
    public synchronized void close() {
        opened = false;
        if (socket != null) {
            socket.close();
        }
    }
}
