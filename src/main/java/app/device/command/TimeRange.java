/*
 * Holds a start and an end value, each -1 until set, with an optional display text for each.
 */
package app.device.command;

public class TimeRange {
    public long start = -1L;
    public long end = -1L;

    public String startText;
    public String endText;
}
