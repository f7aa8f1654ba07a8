package util;

import android.content.Context;

/**
 * What a firmware update screen asks the version server for: the update channel's key, the URL
 * of its version list and the version the device runs now (name, code, model).
 */
public class UpdateRequest {
    public final String key;
    public String updateUrl;
    public String versionName = "";
    public int versionCode;
    public String model = "";

    public UpdateRequest(Context context, String key) {
        this.key = key;
    }
}
