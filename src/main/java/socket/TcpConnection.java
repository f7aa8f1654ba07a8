package socket;

/**
 * A connection that can be opened, written to with text and closed (TCP client/server of app.transport).
 * A connection that can't do something answers false.
 */
public interface TcpConnection {
    default boolean open() {
        return false;
    }

    default boolean send(String data) {
        return false;
    }

    default void close() {
    }

    /** Whether the connection is open now. */
    default boolean isConnected() {
        return false;
    }
}
