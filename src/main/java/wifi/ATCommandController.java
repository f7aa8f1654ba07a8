package wifi;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.device.command.SocketConfig;
import app.wifi.WifiCallback;
import app.transport.RuleSpec;
import socket.SocketCallback;

/**
 * Drives a Wi-Fi module's AT console over its UDP channel (RuleSpec): command mode (the discovery
 * word, then "+ok"), single AT commands, transparent mode (reads AT+NETP, then AT+ENTM), restore
 * defaults (AT+RELD), reboot (AT+Z) and a file of AT commands. The blocking steps run on the
 * caller's worker thread; results reach the WifiCallback on the main thread.
 */
public class ATCommandController {
    private static final String DISCOVERY_WORD = "HF-A11ASSISTHREAD";
    private static final int REPLY_TIMEOUT = 3000;

    private final RuleSpec connection;
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WifiCallback callback;
    /** Set while an operation waits for its own reply, so replies are not handed on as messages. */
    private volatile boolean operationPending;

    public ATCommandController(RuleSpec connection) {
        this.connection = connection;
        connection.setListener(new SocketCallback() {
            @Override
            public void onReceive(byte[] data, int length) {
                replies.offer(new String(data, 0, length, StandardCharsets.UTF_8));
            }
        });
    }

    public void setCallback(WifiCallback callback) {
        this.callback = callback;
    }

    private interface Report {
        void to(WifiCallback callback);
    }

    private void report(final Report report) {
        mainHandler.post(() -> {
            if (callback != null) {
                report.to(callback);
            }
        });
    }

    /** Sends the command and waits for the module's next reply (null after REPLY_TIMEOUT ms). */
    private String query(String command) {
        replies.clear();
        if (!connection.send(command)) {
            return null;
        }
        try {
            return replies.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static boolean isOk(String reply) {
        return reply != null && reply.trim().startsWith("+ok");
    }

    /** The module answers the discovery word with "ip,mac,module"; "+ok" then opens its command mode. */
    public void enterCmdMode() {
        String reply = query(DISCOVERY_WORD);
        final boolean ok = reply != null && reply.trim().split(",").length >= 3;
        if (ok) {
            connection.send("+ok");
        }
        report(c -> c.onScanFinished(ok));
    }

    /** Sends one AT command; its reply goes to onMessage. */
    public void sendCommand(final String command) {
        new Thread(() -> {
            final String reply = query(command);
            if (reply != null && !operationPending) {
                report(c -> c.onMessage(reply));
            }
        }).start();
    }

    /** The next operation's replies belong to it, not to the message log. */
    public void prepareOperation() {
        operationPending = true;
    }

    /** Reads the module's socket settings ("+ok=TCP,Server,8899,10.10.100.254") and switches to transparent mode. */
    public void enterTransparentMode() {
        String reply = query("AT+NETP\r");
        final SocketConfig config = parseNetp(reply);
        if (config != null) {
            query("AT+ENTM\r");
        }
        report(c -> c.onResult(config != null, config));
    }

    static SocketConfig parseNetp(String reply) {
        if (!isOk(reply) || !reply.contains("=")) {
            return null;
        }
        String[] parts = reply.trim().substring(reply.trim().indexOf('=') + 1).split(",");
        if (parts.length < 4) {
            return null;
        }
        try {
            SocketConfig config = new SocketConfig();
            config.setProtocol(parts[0]);
            config.setMode(parts[1]);
            config.setPort(Integer.parseInt(parts[2]));
            config.setAddress(parts[3]);
            return config;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void restoreDefaults() {
        final boolean ok = isOk(query("AT+RELD\r"));
        operationPending = false;
        report(c -> c.onReady(ok));
    }

    /** The module restarts without answering. */
    public void reboot() {
        final boolean ok = connection.send("AT+Z\r");
        operationPending = false;
        report(c -> c.onPowerChanged(ok));
    }

    /** Sends each non-empty line of the file as an AT command; every one must be answered "+ok". */
    public void sendFile(File file) {
        boolean ok = true;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                final String reply = query(line + "\r");
                final String sent = line;
                report(c -> c.onMessage(sent + "\r\n" + (reply != null ? reply : "")));
                if (!isOk(reply)) {
                    ok = false;
                    break;
                }
            }
        } catch (IOException e) {
            final String message = e.getMessage();
            report(c -> c.onError(String.valueOf(message)));
            ok = false;
        }
        operationPending = false;
        final boolean result = ok;
        report(c -> c.onConnectChanged(result));
    }
}
