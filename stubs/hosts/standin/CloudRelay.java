// Host stand-in (stubs/hosts): the cloud UDP relay the app uses when a hub is not on its LAN
// (203.0.113.10:4530 in the code; here 127.0.0.1:<port>, given to the app by develop_config wan_host).
// Takes the UTF-8 JSON {username,uid,pwd,mac,sid,command:<hex frame>,commandType}, hands the frame to
// the gateway stand-in registered for mac and answers {code,msg,data:<hex reply>,commandType}:
// code 1 with the reply, -2 when that hub is offline or unknown, 0 for bad JSON/hex or a wrong pwd
// (checked against the cloud stand-in's accounts when one is given) or a frame the hub drops.
// Each answer leaves ANSWER_DELAY_MS after the request, as a relay across the internet answers no sooner:
// the device panel records the command it sent only after its send returns and ignores an answer that
// comes before that, so an answer within microseconds (a busy machine) would be lost.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRelay implements AutoCloseable {
    private final CloudServer cloud;
    private final Map<String, GatewayServer> gateways = new ConcurrentHashMap<>();
    private final int requestedPort;
    private static final long ANSWER_DELAY_MS = 50;
    private DatagramSocket socket;

    public CloudRelay(CloudServer cloud, int port, GatewayServer... hubs) {
        this.cloud = cloud;
        this.requestedPort = port;
        for (GatewayServer g : hubs) {
            addGateway(g);
        }
    }

    public void addGateway(GatewayServer g) {
        gateways.put(g.mac(), g);
    }

    public CloudRelay start() throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort));
        Thread t = new Thread(this::loop, "relay-standin");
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

    private void loop() {
        byte[] buf = new byte[65507];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String req = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                byte[] reply = answer(req).toString().getBytes(StandardCharsets.UTF_8);
                Thread.sleep(ANSWER_DELAY_MS);
                socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    JSONObject answer(String req) {
        JSONObject out = new JSONObject();
        try {
            JSONObject r = new JSONObject(req);
            String commandType = r.optString("commandType", "0");
            out.put("commandType", Integer.parseInt(commandType));
            if (cloud != null && !cloud.state().checkLogin(r.optString("uid"), r.optString("pwd"))) {
                return fail(out, 0, "auth failed");
            }
            String mac = r.optString("mac", "").replaceAll("[-:]", "").toLowerCase();
            GatewayServer g = gateways.get(mac);
            if (g == null || !g.isOnline()) {
                return fail(out, -2, "device offline");
            }
            byte[] frame = Frames.unhex(r.getString("command"));
            byte[] reply = g.handle(frame);
            if (reply == null) {
                return fail(out, 0, "device did not answer");
            }
            out.put("code", 1);
            out.put("msg", "ok");
            out.put("data", Frames.hex(reply).toLowerCase()); // lower-case hex, as the app writes and its parsers read it
            return out;
        } catch (JSONException | IllegalArgumentException e) {
            return fail(out, 0, "bad request: " + e.getMessage());
        }
    }

    private static JSONObject fail(JSONObject out, int code, String msg) {
        try {
            out.put("code", code);
            out.put("msg", msg);
            out.put("data", "");
        } catch (JSONException ignored) {
        }
        return out;
    }
}
