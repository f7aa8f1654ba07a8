/*
 * TCP client that opens a socket, writes byte arrays to it and reads replies on a background
 * ReceiveThread. The thread loops while connected, pulling packets through readPacket, which
 * subclasses may override. It hands each packet to onReceive, which only forwards to the
 * SocketCallback once a send has succeeded. The loop ends, and close() runs, on end of stream, an
 * IO error, too long without received data, or too long without a send. open() must succeed before
 * sends do anything, and close() acts only once per open.
 */
package app.transport;

import app.util.ByteUtils;
import app.util.DebugLog;

import socket.SocketCallback;
import socket.TcpConnection;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Date;

/**
 * TCP 客户端基类，封装 socket 连接、数据收发、后台线程管理。
 * <p>
 * 子类可覆写 {@link #readPacket} 实现不同的帧读取方式。
 */
public class TcpClient implements TcpConnection {

    public String host;
    public int port;

    private Socket socket;

    private BufferedOutputStream outputStream;
    /** 输入通道 */
    protected ReadableByteChannel inputChannel;
    private ReceiveThread receiveThread;
    protected String logTag = "TCPClient";
    private SocketCallback listener;
    private Object lock = new Object();
    /**
     * Set true only after both streams exist. writeBytes, the receive loop and close() all key off
     * this flag.
     */
    private boolean connected = false;

    /** 读取缓冲区 */
    protected ByteBuffer readBuffer = ByteBuffer.allocateDirect(1024);
    private boolean verbose = false;
    public boolean debugLog = false;

    public long lastReceiveTime = -1;
    public long lastSendTime = -1;
    /** 接收超时（毫秒），-1 使用 defaultReceiveTimeout */
    public long receiveTimeout;
    /** 发送超时（毫秒），-1 使用 defaultSendTimeout */
    public long sendTimeout;

    /**
     * Both defaults are 50 s. The -1 convention in the receive loop falls back to these values.
     */
    public long defaultReceiveTimeout = 50 * 1000;
    public long defaultSendTimeout = 50 * 1000;
    /** 是否已经发送过数据（发送前不处理收到的回包） */
    protected boolean hasSent = false;
    /** socket 读取超时（毫秒），也用作发送后的延时 */
    protected int readTimeoutMs = 100;


    public TcpClient(String host, int port) {
        this.host = host;
        // A port of zero or below falls back to 9999.
        this.port = port > 0 ? port : 9999;
        this.receiveTimeout = defaultReceiveTimeout;
        this.sendTimeout = defaultSendTimeout;
    }

    @Override
    public synchronized boolean send(String data) {
        byte[] bytes = data.getBytes();
        boolean success = sendBytes(bytes);
        DebugLog.debugPrint(logTag, "send() " + data + " " + success);
        return success;
    }

    @Override
    public synchronized boolean open() {
        try {
            // Cleared first so that a failed open reports false to both the listener and the
            // caller.
            connected = false;
            socket = new Socket();
            socket.setSendBufferSize(8096);
            socket.setReceiveBufferSize(8096);
            // With linger on, closing the socket may block up to 30 s while unsent data drains.
            socket.setSoLinger(true, 30);
            socket.setTcpNoDelay(true);
            // 设置 socket 读取超时
            socket.setSoTimeout(readTimeoutMs);
            // Connect gives up after 1 s. The 100 ms read timeout set just above keeps each read
            // short, so the receive loop regularly gets back to its timeout checks.
            socket.connect(new InetSocketAddress(host, port), 1000);
            outputStream = new BufferedOutputStream(socket.getOutputStream());
            inputChannel = Channels.newChannel(socket.getInputStream());
            connected = true;
            // Stamping the send time here starts the send-timeout clock at connection. Left at -1,
            // now minus -1 would already exceed 50000 and the loop would close at once.
            lastSendTime = new Date().getTime();
            startReceiveThread();

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.debugPrint(logTag, "open() " + e.getMessage());
        }
        // The listener hears the outcome of every open attempt, success or failure.
        synchronized (lock) {
            if (listener != null)
                listener.onConnect(connected);
        }
        return connected;
    }

    @Override
    public synchronized void close() {
        DebugLog.debugPrint(this.logTag, "close() connected=" + connected);
        // Only the first close after a successful open acts. It reports the disconnect, then drops
        // the listener, so later frames and repeated closes reach no one.
        if (connected) {
            connected = false;
            if (listener != null) listener.onConnect(false);
            listener = null;
            if (socket != null && !socket.isClosed()) {
                try {
                    // Closing the socket makes a blocking read in the receive thread fail, which
                    // ends that loop.
                    socket.close();
                    if (inputChannel != null)
                        inputChannel.close();
                    DebugLog.debugPrint(this.logTag, "close() socket.close()");
                } catch (IOException e) {
                    DebugLog.debugPrint(this.logTag, "close() " + e.getMessage());
                    e.printStackTrace();
                }
            }

        }
    }

    public boolean isSocketClosed() {
        return !connected || socket == null || socket.isClosed();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Frames that arrive before any successful send, or after resetSent or a failed send, are
     * logged and dropped.
     */
    public void onReceive(byte[] data, int len) {
        if (hasSent) {
            if (listener != null) {
                listener.onReceive(data, len);
            }
        } else {
            if (DebugLog.loggingEnabled) {
                DebugLog.debugPrint(logTag, "onReceive hasSended == false ignore " + ByteUtils.bytesToHex(data, ""));
            }
        }
    }

    /**
     * 读取一个数据帧。
     * <p>
     * 默认实现委托给 {@link FrameReader#readFrame}。
     * <p>
     * 子类可覆写此方法（如 Rf433TcpClient）。
     */
    protected byte[] readPacket(ReadableByteChannel inputChannel, boolean verbose) throws IOException {
        // Uses the shared readBuffer, so only the receive thread should call this.
        return FrameReader.readFrame(verbose, inputChannel, this.readBuffer);
    }

    public synchronized boolean sendBytes(byte[] bytes) {
        return writeBytes(bytes, false);
    }

    /**
     * After a flushed write it records the send time, marks hasSent and sleeps readTimeoutMs while
     * still holding the monitor, so back-to-back sends are spaced at least that far apart. A write
     * error closes the connection. Any failure, including not being connected, clears hasSent and
     * returns false.
     */
    public synchronized boolean writeBytes(byte[] bytes, boolean logFlag) {
        if (connected) {
            try {
                outputStream.write(bytes, 0, bytes.length);
                outputStream.flush();
                if (logFlag)
                    DebugLog.debugPrint("TCPClient", "send success " + ByteUtils.bytesToHex(bytes, ""));
                lastSendTime = new Date().getTime();
                hasSent = true;
                try {
                    // 发送之后延时 readTimeoutMs 毫秒
                    Thread.sleep(readTimeoutMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // close() is synchronized too, but the monitor is reentrant, so calling it here
                // does not block.
                close();
            }
        }
        hasSent = false;
        return false;
    }


    public void setListener(SocketCallback listener) {
        synchronized (lock) {
            this.listener = listener;
        }

    }

    /**
     * Lets a caller discard replies until its next send succeeds.
     */
    public void resetSent() {
        hasSent = false;
    }

    public void setLogTag(String logTag) {
        this.logTag = "TCPClient_" + logTag;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    protected void startReceiveThread() {
        this.receiveThread = new ReceiveThread();
        DebugLog.debugPrint(this.logTag, "open() receiveThread.start()");
        this.receiveThread.start();
        // Synchronizing on the thread object and checking running first means a notify that
        // already happened is not waited for. Otherwise open() waits at most 5 s for the thread to
        // start.
        synchronized (this.receiveThread) {
            try {
                if (!this.receiveThread.running) {
                    DebugLog.debugPrint(this.logTag, "open() wait receiveThread run(5s)");
                    this.receiveThread.wait(5 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                DebugLog.debugPrint(this.logTag, "open() receiveThread InterruptedException" + e.getMessage());
            }
        }
    }

    private class ReceiveThread extends Thread {
        public boolean running = false;

        public void run() {
            DebugLog.debugPrint(logTag, "receiveThread run " + host);
            synchronized (this) {
                running = true;
                receiveThread.notify();
            }

            lastReceiveTime = new Date().getTime();
            while (connected) {
                // -1 is replaced by the default, while 0 or any other non-positive value skips the
                // receive-time check entirely. The send timeout below follows the same rule.
                if (receiveTimeout == -1) {
                    receiveTimeout = defaultReceiveTimeout;
                }
                if (receiveTimeout > 0) {
                    // lastReceiveTime moves only when a non-empty packet arrives. With the 50000
                    // ms default, 50 s without data ends the loop.
                    if (new Date().getTime() - lastReceiveTime > receiveTimeout) {
                        DebugLog.logError(logTag, "read线程已经有超过" + (receiveTimeout / 1000) + "秒没有接收到新数据，我们认为应该关闭该Tcp通道了" + ", ip= " + host);
                        break;
                    }
                }
                if (sendTimeout == -1) {
                    sendTimeout = defaultSendTimeout;
                }
                if (sendTimeout > 0) {
                    if (new Date().getTime() - lastSendTime > sendTimeout) {
                        DebugLog.logError(logTag, "read线程读取数据过程中，发送线程已经有超过" + (sendTimeout / 1000) + "秒没有发送过数据了，我们认为应该关闭该Tcp通道了" + ", ip= " + host);
                        break;
                    }
                }


                // SocketTimeoutException from the short read timeout is swallowed so the loop can
                // recheck its timeouts. End of stream and other IO errors break out of the loop
                // instead.
                try {
                    //使用inputChannel读取数据
                    byte[] frame = readPacket(inputChannel, verbose || debugLog);
                    if (frame != null && frame.length > 0) {
                        if (DebugLog.loggingEnabled)
                            DebugLog.debugPrint(logTag, "onReceive  " + ByteUtils.bytesToHex(frame, "") + ", length=" + frame.length);
                        onReceive(frame, frame.length);
                        lastReceiveTime = new Date().getTime();
                    }
                } catch (EOFException e) {
                    e.printStackTrace();
                    DebugLog.logError(logTag, "Premature end of stream (Message truncated)" + e.getMessage());
                    break;
                } catch (SocketTimeoutException ste) {

                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.logError(logTag, "IOException " + e.getMessage());
                    break;
                }
            }
            DebugLog.debugPrint(logTag, "receiveThread close()");
            // Closing here reports the disconnect to the listener if close() has not already run.
            TcpClient.this.close();
            DebugLog.logError(logTag, "socket has closed, thread run end " + host);
            synchronized (this) {
                running = false;
            }
        }
    }

}
