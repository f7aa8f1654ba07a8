/*
 * Listens for TCP clients on a local port and passes whatever they send to one OnDataListener.
 * open() binds a server socket and starts an accept thread. Each accepted socket then gets its own
 * ClientHandler thread, which reads chunks of up to 1024 bytes and passes copies to the listener
 * along with itself. close() sets the shared stopped flag and closes the server socket, which ends
 * the accept loop and stops handlers at their next loop check. send is not supported and always
 * throws.
 */
package app.transport;

import app.command.ModbusAddressParser;
import app.util.AssetReader;
import app.util.DebugLog;

import socket.TcpConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class TcpServer implements TcpConnection {

    private ServerSocket serverSocket;
    private int port;
    private String bindAddress;
    private boolean stopped;
    private OnDataListener listener;

    public TcpServer(String host, int port) {
        this.bindAddress = host;
        this.port = port;
        // ModbusAddressParser.init() is called on every construction, before open().
        ModbusAddressParser.init();
    }

    @Override
    public boolean send(String data) {
        // TCPServer 不主动推送数据，仅被动接收客户端连接
        throw new RuntimeException("No impl!");
    }


    @Override
    public synchronized boolean open() {
        boolean r = true;
        try {
            // A backlog of 1 queues few pending connections, and a null bind address listens on
            // all local interfaces.
            serverSocket = new ServerSocket(port, 1, bindAddress != null ? InetAddress.getByName(bindAddress) : null);
            // accept wakes every 5 s, so the accept loop notices stopped even when no client
            // connects.
            serverSocket.setSoTimeout(5000);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Socket s;
                    while (!stopped) {
                        try {
                            // Each accepted client is served on its own thread, so the accept loop
                            // goes straight back to waiting.
                            s = serverSocket.accept();
                            new ClientHandler(s).start();
                        } catch (SocketTimeoutException e) {

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }).start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            r = false;
        } catch (IOException e) {
            e.printStackTrace();
            r = false;
        }
        return r;
    }

    @Override
    public void close() {
        // stopped is set before the socket closes, so the accept error that follows ends the loop
        // instead of repeating.
        stopped = true;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(OnDataListener listener) {
        this.listener = listener;
    }

    public interface OnDataListener {
        /**
         * data is a fresh copy sized to the bytes read, so len always equals data.length.
         */
        void onData(ClientHandler client, byte[] data, int len);
    }

    public class ClientHandler extends Thread {
        private Socket socket;
        private byte[] readBuffer;
        private BufferedInputStream inputStream;
        private BufferedOutputStream outputStream;

        /**
         * Private: handlers are created only by the accept loop.
         */
        private ClientHandler(Socket socket) {
            this.socket = socket;
            readBuffer = new byte[1024];
        }

        @Override
        public void run() {
            super.run();
            DebugLog.debugPrint("TCPServer", "ClientThread.run " + socket.getLocalAddress().getHostAddress());
            try {
                inputStream = new BufferedInputStream(socket.getInputStream());
                outputStream = new BufferedOutputStream(socket.getOutputStream());
                int len;
                // The loop ends once the server is stopped or closed, or this client's socket
                // closes, each checked once per iteration.
                while (!stopped && !serverSocket.isClosed()) {
                    if (socket.isClosed()) {
                        break;
                    }
                    len = inputStream.read(readBuffer);
                    DebugLog.debugPrint("TCPServer", "ClientThread read " + len);
                    if (len > 0) {
                        byte[] bytes = new byte[len];
                        // The copy keeps the listener's array separate from readBuffer, which the
                        // next read overwrites.
                        System.arraycopy(readBuffer, 0, bytes, 0, len);
                        if (listener != null) {
                            listener.onData(this, bytes, len);
                        }
                    } else if (len == -1) {
                        // 流结束
                        return;
                    }
                    try {
                        // Pausing 100 ms between reads lets bytes pile up, so one chunk may hold
                        // several client messages or part of one.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This block also runs on the end-of-stream return above, which skips the closing
                // log line.
                AssetReader.closeQuietly(inputStream);
                AssetReader.closeQuietly(outputStream);
            }
            DebugLog.debugPrint("TCPServer", "finish run, stop=" + stopped + ", server.isClosed()=" + serverSocket.isClosed() + ", socket.isClosed()=" + socket.isClosed());
        }

    }
}
