/*
 * Which end this side plays in a connection: CLIENT or SERVER.
 */
package net.elvilio;

public enum Role {
	CLIENT,
	SERVER;
}
