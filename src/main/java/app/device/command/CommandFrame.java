/*
 * Builds a hex command frame from a two-character value and wraps it as the single send entry of a
 * device key.
 */
package app.device.command;

import app.device.command2.StatusCommandBuilder;
import app.util.ByteUtils;

public class CommandFrame extends DeviceKey {
	private StringBuilder builder = new StringBuilder(0x14);

	public int type;

	public String address;

	public String value;

	public CommandFrame(int type, String uid, String address, String value) {
		this(4007, type, uid, address, value);
	}

	/**
	 * All fields are assigned before buildCommand runs, because buildFrame reads type, address and
	 * value; the values list is cleared so the key holds only this frame.
	 */
	public CommandFrame(int frameType, int keyType, String uid, String address, String value) {
		this.type = frameType;
		this.uid = uid;
		this.address = address;
		this.value = value;
		this.keyType = keyType;
		this.defaultKeyType = keyType;

		this.values.clear();

		KeyValue pairValue = new KeyValue();
		pairValue.type = TYPE_CODE;
		pairValue.action = ACTION_SEND;
		pairValue.value = buildCommand();
		this.values.add(pairValue);
	}

	public String buildCommand() {
		return buildFrame(value);
	}

	/**
	 * Returns "" for a value that is not exactly two characters long and for any frame type other
	 * than 4007. Otherwise it appends the fixed header, address and value, then one checksum byte
	 * over all of that text, written as two hex digits.
	 */
	public String buildFrame(String value) {
		if (value.length() != 2) {
			return "";
		}

		builder.setLength(0);

		if (type == 4007) {
			builder.append("55AA02").append("0000").append("0006").append("00").append("05");
			builder.append(this.address).append("04").append("0001").append(value);

			int checksumByte = StatusCommandBuilder.checksumByte(ByteUtils.hexToBytes(builder.toString()));
			builder.append(ByteUtils.toPaddedHex2(checksumByte));
		}

		return builder.toString();
	}
}
