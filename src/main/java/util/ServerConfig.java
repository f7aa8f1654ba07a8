package util;

import android.content.Context;

/** Where the app of one key (its package, or package.channel) asks for its newest version. */
public class ServerConfig {
    private final Context context;
    private final String serverKey;
    private String versionUrl;

    public ServerConfig(Context context, String serverKey) {
        this.context = context;
        this.serverKey = serverKey;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public String getVersionUrl() {
        return versionUrl;
    }
}
