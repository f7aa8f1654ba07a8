/*
 * Frame kinds, with ordinals following the declaration order shown.
 */
package net.elvilio;

public enum FrameOpcode {
	CONTINUOUS, TEXT, BINARY,
	PING, PONG, CLOSING
}
