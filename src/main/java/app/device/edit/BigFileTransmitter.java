/*
 * Contract for a connection that streams a file and reports progress to a listener.
 */
package app.device.edit;

import socket.TcpConnection;

import java.io.InputStream;

public interface BigFileTransmitter extends TcpConnection {

    void setListener(PanelCallback listener);

    void sendFile(int cmd, String tag, long fileSize, InputStream inputStream);
}
