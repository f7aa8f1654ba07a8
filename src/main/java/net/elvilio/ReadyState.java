/*
 * Connection states, declared as NOT_YET_CONNECTED, OPEN, CLOSING, then CLOSED.
 */
package net.elvilio;

public enum ReadyState {
	NOT_YET_CONNECTED,
	OPEN,
	CLOSING,
	CLOSED;
}
