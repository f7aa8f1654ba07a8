// Stand-in for the HiFlying SmartLink SDK's phone-side linker (served by no registry).
// The real SDK encodes SSID and password into UDP broadcast packet lengths and waits for the module's
// answer. This stand-in sends "smartlink\n<ssid>\n<password>\n<variant>" as one UDP datagram every interval to the
// module address (127.0.0.1:48899, or the system property standin.smartlink.target "host:port"), and
// reports each "<ip>,<mac>,<module>" answer through onLinked, then onCompleted; with no answer before
// the timeout it calls onTimeOut.
package smartlink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * A worker thread started by start() sends the payload at most once every max(intervalMs, 100) ms
 * and listens for replies in between, stopping at the first reply with at least two
 * comma-separated parts; only ssids[0] is sent. Callbacks run on the main looper and use whichever
 * callback is set when they are delivered; after stop(), neither onCompleted nor onTimeOut is
 * posted, but an onLinked already posted still arrives.
 */
public abstract class SmartLinker {
    protected SmartLinkCallback callback;
    protected int timeoutMs = 60 * 1000;
    protected int intervalMs = 10 * 1000;
    private volatile Thread worker;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void setCallback(SmartLinkCallback c) {
        callback = c;
    }

    public void setTimeout(int ms) {
        timeoutMs = ms;
    }

    public void setInterval(int ms) {
        intervalMs = ms;
    }

    public boolean isSmartLinking() {
        return worker != null;
    }

    public synchronized void start(Context context, String password, String... ssids) throws Exception {
        if (ssids == null || ssids.length == 0 || ssids[0] == null) {
            throw new IllegalArgumentException("ssid required");
        }
        if (worker != null) {
            throw new IllegalStateException("already linking");
        }
        String target = System.getProperty("standin.smartlink.target", "127.0.0.1:48899");
        int colon = target.lastIndexOf(':');
        InetSocketAddress to = new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
        byte[] payload = encode(ssids[0], password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
        Thread t = new Thread(() -> run(to, payload), "SmartLinker");
        worker = t;
        t.start();
    }

    protected String encode(String ssid, String password) {
        return "smartlink\n" + ssid + "\n" + password + "\n" + variant();
    }

    /** The encoding variant named in the datagram's last line. */
    protected String variant() {
        return "v1";
    }

    public synchronized void stop() {
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void run(InetSocketAddress to, byte[] payload) {
        boolean linked = false;
        long end = System.currentTimeMillis() + timeoutMs;
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] buf = new byte[256];
            long nextSend = 0;
            while (worker == Thread.currentThread() && System.currentTimeMillis() < end) {
                long now = System.currentTimeMillis();
                if (now >= nextSend) {
                    socket.send(new DatagramPacket(payload, payload.length, to));
                    nextSend = now + Math.max(intervalMs, 100);
                }
                socket.setSoTimeout((int) Math.max(1, Math.min(nextSend, end) - now));
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String[] parts = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim().split(",");
                if (parts.length >= 2) {
                    final DeviceSelection module = new DeviceSelection(parts[1], parts[0], parts.length > 2 ? parts[2] : "");
                    linked = true;
                    post(c -> c.onLinked(module));
                    break;
                }
            }
        } catch (Exception e) {
            // socket failure: reported as a time-out below
        }
        boolean stopped = worker != Thread.currentThread();
        worker = null;
        if (stopped) {
            return;
        }
        if (linked) {
            post(SmartLinkCallback::onCompleted);
        } else {
            post(SmartLinkCallback::onTimeOut);
        }
    }

    private interface Call {
        void on(SmartLinkCallback c);
    }

    private void post(Call call) {
        main.post(() -> {
            SmartLinkCallback c = callback;
            if (c != null) {
                call.on(c);
            }
        });
    }
}
