/*
 * Mutable holder with public fields pairing one object reference with two ints.
 */
package app.address;

public class ObjectIntHolder {
    public Object value;
    public int first;
    public int second;
}
