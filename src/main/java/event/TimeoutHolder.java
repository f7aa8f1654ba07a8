/*
 * Label, retry count and timeout; the label starts empty and the numbers start at 0.
 */
package event;

public class TimeoutHolder {
    public String label = "";
    public int retryCount;
    public long timeout;
}
