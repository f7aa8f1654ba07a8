/*
 * Serializable holder for a socket endpoint's protocol, mode, address and port; getTypeCode maps
 * the protocol and mode pair to a small integer.
 */
package app.device.command;

import java.io.Serializable;

public class SocketConfig implements Serializable {
    private String address;
    private String mode;
    private int port;
    private String protocol;

    public String getAddress() {
        return this.address;
    }

    public int getPort() {
        return this.port;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public String getMode() {
        return this.mode;
    }

    /**
     * Matching is exact and case-sensitive. TCP with Server gives 1, TCP with Client gives 2, and
     * UDP gives 3 whatever the mode. Anything else gives 0, including a null protocol and TCP with
     * a null or other mode.
     */
    public int getTypeCode() {
        String protocol = this.protocol;
        if (protocol == null) {
            return 0;
        }
        if (protocol.equals("TCP")) {
            String mode = this.mode;
            if (mode == null) {
                return 0;
            }
            if (mode.equals("Server")) {
                return 1;
            }
            if (this.mode.equals("Client")) {
                return 2;
            }
            return 0;
        } else if (this.protocol.equals("UDP")) {
            return 3;
        } else {
            return 0;
        }
    }

    public void setAddress(String addr) {
        this.address = addr;
    }

    public void setPort(int p) {
        this.port = p;
    }

    public void setProtocol(String p) {
        this.protocol = p;
    }

    public void setMode(String m) {
        this.mode = m;
    }

    @Override
    public String toString() {
        // Prints the protocol as "Name" and the mode as "Server", so a UDP client on port 80 shows
        // "Name:UDP Server:Client IP:... Port:80".
        return String.format("Name:%s Server:%s IP:%s Port:%d", new Object[]{this.protocol, this.mode, this.address, Integer.valueOf(this.port)});
    }
}
