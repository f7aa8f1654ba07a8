package app.transport;

import systemTimeValue.SocketCallback;

/**
 * 空实现
 */
class NullTcpListener implements SocketCallback {
}
