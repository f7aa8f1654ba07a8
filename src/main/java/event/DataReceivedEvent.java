/*
 * Text with its timestamp; the timestamp starts at -1.
 */
package event;

public class DataReceivedEvent {
    public String text = "";
    public long timestamp = -1;
}
