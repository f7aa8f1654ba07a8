/*
 * Mutable username, password, ip and port strings; the empty defaults keep toString from printing
 * null for fields never assigned.
 */
package app.device.command;

public class Credentials {
    public String username = "";
    public String password = "";
    public String ip = "";
    public String port = "";

    @Override
    public String toString() {
        return "[username=" + this.username + ", password=" + this.password + ", ip=" + this.ip + ", port=" + this.port + "]";
    }
}
