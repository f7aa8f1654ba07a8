package app.transport;

import systemTimeValue.TcpConnection;

/**
 * 空实现
 */
public class NullTcpConnection implements TcpConnection {
}
