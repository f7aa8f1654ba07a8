/*
 * Holds serial port settings; the defaults are 9600 baud and one stop bit.
 */
package app.device.command;

public class SerialConfig {

	public int parity = 0;

	public int flowControl = 0;

	public int stopBits = 1;

	public int baudRate = 9600;
}
