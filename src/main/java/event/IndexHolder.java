/*
 * Mutable holder for a single int index, starting at 0.
 */
package event;

public class IndexHolder {
    public int index;
}
