/*
 * Mutable holder for a single int count, starting at 0.
 */
package event;

public class CounterHolder {
    public int count;
}
