// Host stand-in (stubs/hosts): the app's cloud HTTP API and its other HTTP hosts (version check,
// weather, firmware versions, files), on 127.0.0.1 (develop_config cloud_host points the app here).
// Requests are decoded as app.util.RequestHelper / ApiUrls / DesEncryptor encode them: form or query
// field "para" = Base64(DES/CBC/PKCS5(json, key, IV 1234567890ABCDEF)). Replies are plain JSON
// {code,msg,data}; code 1 = success, 0 = refused (unknown method, bad input, wrong password),
// -1 = undecodable request. The state lives in CloudState.
// Method names map to a table and a verb: the last word of the name that is a verb (add*, create,
// register, upload | delete, cancel, clear*, remove | edit, eidt, update, rename, change, reset,
// enable, disable, setting, set, bind, plan, migration, createOrUpdate, accept, share | get*, list, query*, detail,
// search, check, status, find*, statistics, download, restore, match; add* also clone), the table
// being the words before it
// ("xygj.room.add" -> table room, insert; an insert whose record_id names a stored record updates it).
// Devices ("xygj.device.controller.add*") and the account
// methods have their own handlers (a login with owner_uid: a family sub-account into its owner's home), and so have the iCLICK remote methods (check: 2 free / 1 bound; add; delete), a device's save (add.yk: a known record_id updates that device)
// and the backup query (one backup by its guid), a searched device code (its keys by code_id), a device type's test code indexes (from the stored codes), the remote pictures of a region or like a photo, the devices a scanned QR code names, the device a share code names, a category's brands, a model library brand's models, an IP brand's models and a model's code for a 2.4G address, a listed 2.4G device's keys, a brand's power codes, the codes matching learned ones, a device picture change (into the device record), and the
// integrator's orders (by order_no) and customers (by uuid), a code-help request's accept, a share (kept with its user's name), a device by its record id, and a rule bind (answered with the bound rule).
// Pictures (photo upload, avatar) are kept as files and answered with their address; a wallpaper's path is that address;
// the factory tools' records (no account) are kept per BLE address.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer implements AutoCloseable {
    /** The key the app passes to its encryptor (ApiUrls.buildEncryptedQuery). */
    public static final String DEFAULT_KEY = "SECRET_KEY_PLACEHOLDER";
    private static final byte[] IV = {0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};

    private final CloudState state = new CloudState();
    private final Map<String, GatewayServer> gateways = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> releases = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> debugs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> weather = new ConcurrentHashMap<>();
    private final String key;
    private final int requestedPort;
    private GizwitsServer gizwits;
    private HttpServer http;
    private volatile java.util.concurrent.CountDownLatch held;

    public CloudServer(int port, String key) {
        this.requestedPort = port;
        this.key = key;
    }

    public CloudServer() {
        this(0, DEFAULT_KEY);
    }

    public CloudServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** From now on answers wait (the requests are taken and stored at once) until releaseAnswers, as over a slow link. */
    public void holdAnswers() {
        held = new java.util.concurrent.CountDownLatch(1);
    }

    public void releaseAnswers() {
        java.util.concurrent.CountDownLatch h = held;
        held = null;
        if (h != null) {
            h.countDown();
        }
    }

    public void stop() {
        releaseAnswers();
        if (http != null) {
            http.stop(0);
        }
    }

    @Override
    public void close() {
        stop();
    }

    public CloudState state() {
        return state;
    }

    /** Serves the 115 cloud's HTTP paths (/app/login, /app/devices/) on this port too. */
    public void attachGizwits(GizwitsServer g) {
        gizwits = g;
    }

    /** The hubs whose LAN state the islan answer reports. */
    public void addGateway(GatewayServer g) {
        gateways.put(g.mac(), g);
    }

    /** Publishes a release for the version checks of app (the "app" query value). */
    public void publishRelease(String app, int versionCode, String note, byte[] apk) throws JSONException {
        releases.put(app, build(app, versionCode, note, apk));
    }

    /** Publishes a build on the debug channel of app (answered as "debug" next to the release). */
    public void publishDebug(String app, int versionCode, String note, byte[] apk) throws JSONException {
        debugs.put(app, build(app, versionCode, note, apk));
    }

    private JSONObject build(String app, int versionCode, String note, byte[] apk) throws JSONException {
        String name = app.replaceAll("[^A-Za-z0-9_.-]", "_") + "-" + versionCode + ".bin";
        files.put(name, apk);
        JSONObject r = new JSONObject();
        r.put("version", versionCode);
        r.put("versionCodeName", String.valueOf(versionCode));
        r.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date()));
        r.put("importance", 0);
        r.put("size", apk.length + " B");
        r.put("apk", baseUrl() + "/files/" + name);
        r.put("note", note);
        r.put("md5", md5(apk));
        return r;
    }

    /** Serves bytes at a path (images, pages, firmware the app downloads from the hosts it names). */
    public void putFile(String path, byte[] bytes) {
        files.put(path.startsWith("/") ? path : "/" + path, bytes);
    }

    /** Weather observation for a city (the city of a stored home, field "city"). */
    public void setWeather(String city, String temperature, String quality, String pm25) throws JSONException {
        JSONObject now = new JSONObject();
        now.put("temperature", temperature);
        now.put("weather_pic", baseUrl() + "/files/weather.png");
        JSONObject aqi = new JSONObject();
        aqi.put("area", city);
        aqi.put("quality", quality);
        aqi.put("pm2_5", pm25);
        now.put("aqiDetail", aqi);
        weather.put(city, now);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String lower = path.toLowerCase();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (gizwits != null && gizwits.http(ex, body)) {
            return;
        }
        String reply;
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] raw = null;
        try {
            if (lower.endsWith("/gateway.ashx") || lower.endsWith("/gateway.aspx")) {
                reply = api(param(query, body)).toString();
            } else if (lower.endsWith("/getweather.ashx")) {
                reply = weather(param(query, body)).toString();
            } else if (lower.endsWith("/getversion.ashx")) {
                JSONObject r = releases.get(query.getOrDefault("app", ""));
                JSONObject out = new JSONObject();
                if (r != null) {
                    out.put("release", r);
                }
                // both channels, as the update pages read them: with no beta, the debug channel is the release
                JSONObject d = debugs.getOrDefault(query.getOrDefault("app", ""), r);
                if (d != null) {
                    out.put("debug", d);
                }
                reply = out.toString();
            } else if (path.equals("/chat")) {
                type = "text/html; charset=utf-8";
                reply = "<html><body><h3>Online service</h3><p>user " + escape(query.getOrDefault("uid", ""))
                        + ", language " + escape(query.getOrDefault("lang", "")) + "</p></body></html>";
            } else if (lower.endsWith("/privacy.html")) {
                // the privacy agreement page the login screen links (url_privacy)
                type = "text/html; charset=utf-8";
                reply = "<html><body><h3>Privacy agreement</h3></body></html>";
            } else if (files.containsKey(path) || path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                raw = files.containsKey(path) ? files.get(path) : files.get(path.substring(7));
                type = "application/octet-stream";
                reply = null;
            } else {
                status = 404;
                reply = "{\"code\":0,\"msg\":\"not found\",\"data\":\"\"}";
            }
        } catch (JSONException e) {
            reply = "{\"code\":0,\"msg\":\"bad request\",\"data\":\"\"}";
        }
        byte[] out = raw != null ? raw : reply.getBytes(StandardCharsets.UTF_8);
        java.util.concurrent.CountDownLatch h = held;
        if (h != null) {
            try {
                h.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The "para" field of the query or the form body, else the whole body. */
    private static String param(Map<String, String> query, byte[] body) {
        String p = query.get("para");
        if (p != null) {
            return p;
        }
        String b = new String(body, StandardCharsets.UTF_8);
        // the weather request posts a JSON body {"para":"<encrypted>"}
        try {
            Object jsonPara = b.trim().startsWith("{") ? new JSONObject(b).opt("para") : null;
            if (jsonPara instanceof String) {
                return (String) jsonPara;
            }
        } catch (JSONException e) {
            // not JSON: a form body
        }
        Map<String, String> f = form(b);
        return f.containsKey("para") ? f.get("para") : b;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new java.util.HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            o.write(b, 0, n);
        }
        return o.toByteArray();
    }

    /** Base64 + DES/CBC as the app encrypts; plain JSON passes through. Null when it decodes to nothing. */
    JSONObject decode(String para) {
        if (para == null) {
            return null;
        }
        String t = para.trim();
        try {
            if (t.startsWith("{")) {
                return new JSONObject(t);
            }
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())),
                    new IvParameterSpec(IV));
            return new JSONObject(new String(c.doFinal(Base64.getDecoder().decode(t.replace(' ', '+'))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** Encrypts as the app does (for tests that build requests by hand). */
    public String encode(String json) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())),
                new IvParameterSpec(IV));
        return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    // ---- API ----

    static JSONObject reply(int code, String msg, Object data) {
        JSONObject r = new JSONObject();
        try {
            r.put("code", code);
            r.put("msg", msg);
            r.put("data", data == null ? "" : data);
        } catch (JSONException ignored) {
        }
        return r;
    }

    JSONObject api(String para) throws JSONException {
        JSONObject req = decode(para);
        if (req == null) {
            return reply(-1, "request cannot be decoded", null);
        }
        String method = req.optString("method", "");
        JSONObject p = req.optJSONObject("para");
        if (method.isEmpty() || p == null) {
            return reply(0, "method and para required", null);
        }
        switch (method) {
            case "xygj.sms.code.send_v2":
                return need(p, "mobile") ? sms(p) : missing("mobile");
            case "xygj.user.register":
                return register(p);
            case "app.user.register.privacymode": {
                if (p.optString("pwd").isEmpty()) {
                    return missing("pwd");
                }
                JSONObject a = state.createAccount(p.has("mobile") ? p.optString("mobile") : null, p.optString("pwd"), 0);
                return a == null ? reply(0, "account exists", null) : reply(1, "ok", a);
            }
            case "xygj.user.login_v2":
                return login(p);
            case "xygj.user.reset_password":
                return resetPassword(p);
            case "xygj.iclick.factory.info.add":
            case "xygj.iclick.factory.info.update": { // the factory tools send no account: one record per BLE address
                return state.update("iclick.factory.info", null, p, "ble_address") > 0 ? reply(1, "ok", null)
                        : reply(1, "ok", state.insert("iclick.factory.info", null, p));
            }
            default:
                break;
        }
        String uid = p.optString("uid", req.optString("uid", ""));
        if (uid.isEmpty() && method.startsWith("app.accountmanage.")) {
            // the family-account methods name the main account by its mobile
            JSONObject owner = state.accountByMobile(p.optString("mobile"));
            uid = owner == null ? "" : owner.optString("uid");
        }
        boolean hasPwd = p.has("pwd") || req.has("pwd");
        String pwd = p.has("pwd") ? p.optString("pwd") : req.optString("pwd", "");
        boolean authed = hasPwd && state.checkLogin(uid, pwd);
        if (hasPwd && !uid.isEmpty() && !authed) {
            return reply(0, "auth failed", null);
        }
        switch (method) {
            case "xygj.device.controller.islan":
            case "app.device.controller.islan":
                return islan(p, uid);
            case "app.online.service.chat": {
                // the online service page for this user, served by this host
                String url = baseUrl() + "/chat?uid=" + java.net.URLEncoder.encode(uid, StandardCharsets.UTF_8)
                        + "&lang=" + java.net.URLEncoder.encode(p.optString("lang"), StandardCharsets.UTF_8);
                JSONObject r = reply(1, "ok", new JSONObject().put("url", url));
                return r.put("url", url);
            }
            case "xygj.iclick.check.remote": {
                // an iCLICK remote found by a scan: 2 = no account holds it (free to bind), 1 = bound (the holder's phone)
                JSONObject q = new JSONObject().put("device_mac", p.optString("device_mac").replaceAll("[-:]", "").toLowerCase());
                List<JSONObject> bound = state.find("device.controller", null, q, "device_mac");
                if (bound.isEmpty()) {
                    return reply(2, "not bound", null);
                }
                JSONObject holder = state.account(bound.get(0).optString("uid"));
                return reply(1, "bound", new JSONObject().put("phone", holder == null ? "" : holder.optString("mobile")));
            }
            case "xygj.iclick.add.remote": {
                // record_id 0 binds a new remote to the home (a home remote has device type 20, protocol category 6); else renames it
                if (!authed) {
                    return reply(0, "login required", null);
                }
                if (p.optLong("record_id") > 0) {
                    return state.update("device.controller", uid, p, "record_id") > 0
                            ? reply(1, "ok", state.find("device.controller", uid, p, "record_id").get(0)) : reply(0, "not found", null);
                }
                p.remove("record_id");
                return addDevice(uid, p.put("device_type", "20").put("device_protocol_category", 6));
            }
            case "xygj.iclick.add.yk_v2": { // a device and its keys from an add or edit page: a record_id naming a stored device updates it
                if (!authed) {
                    return reply(0, "login required", null);
                }
                if (state.update("device.controller", uid, p, "record_id") > 0) {
                    return reply(1, "ok", state.find("device.controller", uid, p, "record_id").get(0));
                }
                p.remove("record_id");
                return addDevice(uid, p);
            }
            case "xygj.iclick.delete.remote":
                return authed ? generic("device.controller", "delete", uid, p) : reply(0, "login required", null);
            case "app.device.backup.query": {
                // one backup by its id (the backup page names it "pid", the table keeps it as "guid")
                if (!authed) {
                    return reply(0, "login required", null);
                }
                for (JSONObject b : state.find("device.backup", uid, new JSONObject(), null)) {
                    if (b.optString("guid").equals(p.optString("backup_id"))) {
                        return reply(1, "ok", b);
                    }
                }
                return reply(0, "no such backup", null);
            }
            case "app.smarthome.iclick.get": { // the smart-home device of a protocol (protocol_type, protocol_index) on the user's remote: one record
                if (!authed) {
                    return reply(0, "login required", null);
                }
                for (JSONObject d : state.find("smarthome.iclick", uid, new JSONObject(), null)) {
                    if (d.optString("protocol_index").equals(p.optString("protocol_index"))) {
                        return reply(1, "ok", d);
                    }
                }
                return reply(0, "not found", null);
            }
            case "xygj.user.name.reset":
                return authed ? renameUser(uid, p) : reply(0, "login required", null);
            case "xygj.device.eidt.name":
                return authed ? generic("device.controller", "update", uid, p) : reply(0, "login required", null);
            case "xygj.user.bxk.add": {
                // the warranty card's fields live on the device record; the answer is that record
                if (!authed) {
                    return reply(0, "login required", null);
                }
                List<JSONObject> cards = state.find("device.controller", uid, p, "deviceinfo_userinfo_id");
                if (cards.isEmpty()) {
                    return reply(0, "not found", null);
                }
                state.update("device.controller", uid, p, "deviceinfo_userinfo_id");
                return reply(1, "ok", cards.get(0));
            }
            case "xygj.luntan.home":
            case "xygj.luntan.account.create":
            case "xygj.luntan.account.pwd.update":
                return authed ? forum(method, state.account(uid), p) : reply(0, "login required", null);
            case "app.remote.channel.collections.query": { // a remote's favourite channels, read from the top under "channels"
                if (!authed) {
                    return reply(0, "login required", null);
                }
                JSONArray channels = new JSONArray(state.find("remote.channel.collections", uid, p, "device_id"));
                return reply(1, "ok", channels).put("channels", channels);
            }
            case "app.search.cloudcode.codeid.query_v2": { // a searched device code's keys ("search.cloudcode.codeid" by code_id), read from the top
                List<JSONObject> code = state.find("search.cloudcode.codeid", null, p, "code_id");
                if (code.isEmpty()) {
                    return reply(0, "not found", null);
                }
                JSONObject answer = reply(1, "ok", null);
                for (Iterator<String> it = code.get(0).keys(); it.hasNext(); ) {
                    String k = it.next();
                    answer.put(k, code.get(0).get(k));
                }
                return answer;
            }
            case "app.search.cloudcode.codeid.fullcode.query": { // a searched device code's full key set: its record, as the answer's data
                List<JSONObject> code = state.find("search.cloudcode.codeid", null, p, "code_id");
                return code.isEmpty() ? reply(0, "not found", null) : reply(1, "ok", code.get(0));
            }
            case "app.cloudcode.capture.query": { // remote pictures ("cloudcode.capture") matching the request's photo (image_data),
                // or without a photo its image_extra admin_code (the set-top box finder), read from the top under "CloudCodeDevice"
                JSONArray found = p.has("image_data") ? photoMatches(p) : new JSONArray(state.find("cloudcode.capture", null, new JSONObject(p.optString("image_extra", "{}")), "admin_code"));
                return reply(1, "ok", null).put("CloudCodeDevice", found);
            }
            case "app.cloudcode.capture.query_v7": { // the photo's matches (as above, within image_extra's brand_id when given)
                // under ai_result.CloudCodeDevice, and the models ("cloudcode.model") of that brand under model_result
                JSONObject extra = new JSONObject(p.optString("image_extra", "{}"));
                JSONArray models = new JSONArray(extra.optString("brand_id").isEmpty() ? List.of() : state.find("cloudcode.model", null, extra, "brand_id"));
                return reply(1, "ok", new JSONObject().put("ai_result", new JSONObject().put("CloudCodeDevice", photoMatches(p))).put("model_result", models));
            }
            case "xygj.iclick.pinpai.get": // the brands ("iclick.pinpai") of the request's protocol_type, as a list
                return reply(1, "ok", new JSONArray(state.find("iclick.pinpai", null, p, "protocol_type")));
            case "xygj.iclick.pinpai.get_v6":
            case "xygj.iclick.ip.pinpai.get_v6":
            case "xygj.iclick.uart.pinpai.get_v6":
            case "xygj.iclick.ac.pinpai.get_v6": { // the brands ("iclick.pinpai") of the request's protocol_type: those marked
                // "general" under "general", the others under "normal"
                JSONArray normal = new JSONArray();
                JSONArray general = new JSONArray();
                for (JSONObject b : state.find("iclick.pinpai", null, p, "protocol_type")) {
                    (b.optBoolean("general") ? general : normal).put(b);
                }
                return reply(1, "ok", new JSONObject().put("normal", normal).put("general", general));
            }
            case "app.get.search.device.info.list": // a model library brand's models: the stored ones ("get.search.device.info") of the request's brand_en, as a list
                return reply(1, "ok", new JSONArray(state.find("get.search.device.info", null, p, "brand_en")));
            case "app.get.ip.detail": // an IP brand's models: the stored models ("ip.model") of the request's brand_id, as a list
                return reply(1, "ok", new JSONArray(state.find("ip.model", null, p, "brand_id")));
            case "app.get.ip.code.2_4g.byrecordid": { // an IP model's code for a 2.4G address and IP port: the model ("ip.model")
                // whose record_id is the request's code_id, with the asked rf2_4g_address and ip_com
                List<JSONObject> models = state.find("ip.model", null, new JSONObject().put("record_id", p.optString("code_id")), "record_id");
                return models.isEmpty() ? reply(0, "not found", null) : reply(1, "ok", new JSONObject(models.get(0).toString())
                        .put("rf2_4g_address", p.optString("rf2_4g_address")).put("ip_com", p.optString("ip_com")));
            }
            case "app.get.232.detail": { // a UART brand's models: the stored ones ("uart.model") of the request's brand and protocol_type
                JSONArray models = new JSONArray();
                for (JSONObject m : state.find("uart.model", null, p, "brand")) {
                    if (m.optString("protocol_type").equals(p.optString("protocol_type"))) {
                        models.put(m);
                    }
                }
                return reply(1, "ok", models);
            }
            case "app.get.uart.code.2_4g.byrecordid": { // a UART model's device: the stored code ("uart.code") of code_id with the
                // request's 2.4G and Modbus addresses, output and icon, read from the top of the answer
                List<JSONObject> code = state.find("uart.code", null, p, "code_id");
                if (code.isEmpty()) {
                    return reply(0, "not found", null);
                }
                JSONObject device = reply(1, "ok", null);
                for (Iterator<String> it = code.get(0).keys(); it.hasNext(); ) {
                    String k = it.next();
                    device.put(k, code.get(0).get(k));
                }
                for (String k : new String[]{"rf2_4g_address", "modbus_address", "outputCom", "device_icon"}) {
                    device.putOpt(k, p.opt(k));
                }
                return device;
            }
            case "xygj.iclick.ble.get": { // a listed 2.4G/BLE device's keys: the stored record ("iclick.ble") of its recordId, as data
                List<JSONObject> keys = state.find("iclick.ble", null, p, "recordId");
                return keys.isEmpty() ? reply(0, "not found", null) : reply(1, "ok", keys.get(0));
            }
            case "app.scan.qrcode.query_v6": { // the devices ("scan.qrcode") the scanned code ("data") names: those stored under that "qrcode"
                return reply(1, "ok", new JSONArray(state.find("scan.qrcode", null, new JSONObject().put("qrcode", p.optString("data")), "qrcode")));
            }
            case "xygj.yzk.pinpai.get_v6_test": { // the test code indexes of a device type: the stored codes ("iclick.code") of its
                // protocol_type, their protocol_index joined by commas at the top of the answer
                StringBuilder indexes = new StringBuilder();
                for (JSONObject code : state.find("iclick.code", null, p, "protocol_type")) {
                    indexes.append(indexes.length() > 0 ? "," : "").append(code.optString("protocol_index"));
                }
                return reply(1, "ok", null).put("protocol_index", indexes.toString());
            }
            case "xygj.iclick.code.match.smart_v2": { // the stored codes ("iclick.code") whose "study_code" is one of the
                // learned codes the app sends ("study_codes", lower case)
                JSONArray matches = new JSONArray();
                JSONArray learned = p.optJSONArray("study_codes");
                for (JSONObject code : state.find("iclick.code", null, p, null)) {
                    for (int i = 0; learned != null && i < learned.length(); i++) {
                        if (code.optString("study_code").equalsIgnoreCase(learned.optString(i))) {
                            matches.put(code);
                            break;
                        }
                    }
                }
                return reply(1, "ok", matches);
            }
            case "app.get.brandandmodel.powercode_usb": // a brand's codes for a 2.4G (USB) device: the same stored record, as below
            case "app.get.brandandmodel.powercode": { // a brand's power codes: the stored record ("brandandmodel.powercode") of that
                // brand and category, its key fields ("power": "code1,code2,...") at the top of the answer
                for (JSONObject codes : state.find("brandandmodel.powercode", null, p, "brand")) {
                    if (codes.optString("category").equals(p.optString("category"))) {
                        JSONObject r = reply(1, "ok", null);
                        for (java.util.Iterator<String> k = codes.keys(); k.hasNext(); ) {
                            String key = k.next();
                            r.put(key, codes.get(key));
                        }
                        return r.put("code", 1);
                    }
                }
                return reply(0, "no codes", null);
            }
            case "xygj.room.add": { // a new room (record_id <= 0) or an edit; the app reads the saved room under "room"
                if (!authed) {
                    return reply(0, "login required", null);
                }
                if (p.optLong("record_id", 0) > 0 && state.update("room", uid, p, "record_id") > 0) {
                    return reply(1, "ok", new JSONObject().put("room", state.find("room", uid, p, "record_id").get(0)));
                }
                JSONObject fresh = new JSONObject(p.toString());
                fresh.remove("record_id");
                return reply(1, "ok", new JSONObject().put("room", state.insert("room", uid, fresh)));
            }
            case "xygj.iclick.scene.add": { // record_id > 0 names a stored scene to change (the scene editor's save); else a new scene
                if (authed && p.optLong("record_id", 0) > 0 && state.update("iclick.scene", uid, p, "record_id") > 0) {
                    return reply(1, "ok", state.find("iclick.scene", uid, p, "record_id").get(0));
                }
                break;
            }
            case "app.user.buscwp.edit": { // a hub's bus rule: record_id <= 0 stores a new one; the app reads the saved rule as data
                if (authed && p.optLong("record_id", 0) <= 0) {
                    JSONObject fresh = new JSONObject(p.toString());
                    fresh.remove("record_id");
                    return reply(1, "ok", state.insert("user.buscwp", uid, fresh));
                }
                break;
            }
            case "app.device.controller.gateway.change":
                return authed ? changeGateway(uid, p) : reply(0, "login required", null);
            case "xygj.device.controller.gateway.clone": { // a copy of device "sid" in room "bxk_label"; the copy's fields are the answer's (the app reads them from the top)
                if (!authed) {
                    return reply(0, "login required", null);
                }
                List<JSONObject> source = state.find("device.controller", uid, new JSONObject().put("record_id", p.optString("sid")), "record_id");
                if (source.isEmpty()) {
                    return reply(0, "not found", null);
                }
                JSONObject copy = new JSONObject(source.get(0).toString()).put("bxk_label", p.optString("bxk_label"));
                copy.remove("id");
                JSONObject added = addDevice(uid, copy);
                if (added.optInt("code") != 1) {
                    return added;
                }
                JSONObject answer = reply(1, "ok", null);
                for (Iterator<String> k = added.getJSONObject("data").keys(); k.hasNext(); ) {
                    String key = k.next();
                    answer.put(key, added.getJSONObject("data").get(key));
                }
                return answer.put("code", 1).put("msg", "ok");
            }
            case "app.cloudcode.device.share": // the share code of the user's device "sid" (the app puts it in a QR code)
                return authed && !state.find("device.controller", uid, new JSONObject().put("record_id", p.optString("sid")), "record_id").isEmpty()
                        ? reply(1, "ok", "S" + p.optString("sid")) : reply(0, "not found", null);
            case "app.cloudcode.device.share.query": { // the device shared under code "S<sid>" (whoever shared it), as its record
                String code = p.optString("share_code");
                List<JSONObject> shared = code.startsWith("S")
                        ? state.find("device.controller", null, new JSONObject().put("record_id", code.substring(1)), "record_id") : List.of();
                if (!authed || shared.isEmpty()) {
                    return reply(0, "not found", null);
                }
                JSONObject device = new JSONObject(shared.get(0).toString());
                device.remove("uid");
                return reply(1, "ok", device);
            }
            case "app.cloudcode.device.rename": { // device "sid" gets name "device_setname" and room "bxk_label"; the answer is the device
                if (!authed) {
                    return reply(0, "login required", null);
                }
                JSONObject q = new JSONObject().put("record_id", p.optString("sid")).put("bxk_label", p.optString("bxk_label"))
                        .put("device_setname", p.optString("device_setname")).put("device_name", p.optString("device_setname"));
                return state.update("device.controller", uid, q, "record_id") > 0
                        ? reply(1, "ok", state.find("device.controller", uid, q, "record_id").get(0)) : reply(0, "not found", null);
            }
            case "xygj.user.device.image.change": { // the picked picture of a device (AC host; its record_id comes as deviceinfo_userinfo_id): kept as the device's device_image
                if (!authed) {
                    return reply(0, "login required", null);
                }
                JSONObject image = new JSONObject().put("record_id", p.opt("deviceinfo_userinfo_id")).put("device_image", p.optString("imageStr"));
                return state.update("device.controller", uid, image, "record_id") > 0 ? reply(1, "ok", null) : reply(0, "not found", null);
            }
            case "app.user.integrator.order.create": {
                // an order is named by its order_no: the cloud numbers a new one, else updates it
                if (!authed) {
                    return reply(0, "login required", null);
                }
                if (!p.optString("order_no").isEmpty() && state.update("user.integrator.order", uid, p, "order_no") > 0) {
                    return reply(1, "ok", state.find("user.integrator.order", uid, p, "order_no").get(0));
                }
                JSONObject fresh = state.insert("user.integrator.order", uid, p);
                return reply(1, "ok", fresh.put("order_no", "NO-" + fresh.getLong("record_id")));
            }
            case "app.user.integrator.order.cancel": {
                // the cancelled order (status -1) is the answer
                JSONObject q = new JSONObject().put("order_no", p.optString("order_no")).put("order_status", -1);
                return authed && state.update("user.integrator.order", uid, q, "order_no") > 0
                        ? reply(1, "ok", state.find("user.integrator.order", uid, q, "order_no").get(0)) : reply(0, "not found", null);
            }
            case "xygj.auto.rule.bind": {
                // the bound rule (has_bind 1) is the answer: the app saves it locally
                JSONObject q = new JSONObject().put("record_id", p.optString("record_id")).put("has_bind", 1);
                return authed && state.update("auto.rule", uid, q, "record_id") > 0
                        ? reply(1, "ok", state.find("auto.rule", uid, q, "record_id").get(0)) : reply(0, "not found", null);
            }
            case "xygj.user.photo.upload": // a picture (Base64 "data") kept as a file; the answer is its address
            case "xygj.user.avator.reset": { // the avatar likewise, which becomes the account's
                if (!authed) {
                    return reply(0, "login required", null);
                }
                byte[] picture = Base64.getDecoder().decode(p.optString("data"));
                String file = "/pictures/" + md5(picture) + ".jpg";
                putFile(file, picture);
                String url = baseUrl() + file;
                if (method.endsWith("avator.reset")) {
                    state.account(uid).put("avatarUrl", url);
                } else {
                    state.insert("user.photo", uid, new JSONObject().put("url", url)); // one record per upload
                }
                return reply(1, "ok", url);
            }
            case "app.user.gallery.wallpaper.add": { // the uploaded picture's address ("data") is the wallpaper's path
                JSONObject wallpaper = new JSONObject(p.toString());
                wallpaper.put("path", wallpaper.remove("data"));
                return authed ? reply(1, "ok", state.insert("user.gallery.wallpaper", uid, wallpaper)) : reply(0, "login required", null);
            }
            case "app.user.integrator.customer.delete":
                return authed && state.delete("user.integrator.customer", uid, p, "uuid") > 0 ? reply(1, "ok", null) : reply(0, "not found", null);
            case "app.user.integrator.customer.add": {
                // a customer is named by its uuid: the cloud gives a new one its uuid, else updates it
                if (!authed) {
                    return reply(0, "login required", null);
                }
                if (!p.optString("uuid").isEmpty() && state.update("user.integrator.customer", uid, p, "uuid") > 0) {
                    return reply(1, "ok", state.find("user.integrator.customer", uid, p, "uuid").get(0));
                }
                JSONObject fresh = state.insert("user.integrator.customer", uid, p);
                return reply(1, "ok", fresh.put("uuid", java.util.UUID.randomUUID().toString()));
            }
            case "app.user.device.code.help.accept": // an accepted help request has status 1; answered as every update
                p.put("status", 1);
                break;
            case "xygj.user.participation.add": { // a share is kept with the name of the account of its number (a number of no account: none)
                JSONObject sharer = state.accountByMobile(p.optString("mobile"));
                p.put("name", sharer == null ? "" : sharer.optString("name"));
                break;
            }
            case "app.user.device.get": { // a code handler opens the device of a user's help request: by its record id, whoever's it is
                List<JSONObject> device = state.find("device.controller", null, new JSONObject().put("record_id", p.optString("device_id")), "record_id");
                return !authed ? reply(0, "login required", null) : device.isEmpty() ? reply(0, "not found", null) : reply(1, "ok", device.get(0));
            }
            default:
                break;
        }
        String[] tv = tableAndVerb(method);
        if (tv == null) {
            return reply(0, "unknown method " + method, null);
        }
        String table = tv[0].startsWith("device.controller") ? "device.controller" : tv[0];
        if (!"read".equals(tv[1]) && !authed) {
            return reply(0, "login required", null);
        }
        if (table.equals("device.controller") && tv[1].equals("insert")) {
            JSONObject added = addDevice(uid, p);
            if (method.contains("addwire") && added.optInt("code") == 1) {
                // a wired gateway's answer carries the device and its LAN state
                JSONObject device = added.getJSONObject("data");
                JSONObject lan = islan(new JSONObject().put("data", device.getString("device_mac")), uid).getJSONObject("data");
                return reply(1, "ok", new JSONObject().put("device", device).put("networkInfo", lan));
            }
            return added;
        }
        return generic(table, tv[1], authed ? uid : null, p);
    }

    /** {table, verb} of a method name, verb one of insert/delete/update/upsert/read; null without a verb. */
    static String[] tableAndVerb(String method) {
        String[] w = method.split("\\.");
        for (int i = w.length - 1; i >= 1; i--) {
            String t = w[i].replaceAll("_v\\d+(_test)?$", "");
            String verb = verb(t);
            if (verb != null) {
                StringBuilder table = new StringBuilder();
                for (int k = 1; k < i; k++) {
                    if (table.length() > 0) {
                        table.append('.');
                    }
                    table.append(w[k]);
                }
                return new String[]{table.length() == 0 ? t : table.toString(), verb};
            }
        }
        return null;
    }

    private static String verb(String t) {
        if (t.startsWith("add") || t.matches("create|register|upload|clone")) {
            return "insert";
        }
        if (t.equals("delete") || t.equals("cancel") || t.startsWith("clear") || t.equals("remove")) {
            return "delete";
        }
        if (t.matches("bind|setting|set|plan|migration|createOrUpdate")) {
            return "upsert";
        }
        if (t.matches("edit|eidt|update|rename|change|reset|enable|disable|accept|share")) {
            return "update";
        }
        if (t.startsWith("get") || t.startsWith("query") || t.startsWith("find") || t.matches("list|detail|search|check|status|statistics|download|restore|match")) {
            return "read";
        }
        return null;
    }

    private JSONObject generic(String table, String verb, String uid, JSONObject p) throws JSONException {
        String key = CloudState.idKey(p);
        switch (verb) {
            case "insert": // a request naming a stored record by its record_id (an edited rule) updates it, answered with it
                if ("record_id".equals(key) && state.update(table, uid, p, key) > 0) {
                    return reply(1, "ok", state.find(table, uid, p, key).get(0));
                }
                return reply(1, "ok", state.insert(table, uid, p));
            case "delete":
                if (p.optJSONArray("record_ids") != null) {
                    // a batch delete names its records in "record_ids"
                    int n = 0;
                    for (int i = 0; i < p.getJSONArray("record_ids").length(); i++) {
                        n += state.delete(table, uid, new JSONObject().put("record_id", p.getJSONArray("record_ids").get(i)), "record_id");
                    }
                    return n > 0 ? reply(1, "ok", null) : reply(0, "not found", null);
                }
                if (key == null) {
                    return missing("record_id");
                }
                return state.delete(table, uid, p, key) > 0 ? reply(1, "ok", null) : reply(0, "not found", null);
            case "update":
                if (key == null && uid == null) {
                    return missing("record_id");
                }
                // without a record id the user's own record of that table (a setting) is meant; answered with the stored record
                return state.update(table, uid, p, key) > 0 || key == null && state.insert(table, uid, p) != null
                        ? reply(1, "ok", key == null ? null : state.find(table, uid, p, key).get(0)) : reply(0, "not found", null);
            case "upsert": // answered with the stored record, the new one or the updated one
                if ((key != null || uid != null) && state.update(table, uid, p, key) > 0) {
                    return reply(1, "ok", key == null ? null : state.find(table, uid, p, key).get(0));
                }
                return reply(1, "ok", state.insert(table, uid, p));
            default: {
                JSONArray a = new JSONArray();
                for (JSONObject r : state.find(table, uid, p, key)) {
                    a.put(r);
                }
                return reply(1, "ok", a);
            }
        }
    }

    /**
     * The stored remote pictures ("cloudcode.capture", their picture served here at image_url) that look like the
     * request's photo (Base64 image_data): same mean colour within 24 per channel; within image_extra's brand_id when given.
     */
    private JSONArray photoMatches(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        int[] photo = meanColour(Base64.getDecoder().decode(p.optString("image_data").replaceAll("\\s", "")));
        String brandId = new JSONObject(p.optString("image_extra", "{}")).optString("brand_id");
        for (JSONObject r : state.find("cloudcode.capture", null, p, null)) {
            String path = java.net.URI.create(r.optString("image_url", "/")).getPath();
            byte[] picture = files.containsKey(path) ? files.get(path) : files.get(path.replaceFirst("^/files", ""));
            int[] stored = picture == null ? null : meanColour(picture);
            if (photo != null && stored != null && (brandId.isEmpty() || brandId.equals(r.optString("brand_id")))
                    && Math.abs(photo[0] - stored[0]) < 24 && Math.abs(photo[1] - stored[1]) < 24 && Math.abs(photo[2] - stored[2]) < 24) {
                out.put(r);
            }
        }
        return out;
    }

    /** The mean red, green and blue of an encoded picture (PNG, JPEG); null when it is no picture. */
    private static int[] meanColour(byte[] encoded) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(encoded));
            if (image == null) {
                return null;
            }
            long[] sum = new long[3];
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    sum[0] += (rgb >> 16) & 0xff;
                    sum[1] += (rgb >> 8) & 0xff;
                    sum[2] += rgb & 0xff;
                }
            }
            long n = (long) image.getWidth() * image.getHeight();
            return new int[]{(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean need(JSONObject p, String... keys) {
        for (String k : keys) {
            if (p.optString(k, "").isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject missing(String k) {
        return reply(0, k + " required", null);
    }

    private JSONObject sms(JSONObject p) {
        state.newSmsCode(p.optString("mobile"));
        return reply(1, "ok", null);
    }

    private boolean smsOk(JSONObject p) {
        String sent = state.smsCode(p.optString("mobile"));
        return sent != null && sent.equals(p.optString("code"));
    }

    private JSONObject register(JSONObject p) throws JSONException {
        if (!need(p, "mobile", "pwd")) {
            return missing("mobile and pwd");
        }
        if (!smsOk(p)) {
            return reply(0, "wrong verification code", null);
        }
        JSONObject a = state.createAccount(p.optString("mobile"), p.optString("pwd"), p.optInt("type", 0));
        if (a == null) {
            return reply(0, "account exists", null);
        }
        return reply(1, "ok", a);
    }

    private JSONObject login(JSONObject p) throws JSONException {
        if (!need(p, "mobile", "pwd")) {
            return missing("mobile and pwd");
        }
        JSONObject a = state.accountByMobile(p.optString("mobile"));
        String owner = p.optString("owner_uid");
        if (!owner.isEmpty() && state.account(owner) != null) {
            // a family sub-account (a record of its owner's "accountmanage") signs in to its owner's home
            a = null;
            for (JSONObject sub : state.find("accountmanage", owner, new JSONObject().put("sub_mobile", p.optString("mobile")), "sub_mobile")) {
                if (md5(sub.optString("sub_pwd").getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(p.optString("pwd"))) {
                    a = new JSONObject(state.account(owner).toString()).put("mobile", p.optString("mobile"));
                }
            }
            if (a == null) {
                return reply(0, "wrong account or password", null);
            }
        } else if (a == null || !a.optString("pwd").equals(p.optString("pwd"))) {
            return reply(0, "wrong account or password", null);
        }
        String uid = a.optString("uid");
        JSONObject data = new JSONObject();
        data.put("account", a);
        data.put("devices", list("device.controller", uid));
        JSONArray homes = list("home", uid);
        for (JSONObject h : state.find("user.home", uid, new JSONObject(), null)) {
            homes.put(h);
        }
        data.put("homes", homes);
        data.put("rooms", list("room", uid));
        data.put("busCWPs", list("user.buscwp", uid)); // the account's bus rules as app.user.buscwp.edit keeps them
        return reply(1, "ok", data);
    }

    private JSONArray list(String table, String uid) {
        JSONArray a = new JSONArray();
        for (JSONObject r : state.find(table, uid, new JSONObject(), null)) {
            a.put(r);
        }
        return a;
    }

    private JSONObject resetPassword(JSONObject p) throws JSONException {
        if (!need(p, "mobile", "pwd")) {
            return missing("mobile and pwd");
        }
        JSONObject a = state.accountByMobile(p.optString("mobile"));
        if (a == null) {
            return reply(0, "no such account", null);
        }
        if (!smsOk(p)) {
            return reply(0, "wrong verification code", null);
        }
        a.put("pwd", p.optString("pwd"));
        a.put("password", p.optString("pwd"));
        return reply(1, "ok", null);
    }

    private JSONObject renameUser(String uid, JSONObject p) throws JSONException {
        String name = p.optString("name", p.optString("username", ""));
        if (name.isEmpty()) {
            return missing("name");
        }
        state.account(uid).put("name", name);
        return reply(1, "ok", null);
    }

    /** The account's forum login: read (code -1 while it has none), create, change the password. */
    private JSONObject forum(String method, JSONObject account, JSONObject p) throws JSONException {
        if (method.endsWith(".create")) {
            if (account.has("luntan_name")) {
                return reply(0, "forum account exists", null);
            }
            account.put("luntan_name", p.optString("luntan_name")).put("luntan_pwd", p.optString("luntan_pwd"));
            return reply(1, "ok", account);
        }
        if (!account.has("luntan_name")) {
            return reply(-1, "no forum account", null);
        }
        if (method.endsWith(".update")) {
            if (!account.optString("luntan_pwd").equals(p.optString("old_luntan_pwd"))) {
                return reply(0, "wrong forum password", null);
            }
            account.put("luntan_pwd", p.optString("new_luntan_pwd"));
            return reply(1, "ok", null);
        }
        return reply(1, "ok", new JSONObject().put("luntan_name", account.optString("luntan_name"))
                .put("luntan_pwd", account.optString("luntan_pwd")).put("url", baseUrl() + "/forum"));
    }

    private JSONObject addDevice(String uid, JSONObject p) throws JSONException {
        String mac = p.optString("device_mac", "").replaceAll("[-:]", "").toLowerCase();
        if (mac.isEmpty() && p.optString("device_type").isEmpty() && p.optString("iclick_bt_mac").isEmpty()) { // a BLE device comes by its Bluetooth address
            return missing("device_mac");
        }
        JSONObject rec = new JSONObject(p.toString());
        rec.put("device_mac", mac);
        if (p.has("device_setname") && !p.has("device_name")) {
            rec.put("device_name", p.optString("device_setname"));
        }
        JSONObject stored = state.insert("device.controller", uid, rec);
        stored.put("deviceinfo_userinfo_id", stored.getLong("record_id"));
        stored.put("sid", stored.getLong("record_id"));
        return reply(1, "ok", stored);
    }

    /** Moves a device under another gateway: its mac becomes the new gateway's; answers the moved devices and the new gateway's LAN state. */
    private JSONObject changeGateway(String uid, JSONObject p) throws JSONException {
        List<JSONObject> moved = state.find("device.controller", uid, p, "deviceinfo_userinfo_id");
        if (moved.isEmpty()) {
            return reply(0, "not found", null);
        }
        String newMac = p.optString("new_device_mac");
        JSONArray devices = new JSONArray();
        for (JSONObject d : moved) {
            devices.put(d.put("device_mac", newMac));
        }
        JSONObject lan = islan(new JSONObject().put("data", newMac), uid).getJSONObject("data");
        return reply(1, "ok", new JSONObject().put("device", devices).put("lanTcpConfig", lan));
    }

    private JSONObject islan(JSONObject p, String uid) throws JSONException {
        String mac = p.optString("data", p.optString("mac", "")).replaceAll("[-:]", "").toLowerCase();
        if (mac.isEmpty()) {
            return missing("data");
        }
        JSONObject q = new JSONObject().put("device_mac", mac);
        List<JSONObject> devs = state.find("device.controller", uid.isEmpty() ? null : uid, q, "device_mac");
        GatewayServer g = gateways.get(mac);
        JSONObject d = new JSONObject();
        d.put("mac", mac);
        d.put("localip", g != null && g.isOnline() ? "127.0.0.1" : "");
        d.put("isOffline", g == null || !g.isOnline() ? 1 : 0);
        d.put("isSameLan", g != null && g.isOnline() ? 1 : 0);
        d.put("device_scan_code", devs.isEmpty() ? "" : devs.get(0).optString("device_scan_code"));
        return reply(1, "ok", d);
    }

    private JSONObject weather(String para) throws JSONException {
        JSONObject req = decode(para);
        if (req == null) {
            return new JSONObject().put("showapi_res_code", -1).put("showapi_res_error", "bad request");
        }
        String homeId = req.optString("home_id");
        String city = null;
        for (String t : new String[]{"home", "user.home"}) {
            for (JSONObject h : state.table(t)) {
                if (h.optString("home_id", h.optString("id")).equals(homeId) || h.optString("record_id").equals(homeId)) {
                    city = h.optString("city", null);
                }
            }
        }
        JSONObject now = city == null ? null : weather.get(city);
        if (now == null) {
            return new JSONObject().put("showapi_res_code", -1).put("showapi_res_error", "no weather data");
        }
        return new JSONObject().put("showapi_res_code", 0).put("showapi_res_body", new JSONObject().put("now", now));
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
