// Host stand-in (stubs/hosts): the factory label printer the production screen prints to over TCP
// (prefs production_env printer_host = "127.0.0.1:<port>"). The app keeps one connection open and
// writes one JSON object per label job ({title,qrcode,mac,count}); each complete object is kept in
// jobs() in arrival order, and the labels it asks for are counted (count, default 1).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelPrinterServer implements AutoCloseable {
    private final int requestedPort;
    private final List<JSONObject> jobs = Collections.synchronizedList(new ArrayList<>());
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket server;
    private int labels;

    public LabelPrinterServer(int port) {
        this.requestedPort = port;
    }

    public LabelPrinterServer start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 4);
        Thread t = new Thread(this::loop, "printer-standin");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public List<JSONObject> jobs() {
        synchronized (jobs) {
            return new ArrayList<>(jobs);
        }
    }

    public synchronized int labelsPrinted() {
        return labels;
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
        }
    }

    @Override
    public void close() {
        stop();
    }

    private void loop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> take(s), "printer-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void take(Socket s) {
        StringBuilder text = new StringBuilder();
        try (Socket sock = s; InputStream in = sock.getInputStream()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                text.append(new String(b, 0, n, StandardCharsets.UTF_8));
                cut(text);
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(s);
        }
    }

    /** Takes every complete top-level JSON object off the front of text. */
    private void cut(StringBuilder text) {
        int depth = 0;
        boolean inString = false;
        int start = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                if (depth++ == 0) {
                    start = i;
                }
            } else if (c == '}' && depth > 0 && --depth == 0) {
                try {
                    JSONObject job = new JSONObject(text.substring(start, i + 1));
                    // Each readable job is only recorded and its labels are counted; nothing is
                    // printed.
                    jobs.add(job);
                    synchronized (this) {
                        labels += Math.max(1, job.optInt("count", 1));
                    }
                } catch (JSONException ignored) {
                    // not a job: dropped, as the printer ignores what it cannot read
                }
                text.delete(0, i + 1);
                i = -1;
            }
        }
    }
}
