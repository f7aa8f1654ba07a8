/*
 * Three reply modes: NONE, ONEWAY or TWOWAY, in that ordinal order.
 */
package net.elvilio;

public enum ReplyMode {
	NONE,
	ONEWAY,
	TWOWAY
}
