package socket;

/**
 * Events of a socket connection (TCP/UDP clients of app.transport): data received and the
 * connection state. Both do nothing unless a listener overrides them.
 */
public interface SocketCallback {
    default void onReceive(byte[] data, int length) {
    }

    default void onConnect(boolean connected) {
    }
}
