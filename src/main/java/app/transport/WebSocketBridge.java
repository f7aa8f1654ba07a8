/*
 * Adapts a Java-WebSocket client to a WebSocketListener. Text messages go to onReceive, open and
 * close become onConnect(true) and onConnect(false), and errors produce no callback. setListener
 * must be called before connecting, because these callbacks use the listener without a null check.
 */
package app.transport;

import socket.WebSocketListener;

import java.net.URI;

public class WebSocketBridge extends org.java_websocket.client.WebSocketClient {
    private WebSocketListener listener;

    public WebSocketBridge(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onError(Exception ex) {
    }

    @Override
    public void onMessage(String message) {
        this.listener.onReceive(message);
    }

    @Override
    public void onOpen(org.java_websocket.handshake.ServerHandshake handshakedata) {
        this.listener.onConnect(true);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        this.listener.onConnect(false);
    }

    /**
     * Set this before connecting, because onOpen, onMessage and onClose all call the listener
     * directly.
     */
    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public void send(String text) {
        super.send(text);
    }
}
