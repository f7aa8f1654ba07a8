/*
 * Receives incoming bytes and connection state changes from a transport.
 */
package app.device.command;

public interface ConnectionListener {
	public void onData(byte[] buffer, int length);

	public void onStatusChanged(boolean result);
}
