/*
 * A plain holder for a flag, a label and a text value.
 */
package app.device.command;

public class Attribute {
    public int flag = 0;
    public String label = "";
    public String text = "";
}
