package app.transport;

import systemTimeValue.WebSocketListener;

import java.net.URI;

public class WebSocketBridge extends z5.a_2 {
    private WebSocketListener listener;

    public WebSocketBridge(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void P(Exception ex) {
    }

    @Override
    public void Q(String message) {
        // The listener must be set before the connection delivers events; no null check guards
        // these callbacks.
        this.listener.onMessage(message);
    }

    @Override
    public void S(F5.h_2 handshakedata) {
        // Open and close both report through one callback, true on open and false on close,
        // whether local or remote.
        this.listener.onConnectionChanged(true);
    }

    @Override
    public void M(int code, String reason, boolean remote) {
        this.listener.onConnectionChanged(false);
    }

    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public void T(String text) {
        super.T(text);
    }
}
