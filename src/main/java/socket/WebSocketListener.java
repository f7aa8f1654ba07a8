package socket;

/**
 * Events of a WebSocket connection: text messages besides the socket events.
 */
public interface WebSocketListener extends SocketCallback {
    default void onReceive(String message) {
    }
}
