// Host stand-in (stubs/hosts): an HF (HiFlying) Wi-Fi module's UDP AT console, port 48899 on a real
// module, here on 127.0.0.1 (port given; 48899 by default).
// Datagrams: a discovery word (HF-A11ASSISTHREAD or the module name) -> "<ip>,<MAC>,<module>";
// "+ok" enters command mode; in command mode "AT+X=v" stores v -> "+ok", "AT+X" -> "+ok=<v>",
// "AT+" -> "+ok", "AT+Z" restarts (no answer, leaves command mode), "AT+Q" leaves command mode,
// anything else -> "+ERR=-1". The SmartLink stand-in's "smartlink\n<ssid>\n<password>\n<variant>"
// datagram stores WSSSID/WSKEY, switches WMODE to STA and answers "<ip>,<MAC>,<module>".
// The app's credential broadcast {"ssid":..,"key":..,"password":..} stores WSSSID/WSKEY and answers "66ff00ff+<MAC>,<ip>".
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HfModuleServer implements AutoCloseable {
    private final int requestedPort;
    private final String mac;
    private final String module;
    private final Map<String, String> params = new HashMap<>();
    private final Set<SocketAddress> cmdMode = new HashSet<>();
    private DatagramSocket socket;
    private int restarts;

    public HfModuleServer(int port, String mac, String module) {
        this.requestedPort = port;
        this.mac = mac.replaceAll("[-:]", "").toUpperCase();
        this.module = module;
        params.put("WMODE", "AP");
        params.put("WSSSID", "");
        params.put("WSKEY", "OPEN,NONE");
        params.put("WSMAC", this.mac);
        params.put("VER", "stand-in");
        params.put("UART", "115200,8,1,None,NFC");
        params.put("SOCKB", "TCP,8899,127.0.0.1");
    }

    public HfModuleServer start() throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true); // the fixed port 48899 again right after the previous test's module
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort));
        Thread t = new Thread(this::loop, "hf-standin");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void close() {
        stop();
    }

    public synchronized String param(String name) {
        return params.get(name);
    }

    public synchronized int restarts() {
        return restarts;
    }

    private void loop() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String in = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                String out = answer(p.getSocketAddress(), in);
                if (out != null) {
                    byte[] b = out.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    synchronized String answer(SocketAddress from, String in) {
        String ip = "127.0.0.1";
        if (in.startsWith("smartlink\n")) {
            String[] f = in.split("\n", -1);
            if (f.length < 3 || f[1].isEmpty()) {
                return null;
            }
            params.put("WSSSID", f[1]);
            params.put("WSKEY", f[2].isEmpty() ? "OPEN,NONE" : "WPA2PSK,AES," + f[2]);
            params.put("WMODE", "STA");
            return ip + "," + mac + "," + module;
        }
        String line = in.trim();
        if (line.startsWith("{")) {
            try {
                org.json.JSONObject wifi = new org.json.JSONObject(line);
                params.put("WSSSID", wifi.getString("ssid"));
                params.put("WSKEY", wifi.optString("key") + "," + wifi.optString("password"));
                return "66ff00ff+" + mac + "," + ip;
            } catch (org.json.JSONException e) {
                return null;
            }
        }
        if (!cmdMode.contains(from)) {
            if (line.equals("+ok")) {
                cmdMode.add(from);
                return null;
            }
            if (line.equals("HF-A11ASSISTHREAD") || line.equals(module)) {
                return ip + "," + mac + "," + module;
            }
            return null;
        }
        if (line.equals("+ok")) {
            return null;
        }
        if (!line.startsWith("AT+")) {
            return "+ERR=-1\r\n\r\n";
        }
        String cmd = line.substring(3);
        if (cmd.isEmpty()) {
            return "+ok\r\n\r\n";
        }
        if (cmd.equals("Q")) {
            cmdMode.remove(from);
            return "+ok\r\n\r\n";
        }
        // A real module reboots on AT+Z and is off the network for a while; here the counter only
        // goes up and that sender leaves command mode, while the socket stays open.
        if (cmd.equals("Z")) {
            restarts++;
            cmdMode.remove(from);
            return null;
        }
        int eq = cmd.indexOf('=');
        if (eq > 0) {
            String name = cmd.substring(0, eq);
            if (!name.matches("[A-Z0-9]+")) {
                return "+ERR=-1\r\n\r\n";
            }
            params.put(name, cmd.substring(eq + 1));
            return "+ok\r\n\r\n";
        }
        String v = params.get(cmd);
        return v == null ? "+ERR=-2\r\n\r\n" : "+ok=" + v + "\r\n\r\n";
    }
}
