/*
 * UDP client behind the socket.TcpConnection interface. open() resolves the host, creates a
 * DatagramSocket and starts a ReceiveThread, waiting up to five seconds for it to run. That thread
 * receives while the shared opened flag holds, passes copies of each datagram to the listener and,
 * on exit, closes the socket and reports through onConnect. Sends go out as single datagrams to
 * host and port only while the client is open. close() clears the flag and closes the socket,
 * which wakes a blocked receive.
 */
package app.transport;

import app.util.DebugLog;

import socket.SocketCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

import app.command.ModbusAddressParser;

public class RuleSpec  implements socket.TcpConnection {
    protected DatagramSocket socket;
    private InetAddress serverAddress;
    protected int soTimeout =0;
    public int port=48899 ;
    private String host;
    private boolean opened = false;
    /**
     * One buffer is reused by every receive; onDataReceived copies out the bytes before the next
     * datagram overwrites them.
     */
    protected byte[] receiveBuffer=new byte[2048] ;
    protected DatagramPacket receivePacket;
    /**
     * Stays -1 until the receive thread starts, then holds epoch milliseconds of its start and of
     * each datagram after that.
     */
    public long lastReceiveTime=-1;
    private DatagramPacket lastPacket ;
    public static boolean verbose = true;
    private ReceiveThread receiveThread;
    public String tag ="UdpClient";
    private SocketCallback listener;

    public RuleSpec(String  host, int  port) {
        this();
        this.host=host ;
        this.port=port ;
    }
    private class ReceiveThread extends Thread {
        public boolean ready = false;

        @Override
        public void run() {
            DebugLog.debugPrint(tag, "receiveThread run");
            // Signals on the thread object itself, the same monitor startReceiveThread waits on,
            // so open() need not sit out the full 5 s.
            synchronized (this) {
                ready = true;
                this.notify();
            }

            lastReceiveTime = new Date().getTime();
            while (opened) {
                try {
                    socket.receive(receivePacket);
                    onDataReceived(receiveBuffer, receivePacket.getLength());
                    lastReceiveTime = new Date().getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                    opened = false;
                    DebugLog.logError(tag, "WARNING Socket is closed!");
                }
            }

            if (socket != null) {
                socket.close();
            }

            DebugLog.logError(tag, "receiveThread run end");

            // The loop exits with opened false, so this reports a disconnect; after stopReceive
            // the listener is null and nothing is reported.
            if (listener != null) {
                listener.onConnect(opened);
            }


            synchronized (this) {
                ready = false;
            }
        }
    }
    public RuleSpec() {
        receivePacket =new DatagramPacket(receiveBuffer, receiveBuffer.length);
        if(verbose){
            ModbusAddressParser.init();
        }
    }
    @Override
    public synchronized  boolean send(String cmd) {
        DebugLog.debugPrint(tag,"send:"+cmd);
        return sendBytes(cmd.getBytes());
    }

    @Override
    public synchronized boolean open() {
       try {
           serverAddress = InetAddress.getByName(host);
           socket = new DatagramSocket();
           socket.setSoTimeout(soTimeout);
           opened = true;
           startReceiveThread();
       } catch (Exception e) {
           e.printStackTrace();
           opened=false ;
           return false;
       }

        if (listener != null) {
            listener.onConnect(opened);
        }
        DebugLog.debugPrint(tag, "open " + host + ":" + port + " " + opened);
        return opened;
    }

    protected void startReceiveThread() {
        receiveThread= new ReceiveThread();
        DebugLog.debugPrint(tag, "open() receiveThread.start()");
        receiveThread.start();
        // wait up to 5 s until the receive thread reports that it is running
        synchronized (receiveThread) {
            try {
                // ready is checked under the same lock so a notify sent before the wait is not
                // missed; a timeout or interrupt is only logged and open() carries on.
                if (!receiveThread.ready) {
                    DebugLog.debugPrint(tag, "open() wait receiveThread run(5s)");
                    receiveThread.wait(5000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                DebugLog.debugPrint(tag, "open() receiveThread InterruptedException" + e.getMessage());
            }
        }
    }

    /**
     * Only clears the flag and the listener; the thread leaves its loop once the pending receive
     * returns or fails, and close() closes the socket to force that.
     */
    public void stopReceive() {
        DebugLog.debugPrint(tag, "stopReceive");
        opened = false;
        if (listener != null) {
            listener.onConnect(false);
        }
        listener=null ;
    }

    @Override
    public synchronized void close() {
        stopReceive();
        if(socket!=null){socket.close();}
    }

    public synchronized boolean isClosed() {
        if (socket != null) {
            return socket.isClosed() ;
        }
        return true;
    }

    public synchronized boolean isOpen() {
        return opened && !isClosed();
    }

    @Override
    public boolean isConnected() {
        return isOpen();
    }

    public void onDataReceived(byte[] data, int length) {
        if (listener != null) {
            byte[] packet= new byte[length];
            System.arraycopy(data, 0, packet, 0, length);
            listener.onReceive(packet, length);
        }
    }

    public synchronized boolean sendBytes(byte[] bytes) {
        // Returns false without sending when the client is not open or the payload is null or
        // empty.
        if (!isOpen()) {return false;}
        if(null==bytes || 0==bytes.length){return false ;}
        lastPacket =new DatagramPacket(bytes, bytes.length,serverAddress, port);
        try {
            socket.send(lastPacket);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed send also stops receiving and tells the listener the client is
            // disconnected.
            stopReceive();
            return false;
        }
        return true ;
    }
    public void setListener(SocketCallback listener) {this.listener = listener; }
    public void setTag(String tag) {this.tag = "UdpClient_" + tag; }
}
