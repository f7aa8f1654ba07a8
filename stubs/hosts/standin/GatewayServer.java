// Host stand-in (stubs/hosts): the LAN gateway/hub the app reaches over TCP (port 9999 on a real hub;
// here any port on 127.0.0.1, given to the app by develop_config lan_host or static_ip_port_list).
// It answers each frame from the frame and from what earlier frames stored:
//  - 55 FF op payload sum8: the set/action ops CommandFactory builds (01 02 07 09 61 70 73 74 78 79 84)
//    and any other frame with 2+ payload bytes store the payload (under op and op+first byte) and are
//    acked done, 55 FF op 00 01 sum8 (07 without payload clears the scenes); the read ops answer what their
//    set stored (60 <- 61 by mode, 75 <- 74, 76 <- 79) as 55 FF op payload sum8; other frames of 0-1
//    payload bytes read their own op; nothing stored -> 55 FF op 00 06 sum8 (not supported). Preferences: a 78 set
//    (len16 id value) keeps the item; the query 55 FF 77 sum8 answers 55 FF 77 len16 count (id len value)... sum8.
//    File transfer: 55 FF 0C mode [name6] size16 sum8 (ack status 1), data packets 55 FF 0D seq len16 data sum8 (ack 1 each), then 55 FF 0D 00 0A sum8 once size bytes came (on the connection that sent them).
//    Study: 55 FF 06 mode sum8 is acked 55 FF 06 00 00 sum8 and waits; pressRemoteKey(code) then sends
//    the learned code 55 FF 06 len16 code sum8 to the connected app.
//  - Modbus RTU (CRC16 A001/FFFF, low byte first): fn 01/02 read coils, 03/04 read registers,
//    05/06 write one (echo), 0F/10 write many; registers/coils kept per slave; other fn -> exception 01.
//  - DL/T 645 meters (FE FE FE FE 68 addr6 68 C L data+33 CS 16; protocol 62): read (C 11) answers
//    C 91 with the value stored for address+DI (write C 14 or setMeterValue), else C D1 error 02.
//  - Wi-Fi AC controller frames (ProtocolCommandBuilder, protocol 1): hdr FF type seq 00 91 01 01 10 fn len16
//    items CRC16 (poly 1021, init 0, high byte first); hdr is 55 or the modbus address the app puts in byte 0.
//    fn A1 (set, items addr16+value) stores the values per device code and is acked 55 FF 11 seq ... A1 00 00;
//    fn A0 (query, FFFF = all, else the addresses asked) answers 55 FF 11 seq ... A0 len16 items crc with
//    what the sets stored, len counting itself (items + 2) as the app's parser reads it.
//  - CC (HDMI-CEC) devices: a GB18030 JSON request {"cmd","req"} is answered {"cmd","req","code","reply"} (code 1 ok):
//    get_address -> the 2.4G address (00000000 until set_address stored its req), set_address -> ok,
//    get_node_data -> the CEC node list (setCcNodes, a JSON array text), scan_node_data -> ok, set_hdmi_source_list -> ok
//    (kept: ccSources), active_hdmi -> ok, get_device_info -> its firmware string (req version) or the node list; other JSON is echoed.
//  - AA..66 frames of the heat pump (protocol 14): AA addr len fn reg v sum8(addr..v) 66; fn 02 reads the unit's
//    byte registers reg..v (v the last one) as AA addr len 02 reg values sum8 66, fn 01 writes v to reg (echoed).
//  - protocol-37 frames 02 06 addr cmd v1 v0 00 crc8: cmd 00 asks the status, cmd 06 sets the status' high nibble
//    (swing state, off bit) from v1's, the power mode code in v1's low nibble (1/2 -> mode 0/1 in the status' low
//    nibble, 0 keeps it) and the set temperature v0; both answer the status
//    02 06 addr 00 status setTemp roomTemp+9 00 crc8 from registers 0-2 of that address.
//  - Any other frame: stored under its first 3 bytes and echoed (the devices behind the hub echo sets).
// A frame with a wrong sum8/CRC is dropped without answer, as a device does.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GatewayServer implements AutoCloseable {
    /** A file the app sent with the 0C/0D transfer. */
    public static class ReceivedFile {
        public final int mode;
        public final String name;
        public final byte[] data;

        ReceivedFile(int mode, String name, byte[] data) {
            this.mode = mode;
            this.name = name;
            this.data = data;
        }
    }

    /** 55FF ops CommandFactory builds as sets/actions, whatever their payload length. */
    private static final java.util.Set<Integer> SET_OPS = new java.util.HashSet<>(java.util.Arrays.asList(
            0x01, 0x02, 0x07, 0x09, 0x61, 0x70, 0x73, 0x74, 0x78, 0x79, 0x84));
    /** 55FF read ops of CommandFactory -> the set op whose payload they report. */
    private static final Map<Integer, Integer> READ_OF = new HashMap<>();

    static {
        READ_OF.put(0x60, 0x61);
        READ_OF.put(0x75, 0x74);
        READ_OF.put(0x76, 0x79);
    }

    private final String mac;
    private final int requestedPort;
    private ServerSocket server;
    private volatile boolean online = true;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> ffStore = new HashMap<>();
    private final Map<String, byte[]> rawStore = new HashMap<>();
    private final Map<Integer, Map<Integer, Integer>> registers = new HashMap<>();
    private final Map<Integer, Map<Integer, Boolean>> coils = new HashMap<>();
    /** Input registers (function 04) set apart from the holding registers; 04 reads the holding register where none is set. */
    private final Map<Integer, Map<Integer, Integer>> inputs = new HashMap<>();
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    private final List<ReceivedFile> files = Collections.synchronizedList(new ArrayList<>());
    private final Timer timer = new Timer("gateway-standin", true);
    private int studyMode = -1;
    private byte[] version = {9, 1, 0};
    private String bleSubSystem = ";;;";
    /** The hub's preference items (id -> value), as 55 FF 78 sets store them. */
    private final Map<Integer, byte[]> preferences = new java.util.TreeMap<>();
    private String ccAddress = "00000000";
    private String ccNodes = "[]";
    private String ccSources = "";
    private String ccActive = "";
    private String ccFirmware = "CC-4013-1.0-1";
    // file transfer in progress
    private int fileMode = -1;
    private String fileName;
    private int fileSize;
    private ByteArrayOutputStream fileData;

    /** @param mac the hub's MAC (lower-case hex, no separators) @param port 0 for an ephemeral port */
    public GatewayServer(String mac, int port) {
        this.mac = mac.replaceAll("[-:]", "").toLowerCase();
        this.requestedPort = port;
    }

    public GatewayServer(int port) {
        this("accf23000001", port);
    }

    public String mac() {
        return mac;
    }

    public synchronized GatewayServer start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true); // before bind: the fixed port 9999 again right after the previous test's hub
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 16);
        Thread t = new Thread(this::acceptLoop, "gateway-standin-accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
        timer.cancel();
    }

    @Override
    public void close() {
        stop();
    }

    /** Offline hubs get no LAN connection and the relay answers -2 for them. */
    public void setOnline(boolean on) {
        online = on;
    }

    public boolean isOnline() {
        return online;
    }

    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public List<ReceivedFile> receivedFiles() {
        synchronized (files) {
            return new ArrayList<>(files);
        }
    }

    /** Holding registers of one Modbus slave as the writes left them. */
    public synchronized Map<Integer, Integer> registers(int slave) {
        return new HashMap<>(registers.getOrDefault(slave, Collections.emptyMap()));
    }

    /** Sets a holding register of one Modbus slave, as the unit behind the gateway holds it. */
    public synchronized void setRegister(int slave, int address, int value) {
        registers.computeIfAbsent(slave, k -> new HashMap<>()).put(address, value);
    }

    /** Sets an input register of one Modbus slave (a reading of the unit, which function 04 reads). */
    public synchronized void setInputRegister(int slave, int address, int value) {
        inputs.computeIfAbsent(slave, k -> new HashMap<>()).put(address, value);
    }

    /** The hub's three version bytes, which the 0B device-info query reports (the first is its protocol index). */
    public synchronized void setVersion(int a, int b, int c) {
        version = new byte[]{(byte) a, (byte) b, (byte) c};
    }

    /** The text the BLE sub-system answers a 84 query with ("head;device info;params;inner remotes"). */
    public synchronized void setBleSubSystem(String text) {
        bleSubSystem = text;
    }

    /** A preference item of the hub, as a 55 FF 78 set of it stores it. */
    public synchronized void setPreference(int id, byte[] value) {
        preferences.put(id, value.clone());
    }

    /** The payload last set with a 55FF frame of this op, or null. */
    public synchronized byte[] stored55ff(int op) {
        return ffStore.get(Integer.toString(op));
    }

    /** A key of a remote pressed at the hub while it learns: the learned code goes to the app. */
    public boolean pressRemoteKey(byte[] code) {
        synchronized (this) {
            if (studyMode < 0) {
                return false;
            }
            studyMode = -1;
        }
        byte[] body = new byte[code.length + 2];
        body[0] = (byte) (code.length >> 8);
        body[1] = (byte) code.length;
        System.arraycopy(code, 0, body, 2, code.length);
        return notifyClients(Frames.ff(0x06, body)) > 0;
    }

    /** Sends a frame the hub reports by itself (state change, learned code) to every connected app. */
    public int notifyClients(byte[] frame) {
        int n = 0;
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    write(s.getOutputStream(), frame);
                    n++;
                } catch (IOException ignored) {
                }
            }
        }
        return n;
    }

    /**
     * The hub connects out to a TCP server the app runs (SocketConfig server mode) and then answers
     * frames on that connection as on an accepted one.
     */
    public void dialOut(String host, int port) throws IOException {
        Socket s = new Socket(host, port);
        clients.add(s);
        Thread t = new Thread(() -> serve(s), "gateway-standin-out");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                if (!online) {
                    s.close();
                    continue;
                }
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "gateway-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(250);
            InputStream in = sock.getInputStream();
            OutputStream out = sock.getOutputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!sock.isClosed()) {
                int n;
                try {
                    n = in.read(buf);
                } catch (SocketTimeoutException e) {
                    if (pending.size() > 0) {
                        // nothing more came: what is left is one frame of another format
                        byte[] raw = pending.toByteArray();
                        pending.reset();
                        write(out, handle(raw));
                    }
                    continue;
                }
                if (n < 0) {
                    return;
                }
                pending.write(buf, 0, n);
                byte[] data = pending.toByteArray();
                int used = 0;
                while (used < data.length) {
                    int len = frameLength(data, used, data.length - used);
                    if (len <= 0) {
                        break;
                    }
                    byte[] frame = Arrays.copyOfRange(data, used, used + len);
                    used += len;
                    byte[] reply = handle(frame);
                    write(out, reply);
                    // the transfer's end goes back on the connection that sent its data, where the app waits for it
                    if (frame.length > 2 && frame[2] == 0x0d && fileMode != -1 && fileData != null && fileData.size() >= fileSize) {
                        finishFile(out);
                    }
                }
                pending.reset();
                pending.write(data, used, data.length - used);
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(s);
        }
    }

    private static void write(OutputStream out, byte[] b) throws IOException {
        if (b != null && b.length > 0) {
            synchronized (out) {
                out.write(b);
                out.flush();
            }
        }
    }

    /** Length of the frame at off, 0 when more bytes are needed or the format is not recognised yet. */
    static int frameLength(byte[] b, int off, int avail) {
        int m = meterFrameLength(b, off, avail);
        if (m != 0) {
            return m > 0 ? m : 0;
        }
        if (avail >= 2 && (b[off] & 0xff) == 0x55 && (b[off + 1] & 0xff) == 0xff) {
            if (avail < 4) {
                return 0;
            }
            int op = b[off + 2] & 0xff;
            if (op == 0x0d) {
                if (avail < 6) {
                    return 0;
                }
                int need = 7 + (((b[off + 4] & 0xff) << 8) | (b[off + 5] & 0xff));
                return avail >= need ? need : 0;
            }
            if (Frames.sum8(b, off, avail - 1) == (b[off + avail - 1] & 0xff)) {
                return avail;
            }
            for (int n = 4; n < avail; n++) {
                if (Frames.sum8(b, off, n - 1) == (b[off + n - 1] & 0xff)) {
                    return n;
                }
            }
            return 0;
        }
        if (avail >= 3 && (b[off] & 0xff) == 0xaa) {
            int need = (b[off + 2] & 0xff) + 3;
            return avail >= need ? need : 0;
        }
        if (Frames.crcOk(b, off, avail)) {
            return avail;
        }
        if (avail >= 8 && b[off] == 2 && b[off + 1] == 6 && Frames.crc8(b, off, 7) == (b[off + 7] & 0xff)) {
            return 8;
        }
        for (int n = 4; n < avail; n++) {
            if (Frames.crcOk(b, off, n)) {
                return n;
            }
        }
        return 0;
    }

    /** The CEC nodes a CC device reports (get_node_data), a JSON array text. */
    public synchronized void setCcNodes(String json) {
        ccNodes = json;
    }

    public synchronized String ccAddress() {
        return ccAddress;
    }

    /** The HDMI source list a CC device was last given (set_hdmi_source_list), a JSON array text. */
    public synchronized String ccSources() {
        return ccSources;
    }

    private byte[] handleCc(byte[] frame) {
        java.nio.charset.Charset gb = java.nio.charset.Charset.forName("GB18030");
        try {
            org.json.JSONObject q = new org.json.JSONObject(new String(frame, gb));
            String cmd = q.getString("cmd");
            org.json.JSONObject a = new org.json.JSONObject().put("cmd", cmd).put("req", q.optString("req")).put("code", 1);
            if (cmd.equals("get_address")) {
                a.put("reply", ccAddress);
            } else if (cmd.equals("set_address")) {
                ccAddress = q.optString("req");
            } else if (cmd.equals("get_node_data")) {
                a.put("reply", ccNodes);
            } else if (cmd.equals("set_hdmi_source_list")) {
                ccSources = q.optString("req");
            } else if (cmd.equals("active_hdmi")) {
                ccActive = q.optString("req");
            } else if (cmd.equals("get_device_info")) {
                a.put("reply", "version".equals(q.optString("req")) ? ccFirmware : ccNodes);
            } else if (!cmd.equals("scan_node_data")) {
                return null;
            }
            return a.toString().getBytes(gb);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** Answers one frame (also used by the cloud relay); null when a device would not answer. */
    public synchronized byte[] handle(byte[] frame) {
        received.add(frame);
        if (isAcControllerFrame(frame)) {
            return handleAcController(frame);
        }
        if (frame.length >= 4 && (frame[0] & 0xff) == 0x55 && (frame[1] & 0xff) == 0xff) {
            if (Frames.sum8(frame, 0, frame.length - 1) != (frame[frame.length - 1] & 0xff)) {
                return null;
            }
            return handle55ff(frame[2] & 0xff, Arrays.copyOfRange(frame, 3, frame.length - 1));
        }
        if (meterFrameLength(frame, 0, frame.length) == frame.length) {
            return handleMeter(frame);
        }
        if (frame.length >= 4 && Frames.crcOk(frame, 0, frame.length)) {
            return handleModbus(frame);
        }
        if (frame.length >= 8 && (frame[0] & 0xff) == 0xaa && (frame[frame.length - 1] & 0xff) == 0x66
                && Frames.sum8(frame, 1, frame.length - 3) == (frame[frame.length - 2] & 0xff)) {
            return handleHeatPump(frame);
        }
        if (frame.length == 8 && frame[0] == 2 && frame[1] == 6 && Frames.crc8(frame, 0, 7) == (frame[7] & 0xff)) {
            return handle37(frame);
        }
        byte[] cc = frame.length > 1 && frame[0] == '{' ? handleCc(frame) : null;
        return cc != null ? cc : handleRaw(frame);
    }

    private byte[] handle55ff(int op, byte[] payload) {
        if (op == 0x0c) {
            return startFile(payload);
        }
        if (op == 0x0d) {
            if (fileMode == -1 || payload.length < 3) {
                return Frames.ff(0x0d, new byte[]{0, 0});
            }
            fileData.write(payload, 3, payload.length - 3);
            return Frames.ff(0x0d, new byte[]{0, 1});
        }
        if (op == 0x06) {
            studyMode = payload.length > 0 ? payload[0] & 0xff : 0;
            return Frames.ff(0x06, new byte[]{0, 0});
        }
        if (op == 0x0b && payload.length == 0) {
            return Frames.ff(op, version);
        }
        if (op == 0x84 && payload.length == 2 && payload[0] == 0 && payload[1] == 0) {
            // the sub-system's query: its answer text, length first
            byte[] text = bleSubSystem.getBytes(java.nio.charset.Charset.forName("GB18030"));
            byte[] body = new byte[text.length + 2];
            body[0] = (byte) (text.length >> 8);
            body[1] = (byte) text.length;
            System.arraycopy(text, 0, body, 2, text.length);
            return Frames.ff(op, body);
        }
        if (op == 0x78 && payload.length >= 3) {
            preferences.put(payload[2] & 0xff, Arrays.copyOfRange(payload, 3, payload.length));
        }
        if (op == 0x77 && payload.length == 0) {
            // the preference list: length16, then the count and each item's id, length and value
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            list.write(preferences.size());
            for (Map.Entry<Integer, byte[]> item : preferences.entrySet()) {
                list.write(item.getKey());
                list.write(item.getValue().length);
                list.write(item.getValue(), 0, item.getValue().length);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(list.size() >> 8);
            body.write(list.size());
            body.write(list.toByteArray(), 0, list.size());
            return Frames.ff(op, body.toByteArray());
        }
        String opKey = Integer.toString(op);
        Integer setOp = READ_OF.get(op);
        if (setOp != null) {
            // reads of CommandFactory: 60 <- 61 (by mode byte), 75 <- 74, 76 <- 79
            byte[] stored = op == 0x60 && payload.length > 0
                    ? ffStore.get(setOp + "/" + (payload[0] & 0xff)) : ffStore.get(Integer.toString(setOp));
            return stored == null ? Frames.ff(op, new byte[]{0, 6}) : Frames.ff(op, stored);
        }
        if (op == 0x07 && payload.length == 0) {
            ffStore.keySet().removeIf(k -> k.equals("7") || k.startsWith("7/"));
            return Frames.ff(op, new byte[]{0, 1});
        }
        if (SET_OPS.contains(op) || payload.length >= 2) {
            ffStore.put(opKey, payload);
            if (payload.length > 0) {
                ffStore.put(opKey + "/" + (payload[0] & 0xff), payload);
            }
            return Frames.ff(op, new byte[]{0, 1});
        }
        byte[] stored = payload.length == 0 ? ffStore.get(opKey) : ffStore.get(opKey + "/" + (payload[0] & 0xff));
        if (stored == null) {
            return Frames.ff(op, new byte[]{0, 6});
        }
        return Frames.ff(op, stored);
    }

    private byte[] startFile(byte[] p) {
        if (p.length < 1) {
            return Frames.ff(0x0c, new byte[]{0, 0});
        }
        int mode = p[0] & 0xff;
        int size;
        String name;
        if (mode == 3 && p.length >= 3) {
            name = "";
            size = ((p[1] & 0xff) << 8) | (p[2] & 0xff);
        } else if (p.length >= 9) {
            long id = 0;
            for (int i = 1; i <= 6; i++) {
                id = (id << 8) | (p[i] & 0xff);
            }
            name = Long.toString(id);
            size = ((p[7] & 0xff) << 8) | (p[8] & 0xff);
        } else {
            return Frames.ff(0x0c, new byte[]{0, 0});
        }
        fileMode = mode;
        fileName = name;
        fileSize = size;
        fileData = new ByteArrayOutputStream(size);
        return Frames.ff(0x0c, new byte[]{0, 1});
    }

    private synchronized void finishFile(OutputStream out) {
        int mode = fileMode;
        byte[] data = fileData.toByteArray();
        files.add(new ReceivedFile(mode, fileName, Arrays.copyOf(data, fileSize)));
        fileMode = -1;
        fileData = null;
        if (mode != 3) {
            // sent apart from the last data ack, so the app reads it on its own
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        write(out, Frames.ff(0x0d, new byte[]{0, 0x0a}));
                    } catch (IOException ignored) {
                    }
                }
            }, 300);
        }
    }

    private byte[] handleModbus(byte[] f) {
        int slave = f[0] & 0xff;
        int fn = f[1] & 0xff;
        Map<Integer, Integer> regs = registers.computeIfAbsent(slave, k -> new HashMap<>());
        Map<Integer, Boolean> bits = coils.computeIfAbsent(slave, k -> new HashMap<>());
        if (f.length < 8 && fn != 0x07) {
            return exception(slave, fn, 3);
        }
        int a = ((f[2] & 0xff) << 8) | (f[3] & 0xff);
        int v = f.length >= 6 ? ((f[4] & 0xff) << 8) | (f[5] & 0xff) : 0;
        switch (fn) {
            case 0x03:
            case 0x04: {
                if (v < 1 || v > 125) {
                    return exception(slave, fn, 3);
                }
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                o.write(slave);
                o.write(fn);
                o.write(v * 2);
                for (int i = 0; i < v; i++) {
                    Map<Integer, Integer> in = fn == 0x04 ? inputs.getOrDefault(slave, Collections.emptyMap()) : Collections.emptyMap();
                    int r = in.getOrDefault(a + i, regs.getOrDefault(a + i, 0));
                    o.write(r >> 8);
                    o.write(r);
                }
                return Frames.withCrc(o.toByteArray());
            }
            case 0x01:
            case 0x02: {
                if (v < 1 || v > 2000) {
                    return exception(slave, fn, 3);
                }
                byte[] packed = new byte[(v + 7) / 8];
                for (int i = 0; i < v; i++) {
                    if (bits.getOrDefault(a + i, false)) {
                        packed[i / 8] |= 1 << (i % 8);
                    }
                }
                byte[] head = {(byte) slave, (byte) fn, (byte) packed.length};
                byte[] body = new byte[head.length + packed.length];
                System.arraycopy(head, 0, body, 0, 3);
                System.arraycopy(packed, 0, body, 3, packed.length);
                return Frames.withCrc(body);
            }
            case 0x06:
                regs.put(a, v);
                return f.clone();
            case 0x05:
                if (v != 0xff00 && v != 0) {
                    return exception(slave, fn, 3);
                }
                bits.put(a, v == 0xff00);
                return f.clone();
            case 0x10: {
                int count = f.length > 6 ? f[6] & 0xff : -1;
                if (count != v * 2 || f.length != 9 + count) {
                    return exception(slave, fn, 3);
                }
                for (int i = 0; i < v; i++) {
                    regs.put(a + i, ((f[7 + 2 * i] & 0xff) << 8) | (f[8 + 2 * i] & 0xff));
                }
                return Frames.withCrc(Arrays.copyOf(f, 6));
            }
            case 0x0f: {
                int count = f.length > 6 ? f[6] & 0xff : -1;
                if (count != (v + 7) / 8 || f.length != 9 + count) {
                    return exception(slave, fn, 3);
                }
                for (int i = 0; i < v; i++) {
                    bits.put(a + i, (f[7 + i / 8] & (1 << (i % 8))) != 0);
                }
                return Frames.withCrc(Arrays.copyOf(f, 6));
            }
            default:
                return exception(slave, fn, 1);
        }
    }

    /** Length of a DL/T 645 frame at off; -1 when one has begun but is incomplete; 0 when it is none. */
    static int meterFrameLength(byte[] b, int off, int avail) {
        int i = off;
        while (i < off + avail && (b[i] & 0xff) == 0xfe) {
            i++;
        }
        if (i == off + avail || (b[i] & 0xff) != 0x68 || (i == off && avail < 12)) {
            return i > off && i == off + avail ? -1 : 0;
        }
        if (off + avail < i + 10) {
            return -1;
        }
        if ((b[i + 7] & 0xff) != 0x68) {
            return 0;
        }
        int end = i + 10 + (b[i + 9] & 0xff) + 2;
        if (off + avail < end) {
            return -1;
        }
        if ((b[end - 1] & 0xff) != 0x16 || Frames.sum8(b, i, end - 2 - i) != (b[end - 2] & 0xff)) {
            return 0;
        }
        return end - off;
    }

    private final Map<String, byte[]> meterValues = new HashMap<>();

    /** A meter's reading for a data identifier (value bytes low first, without the +33). */
    public synchronized void setMeterValue(String addressHex, int di, byte[] value) {
        meterValues.put(addressHex.toUpperCase() + "/" + Integer.toHexString(di), value.clone());
    }

    private byte[] handleMeter(byte[] f) {
        int i = 0;
        while ((f[i] & 0xff) == 0xfe) {
            i++;
        }
        byte[] addr = Arrays.copyOfRange(f, i + 1, i + 7);
        int c = f[i + 8] & 0xff;
        int len = f[i + 9] & 0xff;
        byte[] data = new byte[len];
        for (int k = 0; k < len; k++) {
            data[k] = (byte) ((f[i + 10 + k] & 0xff) - 0x33);
        }
        String a = Frames.hex(addr);
        if ((c == 0x11 || c == 0x14) && len >= 4) {
            int di = (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24;
            String key = a + "/" + Integer.toHexString(di);
            if (c == 0x14) {
                if (len < 12) {
                    return meterReply(addr, 0xd4, new byte[]{1});
                }
                meterValues.put(key, Arrays.copyOfRange(data, 12, len));
                return meterReply(addr, 0x94, new byte[0]);
            }
            byte[] v = meterValues.get(key);
            if (v == null) {
                return meterReply(addr, 0xd1, new byte[]{2});
            }
            byte[] out = new byte[4 + v.length];
            System.arraycopy(data, 0, out, 0, 4);
            System.arraycopy(v, 0, out, 4, v.length);
            return meterReply(addr, 0x91, out);
        }
        return meterReply(addr, c | 0xc0, new byte[]{1});
    }

    private static byte[] meterReply(byte[] addr, int c, byte[] data) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x68);
        o.write(addr, 0, 6);
        o.write(0x68);
        o.write(c);
        o.write(data.length);
        for (byte d : data) {
            o.write((d & 0xff) + 0x33);
        }
        byte[] body = o.toByteArray();
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.write(new byte[]{(byte) 0xfe, (byte) 0xfe, (byte) 0xfe, (byte) 0xfe}, 0, 4);
        r.write(body, 0, body.length);
        r.write(Frames.sum8(body, 0, body.length));
        r.write(0x16);
        return r.toByteArray();
    }

    private static byte[] exception(int slave, int fn, int code) {
        return Frames.withCrc(new byte[]{(byte) slave, (byte) (fn | 0x80), (byte) code});
    }

    /** AC controller values (address -> value bytes) per device: hdr byte + command code bytes 4-8. */
    private final Map<String, Map<Integer, byte[]>> acValues = new HashMap<>();

    static int crc1021(byte[] d, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            for (int bit = 7; bit >= 0; bit--) {
                boolean in = ((d[i] >> bit) & 1) == 1;
                boolean top = ((crc >> 15) & 1) == 1;
                crc = (crc << 1) & 0xffff;
                if (top ^ in) {
                    crc ^= 0x1021;
                }
            }
        }
        return crc;
    }

    private static boolean isAcControllerFrame(byte[] f) {
        if (f.length < 14 || (f[1] & 0xff) != 0xff || (f[5] & 0xff) != 0x91
                || ((f[10] & 0xff) << 8 | (f[11] & 0xff)) != f.length - 14) {
            return false;
        }
        int crc = crc1021(f, f.length - 2);
        return (crc >> 8) == (f[f.length - 2] & 0xff) && (crc & 0xff) == (f[f.length - 1] & 0xff);
    }

    /** Value width of an item address, as the app's AC controller parser steps over it. */
    private static int acValueWidth(int address) {
        switch (address) {
            case 0x5005: case 0x5006: case 0xE1: case 0xF1:
                return 2;
            case 0x5011:
                return 3;
            case 0x71:
                return 4;
            case 0x79:
                return 6;
            case 0x1000: case 0x1001: case 0x1013: case 0x100C: case 0x1005: case 0x1006: case 0x100A:
            case 0x5001: case 0x5002: case 0x5003: case 0x5004: case 0x5007: case 0x5008: case 0x5009:
            case 0x5010: case 0x5012: case 0x5013: case 0x0370: case 0x1030: case 0x0360:
                return 1;
            default:
                return 2;
        }
    }

    private byte[] handleAcController(byte[] f) {
        int fn = f[9] & 0xff;
        Map<Integer, byte[]> values = acValues.computeIfAbsent(Frames.hex(new byte[]{f[0], f[4], f[5], f[6], f[7], f[8]}),
                k -> new java.util.TreeMap<>());
        int end = f.length - 2;
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        if (fn == 0xa1) {
            for (int i = 12; i + 2 <= end; ) {
                int address = (f[i] & 0xff) << 8 | (f[i + 1] & 0xff);
                int w = Math.min(acValueWidth(address), end - i - 2);
                values.put(address, Arrays.copyOfRange(f, i + 2, i + 2 + w));
                i += 2 + w;
            }
        } else if (fn == 0xa0) {
            boolean all = end - 12 == 2 && (f[12] & 0xff) == 0xff && (f[13] & 0xff) == 0xff;
            List<Integer> asked = new ArrayList<>(values.keySet());
            if (!all) {
                asked.clear();
                for (int i = 12; i + 2 <= end; i += 2) {
                    asked.add((f[i] & 0xff) << 8 | (f[i + 1] & 0xff));
                }
            }
            for (int address : asked) {
                byte[] v = values.get(address);
                if (v != null) {
                    items.write(address >> 8);
                    items.write(address);
                    items.write(v, 0, v.length);
                }
            }
        } else {
            return null;
        }
        byte[] body = items.toByteArray();
        int len = fn == 0xa0 ? body.length + 2 : 0;
        byte[] r = new byte[14 + body.length];
        r[0] = 0x55;
        r[1] = (byte) 0xff;
        r[2] = 0x11;
        System.arraycopy(f, 3, r, 3, 6);
        r[9] = (byte) fn;
        r[10] = (byte) (len >> 8);
        r[11] = (byte) len;
        System.arraycopy(body, 0, r, 12, body.length);
        int crc = crc1021(r, r.length - 2);
        r[r.length - 2] = (byte) (crc >> 8);
        r[r.length - 1] = (byte) crc;
        return r;
    }

    /** Heat pump (AA..66): 02 reads byte registers reg..last, 01 writes one and is echoed. */
    private byte[] handleHeatPump(byte[] f) {
        int slave = f[1] & 0xff;
        int fn = f[3] & 0xff;
        int reg = f[4] & 0xff;
        int v = f[5] & 0xff;
        Map<Integer, Integer> regs = registers.computeIfAbsent(slave, k -> new HashMap<>());
        if (fn == 0x01) {
            regs.put(reg, v);
            return f.clone();
        }
        if (fn != 0x02 || v < reg) {
            return null;
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(slave);
        o.write(v - reg + 5);
        o.write(fn);
        o.write(reg);
        for (int r = reg; r <= v; r++) {
            o.write(regs.getOrDefault(r, 0));
        }
        byte[] body = o.toByteArray();
        byte[] r = new byte[body.length + 3];
        r[0] = (byte) 0xaa;
        System.arraycopy(body, 0, r, 1, body.length);
        r[r.length - 2] = (byte) Frames.sum8(body, 0, body.length);
        r[r.length - 1] = 0x66;
        return r;
    }

    /** Protocol 37: 06 sets the status, mode code and set temperature; 00 and 06 answer the status from registers 0-2. */
    private byte[] handle37(byte[] f) {
        int address = f[2] & 0xff;
        Map<Integer, Integer> regs = registers.computeIfAbsent(address, k -> new HashMap<>());
        if (f[3] == 6) {
            int code = f[4] & 0x0f;
            int mode = code == 1 || code == 2 ? code - 1 : regs.getOrDefault(0, 0) & 0x0f;
            regs.put(0, (f[4] & 0xf0) | mode);
            regs.put(1, f[5] & 0xff);
        } else if (f[3] != 0) {
            return null;
        }
        byte[] r = {2, 6, (byte) address, 0, (byte) (int) regs.getOrDefault(0, 0), (byte) (int) regs.getOrDefault(1, 0),
                (byte) (regs.getOrDefault(2, 0) + 9), 0};
        r[7] = (byte) Frames.crc8(r, 0, 7);
        return r;
    }

    private byte[] handleRaw(byte[] f) {
        String key = Frames.hex(Arrays.copyOf(f, Math.min(3, f.length)));
        rawStore.put(key, f);
        return f.clone();
    }
}
