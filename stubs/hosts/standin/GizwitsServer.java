// Host stand-in (stubs/hosts): the third-party "115" device cloud (Gizwits) behind
// cloud.velraria.CloudDevice115Api / app.transport.WebSocketBridge: its HTTP API (POST /app/login,
// GET /app/devices/{did}, answered through CloudServer's port once attached with
// cloud.attachGizwits(this)) and its WebSocket (TLS, /ws/app/v1) on 127.0.0.1.
// TLS: start() makes a throw-away key pair for 127.0.0.1 with the JDK's keytool and, through
// trustInThisJvm(), makes the test JVM's default trust store that key (the app's client uses the
// default one; under Robolectric the test runs with @ConscryptMode(OFF), as Conscrypt ignores that trust store). Users: addUser(name, pwd); devices: addDevice(did) -> Meter (the power meter state
// the app reads: attrs Switch_P1/U_value/I_value_P1/P_value_P1, power factor, hourly energy).
// A token unknown or expired (expireTokens()) is answered 400 with error_code 9004; logins() counts the logins granted.
// WebSocket cmds: login_req (token from /app/login) -> login_res; subscribe_req -> subscribe_res;
// c2s_read -> s2c_noti (stored attrs); c2s_write -> stores attrs, s2c_noti; c2s_raw (meter frames
// 0x90 power factor, 0x91 hourly energy) -> s2c_raw computed from the Meter; anything else or before
// login -> s2c_invalid_msg. Replies go out 100 ms late: the app clears its buffer after each send.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GizwitsServer implements AutoCloseable {
    private static final String PASS = "standin";

    /** State of one metering socket on the 115 cloud. */
    public static class Meter {
        public final JSONObject attrs = new JSONObject();
        public boolean online = true;
        /** 0..2.55 (sent as value*100 in one byte). */
        public float voltageAux = 1f;
        public float powerFactor = 1f;
        public float currentAux;
        /** Energy of each hour of today, Wh. */
        public final int[] hourlyWh = new int[24];
    }

    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger logins = new java.util.concurrent.atomic.AtomicInteger();
    private final Map<String, Meter> devices = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> sessions = new ConcurrentHashMap<>();
    private final Timer timer = new Timer("gizwits-standin", true);
    private File keyStoreFile;
    private WebSocketServer ws;
    private int wsPort;

    public void addUser(String username, String password) {
        users.put(username, password);
    }

    public Meter addDevice(String did) {
        return devices.computeIfAbsent(did, k -> new Meter());
    }

    /** The cloud ends every session: each token given so far is refused (9004) from now on. */
    public void expireTokens() {
        tokens.clear();
    }

    /** How many logins the cloud granted. */
    public int logins() {
        return logins.get();
    }

    public GizwitsServer start() throws Exception {
        keyStoreFile = File.createTempFile("gizwits-standin", ".p12");
        keyStoreFile.delete();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                sessions.remove(conn);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                JSONObject reply = answer(conn, message);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (conn.isOpen()) {
                            conn.send(reply.toString());
                        }
                    }
                }, 100);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ctx));
        ws.setReuseAddr(true);
        ws.start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("websocket did not start");
        }
        wsPort = ws.getPort();
        return this;
    }

    /** Makes this server's key the JVM's default trust (javax.net.ssl.trustStore) for the app's wss client. */
    public void trustInThisJvm() {
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
    }

    public int wssPort() {
        return wsPort;
    }

    public void stop() {
        timer.cancel();
        try {
            if (ws != null) {
                ws.stop(500);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (keyStoreFile != null) {
            keyStoreFile.delete();
        }
    }

    @Override
    public void close() {
        stop();
    }

    // ---- HTTP (through CloudServer) ----

    /** Answers /app/login and /app/devices/{did}; false for other paths. */
    boolean http(HttpExchange ex, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        JSONObject out;
        int status = 200;
        try {
            if (path.endsWith("/app/login")) {
                JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
                String user = req.optString("username");
                // Only the username and password in the body are checked; the
                // X-Gizwits-Application-Id header that the real API requires on each request is
                // never read here.
                if (!users.containsKey(user) || !users.get(user).equals(req.optString("password"))) {
                    status = 400;
                    out = error(9020, "username or password error");
                } else {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, user);
                    logins.incrementAndGet();
                    out = new JSONObject().put("token", token).put("uid", "u" + Integer.toHexString(user.hashCode()))
                            .put("expire_at", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
                }
            } else if (path.contains("/app/devices/")) {
                String did = path.substring(path.lastIndexOf('/') + 1);
                String token = ex.getRequestHeaders().getFirst("X-Gizwits-User-token");
                Meter m = devices.get(did);
                // A token is refused here only after expireTokens(); the expire_at sent at login
                // is never checked, whereas the real cloud also refuses a token once that time has
                // passed.
                if (token == null || !tokens.containsKey(token)) {
                    status = 400;
                    out = error(9004, "token invalid");
                } else if (m == null) {
                    status = 400;
                    out = error(9014, "device not found");
                } else {
                    out = new JSONObject().put("did", did).put("is_online", m.online).put("host", "127.0.0.1")
                            .put("wss_port", wsPort).put("ws_port", wsPort);
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            status = 400;
            out = error(9015, "form invalid");
        }
        byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
        return true;
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("error_code", code).put("error_message", msg);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // ---- WebSocket ----

    JSONObject answer(WebSocket conn, String message) {
        try {
            JSONObject req = new JSONObject(message);
            String cmd = req.optString("cmd");
            if (cmd.equals("login_req")) {
                JSONObject d = req.getJSONObject("data");
                // Only the token is checked; the appid, uid and other fields that a real login_req
                // carries are ignored.
                boolean ok = tokens.containsKey(d.optString("token"));
                if (ok) {
                    sessions.put(conn, d.optString("token"));
                }
                return new JSONObject().put("cmd", "login_res").put("data", new JSONObject().put("success", ok));
            }
            if (cmd.equals("ping")) {
                return new JSONObject().put("cmd", "pong");
            }
            if (!sessions.containsKey(conn)) {
                return invalid(1009, "not logged in");
            }
            switch (cmd) {
                case "subscribe_req": {
                    JSONArray ok = new JSONArray();
                    JSONArray failed = new JSONArray();
                    JSONArray dids = req.getJSONArray("data");
                    for (int i = 0; i < dids.length(); i++) {
                        String did = dids.getJSONObject(i).optString("did");
                        (devices.containsKey(did) ? ok : failed).put(new JSONObject().put("did", did));
                    }
                    return new JSONObject().put("cmd", "subscribe_res").put("data",
                            new JSONObject().put("success", ok).put("failed", failed));
                }
                case "c2s_read":
                case "c2s_write": {
                    JSONObject d = req.getJSONObject("data");
                    Meter m = devices.get(d.optString("did"));
                    if (m == null || !m.online) {
                        return invalid(1011, "device offline or unknown");
                    }
                    JSONObject attrs = new JSONObject();
                    synchronized (m) {
                        // Written attributes are stored and echoed back at once; the real cloud
                        // passes c2s_write on to the device, and the s2c_noti comes from the
                        // device.
                        if (cmd.equals("c2s_write")) {
                            JSONObject w = d.getJSONObject("attrs");
                            for (java.util.Iterator<String> it = w.keys(); it.hasNext(); ) {
                                String k = it.next();
                                m.attrs.put(k, w.get(k));
                            }
                        }
                        JSONArray names = d.optJSONArray("names");
                        for (java.util.Iterator<String> it = m.attrs.keys(); it.hasNext(); ) {
                            String k = it.next();
                            if (names == null || names.toString().contains("\"" + k + "\"")) {
                                attrs.put(k, m.attrs.get(k));
                            }
                        }
                    }
                    return new JSONObject().put("cmd", "s2c_noti").put("data",
                            new JSONObject().put("did", d.optString("did")).put("attrs", attrs));
                }
                case "c2s_raw":
                    return raw(req.getJSONObject("data"));
                default:
                    return invalid(1010, "unknown cmd");
            }
        } catch (JSONException e) {
            return invalid(1009, "invalid json");
        }
    }

    private JSONObject raw(JSONObject d) throws JSONException {
        Meter m = devices.get(d.optString("did"));
        JSONArray in = d.getJSONArray("raw");
        if (m == null || !m.online || in.length() < 10) {
            return invalid(1011, "device offline or bad frame");
        }
        JSONArray out = new JSONArray();
        // The s2c_raw reply is built here from the Meter fields; the real cloud passes c2s_raw on
        // to the device and relays the device's own answer.
        int op = in.getInt(7);
        if (op == 0x90) {
            for (int i = 0; i < 10; i++) {
                out.put(in.getInt(i));
            }
            int pf = Math.round(m.powerFactor * 10);
            int ca = Math.round(m.currentAux * 100);
            out.put(Math.round(m.voltageAux * 100) & 0xff).put(pf & 0xff).put((pf >> 8) & 0xff).put(ca & 0xff).put((ca >> 8) & 0xff);
        } else if (op == 0x91 && in.length() >= 13) {
            for (int i = 0; i < 13; i++) {
                out.put(in.getInt(i));
            }
            for (int wh : m.hourlyWh) {
                out.put(wh & 0xff).put((wh >> 8) & 0xff).put((wh >> 16) & 0xff).put((wh >>> 24) & 0xff);
            }
        } else {
            return invalid(1010, "unknown raw frame");
        }
        return new JSONObject().put("cmd", "s2c_raw").put("data", new JSONObject().put("did", d.optString("did")).put("raw", out));
    }

    private static JSONObject invalid(int code, String msg) {
        try {
            return new JSONObject().put("cmd", "s2c_invalid_msg").put("data",
                    new JSONObject().put("error_code", code).put("msg", msg));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
