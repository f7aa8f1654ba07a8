package wifi;

import java.nio.charset.StandardCharsets;

import app.transport.RuleSpec;
import app.util.DebugLog;
import app.wifi.WifiCallback;
import socket.SocketCallback;
import socket.TcpConnection;
import transport.UdpCommandSocket;

/**
 * Command mode of an HF Wi-Fi module's AT console over UDP (AP-mode adding, gateway test mode):
 * enter() sends the assist word, and once the module answers "ip,mac,module" confirms with "+ok";
 * AT commands then go out with write() and every reply reaches the listener's onMessage.
 */
public class WifiModeController {
    private static final String TAG = "WifiModeController";
    /** The word HF modules answer with their "ip,mac,module" line. */
    public static final String ASSIST_WORD = "HF-A11ASSISTHREAD";
    private static final long ENTER_WAIT_MS = 1500;

    private final TcpConnection connection;
    private final Object replyLock = new Object();
    private String lastReply;
    private WifiCallback listener;
    private volatile boolean inCmdMode;
    private volatile boolean restarting;

    public WifiModeController(TcpConnection connection) {
        this.connection = connection;
        SocketCallback replies = new SocketCallback() {
            @Override
            public void onReceive(byte[] data, int length) {
                onReply(new String(data, 0, length, StandardCharsets.UTF_8));
            }
        };
        if (connection instanceof RuleSpec) {
            ((RuleSpec) connection).setListener(replies);
        } else if (connection instanceof UdpCommandSocket) {
            ((UdpCommandSocket) connection).setListener(replies);
        }
    }

    public void setListener(WifiCallback listener) {
        this.listener = listener;
    }

    private void onReply(String text) {
        synchronized (replyLock) {
            lastReply = text;
            replyLock.notifyAll();
        }
        // Replies to a reset/restart go to its own callback, not to the command replies.
        if (inCmdMode && !restarting && listener != null) {
            listener.onMessage(text);
        }
    }

    private String sendAndWait(String text, long waitMs) {
        synchronized (replyLock) {
            lastReply = null;
            if (!connection.send(text)) {
                return null;
            }
            long end = System.currentTimeMillis() + waitMs;
            while (lastReply == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    replyLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return lastReply;
        }
    }

    /** Blocking: three tries of the assist word; the outcome goes to listener.onScanFinished. */
    public boolean enter() {
        boolean entered = false;
        for (int i = 0; i < 3 && !entered && !Thread.currentThread().isInterrupted(); i++) {
            String reply = sendAndWait(ASSIST_WORD, ENTER_WAIT_MS);
            entered = reply != null && reply.split(",").length >= 2;
        }
        if (entered) {
            entered = connection.send("+ok");
        }
        inCmdMode = entered;
        DebugLog.debugPrint(TAG, "enter command mode " + entered);
        if (listener != null) {
            listener.onScanFinished(entered);
        }
        return entered;
    }

    /** Sends one AT command text as is; its reply arrives through onMessage. */
    public boolean write(String command) {
        return connection.send(command);
    }

    /** Marks the coming reset/restart: until it ends, replies are not passed on as command replies. */
    public void prepareRestart() {
        restarting = true;
    }

    /** Blocking: restores the module's factory settings ("AT+RELD"); the outcome goes to onPowerChanged. */
    public boolean factoryReset() {
        String reply = sendAndWait("AT+RELD\r", 3000);
        boolean ok = reply != null && reply.trim().startsWith("+ok");
        inCmdMode = inCmdMode && !ok;
        restarting = false;
        if (listener != null) {
            listener.onPowerChanged(ok);
        }
        return ok;
    }

    /** Restarts the module ("AT+Z", which it does not answer); the outcome goes to onReady. */
    public boolean restartDevice() {
        boolean sent = connection.send("AT+Z\r");
        if (sent) {
            inCmdMode = false;
        }
        restarting = false;
        if (listener != null) {
            listener.onReady(sent);
        }
        return sent;
    }
}
