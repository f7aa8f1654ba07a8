/*
 * Opens one transport chosen by a SocketConfig's type code and forwards what it receives to a
 * ConnectionListener. setRule must come before open, and open must return true before send, close
 * or isConnected is called, since those use the client that open creates. Transport callbacks are
 * posted to a Handler, so the listener runs on the thread whose looper created this object, not on
 * the socket thread.
 */
package app.device.command;

import socket.SocketCallback;
import socket.TcpConnection;
import app.transport.TcpClient;
import app.transport.TcpServer;
import app.transport.RuleSpec;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ConnectionManager {
	private SocketConfig rule;

	private ConnectionListener listener;

	private TcpConnection client;

	/**
	 * TCP、UDP消息处理
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (listener != null) {
					listener.onData(msg.getData().getByteArray("KEY_BUFFER"), msg.getData().getInt("KEY_LENGTH"));
				}
				break;
			case 2:
				if (listener != null) {
					listener.onStatusChanged(msg.getData().getBoolean("KEY_TCPCLIENT_OPEN"));
				}
				break;
			}
		}
	};

	private void dispatchData(byte[] buffer, int length) {
		Message message = messageHandler.obtainMessage(1);
		Bundle bundle = new Bundle();
		bundle.putByteArray("KEY_BUFFER", buffer);
		bundle.putInt("KEY_LENGTH", length);
		message.setData(bundle);
		messageHandler.sendMessage(message);
	}

	public void close() {
		client.close();
	}

	/**
	 * Code 1 makes a TCP client, 2 a TCP server and 3 a RuleSpec; 0 or any other code returns
	 * false and leaves the client as it was.
	 */
	public boolean open() {
		int typeCode = rule.getTypeCode();

		if (typeCode == 0) {
			return false;
		} else if (typeCode == 1) {
			client = new TcpClient(rule.getAddress(), rule.getPort());
			((TcpClient) client).setListener(new SocketCallback() {
				@Override
				public void onReceive(byte[] buffer, int length) {
					dispatchData(buffer, length);
				}

				@Override
				public void onConnect(boolean result) {
					Message message = messageHandler.obtainMessage(2);
					Bundle bundle = new Bundle();
					bundle.putBoolean("KEY_TCPCLIENT_OPEN", result);
					message.setData(bundle);
					messageHandler.sendMessage(message);
				}
			});

			return true;
		} else if (typeCode == 2) {
			client = new TcpServer(rule.getAddress(), rule.getPort());
			((TcpServer) client).setListener(new TcpServer.OnDataListener() {
				@Override
				public void onData(TcpServer.ClientHandler h, byte[] data, int length) {
					dispatchData(data, length);
				}
			});

			return true;
		} else if (typeCode == 3) {
			client = new RuleSpec(rule.getAddress(), rule.getPort());
			((RuleSpec) client).setListener(new SocketCallback() {
				@Override
				public void onReceive(byte[] buffer, int length) {
					dispatchData(buffer, length);
				}
			});

			return true;
		}
		return false;
	}

	/**
	 * The server and RuleSpec clients get no connect callback here, so their state goes to the
	 * listener on each call, directly on the calling thread.
	 */
	public boolean isConnected() {
		boolean result = client.isConnected();

		if (client instanceof TcpServer || client instanceof RuleSpec) {
			if (listener != null) {
				listener.onStatusChanged(result);
			}
		}

		return result;
	}

	public boolean send(String data) {
		return client.send(data);
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public void setRule(SocketConfig rule) {
		this.rule = rule;
	}
}
