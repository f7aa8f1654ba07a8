/*
 * Pairs a key with a value and records the static counter's value at construction as its sequence.
 */
package app.device.command;

public class NameValuePair {
    public String key;
    public int sequence;
    public String value;
    public static int INITIAL_SEQUENCE = 1;
    public static int sequenceCounter;

    public NameValuePair(String key, String value) {
        this.sequence = sequenceCounter;
        this.key = key;
        this.value = value;
    }
}
