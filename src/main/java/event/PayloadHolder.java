/*
 * Untyped payload with an int type tag starting at 0.
 */
package event;

public class PayloadHolder {
    public Object payload;
    public int type;
}
