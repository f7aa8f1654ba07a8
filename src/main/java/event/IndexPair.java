/*
 * Index range; end starts at -1, start at 0.
 */
package event;

public class IndexPair {
    public int end = -1;
    public int start;
}
