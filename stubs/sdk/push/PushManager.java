// Stand-in for the Umeng push agent (PushAgent) behind the app's push package; the Umeng SDK is served
// by no registry. Keeps the handler, the device token and its registered flag; deliver() hands a
// message to the handler as the SDK's receiver would (custom messages carry "display_type":"custom").
package push;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushMessageHandler handler;
    private String packageName;
    private boolean privacyAgreed;
    private boolean started;
    private String deviceToken;
    private boolean tokenRegistered;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setMessageHandler(PushMessageHandler h) {
        handler = h;
    }

    public synchronized void setPackageName(String name) {
        packageName = name;
    }

    public synchronized void setPrivacyAgreementStatus(boolean agreed) {
        privacyAgreed = agreed;
    }

    /** Starts the push channel once the privacy agreement is given; the token is made then. */
    public synchronized void startSdk() {
        if (!privacyAgreed) {
            return;
        }
        started = true;
        if (deviceToken == null) {
            deviceToken = UUID.nameUUIDFromBytes(String.valueOf(packageName).getBytes()).toString().replace("-", "")
                    + Long.toHexString(System.nanoTime());
        }
    }

    /** The device token, or "" before the push channel has started. */
    public synchronized String getDeviceToken() {
        return deviceToken == null ? "" : deviceToken;
    }

    public synchronized boolean isDeviceTokenRegistered() {
        return tokenRegistered;
    }

    public synchronized void setDeviceTokenRegistered(boolean registered) {
        tokenRegistered = registered;
    }

    /** Hands a message to the handler as the push receiver does; false when none is set or not started. */
    public boolean deliver(Context context, UMessage msg) {
        PushMessageHandler h;
        synchronized (this) {
            h = handler;
            if (h == null || !started) {
                return false;
            }
        }
        if ("custom".equals(msg.getRaw().optString("display_type"))) {
            h.dealWithCustomMessage(context, msg);
        } else {
            h.onMessage(msg);
        }
        return true;
    }
}
