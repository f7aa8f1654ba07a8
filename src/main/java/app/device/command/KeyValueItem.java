/*
 * Mutable key/value string pair with an integer priority that defaults to 1.
 */
package app.device.command;

public class KeyValueItem {
    public String key;
    public int priority = 1;
    public String value;
}
