/*
 * Mutable holder tying a device to an address, name, type and an id that starts at -1.
 */
package app.device.command;

public class ConnectionTarget {
    public static String IP_KEY = "ip";
    public static String PORT_KEY = "port";
    public String address;
    public DeviceControllerObject device;
    public String name;
    public int type;

    public int id = -1;

}
