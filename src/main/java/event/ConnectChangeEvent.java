/*
 * Carries one int code for a connection change; it starts at 0.
 */
package event;

public class ConnectChangeEvent {
    public int code;
}
