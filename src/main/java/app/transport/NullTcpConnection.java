package app.transport;

import socket.TcpConnection;

/**
 * 空实现
 */
public class NullTcpConnection implements TcpConnection {
}
