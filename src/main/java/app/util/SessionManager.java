package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import account.Account;
import account.AccountInfo;
import account.AccountManager;
import app.core.MainHandler;

/**
 * The state of this app session that screens check before they act: whether an account is logged
 * in (and may use the factory/test tools) and which network the phone is on.
 */
public class SessionManager {
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /** Factory accounts (type 1 or 5) and accounts with level bit 1 (factory tools). */
    public boolean isAdmin() {
        AccountInfo account = AccountManager.getInstance().getAccount();
        return isLoggedIn() && (Account.hasType(account, 1) || Account.hasType(account, 5) || Account.hasLevel(account, 1));
    }

    private NetworkInfo activeNetwork() {
        Context context = MainHandler.getInstance();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /** A network is connected (any type). */
    public boolean isOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isNetworkReady() {
        return isOnline();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isEthernetConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_ETHERNET;
    }

    /** The phone's first IPv4 address that is not a loopback one, or "" when there is none. */
    public String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError("SessionManager", "getLocalIp " + e);
        }
        return "";
    }
}
