package app.transport;

import socket.SocketCallback;

/**
 * 空实现
 */
class NullTcpListener implements SocketCallback {
}
