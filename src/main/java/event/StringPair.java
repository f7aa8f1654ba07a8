/*
 * Two strings, both empty rather than null by default.
 */
package event;

public class StringPair {
    public String first = "";
    public String second = "";
}
